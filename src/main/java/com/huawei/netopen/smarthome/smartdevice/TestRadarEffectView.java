/*
 * Draws a filled circle sized from the view's width, with a small drawable orbiting its edge and
 * two coloured rings whose widths grow with an animated scale. The constructor reads optional ring
 * colours from XML and calls runAnimator, which only builds two infinitely repeating one-second
 * ValueAnimators. Their update listeners write into the two atomic fields and call invalidate, and
 * onDraw reads those fields to lay out each frame. onMeasure must run before drawing gives a
 * useful radius, and startAnimator (or startImageAnimator) must be called before anything moves.
 */
package com.huawei.netopen.smarthome.smartdevice;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.huawei.netopen.sc.R;

import java.util.concurrent.atomic.AtomicReference;

public class TestRadarEffectView extends View
{
    
    private final Paint paint;
    
    /**
     * Radius of the filled circle in pixels: half the measured width minus 20, so a 240 px wide
     * view gives 100. It stays 0 until onMeasure runs.
     */
    private int innerCircle;
    
    /**
     * Fraction from 0 to 1 set by the ring animator; onDraw multiplies it into both ring widths.
     * runAnimator seeds it with 0 so onDraw never unboxes a null.
     */
    private AtomicReference<Float> radiusScaleAtomic = new AtomicReference<Float>();
    
    /**
     * Orbit angle in degrees, seeded with 270 by runAnimator. On a canvas whose y axis points
     * down, 270 puts the drawable at the top of the circle.
     */
    private AtomicReference<Float> imageRotateTimeAtomic = new AtomicReference<Float>();
    
    private Drawable rotateImage;
    
    //内层外层颜色，可以根据条件加颜色
    private int innerBorderColor = getResources().getColor(R.color.transparent);

    /**
     * Like the other ring colours, stays transparent unless the matching XML attribute is set, so
     * the ring is invisible by default.
     */
    private int middleBorderColor = getResources().getColor(R.color.transparent);

    private int outerBorderColor = getResources().getColor(R.color.transparent);

    private ValueAnimator animator;
    
    private final Context context;
    
    private ValueAnimator imageAnimator;
    
    public TestRadarEffectView(Context context)
    {
        this(context, null);
    }
    
    public TestRadarEffectView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.rotateImage = context.getResources().getDrawable(R.drawable.network_circle_point);
        // Any attribute not set keeps its field default.
        TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.TestRaderEffectView);
        // Iterates only over attributes actually present in the XML, so each colour field changes
        // only when its attribute was given.
        for (int i = 0; i < tArray.getIndexCount(); i++)
        {
            switch (tArray.getIndex(i))
            {
                case R.styleable.TestRaderEffectView_innerBorderColor:
                    this.innerBorderColor = tArray.getColor(R.styleable.TestRaderEffectView_innerBorderColor,
                        getResources().getColor(R.color.transparent));
                    break;

                case R.styleable.TestRaderEffectView_middleBorderColor:
                    this.middleBorderColor = tArray.getColor(R.styleable.TestRaderEffectView_middleBorderColor,
                        getResources().getColor(R.color.transparent));
                    break;
                case R.styleable.TestRaderEffectView_outerBorderColor:
                    this.outerBorderColor = tArray.getColor(R.styleable.TestRaderEffectView_outerBorderColor,
                        getResources().getColor(R.color.transparent));
                    break;
                default:
                    break;
            }
        }
        
        // The TypedArray goes back to the system pool here and must not be read afterwards.
        tArray.recycle();
        
        // Builds the animators but does not start them.
        this.runAnimator();
    }
    
    public void runAnimator()
    {
        
        this.imageRotateTimeAtomic.set(270f);
        imageAnimator = ValueAnimator.ofFloat(0, 1);
        imageAnimator.setTarget(this);
        imageAnimator.setRepeatCount(ValueAnimator.INFINITE);
        imageAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        imageAnimator.addUpdateListener(new AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                float value = (Float) animation.getAnimatedValue();
                // Maps progress 0..1 onto one full turn that starts at the top: 0 gives 270, 0.25
                // gives 360 and wraps to 0, 0.5 gives 90 (bottom), and 1 gives 630, which wraps
                // back to 270.
                float angle = value * 360 + 270;
                if (angle >= 360)
                {
                    angle -= 360;
                }
                imageRotateTimeAtomic.set(angle);
                invalidate();
            }
            
        });
        // One full revolution per second; the accelerate-decelerate interpolator makes the
        // drawable slow down near the top.
        imageAnimator.setDuration(1000);
        this.radiusScaleAtomic.set(0f);
        this.animator = ValueAnimator.ofFloat(0, 1);
        this.animator.setRepeatCount(ValueAnimator.INFINITE);
        this.animator.setTarget(this);
        
        animator.addUpdateListener(new AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                // Each update stores the new scale and requests a redraw, so the rings pulse from
                // zero width once per second.
                radiusScaleAtomic.set((Float) animation.getAnimatedValue());
                invalidate();
            }
        });
        
        this.animator.setDuration(1000);
    }
    
    //开始运行动画
    public void startAnimator()
    {
        animator.start();
        imageAnimator.start();
    }
    
    /**
     * Starts only the orbit, so the rings stay at their current scale.
     */
    public void startImageAnimator()
    {
        imageAnimator.start();
    }
    
    public void stopImageAnimator()
    {
        imageAnimator.cancel();
    }
    
    /**
     * Cancelling leaves the last values in the atomics, so a later redraw still shows the frame
     * where the animation stopped.
     */
    public void stopAnimator()
    {
        animator.cancel();
        imageAnimator.cancel();
    }
    
    /**
     * Reports only the ring animator, so it returns false after startImageAnimator alone.
     */
    public boolean isStart()
    {
        return animator.isRunning();
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        int centerX = this.getWidth() / 2;
        
        float radiusScale = radiusScaleAtomic.get();
        int height = this.getHeight();
        
        // 最外层和中间的宽度
        int middleWidth = (int) (height * radiusScale / 8);
        // Both rings get the same width. For example, height 200 and scale 0.5 give 12 px each,
        // and scale 0 gives 0, so no rings are drawn.
        int outerWidth = (int) (height * radiusScale / 8);
        //外边框间隙
        int centerColorWidth = 0;
        paint.setColor(this.getResources().getColor(R.color.network_diagnose_circle));
        float fillStrokeWidth = 0;
        paint.setStrokeWidth(fillStrokeWidth);
        paint.setStyle(Style.FILL_AND_STROKE);
        // The centre's y comes from the height while the radius comes from the width, so a
        // non-square view shifts the circle relative to its vertical bounds.
        canvas.drawCircle(centerX, height / 2, innerCircle, paint);
        float time = imageRotateTimeAtomic.get();
        
        // Places the drawable on the circle's edge. At 270 degrees, cos is 0 and sin is -1, so it
        // sits at (centerX, height/2 - innerCircle).
        int imageX = (int) (centerX + innerCircle * Math.cos(Math.toRadians(time)));
        int imageY = (int) (height / 2 + innerCircle * Math.sin(Math.toRadians(time)));
        
        // The drawable is a square one fifth of the radius wide; with radius 100 it spans 20 px
        // centred on the orbit point.
        int halfSide = innerCircle / 10;
        this.rotateImage.setBounds(imageX - halfSide, imageY - halfSide, imageX + halfSide, imageY + halfSide);
        this.rotateImage.draw(canvas);
        
        paint.setColor(innerBorderColor);
        // A stroke width of 0 makes Paint draw a one-pixel hairline border.
        paint.setStrokeWidth(centerColorWidth);
        paint.setStyle(Style.STROKE);
        
        canvas.drawCircle(centerX, height / 2, innerCircle, paint);
        
        // Skipped whenever the scale rounds the width down to 0.
        if (middleWidth > 0)
        {
            // 中间层加宽
            paint.setColor(middleBorderColor);
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(middleWidth);
            // The ring is centred middleWidth/2 + 1 beyond the circle so its inner edge clears it;
            // with innerCircle 100 and middleWidth 25 the centre is at 113.
            canvas.drawCircle(centerX, height / 2, innerCircle + centerColorWidth + middleWidth / 2 + 1, paint);
        }
        if (outerWidth > 0)
        {
            // 扫描边加宽
            paint.setColor(outerBorderColor);
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(outerWidth);
            // The outer ring starts where the middle one ends; with both widths 25 its centre is at
            // 138.
            canvas.drawCircle(centerX, height / 2, innerCircle + centerColorWidth + middleWidth + outerWidth / 2 + 1, paint);
        }
        
        super.onDraw(canvas);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        innerCircle = this.getMeasuredWidth() / 2 - 20;
    }
    
    /**
     * Adds 0.5 before truncating to round to the nearest pixel. At density 1.5, 3 dp gives 4.5 +
     * 0.5 = 5.
     */
    public static int dip2px(Context context, float dpValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    
    public void setDisPlay()
    {
        @SuppressWarnings("unused")
        DisplayMetrics params = context.getResources().getDisplayMetrics();
        
    }
    
}
