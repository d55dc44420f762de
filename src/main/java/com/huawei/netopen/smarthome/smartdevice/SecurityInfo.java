package com.huawei.netopen.smarthome.smartdevice;

/**
 * 首页安防传感器的显示数据（首页数据只持有其列表）。
 */
public class SecurityInfo
{
}
