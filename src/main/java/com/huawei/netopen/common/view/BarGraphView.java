package com.huawei.netopen.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Bar chart of one day of traffic: one vertical line per 5-minute slot (288), with the hours
 * written under the axis. Each value is drawn in proportion to the largest one.
 */
public class BarGraphView extends View {

    private static final int V_LINE_NUM = 288;

    private static final String[] TIME_LABELS = { "00:00", "06:00", "12:00", "18:00", "24:00" };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final List<Float> data = new ArrayList<Float>();

    /** Slot of the first value: 0 when the values start the day, more when they end it. */
    private int startSlot = 0;

    private int backColor = Color.LTGRAY;

    private int defaultColor = Color.BLUE;

    private float textSize = 24;

    public BarGraphView(Context context) {
        super(context);
    }

    public BarGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarGraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Colour of the axis, the grid and the labels. */
    public void setBackColor(int color) {
        backColor = color;
    }

    /** Colour of the bars. */
    public void setDefaultColor(int color) {
        defaultColor = color;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public int getVLineNum() {
        return V_LINE_NUM;
    }

    /**
     * Values from the start of the day on.
     */
    public void setData(List<Float> list) {
        setData(list, true);
    }

    /**
     * With fromStart false the values are the end of the day, so the last one sits in the last
     * slot.
     */
    public void setData(List<Float> list, boolean fromStart) {
        data.clear();
        if (list != null) {
            data.addAll(list.size() > V_LINE_NUM ? list.subList(list.size() - V_LINE_NUM, list.size()) : list);
        }
        startSlot = fromStart ? 0 : V_LINE_NUM - data.size();
    }

    public void notifyDataChanged() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setTextSize(textSize);
        float textHeight = paint.getFontSpacing();
        float left = paint.measureText(TIME_LABELS[0]) / 2;
        float right = getWidth() - left;
        float top = textHeight;
        float bottom = getHeight() - textHeight * 1.5f;
        if (right <= left || bottom <= top) {
            return;
        }
        float max = 0;
        for (Float value : data) {
            if (value != null && value > max) {
                max = value;
            }
        }
        // grid: axis plus three lines above it
        paint.setColor(backColor);
        paint.setStrokeWidth(1);
        for (int i = 0; i <= 3; i++) {
            float y = bottom - (bottom - top) * i / 3;
            canvas.drawLine(left, y, right, y, paint);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < TIME_LABELS.length; i++) {
            float x = left + (right - left) * i / (TIME_LABELS.length - 1);
            canvas.drawText(TIME_LABELS[i], x, getHeight() - textHeight / 3, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
        if (max > 0) {
            canvas.drawText(String.valueOf(max), left, top - textHeight / 4, paint);
        }
        float slotWidth = (right - left) / V_LINE_NUM;
        paint.setColor(defaultColor);
        paint.setStrokeWidth(Math.max(1, slotWidth * 0.7f));
        for (int i = 0; i < data.size(); i++) {
            Float value = data.get(i);
            if (value == null || value <= 0 || max <= 0) {
                continue;
            }
            float x = left + slotWidth * (startSlot + i + 0.5f);
            canvas.drawLine(x, bottom, x, bottom - (bottom - top) * value / max, paint);
        }
    }
}
