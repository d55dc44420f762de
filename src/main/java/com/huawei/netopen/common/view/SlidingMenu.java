package com.huawei.netopen.common.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Side menu under the activity's content. attachToActivity moves the content into this view and
 * puts this view in its place, so the menu's views are part of the activity's window. Opening the
 * menu slides the content aside, leaving behindOffset of it in sight; a tap on that part closes it.
 */
public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;

    public static final int RIGHT = 1;

    public static final int TOUCHMODE_MARGIN = 0;

    public static final int TOUCHMODE_FULLSCREEN = 1;

    public static final int TOUCHMODE_NONE = 2;

    public static final int SLIDING_WINDOW = 0;

    public static final int SLIDING_CONTENT = 1;

    private static final int DURATION = 250;

    private final FrameLayout behindView;

    private final FrameLayout aboveView;

    private int mode = LEFT;

    private int touchModeAbove = TOUCHMODE_MARGIN;

    private int behindOffset;

    private boolean menuShowing;

    private float downX;

    private boolean touchOnContent;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        behindView = new FrameLayout(context);
        behindView.setVisibility(View.INVISIBLE);
        aboveView = new FrameLayout(context);
        addView(behindView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(aboveView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** LEFT or RIGHT: the side the menu comes from. */
    public void setMode(int mode) {
        this.mode = mode;
        requestLayout();
    }

    /** Where a drag on the content opens the menu: TOUCHMODE_MARGIN, _FULLSCREEN or _NONE. */
    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    /** Width of the content that stays in sight while the menu is open. */
    public void setBehindOffset(int offset) {
        behindOffset = offset;
        requestLayout();
    }

    public void setMenu(int layoutRes) {
        behindView.removeAllViews();
        behindView.addView(LayoutInflater.from(getContext()).inflate(layoutRes, behindView, false));
    }

    /**
     * Puts this view in the place of the activity's content (SLIDING_CONTENT) or of the whole
     * window content (SLIDING_WINDOW), with that content on top of the menu.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = slideStyle == SLIDING_WINDOW ? (ViewGroup) activity.getWindow().getDecorView()
                : (ViewGroup) activity.findViewById(android.R.id.content);
        View content = parent.getChildAt(0);
        parent.removeView(content);
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (content != null) {
            aboveView.addView(content);
        }
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        slide(true);
    }

    public void toggle() {
        slide(!menuShowing);
    }

    private int menuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    private void slide(boolean show) {
        menuShowing = show;
        aboveView.animate().cancel();
        if (show) {
            behindView.setVisibility(View.VISIBLE);
            aboveView.animate().translationX(mode == LEFT ? menuWidth() : -menuWidth()).setDuration(DURATION);
        } else {
            aboveView.animate().translationX(0).setDuration(DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (!menuShowing) {
                        behindView.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int menuWidth = Math.max(0, width - behindOffset);
        behindView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        int menuLeft = mode == LEFT ? 0 : width - menuWidth;
        behindView.layout(menuLeft, 0, menuLeft + menuWidth, height);
        aboveView.layout(0, 0, width, height);
        if (changed && menuShowing) {
            aboveView.setTranslationX(mode == LEFT ? menuWidth : -menuWidth);
        }
    }

    private boolean isOnContent(float x) {
        return x >= aboveView.getLeft() + aboveView.getTranslationX()
                && x < aboveView.getRight() + aboveView.getTranslationX();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = x;
            // While the menu is open, the part of the content in sight only closes it.
            touchOnContent = menuShowing && isOnContent(x);
            return touchOnContent;
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE && !menuShowing && touchModeAbove != TOUCHMODE_NONE) {
            float margin = 48 * getResources().getDisplayMetrics().density;
            boolean fromEdge = mode == LEFT ? downX < margin : downX > getWidth() - margin;
            float towardOpen = mode == LEFT ? x - downX : downX - x;
            if ((touchModeAbove == TOUCHMODE_FULLSCREEN || fromEdge)
                    && towardOpen > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                showMenu();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = touchOnContent;
        if (ev.getAction() == MotionEvent.ACTION_UP && touchOnContent) {
            touchOnContent = false;
            slide(false);
        }
        return handled;
    }
}
