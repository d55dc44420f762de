/*
 * Lets a grid item be dragged to a new cell. The long-click listener set in init starts a drag: it
 * copies the item's view into a bitmap and hides the cell. While that bitmap exists, touch events
 * are taken from the children. Each move reports the cell under the finger to the listener, and
 * dispatchDraw paints the copy under the finger. layoutChildren keeps the dragged position hidden
 * as views are rebound. UP or CANCEL ends the drag and shows every cell again. Both touch hooks
 * record the finger position, so startDrag can tell where the item was grabbed.
 */
package com.huawei.netopen.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * GridView whose items can be moved: a long press lifts the item, and each time it is dragged over
 * another cell the listener is told to move it there (the listener reorders the data and notifies
 * the adapter). The lifted item's cell stays empty until it is let go.
 */
public class DragGridView extends GridView {

    /**
     * Told of each step of a move; when it is null, a drag changes nothing in the data.
     */
    private OnChanageListener onChanageListener;

    /**
     * Position the dragged item holds now. It moves forward on each step, so the listener gets
     * chained pairs.
     */
    private int dragPosition = INVALID_POSITION;

    /**
     * Non-null only while a drag is under way; the touch, layout and draw methods test it.
     */
    private Bitmap dragBitmap;

    private final Paint dragPaint = new Paint();

    /**
     * Last touch point in this view's coordinates. The touch hooks record it before the long click
     * fires, so startDrag can read it.
     */
    private float touchX;

    private float touchY;

    /**
     * Finger position inside the grabbed item, so the copy keeps its grab point under the finger.
     */
    private float offsetX;

    private float offsetY;

    public DragGridView(Context context) {
        super(context);
        init();
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Alpha 180 out of 255 lets the cells show through the floating copy.
        dragPaint.setAlpha(180);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                startDrag(view, position);
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
    }

    public void setOnChangeListener(OnChanageListener listener) {
        onChanageListener = listener;
    }

    private void startDrag(View view, int position) {
        dragPosition = position;
        dragBitmap = lift(view);
        // For example, an item with left 100 touched at x 130 gives offset 30, so the copy is
        // drawn from touchX - 30.
        offsetX = touchX - view.getLeft();
        offsetY = touchY - view.getTop();
        invalidate();
    }

    /** Copies the item's look for drawing under the finger and leaves its place empty. */
    static Bitmap lift(View view) {
        // A view not yet laid out has size 0; raising it to 1 keeps createBitmap from failing.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Hiding the source view leaves its cell empty under the floating copy.
        view.setVisibility(View.INVISIBLE);
        return bitmap;
    }

    private void stopDrag() {
        dragPosition = INVALID_POSITION;
        dragBitmap = null;
        // INVALID_POSITION matches no child, so every cell becomes visible again.
        showRowsBut(this, INVALID_POSITION);
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        touchX = ev.getX();
        touchY = ev.getY();
        // Once a drag has started, the grid keeps all further events from its children, so they
        // reach onTouchEvent.
        return dragBitmap != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        touchX = ev.getX();
        touchY = ev.getY();
        if (dragBitmap == null) {
            return super.onTouchEvent(ev);
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            int to = pointToPosition((int) touchX, (int) touchY);
            // A point between cells, or over the dragged item's own cell, sends nothing. For
            // example, dragging item 2 over cell 3 and then cell 4 reports (2,3) and then (3,4).
            if (to != INVALID_POSITION && to != dragPosition) {
                int from = dragPosition;
                dragPosition = to;
                if (onChanageListener != null) {
                    onChanageListener.onChange(from, to);
                }
            }
            // Redraws on every move so the copy follows the finger.
            invalidate();
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            stopDrag();
        }
        // Consumes every event of the drag, so the grid neither scrolls nor clicks during it.
        return true;
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // The listener's data change rebinds the children and may show them. The child now at
        // dragPosition is hidden again so its cell stays empty.
        if (dragBitmap != null) {
            showRowsBut(this, dragPosition);
        }
    }

    /** Shows every row but the one at this position, which stays empty under the lifted copy. */
    static void showRowsBut(AbsListView list, int position) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child i shows adapter position firstVisible + i, so the position is compared in
            // adapter terms.
            list.getChildAt(i).setVisibility(list.getFirstVisiblePosition() + i == position ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The copy is drawn after the children, so it floats above them.
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, touchX - offsetX, touchY - offsetY, dragPaint);
        }
    }

    public interface OnChanageListener {
        void onChange(int from, int to);
    }
}
