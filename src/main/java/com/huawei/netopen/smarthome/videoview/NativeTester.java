/*
 * Loads the nativetester-jni library once at class load, logging any load failure instead of
 * throwing, and exposes the native isNeon check.
 */
package com.huawei.netopen.smarthome.videoview;

import com.huawei.netopen.common.util.Logger;

/**
 * 测试Android系统是否支持NEON指令集
 * 
 */
public class NativeTester {

  static {
    try {
      System.loadLibrary("nativetester-jni");
    } catch (UnsatisfiedLinkError e) {
      Logger.error(NativeTester.class.getName(), "", e);
    }
  }

  public native boolean isNeon();
}
