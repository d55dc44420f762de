/*
 * Deletes a device through a chain of asynchronous steps that ends in one string result on
 * DeleteDeviceCallback. A non-smart device is removed by a single POST of its MAC to
 * delOfflineDevice. A smart device first has the scene list fetched, and deletion is refused if
 * its SN appears in any scene trigger or action. Otherwise it is deleted through the service
 * adapter, dropped from SmartHomeCacheManager and announced with a PLUGIN_CHANGE broadcast.
 * Depending on the type flag chosen up front, the same network deletion follows. The result is
 * either "0", a server code, or one of the DeleteDeviceUtils marker strings that showDeleteResult
 * turns into a toast.
 */
package com.huawei.netopen.device.model.deletedevicemodel;

import android.content.Context;
import android.content.Intent;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.DeviceInfo;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.SmartHomeCacheManager;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteDeviceService {
    private static final String TAG = DeleteDeviceService.class.getName();
    /**
     * The smart device is removed only, and the stored status ("0" unless the reply says
     * otherwise) is reported afterwards.
     */
    private static final int ONLY_DELETE_SMART_DEVICE = 1;
    /**
     * After the smart device is removed, deleteNetDevice runs as well, and its result becomes the
     * final callback value.
     */
    private static final int BOTH_DELETE_NET_SMART_DEVICE = 2;
    private Context context;
    /**
     * Replaced on every doDeleteDevice call and read only when responses arrive. If two deletions
     * overlap on one instance, both results go to the callback set last.
     */
    private DeleteDeviceCallback callback;

    // 构造函数
    public DeleteDeviceService(Context context) {
        this.context = context;
    }

    /**
     * Delete device.
     *
     * @param device  DeviceInfo
     * @param callback DeleteDeviceCallback
     */
    public void doDeleteDevice(final DeviceInfo device, DeleteDeviceCallback callback) {
        this.callback = callback;
        // The type flag is chosen from the device state. For example, an offline smart device with
        // both MAC and SN gets type 2. If either is empty, or the device is online, it gets type
        // 1.
        if (device.isSmart()) {
            if (StringUtils.isEmpty(device.getMac()) || StringUtils.isEmpty(device.getSn()) || device.isOnline()) {
                Logger.debug(TAG, "Begin to delete smart device.");
                querySmartScence(device, ONLY_DELETE_SMART_DEVICE);
            } else {
                Logger.debug(TAG, "Begin to delete smart and network device.");
                querySmartScence(device, BOTH_DELETE_NET_SMART_DEVICE);
            }
        } else {
            // Non-smart devices skip the scene check and go straight to the network deletion.
            deleteNetDevice(device.getMac());
        }
    }

    /**
     * delete network device.
     *
     * @param mac mac
     */
    private void deleteNetDevice(String mac) {
        Logger.debug(TAG, "Begin to delete network device.");
        // The request body expects a JSON array of objects, here a single {"MAC": mac}. If
        // building it fails, the error is only logged and the array is sent as built.
        JSONArray array = new JSONArray();
        try {
            JSONObject obj = new JSONObject();
            obj.put("MAC", mac);
            array.put(obj);
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        Map<String, String> params = new HashMap<String, String>();

        // Session credentials come from BaseSharedPreferences. The "mac" entry is the stored
        // session value, not the device being deleted, which travels in lanDeviceMacList.
        params.put("token", BaseSharedPreferences.getString("token"));
        params.put("clientId", BaseSharedPreferences.getString("clientId"));
        params.put("mac", BaseSharedPreferences.getString("mac"));

        params.put("lanDeviceMacList", array.toString());
        HttpProxy.getInstance().post(new SoftReference<Context>(context), TAG,
                RestUtil.getPath() + "rest/app/1.0/smartgateway/delOfflineDevice?", params, null,
                new IHWHttp.HttpResponse<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An empty body yields REQUEST_ERROR. Otherwise errCode is forwarded
                        // verbatim, so "0" means success and other server codes reach
                        // ErrorCode.getErrorMsg in showDeleteResult.
                        if (response.length() == 0) {
                            Logger.debug(TAG, "DelOfflineDevice resp is {}");
                            callback.onResponse(DeleteDeviceUtils.REQUEST_ERROR);
                        } else {
                            JSONObject responseObject;
                            try {
                                responseObject = new JSONObject(response);
                                String code = JsonUtil.getParameter(responseObject, "errCode");
                                Logger.debug(TAG, "DelOfflineDevice code:" + code);
                                callback.onResponse(code);
                            } catch (JSONException e) {
                                Logger.error(TAG, "", e);
                                callback.onResponse(DeleteDeviceUtils.REQUEST_ERROR);
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        Logger.error(TAG, "", error);
                        // Every transport failure, whatever its cause, is reported to the user as
                        // a timeout.
                        callback.onResponse(DeleteDeviceUtils.REQUEST_TIMEOUT);
                    }
                });
    }

    private void querySmartScence(final DeviceInfo deivce, final int type) {
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(this.context,
                new ResponseLocal.Listener<JSONObject>() {

                    @Override
                    public void onResponse(RequestResult<JSONObject> response) {
                        // Both the call result and the Status field inside the data must be "0".
                        // Any failure here stops the chain before anything is deleted.
                        if (!("0".equals(response.getResult())) || (response.getData() == null)) {
                            callback.onResponse(DeleteDeviceUtils.QUERY_SENCE_FAILED);
                            return;
                        }
                        try {
                            JSONObject returnObj = response.getData();
                            String status = JsonUtil.getParameter(returnObj, "Status");
                            if ("0".equals(status)) {
                                Set<String> sceneDeviceSns = new HashSet<>();
                                // Builds a set of every SN referenced by any scene. From each
                                // event it takes the first deviceList entry unless that entry is
                                // "TIMER", and from each action it takes the "device" field. For
                                // example, an event with ["TIMER"] adds nothing, while ["SN1"]
                                // adds SN1.
                                JSONArray sceneJsonarry = JsonUtil.getArrayParameter(returnObj, "sceneList");
                                if ((null != sceneJsonarry) && (sceneJsonarry.length() > 0)) {
                                    for (int i = 0; i < sceneJsonarry.length(); i++) {
                                        JSONObject sceneJson = sceneJsonarry.getJSONObject(i);
                                        JSONArray eventJsonarry = JsonUtil.getArrayParameter(sceneJson, "eventList");
                                        for (int j = 0; j < eventJsonarry.length(); j++) {
                                            JSONArray deviceListArray = JsonUtil.getArrayParameter(
                                                    eventJsonarry.getJSONObject(j), "deviceList");
                                            if ((deviceListArray.length() > 0)
                                                    && !"TIMER".equals(deviceListArray.getString(0))) {
                                                sceneDeviceSns.add(deviceListArray.getString(0));
                                            }
                                        }
                                        JSONArray actionJson = JsonUtil.getArrayParameter(sceneJson, "actionList");
                                        for (int j = 0; j < actionJson.length(); j++) {
                                            sceneDeviceSns.add(JsonUtil.getParameter(actionJson.getJSONObject(j), "device"));
                                        }
                                    }
                                }
                                // A device used by any scene cannot be deleted. The user gets
                                // SMART_DEVICE_IN_SENCE and nothing is removed.
                                if (!sceneDeviceSns.isEmpty() && sceneDeviceSns.contains(deivce.getSn())) {
                                    callback.onResponse(DeleteDeviceUtils.SMART_DEVICE_IN_SENCE);
                                } else {
                                    removeFamilyDevice(deivce, type);
                                }
                            } else {
                                Logger.debug(TAG, "getSceneList status:" + status);
                                callback.onResponse(DeleteDeviceUtils.QUERY_SENCE_FAILED);
                            }
                        } catch (JSONException e) {
                            Logger.error(TAG, "", e);
                            callback.onResponse(DeleteDeviceUtils.QUERY_SENCE_FAILED);
                        }
                    }
                });
        serviceAdapter.getSceneList();
    }

    private void removeFamilyDevice(final DeviceInfo device, final int type) {
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(this.context,
                new ResponseLocal.Listener<JSONObject>() {

                    @Override
                    public void onResponse(RequestResult<JSONObject> response) {
                        // An empty result yields REQUEST_ERROR, and a non-zero result is forwarded
                        // as the server's code.
                        if (StringUtils.isEmpty(response.getResult())) {
                            Logger.debug(TAG, "DeleteSmartDevice resp is {}");
                            callback.onResponse(DeleteDeviceUtils.REQUEST_ERROR);
                        } else if (!"0".equals(response.getResult())) {
                            Logger.debug(TAG, "DeleteSmartDevice code:" + response.getResult());
                            callback.onResponse(response.getResult());
                        } else {
                            // Status defaults to "0" when the data is missing or has no Status
                            // field, so a bare success result still counts as deleted.
                            String status = "0";
                            if ((response.getData() != null) && response.getData().has("Status")) {
                                status = JsonUtil.getParameter(response.getData(), "Status");
                                if (!"0".equals(status)) {
                                    Logger.debug(TAG, "DeleteSmartDevice status:" + status);
                                    callback.onResponse(DeleteDeviceUtils.DELETE_SMART_DEVICE_FAIL);
                                    return;
                                }
                            }
                            // These steps run only after the smart deletion succeeded. The local
                            // cache entry is dropped and PLUGIN_CHANGE is broadcast before the
                            // optional network deletion, so they happen even if that later step
                            // fails.
                            SmartHomeCacheManager.deleteSmartDeviceCatche(device.getSn());
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.PLUGIN_CHANGE");
                            context.sendBroadcast(intent);
                            if (BOTH_DELETE_NET_SMART_DEVICE == type) {
                                deleteNetDevice(device.getMac());
                            } else {
                                Logger.debug(TAG, "Delete network device recorde after delete smart device.");
                                callback.onResponse(status);
                            }
                        }
                    }
                });
        // Sends the request. The listener above handles the reply and continues the chain.
        serviceAdapter.deleteSmartDevice(device.getSn());
    }
}
