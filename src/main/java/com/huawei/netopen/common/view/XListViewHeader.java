/*
 * Builds a vertical layout whose only child, container, starts at height 0; the hint row inside is
 * fixed at 60dp and sits at container's bottom, so as XListView grows container's height the row
 * comes into view from its lower edge. setVisiableHeight and getVisiableHeight work on container's
 * layout height, and setState switches the spinner and hint text.
 */
package com.huawei.netopen.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.netopen.sc.R;

/**
 * Pull-to-refresh header of XListView: a 60dp hint row at the bottom of a container whose height
 * follows the pull.
 */
public class XListViewHeader extends LinearLayout {

    public static final int STATE_NORMAL = 0;

    public static final int STATE_READY = 1;

    public static final int STATE_REFRESHING = 2;

    private final LinearLayout container;

    private final ProgressBar progressBar;

    private final TextView hintView;

    /**
     * 60dp in pixels, e.g. 120px at density 2; also the fixed height of the hint row.
     */
    private final int contentHeight;

    /**
     * Starts at -1 so the first setState(STATE_NORMAL) in the constructor is not skipped by the
     * equality check.
     */
    private int state = -1;

    public XListViewHeader(Context context) {
        this(context, null);
    }

    public XListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        contentHeight = (int) (60 * getResources().getDisplayMetrics().density);
        container = new LinearLayout(context);
        container.setGravity(Gravity.BOTTOM);
        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        hintView = new TextView(context);
        // Left padding of one sixth of the content height keeps the text off the spinner: 20px at
        // density 2.
        hintView.setPadding(contentHeight / 6, 0, 0, 0);
        content.addView(progressBar);
        content.addView(hintView);
        container.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, contentHeight));
        // Height 0 keeps the header hidden until a pull.
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        setState(STATE_NORMAL);
    }

    public void setState(int newState) {
        // Repeated calls with the same state, as XListView makes on each move, do nothing.
        if (newState == state) {
            return;
        }
        progressBar.setVisibility(newState == STATE_REFRESHING ? View.VISIBLE : View.GONE);
        if (newState == STATE_READY) {
            hintView.setText(R.string.xlistview_header_hint_ready);
        } else if (newState == STATE_REFRESHING) {
            hintView.setText(R.string.xlistview_header_hint_loading);
        } else {
            hintView.setText(R.string.xlistview_header_hint_normal);
        }
        state = newState;
    }

    /**
     * Height of the shown part, 0 when hidden.
     */
    public void setVisiableHeight(int height) {
        LayoutParams lp = (LayoutParams) container.getLayoutParams();
        // Negative heights are clamped to 0, so pushing up past closed keeps it closed.
        lp.height = Math.max(0, height);
        container.setLayoutParams(lp);
    }

    public int getVisiableHeight() {
        // Reads the layout height last set rather than the measured height, so it is current
        // before the next layout pass.
        return container.getLayoutParams().height;
    }

    /**
     * Height at which a released pull starts a refresh.
     */
    public int getContentHeight() {
        return contentHeight;
    }
}
