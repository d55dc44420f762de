/*
 * A market app's ID, name, icon, brief, image abstract, status and plug-in list, made Parcelable
 * for Intents. writeToParcel and createFromParcel walk the fields in the same order. The icon is
 * written as a generic value, and the plug-in list is written with writeList and read back with
 * readArrayList. Changing a field means changing both methods together.
 */
package com.huawei.netopen.common.entity;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * An app of the market with its plug-ins and state (passed in Intents as "app").
 */
public class AppItem implements Parcelable {

    private String appID;

    private String appName;

    /**
     * The icon bitmap itself travels in the parcel, so a large icon makes the Intent bigger.
     */
    private Bitmap appIcon;

    private String appBrief;

    private String imageAbstract;

    private int appStatus;

    private List<PluginListItem> pluginList;

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Bitmap getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Bitmap appIcon) {
        this.appIcon = appIcon;
    }

    public String getAppBrief() {
        return appBrief;
    }

    public void setAppBrief(String appBrief) {
        this.appBrief = appBrief;
    }

    public String getImageAbstract() {
        return imageAbstract;
    }

    public void setImageAbstract(String imageAbstract) {
        this.imageAbstract = imageAbstract;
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
        dest.writeString(appID);
        dest.writeString(appName);
        // writeValue records the value's type before the bitmap, and takes null, so an app with no
        // icon still round-trips.
        dest.writeValue(appIcon);
        dest.writeString(appBrief);
        dest.writeString(imageAbstract);
        dest.writeInt(appStatus);
        // writeList writes the size and then each element through writeValue; a null list is
        // written as a null marker.
        dest.writeList(pluginList);
    }

    public static final Parcelable.Creator<AppItem> CREATOR = new Parcelable.Creator<AppItem>() {
        @Override
        public AppItem createFromParcel(Parcel in) {
            AppItem item = new AppItem();
            item.appID = in.readString();
            item.appName = in.readString();
            // The class loader is needed to rebuild the typed value that writeValue wrote; the
            // cast matches the Bitmap written above.
            item.appIcon = (Bitmap) in.readValue(AppItem.class.getClassLoader());
            item.appBrief = in.readString();
            item.imageAbstract = in.readString();
            item.appStatus = in.readInt();
            // Returns a new ArrayList, or null if null was written; the elements are rebuilt with
            // AppItem's class loader.
            item.pluginList = in.readArrayList(AppItem.class.getClassLoader());
            return item;
        }

        @Override
        public AppItem[] newArray(int size) {
            return new AppItem[size];
        }
    };
}
