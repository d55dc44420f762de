package com.huawei.netopen.common.view.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: its background, width in pixels and icon.
 */
public class SwipeMenuItem {

    private final Context context;

    private Drawable background;

    private int width;

    private int icon;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /** The icon's drawable, null when none was set. */
    public Drawable getIcon() {
        return icon == 0 ? null : context.getResources().getDrawable(icon);
    }

    public void setIcon(int resId) {
        this.icon = resId;
    }
}
