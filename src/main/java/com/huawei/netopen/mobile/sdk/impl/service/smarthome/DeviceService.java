/*
 * Implements the smart-home room and device operations by packing each call into a JSON command,
 * sending it as a numbered GET request on the device channel, and turning the reply into a result
 * object in processResult according to that number. Each request method first checks that SDK init
 * was called (-9) and, mostly, that the required arguments are present (-5), and reports failures
 * straight to the caller's callback. Values the reply lacks travel with the request as tour params
 * and are read back in processResult. Device discovery chains enableDeviceInclude,
 * EnableIncludeCallback, a countdown timer and repeated searchSmartDevice calls whose results
 * SearchResultCallback filters. The full device-list parse also replaces the shared device cache
 * that rename and move read from.
 */
package com.huawei.netopen.mobile.sdk.impl.service.smarthome;

import android.os.CountDownTimer;

import com.huawei.netopen.common.cache.MobileSDKInitalCache;
import com.huawei.netopen.common.cache.SmartHomeCacheManager;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.SmartHomeUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.BaseService;
import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.HwNetopenMobileSDK;
import com.huawei.netopen.mobile.sdk.network.Request;
import com.huawei.netopen.mobile.sdk.plugin.Plugin;
import com.huawei.netopen.mobile.sdk.plugin.PluginManager;
import com.huawei.netopen.mobile.sdk.plugin.model.DeviceClass;
import com.huawei.netopen.mobile.sdk.plugin.model.product.Product;
import com.huawei.netopen.mobile.sdk.plugin.model.product.Products;
import com.huawei.netopen.mobile.sdk.service.smarthome.IDeviceMetaService;
import com.huawei.netopen.mobile.sdk.service.smarthome.IDeviceService;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.AddDiscoverDeviceResult;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.DeleteDeviceResult;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.DeleteRoomResult;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.DeviceAuthInfo;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.DeviceIncludeInfo;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.DisableDeviceIncludeResult;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.DiscoveredDevice;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.EnableDeviceIncludeParam;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.ModifyRoomResult;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.MoveDeviceToRoomResult;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.RenameDeviceResult;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.RoomMeta;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.SmartHomeDevice;
import com.huawei.netopen.mobile.sdk.wrapper.DeviceWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设备发现类
 * 
 */
public class DeviceService extends BaseService implements IDeviceService
{
    
    /**
     * 打印log用
     */
    static final String TAG = DeviceService.class.getName();
    
    /**
     * 执行enableWps
     */
    static Callback<Boolean> enableWpsCallback = new Callback<Boolean>()
    {
        
        @Override
        public void handle(Boolean result)
        {
            // The WPS reply is only logged, because EnableIncludeCallback starts the polling timer
            // right after sending the WPS request without waiting for this result.
            Logger.info(TAG, "invokeEnableWPS " + result);
        }
        
        @Override
        public void exception(ActionException e)
        {
            // A WPS failure stops here, so the discovery caller is not told and polling goes on.
            Logger.error(TAG, "enalbeDeviceInclude()...enableWPS()", e);
        }
    };
    
    /**
     * 更新deviceCache
     */
    private static Callback<List<SmartHomeDevice>> deviceListCallback =
        new Callback<List<SmartHomeDevice>>()
        {
            // Listener for the list refresh that follows a successful device add.
            // parseDevicesWithClasses has already replaced the device cache before calling it, so
            // it only needs to log.
            @Override
            public void handle(List<SmartHomeDevice> deviceList)
            {
                Logger.info(TAG, "device list.size() " + deviceList.size());
            }
            
            @Override
            public void exception(ActionException e)
            {
                // A failed refresh is only logged and leaves the previous cache as it was.
                Logger.error(TAG, "can not refresh smarthomedevice list",
                    e);
            }
        };
        
    /**
     * 在网设备搜索定时器
     */
    CountDownTimer includeTimer;
    
    /**
     * 打开WPS 4013
     */
    void invokeEnableWPS(String deviceId)
    {
        // Sent as service 4013, which processResult answers with true.
        JSONObject packet = DeviceWrapper.createEnableWPSPacket(deviceId);
        Request<Boolean> enableWPSReq = new Request<Boolean>(this,
            4013,
            Request.Method.GET,
            "rest/TransmissionOnt?",
            packet,
            enableWpsCallback);
        sendRequest(enableWPSReq);
    }
    
    /**
     * 启动在网设备搜索定时器
     */
    void startTimer(String deviceId, String manufacturer, String brand,
        Callback<List<DiscoveredDevice>> callback)
    {
        // The 120 logged here matches the 120000 ms duration set in IncludeCountDownTimer.
        Logger.info(TAG, "startTimer timeout = " + 120);
        // Cancelling any previous timer keeps at most one discovery poll running, so a repeated
        // enableDeviceInclude restarts the 120 s window rather than adding a second poll.
        if (includeTimer != null)
        {
            includeTimer.cancel();
        }
        includeTimer = new IncludeCountDownTimer(this,
            deviceId,
            manufacturer,
            brand,
            callback);
        // Each tick, about every 10 s, calls searchSmartDevice with the same gateway id, filters
        // and callback.
        includeTimer.start();
    }
    
    /**
     * 搜索未添加的设备 4006
     */
    void searchSmartDevice(String deviceId, String manufacturer, String brand,
        Callback<List<DiscoveredDevice>> callback)
    {
        // SearchResultCallback narrows the raw 4006 list to devices that have no room, match the
        // filters and are known products, and only then calls the discovery callback.
        Callback<List<SmartHomeDevice>> searchResultCb = new SearchResultCallback(manufacturer,
            brand, callback);
            
        if (!MobileSDKInitalCache.hasCalledInitMethod())
        {
            // This failure goes to SearchResultCallback.exception, which only logs it, so the
            // discovery callback hears nothing.
            searchResultCb.exception(new ActionException("-9"));
            return;
        }
        // Uses the same command as getDeviceList, but service 4006 makes processResult parse it
        // with parseDevicesBasic, which keeps only devices not yet placed in a room.
        JSONObject packet = DeviceWrapper.getCommond("deviceManager.getDeviceList", deviceId);
        sendRequest(new Request<List<SmartHomeDevice>>(this, 4006,
            Request.Method.GET, "rest/deviceChannel?", packet, searchResultCb));
    }
    
    /**
     * 新增房间 4001
     */
    @Override
    public void addRoom(String deviceId, RoomMeta roomInfo,
        Callback<RoomMeta> listener)
    {
        if (!MobileSDKInitalCache.hasCalledInitMethod())
        {
            listener.exception(new ActionException("-9"));
            return;
        }
        // A null room, or an empty gateway id or room name, is rejected with -5 before anything is
        // sent.
        if (roomInfo == null)
        {
            listener.exception(new ActionException("-5"));
            return;
        }
        String roomName = roomInfo.getRoomName();
        if (StringUtils.isEmpty(deviceId) || StringUtils.isEmpty(roomName))
        {
            listener.exception(new ActionException("-5"));
            return;
        }
        // json data
        JSONObject packet = DeviceWrapper.getCommond("deviceManager.addRoom",
            deviceId,
            roomName);
        // Request parameters
        Request<RoomMeta> request = new Request<RoomMeta>(this,
            4001,
            Request.Method.GET,
            "rest/deviceChannel?",
            packet,
            listener);
        // The reply does not echo the name, so it travels as a tour param for processResult 4001
        // to put into the returned RoomMeta.
        Map<Object, Object> tourParams = new HashMap<Object, Object>();
        tourParams.put("roomName", roomName);
        request.setTourParams(tourParams);
        // send request
        sendRequest(request);
        
    }
    
    /**
     * 查询房间 4002
     */
    @Override
    public void queryRoomList(String deviceId,
        Callback<List<RoomMeta>> listener)
    {
        if (!MobileSDKInitalCache.hasCalledInitMethod())
        {
            listener.exception(new ActionException("-9"));
            return;
        }
        // Only the gateway id is required; processResult 4002 turns the reply's roomList into
        // RoomMeta objects.
        if (StringUtils.isEmpty(deviceId))
        {
            listener.exception(new ActionException("-5"));
            return;
        }
        // json data
        JSONObject packet = DeviceWrapper.getCommond("deviceManager.getRoomList",
            deviceId);
        
        // Request parameters
        Request<List<RoomMeta>> request = new Request<List<RoomMeta>>(this,
            4002,
            Request.Method.GET,
            "rest/deviceChannel?",
            packet,
            listener);
        
        // send request
        sendRequest(request);
    }
    
    /**
     * 删除房间 4003
     */
    @Override
    public void deleteRoom(String deviceId, String roomId,
        Callback<DeleteRoomResult> listener)
    {
        if (!MobileSDKInitalCache.hasCalledInitMethod())
        {
            listener.exception(new ActionException("-9"));
            return;
        }
        // The reply carries no data: processResult 4003 answers with a DeleteRoomResult whose
        // success is true.
        if (StringUtils.isEmpty(deviceId) || StringUtils.isEmpty(roomId))
        {
            listener.exception(new ActionException("-5"));
            return;
        }
        // json data
        JSONObject packet = DeviceWrapper.getCommond("deviceManager.deleteRoom",
            deviceId,
            roomId);
        // Request parameters
        Request<DeleteRoomResult> request =
            new Request<DeleteRoomResult>(this,
                4003,
                Request.Method.GET,
                "rest/deviceChannel?",
                packet,
                listener);
        
        // send request
        sendRequest(request);
    }
    
    /**
     * 修改房间
     */
    @Override
    public void modifyRoom(String deviceId, RoomMeta roomInfo,
        Callback<ModifyRoomResult> listener)
    {
        
        if (!MobileSDKInitalCache.hasCalledInitMethod())
        {
            listener.exception(new ActionException("-9"));
            return;
        }
        // The room id selects the room and the room name is the new value; both must be non-empty
        // or the caller gets -5.
        if (StringUtils.isEmpty(deviceId) || roomInfo == null)
        {
            listener.exception(new ActionException("-5"));
            return;
        }
        if (StringUtils.isEmpty(roomInfo.getRoomId()) || StringUtils.isEmpty(roomInfo.getRoomName()))
        {
            listener.exception(new ActionException("-5"));
            return;
        }
        // json data
        JSONObject packet = DeviceWrapper.getCommond("deviceManager.updateRoom",
            deviceId,
            roomInfo.getRoomId(),
            roomInfo.getRoomName());
        // Request parameters
        Request<ModifyRoomResult> request =
            new Request<ModifyRoomResult>(this,
                4004,
                Request.Method.GET,
                "rest/deviceChannel?",
                packet,
                listener);
        
        // send request
        sendRequest(request);
        
    }
    
    /**
     * 获取所有设备信息
     */
    @Override
    public void getDeviceList(String deviceId,
        Callback<List<SmartHomeDevice>> listener)
    {
        if (!MobileSDKInitalCache.hasCalledInitMethod())
        {
            listener.exception(new ActionException("-9"));
            return;
        }
        if (StringUtils.isEmpty(deviceId))
        {
            listener.exception(new ActionException("-5"));
            return;
        }
        // Service 4005 makes processResult use parseDevicesWithClasses, which also replaces the
        // device cache that renameDevice and moveDeviceToRoom look devices up in.
        JSONObject packet =
            DeviceWrapper.getCommond("deviceManager.getDeviceList", deviceId);
        // Request parameters
        Request<List<SmartHomeDevice>> request =
            new Request<List<SmartHomeDevice>>(this,
                4005,
                Request.Method.GET,
                "rest/deviceChannel?",
                packet,
                listener);
        
        // send request
        sendRequest(request);
    }
    
    /**
     * 新增非摄像头设备 4007
     */
    @Override
    public void addDiscoverDevice(String deviceId,
        DiscoveredDevice discoverdDevice,
        Callback<AddDiscoverDeviceResult> listener)
    {
        if (!MobileSDKInitalCache.hasCalledInitMethod())
        {
            listener.exception(new ActionException("-9"));
            return;
        }
        if (StringUtils.isEmpty(deviceId))
        {
            listener.exception(new ActionException("-5"));
            return;
        }
        // Adds the device to its room by sn and name as service 4007.
        JSONObject packet = DeviceWrapper.getCommond("deviceManager.addDevice",
            deviceId,
            discoverdDevice.getRoomId(),
            discoverdDevice.getSn(),
            discoverdDevice.getName());
        
        Request<AddDiscoverDeviceResult> request =
            new Request<AddDiscoverDeviceResult>(this,
                4007,
                Request.Method.GET,
                "rest/deviceChannel?",
                packet,
                listener);
        // The gateway id is carried so that processResult can refresh this gateway's device list
        // once the add succeeds.
        Map<Object, Object> tourParams = new HashMap<Object, Object>();
        tourParams.put("deviceId", deviceId);
        request.setTourParams(tourParams);
        // send request
        sendRequest(request);
    }
    
    /**
     * enableDeviceInclude
     */
    @Override
    public void enableDeviceInclude(String deviceId,
        EnableDeviceIncludeParam enableDeviceIncludeParam,
        Callback<List<DiscoveredDevice>> onDeviceDiscovered,
        Callback<DeviceIncludeInfo> onIncludeGoing)
    {
        // Every check reports its error to onDeviceDiscovered; onIncludeGoing is only called after
        // all checks pass.
        if (!MobileSDKInitalCache.hasCalledInitMethod())
        {
            onDeviceDiscovered.exception(new ActionException("-9"));
            return;
        }
        if (MobileSDKInitalCache.getInstance().getLoginBean() == null)
        {
            // Gives -10 when no login data is cached.
            onDeviceDiscovered.exception(new ActionException("-10"));
            return;
        }
        if (StringUtils.isEmpty(deviceId))
        {
            onDeviceDiscovered.exception(new ActionException("-5"));
            return;
        }
        // A null param or null field becomes an empty string, so both filters are non-null from
        // here on.
        String manufacturer_wrap = "";
        String brand_wrap = "";
        if (enableDeviceIncludeParam != null)
        {
            manufacturer_wrap =
                (enableDeviceIncludeParam.getManufacturer() == null) ? ""
                    : enableDeviceIncludeParam.getManufacturer();
                    
            brand_wrap = (enableDeviceIncludeParam.getBrand() == null) ? ""
                : enableDeviceIncludeParam.getBrand();
        }
        // A brand filter needs a manufacturer: manufacturer "" with brand "X" is rejected with -5,
        // while manufacturer "A" with brand "" passes.
        if (StringUtils.isEmpty(manufacturer_wrap)
            && !StringUtils.isEmpty(brand_wrap))
        {
            onDeviceDiscovered.exception(new ActionException("-5"));
            return;
        }
        DeviceIncludeInfo info = new DeviceIncludeInfo();
        int timeout = 120;
        info.setTimeout(timeout);
        // onIncludeGoing receives the 120 s window before the request is even sent and is called
        // on the current thread.
        onIncludeGoing.handle(info);
        // On success this callback requests WPS and starts the polling timer; on failure it logs
        // the error and passes it to onDeviceDiscovered.
        EnableIncludeCallback enableIncludeCb =
            new EnableIncludeCallback(this,
                deviceId,
                manufacturer_wrap,
                brand_wrap,
                onDeviceDiscovered);
        JSONObject packet = null;
        // The same 120 s timeout and filters go to the gateway in the service 4012 command.
        packet = DeviceWrapper.createEnableIncludePacket(deviceId,
            timeout,
            manufacturer_wrap,
            brand_wrap);
        Request<Boolean> enableIncludeReq =
            new Request<Boolean>(this,
                4012,
                Request.Method.GET,
                "rest/deviceChannel?",
                packet,
                enableIncludeCb);
        sendRequest(enableIncludeReq);
    }
    
    /**
     * 删除设备
     */
    @Override
    public void deleteDevice(String deviceId, String deviceSn,
        Callback<DeleteDeviceResult> listener)
    {
        if (!MobileSDKInitalCache.hasCalledInitMethod())
        {
            listener.exception(new ActionException("-9"));
            return;
        }
        if (StringUtils.isEmpty(deviceId))
        {
            listener.exception(new ActionException("-5"));
            return;
        }
        // The sn goes into the command and also into the tour params, so processResult 4008 can
        // remove that sn from the device cache after success.
        JSONObject packet = DeviceWrapper.getCommond("deviceManager.deleteDevice",
            deviceId,
            deviceSn);
        Request<DeleteDeviceResult> request = 
            new Request<DeleteDeviceResult>(this,
                4008,
                Request.Method.GET,
                "rest/deviceChannel?",
                packet,
                listener);
        Map<Object, Object> tourParams = new HashMap<Object, Object>();
        tourParams.put("deviceSn", deviceSn);
        request.setTourParams(tourParams);
        // send request
        sendRequest(request);
    }
    
    /**
     * 修改设备
     */
    @Override
    public void renameDevice(String deviceId, String deviceSn,
        String newNickName, Callback<RenameDeviceResult> listener)
    {
        if (!MobileSDKInitalCache.hasCalledInitMethod())
        {
            listener.exception(new ActionException("-9"));
            return;
        }
        if (StringUtils.isEmpty(deviceId))
        {
            listener.exception(new ActionException("-5"));
            return;
        }
        // The device must already be in the cache filled by getDeviceList; otherwise the caller
        // gets -5 with a message.
        SmartHomeDevice smartHomeDevice = SmartHomeCacheManager.getSmartHomeDevice(deviceSn);
        if (smartHomeDevice == null)
        {
            listener.exception(new ActionException("-5", "The sn is not exist."));
            return;
        }
        // updateDevice takes the room as well as the name, so the current room name is sent again
        // unchanged.
        String oldRoomName = smartHomeDevice.getRoomName();
        // The cached object is renamed in place before the request is sent. The same object rides
        // in the tour params so that handleUpdateResult stores it under its sn.
        smartHomeDevice.setName(newNickName);
        JSONObject packet = DeviceWrapper.getCommond("deviceManager.updateDevice",
            deviceId,
            oldRoomName,
            deviceSn,
            newNickName);
        Request<RenameDeviceResult> request = 
            new Request<RenameDeviceResult>(this,
                4014,
                Request.Method.GET,
                "rest/deviceChannel?",
                packet,
                listener);
        Map<Object, Object> tourParams = new HashMap<Object, Object>();
        tourParams.put("device", smartHomeDevice);
        request.setTourParams(tourParams);
        // send request
        sendRequest(request);
    }
    
    /**
     * 移动设备
     */
    @Override
    public void moveDeviceToRoom(String deviceId, String deviceSn,
        String roomId, Callback<MoveDeviceToRoomResult> listener)
    {
        if (!MobileSDKInitalCache.hasCalledInitMethod())
        {
            listener.exception(new ActionException("-9"));
            return;
        }
        if (StringUtils.isEmpty(deviceId) || StringUtils.isEmpty(roomId))
        {
            listener.exception(new ActionException("-5"));
            return;
        }
        // An sn not found in the cache is reported as 2003, not -5.
        SmartHomeDevice smartHomeDevice = SmartHomeCacheManager.getSmartHomeDevice(deviceSn);
        if (smartHomeDevice == null)
        {
            listener.exception(new ActionException("2003",
                "The device SN dose not exist"));
            return;
        }
        // Rooms are identified by name, as in queryRoomList, so the given id is stored as the room
        // name too. The device's current name is resent so that only the room changes.
        smartHomeDevice.setRoomId(roomId);
        smartHomeDevice.setRoomName(roomId);
        JSONObject packet = DeviceWrapper.getCommond("deviceManager.updateDevice",
            deviceId,
            roomId,
            deviceSn,
            smartHomeDevice.getName());
        Request<MoveDeviceToRoomResult> request = 
            new Request<MoveDeviceToRoomResult>(this,
                4015,
                Request.Method.GET,
                "rest/deviceChannel?",
                packet,
                listener);
        Map<Object, Object> tourParams = new HashMap<Object, Object>();
        tourParams.put("device", smartHomeDevice);
        request.setTourParams(tourParams);
        // send request
        sendRequest(request);
    }
    
    /**
     * 新增摄像头设备
     */
    @Override
    public void addDiscoverDevice(final String deviceId,
        final DiscoveredDevice discoveredDevice,
        DeviceAuthInfo deviceAuthInfo,
        final Callback<AddDiscoverDeviceResult> callback)
    {
        if (!MobileSDKInitalCache.hasCalledInitMethod())
        {
            callback.exception(new ActionException("-9"));
            return;
        }
        // All three inputs are needed because the password step and the add step both read from
        // them.
        if (discoveredDevice == null || deviceAuthInfo == null
            || StringUtils.isEmpty(deviceId))
        {
            callback.exception(new ActionException("-5"));
            return;
        }
        
        // Captured as finals for the anonymous callback below, which runs only after the password
        // step has succeeded.
        final String roomId = discoveredDevice.getRoomId();
        final String deviceName = discoveredDevice.getName();
        final String password = deviceAuthInfo.getPassword();
        final String sn = discoveredDevice.getSn();
        Callback<String> getSnCallback = new Callback<String>()
        {
            // Second step: receives the sn parsed from the 4010 reply, which shadows the sn read
            // from discoveredDevice, and adds the camera as service 4011.
            @Override
            public void handle(String sn)
            {
                JSONObject jsonPkg =
                    DeviceWrapper.getCommond("deviceManager.addDevice",
                        deviceId,
                        roomId,
                        sn,
                        deviceName);
                Request<AddDiscoverDeviceResult> addDeviceRequest =
                    new Request<AddDiscoverDeviceResult>(DeviceService.this,
                        4011,
                        Request.Method.GET,
                        "rest/deviceChannel?",
                        jsonPkg,
                        callback);
                // deviceId lets processResult refresh the device list afterwards; the sn is
                // carried with it.
                Map<Object, Object> tourParams =
                    new HashMap<Object, Object>();
                tourParams.put("deviceId", deviceId);
                tourParams.put("sn", sn);
                addDeviceRequest.setTourParams(tourParams);
                sendRequest(addDeviceRequest);
            }
            
            @Override
            public void exception(ActionException e)
            {
                // If the password step fails, the caller gets that error and the add request is
                // never built.
                callback.exception(e);
            }
        };
        
        // First step: stores the camera password under the discovered sn as service 4010.
        JSONObject jsonPkg = DeviceWrapper.getCommond("webcamDeviceService.savePassword",
            deviceId,
            sn,
            password);
        Request<String> getSnRequest =
            new Request<String>(DeviceService.this,
                4010,
                Request.Method.GET,
                "rest/deviceChannel?",
                jsonPkg,
                getSnCallback);
        sendRequest(getSnRequest);
    }
    
    /**
     * Turns each reply into the listener's result type, chosen by the service number set when the
     * request was built; tour params supply the values the reply lacks.
     */
    @Override
    public void processResult(Request request, JSONObject jsonResp,
        @SuppressWarnings("rawtypes") Callback listener)
    {
        switch (request.getServiceNumber())
        {
            case 4001:
                Map<Object, Object> tourParams =
                    (Map<Object, Object>) request.getTourParams();
                RoomMeta roomMeta = new RoomMeta();                
                // The reply's ID is set first and then replaced by the room name, so the returned
                // room id equals its name, which matches the ids queryRoomList returns.
                roomMeta.setRoomId(JsonUtil.getParameter(jsonResp, "ID"));
                roomMeta.setRoomName(
                    (String)tourParams.get("roomName"));
                roomMeta.setRoomId(roomMeta.getRoomName());
                listener.handle(roomMeta);
                break;
            
            case 4002:
                List<RoomMeta> roomList = new ArrayList<RoomMeta>();
                // Each entry contributes only its name, which is also used as its id; rooms keep
                // the reply's order.
                JSONArray roomArray =
                    JsonUtil.getArrayParameter(jsonResp, "roomList");
                int listSize = roomArray.length();
                JSONObject roomMetaJSON = null;
                
                for (int i = 0; i < listSize; i++)
                {
                    roomMetaJSON = roomArray.optJSONObject(i);
                    RoomMeta room = new RoomMeta();
                    room.setRoomName(JsonUtil.getParameter(roomMetaJSON, "name"));
                    room.setRoomId(room.getRoomName());
                    roomList.add(room);
                }
                listener.handle(roomList);
                break;
            
            case 4003:
                DeleteRoomResult deleteRoomResult = new DeleteRoomResult();
                // No reply data is read; reaching this case means the delete succeeded.
                deleteRoomResult.setSuccess(true);
                listener.handle(deleteRoomResult);
                break;
            
            case 4004:
                ModifyRoomResult modifyRoomResult = new ModifyRoomResult();
                modifyRoomResult.setSuccess(true);
                listener.handle(modifyRoomResult);
                break;
            
            case 4005:
                // 4005 is getDeviceList: a full parse with plugin classes that also replaces the
                // device cache.
                parseDevicesWithClasses(jsonResp, listener);
                break;
            
            case 4006:
                // 4006 is the discovery poll: only devices not yet in a room are kept.
                parseDevicesBasic(jsonResp, listener);
                break;
            
            case 4012:
            // 4012 enables inclusion and 4013 enables WPS. Both answer true, and for 4012 that
            // lets EnableIncludeCallback move on to WPS and the timer.
            case 4013:
                listener.handle(true);
                break;
            
            // Both add paths report success first and then fetch the gateway's device list again,
            // so the cache is rebuilt; the result of that refresh is only logged.
            case 4007:
            case 4011:
                Map<Object, Object> addDeviceTourParams =
                    (Map<Object, Object>) request.getTourParams();
                AddDiscoverDeviceResult adddiscoverDeviceResult =
                    new AddDiscoverDeviceResult();
                adddiscoverDeviceResult.setSuccess(true);
                listener.handle(adddiscoverDeviceResult);
                getDeviceList((String) addDeviceTourParams.get("deviceId"),
                    deviceListCallback);
                break;
            case 4010:
                // The sn from the password reply becomes the sn that the camera add sends.
                listener.handle(JsonUtil.getParameter(jsonResp, "sn"));
                break;
            
            case 4008:
                Map<Object, Object> deleteDeviceTourParams =
                    (Map<Object, Object>) request.getTourParams();
                // The cache entry is removed before the caller is told of success.
                SmartHomeCacheManager.deleteDevice((String) deleteDeviceTourParams.get("deviceSn"));
                DeleteDeviceResult deleteDeviceResult = new DeleteDeviceResult();
                deleteDeviceResult.setSuccess(true);
                listener.handle(deleteDeviceResult);
                break;
            // 4009, 4014 and 4015 all carry the changed device in their tour params;
            // handleUpdateResult stores it and builds the matching result.
            case 4009:
                handleUpdateResult(listener,
                    (Map<Object, Object>) request.getTourParams(),
                    4009);
                break;
            
            case 4014:
                handleUpdateResult(listener,
                    (Map<Object, Object>) request.getTourParams(),
                    4014);
                break;
            
            case 4015:
                handleUpdateResult(listener,
                    (Map<Object, Object>) request.getTourParams(),
                    4015);
                break;
            
            // Any other service number gets no answer on the listener.
            default:
                break;
        }
    }
    
    /**
     * 解析设备列表（带类）
     * 
     * @param packet Json packet
     * @param callback Model List of SmartDevice
     */
    private static void parseDevicesWithClasses(JSONObject packet,
        Callback<List<SmartHomeDevice>> callback)
    {
        List<SmartHomeDevice> deviceList =
            new ArrayList<SmartHomeDevice>();
        JSONObject deviceJson = null;
        JSONObject basicJson = null;
        JSONArray deviceArray =
            JsonUtil.getArrayParameter(packet, "deviceList");
        boolean hasHubClass;
        int listSize = deviceArray.length();
        SmartHomeDevice smartHomeDevice = null;
        List<Plugin> pluginList =
            PluginManager.getInstance().getPluginList();
        Products products = null;
        for (int i = 0; i < listSize; i++)
        {
            deviceJson = deviceArray.optJSONObject(i);
            basicJson = JsonUtil.getJobParam(deviceJson, "basic");
            // Devices without basic data or without a room name are left out, so the list and the
            // cache hold only devices placed in a room.
            if (basicJson.length() == 0
                || StringUtils.isEmpty(JsonUtil.getParameter(basicJson,
                    "roomName")))
            {
                continue;
            }
            smartHomeDevice = new SmartHomeDevice();
            hasHubClass = false;
            // The sn doubles as the device id; the cache is read and updated by sn.
            smartHomeDevice.setId(JsonUtil.getParameter(basicJson, "sn"));
            smartHomeDevice.setName(JsonUtil.getParameter(basicJson, "name"));
            smartHomeDevice.setSn(JsonUtil.getParameter(basicJson, "sn"));
            smartHomeDevice.setBrand(JsonUtil.getParameter(basicJson, "brand"));
            smartHomeDevice.setProductName(JsonUtil.getParameter(basicJson,
                "productName"));
            smartHomeDevice.setRoomId(JsonUtil.getParameter(basicJson, "roomId"));
            smartHomeDevice.setRoomName(JsonUtil.getParameter(basicJson,
                "roomName"));
            smartHomeDevice.setManufacturer(JsonUtil.getParameter(basicJson,
                "manufacturer"));
            // A device counts as online only when status is exactly "online". The raw status is
            // kept as the status text, which plugin status info may replace below.
            smartHomeDevice.setOnline("online".equals(JsonUtil.getParameter(basicJson,
                "status")));
            smartHomeDevice.setInfoStatusText(JsonUtil.getParameter(basicJson,
                "status"));
                
            // 去除未添加的子设备
            if (StringUtils.isEmpty(smartHomeDevice.getRoomId()))
            {
                // A device is also dropped when it has a room name but an empty room id.
                continue;
            }
            // A LinkedHashMap keeps the default class first; a custom class with the same key
            // overwrites its value in place.
            Map<String, DeviceClass> deviceClasses =
                new LinkedHashMap<String, DeviceClass>();
            // Only the first plugin whose products list this product name is used. Plugins with no
            // products, or without that product, are passed over.
            for (Plugin plugin : pluginList)
            {
                // 根据产品名获取product
                products = plugin.getProducts();
                if (products != null)
                {
                    Product product = products.getProducts()
                        .get(smartHomeDevice.getProductName());
                    if (product == null)
                    {
                        continue;
                    }
                    // 设备品牌过滤
                    String brand = products.getBrand();
                    // The hub check runs only when the plugin has no brand or its brand matches
                    // the device's, ignoring case. On a brand mismatch the product's classes are
                    // still applied.
                    if (brand == null
                        || smartHomeDevice.getBrand().equalsIgnoreCase(brand))
                    {
                        hasHubClass = hasHubClass(product.getDeviceClasses());
                        if (hasHubClass)
                        {
                            // A hub device ends the search and is dropped after the loop.
                            break;
                        }
                    }
                    // 添加默认类
                    if (product.getDefaultClass() != null
                        && product.getName() != null)
                    {
                        deviceClasses.put(product.getName(), product
                            .getDefaultClass());
                    }
                    
                    // 添加自定义的类
                    if (product.getDeviceClasses() != null)
                    {
                        deviceClasses.putAll(product.getDeviceClasses());
                    }
                    // When the plugin defines status info for this product, the status text is
                    // rebuilt from the device JSON and the classes collected so far.
                    String statusInfo = PluginManager.getInstance()
                        .getStatusInfo(product);
                    if (!StringUtils.isEmpty(statusInfo))
                    {
                        smartHomeDevice.setInfoStatusText(SmartHomeUtil.matchStatusInfo(deviceJson,
                            statusInfo,
                            deviceClasses));
                    }
                    break;
                }
            }
            // 去除hubclass的设备
            if (hasHubClass)
            {
                continue;
            }
            // 添加basic
            smartHomeDevice.setBasicProperties(JsonUtil.jsonToMap(basicJson));
            Map<String, Map<String, String>> classProperties =
                new HashMap<String, Map<String, String>>();
            // 添加其他类
            Iterator<Entry<String, DeviceClass>> itr =
                deviceClasses.entrySet().iterator();
            // Each class name is also the key of that class's object in the device JSON, whose
            // fields become a string map under the same name.
            while (itr.hasNext())
            {
                Entry<String, DeviceClass> entry = itr.next();
                String key = entry.getKey();
                classProperties.put(key,
                    JsonUtil.jsonToMap(JsonUtil.getJobParam(deviceJson, key)));
            }
            smartHomeDevice.setClassProperties(classProperties);
            deviceList.add(smartHomeDevice);
        }
        // 更新设备缓存
        SmartHomeCacheManager.setSmartDeviceCache(deviceList);
        callback.handle(deviceList);
    }
    
    /**
     * 解析设备列表（基本）
     * 
     * @param packet Json packet
     * @param callback Model List of SmartDevice
     */
    private static void parseDevicesBasic(JSONObject packet,
        Callback<List<SmartHomeDevice>> callback)
    {
        List<SmartHomeDevice> deviceList =
            new ArrayList<SmartHomeDevice>();
        JSONObject deviceJson = null;
        JSONObject basicJson = null;
        JSONArray deviceArray =
            JsonUtil.getArrayParameter(packet, "deviceList");
        int listSize = deviceArray.length();
        SmartHomeDevice smartHomeDevice = null;
        Map<String, DeviceClass> deviceClasses = null;
        boolean hasHubClass;
        List<Plugin> pluginList =
            PluginManager.getInstance().getPluginList();
        for (int i = 0; i < listSize; i++)
        {
            deviceJson = deviceArray.optJSONObject(i);
            basicJson = JsonUtil.getJobParam(deviceJson, "basic");
            // An entry without basic data is skipped.
            if (basicJson.length() == 0)
            {
                continue;
            }
            smartHomeDevice = new SmartHomeDevice();
            // 跳过已添加到房间的设备
            if (!StringUtils.isEmpty(JsonUtil.getParameter(basicJson,
                "roomName")))
            {
                // Only devices with no room name are kept, meaning ones not yet added: roomName ""
                // is kept, roomName "Kitchen" is skipped. No status text or default class is set
                // here.
                continue;
            }
            smartHomeDevice.setId(JsonUtil.getParameter(basicJson, "sn"));
            smartHomeDevice.setName(JsonUtil.getParameter(basicJson, "name"));
            smartHomeDevice.setSn(JsonUtil.getParameter(basicJson, "sn"));
            smartHomeDevice.setBrand(JsonUtil.getParameter(basicJson, "brand"));
            smartHomeDevice.setProductName(JsonUtil.getParameter(basicJson,
                "productName"));
            smartHomeDevice.setRoomId(JsonUtil.getParameter(basicJson, "roomId"));
            smartHomeDevice.setRoomName(JsonUtil.getParameter(basicJson,
                "roomName"));
            smartHomeDevice.setManufacturer(JsonUtil.getParameter(basicJson,
                "manufacturer"));
            smartHomeDevice.setOnline("online".equals(JsonUtil.getParameter(basicJson,
                "status")));
            hasHubClass = false;
            deviceClasses = null;
            // Uses the first plugin that lists this product. On a brand mismatch its classes are
            // taken without the hub check; otherwise a hub product is dropped and any other
            // product keeps its custom classes.
            for (Plugin plugin : pluginList)
            {
                // 根据产品名获取product
                Products products = plugin.getProducts();
                if (products == null)
                {
                    continue;
                }
                Product product = products.getProducts()
                    .get(smartHomeDevice.getProductName());
                if (product == null)
                {
                    continue;
                }
                // 品牌不符时不检查hub类
                String brand = products.getBrand();
                if (brand != null
                    && !smartHomeDevice.getBrand().equalsIgnoreCase(brand))
                {
                    deviceClasses = product.getDeviceClasses();
                    break;
                }
                hasHubClass = hasHubClass(product.getDeviceClasses());
                if (hasHubClass)
                {
                    break;
                }
                deviceClasses = product.getDeviceClasses();
                break;
            }
            if (hasHubClass)
            {
                continue;
            }
            // 添加basic
            smartHomeDevice.setBasicProperties(JsonUtil.jsonToMap(basicJson));
            Map<String, Map<String, String>> classProperties =
                new HashMap<String, Map<String, String>>();
            // When no plugin knows the product, class properties are left unset rather than empty,
            // which is why SearchResultCallback checks them for null.
            if (deviceClasses != null)
            {
                Iterator<Entry<String, DeviceClass>> itr =
                    deviceClasses.entrySet().iterator();
                while (itr.hasNext())
                {
                    Entry<String, DeviceClass> entry = itr.next();
                    String key = entry.getKey();
                    classProperties.put(key,
                        JsonUtil.jsonToMap(
                            JsonUtil.getJobParam(deviceJson, key)));
                }
                smartHomeDevice.setClassProperties(classProperties);
            }
            deviceList.add(smartHomeDevice);
        }
        // Unlike the full parse, this list leaves the device cache untouched.
        callback.handle(deviceList);
    }
    
    /**
     * Returns true when any class key is zigbeeHub or zwaveHub, ignoring case; a null or empty map
     * gives false.
     */
    private static boolean hasHubClass(Map<String, DeviceClass> deviceClasses)
    {
        if (deviceClasses != null)
        {
            Iterator<Entry<String, DeviceClass>> itr =
                deviceClasses.entrySet().iterator();
            String key;
            while (itr.hasNext())
            {
                key = itr.next().getKey();
                if ("zigbeeHub".equalsIgnoreCase(key)
                    || "zwaveHub".equalsIgnoreCase(key))
                {
                    return true;
                }
            }
            return false;
        }
        return false;
    }
    
    /**
     * 处理update接口返回值
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void handleUpdateResult(Callback listener,
        Map<Object, Object> tourParams, int serviceNumber)
    {
        SmartHomeDevice device = 
            (SmartHomeDevice) tourParams.get("device");
        // The device object was changed before sending, so this stores that changed object in the
        // cache under its sn.
        SmartHomeCacheManager.updateDevice(device.getSn(), device);
        // Only the result type differs between the three services; any other number gets no
        // answer.
        switch (serviceNumber)
        {
            case 4009:
                listener.handle(true);
                break;
            case 4014:
                RenameDeviceResult resultRenameDevice = new RenameDeviceResult();
                resultRenameDevice.setSuccess(true);
                listener.handle(resultRenameDevice);
                break;
            case 4015:
                MoveDeviceToRoomResult result = new MoveDeviceToRoomResult();
                result.setSuccess(true);
                listener.handle(result);
                break;
        }
    }
    
    @Override
    public void disableDeviceInclude(String deviceId,
        Callback<DisableDeviceIncludeResult> listener)
    {
        if (!MobileSDKInitalCache.hasCalledInitMethod())
        {
            listener.exception(new ActionException("-9"));
            return;
        }
        // No request is sent. For a bound gateway id the local polling timer is stopped and
        // success is returned, even when no timer was running; any other id gets code 016.
        if (MobileSDKInitalCache.isBindedDeviceId(deviceId))
        {
            if (includeTimer != null)
            {
                includeTimer.cancel();
                // Cleared so that a later startTimer finds nothing to cancel.
                includeTimer = null;
            }
            DisableDeviceIncludeResult result =
                new DisableDeviceIncludeResult();
            result.setSuccess(true);
            listener.handle(result);
        }
        else
        {
            listener.exception(new ActionException("016",
                "Invalid MAC"));
            return;
        }
        
    }
        
    /**
     * enableDeviceInclude的callback
     * 
     *
     */
    private final static class SearchResultCallback
        implements
            Callback<List<SmartHomeDevice>>
    {
        /**
         * Discovery callback supplied to enableDeviceInclude, called once per poll.
         */
        private Callback<List<DiscoveredDevice>> callback = null;
        
        /**
         * Manufacturer filter; empty means any manufacturer, compared ignoring case.
         */
        private String manufacturerFilter = null;
        
        /**
         * Brand filter; empty means any brand, compared ignoring case.
         */
        private String brandFilter = null;
        
        @Override
        public void handle(List<SmartHomeDevice> result)
        {
            List<DiscoveredDevice> discoverList = new ArrayList<DiscoveredDevice>();
            for (SmartHomeDevice device : result)
            {
                DiscoveredDevice discovered = new DiscoveredDevice();
                if (!StringUtils.isEmpty(device.getRoomName()))
                {
                    // Devices already in a room are left out here too.
                    continue;
                }
                Map<String, String> ipCameraProperty;
                Map<String, Map<String, String>> classProperties =
                    device.getClassProperties();
                if (classProperties != null && !classProperties.isEmpty())
                {
                    ipCameraProperty = classProperties.get("ipCamera");
                    if (ipCameraProperty != null)
                    {
                        // A password is needed unless ipCamera's passwordValid is exactly "true";
                        // devices without ipCamera data keep the DiscoveredDevice default.
                        discovered.setNeededPassword(!"true".equals(StringUtils.getValue(ipCameraProperty.get("passwordValid"))));
                    }
                }
                // 根据厂商和品牌过滤
                if (!StringUtils.isEmpty(manufacturerFilter)
                    && !manufacturerFilter.equalsIgnoreCase(device.getManufacturer())
                    || (!StringUtils.isEmpty(brandFilter) && !brandFilter.equalsIgnoreCase(device.getBrand())))
                {
                    // Reads as (manufacturer set and different) or (brand set and different),
                    // ignoring case. With manufacturer "A" and brand "", a device from "a" passes
                    // whatever its brand.
                    continue;
                }
                
                discovered.setBrand(device.getBrand());
                discovered.setManufacturer(device.getManufacturer());
                discovered.setProductName(device.getProductName());
                discovered.setSn(device.getSn());
                IDeviceMetaService service =
                    HwNetopenMobileSDK.getService(IDeviceMetaService.class);
                // Only products the device metadata service can look up by manufacturer and
                // product name are offered.
                if (service.getProduct(discovered.getManufacturer(), discovered.getProductName()) != null)
                {
                    discoverList.add(discovered);
                }
            }
            // Called on every successful poll, even with an empty list, so the discovery callback
            // gets a fresh full list about every 10 s.
            callback.handle(discoverList);
        }
        
        @Override
        public void exception(ActionException e)
        {
            // A failed poll is only logged; the timer keeps running and the next tick tries again.
            Logger.error(TAG, " searchSmartDevice failed ", e);
        }
        
        public SearchResultCallback(String manufacturerFilter, String brandFilter,
            Callback<List<DiscoveredDevice>> callback)
        {
            this.callback = callback;
            this.manufacturerFilter = manufacturerFilter;
            this.brandFilter = brandFilter;
        }
    }
        
}
