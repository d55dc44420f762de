/*
 * Rejects a password that contains any character from a fixed set given at construction, and
 * reports the first offending character in password order.
 */
package com.huawei.netopen.cbb.pwvt.rule;

import com.huawei.netopen.cbb.pwvt.ErrorDesc;
import com.huawei.netopen.cbb.pwvt.PWParser;
import com.huawei.netopen.cbb.pwvt.Result;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 是否包含非法字符类
 */
public class IllegalCharRule implements Rule {
    private static final String ERROR_CODE = "ILLEGAL_CHAR";

    /**
     * Built once from the constructor array. Duplicates collapse, and an empty array makes every
     * password pass.
     */
    private Set<Character> illegalCharSet = new HashSet<>();

    public IllegalCharRule(char[] illegalChars) {
        for (char ch : illegalChars) {
            illegalCharSet.add(ch);
        }
    }

    public Result validate(PWParser parser) {
        char[] allChar = parser.getAllChar();
        // Scanning stops at the first illegal character, so later ones are not reported. For
        // example, with set {' ', '#'} and "ab#c d", only '#' appears in the detail map.
        for (char ch : allChar) {
            if (illegalCharSet.contains(ch)) {
                return new Result(false, new ErrorDesc(ERROR_CODE, getDeatilParameters(ch)));
            }
        }

        return new Result(true);
    }

    private Map<String, ?> getDeatilParameters(char ch) {
        Map<String, Object> parameter = new LinkedHashMap<>();
        parameter.put("illegal Character", ch);
        return parameter;
    }
}
