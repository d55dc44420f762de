/*
 * Requires at least minNum non-alphanumeric characters as counted by the parser. On failure it
 * returns INSUFFICIENT_CHARACTERS with a map giving the threshold, the character type, the count
 * found and a listed character set.
 */
package com.huawei.netopen.cbb.pwvt.rule;

import com.huawei.netopen.cbb.pwvt.ErrorDesc;
import com.huawei.netopen.cbb.pwvt.PWParser;
import com.huawei.netopen.cbb.pwvt.Result;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 判断是否包含指定个数的特殊（非字母数字）字符
 */
public final class NonAlphaNumerRule implements Rule {
    private static final String CHARACTER_TYPE = "non-alphanumeric";

    private static final String ERROR_CODE = "INSUFFICIENT_CHARACTERS";

    /** 最少的特殊字符个数 */
    private int minNum = 1;

    /**
     * 构造函数
     * 
     * @param num
     *            最少特殊字符的个数
     */
    public NonAlphaNumerRule(int num) {
        this.minNum = num;
    }

    public Result validate(PWParser parser) {
        // With minNum 2, a password in which the parser counts one special character fails,
        // reporting validCharacterCount 1 and minimumRequired 2. A minNum of 0 or less lets every
        // password pass.
        if (parser.getNoAlphaNumerNum() >= minNum) {
            return new Result(true);
        } else {
            return new Result(false, new ErrorDesc(ERROR_CODE, getDeatilParameters(parser)));
        }
    }

    private Map<String, ?> getDeatilParameters(PWParser parser) {
        Map<String, Object> parameter = new LinkedHashMap<>();
        parameter.put("minimumRequired", minNum);
        parameter.put("characterType", CHARACTER_TYPE);
        parameter.put("validCharacterCount", parser.getNoAlphaNumerNum());
        parameter.put("validCharacters", getValidCharacters());
        return parameter;
    }

    /**
     * The returned string only fills the validCharacters entry of the error detail. Which
     * characters count is decided by the parser's getNoAlphaNumerNum.
     */
    private String getValidCharacters() {
        return "`~!@#$%^&*()-_=+[{]}\\|;:'\"<,>./?";
    }
}
