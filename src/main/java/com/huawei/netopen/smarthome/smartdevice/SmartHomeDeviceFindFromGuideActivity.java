/*
 * Shows a device-finding screen: a title bar, a pager with one find fragment, and a popup menu
 * anchored to the title bar's right button. Add-device screens opened from the list are started
 * for result through this activity, and any returned Intent with a "newDevice" extra is passed
 * straight to the find fragment. The back key closes the screen with RESULT_OK. A handler callback
 * either closes the screen or opens the default-mode find activity, depending on the message code.
 */
package com.huawei.netopen.smarthome.smartdevice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.view.MainViewPager;
import com.huawei.netopen.sc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Smart home equipment search page through a wizard
 *
 */
public class SmartHomeDeviceFindFromGuideActivity extends UIActivity implements BaseHandler.BaseHandlerCallBack {
	private static final String TAG = SmartHomeDeviceFindFromGuideActivity.class.getName();
	private MainViewPager vpager;
	/**
	 * The pager adapter holds this same list, and the menu listener reads index 0 from it, so the
	 * first entry must stay the page the menu acts on.
	 */
	private List<Fragment> fragmentslist;
	private FindPagerAdapter homeFragmentAdapter;
	private SmartHomeDeviceFindFromGuideFragment deviceFindFragment;
	private View menuView;
	private PopupWindow menuPopWindow;
	private TextView topCenterTitle;
	private ImageView topLeftBtn;
	private ImageView topRightBtn;
	private View topDefault;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_home_device_find);
		initView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Logger.debug(TAG, "hide menuPopWindow");
		if (null != menuPopWindow && menuPopWindow.isShowing()) {
			menuPopWindow.dismiss();
		}
		return super.onTouchEvent(event);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		topDefault = findViewById(R.id.top_device_find);
		topCenterTitle = (TextView) topDefault.findViewById(R.id.topdefault_centertitle);
		topCenterTitle.setText(R.string.smart_home_find_device);
		topRightBtn = (ImageView) topDefault.findViewById(R.id.topdefault_rightbutton);
		topRightBtn.setImageResource(R.drawable.more);
		// The menu is built before the click listener is set, because popMenu uses menuPopWindow
		// without a null check.
		initMenu();
		// The button is hidden, so its listener can fire only once the button is made visible
		// again.
		topRightBtn.setVisibility(View.GONE);
		topRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popMenu();
			}
		});
		topLeftBtn = (ImageView) topDefault.findViewById(R.id.topdefault_leftbutton);
		topLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		fragmentslist = new ArrayList<Fragment>();

		deviceFindFragment = new SmartHomeDeviceFindFromGuideFragment();
		fragmentslist.add(deviceFindFragment);

		vpager = (MainViewPager) findViewById(R.id.mViewPager);
		// The adapter keeps a reference to fragmentslist, so the pager has one page here.
		homeFragmentAdapter = new FindPagerAdapter(getSupportFragmentManager(), fragmentslist);
		vpager.setAdapter(homeFragmentAdapter);
		vpager.setCurrentItem(0);
	}

	@SuppressLint("InflateParams")
	private void initMenu() {
		menuView = LayoutInflater.from(this).inflate(R.layout.find_device_menu, null);
		TextView addThirdParty = (TextView) menuView.findViewById(R.id.add_third_party);
		addThirdParty.setOnClickListener(menuOnclickListener);
		menuPopWindow = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// An outside-touchable popup with a background drawable gets ACTION_OUTSIDE events;
		// ColorDrawable(0) keeps that background transparent.
		menuPopWindow.setOutsideTouchable(true);
		// A non-focusable popup leaves key events, including back, with the activity.
		menuPopWindow.setFocusable(false);
		menuPopWindow.setBackgroundDrawable(new ColorDrawable(0));
		menuPopWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// A tap outside the popup closes it and is consumed; all other events pass
				// through.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					if (null != menuPopWindow && menuPopWindow.isShowing()) {
						menuPopWindow.dismiss();
					}
					return true;
				}
				return false;
			}
		});
	}

	private View.OnClickListener menuOnclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The menu is closed before any entry's action runs.
			if (null != menuPopWindow && menuPopWindow.isShowing()) {
				menuPopWindow.dismiss();
			}
			switch (view.getId()) {
			// Only add_third_party has an action: it calls manualAdd on the first page.
			case R.id.add_third_party:
				SmartHomeDeviceFindDefaultModeFragment defaultFragment = (SmartHomeDeviceFindDefaultModeFragment) fragmentslist
						.get(0);
				defaultFragment.manualAdd();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Toggles the menu; when shown, it drops below the right button, shifted 50 pixels to the
	 * left.
	 */
	public void popMenu() {
		if (menuPopWindow.isShowing()) {
			menuPopWindow.dismiss();
		} else {
			menuPopWindow.showAsDropDown(topRightBtn, -50, 0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the page with RESULT_OK and an empty Intent; other keys reach the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = new Intent();
			setResult(RESULT_OK, data);
			finish();

		}
		// Returning true for back consumes the key; other keys go to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with no Intent returns before super.onActivityResult is called.
		if (null == data) {
			return;
		}
		if (data.hasExtra("newDevice")) {
			// The fragment gets the result directly, and super also runs afterwards.
			deviceFindFragment.onActivityResult(requestCode, resultCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private static class FindPagerAdapter extends FragmentPagerAdapter {
		/**
		 * This is the activity's own list, not a copy, so getCount follows its size.
		 */
		private List<Fragment> fragmentlists;

		public FindPagerAdapter(FragmentManager fm, List<Fragment> lists) {
			super(fm);
			fragmentlists = lists;
		}

		@Override
		public Fragment getItem(int index) {
			return fragmentlists.get(index);
		}

		@Override
		public int getCount() {
			return fragmentlists.size();
		}
	}

	@Override
	public void callBack(Message msg) {
		// Code -1 closes the screen and code 3 opens the default-mode activity; any other code is
		// ignored.
		if (-1 == msg.what) {
			Logger.debug(TAG, "------------------->handler ACTION_EXIT");
			this.finish();
		} else if (3 == msg.what) {
			Logger.debug(TAG, "------------------->handler ACTION_EXIT");
			this.startActivity(new Intent(this, SmartHomeDeviceFindDefaultModeActivity.class));
		}

	}
}
