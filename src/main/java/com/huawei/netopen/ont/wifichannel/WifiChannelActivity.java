/*
 * Shows the graded Wi-Fi channels of the 2.4G and 5G bands for the ONT and for each extended AP,
 * and lets the user ask the selected device to choose its channel automatically. onCreate fetches
 * the AP list to build the device tabs and fetches the ONT's traffic info; dealApTrafficInfo
 * parses each traffic response into apTrafficInfos and currentChannels, keyed by MAC and band, and
 * showChannelView draws the selected device from them. A tab tap either draws cached data or hides
 * the panels and schedules a delayed fetch. The change-now dialog sends an auto-channel request
 * and refetches afterwards. Callbacks share currentMac, both maps and the haveGot/selectOpen
 * flags, and traffic results are applied only while the activity is resumed and the response's MAC
 * is still selected.
 */
package com.huawei.netopen.ont.wifichannel;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.entity.APInfo;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.common.view.HorizontalListView;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
import com.huawei.netopen.sc.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:wifi信道管理
 */
public class WifiChannelActivity extends UIActivity implements View.OnClickListener {
    private static final String TAG = WifiChannelActivity.class.getName();
    /**
     * Values of a band's Enable field; any other value leaves selectOpen24G/selectOpen50G
     * unchanged.
     */
    private static final String ENABLE_TRUE = "1";
    private static final String ENABLE_FALSE = "0";
    /**
     * Key used in place of an AP MAC for the ONT entry, both in currentMac and in the MAC passed
     * to getApTrafficInfo.
     */
    private static final String ONT_MAC = "000000000000";
    /**
     * Milliseconds; both the window within which a second tab tap counts as rapid and the delay
     * before a tab's fetch runs.
     */
    private static final long TAB_TIME_DELAY = 1000;
    /**
     * Milliseconds to wait before refetching traffic info after the auto-channel request fails
     * with a network error.
     */
    private static final long TIME_DELAY = 10000;
    private ImageView imgBack;
    private Button btnChangeNow;
    private TextView tvTopCenterTitle;
    private ProgressBar loadingProgressBar;
    private HorizontalListView horizontalListView;
    private DeviceAdapter deviceListAdapter;
    /**
     * Extended APs from getExtApInfo; entry i backs device tab i + 1, because tab 0 is always the
     * ONT.
     */
    private List<APInfo> extapMacList = new ArrayList<APInfo>();
    private List<DeviceItem> deviceList;
    private View viewChannel24G;
    private View viewChannel50G;
    private View viewAutoChoose;
    private View viewInfo24G;
    private View viewInfo50G;
    private TextView tvCurrentChannel24G;
    private TextView tvCurrentChannel50G;
    private TextView tvIntroduceChannel24G;
    private TextView tvIntroduceChannel50G;
    private RatingBar ratingBar24G;
    private RatingBar ratingBar50G;
    private String currentMac;
    /**
     * MAC, then band name ("2.4G" or "5G"), then that band's graded channels. dealApTrafficInfo
     * clears it before storing, so it holds at most one device: the last one parsed.
     */
    private Map<String, Map<String, List<ChannelBean>>> apTrafficInfos;
    /**
     * MAC, then band name, then a map from the band's current channel to its grade; cleared and
     * filled together with apTrafficInfos.
     */
    private Map<String, Map<String, Map<String, Integer>>> currentChannels;
    /**
     * True when the last parsed 2.4G band listed its own current channel; gates the 2.4G panel and
     * whether 2.4G goes into the auto-channel request.
     */
    private boolean haveGot24G;
    private boolean haveGot50G;
    /**
     * A band's Enable state from the last parse; starts true and stays unchanged when Enable is
     * neither 0 nor 1.
     */
    private boolean selectOpen24G = true;
    private boolean selectOpen50G = true;
    /**
     * Created on the activity's thread, so the posted retry and tab runnables run there and may
     * touch views.
     */
    private Handler mHandler = new Handler();
    /**
     * Time of the last tab change, cleared by onResume. A tap less than TAB_TIME_DELAY after
     * it counts as rapid.
     */
    private long preChangeTime;
    /**
     * False when the latest tab tap came within TAB_TIME_DELAY of the one before; this lets the
     * earlier tap's pending runnable skip its fetch.
     */
    private boolean isRequest = true;

    /**
     * True only between onResume and onStop; traffic responses arriving outside that window are
     * dropped.
     */
    private boolean isResume = false;
    /**
     * Refetches whichever device is selected when it runs, which may not be the device that the
     * auto-channel request targeted.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            getApTrafficInfo(currentMac);
        }
    };
    /**
     * Debounces tab taps. Taps at 0 ms and 400 ms post runs at 1000 ms and 1400 ms; the second tap
     * set isRequest false, so the 1000 ms run only resets it to true and the 1400 ms run fetches
     * the device chosen last. The MAC is read when the runnable runs, not when it is posted.
     */
    private Runnable changeTabRunnable = new Runnable() {
        @Override
        public void run() {
            if (isRequest) {
                getApTrafficInfo(currentMac);
            } else {
                isRequest = true;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_channel_new);
        // The views and the tab adapter must exist before the two requests below, because their
        // callbacks use them.
        initView();
        getExtApInfo();
        // The ONT tab starts checked, so its traffic is fetched at once.
        getApTrafficInfo(ONT_MAC);
    }

    private void initView() {
        imgBack = (ImageView) findViewById(R.id.topdefault_leftbutton);
        imgBack.setOnClickListener(this);
        tvTopCenterTitle = (TextView) findViewById(R.id.topdefault_centertitle);
        tvTopCenterTitle.setText(R.string.wifi_channel);
        loadingProgressBar = (ProgressBar) findViewById(R.id.top_progressBar);
        btnChangeNow = (Button) findViewById(R.id.btn_change_now);
        btnChangeNow.setOnClickListener(this);
        horizontalListView = (HorizontalListView) findViewById(R.id.top_horizontalListView);
        viewChannel24G = findViewById(R.id.ll_channel_24g);
        tvCurrentChannel24G = (TextView) findViewById(R.id.tv_current_channel_24g);
        ratingBar24G = (RatingBar) findViewById(R.id.rb_channel_grade_24g);
        tvIntroduceChannel24G = (TextView) findViewById(R.id.tv_introduce_channel_24g);
        viewInfo24G = findViewById(R.id.rl_info_24g);
        viewInfo24G.setOnClickListener(this);
        viewChannel50G = findViewById(R.id.ll_channel_50g);
        tvCurrentChannel50G = (TextView) findViewById(R.id.tv_current_channel_50g);
        ratingBar50G = (RatingBar) findViewById(R.id.rb_channel_grade_50g);
        tvIntroduceChannel50G = (TextView) findViewById(R.id.tv_introduce_channel_50g);
        viewInfo50G = findViewById(R.id.rl_info_50g);
        viewInfo50G.setOnClickListener(this);
        viewAutoChoose = findViewById(R.id.ll_auto_choose);
        deviceList = new ArrayList<>();
        // Until getExtApInfo answers, the ONT is the only tab.
        deviceList.add(new DeviceItem().setDeviceType(DeviceItem.DEVICE_TYPE.ONT).setChecked(true));
        deviceListAdapter = new DeviceAdapter(this, deviceList, getLayoutInflater());
        currentMac = ONT_MAC;
        deviceListAdapter.onSelectChangeListener = new DeviceAdapter.OnSelectChangeListener() {

            // Runs on each tab tap. It picks the MAC for the tapped tab, then either draws cached
            // data or hides the panels and schedules a fetch through changeTabRunnable.
            @Override
            public void onSelectChange(int position) {
                long currentTime = System.currentTimeMillis();
                // Taps at least TAB_TIME_DELAY apart, e.g. at 0 ms and 1500 ms, let the earlier
                // pending run fetch; closer taps mark that run to be skipped.
                if ((currentTime - preChangeTime) >= TAB_TIME_DELAY) {
                    isRequest = true;
                } else {
                    isRequest = false;
                }
                deviceListAdapter.notifyDataSetChanged();
                DeviceItem deviceItem = deviceListAdapter.getItem(position);
                if (deviceItem.deviceType == DeviceItem.DEVICE_TYPE.ONT) {
                    currentMac = ONT_MAC;
                } else if (deviceItem.deviceType == DeviceItem.DEVICE_TYPE.AP) {
                    // Tab positions are offset by one from extapMacList because the ONT occupies
                    // position 0.
                    APInfo apInfo = extapMacList.get(position - 1);
                    currentMac = apInfo.getApMac();
                }
                // On a miss, both band panels and the auto-choose row are hidden; showChannelView
                // shows them again only for bands that have data.
                if (!apTrafficInfos.containsKey(currentMac)) {
                    loadingProgressBar.setVisibility(View.VISIBLE);
                    viewChannel24G.setVisibility(View.GONE);
                    viewChannel50G.setVisibility(View.GONE);
                    viewAutoChoose.setVisibility(View.GONE);
                    // Each miss posts its own runnable and earlier ones are not removed; isRequest
                    // decides which of them fetch.
                    mHandler.postDelayed(changeTabRunnable, TAB_TIME_DELAY);
                } else {
                    showChannelView();
                }
                // Recorded on every tap, including taps served from the cache.
                preChangeTime = currentTime;
            }
        };

        horizontalListView.setAdapter(deviceListAdapter);
        // Created after the listener is set, but before any tap can reach it.
        apTrafficInfos = new HashMap<>();
        currentChannels = new HashMap<>();
    }

    protected void onStop() {
        super.onStop();
        // From here on, pending traffic responses no longer update the views.
        isResume = false;
    }

    protected void onResume() {
        super.onResume();
        // The first tap after resuming is never treated as rapid.
        preChangeTime = 0;
        isResume = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_change_now:
                showDialogToChoose();
                break;
            case R.id.rl_info_24g:
                // These band names must match the keys written by dealApTrafficInfo.
                toChannelInfoActivity("2.4G");
                break;
            case R.id.rl_info_50g:
                toChannelInfoActivity("5G");
                break;
            case R.id.topdefault_leftbutton:
                finish();
                break;
            default:
                break;
        }
    }

    private void toChannelInfoActivity(String currentType) {
        // Nothing opens until the selected device has been parsed. If the chosen band is absent
        // from that data, null is put for both extras.
        if (currentChannels.get(currentMac) == null || apTrafficInfos.get(currentMac) == null) {
            return;
        }
        Intent intent = new Intent(this, ChannelInfoActivity.class);
        intent.putExtra("currentType", currentType);
        // The casts rely on the inner values having been built as HashMap and ArrayList in
        // dealApTrafficInfo.
        intent.putExtra("currentChannelMap", (Serializable) currentChannels.get(currentMac).get(currentType));
        intent.putExtra("channelBeanList", (Serializable) apTrafficInfos.get(currentMac).get(currentType));
        startActivity(intent);
    }

    private void showDialogToChoose() {
        // Confirm dismisses the dialog and sends the request; cancel only dismisses it.
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(this, false);
        builder.setMessage(R.string.wifi_channel_change_notice);
        builder.setTitle(R.string.speed_notice);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switchImmediately();
            }
        });
        NegativeButtonOnClickListener onClickListener = new NegativeButtonOnClickListener();
        builder.setNegativeButton(R.string.cancel, onClickListener);
        builder.create().show();
    }

    private void switchImmediately() {
        // A band is included only if its current channel was found in the last parse and its
        // Enable was not 0. E.g. haveGot24G true and selectOpen50G false give "2.4G". If neither
        // band qualifies, the empty string is still sent.
        String rfBands = "";
        boolean channelOpen24G = false;
        boolean channelOpen5G = false;
        if (haveGot24G && selectOpen24G) {
            channelOpen24G = true;
        }
        if (haveGot50G && selectOpen50G) {
            channelOpen5G = true;
        }
        if (channelOpen24G && channelOpen5G) {
            rfBands = "2.4G,5G";
        } else if (channelOpen24G && !channelOpen5G) {
            rfBands = "2.4G";
        } else if (!channelOpen24G && channelOpen5G) {
            rfBands = "5G";
        }
        // Targets the selected device with mode "atonce".
        setApAutoChannel(currentMac, "atonce", rfBands);
    }

    private void getExtApInfo() {
        ServicManager<JSONObject> serviceManager = new ServicManager<>();
        ServiceAdapter<JSONObject> serviceAdapter
            = serviceManager.getService(BaseApplication.getInstance(), new ResponseLocal.Listener<JSONObject>() {
            @Override
            public void onResponse(RequestResult<JSONObject> response) {
                // A result of "0" means the call itself succeeded; the Status inside the data is
                // checked separately.
                if ("0".equals(response.getResult())) {
                    if (response.getData() != null) {
                        if ("0".equals(JsonUtil.getParameter(response.getData(), "Status"))) {
                            String externAPListStr = JsonUtil.getParameter(response.getData(), "ExternAPList");
                            // Entries are separated by "/" and fields by ":". Each non-empty entry
                            // must have at least twelve fields, read in this fixed order.
                            if (!externAPListStr.isEmpty()) {
                                // Cleared only when a non-empty list arrives, so an empty list or
                                // a failed Status keeps the previous APs.
                                extapMacList.clear();
                                String[] apListData = externAPListStr.split("/");
                                for (int i = 0; i < apListData.length; i++) {
                                    if (!apListData[i].isEmpty()) {
                                        String[] apData = apListData[i].split(":");
                                        // Advances by one as each setter consumes a field.
                                        int index = 0;
                                        APInfo apInfo = new APInfo();
                                        apInfo.setUuid(apData[index++]);
                                        apInfo.setDeviceType(apData[index++]);
                                        apInfo.setManufacturerOUI(apData[index++]);
                                        apInfo.setSerialNumber(apData[index++]);
                                        apInfo.setHardwareVersion(apData[index++]);
                                        apInfo.setSoftwareVersion(apData[index++]);
                                        apInfo.setDeviceStatus(apData[index++]);
                                        apInfo.setUpTime(apData[index++]);
                                        apInfo.setSignalIntensity(apData[index++]);
                                        apInfo.setCurrentChannel(apData[index++]);
                                        apInfo.setApMac(apData[index++]);
                                        apInfo.setApType(apData[index++]);
                                        extapMacList.add(apInfo);
                                    }
                                }
                            }
                        }
                    }
                    // Rebuilt whenever the call succeeds, even if Status is not 0. The ONT is
                    // checked again and each AP tab is named by its manufacturer OUI, which keeps
                    // tab i + 1 aligned with extapMacList entry i.
                    deviceList.clear();
                    deviceList.add(new DeviceItem().setDeviceType(DeviceItem.DEVICE_TYPE.ONT).setChecked(true));
                    for (int i = 0; i < extapMacList.size(); i++) {
                        deviceList.add(new DeviceItem().setDeviceType(DeviceItem.DEVICE_TYPE.AP).setChecked(false)
                            .setDeviceName(extapMacList.get(i).getManufacturerOUI()));
                    }
                    deviceListAdapter.notifyDataSetChanged();
                    // Progress is hidden only after a successful call; a network error leaves it
                    // as it is.
                    loadingProgressBar.setVisibility(View.GONE);
                } else if ("network_err".equals(response.getResult())) {
                    ToastUtil.show(WifiChannelActivity.this, R.string.networkerror);
                }
            }
        });
        serviceAdapter.getExtApInfo();
        // Shown after the request is issued; the listener above hides it when the call succeeds.
        loadingProgressBar.setVisibility(View.VISIBLE);
    }

    private void getApTrafficInfo(final String strMac) {
        ServicManager<JSONObject> serviceManager = new ServicManager<>();
        ServiceAdapter<JSONObject> serviceAdapter
            = serviceManager.getService(BaseApplication.getInstance(), new ResponseLocal.Listener<JSONObject>() {
            @Override
            public void onResponse(RequestResult<JSONObject> response) {
                // Ignores late responses once the activity has stopped, so views are not updated
                // in the background. Responses for a device that is no longer selected are ignored.
                if (isResume && strMac.equals(currentMac)) {
                    if ("0".equals(response.getResult())) {
                        JSONObject returnParameter = response.getData();
                        if (returnParameter != null) {
                            if ("0".equals(JsonUtil.getParameter(returnParameter, "Status"))) {
                                try {
                                    // Fills the shared maps under strMac, which equals currentMac
                                    // at this point.
                                    dealApTrafficInfo(strMac, returnParameter);
                                } catch (JSONException e) {
                                    Logger.error(TAG, "", e);
                                } finally {
                                    // Runs even when parsing throws, so the spinner stops;
                                    // showChannelView then finds no entry for the MAC and draws
                                    // nothing.
                                    showChannelView();
                                    loadingProgressBar.setVisibility(View.GONE);
                                }
                            } else if ("1".equals(JsonUtil.getParameter(returnParameter, "Status"))) {
                                ToastUtil.show(WifiChannelActivity.this, R.string.getdatafailed);
                                loadingProgressBar.setVisibility(View.GONE);
                            }
                        }
                    } else if ("network_err".equals(response.getResult())) {
                        ToastUtil.show(WifiChannelActivity.this, R.string.networkerror);
                        loadingProgressBar.setVisibility(View.GONE);
                    }
                }
            }
        });
        serviceAdapter.getApTrafficInfo(strMac);
    }

    /**
     * Replaces all cached state with one device's data. Each band's TraffincInfo is a
     * ";"-separated list of "name,grade" pairs. E.g. "1,80;6,95;11,x" with CurrentChannel "6" on
     * the 2.4G band gives grades 1:80, 6:95 and 11:60, sets haveGot24G and records {6:95} as the
     * current channel.
     */
    private synchronized void dealApTrafficInfo(String strMac, JSONObject jsonPara) throws JSONException {
        haveGot24G = false;
        haveGot50G = false;
        // Cleared before parsing, so a parse that throws or lacks RFBandNumber leaves nothing
        // cached for any device.
        apTrafficInfos.clear();
        currentChannels.clear();
        Map<String, List<ChannelBean>> channelMap = new HashMap<>();
        List<ChannelBean> data24GList = new ArrayList<>();
        List<ChannelBean> data50GList = new ArrayList<>();
        Map<String, Map<String, Integer>> currentChannelMaps = new HashMap<>();
        Map<String, Integer> currentChannel24GMap = new HashMap<>();
        Map<String, Integer> currentChannel50GMap = new HashMap<>();
        String number = JsonUtil.getParameter(jsonPara, "RFBandNumber");
        // RFBandNumber is only checked for presence; the number of bands read comes from the
        // length of RFBandInfoList.
        if (Util.isEmpty(number)) {
            ToastUtil.show(getApplicationContext(), R.string.getdatafailed);
        } else {
            JSONArray bandInfoList = JsonUtil.getArrayParameter(jsonPara, "RFBandInfoList");
            for (int i = 0; i < bandInfoList.length(); i++) {
                if (!bandInfoList.isNull(i)) {
                    JSONObject jsonObject = bandInfoList.getJSONObject(i);
                    String strRFBandType = JsonUtil.getParameter(jsonObject, "RFBandType");
                    String strEnable = JsonUtil.getParameter(jsonObject, "Enable");
                    String currentChannel = JsonUtil.getParameter(jsonObject, "CurrentChannel");
                    // Stays null for any band type other than 2.4G or 5G, so that band's list is
                    // built and then dropped.
                    ChannelBean.ITEM_TYPE itemType = null;
                    if ("2.4G".equals(strRFBandType)) {
                        itemType = ChannelBean.ITEM_TYPE.CHANNEL_24G;
                        if (ENABLE_FALSE.equals(strEnable)) {
                            selectOpen24G = false;
                        } else if (ENABLE_TRUE.equals(strEnable)) {
                            selectOpen24G = true;
                        }
                    } else if ("5G".equals(strRFBandType)) {
                        itemType = ChannelBean.ITEM_TYPE.CHANNEL_50G;
                        if (ENABLE_FALSE.equals(strEnable)) {
                            selectOpen50G = false;
                        } else if (ENABLE_TRUE.equals(strEnable)) {
                            selectOpen50G = true;
                        }
                    }
                    List<ChannelBean> channelList = new ArrayList<ChannelBean>();
                    String[] traffincChannel = JsonUtil.getParameter(jsonObject, "TraffincInfo").split(";");
                    for (int j = 0; j < traffincChannel.length; j++) {
                        String[] split = traffincChannel[j].split(",");
                        // Pairs that lack a name or a grade are skipped.
                        if (split.length >= 2 && !split[0].isEmpty() && !split[1].isEmpty()) {
                            ChannelBean item = new ChannelBean();
                            String channelName = split[0];
                            // Grade used when the second field is not an integer.
                            int strong = 60;
                            try {
                                strong = Integer.parseInt(split[1]);
                            } catch (NumberFormatException e) {
                                Logger.error(TAG, "", e);
                            }
                            item.setChannelName(channelName);
                            item.setChannelGrade(strong);
                            channelList.add(item);
                            // The current channel counts only if TraffincInfo lists it under
                            // exactly the same string.
                            if (channelName.equals(currentChannel)) {
                                if ("2.4G".equals(strRFBandType)) {
                                    haveGot24G = true;
                                    currentChannel24GMap.put(currentChannel, item.getChannelGrade());
                                } else if ("5G".equals(strRFBandType)) {
                                    haveGot50G = true;
                                    currentChannel50GMap.put(currentChannel, item.getChannelGrade());
                                }
                            }
                        }
                    }
                    // A repeated band type replaces the earlier list, while the band's
                    // current-channel map is shared across entries and may collect more keys.
                    if (itemType == ChannelBean.ITEM_TYPE.CHANNEL_24G) {
                        data24GList = channelList;
                        channelMap.put("2.4G", data24GList);
                        currentChannelMaps.put("2.4G", currentChannel24GMap);
                    } else if (itemType == ChannelBean.ITEM_TYPE.CHANNEL_50G) {
                        data50GList = channelList;
                        channelMap.put("5G", data50GList);
                        currentChannelMaps.put("5G", currentChannel50GMap);
                    }
                }
            }
            // Stored only after every band has been parsed; an exception earlier leaves both maps
            // empty.
            apTrafficInfos.put(strMac, channelMap);
            currentChannels.put(strMac, currentChannelMaps);
        }
    }

    private void showChannelView() {
        Map<String, List<ChannelBean>> channelMap = apTrafficInfos.get(currentMac);
        Map<String, Map<String, Integer>> currentChannelMaps = currentChannels.get(currentMac);
        // Returns without changing visibility when the selected device has no parsed data, so
        // panels hidden by a tab change stay hidden.
        if (channelMap == null || channelMap.size() == 0 || currentChannelMaps == null || currentChannelMaps.size() == 0) {
            return;
        }
        Map<String, Integer> channelGrade24GMap = new HashMap<>();
        Map<String, Integer> channelGrade50GMap = new HashMap<>();
        // haveGot24G comes from the last parse, which is also the only device cached, so it
        // matches channelMap here.
        if (haveGot24G) {
            viewChannel24G.setVisibility(View.VISIBLE);
            List<ChannelBean> data24GList = channelMap.get("2.4G");
            Map<String, Integer> currentChannel24GMap = currentChannelMaps.get("2.4G");
            String currentChannel = "";
            // The map is keyed by the band's CurrentChannel, so one band entry gives one key; the
            // loop keeps the last key seen.
            Set<Map.Entry<String, Integer>> keySet = currentChannel24GMap.entrySet();
            for (Iterator<Map.Entry<String, Integer>> iterator = keySet.iterator(); iterator.hasNext();) {
                Map.Entry<String, Integer> entry = iterator.next();
                currentChannel = entry.getKey();
            }
            tvCurrentChannel24G.setText(currentChannel);
            for (Iterator<ChannelBean> iterator = data24GList.iterator(); iterator.hasNext();) {
                ChannelBean channelBean = iterator.next();
                if (channelBean.getChannelName().equals(currentChannel)) {
                    // The rating bar is given the raw grade of the current channel.
                    ratingBar24G.setRating(channelBean.getChannelGrade());
                }
                // Builds name-to-grade pairs for the top-three list; a repeated channel name keeps
                // its last grade.
                channelGrade24GMap.put(channelBean.getChannelName(), channelBean.getChannelGrade());
            }
            tvIntroduceChannel24G.setText(getIntroduceChannel(channelGrade24GMap));
        }
        // Same steps as for 2.4G, using the 5G keys and views.
        if (haveGot50G) {
            viewChannel50G.setVisibility(View.VISIBLE);
            List<ChannelBean> data50GList = channelMap.get("5G");
            Map<String, Integer> currentChannel50GMap = currentChannelMaps.get("5G");
            String currentChannel = "";
            Set<Map.Entry<String, Integer>> keySet = currentChannel50GMap.entrySet();
            for (Iterator<Map.Entry<String, Integer>> iterator = keySet.iterator(); iterator.hasNext();) {
                Map.Entry<String, Integer> entry = iterator.next();
                currentChannel = entry.getKey();
            }
            tvCurrentChannel50G.setText(currentChannel);
            for (Iterator<ChannelBean> iterator = data50GList.iterator(); iterator.hasNext();) {
                ChannelBean channelBean = iterator.next();
                if (channelBean.getChannelName().equals(currentChannel)) {
                    ratingBar50G.setRating(channelBean.getChannelGrade());
                }
                channelGrade50GMap.put(channelBean.getChannelName(), channelBean.getChannelGrade());
            }
            tvIntroduceChannel50G.setText(getIntroduceChannel(channelGrade50GMap));
        }
        // The auto-choose row appears if either band panel did.
        if (haveGot24G || haveGot50G) {
            viewAutoChoose.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the names of the three highest-graded channels, highest first, joined by commas.
     * E.g. {1:80, 6:95, 11:70, 3:60} gives "6,1,11". Ties come in HashMap iteration order. A band
     * that lists fewer than three channels gives all of them, e.g. {1:80, 6:95} gives "6,1".
     */
    private String getIntroduceChannel(Map<String, Integer> channelGradeMap) {
        List<Map.Entry<String, Integer>> list = new ArrayList<Map.Entry<String, Integer>>(channelGradeMap.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {

            @Override
            public int compare(Map.Entry<String, Integer> lhs, Map.Entry<String, Integer> rhs) {
                // Swapping the operands sorts by grade, highest first; Integer.compareTo cannot
                // overflow the way subtracting the values could.
                return rhs.getValue().compareTo(lhs.getValue());
            }
        });
        String introduceChannel = "";
        for (int i = 0; i < list.size() && i < 3; i++) {
            introduceChannel += (i == 0 ? "" : ",") + list.get(i).getKey();
        }
        return introduceChannel;
    }

    /**
     * Asks the device at apMac to choose a channel for the listed bands. On success, its cached
     * data is dropped and traffic is refetched after 3000 ms; on a network error the refetch waits
     * TIME_DELAY. The auto-channel request itself is not resent.
     */
    private void setApAutoChannel(final String apMac, String mode, String strRFBands) {
        ServicManager<JSONObject> serviceManager = new ServicManager<>();
        ServiceAdapter<JSONObject> serviceAdapter
            = serviceManager.getService(BaseApplication.getInstance(), new ResponseLocal.Listener<JSONObject>() {
            @Override
            public void onResponse(RequestResult<JSONObject> response) {
                if ("0".equals(response.getResult())) {
                    JSONObject returnParameter = response.getData();
                    if (returnParameter != null) {
                        if ("0".equals(JsonUtil.getParameter(returnParameter, "Status"))) {
                            ToastUtil.show(WifiChannelActivity.this, R.string.wifi_channel_set_succeed);
                            // Dropping the cache makes a later tap on this device fetch again
                            // instead of showing the old channel.
                            apTrafficInfos.remove(apMac);
                            currentChannels.remove(apMac);
                            mHandler.postDelayed(retryRunnable, 3000);
                        } else if ("1".equals(JsonUtil.getParameter(returnParameter, "Status"))) {
                            ToastUtil.show(WifiChannelActivity.this, R.string.wifi_channel_set_fail);
                        }
                    }
                } else if ("network_err".equals(response.getResult())) {
                    ToastUtil.show(WifiChannelActivity.this, R.string.network_err);
                    mHandler.postDelayed(retryRunnable, TIME_DELAY);
                }
            }
        });
        // On success or a network error, it is hidden again when the scheduled traffic fetch
        // finishes for the selected device.
        loadingProgressBar.setVisibility(View.VISIBLE);
        serviceAdapter.setApAutoChannel(apMac, mode, strRFBands);
    }

    /**
     * Dismisses the dialog without changing any state.
     */
    private static class NegativeButtonOnClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

}
