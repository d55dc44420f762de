/*
 * Fragment-capable base activity that attaches a zoom transition to every way of starting
 * activities and to finish. Each override calls the framework method first and then
 * overridePendingTransition, which only applies to the transition that call has just queued.
 */
package com.huawei.netopen.common.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.huawei.netopen.sc.R;

public class UIFragmentActivity extends FragmentActivity {

    @Override
    public void finish() {
        super.finish();
        animaOut();
    }

    @Override
    public void startActivities(Intent[] intents) {
        super.startActivities(intents);
        animaIn();
    }

    @SuppressLint("NewApi")
    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        animaIn();
    }

    @SuppressLint("NewApi")
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        animaIn();
    }

    @SuppressLint("NewApi")
    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
        animaIn();
    }

    @Override
    @SuppressLint("NewApi")
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        animaIn();
    }

    @Override
    @SuppressLint("NewApi")
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        animaIn();
    }

    /**
     * 设置页面动画进场
     */
    private void animaIn() {
        // The new screen enters with zoom_in while this one plays zoom_out.
        super.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }

    /**
     * 设置页面动画退场
     */
    private void animaOut() {
        // The screen underneath returns with zoom_out while the closing one plays zoom_back.
        super.overridePendingTransition(R.anim.zoom_out, R.anim.zoom_back);
    }
}
