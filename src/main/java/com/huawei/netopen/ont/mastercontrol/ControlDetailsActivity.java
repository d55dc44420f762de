/*
 * Shows the parental-control schedule and URL filter of one controlled device, and lets the user
 * switch that control off or delete it. onCreate loads the device's template through
 * getDeviceTimeInfo, and getDeviceTimeInfoResult turns the reply into rows for MyAdapter and
 * fields on mDevice. Each request goes one of two ways. When the near-end engine exists, the plain
 * parameter JSON goes to it and the reply comes back through callBack. Otherwise an HTTP GET goes
 * to rest/TransmissionOnt carrying token, MAC, clientId and the Base64 parameter, and the reply
 * arrives in an inline HttpResponse. Turning off or deleting runs trunOffDeviceControl,
 * turnOffControlResult, judgeTemplateused, judgeTemplateResult, optionally deleteTemplate, and
 * finally GET_DATA in callBack.
 */
package com.huawei.netopen.ont.mastercontrol;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.BaseHandler.BaseHandlerCallBack;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp.HttpResponse;
import com.huawei.netopen.common.http.IHWHttp.MyRetryPolicy;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.Base64;
import com.huawei.netopen.common.utils.DismissDialog;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.ont.ontnearendengine.OntNearEndControlEngine;
import com.huawei.netopen.sc.R;

import java.io.Serializable;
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
 * Acts as its own click listener for the switch and the three popup buttons, and as the handler
 * callback for GET_DATA and for engine replies.
 */
public class ControlDetailsActivity extends UIActivity implements OnClickListener,
        BaseHandlerCallBack {


    /**
     * Only this status makes deleteTemplateResult show a toast. Any status other than "0" and "1"
     * passes without a message.
     */
    private static final String STATUS_FAIL = "1";

    /**
     * One map per Duration entry, with keys "start" and "end", plus "week" only when RepeatDay is
     * non-empty. MyAdapter reads this list directly, and each parse clears and refills it before
     * handing it to mDevice.setDuration.
     */
    private List<Map<String, String>> listItems = new ArrayList<Map<String, String>>(4);

    private ImageView topDefaultLeftButton; // 顶部左侧按钮
    private TextView topDefaultCenterTitle;// 顶部中间标题

    /**
     * Set only when Util.isNear holds in onCreate, and otherwise null. Every request method checks
     * it to choose between the engine and HTTP, so it must be assigned before the first request.
     */
    private OntNearEndControlEngine engine;
    private ProgressBar mProgressBar;

    /**
     * Full-screen menu holding the edit, delete and cancel buttons. It is built once in
     * initPopWindownView and toggled by showPopupWindow.
     */
    private PopupWindow mPopupWindow;
    private View controlDetailsPup;
    private ImageView switchImageView;
    /**
     * The text shown here also serves as the switch state. onClick compares it with the control_on
     * and control_off strings to decide which way to flip.
     */
    private TextView switchTextView;
    private TextView netModeName;
    private ListView timelistview;
    /**
     * Replaced with a new adapter each time a template reply is parsed.
     */
    private MyAdapter sp;
    private String token;
    /**
     * Stored MAC sent as the outer "MAC" field of every HTTP request. It is separate from the
     * controlled device's MAC, which comes from mDevice.
     */
    private String mac;
    private String clientId;
    /**
     * Read from the "Device" extra. Parse results are written into it, and the edit button passes
     * it on.
     */
    private MasterControlDevice mDevice;
    private static final String STATUS_OK = "0";
    private static final String TAG = ControlDetailsActivity.class
            .getName();// log标识
    /**
     * Handler code that ends every turn-off or delete chain. callBack also receives
     * RestUtil.Params codes, so this value has to differ from them.
     */
    private static final int GET_DATA = 1;
    private MyRetryPolicy retryPolicy;
    private BaseHandler<BaseHandlerCallBack> handler;
    /**
     * getDeviceTimeInfoResult stores this value through setFilterType when UrlFilterList has at
     * least one entry, and stores FILTER_ANY_MODE when the list is empty.
     */
    private static final String FILTER_GREEN_MODE = "1";
    private static final String FILTER_ANY_MODE = "0";
    /**
     * Stays hidden until a template reply has been parsed as far as its durations, and only then
     * is the menu reachable.
     */
    private ImageView topDefaultRightButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_details);
        startLoad(R.id.top_control_details, null);
        token = BaseSharedPreferences.getString("token");
        // Only trunOffDeviceControl passes this policy. The other requests pass null.
        retryPolicy = new MyRetryPolicy(8000, 1);
        mac = BaseSharedPreferences.getString("mac");
        clientId = BaseSharedPreferences.getString("clientId");
        // The handler must exist before the engine is created, because the engine is given the
        // handler to post its replies.
        handler = new BaseHandler<BaseHandlerCallBack>(this);
        if (Util.isNear(this)) {
            engine = new OntNearEndControlEngine(this, handler);
        }
        // Views are looked up before any request is sent, because every reply path writes to the
        // title, the progress bar and the list.
        initView();
        // A Device extra must be supplied. The next line reads the template name from it and
        // passes that name to the first request.
        mDevice = (MasterControlDevice) getIntent().getParcelableExtra(
                "Device");
        String templateName = mDevice.getTemplateName();
        // Every reply path of getDeviceTimeInfo makes this same call with 3. The delete
        // confirmation passes 1 instead.
        RestUtil.dataLoading(topDefaultCenterTitle, R.string.control_details,
                mProgressBar, 3);
        getDeviceTimeInfo(templateName);
    }

    /**
     * Looks up the header, switch, mode label and list views, and wires their listeners. It then
     * builds the popup, so mPopupWindow is ready before any click can arrive.
     */
    private void initView() {
        topDefaultLeftButton = (ImageView) findViewById(R.id.topdefault_leftbutton);
        topDefaultCenterTitle = (TextView) findViewById(R.id.topdefault_centertitle);
        topDefaultRightButton = (ImageView) findViewById(R.id.topdefault_rightbutton);
        mProgressBar = (ProgressBar) findViewById(R.id.top_progressBar);
        topDefaultCenterTitle.setText(R.string.control_details);
        topDefaultLeftButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topDefaultRightButton.setImageResource(R.drawable.more);
        // The "more" button starts hidden. getDeviceTimeInfoResult reveals it once durations are
        // parsed.
        topDefaultRightButton.setVisibility(View.GONE);
        topDefaultRightButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });

        switchImageView = (ImageView) findViewById(R.id.iv_switch);
        switchTextView = (TextView) findViewById(R.id.tv_switch);
        // The switch starts in the "on" state. Only a user tap on iv_switch changes it.
        switchTextView.setText(R.string.control_on);
        switchImageView.setOnClickListener(this);
        netModeName = (TextView) findViewById(R.id.net_mode_name);

        timelistview = (ListView) findViewById(R.id.control_list);
        // The adapter is first bound while listItems is still empty. getDeviceTimeInfoResult binds
        // a fresh one and measures the height again once rows exist.
        sp = new MyAdapter(this);
        timelistview.setAdapter(sp);
        Util.setListViewHeight(timelistview);
        sp.notifyDataSetChanged();

        initPopWindownView();
    }

    /**
     * Inflates the popup layout and points its edit, delete and cancel buttons at this activity's
     * onClick. It then creates a focusable, full-screen PopupWindow that can be touched outside.
     */
    public void initPopWindownView() {
        controlDetailsPup = LayoutInflater.from(ControlDetailsActivity.this)
                .inflate(R.layout.control_details_pup, null);
        Button editBtn = (Button) controlDetailsPup.findViewById(R.id.btn_edit);
        Button deleteBtn = (Button) controlDetailsPup
                .findViewById(R.id.btn_delete);
        Button declearBtn = (Button) controlDetailsPup
                .findViewById(R.id.btn_declear);

        editBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        declearBtn.setOnClickListener(this);

        // 创建PopupWindow对象，指定宽度和高度
        mPopupWindow = new PopupWindow(controlDetailsPup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // 设置可以获取焦点
        mPopupWindow.setFocusable(true);
        // 设置可以触摸弹出框以外的区域
        mPopupWindow.setOutsideTouchable(true);
        // 更新popupwindow的状态
        mPopupWindow.update();


        mPopupWindow.setFocusable(true);
        // A transparent background is set together with setOutsideTouchable. On older platform
        // versions a PopupWindow only reacts to outside touches when it has a background drawable.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // view_top is a region of the popup itself. The popup is already showing whenever this
        // listener fires, so calling showPopupWindow here dismisses it.
        controlDetailsPup.findViewById(R.id.view_top)
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showPopupWindow();
                    }
                });
    }

    /**
     * Toggles the popup, showing it anchored to the bottom when hidden and dismissing it when
     * shown. The header button and view_top both use it.
     */
    public void showPopupWindow() {
        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(controlDetailsPup, Gravity.BOTTOM, 0, 0);
        } else {
            mPopupWindow.dismiss();
        }
    }

    /**
     * The popup is dismissed first, so any button tap closes the menu before its action runs.
     */
    @Override
    public void onClick(View v) {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        switch (v.getId()) {
            case R.id.iv_switch:
                String text = switchTextView.getText().toString();
                // Turning the switch off hides the schedule and immediately starts the turn-off
                // chain for the device's own MAC. Turning it back on only restores the UI and
                // sends no request.
                if (text.equals(getResources().getString(R.string.control_on))) {
                    switchImageView.setImageResource(R.drawable.control_switch_off);
                    switchTextView.setText(R.string.control_off);
                    timelistview.setVisibility(View.GONE);
                    trunOffDeviceControl(mDevice.getDevicemac());
                } else if (text.equals(getResources().getString(
                        R.string.control_off))) {
                    switchImageView.setImageResource(R.drawable.control_switch_on);
                    switchTextView.setText(R.string.control_on);
                    timelistview.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_edit:
                // The edit screen expects a list of devices, so this device is wrapped as the only
                // element of an ArrayList under "toControledDeviceList".
                Intent intent = new Intent(this, EditorControlModeActivity.class);
                List<MasterControlDevice> list = new ArrayList<MasterControlDevice>();
                list.add(mDevice);
                intent.putExtra("toControledDeviceList",
                        (Serializable) list);
                startActivity(intent);
                break;
            case R.id.btn_delete:
                // Delete asks for confirmation. Only the positive button shows the loading state
                // and starts the same turn-off chain as the switch.
                AppBasicDialog.Builder builder = new AppBasicDialog.Builder(ControlDetailsActivity.this, Boolean.valueOf(false));
                builder.setMessage(R.string.con_del_control);
                builder.setTitle(R.string.logo_alert);
                builder.setNegativeButton(R.string.cloud_no, new DismissDialog());
                builder.setPositiveButton(R.string.cloud_sure,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                                RestUtil.dataLoading(
                                        topDefaultCenterTitle,
                                        R.string.control_details,
                                        mProgressBar,
                                        1);
                                trunOffDeviceControl(mDevice.getDevicemac());
                            }
                        });
                builder.create().show();

                break;
            case R.id.btn_declear:
                // The popup was already dismissed at the top of this method, so this check finds
                // it closed.
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                break;
            default:
                break;
        }


    }

    /**
     * Touches that reach the activity close any open popup before normal handling continues.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        return super.onTouchEvent(event);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the popup when the screen returns to the foreground, for example after the edit
        // screen.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Requests the schedule template named templateName. The engine is given pm as plain JSON
     * text, while HTTP sends pm Base64-encoded from its UTF-8 bytes inside json's "Parameter"
     * field. A JSONException while building the objects is only logged, and the request is still
     * sent with whatever fields were set.
     */
    public void getDeviceTimeInfo(final String templateName) {
        JSONObject json = new JSONObject();
        JSONObject pm = new JSONObject();
        try {
            json.put("token", token);
            json.put("MAC", mac);
            json.put("clientId", clientId);
            pm.put("CmdType", "GET_PARENTAL_CTRL_TEMPLATE");
            pm.put("SequenceId", SecurityUtils.getSequenceId());
            pm.put("Name", templateName);
            json.put("Parameter", Base64.encode(pm.toString().getBytes(Charset.forName("UTF-8"))));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        if (engine != null) {
            engine.simpleControlONT(pm.toString(), RestUtil.Params.GETDEVICETIMEINFO);
        } else {
            HttpProxy.getInstance().get(new SoftReference<Context>(this),
                    TAG, "rest/TransmissionOnt?", json, null, new HttpResponse<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // An empty reply object counts as a failure and shows a retry view
                            // that repeats the same request.
                            if(response.length()==0){
                                loadErrorRetry(new OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        getDeviceTimeInfo(templateName);
                                    }
                                }, R.string.getdatafailed);
                            }else{
                                String errorCode = RestUtil.getErrorCode(response);
                                // Error code "0" means the request succeeded. The payload is then
                                // taken from "return_Parameter", Base64-decoded and read as UTF-8
                                // JSON text.
                                if ("0".equals(errorCode)) {
                                    try {
                                        String returnParameter = JsonUtil.getParameter(response,
                                                "return_Parameter");
                                        String strResponse = new String(Base64.decode(returnParameter),Charset.forName("UTF-8"));

                                        // A parse failure jumps to the catch block, which shows
                                        // the retry view and returns early, so loadSucceed only
                                        // runs after a complete parse.
                                        getDeviceTimeInfoResult(strResponse);
                                    } catch (JSONException e) {
                                        Logger.error(TAG, "", e);
                                        RestUtil.dataLoading(topDefaultCenterTitle, R.string.control_details,
                                                mProgressBar, 3);
                                        loadErrorRetry(new OnClickListener() {

                                            @Override
                                            public void onClick(View view) {
                                                getDeviceTimeInfo(templateName);
                                            }
                                        }, R.string.getdatafailed);
                                        return;
                                    }
                                    RestUtil.dataLoading(topDefaultCenterTitle, R.string.control_details,
                                            mProgressBar, 3);
                                    loadSucceed();
                                } else {
                                    RestUtil.dataLoading(
                                            topDefaultCenterTitle,
                                            R.string.control_details,
                                            mProgressBar,
                                            3
                                    );
                                    // For a non-zero error code, the retry view shows the message
                                    // that ErrorCode maps to that code.
                                    loadErrorRetry(new OnClickListener() {

                                        @Override
                                        public void onClick(View view) {
                                            getDeviceTimeInfo(templateName);
                                        }
                                    }, ErrorCode.getErrorMsg(errorCode));

                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(Exception error) {
                            RestUtil.dataLoading(topDefaultCenterTitle, R.string.control_details,
                                    mProgressBar, 3);
                            // Transport failures show the network-error text, with the same retry
                            // action.
                            loadErrorRetry(new OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    getDeviceTimeInfo(templateName);
                                }
                            }, R.string.networkerror);
                        }
                    }
            );
        }
    }

    /**
     * Parses the decoded template. It stores the raw text in mDevice, rebuilds listItems from
     * "Duration", rebinds the list, and then reads the URL filter fields. Any missing required key
     * throws JSONException after the earlier steps have already run, so rows shown before the
     * failure stay on screen.
     */
    private void getDeviceTimeInfoResult(String strResponse) throws JSONException {
        JSONObject responseParameter = new JSONObject(
                strResponse);
        JSONArray arr = responseParameter
                .getJSONArray("Duration");
        mDevice.setTemplateContent(strResponse);
        // Cleared first so that a retried or repeated load replaces the rows instead of appending
        // to them.
        listItems.clear();
        for (int i = 0; i < arr.length(); i++) {
            Map<String, String> map = new HashMap<String, String>();
            String startTime = JsonUtil.getParameter(arr.getJSONObject(i), "StartTime");
            String endTime = JsonUtil.getParameter(arr.getJSONObject(i), "EndTime");
            String repeatDay = JsonUtil.getParameter(arr.getJSONObject(i), "RepeatDay");
            if (!StringUtils.isEmpty(repeatDay)) {
                // RepeatDay is a comma list of numbers 1 to 7 for Monday through Sunday. For
                // "1,3,7", day becomes " Mon Wed Sun" in the localized names, and substring(1)
                // removes the leading space. Numbers outside 1 to 7 add nothing, so a list made
                // only of such values gives "".
                String[] days = repeatDay.split(",");
                StringBuffer day = new StringBuffer();
                for (int j = 0; j < days.length; j++) {
                    switch (Integer.valueOf(days[j])) {
                        case 1:
                            day.append(' ');
                            day.append(getResources().getString(R.string.monday));
                            break;
                        case 2:
                            day.append(' ');
                            day.append(getResources().getString(R.string.tuesday));
                            break;
                        case 3:
                            day.append(' ');
                            day.append(getResources().getString(R.string.wednesday));
                            break;
                        case 4:
                            day.append(' ');
                            day.append(getResources().getString(R.string.thursday));
                            break;
                        case 5:
                            day.append(' ');
                            day.append(getResources().getString(R.string.friday));
                            break;
                        case 6:
                            day.append(' ');
                            day.append(getResources().getString(R.string.saturday));
                            break;
                        case 7:
                            day.append(' ');
                            day.append(getResources().getString(R.string.sunday));
                            break;
                    }
                }
                map.put("week", day.length() > 0 ? day.toString().substring(1) : "");
            }
            // Start and end times are stored as received, without any parsing.
            map.put("start", startTime);
            map.put("end", endTime);
            listItems.add(map);
        }
        // A new adapter is bound using the application context, and the list height is recomputed
        // now that listItems holds the parsed rows.
        timelistview = (ListView) findViewById(R.id.control_list);
        sp = new MyAdapter(getApplicationContext());
        timelistview.setAdapter(sp);
        Util.setListViewHeight(timelistview);
        mDevice.setDuration(listItems);
        sp.notifyDataSetChanged();
        // the policy value is unused, but a missing field still fails the parse
        responseParameter.getString("UrlFilterPolicy");
        String filterString;
        // The menu becomes usable here, after the durations are parsed but before the filter
        // fields are read.
        topDefaultRightButton.setVisibility(View.VISIBLE);
        JSONArray arrList = responseParameter.getJSONArray("UrlFilterList");
        // An empty UrlFilterList means any-mode. In that case setUrlFilterList is not called, so
        // mDevice keeps whatever list it already held.
        if (arrList.length() == 0) {
            filterString = FILTER_ANY_MODE;
            netModeName.setText(R.string.any_mode);
        } else {
            filterString = FILTER_GREEN_MODE;
            netModeName.setText(getString(R.string.green_mode) + getString(R.string.greennet));
            ArrayList<String> urlList = new ArrayList<String>();
            for (int j = 0; j < arrList.length(); j++) {
                // Each entry is cast to String, so every UrlFilterList element must be a JSON
                // string.
                urlList.add((String) arrList.get(j));
            }
            mDevice.setUrlFilterList(urlList);
        }
        mDevice.setFilterType(filterString);
        // Filtering counts as enabled only when UrlFilterEnable is exactly "1". A missing key
        // throws JSONException.
        mDevice.setFilterEnable(responseParameter.getString("UrlFilterEnable").equals("1"));
    }

    // 判断模板是否被使用
    private void judgeTemplateused() {
        // Every failure path here, whether an empty reply, a non-"0" error code, a parse error or
        // a network error, still posts GET_DATA, so the screen is left even when the check could
        // not run. Engine replies use GETCONTROLDEVICELIST.
        JSONObject json = new JSONObject();
        // This parameter is Base64-encoded through SecurityUtils.encodeBase64 on the string
        // itself, unlike the other requests, which encode UTF-8 bytes with Base64.encode.
        JSONObject parameter = new JSONObject();
        try {
            parameter.put("CmdType", "GET_ATTCH_PARENTAL_CTRL");
            parameter.put("SequenceId", SecurityUtils.getSequenceId());
            JSONArray devMac = new JSONArray();
            devMac.put("");
            parameter.put("MAC", devMac);
            json.put("token", token);
            json.put("clientId", clientId);
            json.put("MAC", mac);
            json.put("Parameter", SecurityUtils.encodeBase64(parameter
                    .toString()));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }

        if (engine != null) {
            engine.simpleControlONT(parameter.toString(), RestUtil.Params.GETCONTROLDEVICELIST);
        } else {
            HttpProxy.getInstance().get(new SoftReference<Context>(this),
                    TAG, "rest/TransmissionOnt?", json, null, new HttpResponse<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            if(response.length()!=0){
                                String errorCode = RestUtil.getErrorCode(response);
                                if ("0".equals(errorCode)) {
                                    String strResponse;
                                    try {
                                        strResponse = new String(Base64.decode(JsonUtil.getParameter(response,
                                                "return_Parameter")), Charset.forName("UTF-8"));
                                        // On success, judgeTemplateResult itself either starts the
                                        // delete or posts GET_DATA.
                                        judgeTemplateResult(strResponse);
                                    } catch (JSONException e) {
                                        handler.sendEmptyMessage(GET_DATA);
                                    }
                                } else {
                                    handler.sendEmptyMessage(GET_DATA);
                                }   
                            }else{
                                handler.sendEmptyMessage(GET_DATA);
                            }
                        }

                        @Override
                        public void onErrorResponse(Exception error) {
                            handler.sendEmptyMessage(GET_DATA);
                        }
                    }
            );
        }
    }

    /**
     * Collects every "TemplateName" from "TemplateNameList" and checks whether this device's
     * template is among them. For example, with a list of A and B and a template named C, the
     * template is deleted. With a template named A, GET_DATA is posted straight away. An entry
     * without TemplateName throws JSONException.
     */
    private void judgeTemplateResult(String strResponse) throws JSONException {
        JSONObject json = new JSONObject(strResponse);
        JSONArray arr = json.getJSONArray("TemplateNameList");
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject template = arr.getJSONObject(i);
            list.add(template.getString("TemplateName"));
        }
        if(!list.contains(mDevice.getTemplateName())){
            deleteTemplate();
        }else{
            handler.sendEmptyMessage(GET_DATA);
        }
    }

    /**
     * GET_DATA is posted after the reply whatever its outcome, so a failed delete still navigates
     * back. Engine replies use DELETEDEVICETEMPLATE.
     */
    public void deleteTemplate() {
        // Deletes the template named in mDevice by its name. The outer fields are the same as in
        // the other requests.
        JSONObject json = new JSONObject();
        JSONObject pm = new JSONObject();
        try {
            json.put("token", token);
            json.put("MAC", mac);
            json.put("clientId", clientId);
            pm.put("CmdType", "DEL_PARENTAL_CTRL_TEMPLATE");
            pm.put("Name", mDevice.getTemplateName());
            pm.put("SequenceId", SecurityUtils.getSequenceId());
            json.put("Parameter", Base64.encode(pm.toString().getBytes(Charset.forName("UTF-8"))));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        if (engine != null) {
            engine.simpleControlONT(pm.toString(), RestUtil.Params.DELETEDEVICETEMPLATE);
        } else {
            HttpProxy.getInstance().get(new SoftReference<Context>(this),
                    TAG, "rest/TransmissionOnt?", json, null, new HttpResponse<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            String errorCode = RestUtil.getErrorCode(response);
                            if ("0".equals(errorCode)) {
                                String strResponse = null;
                                try {
                                    // This reply is decoded with SecurityUtils.decodeBase64, while
                                    // the other handlers decode it with Base64.decode and UTF-8.
                                    strResponse = SecurityUtils.decodeBase64(JsonUtil.getParameter(response,
                                            "return_Parameter"));
                                    deleteTemplateResult(strResponse);
                                } catch (JSONException e) {
                                    Logger.error(TAG, "", e);
                                }
                            }else{
                                Logger.debug(TAG, "errorCode = "+errorCode);
                            }
                            handler.sendEmptyMessage(GET_DATA);
                        }

                        @Override
                        public void onErrorResponse(Exception error) {
                            handler.sendEmptyMessage(GET_DATA);
                        }
                    }
            );
        }
    }

    /**
     * Reports the delete outcome from "Status". "0" only writes a debug log, "1" shows the
     * delete-failed toast, and any other value does nothing.
     */
    private void deleteTemplateResult(String strResponse) throws JSONException {
        JSONObject json = new JSONObject(strResponse);
        String status = JsonUtil.getParameter(json, "Status");
        if (STATUS_OK.equals(status)) {
            Logger.debug(TAG, "delete Success!");
        } else if (STATUS_FAIL.equals(status)) {
            ToastUtil.show(getApplicationContext(), R.string.delete_failed);
            Logger.debug(TAG, "delete Failed!");
        }
    }

    // 关闭设备上网控制功能
    public void trunOffDeviceControl(String devMac) {
        // Both the switch and the delete button start the same chain. This request detaches the
        // template from devMac, judgeTemplateused then lists the templates still attached,
        // deleteTemplate runs only if this one is no longer listed, and GET_DATA finally leaves
        // the screen. Only this request passes retryPolicy; the others pass null. Engine replies
        // use TURNOFFDEVICECONTROL.
        JSONObject json = new JSONObject();
        // pm carries the SET_ATTCH_PARENTAL_CTRL command for the device MAC in devMac, while json
        // carries the stored credentials and the encoded pm.
        JSONObject pm = new JSONObject();
        try {
            json.put("token", token);
            json.put("MAC", mac);
            json.put("clientId", clientId);
            pm.put("CmdType", "SET_ATTCH_PARENTAL_CTRL");
            pm.put("TemplateName", " ");
            pm.put("SequenceId", SecurityUtils.getSequenceId());
            pm.put("MAC", devMac);
            json.put("Parameter",Base64.encode(pm.toString().getBytes(Charset.forName("UTF-8"))));

        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        if (engine != null) {
            engine.simpleControlONT(pm.toString(), RestUtil.Params.TURNOFFDEVICECONTROL);
        } else {
            HttpProxy
                    .getInstance()
                    .get(new SoftReference<Context>(this),
                            TAG, "rest/TransmissionOnt?", json, retryPolicy,
                            new HttpResponse<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject resObject) {
                                    // Any non-zero error code shows its mapped message and resets
                                    // the loading state, and the chain stops at this step.
                                    String errorCode = RestUtil.getErrorCode(resObject);
                                    if ("0"
                                            .equals(errorCode)) {
                                        try {
                                            String returnParams = JsonUtil.getParameter(resObject, "return_Parameter");
                                            String strResponse = new String(Base64.decode(returnParams),Charset.forName("UTF-8"));

                                            // Only a decoded reply that parses continues the
                                            // chain. A parse failure shows the delete-failed toast
                                            // and resets the loading state.
                                            turnOffControlResult(strResponse);
                                        } catch (JSONException e) {
                                            RestUtil.dataLoading(topDefaultCenterTitle,
                                                    R.string.control_details, mProgressBar, 3);
                                            Toast.makeText(getApplicationContext(),R.string.delete_fail,Toast.LENGTH_SHORT).show();
                                        }

                                    } else {
                                        Toast.makeText(getApplicationContext(), ErrorCode.getErrorMsg(errorCode),Toast.LENGTH_SHORT).show();
                                        RestUtil.dataLoading(topDefaultCenterTitle,
                                                R.string.control_details, mProgressBar, 3);

                                    }
                                }

                                @Override
                                public void onErrorResponse(Exception error) {
                                    RestUtil.dataLoading(topDefaultCenterTitle, R.string.control_details,
                                            mProgressBar, 3);

                                    Toast.makeText(getApplicationContext(), R.string.networkerror, Toast.LENGTH_SHORT).show();

                                }
                            }

                    );
        }
    }

    /**
     * Continues to judgeTemplateused only when "Status" is "0". Any other value resets the loading
     * state, shows the delete-failed toast and ends the chain.
     */
    private void turnOffControlResult(String strResponse) throws JSONException {
        JSONObject json = new JSONObject(strResponse);
        String status = JsonUtil.getParameter(json, "Status");
        if (STATUS_OK.equals(status)) {
            judgeTemplateused();
        } else {
            RestUtil.dataLoading(topDefaultCenterTitle, R.string.control_details, mProgressBar,
                    3);
            Toast.makeText(getApplicationContext(), R.string.delete_fail, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Holds the row views that getView looks up once and stores as the row's tag, so that reused
     * rows skip findViewById.
     */
    static class ViewHolder {
        public TextView id;
        public TextView start;
        public TextView end;
        public TextView week;
        public ImageView deleteImg;
    }

    /**
     * Reads listItems from the enclosing activity directly, so any change to that list shows up on
     * the next notifyDataSetChanged. getItem and getItemId both return the position and not the
     * row map.
     */
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return listItems.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            for (int i = 0; i < getCount(); i++) {
                ViewHolder holder = null;
                if (convertView == null) {
                    holder = new ViewHolder();
                    // A row is inflated only when no recycled view is given. Otherwise the cached
                    // holder is taken from the view's tag.
                    convertView = mInflater.inflate(R.layout.item_opennet_time, null);

                    holder.id = (TextView) convertView.findViewById(R.id.masterid);
                    holder.start = (TextView) convertView.findViewById(R.id.masterstart);
                    holder.end = (TextView) convertView.findViewById(R.id.masterend);
                    holder.week = (TextView) convertView.findViewById(R.id.masterdate);
                    holder.deleteImg = (ImageView) convertView.findViewById(R.id.masdelete);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Each text is taken from the row map by key. A key the map lacks gives null.
                holder.id.setText(listItems.get(position).get("id"));
                holder.start.setText(listItems.get(position).get("start"));
                holder.end.setText(listItems.get(position).get("end"));
                holder.week.setText(listItems.get(position).get("week"));
                // Rows on this screen never show the delete icon.
                holder.deleteImg.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    /**
     * GET_DATA ends every chain. It returns to MasterControlActivity with CLEAR_TOP, which drops
     * this screen from the stack, and it shows the delete-successful toast on every path that
     * reaches it, whether or not the template itself was deleted. The RestUtil.Params codes below
     * are engine replies whose obj is the reply JSON as a String, and GET_DATA = 1 must not
     * collide with them.
     */
    @Override
    public void callBack(Message msg) {
        // GET_DATA comes from this activity's own request chain. Every other case is an engine
        // reply whose obj holds the reply JSON text.
        switch (msg.what) {
            case GET_DATA:
                // The title is switched to the parental-control string before leaving for the list
                // screen.
                RestUtil.dataLoading(topDefaultCenterTitle, R.string.parent_ctrl, mProgressBar,
                        3);
                Toast.makeText(getApplicationContext(), R.string.delete_successful,
                        Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), MasterControlActivity.class);
                // With CLEAR_TOP, an existing MasterControlActivity instance in the task is
                // brought forward and every activity above it, this one included, is finished.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("setFlag",
                        MasterControlActivity.getSetFlag());
                startActivity(intent);
                break;
            // As with the HTTP path, GET_DATA is posted after the delete reply is handled,
            // whatever its status.
            case RestUtil.Params.DELETEDEVICETEMPLATE:
                String deleteDevice = (String) msg.obj;
                try {
                    deleteTemplateResult(deleteDevice);
                } catch (JSONException e1) {
                    Logger.error(TAG, "", e1);
                }
                handler.sendEmptyMessage(GET_DATA);
                break;
            case RestUtil.Params.GETDEVICETIMEINFO:
                String deviceTimeInfo = (String) msg.obj;
                try {
                    // loadSucceed runs only when the whole reply parses. A parse failure only
                    // writes a log entry and shows no retry view.
                    getDeviceTimeInfoResult(deviceTimeInfo);
                    loadSucceed();
                } catch (JSONException e1) {
                    Logger.error(TAG, "", e1);
                }
                break;
            case RestUtil.Params.GETCONTROLDEVICELIST:
                String controlDevice = (String) msg.obj;
                try {
                    // judgeTemplateResult either deletes or posts GET_DATA. On a parse failure
                    // only a log entry is written and no further step follows.
                    judgeTemplateResult(controlDevice);
                } catch (JSONException e1) {
                    Logger.error(TAG, "", e1);
                }
                break;
            case RestUtil.Params.TURNOFFDEVICECONTROL:
                String turnOffDevice = (String) msg.obj;
                try {
                    // A parse failure here gives the same feedback as the HTTP turn-off path,
                    // resetting the loading state and showing the delete-failed toast.
                    turnOffControlResult(turnOffDevice);
                } catch (JSONException e1) {
                    Logger.error(TAG, "", e1);
                    RestUtil.dataLoading(topDefaultCenterTitle, R.string.control_details,
                            mProgressBar, 3);
                    Toast.makeText(getApplicationContext(), R.string.delete_fail,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

}
