/*
 * Turns an action template such as "Mode {mode}" into display text by replacing each
 * brace-delimited tag with a device status value. matchStatusInfo runs the loop, and
 * findValueByKey searches the status JSON depth-first for each tag. matchStatusInfo then looks in
 * deviceClasses for the first property with that name. When one of that property's enum entries
 * has the found value, the entry's title is substituted instead of the raw value.
 */
package com.huawei.netopen.common.util;

import com.huawei.netopen.mobile.sdk.plugin.model.DeviceClass;
import com.huawei.netopen.mobile.sdk.plugin.model.Property;
import com.huawei.netopen.mobile.sdk.plugin.model.PropertyEnum;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SmartHomeUtil
{
    /**
     * log tag
     */
    private static final String TAG = SmartHomeUtil.class.getName();
    
    /**
     * 智能家居工具类
     */
    private SmartHomeUtil()
    {
        
    }
    
    /**
     * 解析出设备状态信息
     * 
     * @param statusInfo 状态信息
     * @param actions 操作信息
     * @param deviceClasses 属性设备集合
     * @return 设备状态信息
     */
    public static String matchStatusInfo(JSONObject statusInfo, String actions,
        Map<String, DeviceClass> deviceClasses)
    {
        Logger.debug("matchStatusInfo", actions);
        String result = actions;
        String matchedStatusInfo = actions;
        // Each pass takes the first '{' and the first '}' in the text, so each '{' needs a '}'
        // after it or substring throws StringIndexOutOfBoundsException. A substituted value that
        // contains '{' is scanned again on the next pass.
        while (matchedStatusInfo.contains("{"))
        {
            String tagName =
                matchedStatusInfo.substring(matchedStatusInfo.indexOf("{") + 1,
                    matchedStatusInfo.indexOf("}"));
            String tagValue = findValueByKey(statusInfo, tagName.trim());
            String tagValueName = "";
            // Enum translation is skipped when deviceClasses is null or the tag or value is empty;
            // the raw value, possibly "", then replaces the placeholder.
            if ((deviceClasses != null) && !StringUtils.isEmpty(tagName)
                && !StringUtils.isEmpty(tagValue))
            {
                Property p = null;
                // Property names are compared to the untrimmed tag ignoring case. The search stops
                // at the first match, in the order the map's values() yields.
                for (DeviceClass deviceClass : deviceClasses.values())
                {
                    if (deviceClass.getProperties() == null)
                    {
                        continue;
                    }
                    boolean flag = false;
                    for (Property property : deviceClass.getProperties().values())
                    {
                        if (property.getName().equalsIgnoreCase(tagName))
                        {
                            p = property;
                            flag = true;
                            break;
                        }
                    }
                    if (flag)
                    {
                        break;
                    }
                }
                // 用枚举的标题替换状态值
                if (p != null)
                {
                    if (p.getEnumList() != null && !p.getEnumList().isEmpty())
                    {
                        Logger.info("deviceProperties", p.getEnumList().toString());
                        for (PropertyEnum pEnum : p.getEnumList())
                        {
                            Logger.info("pEnum.getValue()", pEnum.getValue());
                            Logger.info("pEnum.getTitle()", pEnum.getTitle());
                            // Example: with status {"s":{"mode":"1"}} and an enum entry with value
                            // "1" and title "Heat", "Mode {mode}" becomes "Mode Heat". Without a
                            // matching entry it becomes "Mode 1", and without any "mode" key it
                            // becomes "Mode ".
                            if (tagValue.equalsIgnoreCase(pEnum.getValue()))
                            {
                                tagValueName = pEnum.getTitle();
                                break;
                            }
                        }
                    }
                }
            }
            if (StringUtils.isEmpty(tagValueName))
            {
                tagValueName = tagValue;
            }
            // The lookup used the trimmed tag, but the replacement uses the untrimmed one, so "{
            // mode }" is replaced in full. Every occurrence of that placeholder is replaced at
            // once.
            result = matchedStatusInfo.replace("{" + tagName + "}", tagValueName);
            matchedStatusInfo = result;
        }
        Logger.debug("matchedStatusInfo===========", result);
        return result;
    }
    
    /**
     * 通过key获取设备状态信息
     * 
     * @param obj 要递归查找的JSON对象
     * @param searchKey key
     * @return "" 或deviceStatus
     */
    private static String findValueByKey(JSONObject obj, String searchKey)
    {
        String key;
        
        if (obj == null)
        {
            return "";
        }
        
        if (StringUtils.isEmpty(searchKey))
        {
            return "";
        }
        
        for (Iterator<String> iter = obj.keys(); iter.hasNext();)
        {
            key = iter.next();
            try
            {
                // Nested objects are searched before keys are compared, and a key whose value is
                // an object is never itself returned. Arrays are not searched; a matching key that
                // holds one returns its JSON text. The first match in obj.keys() order wins.
                if (obj.get(key) instanceof JSONObject)
                {
                    String value = findValueByKey(obj.getJSONObject(key), searchKey);
                    if (!value.isEmpty())
                    {
                        return value;
                    }
                }
                else if (key.equals(searchKey))
                {
                    // toString turns numbers and booleans into text, for example 1 into "1".
                    return obj.get(key).toString();
                }
            }
            catch (JSONException e)
            {
                // A JSONException is logged and the search goes on with the next key.
                Logger.error(TAG, SafeText.safeExceptionLog(e));
            }
        }
        
        return "";
    }
    
}
