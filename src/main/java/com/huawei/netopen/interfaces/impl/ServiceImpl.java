/*
 * Sends commands from the app to a home gateway and its plugins, choosing for each call between a
 * local channel and a remote one. A request is a JSON command carrying a SequenceId and a CmdType,
 * wrapped in a head either by the inherited getHead or by Util.getLocalHead or Util.getFarHead
 * after testing Util.isNear(context). Near, the text goes through sendLocalMsg, and the
 * JSONObject-returning methods treat any non-empty local reply as success; otherwise sendTramsMsg
 * or sendRestMsg carries it and RestUtil.getErrorCode supplies the result code. When the reply's
 * text is present and parses, it becomes the RequestResult data; room and data-service calls share
 * two private helpers that read a Status field instead and map "1" to "999".
 */
package com.huawei.netopen.interfaces.impl;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.NewScenceList;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.Base64;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.interfaces.AbstractService;
import com.huawei.netopen.interfaces.pojo.FamilyRoom;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
import com.huawei.netopen.smarthome.smartscence.SmartScenceEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AbstractService's request methods against the gateway, using the inherited context to
 * pick the channel and the inherited send methods to carry the text. It declares no mutable fields
 * of its own, so calls share no state here beyond what the superclass holds.
 */
public class ServiceImpl<T> extends AbstractService<T>
{
    /**
     * Log tag built from the full class name, passed to the Logger calls in this class.
     */
    private static final String TAG = ServiceImpl.class.getName();
    
    /**
     * Key for the room name in the addRoom, modifyRoom and deleteRoom commands.
     */
    private static final String NAME = "name";
    
    /**
     * Key under which modifyRoom sends the replacement room name, next to NAME holding the current
     * one.
     */
    private static final String NEW_NAME = "newName";
    
    /**
     * Hands context and listener to AbstractService; the context is later read by Util.isNear in
     * each request to pick local or remote delivery, and is passed to Util.getFarHead where a far
     * head is built here.
     */
    public ServiceImpl(Context context, ResponseLocal.Listener<T> listener)
    {
        super(context,listener);
    }
    
    /**
     * Asks the kernel driver plugin for smart devices, either all of them or only the serial
     * numbers given. A null or empty list gives the full-list command, because the snList key and
     * the by-sn command are added only when at least one entry was copied.
     */
    @Override
    public RequestResult<JSONObject> getSmartDeviceList(List<String> snList)
    {
        // Starts empty; if any put below throws, the catch skips the wrapping and this empty
        // object is what the send step receives, because sending runs after the catch.
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            // Default command; JSONObject.put on the same key later replaces it, so the request
            // carries exactly one CmdType.
            jso.put("CmdType", "deviceManager.getDeviceList");
            JSONArray array = new JSONArray();
            if (snList != null) {
                for (String str : snList) {
                    array.put(str);
                }
                // Example: snList ["A1","B2"] gives CmdType deviceManager.getDeviceBySnList with
                // snList ["A1","B2"]; snList [] keeps deviceManager.getDeviceList and sends no
                // snList key.
                if(array.length() >0){
                	jso.put("snList", array);
                	jso.put("CmdType", "deviceManager.getDeviceBySnList");
                }
            }
            // Wrapped by the inherited getHead with the kernel driver plugin name and the
            // SetPlug-inParameterValues method; the ONT commands further down instead call
            // Util.getLocalHead or Util.getFarHead themselves after testing Util.isNear.
            jsonObj = this.getHead(jso,"com.huawei.smarthome.kernel.driver","SetPlug-inParameterValues");
        }
        catch (JSONException e) {
            Logger.debug(TAG, "getSmartDeviceList param ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg;
        // Util.isNear(context) picks the channel: the local link takes the command as a string,
        // the remote path takes it as a JSONObject with a transmission type.
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            // On the local path only the presence of a reply is checked: any non-empty text sets
            // result "0" without reading a status from it, and an empty reply sets no result in
            // this method.
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            // The remote send here uses TransmissionType.transmissionApp; the ONT commands further
            // down mostly pass transmissionOnt.
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionApp);
            // The remote result code comes from the envelope through RestUtil.getErrorCode,
            // whether or not return_Parameter later parses.
            result.setResult(RestUtil.getErrorCode(resultJob));
            // Empty data is set first so callers get an object even when return_Parameter is
            // missing or not valid JSON; the local path sets no such default.
            result.setData(new JSONObject());
            msg = JsonUtil.getParameter(resultJob, "return_Parameter");
        }
        try
        {
            // Both channels meet here: msg holds the raw local reply or the remote
            // return_Parameter string, and only non-empty text is parsed into the data.
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            // A malformed reply is logged and swallowed, keeping the result code already set and
            // the data as it was before parsing.
            Logger.debug(TAG, "getSmartDeviceList JSONException ",e);
        }
        return result;
    }
    /**
     * Same request flow as getSmartDeviceList but filters by device class, choosing the command by
     * list size. Example: null gives deviceManager.getDeviceList; ["plug"] gives getDeviceByClass
     * with a scalar deviceClass "plug"; ["plug","lamp"] gives getDeviceByClasses with
     * deviceClasses ["plug","lamp"]. An empty list falls into the else branch and sends
     * getDeviceByClasses with an empty array.
     */
    @Override
    public RequestResult<JSONObject> getSmartDeviceListByClass(List<String> classes)
    {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "deviceManager.getDeviceList");
            // Filled and attached only in the multi-class branch; in the single-class branch the
            // array stays unused.
            JSONArray array = new JSONArray();
            if (classes != null) {
                // Exactly one class is sent as a plain string rather than a one-element array,
                // with its own command name.
                if(classes.size() == 1){
                    jso.put("deviceClass", classes.get(0));
                    jso.put("CmdType", "deviceManager.getDeviceByClass");
                }else{
                    for (String str : classes) {
                        array.put(str);
                    }
                    jso.put("deviceClasses", array);
                    jso.put("CmdType", "deviceManager.getDeviceByClasses");
                }
            }
            jsonObj = this.getHead(jso,"com.huawei.smarthome.kernel.driver","SetPlug-inParameterValues");
        }
        catch (JSONException e) {
            Logger.debug(TAG, "getSmartDeviceList param ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg;
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            // Remote handling matches getSmartDeviceList: error code from the envelope, data
            // defaulting to an empty object until return_Parameter parses.
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionApp);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            msg = JsonUtil.getParameter(resultJob, "return_Parameter");
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "getSmartDeviceList JSONException ",e);
        }
        return result;
    }
    
    /**
     * Sends one action with its parameters to a device identified by serial number and class,
     * through the kernel driver head. The parameters argument must be JSON object text; if parsing
     * it throws, the command is never wrapped and the empty jsonObj is sent.
     */
    @Override
    public RequestResult<JSONObject> smartDeviceDoAction(String deviceSn, String deviceClass,
        String action, String parameters)
    {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "deviceManager.doAction");
            jso.put("sn", deviceSn);
            jso.put("deviceClass", deviceClass);
            jso.put("action", action);
            // Parsed into a nested object rather than sent as a string, so text like {"on":true}
            // arrives as an object; array text or plain words throw JSONException here.
            jso.put("parameter", new JSONObject(parameters));
            jsonObj = this.getHead(jso,"com.huawei.smarthome.kernel.driver","SetPlug-inParameterValues");
        }
        catch (JSONException e) {
            Logger.debug(TAG, "smartDeviceDoAction param ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg;
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionApp);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            msg = JsonUtil.getParameter(resultJob, "return_Parameter");
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "getSmartDeviceList JSONException ",e);
        }
        return result;
    }
    /**
     * Same shape as smartDeviceDoAction but addresses an application by applicationName and
     * serviceName instead of a device; the command is applicationManager.doAction, still sent
     * through the kernel driver head and transmissionApp.
     */
    @Override
    public RequestResult<JSONObject> applicationDoAction(String applicationName, String serviceName,
        String action, String parameters)
    {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "applicationManager.doAction");
            jso.put("applicationName", applicationName);
            jso.put("serviceName", serviceName);
            jso.put("action", action);
            // Same rule as for device actions: parameters must be JSON object text, or the catch
            // below leaves the command unwrapped.
            jso.put("parameter", new JSONObject(parameters));
            jsonObj = this.getHead(jso,"com.huawei.smarthome.kernel.driver","SetPlug-inParameterValues");
        }
        catch (JSONException e) {
            Logger.debug(TAG, "smartDeviceDoAction param ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg;
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionApp);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            msg = JsonUtil.getParameter(resultJob, "return_Parameter");
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "applicationDoAction JSONException ",e);
        }
        return result;
    }
    /**
     * Sends a configuration action addressed by manufacturer and brand rather than by a single
     * device; reply handling matches the other kernel driver commands.
     */
    @Override
    public RequestResult<JSONObject> smartDeviceDoConfig(String manufacture, String brand,
        String action, String parameters)
    {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "deviceManager.doConfig");
            // The payload key is spelled manufacturer although the argument is named manufacture.
            jso.put("manufacturer", manufacture);
            jso.put("brand", brand);
            jso.put("action", action);
            // This command nests the parsed text under "parameters", plural, whereas the doAction
            // commands use "parameter".
            jso.put("parameters", new JSONObject(parameters));
            jsonObj = this.getHead(jso,"com.huawei.smarthome.kernel.driver","SetPlug-inParameterValues");
        }
        catch (JSONException e) {
            Logger.debug(TAG, "smartDeviceDoAction param ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg;
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionApp);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            msg = JsonUtil.getParameter(resultJob, "return_Parameter");
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "getSmartDeviceList JSONException ",e);
        }
        return result;
    }
    /**
     * Removes a device by serial number and records who asked, taking the operator name from
     * stored preferences before the command is built.
     */
    @Override
    public RequestResult<JSONObject> deleteSmartDevice(String sn)
    {
        JSONObject jsonObj = new JSONObject();
        // nickName is preferred; StringUtils.isEmpty decides when the stored account value is sent
        // instead.
        String operatorName = BaseSharedPreferences.getString("nickName");
        if(StringUtils.isEmpty(operatorName)) {
            operatorName = BaseSharedPreferences.getString("account");
        }
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "deviceManager.deleteDevice");
            jso.put("sn", sn);
            jso.put("operatorName", operatorName);
            jsonObj = this.getHead(jso,"com.huawei.smarthome.kernel.driver","SetPlug-inParameterValues");
        }
        catch (JSONException e) {
            Logger.debug(TAG, "getSmartDeviceList param ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        // Starts as "" so a remote reply without return_Parameter leaves nothing to parse and the
        // data stays the empty default.
        String msg = "";
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionApp);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            // return_Parameter is read twice, once to test for emptiness and once to keep it, so
            // msg changes only for a non-empty value.
            if(!JsonUtil.getParameter(resultJob, "return_Parameter").isEmpty()) {
                msg = JsonUtil.getParameter(resultJob, "return_Parameter");
            }
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "getSmartDeviceList JSONException ",e);
        }
        return result;
    }
    /**
     * Updates a device's name and room in one command through the kernel driver head; both values
     * are sent exactly as given, with no check here.
     */
    @Override
    public RequestResult<JSONObject> updateSmartDevice(String sn,String devName,  String rName)
    {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "deviceManager.updateDevice");
            jso.put("sn", sn);
            jso.put("name", devName);
            jso.put("roomName", rName);
            jsonObj = this.getHead(jso,"com.huawei.smarthome.kernel.driver","SetPlug-inParameterValues");
        }
        catch (JSONException e) {
            Logger.debug(TAG, "updateDevice param ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg = "";
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionApp);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            if(!JsonUtil.getParameter(resultJob, "return_Parameter").isEmpty()) {
                msg = JsonUtil.getParameter(resultJob, "return_Parameter");
            }
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "getSmartDeviceList JSONException ",e);
        }
        return result;
    }
    /**
     * Registers a device by serial number with a display name and room, using the same envelope
     * and reply handling as updateSmartDevice.
     */
    @Override
    public RequestResult<JSONObject> addSmartDevice(String sn, String devName, String roomName)
    {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "deviceManager.addDevice");
            jso.put("sn", sn);
            jso.put("name", devName);
            jso.put("roomName", roomName);
            jsonObj = this.getHead(jso,"com.huawei.smarthome.kernel.driver","SetPlug-inParameterValues");
        }
        catch (JSONException e) {
            Logger.debug(TAG, "getSmartDeviceList param ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg = "";
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionApp);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            if(!JsonUtil.getParameter(resultJob, "return_Parameter").isEmpty()) {
                msg = JsonUtil.getParameter(resultJob, "return_Parameter");
            }
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            // Unlike its neighbours, this method logs reply parse failures at error level.
            Logger.error(TAG, "getSmartDeviceList JSONException ",e);
        }
        return result;
    }
    /**
     * Enables device inclusion for the given manufacturer and brand through the kernel driver
     * head; enableTime is sent unchanged as the time field.
     */
    @Override
    public RequestResult<JSONObject> openNetWorkSwitch(String brand, String manufacture, int enableTime)
    {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "deviceManager.enableDeviceInclude");
            jso.put("manufacturer", manufacture);
            jso.put("brand", brand);
            // The int is put as a JSON number, so 60 appears as "time":60, not "time":"60".
            jso.put("time", enableTime);
            jsonObj = this.getHead(jso,"com.huawei.smarthome.kernel.driver","SetPlug-inParameterValues");
        }
        catch (JSONException e) {
            Logger.debug(TAG, "getSmartDeviceList param ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg = "";
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionApp);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            if(!JsonUtil.getParameter(resultJob, "return_Parameter").isEmpty()) {
                msg = JsonUtil.getParameter(resultJob, "return_Parameter");
            }
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "getSmartDeviceList JSONException ",e);
        }
        return result;
    }
    
    /**
     * Starts WPS on SSID index 1 of the gateway. Unlike the kernel driver commands, the head is
     * picked here: Util.getLocalHead with the ONT plugin name when near, otherwise Util.getFarHead
     * with a null method name.
     */
    @Override
    public RequestResult<JSONObject> enableWPS()
    {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "SET_WLAN_WPS_START");
            jso.put("SSIDIndex", "1");
            // Util.isNear is evaluated here to pick the head and again below to pick the channel.
            if(Util.isNear(context)){
                jsonObj = Util.getLocalHead("plugin_manage_huawei_ont",jso);
            }else {
                jsonObj = Util.getFarHead(context,"plugin_manage_huawei_ont",null,jso);
            }
        }
        catch (JSONException e) {
            Logger.debug(TAG, "getSmartDeviceList param ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg = "";
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            // The remote send for this ONT command uses transmissionOnt.
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionOnt);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            if(!JsonUtil.getParameter(resultJob, "return_Parameter").isEmpty()) {
                msg = JsonUtil.getParameter(resultJob, "return_Parameter");
            }
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "getSmartDeviceList JSONException ",e);
        }
        return result;
    }
    /**
     * Queries attached LAN devices from the ONT plugin; the command sends QueryType ALL and an
     * empty MAC array.
     */
    @Override
    public RequestResult<JSONObject> getLanNetDeviceInfo()
    {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "GET_LAN_NET_INFO_EX2");
            jso.put("QueryType", "ALL");
            jso.put("MAC", new JSONArray());
            if(Util.isNear(context)){
                jsonObj = Util.getLocalHead("plugin_manage_huawei_ont",jso);
            }else {
                jsonObj = Util.getFarHead(context,"plugin_manage_huawei_ont",null,jso);
            }
        }
        catch (JSONException e) {
            Logger.debug(TAG, "getSmartDeviceList param ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg = "";
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionOnt);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            if(!JsonUtil.getParameter(resultJob, "return_Parameter").isEmpty()) {
                msg = JsonUtil.getParameter(resultJob, "return_Parameter");
            }
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "getSmartDeviceList JSONException ",e);
        }
        return result;
    }
    /**
     * Sets the internet access right of one attached device by MAC through the ONT plugin; state
     * is passed through unchanged as InternetAccessRight, with no check of its value here.
     */
    @Override
    public RequestResult<JSONObject> joinDeviceToBlackList(String state, String mac)
    {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "SET_ATTACH_DEVICE_RIGHT");
            jso.put("MAC", mac);
            jso.put("InternetAccessRight", state);
            if(Util.isNear(context)){
                jsonObj = Util.getLocalHead("plugin_manage_huawei_ont",jso);
            }else {
                jsonObj = Util.getFarHead(context,"plugin_manage_huawei_ont",null,jso);
            }
        }
        catch (JSONException e) {
            Logger.debug(TAG, "joinDeviceToBlackList param ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg = "";
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionOnt);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            if(!JsonUtil.getParameter(resultJob, "return_Parameter").isEmpty()) {
                msg = JsonUtil.getParameter(resultJob, "return_Parameter");
            }
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "joinDeviceToBlackList JSONException ",e);
        }
        return result;
    }
    
    /**
     * Requests attached-device bandwidth from the ONT plugin; the MAC field is an array on both
     * branches.
     */
    @Override
    public RequestResult<JSONObject> getDevBandwidth(String mac)
    {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "GET_ATTACH_DEVICE_BANDWIDTH_EX");
            // Null or empty mac sends MAC []; "00:11:22:33:44:55" sends ["00:11:22:33:44:55"].
            if(StringUtils.isEmpty(mac)){
                jso.put("MAC", new JSONArray());
            } else {
                JSONArray macArray = new JSONArray();
                macArray.put(mac);
                jso.put("MAC", macArray);
            }
            if(Util.isNear(context)){
                jsonObj = Util.getLocalHead("plugin_manage_huawei_ont",jso);
            }else {
                jsonObj = Util.getFarHead(context,"plugin_manage_huawei_ont",null,jso);
            }
        }
        catch (JSONException e) {
            Logger.debug(TAG, "joinDeviceToBlackList param ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg = "";
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionOnt);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            if(!JsonUtil.getParameter(resultJob, "return_Parameter").isEmpty()) {
                msg = JsonUtil.getParameter(resultJob, "return_Parameter");
            }
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "joinDeviceToBlackList JSONException ",e);
        }
        return result;
    }
    
    /**
     * Sets a new camera password by uuid and serial number. The near and far heads name different
     * plugins: locally the kernel driver, remotely the webcam plugin with
     * SetPlug-inParameterValues.
     */
    @Override
    public RequestResult<JSONObject> setCameraPassword(String sn, String uuid, String password)
    {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "webcamDeviceService.setPassword");
            jso.put("uuid", uuid);
            jso.put("newPassword", password);
            jso.put("sn", sn);
            if(Util.isNear(context)){
                jsonObj = Util.getLocalHead("com.huawei.smarthome.kernel.driver",jso);
            }else {
                jsonObj = Util.getFarHead(context,"com.huawei.smarthome.webcam","SetPlug-inParameterValues",jso);
            }
        }
        catch (JSONException e) {
            Logger.debug(TAG, "setCameraPassword param ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg = "";
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            // Despite the webcam far head, the remote send uses transmissionApp like the kernel
            // driver commands.
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionApp);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            if(!JsonUtil.getParameter(resultJob, "return_Parameter").isEmpty()) {
                msg = JsonUtil.getParameter(resultJob, "return_Parameter");
            }
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "setCameraPassword JSONException ",e);
        }
        return result;
    }
    /**
     * Stores a password for the camera uuid through webcamDeviceService.savePassword; unlike
     * setCameraPassword, both heads name the kernel driver plugin and no serial number is sent.
     */
    @Override
    public RequestResult<JSONObject> saveCameraPassword(String uuid, String password)
    {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "webcamDeviceService.savePassword");
            jso.put("password", password);
            jso.put("uuid", uuid);
            if(Util.isNear(context)){
                jsonObj = Util.getLocalHead("com.huawei.smarthome.kernel.driver",jso);
            }else {
                jsonObj = Util.getFarHead(context,"com.huawei.smarthome.kernel.driver","SetPlug-inParameterValues",jso);
            }
        }
        catch (JSONException e) {
            Logger.debug(TAG, "getSmartDeviceList param ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg = "";
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionApp);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            if(!JsonUtil.getParameter(resultJob, "return_Parameter").isEmpty()) {
                msg = JsonUtil.getParameter(resultJob, "return_Parameter");
            }
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "getSmartDeviceList JSONException ",e);
        }
        return result;
    }
    /**
     * Sends a camera system setting through the kernel driver; sn and the control command go
     * inside a nested parameter object rather than at the top level.
     */
    @Override
    public RequestResult<JSONObject> cameraSystemSetting(String deviceSn, String controlCommand)
    {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "webcamDeviceService.cameraSystemSetting");
            // Example: deviceSn "X1" and controlCommand "reboot" give parameter
            // {"sn":"X1","action":"reboot"}.
            JSONObject commandObj = new JSONObject();
            commandObj.put("sn", deviceSn);
            commandObj.put("action", controlCommand);
            jso.put("parameter", commandObj);
            if(Util.isNear(context)){
                jsonObj = Util.getLocalHead("com.huawei.smarthome.kernel.driver",jso);
            }else {
                jsonObj = Util.getFarHead(context,"com.huawei.smarthome.kernel.driver","SetPlug-inParameterValues",jso);
            }
            
        }
        catch (JSONException e) {
            Logger.debug(TAG, "cameraSystemSetting param ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg = "";
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionApp);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            if(!JsonUtil.getParameter(resultJob, "return_Parameter").isEmpty()) {
                msg = JsonUtil.getParameter(resultJob, "return_Parameter");
            }
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "cameraSystemSetting JSONException ",e);
        }
        return result;
    }
    
    /**
     * Fetches the scene list from the kernel driver; the command carries only SequenceId and
     * CmdType.
     */
    @Override
    public RequestResult<JSONObject> getSceneList()
    {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "deviceManager.getSceneList");
            if(Util.isNear(context)){
                jsonObj = Util.getLocalHead("com.huawei.smarthome.kernel.driver",jso);
            }else {
                jsonObj = Util.getFarHead(context,"com.huawei.smarthome.kernel.driver","SetPlug-inParameterValues",jso);
            }
        }
        catch (JSONException e) {
            Logger.debug(TAG, "getSceneList param ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg;
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionApp);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            msg = JsonUtil.getParameter(resultJob, "return_Parameter");
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "getSceneList JSONException ",e);
        }
        return result;
    }
    /**
     * Same flow as getSceneList but asks for the latest scene execution record.
     */
    @Override
    public RequestResult<JSONObject> getLatestSceneExecutionRecord()
    {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "deviceManager.getLatestSceneExecutionRecord");
            if(Util.isNear(context)){
                jsonObj = Util.getLocalHead("com.huawei.smarthome.kernel.driver",jso);
            }else {
                jsonObj = Util.getFarHead(context,"com.huawei.smarthome.kernel.driver","SetPlug-inParameterValues",jso);
            }
        }
        catch (JSONException e) {
            Logger.debug(TAG, "getLatestSceneExecutionRecord param ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg;
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionApp);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            msg = JsonUtil.getParameter(resultJob, "return_Parameter");
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "getLatestSceneExecutionRecord JSONException ",e);
        }
        return result;
    }
    
    /**
     * Creates a scene from a NewScenceList: hex-encoded name, enable "true", an event list from
     * the start conditions, an action list from the execute actions, and the message types. Any
     * JSONException while building leaves jsonObj empty, and that empty object is what gets sent.
     */
    @Override
    public RequestResult<JSONObject> addScene(NewScenceList scenceInfo)
    {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("CmdType", "deviceManager.createScene");
            // This command's SequenceId comes from SecurityUtils.getSequenceId, not from
            // Util.createSequenceID as in the other commands.
            jso.put("SequenceId", SecurityUtils.getSequenceId());
            JSONObject scenceObj = new JSONObject();
            // The scene name is passed through Util.hexEncode; descriptions below get the same
            // treatment, while device serials, classes and names are sent as plain text.
            scenceObj.put("name", Util.hexEncode(scenceInfo.getScenceName()));
            // enable is the string "true" here; modifyScene instead sends the boolean from
            // isEnable().
            scenceObj.put("enable", "true");
            JSONArray eventArray = new JSONArray();
            JSONObject eventObj = null;
            JSONArray jArray = null;
            // Each start condition becomes one event object, kept in list order.
            for(SmartScenceEvent startConSse : scenceInfo.getStartCondition()){
                eventObj = new JSONObject();
                // A missing description is sent as "" rather than being hex-encoded.
                if(startConSse != null && startConSse.getDescription()!=null) {
                    eventObj.put("description", Util.hexEncode(startConSse.getDescription()));
                } else {
                    eventObj.put("description", "");
                }
                jArray = new JSONArray();
                // deviceList holds at most one serial number; a condition without one gets an
                // empty array.
                if(startConSse != null && !Util.isEmpty(startConSse.getDeviceSN())) {
                    jArray.put(startConSse.getDeviceSN());
                }
                eventObj.put("deviceList", jArray);
                
                JSONObject paramObj = new JSONObject();
                // eventJson, when present, is the starting parameter object; it must be JSON
                // object text, or the whole build is abandoned through the outer catch.
                if(!Util.isEmpty(startConSse.getEventJson())){
                  paramObj = new JSONObject(startConSse.getEventJson());
                }
                // Property conditions add operator, threshold, propertyName and propertyType on
                // top of eventJson's fields, replacing any keys of the same name.
                if(!Util.isEmpty(startConSse.getPropertyType()))
                {
                    paramObj.put("operator", startConSse.getOperator());
                    try {
                        // threshold is sent as a number when it parses: "25.5" becomes 25.5, while
                        // "high" throws NumberFormatException and is kept as the string "high".
                        paramObj.put("threshold", Double.valueOf(startConSse.getThreshold()));
                    } catch (NumberFormatException e) {
                        paramObj.put("threshold", startConSse.getThreshold());
                    }
                    // propertyName reuses the condition's own name.
                    paramObj.put("propertyName", startConSse.getName());
                    paramObj.put("propertyType", startConSse.getPropertyType());
                }
                eventObj.put("parameter",paramObj);
                eventObj.put("pluginType", startConSse.getPluginFlag());
                // An empty name is sent as "" so the event always carries a name key.
                eventObj.put("name",Util.isEmpty(startConSse.getName())?"":startConSse.getName());
                eventArray.put(eventObj);
            }
            scenceObj.put("eventList",eventArray);
            JSONArray actionListObj = new JSONArray();
            // A null action list leaves actionList as an empty array.
            if (scenceInfo.getExcuteAction() != null) {
                for (int i = 0; i < scenceInfo.getExcuteAction().size(); i++) {
                    JSONObject actionObj = new JSONObject();
                    SmartScenceEvent action = scenceInfo.getExcuteAction().get(i);
                    if (Util.isEmpty(action.getDeviceSN())) { // actions without a device sn are skipped
                        continue;
                    } else {
                        actionObj.put("device", action.getDeviceSN());
                        actionObj.put("description",Util.hexEncode(action.getDescription()));
                        actionObj.put("deviceClass", action.getDeviceClass());
                        
                        // The action parameter is tried first as a JSON array, then as an object:
                        // "[{...}]" becomes an array, "{...}" an object; text that is neither
                        // throws from the second parse and abandons the whole build.
                        try {
                            actionObj.put("parameter", new JSONArray(action.getEventJson()));
                        }
                        catch (JSONException e) {
                            actionObj.put("parameter", new JSONObject(action.getEventJson()));
                        }
                        actionObj.put("pluginType", action.getPluginFlag());
                        actionObj.put("name", action.getName());
                        actionListObj.put(actionObj);
                    }
                }
            }
            scenceObj.put("actionList",actionListObj);
            // Message types are copied by getNoticeInfo; a null list gives [].
            scenceObj.put("messageType", getNoticeInfo(scenceInfo));
            jso.put("scene", scenceObj);
            
            if(Util.isNear(context)){
                jsonObj = Util.getLocalHead("com.huawei.smarthome.kernel.driver",jso);
            }else {
                jsonObj = Util.getFarHead(context,"com.huawei.smarthome.kernel.driver","SetPlug-inParameterValues",jso);
            }
        }
        catch (JSONException e) {
            Logger.debug(TAG, "getSceneList param ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg;
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionApp);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            msg = JsonUtil.getParameter(resultJob, "return_Parameter");
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "getSceneList JSONException ",e);
        }
        return result;
    }
    
    /**
     * Copies the scene's message types into a JSONArray in list order; a null list gives an empty
     * array and entries are not filtered or deduplicated.
     */
    private JSONArray getNoticeInfo(NewScenceList scenceInfo)
    {
        JSONArray noticeArr = new JSONArray();
        List<String> noticeList = scenceInfo.getMessageType();
        if (noticeList != null) {
            for (String str : noticeList) {
                noticeArr.put(str);
            }
        }
        return noticeArr;
    }
    
    /**
     * Deletes a scene by the id taken from scenceInfo; no other field of that object is read.
     */
    @Override
    public RequestResult<JSONObject> deleteScene(NewScenceList scenceInfo)
    {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("CmdType", "deviceManager.deleteScene");
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("id", scenceInfo.getScenceId());
            if(Util.isNear(context)){
                jsonObj = Util.getLocalHead("com.huawei.smarthome.kernel.driver",jso);
            }else {
                jsonObj = Util.getFarHead(context,"com.huawei.smarthome.kernel.driver","SetPlug-inParameterValues",jso);
            } 
        }
        catch (JSONException e) {
            Logger.debug(TAG, "deleteScene param ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg;
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionApp);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            msg = JsonUtil.getParameter(resultJob, "return_Parameter");
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "deleteScene JSONException ",e);
        }
        return result;
    }
    
    /**
     * Runs a scene. The sceneId argument is sent as the id field.
     */
    @Override
    public RequestResult<JSONObject> executeScene(String sceneId)
    {
        // Unlike deleteScene it takes the id directly as a string, so no NewScenceList is needed.
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("CmdType", "deviceManager.executeScene");
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("id", sceneId);
            if(Util.isNear(context)){
                jsonObj = Util.getLocalHead("com.huawei.smarthome.kernel.driver",jso);
            }else {
                jsonObj = Util.getFarHead(context,"com.huawei.smarthome.kernel.driver","SetPlug-inParameterValues",jso);
            } 
        }
        catch (JSONException e) {
            Logger.debug(TAG, "deleteScene param ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg;
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionApp);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            msg = JsonUtil.getParameter(resultJob, "return_Parameter");
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "deleteScene JSONException ",e);
        }
        return result;
    }
    
    /**
     * Rebuilds the full scene under its existing id with a new name, much as addScene does.
     * Differences: enable comes from isEnable() as a boolean, descriptions are hex-encoded with no
     * null fallback, pluginType is set on an event only when eventJson is present, condition names
     * pass straight through while action names are normalised to "", and skipped actions are
     * logged with their index.
     */
    @Override
    public RequestResult<JSONObject> modifyScene(NewScenceList scenceInfo, String newName)
    {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("CmdType", "deviceManager.modifyScene");
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("id", scenceInfo.getScenceId());
            JSONObject scenceObj = new JSONObject();
            // The newName argument is sent as the scene name; the name held in scenceInfo is not
            // read.
            scenceObj.put("name", Util.hexEncode(newName));
            scenceObj.put("enable", scenceInfo.isEnable());
            JSONArray eventArray = new JSONArray();
            JSONObject eventObj = null;
            JSONArray jArray = null;
            for(SmartScenceEvent startConSse : scenceInfo.getStartCondition()){
                eventObj = new JSONObject();
                eventObj.put("description", Util.hexEncode(startConSse.getDescription()));
                jArray = new JSONArray();
                if(!Util.isEmpty(startConSse.getDeviceSN())) {
                    jArray.put(startConSse.getDeviceSN());
                }
                eventObj.put("deviceList", jArray);
                
                JSONObject paramObj = new JSONObject();
                if(!Util.isEmpty(startConSse.getEventJson())){
                  paramObj = new JSONObject(startConSse.getEventJson());
                  // pluginType is added only for conditions that have eventJson, so property-only
                  // conditions go without it.
                  eventObj.put("pluginType", startConSse.getPluginFlag());
                }
                if(!Util.isEmpty(startConSse.getPropertyType()))
                {
                    paramObj.put("operator", startConSse.getOperator());
                    try {
                        paramObj.put("threshold", Double.valueOf(startConSse.getThreshold()));
                    } catch (NumberFormatException e) {
                        paramObj.put("threshold", startConSse.getThreshold());
                    }
                    paramObj.put("propertyName", startConSse.getName());
                    paramObj.put("propertyType", startConSse.getPropertyType());
                }
                eventObj.put("parameter",paramObj);
                // org.json's put with a null value removes the key, so a condition without a name
                // carries no name field here, where addScene sends "".
                eventObj.put("name",startConSse.getName());
                eventArray.put(eventObj);
            }
            scenceObj.put("eventList",eventArray);
            JSONArray actionListObj = new JSONArray();
            if(scenceInfo.getExcuteAction()!= null)
            {
                // The action count is read once before the loop.
                int size = scenceInfo.getExcuteAction().size();
                JSONObject actionObj = null;
                SmartScenceEvent action = null;
                for (int i = 0; i < size; i++) {
                    actionObj = new JSONObject();
                    action = scenceInfo.getExcuteAction().get(i);
                    if (Util.isEmpty(action.getDeviceSN())) { // actions without a device sn are skipped
                        Logger.debug(TAG, "dev sn is null, i= " + i);
                        continue;
                    } else {
                        actionObj.put("description",Util.hexEncode(action.getDescription()));
                        actionObj.put("device", action.getDeviceSN());
                        actionObj.put("deviceClass", action.getDeviceClass());
                        try {
                            actionObj.put("parameter", new JSONArray(action.getEventJson()));
                        }
                        catch (JSONException e) {
                            actionObj.put("parameter", new JSONObject(action.getEventJson()));
                        }
                        actionObj.put("pluginType", action.getPluginFlag());
                        // Action names are normalised to "" here, while addScene passes them
                        // through as they are.
                        actionObj.put("name",Util.isEmpty(action.getName())?"":action.getName());
                        actionListObj.put(actionObj);
                    }
                }
            }
            scenceObj.put("actionList",actionListObj);
            scenceObj.put("messageType", getNoticeInfo(scenceInfo));
            jso.put("scene", scenceObj);
            
            if(Util.isNear(context)){
                jsonObj = Util.getLocalHead("com.huawei.smarthome.kernel.driver",jso);
            }else {
                jsonObj = Util.getFarHead(context,"com.huawei.smarthome.kernel.driver","SetPlug-inParameterValues",jso);
            }
        }
        catch (JSONException e) {
            Logger.debug(TAG, "getSceneList param ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg;
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionApp);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            msg = JsonUtil.getParameter(resultJob, "return_Parameter");
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "getSceneList JSONException ",e);
        }
        return result;
    }
    
    /**
     * Reads the room list through the proxy plugin head; turning the reply into FamilyRoom objects
     * is left to sendRoomMsg.
     */
    @Override
    public RequestResult<List<FamilyRoom>> getRoom()
    {
        Logger.debug(TAG, "******* start getRoom   ***** ");
        JSONObject js = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "deviceManager.getRoomList");
            // Room commands are wrapped with the proxy plugin name rather than the kernel driver.
            js = this.getHead(jso,"com.huawei.smarthome.proxy","SetPlug-inParameterValues");
        }
        catch (JSONException e) {
            Logger.debug(TAG, "getRoom param", e);
        }
        return this.sendRoomMsg(js);
    }
    
    /**
     * Adds a room by name and returns the room list parsed by sendRoomMsg from the reply's
     * roomList.
     */
    @Override
    public RequestResult<List<FamilyRoom>> addRoom(String roomName)
    {
        Logger.debug(TAG, "******* start addRoom   ***** ");
        JSONObject js = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "deviceManager.addRoom");
            jso.put(NAME, roomName);
            js = this.getHead(jso,"com.huawei.smarthome.proxy","SetPlug-inParameterValues");
        }
        catch (JSONException e) {
            Logger.debug(TAG, "addRoom param", e);
        }
        return this.sendRoomMsg(js);
    }
    
    /**
     * Renames a room: NAME carries the current name and NEW_NAME the replacement.
     */
    @Override
    public RequestResult<List<FamilyRoom>> modifyRoom(String roomName, String newName)
    {
        Logger.debug(TAG, "******* start modifyRoom   ***** ");
        JSONObject js = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "deviceManager.updateRoom");
            jso.put(NAME, roomName);
            jso.put(NEW_NAME, newName);
            js = this.getHead(jso,"com.huawei.smarthome.proxy","SetPlug-inParameterValues");
        }
        catch (JSONException e) {
            Logger.debug(TAG, "modifyRoom param", e);
        }
        // The whole request, room names included, is written to the log at error level before
        // sending.
        Logger.error(TAG, "modifyRoom param:" + js.toString());
        return this.sendRoomMsg(js);
    }
    
    /**
     * Deletes a room by name; the reply is handled by sendRoomMsg like the other room commands.
     */
    @Override
    public RequestResult<List<FamilyRoom>> deleteRoom(String roomName){
        Logger.debug(TAG, "******* start deleteRoom   ***** ");
        JSONObject js = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "deviceManager.deleteRoom");
            jso.put(NAME, roomName);
            js = this.getHead(jso,"com.huawei.smarthome.proxy","SetPlug-inParameterValues");
        }
        catch (JSONException e) {
            Logger.debug(TAG, "deleteRoom param", e);
        }
        return this.sendRoomMsg(js);
    }

    /**
     * Sends a room command and turns the reply into a list of FamilyRoom. Near, the raw local
     * reply is used; remote, the message goes to rest/deviceChannel? and return_Parameter is
     * Base64-decoded into text first. When that text parses, its Status replaces any remote error
     * code, with "1" mapped to "999".
     */
    private RequestResult<List<FamilyRoom>> sendRoomMsg(JSONObject js){
        RequestResult<List<FamilyRoom>> requestResult = new RequestResult<List<FamilyRoom>>();
        String msg = "";
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(js.toString());
        }else {
            JSONObject response = this.sendRestMsg(js, "rest/deviceChannel?");
            // A null REST response leaves msg as "", which leads to the "999" branch below.
            if(response != null) {
                requestResult.setResult(RestUtil.getErrorCode(response));
                String returnParameter = JsonUtil.getParameter(response, "return_Parameter");
                // Remote room replies arrive Base64-encoded in return_Parameter, unlike the
                // JSONObject commands above that parse return_Parameter directly.
                msg = Util.byte2String(Base64.decode(returnParameter));
            }
        }
        if(!Util.isEmpty(msg)){
            try {
                JSONObject response = new JSONObject(msg);
                String status = JsonUtil.getParameter(response, "Status");
                // Example: Status "0" stays "0", Status "1" becomes "999"; any other value is
                // passed on unchanged.
                if(status.equals("1")){
                    status = "999";
                }
                requestResult.setResult(status);
                
                // Gson maps the roomList text to FamilyRoom objects through the TypeToken's list
                // type.
                List<FamilyRoom> roomList = new Gson().fromJson(JsonUtil.getParameter(response, "roomList"),
                    new TypeToken<List<FamilyRoom>>(){
                    }.getType());
                requestResult.setData(roomList);
            }
            catch (JSONException e) {
                // A reply that is not JSON gives result "999", and this path sets no data.
                requestResult.setResult("999");
            }
        }else{
            // No reply text at all gives "999" and an empty list, so callers receive a non-null
            // list in this case.
            requestResult.setResult("999");
            requestResult.setData(new ArrayList<FamilyRoom>());
        }
        // The raw reply text is logged at error level on every outcome.
        Logger.error(TAG, "result:" + msg);
        return requestResult;
    }
    
    /**
     * Reads the current security mode through the proxy plugin head; the reply follows the common
     * local/remote handling.
     */
    @Override
    public RequestResult<JSONObject> getCurrentSecurityMode()
    {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "ProxyService.getCurrentMode");
            jsonObj = this.getHead(jso,"com.huawei.smarthome.proxy","SetPlug-inParameterValues");
        }
        catch (JSONException e) {
            Logger.debug(TAG, "getCurrentSecurityMode param ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg;
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionApp);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            msg = JsonUtil.getParameter(resultJob, "return_Parameter");
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "getCurrentSecurityMode JSONException ",e);
        }
        return result;
    }

    /**
     * Sets the current security mode; modeType is sent unchanged as mode.
     */
    @Override
    public RequestResult<JSONObject> switchCurrentMode(String modeType)
    {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "ProxyService.setCurrentMode");
            jso.put("mode", modeType);
            jsonObj = this.getHead(jso,"com.huawei.smarthome.proxy","SetPlug-inParameterValues");
        }
        catch (JSONException e) {
            Logger.debug(TAG, "switchCurrentMode param ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg;
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionApp);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            msg = JsonUtil.getParameter(resultJob, "return_Parameter");
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "switchCurrentMode JSONException ",e);
        }
        return result;
    }

    /**
     * Fetches the settings of one security mode named by modeType.
     */
    @Override
    public RequestResult<JSONObject> getSecurityModeDetail(String modeType)
    {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "ProxyService.getModeDetail");
            jso.put("mode", modeType);
            jsonObj = this.getHead(jso,"com.huawei.smarthome.proxy","SetPlug-inParameterValues");
        }
        catch (JSONException e) {
            Logger.debug(TAG, "getSecurityModeDetail param ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg;
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionApp);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            msg = JsonUtil.getParameter(resultJob, "return_Parameter");
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "getSecurityModeDetail JSONException ",e);
        }
        return result;
    }

    /**
     * Writes a security mode's settings, given as JSON object text that is parsed before the
     * command is built.
     */
    @Override
    public RequestResult<JSONObject> setSecurityModeDetail(String securityModeContent)
    {
        JSONObject securityModeContentObj = null;
        try {
            // If the text does not parse, the error is logged and the object stays null;
            // org.json's put with null removes the key, so the command then goes out without a
            // content field.
            securityModeContentObj = new JSONObject(securityModeContent);
        }
        catch (JSONException e) {
            Logger.error(TAG, "",e);
        }
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "ProxyService.setModeDetail");
            jso.put("content", securityModeContentObj);
            jsonObj = this.getHead(jso,"com.huawei.smarthome.proxy","SetPlug-inParameterValues");
        }
        catch (JSONException e) {
            Logger.debug(TAG, "setSecurityModeDetail param ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg;
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionApp);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            msg = JsonUtil.getParameter(resultJob, "return_Parameter");
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "setSecurityModeDetail JSONException ",e);
        }
        return result;
    }

    /**
     * Sends a camera PTZ request for one device; the command string goes in as a plain string
     * parameter, not parsed as JSON as setCameraCapabilityConfig does.
     */
    @Override
    public RequestResult<JSONObject> executeDeviceAction(String executeDeviceActionCommand, String deviceSN)
    {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "webcamDeviceService.handlePTZrequest");
            // This command uses the key device for the serial number, where other camera commands
            // use sn.
            jso.put("device", deviceSN);
            jso.put("parameter", executeDeviceActionCommand);
            jsonObj = this.getHead(jso,"com.huawei.smarthome.proxy","SetPlug-inParameterValues");
        }
        catch (JSONException e) {
            Logger.debug(TAG, "executeDeviceAction param ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg;
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionApp);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            msg = JsonUtil.getParameter(resultJob, "return_Parameter");
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "executeDeviceAction JSONException ",e);
        }
        return result;
    }

    /**
     * Reads a camera's capability configuration; the serial number is nested as parameter.sn.
     */
    @Override
    public RequestResult<JSONObject> getCameraCapabilityConfig(String deviceSN) {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "webcamDeviceService.getCameraCapabilityConfig");
            JSONObject commandObj = new JSONObject();
            commandObj.put("sn", deviceSN);
            jso.put("parameter", commandObj);
            jsonObj = this.getHead(jso,"com.huawei.smarthome.proxy","SetPlug-inParameterValues");
        }
        catch (JSONException e) {
            Logger.debug(TAG, "getCameraCapabilityConfig param ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg;
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionApp);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            msg = JsonUtil.getParameter(resultJob, "return_Parameter");
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "getCameraCapabilityConfig JSONException ",e);
        }
        return result;
    }

    /**
     * Writes a camera capability configuration; the argument must be JSON object text, since it is
     * parsed into the parameter object and a parse failure leaves the command unwrapped.
     */
    @Override
    public RequestResult<JSONObject> setCameraCapabilityConfig(String executeDeviceActionCommand) {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "webcamDeviceService.setCameraCapabilityConfig");
            jso.put("parameter", new JSONObject(executeDeviceActionCommand));
            jsonObj = this.getHead(jso,"com.huawei.smarthome.proxy","SetPlug-inParameterValues");
        }
        catch (JSONException e) {
            Logger.debug(TAG, "setCameraCapabilityConfig param ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg;
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionApp);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            msg = JsonUtil.getParameter(resultJob, "return_Parameter");
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "setCameraCapabilityConfig JSONException ",e);
        }
        return result;
    }
    /**
     * Stores data under a key in the data service for the given symbolic name, via the kernel
     * plugin head; result and data come from senDataServiceMsg.
     */
    @Override
    public RequestResult<String> putData(String key, String data, String symbName)
    {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "DataService.put");
            jso.put("symbolicName", symbName);
            jso.put("key", key);
            jso.put("data", data);
            
            if(Util.isNear(context)){
                // Data-service commands name the kernel plugin, not the kernel driver plugin used
                // by device commands.
                jsonObj = Util.getLocalHead("com.huawei.smarthome.kernel",jso);
            }else {
                jsonObj = Util.getFarHead(context,"com.huawei.smarthome.kernel","SetPlug-inParameterValues",jso);
            }
        }
        catch (JSONException e) {
            Logger.debug(TAG, "getSceneList param ",e);
        }
        return senDataServiceMsg(jsonObj);
    }
    /**
     * Removes one key for the symbolic name; result and data come from senDataServiceMsg.
     */
    @Override
    public RequestResult<String> removeData(String key, String symbName)
    {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "DataService.remove");
            jso.put("symbolicName", symbName);
            jso.put("key", key);
            
            if(Util.isNear(context)){
                jsonObj = Util.getLocalHead("com.huawei.smarthome.kernel",jso);
            }else {
                jsonObj = Util.getFarHead(context,"com.huawei.smarthome.kernel","SetPlug-inParameterValues",jso);
            }
        }
        catch (JSONException e) {
            Logger.debug(TAG, "getSceneList param ",e);
        }
        return senDataServiceMsg(jsonObj);
    }
    /**
     * Sends DataService.clear for the symbolic name with no key, so the request is scoped by
     * symbolicName alone.
     */
    @Override
    public RequestResult<String> clearData(String symbName)
    {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "DataService.clear");
            jso.put("symbolicName", symbName);
            
            if(Util.isNear(context)){
                jsonObj = Util.getLocalHead("com.huawei.smarthome.kernel",jso);
            }else {
                jsonObj = Util.getFarHead(context,"com.huawei.smarthome.kernel","SetPlug-inParameterValues",jso);
            }
        }
        catch (JSONException e) {
            Logger.debug(TAG, "getSceneList param ",e);
        }
        return senDataServiceMsg(jsonObj);
    }
    /**
     * Lists the stored data for the symbolic name; the dataList handling in senDataServiceMsg
     * shapes what the caller receives.
     */
    @Override
    public RequestResult<String> listData(String symbName)
    {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "DataService.list");
            jso.put("symbolicName", symbName);
            
            if(Util.isNear(context)){
                jsonObj = Util.getLocalHead("com.huawei.smarthome.kernel",jso);
            }else {
                jsonObj = Util.getFarHead(context,"com.huawei.smarthome.kernel","SetPlug-inParameterValues",jso);
            }
        }
        catch (JSONException e) {
            Logger.debug(TAG, "getSceneList param ",e);
        }
        return senDataServiceMsg(jsonObj);
    }
    
    /**
     * Sends a data-service command and returns the reply as a string. Like sendRoomMsg it uses
     * rest/deviceChannel?, Base64-decodes the remote return_Parameter and maps Status "1" to
     * "999", but the remote error code is never copied in, so the result comes only from Status or
     * from the "999" fallbacks.
     */
    private RequestResult<String> senDataServiceMsg(JSONObject jsonObj)
    {
        RequestResult<String> requestResult = new RequestResult<String>();
        String msg = "";
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
        }else {
            JSONObject response = this.sendRestMsg(jsonObj, "rest/deviceChannel?");
            if(response != null) {
                String returnParameter = JsonUtil.getParameter(response, "return_Parameter");
                msg = Util.byte2String(Base64.decode(returnParameter));
            }
        }
        if(!Util.isEmpty(msg)){
            try {
                JSONObject response = new JSONObject(msg);
                String status = JsonUtil.getParameter(response, "Status");
                if(status.equals("1")){
                    status = "999";
                }
                requestResult.setResult(status);
                // A plain substring test on the whole reply text decides whether dataList is
                // looked up; if the text contains it but there is no such top-level key, get
                // throws and the catch gives "999" with empty data.
                if(msg.contains("dataList"))
                {
                    // Example: {"Status":"0","dataList":{"k":"v"}} yields data {"k":"v"} as JSON
                    // text; a dataList that is an array or string is returned through
                    // JsonUtil.getParameter.
                    if(response.get("dataList") instanceof JSONObject){
                        requestResult.setData(response.get("dataList").toString());
                    } else {
                        requestResult.setData(JsonUtil.getParameter(response, "dataList"));
                    }
                }else{
                    // Replies without dataList return the whole reply text as data, Status
                    // included.
                    requestResult.setData(msg);
                }
            }
            catch (JSONException e) {
                // An unparseable reply and an empty one end the same way: result "999", data "".
                requestResult.setResult("999");
                requestResult.setData("");
            }
        }else{
            requestResult.setResult("999");
            requestResult.setData("");
        }
        return requestResult;
    }
    
    /**
     * Asks which message reports are configured for one device serial number, through the proxy
     * plugin head.
     */
    @Override
    public RequestResult<JSONObject> queryNoticeType(String sn)
    {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "deviceManager.queryMessageReport");
            jso.put("sn", sn);
            jsonObj = this.getHead(jso,"com.huawei.smarthome.proxy","SetPlug-inParameterValues");
        }
        catch (JSONException e) {
            Logger.debug(TAG, "queryNoticeType JSONException ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg;
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionApp);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            msg = JsonUtil.getParameter(resultJob, "return_Parameter");
        }
        try 
        {
            if(!Util.isEmpty(msg))
            {
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e) 
        {
            Logger.debug(TAG, "queryNoticeType JSONException ",e);
        }
        return result;
    }
    /**
     * Configures message reporting from caller-supplied JSON text, which becomes the command
     * object itself.
     */
    @Override
    public RequestResult<JSONObject> setNoticeType(String setNoticeCommand)
    {
        JSONObject jsonObj = new JSONObject();
        
        try {
            // SequenceId and CmdType are put into the caller's object, replacing any keys of those
            // names; if the text does not parse, nothing is built and jsonObj stays empty.
            JSONObject jso = new JSONObject(setNoticeCommand);
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "deviceManager.configMessageReport");
            jsonObj = this.getHead(jso,"com.huawei.smarthome.proxy","SetPlug-inParameterValues");
           
        } catch (JSONException e) {
            Logger.debug(TAG, "queryNoticeType JSONException ",e);
        }
        
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg;
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionApp);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            msg = JsonUtil.getParameter(resultJob, "return_Parameter");
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "queryNoticeType JSONException ",e);
        }
        return result;
    }
    
    /**
     * Switches Wi-Fi on one extension AP identified by MAC through the ONT plugin; mode is passed
     * unchanged as Mode.
     */
    @Override
    public RequestResult<JSONObject> setApWifiState(String mac, String mode)
    {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "SWITCH_EXTAP_WIFI");
            // APNumber is "1" and APList holds exactly one {"MAC": mac} entry.
            jso.put("APNumber", "1");
            jso.put("Mode", mode);
            JSONArray macArray = new JSONArray();
            JSONObject macJson = new JSONObject();
            macJson.put("MAC", mac);
            macArray.put(macJson);
            jso.put("APList",macArray);
            if(Util.isNear(context)){
                jsonObj = Util.getLocalHead("plugin_manage_huawei_ont",jso);
            }else {
                jsonObj = Util.getFarHead(context,"plugin_manage_huawei_ont",null,jso);
            }
        }
        catch (JSONException e) {
            Logger.debug(TAG, "queryNoticeType JSONException ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg;
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionOnt);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            msg = JsonUtil.getParameter(resultJob, "return_Parameter");
        }
        try 
        {
            if(!Util.isEmpty(msg))
            {
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e) 
        {
            Logger.debug(TAG, "queryNoticeType JSONException ",e);
        }
        return result;
    }
    
    /**
     * Reports a change in family cloud storage use; updateType is passed unchanged and fileSize
     * goes out as a number in spaceUsed.
     */
    @Override
    public RequestResult<JSONObject> updateFamilyCloudStorageSpaceUsed(String updateType, long fileSize) {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "ProxyService.updateFamilyCloudStorageSpaceUsed");
            jso.put("updateType", updateType);
            jso.put("spaceUsed", fileSize);
            // Near and far heads name different plugins: the proxy plugin locally, the kernel
            // plugin remotely.
            if(Util.isNear(context)){
                jsonObj = Util.getLocalHead("com.huawei.smarthome.proxy",jso);
            }else {
                jsonObj = Util.getFarHead(context,"com.huawei.smarthome.kernel","SetPlug-inParameterValues",jso);
            }
        }
        catch (JSONException e) {
            Logger.debug(TAG, "queryNoticeType JSONException ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg;
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionApp);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            msg = JsonUtil.getParameter(resultJob, "return_Parameter");
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "queryNoticeType JSONException ",e);
        }
        return result;
    }

    /**
     * Sends the same SET_WLAN_WPS_START command with SSIDIndex "1" as enableWPS, through the same
     * ONT heads and transmissionOnt.
     */
    @Override
    public RequestResult<JSONObject> setWpsStart() {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "SET_WLAN_WPS_START");
            jso.put("SSIDIndex","1");
            if(Util.isNear(context)){
                jsonObj = Util.getLocalHead("plugin_manage_huawei_ont",jso);
            }else {
                jsonObj = Util.getFarHead(context,"plugin_manage_huawei_ont",null,jso);
            }
        }
        catch (JSONException e) {
            Logger.debug(TAG, "queryNoticeType JSONException ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg;
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionOnt);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            msg = JsonUtil.getParameter(resultJob, "return_Parameter");
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "queryNoticeType JSONException ",e);
        }
        return result;
    }

    /**
     * Reads PON traffic from the ONT plugin; the payload also carries SSIDIndex "1".
     */
    @Override
    public RequestResult<JSONObject> getPonTraffic() {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "GET_PON_TRAFFIC");
            jso.put("SSIDIndex","1");
            if(Util.isNear(context)){
                jsonObj = Util.getLocalHead("plugin_manage_huawei_ont",jso);
            }else {
                jsonObj = Util.getFarHead(context,"plugin_manage_huawei_ont",null,jso);
            }
        }
        catch (JSONException e) {
            Logger.debug(TAG, "queryNoticeType JSONException ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg;
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionOnt);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            msg = JsonUtil.getParameter(resultJob, "return_Parameter");
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "queryNoticeType JSONException ",e);
        }
        return result;
    }

    /**
     * Reads a time duration value from the ONT plugin, sending SSIDIndex "1" as the other ONT
     * reads here do.
     */
    @Override
    public RequestResult<JSONObject> getTimeDuration() {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "GET_TIME_DURATION");
            jso.put("SSIDIndex","1");
            if(Util.isNear(context)){
                jsonObj = Util.getLocalHead("plugin_manage_huawei_ont",jso);
            }else {
                jsonObj = Util.getFarHead(context,"plugin_manage_huawei_ont",null,jso);
            }
        }
        catch (JSONException e) {
            Logger.debug(TAG, "queryNoticeType JSONException ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg;
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionOnt);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            msg = JsonUtil.getParameter(resultJob, "return_Parameter");
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "queryNoticeType JSONException ",e);
        }
        return result;
    }

    /**
     * Requests a window of PON traffic history; start and num go out as the numbers Start and Num,
     * for example 0 and 10.
     */
    @Override
    public RequestResult<JSONObject> getPonHistoryTraffic(int start, int num) {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "GET_PON_HISTORY_TRAFFIC");
            jso.put("Start", start);
            jso.put("Num",num);
            if(Util.isNear(context)){
                jsonObj = Util.getLocalHead("plugin_manage_huawei_ont",jso);
            }else {
                jsonObj = Util.getFarHead(context,"plugin_manage_huawei_ont",null,jso);
            }
        }
        catch (JSONException e) {
            Logger.debug(TAG, "queryNoticeType JSONException ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg;
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionOnt);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            msg = JsonUtil.getParameter(resultJob, "return_Parameter");
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "queryNoticeType JSONException ",e);
        }
        return result;
    }

    /**
     * Reads traffic for one station by MAC from the ONT plugin.
     */
    @Override
    public RequestResult<JSONObject> getStaTraffic(String mac) {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            JSONArray macList = new JSONArray();
            // The MAC is wrapped in a one-element array, where getStaHistoryTraffic sends it as a
            // plain string.
            macList.put(mac);
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "GET_STA_TRAFFIC");
            jso.put("MAC", macList);
            if(Util.isNear(context)){
                jsonObj = Util.getLocalHead("plugin_manage_huawei_ont",jso);
            }else {
                jsonObj = Util.getFarHead(context,"plugin_manage_huawei_ont",null,jso);
            }
        }
        catch (JSONException e) {
            Logger.debug(TAG, "queryNoticeType JSONException ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg;
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionOnt);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            msg = JsonUtil.getParameter(resultJob, "return_Parameter");
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "queryNoticeType JSONException ",e);
        }
        return result;
    }

    /**
     * Requests a window of one station's traffic history; MAC is a plain string and Start and Num
     * are numbers.
     */
    @Override
    public RequestResult<JSONObject> getStaHistoryTraffic(String mac, int start, int num) {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "GET_STA_HISTORY_TRAFFIC");
            jso.put("MAC", mac);
            jso.put("Start",start);
            jso.put("Num", num);
            if(Util.isNear(context)){
                jsonObj = Util.getLocalHead("plugin_manage_huawei_ont",jso);
            }else {
                jsonObj = Util.getFarHead(context,"plugin_manage_huawei_ont",null,jso);
            }
        }
        catch (JSONException e) {
            Logger.debug(TAG, "queryNoticeType JSONException ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg;
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionOnt);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            msg = JsonUtil.getParameter(resultJob, "return_Parameter");
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "queryNoticeType JSONException ",e);
        }
        return result;
    }

    /**
     * Reads extension AP information from the ONT plugin. This and the AP and parental-control
     * calls that follow set result "network_err" when the local reply is empty, instead of leaving
     * it unset.
     */
    @Override
    public RequestResult<JSONObject> getExtApInfo() {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "GET_EXTAP_INFO");
            if(Util.isNear(context)){
                jsonObj = Util.getLocalHead("plugin_manage_huawei_ont",jso);
            }else {
                jsonObj = Util.getFarHead(context,"plugin_manage_huawei_ont",null,jso);
            }
        }
        catch (JSONException e) {
            Logger.debug(TAG, "queryNoticeType JSONException ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg;
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }else {
                result.setResult("network_err");
            }
        }else {
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionOnt);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            msg = JsonUtil.getParameter(resultJob, "return_Parameter");
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "queryNoticeType JSONException ",e);
        }
        return result;
    }

    /**
     * Reads traffic for one AP by MAC from the ONT plugin, with the same "network_err" handling
     * for an empty local reply.
     */
    @Override
    public RequestResult<JSONObject> getApTrafficInfo(String mac) {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "GET_AP_TRAFFIC_INFO");
            jso.put("MAC", mac);
            if(Util.isNear(context)){
                jsonObj = Util.getLocalHead("plugin_manage_huawei_ont",jso);
            }else {
                jsonObj = Util.getFarHead(context,"plugin_manage_huawei_ont",null,jso);
            }
        }
        catch (JSONException e) {
            Logger.debug(TAG, "queryNoticeType JSONException ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg;
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
                result.setResult("0");
            }else {
                result.setResult("network_err");
            }
        }else {
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionOnt);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            msg = JsonUtil.getParameter(resultJob, "return_Parameter");
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "queryNoticeType JSONException ",e);
        }
        return result;
    }

    /**
     * Sets automatic channel selection on one AP; mode and strRFBands are passed unchanged into
     * Mode and RFBands.
     */
    @Override
    public RequestResult<JSONObject> setApAutoChannel(String apMac, String mode, String strRFBands) {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "SET_AP_AUTO_CHANNEL");
            jso.put("MAC", apMac);
            jso.put("Mode", mode);
            jso.put("RFBands", strRFBands);
            if(Util.isNear(context)){
                jsonObj = Util.getLocalHead("plugin_manage_huawei_ont",jso);
            }else {
                jsonObj = Util.getFarHead(context,"plugin_manage_huawei_ont",null,jso);
            }
        }
        catch (JSONException e) {
            Logger.debug(TAG, "queryNoticeType JSONException ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg;
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
                result.setResult("0");
            }else {
                result.setResult("network_err");
            }
        }else {
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionOnt);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            msg = JsonUtil.getParameter(resultJob, "return_Parameter");
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "queryNoticeType JSONException ",e);
        }
        return result;
    }

    /**
     * Sets a fixed channel on one AP for one radio band; currentChannel is sent as a string in
     * Channel, not as a number.
     */
    @Override
    public RequestResult<JSONObject> setApChannel(String apMac, String strRFBand, String currentChannel) {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "SET_AP_CHANNEL");
            jso.put("MAC", apMac);
            jso.put("Channel", currentChannel);
            jso.put("RFBand", strRFBand);
            if(Util.isNear(context)){
                jsonObj = Util.getLocalHead("plugin_manage_huawei_ont",jso);
            }else {
                jsonObj = Util.getFarHead(context,"plugin_manage_huawei_ont",null,jso);
            }
        }
        catch (JSONException e) {
            Logger.debug(TAG, "queryNoticeType JSONException ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg;
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
                result.setResult("0");
            }else {
                result.setResult("network_err");
            }
        }else {
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionOnt);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            msg = JsonUtil.getParameter(resultJob, "return_Parameter");
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "queryNoticeType JSONException ",e);
        }
        return result;
    }
    
    /**
     * Builds an applicationManager.doAction for the secure internet application but sends it
     * through the ONT plugin head and transmissionOnt. The parameter carries action setParaToOnt
     * and a parentControl map from each MAC to the same pair of website strings.
     */
    @Override
    public RequestResult<JSONObject> setParentControlUrl(List<String> macList, String racyWebsite,
        String permitWebsite)
    {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "applicationManager.doAction");
            // The application and service names are fixed here; callers supply only the MAC list
            // and the two website values.
            jso.put("applicationName", "com.huawei.smarthome.secureinternet.SecureInternetApplication");
            jso.put("serviceName", "com.huawei.smarthome.secureinternet");
            JSONObject parameter = new JSONObject();
            JSONObject parentControl = new JSONObject();
            // One entry per MAC, keyed by the MAC; put replaces duplicates, so ["m1","m2","m1"]
            // gives {"m1":{...},"m2":{...}} and an empty list gives {}.
            for(String mac : macList)
            {
                JSONObject tempJson = new JSONObject();
                tempJson.put("racyWebsite", racyWebsite);
                tempJson.put("permitWebsite", permitWebsite);
                parentControl.put(mac,tempJson);
            }
            parameter.put("parentControl", parentControl);
            parameter.put("action","setParaToOnt");
            jso.put("parameter", parameter);
            if(Util.isNear(context)){
                jsonObj = Util.getLocalHead("plugin_manage_huawei_ont",jso);
            }else {
                // Unlike the other ONT commands, the far head here is given
                // SetPlug-inParameterValues instead of null.
                jsonObj = Util.getFarHead(context,"plugin_manage_huawei_ont","SetPlug-inParameterValues",jso);
            }
        }
        catch (JSONException e) {
            Logger.debug(TAG, "queryNoticeType JSONException ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg;
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
                result.setResult("0");
            }else {
                result.setResult("network_err");
            }
        }else {
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionOnt);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            msg = JsonUtil.getParameter(resultJob, "return_Parameter");
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "queryNoticeType JSONException ",e);
        }
        return result;
    }
    
    /**
     * Starts a speed test against url through the kernel driver head, with maxLiveTime sent as a
     * number; querySpeed and stopSpeedTest send their taskId argument under the key taskID.
     */
    @Override
    public RequestResult<JSONObject> startSpeedTest(String url, int maxLiveTime)
    {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "speedTestService.startSpeedTest");

            jso.put("maxLiveTime", maxLiveTime);
            jso.put("url", url);
            
            jsonObj = this.getHead(jso,"com.huawei.smarthome.kernel.driver","SetPlug-inParameterValues");
        }
        catch (JSONException e) {
            Logger.debug(TAG, "startSpeedTest param ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg;
        if(Util.isNear(context)){
            msg =  this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            JSONObject resultJob =  this.sendTramsMsg(jsonObj, TransmissionType.transmissionApp);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            msg = JsonUtil.getParameter(resultJob, "return_Parameter");
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "startSpeedTest JSONException ",e);
        }
        return result;
    }
    
    /**
     * Reads the state of a speed-test task by its id, sent as taskID.
     */
    @Override
    public RequestResult<JSONObject> querySpeed(String taskId)
    {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "speedTestService.querySpeed");
            jso.put("taskID", taskId);
            jsonObj = this.getHead(jso,"com.huawei.smarthome.kernel.driver","SetPlug-inParameterValues");
        }
        catch (JSONException e) {
            Logger.debug(TAG, "querySpeed param ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg;
        if(Util.isNear(context)){
            msg = this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            JSONObject resultJob = this.sendTramsMsg(jsonObj, TransmissionType.transmissionApp);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            msg = JsonUtil.getParameter(resultJob, "return_Parameter");
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "querySpeed JSONException ",e);
        }
        return result;
    }
    
    /**
     * Stops a speed-test task by its id, sent as taskID; reply handling matches querySpeed.
     */
    @Override
    public RequestResult<JSONObject> stopSpeedTest(String taskId)
    {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "speedTestService.stopSpeedTest");
            jso.put("taskID", taskId);
            jsonObj = this.getHead(jso,"com.huawei.smarthome.kernel.driver","SetPlug-inParameterValues");
        }
        catch (JSONException e) {
            Logger.debug(TAG, "startSpeedTest param ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg;
        if(Util.isNear(context)){
            msg =  this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            JSONObject resultJob =  this.sendTramsMsg(jsonObj, TransmissionType.transmissionApp);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            msg = JsonUtil.getParameter(resultJob, "return_Parameter");
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "startSpeedTest JSONException ",e);
        }
        return result;
    }

    /**
     * Sends whatever ONT command the caller names: type becomes CmdType directly, together with
     * SSIDIndex. The heads are the ONT plugin's, but the remote send uses transmissionApp rather
     * than transmissionOnt.
     */
    @Override
    public RequestResult<JSONObject> operateWifiInfo(String type, String ssidIndex)
    {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            // No check is made on type, so any command name reaches the gateway as given.
            jso.put("CmdType", type);
            jso.put("SSIDIndex", ssidIndex);
            if(Util.isNear(context)){
                jsonObj = Util.getLocalHead("plugin_manage_huawei_ont",jso);
            }else {
                jsonObj = Util.getFarHead(context,"plugin_manage_huawei_ont",null,jso);
            }
        }
        catch (JSONException e) {
            Logger.debug(TAG, "startSpeedTest param ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg;
        if(Util.isNear(context)){
            msg =  this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            JSONObject resultJob =  this.sendTramsMsg(jsonObj, TransmissionType.transmissionApp);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            msg = JsonUtil.getParameter(resultJob, "return_Parameter");
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "startSpeedTest JSONException ",e);
        }
        return result;
    }

    /**
     * Sets HideSSID for one SSID index, with hideStatus passed unchanged; like operateWifiInfo it
     * uses the ONT heads but sends remotely with transmissionApp.
     */
    @Override
    public RequestResult<JSONObject> setWifiHide(String hideStatus, String ssidIndex)
    {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jso = new JSONObject();
            jso.put("SequenceId", Util.createSequenceID());
            jso.put("CmdType", "SET_WIFI_HIDE");
            jso.put("SSIDIndex", ssidIndex);
            jso.put("HideSSID", hideStatus);
            if(Util.isNear(context)){
                jsonObj = Util.getLocalHead("plugin_manage_huawei_ont",jso);
            }else {
                jsonObj = Util.getFarHead(context,"plugin_manage_huawei_ont",null,jso);
            }
        }
        catch (JSONException e) {
            Logger.debug(TAG, "startSpeedTest param ",e);
        }
        RequestResult<JSONObject> result = new RequestResult<JSONObject>();
        String msg;
        if(Util.isNear(context)){
            msg =  this.sendLocalMsg(jsonObj.toString());
            if(!msg.isEmpty())
            {
            	result.setResult("0");
            }
        }else {
            JSONObject resultJob =  this.sendTramsMsg(jsonObj, TransmissionType.transmissionApp);
            result.setResult(RestUtil.getErrorCode(resultJob));
            result.setData(new JSONObject());
            msg = JsonUtil.getParameter(resultJob, "return_Parameter");
        }
        try
        {
            if(!Util.isEmpty(msg)){
                JSONObject jso = new JSONObject(msg);
                result.setData(jso);
            }
        }
        catch (JSONException e)
        {
            Logger.debug(TAG, "startSpeedTest JSONException ",e);
        }
        return result;
    }
    
}
