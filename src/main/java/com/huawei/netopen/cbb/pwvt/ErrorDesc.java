/*
 * Carries a rule-check error as a key plus a map of named parameters; getValues flattens the map
 * for message formatting.
 */
package com.huawei.netopen.cbb.pwvt;

import java.util.Collections;
import java.util.Map;

/**
 * 规则验证的错误描述：错误键及其详细参数
 **/
public class ErrorDesc {
    private String errKey;

    private Map<String, ?> parameters;

    public ErrorDesc() {
        // No key and no parameters: the key is the empty string and the map is empty.
        this("");
    }

    public ErrorDesc(String errKey) {
        this(errKey, Collections.<String, Object>emptyMap());
    }

    public ErrorDesc(String errKey, Map<String, ?> parameters) {
        this.errKey = errKey;
        this.parameters = parameters;
    }

    public String getErrKey() {
        return errKey;
    }

    public Map<String, ?> getParameters() {
        return parameters;
    }

    /**
     * 参数值按加入顺序排列，用于填充消息模板
     */
    public Object[] getValues() {
        // Order is the map's iteration order; the empty default map gives an empty array, and a
        // null map given to the constructor makes this throw.
        return parameters.values().toArray();
    }
}
