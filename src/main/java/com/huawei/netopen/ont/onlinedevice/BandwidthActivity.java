/*
 * Lists the downstream bandwidth limits of devices attached to the home gateway and lets the user
 * change one device's maximum. On create it reads the limits, either through the near-end engine
 * or through HTTP. getDeviceBandwidthResultCommon scales the values and stores them in itemsInfo.
 * Then getDeviceName fetches names, and getDeviceNameResultCommon turns itemsInfo and the names
 * into bandItemList for the list adapter. Engine replies come back through callBack. HTTP replies
 * come through the inline HttpResponse callbacks. A row tap opens a dialog whose value
 * setDevBandwidth sends, and the back key returns the target device's limit to the caller.
 */
package com.huawei.netopen.ont.onlinedevice;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources.NotFoundException;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.BaseHandler.BaseHandlerCallBack;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.adapter.BandwidthAdapter;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.BandwidthItem;
import com.huawei.netopen.common.entity.DeviceInfo;
import com.huawei.netopen.common.entity.DeviceItem;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp.HttpResponse;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.device.DeviceCache;
import com.huawei.netopen.ont.ontnearendengine.OntNearEndControlEngine;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.speedup.OneKeySpeedActivity;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BandwidthActivity extends UIActivity implements BaseHandlerCallBack {

    /**
     * Number of rows the adapter shows at first. The scroll listener grows this count as the user
     * reaches the end of the list.
     */
    private static final int COUNT = 8;

    private static final String TAG = BandwidthActivity.class.getName();

    /**
     * Passed to the near-end engine, which replies through it, so engine results arrive in
     * callBack on this activity.
     */
    private BaseHandler<BaseHandlerCallBack> hander;

    private TextView topCenterTitle;

    private View topDefault;

    private ImageView topRightBtn;

    private ImageView topLeftBtn;

    private ProgressBar proBar;

    private BandwidthAdapter bandwidthadapter;

    /**
     * Bandwidth entries after scaling and addKey. getDeviceNameResultCommon reads this array, so
     * the bandwidth step must finish before the name step builds rows.
     */
    private JSONArray itemsInfo;

    private ListView lvAllocateBandWidthDevices;

    private TextView tvBandWidthTotal;

    private TextView bandWidthRightBtn;

    private OntNearEndControlEngine engine;

    /**
     * MAC of the device the page was opened for. It defaults to "" and is never null, because
     * later code calls mac.equalsIgnoreCase on it.
     */
    private String mac = "";

    /**
     * Shown in the header and copied into every entry as DsInternetBandwidth. It becomes "" when
     * the intent lacks it.
     */
    private String totalbandwidth = null;

    private String name = null;

    private List<DeviceInfo> deviceNameList = new ArrayList<DeviceInfo>();

    /**
     * Rows behind the adapter. The target device comes first, then a type-1 title row without a
     * MAC, then the other devices. Its indices are the positions used by clicks, the dialog and
     * the set-result updates.
     */
    private List<BandwidthItem> bandItemList = new ArrayList<BandwidthItem>();

    /**
     * itemsInfo after handleDevName has added hardware type, power level and cached names. It is
     * rebuilt on each name load.
     */
    JSONArray itemsInfoArray = new JSONArray();

    /**
     * Rows for devices other than the target. They are gathered in one pass and appended after the
     * title row.
     */
    private List<BandwidthItem> otherDev;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bandwidth);
        // The handler must exist before the engine is built, since the engine is given it.
        hander = new BaseHandler<BaseHandlerCallBack>(this);

        // A null engine means every request in this class goes over HTTP instead of the near-end
        // channel.
        if (Util.isNear(this)) {
            engine = new OntNearEndControlEngine(this, hander);
        }
        init();
        // Puts the page into its loading state. loadSucceed after names load, or loadErrorRetry on
        // a failure, ends that state.
        startLoad(R.id.bandwidth_returnID, null);
        // Starts the chain with an empty MAC array. The retry handler uses the same request.
        getDevBandwidth(new JSONArray());
    }

    private void init() {
        Intent intent = getIntent();
        if (intent != null) {
            // The fallback to "" keeps mac non-null for the equalsIgnoreCase calls later on.
            mac = intent.getStringExtra("devMac") != null ? intent.getStringExtra("devMac") : "";
            totalbandwidth =
                    intent.getStringExtra("totalBand") != null ? intent.getStringExtra("totalBand")
                            : "";
            // May stay null. It is only copied onto rows as a display name.
            name = intent.getStringExtra("name");
        }

        topDefault = findViewById(R.id.bandwidth_returnID);
        topCenterTitle = (TextView) topDefault.findViewById(R.id.topdefault_centertitle);
        topCenterTitle.setText(R.string.WbandRateTitle);
        proBar = (ProgressBar) topDefault.findViewById(R.id.top_progressBar);

        topLeftBtn = (ImageView) topDefault.findViewById(R.id.topdefault_leftbutton);
        topLeftBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The result intent must be set before finish so the caller receives the current
                // limit.
                doBackKeyResult();
                finish();
            }
        });

        topRightBtn = (ImageView) topDefault.findViewById(R.id.topdefault_rightbutton);
        topRightBtn.setVisibility(View.GONE);

        RestUtil.dataLoading(topCenterTitle,
                R.string.setbandwidth,
                proBar,
                3);

        tvBandWidthTotal = (TextView) findViewById(R.id.tv_bandwidth_total);
        tvBandWidthTotal.setText(totalbandwidth);
        lvAllocateBandWidthDevices =
                (ListView) findViewById(R.id.lv_allocate_bandwidth_devices);
        lvAllocateBandWidthDevices.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Shows more rows once scrolling stops on the last visible row and the adapter
                // shows fewer than bandItemList holds. For example, with 20 rows and 8 shown,
                // stopping on row 7 calls addCount.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                    && view.getLastVisiblePosition() == view.getCount() - 1
                    && view.getCount() < bandItemList.size()) {
                    bandwidthadapter.addCount();
                    bandwidthadapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
            }
        });

        lvAllocateBandWidthDevices.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 is the title row inserted after the target row. It has no MAC or
                // limit, so no dialog opens for it.
                if (1 == position) {
                    lvAllocateBandWidthDevices.setClickable(false);
                }
                else {
                    lvAllocateBandWidthDevices.setClickable(true);
                    // The row's MAC and current maximum go to the dialog. The position is kept so
                    // the success path can update this same row.
                    String mac = String.valueOf(bandItemList.get(position).getMAC());
                    String max = String.valueOf(bandItemList.get(position).getInitMax());
                    showModifyBandDialog(max, mac, position);
                }
            }

        });

        bandWidthRightBtn = (TextView) findViewById(R.id.bandwidth_rightbtn);
        bandWidthRightBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), OneKeySpeedActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the GET_ATTACH_DEVICE_BANDWIDTH_EX command. Over HTTP it is Base64-wrapped inside an
     * envelope with the stored gateway MAC, clientId and token. In near mode the plain command
     * string goes to the engine, and the reply arrives in callBack as GETBINDWIDTH.
     */
    private void getDevBandwidth(JSONArray mac) {
        JSONObject json = new JSONObject();
        JSONObject obj = new JSONObject();
        try {
            obj.put("CmdType", "GET_ATTACH_DEVICE_BANDWIDTH_EX");
            obj.put("SequenceId", SecurityUtils.getSequenceId());
            obj.put("MAC", mac);
            json.put("MAC", BaseSharedPreferences.getString("mac"));
            json.put("clientId", BaseSharedPreferences.getString("clientId"));
            json.put("token", BaseSharedPreferences.getString("token"));
            // The envelope is built before the mode check, but only the HTTP path uses it. The
            // engine gets obj unencoded.
            json.put("Parameter", SecurityUtils.encodeBase64(obj.toString()));
            if (engine != null) {
                obj.put("MAC", mac);
                engine.simpleControlONT(obj.toString(), RestUtil.Params.GETBINDWIDTH);
                return;
            }
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        // An empty response object counts as a failure and offers a retry. Any other response goes
        // to getDevBandwidthResult for errCode checking.
        HttpProxy.getInstance()
                .get(new SoftReference<Context>(this),
                        TAG,
                        "rest/TransmissionOnt?",
                        json,
                        null,
                        new HttpResponse<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    if (response.length() == 0) {
                                        getDevBandwidthShowError(getString(R.string.getbandwidthfailed));
                                    }
                                    else {
                                        getDevBandwidthResult(response);
                                    }
                                }
                                catch (NotFoundException e) {
                                    Logger.error(TAG, "", e);
                                }

                            }

                            @Override
                            public void onErrorResponse(Exception error) {
                                // Resets the title and progress bar before the retry view appears,
                                // as the success path does.
                                RestUtil.dataLoading(topCenterTitle,
                                        R.string.setbandwidth,
                                        proBar,
                                        3);
                                getDevBandwidthShowError(getString(R.string.networkerror));
                            }

                        });
    }

    /**
     * Accepts the reply only when errCode is "0" and return_Parameter is present. Then it
     * Base64-decodes and parses the inner JSON. Otherwise it maps the error code to a message and
     * shows it with a retry.
     */
    private void getDevBandwidthResult(JSONObject json) {
        RestUtil.dataLoading(topCenterTitle,
                R.string.setbandwidth,
                proBar,
                3);
        if ("0".equals(JsonUtil.getParameter(json, "errCode"))
            && json.has("return_Parameter")) {
            try {
                JSONObject jsonPara = new JSONObject(SecurityUtils.decodeBase64(json.getString("return_Parameter")));
                getDeviceBandwidthResultCommon(jsonPara);
            }
            catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
        }
        else {
            String errCode = RestUtil.getErrorCode(json);
            getDevBandwidthShowError(ErrorCode.getErrorMsg(errCode));
        }
    }

    /**
     * Shared by the HTTP path after decoding and by the near-end reply, so both use the same inner
     * format with Status and Lists.
     */
    private void getDeviceBandwidthResultCommon(JSONObject jsonPara) throws JSONException {
        if ("0".equals(JsonUtil.getParameter(jsonPara, "Status"))) {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            if (jsonPara.has("Lists")) {
                jsonArray = new JSONArray(jsonPara.getString("Lists"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    // Integer division by 1000 turns the device values into the shown unit. For
                    // example, "20000" becomes "20" and "1500" becomes "1". setDevBandwidth
                    // multiplies by 1000 when sending.
                    String setMax =
                            String.valueOf(Integer.parseInt(object.getString("DsBandwidth"),
                                    10) / 1000);
                    object.put("DsBandwidth", setMax);
                    String setMin =
                            String.valueOf(Integer.parseInt(object.getString("DsGuaranteeBandwidth"),
                                    10) / 1000);
                    object.put("DsGuaranteeBandwidth", setMin);
                }
                // Adds an all-zero entry for the target device when the gateway has none. This way
                // its row and the title row always appear, and a zero maximum means no limit in
                // doBackKeyResult.
                if (!isDevSetBandwidth(mac, jsonArray)) {
                    jsonObject.put("MAC", mac);
                    jsonObject.put("UsBandwidth", "0");
                    jsonObject.put("DsBandwidth", "0");
                    jsonObject.put("UsGuaranteeBandwidth", "0");
                    jsonObject.put("DsGuaranteeBandwidth", "0");
                    jsonArray.put(jsonObject);
                }
                // Writes the total into each entry and seeds "name" with the uppercase MAC. Cache
                // or name-list data can replace that name later.
                itemsInfo = addKey(jsonArray, "DsInternetBandwidth", totalbandwidth, "name");
            }
            else {
                jsonObject.put("MAC", mac);
                jsonObject.put("UsBandwidth", "0");
                jsonObject.put("DsBandwidth", "0");
                jsonObject.put("UsGuaranteeBandwidth", "0");
                jsonObject.put("DsGuaranteeBandwidth", "0");
                jsonArray.put(jsonObject);
                itemsInfo = addKey(jsonArray, "DsInternetBandwidth", totalbandwidth, "name");
            }
            jsonArrayToNewArray(jsonArray, "MAC");
            // Names are requested only after itemsInfo is set, because building the rows needs
            // both.
            getDeviceName();
        }
        else {
            getDevBandwidthShowError(getString(R.string.getbandwidthfailed));
        }
    }

    /**
     * Retrying restarts from the bandwidth read, so both steps run again.
     */
    private void getDevBandwidthShowError(String errorMessage) {
        loadErrorRetry(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getDevBandwidth(new JSONArray());
            }
        }, errorMessage);
    }

    /**
     * Near mode asks the engine for names, and the reply arrives in callBack as
     * GETDEVICENAMEHANDLER. Otherwise HTTP is used with the stored credentials.
     */
    private void getDeviceName() {
        if (engine != null) {
            engine.simpleControlONT(null, RestUtil.Params.GETDEVICENAMEHANDLER);
        }
        else {
            JSONObject json = new JSONObject();
            try {
                json.put("clientId", BaseSharedPreferences.getString("clientId"));
                json.put("token", BaseSharedPreferences.getString("token"));
                json.put("MAC", BaseSharedPreferences.getString("mac"));
                json.put("familyID", BaseSharedPreferences.getString("familyID"));
                // An empty attach list is sent as its string form "[]", not as a JSON array.
                json.put("MACAttachList", new JSONArray().toString());
            }
            catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            HttpProxy.getInstance()
                    .get(new SoftReference<Context>(this),
                            TAG,
                            "rest/getOntDeviceAttachName?",
                            json,
                            null,
                            new HttpResponse<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        if (response.length() == 0) {
                                            getDeviceNameShowError(getString(R.string.getdatafailed));
                                        }
                                        else {
                                            // loadSucceed runs only when errCode is "0", so an
                                            // error shown by getDeviceNameResult stays visible.
                                            getDeviceNameResult(response);
                                            if ("0".equals(response.getString("errCode"))) {
                                                loadSucceed();
                                            }
                                        }
                                    }
                                    catch (NumberFormatException e) {
                                        Logger.error(TAG, "", e);
                                    }
                                    catch (JSONException e) {
                                        Logger.error(TAG, "", e);
                                    }
                                }

                                @Override
                                public void onErrorResponse(Exception error) {
                                    getDeviceNameShowError(getString(R.string.networkerror));
                                }
                            });
        }
    }

    /**
     * Retrying repeats only the name step. The itemsInfo from the earlier bandwidth read is
     * reused.
     */
    private void getDeviceNameShowError(String errorMessage) {
        loadErrorRetry(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getDeviceName();
            }
        }, errorMessage);
    }

    /**
     * errCode "0" leads to row building. Any other code shows its message with a name-only retry.
     * The title and progress reset runs in both cases.
     */
    private void getDeviceNameResult(JSONObject json) throws NumberFormatException, JSONException {
        if ("0".equals(json.getString("errCode"))) {
            getDeviceNameResultCommon(json);
        }
        else {
            String errCode = RestUtil.getErrorCode(json);
            getDeviceNameShowError(ErrorCode.getErrorMsg(errCode));
        }
        RestUtil.dataLoading(topCenterTitle,
                R.string.setbandwidth,
                proBar,
                3);
    }

    private void getDeviceNameResultCommon(JSONObject jsonObj) throws JSONException {
        // Near-end replies use "NameList" and "Name", while HTTP replies use "nameList" and
        // "name". Without the key no rows are built and the adapter stays unchanged.
        if (jsonObj.has(Util.isNear(this) ? "NameList" : "nameList")) {
            JSONArray jsonPara = new JSONArray(JsonUtil.getParameter(jsonObj,
                    Util.isNear(this) ? "NameList" : "nameList"));
            // Clearing first keeps a reload from duplicating rows. otherDev is recreated for the
            // same reason.
            bandItemList.clear();
            otherDev = new ArrayList<BandwidthItem>();
            List<DeviceItem> allDevList = DeviceCache.getAllDevice();
            itemsInfoArray = handleDevName(allDevList, itemsInfo);
            for (int i = 0; i < itemsInfoArray.length(); i++) {
                BandwidthItem bandItem = new BandwidthItem();
                JSONObject obj = itemsInfoArray.getJSONObject(i);
                bandItem.setIsSelected(false);
                bandItem.setMAC(JsonUtil.getParameter(obj, "MAC"));
                bandItem.setPrimaryHardwareType(JsonUtil.getParameter(obj, "PrimaryHardwareType"));
                // A cached device of type "AP" with the same MAC overrides the reported hardware
                // type. The first match ends the search.
                if (allDevList != null && !allDevList.isEmpty()) {
                    for (DeviceItem item : allDevList) {
                        DeviceInfo devInfo = item.getDevice();
                        if (!StringUtils.isEmpty(devInfo.getType())
                            && devInfo.getType().equals("AP")
                            && bandItem.getMAC().equalsIgnoreCase(devInfo.getMac())) {
                            bandItem.setPrimaryHardwareType("AP");
                            break;
                        }
                    }
                }
                bandItem.setType(0);
                bandItem.setName(JsonUtil.getParameter(obj, "name"));
                // Init and end values start equal. The dialog shows init max, and
                // bandwidthMinRange sums end min.
                bandItem.setInitMax(Integer.parseInt(JsonUtil.getParameter(obj, "DsBandwidth"), 10));
                bandItem.setInitMin(Integer.parseInt(JsonUtil.getParameter(obj,
                        "DsGuaranteeBandwidth"), 10));
                bandItem.setEndMax(Integer.parseInt(JsonUtil.getParameter(obj, "DsBandwidth"), 10));
                bandItem.setEndMin(Integer.parseInt(JsonUtil.getParameter(obj,
                        "DsGuaranteeBandwidth"), 10));
                // The target row and a type-1 title row are added as soon as the target is met.
                // That keeps them at indices 0 and 1 whatever the entry order.
                if (mac.equalsIgnoreCase(obj.optString("MAC"))) {
                    bandItem.setName(name);
                    bandItemList.add(bandItem);
                    BandwidthItem itemTitle = new BandwidthItem();
                    itemTitle.setType(1);
                    bandItemList.add(itemTitle);
                }
                else {
                    otherDev.add(bandItem);
                }
            }

            // The other devices follow the title row in their original order.
            bandItemList.addAll(otherDev);
            for (int j = 0; j < jsonPara.length(); j++) {
                DeviceInfo dev = new DeviceInfo();
                JSONObject nameObj = jsonPara.getJSONObject(j);
                dev.setMac(JsonUtil.getParameter(nameObj, "MAC"));
                dev.setName(JsonUtil.getParameter(nameObj, Util.isNear(this) ? "Name" : "name"));
                deviceNameList.add(dev);
            }

            // Only rows with a MAC are named, which skips the title row. When several name-list
            // entries match, the last one's name stays.
            for (BandwidthItem item : bandItemList) {
                if (item.getMAC() != null) {
                    for (DeviceInfo devInfo : deviceNameList) {
                        if (devInfo.getMac().equalsIgnoreCase(item.getMAC())) {
                            item.setName(name);
                        }
                        if (item.getType() == 0 && item.getMAC().equalsIgnoreCase(devInfo.getMac())) {
                            item.setName(devInfo.getName());
                        }
                    }
                }
            }

            // Names from the dual-band cache are applied last, so they take precedence over the
            // name list.
            dealDoubleDevName();
            // A new adapter is built on each load and starts again at COUNT visible rows.
            bandwidthadapter = new BandwidthAdapter(this, bandItemList);
            bandwidthadapter.setInitialCount(COUNT);
            lvAllocateBandWidthDevices.setAdapter(bandwidthadapter);
        }
    }

    /**
     * 刷新2.4G 5G设备名称
     */
    private void dealDoubleDevName() {
        // Each cached dual-band device names the first row with its MAC only. Entries without a
        // MAC are skipped.
        List<DeviceInfo> doubleDev = DeviceCache.getDoubleDevice();
        for (DeviceInfo deviceInfo : doubleDev) {
            if (null != deviceInfo.getMac()) {
                for (BandwidthItem item : bandItemList) {
                    if (deviceInfo.getMac().equalsIgnoreCase(item.getMAC())) {
                        item.setName(deviceInfo.getName());
                        break;
                    }
                }
            }
        }
    }

    /**
     * @param arr 入参JSONArray
     * @param key 与入参JSONArray数据一致的key
     * @return JSONArray
     */
    private JSONArray jsonArrayToNewArray(JSONArray arr, String key) {
        // Collects each entry's value for key in order. An entry without the key ends the loop
        // with a logged error, returning the values gathered so far.
        JSONArray result = new JSONArray();
        try {
            for (int i = 0; i < arr.length(); i++) {
                result.put(i, arr.getJSONObject(i).getString(key));
            }
        }
        catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        return result;
    }

    /**
     * @param arr 目标JSONArray
     * @param key 0: key名1，1:value1,2:key名2
     * @return
     */
    public JSONArray addKey(JSONArray arr, String... key) {
        // key[0] becomes a field set to key[1], and key[2] becomes a field set to the entry's
        // uppercase MAC, or "" without one. At least three keys are needed. The array is changed
        // in place and returned.
        try {
            for (int i = 0; i < arr.length(); i++) {
                arr.getJSONObject(i).put(key[0], key[1]);
                arr.getJSONObject(i)
                        .put(key[2], arr.getJSONObject(i).optString("MAC").toUpperCase(Locale.getDefault()));
            }
        }
        catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        return arr;
    }

    /*
     * 处理设备列表中的名称的显示
     * 
     * @param allDeviceList 设备列表
     * 
     * @param macArray mac地址数据
     */
    private JSONArray handleDevName(List<DeviceItem> allDeviceList, JSONArray macArray)
            throws JSONException {
        // With no cached devices, the entries keep the uppercase-MAC names from addKey.
        if (allDeviceList == null || allDeviceList.isEmpty()) {
            return macArray;
        }
        // For each entry the cache is scanned. A MAC match copies type and power level and, if the
        // cached name is not "", sets the name and stops. Each non-match writes the uppercase MAC
        // as name. For cache [A, B] where only B matches with name "TV", the name goes to the MAC
        // and then to "TV".
        for (int i = 0; i < macArray.length(); i++) {
            for (int j = 0; j < allDeviceList.size(); j++) {

                if (macArray.getJSONObject(i)
                        .get("MAC")
                        .toString()
                        .equalsIgnoreCase(allDeviceList.get(j).getDevice().getMac())) {
                    macArray.getJSONObject(i)
                            .put("PrimaryHardwareType",
                                    allDeviceList.get(j).getDevice().getPrimaryHardwareType());
                    macArray.getJSONObject(i)
                            .put("powerLevel", allDeviceList.get(j).getDevice().getPowerLevel());
                    if (!"".equalsIgnoreCase(allDeviceList.get(j).getDevice().getName())) {
                        macArray.getJSONObject(i)
                                .put("name", allDeviceList.get(j).getDevice().getName());
                        break;
                    }
                }
                else {
                    String newMac = macArray.getJSONObject(i)
                            .optString("MAC")
                            .toUpperCase(Locale.getDefault());
                    macArray.getJSONObject(i).put("name", newMac);
                }
            }

        }
        return macArray;
    }

    /**
     * @param bdiList BandwidthItem列表
     * @param mac 待设置的ONT的mac地址
     * @param total 家宽带因特网总下行带宽
     */
    public static int bandwidthMinRange(List<BandwidthItem> bdiList, String mac, int total) {
        // Sums the end minimums of all rows except the given MAC and the title rows, then
        // subtracts the sum from total. For example, total 100 with others at 20 and 30 gives 50.
        // Excluding type 1 matters because the title row has a null MAC and would otherwise pass
        // the MAC test.
        int otherTotal = 0;
        for (int i = 0; i < bdiList.size(); i++) {
            BandwidthItem bandwidthItem = bdiList.get(i);
            if (!mac.equalsIgnoreCase(bandwidthItem.getMAC()) && bandwidthItem.getType() != 1) {
                otherTotal += bandwidthItem.getEndMin();
            }
        }

        otherTotal = otherTotal > total ? total : total - otherTotal;
        otherTotal = otherTotal <= 0 ? 0 : otherTotal;
        return otherTotal;
    }

    /**
     * @param mac 设备mac地址
     * @param arr JSONArray
     * @return
     */
    public boolean isDevSetBandwidth(String mac, JSONArray arr) throws JSONException {
        // Matches MACs without regard to case. Every entry must have a "MAC" field, or a
        // JSONException is thrown.
        boolean status = false;
        for (int i = 0; i < arr.length(); i++) {
            String devMac = arr.getJSONObject(i).getString("MAC");
            if (mac.equalsIgnoreCase(devMac)) {
                return true;

            }
        }
        return status;
    }

    /*
     * 初始化家宽带设置页面宽带范围
     * 
     * @param jsonArray 带宽JSONArray
     * 
     * @param mac 待设置的ONTmac地址
     * 
     * @param total 家宽带因特网总下行带宽
     */
    public static int initBandwidthMinRange(JSONArray jsonArray, String mac, int total)
            throws JSONException {
        // Works like bandwidthMinRange but reads the raw entries, parsing DsGuaranteeBandwidth as
        // a decimal string. For example, total 100 with others "20" and "30" gives 50, and
        // anything at or below zero gives 0.
        int otherTotal = 0;
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            if (!mac.equalsIgnoreCase(jsonObject.getString("MAC"))) {
                otherTotal += Integer.parseInt(jsonObject.getString("DsGuaranteeBandwidth"), 10);
            }
        }
        otherTotal = total - otherTotal;
        otherTotal = otherTotal <= 0 ? 0 : otherTotal;
        return otherTotal;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A result with request code 1 carries a row position and new init max and min, defaulting
        // to 0. The row's init values and end min are updated, then the list is redrawn.
        if (1 == requestCode && resultCode == RESULT_OK) {
            Logger.debug(TAG, "requestCode is 1");
            int position = intent.getIntExtra("position", 0);
            int initMax = intent.getIntExtra("init_max", 0);
            int initMin = intent.getIntExtra("init_min", 0);
            bandItemList.get(position).setInitMax(initMax);
            bandItemList.get(position).setInitMin(initMin);
            bandItemList.get(position).setEndMin(initMin);
            BandwidthAdapter adapter =
                    (BandwidthAdapter) lvAllocateBandWidthDevices.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The edit field is prefilled with the row's current maximum. OK validates the text before
     * anything is sent.
     */
    private void showModifyBandDialog(String max, final String mac, final int position) {
        LayoutInflater factory = LayoutInflater.from(this);
        final AppBasicDialog dialog = new AppBasicDialog(this, R.style.appBasicDialog);
        final View view = factory.inflate(R.layout.dialog_bandwidth, null);
        dialog.addContentView(view,
                new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ((TextView) view.findViewById(R.id.set_totalband_tips)).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(R.string.confirm_set_maxwidth);
        ((EditText) view.findViewById(R.id.edit_bandwidth)).setText(max);
        ((EditText) view.findViewById(R.id.edit_bandwidth)).setHint(getString(R.string.please_set_maxwidth));
        ((Button) view.findViewById(R.id.positive_btn)).setText(R.string.dialog_OK);
        ((Button) view.findViewById(R.id.positive_btn)).setTextColor(getResources().getColor(R.color.linkhome_blue));
        ((Button) view.findViewById(R.id.positive_btn)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String down =
                        ((EditText) view.findViewById(R.id.edit_bandwidth)).getText()
                                .toString();
                // Empty input is rejected. Otherwise leading zeros are stripped, more than six
                // digits is rejected, and all zeros becomes "0". For example, "000250" becomes
                // "250", and "000" becomes "" and then "0".
                if ("".equals(down)) {
                    ToastUtil.show(BandwidthActivity.this, R.string.totalbandwidth_notnull);
                }
                else {
                    String band = down.replaceAll("^(0+)", "");
                    if (band.length() > 6) {
                        ToastUtil.show(BandwidthActivity.this, R.string.totalbandwidth_toolong);
                    }
                    else {
                        if (band.isEmpty()) {
                            band = "0";
                        }
                        // The dialog closes only after a request is sent. After a validation toast
                        // it stays open for correction.
                        setDevBandwidth(mac, band, position);
                        dialog.dismiss();
                    }
                }
            }
        });
        ((Button) view.findViewById(R.id.negative_btn)).setText(R.string.dialog_Cancle);
        ((Button) view.findViewById(R.id.negative_btn)).setTextColor(getResources().getColor(R.color.linkhome_blue));
        // Cancel only dismisses the dialog and sends nothing.
        OnClickListener buttonOnClickListener = new ButtonOnClickListener(dialog);
        ((Button) view.findViewById(R.id.negative_btn)).setOnClickListener(buttonOnClickListener);
        dialog.show();
    }

    /**
     * The six-digit cap keeps the scaling within int range, since 999999 * 1000 = 999,999,000. For
     * example, "20" becomes "20000". Only the downstream maximum is set; the other three limits
     * are sent as "0".
     */
    private void setDevBandwidth(final String mac, String max, final int position) {
        RestUtil.dataLoading(topCenterTitle,
                R.string.setbandwidth,
                proBar,
                1);
        JSONObject json = new JSONObject();
        JSONObject obj = new JSONObject();
        final String setMax = String.valueOf(Integer.parseInt(max, 10) * 1000);
        if (engine != null) {
            // In near mode the row position goes with the request so the SETBINDWIDTH
            // reply can find the row to update.
            String strs = engine.createNearEndParam(mac, setMax, position + "", "0");
            engine.simpleControlONT(strs, RestUtil.Params.SETBINDWIDTH);
        }
        else {
            try {
                obj.put("CmdType", "SET_ATTACH_DEVICE_BANDWIDTH");
                obj.put("SequenceId", SecurityUtils.getSequenceId());
                obj.put("MAC", mac);
                obj.put("UsGuaranteeBandwidth", "0");
                obj.put("DsGuaranteeBandwidth", "0");
                obj.put("UsBandwidth", "0");
                obj.put("DsBandwidth", setMax);
                json.put("clientId", BaseSharedPreferences.getString("clientId"));
                json.put("token", BaseSharedPreferences.getString("token"));
                json.put("MAC", BaseSharedPreferences.getString("mac"));
                json.put("Parameter", SecurityUtils.encodeBase64(obj.toString()));
            }
            catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            HttpProxy.getInstance()
                    .get(new SoftReference<Context>(this),
                            TAG,
                            "rest/TransmissionOnt?",
                            json,
                            null,
                            new HttpResponse<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // return_Parameter is decoded before the empty check. An empty
                                    // response still goes through the empty branch without using
                                    // the decoded value.
                                    String strResponse =
                                            JsonUtil.getParameter(response,
                                                    "return_Parameter");
                                    strResponse = SecurityUtils.decodeBase64(strResponse);
                                    JSONObject json;
                                    try {
                                        // An empty reply shows a toast and leaves the row
                                        // unchanged.
                                        if (response.length() == 0) {
                                            RestUtil.dataLoading(topCenterTitle,
                                                    R.string.setbandwidth,
                                                    proBar,
                                                    3);
                                            Toast.makeText(BandwidthActivity.this,
                                                    R.string.getdatafailed,
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                        else {
                                            // Passing false for isClearAll makes the success path
                                            // update the edited row.
                                            json = new JSONObject(strResponse);
                                            setDevBandwidthResult(json,
                                                    position,
                                                    setMax,
                                                    false);
                                        }
                                    }
                                    catch (NotFoundException e) {
                                        Logger.error(TAG, "", e);
                                    }
                                    catch (JSONException e) {
                                        Logger.error(TAG, "", e);
                                        // When the decoded text is not valid JSON, the message
                                        // comes from the outer response's error code.
                                        RestUtil.dataLoading(topCenterTitle,
                                                R.string.setbandwidth,
                                                proBar,
                                                3);
                                        ToastUtil.show(BandwidthActivity.this,
                                                ErrorCode.getErrorMsg(RestUtil.getErrorCode(response)));
                                    }
                                }

                                @Override
                                public void onErrorResponse(Exception error) {
                                    Logger.error(TAG, "", error);
                                    RestUtil.dataLoading(topCenterTitle,
                                            R.string.setbandwidth,
                                            proBar,
                                            3);
                                    Toast.makeText(BandwidthActivity.this,
                                            R.string.networkerror,
                                            Toast.LENGTH_SHORT).show();
                                }

                            });

        }

    }

    /**
     * Status "0" means success. A clear-all success only shows a toast. Otherwise the sent value
     * is scaled back by /1000 into the row's init max, so "20000" becomes 20. Any other status
     * shows the mapped error.
     */
    private void setDevBandwidthResult(JSONObject json, int position, String max, boolean isClearAll) throws JSONException {
        RestUtil.dataLoading(topCenterTitle,
                R.string.setbandwidth,
                proBar,
                3);
        if ("0".equals(JsonUtil.getParameter(json, "Status"))) {
            if (isClearAll) {
                ToastUtil.show(this, R.string.set_cancel);
            }
            else {
                ToastUtil.show(this, R.string.setBandwidthSuccess);
                bandItemList.get(position)
                        .setInitMax(Integer.valueOf(max).intValue() / 1000);
                bandwidthadapter.notifyDataSetChanged();
            }
        }
        else {
            String errCode = RestUtil.getErrorCode(json);
            Logger.debug(TAG, "Device band-width code:" + errCode);
            ToastUtil.show(this, ErrorCode.getErrorMsg(errCode));
        }
    }

    /**
     * Static nested class, so it holds only the dialog and no reference to the activity. A click
     * just dismisses that dialog.
     */
    private static class ButtonOnClickListener implements OnClickListener {
        private Dialog dialog;

        public ButtonOnClickListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    @Override
    public void callBack(Message msg) {
        switch (msg.what) {
        // The codes in these cases match those passed to engine.simpleControlONT:
        // GETDEVICENAMEHANDLER for names, GETBINDWIDTH for bandwidth reads and SETBINDWIDTH for
        // bandwidth writes. Changing one side without the other drops the reply.
        case RestUtil.Params.GETDEVICENAMEHANDLER:
            // loadSucceed runs only when the names parse without a JSONException.
            String deviceNames = (String) msg.obj;
            try {
                getDeviceNameResultCommon(new JSONObject(deviceNames));
                loadSucceed();
            }
            catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            break;
        case RestUtil.Params.GETBINDWIDTH:
            String getBindwidth = (String) msg.obj;
            try {
                // Unlike the HTTP path there is no errCode check here. Parsing then calls
                // getDeviceName, which goes through the engine again.
                getDeviceBandwidthResultCommon(new JSONObject(getBindwidth));
            }
            catch (JSONException e) {
                Logger.error(TAG, "", e);
            }
            break;
        case RestUtil.Params.SETBINDWIDTH:
            if (null != msg.obj) {
                // param0 holds the reply JSON. param1 is split on commas, and fields 1, 2 and 3
                // are read as the sent maximum, the row position and a clear-all flag, where "1"
                // means clear all.
                Map<String, String> rspMap = (HashMap<String, String>) msg.obj;
                String setBindwidth = rspMap.get("param0");
                String[] strs = rspMap.get("param1").split(",");
                int position = Integer.parseInt(strs[2]);
                boolean isClearAll = "1".equals(strs[3]) ? true : false;
                try {
                    setDevBandwidthResult(new JSONObject(setBindwidth),position,strs[1],isClearAll);
                }
                catch (JSONException e) {
                    Logger.error(TAG, "", e);
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set first. The super call then handles the back key as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBackKeyResult();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finds the row for the target MAC and returns its maximum as "broadbandDefault". A maximum of
     * 0 gives the no-limit text, and for example 20 gives "20" plus the unit string. If no row
     * matches, the intent carries no extra, and the result is RESULT_OK either way.
     */
    private void doBackKeyResult() {

        Intent data = new Intent();
        for (BandwidthItem bwdi : bandItemList) {
            if (bwdi.getMAC() == null || !bwdi.getMAC().equalsIgnoreCase(mac)) {
                continue;
            }
            else {
                if (bwdi.getInitMax() == 0) {
                    data.putExtra("broadbandDefault", getString(R.string.speed_no_limit));
                }
                else {
                    data.putExtra("broadbandDefault", bwdi.getInitMax() + getString(R.string.flow_speed_MB));
                }
                break;
            }
        }
        setResult(RESULT_OK, data);
    }

}
