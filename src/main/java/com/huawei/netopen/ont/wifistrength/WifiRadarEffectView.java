/*
 * Draws a pulsing radar: a solid centre disc ringed by three fainter bands whose thickness grows
 * with a repeating 0-to-1 animation value. initAnimator, run from the constructor, sets up a
 * one-second ValueAnimator that repeats forever; each frame stores its value and invalidates the
 * view. onDraw reads that value to size the rings, and onMeasure fixes the height at three
 * quarters of the width. startAnimator and stopAnimator start and cancel the pulse.
 */
package com.huawei.netopen.ont.wifistrength;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.netopen.sc.R;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 雷达效果自定义View,用于wifi能效页面
 *
 */
public class WifiRadarEffectView extends View {
    private final Paint paint;
    private ValueAnimator scaleAnimator;
    /**
     * Holds the current animation value. It is seeded with 0 in initAnimator, so onDraw has a
     * value to read before the first frame.
     */
    private AtomicReference<Float> radiusScaleAtomic = new AtomicReference<>();

    public WifiRadarEffectView(Context context) {
        this(context, null);
    }

    public WifiRadarEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);

        initAnimator();
    }

    /**
     * 初始化动画
     */
    public void initAnimator() {
        radiusScaleAtomic.set(Float.valueOf(0));

        scaleAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        scaleAnimator.setTarget(this);
        scaleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radiusScaleAtomic.set((Float) animation.getAnimatedValue());
                invalidate();
            }
        });
        scaleAnimator.setDuration(1000);
    }

    /**
     * 开始动画
     */
    public void startAnimator() {
        scaleAnimator.start();
    }

    /**
     * 停止动画
     */
    public void stopAnimator() {
        scaleAnimator.cancel();
    }

    /**
     * 动画是否开始
     */
    public boolean isStart() {
        return scaleAnimator.isRunning();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With a height of 305, radiusH is 300, the centre y is 150 and the disc radius is 60. At
        // scale 1 each ring is 20 px thick and drawn at radii 72, 92 and 112, so the rings sit
        // edge to edge outward from the disc.
        int rx = getWidth() / 2;
        float scale = radiusScaleAtomic.get().floatValue();
        int radiusH = getHeight() - 5;
        int ry = radiusH / 2;
        int ir = radiusH / 5;
        int r1 = (int) (radiusH * scale / 15);
        int r2 = (int) (radiusH * scale / 15);
        int r3 = (int) (radiusH * scale / 15);
        int strokeWidthInt = 2;
        paint.setColor(getResources().getColor(R.color.white80));
        paint.setStrokeWidth(strokeWidthInt);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawCircle(rx, ry, ir, paint);

        paint.setColor(getResources().getColor(R.color.white60));
        paint.setStrokeWidth(strokeWidthInt);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(rx, ry, ir, paint);

        // Integer truncation makes the ring width 0 early in each cycle: scale 0.04 at radiusH 300
        // gives 0.8, truncated to 0. These checks skip such rings rather than drawing them with
        // width 0, which Paint treats as a hairline.
        if (r1 > 0) {
            paint.setColor(getResources().getColor(R.color.white30));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(r1);
            canvas.drawCircle(rx, ry, ir + 1 + r1 / 2 + 1, paint);

        }

        if (r2 > 0) {
            paint.setColor(getResources().getColor(R.color.white15));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(r2);
            canvas.drawCircle(rx, ry, ir + 1 + r2 + r1 / 2 + 1, paint);
        }

        if (r3 > 0) {
            paint.setColor(getResources().getColor(R.color.white10));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(r3);
            canvas.drawCircle(rx, ry, ir + 1 + r2 + r3 + r1 / 2 + 1, paint);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height follows width at 3:4, overriding the measured height; e.g. 400 px wide gives 300
        // px high.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth() * 3 / 4);
    }

}
