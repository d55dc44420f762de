/*
 * Holds the live state of one device identified by serial number: a few fixed fields, a property
 * map and an alarm map whose property values can be read and written by name. getModelData
 * flattens all of it into one JSON object, with property values as top-level keys and each alarm's
 * model data merged in through JsonUtil.mergeAll.
 */
package com.huawei.netopen.mobile.sdk.plugin.model;

import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Device implements IModelData {
  private String manufacturer;
  private String productName;

  /**
   * Stays "Unknow" until setStatus is called, and getModelData writes it as is.
   */
  private String status = "Unknow";

  private String brand;

  private String name;

  private String sn;

  private Map<String, Property> properties;

  private Map<String, Alarm> alarms;

  private static final String className = Device.class.getName();

  /**
   * Both maps start empty, so lookups and getModelData work before any setter runs; passing null
   * to setProperties or setAlarms makes them throw NullPointerException.
   */
  public Device(String sn) {
    super();
    this.sn = sn;
    this.properties = new HashMap<String, Property>();
    this.alarms = new HashMap<String, Alarm>();
  }

  /**
   * A missing alarm is ignored here, and Alarm.setPropertyValue likewise ignores a missing
   * property, so nothing is created.
   */
  public void setAlarmValue(String alarmName, String propertyName, String value) {
    Alarm alarm = this.alarms.get(alarmName);
    if (alarm != null) {
      alarm.setPropertyValue(propertyName, value);
    }
  }

  /**
   * Returns null when either the alarm or the property is missing; Alarm.getProperties never
   * returns null, so the second lookup needs no null check.
   */
  public String getAlarmValue(String alarmName, String propertyName) {
    Alarm alarm = this.alarms.get(alarmName);
    String resultValue = null;
    if (alarm == null) {
      resultValue = null;
    } else {
      Property property = alarm.getProperties().get(propertyName);
      if (property != null) {
        resultValue = property.getValue();
      }
    }
    return resultValue;
  }

  public String getPropertyValue(String name) {
    Property property = this.properties.get(name);
    if (property != null) {
      return property.getValue();
    }
    return null;
  }

  public void setPropertyValue(String name, String value) {
    Property property = this.properties.get(name);
    if (property != null) {
      property.setValue(value);
    }
  }

  @Override
  public JSONObject getModelData() {
    JSONObject result = new JSONObject();
    try {
      result.put("sn", sn);
      result.put("brand", brand);
      result.put("productName", productName);
      result.put("name", name);
      result.put("status", status);
    } catch (JSONException e) {
      Logger.error(className, "getModelData json err", e);
    }
    // Properties are written after the fixed fields, so a property named "sn", "name" or "status"
    // replaces that field's value.
    for (Property pro : properties.values()) {
      try {
        result.put(pro.getName(), pro.getValue());
      } catch (JSONException e) {
        Logger.error(className, "getModelData json err 2", e);
      }
    }
    for (Alarm alarm : alarms.values()) {
      // The object returned by JsonUtil.mergeAll replaces result on each pass, with the alarm's
      // model data passed as the first argument.
      result = JsonUtil.mergeAll(alarm.getModelData(), result);
    }
    return result;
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
    return this.sn;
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
