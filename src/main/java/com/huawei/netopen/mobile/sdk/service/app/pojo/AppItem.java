/*
 * Mutable holder for an application id, an int status and a list of PluginListItem entries, which
 * can be written to and read from a Parcel. writeToParcel writes id, status and list in that
 * order, and CREATOR reads them back in the same order. Any new field must therefore be added at
 * the same position in both.
 */
package com.huawei.netopen.mobile.sdk.service.app.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.PluginListItem;

import java.util.List;

/**
 * A market application with the plugins to upgrade. It travels inside UpgradeModel's parcel.
 */
public class AppItem implements Parcelable {
    private String appId;

    private int appStatus;

    private List<PluginListItem> pluginList;

    public static final Creator<AppItem> CREATOR = new Creator<AppItem>() {
        @Override
        public AppItem createFromParcel(Parcel source) {
            // Built through setters, so the read order must match writeToParcel. A null list
            // written by writeTypedList comes back as null from createTypedArrayList.
            AppItem item = new AppItem();
            item.setAppId(source.readString());
            item.setAppStatus(source.readInt());
            item.setPluginList(source.createTypedArrayList(PluginListItem.CREATOR));
            return item;
        }

        @Override
        public AppItem[] newArray(int size) {
            return new AppItem[size];
        }
    };

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }

    public List<PluginListItem> getPluginList() {
        return pluginList;
    }

    public void setPluginList(List<PluginListItem> pluginList) {
        this.pluginList = pluginList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appId);
        dest.writeInt(appStatus);
        dest.writeTypedList(pluginList);
    }
}
