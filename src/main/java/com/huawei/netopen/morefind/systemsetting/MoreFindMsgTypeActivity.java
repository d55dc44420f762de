/*
 * Lets the user pick which channels (app, SMS, email) deliver a notice, and saves that choice to
 * the server. The three check boxes are prefilled from the "ontDisconnetMsg" intent extra. On
 * save, the token, clientId and familyID are read from shared preferences and the checked channels
 * are posted as a comma-separated list. When the reply has error code "0", the new setting goes
 * back to the caller through setResult and the screen closes. Other error codes and transport
 * failures only show a toast, and the screen stays open.
 */
package com.huawei.netopen.morefind.systemsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.NoticeInfoBean;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreFindMsgTypeActivity extends UIActivity {

    private static final String TAG = MoreFindMsgTypeActivity.class.getName();

    /**
     * The three channel boxes are the only source for the saved value: getParams and
     * finishActivity both read their checked state at save time.
     */
    private CheckBox checkappmessage, checkemailmessage, checksmsmessage;

    private LinearLayout viewNoticeByEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disconnect_message);
        init();
    }

    /**
     * initData assigns the check-box fields that the save listener from initButton later reads, so
     * it must run before any save can happen.
     */
    private void init() {
        initTitle();
        initData();
        initButton();
    }

    /**
     * 初始化头部按钮事件
     */
    private void initTitle() {
        View topDefault = findViewById(R.id.top_disconnect_message);
        ((TextView) topDefault.findViewById(R.id.topdefault_centertitle))
                .setText(R.string.message_send);
        ImageView topLeftBtn = (ImageView) topDefault
                .findViewById(R.id.topdefault_leftbutton);
        topLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        viewNoticeByEmail = (LinearLayout) findViewById(R.id.ll_notice_by_email);
        checkappmessage = (CheckBox) findViewById(R.id.checkappmessage);
        checkemailmessage = (CheckBox) findViewById(R.id.checkemailmessage);
        checksmsmessage = (CheckBox) findViewById(R.id.checksmsmessage);

        // All boxes start unchecked, so a missing or empty extra shows every channel as off.
        checkappmessage.setChecked(false);
        checkemailmessage.setChecked(false);
        checksmsmessage.setChecked(false);

        // The email row and its divider line are shown only when Util.isSupportedEmail returns
        // true; the same test guards the email box's prefill below.
        viewNoticeByEmail.setVisibility(Util.isSupportedEmail(this) ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_notice_by_email_horizontal_line).setVisibility(Util.isSupportedEmail(this) ? View.VISIBLE : View.GONE);

        Intent intent = getIntent();
        // With no intent, the boxes keep the unchecked state set above.
        if (intent == null) {
            return;
        }
        // The extra is decoded by NoticeInfoBean, and each box is checked when that bean reports
        // its type tag ("APP", "EMAIL" or "SMS").
        if (intent.hasExtra("ontDisconnetMsg") && !StringUtils.isEmpty(intent.getStringExtra("ontDisconnetMsg"))) {
            String notice = intent.getStringExtra("ontDisconnetMsg");
            NoticeInfoBean noticeInfo = new NoticeInfoBean(this, Util.isSupportedEmail(this));
            noticeInfo.initFromString(notice);
            checkappmessage.setChecked(noticeInfo.hasNoticeType("APP"));
            // When email is unsupported the email box is forced off, even if the incoming setting
            // contains EMAIL.
            checkemailmessage.setChecked(Util.isSupportedEmail(this) ? noticeInfo.hasNoticeType("EMAIL") : false);
            checksmsmessage.setChecked(noticeInfo.hasNoticeType("SMS"));
        }
    }

    private void initButton() {
        Button btnSave = (Button) findViewById(R.id.save_arrangement);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //实现保存
                sendMessageType();
            }
        });
    }

    private void sendMessageType() {
        // Credentials are read from preferences on every save rather than kept in fields.
        String token = BaseSharedPreferences.getString("token");
        String clientId = BaseSharedPreferences.getString("clientId");
        String familyId = BaseSharedPreferences.getString("familyID");
        HttpProxy.getInstance().post(new SoftReference<>((Context) this), TAG,
                RestUtil.getPath() + "rest/app/1.0/systemMsgNotify?", getParams(clientId, token, familyId), null,
                new IHWHttp.HttpResponse<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The raw reply is logged at error level whatever its outcome.
                        Logger.error(TAG, response);
                        JSONObject responeseJson;
                        try {
                            // If the reply can't be parsed, it is logged and a toast appears.
                            // The screen stays open.
                            responeseJson = new JSONObject(response);
                        } catch (JSONException e) {
                            Logger.error(TAG, "", e);
                            ToastUtil.show(MoreFindMsgTypeActivity.this, R.string.error_undefind);
                            return;
                        }
                        String errorCode = RestUtil.getErrorCode(responeseJson);
                        // "0" means saved: a success toast appears and finishActivity hands the
                        // setting back. "012" and "013" each get their own message, and any other
                        // code gets the generic one.
                        if ("0".equals(errorCode)) {
                            ToastUtil.show(MoreFindMsgTypeActivity.this, R.string.save_successd);
                            finishActivity();
                        } else if ("012".equals(errorCode)) {
                            Logger.error(TAG, "NO TOKEN");
                            ToastUtil.show(MoreFindMsgTypeActivity.this, R.string.error_012);
                        } else if ("013".equals(errorCode)) {
                            ToastUtil.show(MoreFindMsgTypeActivity.this, R.string.error_username);
                        } else {
                            ToastUtil.show(MoreFindMsgTypeActivity.this, R.string.error_undefind);
                        }
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        // On a transport failure only a timeout toast appears; the boxes keep the
                        // user's edits, so saving can be retried.
                        ToastUtil.show(MoreFindMsgTypeActivity.this, R.string.error_timeout_info);
                    }
                });

    }

    /**
     * 获取请求参数
     */
    private Map<String, String> getParams(String clientId, String token, String familyId) {
        Map<String, String> params = new HashMap<>();
        params.put("clientId", clientId);
        params.put("token", token);
        params.put("familyId", familyId);
        // Channels are appended in the fixed order APP, SMS, EMAIL, each followed by a comma. For
        // example, app plus email gives "APP,EMAIL," before trimming.
        StringBuilder sb = new StringBuilder();

        if (checkappmessage.isChecked()) {
            sb.append("APP,");
        }
        if (checksmsmessage.isChecked()) {
            sb.append("SMS,");
        }
        if (checkemailmessage.isChecked()) {
            sb.append("EMAIL,");
        }
        String temp = sb.toString();
        // With no box checked, the key is still sent, with an empty value, rather than left out.
        if (StringUtils.isEmpty(temp)) {
            params.put("ontDisconnetMsg", "");
        } else {
            // This drops the trailing comma, so "APP,EMAIL," becomes "APP,EMAIL".
            String msgType = temp.substring(0, temp.length() - 1);
            params.put("ontDisconnetMsg", msgType);
        }
        Logger.info(TAG, params.get("ontDisconnetMsg") + "----------");
        return params;
    }

    private void finishActivity() {
        // The returned setting is built from the current box states, not from the server reply,
        // and is encoded by NoticeInfoBean under the same "ontDisconnetMsg" key used on input.
        Intent data = new Intent();
        NoticeInfoBean notice = new NoticeInfoBean(this, Util.isSupportedEmail(this));
        notice.initFromBoolean(checkappmessage.isChecked(), checksmsmessage.isChecked(), checkemailmessage.isChecked());
        data.putExtra("ontDisconnetMsg", notice.getNotice());
        setResult(RESULT_OK, data);
        finish();
    }
}
