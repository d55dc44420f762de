package com.huawei.netopen.compatible.mobilesdk;

import com.huawei.netopen.common.cache.MobileSDKInitalCache;
import com.huawei.netopen.common.entity.FamilyBean;
import com.huawei.netopen.common.entity.LoginBean;
import com.huawei.netopen.common.entity.ONTBean;
import com.huawei.netopen.common.entity.PPPoEBean;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.BaseSharedPreferences;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.mobile.sdk.service.user.pojo.GatewayInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MobileSDK 登录接口
 */
public final class MobileSDKLogin {
    private static final String TAG = MobileSDKLogin.class.getName();

    private MobileSDKLogin() {
    }

    /**
     * 
     * 设置用户登录信息，主要是token和ClientId
     * 
     * @param token
     *            登录token
     * @param clientId
     *            客户端ID
     */
    public static void login(String token, String clientId) {
        // Creates and caches the LoginBean on first use, so login and bindingInfo fill the same
        // instance whichever of them runs first.
        LoginBean lb = MobileSDKInitalCache.getInstance().getLoginBean();
        if (lb == null) {
            lb = new LoginBean();
            MobileSDKInitalCache.getInstance().setLoginBean(lb);
        }
        lb.setToken(token);
        lb.setClientId(clientId);
        // The SDK's requests read the session from its preferences, as its own login leaves it.
        BaseSharedPreferences.setString("token", token);
        BaseSharedPreferences.setString("clientId", clientId);
    }

    /**
     * 绑定家庭、ONT和WAN宽带业务
     * 
     * @param bindPPPoEList
     *            <table>
     *            <tr>
     *            <th>名称</th>
     *            <th>类型</th>
     *            <th>必选</th>
     *            <th>描述</th>
     *            </tr>
     *            <tr>
     *            <td>result</td>
     *            <td>JA array</td>
     *            <td>X</td>
     *            <td>返回结果</td>
     *            </tr>
     *            <tr>
     *            <td>[i]</td>
     *            <td>JO</td>
     *            <td>-</td>
     *            <td>通用账号详细信息</td>
     *            </tr>
     *            <tr>
     *            <td>- familyID</td>
     *            <td>string</td>
     *            <td>-</td>
     *            <td>家庭ID</td>
     *            </tr>
     *            <tr>
     *            <td>- PPPoEAccount</td>
     *            <td>string</td>
     *            <td>-</td>
     *            <td>宽带账户</td>
     *            </tr>
     *            </table>
     * @param bindFamilyList
     *            <table>
     *            <tr>
     *            <th>名称</th>
     *            <th>类型</th>
     *            <th>必选</th>
     *            <th>描述</th>
     *            </tr>
     *            <tr>
     *            <td>result</td>
     *            <td>JA array</td>
     *            <td>X</td>
     *            <td>返回结果</td>
     *            </tr>
     *            <tr>
     *            <td>[i]</td>
     *            <td>JO</td>
     *            <td>-</td>
     *            <td>通用账号详细信息</td>
     *            </tr>
     *            <tr>
     *            <td>- familyID</td>
     *            <td>string</td>
     *            <td>X</td>
     *            <td>家庭ID</td>
     *            </tr>
     *            <tr>
     *            <td>- familyName</td>
     *            <td>string</td>
     *            <td>X</td>
     *            <td>家庭名称</td>
     *            </tr>
     *            <tr>
     *            <td>- state</td>
     *            <td>int(0/1)</td>
     *            <td>X</td>
     *            <td>服务状态(0,未创建,1,已创建)</td>
     *            </tr>
     * 
     *            <td>- adminAccountId</td>
     *            <td>string</td>
     *            <td>-</td>
     *            <td>管理员账号ID</td>
     *            </tr>
     *            <td>- adminAccount</td>
     *            <td>string</td>
     *            <td>-</td>
     *            <td>管理员账号</td>
     *            </tr>
     *            </table>
     * @param bindONTList
     *            <table>
     *            <tr>
     *            <th>名称</th>
     *            <th>类型</th>
     *            <th>必选</th>
     *            <th>描述</th>
     *            </tr>
     *            <tr>
     *            <td>result</td>
     *            <td>JA array</td>
     *            <td>X</td>
     *            <td>返回结果</td>
     *            </tr>
     *            <tr>
     *            <td>[i]</td>
     *            <td>JO</td>
     *            <td>-</td>
     *            <td>通用账号详细信息</td>
     *            </tr>
     *            <tr>
     *            <td>- familyID</td>
     *            <td>string</td>
     *            <td>-</td>
     *            <td>家庭ID</td>
     *            </tr>
     *            <tr>
     *            <td>- initialConfig</td>
     *            <td>int(0/1)</td>
     *            <td>X</td>
     *            <td>是否统一预配置</td>
     *            </tr>
     *            <tr>
     *            <td>- PPPoEAccount</td>
     *            <td>string</td>
     *            <td>-</td>
     *            <td>宽带账户</td>
     *            </tr>
     *            <tr>
     *            <td>- sn</td>
     *            <td>string</td>
     *            <td>X</td>
     *            <td>SN码</td>
     *            </tr>
     *            <tr>
     *            <td>- ontName</td>
     *            <td>string</td>
     *            <td>-</td>
     *            <td>ONT名称</td>
     *            </tr>
     *            <tr>
     *            <td>- model</td>
     *            <td>string</td>
     *            <td>-</td>
     *            <td>终端型号</td>
     *            </tr>
     *            <tr>
     *            <td>- LOID</td>
     *            <td>string</td>
     *            <td>-</td>
     *            <td>LOID</td>
     *            </tr>
     *            <tr>
     *            <td>- PlatformID</td>
     *            <td>string</td>
     *            <td>-</td>
     *            <td>OpenStack中创建的唯一ID</td>
     *            </tr>
     *            <tr>
     *            <td>- vendor</td>
     *            <td>string</td>
     *            <td>-</td>
     *            <td>ONT厂商</td>
     *            </tr>
     *            <tr>
     *            <td>- devict_type</td>
     *            <td>string</td>
     *            <td>-</td>
     *            <td>ONT类型(HG8245/HG8240/HN8100)</td>
     *            </tr>
     *            <tr>
     *            <td>- mac</td>
     *            <td>string</td>
     *            <td>-</td>
     *            <td>ONT MAC地址</td>
     *            </tr>
     *            <tr>
     *            <td>- isIntellONT</td>
     *            <td>int(0/1)</td>
     *            <td>-</td>
     *            <td>(0:普通ONT 1：智能ONT)</td>
     *            </tr>
     *            </table>
     */
    public static void bindingInfo(String bindPPPoEList, String bindFamilyList, String bindONTList) {

        LoginBean lb = MobileSDKInitalCache.getInstance().getLoginBean();
        if (lb == null) {
            lb = new LoginBean();
            MobileSDKInitalCache.getInstance().setLoginBean(lb);
        }
        // Each map is replaced outright; an empty or too short list sets that map to null instead
        // of keeping the earlier one.
        lb.setBindFamilyMap(bindFamilyList2Bean(bindFamilyList));
        lb.setBindONTMap(bindONTList2Bean(bindONTList));
        lb.setBindPPPoEMap(bindPPPoEList2Bean(bindPPPoEList));

    }

    /**
     * Parses the PPPoE binding JSON array into a map from family ID to PPPoEBean.
     */
    private static Map<String, PPPoEBean> bindPPPoEList2Bean(String bindPPPoEList) {
        // Nothing shorter than two characters can be a JSON array, as "[]" is the shortest; such
        // input yields null, while "[]" itself yields an empty map.
        if (StringUtils.isEmpty(bindPPPoEList) || 2 > bindPPPoEList.length()) {
            return null;
        }

        Map<String, PPPoEBean> pppMap = new HashMap<String, PPPoEBean>();
        // A malformed string gives an empty map; a non-object entry midway returns the entries
        // read before it.
        try {
            JSONArray pppArr = new JSONArray(bindPPPoEList);

            for (int k = 0; k < pppArr.length(); k++) {
                JSONObject pppObj = pppArr.getJSONObject(k);
                PPPoEBean pbean = new PPPoEBean();
                pbean.setFamilyId(JsonUtil.getParameter(pppObj, "familyID"));
                pbean.setPppoeAccount(JsonUtil.getParameter(pppObj, "PPPoEAccount"));
                // Keyed by family ID, so a later entry with the same ID replaces the earlier one.
                pppMap.put(pbean.getFamilyId(), pbean);
            }
        }
        catch (JSONException e) {
            Logger.error(TAG, "error when parse bindPPPoEList of MobileSDKLogin.bindPPPoEList2Bean");
        }
        return pppMap;
    }

    /**
     * Parses the family binding JSON array into a map from family ID to FamilyBean; empty, short
     * and malformed input behave as for the PPPoE list.
     */
    private static Map<String, FamilyBean> bindFamilyList2Bean(String bindFamilyList) {
        if (StringUtils.isEmpty(bindFamilyList) || 2 > bindFamilyList.length()) {
            return null;
        }
        Map<String, FamilyBean> famiMap = new HashMap<String, FamilyBean>();
        try {
            JSONArray famiArr = new JSONArray(bindFamilyList);
            for (int i = 0; i < famiArr.length(); i++) {
                JSONObject famiObj = famiArr.getJSONObject(i);
                FamilyBean fbean = new FamilyBean();
                fbean.setFamilyId(JsonUtil.getParameter(famiObj, "familyID"));
                fbean.setFamilyName(JsonUtil.getParameter(famiObj, "familyName"));
                // The state text goes to ServiceState.createServiceState exactly as read from the
                // JSON.
                fbean.setState(GatewayInfo.ServiceState.createServiceState(JsonUtil.getParameter(famiObj, "state")));
                fbean.setAdminAccountId(JsonUtil.getParameter(famiObj, "adminAccountId"));
                fbean.setAdminAccount(JsonUtil.getParameter(famiObj, "adminAccount"));
                famiMap.put(fbean.getFamilyId(), fbean);
            }
        }
        catch (JSONException e) {
            Logger.error(TAG, "error when parse bindPPPoEList of MobileSDKLogin.bindPPPoEList2Bean");
        }
        return famiMap;
    }

    /**
     * Parses the ONT binding JSON array into a map keyed by family ID, not SN, so each family
     * keeps one ONT: the last one in the array.
     */
    private static Map<String, ONTBean> bindONTList2Bean(String bindONTList) {
        if (StringUtils.isEmpty(bindONTList) || 2 > bindONTList.length()) {
            return null;
        }

        Map<String, ONTBean> ontMap = new HashMap<String, ONTBean>();
        try {
            JSONArray ontArr = new JSONArray(bindONTList);
            for (int j = 0; j < ontArr.length(); j++) {
                JSONObject ontObj = ontArr.getJSONObject(j);
                ONTBean obean = new ONTBean();
                obean.setInitialConfig(JsonUtil.getParameter(ontObj, "initialConfig"));
                obean.setPppoeAccount(JsonUtil.getParameter(ontObj, "PPPoEAccount"));
                obean.setSn(JsonUtil.getParameter(ontObj, "sn"));
                obean.setModel(JsonUtil.getParameter(ontObj, "model"));
                obean.setLoid(JsonUtil.getParameter(ontObj, "LOID"));
                obean.setPlatformID(JsonUtil.getParameter(ontObj, "PlatformID"));
                obean.setVendor(JsonUtil.getParameter(ontObj, "vendor"));
                // The key is read as "devict_type", the field name used in the documented payload.
                obean.setDeviceType(JsonUtil.getParameter(ontObj, "devict_type"));
                obean.setFamilyId(JsonUtil.getParameter(ontObj, "familyID"));
                obean.setMac(JsonUtil.getParameter(ontObj, "mac"));
                obean.setOntName(JsonUtil.getParameter(ontObj, "ontName"));
                // Only the exact string "1" marks an intelligent ONT; any other value, "0"
                // included, gives false.
                obean.setIntellONT("1".equals(JsonUtil.getParameter(ontObj, "isIntellONT")));
                ontMap.put(obean.getFamilyId(), obean);
            }
        }
        catch (JSONException e) {
            Logger.error(TAG, "error when parse bindPPPoEList of MobileSDKLogin.bindPPPoEList2Bean");
        }

        return ontMap;
    }
}
