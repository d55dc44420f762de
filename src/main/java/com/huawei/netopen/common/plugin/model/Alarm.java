/*
 * Describes a device alarm as a name, title, description and a map of Property objects.
 * setPropertyValue only updates properties that already exist in the map. getMetadata describes
 * the alarm's shape. getModelData gives the current property values nested under the alarm name;
 * Device and DeviceClass fold this output into their own JSON. Parcel reading and writing use the
 * same field order.
 */
package com.huawei.netopen.common.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.mobile.sdk.plugin.model.IMetadata;
import com.huawei.netopen.mobile.sdk.plugin.model.IModelData;
import com.huawei.netopen.mobile.sdk.plugin.model.Property;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备告警
 * 
 */
public class Alarm implements IModelData, IMetadata, Parcelable {
    
    private static final String TAG = Alarm.class.getName();
    
    private String name;// 告警名称，字符串，必选
    
    private String title;// 告警标题，字符串，可选
    
    private String description;// 告警描述，字符串，必选
    
    /**
     * setPropertyValue looks entries up by property name, so the keys here must be those names.
     */
    private Map<String, Property> properties = new HashMap<>();
    
    private Alarm(Parcel in) {
        // The read order must match writeToParcel exactly. Property's class loader lets the map
        // values be rebuilt.
        this.name = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.properties = in.readHashMap(Property.class.getClassLoader());
    }
    
    /**
     * title starts as null and properties as an empty map.
     */
    public Alarm(String name, String description) {
        this.name = name;
        this.description = description;
    }
    
    public String getName() {
        return name;
    }
    
    public String getTitle() {
        return title;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public void setPropertyValue(String propertyName, String value) {
        // An unknown property name is ignored; no new entry is created.
        Property property = properties.get(propertyName);
        if (property != null) {
            property.setValue(value);
        }
    }
    
    @Override
    public JSONObject getMetadata() {
        // Properties are listed under the plural key "properties", whereas Action uses
        // "parameter".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            jsonObject.put("title", title);
            jsonObject.put("description", description);
            jsonObject.put("properties", getMetadata(properties.values()));
        } catch (JSONException e) {
            Logger.error(TAG, "getMetadata JSONException", e);
        }
        return jsonObject;
    }
    
    /**
     * Null entries are skipped, and each remaining value must implement IMetadata or the cast
     * fails.
     */
    private JSONArray getMetadata(Collection<?> tmpproperties) {
        JSONArray jsonArray = new JSONArray();
        if (!tmpproperties.isEmpty()) {
            for (Object property : tmpproperties) {
                if (property != null) {
                    jsonArray.put(((IMetadata) property).getMetadata());
                }
            }
        }
        
        return jsonArray;
    }
    
    @Override
    public JSONObject getModelData() {
        JSONObject jsonObject = new JSONObject();
        // The outer put runs before the loop. So an alarm with no properties still returns
        // {name:{"description":...}}, unlike Action, which returns an empty object in that case.
        JSONObject object = new JSONObject();
        try {
            object.put("description", description);
            jsonObject.put(name, object);
        } catch (JSONException e) {
            Logger.error(TAG, "getModelData JSONException", e);
        }
        
        Collection<Property> properties = this.properties.values();
        for (Property property : properties) {
            try {
                object.put(property.getName(), property.getValue());
                // This re-puts the same inner object on each pass. The call only matters if the
                // first put failed.
                jsonObject.put(name, object);
            } catch (JSONException e) {
                Logger.error(TAG, "getModelData JSONException 2", e);
            }
        }
        return jsonObject;
    }
    
    public Map<String, Property> getProperties() {
        // After setProperties(null) this returns a new empty map on each call, so anything added
        // to it is lost.
        return properties == null ? new HashMap<>(0) : properties;
    }
    
    public void setProperties(Map<String, Property> properties) {
        this.properties = properties;
    }
    
    public String getDescription() {
        return description;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.title);
        dest.writeString(this.description);
        // writeMap needs every Property value to be a type Parcel can write.
        dest.writeMap(this.properties);
    }
    
    public static final Creator<Alarm> CREATOR = new Creator<Alarm>() {
        @Override
        public Alarm createFromParcel(Parcel source) {
            return new Alarm(source);
        }
        
        @Override
        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };
}
