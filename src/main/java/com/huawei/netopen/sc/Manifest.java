/*
 * Exposes the system alert window permission name as a string constant.
 */
package com.huawei.netopen.sc;

public final class Manifest {
    public static final class permission {
        public static final String SYSTEM_ALERT_WINDOW = "android.permission.SYSTEM_ALERT_WINDOW";
    }
}
