/*
 * Hosts the smart-home manager fragment in a container layout and configures it from the launch
 * intent. The "hasSence" extra decides whether the fragment works with scenes, and when it does,
 * an optional "select" extra picks the fragment's initial tab. Both branches turn on the
 * fragment's go-back behaviour. When a scene screen later returns RESULT_OK, the fragment is asked
 * to query scenes again.
 */
package com.huawei.netopen.smarthome.smartdevice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.main.fragment.SmartHomeManagerFragment;
import com.huawei.netopen.sc.R;

/**
 * @className：SmartDeviceIndexActivity
 * @description：智能-设备管理界面
 */
public class SmartDeviceIndexActivity extends UIActivity {

    private SmartHomeManagerFragment devicesFragment;

    /**
     * Kept as a field because onActivityResult checks it later; it stays false when the extra is
     * absent.
     */
    private boolean hasSence = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasSence = getIntent().getBooleanExtra("hasSence", false);
        if (hasSence) {
            setContentView(R.layout.smart_device_fragment_container);
            // The fragment is declared in the layout just set and is looked up by id, so
            // setContentView must run before this lookup.
            devicesFragment =
                    (SmartHomeManagerFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.smart_device_fragement);
            devicesFragment.setHasSense(true);
            devicesFragment.setGoBack(true);
            Intent intent = getIntent();
            if (intent != null) {
                String select = intent.getStringExtra("select");
                // "type" selects index 0 and "room" selects index 1; any other value, or no extra,
                // leaves the fragment's own default selection.
                if ("type".equals(select)) {
                    devicesFragment.setWVSelected(0);
                } else if ("room".equals(select)) {
                    devicesFragment.setWVSelected(1);
                }
            }
        }
        else {
            setContentView(R.layout.smart_device_fragment_container);
            devicesFragment =
                    (SmartHomeManagerFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.smart_device_fragement);
            // Without scenes the "select" extra is never read, so no tab is preselected.
            devicesFragment.setHasSense(false);
            devicesFragment.setGoBack(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scenes are reloaded only when this screen was opened with scenes and the scene request
        // SMARTSCENCEFLAG came back with RESULT_OK.
        if (hasSence && devicesFragment != null) {
            if (requestCode == RestUtil.Params.SMARTSCENCEFLAG && resultCode == Activity.RESULT_OK) {
                devicesFragment.querySmartScence();
            }
        }
    }
}
