/*
 * Shows one child per adapter item in a row and scrolls them with scrollTo. A data change, whether
 * from the observer or setAdapter, sets dataChanged and requests layout. The next onMeasure
 * rebuilds the children from the adapter and measures each at its natural width. onLayout then
 * places them edge to edge from x 0 and applies a pending selection or clamps the scroll. Touch
 * handling tells a sideways drag past the touch slop from a tap: a drag moves the scroll, and a
 * tap becomes an item click by hit-testing children in content coordinates.
 */
package com.huawei.netopen.common.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A row of adapter views laid out left to right that scrolls sideways. Rows are few (paths, access
 * points, devices), so every item has its own child view.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    /**
     * May be null, which gives an empty row.
     */
    private ListAdapter adapter;

    /**
     * Read by both touch hooks.
     */
    private boolean scrollEnable = true;

    /**
     * Last position passed to setSelection. getSelectedView returns the child there, or null when
     * it is out of range.
     */
    private int selection = 0;

    /** A selection set before its item was laid out, applied by the next layout; -1 for none. */
    private int pendingSelection = -1;

    /**
     * Starts true so the first measure builds the children.
     */
    private boolean dataChanged = true;

    /** The adapter's view type of each child, so that a child is handed back only for its type. */
    private int[] childTypes = new int[0];

    /**
     * x of the previous event, used for each move's scroll delta.
     */
    private float lastX;

    /**
     * x of the down; the slop is measured from here.
     */
    private float downX;

    /**
     * True once this gesture has passed the slop. The gesture then scrolls, and its UP makes no
     * click.
     */
    private boolean dragging;

    /**
     * Both callbacks only mark the data dirty and request layout; the rebuild happens in
     * onMeasure.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // Stops listening to the old adapter, so its changes no longer trigger a layout here.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // the old adapter's views are not handed to the new one
        removeAllViewsInLayout();
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // New content starts at the left edge.
        scrollTo(0, 0);
        dataChanged = true;
        requestLayout();
    }

    /**
     * With false, touches no longer scroll the row; setSelection still does.
     */
    public void setScrollEnable(boolean enable) {
        scrollEnable = enable;
    }

    @Override
    public View getSelectedView() {
        return getChildAt(selection);
    }

    /**
     * Scrolls so that the item at this position is the first one shown.
     */
    @Override
    public void setSelection(int position) {
        selection = position;
        // Scrolling at once needs the child to exist and no layout to be pending, because a
        // pending layout may replace or move the children. Otherwise the position waits for
        // onLayout.
        if (position >= 0 && position < getChildCount() && !isLayoutRequested()) {
            scrollToX(getChildAt(position).getLeft());
            pendingSelection = -1;
        } else {
            pendingSelection = position;
        }
    }

    private int maxScrollX() {
        int count = getChildCount();
        // Children are laid out from 0 without gaps, so the last child's right edge is the content
        // width. For example, three 120 px children in a 300 px view end at 360, giving a maximum
        // of 60. Content narrower than the view gives 0.
        return count == 0 ? 0 : Math.max(0, getChildAt(count - 1).getRight() - getWidth());
    }

    private void scrollToX(int x) {
        // Clamps to 0 through maxScrollX; with a maximum of 60, x 100 gives 60 and x -20 gives 0.
        scrollTo(Math.max(0, Math.min(x, maxScrollX())), 0);
    }

    /**
     * Child i is offered back as convertView only when its view type is non-negative and equals
     * the type recorded for it by the last rebuild.
     */
    private void rebuildChildren() {
        int count = adapter == null ? 0 : adapter.getCount();
        int[] types = new int[count];
        for (int i = 0; i < count; i++) {
            types[i] = adapter.getItemViewType(i);
            // A child exists at i only where the last rebuild put one, so childTypes has an entry
            // for every index where old is non-null.
            View old = i < getChildCount() ? getChildAt(i) : null;
            View child = adapter.getView(i,
                    old != null && types[i] >= 0 && types[i] == childTypes[i] ? old : null, this);
            // If the adapter returned the old view, it stays where it is.
            if (child != old) {
                if (old != null) {
                    removeViewInLayout(old);
                }
                LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    // Without params from the adapter, the child takes its own width and the row's
                    // height.
                    lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                // Added at index i, so child order matches adapter order. The true flag skips
                // requestLayout, since this runs during measure.
                addViewInLayout(child, i, lp, true);
            }
        }
        // When the count has shrunk, the extra children are dropped from the end.
        while (getChildCount() > count) {
            removeViewInLayout(getChildAt(getChildCount() - 1));
        }
        // Stored only after the loop, because the loop compares against the previous types.
        childTypes = types;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dataChanged) {
            rebuildChildren();
            dataChanged = false;
        }
        // Children may be at most the row's height unless that height is unspecified.
        int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? heightMeasureSpec
                : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
        int totalWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // A fixed pixel size is measured exactly. WRAP_CONTENT or MATCH_PARENT width, both
            // negative, is left unbounded so each child takes its natural width, and such heights
            // get the capped spec.
            int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int heightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : childHeightSpec;
            child.measure(widthSpec, heightSpec);
            totalWidth += child.getMeasuredWidth();
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // Asks for the sum of the widths and the tallest child within the parent's limits;
        // scrolling covers whatever is wider than the view.
        setMeasuredDimension(resolveSize(totalWidth, widthMeasureSpec), resolveSize(maxHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Positions are in content coordinates from 0, with no padding; scrollX moves what is
            // drawn.
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
        // A pending selection past the last child stays pending for a later layout.
        if (pendingSelection >= 0 && pendingSelection < getChildCount()) {
            scrollToX(getChildAt(pendingSelection).getLeft());
            pendingSelection = -1;
        } else {
            // keeps a scroll made by hand, within the new bounds
            scrollToX(getScrollX());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scrolling off the children get every touch, while onTouchEvent still turns taps
        // into clicks.
        if (!scrollEnable) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            lastX = downX;
            dragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            dragging = true;
        }
        // Returning true takes the rest of the gesture from the children.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                lastX = downX;
                dragging = false;
                // Returning true on the down makes the rest of the gesture come here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (scrollEnable) {
                    // Once the gesture is dragging, it stays that way until UP or another action
                    // ends it.
                    dragging = dragging
                            || Math.abs(ev.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    if (dragging) {
                        // A finger moving left scrolls right. For example, going from lastX 200 to
                        // x 180 adds 20 to scrollX, which is then clamped.
                        scrollToX(getScrollX() + (int) (lastX - ev.getX()));
                        if (getParent() != null) {
                            // Keeps scrolling ancestors from taking over a gesture that is already
                            // scrolling this row.
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    // Adding scrollX turns the tap's view x into content x, matching the
                    // children's bounds.
                    clickAt((int) ev.getX() + getScrollX());
                }
                dragging = false;
                return true;
            default:
                // CANCEL and any other action end the drag without a click.
                dragging = false;
                return true;
        }
    }

    /**
     * The first child whose [left, right) holds x gets the click; an x past the last child clicks
     * nothing.
     */
    private void clickAt(int x) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight()) {
                performItemClick(child, i, adapter.getItemId(i));
                return;
            }
        }
    }
}
