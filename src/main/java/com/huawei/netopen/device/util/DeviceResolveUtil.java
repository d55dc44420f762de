/*
 * Turns gateway query results into DeviceInfo and APInfo lists. Attached devices, access points,
 * extended AP records, the blacklist and traffic counters arrive as strings whose records are
 * split by "/" and whose fields are split by ":". Smart-home devices arrive as a JSON array and
 * are filled in from the first plugin product whose brand matches. resolveApExtData needs the list
 * from resolveNetData to fill AP IP addresses and attached-device counts, and resolveNetAndApName
 * renames entries of both lists in place. resolveDevTraffic derives speed by comparing against the
 * list its previous call returned, so callers must pass that list back in.
 */
package com.huawei.netopen.device.util;

import com.huawei.netopen.common.entity.APInfo;
import com.huawei.netopen.common.entity.DeviceInfo;
import com.huawei.netopen.common.entity.RenderedActionInfo;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.plugin.Plugin;
import com.huawei.netopen.common.plugin.PluginManager;
import com.huawei.netopen.common.plugin.model.Action;
import com.huawei.netopen.common.plugin.model.DeviceClass;
import com.huawei.netopen.common.plugin.model.EntryView;
import com.huawei.netopen.mobile.sdk.plugin.model.Property;
import com.huawei.netopen.mobile.sdk.plugin.model.PropertyEnum;
import com.huawei.netopen.common.plugin.model.product.Product;
import com.huawei.netopen.common.plugin.model.product.Products;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.smarthome.util.SmartUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility functions to format request/ response content.
 * 
 */
public final class DeviceResolveUtil
{
    /**
     * Used both as the dongle type stored on a device and as the JSON key read back for the hub's
     * workChannel, so it must stay equal to the key checked in resolveSmartData.
     */
    private static final String ZIGBEE_TYPE = "zigbeeHub";
    
    private static final String ZWAVE_TYPE = "zwaveHub";
    
    private static final String TAG = DeviceResolveUtil.class.getName();
    
    /**
     * Each "/"-separated record is a fixed, positional sequence of 17 ":"-separated fields: name,
     * MAC, IP, interface, speedup state, power level, online time, online flag, AP MAC, speed,
     * OUI, vendor, model, hardware type, OS name, OS proprietary flag and nickname. Records with
     * missing tail fields are still added, with only the leading fields set.
     */
    public static List<DeviceInfo> resolveNetData(String netDevInfo)
    {
        List<DeviceInfo> netDevList = new ArrayList<DeviceInfo>();
        if (StringUtils.isEmpty(netDevInfo))
        {
            return netDevList;
        }
        // A string made only of separators, such as "/", splits into a zero-length array, so this
        // returns an empty list.
        String[] infos = netDevInfo.split("/");
        if (infos.length == 0)
        {
            return netDevList;
        }
        for (int i = 0; i < infos.length; i++)
        {
            String devInfo = infos[i];
            if (StringUtils.isEmpty(devInfo))
            {
                continue;
            }
            String devName = "";
            String nickName = "";
            // split without a limit drops trailing empty strings, so a record ending in empty
            // fields yields a shorter array and ends in the catch below.
            String[] fields = devInfo.split(":");
            int index = 0;
            DeviceInfo dev = new DeviceInfo();
            try
            {
                devName = fields[index++];
                String mac = fields[index++];
                String upperCaseMAC = mac.toUpperCase(Locale.getDefault());
                dev.setMac(upperCaseMAC);
                dev.setIp(fields[index++]);
                dev.setConnectInterface(fields[index++]);
                dev.setSpeedupState(fields[index++]);
                dev.setPowerLevel(fields[index++]);
                dev.setOnlineTime(fields[index++]);
                dev.setOnline(fields[index++]);
                dev.setApMac(fields[index++]);
                dev.setNetworkSpeed(fields[index++]);
                dev.setOui(fields[index++]);
                dev.setVendor(fields[index++]);
                dev.setModel(fields[index++]);
                dev.setPrimaryHardwareType(fields[index++]);
                dev.setOSName(fields[index++]);
                dev.setOSProprietary(fields[index++]);
                nickName = fields[index++];
            }
            catch (ArrayIndexOutOfBoundsException e)
            {
                // Because index++ has already run when the access fails, the logged index is one
                // past the missing field; a 16-field record with no nickname logs index 17 and
                // keeps every field except the nickname.
                Logger.error(TAG, "dealAttachDevInfo i=" + i + ",index =" + index);
            }
            // A non-empty nickname wins; otherwise the device name is used, and a device with
            // neither gets its upper-cased MAC as its name.
            if (StringUtils.isEmpty(nickName))
            {
                if (!devName.isEmpty())
                {
                    dev.setName(devName);
                }
                else if (!dev.getMac().isEmpty())
                {
                    String name = StringUtils.isEmpty(dev.getMac()) ? "" : dev.getMac().toUpperCase(Locale.getDefault());
                    dev.setName(name);
                }
            }
            else
            {
                dev.setName(nickName);
            }
            netDevList.add(dev);
            
        }
        return netDevList;
    }
    
    /**
     * Each record holds four positional fields: name, device type, AP MAC and AP type.
     */
    public static List<APInfo> resolveApData(String apInfo)
    {
        List<APInfo> apList = new ArrayList<APInfo>();
        if (StringUtils.isEmpty(apInfo))
        {
            return apList;
        }
        String[] infos = apInfo.split("/");
        if (infos.length == 0)
        {
            return apList;
        }
        for (int i = 0; i < infos.length; i++)
        {
            String info = infos[i];
            if (StringUtils.isEmpty(info))
            {
                continue;
            }
            // A record made only of colons, such as "::", splits into an empty array and is
            // skipped.
            String[] data = info.split(":");
            if (data == null || data.length == 0)
            {
                continue;
            }
            APInfo ap = new APInfo();
            int index = 0;
            try
            {
                ap.setName(data[index++]);
                ap.setDeviceType(data[index++]);
                ap.setApMac(data[index++]);
                ap.setApType(data[index++]);
                // Status is set only after all four fields were read, so a short record is still
                // added but keeps no "online" status.
                ap.setDeviceStatus("online");
            }
            catch (ArrayIndexOutOfBoundsException e)
            {
                Logger.error(TAG, "resolveApData i=" + i + ",index =" + index);
            }
            apList.add(ap);
        }
        return apList;
    }
    
    /**
     * Records need at least 13 fields, in order: UUID, type, OUI, serial, hardware version,
     * software version, status, uptime, signal, channel, AP MAC, AP type and Wi-Fi state. After
     * parsing, each AP is joined with netDevList to take its IP and count its attached devices.
     */
    public static List<APInfo> resolveApExtData(String apExtInfo, List<DeviceInfo> netDevList)
    {
        List<APInfo> apExtList = new ArrayList<APInfo>();
        if (StringUtils.isEmpty(apExtInfo))
        {
            return apExtList;
        }
        String[] apStrs = apExtInfo.split("/");
        for (int j = 0; j < apStrs.length; j++)
        {
            if (StringUtils.isEmpty(apStrs[j]))
            {
                continue;
            }
            // The -1 limit keeps trailing empty fields, so a record whose last fields are empty
            // still reaches 13 entries and keeps its field positions.
            String[] apData = apStrs[j].split(":", -1);
            if (apData.length < 13)
            {
                continue;
            }
            APInfo ap = new APInfo();
            ap.setUuid(apData[0]);
            ap.setDeviceType(apData[1]);
            ap.setManufacturerOUI(apData[2]);
            ap.setSerialNumber(apData[3]);
            ap.setHardwareVersion(apData[4]);
            ap.setSoftwareVersion(apData[5]);
            // Only the exact status "OK" counts as online; any other text, including "ok", marks
            // the AP offline.
            ap.setDeviceStatus("OK".equals(apData[6]) ? "online" : "offline");
            ap.setUpTime(apData[7]);
            ap.setSignalIntensity(apData[8]);
            ap.setCurrentChannel(apData[9]);
            ap.setApMac(apData[10]);
            ap.setApType(apData[11]);
            ap.setWifiState(apData[12]);
            String mac = Util.formatMac(ap.getApMac().toUpperCase(Locale.getDefault()));
            // The display name puts the formatted, upper-cased MAC on a second line under the
            // device type.
            String name = ap.getDeviceType() + "\n(" + mac + ")";
            ap.setName(name);
            ap.setDongle(false);
            
            apExtList.add(ap);
        }
        // Second pass over the finished AP list; APs without a MAC keep their default IP and
        // device count.
        for (APInfo apInfo : apExtList)
        {
            String apMac = apInfo.getApMac();
            if (StringUtils.isEmpty(apMac))
            {
                continue;
            }
            int apAttachNum = 0;
            
            for (DeviceInfo netDev : netDevList)
            {
                // There is no break, so if several attached devices share the AP's MAC, the last
                // one's IP is kept.
                if (!StringUtils.isEmpty(netDev.getMac()) && apMac.equalsIgnoreCase(netDev.getMac()))
                {
                    apInfo.setIpAddress(netDev.getIp());
                }
                // Counts attached devices that report this AP as their uplink; three devices whose
                // AP MAC equals this AP's MAC give a device count of 3.
                if (!StringUtils.isEmpty(netDev.getApMac()) && apMac.equalsIgnoreCase(netDev.getApMac()))
                {
                    ++apAttachNum;
                }
            }
            apInfo.setDeviceNum(apAttachNum);
        }
        return apExtList;
    }
    
    /**
     * Expects a JSON array of objects with "MAC" and "name" keys and renames, in place, the first
     * device and the first AP whose MAC matches, ignoring case. A JSONException, such as a missing
     * key, stops processing of the remaining entries, but renames already made stay.
     */
    public static void resolveNetAndApName(String nameInfo, List<DeviceInfo> netDevList, List<APInfo> apList)
    {
        JSONArray namelist;
        try
        {
            namelist = new JSONArray(nameInfo);
            for (int i = 0; i < namelist.length(); i++)
            {
                JSONObject jso = namelist.getJSONObject(i);
                
                if (jso != null)
                {
                    // get throws JSONException when a key is absent, so one entry without "MAC" or
                    // "name" ends the whole loop.
                    String mac = (String) jso.get("MAC");
                    String name = (String) jso.get("name");
                    
                    for (DeviceInfo devInfo : netDevList)
                    {
                        if (devInfo != null && !StringUtils.isEmpty(devInfo.getMac()) && devInfo.getMac().equalsIgnoreCase(mac))
                        {
                            devInfo.setName(name);
                            break;
                        }
                    }
                    for (APInfo apInfo : apList)
                    {
                        if (apInfo != null && !StringUtils.isEmpty(apInfo.getApMac()) && apInfo.getApMac().equalsIgnoreCase(mac))
                        {
                            apInfo.setName(name);
                            break;
                        }
                    }
                }
            }
            
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
    }
    
    /**
     * Builds smart-home devices from JSON entries that each carry a "basic" object. Entries whose
     * zigbeeHub or zwaveHub type is not "external" are dropped. For the rest, presentation data
     * comes from the first plugin whose product map has the productName and whose brand matches.
     */
    public static List<DeviceInfo> resolveSmartData(JSONArray smartArr)
    {
        List<DeviceInfo> smartDevList = new ArrayList<DeviceInfo>();
        if (smartArr == null || StringUtils.isEmpty(smartArr.toString()))
        {
            return smartDevList;
        }
        List<Plugin> pluginList = PluginManager.getInstance().getPluginList();
        for (int index = 0; index < smartArr.length(); index++)
        {
            JSONObject jsonObj;
            try
            {
                jsonObj = smartArr.getJSONObject(index);
            }
            catch (JSONException e)
            {
                Logger.error(TAG, "json err get dev list ");
                continue;
            }
            // Entries whose "basic" object is empty are skipped as invalid.
            JSONObject devObj = JsonUtil.getJobParam(jsonObj, "basic");
            if (devObj.length() == 0)
            {
                // 判断为无效信息
                continue;
            }
            DeviceInfo devInfo = new DeviceInfo();
            devInfo.setSmart(true);
            String sn = JsonUtil.getParameter(devObj, "sn");
            devInfo.setSn(sn);
            String brand = JsonUtil.getParameter(devObj, "brand");
            devInfo.setVendor(brand);
            String typeName = JsonUtil.getParameter(devObj, "productName");
            devInfo.setTypeName(typeName);
            devInfo.setModel(typeName);
            String roomName = JsonUtil.getParameter(devObj, "roomName");
            devInfo.setRoomName(roomName);
            String status = JsonUtil.getParameter(devObj, "status");
            devInfo.setOnline("online".equals(status));
            devInfo.setOnlineTime(JsonUtil.getParameter(devObj, "onlineTime"));
            devInfo.setParentNode(JsonUtil.getParameter(devObj, "parentNode"));
            String connectType = getSmartDevConnet(jsonObj);
            devInfo.setConnectInterface(connectType);
            
            // 判断下挂
            String dongleType = null;
            // A hub entry is kept only when its type is "external", and it then becomes a dongle;
            // a device listing both hubs ends up typed as a zwaveHub dongle.
            if (jsonObj.has("zigbeeHub"))
            {
                if (!"external"
                    .equals(JsonUtil.getParameter(JsonUtil.getJobParam(jsonObj, "zigbeeHub"), "type")))
                {
                    // 判断为未下挂
                    continue;
                }
                dongleType = ZIGBEE_TYPE;
            }
            if (jsonObj.has("zwaveHub"))
            {
                if (!"external"
                    .equals(JsonUtil.getParameter(JsonUtil.getJobParam(jsonObj, "zwaveHub"), "type")))
                {
                    // 判断为未下挂
                    continue;
                }
                dongleType = ZWAVE_TYPE;
            }
            // 下挂数量 dongle 种类
            if (!StringUtils.isEmpty(dongleType))
            {
                devInfo.setDongleType(dongleType);
                // The dongle's device count is computed from the whole input array by serial
                // number, so it depends on the other entries in the same call.
                devInfo.setDeviceNum(new SmartUtil().getDongleMountSize(smartArr, sn));
                devInfo
                    .setWorkChannel(JsonUtil.getParameter(JsonUtil.getJobParam(jsonObj, dongleType), "workChannel"));
            }
            
            // name
            String name = JsonUtil.getParameter(devObj, "name");
            // Named from "name", falling back to the product name; the plugin loop may replace
            // this with the product title.
            devInfo.setName(Util.isEmpty(name) ? typeName : name);
            devInfo.setPowerLevel(getSmartDevSignal(jsonObj));
            // plugin 判断图标  能力
            for (Plugin plugin : pluginList)
            {
                Products products = plugin.getProducts();
                if (products == null)
                {
                    continue;
                }
                // Products are keyed by the device's productName, so a plugin without that product
                // is ignored.
                Product product = products.getProducts().get(typeName);
                if (product == null)
                {
                    continue;
                }
                String strBrand = products.getBrand();
                // preAdd is decided before the brand check, so a plugin with an empty brand can
                // mark the device pre-addable even though its product data is not applied below.
                if (StringUtils.isEmpty(roomName) && devInfo.isOnline() && !StringUtils.isEmpty(brand)
                    && !StringUtils.isEmpty(typeName) && StringUtils.isEmpty(devInfo.getDongleType())
                    && (StringUtils.isEmpty(strBrand) || brand.equalsIgnoreCase(strBrand)))
                {
                    devInfo.setPreAdd(true);
                }
                // A plugin whose brand is empty or differs, ignoring case, contributes nothing
                // more; only a matching brand fills icons, actions and resources.
                if (!brand.equalsIgnoreCase(strBrand))
                {
                    continue;
                }
                DeviceClass deviceClass = product.getDefaultClass();
                EntryView entryView = deviceClass.getView();
                if (entryView != null && devInfo.isOnline())
                {
                    devInfo.setIcon(entryView.getIcon());
                }
                else if (entryView != null)
                {
                    devInfo.setIcon(entryView.getIconOffline());
                }
                // The control entry is copied only when both the view and its entry exist.
                if (deviceClass.getView() != null && deviceClass.getView().getDeviceControlEntry() != null)
                {
                    devInfo.setControlEntry(deviceClass.getView().getDeviceControlEntry());
                }
                if (entryView != null)
                {
                    devInfo.setOfflineIconPath(entryView.getIconOffline());
                    devInfo.setOnLineIconPath(entryView.getIcon());
                }
                
                // 插件版本
                devInfo.setPluginVersion(plugin.getPluginVersion());
                
                // name
                if (Util.isEmpty(name))
                {
                    // The product title replaces the name only when the device JSON gave no name;
                    // the productName fallback set earlier is then overwritten.
                    name = product.getTitle();
                }
                devInfo.setName(name);
                
                // parse action info
                devInfo.setRenderedActions(parseRenderedInfo(product, jsonObj));
                // parse statusInfo
                devInfo.setStatusInfo(parseStatusInfo(product, jsonObj));
                // Catalog resource, catalog key, product, brand resource and type title all come
                // from the same matched product.
                devInfo.setCatalogName(product.getCatalogResource());
                
                // 目录资源
                devInfo.setCatalogKey(product.getCatalog());
                // product 详情
                devInfo.setProduct(product);
                
                // brand资源
                devInfo.setBrandResource(products.getBrandResource());
                
                // 类型资源
                devInfo.setDeviceTypeResource(product.getTitle());
                
                // The first plugin with a matching brand wins; later plugins are not consulted.
                break;
                
            }
            
            // The MAC is set only when the basic object has a "mac" key, so other devices keep
            // DeviceInfo's default MAC.
            if (devObj.has("mac"))
            {
                devInfo.setMac(JsonUtil.getParameter(devObj, "mac"));
            }
            smartDevList.add(devInfo);
            
        }
        return smartDevList;
    }
    
    /**
     * Returns the "protocol" from "basic", but reports "usb" whenever either hub is marked
     * "external".
     */
    private static String getSmartDevConnet(JSONObject jsonObj)
    {
        String type = JsonUtil.getParameter(JsonUtil.getJobParam(jsonObj, "basic"), "protocol");
        String zigbeeType = JsonUtil.getParameter(JsonUtil.getJobParam(jsonObj, "zigbeeHub"), "type");
        String zwaveType = JsonUtil.getParameter(JsonUtil.getJobParam(jsonObj, "zwaveHub"), "type");
        if (isUsbType(zigbeeType, zwaveType))
        {
            type = "usb";
        }
        return type;
    }
    
    /**
     * True when either hub type is exactly "external".
     */
    private static boolean isUsbType(String zigbeeType, String zwaveType)
    {
        return ((!StringUtils.isEmpty(zigbeeType) && "external".equals(zigbeeType))
            || (!StringUtils.isEmpty(zwaveType) && "external".equals(zwaveType)));
    }
    
    /**
     * Maps "weak", "normal" and "good" to the power-level strings "-80", "-70" and "-60"; any
     * other state gives "0".
     */
    private static String getSmartDevSignal(JSONObject jsonObj)
    {
        String signal = "0";
        String signalState = JsonUtil.getParameter(JsonUtil.getJobParam(jsonObj, "signalSensor"), "signalState");
        if (signalState.equals("weak"))
        {
            signal = "-80";
        }
        else if (signalState.equals("normal"))
        {
            signal = "-70";
        }
        else if (signalState.equals("good"))
        {
            signal = "-60";
        }
        return signal;
    }
    
    /**
     * Returns null when there is no product, no device JSON or no non-empty status template.
     * Otherwise it returns the template filled from the device JSON by matchStatusInfo.
     */
    private static String parseStatusInfo(Product product, JSONObject deviceInfo)
    {
        String statusInfo = null;
        
        if (product == null || deviceInfo == null)
        {
            return statusInfo;
        }
        
        DeviceClass defaultDeviceClass = product.getDefaultClass();
        
        // A non-empty template on the default class takes priority; its values may be translated
        // through enums from the default class and every other device class.
        if (defaultDeviceClass.getView() != null && defaultDeviceClass.getView().getDeviceStatusInfoResource() != null)
        {
            String deviceStatusInfo = defaultDeviceClass.getView().getDeviceStatusInfoResource();
            if (!deviceStatusInfo.isEmpty())
            {
                // The LinkedHashMap puts the default class first, so its property enums are
                // searched before the other classes'.
                Map<String, DeviceClass> tmpClasses = new LinkedHashMap<String, DeviceClass>();
                tmpClasses.put(product.getName(), defaultDeviceClass);
                if (product.getDeviceClasses() != null)
                {
                    tmpClasses.putAll(product.getDeviceClasses());
                }
                statusInfo = matchStatusInfo(deviceInfo, deviceStatusInfo, tmpClasses);
                
            }
        }
        else
        {
            // Without a default template, the first class in map order that has a non-empty
            // template supplies it.
            Map<String, DeviceClass> deviceClasses = product.getDeviceClasses();
            if (deviceClasses != null)
            {
                for (Map.Entry<String, DeviceClass> deviceClasEnt : deviceClasses.entrySet())
                {
                    DeviceClass tmpClass = deviceClasEnt.getValue();
                    if ((tmpClass.getView() != null) && (tmpClass.getView().getDeviceStatusInfoResource() != null))
                    {
                        String tmpDeviceStatusInfo = tmpClass.getView().getDeviceStatusInfoResource();
                        if (!tmpDeviceStatusInfo.isEmpty())
                        {
                            statusInfo = matchStatusInfo(deviceInfo, tmpDeviceStatusInfo, deviceClasses);
                            break;
                        }
                    }
                }
            }
        }
        
        return statusInfo;
    }
    
    /**
     * Replaces each "{key}" placeholder with the value found one level deep in the device JSON.
     * When a class defines that key as a property with enum entries, a value matching an entry's
     * value, ignoring case, becomes that entry's title. For example, "Door {state}" with a nested
     * "state":"1" and an enum mapping "1" to "Open" gives "Door Open". A template with no "{"
     * returns "", not the template.
     */
    private static String matchStatusInfo(JSONObject deviceInfo, String deviceStatusInfoResource,
        Map<String, DeviceClass> deviceClasses)
    {
        int startIndex, endIndex;
        
        String matchedStatusInfo = "";
        // Each pass removes every occurrence of the current placeholder, so the loop ends once no
        // "{" remains.
        while (deviceStatusInfoResource.contains("{"))
        {
            startIndex = deviceStatusInfoResource.indexOf("{");
            endIndex = deviceStatusInfoResource.indexOf("}");
            // The key is looked up in JSON trimmed but in the property map untrimmed, so "{ state
            // }" finds the JSON value but not its enum.
            String key = deviceStatusInfoResource.substring(startIndex + 1, endIndex);
            String value = getStrFromJson(deviceInfo, key.trim());
            
            if (deviceClasses != null)
            {
                boolean findFlag = false;
                for (DeviceClass tmpDeviceClass : deviceClasses.values())
                {
                    Map<String, Property> deviceProperties = tmpDeviceClass.getProperties();
                    if (deviceProperties != null)
                    {
                        // Only the first class in iteration order that defines the property is
                        // used, whether or not its enums matched the value.
                        Property property = deviceProperties.get(key);
                        if (property != null)
                        {
                            List<PropertyEnum> enumList = property.getEnumList();
                            if (enumList != null && !enumList.isEmpty())
                            {
                                for (PropertyEnum pEnum : enumList)
                                {
                                    if (value.equalsIgnoreCase(pEnum.getValue()))
                                    {
                                        value = pEnum.getTitle();
                                        break;
                                    }
                                }
                            }
                            
                            findFlag = true;
                        }
                        
                        if (findFlag)
                        {
                            break;
                        }
                    }
                }
            }
            
            // String.replace substitutes every occurrence of the placeholder, so a key repeated in
            // the template is resolved once.
            String originalStr = "{" + key + "}";
            deviceStatusInfoResource = deviceStatusInfoResource.replace(originalStr, value);
            matchedStatusInfo = deviceStatusInfoResource;
        }
        
        return matchedStatusInfo;
    }
    
    /**
     * Searches only the direct child objects of targetJson, not the top level itself, and returns
     * the first non-empty string value for matchKey, or "" if none is found.
     */
    private static String getStrFromJson(JSONObject targetJson, String matchKey)
    {
        String tmpStr = "";
        for (Iterator<String> it = targetJson.keys(); it.hasNext();)
        {
            String key = it.next();
            try
            {
                // getJSONObject throws for top-level values that are not objects; each such key is
                // logged and skipped.
                JSONObject child = targetJson.getJSONObject(key);
                if (child.has(matchKey))
                {
                    tmpStr = child.optString(matchKey, "");
                    // An empty value keeps the search going, so a later child with a non-empty
                    // value can still supply it.
                    if (!tmpStr.isEmpty())
                    {
                        break;
                    }
                }
            }
            catch (JSONException e)
            {
                Logger.error(TAG, "", e);
            }
        }
        return tmpStr;
    }
    
    /**
     * Builds RenderedActionInfo entries for actions that have a "rendered" condition, splitting it
     * into key, comparison value and operator and reading the key's current value from the device
     * JSON. Returns null only when product or device JSON is null.
     */
    private static List<RenderedActionInfo> parseRenderedInfo(Product product, JSONObject deviceInfo)
    {
        
        if (product == null || deviceInfo == null)
        {
            return null;
        }
        
        List<RenderedActionInfo> renderedActions = new ArrayList<RenderedActionInfo>();
        DeviceClass defaultDeviceClass = product.getDefaultClass();
        
        // The default class's actions are used whenever it has an actions map, even if none of
        // them is rendered; other classes are then not searched.
        if (defaultDeviceClass.getActions() != null)
        {
            // use default class
            
            Map<String, Action> tmpActions = defaultDeviceClass.getActions();
            for (Map.Entry<String, Action> actionEnt : tmpActions.entrySet())
            {
                Action tmpAction = actionEnt.getValue();
                
                if (!StringUtils.isEmpty(tmpAction.getRendered()))
                {
                    String expression = getExpression(tmpAction.getRendered());
                    // The stripped expression is written back into the product's Action, so later
                    // calls see it without braces and getExpression returns it unchanged.
                    tmpAction.setRendered(expression);
                    
                    String[] expressionInfo = parseExpression(expression);
                    RenderedActionInfo tmpActionInfo = new RenderedActionInfo(tmpAction);
                    // Conditions such as "true", or ones with no operator, still yield an action
                    // entry, but with no key, value or operator.
                    if (expressionInfo != null && expressionInfo.length == 3)
                    {
                        tmpActionInfo.setRenderedKey(expressionInfo[0]);
                        tmpActionInfo.setExpressionVar(expressionInfo[1]);
                        tmpActionInfo.setRenderedOperater(expressionInfo[2]);
                        if (!StringUtils.isEmpty(expressionInfo[0]))
                        {
                            tmpActionInfo.setRenderedValue(getStrFromJson(deviceInfo, expressionInfo[0]));
                        }
                        
                    }
                    
                    tmpActionInfo.setClassName(defaultDeviceClass.getName());
                    renderedActions.add(tmpActionInfo);
                }
            }
        }
        else
        {
            // search other classes
            
            Map<String, DeviceClass> deviceClasses = product.getDeviceClasses();
            if (deviceClasses != null)
            {
                for (Map.Entry<String, DeviceClass> deviceClasEnt : deviceClasses.entrySet())
                {
                    DeviceClass tmpClass = deviceClasEnt.getValue();
                    if (tmpClass.getActions() != null)
                    {
                        Map<String, Action> tmpActions = tmpClass.getActions();
                        for (Map.Entry<String, Action> actionEnt : tmpActions.entrySet())
                        {
                            Action tmpAction = actionEnt.getValue();
                            
                            if (!StringUtils.isEmpty(tmpAction.getRendered()))
                            {
                                String expression = getExpression(tmpAction.getRendered());
                                tmpAction.setRendered(expression);
                                
                                String[] expressionInfo = parseExpression(expression);
                                RenderedActionInfo tmpActionInfo = new RenderedActionInfo(tmpAction);
                                if (expressionInfo != null && expressionInfo.length == 3)
                                {
                                    tmpActionInfo.setRenderedKey(expressionInfo[0]);
                                    tmpActionInfo.setExpressionVar(expressionInfo[1]);
                                    tmpActionInfo.setRenderedOperater(expressionInfo[2]);
                                    if (!StringUtils.isEmpty(expressionInfo[0]))
                                    {
                                        tmpActionInfo.setRenderedValue(getStrFromJson(deviceInfo, expressionInfo[0]));
                                    }
                                    
                                }
                                
                                // Here the action carries the class that defines it.
                                tmpActionInfo.setClassName(tmpClass.getName());
                                renderedActions.add(tmpActionInfo);
                            }
                        }
                        
                        // renderedActions is never null here, so the method returns after the
                        // first class that has an actions map, even if that class contributed no
                        // entries.
                        if (renderedActions != null)
                        {
                            return renderedActions;
                        }
                    }
                }
            }
        }
        
        return renderedActions;
    }
    
    /**
     * Splits a condition on the first operator in the listed order and returns {key, value,
     * operator}. For example, status == "on" gives {"status", "on", "=="}. It returns null for an
     * empty expression, for "true" or when no operator is present.
     */
    private static String[] parseExpression(String expression)
    {
        String[] result = null;
        // Two-character operators come before their one-character prefixes, so "level>=3" splits
        // on ">=" rather than leaving "=3" as the value.
        String[] operstionSymbols = {"==", "!=", ">=", ">", "<=", "<"};
        if (StringUtils.isEmpty(expression) || "true".equals(expression))
        {
            return result;
        }
        
        for (String tmpSymbol : operstionSymbols)
        {
            if (expression.contains(tmpSymbol))
            {
                // split drops trailing empty strings, so "a==" yields one element and the value
                // becomes null.
                String[] tmp = expression.split(tmpSymbol);
                
                result = new String[3];
                result[0] = tmp[0].trim();
                
                if (tmp.length > 1)
                {
                    result[1] = tmp[1].trim();
                    //value字符串剔除头尾的'"'
                    if (result[1].contains("\"") || result[1].contains("'"))
                    {
                        // When the value contains any quote, its first and last characters are
                        // removed; "'on'" becomes "on".
                        result[1] = result[1].substring(1, result[1].length() - 1);
                    }
                }
                else
                {
                    result[1] = null;
                }
                
                result[2] = tmpSymbol;
                break;
            }
        }
        return result;
    }
    
    /**
     * Returns the text between the first "{" and the first "}", or the input unchanged when it has
     * no "{".
     */
    private static String getExpression(String str)
    {
        String expressionStr = str;
        
        if (!StringUtils.isEmpty(str) && str.contains("{"))
        {
            int startIndex = str.indexOf("{");
            int endIndex = str.indexOf("}");
            expressionStr = str.substring(startIndex + 1, endIndex);
        }
        
        return expressionStr;
    }
    
    /**
     * Expects a JSON object whose "Status" is "0" and whose "MACList" holds "/"-separated entries.
     * The text before the first ":" of each entry becomes a device MAC, and the formatted MAC
     * becomes its name. Any other status, or malformed JSON, gives an empty list.
     */
    public static List<DeviceInfo> resolveBlackData(String blackInfo)
    {
        List<DeviceInfo> blackList = new ArrayList<DeviceInfo>();
        if (StringUtils.isEmpty(blackInfo))
        {
            return blackList;
        }
        try
        {
            JSONObject jsonObject = new JSONObject(blackInfo);
            
            // A status other than "0" returns the empty list without logging; the debug message
            // below is reached only if the map-derived status differs from the JSON one.
            if ("0".equals(jsonObject.optString("Status")))
            {
                Map<String, String> blackMap = new HashMap<String, String>();
                blackMap = JsonUtil.jsonToMap(new JSONObject(blackInfo));
                String retStatus = blackMap.get("Status");
                if (!retStatus.isEmpty() && "0".equals(retStatus))
                {
                    String blackStr = blackMap.get("MACList");
                    if (!StringUtils.isEmpty(blackStr))
                    {
                        String[] maclist = blackStr.split("/");
                        for (String s : maclist)
                        {
                            // Only the first ":"-separated field is kept; an empty entry from "//"
                            // still adds a device with an empty MAC.
                            String[] content = s.split(":");
                            DeviceInfo devInfo = new DeviceInfo();
                            devInfo.setMac(content[0]);
                            devInfo.setName(Util.formatMac(content[0]));
                            blackList.add(devInfo);
                            
                        }
                    }
                }
                else
                {
                    Logger.debug(TAG, "queryBlackList() STATUS is not 0");
                }
            }
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        return blackList;
    }
    
    /**
     * TrafficList entries are "mac:x:downBytes"; only the first and third fields are read. Each
     * device's downSpeed is its current byte counter minus the counter stored for the same MAC,
     * compared case-sensitively, in the previous result. For example, a counter of 1500 earlier
     * and 4000 now gives 2500, and a MAC not seen before gives 0.
     */
    public static List<DeviceInfo> resolveDevTraffic(List<DeviceInfo> oldTrafficList, JSONObject jsonData)
    {
        if (jsonData == null || StringUtils.isEmpty(jsonData.toString()))
        {
            // With no usable data the previous list is returned as is, so the counters keep their
            // last values.
            return oldTrafficList;
        }
        String trafficList = JsonUtil.getParameter(jsonData, "TrafficList");
        if (StringUtils.isEmpty(trafficList))
        {
            return oldTrafficList;
        }
        List<DeviceInfo> devTrafficList = new ArrayList<DeviceInfo>();
        String[] arrInfo = trafficList.split("/");
        
        for (int i = 0; i < arrInfo.length; i++)
        {
            // Entries with fewer than three fields are skipped and do not appear in the new list.
            String[] netInfo = arrInfo[i].split(":");
            if (netInfo.length < 3)
            {
                continue;
            }
            String mac = netInfo[0];
            String downByte = netInfo[2];
            double downBytes = Double.parseDouble(downByte);
            double speed = 0;
            if (oldTrafficList != null && !oldTrafficList.isEmpty())
            {
                for (DeviceInfo item : oldTrafficList)
                {
                    if (!StringUtils.isEmpty(mac) && mac.equals(item.getMac()))
                    {
                        speed = downBytes - item.getLastDownSpeed();
                        break;
                    }
                    
                }
            }
            
            DeviceInfo devInfo = new DeviceInfo();
            devInfo.setMac(mac);
            // lastDownSpeed stores the raw byte counter, not a speed, so the next call can
            // subtract from it.
            devInfo.setLastDownSpeed(downBytes);
            devInfo.setDownSpeed(speed);
            devTrafficList.add(devInfo);
            
        }
        // Returns a new list of only the MACs present in this response; devices missing from it
        // lose their stored counter.
        return devTrafficList;
    }
    
}
