/*
 * Reorders an ArrayAdapter's items by dragging rows. The long press records the row, copies it
 * with DragGridView.lift and hides it. Each time the finger enters another row, onTouchEvent moves
 * the item one step by rewriting the adapter's contents. dispatchDraw paints the copy at the
 * finger's height, and layoutChildren hides the row at the dragged position again after each
 * rebuild. The copy is drawn at x 0, so it follows only vertical motion.
 */
package com.huawei.netopen.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView over an ArrayAdapter whose rows can be reordered: a long press lifts a row, and dragging
 * it over another row moves the item there in the adapter (remove and insert), so the adapter's
 * list holds the new order.
 */
public class DragListView extends ListView {

    /**
     * Adapter position the dragged item holds now; it follows each move.
     */
    private int dragPosition = INVALID_POSITION;

    private Bitmap dragBitmap;

    private final Paint dragPaint = new Paint();

    /**
     * Last y seen by either touch hook. The long-click listener reads it to work out the grab
     * offset.
     */
    private float touchY;

    /**
     * Distance from the row's top to the finger, so the copy does not jump when lifted.
     */
    private float offsetY;

    public DragListView(Context context) {
        super(context);
        init();
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        dragPaint.setAlpha(180);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dragPosition = position;
                dragBitmap = DragGridView.lift(view);
                offsetY = touchY - view.getTop();
                invalidate();
                return true;
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void moveItem(int from, int to) {
        // With any other adapter, nothing is reordered; only the copy follows the finger.
        if (!(getAdapter() instanceof ArrayAdapter)) {
            return;
        }
        ArrayAdapter<Object> adapter = (ArrayAdapter<Object>) getAdapter();
        // The items are copied out because the adapter is cleared before it is refilled.
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        // Remove, then insert. For [a,b,c,d,e], moving 1 to 3 removes b to give [a,c,d,e], then
        // inserts it at 3 to give [a,c,d,b,e], so b lands at the row under the finger.
        items.add(to, items.remove(from));
        // With notification off, clear and the adds do not each refresh the list. The
        // notifyDataSetChanged below refreshes it once and turns notification back on.
        adapter.setNotifyOnChange(false);
        adapter.clear();
        for (Object each : items) {
            adapter.add(each);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        touchY = ev.getY();
        return dragBitmap != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        touchY = ev.getY();
        if (dragBitmap == null) {
            return super.onTouchEvent(ev);
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // The event's own x keeps the point inside a row's width.
            int to = pointToPosition((int) ev.getX(), (int) touchY);
            if (to != INVALID_POSITION && to != dragPosition) {
                moveItem(dragPosition, to);
                // Set after the move so the next step starts from the item's new place.
                dragPosition = to;
            }
            invalidate();
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Clearing the bitmap ends the interception, and all rows are shown again.
            dragPosition = INVALID_POSITION;
            dragBitmap = null;
            DragGridView.showRowsBut(this, INVALID_POSITION);
            invalidate();
        }
        return true;
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (dragBitmap != null) {
            // Each rebuild after a move can show the hidden row, so the row at the dragged
            // position is hidden again.
            DragGridView.showRowsBut(this, dragPosition);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            // x is fixed at 0, so the copy stays aligned with the list's left edge.
            canvas.drawBitmap(dragBitmap, 0, touchY - offsetY, dragPaint);
        }
    }
}
