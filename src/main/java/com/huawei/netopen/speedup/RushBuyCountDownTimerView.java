/*
 * Displays an hours:minutes:seconds countdown as six single-digit text views and ticks it down
 * once a second. start schedules a timer task that posts an empty message to handler every 1000
 * ms, and handler delivers it to callBack, which runs countDown. The current time lives only in
 * the text views: setTime writes the digits, and countDown parses, decrements and rewrites them,
 * borrowing from the next digit to the left when one wraps. When even the hour tens digit must
 * borrow, the view resets to 00:00:00, shows a toast, stops the timer and calls the
 * TimeOverListener.
 */
package com.huawei.netopen.speedup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.sc.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 自定义倒计时控件类
 * 这里的计时器是使用的TimerTask结合Handler结合timer实现
 */
@SuppressLint("HandlerLeak")
public class RushBuyCountDownTimerView extends LinearLayout implements BaseHandler.BaseHandlerCallBack {

    private static final String TAG = RushBuyCountDownTimerView.class.getName();

    private TextView tvHourDecade;

    private TextView tvHourUnit;

    private TextView tvMinDecade;

    private TextView tvMinUnit;

    private TextView tvSecDecade;

    private TextView tvSecUnit;

    private int hourDecade;

    private int hourUnit;

    private int minDecade;

    private int minUnit;

    private int secDecade;

    private int secUnit;

    private Timer timer;

    private TimeOverListener mTimeOverListener;

    private Context context;
    
    /**
     * Receives the messages posted by the timer task and passes each one to callBack on this view.
     */
    final BaseHandler<BaseHandler.BaseHandlerCallBack> handler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
    
    /**
     * java.util.Timer refuses a task that was already scheduled or cancelled, so start() creates
     * a fresh task instance each time.
     */
    private TimerTask handerTask;

    /**
     * 倒计时结束后的回调接口
     */
    public interface TimeOverListener {
        /**
         * 倒计时结束后的回调方法
         */
        public void timeOver();
    }

    public RushBuyCountDownTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.view_countdowntimer, this);
        tvHourDecade = (TextView) view.findViewById(R.id.tv_hour_decade);
        tvHourUnit = (TextView) view.findViewById(R.id.tv_hour_unit);
        tvMinDecade = (TextView) view.findViewById(R.id.tv_min_decade);
        tvMinUnit = (TextView) view.findViewById(R.id.tv_min_unit);
        tvSecDecade = (TextView) view.findViewById(R.id.tv_sec_decade);
        tvSecUnit = (TextView) view.findViewById(R.id.tv_sec_unit);
    }

    /**
     * The listener must be set before the countdown finishes, because countDown calls it without a
     * null check.
     */
    public void setTimeOverListener(TimeOverListener timeOverListener) {
        this.mTimeOverListener = timeOverListener;
    }

    /**
     * 启动倒计时
     */
    public void start() {
        // While a timer exists, start does nothing, so repeated calls don't stack extra ticks.
        if (timer == null) {
            timer = new Timer();
            handerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(0);
                }
            };
            // The first tick has no delay, so the display drops by one second as soon as start is
            // called.
            timer.schedule(handerTask, 0, 1000);
        }
    }

    /**
     * 停止倒计时
     */
    public void stop() {
        if (timer != null) {
            // A cancelled Timer cannot schedule again, so the field is cleared and the next start
            // builds a new one.
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 设置倒计时的时间，注意数据的正确性，例如小时不能大于60
     * @param hour
     * @param min
     * @param sec
     */
    public void setTime(int hour, int min, int sec) {
        // Out-of-range values are only logged; the digits below are still computed and shown.
        if (hour >= 60 || hour < 0 || min >= 60 || min < 0 || sec >= 60 || sec < 0) {
            Logger.error(TAG, "Time format is error,please check out your code");
        }
        // Each value is split into tens and units by integer division; for example, 23 gives 2 and
        // 3.
        this.hourDecade = hour / 10;
        this.hourUnit = hour - (hourDecade * 10);
        this.minDecade = min / 10;
        this.minUnit = min - (minDecade * 10);
        this.secDecade = sec / 10;
        this.secUnit = sec - (secDecade * 10);

        tvHourDecade.setText("" + hourDecade);
        tvHourUnit.setText("" + hourUnit);
        tvMinDecade.setText("" + minDecade);
        tvMinUnit.setText("" + minUnit);
        tvSecDecade.setText("" + secDecade);
        tvSecUnit.setText("" + secUnit);
    }

    /**
     * 倒数一秒
     */

    private void countDown() {
        // Trace from 01:00:00: the seconds units digit wraps from 0 to 9, the seconds tens from 0
        // to 5, the minutes units from 0 to 9 and the minutes tens from 0 to 5, and the hours
        // units drops from 1 to 0 without a borrow, giving 00:59:59. The end branch runs on the
        // tick after 00:00:00 is shown, when every digit has to borrow.
        boolean carry = true;
        // 秒个位
        carry = isCarry4Unit(tvSecUnit);
        if (carry) { // 个位向十位有进位

            // 秒十位
            carry = isCarry4Decade(tvSecDecade);
            if (carry) { // 十位向分个位有进位

                // 分个位
                carry = isCarry4Unit(tvMinUnit);
                if (carry) { // 个位向十位有进位

                    // 分十位
                    carry = isCarry4Decade(tvMinDecade);
                    if (carry) { // 十位向小时个位有进位

                        // 时个位
                        carry = isCarry4Unit(tvHourUnit);
                        if (carry) { // 时个位向十位有进位

                            // 时十位
                            carry = isCarry4Decade(tvHourDecade);
                            if (carry) {
                                setTime(0, 0, 0);
                                Toast.makeText(context, R.string.speedup_time_over, Toast.LENGTH_SHORT).show();
                                stop();
                                mTimeOverListener.timeOver();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 十位时间是否倒数完毕，需要是否进位
     * @param tv
     * @return
     */
    private boolean isCarry4Decade(TextView tv) {
        // Tens digits of minutes and seconds run from 0 to 5, so a borrow turns 0 into 5 and
        // returns true to make the caller borrow from the next digit. The text must hold an
        // integer, as setTime writes it.
        int time = Integer.valueOf(tv.getText().toString());
        if (--time < 0) {
            time = 5;
            tv.setText(time + "");
            return true;
        } else {
            tv.setText(time + "");
            return false;
        }
    }

    /**
     * 个位时间是否倒数完毕，是否需要进位
     * @param tv
     * @return
     */
    private boolean isCarry4Unit(TextView tv) {
        // Works like isCarry4Decade, except that units wrap from 0 to 9.
        int time = Integer.valueOf(tv.getText().toString());
        if (--time < 0) {
            time = 9;
            tv.setText(time + "");
            return true;
        } else {
            tv.setText(time + "");
            return false;
        }
    }

    @Override
    public void callBack(Message msg) {
        countDown();
    }
}
