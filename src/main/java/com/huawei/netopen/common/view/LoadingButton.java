/*
 * Acts as a TextView that can swap its normal drawing for a spinner. The spinner is a ring of 8
 * round dots with growing stroke widths, and it is rotated one step every 100 ms. start sets
 * loading, blocks clicks and schedules a Timer task. That task advances index on the timer thread
 * and posts a message whose callback invalidates the view. cancel, or any call to setText while
 * loading, clears the flag, stops the timer, resets index and makes the button clickable again.
 */
package com.huawei.netopen.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.sc.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>
 * Title: LoadingButton
 * </p>
 */
public class LoadingButton extends TextView {
    /**
     * Created anew by each start call and cancelled by cancel or by setText.
     */
    private Timer timer;

    private RectF arcBounds;

    /**
     * Stroke unit for the spinner: dot i is drawn (i + 1) times this wide, so the largest dot is 8
     * units.
     */
    private float minstrokeWidth;

    /**
     * Rotation step from 0 to 7; each step turns the ring by 45 degrees.
     */
    private int index = 0;

    private boolean loading = false;

    /**
     * Replaced in init by the linkhome_blue resource color.
     */
    private int color = 0xff00b4e6;

    Paint paint;

    public LoadingButton(Context context) {
        super(context);
        init(context);
    }

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("NewApi")
    private void init(Context context) {
        color = context.getResources().getColor(R.color.linkhome_blue);
        // One density-independent pixel, converted to pixels.
        minstrokeWidth = Util.dip2px(context, 1);
        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        // Round caps make each 1-degree arc show as a dot.
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        if (loading) {
            // A square as tall as the view, centred horizontally and inset by half the widest
            // stroke so the largest dot is not clipped; with width 300, height 100 and unit 3,
            // this gives left 112, top 12, right 188 and bottom 88.
            arcBounds = new RectF(getWidth() / 2 - getHeight() / 2 + minstrokeWidth * 8 / 2, minstrokeWidth * 8 / 2, getWidth() / 2 + getHeight() / 2 - minstrokeWidth
                    * 8 / 2, getHeight() - minstrokeWidth * 8 / 2);
            for (int i = 0; i < 8; i++) {
                paint.setStrokeWidth(minstrokeWidth * (i + 1));
                // Angle 0 points right and -90 points to the top, so at index 0 the thinnest dot
                // sits at the top and the dots grow clockwise; each timer tick shifts the whole
                // ring 45 degrees.
                canvas.drawArc(arcBounds, index * 45 - 90 + i * 45, 1, false, paint);
            }
        } else {
            // Only when not loading are the background and text drawn by TextView.
            super.draw(canvas);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Any new text ends a running spinner, so showing a result also stops the loading state.
        if (loading) {
            loading = false;
            timer.cancel();
            index = 0;
            this.setClickable(true);
            Logger.debug("loadingbutton", "cancle");
        }
        super.setText(text, type);
    }

    public void start() {
        loading = true;
        index = 0;
        // Clicks are blocked while the spinner runs.
        this.setClickable(false);
        timer = new Timer();
        // First tick at once, then every 100 ms.
        timer.schedule(new MyTime(), 0, 100);
    }

    public void cancel() {
        loading = false;
        this.setClickable(true);
        // Redraws so the normal text replaces the spinner.
        LoadingButton.this.invalidate();
        if (timer != null) {
            timer.cancel();
        }
        index = 0;
    }

    class MyTime extends TimerTask implements BaseHandler.BaseHandlerCallBack {
        private BaseHandler<BaseHandler.BaseHandlerCallBack> handler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);

        @Override
        public void run() {
            /* do something the ui thread not lock here!!! */
            index = (index + 1) % 8;
            handler.sendEmptyMessage(1);
        }

        @Override
        public void callBack(Message msg) {
            LoadingButton.this.invalidate();
        }
    }

    public float getMinstrokeWidth() {
        return minstrokeWidth;
    }

    public void setMinstrokeWidth(float minstrokeWidth) {
        this.minstrokeWidth = minstrokeWidth;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

}
