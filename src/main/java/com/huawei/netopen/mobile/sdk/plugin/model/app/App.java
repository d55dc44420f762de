/*
 * Describes a plugin application by name, title, icon, entry and extension point, and converts it
 * two ways: to a JSON object through getMetadata and to and from an Android parcel. The JSON and
 * the parcel carry the same five string fields, but in different orders, so each form has to be
 * read back with its own order.
 */
package com.huawei.netopen.mobile.sdk.plugin.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.mobile.sdk.plugin.model.IMetadata;

import org.json.JSONException;
import org.json.JSONObject;

public class App implements Parcelable, IMetadata {

    private String name;
    private String title;
    private String icon;
    private String entry;
    private String extendsPoint;
    // 应用排序序号（PluginAppsFragment 排序用，不随 Parcel 传递）
    private int appIndex;

    private static final String TAG = App.class.getName();

    public App() {
    }

    /**
     * Returns the sort index, which is 0 in any App rebuilt from a parcel, since only the five
     * strings are written there.
     */
    public int getAppIndex() {
        return appIndex;
    }

    public void setAppIndex(int appIndex) {
        this.appIndex = appIndex;
    }

    @Override
    public JSONObject getMetadata() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", this.name);
            jsonObject.put("title", this.title);
            jsonObject.put("entry", this.entry);
            jsonObject.put("icon", this.icon);
            jsonObject.put("extendsPoint", this.extendsPoint);
        } catch (JSONException e) {
            Logger.error(TAG, "getMetadata has json err", e);
        }
        return jsonObject;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title
     *            the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the entry
     */
    public String getEntry() {
        return entry;
    }

    /**
     * @param entry
     *            the entry to set
     */
    public void setEntry(String entry) {
        this.entry = entry;
    }

    /**
     * @return the icon
     */
    public String getIcon() {
        return icon;
    }

    /**
     * @param icon
     *            the icon to set
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * @return the extendsPoint
     */
    public String getExtendsPoint() {
        return extendsPoint;
    }

    /**
     * @param extendsPoint
     *            the extendsPoint to set
     */
    public void setExtendsPoint(String extendsPoint) {
        this.extendsPoint = extendsPoint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is name, title, icon, entry, extendsPoint, and the private constructor
        // reads in exactly this order; swapping two writes would silently swap, say, icon and
        // entry on the receiving side.
        dest.writeString(this.name);
        dest.writeString(this.title);
        dest.writeString(this.icon);
        dest.writeString(this.entry);
        dest.writeString(this.extendsPoint);

    }

    private App(Parcel in) {
        this.name = in.readString();
        this.title = in.readString();
        this.icon = in.readString();
        this.entry = in.readString();
        this.extendsPoint = in.readString();
    }

    /**
     * Android calls createFromParcel to rebuild an App from the stream written above and newArray
     * to allocate typed arrays for parcelled lists.
     */
    public static final Parcelable.Creator<App> CREATOR = new Parcelable.Creator<App>() {

        @Override
        public App createFromParcel(Parcel source) {
            return new App(source);
        }

        @Override
        public App[] newArray(int size) {
            return new App[size];
        }
    };

}
