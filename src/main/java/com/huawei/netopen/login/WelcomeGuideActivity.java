/*
 * Shows a three-page introduction pager with three indicator images and a skip button. The user
 * leaves for LoginActivity either through skip or through the button on the last page. onCreate
 * binds the views and marks the first indicator, then installs the adapter, registers the activity
 * as page-change listener, and adds ViewPagerTransformer. On each page selection, onPageSelected
 * resets every indicator and then highlights the one for the new position, which also hides skip
 * on the last page.
 */
package com.huawei.netopen.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.sc.R;

/**
 * 欢迎页面
 */
public class WelcomeGuideActivity extends UIActivity implements ViewPager.OnPageChangeListener {
    private ViewPager mViewPager;

    private ImageView tip1;

    private ImageView tip2;

    private ImageView tip3;

    private ImageView skipBtn;

    /**
     * This is the page count the adapter reports. It must match the positions 0 to 2 handled by
     * instantiateItem and setSelectedTipStatus.
     */
    private static final int PAGERSIZE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_guide);

        mViewPager = (ViewPager) findViewById(R.id.main_vp);
        tip1 = (ImageView) findViewById(R.id.tip1);
        tip2 = (ImageView) findViewById(R.id.tip2);
        tip3 = (ImageView) findViewById(R.id.tip3);
        skipBtn = (ImageView) findViewById(R.id.skip_btn);


        //设置默认tip位置
        setSelectedTipStatus(0);

        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(WelcomeGuideActivity.this, LoginActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing LoginActivity and removes the
                // activities above it. The guide is also finished, so Back does not return to it.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);
                WelcomeGuideActivity.this.finish();
            }
        });

        // 初始化viewpager
        ViewPagerAdapter mAdapter = new ViewPagerAdapter();
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(this);
        // Passing true draws pages from last to first, so the page entering from the right, which
        // ViewPagerTransformer fades and scales, is drawn beneath the current one.
        mViewPager.setPageTransformer(true, new ViewPagerTransformer());
    }

    /**
     * 设置当前tip显示状态
     */
    public void setSelectedTipStatus(int pos) {
        // Only marks the chosen indicator and never clears the others, so callers must run
        // clearTipsStatus first, as onPageSelected does. Position 2 hides skip because the last
        // page has its own exit button. Any position outside 0 to 2 changes nothing.
        if (pos == 0) {
            tip1.setBackgroundResource(R.drawable.pageselect);
            skipBtn.setVisibility(View.VISIBLE);
        }
        if (1 == pos) {
            tip2.setBackgroundResource(R.drawable.pageselect);
            skipBtn.setVisibility(View.VISIBLE);
        }
        if (2 == pos) {
            tip3.setBackgroundResource(R.drawable.pageselect);
            skipBtn.setVisibility(View.GONE);
        }
    }

    public void clearTipsStatus() {
        tip1.setBackgroundResource(R.drawable.pagedefault);
        tip2.setBackgroundResource(R.drawable.pagedefault);
        tip3.setBackgroundResource(R.drawable.pagedefault);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press is passed on to the base class handler.
        return super.onKeyDown(keyCode, event);
    }

    private class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return PAGERSIZE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the inflated view returned by instantiateItem, so an identity
            // check is enough to match them.
            return view == object;
        }

        @SuppressLint("InflateParams")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Logger.debug("viewpager instantiateItem", "" + position);

            // v stays null for a position outside 0 to 2. getCount keeps the pager within that
            // range.
            View v = null;
            switch (position) {
                case 0:
                    v = View.inflate(WelcomeGuideActivity.this, R.layout.guide_one, null);
                    break;
                case 1:
                    v = View.inflate(WelcomeGuideActivity.this, R.layout.guide_two, null);
                    break;
                case 2:
                    v = View.inflate(WelcomeGuideActivity.this, R.layout.guide_three, null);
                    // The last page's button leaves the guide the same way the skip button does.
                    v.findViewById(R.id.iv_intro_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent mIntent = new Intent(WelcomeGuideActivity.this, LoginActivity.class);
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(mIntent);
                            WelcomeGuideActivity.this.finish();
                        }
                    });
                    break;
                default:
                    break;
            }
            // The page must be in the container before it is returned. destroyItem removes it
            // again when the pager discards that position.
            container.addView(v);

            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Left empty because only page selection matters here. The interface requires this method.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        clearTipsStatus();
        setSelectedTipStatus(position);
    }
}
