/*
 * Lays its children out as pages, each as wide as the view, and moves between them by scrolling.
 * onLayout puts page i at i * width and scrolls to curScreen unless a snap is running. Touch
 * handling scrolls with the finger within the page range. On release it picks the target page by
 * velocity or position, and snapToScreen animates the scroll there with a ValueAnimator. curScreen
 * is set when a snap starts, not when it ends.
 */
package com.huawei.netopen.common.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pages of full width side by side. A drag moves them; on release a fling faster than 600 px/s goes
 * to the previous or next page, otherwise the page that shows most is snapped to.
 */
public class ScrollLayout extends ViewGroup {

    /**
     * Pixels per second, since the velocity below is computed per 1000 ms.
     */
    private static final int SNAP_VELOCITY = 600;

    /**
     * The current snap, kept so that a new touch or snap can cancel it.
     */
    private ValueAnimator animator;

    /**
     * Obtained on the first event of a gesture and recycled on UP or CANCEL.
     */
    private VelocityTracker velocityTracker;

    /**
     * Index of the page shown or being snapped to; onLayout pulls it back when pages are removed.
     */
    private int curScreen = 0;

    /**
     * x of the previous event, the base for each move's delta.
     */
    private float lastMotionX;

    private float downX;

    private boolean dragging;

    /**
     * Platform distance a finger must move before the gesture counts as a drag.
     */
    private final int touchSlop;

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getCurScreen() {
        return curScreen;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super sets this view's own size from the specs, and its width becomes each page's width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each page is exactly as wide as the view; its height comes from its layout params
            // within the parent's spec.
            child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // Unless the height is fixed, the view takes the tallest page's height within the spec.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            setMeasuredDimension(width, resolveSize(maxHeight, heightMeasureSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // For example, at width 480 page 0 spans 0 to 480 and page 1 spans 480 to 960.
            child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
        }
        if (curScreen >= getChildCount()) {
            // Keeps the index valid after pages are removed; it becomes 0 when there are none.
            curScreen = Math.max(0, getChildCount() - 1);
        }
        // Skipped during a snap so that a relayout does not jump straight to the animation's end.
        if (!isAnimating()) {
            scrollTo(curScreen * width, 0);
        }
    }

    private void snapToScreen(int whichScreen) {
        // With 3 pages, -1 becomes 0 and 5 becomes 2. With no pages, the min gives -1 and the max
        // then gives 0.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        curScreen = whichScreen;
        int delta = whichScreen * getWidth() - getScrollX();
        stopAnimation();
        animator = ValueAnimator.ofInt(getScrollX(), whichScreen * getWidth());
        // 2 ms per pixel, up to 600 ms: 150 px takes 300 ms, and a whole 480 px page takes 600 ms.
        animator.setDuration(Math.min(600, Math.abs(delta) * 2));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame sets the scroll directly; both ends of the animation lie within the
                // page range.
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.start();
    }

    private boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    /** Stops a snap where it is. */
    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    private void snapToDestination() {
        int width = getWidth();
        // Rounds to the nearest page. At width 480, scroll 700 gives (700 + 240) / 480 = 1 and
        // scroll 730 gives 970 / 480 = 2. Before layout the width is 0, so the view stays on
        // curScreen.
        snapToScreen(width == 0 ? curScreen : (getScrollX() + width / 2) / width);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                lastMotionX = downX;
                // A down during a running snap is taken at once, so the finger can catch the
                // moving pages.
                dragging = isAnimating();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                // UP and CANCEL end the gesture, so children get the next one.
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops a running snap where it is.
                stopAnimation();
                lastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving right lowers scrollX, clamped to 0 through (n - 1) * width.
                int deltaX = (int) (lastMotionX - x);
                lastMotionX = x;
                int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
                scrollTo(Math.max(0, Math.min(maxX, getScrollX() + deltaX)), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Computed per 1000 ms, so the velocity is in px/s like SNAP_VELOCITY.
                velocityTracker.computeCurrentVelocity(1000);
                int velocityX = (int) velocityTracker.getXVelocity();
                // A positive velocity is a fling to the right, which shows the previous page. The
                // choice counts from curScreen, not the scroll position, so a fling moves at most
                // one page from it.
                if (velocityX > SNAP_VELOCITY && curScreen > 0) {
                    snapToScreen(curScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY && curScreen < getChildCount() - 1) {
                    snapToScreen(curScreen + 1);
                } else {
                    snapToDestination();
                }
                // Released after each gesture; the next event obtains a new tracker.
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                break;
            default:
                break;
        }
        // Consumes every event so that the drag keeps coming here.
        return true;
    }
}
