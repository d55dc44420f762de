/*
 * Checks that the parser's total character count lies within an inclusive min..max range, failing
 * with TOO_SHORT below the range and TOO_LONG above it.
 */
package com.huawei.netopen.cbb.pwvt.rule;

import com.huawei.netopen.cbb.pwvt.ErrorDesc;
import com.huawei.netopen.cbb.pwvt.PWParser;
import com.huawei.netopen.cbb.pwvt.Result;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 判断密码长度是否是min~max之间，此类是final类。
 */
public final class LengthRule implements Rule {
    private static final String ERROR_CODE_MIN = "TOO_SHORT";

    private static final String ERROR_CODE_MAX = "TOO_LONG";

    /** 密码最小长度 */
    private int min;

    /** 密码最大长度 */
    private int max;

    /**
     * 构造函数
     * 
     * @param min
     *            最小长度
     * @param max
     *            最大长度
     */
    public LengthRule(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public Result validate(PWParser parser) {
        int length = parser.getAllCharNum();

        // Both bounds are inclusive. With min 8 and max 16, lengths 8 and 16 pass, 7 gives
        // TOO_SHORT and 17 gives TOO_LONG. If min exceeds max, no length passes.
        if (length >= this.min && length <= this.max) {
            return new Result(true);
        } else if (length < this.min) {
            return new Result(false, new ErrorDesc(ERROR_CODE_MIN, getDeatilParameters(parser)));
        } else {
            return new Result(false, new ErrorDesc(ERROR_CODE_MAX, getDeatilParameters(parser)));
        }
    }

    /**
     * Both error codes carry the same map of the two bounds, and the actual length is not
     * included.
     */
    private Map<String, ?> getDeatilParameters(PWParser parser) {
        Map<String, Object> parameter = new LinkedHashMap<>();
        parameter.put("minimum Length", min);
        parameter.put("maximum Length", max);
        return parameter;
    }
}
