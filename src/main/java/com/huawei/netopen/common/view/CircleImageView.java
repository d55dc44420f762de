/*
 * Draws the drawable cropped to a circle with up to two rings around it. onDraw turns the drawable
 * into a bitmap, scales and centres it with a shader matrix so that its shorter side spans the
 * inner circle's diameter, then strokes the inner and outer rings. Each setter only stores its
 * value and invalidates, so a change shows on the next draw. The two ring widths are taken off the
 * view's half-size before the picture's radius is known.
 */
package com.huawei.netopen.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture cropped to a circle, with up to two rings around it: the border
 * next to the picture and a second border outside that.
 */
public class CircleImageView extends ImageView {

    /**
     * Fills the picture circle; its shader is replaced on each draw that has a picture.
     */
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Shared by both rings, so colour and stroke width are set again before each ring is drawn.
     */
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * setScale resets this matrix before postTranslate, so no transform from an earlier draw
     * carries over.
     */
    private final Matrix shaderMatrix = new Matrix();

    /**
     * Ring widths are in pixels; at 0, the default, that ring is not drawn.
     */
    private int borderWidth;

    private int borderColor;

    private int secondBorderWidth;

    private int secondBorderColor;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    public void setSecondBorderWidth(int secondBorderWidth) {
        this.secondBorderWidth = secondBorderWidth;
        invalidate();
    }

    public void setSecondBorderColor(int secondBorderColor) {
        this.secondBorderColor = secondBorderColor;
        invalidate();
    }

    /**
     * A BitmapDrawable's own bitmap is used as it is. Any other drawable is drawn at its intrinsic
     * size into a new ARGB_8888 bitmap. A drawable with no intrinsic size reports -1, so both
     * sides are raised to at least 1 for createBitmap.
     */
    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the shorter side is the largest circle that fits. For example, a 200x120 view gives
        // cx 100, cy 60 and outer 60; with borderWidth 4 and secondBorderWidth 2 the picture
        // radius is 54.
        float outer = Math.min(cx, cy);
        float radius = outer - borderWidth - secondBorderWidth;
        // With no drawable, or when the rings use up the whole radius, only the rings are drawn.
        if (drawable != null && radius > 0) {
            Bitmap bitmap = toBitmap(drawable);
            if (bitmap != null) {
                // Centre-crop the picture onto the inner circle.
                float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
                // For example, a 400x300 bitmap at radius 54 gets scale 108/300 = 0.36 and becomes
                // 144x108. The translate puts its centre on (cx, cy), so 18 px on each side fall
                // outside the circle.
                shaderMatrix.setScale(scale, scale);
                shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
                // The scaled bitmap covers the whole diameter on its shorter side, so the circle
                // only samples inside the bitmap.
                BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                shader.setLocalMatrix(shaderMatrix);
                bitmapPaint.setShader(shader);
                canvas.drawCircle(cx, cy, radius, bitmapPaint);
            }
        }
        // A stroke is centred on its path, so each ring's radius is set to the middle of its band.
        // The inner ring spans outer - second - border to outer - second, and the outer ring spans
        // the rest out to outer, so the rings sit edge to edge around the picture.
        borderPaint.setStyle(Paint.Style.STROKE);
        if (borderWidth > 0) {
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
            // With outer 60, border 4 and second 2, the radius is 56 and the band is 54 to 58,
            // touching the picture's edge at 54.
            canvas.drawCircle(cx, cy, outer - secondBorderWidth - borderWidth / 2f, borderPaint);
        }
        if (secondBorderWidth > 0) {
            borderPaint.setStrokeWidth(secondBorderWidth);
            borderPaint.setColor(secondBorderColor);
            // With outer 60 and width 2, the radius is 59 and the band is 58 to 60, reaching the
            // edge of the view.
            canvas.drawCircle(cx, cy, outer - secondBorderWidth / 2f, borderPaint);
        }
    }
}
