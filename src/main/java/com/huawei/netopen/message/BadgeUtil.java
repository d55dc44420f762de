/*
 * Two static helpers: one compares the reported device maker with Xiaomi, ignoring case; the other
 * broadcasts a badge count naming this app's launcher activity.
 */
package com.huawei.netopen.message;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * 桌面图标未读数角标
 */
public final class BadgeUtil {
    private BadgeUtil() {
    }

    /**
     * MIUI 的角标挂在通知上，由调用方设置
     */
    public static boolean isMiUi() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * 通用角标广播：启动器按包名和启动页显示数字，0 清除角标
     */
    public static void setBadgeCount(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = (launch == null) ? null : launch.getComponent();
        // Without a launch intent or its component there is no activity to name, so nothing is
        // sent.
        if (component == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        // Negative counts are sent as 0.
        intent.putExtra("badge_count", Math.max(0, count));
        intent.putExtra("badge_count_package_name", component.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(intent);
    }
}
