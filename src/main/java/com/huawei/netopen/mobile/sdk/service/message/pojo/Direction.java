/*
 * Two constants, FORWARD and BACK, with no values of their own.
 */
package com.huawei.netopen.mobile.sdk.service.message.pojo;

/**
 * 消息查询方向
 */
public enum Direction {
    FORWARD,
    BACK
}
