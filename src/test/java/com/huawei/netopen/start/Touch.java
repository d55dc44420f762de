package com.huawei.netopen.start;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A finger on the screen (a test run with native graphics on a phone of 360 by 740 dp): taps a view
 * where it shows, after checking that it has a size and lies on the screen, and checks that the
 * touch reaches it. With -Dscreens=folder it also prints each view's place and size and saves a
 * picture of the screen.
 */
public final class Touch {
    private Touch() {
    }

    /** Taps the view's middle on the window that shows it; fails when it is 0 px, off the screen or the touch goes elsewhere. */
    public static void tap(View view) {
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        String name = name(view);
        assertTrue(name + " is shown", view.isShown());
        assertTrue(name + " has a size: " + view.getWidth() + "x" + view.getHeight(), view.getWidth() > 0 && view.getHeight() > 0);
        int x = at[0] + view.getWidth() / 2;
        int y = at[1] + view.getHeight() / 2;
        assertTrue(name + " lies on the screen at " + x + "," + y, x >= 0 && y >= 0 && x < root.getWidth() && y < root.getHeight());
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        Screens.run(200);
        assertTrue(name + " is reached by a touch at " + x + "," + y, pressed(view));
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        Screens.run(100);
    }

    /** Whether the view or one inside it shows the touch; for a view that takes no clicks itself, also the view around it that does. */
    private static boolean pressed(View view) {
        for (View v = view; v != null && !view.isClickable(); v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isPressed()) {
                return true;
            }
        }
        return pressedInside(view);
    }

    private static boolean pressedInside(View view) {
        if (view.isPressed()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (pressedInside(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** With -Dscreens=folder: prints the place and size of each view the screen shows and saves its picture as name.png. */
    public static void look(Activity screen, String name) {
        look(screen.getWindow().getDecorView(), name);
    }

    public static void look(View root, String name) {
        String folder = System.getProperty("screens");
        if (folder == null) {
            return;
        }
        System.out.println("== " + name);
        print(root, "");
        Bitmap picture = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        new File(folder).mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name + ".png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + name(view) + " " + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static String name(View view) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = "#" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = "#" + view.getId();
            }
        }
        return view.getClass().getSimpleName() + id;
    }
}
