/*
 * Fails with ILLEGAL_WHITESPACE when the parser counts any whitespace character, and passes
 * otherwise.
 */
package com.huawei.netopen.cbb.pwvt.rule;

import com.huawei.netopen.cbb.pwvt.ErrorDesc;
import com.huawei.netopen.cbb.pwvt.PWParser;
import com.huawei.netopen.cbb.pwvt.Result;

/**
 * 判断是否含有非法空白字符类
 */
public final class NonWhitespaceRule implements Rule {
    private static final String ERROR_CODE = "ILLEGAL_WHITESPACE";

    public Result validate(PWParser parser) {
        if (parser.getWhitespaceNum() <= 0) {
            return new Result(true);
        } else {
            // The error carries only its code, with no detail parameters attached.
            return new Result(false, new ErrorDesc(ERROR_CODE));
        }
    }
}
