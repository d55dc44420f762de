/*
 * Builds smart-home scene commands (create, modify, delete, execute, list) for a gateway
 * identified by its serial number, sends them, and turns the replies back into result objects.
 * Each public method checks SDK initialisation and login, builds an inner command JSON, and wraps
 * it with buildRequestParams, which adds a Base64 copy of that command. It then queues a GET
 * request tagged with a service number from 2001 to 2005. processResult switches on that same
 * number to pick the result type, so the numbers in the senders and the cases there must stay
 * paired.
 */
package com.huawei.netopen.mobile.sdk.impl.service.smarthome;

import com.huawei.netopen.common.cache.MobileSDKInitalCache;
import com.huawei.netopen.common.cache.SmartHomeCacheManager;
import com.huawei.netopen.common.entity.LoginBean;
import com.huawei.netopen.common.util.Base64;
import com.huawei.netopen.common.util.BaseSharedPreferences;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.BaseService;
import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.network.Request;
import com.huawei.netopen.mobile.sdk.network.RequestQueue;
import com.huawei.netopen.mobile.sdk.service.controller.pojo.ControlSegment;
import com.huawei.netopen.mobile.sdk.service.smarthome.ISceneService;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.CreateSceneResult;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.DeleteSceneResult;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.ExecuteSceneResult;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.MessageType;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.ModifySceneResult;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.SceneAction;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.SceneCondition;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.SceneConditionAlaram;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.SceneConditionCron;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.SceneMeta;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scene service built on BaseService; each request carries this instance through setService, and
 * processResult below interprets replies for the service numbers set here.
 */
public class SceneService extends BaseService implements ISceneService {
    private static final String TAG = SceneService.class.getName();

    /**
     * Sends a create command. The checks run in a fixed order: an uninitialised SDK fails with -9
     * before the login check (-10). Input errors thrown by buildSceneJson reach the callback as
     * they are, while JSON building errors become -7 carrying their message. Nothing is queued on
     * any failure, and the callback receives a single exception.
     */
    @Override
    public void createScene(String sn, SceneMeta sceneMeta, Callback<CreateSceneResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }
        if (MobileSDKInitalCache.getInstance().getLoginBean() == null) {
            callback.exception(new ActionException("-10"));
            return;
        }

        JSONObject json;
        try {
            // update is false, so no originalName is written and sceneId is not required; the new
            // scene is identified by its name.
            json = buildSceneJson(sn, sceneMeta, "deviceManager.createScene", false);
        } catch (JSONException e) {
            Logger.error(TAG, " create Scene json err ", e);
            callback.exception(new ActionException("-7", e.getMessage()));
            return;
        } catch (ActionException e) {
            callback.exception(e);
            return;
        }

        // Service number 2001 is what processResult uses to answer with a CreateSceneResult.
        Request req = new Request<CreateSceneResult>();
        req.setMethod(Request.Method.GET);
        req.setCallback(callback);
        req.setServiceNumber(2001);
        req.setService(this);
        // All five senders use the same endpoint prefix with parameters from buildRequestParams;
        // they differ only in the inner command and the service number.
        req.setUrl(RestUtil.getUrl("rest/deviceChannel?", json));
        // The request is added to the shared queue first, and start is called on every send.
        RequestQueue queue = RequestQueue.getInstance();
        queue.add(req);
        queue.start();
        Logger.info(TAG, "[Request]::serviceNumber=" + req.getServiceNumber());

    }

    /**
     * Same checks as createScene, but update is true, so sceneMeta must also carry a sceneId. That
     * id is sent hex-encoded as originalName, while the name field carries the new name. Example:
     * renaming scene "A" to "B" passes sceneId "A" and name "B".
     */
    @Override
    public void modifyScene(String sn, SceneMeta sceneMeta, Callback<ModifySceneResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }
        if (MobileSDKInitalCache.getInstance().getLoginBean() == null) {
            callback.exception(new ActionException("-10"));
            return;
        }

        JSONObject json;
        try {
            json = buildSceneJson(sn, sceneMeta, "deviceManager.modifyScene", true);
        } catch (JSONException e) {
            Logger.error(TAG, " modify Scene json err ", e);
            callback.exception(new ActionException("-7", e.getMessage()));
            return;
        } catch (ActionException e) {
            callback.exception(e);
            return;
        }

        Request req = new Request<ModifySceneResult>();
        req.setMethod(Request.Method.GET);
        req.setCallback(callback);
        req.setServiceNumber(2002);
        req.setService(this);
        req.setUrl(RestUtil.getUrl("rest/deviceChannel?", json));
        // sceneMeta is non-null here because buildSceneJson has already rejected a null one. The
        // new name is kept on the request so that processResult case 2002 can report it as the
        // scene's id. This matches handleSceneList, which fills both name and sceneId from the
        // same field.
        Map<Object, Object> tourParam = new HashMap<Object, Object>();
        tourParam.put("newSceneId", sceneMeta.getName());
        req.setTourParams(tourParam);
        RequestQueue queue = RequestQueue.getInstance();
        queue.add(req);
        queue.start();
        Logger.info(TAG, "[Request]::serviceNumber=" + req.getServiceNumber());

    }

    /**
     * Identifies the scene only by sceneId, which is hex-encoded into the name field; the rest of
     * sceneMeta is ignored. A null sceneMeta, an empty sn or an empty sceneId fails with -5 before
     * any JSON is built.
     */
    @Override
    public void deleteScene(String sn, SceneMeta sceneMeta, Callback<DeleteSceneResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }
        if (MobileSDKInitalCache.getInstance().getLoginBean() == null) {
            callback.exception(new ActionException("-10"));
            return;
        }

        if (null == sceneMeta || StringUtils.isEmpty(sn) || StringUtils.isEmpty(sceneMeta.getSceneId())) {
            callback.exception(new ActionException("-5"));
            return;
        }

        JSONObject json;
        JSONObject scene = new JSONObject();
        try {
            scene.put("CmdType", "deviceManager.deleteScene");
            scene.put("SequenceId", Util.createSequenceID());
            scene.put("name", Util.hexEncode(sceneMeta.getSceneId()));
            // Only JSONException can escape here, so unlike create and modify there is no
            // ActionException branch.
            json = buildRequestParams(sn, "com.huawei.smarthome.kernel.driver", "SetPlug-inParameterValues", scene);
        } catch (JSONException e) {
            Logger.error(TAG, " delete Scene json err ", e);
            callback.exception(new ActionException("-7", e.getMessage()));
            return;
        }

        Request req = new Request<DeleteSceneResult>();
        req.setMethod(Request.Method.GET);
        req.setCallback(callback);
        req.setServiceNumber(2003);
        req.setService(this);
        req.setUrl(RestUtil.getUrl("rest/deviceChannel?", json));
        RequestQueue queue = RequestQueue.getInstance();
        queue.add(req);
        queue.start();
        Logger.info(TAG, "[Request]::serviceNumber=" + req.getServiceNumber());

    }

    /**
     * Same shape as deleteScene apart from CmdType and service number 2004; a reply with Status
     * "0" yields an ExecuteSceneResult marked successful.
     */
    @Override
    public void executeScene(String sn, SceneMeta sceneMeta, Callback<ExecuteSceneResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }
        if (MobileSDKInitalCache.getInstance().getLoginBean() == null) {
            callback.exception(new ActionException("-10"));
            return;
        }

        if (null == sceneMeta || StringUtils.isEmpty(sn) || StringUtils.isEmpty(sceneMeta.getSceneId())) {
            callback.exception(new ActionException("-5"));
            return;
        }

        JSONObject json;
        JSONObject scene = new JSONObject();
        try {
            scene.put("CmdType", "deviceManager.executeScene");
            scene.put("SequenceId", Util.createSequenceID());
            scene.put("name", Util.hexEncode(sceneMeta.getSceneId()));
            json = buildRequestParams(sn, "com.huawei.smarthome.kernel.driver", "SetPlug-inParameterValues", scene);
        } catch (JSONException e) {
            Logger.error(TAG, " execute Scene json err ", e);
            callback.exception(new ActionException("-7", e.getMessage()));
            return;
        }

        Request req = new Request<ExecuteSceneResult>();
        req.setMethod(Request.Method.GET);
        req.setCallback(callback);
        req.setServiceNumber(2004);
        req.setService(this);
        req.setUrl(RestUtil.getUrl("rest/deviceChannel?", json));
        RequestQueue queue = RequestQueue.getInstance();
        queue.add(req);
        queue.start();
        Logger.info(TAG, "[Request]::serviceNumber=" + req.getServiceNumber());

    }

    /**
     * Only sn is needed; the inner command holds just a sequence id and CmdType. The reply's scene
     * array is converted by handleSceneList under service number 2005.
     */
    @Override
    public void getSceneList(String sn, Callback<List<SceneMeta>> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }
        if (MobileSDKInitalCache.getInstance().getLoginBean() == null) {
            callback.exception(new ActionException("-10"));
            return;
        }
        if (StringUtils.isEmpty(sn)) {
            callback.exception(new ActionException("-5"));
            return;
        }

        JSONObject json;

        JSONObject scene = new JSONObject();
        try {
            scene.put("SequenceId", Util.createSequenceID());
            scene.put("CmdType", "deviceManager.getSceneList");
            json = buildRequestParams(sn, "com.huawei.smarthome.kernel.driver", "SetPlug-inParameterValues", scene);
        } catch (JSONException e) {
            Logger.error(TAG, " get SceneList json err ", e);
            callback.exception(new ActionException("-7", e.getMessage()));
            return;
        }

        Request req = new Request<List<SceneMeta>>();
        req.setMethod(Request.Method.GET);
        req.setCallback(callback);
        req.setServiceNumber(2005);
        req.setService(this);
        req.setUrl(RestUtil.getUrl("rest/deviceChannel?", json));
        RequestQueue queue = RequestQueue.getInstance();
        queue.add(req);
        queue.start();
        Logger.info(TAG, "[Request]::serviceNumber=" + req.getServiceNumber());

    }

    /**
     * Validates sceneMeta and builds the inner create or modify command, then wraps it through
     * buildRequestParams. Any missing required piece throws ActionException("-5"), and the first
     * failing check wins. The scene node holds the hex-encoded name, enable as "true" or "false",
     * one event, messageType and actionList.
     */
    private static JSONObject buildSceneJson(String sn, SceneMeta sceneMeta, String type, boolean update) throws JSONException,
            ActionException {
        // hasDeviceAction becomes true only when at least one message type is present. Together
        // with hasTrigger, it decides whether an empty action list is accepted.
        boolean hasDeviceAction = false;
        if (StringUtils.isEmpty(sn) || null == sceneMeta || StringUtils.isEmpty(sceneMeta.getName())) {
            throw new ActionException("-5");
        }
        JSONObject scene = new JSONObject();
        if (update) {
            if (StringUtils.isEmpty(sceneMeta.getSceneId())) {
                throw new ActionException("-5");
            }
            scene.put("originalName", Util.hexEncode(sceneMeta.getSceneId()));
        }

        scene.put("CmdType", type);
        scene.put("SequenceId", SecurityUtils.getSequenceId());

        JSONObject node = new JSONObject();
        node.put("name", Util.hexEncode(sceneMeta.getName()));
        node.put("enable", String.valueOf(sceneMeta.isEnable()));

        JSONArray eventList = new JSONArray();
        // Exactly one event is written. Its name and description default to empty, and only a
        // trigger condition fills in the name; handleSceneList reads back only the first event.
        JSONObject event = new JSONObject();
        event.put("description", "");
        event.put("name", "");
        // 场景条件
        SceneCondition sceneCondition = sceneMeta.getSceneCondition();
        if (null == sceneCondition) {
            throw new ActionException("-5");
        }

        SceneCondition.SceneConditionType conditionType = sceneCondition.getType();
        if (null == conditionType) {
            throw new ActionException("-5");
        }

        JSONObject eventParam = new JSONObject();
        JSONArray eventArray = new JSONArray();
        boolean hasTrigger = false;// 是否包含触发条件
        // 是定时触发
        if (SceneCondition.SceneConditionType.CRON == conditionType) {
            SceneConditionCron conditionCron = sceneCondition.getConditionCron();
            if (null == conditionCron) {
                throw new ActionException("-5");
            }
            // The day set may be null or empty, which gives "", but an empty time still aborts
            // with -5.
            StringBuffer weekDays = buildWeekDays(conditionCron);

            if (StringUtils.isEmpty(conditionCron.getTime())) {
                throw new ActionException("-5");
            }
            eventParam.put("time", conditionCron.getTime());
            eventParam.put("weekDays", weekDays.toString());
            eventParam.put("isLoop", String.valueOf(conditionCron.isLoop()));
            eventArray.put("TIMER");
            event.put("pluginType", "0");
            // 条件是手动触发
        } else if (SceneCondition.SceneConditionType.MANUL == conditionType) {
            event.put("pluginType", "0");
            // 是报警触发
        } else if (SceneCondition.SceneConditionType.TRIGGER == conditionType) {
            event.put("pluginType", "1");
            hasTrigger = true;

            SceneConditionAlaram alaram = sceneCondition.getConditionAlaram();
            if (null == alaram || StringUtils.isEmpty(alaram.getAlarmName()) || StringUtils.isEmpty(alaram.getDeviceSn())) {
                throw new ActionException("-5");
            }

            event.put("name", alaram.getAlarmName());
            eventArray.put(alaram.getDeviceSn());
        }

        event.put("deviceList", eventArray);
        event.put("parameter", eventParam);

        eventList.put(event);
        node.put("eventList", eventList);
        // messageType
        List<MessageType> list = sceneMeta.getMessageType();
        if (null == list || list.isEmpty()) {
            node.put("messageType", new JSONArray());
        } else {
            JSONArray ms = new JSONArray();
            for (MessageType e : list) {
                if (null == e) {
                    throw new ActionException("-5");
                }
                ms.put(e.toString());
                hasDeviceAction = true;
            }
            node.put("messageType", ms);
        }

        List<SceneAction> sceneActionList = sceneMeta.getSceneActionList();

        JSONArray actionList = new JSONArray();
        // 设备动作执行链
        if (null == sceneActionList || sceneActionList.isEmpty()) {
            // without actions, both a message type and a trigger condition are required
            if (hasDeviceAction && hasTrigger) {
                node.put("actionList", actionList);
            } else {
                throw new ActionException("-5");
            }
        } else {
            // Each action needs a device sn and an action name, or the call fails with -5.
            // parameter and description are always empty. deviceClass is looked up in
            // SmartHomeCacheManager by action name and sn, so it depends on what that cache holds
            // at call time.
            for (SceneAction action : sceneActionList) {
                if (null == action || StringUtils.isEmpty(action.getDeviceSn())
                        || StringUtils.isEmpty(action.getActionName())) {
                    throw new ActionException("-5");
                }
                JSONObject actionNode = new JSONObject();
                actionNode.put("device", action.getDeviceSn());
                actionNode.put("name", action.getActionName());
                actionNode.put("pluginType", "1");
                actionNode.put("parameter", new JSONObject());
                actionNode.put("description", "");

                actionNode.put("deviceClass",
                        SmartHomeCacheManager.getDevClassBySn(action.getActionName(), action.getDeviceSn()));
                actionList.put(actionNode);
            }

            node.put("actionList", actionList);
        }
        scene.put("scene", node);
        // The wrapped parameters returned here are what the caller passes to RestUtil.getUrl.
        return buildRequestParams(sn, "com.huawei.smarthome.kernel.driver", "SetPlug-inParameterValues", scene);
    }

    /**
     * Joins the ordinals of the chosen days with commas, in the set's iteration order; a null or
     * empty set gives an empty buffer. Example: constants with ordinals 0 and 2 give "0,2", which
     * handleSceneList splits back into indices of DAY_OF_WEEK.values().
     */
    private static StringBuffer buildWeekDays(SceneConditionCron conditionCron) {
        Set<ControlSegment.DAY_OF_WEEK> list = conditionCron.getDayOfWeeks();
        StringBuffer weekDays = new StringBuffer("");
        if (null != list) {
            for (ControlSegment.DAY_OF_WEEK e : list) {
                // The comma goes only between entries, never at the start.
                if (weekDays.length() > 0) {
                    weekDays.append(',');
                }
                weekDays.append(e.ordinal());
            }
        }
        return weekDays;
    }

    /**
     * Wraps an inner command as the outer request parameters: the stored token and clientId,
     * RpcMethod, Plugin_Name, the command as Base64 of its UTF-8 JSON text under Parameter, and sn
     * again as MAC. familyID is the family the login bean maps to sn. It is "" when none is found
     * and left out entirely when there is no login bean.
     */
    private static JSONObject buildRequestParams(String sn, String pluginName, String rpcMethodName, JSONObject parameter)
            throws JSONException {
        JSONObject json = new JSONObject();
        json.put("token", BaseSharedPreferences.getString("token"));
        LoginBean loginBean = MobileSDKInitalCache.getInstance().getLoginBean();
        if (loginBean != null) {
            final String familyID = loginBean.getFamilyIdByDeviceId(sn);
            if (!StringUtils.isEmpty(familyID)) {
                json.put("familyID", familyID);
            } else {
                json.put("familyID", "");
            }
        }
        json.put("clientId", BaseSharedPreferences.getString("clientId"));
        json.put("RpcMethod", rpcMethodName);
        json.put("Plugin_Name", pluginName);
        // Every Java platform supports UTF-8, so this catch is not expected to run; if it did,
        // Parameter would be left out and only a debug log written.
        try {
            String parameterString = parameter.toString();
            parameterString = Base64.encode(parameterString.getBytes("UTF-8"));
            json.put("Parameter", parameterString);
        } catch (UnsupportedEncodingException e) {
            Logger.debug(TAG, "", e);
        }
        json.put("MAC", sn);

        return json;
    }

    /**
     * Dispatches on the service number set by the sender. For 2001 to 2004, Status "0" means
     * success, and the callback gets a result with success set. Any other status value goes to
     * handleFailure with the reply's FailReason. 2005 goes to handleSceneList, and an unknown
     * number is ignored without calling the callback.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void processResult(Request req, JSONObject jsonObject, Callback cb) {
        Logger.info(TAG, "[returnParameter]::" + jsonObject.toString());
        String status = null;
        switch (req.getServiceNumber()) {
            case 2001:
                status = JsonUtil.getParameter(jsonObject, "Status");
                CreateSceneResult result = new CreateSceneResult();
                if ("0".equals(status)) {
                    result.setSuccess(true);
                    cb.handle(result);
                } else {
                    handleFailure(JsonUtil.getParameter(jsonObject, "FailReason"), cb);
                }
                break;
            case 2002:
                status = JsonUtil.getParameter(jsonObject, "Status");
                if ("0".equals(status)) {
                    ModifySceneResult rlt = new ModifySceneResult();
                    // modifyScene stored the new name here; the cast relies on a String having
                    // been put under this key.
                    String newSceneId = (String) (req.getTourParams().get("newSceneId"));
                    rlt.setSuccess(true);
                    rlt.setSceneId(newSceneId);
                    cb.handle(rlt);
                } else {
                    handleFailure(JsonUtil.getParameter(jsonObject, "FailReason"), cb);
                }
                break;
            case 2003:
                status = JsonUtil.getParameter(jsonObject, "Status");
                DeleteSceneResult deleteSceneResult = new DeleteSceneResult();
                if ("0".equals(status)) {
                    deleteSceneResult.setSuccess(true);
                    cb.handle(deleteSceneResult);
                } else {
                    handleFailure(JsonUtil.getParameter(jsonObject, "FailReason"), cb);
                }
                break;
            case 2004:
                status = JsonUtil.getParameter(jsonObject, "Status");
                ExecuteSceneResult executeSceneResult = new ExecuteSceneResult();
                if ("0".equals(status)) {
                    executeSceneResult.setSuccess(true);
                    cb.handle(executeSceneResult);
                } else {
                    handleFailure(JsonUtil.getParameter(jsonObject, "FailReason"), cb);
                }
                break;
            case 2005:
                handleSceneList(jsonObject, cb);
                break;
            default:
                break;
        }

    }

    /**
     * Reports failure code -1, attaching FailReason as the message only when it is non-empty.
     */
    private static void handleFailure(String errorMsg, Callback<?> cb) {
        if (StringUtils.isEmpty(errorMsg)) {
            cb.exception(new ActionException("-1"));
        } else {
            cb.exception(new ActionException("-1", errorMsg));
        }
    }

    /**
     * Rebuilds SceneMeta objects from the reply's sceneList, mirroring the layout buildSceneJson
     * writes. name and sceneId both come from the hex-decoded name field, and enable is true only
     * for "true" in any letter case.
     */
    private static void handleSceneList(JSONObject jsonObject, Callback<List<SceneMeta>> cb) {
        Logger.info(TAG, "callbackGetSceneList= " + jsonObject.toString());
        JSONArray sceneArray = JsonUtil.getArrayParameter(jsonObject, "sceneList");
        // Stored week-day ordinals index into this array to recover the enum constants.
        ControlSegment.DAY_OF_WEEK[] dayOfWeeks = ControlSegment.DAY_OF_WEEK.values();
        List<SceneMeta> sceneList = new ArrayList<SceneMeta>();
        for (int i = 0; i < sceneArray.length(); i++) {
            JSONObject sceneJson = sceneArray.optJSONObject(i);
            SceneMeta scene = new SceneMeta();
            scene.setName(Util.hexDecode(JsonUtil.getParameter(sceneJson, "name")));
            scene.setSceneId(Util.hexDecode(JsonUtil.getParameter(sceneJson, "name")));

            scene.setEnable(JsonUtil.getParameter(sceneJson, "enable").equalsIgnoreCase("true"));
            SceneCondition condition = new SceneCondition();

            // eventList
            JSONArray eventArray = JsonUtil.getArrayParameter(sceneJson, "eventList");
            // With an empty eventList the condition is still attached, but it gets no type.
            if (eventArray.length() == 0) {
                Logger.debug(TAG, "eventArray is empty");
            } else {
                JSONObject eventItem = eventArray.optJSONObject(0);
                JSONArray deviceList = JsonUtil.getArrayParameter(eventItem, "deviceList");
                JSONObject eventParameter = JsonUtil.getJobParam(eventItem, "parameter");
                // The condition type is chosen from deviceList. An empty list means manual, and a
                // first entry of "TIMER" means cron. Any other first entry means a trigger, with
                // that entry as the alarm device and the event name as the alarm name. Example:
                // deviceList ["abc"] with event name "door" gives a trigger for alarm "door" on
                // device "abc".
                if (deviceList.length() == 0) {
                    condition.setType(SceneCondition.SceneConditionType.MANUL);
                } else {
                    if ("TIMER".equals(deviceList.optString(0, ""))) {
                        condition.setType(SceneCondition.SceneConditionType.CRON);
                        SceneConditionCron conditionCron = new SceneConditionCron();
                        conditionCron.setLoop(JsonUtil.getParameter(eventParameter, "isLoop").equalsIgnoreCase("true"));
                        conditionCron.setTime(JsonUtil.getParameter(eventParameter, "time"));

                        String dayOfWeek = JsonUtil.getParameter(eventParameter, "weekDays");
                        // Example: "1,3" splits into "1" and "3", which are converted by
                        // Util.stringToInt. Only values from 0 to 6 are kept, and duplicates
                        // collapse in the set.
                        String[] weekDays = dayOfWeek.split(",");

                        int week;
                        Set<ControlSegment.DAY_OF_WEEK> set = new HashSet<ControlSegment.DAY_OF_WEEK>();
                        for (String e : weekDays) {
                            week = Util.stringToInt(e);
                            if (0 <= week && 6 >= week) {
                                set.add(dayOfWeeks[week]);
                            }
                        }
                        conditionCron.setDayOfWeeks(set);
                        condition.setConditionCron(conditionCron);
                    } else {
                        SceneConditionAlaram conditionAlaram = new SceneConditionAlaram();
                        conditionAlaram.setAlarmName(JsonUtil.getParameter(eventItem, "name"));
                        conditionAlaram.setDeviceSn(deviceList.optString(0, ""));

                        condition.setType(SceneCondition.SceneConditionType.TRIGGER);
                        condition.setConditionAlaram(conditionAlaram);
                    }
                }

            }
            scene.setSceneCondition(condition);

            // actionList
            JSONArray actionArray = JsonUtil.getArrayParameter(sceneJson, "actionList");
            List<SceneAction> actionList = new ArrayList<SceneAction>();
            for (int j = 0; j < actionArray.length(); j++) {
                JSONObject actionItem = actionArray.optJSONObject(j);
                SceneAction action = new SceneAction();
                action.setActionName(JsonUtil.getParameter(actionItem, "name"));
                action.setDeviceSn(JsonUtil.getParameter(actionItem, "device"));
                actionList.add(action);
            }
            scene.setSceneActionList(actionList);

            // messageType
            List<MessageType> listMessageType = new ArrayList<MessageType>();
            JSONArray messageTypeArray = JsonUtil.getArrayParameter(sceneJson, "messageType");
            for (int k = 0; k < messageTypeArray.length(); k++) {
                // Each stored string is converted back with MessageType.createMessageType.
                listMessageType.add(MessageType.createMessageType(messageTypeArray.optString(k)));
            }
            scene.setMessageType(listMessageType);
            sceneList.add(scene);
        }
        // The callback receives the list once, after every scene is built; an empty sceneList
        // gives an empty list.
        cb.handle(sceneList);
    }
}
