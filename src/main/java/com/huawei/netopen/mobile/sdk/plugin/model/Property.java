/*
 * Describes a single named value with a title, type, bounds, unit, free-form extension map and a
 * list of enum options, and is both Parcelable and Serializable. getMetadata emits only the
 * extension entries plus "value"; the other fields leave the object only through getters or the
 * Parcel.
 */
package com.huawei.netopen.mobile.sdk.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.netopen.common.util.Logger;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Property implements Parcelable, IMetadata, Serializable {

	private String name;

	private String title;

	/**
	 * Type and value start as empty strings rather than null, so a property built by name alone
	 * still reports "value":"" in its metadata.
	 */
	private String type = "";

	private String value = "";

	private String min;

	private String max;

	/**
	 * May stay null; getMetadata checks for that before copying entries.
	 */
	private Map<String, String> extend;

	private List<PropertyEnum> enumList;

	private static final String className = Property.class.getName();
	/**
	 * 单位
	 */
	private String unit;

	public static final Parcelable.Creator<Property> CREATOR = new Parcelable.Creator<Property>() {

		@Override
		public Property createFromParcel(Parcel source) {
			return new Property(source);
		}

		@Override
		public Property[] newArray(int size) {
			return new Property[size];
		}
	};

	/**
	 * Field order must match writeToParcel exactly: name, title, value, type, min, max, unit,
	 * extend, enumList.
	 */
	private Property(Parcel in) {
		this.name = in.readString();
		this.title = in.readString();
		this.value = in.readString();
		this.type = in.readString();
		this.min = in.readString();
		this.max = in.readString();
		this.unit = in.readString();
		// Map's class loader is passed for the extension map, whose values are strings.
		this.extend = in.readHashMap(Map.class.getClassLoader());
		// Enum options come back as a plain ArrayList built with PropertyEnum's class loader.
		this.enumList = in.readArrayList(PropertyEnum.class.getClassLoader());
	}

	public Property(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public String getMax() {
		return max;
	}

	public void setMax(String max) {
		this.max = max;
	}

	public Map<String, String> getExtend() {
		return extend;
	}

	public void setExtend(Map<String, String> extend) {
		this.extend = extend;
	}

	public List<PropertyEnum> getEnumList() {
		return enumList;
	}

	public void setEnumList(List<PropertyEnum> enumList) {
		this.enumList = enumList;
	}

	@Override
	public JSONObject getMetadata() {
		JSONObject result = new JSONObject();

		if (extend != null) {
			try {
				// Extension entries are copied first, so an extension key named "value" is
				// overwritten by the real value below; the single try around the loop means one
				// JSONException stops copying the remaining entries.
				for (String key : extend.keySet()) {
					result.put(key, extend.get(key));
				}
			} catch (JSONException e) {
				Logger.error(className, "getMetadata JSONException", e);
			}
		}
		// A value set to null through setValue leaves "value" out entirely.
		if (value != null)
			try {
				result.put("value", value);
			} catch (JSONException e) {
				Logger.error(className, "getMetadata JSONException 2", e);
			}

		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.title);
		dest.writeString(this.value);
		dest.writeString(this.type);
		dest.writeString(this.min);
		dest.writeString(this.max);
		dest.writeString(this.unit);
		dest.writeMap(this.extend);
		dest.writeList(this.enumList);
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

}
