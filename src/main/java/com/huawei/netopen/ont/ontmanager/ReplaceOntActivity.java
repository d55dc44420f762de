/*
 * Lets the user replace the bound device with a newly connected one. The binding layout is reused
 * for this screen, and its bottom button starts the check. doNext requires Wi-Fi and an expired
 * "lockedTime" before it runs BindSearchTask on the ThreadUtils executor, while a loading dialog
 * is shown. The JSON string the task returns decides what happens next: a tip dialog, a toast, or
 * SmartBindingActivity started with the challenge code and operateType "replace". mDialog is the
 * only state shared between the click path and the task.
 */
package com.huawei.netopen.ont.ontmanager;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.DismissDialog;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.login.SmartBindingActivity;
import com.huawei.netopen.sc.R;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更换智能路由界面
 */
public class ReplaceOntActivity extends UIActivity implements View.OnClickListener {
    private static final String TAG = ReplaceOntActivity.class.getName();

    private TextView replaceTip;

    private Button btReplaceNext;

    /**
     * Loading dialog that doNext creates for each search and that onPostExecute dismisses; it is
     * null until the first search starts.
     */
    private Dialog mDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.binding);
        init();
    }

    /**
     * Because the shared binding layout is reused, its cancel button and bottom text are hidden,
     * and the binding button is relabelled to act as this screen's next step.
     */
    private void init() {
        View topDefault = this.findViewById(R.id.binding_top);
        ImageView ivBack = (ImageView) topDefault.findViewById(R.id.topdefault_leftbutton);
        TextView title = (TextView) topDefault.findViewById(R.id.topdefault_centertitle);
        title.setText(R.string.change_smart_router);
        ivBack.setOnClickListener(this);
        Button buttonCancel = (Button) findViewById(R.id.button_cancel);
        TextView bindPageBottomText = (TextView) findViewById(R.id.bind_page_bottom_text);
        bindPageBottomText.setVisibility(View.GONE);
        buttonCancel.setVisibility(View.GONE);

        replaceTip = (TextView) findViewById(R.id.tv_bind_text);
        replaceTip.setText(R.string.confirm_connect_new_ont);

        btReplaceNext = (Button) findViewById(R.id.button_binding);
        btReplaceNext.setText(R.string.has_connecet);
        btReplaceNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.topdefault_leftbutton == id) {
            finish();
        } else if (R.id.button_binding == id) {
            doNext();
        }
    }

    private void doNext() {
        // Any network state other than WIFI only repeats the connect tip and starts no search.
        if (NetworkUtils.getNetworkState(this) != NetworkUtils.WIFI) {
            showDialogTip(R.string.confirm_connect_new_ont);
        } else {
            // lockedTime is compared with Date.getTime, so it is an epoch time in milliseconds.
            // While it lies in the future, the remaining time is shown in whole seconds by integer
            // division: a lock ending 4500 ms from now shows 4.
            long lockTime = BaseSharedPreferences.getLong("lockedTime");
            Date date = new Date();
            long cuurent = date.getTime();
            if (cuurent < lockTime) {
                int second = (int) ((lockTime - cuurent) / 1000);
                Toast.makeText(this,
                        getResources().getString(R.string.you_in_locked) + second
                                + getResources().getString(R.string.late_second_operate),
                        2000).show();
            } else {
                // The task starts before the dialog is created, but onPostExecute runs on the main
                // thread only after this method returns, so mDialog is already set when the task
                // dismisses it.
                BindSearchTask task = new BindSearchTask();
                task.executeOnExecutor(ThreadUtils.getSingleExecutorservice());
                String quiryInfo = getString(R.string.query_wifi_tip);
                mDialog = RestUtil.createLoadingDialog(this, quiryInfo);
                mDialog.show();

            }
        }
    }

    private void showDialogTip(int id) {
        if (isFinishing()) {
            Logger.debug(TAG, "Activity is finished");
        } else {
            AppBasicDialog.Builder builder = new AppBasicDialog.Builder(this, false);
            builder.setMessage(getResources().getString(id));
            builder.setTitle(R.string.notice);
            builder.setPositiveButton(R.string.knowit, new DismissDialog());
            builder.create().show();
        }
    }

    /**
     * Calls NetworkUtils.bindSearch off the main thread, then reads its string result on the main
     * thread; the String params are not used.
     */
    private class BindSearchTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            return NetworkUtils.bindSearch(ReplaceOntActivity.this);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before any branch runs, so it never stays over a tip dialog
            // or the next screen.
            if (null != mDialog) {
                mDialog.dismiss();
            }
            try {
                // An empty result is handled like a failed status and shows the not_smart_ont tip.
                if (result.isEmpty()) {
                    showDialogTip(R.string.not_smart_ont);
                } else {
                    JSONObject object = new JSONObject(result);
                    String status = JsonUtil.getParameter(object, "Status");
                    // Only a Status of "0" counts as success; any other status value leads to the
                    // not_smart_ont tip.
                    if ("0".equals(status)) {
                        // 获取成功
                        String mac = JsonUtil.getParameter(object, "MAC");
                        // When the MAC is empty, the task ends with no dialog, toast or
                        // navigation.
                        if (!Util.isEmpty(mac)) {
                            String oldMac = BaseSharedPreferences.getString("mac");
                            // The scanned MAC is saved under LOCAL_ONT_MAC before the comparison,
                            // so it is kept even when it equals the bound "mac".
                            BaseSharedPreferences.setString("LOCAL_ONT_MAC", mac);
                            if (mac.equals(oldMac)) {
                                //　智能路由扫描结果与之前绑定的相同。
                                showDialogTip(R.string.confirm_connect_new_ont);
                            } else {
                                String challengeCode = JsonUtil.getParameter(object, "ChallengeCode");
                                //  判断是否获取到校验信息
                                if (Util.isEmpty(challengeCode)) {
                                    ToastUtil.show(ReplaceOntActivity.this, R.string.check_local_fail);
                                } else {
                                    // This activity is not finished here, so it stays below
                                    // SmartBindingActivity on the back stack.
                                    Intent intent = new Intent(ReplaceOntActivity.this, SmartBindingActivity.class);
                                    intent.putExtra("ChallengeCode", challengeCode);
                                    intent.putExtra("operateType", "replace");
                                    startActivity(intent);
                                }
                            }
                        }
                    } else {
                        showDialogTip(R.string.not_smart_ont);
                    }
                }
            } catch (JSONException e) {
                // A parse failure is only logged; the loading dialog is already gone, so the user
                // sees no further message.
                Logger.error(TAG, "JSONException", e);
            }

        }
    }
}
