/*
 * Loads the nativetester-jni library when the class initializes, logging a load failure instead of
 * throwing, and declares the native isNeon check.
 */
package com.huawei.netopen.smarthome.securitymonitoring;

import com.huawei.netopen.common.log.Logger;

class NativeTester {

    static {
        try {
            System.loadLibrary("nativetester-jni");
        } catch (UnsatisfiedLinkError e) {
            Logger.error(NativeTester.class.getName(), "", e);
        }
    }

    /**
     * Is NEON ok
     */
    native boolean isNeon();
}
