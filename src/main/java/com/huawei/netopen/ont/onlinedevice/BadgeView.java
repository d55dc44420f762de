package com.huawei.netopen.ont.onlinedevice;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A small count or "new" mark placed in a layout beside an entry; hidden until its owner shows it.
 */
public class BadgeView extends TextView
{
    public BadgeView(Context context)
    {
        super(context);
    }

    public BadgeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Hides the badge. The owners pass true (animate); the badge simply goes.
     *
     * @param animate ignored
     */
    public void hide(boolean animate)
    {
        setVisibility(GONE);
    }
}
