package com.huawei.netopen.common.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机WLAN：扫描到的网络列表，连接指定SSID
 */
public class WifiUtil {

    private static final String TAG = WifiUtil.class.getName();

    private final WifiManager wifiManager;

    public WifiUtil(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 连接 {"ssid":..,"password":..} 所指的网络
     */
    public boolean joinWifi(String wifiInfo) {
        try {
            JSONObject json = new JSONObject(wifiInfo);
            return addNetWork(createWifiInfo(json.optString("ssid"), json.optString("password")));
        } catch (JSONException e) {
            Logger.error(TAG, "joinWifi: bad wifi info");
            return false;
        }
    }

    /**
     * 扫描到的网络：[{"ssid","bssid","level","capabilities"}]
     */
    public JSONArray getAllNetWorkList() {
        JSONArray list = new JSONArray();
        for (ScanResult result : wifiManager.getScanResults()) {
            try {
                JSONObject item = new JSONObject();
                item.put("ssid", result.SSID);
                item.put("bssid", result.BSSID);
                item.put("level", result.level);
                item.put("capabilities", result.capabilities);
                list.put(item);
            } catch (JSONException e) {
                Logger.error(TAG, "getAllNetWorkList", e);
            }
        }
        return list;
    }

    /**
     * WPA/WPA2个人网络的配置，密码为空时为开放网络
     */
    public WifiConfiguration createWifiInfo(String ssid, String password) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (StringUtils.isEmpty(password)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        return config;
    }

    /**
     * 加入并连接网络
     */
    public boolean addNetWork(WifiConfiguration config) {
        int netId = wifiManager.addNetwork(config);
        return netId != -1 && wifiManager.enableNetwork(netId, true);
    }
}
