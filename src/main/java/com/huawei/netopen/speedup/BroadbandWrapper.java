/*
 * Builds the JSON request bodies for the broadband speed-up calls and converts bandwidth strings
 * between units. Every builder starts from jsonHead, which reads MAC, token and clientId from
 * BaseSharedPreferences. The service-packet builders then add familyID and one caller value, while
 * the contract builders put a Base64 text of an inner JSON command under Parameter. Nothing is
 * sent here; callers use the returned object.
 */
package com.huawei.netopen.speedup;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.util.SecurityUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宽带提速类
 */
public final class BroadbandWrapper {
    /**
     * 空构造器
     */
    private BroadbandWrapper() {
    }
    
    /**
     * 组装json串头部
     * @return json对象
     * @throws JSONException json异常
     */
    private static JSONObject jsonHead() throws JSONException {
        // A new object is created on each call, so each builder can add its own keys without
        // affecting the others.
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("MAC", BaseSharedPreferences.getString("mac"));
        jsonObj.put("token", BaseSharedPreferences.getString("token"));
        jsonObj.put("clientId", BaseSharedPreferences.getString("clientId"));
        return jsonObj;
    }
    
    /**
     * 查询宽带提速服务包信息
     * @param serviceCodeList 服务code列表
     * @return json对象
     * @throws JSONException json异常
     */
    public static JSONObject queryBroadbandServicePacket(String serviceCodeList) throws JSONException {
        JSONObject jsonObj = jsonHead();
        jsonObj.put("familyID", BaseSharedPreferences.getString("familyID"));
        jsonObj.put("serviceCodeList", serviceCodeList);
        return jsonObj;
    }
    
    /**
     * 宽带提速服务包的订购/退订操作
     * @param operateList 订购/退订列表
     * @return json对象
     * @throws JSONException json异常
     */
    public static JSONObject operationServicePacket(String operateList) throws JSONException {
        JSONObject jsonObj = jsonHead();
        jsonObj.put("familyID", BaseSharedPreferences.getString("familyID"));
        jsonObj.put("operationList", operateList);
        return jsonObj;
    }
    
    /**
     * 开通宽带提速服务
     * @param serviceCode 服务编码
     * @return json对象
     * @throws JSONException 异常
     */
    public static JSONObject addBroadbandServicePacket(String serviceCode) throws JSONException {
        JSONObject jsonObj = jsonHead();
        jsonObj.put("familyID", BaseSharedPreferences.getString("familyID"));
        jsonObj.put("serviceCode", serviceCode);
        return jsonObj;
    }

    /**
     * 查询带宽信息
     * @return json对象
     * @throws JSONException json异常
     */
    public static JSONObject getUserContractInfoPacket() throws JSONException {
        JSONObject jsonObj = jsonHead();
        JSONObject jsonParam = new JSONObject();
        jsonParam.put("CmdType", "GET_USER_CONTRACT_INFO");
        jsonParam.put("SequenceId", SecurityUtils.getSequenceId());
        // Parameter holds the inner command as Base64 text rather than as a nested object, so the
        // head fields stay plain next to it.
        jsonObj.put("Parameter", SecurityUtils.encodeBase64(jsonParam.toString()));
        return jsonObj;
    }
    
    /**
     * 设置带宽信息
     * @param usInternetBandwidth 上行带宽
     * @param dsInternetBandwidth 下行带宽
     * @return json对象
     * @throws JSONException json异常
     */
    public static JSONObject setUserContractInfoPacket(String usInternetBandwidth, String dsInternetBandwidth)
            throws JSONException {
        JSONObject jsonObj = jsonHead();
        JSONObject jsonParam = new JSONObject();
        jsonParam.put("CmdType", "SET_USER_CONTRACT_INFO");
        jsonParam.put("SequenceId", SecurityUtils.getSequenceId());
        // Inputs in M units are turned into kb before encoding; for example, "100" becomes
        // "100000".
        jsonParam.put("UsInternetBandwidth", mega2Kilo(usInternetBandwidth));
        jsonParam.put("DsInternetBandwidth", mega2Kilo(dsInternetBandwidth));
        jsonObj.put("Parameter", SecurityUtils.encodeBase64(jsonParam.toString()));
        return jsonObj;
    }
    
    /**
     * 将kb单位转换成M单位
     * @param kilo
     * @return 转换后的字符串
     */
    public static String kilo2Mega(String kilo) {
        String result = "";
        // Null or empty input gives an empty string. Text that parseDouble cannot read throws
        // NumberFormatException.
        if (null == kilo || kilo.isEmpty()) {
            return result;
        }
        double dKilo = Double.parseDouble(kilo);
        // The cast applies before the division, so the result comes from truncating integer
        // division: "20480" gives 20, "999" gives 0, and "1500.9" gives 1.
        result = String.valueOf((int) dKilo / 1000);
        return result;
    }
    
    /**
     * 将M单位转换成kb单位
     * @param mega
     * @return 转换后的字符串
     */
    public static String mega2Kilo(String mega) {
        String result = "0";
        // Unlike kilo2Mega, null or empty input gives "0" rather than an empty string.
        if (null == mega || mega.isEmpty()) {
            return result;
        }
        double dMega = Double.parseDouble(mega);
        // The product is truncated toward zero, so "1.5" gives "1500" and "0.0005" gives "0".
        // Products beyond the int range clamp to Integer.MAX_VALUE or Integer.MIN_VALUE.
        result = String.valueOf((int) (dMega * 1000));
        return result;
    }
}
