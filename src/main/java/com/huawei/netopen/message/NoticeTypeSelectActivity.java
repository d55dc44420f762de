/*
 * Edits the notification settings of one alarm event for a device: whether it is on, and which
 * channels (message, SMS, email) it uses. The caller passes the device sn, the full event list and
 * the index of the event to edit. init takes that event out of the list, shows its state and keeps
 * a snapshot of the controls. "Recover default" or "OK" sends the whole event list, the edited
 * event plus the others unchanged, through ServiceAdapter.setNoticeType. When the request
 * succeeds, the edited values and the position are returned with RESULT_OK. If the change would
 * make no difference, the screen just closes without a request.
 */
package com.huawei.netopen.message;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.dao.MessageDao;
import com.huawei.netopen.common.entity.MessageNoticeTypeBean;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.SlipSwitchView;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
import com.huawei.netopen.sc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知类型选择配置
 * 
 */
public class NoticeTypeSelectActivity extends UIActivity implements View.OnClickListener {
    
    protected static final String TAG = NoticeTypeSelectActivity.class.getName();
    
    private SlipSwitchView msgSwitch;
    
    private CheckBox mesCheckBox;
    
    private CheckBox smsCheckBox;
    
    private CheckBox emailCheckBox;
    
    /**
     * Key of the edited event. It is used to look up its display text and is sent as the event
     * name in the request.
     */
    private String name;
    
    /**
     * After init, holds only the other events. getParams writes them back unchanged.
     */
    private List<MessageNoticeTypeBean> list;
    
    private String sn = "";
    
    /**
     * Index of the edited event in the caller's list, returned in the result. It must be a valid
     * index, because init reads and removes the entry at it.
     */
    private int position;
    
    /**
     * Snapshot of the initial state, in the order switch, message, SMS, email. setNotifyType
     * compares it with the current state to skip requests that change nothing.
     */
    private List<Boolean> cacheConfig;
    
    private Dialog mDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_manage);
        init();
    }
    
    private void init() {
        Intent intent = getIntent();
        sn = intent.getStringExtra("sn");
        position = intent.getIntExtra("position", -1);
        list = intent.getParcelableArrayListExtra("list");
        MessageNoticeTypeBean bean = list.get(position);
        name = bean.getName();
        String notictType = bean.getType();
        String msgOpen = bean.getMspOpen();
        // Removed only after its fields are read, so getParams can put the edited event first
        // without listing it twice.
        list.remove(position);
        
        View defaultTop = findViewById(R.id.ap_top_title);
        TextView noticeSwitchTip = (TextView) findViewById(R.id.tv_notice_switchtip);
        TextView titleCenter = (TextView) defaultTop.findViewById(R.id.topdefault_centertitle);
        // The title and the switch tip show the device-specific display text stored for this event
        // name.
        Map<String, String> map = MessageDao.getInstance().getDeviceAlarmStrListBySn(sn);
        String noticeTypeShow = map.get(name);
        titleCenter.setText(noticeTypeShow);
        noticeSwitchTip.setText(noticeTypeShow);
        ImageView ivBack = (ImageView) defaultTop.findViewById(R.id.topdefault_leftbutton);
        // 后退到上一层
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoticeTypeSelectActivity.this.finish();
            }
        });
        msgSwitch = (SlipSwitchView) findViewById(R.id.battery_switch);
        // Turning the switch off hides the channel checkboxes. Their checked state is kept and
        // still sent in the request.
        msgSwitch.setOnChangedListener(new SlipSwitchView.OnChangedListener() {
            @Override
            public void onChanged(SlipSwitchView slipSwitch, boolean checkState) {
                findViewById(R.id.ll_msgtype_config).setVisibility(checkState ? View.VISIBLE : View.GONE);
            }
        });
        mesCheckBox = (CheckBox) findViewById(R.id.battery_mes_checkbox);
        smsCheckBox = (CheckBox) findViewById(R.id.battery_sms_checkbox);
        emailCheckBox = (CheckBox) findViewById(R.id.battery_email_checkbox);
        // Only the exact value "OPEN" counts as on. Anything else, including null, counts as off.
        boolean isOpen = "OPEN".equals(msgOpen) ? true : false;
        msgSwitch.setChecked(isOpen);
        findViewById(R.id.ll_msgtype_config).setVisibility(isOpen ? View.VISIBLE : View.GONE);
        
        // Channels are found by substring in the stored type text. For example, ["MESSAGE","SMS"]
        // ticks message and SMS but not email.
        mesCheckBox.setChecked(notictType.contains("MESSAGE"));
        smsCheckBox.setChecked(notictType.contains("SMS"));
        emailCheckBox.setChecked(notictType.contains("EMAIL"));
        
        findViewById(R.id.ll_mes_cheack).setOnClickListener(this);
        findViewById(R.id.ll_sms_check).setOnClickListener(this);
        findViewById(R.id.ll_email_check).setOnClickListener(this);
        // When email is not supported, the row is hidden and getTypeList leaves email out as well.
        findViewById(R.id.ll_email_check).setVisibility(Util.isSupportedEmail(this) ? View.VISIBLE : View.GONE);
        findViewById(R.id.bt_recover_default).setOnClickListener(this);
        findViewById(R.id.bt_setok).setOnClickListener(this);
        
        // Taken after every control is initialised, so the snapshot matches what the user first
        // sees.
        cacheConfig = new ArrayList<Boolean>();
        cacheConfig.add(msgSwitch.isNowStatus());
        cacheConfig.add(mesCheckBox.isChecked());
        cacheConfig.add(smsCheckBox.isChecked());
        cacheConfig.add(emailCheckBox.isChecked());
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ll_mes_cheack:
                if (mesCheckBox != null) {
                    // Tapping anywhere on a row flips its checkbox.
                    mesCheckBox.setChecked(mesCheckBox.isChecked() ? false : true);
                }
                break;
            case R.id.ll_sms_check:
                if (smsCheckBox != null) {
                    smsCheckBox.setChecked(smsCheckBox.isChecked() ? false : true);
                }
                break;
            case R.id.ll_email_check:
                if (emailCheckBox != null) {
                    emailCheckBox.setChecked(emailCheckBox.isChecked() ? false : true);
                }
                break;
            case R.id.bt_recover_default:
                setNotifyType(true);
                break;
            case R.id.bt_setok:
                setNotifyType(false);
                break;
            default:
        }
        
    }
    
    private void setNotifyType(final boolean isDefault) {
        if (isDefault) {
            // The default is switch on with message only. If the snapshot, for example [true,
            // true, false, false], already equals it, the screen closes with no request and no
            // result.
            if (cacheConfig.get(0) && cacheConfig.get(1) && !cacheConfig.get(2) && !cacheConfig.get(3)) {
                finish();
                return;
            }
        } else {
            // An XOR of false means the two values are equal. When all four controls match the
            // snapshot, nothing is sent. Email is compared even when its row is hidden.
            if (!(cacheConfig.get(0) ^ msgSwitch.isNowStatus()) && !(cacheConfig.get(1) ^ mesCheckBox.isChecked())
                && !(cacheConfig.get(2) ^ smsCheckBox.isChecked())
                && !(cacheConfig.get(3) ^ emailCheckBox.isChecked())) {
                finish();
                return;
            }
        }
        String setNoticeCommand = getParams(isDefault);
        // A new loading dialog is created on each send. The listener dismisses it before looking
        // at the result.
        mDialog = RestUtil.createLoadingDialog(this, getString(R.string.loading));
        mDialog.show();
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(this,
            new ResponseLocal.Listener<JSONObject>() {
                @Override
                public void onResponse(RequestResult<JSONObject> response) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    // Success needs both a result of "0" and a Status of "0" in the data. Anything
                    // else, including a JSON error, shows the failure toast and keeps the screen
                    // open so the user can retry.
                    if (response.getResult() != null && "0".equals(response.getResult())) {
                        try {
                            if (response.getData() != null) {
                                String status = response.getData().getString("Status");
                                Logger.debug("status", status);
                                if (status != null && "0".equals(status)) {
                                    doSetNotifyTypeResult(isDefault);
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            Logger.error(TAG, "setNotifyType", e);
                        }
                    }
                    Logger.error("response.getResult() ", response.getResult());
                    ToastUtil.show(NoticeTypeSelectActivity.this,
                        NoticeTypeSelectActivity.this.getString(R.string.error_failed));
                }
                
            });
        serviceAdapter.setNoticeType(setNoticeCommand);
    }
    
    /**
     * Builds the request, for example
     * {"sn":…,"eventList":[{"name":…,"switch":"OPEN","type":["MESSAGE"]}, …other events]}. The
     * default case forces the switch to OPEN, and the edited event always comes first.
     */
    private String getParams(boolean isDefault) {
        String msgOpen = "OPEN";
        if (!isDefault) {
            msgOpen = msgSwitch.isNowStatus() ? "OPEN" : "CLOSE";
        }
        JSONObject json = new JSONObject();
        JSONObject jsonObj = new JSONObject();
        JSONArray eventList = new JSONArray();
        JSONArray type = getTypeList(isDefault);
        try {
            json.put("sn", sn);
            jsonObj.put("name", name);
            jsonObj.put("switch", msgOpen);
            jsonObj.put("type", type);
            eventList.put(jsonObj);
            for (MessageNoticeTypeBean bean : list) {
                JSONObject jsonObjTmp = new JSONObject();
                // Each other event's stored type text is parsed as a JSON array. If one fails to
                // parse, the error is logged and the returned JSON has no eventList.
                JSONArray typeTmp = new JSONArray(bean.getType());
                jsonObjTmp.put("name", bean.getName());
                jsonObjTmp.put("switch", bean.getMspOpen());
                jsonObjTmp.put("type", typeTmp);
                eventList.put(jsonObjTmp);
            }
            json.put("eventList", eventList);
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException", e);
        }
        return json.toString();
    }
    
    /**
     * The default case yields ["MESSAGE"]. Otherwise the checked channels are listed in the order
     * MESSAGE, SMS, EMAIL, so the list is empty when none is checked.
     */
    private JSONArray getTypeList(boolean isDefault) {
        List<String> list = new ArrayList<String>();
        if (isDefault) {
            list.add("MESSAGE");
        } else {
            if (mesCheckBox.isChecked()) {
                list.add("MESSAGE");
            }
            if (smsCheckBox.isChecked()) {
                list.add("SMS");
            }
            if (Util.isSupportedEmail(this)) {
                if (emailCheckBox.isChecked()) {
                    list.add("EMAIL");
                }
            }
        }
        return new JSONArray(list);
        
    }
    
    /**
     * Recomputes the switch and type values exactly as getParams did, so the returned extras match
     * what was sent. noticetType is JSON array text, for example ["MESSAGE","SMS"].
     */
    protected void doSetNotifyTypeResult(boolean isDefault) {
        Intent intent = new Intent();
        String msgOpen = "OPEN";
        if (!isDefault) {
            msgOpen = msgSwitch.isNowStatus() ? "OPEN" : "CLOSE";
        }
        String noticetType = getTypeList(isDefault).toString();
        
        intent.putExtra("name", name);
        intent.putExtra("msgOpen", msgOpen);
        intent.putExtra("noticetType", noticetType);
        intent.putExtra("position", position);
        setResult(RESULT_OK, intent);
        ToastUtil.show(this, R.string.set_ok);
        finish();
    }
    
}
