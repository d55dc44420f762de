/*
 * Static manual-search screen: it sets the layout, titles the header with the find-device string,
 * closes on the left button and hides the right button; the rest of the page comes from its
 * layout.
 */
package com.huawei.netopen.smarthome.smartdevice;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.sc.R;

/**
 * 智能家居设备手动搜索页面
 * 
 */
public class SmartHomeDeviceFindDefaultModeActivity extends UIActivity {

	private View topDefault;

	private ImageView topLeftBtn;

	private ImageView topRightBtn;

	private TextView topCenterTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_home_device_find_default_mode);
		initView();
	}

	private void initView() {
		topDefault = findViewById(R.id.top_device_find);
		topCenterTitle = (TextView) topDefault
				.findViewById(R.id.topdefault_centertitle);
		topCenterTitle.setText(R.string.smart_home_find_device);
		
		topLeftBtn = (ImageView) topDefault
				.findViewById(R.id.topdefault_leftbutton);
		topLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		topRightBtn = (ImageView) topDefault
				.findViewById(R.id.topdefault_rightbutton);
		topRightBtn.setVisibility(View.GONE);
		
	}

}
