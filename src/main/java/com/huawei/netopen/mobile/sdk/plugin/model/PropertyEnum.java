package com.huawei.netopen.mobile.sdk.plugin.model;

import java.io.Serializable;

/**
 * One allowed value of a property, with an optional display title. The constructor sets only the
 * value, so title stays null until setTitle is called.
 */
public class PropertyEnum implements Serializable {
    private String value;

    private String title;

    /**
     * @param value
     *            value
     */
    public PropertyEnum(String value) {
        this.value = value;
    }

    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value
     *            the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title
     *            the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

}
