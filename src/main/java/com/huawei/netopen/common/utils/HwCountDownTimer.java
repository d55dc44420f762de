package com.huawei.netopen.common.utils;

import android.os.CountDownTimer;

/**
 * 倒计时：每 countDownInterval 毫秒调用 onTick，到 millisInFuture 后调用 onFinish
 */
public abstract class HwCountDownTimer extends CountDownTimer {

    public HwCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
