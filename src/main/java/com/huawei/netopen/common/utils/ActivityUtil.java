/*
 * Reads the class name of the top activity in the most recent task and, when that is neither the
 * login nor the welcome screen, starts the login screen in a new task, so that nothing is left
 * behind it.
 */
package com.huawei.netopen.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.huawei.netopen.login.LoginActivity;

public class ActivityUtil {
    /**
     * @return String 返回当前运行着的Activity的名字
     */
    public static String getRunningActivityName(Context context) {
        // Asks the activity manager for just the single most recent task and returns the full
        // class name of its top activity; get(0) throws if the returned list is empty.
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity
                .getClassName();
    }

    /**
     * 当前不在登录界面时跳入登录界面
     * 
     */
    public static void gotoLoginActivity(Context context) {
        if (!isCurrentActivityLogin(context)) {
            Intent mIntent = new Intent(context, LoginActivity.class);
            // NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK empties the
            // task first, so Back cannot return to the earlier screens.
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(mIntent);
        }
        
    }
    
    public static boolean isCurrentActivityLogin(Context context) {
        // Compares full class names as literal strings, so renaming or moving either screen class
        // makes this false.
        return getRunningActivityName(context).equals(
                "com.huawei.netopen.login.LoginActivity") || getRunningActivityName(context).equals(
                        "com.huawei.netopen.login.WelcomeActivity");
    }
}
