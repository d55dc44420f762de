/*
 * Builds the JSON packets for smart-home device, room and action requests sent through a plugin.
 * createDeviceHead fills a head with clientId and token from BaseSharedPreferences, the target
 * MAC, the family id looked up from the cached login data, and default plugin and RPC method
 * names. Each packet method then builds a parameter object holding a fresh sequence id and a
 * command type. It serializes that object, encodes it as UTF-8 and Base64, and stores the result
 * as Parameter. The public string constants are the command types that getCommond dispatches on.
 */
package com.huawei.netopen.mobile.sdk.wrapper;

import com.huawei.netopen.common.cache.MobileSDKInitalCache;
import com.huawei.netopen.common.entity.LoginBean;
import com.huawei.netopen.common.util.Base64;
import com.huawei.netopen.common.util.BaseSharedPreferences;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.util.StringUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceWrapper {

    public static final String GET_SMART_DEVICE_LIST = "deviceManager.getDeviceList";

    public static final String GET_SMART_DEVICE_LIST_BY_SN = "deviceManager.getDeviceBySnList";

    public static final String GET_SMART_DEVICE_LIST_BY_CLASSES = "deviceManager.getDeviceByClasses";

    public static final String GET_SMART_DEVICE_LIST_BY_CLASS = "deviceManager.getDeviceByClass";

    public static final String DEVICE_SERVICE_GET_ROOM_LIST = "deviceManager.getRoomList";

    public static final String DEVICE_SERVICE_ADD_ROOM = "deviceManager.addRoom";

    public static final String DEVICE_SERVICE_UPDATE_ROOM = "deviceManager.updateRoom";

    public static final String DEVICE_SERVICE_DELETE_ROOM = "deviceManager.deleteRoom";

    public static final String DEVICE_SERVICE_ADD_DEVICE = "deviceManager.addDevice";

    public static final String DEVICE_SERVICE_UPDATE_DEVICE = "deviceManager.updateDevice";

    public static final String DEVICE_SERVICE_DELETE_DEVICE = "deviceManager.deleteDevice";

    public static final String DEVICE_SERVICE_OPEN_DONGLE_SWITCH = "deviceManager.enableDeviceInclude";

    public static final String DEVICE_SERVICE_DO_ACTION = "deviceManager.doAction";

    public static final String APPLICATION_DO_ACTION = "applicationManager.doAction";

    public static final String DEVICE_SERVICE_DO_CONFIG = "deviceManager.doConfig";

    public static final String DEVICE_SERVICE_SAVE_CAMERA_PWD = "webcamDeviceService.savePassword";

    private static final String logTag = DeviceWrapper.class.getName();

    private DeviceWrapper() {
    }

    /**
     * Takes positional arguments: index 0 is the command type and index 1 the MAC, and later
     * indexes depend on the command, as the switch shows. Passing too few elements for the chosen
     * command throws ArrayIndexOutOfBoundsException, which is not caught here. Commands without a
     * case, such as GET_SMART_DEVICE_LIST or DEVICE_SERVICE_GET_ROOM_LIST, send only SequenceId
     * and CmdType.
     */
    public static JSONObject getCommond(String... commond) {
        JSONObject json = createDeviceHead(commond[1]);
        try {
            JSONObject params = new JSONObject();
            String cmdType = commond[0];
            params.put("SequenceId", SecurityUtils.getSequenceId());
            params.put("CmdType", cmdType);

            switch (cmdType) {
                case GET_SMART_DEVICE_LIST_BY_SN:
                    // The argument must already be JSON array text, for example a bracketed list
                    // of serial numbers. Text that does not parse throws JSONException, so the
                    // head is returned without Parameter.
                    params.put("snList", new JSONArray(commond[2]));
                    break;
                case DEVICE_SERVICE_OPEN_DONGLE_SWITCH:
                    // The include window is fixed at 120 here, whereas createEnableIncludePacket
                    // lets the caller choose it.
                    params.put("time", 120);
                    break;
                case DEVICE_SERVICE_SAVE_CAMERA_PWD:
                    params.put("uuid", commond[2]);
                    params.put("password", commond[3]);
                    break;
                case GET_SMART_DEVICE_LIST_BY_CLASS:
                    params.put("deviceClass", commond[2]);
                    break;
                case DEVICE_SERVICE_DELETE_ROOM:
                    params.put("name", commond[2]);
                    break;
                case DEVICE_SERVICE_UPDATE_ROOM:
                    params.put("name", commond[2]);
                    params.put("newName", commond[3]);
                    break;
                case GET_SMART_DEVICE_LIST_BY_CLASSES:
                    params.put("deviceClasses", new JSONArray(commond[2]));
                    break;
                case DEVICE_SERVICE_DO_ACTION:
                    params.put("sn", commond[2]);
                    params.put("deviceClass", commond[3]);
                    params.put("action", commond[4]);
                    // Index 5 must be JSON object text; a parse failure leaves the head without
                    // Parameter.
                    params.put("parameter", new JSONObject(commond[5]));
                    break;
                case DEVICE_SERVICE_DO_CONFIG:
                    params.put("manufacturer", commond[2]);
                    params.put("brand", commond[3]);
                    params.put("action", commond[4]);
                    params.put("parameters", new JSONObject(commond[5]));
                    break;
                // Adding and updating a device send the same three fields, so the two commands
                // share this branch.
                case DEVICE_SERVICE_ADD_DEVICE:
                case DEVICE_SERVICE_UPDATE_DEVICE:
                    params.put("roomName", commond[2]);
                    params.put("sn", commond[3]);
                    params.put("name", commond[4]);
                    break;
                case DEVICE_SERVICE_ADD_ROOM:
                    params.put("name", commond[2]);
                    break;
                case DEVICE_SERVICE_DELETE_DEVICE:
                    params.put("sn", commond[2]);
                    // The operator name comes from the stored account, not from the arguments.
                    params.put("operatorName", BaseSharedPreferences.getString("account"));
                    break;
                case APPLICATION_DO_ACTION:
                    params.put("applicationName", commond[2]);
                    params.put("serviceName", commond[3]);
                    params.put("action", commond[4]);
                    params.put("parameter", new JSONObject(commond[5]));
                    break;
                default:
                    break;
            }

            // Encoding runs after the switch, so every command's extra fields end up inside the
            // Base64 payload. On any earlier exception this step is skipped and no Parameter is
            // set.
            String mParams = Base64.encode(params.toString().getBytes("UTF-8"));
            json.put("Parameter", mParams);
        } catch (JSONException e) {
            Logger.error(logTag, "JSONException", e);
        } catch (UnsupportedEncodingException e) {
            Logger.error(logTag, "UnsupportedEncodingException", e);
        }

        return json;

    }

    /**
     * familyID is added only when login data is cached, and it is the empty string when no family
     * id is found for this MAC. The RpcMethod and Plugin_Name set last are defaults that a caller
     * may overwrite, as createEnableWPSPacket does.
     */
    private static JSONObject createDeviceHead(String mac) {
        JSONObject json = new JSONObject();

        try {

            json.put("clientId", BaseSharedPreferences.getString("clientId"));
            json.put("token", BaseSharedPreferences.getString("token"));
            json.put("MAC", mac);

            LoginBean loginBean = MobileSDKInitalCache.getInstance()
                    .getLoginBean();
            if (loginBean != null) {
                String familyId = loginBean.getFamilyIdByDeviceId(mac);
                if (!StringUtils.isEmpty(familyId)) {
                    json.put("familyID", familyId);
                } else {
                    json.put("familyID", "");
                }
            }

            json.put("RpcMethod", "SetPlug-inParameterValues");
            json.put("Plugin_Name", "com.huawei.smarthome.kernel.driver");

        } catch (JSONException e) {
            Logger.error(logTag, "JSONException", e);
        }
        return json;
    }

    /**
     * Reuses the device head but switches Plugin_Name to a different plugin, and sends a WPS start
     * command with SSIDIndex 1.
     */
    public static JSONObject createEnableWPSPacket(String mac) {
        JSONObject json = createDeviceHead(mac);

        try {
            json.put("Plugin_Name", "plugin_manage_huawei_ont");
            // With org.json, putting null removes the key, so this drops the RpcMethod that
            // createDeviceHead set rather than sending a null value.
            json.put("RpcMethod", null);

            JSONObject params = new JSONObject();
            params.put("SequenceId", SecurityUtils.getSequenceId());
            params.put("CmdType", "SET_WLAN_WPS_START");
            params.put("SSIDIndex", "1");

            String mParams = Base64.encode(params.toString().getBytes("UTF-8"));
            json.put("Parameter", mParams);
        } catch (JSONException e) {
            Logger.error(logTag, "JSONException", e);
        } catch (UnsupportedEncodingException e) {
            Logger.error(logTag, "UnsupportedEncodingException", e);
        }

        return json;
    }

    /**
     * Sends the same command as the DEVICE_SERVICE_OPEN_DONGLE_SWITCH case of getCommond, but with
     * a caller-chosen time and with manufacturer and brand added.
     */
    public static JSONObject createEnableIncludePacket(String mac, int time, String manufacturer, String brand) {

        JSONObject json = createDeviceHead(mac);

        try {
            JSONObject params = new JSONObject();
            params.put("SequenceId", SecurityUtils.getSequenceId());
            params.put("CmdType", "deviceManager.enableDeviceInclude");
            params.put("time", time);
            params.put("manufacturer", manufacturer);
            params.put("brand", brand);

            String mParams = Base64.encode(params.toString().getBytes("UTF-8"));
            json.put("Parameter", mParams);
        } catch (JSONException e) {
            Logger.error(logTag, "JSONException", e);
        } catch (UnsupportedEncodingException e) {
            Logger.error(logTag, "UnsupportedEncodingException", e);
        }

        return json;
    }

}
