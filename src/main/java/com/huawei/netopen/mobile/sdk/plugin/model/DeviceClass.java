/*
 * Describes a class of device: its properties, alarms and actions, an IFTTT info block, an entry
 * view and a path. getState collects the name, property values and every alarm's model data under
 * "alarms"; getModelData extends that state with every action's model data under "actions".
 * getMetadata instead lists each member's metadata in arrays, and toString prints it. The maps
 * have no default, so they must be set before the JSON methods iterate them, and the Parcel
 * constructor reads fields in the order writeToParcel writes them.
 */
package com.huawei.netopen.mobile.sdk.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.netopen.common.util.Logger;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceClass implements Parcelable, IMetadata, IModelData {

  private String name;

  private Map<String, Property> properties;

  private Map<String, Alarm> alarms;

  private Map<String, Action> actions;

  private IftttInfo iftttInfo;

  private EntryView view;

  private String path;

  public static final Parcelable.Creator<DeviceClass> CREATOR = new Parcelable.Creator<DeviceClass>() {

    @Override
    public DeviceClass createFromParcel(Parcel source) {
      return new DeviceClass(source);
    }

    @Override
    public DeviceClass[] newArray(int size) {
      return new DeviceClass[size];
    }
  };

  private static final String className = DeviceClass.class.getName();

  public EntryView getView() {
    return view;
  }

  public void setView(EntryView view) {
    this.view = view;
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public JSONObject getState() {
    JSONObject result = new JSONObject();
    try {
      result.put("name", name);
    } catch (JSONException e) {
      Logger.error(className, "getState has json err", e);
    }
    // Property values sit beside "name", so a property called "name" replaces the class name,
    // while one called "alarms" is itself replaced by the alarm block added below.
    for (Property pro : properties.values()) {
      try {
        result.put(pro.getName(), pro.getValue());
      } catch (JSONException e) {
        Logger.error(className, "getState has json err2", e);
      }
    }
    // Each alarm's model data holds the alarm's name as its key, so copying keys flattens all
    // alarms into one object, e.g. {"smoke":{"description":"d","level":"1"}}; alarms sharing a
    // name overwrite each other, last in iteration order winning.
    JSONObject alarmJson = new JSONObject();
    for (Alarm alarm : alarms.values()) {
      JSONObject alarmModelData = alarm.getModelData();

      @SuppressWarnings("unchecked")
      Iterator<String> keys = alarmModelData.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        try {
          alarmJson.put(key, alarmModelData.getJSONObject(key));
        } catch (JSONException e) {
          Logger.error(className, "getState has json err 3", e);
        }
      }
    }
    try {
      result.put("alarms", alarmJson);
    } catch (JSONException e) {
      Logger.error(className, "getState has json err 4", e);
    }
    return result;
  }

  @Override
  public JSONObject getModelData() {
    // The object from getState is extended in place and returned.
    JSONObject state = getState();
    JSONObject actionJson = new JSONObject();
    // An action with no parameters contributes no key here, because its model data is empty.
    for (Action action : this.actions.values()) {
      JSONObject actionModelData = action.getModelData();
      @SuppressWarnings("unchecked")
      Iterator<String> keys = actionModelData.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        try {
          actionJson.put(key, actionModelData.getJSONObject(key));
        } catch (JSONException e) {
          Logger.error(className, "getModelData has json err 5", e);
        }
      }
    }
    try {
      state.put("actions", actionJson);
    } catch (JSONException e) {
      Logger.error(className, "getModelData has json err 2", e);
    }
    return state;
  }

  @Override
  public JSONObject getMetadata() {
    JSONObject result = new JSONObject();
    try {
      result.put("name", this.name);
      // Unlike getState, this lists full metadata per member and includes neither path nor
      // iftttInfo.
      result.put("properties", toJsonArray(properties.values()));
      result.put("alarms", toJsonArray(alarms.values()));
      result.put("actions", toJsonArray(actions.values()));
      result.put("view", view);
    } catch (JSONException e) {
      Logger.error(className, "getMetadata has json err ", e);
    }
    return result;
  }

  /**
   * Null elements are skipped; the rest must implement IMetadata or the cast throws.
   */
  private static JSONArray toJsonArray(Collection<?> metas) {
    JSONArray result = new JSONArray();
    if (!metas.isEmpty()) {
      for (Object metaData : metas) {
        if (null == metaData) {
          continue;
        }
        IMetadata md = (IMetadata) metaData;
        result.put(md.getMetadata());
      }
    }

    return result;
  }

  @Override
  public String toString() {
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

  public DeviceClass() {
    super();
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
    this.name = in.readString();
    this.properties = in.readHashMap(Property.class.getClassLoader());
    this.alarms = in.readHashMap(Alarm.class.getClassLoader());
    this.actions = in.readHashMap(Action.class.getClassLoader());
    // readValue and writeValue record the value's type, so a null iftttInfo or view comes back as
    // null.
    this.iftttInfo = (IftttInfo) in.readValue(IftttInfo.class.getClassLoader());
    this.view = (EntryView) in.readValue(EntryView.class.getClassLoader());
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
    dest.writeValue(this.iftttInfo);
    dest.writeValue(this.view);
    dest.writeString(this.path);
  }
}
