package com.huawei.netopen.mobile.sdk.service.system.pojo;

/**
 * 通知状态, sent and read by name as smsNotifyFalg/emailNotifyFalg (the reply's NOTCONFIG gives NOTBIND)
 */
public enum NotificationStatus {
    NOTBIND,
    OPEN,
    CLOSE
}
