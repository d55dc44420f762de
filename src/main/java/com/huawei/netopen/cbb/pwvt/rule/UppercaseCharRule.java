/*
 * Requires at least minNum uppercase characters as counted by the parser, and fails with
 * INSUFFICIENT_CHARACTERS and a detail map otherwise.
 */
package com.huawei.netopen.cbb.pwvt.rule;

import com.huawei.netopen.cbb.pwvt.ErrorDesc;
import com.huawei.netopen.cbb.pwvt.PWParser;
import com.huawei.netopen.cbb.pwvt.Result;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 判断是否包含指定个数的大写字符
 */
public final class UppercaseCharRule implements Rule {
    private static final String CHARACTER_TYPE = "uppercase";

    private static final String ERROR_CODE = "INSUFFICIENT_CHARACTERS";

    /** 密码至少包含大写字母的个数 */
    private int minNum = 1;

    /**
     * constructor
     * 
     * @param num
     *            at least how many uppercase characters
     */
    public UppercaseCharRule(int num) {
        this.minNum = num;
    }

    public Result validate(PWParser parser) {
        // With minNum 2 and the parser counting one uppercase letter, the check fails. A minNum of
        // 0 or less lets every password pass.
        if (parser.getUppercasesNum() >= minNum) {
            return new Result(true);
        } else {
            return new Result(false, new ErrorDesc(ERROR_CODE, getDeatilParameters(parser)));
        }
    }

    private Map<String, ?> getDeatilParameters(PWParser parser) {
        Map<String, Object> parameter = new LinkedHashMap<>();
        // The keys contain spaces, as in the digit rule, so readers of the map need these exact
        // spellings.
        parameter.put("minimum Required", minNum);
        parameter.put("character Type", CHARACTER_TYPE);
        parameter.put("valid Character Count", parser.getUppercasesNum());
        parameter.put("valid Characters", getValidCharacters());
        return parameter;
    }

    /**
     * Supplies only the descriptive string for the error detail. Which characters count as
     * uppercase is up to the parser.
     */
    public String getValidCharacters() {
        return "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    }
}
