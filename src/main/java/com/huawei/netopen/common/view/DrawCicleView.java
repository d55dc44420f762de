/*
 * Draws two concentric ring outlines with a cover bitmap at their centre, a green rounded label
 * pill straddling the top of each ring, and three text strings. Ring colours come from the
 * circleInnerColor and circleOuterColor attributes, falling back to white50 when unset. Pill
 * widths depend on the LanguageType preference, which is read on every draw.
 */
package com.huawei.netopen.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.utils.BitmapUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.sc.R;

@SuppressLint("DrawAllocation")
public class DrawCicleView extends View {
    private Context context;

    private int innerBorderColor;
    private int outerBorderColor;

    public DrawCicleView(Context context) {
        this(context, null);
    }

    public DrawCicleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawCicleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.DrawCicleView);
        innerBorderColor = getResources().getColor(R.color.white50);
        outerBorderColor = getResources().getColor(R.color.white50);
        // Walks only the attributes present in the XML. Any other index from this styleable resets
        // both colours to white50, so an attribute that follows a colour overrides it.
        for (int i = 0; i < typeArray.getIndexCount(); i++) {
            switch (typeArray.getIndex(i)) {
            case R.styleable.DrawCicleView_circleInnerColor:
                innerBorderColor = typeArray.getColor(R.styleable.DrawCicleView_circleInnerColor,
                        getResources().getColor(R.color.black50));
                break;
            case R.styleable.DrawCicleView_circleOuterColor:
                outerBorderColor = typeArray.getColor(R.styleable.DrawCicleView_circleOuterColor,
                        getResources().getColor(R.color.black20));
                break;
            default:
                innerBorderColor = getResources().getColor(R.color.white50);
                outerBorderColor = getResources().getColor(R.color.white50);
                break;
            }
        }
        typeArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float firstRadius = getResources().getDimensionPixelSize(R.dimen.connecteddevice_radar_first_radius);
        float secondRadius = getResources().getDimensionPixelSize(R.dimen.connecteddevice_radar_second_radius);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(Util.dip2px(context, 1f));
        int iWidth = getWidth();
        int x = iWidth / 2;
        // The centre is half the view width across and 30 px further down, so a 720 px wide view
        // gives (360, 390).
        int y = x + 30;
        paint.setColor(innerBorderColor);
        canvas.drawCircle(x, y, firstRadius, paint);
        paint.setColor(outerBorderColor);
        canvas.drawCircle(x, y, secondRadius, paint);
        paint.setColor(getResources().getColor(R.color.white));
        Bitmap cover = BitmapUtil.readBitmap(getContext(), R.drawable.wifi_cover);
        // A copy of the cover bitmap is drawn centred horizontally, with its top 65 px above the
        // ring centre.
        Bitmap mBitmap = Bitmap.createBitmap(cover, 0, 0, cover.getWidth(), cover.getHeight());

        canvas.drawBitmap(mBitmap, x - mBitmap.getWidth() / 2, y - 65, paint);

        // 防止后续影响坐标系
        canvas.save();
        // The outer pill is 150 px wide for English, 260 px for the white_russian language string,
        // and 120 px otherwise.
        float spacelength = 120;

        if (context.getString(R.string.english).equals( BaseSharedPreferences.getString("LanguageType"))) {
            spacelength = 150;

        } else if (context.getString(R.string.white_russian)
                .equals(BaseSharedPreferences.getString("LanguageType"))) {
            spacelength = 260;
        }

        // The pill is 60 px tall and centred on the top of the outer ring; with x at 360, the
        // English width of 150 gives left 285 and right 435.
        RectF outerPill = new RectF((float) x - spacelength / 2, (float) (y - secondRadius) - 30, (float) x + spacelength / 2,
                (float) (y - secondRadius) + 30);

        // 绘制绿色
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.linkhome_green));
        // The pill is filled green first, then outlined in 1 px white over the same rectangle, so
        // the border stays on top.
        canvas.drawRoundRect(outerPill, 20, 20, paint);// 绿色底框
        // 绘制线框
        paint.setColor(Color.WHITE); // 设置边框颜色 --- 白色
        paint.setStyle(Paint.Style.STROKE);// 非填充
        paint.setStrokeWidth(1);// 边框厚度
        canvas.drawRoundRect(outerPill, 20, 20, paint);

        if (context.getString(R.string.english).equals(BaseSharedPreferences.getString("LanguageType"))) {
            // The inner pill is 140 px wide for English, 190 px for white_russian and 110 px
            // otherwise, and is centred on the top of the inner ring.
            spacelength = 80 + 60;

        } else if (context.getString(R.string.white_russian)
                .equals(BaseSharedPreferences.getString("LanguageType"))) {
            spacelength = 180 + 10;
        } else {
            spacelength = 110;
        }
        RectF innerPill = new RectF((float) x - spacelength / 2, (float) (y - firstRadius) - 30, (float) x + spacelength / 2,
                (float) (y - firstRadius) + 30);
        // 绘制绿色
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.linkhome_green));
        canvas.drawRoundRect(innerPill, 20, 20, paint);// 绿色底框

        // 绘制线
        paint.setColor(Color.WHITE); // 设置边框颜色 --- 白色
        paint.setStyle(Paint.Style.STROKE);// 非填充
        paint.setStrokeWidth(1);
        canvas.drawRoundRect(innerPill, 20, 20, paint);

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.white));
        // Text is centred on x at 12 dp, with offsets taken from dimension resources; the first
        // two strings sit above the centre, and the signal string sits below it in black50.
        textPaint.setTextSize(Util.dip2px(context, 12f));
        textPaint.setTypeface(Typeface.DEFAULT);// 设置字体
        textPaint.setTextAlign(Paint.Align.CENTER);
        float wifiCommonY = getResources().getDimensionPixelSize(R.dimen.connecteddevice_wificommon_y);
        float wifigoodY = getResources().getDimensionPixelSize(R.dimen.connecteddevice_wifigood_y);
        float wifiSignalY = getResources().getDimensionPixelSize(R.dimen.connecteddevice_wifiSignal_y);
        canvas.drawText(getResources().getString(R.string.wifiCommon), x, y - wifiCommonY, textPaint);
        canvas.drawText(getResources().getString(R.string.wifiGood), x, y - wifigoodY, textPaint);
        textPaint.setColor(getResources().getColor(R.color.black50));
        canvas.drawText(getResources().getString(R.string.wifiSignal), x, y + wifiSignalY, textPaint);
    }
}
