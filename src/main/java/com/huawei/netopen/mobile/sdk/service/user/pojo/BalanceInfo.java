package com.huawei.netopen.mobile.sdk.service.user.pojo;

/**
 * 余额信息
 */
public class BalanceInfo {
}
