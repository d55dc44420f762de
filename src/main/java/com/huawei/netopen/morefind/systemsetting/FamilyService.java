/*
 * Fetches the user's bound families from the rest/systemSettingAPP endpoint and, when the response
 * arrives, updates the cached current family. If no family is bound, the callback clears the
 * cached family, ONT, PPPoE and home page data, sets the user state to unbound and opens the
 * binding screen. Otherwise the first family returned becomes current: its ID, name, matching ONT
 * MAC and the user's admin role are stored, and a dialog reports the switch. Confirming that
 * dialog clears the home page caches and starts MainActivity. The isQuit flag, set through
 * setQuitFamily before the response arrives, picks the dialog wording.
 */
package com.huawei.netopen.morefind.systemsetting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.enums.ActiveSkipTpye;
import com.huawei.netopen.common.enums.user.UserManagerTpye;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.utils.FamilyManager;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.login.BindingActivity;
import com.huawei.netopen.main.MainActivity;
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyService {
    private Context context;

    /**
     * Chooses the dialog text in switchFamily: true adds the localized sentence about leaving the
     * previous family. It stays false unless setQuitFamily is called.
     */
    private boolean isQuit = false;

    private final static String TAG = FamilyService.class.getName();

    /**
     * Loading dialog owned by the caller; may be null, and it is dismissed in both the success and
     * error callbacks before anything else runs.
     */
    private Dialog mDialog;
    
    

    public FamilyService(Context context, Dialog mDialog) {
        this.context = context;
        this.mDialog = mDialog;
    }

    /**
     * Starts the asynchronous request and returns at once; every preference change and screen
     * change happens later in the response callback.
     */
    public void getAllBindFamily() {
        Logger.debug(TAG, "start get all family info");
        JSONObject usertemPara = new JSONObject();
        try {
            usertemPara.put("setType", "GET_FAMILY_INFO");
            // familyIDList is sent as the string form of an empty JSON array, nested inside
            // systemPara, which is itself posted as a string parameter.
            usertemPara.put("familyIDList", new JSONArray().toString());
        } catch (JSONException e) {
            // A failure here is only logged; the request is still sent with whatever fields were
            // put before the failure.
            Logger.error(TAG, "", e);
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", BaseSharedPreferences.getString("token"));
        params.put("clientId", BaseSharedPreferences.getString("clientId"));

        params.put("systemPara", usertemPara.toString());

        HttpProxy.getInstance().post(new SoftReference<Context>(context), TAG, RestUtil.getPath() + "rest/systemSettingAPP?", params, null,
                new IHWHttp.HttpResponse<String>() {
                    public void onResponse(String response) {
                        if (null != mDialog) {
                            mDialog.dismiss();
                        }

                        // A body that is not valid JSON is logged and dropped without a toast,
                        // leaving the dialog dismissed and all cached values unchanged.
                        JSONObject responeseJson = null;
                        try {
                            responeseJson = new JSONObject(response);
                        } catch (JSONException e) {
                            Logger.error(TAG, "", e);
                        }

                        if (null == responeseJson) {
                            return;
                        }
                        String errorCode = RestUtil.getErrorCode(responeseJson);
                        // Error code "0" means success; any other code is shown as a short toast
                        // with the message ErrorCode maps it to.
                        if ("0".equals(errorCode)) {
                            Logger.debug(TAG, "get family info ok");
                            String familyListStr = JsonUtil.getParameter(responeseJson, "bindFamilyList");
                            List<Map<String, String>> famInfos = FamilyManager.getBindFamilyList(familyListStr);

                            // No bound family left: clear every cached family, ONT, PPPoE and home
                            // page value, set user state USER_UNBIND and send the user to the
                            // binding screen.
                            if (famInfos.isEmpty()) {
                                Logger.debug(TAG, "only one family");
                                BaseSharedPreferences.setString("bindONTList", "");
                                BaseSharedPreferences.setString("bindFamilyList", "");
                                BaseSharedPreferences.setString("bindPPPoEList", "");
                                BaseSharedPreferences.setString("familyID", "");
                                BaseSharedPreferences.setString("familyName", "");
                                BaseSharedPreferences.setString("PPPoEAccount", "");
                                BaseSharedPreferences.setString("isUserManger", "");
                                BaseSharedPreferences.setString("homePageCatche", "smartDeviceList", "");
                                BaseSharedPreferences.setString("homePageCatche", "deviceList", "");
                                BaseSharedPreferences.setString("OntLength", "");
                                BaseSharedPreferences.setString("CustomSceneList", "");
                                BaseApplication.getInstance().setUserState(UIActivity.USER_UNBIND);
                                Intent intent = new Intent(context,BindingActivity.class);
                                intent.putExtra("skipType", ActiveSkipTpye.REGISTER_ACTIVITY.getValue());
                                context.startActivity(intent);
                                return;
                            }

                            // The ONT list is parsed only when at least one family exists; it is
                            // used solely to find the MAC of the new current family.
                            String ontListStr = JsonUtil.getParameter(responeseJson, "bindONTList");

                            List<Map<String, String>> bindList = FamilyManager.getBindOntList(ontListStr);

                            // Only the first family in the returned list becomes current; the
                            // other families are ignored.
                            freshCashFamilyInfo(famInfos.get(0), bindList);
                        } else {
                            Toast.makeText(context, ErrorCode.getErrorMsg(errorCode), Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Network failure: dismiss the dialog and show the generic error toast; no
                    // cached value is touched.
                    public void onErrorResponse(Exception error) {
                        if (null != mDialog) {
                            mDialog.dismiss();
                        }
                        Toast.makeText(context, R.string.error_undefind, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * lastFamilyName is read before familyName is overwritten, so the dialog can name both the old
     * family and the new one.
     */
    private void freshCashFamilyInfo(Map<String, String> famimlyMap, List<Map<String, String>> ontList) {
        Logger.debug(TAG, " start fresh family info ");

        String nowFamilyName = famimlyMap.get("familyName");
        String lastFamilyName = BaseSharedPreferences.getString("familyName");
        String familyId = famimlyMap.get("familyID");
        
        BaseSharedPreferences.setString("familyID",familyId);
        BaseSharedPreferences.setString("familyName", nowFamilyName);
        
        // Stores the MAC of the first ONT whose familyID equals the new family's ID; if none
        // matches, or familyId is null, the previously cached mac is kept.
        for (Map<String, String> map : ontList) {
            if (null != familyId && familyId.equals(map.get("familyID"))) {
                String mac = map.get("mac");
                BaseSharedPreferences.setString("mac", mac);
                break;
            }
        }
        
        String adminAccountId = famimlyMap.get("adminAccountId");
        
        // The user is marked super when the family's adminAccountId equals the stored accountID,
        // otherwise common; for example admin "a1" with accountID "a1" gives IS_SUPER.
        BaseSharedPreferences.setString("isUserManger", adminAccountId.equals(BaseSharedPreferences.getString("accountID"))?UserManagerTpye.IS_SUPER.getValue():UserManagerTpye.IS_COMMON.getValue());
        
        switchFamily(lastFamilyName, nowFamilyName);
    }

    /**
     * In normal mode the message is the old name followed by the localized switch sentence with
     * the new name filled in; in quit mode both names go through their own localized templates.
     */
    private void switchFamily(String lastFamilyName, String nowFamilyName) {
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(context,Boolean.FALSE);
        if (isQuitFamily()) {
            builder.setMessage(StringUtils.getI18nString(context.getString(R.string.quit_swich_family_tip), new String[] { lastFamilyName })
                    + StringUtils.getI18nString(context.getString(R.string.quit_swich_family), new String[] { nowFamilyName }));
        } else {
            builder.setMessage(lastFamilyName + StringUtils.getI18nString(context.getString(R.string.swich_family), new String[] { nowFamilyName }));
        }

        builder.setTitle(R.string.logo_alert);

        // The family preferences were already switched before the dialog appeared; only confirming
        // clears the home page device lists, ONT count and custom scenes and starts MainActivity,
        // so the main screen reloads for the new family.
        builder.setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Logger.debug(TAG, "start switch family");
                BaseSharedPreferences.setString("homePageCatche", "smartDeviceList", "");
                BaseSharedPreferences.setString("homePageCatche", "deviceList", "");
                BaseSharedPreferences.setString("OntLength", "");
                BaseSharedPreferences.setString("CustomSceneList", "");
                Intent intent = new Intent();
                intent.setClass(context, MainActivity.class);
                context.startActivity(intent);
            }
        });

        builder.create().show();
    }

    public boolean isQuitFamily() {
        return isQuit;
    }

    public void setQuitFamily(boolean isQiutFamily) {
        this.isQuit = isQiutFamily;
    }

}
