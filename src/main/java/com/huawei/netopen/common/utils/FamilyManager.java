/*
 * Keeps the stored current-family state in BaseSharedPreferences in step with the lists of
 * families, ONTs and PPPoE accounts bound to the user. Each list arrives either as JSON array text
 * or as brace-delimited key=value text. The getters turn it into a list of string maps, and they
 * read the stored copy of the list when given empty text. The refresh methods find the entry whose
 * familyID equals the given id and copy its fields into preferences; the ONT refresh also sets the
 * application's user and bind state and recomputes the admin flag. doFamilyActive separately
 * records the stored family's state and may clear its member cache.
 */
package com.huawei.netopen.common.utils;

import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.StringUtils;
import android.content.Context;

import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.enums.user.UserManagerTpye;
import com.huawei.netopen.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Family information management class definition.
 */
public final class FamilyManager {
    private static final String TAG = FamilyManager.class.getName();

    private FamilyManager() {
    }

    /**
     * Refresh the bind relationship cache list.
     *
     * @param familyId familyId
     */
    public static void refreshFamilyCache(String familyId) {
        // Empty text makes each getter read its list from preferences, so this overload refreshes
        // from the stored lists alone.
        String bindFamilyList = "";
        refreshBindFamilyCache(bindFamilyList, familyId);
        String bindOntList = "";
        refreshBindOntCache(bindOntList, familyId);
        String bindPppoeList = "";
        refreshBindPPPoECache(bindPppoeList, familyId);
    }

    /**
     * Refresh the bind relationship cache list.
     *
     * @param bindFamilyList bindFamilyList
     * @param bindOntList bindOntList
     * @param bindPppoeList bindPppoeList
     * @param familyId familyId
     */
    public static void refreshFamilyCache(String bindFamilyList, String bindOntList, String bindPppoeList,
        String familyId) {
        // The order matters. The family refresh writes switch_account_id first, and the ONT
        // refresh reads it through refreshAdminCache and then clears it. The PPPoE refresh runs
        // last, so a matching PPPoE entry overwrites the PPPoEAccount that the ONT entry set and
        // empties mac.
        refreshBindFamilyCache(bindFamilyList, familyId);
        refreshBindOntCache(bindOntList, familyId);
        refreshBindPPPoECache(bindPppoeList, familyId);
    }

    /**
     * Refresh the bind relationship cache list.
     *
     * @param resultObj resultObj
     * @param familyId familyId
     */
    public static void refreshFamilyCache(JSONObject resultObj, String familyId) {
        // The three lists are read by their response keys and then passed on in family, ONT, PPPoE
        // order, which is the order the four-argument overload expects.
        String bindFamilyList = JsonUtil.getParameter(resultObj, "bindFamilyList");
        String bindPppoeList = JsonUtil.getParameter(resultObj, "bindPPPoEList");
        String bindOntList = JsonUtil.getParameter(resultObj, "bindONTList");
        refreshFamilyCache(bindFamilyList, bindOntList, bindPppoeList, familyId);
    }

    /**
     * update bindFamilyCache
     *
     * @param bindFamilyList bindFamilyList
     * @param familyId familyId
     */
    public static void refreshBindFamilyCache(String bindFamilyList, String familyId) {
        // familyId must be non-null, since equals is called on it. When no entry matches,
        // preferences are left untouched.
        List<Map<String, String>> bindFamilyListTmp = new ArrayList<Map<String, String>>();
        bindFamilyListTmp.addAll(FamilyManager.getBindFamilyList(bindFamilyList));
        if (bindFamilyListTmp.size() > 0) {
            for (Map<String, String> item : bindFamilyListTmp) {
                // Only the first entry with this familyID is applied; the break skips any later
                // duplicates.
                if (familyId.equals(item.get("familyID"))) {
                    BaseSharedPreferences.setString("familyState", item.get("state"));
                    BaseSharedPreferences.setString("familyName", item.get("familyName"));
                    BaseSharedPreferences.setString("beforeFamilyID", familyId);
                    BaseSharedPreferences.setString("familyID", familyId);
                    BaseSharedPreferences.setString("adminAccountId", item.get("adminAccountId"));
                    // switch_account_id is seeded with the family's admin id so that
                    // refreshAdminCache, run from the ONT refresh, can tell whether the current
                    // account is that admin.
                    BaseSharedPreferences.setString("switch_account_id", item.get("adminAccountId"));
                    break;
                }
            }
        }
    }

    /**
     * update bindONTCache
     *
     * @param bindOntList bindOntList
     * @param familyId familyId
     */
    public static void refreshBindOntCache(String bindOntList, String familyId) {
        // The application user state ends as 0 when an ONT entry for familyId exists, and as 2
        // when none does or the list is empty.
        List<Map<String, String>> bindOntListTmp = new ArrayList<Map<String, String>>();
        bindOntListTmp.addAll(FamilyManager.getBindOntList(bindOntList));
        if (bindOntListTmp.size() > 0) {
            // iterator all bind ONTs
            for (Map<String, String> item : bindOntListTmp) {
                if (familyId.equals(item.get("familyID"))) {
                    BaseApplication.getInstance().setUserState(0);
                    // Example: an isIntellONT of "1" gives bind state 0, while "0", empty or a
                    // missing value gives bind state 1.
                    if (!"1".equals(item.get("isIntellONT"))) {
                        BaseApplication.getInstance().setBindState(1);
                    } else {
                        BaseApplication.getInstance().setBindState(0);
                    }
                    BaseSharedPreferences.setString("PPPoEAccount", item.get("PPPoEAccount"));
                    BaseSharedPreferences.setString("mac", item.get("mac"));
                    // A non-empty new_switch_account_id replaces the admin id written by the
                    // family refresh, so refreshAdminCache compares that id instead.
                    if (!StringUtils.isEmpty(BaseSharedPreferences.getString("new_switch_account_id"))) {
                        BaseSharedPreferences.setString("switch_account_id",
                            BaseSharedPreferences.getString("new_switch_account_id"));
                    }
                    BaseSharedPreferences.setString("familyID", familyId);
                    BaseSharedPreferences.setString("beforeFamilyID", familyId);
                    BaseSharedPreferences.clearChangeFamilyInfo();
                    BaseSharedPreferences.clearTyInfo();
                    // This must run after switch_account_id holds its final value, and it clears
                    // that key afterwards.
                    FamilyManager.refreshAdminCache();
                    // Returning here skips the fallback below that sets the user state to 2.
                    return;
                }
            }
            // Reached only when the list has entries but none of them belongs to familyId.
            BaseApplication.getInstance().setUserState(2);
        } else {
            BaseApplication.getInstance().setUserState(2);
        }
    }

    /**
     * refresh bindPPPoECache
     *
     * @param bindPPPoEList bindPPPoEList
     * @param familyId familyId
     */
    public static void refreshBindPPPoECache(String bindPPPoEList, String familyId) {
        List<Map<String, String>> bindPPPoEListTmp = new ArrayList<Map<String, String>>();
        bindPPPoEListTmp.addAll(FamilyManager.getBindPPPoEList(bindPPPoEList));
        if (bindPPPoEListTmp.size() > 0) {
            for (Map<String, String> item : bindPPPoEListTmp) {
                if (familyId.equals(item.get("familyID"))) {
                    BaseSharedPreferences.setString("PPPoEAccount", item.get("PPPoEAccount"));
                    // A PPPoE entry has no mac field, so mac is emptied. Because this runs after
                    // the ONT refresh in refreshFamilyCache, it overrides the mac that refresh
                    // wrote.
                    BaseSharedPreferences.setString("mac", "");
                    break;
                }
            }
        }
    }

    /**
     * Get bind ONT list.
     *
     * @param bindONTList bindONTList
     * @return List<Map<String, String>>
     */
    public static List<Map<String, String>> getBindOntList(String bindONTList) {
        List<Map<String, String>> bindONTs = new ArrayList<Map<String, String>>();
        // Empty input falls back to the stored bindONTList; text that is still empty or is exactly
        // "[]" yields an empty list.
        if (StringUtils.isEmpty(bindONTList)) {
            bindONTList = BaseSharedPreferences.getString("bindONTList");
        }
        if (!StringUtils.isEmpty(bindONTList) && !"[]".equals(bindONTList)) {
            // Any '=' in the text marks it as key=value form, which skips JSON parsing and goes
            // straight to getBindList.
            if (bindONTList.contains("=")) {
                bindONTs.addAll(getBindList(bindONTList, "bindONTList"));
                return bindONTs;
            }
            try {
                JSONArray sourceBindList = new JSONArray(bindONTList);
                for (int i = 0; i < sourceBindList.length(); i++) {
                    JSONObject item = sourceBindList.getJSONObject(i);
                    if (item != null) {
                        // Each JSON object becomes a map with seven keys read through
                        // JsonUtil.getParameter, so an absent field takes whatever that helper
                        // returns for a missing key.
                        Map<String, String> data = new HashMap<>();
                        data.put("familyID", JsonUtil.getParameter(item, "familyID"));
                        data.put("familyName", JsonUtil.getParameter(item, "familyName"));
                        data.put("adminAccountId", JsonUtil.getParameter(item, "adminAccountId"));
                        data.put("state", JsonUtil.getParameter(item, "state"));
                        data.put("PPPoEAccount", JsonUtil.getParameter(item, "PPPoEAccount"));
                        data.put("mac", JsonUtil.getParameter(item, "mac"));
                        data.put("isIntellONT", JsonUtil.getParameter(item, "isIntellONT"));
                        bindONTs.add(data);
                    }
                }

            } catch (JSONException exception) {
                // Text that is not valid JSON is handed to the key=value parser instead, and any
                // maps added before the failure stay in the list.
                Logger.debug(TAG, "Get bind ont list with JSONException.");
                bindONTs.addAll(getBindList(bindONTList, "bindONTList"));
            }
        }
        return bindONTs;
    }

    /**
     * get bindFamilyList
     *
     * @param bindFamilyList1 bindFamilyList
     * @return List<Map<String, String>>
     */
    public static List<Map<String, String>> getBindFamilyList(String bindFamilyList1) {
        String bindFamilyList = bindFamilyList1;
        // Uses the same fallbacks as getBindOntList: the stored bindFamilyList for empty input, an
        // empty result for empty or "[]" text, and key=value parsing when '=' appears or JSON
        // parsing fails.
        if (StringUtils.isEmpty(bindFamilyList)) {
            bindFamilyList = BaseSharedPreferences.getString("bindFamilyList");
        }
        List<Map<String, String>> bindList = new ArrayList<Map<String, String>>();
        if (!StringUtils.isEmpty(bindFamilyList) && !"[]".equals(bindFamilyList)) {
            if (bindFamilyList.contains("=")) {
                bindList.addAll(getBindList(bindFamilyList, "bindFamilyList"));
                return bindList;
            }
            try {
                JSONArray bindFamilyJsonList = new JSONArray(bindFamilyList);
                for (int h = 0; h < bindFamilyJsonList.length(); h++) {
                    JSONObject obj = bindFamilyJsonList.getJSONObject(h);
                    if (obj != null) {
                        // Family entries keep only familyID, familyName, adminAccountId and state.
                        Map<String, String> data = new HashMap<>();
                        data.put("familyID", JsonUtil.getParameter(obj, "familyID"));
                        data.put("familyName", JsonUtil.getParameter(obj, "familyName"));
                        data.put("adminAccountId", JsonUtil.getParameter(obj, "adminAccountId"));
                        data.put("state", JsonUtil.getParameter(obj, "state"));
                        bindList.add(data);
                    }
                }
            } catch (JSONException exception) {
                Logger.debug(TAG, "Get bind family list with utils.");
                bindList.addAll(getBindList(bindFamilyList, "bindFamilyList"));
            }
        }
        return bindList;
    }

    /**
     * get bindPPPoEList
     *
     * @param bindPppoeList bindPppoeList
     * @return bindList List<Map<String, String>>
     */
    public static List<Map<String, String>> getBindPPPoEList(String bindPppoeList) {
        String bindPPPoEList = bindPppoeList;
        if (StringUtils.isEmpty(bindPPPoEList)) {
            bindPPPoEList = BaseSharedPreferences.getString("bindPPPoEList");
        }
        List<Map<String, String>> bindList = new ArrayList<Map<String, String>>();
        // Unlike the other two getters there is no '=' check, so key=value text reaches
        // getBindList only after JSON parsing throws.
        if (!StringUtils.isEmpty(bindPPPoEList) && !"[]".equals(bindPPPoEList)) {
            try {
                JSONArray bindFamilyJsonList = new JSONArray(bindPPPoEList);
                for (int h = 0; h < bindFamilyJsonList.length(); h++) {
                    JSONObject obj = bindFamilyJsonList.getJSONObject(h);
                    if (obj != null) {
                        // Each entry holds only familyID and PPPoEAccount.
                        Map<String, String> data = new HashMap<>();
                        data.put("familyID", JsonUtil.getParameter(obj, "familyID"));
                        data.put("PPPoEAccount", JsonUtil.getParameter(obj, "PPPoEAccount"));
                        bindList.add(data);
                    }
                }
            } catch (JSONException exception) {
                Logger.debug(TAG, "Get bind pppoe list with JSONException.");
                bindList.addAll(getBindList(bindPPPoEList, "bindPPPoEList"));
            }
        }
        return bindList;
    }

    /**
     * getBindList
     *
     * @param str str
     * @param listTag listTag
     * @return bindList List<Map<String, String>>
     */
    public static List<Map<String, String>> getBindList(String str, String listTag) {
        // Splits non-JSON text into brace-delimited entries and reads the fields for listTag from
        // each through Util.parsingdata. An unknown tag still consumes the text but returns an
        // empty list.
        String familyId;
        String familyNme;
        String familyAdminAcc;
        String familyState;
        // str must be non-null. All spaces are removed first, so field values lose any spaces they
        // contained.
        String source = str.replaceAll(" ", "");
        String bindfamily;
        List<Map<String, String>> bindList = new ArrayList<>();
        // Each pass takes the text between the first '{' and the first '}' as one entry, then cuts
        // source after that '}'. Example: "[{a=1},{a=2}]" gives "a=1" and leaves ",{a=2}]"; the
        // next pass gives "a=2" and leaves "]", which ends the loop.
        while (source.contains("}")) {
            int begin = source.indexOf("}");
            int lastbind = source.lastIndexOf("}");
            bindfamily = source.substring(source.indexOf("{") + 1, begin);
            if (begin < lastbind) {
                source = source.substring(begin + 1, source.length());
            } else {
                // At the last '}' the remainder is cut so that no '}' is left, which makes the
                // loop stop.
                if (source.endsWith("}")) {
                    source = source.substring(source.indexOf("{") + 1, begin);
                } else {
                    source = source.substring(begin + 1, source.length());
                }
            }
            switch (listTag) {
                case "bindFamilyList":
                    familyId = Util.parsingdata(bindfamily, "familyID");
                    familyNme = Util.parsingdata(bindfamily, "familyName");
                    familyAdminAcc = Util.parsingdata(bindfamily, "adminAccountId");
                    familyState = Util.parsingdata(bindfamily, "state");
                    // A family entry is kept only when both familyID and familyName are non-empty.
                    if (!StringUtils.isEmpty(familyId) && !StringUtils.isEmpty(familyNme)) {
                        Map<String, String> databind = new HashMap<>();
                        databind.put("familyID", familyId);
                        databind.put("familyName", familyNme);
                        databind.put("adminAccountId", familyAdminAcc);
                        databind.put("state", familyState);
                        bindList.add(databind);
                    }
                    break;
                case "bindPPPoEList":
                    familyId = Util.parsingdata(bindfamily, "familyID");
                    // A PPPoE entry needs only a non-empty familyID.
                    if (!StringUtils.isEmpty(familyId)) {
                        Map<String, String> dataPPPoE = new HashMap<>();
                        dataPPPoE.put("familyID", familyId);
                        dataPPPoE.put("PPPoEAccount", Util.parsingdata(bindfamily, "PPPoEAccount"));
                        bindList.add(dataPPPoE);
                    }
                    break;
                case "bindONTList":
                    familyId = Util.parsingdata(bindfamily, "familyID");
                    String mac = Util.parsingdata(bindfamily, "mac");
                    // In this branch familyNme holds the PPPoEAccount and familyAdminAcc holds
                    // isIntellONT. ONT entries need a non-empty familyID and mac, and unlike the
                    // JSON path they carry no familyName, adminAccountId or state keys.
                    familyNme = Util.parsingdata(bindfamily, "PPPoEAccount");
                    familyAdminAcc = Util.parsingdata(bindfamily, "isIntellONT");
                    if (!StringUtils.isEmpty(familyId) && !StringUtils.isEmpty(mac)) {
                        Map<String, String> dataONT = new HashMap<>();
                        dataONT.put("familyID", familyId);
                        dataONT.put("mac", mac);
                        dataONT.put("PPPoEAccount", familyNme);
                        dataONT.put("isIntellONT", familyAdminAcc);
                        bindList.add(dataONT);
                    }
                    break;
                default:
                    break;
            }
        }
        return bindList;
    }

    /**
     * refresh adminCache
     */
    public static void refreshAdminCache() {
        // The account is marked super only when switch_account_id equals the stored accountID; an
        // empty or different id marks it common. Example: switch_account_id "A1" with accountID
        // "A1" gives IS_SUPER, while accountID "B2" gives IS_COMMON.
        String accountId = BaseSharedPreferences.getString("switch_account_id");

        if (StringUtils.isEmpty(accountId)) {
            BaseSharedPreferences.setString("isUserManger", UserManagerTpye.IS_COMMON.getValue());
        } else {
            if (accountId.equals(BaseSharedPreferences.getString("accountID"))) {
                BaseSharedPreferences.setString("isUserManger", UserManagerTpye.IS_SUPER.getValue());
            } else {
                BaseSharedPreferences.setString("isUserManger", UserManagerTpye.IS_COMMON.getValue());
            }
        }
        // switch_account_id is cleared on every call, so a second call with no refresh in between
        // marks the account common.
        BaseSharedPreferences.setString("switch_account_id", "");
    }

    /**
     * doFamilyActive
     *
     * @param context context
     * @param bindFamilyListStr bindFamilyListStr
     * @throws JSONException jsonException
     */
    public static void doFamilyActive(Context context, String bindFamilyListStr) throws JSONException {
        // Throws JSONException when the text is not a JSON array; the cast below also fails if an
        // element is not an object.
        JSONArray bindFamilyList = new JSONArray(bindFamilyListStr);
        JSONObject bindFamily;
        String familyName;
        String familyID;
        // An entry must match both the stored familyID and the stored familyName.
        String storedFamilyId = BaseSharedPreferences.getString("familyID");
        String storedFamilyName = BaseSharedPreferences.getString("familyName");
        for (int i = 0; i < bindFamilyList.length(); i++) {
            bindFamily = (JSONObject) bindFamilyList.get(i);
            familyName = JsonUtil.getParameter(bindFamily, "familyName");
            familyID = JsonUtil.getParameter(bindFamily, "familyID");
            // Each matching entry overwrites familyState, so when there are duplicates the last
            // match wins unless an earlier one returns.
            if (familyID.equals(storedFamilyId) && familyName.equals(storedFamilyName)) {
                String familyState = JsonUtil.getParameter(bindFamily, "state");
                Logger.debug(TAG, "Family state is " + familyState);
                BaseSharedPreferences.setString("familyState", familyState);
                // The family's member cache, keyed by familyID, is emptied and the scan stopped
                // only when Util.isBelarusVersion is true and the state is anything other than
                // "active".
                if (Util.isBelarusVersion(context) && !("active".equals(familyState))) {
                    BaseSharedPreferences.setStringByName(familyID, "familyMemCache", "");
                    return;
                }
            }
        }
    }
}
