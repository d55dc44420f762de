/*
 * Backup settings screen that shows on or off for picture and video backup from per-account
 * preference values, where an empty string means off and anything else means on. Tapping the
 * picture row opens PicAutoBakActivity, the back icon closes the screen, and the video row is
 * hidden. onResume reads the picture value again, so a change made in PicAutoBakActivity shows
 * when the user comes back.
 */
package com.huawei.netopen.storage.tycloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.view.SlipSwitchView;
import com.huawei.netopen.sc.R;

public class MemoryManagerActivity extends UIActivity implements
		View.OnClickListener {

	private View telecomTopdefault;
	private TextView topcenterTitle;
	private ImageView topleftButton;
	private LinearLayout layoutPicEdition;
	private LinearLayout layoutVideoEdition;
	private TextView tvPicState;
	private TextView tvVedioState;

	private SlipSwitchView switchTaskOnlyWifi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memorymanager);
		telecomTopdefault = this.findViewById(R.id.choicefile);
		topcenterTitle = (TextView) telecomTopdefault
				.findViewById(R.id.topdefault_centertitle);
		topcenterTitle.setText(R.string.momery_manager);

		tvPicState = (TextView) findViewById(R.id.tv_picturebox);
		tvVedioState = (TextView) findViewById(R.id.tv_vedio);
		// Must run after tvPicState and tvVedioState are looked up, since it writes to both.
		changeSwitchflag();

		SlipViewChangedListener slipViewChangedListener = new SlipViewChangedListener();
		switchTaskOnlyWifi = (SlipSwitchView) findViewById(R.id.switch_task_only_wifi);
		// The listener's onChanged has an empty body, so flipping this switch changes no state in
		// this class.
		switchTaskOnlyWifi.setOnChangedListener(slipViewChangedListener);
		topleftButton = (ImageView) telecomTopdefault
				.findViewById(R.id.topdefault_leftbutton);
		topleftButton.setOnClickListener(this);

		layoutPicEdition = (LinearLayout) findViewById(R.id.pic_edition);
		layoutPicEdition.setClickable(true);
		layoutPicEdition.setOnClickListener(this);

		layoutVideoEdition = (LinearLayout) findViewById(R.id.vedio_edition);
		layoutVideoEdition.setClickable(true);
		layoutVideoEdition.setOnClickListener(this);
		// The video row stays hidden; onClick has no case for its id, so a tap on it would fall
		// through to default.
		layoutVideoEdition.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topdefault_leftbutton:
			this.finish();
			break;
		case R.id.pic_edition:
			startActivity(new Intent(this, PicAutoBakActivity.class));
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		TextView textopenorclose = (TextView) this
				.findViewById(R.id.tv_picturebox);
		// The stored value is read with the current account from the "account" preference, so each
		// account has its own on or off state.
		String account = BaseSharedPreferences.getString("account");
		if (BaseSharedPreferences.getString("bakPicTocloudopenorclose", account)
				.equals("")) {
			textopenorclose.setText(R.string.turn_off);
		} else {
			textopenorclose.setText(R.string.turn_on);

		}
	}

	/**
	 * Static nested class, so it holds no reference to the activity.
	 */
	private static class SlipViewChangedListener implements
			SlipSwitchView.OnChangedListener {
		@Override
		public void onChanged(SlipSwitchView slipSwitch, boolean checkState) {
		}
	}

	/**
	 * 改变开关状态
	 */
	public void changeSwitchflag() {
		// Applies the same empty-means-off rule to both labels, each looked up with the current
		// account.
		String account = BaseSharedPreferences.getString("account");
		if (BaseSharedPreferences.getString("bakPicTocloudopenorclose", account).equals("")) {
			tvPicState.setText(R.string.turn_off);
		} else {
			tvPicState.setText(R.string.turn_on);
		}
		if (BaseSharedPreferences.getString("bakVedioTocloudopenorclose", account).equals("")) {
			tvVedioState.setText(R.string.turn_off);
		} else {
			tvVedioState.setText(R.string.turn_on);
		}
	}
}
