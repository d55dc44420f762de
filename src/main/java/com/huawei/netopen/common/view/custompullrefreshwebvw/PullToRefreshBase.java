package com.huawei.netopen.common.view.custompullrefreshwebvw;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.netopen.sc.R;

/**
 * A view (made by the subclass) under a hidden header. When the view is at its top, pulling down
 * shows the header; releasing it once fully shown asks the listener to refresh, and the header
 * stays until onPullDownRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Pull distance is divided by this, so the header follows the finger at a slower pace. */
    private static final float OFFSET_RADIO = 2.0f;

    private static final int SCROLL_DURATION = 300;

    private final HeaderLayout headerLayout;

    private final T refreshableView;

    private ValueAnimator animator;

    private final int touchSlop;

    private OnRefreshListener<T> refreshListener;

    private float lastY = -1;

    private float downX;

    private float downY;

    private boolean beingDragged;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerLayout = new HeaderLayout(context);
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, headerLayout.getContentSize()));
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The header sits above the top edge until it is pulled down.
        setPadding(0, -headerLayout.getContentSize(), 0, 0);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the view shows its top, so a pull down means a refresh rather than a scroll. */
    protected abstract boolean isReadyForPullDown();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        this.refreshListener = refreshListener;
    }

    /** Text under the hint, e.g. the time of the last refresh. */
    public void setLastUpdatedLabel(CharSequence label) {
        headerLayout.timeView.setText(label);
        headerLayout.timeView.setVisibility(label == null || label.length() == 0 ? View.GONE : View.VISIBLE);
    }

    /** Ends a refresh: the header closes again. */
    public void onPullDownRefreshComplete() {
        headerLayout.setState(ILoadingLayout.State.RESET);
        smoothScrollTo(0);
    }

    private void smoothScrollTo(int y) {
        stopScroll();
        animator = ValueAnimator.ofInt(getScrollY(), y);
        animator.setDuration(SCROLL_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void stopScroll() {
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                startPull(ev);
                break;
            default:
                beingDragged = false;
                break;
        }
        return beingDragged;
    }

    private void onDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        lastY = downY;
        beingDragged = getScrollY() < 0 && headerLayout.getState() != ILoadingLayout.State.REFRESHING;
    }

    /** Starts a pull once the finger goes down more than sideways while the view shows its top. */
    private void startPull(MotionEvent ev) {
        float dy = ev.getY() - downY;
        if (!beingDragged && isReadyForPullDown() && dy > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX)
                && headerLayout.getState() != ILoadingLayout.State.REFRESHING) {
            beingDragged = true;
            lastY = ev.getY();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Reached when the view under the finger takes no touches: the gesture is kept from its
        // start while a pull is possible.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            onDown(ev);
            return beingDragged || isReadyForPullDown();
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            startPull(ev);
        }
        if (!beingDragged) {
            return ev.getAction() == MotionEvent.ACTION_MOVE;
        }
        int headerHeight = headerLayout.getContentSize();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float delta = ev.getY() - lastY;
                lastY = ev.getY();
                stopScroll();
                int pulled = Math.max(0, -getScrollY() + (int) (delta / OFFSET_RADIO));
                scrollTo(0, -pulled);
                headerLayout.onPull((float) pulled / headerHeight);
                headerLayout.setState(pulled > headerHeight ? ILoadingLayout.State.RELEASE_TO_REFRESH
                        : ILoadingLayout.State.PULL_TO_REFRESH);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                if (headerLayout.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
                    headerLayout.setState(ILoadingLayout.State.REFRESHING);
                    smoothScrollTo(-headerHeight);
                    if (refreshListener != null) {
                        refreshListener.onPullDownToRefresh(this);
                    }
                } else {
                    headerLayout.setState(ILoadingLayout.State.RESET);
                    smoothScrollTo(0);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Told when a pull down (or up) asks for a refresh.
     */
    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * The header: a hint that follows the pull, a spinner while refreshing, and the label of the
     * last refresh.
     */
    private static class HeaderLayout extends LinearLayout implements ILoadingLayout {

        private final ProgressBar progressBar;

        private final TextView hintView;

        private final TextView timeView;

        private final int contentSize;

        private State state = State.NONE;

        HeaderLayout(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            contentSize = (int) (60 * getResources().getDisplayMetrics().density);
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            texts.setGravity(Gravity.CENTER);
            hintView = new TextView(context);
            timeView = new TextView(context);
            timeView.setVisibility(View.GONE);
            texts.addView(hintView);
            texts.addView(timeView);
            texts.setPadding(contentSize / 6, 0, 0, 0);
            addView(progressBar);
            addView(texts);
            setState(State.RESET);
        }

        @Override
        public void onPull(float scale) {
            // The header fades in as it is pulled into sight.
            setAlpha(Math.min(1f, 0.3f + scale));
        }

        @Override
        public void setState(State newState) {
            if (state == newState) {
                return;
            }
            state = newState;
            progressBar.setVisibility(newState == State.REFRESHING ? View.VISIBLE : View.GONE);
            if (newState == State.RELEASE_TO_REFRESH) {
                hintView.setText(R.string.xlistview_header_hint_ready);
            } else if (newState == State.REFRESHING) {
                hintView.setText(R.string.xlistview_header_hint_loading);
            } else {
                hintView.setText(R.string.xlistview_header_hint_normal);
            }
        }

        @Override
        public State getState() {
            return state;
        }

        @Override
        public int getContentSize() {
            return contentSize;
        }
    }
}
