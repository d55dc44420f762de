/*
 * Groups the SMS and email notification settings, each a NotificationStatus, with plain accessors;
 * either one reads back as null until it is set.
 */
package com.huawei.netopen.mobile.sdk.service.system.pojo;

/**
 * 通知设置信息
 */
public class NotificationConfig {
    /**
     * 短信通知设置
     */
    private NotificationStatus sms;

    /**
     * 邮件通知设置
     */
    private NotificationStatus email;


    public NotificationStatus getSms() {
        return sms;
    }

    public void setSms(NotificationStatus sms) {
        this.sms = sms;
    }

    public NotificationStatus getEmail() {
        return email;
    }

    public void setEmail(NotificationStatus email) {
        this.email = email;
    }
}
