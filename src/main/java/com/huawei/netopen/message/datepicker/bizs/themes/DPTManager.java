/*
 * Lazily creates one shared instance under a class lock and holds a single color, blue until
 * changed; DatePicker reads it only in its constructor.
 */
package com.huawei.netopen.message.datepicker.bizs.themes;

import android.graphics.Color;

/**
 * 日期选择器的主题色；须在选择器创建前设置
 */
public final class DPTManager {
    private static DPTManager sManager;

    private int defaultColor = Color.BLUE;

    private DPTManager() {
    }

    public static synchronized DPTManager getInstance() {
        if (sManager == null) {
            sManager = new DPTManager();
        }
        return sManager;
    }

    public void setDefaultColor(int color) {
        defaultColor = color;
    }

    public int getDefaultColor() {
        return defaultColor;
    }
}
