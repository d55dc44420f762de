/*
 * Holds a user's notification channels as one comma-separated string such as "APP,SMS". The string
 * is set either raw through initFromString or built from three booleans through initFromBoolean.
 * getNoticeString turns the tokens it finds into localized labels, leaving out EMAIL when email is
 * not supported. Until one of the init methods runs, notice is null: getNoticeString returns ""
 * and hasNoticeType returns false.
 */
package com.huawei.netopen.common.entity;

import android.content.Context;

import com.huawei.netopen.sc.R;

/**
 * 接收通知方式 notice 里面存储的值是逗号分隔的字符串，根据需求从中获取相应的值
 * 
 */
public class NoticeInfoBean {

    public static final String APP = "APP";

    public static final String SMS = "SMS";

    public static final String EMAIL = "EMAIL";

    private String notice;

    private Context context;

    private boolean isSupportedEmail;

    public NoticeInfoBean(Context context, boolean isSupportedEmail) {
        this.context = context;
        this.isSupportedEmail = isSupportedEmail;
    }

    /**
     * 从字符串构建接收通知方式
     */
    public void initFromString(String notice) {
        this.notice = notice;
    }

    /**
     * 从布尔值构建接收通知方式
     */
    public void initFromBoolean(boolean APPNotice, boolean SMSNotice, boolean EMAILNotice) {
        // Each chosen channel adds its token plus a comma, and the last comma is cut off
        // afterwards. For example, APP and EMAIL give "APP,EMAIL," and then "APP,EMAIL". With
        // nothing chosen, the string stays "".
        notice = "";
        if (APPNotice) {
            notice += APP + ",";
        }
        if (SMSNotice) {
            notice += SMS + ",";
        }
        if (EMAILNotice) {
            notice += EMAIL + ",";
        }

        if (!notice.isEmpty()) {
            notice = notice.substring(0, notice.lastIndexOf(","));
        }
    }

    /**
     * 获取原始的“APP,SMS,EMAIL”形式的字符串
     */
    public String getNotice() {
        return notice;
    }

    /**
     * 获取逗号分隔,根据当前语言环境获取的语言字符串
     */
    public String getNoticeString() {
        String para = "";
        if (notice != null) {
            // contains is a substring test, not a token match, so any string holding "APP"
            // anywhere counts.
            if (notice.contains(APP)) {
                para += context.getString(R.string.message_app) + ",";
            }
            if (notice.contains(SMS)) {
                para += context.getString(R.string.message_sms) + ",";
            }
            // EMAIL in the stored string is ignored for display when email is not supported, but
            // hasNoticeType still reports it.
            if (isSupportedEmail && notice.contains(EMAIL)) {
                para += context.getString(R.string.message_email) + ",";
            }

            if (!para.isEmpty()) {
                para = para.substring(0, para.lastIndexOf(","));
            }
        }

        return para;
    }

    /**
     * notice 里面是否存在指定的类型，比如存在 APP,SMS,EMAIL 中的一个或多个
     */
    public boolean hasNoticeType(String type) {
        // A null notice means neither init method has run yet.
        if (notice == null) {
            return false;
        }
        return notice.contains(type);
    }
}
