/*
 * Rejects a password in which one character occurs RepeatCount or more times in a row, checking
 * consecutive runs in a single left-to-right pass.
 */
package com.huawei.netopen.cbb.pwvt.rule;

import com.huawei.netopen.cbb.pwvt.ErrorDesc;
import com.huawei.netopen.cbb.pwvt.PWParser;
import com.huawei.netopen.cbb.pwvt.Result;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 判断是否包含指定重复次数字符的类
 */
public final class RepeatCharRule implements Rule {
    private static final String ERROR_CODE = "ILLEGAL_MATCH";

    /** 同一字符连续出现达到此次数即校验失败 */
    private int RepeatCount = 4;

    public RepeatCharRule() {
    }

    public RepeatCharRule(int minRepeatCount) {
        this.RepeatCount = minRepeatCount;
    }

    public Result validate(PWParser parser) {
        char[] allChar = parser.getAllChar();
        char curCheckChar = (char) 0;
        int repCount = 0;
        // repCount holds the length of the current run. For example, with RepeatCount 4, "aaab"
        // peaks at 3 and passes, while "xaaaa" fails on the fourth 'a'.
        for (char ch : allChar) {
            if (ch == curCheckChar) {
                ++repCount;
            } else {
                curCheckChar = ch;
                repCount = 1;
            }

            if (repCount >= RepeatCount) {
                return new Result(false, new ErrorDesc(ERROR_CODE, getDeatilParameters(parser)));
            }
        }

        return new Result(true);
    }

    private Map<String, ?> getDeatilParameters(PWParser parser) {
        Map<String, Object> parameter = new LinkedHashMap<>();
        parameter.put("Repeat Count", RepeatCount);
        return parameter;
    }
}
