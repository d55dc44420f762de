/*
 * Hosts the scenes fragment that the layout declares under smart_scene_fragement and, once the
 * content view is inflated, calls setGoBack(true) on it.
 */
package com.huawei.netopen.smarthome.smartdevice;

import android.os.Bundle;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.main.fragment.SmartHomeScenesFragment;
import com.huawei.netopen.sc.R;

public class SmartSceneIndexActivity extends UIActivity {

    private SmartHomeScenesFragment sceneFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_scene_fragment_container);

        // findFragmentById finds the fragment only after setContentView has inflated it.
        sceneFragment = (SmartHomeScenesFragment) getSupportFragmentManager()
                .findFragmentById(R.id.smart_scene_fragement);
        sceneFragment.setGoBack(true);
    }

}
