package com.huawei.netopen.cbb.pwvt.rule;

import com.huawei.netopen.cbb.pwvt.PWParser;
import com.huawei.netopen.cbb.pwvt.Result;

/**
 * 规则判断接口类
 */
public interface Rule {
    /**
     * 规则验证
     * 
     * @param parser
     *            解析器
     * @return Result 校验结果
     */
    Result validate(PWParser parser);
}
