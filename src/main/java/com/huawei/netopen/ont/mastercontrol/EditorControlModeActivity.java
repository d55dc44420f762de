/*
 * Edits one parental-control schedule, made of up to four time slots, a mode and a URL list, and
 * applies it to every device passed in the intent. It uses either a near-end engine, when
 * Util.isNear is true, or HTTP calls. Pressing save checks the slots with getDuration, and
 * setTemplate then sends a template to each device that needs it. Every device that succeeds, or
 * that already has the template, posts message 0 to the handler. When callBack has counted one
 * message 0 per device and something was sent, judgeTemplateused fetches the template names still
 * attached, and deleteTemplate removes each device's old template that is missing from that list.
 * leftTodelete counts the deletes still pending, and message 1 returns to MasterControlActivity
 * once it is zero. All results, from HTTP callbacks and from the engine, meet in callBack and
 * share the counters totalSuccessNum, leftTodelete and modified.
 */
package com.huawei.netopen.ont.mastercontrol;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.AutomaticRecordingBean;
import com.huawei.netopen.common.http.HttpClient;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.Base64;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.ont.ontnearendengine.OntNearEndControlEngine;
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批量设置控制模式
 */
public class EditorControlModeActivity extends UIActivity implements View.OnClickListener,
        BaseHandler.BaseHandlerCallBack {
    /**
     * Used as the log tag and as the HTTP request tag, so cancelAll(TAG) in callBack drops any
     * requests from this screen that are still queued.
     */
    private static final String TAG = EditorControlModeActivity.class.getName();

    /**
     * Request codes that onActivityResult uses to tell apart a new slot, an edited slot and a
     * returned URL list.
     */
    private static final int REQUSET_ADD = 100;

    private static final int REQUEST_EDIT = 200;

    private static final int REQUEST_URL = 1;

    /**
     * Session values read in onCreate and copied into every remote request body.
     */
    private String token;

    private String mac;

    /**
     * "0" while the first checkbox is checked and "1" while the second is. It is appended to the
     * template name, so switching mode alone gives a different name.
     */
    private String ctrlId = "0";

    /**
     * Receives HTTP outcomes and engine results alike; everything is handled in callBack.
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> handerHandler;

    private String clientId;

    /**
     * Set as a side effect of getDuration; the save handler must read it only after calling
     * getDuration.
     */
    private boolean isWeekInvalid = false;

    private View topEditorMode;

    private ImageView topleftButton;

    private TextView topcenterTitle;

    private ProgressBar proBar;

    private ListView timelistview;

    private LinearLayout editUrlLy;

    private ImageView mcaddb;

    private Button mastersave;

    private MyAdapter sp;

    private CheckBox imgmaster1;

    private CheckBox imgmaster2;

    private TextView netModeName1;

    private TextView netModeName2;
    
    /**
     * Index of the row opened for editing; a REQUEST_EDIT result overwrites the map at this index.
     */
    private int timelistlocation;

    /** 指令下发引擎 */
    private OntNearEndControlEngine engine;
    
    /**存放listItems对象*/
    private List<Map<String, String>> listItems = new ArrayList<Map<String, String>>(4);
    
    /**存放urllist对象*/
    private List<String> urlList = new ArrayList<String>();
    
    /**待设置设备*/
    private List<MasterControlDevice> toBeControlDevices;
    
    /**
     * Number of devices confirmed for the current save; reset on each save press.
     */
    private int totalSuccessNum = 0;
    
    /**
     * Deletes still outstanding. Message 1 finishes the screen only when this is zero.
     */
    private int leftTodelete = 0;
    
    /**
     * True once any device needed a new template, which makes the cleanup of old templates run
     * after all devices succeed.
     */
    private boolean modified = false;

    /**
     * Reads the session values, builds the views and creates the handler before the engine,
     * because the engine is given that handler. With exactly one device, the form is prefilled
     * from it; with several, it starts empty in mode "0".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_control);
        token = BaseSharedPreferences.getString("token");
        mac = BaseSharedPreferences.getString("mac");
        clientId = BaseSharedPreferences.getString("clientId");
        initView();
        handerHandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(EditorControlModeActivity.this);
        if(Util.isNear(EditorControlModeActivity.this)){
            engine = new OntNearEndControlEngine(EditorControlModeActivity.this, handerHandler);
        }
        // The extra is required: size() is called on it right away.
        toBeControlDevices = (List<MasterControlDevice>) this.getIntent().getSerializableExtra("toControledDeviceList");
        if (toBeControlDevices.size() == 1) {
            if (toBeControlDevices.get(0).getDuration() != null) {
                listItems.addAll(toBeControlDevices.get(0).getDuration());
                sp.notifyDataSetChanged();
                Util.setListViewHeight(timelistview);
                // The mode is restored only when the device also has a duration, because this
                // check is nested inside that branch.
                if (toBeControlDevices.get(0).getFilterType() != null
                        && toBeControlDevices.get(0).getFilterType().equals("1")) {
                    imgmaster1.setChecked(false);
                    imgmaster2.setChecked(true);
                    ctrlId = "1";
                }
            }
            if (toBeControlDevices.get(0).getUrlFilterList()!=null) {
                // Takes the device's list object itself, so later edits that replace urlList do
                // not touch it.
                urlList = toBeControlDevices.get(0).getUrlFilterList();
            }
        }
    }

    private void initView() {
        topEditorMode = this.findViewById(R.id.top_editor_mode);
        proBar = (ProgressBar) topEditorMode.findViewById(R.id.top_progressBar);
        topleftButton = (ImageView) topEditorMode.findViewById(R.id.topdefault_leftbutton);
        topcenterTitle = (TextView) topEditorMode.findViewById(R.id.topdefault_centertitle);
        topcenterTitle.setText(getString(R.string.editor_mode));
        topleftButton.setOnClickListener(this);
        editUrlLy = (LinearLayout) findViewById(R.id.editor_mode_seturllayout);
        editUrlLy.setOnClickListener(this);
        imgmaster1 = (CheckBox) findViewById(R.id.editor_mode_imgmaster1);
        imgmaster2 = (CheckBox) findViewById(R.id.editor_mode_imgmaster2);
        // The two checkboxes act as a pair. Unchecking one checks the other, so after any click
        // exactly one is checked, and ctrlId and the URL row visibility follow that choice.
        imgmaster1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imgmaster1.isChecked()) {
                    imgmaster2.setChecked(false);
                    ctrlId = "0";
                    editUrlLy.setVisibility(View.GONE);
                    
                } else {
                    imgmaster2.setChecked(true);
                    ctrlId = "1";
                    editUrlLy.setVisibility(View.VISIBLE);
                }
            }
        });
        imgmaster2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imgmaster2.isChecked()) {
                    imgmaster1.setChecked(false);
                    ctrlId = "1";
                    editUrlLy.setVisibility(View.VISIBLE);
                } else {
                    ctrlId = "0";
                    imgmaster1.setChecked(true);
                    editUrlLy.setVisibility(View.GONE);
                }
            }
        });
        netModeName1 = (TextView) this.findViewById(R.id.editor_mode_name1);
        netModeName2 = (TextView) this.findViewById(R.id.editor_mode_name2);
        netModeName1.setText(R.string.any_mode);
        netModeName2.setText(R.string.healthy_online);
        mastersave = (Button) this.findViewById(R.id.editor_mode_mastersave);
        mastersave.setOnClickListener(this);
        timelistview = (ListView) findViewById(R.id.editor_mode_mastercontrollist);
        // Opens the time editor filled with the tapped row's values and remembers the row index
        // for the REQUEST_EDIT result.
        timelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AutomaticRecordingBean mRecordindBean = new AutomaticRecordingBean();
                mRecordindBean.setWeek(listItems.get(i).get("week"));
                mRecordindBean.setBeginTime(listItems.get(i).get("start"));
                mRecordindBean.setEndTime(listItems.get(i).get("end"));
                Intent intent = new Intent(EditorControlModeActivity.this, MasterControlTimeConfigActivity.class);
                intent.putExtra("mAutomaticRecordingBean", mRecordindBean);
                timelistlocation = i;
                EditorControlModeActivity.this.startActivityForResult(intent, REQUEST_EDIT);
            }
        });
        // The adapter reads listItems directly, so every change to the list must be followed by
        // notifyDataSetChanged.
        sp = new MyAdapter(EditorControlModeActivity.this);
        timelistview.setAdapter(sp);
        Util.setListViewHeight(timelistview);
        sp.notifyDataSetChanged();
        mcaddb = (ImageView) findViewById(R.id.editor_mode_mcaddb);
        mcaddb.setOnClickListener(this);
    }

    /**
     * 获取上网时间模板（JSONArray）
     * @return
     */
    public JSONArray getDuration() {
        // Turns each slot into {StartTime, EndTime, RepeatDay}, mapping localized day names to
        // 1–7. For example, a week of the Monday and Wednesday strings separated by a space gives
        // "1,3," and then "1,3". If a slot has an empty week, it sets isWeekInvalid and returns
        // only the slots converted before it. Slots [valid, empty week] give an array of length 1
        // with the flag set.
        int listItemslength = 0;
        String str[];
        String repeatDay;
        JSONArray jarr = new JSONArray();
        if (listItems != null) {
            listItemslength = listItems.size();
        }
        if (listItemslength > 0) {
            for (int i = 0; i < listItemslength; i++) {
                Map<String, String> timeMap = listItems.get(i);
                JSONObject js = new JSONObject();
                try {
                    js.put("StartTime", timeMap.get("start"));
                    js.put("EndTime", timeMap.get("end"));
                    if (StringUtils.isEmpty(timeMap.get("week"))) {
                        isWeekInvalid = true;
                        return jarr;
                    } else {
                        // Cleared for each valid slot so a flag left over from an earlier call
                        // does not persist.
                        isWeekInvalid = false;
                    }
                    // Tokens are split on single spaces, and any token that is not one of the
                    // seven day strings is ignored.
                    str = timeMap.get("week").split(" ");
                    StringBuffer tempRepeatDay = new StringBuffer();
                    for (int j = 0; j < str.length; j++) {
                        if (str[j].equals(getResources().getString(R.string.monday))) {
                            tempRepeatDay.append("1,");
                        } else if (str[j].equals(getResources().getString(R.string.tuesday))) {
                            tempRepeatDay.append("2,");
                        } else if (str[j].equals(getResources().getString(R.string.wednesday))) {
                            tempRepeatDay.append("3,");
                        } else if (str[j].equals(getResources().getString(R.string.thursday))) {
                            tempRepeatDay.append("4,");
                        } else if (str[j].equals(getResources().getString(R.string.friday))) {
                            tempRepeatDay.append("5,");
                        } else if (str[j].equals(getResources().getString(R.string.saturday))) {
                            tempRepeatDay.append("6,");
                        } else if (str[j].equals(getResources().getString(R.string.sunday))) {
                            tempRepeatDay.append("7,");
                        }
                    }
                    // Drops the trailing comma. At least one recognised day is needed, because an
                    // empty buffer makes substring(0, -1) throw.
                    repeatDay = tempRepeatDay.substring(0, tempRepeatDay.length() - 1);
                    js.put("RepeatDay", repeatDay);
                    jarr.put(i, js);
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
            }
        }
        return jarr;
    }

    /**
     * 获取模板名称
     * @return
     */
    public String getTemplate() {
        // The name is the first 16 characters of the MD5 of the duration JSON, then "_" and
        // ctrlId, for example "<16 chars>_1". The same slots and mode always give the same name,
        // and setTemplate relies on that to skip devices already using it. The URL list is not
        // part of the name. Calling this also recomputes getDuration, so it resets isWeekInvalid.
        String template;
        JSONArray jsonarr = getDuration();
        String str = jsonarr.toString();
        template = SecurityUtils.getMD5(str.trim()).substring(0, 16) + "_" + ctrlId;
        Logger.debug(TAG, "MD5------->" + template);
        return template;
    }
     
    /**
     * 关闭下发规则下发结果
     * @param strResponse
     * @throws JSONException
     */
    private void turnOffControlResult(String strResponse) throws JSONException{
        // Reached only through a TURNOFFDEVICECONTROL message. On Status "0" it stops the progress
        // indicator and sends a delete with an empty template name.
        JSONObject resultJson = new JSONObject(strResponse);
        if ("0".equals(resultJson.getString("Status"))) {
            Toast.makeText(getApplicationContext(), R.string.trunoffcontrol, Toast.LENGTH_SHORT).show();
            RestUtil.dataLoading(topcenterTitle, R.string.editor_mode, proBar, 3);
            deleteTemplate("");
        }
    }
    
    /**
     * 远端下发规则1
     * @param json
     */
    private void setDeviceControlModule(JSONObject json) {
        // Sends one device's settings to rest/setDeviceCtrl. Success posts message 0 for that
        // device. A failure re-enables save and stops the progress indicator, and that device's
        // message 0 never arrives.
        HttpProxy.getInstance().get(new SoftReference<Context>(EditorControlModeActivity.this), TAG,
                "rest/setDeviceCtrl?", json, new IHWHttp.MyRetryPolicy(8000, 1),
                new IHWHttp.HttpResponse<JSONObject>() {
                    public void onResponse(JSONObject response) {
                        // An empty JSON object is treated as a failed call.
                        if (response.length() == 0) {
                            Toast.makeText(getApplicationContext(), R.string.setctrlfailed, Toast.LENGTH_SHORT).show();
                            RestUtil.dataLoading(topcenterTitle, R.string.editor_mode, proBar, 3);
                            mastersave.setClickable(true);
                        } else {
                            String errorCode = RestUtil.getErrorCode(response);
                            if (("0").equals(errorCode)) {
                                handerHandler.sendEmptyMessage(0);
                            } else {
                                mastersave.setClickable(true);
                                Toast.makeText(getApplicationContext(), ErrorCode.getErrorMsg(errorCode),
                                        Toast.LENGTH_SHORT).show();
                                RestUtil.dataLoading(topcenterTitle, R.string.editor_mode, proBar, 3);
                            }
                        }
                    }

                    public void onErrorResponse(Exception e) {
                        Toast.makeText(getApplicationContext(), R.string.networkerror, Toast.LENGTH_SHORT).show();
                        RestUtil.dataLoading(topcenterTitle, R.string.editor_mode, proBar, 3);
                        mastersave.setClickable(true);
                    }
                });
    }
    
    /**
     * 获取模板
     */
    private void judgeTemplateused() {
        // Asks the gateway which parental-control templates are attached; the MAC array holds a
        // single empty string. In near mode, the answer comes back as a GETCONTROLDEVICELIST
        // message. Any failure posts message 1, which ends the save because leftTodelete was just
        // reset to 0.
        JSONObject jsonObject = new JSONObject();
        JSONObject parameter = new JSONObject();
        try {
            parameter.put("CmdType", "GET_ATTCH_PARENTAL_CTRL");
            parameter.put("SequenceId", SecurityUtils.getSequenceId());
            JSONArray devMac = new JSONArray();
            devMac.put("");
            parameter.put("MAC", devMac);
            jsonObject.put("token", token);
            jsonObject.put("MAC", mac);
            jsonObject.put("clientId", clientId);
            jsonObject.put("Parameter", SecurityUtils.encodeBase64(parameter.toString()));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        if(engine != null){
            // The engine receives the plain JSON parameter, not the Base64 wrapper used over HTTP.
            engine.simpleControlONT(parameter.toString(), RestUtil.Params.GETCONTROLDEVICELIST);
        }else{
            HttpProxy.getInstance().get(new SoftReference<Context>(EditorControlModeActivity.this), TAG,
                    "rest/TransmissionOnt?", jsonObject, null, new IHWHttp.HttpResponse<JSONObject>() {
                        public void onResponse(JSONObject response) {
                            if (response.length() == 0) {
                                handerHandler.sendEmptyMessage(1);
                            } else {
                                String errorCode = RestUtil.getErrorCode(response);
                                if (("0").equals(errorCode)) {
                                    String strResponse;
                                    try {
                                        // The reply's return_Parameter is Base64 and is decoded as
                                        // UTF-8 before it is parsed.
                                        strResponse = new String(Base64.decode(response.get("return_Parameter").toString()),
                                                Charset.forName("UTF-8"));
                                        // A JSONException thrown by judgeTemplateResult is caught
                                        // below and also ends the save with message 1.
                                        judgeTemplateResult(strResponse);
                                    } catch (JSONException e) {
                                        handerHandler.sendEmptyMessage(1);
                                    }
                                } else {
                                    handerHandler.sendEmptyMessage(1);
                                }
                            }
                        }

                        public void onErrorResponse(Exception e) {
                            handerHandler.sendEmptyMessage(1);
                        }
                    });
        }
    }

    /**
     * 判断模板使用结果
     * @param strResponse
     * @throws JSONException
     */
    private void judgeTemplateResult(String strResponse) throws JSONException {
        // Collects the attached template names. Each device whose own non-empty template name is
        // absent from them gets a delete. Two devices that share one absent name cause two
        // deletes, and leftTodelete becomes 2.
        JSONObject resultJson = new JSONObject(strResponse);
        JSONArray arr = resultJson.getJSONArray("TemplateNameList");
        List<String> templateList = new ArrayList<String>();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject tempJson = arr.getJSONObject(i);
            templateList.add(tempJson.getString("TemplateName"));
        }
        for(MasterControlDevice device : toBeControlDevices){
            if(!templateList.contains(device.getTemplateName()) && device.getTemplateName()!=null && !device.getTemplateName().isEmpty()){
                // Raised before the request is sent, so a completion can never see a count lower
                // than the number still pending.
                leftTodelete ++;
                deleteTemplate(device.getTemplateName());
            }
        }
        // With nothing to delete, it finishes at once.
        if(leftTodelete == 0){
            handerHandler.sendEmptyMessage(1);
        }
    }

    /**
     * 删除模板
     * @param template
     */
    public void deleteTemplate(String template) {
        // Sends DEL_PARENTAL_CTRL_TEMPLATE for the given name. In near mode, the result arrives as
        // a DELETEDEVICETEMPLATE message and callBack does the decrement.
        JSONObject json = new JSONObject();
        JSONObject pm = new JSONObject();
        try {
            json.put("token", token);
            json.put("MAC", mac);
            json.put("clientId", clientId);
            pm.put("CmdType", "DEL_PARENTAL_CTRL_TEMPLATE");
            pm.put("Name", template);
            pm.put("SequenceId", SecurityUtils.getSequenceId());
            json.put("Parameter", Base64.encode(pm.toString().getBytes(Charset.forName("UTF-8"))));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        if(engine != null){
            engine.simpleControlONT(pm.toString(), RestUtil.Params.DELETEDEVICETEMPLATE);
        }else{
        HttpProxy.getInstance().get(new SoftReference<Context>(EditorControlModeActivity.this), TAG,
                "rest/TransmissionOnt?", json, null, new IHWHttp.HttpResponse<JSONObject>() {
                    public void onResponse(JSONObject response) {
                        String errorCode = RestUtil.getErrorCode(response);
                        String strResponse = null;
                        if (("0").equals(errorCode)) {
                            try {
                                strResponse = SecurityUtils.decodeBase64(response.getString("return_Parameter"));
                                deleteTemplateResult(strResponse);
                            } catch (JSONException e) {
                                Logger.error(TAG, "", e);
                            }
                        }else{
                            Logger.debug(TAG, "errorCode = " + errorCode);
                        }
                        // Any reply counts as done, including a non-zero error code, followed by a
                        // completion check through message 1.
                        leftTodelete --;
                        handerHandler.sendEmptyMessage(1);
                    }

                    public void onErrorResponse(Exception e) {
                        // A network error zeroes the counter, so the following message 1 finishes
                        // without waiting for other deletes.
                        leftTodelete = 0;
                        handerHandler.sendEmptyMessage(1);
                    }
                });
        }
    }

    /**
     * 删除模板结果
     * @param strResponse
     * @throws JSONException
     */
    private void deleteTemplateResult(String strResponse) throws JSONException {
        // Only logs the result. A Status other than "0" or "1" logs nothing, and a missing Status
        // throws to the caller.
        JSONObject object = new JSONObject(strResponse);
        if (("0").equals(object.getString("Status"))) {
            Logger.debug(TAG, "delete success!");
        } else if (("1").equals(object.getString("Status"))) {
            Logger.debug(TAG, "delete Failed!");
        }
    }

    /**
     * 处理
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results change data, but the list is refreshed for every result,
        // cancelled ones included.
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUSET_ADD:
                    Map<String, String> map = new HashMap<String, String>();
                    // A missing "week" extra leaves the key absent. getDuration then finds it
                    // empty and blocks the save.
                    if (data.hasExtra("week")) {
                        map.put("week", data.getStringExtra("week"));
                    }
                    if (data.hasExtra("start") && data.hasExtra("end")) {
                        map.put("start", data.getStringExtra("start"));
                        map.put("end", data.getStringExtra("end"));
                    }
                    listItems.add(map);
                    break;
                case REQUEST_EDIT:
                    Map<String, String> mMap = new HashMap<String, String>();
                    mMap.put("week", data.getStringExtra("week"));
                    mMap.put("start", data.getStringExtra("start"));
                    mMap.put("end", data.getStringExtra("end"));
                    // Replaces the row chosen in the item-click handler.
                    listItems.set(timelistlocation, mMap);
                    break;
                case REQUEST_URL:
                    // Replaces the URL list with the returned list as a whole.
                    urlList = data.getStringArrayListExtra("urlList");
                    break;
                default:
                    break;
            }
        }
        sp.notifyDataSetChanged();
        Util.setListViewHeight(timelistview);
    }
    
    /**
     * The add button allows at most four slots. Save resets the success count, checks the slots,
     * disables itself and starts the progress indicator; the failure paths re-enable the button.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topdefault_leftbutton:
                finish();
                break;
            case R.id.editor_mode_mcaddb:
                if (listItems.size() < 4) {
                    Intent intent = new Intent(EditorControlModeActivity.this, MasterControlTimeConfigActivity.class);
                    EditorControlModeActivity.this.startActivityForResult(intent, REQUSET_ADD);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.toomaneytime, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.editor_mode_mastersave:
                totalSuccessNum = 0;
                JSONArray arr = getDuration();
                // Checked before the length test, because an invalid week can come back with a
                // non-empty partial array.
                if (isWeekInvalid) {
                    Logger.error(TAG, "Weekend is invalid");
                    ToastUtil.show(EditorControlModeActivity.this, R.string.selectdevice);
                    break;
                }
                if (arr.length() == 0) {
                    Toast.makeText(getApplicationContext(), R.string.timeisempty, Toast.LENGTH_SHORT).show();
                } else {
                    mastersave.setClickable(false);
                    RestUtil.dataLoading(topcenterTitle, R.string.editor_mode, proBar, 1);
                    setTemplate();
                }
                break;
            default:
                break;
        }
    }

 
    
    /**
     * 为待设置设备下发控制模板
     */
    private void setTemplate() {
        // For each device whose template content is set and whose name already equals the current
        // name, message 0 is posted directly so the success count still reaches the device total.
        // Other devices get a full request. In HTTP mode, each request is sent on its own. In near
        // mode, all of them go in one batch to the engine.
        List<String> strs = new ArrayList<String>();
        for (int i = 0; i < toBeControlDevices.size(); i++) {
            if(toBeControlDevices.get(i).getTemplateContent() != null && toBeControlDevices.get(i).getTemplateName().equals(getTemplate())){
                handerHandler.sendEmptyMessage(0);
            }else{
                modified = true;
                JSONObject json = new JSONObject();
                try {
                    json.put("token", token);
                    json.put("MAC", mac);
                    json.put("clientId", clientId);
                    json.put("DeviceMAC", toBeControlDevices.get(i).getDevicemac());
                    json.put("TemplateName", getTemplate());
                    json.put("CtrlName", "parentalCtrlMode.Any");
                    json.put("Duration", getDuration().toString());
                    if (imgmaster2.isChecked()) {
                        json.put("UrlFilterEnable", "1");
                        json.put("UrlFilterPolicy", "0");
                        String s;
                        // Builds the filter list as a string, so ["a.com","b.com"] becomes
                        // "[\"a.com\",\"b.com\"]" and an empty list becomes "[]".
                        StringBuffer array = new StringBuffer("[");
                        for (int j = 0; j < urlList.size(); j++) {
                            s = urlList.get(j);
                            array.append("\"" + s + "\"");
                            if (j != urlList.size() - 1) {
                                array.append(',');
                            }
                        }
                        array.append(']');
                        json.put("UrlFilterList", array.toString());
                    } else {
                        json.put("UrlFilterEnable", "0");
                        json.put("UrlFilterPolicy", "0");
                        // In the first mode, an empty JSONArray is sent instead of the string
                        // form.
                        json.put("UrlFilterList", new JSONArray());
                    }
                  if(engine != null){
                      // In near mode, this overwrites the string Duration with the array object
                      // before the command is queued.
                      json.put("Duration", this.getDuration());
                      strs.add(json.toString());
                  }else{
                   setDeviceControlModule(json);
                  }
                } catch (JSONException e) {
                 Logger.error(TAG, "", e);
                }
            }
        }
        // strs is filled only when engine is non-null, so a non-empty list means the engine
        // exists.
        if(!strs.isEmpty()){
            engine.excuteCommadList(strs.toArray(new String[strs.size()]), RestUtil.Params.ONTPARENTCONTROLHANDLER);
        }
    }
    

    /**
     * handerHandler的回调函数
     * @param msg
     */
    @Override
    public void callBack(Message msg) {
        // Message 0 counts one confirmed device. When the count equals the number of devices, it
        // either starts template cleanup or finishes directly. For example, with 3 devices of
        // which 1 is unchanged, the third message 0 triggers the next step. If any device fails,
        // the count never reaches the total and the flow stops there.
        String stResponse;
        String deleteDevice;
        String turnOffDevice;
        switch (msg.what) {
            case 0:
                totalSuccessNum++;
                // Equality, not >=, so the next step runs once per save.
                if(totalSuccessNum == toBeControlDevices.size()){
                    if(modified){
                        leftTodelete = 0;
                        judgeTemplateused();
                    }else{
                        leftTodelete = 0;
                        RestUtil.dataLoading(topcenterTitle, R.string.editor_mode, proBar, 3);
                        handerHandler.sendEmptyMessage(1);
                    }
                }
                break;
            case RestUtil.Params.GETCONTROLDEVICELIST:
                stResponse = (String) msg.obj;
                try {
                    judgeTemplateResult(stResponse);
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                    // A reply that cannot be parsed ends the save as if there were nothing to
                    // delete.
                    handerHandler.sendEmptyMessage(1);
                }
                break;

            case RestUtil.Params.ONTPARENTCONTROLHANDLER:
                stResponse = (String) msg.obj;
                try {
                    JSONObject resultJson = new JSONObject(stResponse);
                    // Status "0" from the engine counts as one device confirmed, through message
                    // 0.
                    if ("0".equals(resultJson.getString("Status"))) {
                        handerHandler.sendEmptyMessage(0);
                    } else {
                        mastersave.setClickable(true);
                        Toast.makeText(getApplicationContext(), R.string.appinfo_handlefail, Toast.LENGTH_SHORT).show();
                        RestUtil.dataLoading(topcenterTitle, R.string.editor_mode, proBar, 3);
                    }
                } catch (JSONException e) {
                    Logger.error(TAG, "", e);
                    mastersave.setClickable(true);
                    Toast.makeText(getApplicationContext(), R.string.appinfo_handlefail, Toast.LENGTH_SHORT).show();
                    RestUtil.dataLoading(topcenterTitle, R.string.editor_mode, proBar, 3);
                }
                break;
                
            case RestUtil.Params.DELETEDEVICETEMPLATE:
                deleteDevice = (String) msg.obj;
                try{
                    deleteTemplateResult(deleteDevice);
                }catch(JSONException e){
                    Logger.error(TAG, "", e);
                }
                // Decremented whether or not the reply parsed, matching the HTTP path.
                leftTodelete --;
                handerHandler.sendEmptyMessage(1);
                break;
                
            case RestUtil.Params.TURNOFFDEVICECONTROL:
                turnOffDevice = (String) msg.obj;
                try{
                    turnOffControlResult(turnOffDevice);
                }catch(JSONException e){
                    Logger.error(TAG, "", e);
                }
                break;
                
            case 1:
                // Completion step. It runs only when no deletes are pending, cancels leftover
                // tagged requests and returns to MasterControlActivity, clearing the activities
                // above it.
                if(leftTodelete == 0){
                    RestUtil.dataLoading(topcenterTitle, R.string.editor_mode, proBar, 3);
                    HttpClient.getInstance().getRequestQueue().cancelAll(TAG);
                    Toast.makeText(getApplicationContext(), R.string.set_ok, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), MasterControlActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("setFlag", MasterControlActivity.getSetFlag());
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Binds listItems rows to item_opennet_time views and lets the delete icon remove a row.
     * Selected positions only force the delete icon visible; nothing here hides it.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private List<Integer> seleteds;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
            seleteds = new ArrayList<Integer>();
        }

        public int getCount() {
            return listItems.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public void addSelected(int position) {
            seleteds.add(position);
        }

        /**
         * Takes an Integer so that List.remove(Object) removes that value, not the element at that
         * index.
         */
        public void removeSelected(Integer position) {
            if (seleteds.contains(position)) {
                seleteds.remove(position);
            }
        }

        public void removeselected() {
            seleteds.clear();
        }

        public boolean isItemSelected(int position) {
            return seleteds.contains(position);
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each pass binds the same position to the same convertView, so the returned row
            // matches a single pass.
            for (int i = 0; i < getCount(); i++) {
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.item_opennet_time, null);
                    holder.img = (ImageView) convertView.findViewById(R.id.masdelete);
                    holder.id = (TextView) convertView.findViewById(R.id.masterid);
                    holder.start = (TextView) convertView.findViewById(R.id.masterstart);
                    holder.end = (TextView) convertView.findViewById(R.id.masterend);
                    holder.week = (TextView) convertView.findViewById(R.id.masterdate);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // "id" is shown only if the map has one; the maps built in onActivityResult set
                // only week, start and end.
                holder.id.setText(listItems.get(position).get("id"));
                holder.start.setText(listItems.get(position).get("start"));
                holder.end.setText(listItems.get(position).get("end"));
                holder.week.setText(listItems.get(position).get("week"));
                holder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resetting the adapter rebinds every row, so the later rows' delete
                        // listeners capture their new positions after the shift.
                        listItems.remove(position);
                        timelistview.setAdapter(sp);
                        sp.notifyDataSetChanged();
                        Util.setListViewHeight(timelistview);
                    }
                });

                boolean selected = seleteds.contains(position);
                if (selected) {
                    holder.img.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

        class ViewHolder {
            public ImageView img;
            public TextView id;
            public TextView start;
            public TextView end;
            public TextView week;
        }
    }
}
