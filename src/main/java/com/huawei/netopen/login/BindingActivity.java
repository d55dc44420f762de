/*
 * Searches the local Wi-Fi for a smart gateway and checks it with the server before binding. The
 * try-binding button requires Wi-Fi and no active lockout in the lockedTime preference. It then
 * shows a loading dialog and runs BindNetworkTask, whose result either shows a not-found notice or
 * leads to checkGateway. checkGateway is a server query whose udpStatus either explains why
 * binding cannot go on or hands off to AsyncNetworkTask. The type field carries these outcomes to
 * the feedback button. isFromRegist makes back navigation log out instead of closing the screen.
 */
package com.huawei.netopen.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.enums.ActiveSkipTpye;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.AsyncNetworkTask;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.morefind.systemsetting.FeedBackActivity;
import com.huawei.netopen.sc.R;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BindingActivity 绑定页面
 */
public class BindingActivity extends UIActivity {

	private static final String TAG = BindingActivity.class.getName();

	private ImageView bindPageTopDefaultLeftBut;

	private TextView topDefaultRightTxt;

	private TextView bindPageBottomText;

	private TextView bindPageTopDefaultCenterTxt;

	private Button buttonTryBinding;

	private Button buttonCancel;

	private TextView tvBindText;

	private Button buttonFeedback;

	private ImageView ivReminder;

	/**
	 * Dialog from the latest showDlg call. closeDlg dismisses only this instance.
	 */
	private Dialog mDialog;

	/**
	 * Set when the screen was opened from registration. The back key and the left button then log
	 * out instead of finishing.
	 */
	private boolean isFromRegist = false;

	/**
	 * Feedback category sent as the "type" extra. It is set to 0 for a missing MAC or udpStatus
	 * "022", 1 for "255", 2 for "1", and 3 when the search returned neither MAC nor URL. It stays
	 * 0 until set.
	 */
	private int type;

	/**
	 * OnCreate方法
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// for removing title-bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.binding);
		init();
	}

	
	/**
	 * Runs the local gateway search on a worker thread and decides, on the main thread, what the
	 * screen shows next.
	 */
	public class BindNetworkTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			return NetworkUtils.bindSearch(BindingActivity.this);

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Logger.debug(TAG, "Bindsearch onPostExecute:" + result);

			JSONObject object;
			try {
				// An empty result means no gateway answered: the dialog closes and the not-found
				// notice shows.
				if (result.isEmpty()) {
					closeDlg();
					tvBindText.setText(getResources().getString(R.string.not_smart_ont)
							+ getResources().getString(R.string.conect_wifi_tryagin_tip));
					showNotFindSmartOnt();
				} else {
					object = new JSONObject(result);
					String mac = JsonUtil.getParameter(object, "MAC");
					// Only a non-empty MAC overwrites the stored LOCAL_ONT_MAC, so an earlier
					// value survives a reply without one. checkGateway sends this stored value.
					if (Util.isEmpty(mac)==false) {
						BaseSharedPreferences.setString("LOCAL_ONT_MAC",mac);
					}						
					String status = JsonUtil.getParameter(object, "Status");
					String phoneAppURL = JsonUtil.getParameter(object,"PhoneAppURL");
					// Status "1" ends the flow here with the notice dialog. Any other status goes
					// on to the server check.
					if ("1".equals(status)) {
						closeDlg();
						String ip = BaseSharedPreferences.getString("OLDSERVERIP");
						// A PhoneAppURL that differs from the stored OLDSERVERIP hides the retry,
						// reminder and feedback controls.
						if(!phoneAppURL.equals(ip)){
							tvBindText.setText(R.string.ip_not_same);
							buttonTryBinding.setVisibility(View.GONE);
							ivReminder.setVisibility(View.GONE);
							buttonFeedback.setVisibility(View.GONE);
						}
						
						// When both are empty, this overrides the text from the mismatch branch.
						// For example, an empty URL against a stored address first sets
						// ip_not_same, then this message replaces it and type becomes 3.
						if (mac.isEmpty()&&phoneAppURL.isEmpty()) {

							tvBindText.setText(getString(R.string.ont_search_fail)
									+ getString(R.string.feedback_to) + getString(R.string.please_input_mac));
							setType(3);
						}

						showNotFindSmartOnt();

					} else {
						checkGateway();
					}
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON closes the dialog and is reported as an
				// unresponsive gateway.
				closeDlg();
				ToastUtil.show(BindingActivity.this, R.string.ont_unresponsive);
				Logger.error(TAG, "JSONException 302");
			}
		}
	}

	/**
	 * 检查网络状态并搜索网关
	 */
	private void checkState() {
		// Without Wi-Fi only the hint text changes and no search task is started.
		int state = NetworkUtils.getNetworkState(this);
		if (state != NetworkUtils.WIFI) {
			tvBindText.setText(R.string.conect_wifi_tryagin_tip);
		} else {
			BindNetworkTask task = new BindNetworkTask();
			task.executeOnExecutor(ThreadUtils.getSingleExecutorservice());

		}
	}

	/**
	 * 初始化界面方法
	 */
	private void init() {
		initCompments();
		initOnClickListener();

	}

	/**
	 *
	 * 初始化组件
	 */
	private void initCompments() {
		View bindPageTopDefault = findViewById(R.id.binding_top);
		bindPageTopDefaultLeftBut = (ImageView) bindPageTopDefault.findViewById(R.id.topdefault_leftbutton);
		topDefaultRightTxt = (TextView) bindPageTopDefault.findViewById(R.id.topdefault_righttext);
		bindPageBottomText = (TextView) findViewById(R.id.bind_page_bottom_text);
		bindPageTopDefaultCenterTxt = (TextView) bindPageTopDefault.findViewById(R.id.topdefault_centertitle);
		bindPageTopDefaultCenterTxt.setText(R.string.speedup_dialog_title);
		buttonTryBinding = (Button) findViewById(R.id.button_binding);
        // The button label depends on the Util variant check.
        if (Util.isBelarusVersion(getApplicationContext()))
        {
        	buttonTryBinding.setText(R.string.bindingpage_title);
        }else{
        	buttonTryBinding.setText(R.string.create_join_family);
        }
		
		tvBindText = (TextView) findViewById(R.id.tv_bind_text);
		buttonCancel = (Button) findViewById(R.id.button_cancel);
		buttonFeedback = (Button) findViewById(R.id.bt_feedback);
		ivReminder = (ImageView) findViewById(R.id.iv_reminder);

		bindPageBottomText.setVisibility(View.GONE);
		buttonCancel.setVisibility(View.GONE);
		
		Intent intent = getIntent();
        if (intent != null)
        {
            String skipType = StringUtils.getValue(intent.getStringExtra("skipType"));
            // When opened from registration, the screen shows a logout text and hides the back
            // arrow.
            if (ActiveSkipTpye.REGISTER_ACTIVITY.getValue().equals(skipType))
            {
            	isFromRegist = true;
                topDefaultRightTxt.setVisibility(View.VISIBLE);
                topDefaultRightTxt.setText(R.string.loginout);
                bindPageTopDefaultLeftBut.setVisibility(View.GONE);
            }else {
            	topDefaultRightTxt.setVisibility(View.GONE);
            }
        }
		
	}

	/**
	 * Shared by the left button and the back key.
	 */
	private void callBack() {
		if(isFromRegist) {
			loginOut(this);
		}else {
			finish();
		}
	}
	
	/**
	 * listen button click action
	 */
	private void initOnClickListener() {
		bindPageTopDefaultLeftBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack();
			}
		});
		topDefaultRightTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loginOut(BindingActivity.this);
			}
		});
		
		buttonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the PPPoE binding screen. This button is hidden in initCompments.
				Intent ppoeActivity = new Intent(BindingActivity.this, PPOEBindingActivity.class);
				startActivity(ppoeActivity);
			}
		});

		buttonTryBinding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int state = NetworkUtils.getNetworkState(BindingActivity.this);
				if(state==NetworkUtils.WIFI){
					// The same lockedTime preference that the login task sets on a Locked reply.
					// While now is before it, the remaining seconds are shown and no search
					// starts, for example 42 s left shows 42.
					long lockTime = BaseSharedPreferences.getLong("lockedTime");
		            long cuurent = new Date().getTime();
		            if (cuurent < lockTime)
		            {
		                int second = (int)((lockTime-cuurent)/1000);
		                Toast.makeText(BindingActivity.this, getResources().getString(R.string.you_in_locked)+second+getResources().getString(R.string.late_second_operate), 2000).show();
		            }
		            else
		            {
						showDlg();
						checkState();
		            }
				}else{
					// Off Wi-Fi the not-found notice shows without any search.
					showNotFindSmartOnt();
				}
			
			}
		});

		buttonFeedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BindingActivity.this, FeedBackActivity.class);
				intent.putExtra("from", "bind");
				// Each case passes its number as a string. Every value setType receives is 0 to 3.
				switch (getType()) {
				case 0:
					intent.putExtra("type", "0");
					startActivity(intent);
					break;

				case 1:
					intent.putExtra("type", "1");
					startActivity(intent);
					break;

				case 2:
					intent.putExtra("type", "2");
					startActivity(intent);
					break;
				case 3:
					intent.putExtra("type", "3");
					startActivity(intent);
					break;

				default:
					break;
				}

			}
		});
	}

	private void showDlg() {

		// Each call creates a new dialog and replaces mDialog.
		mDialog = RestUtil.createLoadingDialog(this, getString(R.string.query_wifi_tip));
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();

	}

	private void closeDlg() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	private void showNotFindSmartOnt() {

		// Notice with a single dismiss button. It shows for an empty search result, for status
		// "1", and when the button is pressed off Wi-Fi.
		AppBasicDialog.Builder builder = new AppBasicDialog.Builder(this,false);
		builder.setMessage(R.string.not_find_smartOnt);
		builder.setTitle(R.string.notice);
		builder.setNegativeButton(R.string.i_know, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();

	}

	/**
	 * 绑定搜索
	 */
	private void bindSearch() {
		// Reuses the dialog still open from the search, so AsyncNetworkTask receives that same
		// instance. A new one is made only if none was ever created.
		if (mDialog == null) {
			showDlg();
		}
		Intent intent;
		// When present, the activity's own intent is changed in place, so the fromSkipType extra
		// stays on it afterwards.
		if (getIntent() == null) {
			intent = new Intent();

		} else {
			intent = getIntent();

		}
		intent.putExtra("fromSkipType", ActiveSkipTpye.BINDACTIVE.getValue());
		AsyncNetworkTask task = new AsyncNetworkTask(this, intent,mDialog);
		task.executeOnExecutor(ThreadUtils.getSingleExecutorservice());

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs the same logic as the left button. The method returns false for every key
		// without calling super.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			callBack();
		}
		return false;
	}

	/**
	 * Asks the server about the gateway whose MAC the search stored, sending the stored token and
	 * clientId with it.
	 */
	private void checkGateway() {
		JSONObject object = new JSONObject();
		try {
			object.put("token", BaseSharedPreferences.getString("token"));
			object.put("clientId", BaseSharedPreferences.getString("clientId"));
			object.put("MAC", BaseSharedPreferences.getString("LOCAL_ONT_MAC"));
		} catch (JSONException e) {
			// A put failure is only logged, and the request is still sent with the fields already
			// added.
			Logger.error(TAG, "", e);
		}
		HttpProxy.getInstance().get(null, TAG, "rest/app/1.0/smartgateway/query?", object, null,
				new IHWHttp.HttpResponse<org.json.JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Logger.debug(TAG, "smartgateway-->query-->" + response.toString());

						String udpStatus = JsonUtil.getParameter(response, "udpStatus");
						String mac = JsonUtil.getParameter(response, "MAC");
						// Message prefix with the stored MAC in parentheses, shared by the three
						// error branches below.
						StringBuffer sb = new StringBuffer();
						sb.append(getString(R.string.mac_not_exists));
						sb.append('(');
						sb.append(BaseSharedPreferences.getString("LOCAL_ONT_MAC"));
						sb.append(')');
						// Checked first, so a missing MAC in the reply wins over any status: for
						// example, udpStatus "1" with an empty MAC still lands here as type 0.
						if (mac.isEmpty() || "022".equals(udpStatus)) {
							closeDlg();
							sb.append(getResources().getString(R.string.not_exists));
							sb.append(getResources().getString(R.string.feedback_to));
							tvBindText.setText(sb.toString());
							buttonTryBinding.setVisibility(View.GONE);
							ivReminder.setVisibility(View.GONE);
							buttonFeedback.setVisibility(View.VISIBLE);
							setType(0);

						} else if ("1".equals(udpStatus)) {
							// Each error branch closes the dialog, shows the reason, hides retry
							// and reminder, and shows the feedback button.
							closeDlg();
							sb.append(getString(R.string.register_fail));
							sb.append(getString(R.string.feedback_to));
							tvBindText.setText(sb.toString());
							buttonTryBinding.setVisibility(View.GONE);
							ivReminder.setVisibility(View.GONE);
							buttonFeedback.setVisibility(View.VISIBLE);
							setType(2);
						} else if ("255".equals(udpStatus)) {
							setType(1);
							closeDlg();
							sb.append(getString(R.string.not_register));
							sb.append(getString(R.string.feedback_to));
							tvBindText.setText(sb.toString());
							buttonTryBinding.setVisibility(View.GONE);
							ivReminder.setVisibility(View.GONE);
							buttonFeedback.setVisibility(View.VISIBLE);
						} else {

							// Any other status, including an empty one, goes on to binding. The
							// dialog stays open and is passed to AsyncNetworkTask.
							bindSearch();
							buttonTryBinding.setVisibility(View.VISIBLE);
						}

					}

					@Override
					public void onErrorResponse(Exception error) {
						// On a network or server error the dialog closes and the toast reports an
						// unresponsive gateway. type is left unchanged.
						Logger.error(TAG, "", error);
						closeDlg();
						ToastUtil.show(BindingActivity.this, R.string.ont_unresponsive);
					}
				});
	}

	private int getType() {
		return type;
	}

	private void setType(int type) {
		this.type = type;
	}
}
