/*
 * Requires at least minNum lowercase characters as counted by the parser. On failure it reports
 * the threshold, the count found and a descriptive character set.
 */
package com.huawei.netopen.cbb.pwvt.rule;

import com.huawei.netopen.cbb.pwvt.ErrorDesc;
import com.huawei.netopen.cbb.pwvt.PWParser;
import com.huawei.netopen.cbb.pwvt.Result;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 判断是否包含指定个数的小写字母
 */
public final class LowercaseCharRule implements Rule {
    private static final String CHARACTER_TYPE = "lowercase";

    private static final String ERROR_CODE = "INSUFFICIENT_CHARACTERS";

    /** 密码最少包含小写字母个数 */
    private int minNum = 1;

    public LowercaseCharRule(int num) {
        this.minNum = num;
    }

    public Result validate(PWParser parser) {
        if (parser.getLowercasesNum() >= minNum) {
            return new Result(true);
        } else {
            return new Result(false, new ErrorDesc(ERROR_CODE, getDeatilParameters(parser)));
        }
    }

    private Map<String, ?> getDeatilParameters(PWParser parser) {
        Map<String, Object> parameter = new LinkedHashMap<>();
        parameter.put("minimumRequired", minNum);
        parameter.put("characterType", CHARACTER_TYPE);
        parameter.put("validCharacterCount", parser.getLowercasesNum());
        // validCharacters is a fixed descriptive string for the error detail. It plays no part in
        // the check, whose count comes only from the parser.
        parameter.put("validCharacters", getValidCharacters());
        return parameter;
    }

    private String getValidCharacters() {
        return "abcdefghijklmnopqrstuvwxyz";
    }
}
