/*
 * Draws 27 index labels in equal horizontal slots down the view's height and maps the y position
 * of a touch back to one of those slots. onTouchEvent keeps the chosen index in choose, which
 * onDraw reads to colour and bold that label, and invalidate after each change keeps the drawing
 * in step. The listener and the dialog are updated only when the slot under the finger changes,
 * not on every move event.
 */
package com.huawei.netopen.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A to Z (and #) index bar. Touching or sliding over a letter tells the listener that letter and
 * shows it large in the dialog TextView until the finger is lifted.
 */
public class SideBar extends View {

    private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
        "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

    private static final int COLOR_TEXT = Color.rgb(0x66, 0x66, 0x66);

    private static final int COLOR_CHOSEN = Color.rgb(0x2E, 0xA7, 0xE0);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int choose = -1;

    private TextView mTextDialog;

    private OnTouchingLetterChangedListener listener;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setmTextDialog(TextView textDialog) {
        mTextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each label gets an equal share of the height, e.g. a 540px tall bar gives 540 / 27 =
        // 20px slots.
        float slot = (float) getHeight() / LETTERS.length;
        // Text is 80% of the smaller of slot height and view width so it also fits a narrow bar:
        // for 540x30 px, min(16, 24) = 16px.
        paint.setTextSize(Math.min(slot * 0.8f, getWidth() * 0.8f));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? COLOR_CHOSEN : COLOR_TEXT);
            paint.setFakeBoldText(i == choose);
            // Baseline at slot top plus half of (slot + text size), which roughly centres the
            // glyph: with slot 20 and size 16, label 0 is drawn at y = 18.
            canvas.drawText(LETTERS[i], getWidth() / 2f, slot * i + (slot + paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Lifting or cancelling clears the choice, so the next touch on the same letter is
        // reported again.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
            invalidate();
            return true;
        }
        // Inverse of the slot split in onDraw: y = 250 in a 540px bar gives 250 / 540 * 27 = 12.5,
        // truncated to 12, which is "M". A finger dragged below the bar gives 27 or more, and the
        // range check drops it.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (index != choose && index >= 0 && index < LETTERS.length) {
            choose = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(LETTERS[index]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming to
        // this view.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
