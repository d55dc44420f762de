/*
 * Represents one concrete device, identified by its serial number. It holds descriptive strings, a
 * Property map and an Alarm map. The value setters only update entries that already exist, so the
 * maps must be filled through setProperties, setAlarms or the map getters first. getModelData
 * flattens everything into one JSON object: identity fields, then property values as top-level
 * keys, then each alarm's model data combined in through JsonUtil.mergeAll. Unlike the other
 * models here, it is not Parcelable.
 */
package com.huawei.netopen.common.plugin.model;

import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.mobile.sdk.plugin.model.IModelData;
import com.huawei.netopen.mobile.sdk.plugin.model.Property;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备
 * 
 */

public class Device implements IModelData {
    
    private static final String TAG = Device.class.getName();
    
    private String brand;
    
    private String manufacturer; // 生产商
    
    private String productName; // 产品名称
    
    private String sn;
    
    private String name;// 设备名称
    
    private Map<String, Property> properties;// 设备的属性列表
    
    private Map<String, Alarm> alarms;// 设备的告警列表
    
    /**
     * Default status, written into model data until setStatus replaces it.
     */
    private String status = "Unknow";
    
    public Device(String sn) {
        // Both maps start empty. sn has no setter, so it is fixed once the object is built.
        super();
        properties = new HashMap<>();
        alarms = new HashMap<>();
        this.sn = sn;
    }
    
    /**
     * 设置设备的告警属性值
     * 
     * @param alarmName 告警名称
     * @param propertyName 告警属性名称
     * @param value 告警属性值
     */
    public void setAlarmValue(String alarmName, String propertyName, String value) {
        // An unknown alarm name is ignored, and the alarm ignores an unknown property name the
        // same way.
        Alarm alarm = alarms.get(alarmName);
        if (alarm != null) {
            alarm.setPropertyValue(propertyName, value);
        }
    }
    
    /**
     * 根据告警名称+属性名获取告警值
     * 
     * @param alarmName 告警名
     * @param propertyName 告警属性名
     * @return 告警属性值
     */
    public String getAlarmValue(String alarmName, String propertyName) {
        // Returns null when the alarm is missing, when the property is missing, or when the stored
        // value is null.
        String value = null;
        Alarm alarm = alarms.get(alarmName);
        if (alarm != null) {
            Property property = alarm.getProperties().get(propertyName);
            if (property != null) {
                value = property.getValue();
            }
        }
        return value;
    }
    
    /**
     * 根据属性名获取属性值
     * 
     * @param key 属性名
     * @return 属性值
     */
    public String getPropertyValue(String key) {
        // Returns null for an unknown key as well as for a null value, so callers cannot tell the
        // two apart.
        Property property = properties.get(key);
        return property != null ? property.getValue() : null;
        
    }
    
    public void setPropertyValue(String name, String value) {
        Property property = properties.get(name);
        if (property != null) {
            property.setValue(value);
        }
    }
    
    @Override
    public JSONObject getModelData() {
        // manufacturer is not part of the model data.
        JSONObject object = new JSONObject();
        try {
            object.put("sn", sn);
            object.put("brand", brand);
            object.put("productName", productName);
            object.put("name", name);
            object.put("status", status);
        } catch (JSONException e) {
            Logger.error(TAG, "getModelData json err", e);
        }
        
        // Property names become top-level keys written after the identity fields. A property named
        // "status" with value "on" therefore replaces "Unknow" in the output.
        Collection<Property> tmpProperties = properties.values();
        for (Property property : tmpProperties) {
            try {
                object.put(property.getName(), property.getValue());
            } catch (JSONException e) {
                Logger.error(TAG, "getModelData json err 2", e);
            }
        }
        
        Collection<Alarm> tmpAlarms = alarms.values();
        for (Alarm alarm : tmpAlarms) {
            // Each alarm's object, keyed by the alarm name, is combined with the accumulated
            // result. object is then reassigned to whatever mergeAll returns.
            object = JsonUtil.mergeAll(alarm.getModelData(), object);
        }
        
        return object;
    }
    
    public String getBrand() {
        return brand;
    }
    
    public void setBrand(String brand) {
        this.brand = brand;
    }
    
    public String getManufacturer() {
        return manufacturer;
    }
    
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }
    
    public String getProductName() {
        return productName;
    }
    
    public void setProductName(String productName) {
        this.productName = productName;
    }
    
    public String getSn() {
        return sn;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public Map<String, Property> getProperties() {
        return properties;
    }
    
    public void setProperties(Map<String, Property> properties) {
        this.properties = properties;
    }
    
    public Map<String, Alarm> getAlarms() {
        return alarms;
    }
    
    public void setAlarms(Map<String, Alarm> alarms) {
        this.alarms = alarms;
    }
    
    public String getStatus() {
        return status;
    }
    
    public void setStatus(String status) {
        this.status = status;
    }
    
}
