/*
 * Phone-side Wi-Fi helper over the system WifiManager. It builds configurations for pre-shared-key
 * or open networks, adds and enables them, lists the last scan results as JSON and reports the
 * current Wi-Fi IP. joinWifi chains these steps: it parses the JSON, builds a config with
 * createWifiInfo and passes it to addNetWork.
 */
package com.huawei.netopen.common.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机 Wi-Fi 工具：生成网络配置、加入网络、列出周围的网络。
 */
public class WifiUtil
{
    private final WifiManager wifiManager;
    
    public WifiUtil(Context context)
    {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
    
    /**
     * 生成网络配置：有密码为 WPA/WPA2，无密码为开放网络
     */
    public WifiConfiguration createWifiInfo(String ssid, String password)
    {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects a text SSID wrapped in double quotes, so Home is stored with
        // the quote characters included.
        config.SSID = "\"" + ssid + "\"";
        if (password == null || password.isEmpty())
        {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        else
        {
            // A quoted preSharedKey is read as a text passphrase rather than a hex key.
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        return config;
    }
    
    /**
     * 加入网络并连接
     */
    public boolean addNetWork(WifiConfiguration config)
    {
        int netId = wifiManager.addNetwork(config);
        // addNetwork gives -1 on failure, and enableNetwork is then skipped. Passing true asks the
        // system to disable other configured networks and connect to this one.
        return netId != -1 && wifiManager.enableNetwork(netId, true);
    }
    
    /**
     * 按 JSON {"ssid","password"} 加入网络
     */
    public boolean joinWifi(String wifiInfoStr)
    {
        try
        {
            JSONObject json = new JSONObject(wifiInfoStr);
            // optString yields an empty string for a missing key, so JSON without "password" joins
            // an open network.
            return addNetWork(createWifiInfo(json.optString("ssid"), json.optString("password")));
        }
        catch (JSONException e)
        {
            Logger.error(WifiUtil.class.getName(), "", e);
            return false;
        }
    }
    
    /**
     * 周围的 Wi-Fi 网络：[{"ssid","bssid","level"}]
     */
    public JSONArray getAllNetWorkList()
    {
        JSONArray list = new JSONArray();
        // Reads the results of the last scan the system ran; no new scan is started here.
        for (ScanResult result : wifiManager.getScanResults())
        {
            JSONObject item = new JSONObject();
            try
            {
                item.put("ssid", result.SSID);
                item.put("bssid", result.BSSID);
                item.put("level", result.level);
            }
            catch (JSONException e)
            {
                Logger.error(WifiUtil.class.getName(), "", e);
            }
            list.put(item);
        }
        return list;
    }
    
    /**
     * 手机在 Wi-Fi 中的 IP 地址
     */
    public String getIpAddress()
    {
        return NetworkUtils.intToIp(wifiManager.getConnectionInfo().getIpAddress());
    }
}
