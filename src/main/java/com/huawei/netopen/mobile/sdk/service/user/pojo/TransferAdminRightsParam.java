package com.huawei.netopen.mobile.sdk.service.user.pojo;

/**
 * 转移管理员权限的参数
 */
public class TransferAdminRightsParam {
}
