/*
 * Requires at least minNum digits as counted by the parser, and fails with INSUFFICIENT_CHARACTERS
 * and a detail map otherwise.
 */
package com.huawei.netopen.cbb.pwvt.rule;

import com.huawei.netopen.cbb.pwvt.ErrorDesc;
import com.huawei.netopen.cbb.pwvt.PWParser;
import com.huawei.netopen.cbb.pwvt.Result;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 判断是否包含指定数量的数字
 */
public final class NumberCharRule implements Rule {
    private static final String CHARACTER_TYPE = "digit";

    private static final String ERROR_CODE = "INSUFFICIENT_CHARACTERS";

    /** 密码至少包含数字的个数 */
    private int minNum = 1;

    /**
     * 构造函数
     * 
     * @param minNum
     *            最少数字个数
     */
    public NumberCharRule(int minNum) {
        this.minNum = minNum;
    }

    public Result validate(PWParser parser) {
        // With minNum 2 and one digit counted, this fails. A minNum of 0 or less lets every
        // password pass.
        if (parser.getDigitNum() < minNum) {
            return new Result(false, new ErrorDesc(ERROR_CODE, getDeatilParameters(parser)));
        }

        return new Result(true);
    }

    private Map<String, ?> getDeatilParameters(PWParser parser) {
        // The keys here contain spaces, such as "minimum Required", unlike the camelCase keys of
        // the lowercase and non-alphanumeric rules. Code reading the map must use these exact
        // spellings.
        Map<String, Object> parameter = new LinkedHashMap<>();
        parameter.put("minimum Required", minNum);
        parameter.put("character Type", CHARACTER_TYPE);
        parameter.put("valid Character Count", parser.getDigitNum());
        parameter.put("valid Characters", getValidCharacters());
        return parameter;
    }

    /**
     * Public, but here it only supplies the descriptive string for the error detail, since digit
     * counting is done by the parser.
     */
    public String getValidCharacters() {
        return "0123456789";
    }
}
