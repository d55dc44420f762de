/*
 * Draws an animated radar-style indicator: a filled inner circle, a small image that orbits its
 * edge, and two rings that grow outward in a repeating pulse. The constructor calls runAnimator,
 * which only builds two ValueAnimators; nothing moves until startAnimator runs them, or
 * startImageAnimator runs the orbit alone. Each update listener stores its latest value in an
 * AtomicReference and calls invalidate, and onDraw reads those values to lay out the frame.
 * onMeasure sets the height to 70% of the width, and that height sizes every circle.
 */
package com.huawei.netopen.smarthome.smartdevice;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.huawei.netopen.sc.R;

import java.util.concurrent.atomic.AtomicReference;

public class RadarEffectView extends View {
    private final Paint paint;

    private final Context context;

    // 添加更新动态圆层级数的属性值，开始为0
    private AtomicReference<Float> radiusScaleAtomic = new AtomicReference<Float>();

    // 添加更新图片旋转角度的属性值，开始为270度，图片会从正上方开始旋转
    private AtomicReference<Float> imageRotateTimeAtomic = new AtomicReference<Float>();

    // 内圆线框
    private boolean isHaveInnerCircleLine = true;

    // 内圆填充颜色
    private int innerCircleColor;

    // 中间圆层颜色
    private int middleCircleColor;

    // 外圆弧颜色
    private int cylindricalColor;

    private ValueAnimator animator;

    private ValueAnimator imageAnimator;

    private Drawable rotateImage;

    public RadarEffectView(Context context) {
        this(context, null);
    }

    public RadarEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        rotateImage = context.getResources().getDrawable(R.drawable.rotate_image);
        runAnimator();
    }

    public void runAnimator() {
        // 定义动画
        radiusScaleAtomic.set(0.0f);
        // Pulse animator: the value runs from 0 to 1 over 1500 ms and repeats forever; onDraw
        // turns it into ring widths.
        animator = ValueAnimator.ofFloat(0f, 1);
        animator.setTarget(this);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radiusScaleAtomic.set((Float) animation.getAnimatedValue());
                invalidate();
            }
        });
        animator.setDuration(1500);

        imageRotateTimeAtomic.set(270.0f);
        imageAnimator = ValueAnimator.ofFloat(0f, 1);
        imageAnimator.setTarget(this);
        imageAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        imageAnimator.setRepeatCount(ValueAnimator.INFINITE);
        imageAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Maps 0..1 to a full turn starting at 270 degrees, which is straight above the
                // centre because screen y points down. For example, 0.25 gives 360, wrapped to 0
                // (the right side), and 0.5 gives 450, wrapped to 90 (the bottom). One subtraction
                // is enough because the sum never exceeds 630.
                float rotateDegree = 270 + ((Float) animation.getAnimatedValue()) * 360;
                if (rotateDegree >= 360) {
                    rotateDegree -= 360;
                }
                imageRotateTimeAtomic.set(rotateDegree);
                invalidate();
            }
        });
        imageAnimator.setDuration(2000);
    }

    public void startAnimator() {
        animator.start();
        imageAnimator.start();
    }

    public void stopAnimator() {
        // Resetting the ring scale to 0 makes the next onDraw skip both rings. The orbit angle is
        // kept, so the image stays where it stopped.
        animator.cancel();
        imageAnimator.cancel();
        radiusScaleAtomic.set(0.0f);
        invalidate();
    }

    public boolean isStart() {
        // Reports only the pulse animator, so the orbit running alone still gives false.
        return animator.isRunning();
    }

    public void startImageAnimator() {
        imageAnimator.start();
    }

    public void stopImageAnimator() {
        imageAnimator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerX = getWidth() / 2;
        float radiusScale = radiusScaleAtomic.get();

        // Sizes are taken from the height minus a 5 px margin. For example, a height of 205 gives
        // imageRadiusMax 200, centreY 100 and an inner radius of 50.
        int imageRadiusMax = getHeight() - 5;
        int centerY = imageRadiusMax / 2;
        int inCircleRadius = imageRadiusMax / 4;
        int outRingWith = 0;
        int inRingWith;
        // The first half of each pulse grows the middle ring up to an eighth of imageRadiusMax;
        // the second half holds it there and grows the outer ring. With imageRadiusMax 200, scale
        // 0.3 gives a middle width of 15 and no outer ring, while scale 0.75 gives 25 and 12.
        if (radiusScale <= 0.5) {
            inRingWith = (int) (imageRadiusMax * radiusScale / 4);
        } else {
            inRingWith = (int) (imageRadiusMax * 0.5 / 4);
            outRingWith = (int) (imageRadiusMax * (radiusScale - 0.5) / 4);
        }

        int boxStrokeWith = 2;

        // 画内圈
        paint.setColor(getResources().getColor(getInnerCircleColor()));
        paint.setStrokeWidth(boxStrokeWith);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawCircle(centerX, centerY, inCircleRadius, paint);
        // 画旋转图

        float rotateTime = imageRotateTimeAtomic.get();

        // Puts the image centre on the inner circle's edge at the current angle. rotateCircleR
        // gives the drawable a 16 by 16 px box around that point.
        int rotateImageCircleX = (int) (centerX + inCircleRadius * Math.cos(Math.toRadians(rotateTime)));
        int rotateImageCircleY = (int) (centerY + inCircleRadius * Math.sin(Math.toRadians(rotateTime)));
        int rotateCircleR = 8;

        if (isHaveInnerCircleLine) {

            rotateImage.setBounds(rotateImageCircleX - rotateCircleR, rotateImageCircleY - rotateCircleR,
                    rotateImageCircleX + rotateCircleR, rotateImageCircleY + rotateCircleR);

            rotateImage.draw(canvas);
        }
        // 画内圈框
        paint.setColor(getResources().getColor(R.color.white30));
        paint.setStyle(Paint.Style.STROKE);
        // Paint treats a stroke width of 0 as a one-pixel hairline, so the border gets thinner
        // rather than disappearing.
        paint.setStrokeWidth(isHaveInnerCircleLine ? boxStrokeWith : 0);
        canvas.drawCircle(centerX, centerY, inCircleRadius, paint);

        if (outRingWith > 0) {
            paint.setColor(getResources().getColor(getCylindricalColor()));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(outRingWith);
            // Strokes spread both ways from the radius, so half the width is added to clear the
            // middle ring, plus 1 px gaps. For example, 50+1+25+6+1 gives a radius of 83 for a
            // width of 12.
            canvas.drawCircle(centerX, centerY, inCircleRadius + 1 + inRingWith + outRingWith / 2 + 1, paint);
        }

        if (inRingWith > 0) {
            paint.setColor(getResources().getColor(getMiddleCircleColor()));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(inRingWith);
            canvas.drawCircle(centerX, centerY, inCircleRadius + 1 + inRingWith / 2 + 1, paint);
        }
        super.onDraw(canvas);
    }

    public void setHaveInnerCircleLine(boolean isHaveInnerCircleLine) {
        this.isHaveInnerCircleLine = isHaveInnerCircleLine;
    }

    /**
     * The colour fields hold colour resource ids that are passed to getColor, not ARGB values; 0
     * means unset and falls back to a default resource.
     */
    public int getInnerCircleColor() {
        return innerCircleColor == 0 ? R.color.white : innerCircleColor;
    }

    public void setInnerCircleColor(int innerCircleColor) {
        this.innerCircleColor = innerCircleColor;
    }

    public int getMiddleCircleColor() {
        return middleCircleColor == 0 ? R.color.white15 : middleCircleColor;
    }

    public void setMiddleCircleColor(int middleCircleColor) {
        this.middleCircleColor = middleCircleColor;
    }

    public int getCylindricalColor() {
        return cylindricalColor == 0 ? R.color.white10 : cylindricalColor;
    }

    public void setCylindricalColor(int cylindricalColor) {
        this.cylindricalColor = cylindricalColor;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel for non-negative input. For
        // example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public void setDisPlay() {
        context.getResources().getDisplayMetrics();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height follows the width alone: 300 px wide gives 210 px tall, whatever height the
        // parent offered.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth() * 7 / 10);
    }
}
