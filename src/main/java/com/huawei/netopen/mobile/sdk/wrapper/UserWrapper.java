/*
 * Builds JSON request bodies for password, ONT binding, verification-code, account reset, profile,
 * family-membership and plugin requests. Most methods start from creatBasicData, which supplies
 * the token and client ID from shared preferences, and then add their own fields. Profile and
 * bind-account requests place a nested object, with a "setType" naming the operation, under
 * "systemPara" as serialized JSON text rather than as a nested object. List arguments are sent as
 * JSON text, with "[]" used when the list is null or empty. A family ID comes either from the
 * caller or from the cached login bean, looked up by device MAC. Errors are logged and the partly
 * filled object is returned.
 */
package com.huawei.netopen.mobile.sdk.wrapper;

import android.graphics.Bitmap;

import com.huawei.netopen.common.cache.MobileSDKInitalCache;
import com.huawei.netopen.common.entity.LoginBean;
import com.huawei.netopen.common.util.BaseSharedPreferences;
import com.huawei.netopen.common.util.BitmapUtil;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.mobile.sdk.service.user.pojo.SendType;
import com.huawei.netopen.mobile.sdk.service.user.pojo.VerifyCodeType;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户相关HTTP内容封装类
 * 
 */
public final class UserWrapper {

    /**
     * 加载LOG使用
     */
    private static final String TAG = UserWrapper.class.getName();

    /**
     * 私有无参构造器
     */
    private UserWrapper() {

    }

    /**
     * 创建修改密码HTTP内容
     * 
     * @param oldpwd
     * @param newpwd
     * @param userName
     * @param accountType
     * @param loggedIn
     * @return
     */
    public static JSONObject createChangePwdPacket(String oldpwd, String newpwd, String userName,
            String accountType, boolean loggedIn) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A logged-in user is identified by the session token and client ID; otherwise by user
            // name and account type. Both cases carry the old and new password.
            if (loggedIn) {
                jsonObject.put("token", BaseSharedPreferences.getString("token"));
                jsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            } else {
                jsonObject.put("username", userName);
                jsonObject.put("acct_type", accountType);
            }
            jsonObject.put("oldpassword", oldpwd);
            jsonObject.put("newpasswordkey", newpwd);
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException");
        }
        return jsonObject;
    }

    /**
     * 创建绑定ONT url Data
     * 
     * @param mac
     * @param familyName
     * @return
     */
    public static JSONObject createBindOntPacket(String mac, String familyName) {
        JSONObject jsonObject = creatBasicData();
        try {
            jsonObject.put("MAC", mac);
            // Binding sends bindType "0" and "isNeedCreateNewFamily" "1", with an empty familyID
            // and the name to give the new family.
            jsonObject.put("bindType", "0");
            jsonObject.put("isNeedCreateNewFamily", "1");
            jsonObject.put("isNeedBindPhone", false);
            jsonObject.put("familyID", "");
            jsonObject.put("familyName", familyName);
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException");
        }
        return jsonObject;
    }

    /**
     * 创建替换ONT url data
     * 
     * @param familyId
     * @param familyName
     * @param oldMac
     * @param newMac
     * @return
     */
    public static JSONObject createReplaceOntPacket(String familyId, String familyName, String oldMac, String newMac) {
        JSONObject jsonObject = creatBasicData();
        try {
            // The replacement swaps the device at oldMAC for the one at newMAC within the given
            // family.
            jsonObject.put("familyID", familyId);
            jsonObject.put("familyName", familyName);
            jsonObject.put("oldMAC", oldMac);
            jsonObject.put("newMAC", newMac);
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException");
        }
        return jsonObject;
    }

    /**
     * 创建解绑ONT url data
     * 
     * @param mac
     * @return
     */
    public static JSONObject createUnbindOntPacket(String mac) {
        // Builds the token and client ID inline, giving the same two fields creatBasicData would.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", BaseSharedPreferences.getString("token"));
            jsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            jsonObject.put("MAC", mac);
            jsonObject.put("unbindType", "0");
            LoginBean loginBean = MobileSDKInitalCache.getInstance().getLoginBean();
            // The family ID is looked up from the device MAC; with no login bean the key is left
            // out, and with no match or an empty result an empty string is sent.
            if (loginBean != null) {
                String familyId = loginBean.getFamilyIdByDeviceId(mac);
                if (!StringUtils.isEmpty(familyId)) {
                    jsonObject.put("familyID", familyId);
                } else {
                    jsonObject.put("familyID", "");
                }
            }
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException");
        }
        return jsonObject;

    }

    /**
     * 创建解绑家庭名称 url data
     * 
     * @param mac
     * @return
     */
    public static JSONObject createDelFamilyPacket(String mac) {
        JSONObject jsonObject = creatBasicData();

        try {
            LoginBean loginBean = MobileSDKInitalCache.getInstance().getLoginBean();
            if (loginBean != null) {
                // Same family lookup as the unbind packet: key omitted without a login bean, and
                // an empty string when the MAC maps to no family.
                String familyId = loginBean.getFamilyIdByDeviceId(mac);
                if (!StringUtils.isEmpty(familyId)) {
                    jsonObject.put("familyID", familyId);
                } else {
                    jsonObject.put("familyID", "");
                }
            }
            // The security code and session ID are sent empty, with isNeedSecurityCode false.
            jsonObject.put("securityCode", "");
            jsonObject.put("sessionID", "");
            jsonObject.put("isNeedSecurityCode", false);
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException");
        }
        return jsonObject;
    }

    /**
     * 创建获取验证码url data
     * 
     * @param verifyCodeType
     * @return
     */
    public static JSONObject createVerifyCodePacket(VerifyCodeType verifyCodeType) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The code type is sent as the enum's getValue() result, not its name.
            jsonObject.put("type", verifyCodeType.getValue());
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException");
        }
        return jsonObject;
    }

    /**
     * 创建获取验证码 url data
     * 
     * @param verifyCodeType
     * @param account
     * @return
     */
    public static JSONObject createVerifyCodePacket(VerifyCodeType verifyCodeType, String account) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", account);
            jsonObject.put("type", verifyCodeType.getValue());
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException");
        }
        return jsonObject;
    }

    /**
     * 创建获取验证码 url data
     * 
     * @param verifyCodeType
     * @param sendType
     * @param phoneNumber
     * @return
     */
    public static JSONObject createVerifyCodePacket(VerifyCodeType verifyCodeType, SendType sendType,
            String phoneNumber) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The phone number goes under "account", and the delivery channel under
            // "receiveVerifyCodeType" as the SendType constant name.
            jsonObject.put("account", phoneNumber);
            jsonObject.put("receiveVerifyCodeType", sendType.name());
            jsonObject.put("type", verifyCodeType.getValue());
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException");
        }
        return jsonObject;
    }

    /**
     * 创建重置url data
     * 
     * @param params
     * @return
     */
    public static JSONObject createResetAccountPacket(String... params) {
        // Positional arguments map in order: 0 bindingParam, 1 psw, 2 repsw, 3 securityCode, 4
        // sessionID, 5 acct_type; callers must pass all six in that order.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("bindingParam", params[0]);
            jsonObject.put("psw", params[1]);
            jsonObject.put("repsw", params[2]);
            jsonObject.put("securityCode", params[3]);
            jsonObject.put("sessionID", params[4]);
            jsonObject.put("acct_type", params[5]);
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException");
        }
        return jsonObject;
    }

    /**
     * 创建绑定用户信息url data
     * 
     * @param bindType
     * @param bindingParam
     * @param securityCode
     * @param sessionID
     * @return
     */
    public static JSONObject createBindUserInfoPacket(String bindType, String bindingParam, String securityCode,
            String sessionID) {
        JSONObject jsonObject = creatBasicData();
        JSONObject dataObject = new JSONObject();
        // The bind request holds a one-entry bindInfoList, and the whole inner object is stored
        // under systemPara as a string, with isNeedVerifyPwd set to false.
        JSONArray jsonArray = new JSONArray();
        try {
            dataObject.put("setType", "SET_BIND_ACCOUNT");
            dataObject.put("isNeedVerifyPwd", false);
            JSONObject bindInfo = new JSONObject();
            bindInfo.put("bindType", bindType);
            bindInfo.put("bindingParam", bindingParam);
            bindInfo.put("securityCode", securityCode);
            bindInfo.put("sessionID", sessionID);
            jsonArray.put(bindInfo);
            dataObject.put("bindInfoList", jsonArray);
            jsonObject.put("systemPara", dataObject.toString());
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException");
        }
        return jsonObject;
    }

    /**
     * 创建上传用户头像 url data
     * 
     * @param img
     * @return
     */
    public static JSONObject createSetUserPhotoPacket(Bitmap img) {
        JSONObject jsonObject = creatBasicData();
        JSONObject data = new JSONObject();
        try {
            data.put("setType", "SET_USER_PHOTO");
            // BitmapUtil.bitmapToString turns the image into a string so it can be placed in the
            // JSON text.
            data.put("photo", BitmapUtil.bitmapToString(img));
            jsonObject.put("systemPara", data.toString());
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException");
        }
        return jsonObject;
    }

    /**
     * 创建获取用户头像 url data
     * 
     * @return
     */
    public static JSONObject createGetUserPhotoPacket() {
        JSONObject jsonObject = creatBasicData();
        try {
            JSONObject data = new JSONObject();
            // The read requests below differ only in setType: GET_USER_PHOTO here, then
            // GET_USER_INFO and GET_BIND_ACCOUNT.
            data.put("setType", "GET_USER_PHOTO");
            jsonObject.put("systemPara", data.toString());
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException");
        }
        return jsonObject;
    }

    /**
     * 创建设置用户信息url data对象
     * 
     * @param userName
     * @return
     */
    public static JSONObject createSetUserInfoPacket(String userName) {
        JSONObject jsonObject = creatBasicData();
        try {
            JSONObject data = new JSONObject();
            data.put("setType", "SET_USER_INFO");
            // The new display name goes under "name" in the SET_USER_INFO payload.
            data.put("name", userName);
            jsonObject.put("systemPara", data.toString());
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException");
        }
        return jsonObject;
    }

    /**
     * 创建获取用户信息url data对象
     * 
     * @return
     */
    public static JSONObject createGetUserInfoPacket() {
        JSONObject jsonObject = creatBasicData();
        try {
            JSONObject data = new JSONObject();
            data.put("setType", "GET_USER_INFO");
            jsonObject.put("systemPara", data.toString());
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException");
        }
        return jsonObject;
    }

    /**
     * 创建获取绑定信息 url data
     * 
     * @return
     */
    public static JSONObject createGetBindUserInfoPacket() {
        JSONObject jsonObject = creatBasicData();
        try {
            JSONObject data = new JSONObject();
            data.put("setType", "GET_BIND_ACCOUNT");
            jsonObject.put("systemPara", data.toString());
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException");
        }
        return jsonObject;
    }

    /**
     * Sends the session fields plus an explicitly empty familyID.
     */
    public static JSONObject createGetBalanceInfoPacket() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", BaseSharedPreferences.getString("token"));
            jsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            jsonObject.put("familyID", "");
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException");
        }
        return jsonObject;
    }

    /**
     * 创建基础的url data对象
     * 
     * @return
     */
    public static JSONObject creatBasicData() {
        // The shared base for most packets in this class; a new object is returned on each call,
        // so callers may add keys freely.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", BaseSharedPreferences.getString("token"));
            jsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException");
        }
        return jsonObject;
    }

    public static JSONObject createIsOntPluginNeedUpgradPacket(String mac) {
        JSONObject jsonObject = creatBasicData();
        try {
            // The upgrade check identifies the gateway only by MAC.
            jsonObject.put("MAC", mac);
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException");
        }
        return jsonObject;
    }

    public static JSONObject createQueryPluginPacket() {
        JSONObject jsonObject = creatBasicData();
        try {
            LoginBean loginBean = MobileSDKInitalCache.getInstance().getLoginBean();
            // The PPPoE account and family ID are both read from the cached login bean.
            jsonObject.put("Account", loginBean.getPppoeAccount());
            jsonObject.put("familyID", MobileSDKInitalCache.getInstance().getLoginBean().getFamilyId());
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException");
        }
        return jsonObject;
    }

    public static JSONObject createQueryPrePluginUpgradeStatePacket(String ontSn, JSONArray pluginList) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", BaseSharedPreferences.getString("token"));
            jsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            // The ONT SN is sent under the key "MAC", and the plugin list as JSON text, with "[]"
            // for null or empty.
            jsonObject.put("MAC", ontSn);
            jsonObject.put("pluginList", (pluginList != null && pluginList.length() > 0) ? pluginList.toString()
                    : "[]");
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException");
        }
        return jsonObject;
    }

    public static JSONObject createGetFamilyAccountInfoPacket(String familyId, JSONArray accountList) {
        JSONObject jsonObject = creatBasicData();
        try {
            jsonObject.put("familyID", familyId);
            // The account list is sent as JSON text, e.g. ["a","b"] as the string "[\"a\",\"b\"]",
            // or "[]" when null or empty.
            jsonObject.put("accountList", (accountList != null && accountList.length() > 0) ? accountList.toString()
                    : "[]");
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException");
        }
        return jsonObject;
    }

    public static JSONObject createAddFamilyUsersPacket(String familyId, String acctType, JSONArray accountList,
            String detectionMode) {
        JSONObject jsonObject = creatBasicData();
        try {
            jsonObject.put("familyID", familyId);
            jsonObject.put("acct_type", acctType);
            jsonObject.put("accountList", (accountList != null && accountList.length() > 0) ? accountList.toString()
                    : "[]");
            // The detection mode is sent under the key "sendType".
            jsonObject.put("sendType", detectionMode);
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException");
        }
        return jsonObject;
    }

    public static JSONObject createDelFamilyUsersPacket(String familyId, JSONArray usersJSONArray) {
        JSONObject jsonObject = creatBasicData();
        try {
            jsonObject.put("familyID", familyId);
            // The users to remove are sent under "accountList", using the same text form and "[]"
            // fallback as the add packet.
            jsonObject.put("accountList",
                    (usersJSONArray != null && usersJSONArray.length() > 0) ? usersJSONArray.toString() : "[]");
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException");
        }
        return jsonObject;
    }

    public static JSONObject createGetHeadPortraitsListPacket(List<String> accountNames) {
        JSONObject jsonObject = creatBasicData();
        // A null list becomes an empty array, so the request always sends "[]" rather than
        // omitting the key.
        JSONArray accountNamesArray = accountNames == null ? new JSONArray() : new JSONArray(accountNames);
        try {
            jsonObject.put("accountList", accountNamesArray.toString());
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException", e);
        }
        return jsonObject;
    }

    public static JSONObject createQuitFamilyPacket(String familyId) {
        JSONObject jsonObject = creatBasicData();
        try {
            // Only the session fields and the family to leave are sent.
            jsonObject.put("familyID", familyId);
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException");
        }
        return jsonObject;
    }

    /**
     * 创建获取家庭信息url data
     *
     * @param familyIdList
     * @return
     */
    public static JSONObject createGetFamilyInfoPacket(JSONArray familyIdList) {
        JSONObject requestData = creatBasicData();
        JSONObject systemParametersData = new JSONObject();
        try {
            systemParametersData.put("setType", "GET_FAMILY_INFO");
            // The ID list is text inside systemPara, which is itself text, so it is serialized
            // twice; an empty or null list gives "[]".
            systemParametersData.put("familyIDList", familyIdList != null && familyIdList.length() > 0
                    ? familyIdList.toString() : "[]");
            requestData.put("systemPara", systemParametersData.toString());
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException");
        }
        return requestData;
    }

    /**
     * 设置用户备注的实际操作
     *
     * @param account
     * @param remark
     * @return
     */
    public static JSONObject createSetUserCommentPacket(String account, String remark) {
        JSONObject jsonObject = creatBasicData();
        try {
            // The remark is attached to the given account alongside the session fields.
            jsonObject.put("account", account);
            jsonObject.put("remark", remark);
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException");
        }
        return jsonObject;
    }

}
