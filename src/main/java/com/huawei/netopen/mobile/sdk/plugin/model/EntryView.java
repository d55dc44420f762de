/*
 * Holds seven optional strings naming icons and entry points, and renders five of them as JSON
 * metadata under hyphenated keys such as "icon-offline". All seven travel through the Parcel in
 * the order icon, iconOffline, deviceStatusEntry, deviceControlEntry, deviceGuideEntry,
 * deviceStatusInfo, deviceStatusInfoResource.
 */
package com.huawei.netopen.mobile.sdk.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.netopen.common.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class EntryView implements Parcelable, IMetadata {
	private String icon;

	private String iconOffline;

	private String deviceControlEntry;

	private String deviceGuideEntry;

	private String deviceStatusEntry;
	
	/**
	 * Not written by getMetadata; like deviceStatusInfoResource, it leaves the object only through
	 * its getter and the Parcel.
	 */
	private String deviceStatusInfo;
	
	private String deviceStatusInfoResource;

	private static final String className = EntryView.class.getName();

	public EntryView() {
		super();
	}

	public static final Parcelable.Creator<EntryView> CREATOR = new Parcelable.Creator<EntryView>() {

		@Override
		public EntryView createFromParcel(Parcel source) {
			return new EntryView(source);
		}

		@Override
		public EntryView[] newArray(int size) {
			return new EntryView[size];
		}
	};

	@Override
	public JSONObject getMetadata() {
		// JSONObject.put with a null value removes the key, so fields left unset are absent from
		// the result rather than appearing as null.
		JSONObject result = new JSONObject();

		try {
			result.put("icon", icon);
			// Keys are hyphenated although the fields are camel case; readers of this metadata
			// must use these spellings.
			result.put("icon-offline", iconOffline);
			result.put("device-status-entry", deviceStatusEntry);
			result.put("device-control-entry", deviceControlEntry);
			result.put("device-guide-entry", deviceGuideEntry);
		} catch (JSONException e) {
			Logger.error(className, "getMetadata has json err", e);
		}

		return result;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIconOffline() {
		return iconOffline;
	}

	public void setIconOffline(String iconOffline) {
		this.iconOffline = iconOffline;
	}

	public String getDeviceStatusEntry() {
		return deviceStatusEntry;
	}

	public void setDeviceStatusEntry(String deviceStatusEntry) {
		this.deviceStatusEntry = deviceStatusEntry;
	}

	public String getDeviceControlEntry() {
		return deviceControlEntry;
	}

	public void setDeviceControlEntry(String deviceControlEntry) {
		this.deviceControlEntry = deviceControlEntry;
	}

	public String getDeviceGuideEntry() {
		return deviceGuideEntry;
	}

	public void setDeviceGuideEntry(String deviceGuideEntry) {
		this.deviceGuideEntry = deviceGuideEntry;
	}
	
	public String getDeviceStatusInfo() {
		return deviceStatusInfo;
	}

	public void setDeviceStatusInfo(String deviceStatusInfo) {
		this.deviceStatusInfo = deviceStatusInfo;
	}

	public String getDeviceStatusInfoResource() {
		return deviceStatusInfoResource;
	}

	public void setDeviceStatusInfoResource(String deviceStatusInfoResource) {
		this.deviceStatusInfoResource = deviceStatusInfoResource;
	}

	/**
	 * Must read in the order writeToParcel writes; the status entry comes before the control entry
	 * here, unlike the field declarations, so both methods must change together.
	 */
	private EntryView(Parcel in) {
		this.icon = in.readString();
		this.iconOffline = in.readString();
		this.deviceStatusEntry = in.readString();
		this.deviceControlEntry = in.readString();
		this.deviceGuideEntry = in.readString();
		this.deviceStatusInfo = in.readString();
		this.deviceStatusInfoResource =in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.icon);
		dest.writeString(this.iconOffline);
		dest.writeString(this.deviceStatusEntry);
		dest.writeString(this.deviceControlEntry);
		dest.writeString(this.deviceGuideEntry);
		dest.writeString(this.deviceStatusInfo);
		dest.writeString(this.deviceStatusInfoResource);
	}
}
