/*
 * Animates ViewPager pages while they scroll. A page leaving to the left stays unchanged. A page
 * entering from the right fades in and grows from 75% scale, and an opposite translation holds it
 * in place so it seems to rise from beneath the current page.
 */
package com.huawei.netopen.login;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ViewPagerTransformer implements ViewPager.PageTransformer{

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        if (position < -1) {
            page.setAlpha(0);
        } else if (position <= 0) {
            page.setAlpha(1);
            page.setTranslationX(0);
            page.setScaleX(1);
            page.setScaleY(1);
        } else if (position <= 1) {
            page.setAlpha(1 - position);
            // Shifting by pageWidth * -position cancels the pager's own offset, so the page stays
            // where it is.
            page.setTranslationX(pageWidth * -position);
            // The scale moves linearly from 1 at position 0 to MIN_SCALE at position 1. For
            // example, at position 0.5 it is 0.75 + 0.25 * 0.5 = 0.875.
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        } else {
            page.setAlpha(0);
        }
    }
}
