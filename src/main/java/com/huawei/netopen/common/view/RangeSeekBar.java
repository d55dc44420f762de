/*
 * Draws a horizontal slider with two thumbs and lets the user drag them to pick a range. Each
 * thumb position is stored as a fraction from 0 to 1. That fraction is mapped to a value between
 * an absolute minimum and maximum of the caller's Number type, and to a screen x-coordinate inside
 * a padding of half a thumb width. Touch events pick the thumb under the finger, move it through
 * trackTouchEvent and the clamping setters, and report the selected pair to a registered listener.
 * onDraw then paints the track for the chosen style, followed by both thumbs with their values as
 * text. The min thumb is held at or below the screen position of the secondary value;
 * getSelectedMinValue, drawThumb and the touch handlers enforce this using the shared down, move
 * and up x-coordinates.
 */
package com.huawei.netopen.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.huawei.netopen.common.entity.parameter.RangeSeekBarParameter;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.BitmapUtil;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.sc.R;

import java.math.BigDecimal;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 自定义seekbar.两个滑块
 *
 * @param <T>
 */
public class RangeSeekBar<T extends Number> extends ImageView {
    /**
     * Mask and shift that pull the pointer index out of a multi-touch action code; for example
     * action 0x0106 gives (0x0106 & 0xff00) >> 8 = 1.
     */
    public static final int ACTION_POINTER_INDEX_MASK = 0x0000ff00;
    public static final int ACTION_POINTER_INDEX_SHIFT = 8;
    /**
     * Sentinel pointer id used before any ACTION_DOWN has chosen an active pointer.
     */
    public static final int INVALID_POINTER_ID = 255;
    public static final int DEFAULT_COLOR = Color.argb(0xff, 0x33, 0xb5, 0xe5);
    private static final String TAG = RangeSeekBar.class.getName();
    /**
     * Same numeric value as MotionEvent.ACTION_POINTER_UP, so onTouchEvent can match it against
     * the masked action.
     */
    public static final int ACTION_POINTER_UP = 6;
    public static final int BACKGROUND_COLOR = Color.GRAY;
    private final T absoluteMinValue;
    private final T absoluteMaxValue;
    /**
     * Screen position the min thumb may not pass; the first two constructors set it to the
     * absolute maximum, so there the limit is the right end of the track.
     */
    private final T secondaryProcessValue;
    /**
     * Cached double forms of the absolute bounds, used by every conversion between values and
     * fractions.
     */
    private final double absoluteMinValuePrim;
    private final double absoluteMaxValuePrim;
    /**
     * Decided by the type of the minimum value; normalizedToValue builds all returned values in
     * this type.
     */
    private final NumberType numberType;
    /**
     * Track colors; each constructor fills only the ones its style draws and sets the rest to 0.
     */
    public final int SINGLE_COLOR;
    public final int LEFT_COLOR;
    public final int MIDDLE_COLOR;
    public final int RIGHT_COLOR;
    public final int SECONDARY_COLOR;
    private final Bitmap leftthumbImage;
    private final Bitmap rightthumbImage;
    private final Bitmap leftthumbPressedImage;
    private final Bitmap rightthumbPressedImage;
    /**
     * Thumb sizes come from the left thumb bitmap, and both thumbs are assumed to share these
     * sizes for hit testing and drawing.
     */
    private final float thumbWidth;
    private final float thumbHalfWidth;
    private final float thumbHalfHeight;
    private final float lineHeight;
    /**
     * Horizontal inset of the track, equal to half a thumb, so a thumb centred at fraction 0 or 1
     * stays inside the view.
     */
    private final float padding;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRangeSeekBarChangeListener<T> listener;
    /**
     * Fractions of the track for the two thumbs; the two setters keep 0 <= min <= max <= 1.
     */
    private double normalizedMinValue = 0d;
    private double normalizedMaxValue = 1d;
    /**
     * Thumb grabbed by the current gesture, or null; set on ACTION_DOWN and cleared on ACTION_UP
     * and ACTION_CANCEL.
     */
    private Thumb pressedThumb = null;
    private boolean notifyWhileDragging = true;

    private Lock lock = new ReentrantLock();
    float mTouchProgressOffset;
    /**
     * Latest x of the down, move and up phases. Each phase zeroes the coordinate of a previous
     * phase, so the limit checks in getSelectedMinValue react only to the current phase; a zero
     * never passes them while the secondary position lies right of x = 0.
     */
    private float mDownMotionX = 0;
    private float mTouchDownX = 0;
    private float mMoveMotionX = 0;
    private float mUpMotionX = 0;
    /**
     * Id of the pointer whose x moves the thumb; it is replaced when that pointer lifts while
     * another stays down.
     */
    private int mActivePointerId = INVALID_POINTER_ID;
    // seekbar类型
    private SeekBarType seekBarType = SeekBarType.DEFAULTTHEAM;
    /**
     * Distance in pixels a finger must travel from mTouchDownX before a move restarts tracking
     * when dragging has stopped.
     */
    private int mScaledTouchSlop;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while true, move events
     * reposition the grabbed thumb.
     */
    private boolean mIsDragging;

    /**
     * Default style: thumb images come from drawable resources, and the secondary limit equals the
     * absolute maximum. An unsupported Number type for the minimum makes NumberType.fromNumber
     * throw IllegalArgumentException.
     */
    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) throws IllegalArgumentException {
        super(context);
        seekBarType = SeekBarType.DEFAULTTHEAM;
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        secondaryProcessValue = absoluteMaxValue;

        absoluteMinValuePrim = absoluteMinValue.doubleValue();
        absoluteMaxValuePrim = absoluteMaxValue.doubleValue();
        numberType = NumberType.fromNumber(absoluteMinValue);

        SINGLE_COLOR = DEFAULT_COLOR;
        LEFT_COLOR = 0;
        MIDDLE_COLOR = 0;
        RIGHT_COLOR = 0;
        SECONDARY_COLOR = 0;
        leftthumbImage = BitmapUtil.readBitmap(getContext(), R.drawable.img_seekbar_thumbleft);
        rightthumbImage = BitmapUtil.readBitmap(getContext(), R.drawable.img_seekbar_thumbright);
        // The pressed bitmaps load the same drawables as the normal ones, so pressing does not
        // change the thumb's look in this style.
        leftthumbPressedImage = BitmapUtil.readBitmap(getContext(), R.drawable.img_seekbar_thumbleft);
        rightthumbPressedImage = BitmapUtil.readBitmap(getContext(), R.drawable.img_seekbar_thumbright);
        thumbWidth = leftthumbImage.getWidth();
        thumbHalfWidth = 0.5f * thumbWidth;
        thumbHalfHeight = 0.5f * leftthumbImage.getHeight();
        // Track half-thickness is 0.18 of the thumb half-height; for a 60 px thumb that is 0.18 *
        // 30 = 5.4 px above and below the track centre.
        lineHeight = 0.18f * thumbHalfHeight;
        padding = thumbHalfWidth;
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        init();
    }

    /**
     * 单色
     *
     * @param absoluteMinValue 最小值
     * @param absoluteMaxValue 最大值
     * @param context          上下文
     * @param singleColor      颜色
     * @throws IllegalArgumentException
     */
    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context, int singleColor) throws IllegalArgumentException {
        super(context);
        seekBarType = SeekBarType.SINGLECOLOR;
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        secondaryProcessValue = absoluteMaxValue;

        absoluteMinValuePrim = absoluteMinValue.doubleValue();
        absoluteMaxValuePrim = absoluteMaxValue.doubleValue();
        numberType = NumberType.fromNumber(absoluteMinValue);

        // Color ints with alpha at 0x80 or more are negative, so only those are kept; any
        // non-negative value, such as a fully transparent color, falls back to DEFAULT_COLOR.
        SINGLE_COLOR = singleColor >= 0 ? DEFAULT_COLOR : singleColor;
        LEFT_COLOR = 0;
        MIDDLE_COLOR = 0;
        RIGHT_COLOR = 0;
        SECONDARY_COLOR = 0;
        leftthumbImage = BitmapUtil.readBitmap(getContext(), R.drawable.img_seekbar_thumbleft);
        rightthumbImage = BitmapUtil.readBitmap(getContext(), R.drawable.img_seekbar_thumbright);
        leftthumbPressedImage = BitmapUtil.readBitmap(getContext(), R.drawable.img_seekbar_thumbleft);
        rightthumbPressedImage = BitmapUtil.readBitmap(getContext(), R.drawable.img_seekbar_thumbright);
        thumbWidth = leftthumbImage.getWidth();
        thumbHalfWidth = 0.5f * thumbWidth;
        thumbHalfHeight = 0.5f * leftthumbImage.getHeight();
        lineHeight = 0.18f * thumbHalfHeight;
        padding = thumbHalfWidth;
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        init();

    }

    /**
     * 多段颜色
     *
     * @param absoluteMinValue      最小值
     * @param absoluteMaxValue      最大值
     * @param secondaryProcessValue 次级进度值
     * @param context               上下文
     * @param rangeSeekBarParameter 颜色与滑块图片参数
     * @throws IllegalArgumentException
     */
    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, T secondaryProcessValue, Context context, RangeSeekBarParameter rangeSeekBarParameter) throws IllegalArgumentException {
        // Multi-color style with a caller-chosen secondary limit; colors and all four thumb
        // bitmaps come from the parameter object, so its left bitmap must be non-null for the size
        // reads below.
        super(context);
        int leftColor = rangeSeekBarParameter.getLeftColor();
        int middleColor = rangeSeekBarParameter.getMiddleColor();
        int rightColor = rangeSeekBarParameter.getRightColor();
        int secondaryColor = rangeSeekBarParameter.getSecondaryColor();
        Bitmap left = rangeSeekBarParameter.getLeft();
        Bitmap leftPressed = rangeSeekBarParameter.getLeftPressed();
        Bitmap right = rangeSeekBarParameter.getRight();
        Bitmap rightPressed = rangeSeekBarParameter.getRightPressed();
        seekBarType = SeekBarType.SECONDARYCOLOR;
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        this.secondaryProcessValue = secondaryProcessValue;

        absoluteMinValuePrim = absoluteMinValue.doubleValue();
        absoluteMaxValuePrim = absoluteMaxValue.doubleValue();
        numberType = NumberType.fromNumber(absoluteMinValue);

        SINGLE_COLOR = 0;
        // As in the single-color constructor, non-negative color ints are replaced by fixed
        // fallback colors, while negative ones (alpha 0x80 or more) are used as given.
        SECONDARY_COLOR = secondaryColor >= 0 ? Color.argb(0xff, 0xff, 0, 0) : secondaryColor;
        LEFT_COLOR = leftColor >= 0 ? Color.argb(0xff, 0xff, 0, 0) : leftColor;
        MIDDLE_COLOR = middleColor >= 0 ? Color.argb(0xff, 0, 0xff, 0) : middleColor;
        RIGHT_COLOR = rightColor >= 0 ? Color.argb(0xff, 0, 0, 0xff) : rightColor;
        leftthumbImage = left;
        rightthumbImage = right;
        leftthumbPressedImage = leftPressed;
        rightthumbPressedImage = rightPressed;

        thumbWidth = leftthumbImage.getWidth();
        thumbHalfWidth = 0.5f * thumbWidth;
        thumbHalfHeight = 0.5f * leftthumbImage.getHeight();
        // This style uses a thicker track, 0.25 of the thumb half-height instead of 0.18.
        lineHeight = 0.25f * thumbHalfHeight;
        padding = thumbHalfWidth;
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        init();

    }

    // 设置进度条监听
    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    // 初始化slop,这个值用来表示触点认为是拖动的时候
    private final void init() {
        // Cached once because onTouchEvent compares every move against it.
        mScaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public boolean isNotifyWhileDragging() {
        return notifyWhileDragging;
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    // 获取绝对最小值
    public T getAbsoluteMinValue() {
        return absoluteMinValue;
    }

    // 获取绝对最大值
    public T getAbsoluteMaxValue() {
        return absoluteMaxValue;
    }

    // 获取当前最小值
    public T getSelectedMinValue() {
        // Besides reading the value, this getter moves the min thumb. When the min thumb is
        // grabbed and the current down, move or up x lies at or right of the secondary position,
        // the min fraction is set to that secondary fraction. If the secondary position is at or
        // beyond the max thumb, the min fraction is set to the max fraction instead.
        if (null != pressedThumb && pressedThumb.equals(Thumb.MIN) && (Math.abs(normalizedToScreen(valueToNormalized(secondaryProcessValue))) - Math.abs(mDownMotionX) <= 0 || Math.abs(normalizedToScreen(valueToNormalized(secondaryProcessValue))) - Math.abs(mMoveMotionX) <= 0 || Math.abs(normalizedToScreen(valueToNormalized(secondaryProcessValue))) - Math.abs(mUpMotionX) <= 0)) {
            if (normalizedToScreen(valueToNormalized(secondaryProcessValue)) >= normalizedToScreen(normalizedMaxValue)) {
                normalizedMinValue = normalizedMaxValue;
            } else {
                normalizedMinValue = valueToNormalized(secondaryProcessValue);
            }
        }
        // Integral types are truncated by the cast in NumberType.toNumber; for example, with
        // bounds 0 and 20 and fraction 0.33, 6.6 becomes 6 for Integer.
        return normalizedToValue(normalizedMinValue);
    }

    // 设置当前最小值
    public void setSelectedMinValue(T value) {
        // With equal bounds every value maps to fraction 0, so the min thumb is placed at the left
        // end.
        if (0 == (absoluteMaxValuePrim - absoluteMinValuePrim)) {
            setNormalizedMinValue(0d);
        } else {
            setNormalizedMinValue(valueToNormalized(value));
        }
    }

    // 获取当前最大值
    public T getSelectedMaxValue() {
        return normalizedToValue(normalizedMaxValue);
    }

    // 设置当前最大值
    public void setSelectedMaxValue(T value) {
        // With equal bounds the max thumb is placed at the right end, matching the 1.0 start
        // value.
        if (0 == (absoluteMaxValuePrim - absoluteMinValuePrim)) {
            setNormalizedMaxValue(1d);
        } else {
            setNormalizedMaxValue(valueToNormalized(value));
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar consumes nothing, so the event goes on to other handlers.
        if (!isEnabled()) {
            return false;
        }
        int pointerIndex;

        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Remember where the motion event started
                mActivePointerId = event.getPointerId(event.getPointerCount() - 1);
                // Zeroing the old up x keeps a stale release position from pinning the min thumb
                // during this gesture.
                mUpMotionX = 0;
                pointerIndex = event.findPointerIndex(mActivePointerId);
                mDownMotionX = event.getX(pointerIndex);
                mTouchDownX = mDownMotionX;

                pressedThumb = evalPressedThumb(mDownMotionX);

                // Only handle thumb presses.判断点击的是否为拖动手柄
                if (pressedThumb == null) {
                    // Touches that miss both thumbs go to ImageView's normal handling, and this
                    // gesture sends no further events here.
                    return super.onTouchEvent(event);
                }

                // 进入触摸事件
                setPressed(true);
                invalidate();
                onStartTrackingTouch();
                // Tracking starts at once on a thumb hit, so the thumb jumps to the finger without
                // waiting for the touch slop.
                trackTouchEvent(event);
                attemptClaimDrag();

                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    pointerIndex = event.findPointerIndex(mActivePointerId);
                    // Zeroed so only the move x feeds the limit check in getSelectedMinValue.
                    mDownMotionX = 0;
                    mMoveMotionX = event.getX(pointerIndex);
                    if (mIsDragging) {
                        if (pressedThumb.equals(Thumb.MIN)) {
                            // Past the secondary position the min thumb stops tracking, and later
                            // moves do not drag it until the finger comes back and exceeds the
                            // slop.
                            if (Math.abs(normalizedToScreen(valueToNormalized(secondaryProcessValue))) - Math.abs(mMoveMotionX) <= 0) {
                                onStopTrackingTouch();
                            } else {
                                // Snapping rewrites the event's location before trackTouchEvent
                                // reads it, so the order of these two calls matters.
                                cling(pointerIndex, event);
                                trackTouchEvent(event);
                            }
                        } else {
                            cling(pointerIndex, event);
                            trackTouchEvent(event);
                        }
                    } else {
                        if (pressedThumb.equals(Thumb.MIN)) {
                            if (Math.abs(normalizedToScreen(valueToNormalized(secondaryProcessValue))) - Math.abs(mMoveMotionX) <= 0) {
                                onStopTrackingTouch();
                            } else if (Math.abs((mMoveMotionX - mTouchDownX)) > mScaledTouchSlop) {
                                setPressed(true);
                                invalidate();
                                onStartTrackingTouch();
                                trackTouchEvent(event);
                                attemptClaimDrag();
                            }
                        } else {
                            if (Math.abs(mMoveMotionX - mTouchDownX) > mScaledTouchSlop) {
                                setPressed(true);
                                invalidate();
                                onStartTrackingTouch();
                                trackTouchEvent(event);
                                attemptClaimDrag();
                            }
                        }
                    }

                    // In the secondary-color style, values are reported only on release or cancel,
                    // not while the thumb moves.
                    if (!seekBarType.equals(SeekBarType.SECONDARYCOLOR) && notifyWhileDragging && listener != null) {
                        try {
                            if (pressedThumb.equals(Thumb.MIN)) {
                                listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue(), true);
                            } else {
                                listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue(), false);
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, "", e);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Zeroed so only the up x feeds the limit check in getSelectedMinValue.
                mMoveMotionX = 0;
                pointerIndex = event.findPointerIndex(mActivePointerId);
                mUpMotionX = event.getX(pointerIndex);

                // The listener sees the release only when a thumb was grabbed; the cleanup below
                // runs either way.
                if (pressedThumb != null) {
                    if (mIsDragging) {
                        if (pressedThumb.equals(Thumb.MIN)) {
                            if (Math.abs(normalizedToScreen(valueToNormalized(secondaryProcessValue))) - Math.abs(mUpMotionX) <= 0) {
                                onStopTrackingTouch();
                            } else {
                                // The last snap moves the event location, but the thumb is not
                                // retracked here, so it keeps the position from the last move.
                                cling(pointerIndex, event);
                                onStopTrackingTouch();
                                setPressed(false);
                            }
                        } else {
                            cling(pointerIndex, event);
                            onStopTrackingTouch();
                            setPressed(false);
                        }
                    } else {
                        // Touch up when we never crossed the touch slop threshold
                        // should be interpreted as a tap-seek to that location.
                        if (pressedThumb.equals(Thumb.MIN)) {
                            if (Math.abs(normalizedToScreen(valueToNormalized(secondaryProcessValue))) - Math.abs(mUpMotionX) <= 0) {
                                onStopTrackingTouch();
                            } else {
                                // A release without any drag moves the thumb straight to the
                                // release point.
                                onStartTrackingTouch();
                                trackTouchEvent(event);
                                onStopTrackingTouch();
                            }
                        } else {
                            onStartTrackingTouch();
                            trackTouchEvent(event);
                            onStopTrackingTouch();
                        }
                    }

                    if (listener != null) {
                        try {
                            if (pressedThumb.equals(Thumb.MIN)) {
                                listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue(), true);
                            } else {
                                listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue(), false);
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, "", e);
                        }
                    }
                }
                setPressed(false);
                pressedThumb = null;
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The newest pointer takes over, and its x becomes the new reference for the slop
                // check.
                final int index = event.getPointerCount() - 1;
                mDownMotionX = event.getX(index);
                mTouchDownX = mDownMotionX;
                mActivePointerId = event.getPointerId(index);
                invalidate();
                break;
            case ACTION_POINTER_UP:
                onSecondaryPointerUp(event);
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                pointerIndex = event.findPointerIndex(mActivePointerId);
                float x = event.getX(pointerIndex);
                if (null != pressedThumb) {
                    if (mIsDragging && pressedThumb.equals(Thumb.MIN)) {
                        // Tracking is stopped only when the min thumb was dragged past the
                        // secondary position; the listener is still told the current values below.
                        if (Math.abs(normalizedToScreen(valueToNormalized(secondaryProcessValue))) - Math.abs(x) <= 0) {
                            onStopTrackingTouch();
                            setPressed(false);
                        }
                    }
                    if (listener != null) {
                        try {
                            if (pressedThumb.equals(Thumb.MIN)) {
                                listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue(), true);
                            } else {
                                listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue(), false);
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, "", e);
                        }
                    }
                }
                pressedThumb = null;
                invalidate();

                break;
            default:
                break;
        }
        return true;
    }

    // 拖动位置靠近刻度(0.5/4/10)时吸附到该刻度
    private void cling(int pointerIndex, MotionEvent event) {
        // Snapping happens when the integer distance between the move x and a tick is under 15 px;
        // with bounds 0 and 20, padding 20 and width 440, the tick for 4 sits at 20 + 0.2 * 400 =
        // 100, so a move at x = 110 is snapped to 100. Ticks are checked in order and the first
        // match wins.
        if (Math.abs((int) normalizedToScreen(valueToUnit(0.5)) - (int) (mMoveMotionX)) < 15) {
            event.setLocation(normalizedToScreen(valueToUnit(0.5)),event.getY(pointerIndex));
        } else if (Math.abs((int) normalizedToScreen(valueToUnit(4)) - (int) (mMoveMotionX)) < 15) {
            event.setLocation(normalizedToScreen(valueToUnit(4)),event.getY(pointerIndex));
        } else if (Math.abs((int) normalizedToScreen(valueToUnit(10)) - (int) (mMoveMotionX)) < 15) {
            event.setLocation(normalizedToScreen(valueToUnit(10)),event.getY(pointerIndex));
        }

    }

    private final void onSecondaryPointerUp(final MotionEvent ev) {
        // Index of the pointer that lifted, decoded from the action's upper byte.
        final int pointerIndex = (ev.getAction() & ACTION_POINTER_INDEX_MASK) >> ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == mActivePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mDownMotionX = ev.getX(newPointerIndex);
            mTouchDownX = mDownMotionX;
            mActivePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    /**
     * Updates the min or max value to the active pointer position, depending on which thumb is pressed.
     */
    private final void trackTouchEvent(MotionEvent ev) {
        // Reads the active pointer's x, which cling may already have moved to a tick.
        final int pointerIndex = ev.findPointerIndex(mActivePointerId);
        final float x = ev.getX(pointerIndex);
        if (Thumb.MIN.equals(pressedThumb)) {
            // screenToNormalized clamps to 0..1, and the setter also keeps the min at or below the
            // max.
            setNormalizedMinValue(screenToNormalized(x));
        } else if (Thumb.MAX.equals(pressedThumb)) {
            setNormalizedMaxValue(screenToNormalized(x));
        }
    }

    /**
     * If this view is within a ScrollView we need to disallow the parents Intercept ability
     */
    private void attemptClaimDrag() {
        if (getParent() != null) {
            // Stops a scrolling parent from taking over the gesture once a thumb is grabbed.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    void onStartTrackingTouch() {
        mIsDragging = true;
    }

    void onStopTrackingTouch() {
        mIsDragging = false;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width constraint the bar falls back to 200 px.
        int width = 200;
        if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(widthMeasureSpec)) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }

        int height = leftthumbImage.getHeight();
        if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(heightMeasureSpec)) {
            // Height is the thumb height, capped by the given size; for example a 60 px thumb with
            // a 50 px limit gives 50.
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }

        // Extra third of height below the thumbs holds the track and tick labels; 50 becomes 50 *
        // 4 / 3 = 66 with integer division.
        setMeasuredDimension(width, height * 4 / 3);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        RectF rect;
        // The lock guards only the track painting; the thumbs are drawn after it is released.
        lock.lock();
        try {
            // The default style matches no branch, so only the two thumbs are drawn.
            if (seekBarType.equals(SeekBarType.SINGLECOLOR)) {
                // Track is centred at 0.6 of the view height, that is 0.75 * 0.8; for an 80 px
                // view and 5.4 px half-thickness it spans y = 42.6 to 53.4.
                rect = new RectF(padding, (getHeight() * 0.75f - lineHeight) * 0.8f, getWidth() - padding, (getHeight() * 0.75f + lineHeight) * 0.8f);
                paint.setColor(BACKGROUND_COLOR);
                canvas.drawRect(rect, paint);
                rect.left = normalizedToScreen(normalizedMinValue);
                rect.right = normalizedToScreen(normalizedMaxValue);
                paint.setColor(SINGLE_COLOR);
                canvas.drawRect(rect, paint);
            } else if (seekBarType.equals(SeekBarType.MUTICOLOR)) {
                // Three segments: left color from the start to the min thumb, middle color between
                // the thumbs, and right color from the max thumb to the end.
                rect = new RectF(padding, (getHeight() * 0.75f - lineHeight) * 0.8f, normalizedToScreen(normalizedMinValue), (getHeight() * 0.75f + lineHeight) * 0.8f);
                paint.setColor(LEFT_COLOR);
                canvas.drawRect(rect, paint);

                rect = new RectF(padding, (getHeight() * 0.75f - lineHeight) * 0.8f, getWidth() - padding, (getHeight() * 0.75f + lineHeight) * 0.8f);
                rect.left = normalizedToScreen(normalizedMinValue);
                rect.right = normalizedToScreen(normalizedMaxValue);
                paint.setColor(MIDDLE_COLOR);
                canvas.drawRect(rect, paint);

                rect = new RectF(normalizedToScreen(normalizedMaxValue), (getHeight() * 0.75f - lineHeight) * 0.8f, getWidth() - padding, (getHeight() * 0.75f + lineHeight) * 0.8f);
                paint.setColor(RIGHT_COLOR);
                canvas.drawRect(rect, paint);
            } else if (seekBarType.equals(SeekBarType.SECONDARYCOLOR)) {
                // 背景色
                rect = new RectF(padding, (getHeight() * 0.75f - lineHeight) * 0.8f, getWidth() - padding, (getHeight() * 0.75f + lineHeight) * 0.8f);
                paint.setColor(MIDDLE_COLOR);
                // Corner radius is 0.3 of the padding, that is 0.15 of a thumb width.
                canvas.drawRoundRect(rect, padding * 0.3f, padding * 0.3f, paint);

                // 次级进度条
                rect = new RectF(padding, (getHeight() * 0.75f - lineHeight) * 0.8f, normalizedToScreen(valueToNormalized(secondaryProcessValue)), (getHeight() * 0.75f + lineHeight) * 0.8f);
                paint.setColor(LEFT_COLOR);
                canvas.drawRoundRect(rect, padding * 0.3f, padding * 0.3f, paint);

                // When the min thumb is left of the secondary position, the secondary color fills
                // only from the min thumb to it. Otherwise the secondary color is painted over the
                // whole segment from the start to the secondary position.
                if (normalizedToScreen(normalizedMinValue) <= normalizedToScreen(valueToNormalized(secondaryProcessValue))) {
                    rect.left = normalizedToScreen(normalizedMinValue);
                    rect.right = normalizedToScreen(valueToNormalized(secondaryProcessValue));
                }
                paint.setColor(SECONDARY_COLOR);
                canvas.drawRoundRect(rect, padding * 0.3f, padding * 0.3f, paint);

                rect = new RectF(normalizedToScreen(normalizedMaxValue), (getHeight() * 0.75f - lineHeight) * 0.8f, getWidth() - padding, (getHeight() * 0.75f + lineHeight) * 0.8f);
                paint.setColor(RIGHT_COLOR);
                canvas.drawRoundRect(rect, padding * 0.3f, padding * 0.3f, paint);

                // 画面上加上刻度标签
                if (normalizedToValue(valueToNormalized(absoluteMaxValue)).doubleValue() <= 10) {
                    paint.setColor(Color.rgb(0x55, 0xB4, 0x53));
                    canvas.drawLine(normalizedToScreen(valueToUnit(0.5)), padding * 1.6f, normalizedToScreen(valueToUnit(0.5)), padding * 2.3f, paint);
                    paint.setColor(Color.rgb(0X99, 0X99, 0X99));
                    paint.setTextSize(Util.sp2px(getContext(), 10));
                    canvas.drawText(ErrorCode.getErrorMsg("band_biaoqing"), normalizedToScreen(valueToUnit(0.5)) - 16, padding * 3, paint);
                }
                // The tick at 4 is drawn only when the maximum is at most 50; the tick at 10 below
                // is always drawn.
                if (normalizedToValue(valueToNormalized(absoluteMaxValue)).doubleValue() <= 50) {
                    paint.setColor(Color.rgb(0x55, 0xB4, 0x53));
                    canvas.drawLine(normalizedToScreen(valueToUnit(4)), padding * 1.6f, normalizedToScreen(valueToUnit(4)), padding * 2.3f, paint);
                    paint.setColor(Color.rgb(0X99, 0X99, 0X99));
                    paint.setTextSize(Util.sp2px(getContext(), 10));
                    canvas.drawText(ErrorCode.getErrorMsg("band_gaoqing"), normalizedToScreen(valueToUnit(4)) - 16, padding * 3, paint);
                }
                paint.setColor(Color.rgb(0x55, 0xB4, 0x53));
                canvas.drawLine(normalizedToScreen(valueToUnit(10)), padding * 1.6f, normalizedToScreen(valueToUnit(10)), padding * 2.3f, paint);
                paint.setColor(Color.rgb(0X99, 0X99, 0X99));
                paint.setTextSize(Util.sp2px(getContext(), 10));
                canvas.drawText(ErrorCode.getErrorMsg("band_4K"), normalizedToScreen(valueToUnit(10)) - 13, padding * 3, paint);
                paint.setColor(Color.rgb(0xFF, 0xFF, 0xFF));
                paint.setTextSize(Util.sp2px(getContext(), 10));
                // The maximum is printed as an integer with a suffix, placed 70 px left of the end
                // of the track.
                canvas.drawText((int) absoluteMaxValuePrim + "M", normalizedToScreen(valueToUnit(absoluteMaxValuePrim)) - 70, padding * 2.2f, paint);
            }
        } finally {
            lock.unlock();
        }

        // Thumbs are drawn after the track so they appear over it; the pressed state of each
        // depends on which thumb is grabbed.
        drawThumb(normalizedToScreen(normalizedMinValue), Thumb.MIN.equals(pressedThumb), true, canvas);
        drawThumb(normalizedToScreen(normalizedMaxValue), Thumb.MAX.equals(pressedThumb), false, canvas);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Saves only the two fractions, so restoring on a bar with other bounds keeps the thumbs'
        // relative places and not their values.
        final Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("MIN", normalizedMinValue);
        bundle.putDouble("MAX", normalizedMaxValue);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcelable) {
        // Assumes the state is the Bundle built in onSaveInstanceState; the fractions are written
        // directly, without going through the clamping setters.
        final Bundle bundle = (Bundle) parcelable;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        normalizedMinValue = bundle.getDouble("MIN");
        normalizedMaxValue = bundle.getDouble("MAX");
    }

    /**
     * Draws the "normal" resp. "pressed" thumb image on specified x-coordinate.
     *
     * @param screenCoord The x-coordinate in screen space where to draw the image.
     * @param pressed     Is the thumb currently in "pressed" state?
     * @param isLeftThumb 是否为左侧滑块
     * @param canvas      画布
     */
    private void drawThumb(float screenCoord, boolean pressed, boolean isLeftThumb, Canvas canvas) {
        boolean isPressedOrClick = pressed;
        if (isLeftThumb) {
            // The drawn left thumb is pulled back to the secondary position, or to the max thumb
            // when that is nearer, matching the limit in getSelectedMinValue.
            float thumbLeft = screenCoord;
            if (Math.abs(normalizedToScreen(valueToNormalized(secondaryProcessValue))) - Math.abs(screenCoord) <= 0) {
                if (normalizedToScreen(valueToNormalized(secondaryProcessValue)) >= normalizedToScreen(normalizedMaxValue)) {
                    thumbLeft = normalizedToScreen(normalizedMaxValue);
                } else {
                    thumbLeft = normalizedToScreen(valueToNormalized(secondaryProcessValue));
                }
            }

            float textCoefficient = 1.0f;
            // Shorter labels move less to the left so they stay roughly centred on the thumb; a
            // one-character value such as 5 starts 0.35 of a half-thumb left of centre.
            if (String.valueOf(getSelectedMinValue()).length() == 1) {
                textCoefficient = 0.35f;
            } else if (String.valueOf(getSelectedMinValue()).length() == 2) {
                textCoefficient = 0.5f;
            } else if (String.valueOf(getSelectedMinValue()).length() == 3) {
                textCoefficient = 0.65f;
            }

            // Thumb top is 0.375 of the view height minus half the thumb height, so the thumb is
            // centred at 0.375 of the height; for an 80 px view that is y = 30.
            canvas.drawBitmap((isPressedOrClick ? leftthumbPressedImage : leftthumbImage), thumbLeft - thumbHalfWidth, 0.5f * getHeight() * 0.75f - thumbHalfHeight, paint);
            paint.setTextSize(Util.sp2px(getContext(), 12));
            paint.setColor(getResources().getColor(R.color.content_default));
            // Calling getSelectedMinValue here may also pin the min fraction, so drawing can
            // change state while a thumb is grabbed.
            canvas.drawText(getSelectedMinValue() + "M", thumbLeft - thumbHalfWidth * textCoefficient, 0.6f * getHeight() * 0.75f - 0.35f * thumbHalfHeight, paint);
        } else {
            float textCoefficient = 1.0f;
            // The right label uses a slightly smaller offset than the left one for
            // single-character values, 0.3 instead of 0.35.
            if (String.valueOf(getSelectedMaxValue()).length() == 1) {
                textCoefficient = 0.3f;
            } else if (String.valueOf(getSelectedMaxValue()).length() == 2) {
                textCoefficient = 0.5f;
            } else if (String.valueOf(getSelectedMaxValue()).length() == 3) {
                textCoefficient = 0.65f;
            }

            // The right thumb uses its screen x as given, because only the min thumb is limited by
            // the secondary position.
            canvas.drawBitmap((isPressedOrClick ? rightthumbPressedImage : rightthumbImage), screenCoord - thumbHalfWidth, 0.5f * getHeight() * 0.75f - thumbHalfHeight, paint);
            paint.setTextSize(Util.sp2px(getContext(), 12));
            paint.setColor(getResources().getColor(R.color.content_default));
            canvas.drawText(getSelectedMaxValue() + "M", screenCoord - thumbHalfWidth * textCoefficient, 0.6f * getHeight() * 0.75f - 0.35f * thumbHalfHeight, paint);
        }
    }

    /**
     * Decides which (if any) thumb is touched by the given x-coordinate.
     *
     * @param touchX The x-coordinate of a touch event in screen space.
     * @return The pressed thumb or null if none has been touched.
     */
    private Thumb evalPressedThumb(float touchX) {
        Thumb result = null;
        boolean minThumbPressed = isInThumbRange(touchX, normalizedMinValue);
        boolean maxThumbPressed = isInThumbRange(touchX, normalizedMaxValue);
        if (minThumbPressed && maxThumbPressed) {
            // If both thumbs are touched, choose MIN on the right half and MAX on the left half.
            result = (touchX / getWidth() > 0.5f) ? Thumb.MIN : Thumb.MAX;
        } else if (minThumbPressed) {
            result = Thumb.MIN;
        } else if (maxThumbPressed) {
            result = Thumb.MAX;
        }
        return result;
    }

    /**
     * Decides if given x-coordinate in screen space needs to be interpreted as "within" the normalized thumb x-coordinate.
     *
     * @param touchX               The x-coordinate in screen space to check.
     * @param normalizedThumbValue The normalized x-coordinate of the thumb to check.
     * @return true if x-coordinate is in thumb range, false otherwise.
     */
    private boolean isInThumbRange(float touchX, double normalizedThumbValue) {
        // The hit zone is the thumb's width centred on its x; for a 40 px thumb at x = 120 it is
        // 100 to 140 inclusive.
        return Math.abs(touchX - normalizedToScreen(normalizedThumbValue)) <= thumbHalfWidth;
    }

    /**
     * Sets normalized min value to value so that 0 <= value <= normalized max value <= 1. The View will get invalidated when
     * calling this method.
     *
     * @param value 左侧游标的位置
     */
    public void setNormalizedMinValue(double value) {
        // The value is capped at the max fraction, then clamped to 0..1; for example 0.8 with a
        // max of 0.6 gives 0.6.
        normalizedMinValue = Math.max(0d, Math.min(1d, Math.min(value, normalizedMaxValue)));
        invalidate();
    }

    /**
     * Sets normalized max value to value so that 0 <= normalized min value <= value <= 1. The View will get invalidated when
     * calling this method.
     *
     * @param value 右侧游标的位置
     */
    public void setNormalizedMaxValue(double value) {
        // The value is raised to at least the min fraction, then clamped to 0..1; for example 0.2
        // with a min of 0.3 gives 0.3.
        normalizedMaxValue = Math.max(0d, Math.min(1d, Math.max(value, normalizedMinValue)));
        invalidate();
    }

    /**
     * Converts a normalized value to a Number object in the value space between absolute minimum and maximum.
     */
    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        // Linear map from a fraction to a value: with bounds 10 and 30, fraction 0.25 gives 10 +
        // 0.25 * 20 = 15.
        return (T) numberType.toNumber(absoluteMinValuePrim + normalized * (absoluteMaxValuePrim - absoluteMinValuePrim));
    }

    /**
     * Converts the given Number value to a normalized double.
     *
     * @param value The Number value to normalize.
     * @return The normalized double.
     */
    private double valueToNormalized(T value) {
        if (0 == (absoluteMaxValuePrim - absoluteMinValuePrim)) {
            // prevent division by zero, simply return 0.
            return 0d;
        }
        // Inverse of normalizedToValue; with bounds 10 and 30, the value 15 gives (15 - 10) / 20 =
        // 0.25. Values outside the bounds give fractions outside 0..1.
        return (value.doubleValue() - absoluteMinValuePrim) / (absoluteMaxValuePrim - absoluteMinValuePrim);
    }

    /**
     * Same mapping as valueToNormalized but for a plain double, used to place tick marks and
     * labels at fixed values.
     */
    private double valueToUnit(double value) {
        if (0 == (absoluteMaxValuePrim - absoluteMinValuePrim)) {
            // prevent division by zero, simply return 0.
            return 0d;
        }
        return (value - absoluteMinValuePrim) / (absoluteMaxValuePrim - absoluteMinValuePrim);
    }

    /**
     * Converts a normalized value into screen space.
     *
     * @param normalizedCoord The normalized value to convert.
     * @return The converted value in screen space.
     */
    private float normalizedToScreen(double normalizedCoord) {
        // With padding 20 and width 440, fraction 0.25 maps to 20 + 0.25 * 400 = 120; before
        // layout the width is 0 and results are not meaningful.
        return (float) (padding + normalizedCoord * (getWidth() - 2 * padding));
    }

    /**
     * Converts screen space x-coordinates into normalized values.
     *
     * @param screenCoord The x-coordinate in screen space to convert.
     * @return The normalized value.
     */
    private double screenToNormalized(float screenCoord) {
        int width = getWidth();
        // A view no wider than two paddings leaves no track, so every x maps to 0.
        if (width <= 2 * padding) {
            // prevent division by zero, simply return 0.
            return 0d;
        } else {
            double result = (screenCoord - padding) / (width - 2 * padding);
            // Clamped so touches beyond the track ends map to 0 or 1; x = 120 with padding 20 and
            // width 440 gives 0.25, and x = 10 gives 0.
            return Math.min(1d, Math.max(0d, result));
        }
    }

    /**
     * Callback listener interface to notify about changed range values.
     */
    public interface OnRangeSeekBarChangeListener<T> {
        /**
         * boolean true  :左滑块值改变
         * boolean false :右滑块值改变
         */
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue, boolean isMinThumb);
    }

    /**
     * Thumb constants (min and max).
     */
    private enum Thumb {
        MIN,
        MAX
    }

    /**
     * Utility enumeration used to convert between Numbers and doubles.
     */
    private enum NumberType {
        LONG,
        DOUBLE,
        INTEGER,
        FLOAT,
        SHORT,
        BYTE,
        BIG_DECIMAL;

        /**
         * Only the listed boxed types and BigDecimal are accepted; any other Number subclass leads
         * to IllegalArgumentException, and a null value leads to NullPointerException from
         * getClass.
         */
        public static <E extends Number> NumberType fromNumber(E value) throws IllegalArgumentException {
            if (value instanceof Long) {
                return LONG;
            }
            if (value instanceof Double) {
                return DOUBLE;
            }
            if (value instanceof Integer) {
                return INTEGER;
            }
            if (value instanceof Float) {
                return FLOAT;
            }
            if (value instanceof Short) {
                return SHORT;
            }
            if (value instanceof Byte) {
                return BYTE;
            }
            if (value instanceof BigDecimal) {
                return BIG_DECIMAL;
            }
            throw new IllegalArgumentException("Number class '" + value.getClass().getName() + "' is not supported");
        }

        public Number toNumber(double value) {
            switch (this) {
                case LONG:
                    // Integral casts truncate toward zero, so 3.9 becomes 3 and -3.9 becomes -3.
                    return (long) value;
                case DOUBLE:
                    return value;
                case INTEGER:
                    return (int) value;
                case FLOAT:
                    return (float) value;
                case SHORT:
                    return (short) value;
                case BYTE:
                    return (byte) value;
                case BIG_DECIMAL:
                    // BigDecimal.valueOf uses the double's string form, so 0.1 becomes 0.1 and not
                    // its exact binary expansion.
                    return BigDecimal.valueOf(value);
                default:
                    throw new InstantiationError("can't convert " + this + " to a Number object");
            }
        }
    }

    /**
     * seekbar类型 1:默认 2:单色 3:多色 4:次级进度
     */
    private enum SeekBarType {
        DEFAULTTHEAM, SINGLECOLOR, MUTICOLOR, SECONDARYCOLOR
    }

}
