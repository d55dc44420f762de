/*
 * Follows the finger's raw y in onTouchEvent and feeds each move either into the header's visible
 * height, when the first row is in sight, or into the footer content's bottom padding, when the
 * last row is, both scaled down by OFFSET_RADIO. On release, a header pulled past its content
 * height sets pullRefreshing and calls onRefresh, and a footer stretched past pullLoadDelta calls
 * startLoadMore; both then animate back with a ValueAnimator, the header stopping at its content
 * height while refreshing. The list registers itself as its own scroll listener to learn
 * totalItemCount and forwards each scroll call to the listener given to setOnScrollListener.
 * pullRefreshing and pullLoading keep a second refresh or load from starting before stopRefresh or
 * stopLoadMore.
 */
package com.huawei.netopen.common.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.netopen.sc.R;

/**
 * ListView with a pull-down header that asks for a refresh and a footer that asks for more rows
 * (tap it, or pull the list's end up). The caller ends each with stopRefresh / stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** Pull distance is divided by this, so the header follows the finger at a slower pace. */
    private static final float OFFSET_RADIO = 1.8f;

    private static final int SCROLL_DURATION = 400;

    /**
     * -1 means no earlier y is known, so onTouchEvent seeds it from the current event.
     */
    private float lastY = -1;

    /**
     * Kept so a new pull or reset can cancel a running header animation before it writes the same
     * height.
     */
    private ValueAnimator headerAnimator;

    /**
     * Kept so a new pull can cancel the footer animation that is still shrinking the padding.
     */
    private ValueAnimator footerAnimator;

    private OnScrollListener scrollListener;

    private IXListViewListener listViewListener;

    private XListViewHeader headerView;

    private boolean enablePullRefresh = true;

    private boolean pullRefreshing = false;

    private LinearLayout footerView;

    private LinearLayout footerContent;

    private ProgressBar footerProgress;

    private TextView footerHint;

    /**
     * Extra footer padding past which a released pull-up loads more: 50dp, i.e. 100px at density
     * 2.
     */
    private int pullLoadDelta;

    private boolean enablePullLoad = true;

    private boolean pullLoading = false;

    private boolean footerAdded = false;

    /**
     * Item count from the last onScroll, header and footer included.
     */
    private int totalItemCount;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Calls the superclass setter, since the override below only stores the caller's listener.
        super.setOnScrollListener(this);
        headerView = new XListViewHeader(context);
        // Added before any adapter, so the header is position 0, which the pull checks compare
        // with getFirstVisiblePosition.
        addHeaderView(headerView);

        float density = getResources().getDisplayMetrics().density;
        pullLoadDelta = (int) (50 * density);
        footerView = new LinearLayout(context);
        footerContent = new LinearLayout(context);
        footerContent.setGravity(Gravity.CENTER);
        int pad = (int) (10 * density);
        footerContent.setPadding(pad, pad, pad, pad);
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerProgress.setVisibility(View.GONE);
        footerHint = new TextView(context);
        footerHint.setText(R.string.xlistview_footer_hint_normal);
        footerContent.addView(footerProgress);
        footerContent.addView(footerHint);
        footerView.addView(footerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // A tap on the footer loads more under the same guards as a pull-up.
        footerContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, before the first adapter, so it stays the last row.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        if (!enable) {
            // Turning refresh off collapses the header at once.
            headerView.setVisiableHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        if (enable) {
            // Enabling puts the footer back to idle and clears pullLoading, so the next tap or
            // pull can start a load.
            pullLoading = false;
            footerContent.setVisibility(View.VISIBLE);
            footerHint.setText(R.string.xlistview_footer_hint_normal);
            footerProgress.setVisibility(View.GONE);
        } else {
            // Only the content is hidden; footerView itself stays as the last row.
            footerContent.setVisibility(View.GONE);
        }
    }

    public void stopRefresh() {
        // Does nothing unless a refresh is running, so extra calls have no effect.
        if (pullRefreshing) {
            pullRefreshing = false;
            headerView.setState(XListViewHeader.STATE_NORMAL);
            // With pullRefreshing now false, the reset animates the header all the way to 0.
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (pullLoading) {
            pullLoading = false;
            footerHint.setText(R.string.xlistview_footer_hint_normal);
            footerProgress.setVisibility(View.GONE);
        }
    }

    public int getFooterHeight() {
        return footerView.getHeight();
    }

    public void setXListViewListener(IXListViewListener listener) {
        listViewListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // The list keeps itself as the real listener and hands every call on.
        scrollListener = l;
    }

    /** Animates a height or margin from one value to another through the given setter. */
    private static ValueAnimator animate(ValueAnimator running, int from, int to, ValueAnimator.AnimatorUpdateListener setter) {
        // Cancelling first keeps two animators from writing the same height or padding.
        if (running != null) {
            running.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(SCROLL_DURATION);
        animator.addUpdateListener(setter);
        animator.start();
        return animator;
    }

    private void updateHeaderHeight(float delta) {
        if (headerAnimator != null) {
            headerAnimator.cancel();
        }
        // A negative delta (finger moving up) shrinks the header; setVisiableHeight clamps it at
        // 0.
        headerView.setVisiableHeight((int) delta + headerView.getVisiableHeight());
        if (!pullRefreshing) {
            // The header reads ready once it is taller than its content, e.g. above 120px at
            // density 2.
            headerView.setState(headerView.getVisiableHeight() > headerView.getContentHeight()
                    ? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
        }
        // Holds the list at its first row so the growing header stays in sight.
        setSelection(0);
    }

    private void resetHeaderHeight() {
        int height = headerView.getVisiableHeight();
        // A refresh keeps the header open at its content height until stopRefresh.
        if (height == 0 || (pullRefreshing && height <= headerView.getContentHeight())) {
            return;
        }
        // While refreshing, the header animates back to its content height (released at 200px at
        // density 2: 200 to 120); otherwise it closes to 0.
        int finalHeight = pullRefreshing ? headerView.getContentHeight() : 0;
        headerAnimator = animate(headerAnimator, height, finalHeight, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                headerView.setVisiableHeight((Integer) animation.getAnimatedValue());
            }
        });
    }

    private int getFooterBottomMargin() {
        // Top padding equals the resting bottom padding, so the difference is the added margin: 20
        // and 20 at rest give 0.
        return footerContent.getPaddingBottom() - footerContent.getPaddingTop();
    }

    private void setFooterBottomMargin(int margin) {
        // Bottom padding is the top padding plus a margin clamped at 0, so the footer never gets
        // shorter than at rest.
        footerContent.setPadding(footerContent.getPaddingLeft(), footerContent.getPaddingTop(),
                footerContent.getPaddingRight(), footerContent.getPaddingTop() + Math.max(0, margin));
    }

    private void updateFooterHeight(float delta) {
        if (footerAnimator != null) {
            footerAnimator.cancel();
        }
        int margin = getFooterBottomMargin() + (int) delta;
        if (!pullLoading) {
            // Past pullLoadDelta the hint says a release will load; during a load the hint is left
            // alone.
            footerHint.setText(margin > pullLoadDelta ? R.string.xlistview_footer_hint_ready
                    : R.string.xlistview_footer_hint_normal);
        }
        setFooterBottomMargin(margin);
    }

    private void resetFooterHeight() {
        int margin = getFooterBottomMargin();
        if (margin > 0) {
            footerAnimator = animate(footerAnimator, margin, 0, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setFooterBottomMargin((Integer) animation.getAnimatedValue());
                }
            });
        }
    }

    private void startLoadMore() {
        if (!enablePullLoad || pullLoading) {
            return;
        }
        pullLoading = true;
        footerHint.setText(R.string.xlistview_header_hint_loading);
        footerProgress.setVisibility(View.VISIBLE);
        if (listViewListener != null) {
            listViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When no ACTION_DOWN reached this view, the first event seeds lastY so the first delta is
        // 0.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen y, so the delta is not changed by the list's own scrolling under the
                // finger.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header takes the move when the first row is in sight and the header is open
                // or the finger goes down, so an upward move shrinks an open header.
                if (enablePullRefresh && getFirstVisiblePosition() == 0
                        && (headerView.getVisiableHeight() > 0 || deltaY > 0)) {
                    // The header grows slower than the finger: a 36px move adds 20px.
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (enablePullLoad && getLastVisiblePosition() == totalItemCount - 1
                        && (getFooterBottomMargin() > 0 || deltaY < 0)) {
                    // Negated so an upward move (negative deltaY) grows the footer margin.
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            default:
                // Any action other than down or move, such as up or cancel, ends the gesture here.
                lastY = -1;
                // The header is handled first; the footer only when the header is closed or the
                // first row is out of sight.
                if (getFirstVisiblePosition() == 0 && headerView.getVisiableHeight() > 0) {
                    if (enablePullRefresh && !pullRefreshing
                            && headerView.getVisiableHeight() > headerView.getContentHeight()) {
                        // Set before calling onRefresh so the reset below stops at content height
                        // instead of closing the header.
                        pullRefreshing = true;
                        headerView.setState(XListViewHeader.STATE_REFRESHING);
                        if (listViewListener != null) {
                            listViewListener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                } else if (getFooterBottomMargin() > 0) {
                    if (getFooterBottomMargin() > pullLoadDelta) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // The list still handles every event itself, so scrolling and item clicks work along with
        // the pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Counted with the header and footer, as the pull checks compare it with list positions.
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Told when the header is pulled far enough and released, or when more rows are asked for.
     */
    public interface IXListViewListener {
        /**
         * Called once per release that starts a refresh; the list waits for stopRefresh.
         */
        void onRefresh();

        /**
         * Called from a tap or a pull-up when no load is running; the list waits for stopLoadMore.
         */
        void onLoadMore();
    }
}
