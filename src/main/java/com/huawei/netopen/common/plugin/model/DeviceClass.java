/*
 * Defines a device type: a name, maps of properties, alarms and actions, IFTTT info, an entry view
 * and a path. getState gives the current values: the name, property values as top-level keys, and
 * the alarms under "alarms". getModelData adds the actions under "actions". getMetadata gives the
 * type's shape, with one array per map plus the view. The no-argument constructor leaves all three
 * maps null, so setProperties, setAlarms and setActions must run before getState, getModelData,
 * getMetadata or toString, which iterate them.
 */
package com.huawei.netopen.common.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.mobile.sdk.plugin.model.IMetadata;
import com.huawei.netopen.mobile.sdk.plugin.model.IModelData;
import com.huawei.netopen.mobile.sdk.plugin.model.Property;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IoT设备类型
 * 
 */
public class DeviceClass implements IModelData, IMetadata, Parcelable {
    
    private static final String TAG = DeviceClass.class.getName();
    
    private String name;// 设备类型名称
    
    private Map<String, Property> properties;// 设备类型的属性列表
    
    private Map<String, Alarm> alarms;// 设备类型的告警列表
    
    private Map<String, Action> actions;// 设备类型的动作列表
    
    private IftttInfo iftttInfo;// ifttt信息
    
    private EntryView view;
    
    private String path;
    
    /**
     * Every field stays null here; the maps are not created.
     */
    public DeviceClass() {
        super();
    }
    
    public EntryView getView() {
        return view;
    }
    
    public void setView(EntryView view) {
        this.view = view;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public JSONObject getState() {
        // The result has the shape {"name":..., propName: value, ..., "alarms": {alarmName:
        // {...}}}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
        } catch (JSONException e) {
            Logger.error(TAG, "getState has json err", e);
        }
        
        // Property names are top-level keys. A property called "name" overwrites the type name,
        // and one called "alarms" is overwritten by the alarm object put afterwards.
        for (Property property : properties.values()) {
            try {
                jsonObject.put(property.getName(), property.getValue());
            } catch (JSONException e) {
                Logger.error(TAG, "getState has json err2", e);
            }
        }
        
        JSONObject alarmObject = new JSONObject();
        // Alarm.getModelData always returns one key, the alarm name, whose value is an object, so
        // getJSONObject succeeds. If two alarms share a name, the later one in map order wins.
        for (Alarm alarm : alarms.values()) {
            JSONObject state = alarm.getModelData();
            
            Iterator<String> iterator = state.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    alarmObject.put(key, state.getJSONObject(key));
                } catch (JSONException e) {
                    Logger.error(TAG, "getState has json err 3", e);
                }
            }
        }
        
        try {
            jsonObject.put("alarms", alarmObject);
        } catch (JSONException e) {
            Logger.error(TAG, "getState has json err 4", e);
        }
        
        return jsonObject;
    }
    
    // getState + actions
    @Override
    public JSONObject getModelData() {
        // Starts from getState, so everything above also applies here.
        JSONObject jsonObject = getState();
        
        JSONObject actionObject = new JSONObject();
        for (Action action : actions.values()) {
            // Action.getModelData returns an empty object for an action without parameters, so
            // such an action adds no key under "actions".
            JSONObject model = action.getModelData();
            Iterator<String> iterator = model.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    actionObject.put(key, model.getJSONObject(key));
                } catch (JSONException e) {
                    Logger.error(TAG, "getModelData has json err 5", e);
                }
            }
        }
        
        try {
            jsonObject.put("actions", actionObject);
        } catch (JSONException e) {
            Logger.error(TAG, "getModelData has json err 2", e);
        }
        
        return jsonObject;
    }
    
    @Override
    public JSONObject getMetadata() {
        // The view is stored as the EntryView object itself, not as its metadata. iftttInfo and
        // path are not included.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            jsonObject.put("properties", getMetadata(properties.values()));
            jsonObject.put("alarms", getMetadata(alarms.values()));
            jsonObject.put("actions", getMetadata(actions.values()));
            jsonObject.put("view", view);
        } catch (JSONException e) {
            Logger.error(TAG, "getMetadata has json err ", e);
        }
        
        return jsonObject;
    }
    
    /**
     * Null entries are skipped. Every other value must implement IMetadata, which holds for
     * Property, Alarm and Action entries.
     */
    private JSONArray getMetadata(Collection<?> properties) {
        JSONArray jsonArray = new JSONArray();
        if (!properties.isEmpty()) {
            for (Object property : properties) {
                if (property != null) {
                    jsonArray.put(((IMetadata) property).getMetadata());
                }
            }
        }
        
        return jsonArray;
    }
    
    @Override
    public String toString() {
        // Depends on getMetadata, so the maps must be set first.
        return getMetadata().toString();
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
    
    public Map<String, Action> getActions() {
        return actions;
    }
    
    public void setActions(Map<String, Action> actions) {
        this.actions = actions;
    }

    public IftttInfo getIftttInfo() {
        return iftttInfo;
    }

    public void setIftttInfo(IftttInfo iftttInfo) {
        this.iftttInfo = iftttInfo;
    }
    
    public String getPath() {
        return path;
    }
    
    public void setPath(String path) {
        this.path = path;
    }

    private DeviceClass(Parcel in) {
        // The read order mirrors writeToParcel. readValue is used for the single objects because
        // writeValue can also store null.
        this.name = in.readString();
        this.properties = in.readHashMap(Property.class.getClassLoader());
        this.alarms = in.readHashMap(Alarm.class.getClassLoader());
        this.actions = in.readHashMap(Action.class.getClassLoader());
        this.iftttInfo = (IftttInfo)in.readValue(IftttInfo.class.getClassLoader());
        this.view = (EntryView)in.readValue(EntryView.class.getClassLoader());
        this.path = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeMap(this.properties);
        dest.writeMap(this.alarms);
        dest.writeMap(this.actions);
        // writeValue records a type marker so that a null or Parcelable value can be read back
        // with readValue.
        dest.writeValue(this.iftttInfo);
        dest.writeValue(this.view);
        dest.writeString(this.path);
    }
    
    /**
     * Parcelable requires this static CREATOR to rebuild instances through the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<DeviceClass> CREATOR = new Parcelable.Creator<DeviceClass>() {
        
        @Override
        public DeviceClass createFromParcel(Parcel in) {
            return new DeviceClass(in);
        }
        
        @Override
        public DeviceClass[] newArray(int size) {
            return new DeviceClass[size];
        }
    };
}
