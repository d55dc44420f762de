/*
 * Hosts device discovery in a view pager holding a single SmartHomeDeviceFindDefaultModeFragment.
 * A popup menu built in initMenu lets the user ask that fragment to add a device manually, though
 * the button that opens it is hidden. Back, from the title button or the key, finishes with
 * RESULT_OK. Results carrying a "newDevice" extra are passed to the fragment, and handler messages
 * either close the page or open the manual search page.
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
 * 智能家居设备发现页面
 */
public class SmartHomeDeviceFindActivity extends UIActivity implements BaseHandler.BaseHandlerCallBack {

	private static final String TAG = SmartHomeDeviceFindActivity.class
			.getName();

	private View topDefault;

	private ImageView topLeftBtn;

	private ImageView topRightBtn;

	private TextView topCenterTitle;

	private List<Fragment> fragmentslist;
	private MainViewPager vpager;
	private FindPagerAdapter homeFragmentAdapter;
	private View menuView;
	private PopupWindow menuPopWindow;
	private SmartHomeDeviceFindDefaultModeFragment deviceFindFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_home_device_find);
		initView();
	}

	/**
	 * Any touch event that reaches the activity closes the popup menu if it is open.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Logger.debug(TAG, "hide menuPopWindow");
		if (menuPopWindow != null && menuPopWindow.isShowing())
			menuPopWindow.dismiss();
		return super.onTouchEvent(event);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		topDefault = findViewById(R.id.top_device_find);
		topCenterTitle = (TextView) topDefault
				.findViewById(R.id.topdefault_centertitle);
		topCenterTitle.setText(R.string.smart_home_find_device);

		topRightBtn = (ImageView) topDefault
				.findViewById(R.id.topdefault_rightbutton);
		topRightBtn.setImageResource(R.drawable.more);
		// The menu is built before the button is hidden, so menuPopWindow is non-null whenever
		// popMenu or the touch handler uses it.
		initMenu();
		topRightBtn.setVisibility(View.GONE);
		topRightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popMenu();
			}
		});

		topLeftBtn = (ImageView) topDefault
				.findViewById(R.id.topdefault_leftbutton);
		topLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();

			}
		});


		// The list holds one fragment; the menu handler and adapter both index into it, so index 0
		// must stay the default-mode fragment.
		fragmentslist = new ArrayList<Fragment>();

		deviceFindFragment = new SmartHomeDeviceFindDefaultModeFragment();
		fragmentslist.add(deviceFindFragment);

		vpager = (MainViewPager) findViewById(R.id.mViewPager);
		homeFragmentAdapter = new FindPagerAdapter(getSupportFragmentManager(),
				fragmentslist);
		vpager.setAdapter(homeFragmentAdapter);

		vpager.setCurrentItem(0);

	}

	@SuppressLint("InflateParams")
	private void initMenu() {
		menuView = LayoutInflater.from(this).inflate(
				R.layout.find_device_menu, null);
		TextView addThirdParty = (TextView) menuView
				.findViewById(R.id.add_third_party);
		addThirdParty.setOnClickListener(menuOnclickListener);

		menuPopWindow = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Outside-touchable and not focusable: touches outside the popup reach the interceptor as
		// ACTION_OUTSIDE, which dismisses it and consumes the event.
		menuPopWindow.setOutsideTouchable(true);
		menuPopWindow.setFocusable(false);
		menuPopWindow.setBackgroundDrawable(new ColorDrawable(0));
		menuPopWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					if (menuPopWindow != null && menuPopWindow.isShowing())
						menuPopWindow.dismiss();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Toggles the menu: dismisses it when it is showing, otherwise drops it below the right
	 * button, shifted 50 pixels left.
	 */
	public void popMenu() {
		if (menuPopWindow.isShowing()) {
			menuPopWindow.dismiss();
		} else {
			menuPopWindow.showAsDropDown(topRightBtn, -50, 0);
		}
	}

	private View.OnClickListener menuOnclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (menuPopWindow != null && menuPopWindow.isShowing())
				menuPopWindow.dismiss();
			if (R.id.add_third_party == v.getId()) {
				// The cast relies on position 0 holding the default-mode fragment.
				SmartHomeDeviceFindDefaultModeFragment defaultFragment = (SmartHomeDeviceFindDefaultModeFragment) fragmentslist
						.get(0);
				defaultFragment.manualAdd();
			}
		}
	};

	/**
	 * Adapter over the given fragment list; it keeps the reference rather than a copy, so its
	 * count follows changes to that list.
	 */
	private static class FindPagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> fragmentlists;

		public FindPagerAdapter(FragmentManager fm,
				List<Fragment> fragmentlists) {
			super(fm);
			this.fragmentlists = fragmentlists;
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentlists.get(position);
		}

		@Override
		public int getCount() {
			return this.fragmentlists.size();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets RESULT_OK before finishing; other keys reach the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null data skips both the fragment and super; only results with a "newDevice" extra are
		// passed to the fragment, by a direct call.
		if (data != null) {
			if (data.hasExtra("newDevice")) {
				deviceFindFragment.onActivityResult(requestCode, resultCode,
						data); 
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		
	}

	/**
	 * Message values other than -1 and 3 are ignored.
	 */
	@Override
	public void callBack(Message msg) {
		// -1：退出页面；3：打开手动搜索页面
		if (-1 == msg.what) {
			Logger.debug(TAG,"------------------->handler ACTION_EXIT");
			finish();
		} else if (3 == msg.what) {
			Logger.debug(TAG,"------------------->handler ACTION_EXIT");
			Intent intent = new Intent(this,
					SmartHomeDeviceFindDefaultModeActivity.class);
			startActivity(intent);
		}
	}
}
