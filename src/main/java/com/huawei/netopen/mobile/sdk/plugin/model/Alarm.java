/*
 * Models a named alarm with a title, description and a map of properties whose values can be
 * updated by name, and renders it as JSON metadata or as model data nested under the alarm's name.
 * Writing to and reading from a Parcel share one field order: name, title, description,
 * properties. Title appears in the metadata but not in the model data.
 */
package com.huawei.netopen.mobile.sdk.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.netopen.common.util.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Alarm implements Parcelable, IMetadata, IModelData {

  private String name;

  private String title;

  private String description;

  private Map<String, Property> properties = new HashMap<String, Property>();

  private static final String className = Alarm.class.getName();

  public static final Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>() {

    @Override
    public Alarm createFromParcel(Parcel source) {
      return new Alarm(source);
    }

    @Override
    public Alarm[] newArray(int size) {
      return new Alarm[size];
    }
  };

  public Alarm(String name, String description) {
    super();
    this.name = name;
    this.description = description;
  }

  public String getName() {
    return this.name;
  }

  public String getTitle() {
    return this.title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * Looks up by map key; an unknown name is ignored, so no property is created.
   */
  public void setPropertyValue(String name, String value) {
    Property property = this.properties.get(name);
    if (property != null) {
      property.setValue(value);
    }
  }

  @Override
  public JSONObject getMetadata() {
    JSONObject result = new JSONObject();

    try {
      result.put("name", this.name);
      result.put("title", this.title);
      result.put("description", this.description);
      result.put("properties", toJsonArray(properties.values()));
    } catch (JSONException e) {
      Logger.error(className, "getMetadata JSONException", e);
    }

    return result;
  }

  /**
   * Skips null elements and casts the rest to IMetadata, so an element not implementing it throws
   * ClassCastException; an empty collection gives an empty array.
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
  public JSONObject getModelData() {

    JSONObject alarmModel = new JSONObject();
    JSONObject propertyModel = new JSONObject();
    try {
      propertyModel.put("description", this.description);
      // The alarm entry is added before the loop, so an alarm with no properties still yields
      // {name:{"description":...}}; re-putting the same object inside the loop only replaces it
      // with itself.
      alarmModel.put(this.name, propertyModel);
    } catch (JSONException e) {
      Logger.error(className, "getModelData JSONException", e);
    }
    for (Property property : this.properties.values()) {
      try {
        // A property named "description" overwrites the description entry.
        propertyModel.put(property.getName(), property.getValue());
        alarmModel.put(this.name, propertyModel);
      } catch (JSONException e) {
        Logger.error(className, "getModelData JSONException 2", e);
      }
    }
    return alarmModel;
  }

  public Map<String, Property> getProperties() {
    // The fallback map is new on each call and never stored, so entries put into it are lost;
    // callers can read through it without a null check.
    return properties == null ? new HashMap<String, Property>(0) : properties;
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

  private Alarm(Parcel in) {
    this.name = in.readString();
    this.title = in.readString();
    this.description = in.readString();
    this.properties = in.readHashMap(Property.class.getClassLoader());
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
    dest.writeMap(this.properties);
  }
}
