/*
 * Draws a rounded track and a white round knob whose x comes from nowStatus when at rest, or from
 * slipX while a drag is under way. onTouchEvent records where the finger went down, turns movement
 * past the touch slop into a drag that updates slipX, and on ACTION_UP picks the new state: the
 * side of the midpoint for a drag, the opposite state for a tap. slipX goes back to -1 whenever a
 * gesture ends or setChecked runs, so onDraw falls back to the resting position.
 */
package com.huawei.netopen.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * On/off slide switch. A tap flips it, a drag moves the knob and the side it is let go on wins.
 * Only a change made by the user reaches the listener; setChecked is silent, so callers can put the
 * switch back after a failed request.
 */
public class SlipSwitchView extends View {

    private static final int COLOR_ON = Color.rgb(0x2E, 0xA7, 0xE0);

    private static final int COLOR_OFF = Color.rgb(0xC8, 0xC8, 0xC8);

    private static final int COLOR_DISABLED = Color.rgb(0xE6, 0xE6, 0xE6);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF rect = new RectF();

    /**
     * Current state; true puts the resting knob at the right end and colours the track with
     * COLOR_ON.
     */
    private boolean nowStatus;

    /**
     * Separate from isEnabled; either one makes the switch inactive through isInactive.
     */
    private boolean disabled;

    /** Knob centre while dragging, -1 when not dragging. */
    private float slipX = -1;

    /**
     * Finger x at ACTION_DOWN, compared with later moves to tell a tap from a drag.
     */
    private float downX;

    /**
     * Becomes true once the finger passes the touch slop in the current gesture and stays true
     * until the next ACTION_DOWN.
     */
    private boolean moved;

    private OnChangedListener listener;

    public SlipSwitchView(Context context) {
        super(context);
    }

    public SlipSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlipSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the state without calling the listener.
     */
    public void setChecked(boolean checked) {
        nowStatus = checked;
        // Dropping any drag position makes onDraw place the knob from the new state.
        slipX = -1;
        invalidate();
    }

    public boolean isNowStatus() {
        return nowStatus;
    }

    /**
     * A disabled switch ignores touches and is drawn grey.
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 52x30 dp, e.g. 104x60 px at density 2; resolveSize lets an exact or smaller
        // parent limit win.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float radius = h / 2;
        // The knob centre stays one radius from each end so the circle never leaves the track: for
        // 104x60 px it moves between x = 30 and x = 74.
        float knobMin = radius;
        float knobMax = w - radius;
        float knobX = slipX >= 0 ? Math.max(knobMin, Math.min(knobMax, slipX)) : (nowStatus ? knobMax : knobMin);
        // During a drag the colour follows the knob's side, before the state itself changes.
        boolean onSide = slipX >= 0 ? knobX > w / 2 : nowStatus;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(isInactive() ? COLOR_DISABLED : (onSide ? COLOR_ON : COLOR_OFF));
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The knob is inset by max(2, h / 12) px: for h = 60 its radius is 30 - 5 = 25.
        canvas.drawCircle(knobX, radius, radius - Math.max(2, h / 12), paint);
    }

    private boolean isInactive() {
        return disabled || !isEnabled();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isInactive()) {
            // Returning false on ACTION_DOWN means this view gets no further events of the
            // gesture.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                moved = false;
                if (getParent() != null) {
                    // Keeps scrolling parents from taking the gesture away once the switch has the
                    // down event.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once moved is set, every later move updates slipX, even if the finger comes back
                // near downX.
                if (moved || Math.abs(event.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    moved = true;
                    slipX = event.getX();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A drag released at x = 80 in a 104px switch gives 80 > 52, so on; a tap with no
                // drag just flips the state.
                boolean newStatus = moved ? event.getX() > getWidth() / 2f : !nowStatus;
                slipX = -1;
                // The listener hears only a real change, so dragging the knob back to the side it
                // started on reports nothing.
                if (newStatus != nowStatus) {
                    nowStatus = newStatus;
                    if (listener != null) {
                        listener.onChanged(this, nowStatus);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops the drag and keeps the state.
                slipX = -1;
                invalidate();
                break;
            default:
                break;
        }
        // Consuming ACTION_DOWN keeps the move and up events of the gesture coming here.
        return true;
    }

    public interface OnChangedListener {
        void onChanged(SlipSwitchView slipSwitch, boolean checkState);
    }
}
