/*
 * Groups a grid section's name and int type with its list of entries, each entry a map from string
 * keys to values.
 */
package com.huawei.netopen.common.entity;

import java.util.List;
import java.util.Map;

/**
 * A group of the home grid: its name, type and app entries.
 */
public class MyAppItem {

    private String appName;

    private int type;

    /**
     * The list is stored and returned as the same reference, so later changes the caller makes
     * show up here; it is null until set.
     */
    private List<Map<String, Object>> childItems;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<Map<String, Object>> getChildItems() {
        return childItems;
    }

    public void setChildItems(List<Map<String, Object>> childItems) {
        this.childItems = childItems;
    }
}
