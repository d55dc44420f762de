package com.huawei.netopen.smarthome.securitymonitoring;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.sc.R;

public class SecurityMonitorActivity extends UIActivity {

	private CameraVedioFragment_new vedioFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.security_monitor_fragment_container);
		// Re-created (after a rotation, say): the container already holds the restored fragment.
		if (savedInstanceState != null) {
			vedioFragment = (CameraVedioFragment_new) getSupportFragmentManager()
					.findFragmentById(R.id.fragmentContainer);
			return;
		}
		FragmentTransaction fragmentTansaction = getSupportFragmentManager()
				.beginTransaction();
		vedioFragment = new CameraVedioFragment_new();
		fragmentTansaction.add(R.id.fragmentContainer,
				vedioFragment);
		fragmentTansaction.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is passed only to the fragment; this activity does not finish itself here. Other keys
		// reach the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && vedioFragment != null) {
			vedioFragment.goBack();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
