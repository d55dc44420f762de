/*
 * Holds the icon and entry strings that describe how a device is shown. getMetadata exposes five
 * of them as a JSON object, and all seven travel across Android processes as a Parcelable. Fields
 * start null and are filled only through the setters or the Parcel constructor. The write order
 * and the read order must stay in step.
 */
package com.huawei.netopen.common.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.mobile.sdk.plugin.model.IMetadata;

import org.json.JSONException;
import org.json.JSONObject;

public class EntryView implements IMetadata, Parcelable {
    private static final String TAG = EntryView.class.getName();

    private String icon;

    private String iconOffline;

    private String deviceStatusEntry;

    private String deviceControlEntry;

    private String deviceGuideEntry;

    private String deviceStatusInfo;

    private String deviceStatusInfoResource;

    public EntryView() {
    }

    /**
     * Keys use hyphenated names that differ from the field names, and deviceStatusInfo and
     * deviceStatusInfoResource are left out of the JSON. With Android's JSONObject, putting a null
     * value removes the key, so unset fields simply do not appear.
     */
    @Override
    public JSONObject getMetadata() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("icon", icon);
            jsonObject.put("icon-offline", iconOffline);
            jsonObject.put("device-status-entry", deviceStatusEntry);
            jsonObject.put("device-control-entry", deviceControlEntry);
            jsonObject.put("device-guide-entry", deviceGuideEntry);
        } catch (JSONException e) {
            // A failed put is logged and the partly built object is still returned; the exception
            // does not propagate.
            Logger.error(TAG, "getMetadata has json err", e);
        }
        return jsonObject;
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
     * Reads the seven strings in exactly the order writeToParcel writes them. A swapped pair would
     * silently put each value in the other's field.
     */
    private EntryView(Parcel in) {
        icon = in.readString();
        iconOffline = in.readString();
        deviceStatusEntry = in.readString();
        deviceControlEntry = in.readString();
        deviceGuideEntry = in.readString();
        deviceStatusInfo = in.readString();
        deviceStatusInfoResource = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are written as such and read back as null, so unset fields survive the
        // round trip.
        dest.writeString(icon);
        dest.writeString(iconOffline);
        dest.writeString(deviceStatusEntry);
        dest.writeString(deviceControlEntry);
        dest.writeString(deviceGuideEntry);
        dest.writeString(deviceStatusInfo);
        dest.writeString(deviceStatusInfoResource);
    }

    /**
     * Required by the Parcelable contract: the platform uses it to rebuild instances from a Parcel
     * and to size typed arrays.
     */
    public static final Creator<EntryView> CREATOR = new Creator<EntryView>() {
        @Override
        public EntryView createFromParcel(Parcel in) {
            return new EntryView(in);
        }

        @Override
        public EntryView[] newArray(int size) {
            return new EntryView[size];
        }
    };

    @Override
    public int describeContents() {
        // Only strings are written and no file descriptors, so no content flags are reported.
        return 0;
    }
}
