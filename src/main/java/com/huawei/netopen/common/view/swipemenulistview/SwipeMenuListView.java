/*
 * Wraps the caller's adapter so each row is a SwipeRow holding the adapter's view with a button
 * strip laid out past its right edge. A down event records the start point, the touched row and
 * its scroll, and closes any other open row. A mostly sideways move past the touch slop makes the
 * gesture a swipe, which onTouchEvent follows, clamped to the menu width, until release settles
 * the row. Recycled rows take their open state from currentOpenPosition in bind.
 */
package com.huawei.netopen.common.view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows slide left to show a menu of buttons (built for each row by the
 * SwipeMenuCreator). Releasing a row slid past half of its menu leaves the menu open; a tap on a
 * button goes to the OnMenuItemClickListener. At most one row is open: currentOpenPosition.
 */
public class SwipeMenuListView extends ListView {

    /** Position of the row whose menu is open, -1 for none. */
    public int currentOpenPosition = -1;

    /**
     * Asked to fill the menu of each newly built row; rows built while it is null keep an empty
     * menu, which startSwipe never lets slide.
     */
    private SwipeMenuCreator menuCreator;

    /**
     * Gets button taps; when it is null or returns false, the row closes after the tap.
     */
    private OnMenuItemClickListener onMenuItemClickListener;

    private OnSwipeListener onSwipeListener;

    private final int touchSlop;

    private float downX;

    private float downY;

    private int touchPosition = INVALID_POSITION;

    /**
     * Null when the down hit no row or a child that is not a SwipeRow, and then no swipe can
     * start.
     */
    private SwipeRow touchRow;

    /**
     * Scroll of the touched row at down, so dragging continues from where the row already is: for
     * an open row with a 200 px menu, a 120 px drag to the right gives 200 - 120 = 80, under half,
     * and the row closes.
     */
    private int startScrollX;

    private boolean swiping;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        onMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        onSwipeListener = listener;
    }

    /**
     * False while a row is being slid, so that the list is not reloaded under the finger.
     */
    public boolean isNotifyEnable() {
        return !swiping;
    }

    /**
     * Closes every open menu.
     */
    public void clearSwipMenuState() {
        // Only attached rows need scrolling back; a row attached later is reset by bind, which
        // reads the cleared currentOpenPosition.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof SwipeRow) {
                getChildAt(i).scrollTo(0, 0);
            }
        }
        currentOpenPosition = -1;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    private SwipeRow rowAt(int position) {
        // Child indexes count from the first visible row; a position off screen gives an index out
        // of range, for which getChildAt returns null, and so does this method.
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeRow ? (SwipeRow) child : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                // pointToPosition gives INVALID_POSITION when the down lands on no row.
                touchPosition = pointToPosition((int) downX, (int) downY);
                touchRow = touchPosition == INVALID_POSITION ? null : rowAt(touchPosition);
                startScrollX = touchRow == null ? 0 : touchRow.getScrollX();
                // A touch on another row closes the open one.
                if (currentOpenPosition != -1 && currentOpenPosition != touchPosition) {
                    // When the open row has scrolled out of view, only the position is cleared;
                    // bind draws that row closed when it comes back.
                    SwipeRow open = rowAt(currentOpenPosition);
                    if (open != null) {
                        open.scrollTo(0, 0);
                    }
                    currentOpenPosition = -1;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the rest of the gesture from the children, which then get a
                // cancel, and sends later events to onTouchEvent.
                if (startSwipe(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /** Starts sliding the touched row once the finger has moved sideways more than up or down. */
    private boolean startSwipe(MotionEvent ev) {
        // dx is negative for a leftward drag; with a 16 px slop, dx -30 and dy 10 start a swipe,
        // while dx -30 and dy 40 do not. Once set, swiping stays set, so later calls return true
        // without rechecking.
        float dx = ev.getX() - downX;
        if (touchRow != null && touchRow.menuWidth() > 0 && Math.abs(dx) > touchSlop
                && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
            swiping = true;
            if (onSwipeListener != null) {
                onSwipeListener.onSwipeStart(touchPosition);
            }
        }
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Rows that take no touches leave the whole gesture to this method, without interception.
        if (!swiping && ev.getAction() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            // A cancel copy ends whatever scroll, press or long-press the list had begun for this
            // gesture before the row takes over; the copy is recycled afterwards.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (!swiping) {
            return super.onTouchEvent(ev);
        }
        int menuWidth = touchRow.menuWidth();
        // Leftward travel adds to the starting scroll, then is clamped to 0..menuWidth: for a
        // closed row with a 200 px menu and downX 300, a finger at 180 gives 120, and a finger at
        // 50 gives 250, clamped to 200.
        int x = startScrollX + (int) (downX - ev.getX());
        x = Math.max(0, Math.min(menuWidth, x));
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            touchRow.scrollTo(x, 0);
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Integer half of the menu: with 200 px, 120 > 100 opens it fully, while exactly 100
            // snaps it shut.
            boolean open = x > menuWidth / 2;
            touchRow.scrollTo(open ? menuWidth : 0, 0);
            currentOpenPosition = open ? touchPosition : -1;
            swiping = false;
            if (onSwipeListener != null) {
                onSwipeListener.onSwipeEnd(touchPosition);
            }
        }
        return true;
    }

    /**
     * A row: the adapter's view with the menu laid out to its right, shown by scrolling the row.
     */
    private class SwipeRow extends ViewGroup {

        private View content;

        private final LinearLayout menuView;

        /**
         * Filled once when the row is built, and the creator is not told a position, so a recycled
         * row keeps its buttons whatever item it shows.
         */
        private final SwipeMenuList menu = new SwipeMenuList();

        private int position;

        SwipeRow(Context context) {
            super(context);
            menuView = new LinearLayout(context);
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                ImageView button = new ImageView(context);
                button.setBackground(item.getBackground());
                button.setImageDrawable(item.getIcon());
                button.setScaleType(ImageView.ScaleType.CENTER);
                // Copied to a final local so the listener can report the button's place in the
                // order the items were added.
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean keepOpen = onMenuItemClickListener != null
                                && onMenuItemClickListener.onMenuItemClick(position, menu, index);
                        if (!keepOpen) {
                            scrollTo(0, 0);
                            currentOpenPosition = -1;
                        }
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }
            addView(menuView);
        }

        int menuWidth() {
            int width = 0;
            for (SwipeMenuItem item : menu.getMenuItems()) {
                width += item.getWidth();
            }
            return width;
        }

        void bind(View newContent, int position) {
            this.position = position;
            // The adapter may hand back the same view it got as convertView; only a different view
            // is swapped in.
            if (newContent != content) {
                if (content != null) {
                    removeView(content);
                }
                content = newContent;
                addView(content, 0);
            }
            // Recycled rows carry the scroll of their last position, so it is reset here: a row
            // reused for position 7 while position 3 is open is drawn closed.
            scrollTo(position == currentOpenPosition ? menuWidth() : 0, 0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            LayoutParams lp = content.getLayoutParams();
            // A positive fixed height in the content's layout params is applied exactly; otherwise
            // the content measures to its natural height.
            int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            // The strip starts just beyond the visible width, so a scroll of x pixels shows the
            // first x pixels of the menu: with width 1080 and a 200 px menu, the strip spans 1080
            // to 1280 and scrollX 200 shows all of it.
            content.layout(0, 0, width, content.getMeasuredHeight());
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
        }
    }

    /**
     * Hands everything to the caller's adapter, so its notifyDataSetChanged reaches the list, and
     * puts each of its views in a SwipeRow.
     */
    private class MenuAdapter implements ListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The inner adapter gets the row's old content as its convertView, so it can reuse its
            // own view as well.
            SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : new SwipeRow(getContext());
            row.bind(adapter.getView(position, row.content, row), position);
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }

    public interface SwipeMenuCreator {
        void create(SwipeMenuList menu);
    }

    public interface OnMenuItemClickListener {
        /**
         * position is the row's adapter position and index the button's order in the menu;
         * returning true keeps the row open.
         */
        boolean onMenuItemClick(int position, SwipeMenuList menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }
}
