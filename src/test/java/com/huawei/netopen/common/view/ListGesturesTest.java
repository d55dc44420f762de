package com.huawei.netopen.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.huawei.netopen.common.view.swipemenulistview.SwipeMenuItem;
import com.huawei.netopen.common.view.swipemenulistview.SwipeMenuList;
import com.huawei.netopen.common.view.swipemenulistview.SwipeMenuListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Gestures the task list, the home page arrangement and the paged app menus rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListGesturesTest {

    private static void send(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static Activity host(View view) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(view, new ViewGroup.LayoutParams(300, 400));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void swipedRowOpensItsMenuAndTheButtonReportsThePosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final SwipeMenuListView list = new SwipeMenuListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        list.setMenuCreator(new SwipeMenuListView.SwipeMenuCreator() {
            @Override
            public void create(SwipeMenuList menu) {
                SwipeMenuItem delete = new SwipeMenuItem(list.getContext());
                delete.setBackground(new ColorDrawable(0xFFF93F25));
                delete.setWidth(90);
                menu.addMenuItem(delete);
            }
        });
        final List<Boolean> notifyDuringSwipe = new ArrayList<>();
        list.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                notifyDuringSwipe.add(list.isNotifyEnable());
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });
        final List<Integer> clicked = new ArrayList<>();
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenuList menu, int index) {
                clicked.add(position);
                return false;
            }
        });
        host(list);
        View row = list.getChildAt(1);
        float y = row.getTop() + row.getHeight() / 2f;

        send(list, MotionEvent.ACTION_DOWN, 250, y);
        send(list, MotionEvent.ACTION_MOVE, 200, y);
        send(list, MotionEvent.ACTION_MOVE, 150, y);
        send(list, MotionEvent.ACTION_UP, 150, y);
        assertEquals(Arrays.asList(false), notifyDuringSwipe);
        assertTrue(list.isNotifyEnable());
        assertEquals(1, list.currentOpenPosition);
        assertEquals(90, row.getScrollX());

        // the open menu's button sits where the row's right end was
        send(list, MotionEvent.ACTION_DOWN, 260, y);
        send(list, MotionEvent.ACTION_UP, 260, y);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1), clicked);
        assertEquals(-1, list.currentOpenPosition);
        assertEquals(0, row.getScrollX());
    }

    @Test
    public void draggedRowMovesItsItemInTheAdaptersList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> items = new ArrayList<>(Arrays.asList("a", "b", "c"));
        DragListView list = new DragListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        host(list);
        View first = list.getChildAt(0);
        float x = 100;
        float y = first.getTop() + first.getHeight() / 2f;

        send(list, MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        send(list, MotionEvent.ACTION_MOVE, x, y + first.getHeight() * 2);
        shadowOf(Looper.getMainLooper()).idle();
        send(list, MotionEvent.ACTION_UP, x, y + first.getHeight() * 2);

        assertEquals(Arrays.asList("b", "c", "a"), items);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals("no row stays hidden after the drop", View.VISIBLE, list.getChildAt(i).getVisibility());
        }
    }

    private static void sendAt(View view, int action, long time, float x) {
        MotionEvent event = MotionEvent.obtain(0, time, action, x, 50, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void pagesMoveOnAFlingFasterThan600AndSnapBackOnASlowShortDrag() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScrollLayout pages = new ScrollLayout(activity);
        for (int i = 0; i < 3; i++) {
            pages.addView(new View(activity));
        }
        host(pages);

        sendAt(pages, MotionEvent.ACTION_DOWN, 0, 250);
        sendAt(pages, MotionEvent.ACTION_MOVE, 10, 220);
        sendAt(pages, MotionEvent.ACTION_MOVE, 20, 190);
        sendAt(pages, MotionEvent.ACTION_UP, 30, 160);
        assertEquals(1, pages.getCurScreen());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        sendAt(pages, MotionEvent.ACTION_DOWN, 100, 150);
        sendAt(pages, MotionEvent.ACTION_MOVE, 600, 140);
        sendAt(pages, MotionEvent.ACTION_UP, 1100, 130);
        assertEquals(1, pages.getCurScreen());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(300, pages.getScrollX());
    }

    @Test
    public void accessPointRowMovesOnlyBySelectionWhenScrollIsOff() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HorizontalListView row = new HorizontalListView(activity);
        row.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c", "d")) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                view.setLayoutParams(new ViewGroup.LayoutParams(100, 50));
                return view;
            }
        });
        row.setScrollEnable(false);
        activity.setContentView(row, new ViewGroup.LayoutParams(200, 50));
        shadowOf(Looper.getMainLooper()).idle();

        send(row, MotionEvent.ACTION_DOWN, 150, 10);
        send(row, MotionEvent.ACTION_MOVE, 20, 10);
        send(row, MotionEvent.ACTION_UP, 20, 10);
        assertEquals(0, row.getScrollX());
        row.setSelection(1);
        assertEquals(100, row.getScrollX());
        // the last pair is the furthest it goes
        row.setSelection(3);
        assertEquals(200, row.getScrollX());
    }
}
