/*
 * Runs a smart-home device discovery screen. Tapping the radar view sends a join-network switch
 * request; when the server confirms it, mRunning is set and WPS is started. A background
 * HandlerThread loop checks mRunning every 5000 ms and, while it is set, requests the gateway's
 * device list. Each reply drops serial numbers already stored in the family device cache, which
 * queryExistedDevice fills when the view is created, and keeps only devices that match a plugin by
 * type and brand. manualAdd instead lists NATIVE plugins and sets thirdPartyFlag, which makes
 * later poll replies leave the list alone. UI handlers and the loop share the volatile flags
 * mRunning and threadFlag, and the adapter shows deviceList.
 */
package com.huawei.netopen.smarthome.smartdevice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.PluginItem;
import com.huawei.netopen.common.entity.PluginManagement;
import com.huawei.netopen.common.http.HttpClient;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.utils.SmartHomeCacheUtil;
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartHomeDeviceFindDefaultModeFragment extends Fragment
{
    /**
     * Serves as the log tag and as the request tag on every HttpProxy call, which lets onDestroy
     * cancel all of this fragment's pending requests at once.
     */
    private static final String TAG = SmartHomeDeviceFindDefaultModeFragment.class.getName();

    public static final String AUTO_START_PARAM = "AUTO_START";

    /**
     * Holds the plugins found for "smarthome" in initView. manualAdd builds its entries from them,
     * and findDevices uses them to decide which discovered devices can be shown.
     */
    List<PluginItem> pluginList;

    /**
     * Set to true by manualAdd and reset to false by a radar tap. While it is true, successful
     * findDevices replies are parsed for errors only and never change deviceList.
     */
    Boolean thirdPartyFlag = false;

    /**
     * Built over the same deviceList instance, so every change to the list must be followed by
     * notifyDataSetChanged for the ListView to show it.
     */
    private SmartHomeDeviceFindDefaultModeAdapter defaultModeAdapter;

    private List<FindDeviceInfo> deviceList;

    private RadarEffectView radarEffectView;

    private TextView radarEffectViewTitle;

    private TextView radarEffectViewHint;

    private TextView newFindDeviceHint;

    /**
     * Posts to the background HandlerThread's looper. A null value marks that the thread has not
     * been started yet.
     */
    private Handler mHandler;

    /**
     * Becomes true only when the join-network switch reply reports Status "0". It is cleared by
     * onPause, by manualAdd and by a tap that stops the radar. The background loop reads it on
     * every pass.
     */
    private volatile boolean mRunning = false;

    /**
     * Loop condition of mBackgroundRunnable, and it is set false only in onDestroy.
     */
    private volatile boolean threadFlag = true;

    IHWHttp.MyRetryPolicy retryPolicy;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.smart_home_device_find_default_mode_fragment, container, false);

        // Must be assigned before queryExistedDevice on the next lines, because that request is
        // sent immediately with this policy.
        retryPolicy = new IHWHttp.MyRetryPolicy(30 * 1000, 0);

        // initView creates deviceList, the adapter and pluginList, which the click handler and
        // findDevices rely on.
        initView(rootView);
        // Fills the family device cache that findDevices later reads to exclude devices that are
        // already added.
        queryExistedDevice();

        // The HandlerThread is started on the first onCreateView only. Only onDestroy ends its loop.
        if (mHandler == null)
        {
            HandlerThread thread = new HandlerThread("MyHandlerThread");
            thread.start();
            mHandler = new Handler(thread.getLooper());
            // The posted runnable keeps this looper busy for as long as threadFlag stays true, so
            // it is posted only once.
            mHandler.post(mBackgroundRunnable);
        }

        return rootView;
    }

    private void initView(View rootView)
    {
        radarEffectView = (RadarEffectView) rootView.findViewById(R.id.radarEffectView);
        radarEffectView.setOnClickListener(new OnClickListener());

        radarEffectViewTitle = (TextView) rootView.findViewById(R.id.radarEffectViewTitle);
        radarEffectViewHint = (TextView) rootView.findViewById(R.id.radarEffectViewHint);

        newFindDeviceHint = (TextView) rootView.findViewById(R.id.newFindDeviceHint);
        newFindDeviceHint.setVisibility(View.GONE);
        newFindDeviceHint.setText(getResources().getString(R.string.smart_home_device_find_result));

        // Loaded once per view creation. If no plugin matches a discovered device, findDevices
        // does not show that device.
        pluginList = PluginManagement.getInstance().findPlugins("smarthome");

        ListView newFindDeviceList = (ListView) rootView.findViewById(R.id.newFindDeviceList);
        deviceList = new ArrayList<>();
        // The adapter is created over this fresh list, so the list has to be rebuilt in place and
        // never replaced.
        defaultModeAdapter = new SmartHomeDeviceFindDefaultModeAdapter(getActivity(), deviceList);
        newFindDeviceList.setAdapter(defaultModeAdapter);

    }

    /**
     * Passing true only clears mRunning, and the loop stops polling on its next pass. Passing
     * false does not set mRunning directly; it sends the switch request, and polling starts only
     * after a successful reply.
     */
    private void stopFindDevice(boolean isStop)
    {

        if (isStop)
        {
            mRunning = false;
        }
        else
        {
            openNetWorkSwitch();
        }
    }

    /**
     * manually add devices
     */
    public void manualAdd()
    {
        // Set before anything else so that a findDevices reply arriving after this point does not
        // overwrite the manual list.
        thirdPartyFlag = true;
        newFindDeviceHint.setVisibility(View.VISIBLE);
        newFindDeviceHint.setText(getResources().getString(R.string.smart_home_third_party_device_list));
        radarEffectViewTitle.setText(getResources().getString(R.string.smart_home_device_find_start));
        radarEffectViewHint.setText(getResources().getString(R.string.smart_home_device_find_hint_start));
        radarEffectView.stopAnimator();
        // Clearing mRunning stops the background polling while the manual list is shown.
        mRunning = false;
        deviceList.clear();
        for (PluginItem pluginItem : pluginList)
        {
            // Only plugins whose type is "NATIVE" become entries; every other plugin is skipped.
            if ("NATIVE".equals(pluginItem.getType()))
            {
                FindDeviceInfo dev = new FindDeviceInfo();
                dev.setBrand(pluginItem.getConfig().getBrand());
                dev.setManagePlugin(pluginItem.getName());
                dev.setName(pluginItem.getConfig().getDeviceType());
                dev.setTypeName(pluginItem.getConfig().getDeviceType());
                // Manual entries have no discovered serial, so sn is the empty string.
                dev.setSn("");
                dev.setIcon(pluginItem.getConfig().getIcon());
                // This second setName replaces the device type set a few lines above with the
                // plugin description.
                dev.setName(pluginItem.getConfig().getDescription());
                dev.setDisplayName(pluginItem.getConfig().getDescription());
                dev.setDisplayBrand(pluginItem.getConfig().getManufacturer());
                // Unlike findDevices, the control and status entries here are not prefixed with
                // the plugin path.
                dev.setControlEntry(pluginItem.getConfig().getControlEntry());
                dev.setStatusEntry(pluginItem.getConfig().getStatusEntry());
                deviceList.add(dev);
            }
            defaultModeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends the outer fields token, MAC and clientId from preferences, plus a Base64-encoded inner
     * command carrying a fresh sequence id and switch "on". Polling starts only when errorCode is
     * "0", return_Parameter is non-empty, and its decoded JSON has Status "0". Any other outcome
     * is only logged, so mRunning stays false while the radar keeps animating.
     */
    public void openNetWorkSwitch()
    {
        JSONObject js = new JSONObject();
        try
        {
            js.put("token", BaseSharedPreferences.getString("token"));
            js.put("MAC", BaseSharedPreferences.getString("mac"));
            js.put("clientId", BaseSharedPreferences.getString("clientId"));
            js.put("RpcMethod", "SetPlug-inParameterValues");
            js.put("Plugin_Name", "com.huawei.smarthome.proxy");
            JSONObject jsop = new JSONObject();
            jsop.put("CmdType", "ProxyService.setJoinNetworkSwitch");
            jsop.put("SequenceId", SecurityUtils.getSequenceId());
            jsop.put("switch", "on");
            js.put("Parameter", SecurityUtils.encodeBase64(jsop.toString()));
        }
        catch (JSONException e)
        {
            // A JSONException here is only logged, and the request below is still sent with
            // whatever fields were added before the failure.
            Logger.error(TAG, "", e);
        }

        HttpProxy.getInstance().get(new SoftReference<Context>(getActivity()), TAG, "rest/deviceChannel?", js,
                retryPolicy, new IHWHttp.HttpResponse<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        String errorCode = RestUtil.getErrorCode(response);
                        if ("0".equals(errorCode))
                        {
                            Logger.debug(TAG, "openNetWorkSwitch() success");
                            String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                            // An empty return_Parameter is treated like a failure, so mRunning is
                            // not set.
                            if (!strResponse.isEmpty())
                            {
                                strResponse = SecurityUtils.decodeBase64(strResponse);
                                try
                                {
                                    String result = JsonUtil.getParameter(new JSONObject(strResponse), "Status");
                                    if ("0".equals(result))
                                    {
                                        Logger.debug("mRunning", "can run");
                                        mRunning = true;

                                        // WPS is started only after the switch succeeds, and its
                                        // own result does not affect mRunning.
                                        enableWps();
                                    }
                                }
                                catch (JSONException e)
                                {
                                    Logger.error(TAG, "", e);
                                }
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(Exception error)
                    {
                        Logger.error(TAG, "openNetWorkSwitch", error);
                    }
                });
    }

    /**
     * Requests the devices of the stored familyID across all rooms, sending an empty familyRoomID.
     * On success it stores the familyDeviceInfoList text in the smart-device cache; on any failure
     * the cache keeps its previous contents.
     */
    private void queryExistedDevice()
    {
        JSONObject js = new JSONObject();
        try
        {
            js.put("token", BaseSharedPreferences.getString("token"));
            js.put("familyID", BaseSharedPreferences.getString("familyID"));
            js.put("clientId", BaseSharedPreferences.getString("clientId"));
            js.put("familyRoomID", "");
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }

        HttpProxy.getInstance().get(new SoftReference<Context>(getActivity()), TAG, "rest/queryFamilyDevice?", js,
                retryPolicy, new IHWHttp.HttpResponse<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        JSONArray oResponse;
                        String errorCode = RestUtil.getErrorCode(response);
                        if ("0".equals(errorCode))
                        {
                            String strResponse = JsonUtil.getParameter(response, "familyDeviceInfoList");
                            try
                            {
                                // An empty list string leaves the cache unchanged rather than
                                // clearing it.
                                if (!strResponse.isEmpty())
                                {
                                    oResponse = new JSONArray(strResponse);
                                    SmartHomeCacheUtil.setSmartDeviceCatche(oResponse.toString());
                                }
                            }
                            catch (JSONException e)
                            {
                                Logger.error(TAG, "", e);
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(Exception error)
                    {
                        Logger.error(TAG, "queryExistedDevice", error);
                    }
                });
    }

    /**
     * Expects an array of entries, each with a "deviceInfo" value that is itself a JSON array, and
     * collects every deviceMatchIdentity. For example,
     * [{"deviceInfo":[{"deviceMatchIdentity":"A1"},{"deviceMatchIdentity":"B2"}]}] gives
     * {"A1","B2"}. Empty input gives an empty set. On a JSONException the identities gathered so
     * far are returned.
     */
    private Set<String> parseExistedDeviceData(String strResponse)
    {
        Set<String> existedDeviceSN = new HashSet<String>();
        try
        {
            if (!strResponse.isEmpty())
            {
                JSONArray oResponse = new JSONArray(strResponse);
                for (int i = 0; i < oResponse.length(); i++)
                {
                    String devStr = JsonUtil.getParameter(oResponse.getJSONObject(i), "deviceInfo");
                    if (!devStr.isEmpty())
                    {
                        JSONArray devices = new JSONArray(devStr);
                        for (int k = 0; k < devices.length(); k++)
                        {
                            JSONObject device = devices.getJSONObject(k);
                            existedDeviceSN.add(JsonUtil.getParameter(device, "deviceMatchIdentity"));
                        }
                    }
                }
            }
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        return existedDeviceSN;
    }

    /**
     * Asks for the gateway's smart device list with an empty filter array. This method only
     * enqueues the request; the list is rebuilt later in the reply callback.
     */
    private void findDevices()
    {
        JSONObject js = new JSONObject();
        try
        {
            js.put("token", BaseSharedPreferences.getString("token"));
            js.put("MAC", BaseSharedPreferences.getString("mac"));
            js.put("clientId", BaseSharedPreferences.getString("clientId"));
            js.put("RpcMethod", "SetPlug-inParameterValues");
            js.put("Plugin_Name", "com.huawei.smarthome.proxy");
            JSONObject jsop = new JSONObject();
            jsop.put("CmdType", "ProxyService.getSmartDeviceList");
            jsop.put("SequenceId", SecurityUtils.getSequenceId());
            // The filter is an empty JSONArray, so no filtering conditions are sent with the
            // request.
            jsop.put("filter", new JSONArray());
            js.put("Parameter", SecurityUtils.encodeBase64(jsop.toString()));
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }

        HttpProxy.getInstance().get(new SoftReference<Context>(getActivity()), TAG, "rest/deviceChannel?", js,
                retryPolicy, new IHWHttp.HttpResponse<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {

                        JSONArray jsa;
                        String errorCode = RestUtil.getErrorCode(response);
                        if ("0".equals(errorCode))
                        {
                            String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                            if (!strResponse.isEmpty())
                            {
                                strResponse = SecurityUtils.decodeBase64(strResponse);
                                try
                                {
                                    if (!thirdPartyFlag)
                                    {
                                        JSONObject jso = new JSONObject(strResponse);
                                        jsa = jso.getJSONArray("deviceList");
                                        // The list is rebuilt from scratch on each successful
                                        // poll, so devices that drop out of the reply disappear
                                        // from the screen.
                                        deviceList.clear();

                                        // The cache is read again on every reply, so a refresh of
                                        // the cache by queryExistedDevice is seen on the next
                                        // poll.
                                        Set<String> existedDeviceSN = parseExistedDeviceData(SmartHomeCacheUtil
                                                .getSmartDeviceCatche());
                                        int len = jsa.length();
                                        for (int i = 0; i < len; i++)
                                        {
                                            JSONObject obj = jsa.getJSONObject(i);
                                            String sn = JsonUtil.getParameter(obj, "sn");
                                            // A device is skipped when its sn equals a
                                            // deviceMatchIdentity from the family cache.
                                            if (!existedDeviceSN.contains(sn))
                                            {
                                                String name = JsonUtil.getParameter(obj, "name");
                                                String managePlugin = JsonUtil.getParameter(obj, "managePlugin");
                                                String brand = JsonUtil.getParameter(obj, "brand");
                                                String status = JsonUtil.getParameter(obj, "status");

                                                FindDeviceInfo dev = new FindDeviceInfo();
                                                dev.setBrand(brand);
                                                dev.setManagePlugin(managePlugin);
                                                dev.setName(name);
                                                dev.setTypeName(name);
                                                dev.setSn(sn);
                                                dev.setStatus(status);
                                                boolean foundPlugin = false;

                                                // Matching runs over every plugin. A brand-less
                                                // plugin whose type matches sets the display fields
                                                // but the search continues, so a later match can
                                                // overwrite them. A branded plugin matches only when
                                                // its brand equals the device brand, and it ends the
                                                // search. For example, device name "plug" and brand
                                                // "X" against plugins [plug without brand, plug with
                                                // brand X]: the first sets display brand "X" from
                                                // the device, then the second replaces it with its
                                                // manufacturer and breaks.
                                                int size = pluginList.size();
                                                for (int j = 0; j < size; j++)
                                                {
                                                    PluginItem item = pluginList.get(j);
                                                    String strBrand = null;
                                                    String strDeviceType = item.getConfig().getDeviceType();
                                                    if (item.getConfig().getBrand() != null)
                                                    {
                                                        strBrand = item.getConfig().getBrand();
                                                    }

                                                    // org.json's get throws JSONException when the key
                                                    // is missing. That exception is caught at the
                                                    // bottom, so the rest of this reply is skipped and
                                                    // notifyDataSetChanged is not reached, leaving the
                                                    // list cleared.
                                                    if (((String) obj.get("name")).equalsIgnoreCase(strDeviceType))
                                                    {
                                                        if (strBrand == null)
                                                        {
                                                            // a brand-less plugin matches, but a brand-specific one may still follow
                                                            foundPlugin = true;
                                                            dev.setIcon(item.getConfig().getIcon());
                                                            dev.setName(item.getConfig().getDescription());
                                                            dev.setDisplayName(item.getConfig().getDescription());
                                                            // For brand-less plugins the display brand comes
                                                            // from the device reply, not from the plugin config.
                                                            dev.setDisplayBrand((String) obj.get("brand"));
                                                            // The entry paths are the plugin path concatenated
                                                            // with the configured control and status entries.
                                                            dev.setControlEntry(item.getPath()
                                                                    + item.getConfig().getControlEntry());
                                                            dev.setStatusEntry(item.getPath()
                                                                    + item.getConfig().getStatusEntry());
                                                            dev.setCapabilities(obj.get("capabilities").toString());
                                                        }
                                                        else
                                                        {
                                                            if (((String) obj.get("brand")).equalsIgnoreCase(strBrand))
                                                            {
                                                                foundPlugin = true;
                                                                dev.setIcon(item.getConfig().getIcon());
                                                                dev.setName(item.getConfig().getDescription());
                                                                dev.setDisplayName(item.getConfig().getDescription());
                                                                dev.setDisplayBrand(item.getConfig().getManufacturer());
                                                                dev.setControlEntry(item.getPath()
                                                                        + item.getConfig().getControlEntry());
                                                                dev.setStatusEntry(item.getPath()
                                                                        + item.getConfig().getStatusEntry());
                                                                dev.setCapabilities(obj.get("capabilities").toString());
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                                // A device no plugin accepted is left out, even when
                                                // its type name matched a branded plugin of another
                                                // brand.
                                                if (foundPlugin)
                                                {
                                                    deviceList.add(dev);
                                                }
                                            }
                                        }
                                        // Notified once, after the whole reply has been processed.
                                        defaultModeAdapter.notifyDataSetChanged();
                                    }
                                }
                                catch (JSONException e)
                                {
                                    Logger.error(TAG, "", e);
                                }
                            }
                        }

                    }

                    @Override
                    public void onErrorResponse(Exception error)
                    {
                        Logger.error(TAG, "findDevices", error);
                    }
                });
    }

    /**
     * Runs on the HandlerThread and keeps polling until threadFlag is false. Each pass calls
     * findDevices only while mRunning is set, then sleeps 5000 ms, so requests go out at most
     * about once every 5 seconds. The pass that is running when onDestroy is called ends only when
     * it next reads threadFlag.
     */
    Runnable mBackgroundRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            while (threadFlag)
            {
                Logger.debug(TAG, "thread running!");
                if (mRunning)
                {
                    Logger.debug("running", "queryExistedDevice");
                    findDevices();
                }

                try
                {
                    TimeUnit.MILLISECONDS.sleep(5000);
                }
                catch (InterruptedException e)
                {
                    // An interrupt is only logged, and the loop then continues with its next pass.
                    Logger.error(TAG, "", e);
                }
            }
        }
    };

    /**
     * Resets the screen to its idle texts and stops polling when the fragment leaves the
     * foreground. The found devices stay in the list, and the thread keeps looping without sending
     * requests.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        newFindDeviceHint.setVisibility(View.VISIBLE);
        newFindDeviceHint.setText(getResources().getString(R.string.smart_home_device_find_result));
        radarEffectViewTitle.setText(getResources().getString(R.string.smart_home_device_find_start));
        radarEffectViewHint.setText(getResources().getString(R.string.smart_home_device_find_hint_start));
        radarEffectView.stopAnimator();
        stopFindDevice(true);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Cleared first so the loop exits on its next check. removeCallbacks and quit do not
        // interrupt a run that has already started.
        threadFlag = false;
        // Cancels every queued request tagged with TAG, including pending discovery and WPS calls.
        HttpClient.getInstance().getRequestQueue().cancelAll(TAG);
        mHandler.removeCallbacks(mBackgroundRunnable);
        mHandler.getLooper().quit();
    }

    /**
     * Sends a WPS start command for SSID index "1" through the ONT transmission endpoint, with the
     * inner command Base64-encoded as UTF-8. The reply is only logged and changes no state.
     */
    private void enableWps()
    {
        JSONObject mJsonObject = new JSONObject();
        JSONObject paramJson = new JSONObject();
        try
        {
            paramJson.put("CmdType", "SET_WLAN_WPS_START");
            paramJson.put("SequenceId", SecurityUtils.getSequenceId());
            paramJson.put("SSIDIndex", "1");

            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("pluginName", "plugin_manage_huawei_ont");
            mJsonObject.put("Parameter", SecurityUtils.encodeBase64(paramJson.toString(), Charset.forName("utf-8")));
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }

        HttpProxy.getInstance().get(new SoftReference<Context>(getActivity()), TAG, "rest/TransmissionOnt?",
                mJsonObject, retryPolicy, new IHWHttp.HttpResponse<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        if ("0".equals(RestUtil.getErrorCode(response)))
                        {
                            Logger.error(TAG, "Start WPS succeeded");
                        }
                        else
                        {
                            Logger.error(TAG, "Start WPS failed");
                        }
                    }

                    @Override
                    public void onErrorResponse(Exception error)
                    {
                        Logger.error(TAG, "EnableWpsErrorResponse:", error);
                    }
                });
    }

    /**
     * Removes a device from the list once another screen returns RESULT_OK with a "newDevice"
     * extra. The first entry whose sn equals the returned device's sn is removed. If none matches,
     * the adapter's recorded position is used instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode)
        {
            if (data != null && data.hasExtra("newDevice"))
            {
                if (deviceList != null)
                {
                    FindDeviceInfo dev = (FindDeviceInfo) data.getSerializableExtra("newDevice");
                    boolean removed = false;
                    for (FindDeviceInfo listedDevice : deviceList)
                    {
                        if (listedDevice.getSn().equals(dev.getSn()))
                        {
                            deviceList.remove(listedDevice);
                            removed = true;
                            defaultModeAdapter.notifyDataSetChanged();
                            // The break right after remove is required, because continuing a
                            // for-each loop after removing from an ArrayList throws
                            // ConcurrentModificationException.
                            break;
                        }
                    }

                    // The entry at the adapter's recorded position is removed instead when no
                    // entry matched by sn and that position is not -1.
                    if (!removed && null != defaultModeAdapter && -1 != defaultModeAdapter.getPosition())
                    {
                        // This calls the index overload remove(int), so the position must still be
                        // within the current list bounds.
                        deviceList.remove(defaultModeAdapter.getPosition());
                        defaultModeAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Toggles discovery on radar taps and resets thirdPartyFlag so poll replies update the list
     * again. A running radar is stopped and polling ends. An idle radar clears the list, starts
     * the animation and sends the switch request, which starts polling on success.
     */
    private class OnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.radarEffectView)
            {
                thirdPartyFlag = false;
                if (radarEffectView.isStart())
                {
                    newFindDeviceHint.setVisibility(View.VISIBLE);
                    newFindDeviceHint.setText(getResources().getString(R.string.smart_home_device_find_result));
                    radarEffectViewTitle.setText(getResources().getString(R.string.smart_home_device_find_start));
                    radarEffectViewHint.setText(getResources().getString(R.string.smart_home_device_find_hint_start));
                    radarEffectView.stopAnimator();
                    stopFindDevice(true);
                }
                else
                {
                    // The old results are cleared before the new scan, so only devices from the
                    // next successful poll appear.
                    deviceList.clear();
                    defaultModeAdapter.notifyDataSetChanged();
                    newFindDeviceHint.setVisibility(View.VISIBLE);
                    newFindDeviceHint.setText(getResources().getString(R.string.smart_home_device_find_result));
                    radarEffectViewTitle.setText(getResources().getString(R.string.smart_home_device_find_finding));
                    radarEffectViewHint.setText(getResources().getString(R.string.smart_home_device_find_hint_stop));
                    radarEffectView.startAnimator();
                    stopFindDevice(false);
                }
            }
        }
    }
}
