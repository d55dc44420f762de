/*
 * Sole value; DatePicker reports a tapped day only in this mode.
 */
package com.huawei.netopen.message.datepicker.cons;

/**
 * 日期选择模式：SINGLE 点选一天即回调
 */
public enum DPMode {
    SINGLE
}
