/*
 * Pairs a property name with an expression string and exposes it either as metadata
 * {"name":...,"expression":...} or as model data mapping the name straight to the expression, e.g.
 * {"level":"e"}. Both fields go through the Parcel, name first.
 */
package com.huawei.netopen.mobile.sdk.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.netopen.common.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertyChange implements Parcelable, IMetadata, IModelData {
  private String name;
  private String expression;

  public static final Parcelable.Creator<PropertyChange> CREATOR = new Parcelable.Creator<PropertyChange>() {

    @Override
    public PropertyChange createFromParcel(Parcel source) {
      return new PropertyChange(source);
    }

    @Override
    public PropertyChange[] newArray(int size) {
      return new PropertyChange[size];
    }
  };

  public PropertyChange(String name, String expression) {
    super();
    this.name = name;
    this.expression = expression;
  }

  @Override
  public JSONObject getMetadata() {
    JSONObject result = new JSONObject();

    try {
      result.put("name", name);
      result.put("expression", expression);
    } catch (JSONException e) {
      Logger.error(PropertyChange.class.getName(), "JSONException");
    }

    return result;
  }

  @Override
  public JSONObject getModelData() {
    JSONObject result = new JSONObject();

    try {
      // With a null name, put throws JSONException, which is logged, and an empty object is
      // returned; a null expression also leaves the object empty, since put removes the key.
      result.put(name, expression);
    } catch (JSONException e) {
      Logger.error(PropertyChange.class.getName(), "JSONException");
    }
    return result;
  }

  public String getExpression() {
    return expression;
  }

  public void setExpression(String expression) {
    this.expression = expression;
  }

  /**
   * Reads name then expression, the order writeToParcel uses.
   */
  private PropertyChange(Parcel in) {
    this.name = in.readString();
    this.expression = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.name);
    dest.writeString(this.expression);
  }
}
