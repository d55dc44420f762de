/*
 * A Property constructed from a name only, adding just a fixed serialVersionUID.
 */
package com.huawei.netopen.common.plugin.model;

import com.huawei.netopen.mobile.sdk.plugin.model.Property;

public class Parameter extends Property {

    private static final long serialVersionUID = 1L;

    public Parameter(String name) {
        super(name);
    }

}
