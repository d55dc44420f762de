package com.huawei.netopen.sc;

public final class BuildConfig {
    /** Whether the debug mode is on */
    public static final boolean DEBUG = false;
}
