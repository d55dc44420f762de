/*
 * Two-valued enum, ON or OFF, with no fields or methods of its own.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

/**
 * 加速状态
 */
public enum SpeedupState {
    ON,
    OFF
}
