/*
 * Builds the JSON packets for controller requests, chiefly the one that applies a parental-control
 * template. A head with clientId and token from BaseSharedPreferences and the target MAC is
 * created first. The template's name, time segments, URL filter settings, a sequence id and the
 * command type are gathered into a parameter object. That object is serialized, UTF-8 encoded,
 * Base64 encoded and stored in the head as Parameter. Two private helpers turn the day set and the
 * URL list into their wire forms.
 */
package com.huawei.netopen.mobile.sdk.wrapper;

import com.huawei.netopen.common.util.Base64;
import com.huawei.netopen.common.util.BaseSharedPreferences;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.AttachParentControlTemplate;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.ControlSegment;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ControllerWrapper {

    public static final String SET_PARENTAL_CTRL_TEMPLATE = "SET_PARENTAL_CTRL_TEMPLATE";

    private static final String logTag = ControllerWrapper.class.getName();

    private ControllerWrapper() {
    }

    private static JSONObject createBaseHead(String mac) {
        JSONObject json = new JSONObject();
        try {
            json.put("clientId", BaseSharedPreferences.getString("clientId"));
            json.put("token", BaseSharedPreferences.getString("token"));
            json.put("MAC", mac);
        } catch (JSONException e) {
            Logger.error(logTag, "", e);
        }
        return json;
    }

    /**
     * Unlike the MAC head, the identifier passed here is stored under lowercase mac, and no
     * Parameter is attached.
     */
    @Deprecated
    public static JSONObject createSystemInfo(String gponSn) {

        JSONObject json = new JSONObject();
        try {
            json.put("token", BaseSharedPreferences.getString("token"));
            json.put("clientId", BaseSharedPreferences.getString("clientId"));
            json.put("mac", gponSn);
        } catch (JSONException e) {
            Logger.error(logTag, "", e);
        }
        return json;
    }

    /**
     * The template and its URL filter policy must not be null, because their getters are called
     * outside any null check. If a JSON or encoding error occurs midway, the error is logged and
     * the head is returned without Parameter.
     */
    public static JSONObject createSetAttachParentControlTemplatePacket(
            String mac, AttachParentControlTemplate attachParentControlTemplate) {
        JSONObject head = createBaseHead(mac);
        try {
            JSONObject paraJson = new JSONObject();
            paraJson.put("Name",
                    attachParentControlTemplate.getTemplateName());
            List<ControlSegment> clist = attachParentControlTemplate
                    .getControlList();
            // Duration is always written, as an empty array when the template has no segments.
            JSONArray durations = new JSONArray();
            if (clist != null && clist.size() > 0) {
                JSONObject segment;
                for (ControlSegment controlSegment : clist) {
                    segment = new JSONObject();
                    segment.put("StartTime", controlSegment.getStartTime());
                    segment.put("EndTime", controlSegment.getEndTime());
                    String days = buildDaysString(controlSegment.getDayOfWeeks());
                    segment.put("RepeatDay", days);
                    durations.put(segment);
                }
            }
            paraJson.put("Duration", durations);
            // The flag is sent as the string 1 or 0, not as a JSON boolean.
            if (attachParentControlTemplate.isUrlFilterEnable()) {
                paraJson.put("UrlFilterEnable", "1");
            } else {
                paraJson.put("UrlFilterEnable", "0");
            }
            paraJson.put("UrlFilterPolicy", attachParentControlTemplate
                    .getUrlFilterPolicy().getValue());
            paraJson.put("UrlFilterList", buildUrlFilterArray(attachParentControlTemplate
                    .getUrlFilterList()));
            paraJson.put("SequenceId", SecurityUtils.getSequenceId());
            paraJson.put("CmdType", SET_PARENTAL_CTRL_TEMPLATE);
            String mParams = Base64
                    .encode(paraJson.toString().getBytes("UTF-8"));
            head.put("Parameter", mParams);
        } catch (JSONException | UnsupportedEncodingException e) {
            Logger.error(logTag, "", e);
        }
        return head;
    }

    /**
     * Turns the day set into a comma-separated list: DAY_OF_WEEK_0 is written as 7 and any other
     * constant as its ordinal. For example, a set of DAY_OF_WEEK_0 and a constant with ordinal 3
     * gives 7,3 or 3,7, depending on the set's iteration order. A null or empty set gives an empty
     * string.
     */
    private static String buildDaysString(Set<ControlSegment.DAY_OF_WEEK> daySet) {
        String days = "";
        if (daySet != null && !daySet.isEmpty()) {
            StringBuffer buffer = new StringBuffer();
            for (ControlSegment.DAY_OF_WEEK day : daySet) {
                if (ControlSegment.DAY_OF_WEEK.DAY_OF_WEEK_0 == day) {
                    buffer.append(7).append(',');
                } else {
                    buffer.append(day.ordinal()).append(',');
                }
            }
            // Every appended day ends in a comma, so this strips the single trailing separator.
            if (',' == buffer.charAt(buffer.length() - 1)) {
                buffer.deleteCharAt(buffer.length() - 1);
            }
            days = buffer.toString();
        }
        return days;
    }

    /**
     * A null or empty list gives an empty array, so UrlFilterList is always present in the packet.
     */
    private static JSONArray buildUrlFilterArray(List<String> list) {
        JSONArray array = new JSONArray();
        if (list != null && !list.isEmpty()) {
            for (String url : list) {
                array.put(url);
            }
        }
        return array;
    }

}
