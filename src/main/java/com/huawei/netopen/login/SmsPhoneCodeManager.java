/*
 * Runs a 60-second countdown on a verification-code button. startGetCode makes the button
 * unclickable and schedules timerTask on the given Timer every second. Each tick sends a message
 * to a BaseHandler, which calls callBack to update the label. At zero it cancels the Timer, resets
 * the count and re-enables the button.
 */
package com.huawei.netopen.login;

import android.content.Context;
import android.os.Message;
import android.widget.Button;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.sc.R;

import java.util.Timer;
import java.util.TimerTask;

public class SmsPhoneCodeManager implements BaseHandler.BaseHandlerCallBack {

    private static final int RE_FERSH_TIMER = 0;

    private static final int TOTAL_TIME = 60;

    private int intervalTime = TOTAL_TIME;

    private Timer timer;

    private Button getPhoneCode;

    private Context context;

    /**
     * Runs on the Timer's thread, so it only posts a message; all button changes happen in
     * callBack.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            handler.sendEmptyMessage(RE_FERSH_TIMER);
        }
    };

    private BaseHandler<BaseHandler.BaseHandlerCallBack> handler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(
            this);

    public SmsPhoneCodeManager(Context context, Timer timer, Button getPhoneCode) {
        this.context = context;
        this.timer = timer;
        this.getPhoneCode = getPhoneCode;
    }

    public void startGetCode() {
        getPhoneCode.setClickable(false);
        timer.schedule(timerTask, 0, 1000);
    }

    @Override
    public void callBack(Message msg) {
        getPhoneCode.setBackgroundColor(context.getResources().getColor(
                R.color.linkhome_btn_solid));
        getPhoneCode.setTextColor(context.getResources().getColor(R.color.white));
        switch (msg.what) {
            case RE_FERSH_TIMER:
                // The first tick fires with no delay and shows 59; the 60th tick brings the count
                // to 0 and restores the button.
                --intervalTime;
                if (intervalTime != 0) {
                    getPhoneCode.setText(intervalTime + context.getString(R.string.speedup_counttime_title_second));
                }
                else {
                    timer.cancel();
                    intervalTime = TOTAL_TIME;
                    getPhoneCode.setClickable(true);
                    getPhoneCode.setEnabled(true);
                    getPhoneCode.setText(context.getString(R.string.getVerifyCode));
                }
                break;
            default:
                break;
        }

    }
}
