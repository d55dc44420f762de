/*
 * Queues requests from the app to a service layer on background executors and hands each result to
 * one listener. Every public method stores a request kind in type and its arguments in instance
 * fields, and then calls sendMsg. sendMsg clones the adapter and starts an AsyncReqTask bound to
 * that clone. The task's doInBackground switches on type and calls the matching method of a new
 * ServiceImpl. onPostExecute passes the RequestResult to the listener, and gives it an empty
 * result instead of null. Because each task reads only its own clone, one adapter can make several
 * requests in a row without them overwriting each other.
 */
package com.huawei.netopen.interfaces;

import android.content.Context;
import android.os.AsyncTask;

import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.entity.NewScenceList;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.interfaces.impl.ServiceImpl;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;

import java.util.List;

/**
 * T is the payload type shared by the listener, the service and every RequestResult. Cloneable
 * must stay on the class, or Object.clone in sendMsg throws CloneNotSupportedException.
 */
public class ServiceAdapter<T> implements Cloneable {
    /**
     * The fully qualified class name is the log tag for every message here, including those logged
     * by the inner task.
     */
    private static final String TAG = ServiceAdapter.class.getName();

    /**
     * The request-kind constants below are compared only by the String switch in doInBackground,
     * which uses equals, and they are printed in the debug log. Each value only has to differ from
     * all the others. Two constants with the same text would make the switch fail to compile.
     */
    private static final String ADD_ROOM = "addRoom";

    private static final String ADD_SMART_DEVICE = "addSmartDevice";

    private static final String CREATE_SCENE = "createScene";

    private static final String DELETE_ROOM = "deleteRoom";

    private static final String DELETE_SCENE = "deleteScene";

    private static final String DELETE_SMART_DEVICE = "deleteSmartDevice";

    private static final String GET_LATEST_SCENE_EXE_RECORD = "getLatestSceneExecutionRecord";

    private static final String GET_ROOM = "getRoom";

    private static final String GET_SCENE_LIST = "getSceneList";

    private static final String GET_SMART_DEVICE_LIST = "getSmartDeviceList";

    private static final String EXECUTE_SCENE = "executeScene";

    private static final String GET_SMART_DEVICE_LIST_BY_CLASS = "getSmartDeviceListByClass";

    private static final String MODIFY_ROOM = "modifyRoom";

    private static final String MODIFY_SCENE = "modifyScene";

    private static final String SMART_DEVCIE_DO_ACTION = "smartDeviceDoAction";

    private static final String APPLICATION_DO_ACTION = "applicationDoAction";

    private static final String SMART_DEVCIE_DO_CONFIG = "smartDeviceDoConfig";

    private static final String UPDATE_SMART_DEVICE = "updateSmartDevice";

    private static final String OPEN_NETWORK_SWITCH = "openNetWorkSwitch";

    private static final String JOIN_DEVICE_TO_BLACK_LIST = "joinDeviceToBlackList";

    private static final String ENABLE_WPS = "enableWPS";

    private static final String GET_LAN_NET_DEVICE_INFO = "getLanNetDeviceInfo";

    private static final String SAVE_CAMERA_PWD = "saveCameraPassword";

    private static final String SET_CAMERA_PWD = "setCameraPassword";

    private static final String GET_CURRENT_SECURITY_MODE = "getCurrentSecurityMode";

    private static final String SET_CURRENT_SECURITY_MODE = "setCurrentSecurityMode";

    private static final String GET_SECURITY_MODE_DETAIL = "getSecurityModeDetail";

    private static final String SET_SECURITY_MODE_DETAIL = "setSecurityModeDetail";

    private static final String GET_DEVICE_BAND_WIDTH = "getDevBandWidth";

    private static final String EXECUTE_DEVICE_ACTION = "executeDeviceAction";

    private static final String CAMERA_SYSTEMSETTING = "cameraSystemSetting";

    private static final String GET_CAMERA_CAPABILITY_CONFIG =
            "getCameraCapabilityConfig";

    private static final String SET_CAMERA_CAPABILITY_CONFIG =
            "setCameraCapabilityConfig";

    private static final String PUT_DATA = "PUT_DATA";

    private static final String REMOVE_DATA = "REMOVE_DATA";

    private static final String CLEAR_DATA = "CLEAR_DATA";

    private static final String GET_DATA_LIST = "GET_DATA_LIST";

    private static final String QUERY_NOTICE_TYPE = "QUERY_NOTICE_TYPE";

    private static final String SET_NOTICE_TYPE = "SET_NOTICE_TYPE";

    private static final String SET_APWIFI_STATE = "SET_APWIFI_STATE";

    private static final String SET_WPS_START = "SET_WPS_START";

    private static final String GET_PON_TRAFFIC = "GET_PON_TRAFFIC";

    private static final String GET_TIME_DURATION = "GET_TIME_DURATION";

    private static final String GET_PON_HISTORY_TRAFFIC =
            "GET_PON_HISTORY_TRAFFIC";

    private static final String GET_STA_TRAFFIC = "GET_STA_TRAFFIC";

    private static final String GET_STA_HISTORY_TRAFFIC =
            "GET_STA_HISTORY_TRAFFIC";

    private static final String GET_EXTAP_INFO = "GET_EXTAP_INFO";

    private static final String GET_AP_TRAFFIC_INFO = "GET_AP_TRAFFIC_INFO";

    private static final String SET_AP_CHANNEL = "SET_AP_CHANNEL";

    private static final String SET_AP_AUTO_CHANNEL = "SET_AP_AUTO_CHANNEL";

    private static final String SET_PARENT_CONTROL_URL = "SET_PARENT_CONTROL_URL";

    private static final String START_SPEEDTEST = "START_SPEEDTEST";

    private static final String QUERY_SPEED = "QUERY_SPEED";

    private static final String STOP_SPEEDTEST = "STOP_SPEEDTEST";

    private static final String UPDATECLOUDSPACE = "UPDATE_CLOUD_SPACE";

    private static final String OPERATE_WIFI_INFO = "OPERATE_WIFI_INFO";

    private static final String SET_WIFI_HIDE = "SET_WIFI_HIDE";

    /**
     * Only the constructor sets this, and clones copy the same reference. A null context makes
     * every request end with an empty RequestResult, and the service is never called.
     */
    private Context context = null;

    /**
     * All request state lives in instance fields. sendMsg hands the background task a copy of them
     * taken when the request is made, so a later request on the same instance does not change it.
     * Fields are never cleared, so a request reads whatever an earlier call left in any field it
     * does not set itself.
     */
    private String type;

    /**
     * Holds device serial numbers for getSmartDeviceList and MAC addresses for
     * setParentControlUrl. The clone copies the reference, not the list, so changes the caller
     * makes to the list before the task runs are seen by the task.
     */
    private List<String> snList = null;

    /**
     * Class filter for getSmartDeviceListByClass. The list is shared with the caller in the same
     * way as snList.
     */
    private List<String> classes = null;

    private String sn;

    private String deviceClass;

    /**
     * Shared by smartDeviceDoAction, applicationDoAction and smartDeviceDoConfig. Each of these
     * sets it again before sending.
     */
    private String action;

    /**
     * Shared by the same three action methods as action.
     */
    private String parameters;

    private String manufacture;

    private String brand;

    private String roomName;

    private String newRoomName;

    private String devName;

    private String serviceName;

    private String applicationName;

    /**
     * Holds the blacklist state from joinDeviceToBlackList and also the mode from setApWifiState.
     * The SET_APWIFI_STATE case reads it back from here.
     */
    private String state;

    /**
     * One MAC field is used by the blacklist, bandwidth, station traffic, AP traffic, AP channel
     * and AP Wi-Fi state requests.
     */
    private String mac;

    /**
     * Scene object used by createScene, deleteScene and modifyScene. Only the reference is cloned,
     * so the task sees the caller's object as it is when the task runs.
     */
    private NewScenceList sceneInfo;

    /**
     * Holds the new name for modifyScene and the scene id for executeScene. Both cases read it
     * from here.
     */
    private String newSceneName;

    /**
     * Receives every result on the thread that runs onPostExecute. When it is null, results are
     * only logged.
     */
    private ResponseLocal.Listener<T> listener;

    private String uuid;

    private String password;

    private String controlCommand;

    private String securityModeContent;

    private String modeType;

    /**
     * Holds the enableTime given to openNetWorkSwitch.
     */
    private int timeSeconds;

    /**
     * Holds the command for executeDeviceAction and also the one for setCameraCapabilityConfig.
     */
    private String executeDeviceActionCommand;

    private String key;

    private String data;

    private String symbName;

    private String setNoticeCommand;

    /**
     * The paging pair start and num is shared by the PON and station history traffic requests.
     * Both are ints, so a request that does not set them reads 0 or an earlier value.
     */
    private int start;

    private int num;

    private String strRFBand;

    private String currentChannel;

    private String mode;

    private String strRFBands;

    private String racyWebsite;

    private String permitWebsite;

    private String url;

    private int maxLiveTime;

    private String taskId;

    /**
     * Kept as text and parsed to a long only in the background task.
     */
    private String size;

    private String updateType;

    private String cmdType;

    /**
     * Shared by operateWifiInfo and setWifiHide. Each of them sets it.
     */
    private String ssidIndex;

    private String hideStatus;

    /**
     * Context and listener are the only fields that no request method changes. Every clone made by
     * sendMsg shares these two references.
     */
    public ServiceAdapter(Context context,
            ResponseLocal.Listener<T> listener) {
        this.context = context;
        this.listener = listener;
    }

    public void getSmartDeviceList() {
        // Nulling snList is needed here. Otherwise a list left by an earlier
        // getSmartDeviceList(list) or setParentControlUrl call would be sent again.
        this.type = GET_SMART_DEVICE_LIST;
        this.snList = null;
        sendMsg();
    }

    /**
     * Unlike the no-argument form, this passes the caller's list through as it is. A null list has
     * the same effect as getSmartDeviceList().
     */
    public void getSmartDeviceList(List<String> snList) {
        this.type = GET_SMART_DEVICE_LIST;
        this.snList = snList;
        sendMsg();
    }

    /**
     * Only classes is set, so snList and the other fields keep their earlier values, but the
     * BY_CLASS case reads nothing except classes.
     */
    public void getSmartDeviceListByClass(List<String> classes) {
        this.type = GET_SMART_DEVICE_LIST_BY_CLASS;
        this.classes = classes;
        sendMsg();
    }

    /**
     * sendMsg must stay the last statement of this and every request method, because the clone it
     * takes copies the fields only as they are at that moment.
     */
    public void smartDeviceDoAction(String sn, String deviceClass, String action,
            String parameters) {
        this.type = SMART_DEVCIE_DO_ACTION;
        this.sn = sn;
        this.deviceClass = deviceClass;
        this.action = action;
        this.parameters = parameters;
        sendMsg();
    }

    /**
     * Reuses action and parameters from the shared fields. Values from an earlier
     * smartDeviceDoAction are overwritten before the clone is taken.
     */
    public void applicationDoAction(String applicationName, String serviceName,
            String action, String parameters) {
        this.type = APPLICATION_DO_ACTION;
        this.applicationName = applicationName;
        this.serviceName = serviceName;
        this.action = action;
        this.parameters = parameters;
        sendMsg();
    }

    /**
     * Sets manufacture and brand, which openNetWorkSwitch also uses, so the two requests overwrite
     * each other's values in this adapter but not in tasks already started.
     */
    public void smartDeviceDoConfig(String manufacture, String brand,
            String action, String parameters) {
        this.type = SMART_DEVCIE_DO_CONFIG;
        this.manufacture = manufacture;
        this.brand = brand;
        this.action = action;
        this.parameters = parameters;
        sendMsg();
    }

    /**
     * Takes no arguments. The GET_ROOM case calls getRoom on the service and reads no other field.
     */
    public void getRoom() {
        this.type = GET_ROOM;
        sendMsg();
    }

    public void addRoom(String roomName) {
        this.type = ADD_ROOM;
        this.roomName = roomName;
        sendMsg();
    }

    /**
     * The MODIFY_ROOM case passes the old name and then the new name, in that order.
     */
    public void modifyRoom(String roomName, String newRoomName) {
        this.type = MODIFY_ROOM;
        this.roomName = roomName;
        this.newRoomName = newRoomName;
        sendMsg();
    }

    public void deleteRoom(String roomName) {
        this.type = DELETE_ROOM;
        this.roomName = roomName;
        sendMsg();
    }

    public void deleteSmartDevice(String sn) {
        this.type = DELETE_SMART_DEVICE;
        this.sn = sn;
        sendMsg();
    }

    /**
     * The fields are the same as in updateSmartDevice. Only the type decides which service method
     * the task calls.
     */
    public void addSmartDevice(String sn, String devName, String roomName) {
        this.type = ADD_SMART_DEVICE;
        this.sn = sn;
        this.devName = devName;
        this.roomName = roomName;
        sendMsg();
    }

    public void updateSmartDevice(String sn, String devName, String roomName) {
        this.type = UPDATE_SMART_DEVICE;
        this.sn = sn;
        this.devName = devName;
        this.roomName = roomName;
        sendMsg();
    }

    /**
     * The enableTime argument is stored in timeSeconds and passed to the service as an int.
     */
    public void openNetWorkSwitch(String brand, String manufacture,
            int enableTime) {
        this.type = OPEN_NETWORK_SWITCH;
        this.brand = brand;
        this.manufacture = manufacture;
        this.timeSeconds = enableTime;
        sendMsg();
    }

    public void enableWPS() {
        this.type = ENABLE_WPS;
        sendMsg();
    }

    public void getLanNetDeviceInfo() {
        this.type = GET_LAN_NET_DEVICE_INFO;
        sendMsg();
    }

    /**
     * Stores the state argument in the same field that setApWifiState later fills with a mode.
     */
    public void joinDeviceToBlackList(String state, String mac) {
        this.type = JOIN_DEVICE_TO_BLACK_LIST;
        this.state = state;
        this.mac = mac;
        sendMsg();
    }

    public void getDevBandwidth(String mac) {
        this.type = GET_DEVICE_BAND_WIDTH;
        this.mac = mac;
        sendMsg();
    }

    /**
     * The device serial goes into sn, the field shared with the device and camera requests.
     */
    public void setCameraPassword(String deviceSn, String uuid, String password) {
        this.type = SET_CAMERA_PWD;
        this.sn = deviceSn;
        this.uuid = uuid;
        this.password = password;
        sendMsg();
    }

    /**
     * Leaves sn as it is. The SAVE_CAMERA_PWD case reads only uuid and password.
     */
    public void saveCameraPassword(String uuid, String password) {
        this.type = SAVE_CAMERA_PWD;
        this.uuid = uuid;
        this.password = password;
        sendMsg();
    }

    public void cameraSystemSetting(String deviceSn, String controlCommand) {
        this.type = CAMERA_SYSTEMSETTING;
        this.sn = deviceSn;
        this.controlCommand = controlCommand;
        sendMsg();
    }

    public void getSceneList() {
        this.type = GET_SCENE_LIST;
        sendMsg();
    }

    public void getLatestSceneExecutionRecord() {
        this.type = GET_LATEST_SCENE_EXE_RECORD;
        sendMsg();
    }

    /**
     * CREATE_SCENE is dispatched to the service method addScene, not to a method named
     * createScene.
     */
    public void createScene(NewScenceList scenceInfo) {
        this.type = CREATE_SCENE;
        this.sceneInfo = scenceInfo;
        sendMsg();
    }

    public void deleteScene(NewScenceList scenceInfo) {
        this.type = DELETE_SCENE;
        this.sceneInfo = scenceInfo;
        sendMsg();
    }

    public void modifyScene(NewScenceList scenceInfo, String newName) {
        this.type = MODIFY_SCENE;
        this.sceneInfo = scenceInfo;
        this.newSceneName = newName;
        sendMsg();
    }

    /**
     * The scene id goes into newSceneName, the same field that modifyScene uses for the new
     * name.
     */
    public void executeScene(String sceneId) {
        this.type = EXECUTE_SCENE;
        this.newSceneName = sceneId;
        sendMsg();
    }

    public void getCurrentSecurityMode() {
        this.type = GET_CURRENT_SECURITY_MODE;
        sendMsg();
    }

    /**
     * Setting modeType before type is fine. Only the state at the time sendMsg runs matters.
     */
    public void switchCurrentMode(String modeType) {
        this.modeType = modeType;
        this.type = SET_CURRENT_SECURITY_MODE;
        sendMsg();
    }

    public void getSecurityModeDetail(String modeType) {
        this.modeType = modeType;
        this.type = GET_SECURITY_MODE_DETAIL;
        sendMsg();
    }

    public void setSecurityModeDetail(String securityModeContent) {
        this.securityModeContent = securityModeContent;
        this.type = SET_SECURITY_MODE_DETAIL;
        sendMsg();
    }

    public void executeDeviceAction(String executeDeviceActionCommand,
            String deviceSN) {
        this.executeDeviceActionCommand = executeDeviceActionCommand;
        this.sn = deviceSN;
        this.type = EXECUTE_DEVICE_ACTION;
        sendMsg();
    }

    public void getCameraCapabilityConfig(String deviceSN) {
        this.sn = deviceSN;
        this.type = GET_CAMERA_CAPABILITY_CONFIG;
        sendMsg();
    }

    public void setCameraCapabilityConfig(String executeDeviceActionCommand) {
        this.executeDeviceActionCommand = executeDeviceActionCommand;
        this.type = SET_CAMERA_CAPABILITY_CONFIG;
        sendMsg();
    }

    /**
     * The same key and symbName fields are read by removeData. The data value stays in the adapter
     * but is read only by PUT_DATA.
     */
    public void putData(String key, String data, String symbName) {
        this.key = key;
        this.data = data;
        this.symbName = symbName;
        this.type = PUT_DATA;
        sendMsg();
    }

    /**
     * REMOVE_DATA reads key and symbName. The data field left by an earlier putData is not passed.
     */
    public void removeData(String key, String symbName) {
        this.key = key;
        this.type = REMOVE_DATA;
        this.symbName = symbName;
        sendMsg();
    }

    /**
     * Only symbName is set and read here, as in listData.
     */
    public void clearData(String symbName) {
        this.type = CLEAR_DATA;
        this.symbName = symbName;
        sendMsg();
    }

    public void listData(String symbName) {
        this.type = GET_DATA_LIST;
        this.symbName = symbName;
        sendMsg();
    }

    public void queryNoticeType(String sn) {
        this.type = QUERY_NOTICE_TYPE;
        this.sn = sn;
        sendMsg();
    }

    public void setNoticeType(String setNoticeCommand) {
        this.type = SET_NOTICE_TYPE;
        this.setNoticeCommand = setNoticeCommand;
        sendMsg();
    }

    /**
     * The mode argument is stored in state, not in the mode field used by setApAutoChannel. The
     * task passes state as the second argument of setApWifiState.
     */
    public void setApWifiState(String mac, String mode) {
        this.type = SET_APWIFI_STATE;
        this.mac = mac;
        this.state = mode;
        sendMsg();
    }

    public void setWpsStart() {
        this.type = SET_WPS_START;
        sendMsg();
    }

    public void getPonTraffic() {
        this.type = GET_PON_TRAFFIC;
        sendMsg();
    }

    public void getTimeDuration() {
        this.type = GET_TIME_DURATION;
        sendMsg();
    }

    /**
     * Example: getPonHistoryTraffic(0, 20) stores start=0 and num=20, and the task calls
     * getPonHistoryTraffic(0, 20) on the service.
     */
    public void getPonHistoryTraffic(int start, int num) {
        this.type = GET_PON_HISTORY_TRAFFIC;
        this.start = start;
        this.num = num;
        sendMsg();
    }

    public void getStaTraffic(String mac) {
        this.type = GET_STA_TRAFFIC;
        this.mac = mac;
        sendMsg();
    }

    /**
     * Sets mac as well as the paging pair, so a later getStaTraffic reuses nothing from here
     * except mac, which it sets again anyway.
     */
    public void getStaHistoryTraffic(String mac, int start, int num) {
        this.type = GET_STA_HISTORY_TRAFFIC;
        this.mac = mac;
        this.start = start;
        this.num = num;
        sendMsg();
    }

    public void getExtApInfo() {
        this.type = GET_EXTAP_INFO;
        sendMsg();
    }

    public void getApTrafficInfo(String mac) {
        this.type = GET_AP_TRAFFIC_INFO;
        this.mac = mac;
        sendMsg();
    }

    /**
     * The AP MAC is stored in the shared mac field, next to a single band and channel.
     */
    public void setApChannel(String apMac, String strRFBand,
            String currentChannel) {
        this.type = SET_AP_CHANNEL;
        this.mac = apMac;
        this.strRFBand = strRFBand;
        this.currentChannel = currentChannel;
        sendMsg();
    }

    /**
     * The mode argument goes into the mode field, which is separate from modeType and state.
     * strRFBands is a separate field from strRFBand.
     */
    public void setApAutoChannel(String apMac, String mode, String strRFBands) {
        this.type = SET_AP_AUTO_CHANNEL;
        this.mac = apMac;
        this.mode = mode;
        this.strRFBands = strRFBands;
        sendMsg();
    }

    /**
     * Reuses snList for the MAC list. A later getSmartDeviceList(list) or the no-argument form
     * replaces it.
     */
    public void setParentControlUrl(List<String> macs, String racyWebsite,
            String permitWebsite) {
        this.type = SET_PARENT_CONTROL_URL;
        this.snList = macs;
        this.racyWebsite = racyWebsite;
        this.permitWebsite = permitWebsite;
        sendMsg();
    }

    /**
     * maxLiveTime is an int and passed as it is. This class does not check its range.
     */
    public void startSpeedTest(String url, int maxLiveTime) {
        this.type = START_SPEEDTEST;
        this.url = url;
        this.maxLiveTime = maxLiveTime;
        sendMsg();
    }

    /**
     * Querying and stopping a speed test both read only taskId.
     */
    public void querySpeed(String taskId) {
        this.type = QUERY_SPEED;
        this.taskId = taskId;
        sendMsg();
    }

    public void stopSpeedTest(String taskId) {
        this.type = STOP_SPEEDTEST;
        this.taskId = taskId;
        sendMsg();
    }

    /**
     * The parameter named type hides the field, so this.type is needed for the request kind. The
     * unqualified type on the right of the next assignment is the parameter. Example: a call with
     * ("add", "1024") stores type=UPDATE_CLOUD_SPACE, updateType="add" and size="1024".
     */
    public void updateFamilyCloudStorageSpaceUsed(final String type,
            final String size){
        this.type = UPDATECLOUDSPACE;
        updateType = type;
        this.size = size;
        sendMsg();
    }

    /**
     * The OPERATE_WIFI_INFO case passes cmdType first and ssidIndex second.
     */
    public void operateWifiInfo(final String cmdType, final String ssidIndex) {
        this.type = OPERATE_WIFI_INFO;
        this.cmdType = cmdType;
        this.ssidIndex = ssidIndex;
        sendMsg();
    }

    /**
     * The arguments come in as (hideStatus, ssidIndex), and the service gets them in the same
     * order.
     */
    public void setWifiHide(final String hideStatus, final String ssidIndex) {
        this.type = SET_WIFI_HIDE;
        this.ssidIndex = ssidIndex;
        this.hideStatus = hideStatus;
        sendMsg();
    }

    /**
     * A new AsyncTask is created for every request, because an AsyncTask instance can execute only
     * once. It belongs to a copy of this adapter taken now, so it reads this request's fields even
     * when the next request is made before it runs.
     */
    @SuppressWarnings("unchecked")
    private void sendMsg() {
        AsyncReqTask asyncReqTask;
        try {
            // Object.clone makes a shallow field-by-field copy. The qualified copy.new syntax
            // binds the inner task to that copy, so every unqualified field in AsyncReqTask, type
            // included, refers to the copy and not to this adapter.
            asyncReqTask = ((ServiceAdapter<T>) clone()).new AsyncReqTask();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so clone does not throw here. Any such exception is
            // turned into an AssertionError rather than being ignored.
            throw new AssertionError(e);
        }
        // The executor is chosen now from Util.isNear on the application instance, while
        // doInBackground later logs Util.isNear on the adapter's own context. The two calls can
        // receive different objects.
        if (Util.isNear(BaseApplication.getInstance())) {
            asyncReqTask.executeOnExecutor(ThreadUtils.getSingleExecutorservice());
        } else {
            asyncReqTask.executeOnExecutor(ThreadUtils.getDefaultExecutorservice());
        }
    }

    /**
     * A fresh ServiceImpl is built per request with the context and listener of the request's copy.
     */
    private AbstractService<T> getService() {
        return new ServiceImpl<>(this.context, this.listener);
    }

    /**
     * An inner, non-static class, so it reads the fields of the clone it was created from. The
     * String params and progress types are unused: execution passes no arguments and publishes no
     * progress.
     */
    private class AsyncReqTask
            extends
                AsyncTask<String, String, RequestResult<T>> {

        @Override
        protected RequestResult<T> doInBackground(String... params) {

            // Declared without a type argument so that each service method's result can be
            // assigned to it directly and returned as RequestResult<T>.
            RequestResult result;
            // Both guards return an empty RequestResult instead of null, so a listener is still
            // called. Example: an adapter built with a null context gives each request an empty
            // result and never creates a ServiceImpl.
            if (type == null) {
                Logger.debug(TAG, "req type is null");
                result = new RequestResult<>();
            } else if (context == null) {
                Logger.debug(TAG, "context is null");
                result = new RequestResult<>();
            } else {
                Logger.debug(TAG, "req type = " + type);
                Logger.info(TAG, "connet type = " + Util.isNear(context));

                // The service is created only after both guards pass, with this clone's context
                // and listener.
                AbstractService<T> service = getService();
                // Stays as the result when the switch finds no case for type.
                result = new RequestResult<>();
                switch (type) {
                    case DELETE_SMART_DEVICE:
                        result = service.deleteSmartDevice(sn);
                        break;
                    case ADD_SMART_DEVICE:
                        result = service.addSmartDevice(sn, devName, roomName);
                        break;
                    case ADD_ROOM:
                        result = service.addRoom(roomName);
                        break;
                    case MODIFY_ROOM:
                        result = service.modifyRoom(roomName, newRoomName);
                        break;
                    case DELETE_ROOM:
                        result = service.deleteRoom(roomName);
                        break;
                    case GET_ROOM:
                        result = service.getRoom();
                        break;
                    case CREATE_SCENE:
                        result = service.addScene(sceneInfo);
                        break;
                    case GET_SCENE_LIST:
                        result = service.getSceneList();
                        break;
                    case EXECUTE_DEVICE_ACTION:
                        result = service.executeDeviceAction(
                                executeDeviceActionCommand, sn);
                        break;
                    case GET_SMART_DEVICE_LIST:
                        result = service.getSmartDeviceList(snList);
                        break;
                    case GET_SMART_DEVICE_LIST_BY_CLASS:
                        result = service.getSmartDeviceListByClass(classes);
                        break;
                    case SMART_DEVCIE_DO_ACTION:
                        result = service.smartDeviceDoAction(sn, deviceClass,
                                action, parameters);
                        break;
                    case SMART_DEVCIE_DO_CONFIG:
                        result = service.smartDeviceDoConfig(manufacture, brand,
                                action, parameters);
                        break;
                    case UPDATE_SMART_DEVICE:
                        result = service.updateSmartDevice(sn, devName, roomName);
                        break;
                    case APPLICATION_DO_ACTION:
                        result = service.applicationDoAction(applicationName,
                                serviceName, action, parameters);
                        break;
                    case DELETE_SCENE:
                        result = service.deleteScene(sceneInfo);
                        break;
                    case GET_LATEST_SCENE_EXE_RECORD:
                        result = service.getLatestSceneExecutionRecord();
                        break;
                    case MODIFY_SCENE:
                        result = service.modifyScene(sceneInfo, newSceneName);
                        break;
                    case EXECUTE_SCENE:
                        // Reads the scene id that executeScene stored in newSceneName.
                        result = service.executeScene(newSceneName);
                        break;
                    case OPEN_NETWORK_SWITCH:
                        result = service.openNetWorkSwitch(brand, manufacture,
                                timeSeconds);
                        break;
                    case SET_CAMERA_PWD:
                        result = service.setCameraPassword(sn, uuid, password);
                        break;
                    case SAVE_CAMERA_PWD:
                        result = service.saveCameraPassword(uuid, password);
                        break;
                    case CAMERA_SYSTEMSETTING:
                        result = service.cameraSystemSetting(sn, controlCommand);
                        break;
                    case ENABLE_WPS:
                        result = service.enableWPS();
                        break;
                    case GET_CURRENT_SECURITY_MODE:
                        result = service.getCurrentSecurityMode();
                        break;
                    case SET_CURRENT_SECURITY_MODE:
                        result = service.switchCurrentMode(modeType);
                        break;
                    case GET_SECURITY_MODE_DETAIL:
                        result = service.getSecurityModeDetail(modeType);
                        break;
                    case SET_SECURITY_MODE_DETAIL:
                        result = service.setSecurityModeDetail(securityModeContent);
                        break;
                    case GET_LAN_NET_DEVICE_INFO:
                        result = service.getLanNetDeviceInfo();
                        break;
                    case JOIN_DEVICE_TO_BLACK_LIST:
                        result = service.joinDeviceToBlackList(state, mac);
                        break;
                    case GET_DEVICE_BAND_WIDTH:
                        result = service.getDevBandwidth(mac);
                        break;
                    case GET_CAMERA_CAPABILITY_CONFIG:
                        result = service.getCameraCapabilityConfig(sn);
                        break;
                    case SET_CAMERA_CAPABILITY_CONFIG:
                        result = service.setCameraCapabilityConfig(
                                executeDeviceActionCommand);
                        break;
                    case PUT_DATA:
                        result = service.putData(key, data, symbName);
                        break;
                    case REMOVE_DATA:
                        result = service.removeData(key, symbName);
                        break;
                    case CLEAR_DATA:
                        result = service.clearData(symbName);
                        break;
                    case GET_DATA_LIST:
                        result = service.listData(symbName);
                        break;
                    case QUERY_NOTICE_TYPE:
                        result = service.queryNoticeType(sn);
                        break;
                    case SET_NOTICE_TYPE:
                        result = service.setNoticeType(setNoticeCommand);
                        break;
                    case SET_APWIFI_STATE:
                        // Reads back the mode that setApWifiState stored in state.
                        result = service.setApWifiState(mac, state);
                        break;
                    case SET_WPS_START:
                        result = service.setWpsStart();
                        break;
                    case GET_PON_TRAFFIC:
                        result = service.getPonTraffic();
                        break;
                    case GET_TIME_DURATION:
                        result = service.getTimeDuration();
                        break;
                    case GET_PON_HISTORY_TRAFFIC:
                        // Uses the start and num stored on this clone. Another history request
                        // made later on the adapter does not change them.
                        result = service.getPonHistoryTraffic(start, num);
                        break;
                    case GET_STA_TRAFFIC:
                        result = service.getStaTraffic(mac);
                        break;
                    case GET_STA_HISTORY_TRAFFIC:
                        result = service.getStaHistoryTraffic(mac, start, num);
                        break;
                    case GET_EXTAP_INFO:
                        result = service.getExtApInfo();
                        break;
                    case GET_AP_TRAFFIC_INFO:
                        result = service.getApTrafficInfo(mac);
                        break;
                    case SET_AP_CHANNEL:
                        // The AP MAC, the single band and the channel are passed in the order they
                        // were stored.
                        result = service.setApChannel(mac, strRFBand, currentChannel);
                        break;
                    case SET_AP_AUTO_CHANNEL:
                        result = service.setApAutoChannel(mac, mode, strRFBands);
                        break;
                    case SET_PARENT_CONTROL_URL:
                        // Passes the list stored in snList as the MAC list.
                        result = service.setParentControlUrl(snList, racyWebsite,
                                permitWebsite);
                        break;
                    case START_SPEEDTEST:
                        result = service.startSpeedTest(url, maxLiveTime);
                        break;
                    case QUERY_SPEED:
                        result = service.querySpeed(taskId);
                        break;
                    case STOP_SPEEDTEST:
                        result = service.stopSpeedTest(taskId);
                        break;
                    case UPDATECLOUDSPACE:
                        // Long.parseLong throws NumberFormatException for a null size or one that
                        // is not a decimal number. Nothing in this method catches it, so no result
                        // reaches onPostExecute in that case. Example: size "2048" becomes 2048L.
                        result = service.updateFamilyCloudStorageSpaceUsed(updateType,Long.parseLong(size));
                        break;
                    case OPERATE_WIFI_INFO:
                        result = service.operateWifiInfo(cmdType,ssidIndex);
                        break;
                    case SET_WIFI_HIDE:
                        result = service.setWifiHide(hideStatus,ssidIndex);
                        break;
                    default:
                        break;
                }
            }
            return result;

        }

        /**
         * AsyncTask calls this on the main thread with the value doInBackground returned. It is
         * the only place where the listener is called.
         */
        @Override
        protected void onPostExecute(RequestResult<T> resultData) {
            if (listener == null) {
                Logger.debug(TAG, "listener is null");
            } else {
                if (resultData == null) {
                    Logger.debug(TAG, "onPostExecute resutl is null");
                    // The listener always gets a non-null RequestResult. A null from the service
                    // is replaced with an empty one.
                    listener.onResponse(new RequestResult<T>());
                } else {
                    // Every non-null result is turned into JSON for the debug log before the
                    // listener receives it.
                    Logger.debug(TAG, "result= " + Util.toJsonStr(resultData));
                    listener.onResponse(resultData);
                }
            }
        }
    }

}
