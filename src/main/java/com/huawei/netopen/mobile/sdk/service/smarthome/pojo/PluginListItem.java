/*
 * Describes one plugin or app entry and moves it through Android parcels and Java serialization.
 * CREATOR and writeToParcel share one field order: catalog type, icon, app name, image, plugin
 * name, symbolic name, update flag, new version, four ints, plugin type, native type, download
 * URL, download flag and plugin state. getmImageView turns the Base64 image string into a reduced
 * bitmap on demand. Several setters are aliases that write the same field under another name.
 */
package com.huawei.netopen.mobile.sdk.service.smarthome.pojo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.netopen.common.util.Base64;
import com.huawei.netopen.common.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * Plugin or app entry. The parcel layout is: a string, then the icon bitmap (or null) written by
 * writeValue, then strings and ints in a fixed order. CREATOR reads them back in
 * exactly that order, so both must change together.
 */
public class PluginListItem implements Parcelable, Serializable{
    private String cataLogType;


    /**
     * Marked transient, so Java serialization skips the bitmap and a deserialized item has a null
     * icon; parcels still carry it through writeValue.
     */
    private transient Bitmap appIcon = null;
    private String appName;


    private String pluginImg;

    private String pluginName;

    private String symbolicName;

    /**
     * Stored in the parcel as an int, 1 or 0, and any non-zero int reads back as true.
     */
    private boolean needUpdate = false;

    private String newVersion;//应用需要升级的目标版本

    /**
     * isInstalled, installState, isFree and isPlugin travel as raw ints with no mapping or range
     * check, so whatever number is set is restored unchanged.
     */
    private int isInstalled = 0;

    private int installState = 0;//安装状态

    private int isFree = 0;//是否收费
    private int isPlugin = 0;//是应用还是插件
    //区分原生还是第三方应用
    private String pluginType;

    //原生应用下载方式
    private String nativeType;

    //url下载地址
    private String downloadUrl;

    //原生应用才使用的下载标识
    private boolean nativePluginDownloadFlag=false;

    //插件或应用是否启用
    private String ontPluginState=null;

    /**
     * ontPluginState is the last value in the parcel, so a new trailing field can be appended
     * after it in both methods without disturbing the earlier reads.
     */
    public String getOntPluginState() {
        return ontPluginState;
    }

    public void setOntPluginState(String ontPluginState) {
        this.ontPluginState = ontPluginState;
    }

    public boolean isNativePluginDownloadFlag() {
        return nativePluginDownloadFlag;
    }

    public void setNativePluginDownloadFlag(boolean nativePluginDownloadFlag) {
        this.nativePluginDownloadFlag = nativePluginDownloadFlag;
    }


    /**
     * Fields keep their declared defaults: zeros, false and nulls.
     */
    public PluginListItem()
    {
        super();
    }

    /**
     * Tag passed to Logger when image decoding fails.
     */
    private static final String TAG = PluginListItem.class.getName();

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads with the same primitive calls that writeToParcel used. Both boolean flags travel as
     * ints, so each readInt here must stay paired with the writeInt there.
     */
    public static final Creator<PluginListItem> CREATOR = new Creator<PluginListItem>()
    {

        @Override
        public PluginListItem createFromParcel(Parcel source)
        {
            PluginListItem pluginListItem =new PluginListItem();
            pluginListItem.setCataLogType(source.readString());
            // readValue pairs with writeValue, so an item without an icon reads back with a null
            // icon and the later fields still line up.
            pluginListItem.setAppIcon((Bitmap) source.readValue(Bitmap.class.getClassLoader()));
            pluginListItem.setAppName(source.readString());
            pluginListItem.setPluginImg(source.readString());
            pluginListItem.setPluginName(source.readString());
            pluginListItem.setSymbolicName(source.readString());
            // Non-zero means true; writeToParcel only ever writes 1 or 0 here.
            pluginListItem.setNeedUpdate(source.readInt() != 0);
            pluginListItem.setNewVersion(source.readString());
            pluginListItem.setIsInstalled(source.readInt());
            pluginListItem.setInstallState(source.readInt());
            pluginListItem.setIsFree(source.readInt());
            pluginListItem.setIsPlugin(source.readInt());
            pluginListItem.setPluginType(source.readString());
            pluginListItem.setNativeType(source.readString());
            pluginListItem.setDownloadURL(source.readString());
            pluginListItem.setNativePluginDownloadFlag(source.readInt()!= 0);
            pluginListItem.setOntPluginState(source.readString());
            return pluginListItem;
        }

        @Override
        public PluginListItem[] newArray(int size)
        {
            return new PluginListItem[size];
        }
    };

    @Override
    public String toString() {
        return "";
    }


    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.cataLogType);

        // writeValue also accepts a null appIcon. CREATOR reads it back with readValue at this same
        // position.
        dest.writeValue(appIcon);

        dest.writeString(this.appName);

        dest.writeString(this.pluginImg);
        dest.writeString(this.pluginName);
        dest.writeString(this.symbolicName);
        dest.writeInt(this.needUpdate ? 1:0);
        dest.writeString(this.newVersion);
        dest.writeInt(this.isInstalled);
        dest.writeInt(this.installState);
        dest.writeInt(this.isFree);
        dest.writeInt(this.isPlugin);

        dest.writeString(this.pluginType);
        dest.writeString(this.nativeType);//原生应用下载方式
        dest.writeString(this.downloadUrl);//原生应用url下载
        dest.writeInt(this.nativePluginDownloadFlag?1:0);//原生应用下载标识
        dest.writeString(this.ontPluginState);
    }

    /**
     * Decodes pluginImg, a Base64 string, into a new bitmap on every call; nothing is cached.
     * inSampleSize 2 halves each dimension, so a 200x100 image becomes 100x50, a quarter of the
     * pixels. RGB_565 uses 2 bytes per pixel instead of 4, so that image takes 10,000 bytes rather
     * than 80,000. An IOException is logged under TAG and yields null, and BitmapFactory also
     * returns null when the bytes are not a decodable image.
     */
    public Bitmap getmImageView() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;

            // 从Base64字符串解码图片
            InputStream is = new ByteArrayInputStream(Base64.decode(pluginImg));
            // 创建真实的图片
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();
            return bitmap;
        } catch (IOException e) {
            Logger.error(TAG, "", e);
        }
        return null;
    }

    /**
     * Alias setter: stores the string in pluginImg, the same field that setPluginImg writes and
     * getmImageView decodes.
     */
    public void setmImageView(String imageView) {
        this.pluginImg = imageView;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }


    /**
     * Alias getter for pluginName, identical to getPluginName.
     */
    public String getmTextView() {
        return pluginName;
    }

    public void setPluginImg(String pluginImg) {
        this.pluginImg = pluginImg;
    }

    public String getPluginName() {
        return pluginName;
    }

    public int getIsInstalled() {
        return isInstalled;
    }

    public void setIsInstalled(int isInstalled) {
        this.isInstalled = isInstalled;
    }

    /**
     * Alias setter for pluginName; whichever of this or setPluginName runs last wins.
     */
    public void setmTextView(String mTextView) {
        this.pluginName = mTextView;
    }

    public String getSymbolicName() {
        return symbolicName;
    }

    public void setSymbolicName(String symbolicName) {
        this.symbolicName = symbolicName;
    }

    public int getIsPlugin() {
        return isPlugin;
    }

    public void setIsPlugin(int isPlugin) {
        this.isPlugin = isPlugin;
    }

    /**
     * Returns installState, the same field set by setState and setInstallState.
     */
    public int getState() {
        return installState;
    }

    /**
     * Same effect as setInstallState; both overwrite installState.
     */
    public void setState(int state) {
        this.installState = state;
    }

    public void setInstallState(int state) {
        this.installState = state;
    }

    public int getIsFree() {
        return isFree;
    }

    public void setIsFree(int isFree) {
        this.isFree = isFree;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    /**
     * Sets the flag and the target version together, whereas the one-argument overload leaves
     * newVersion untouched.
     */
    public void setNeedUpdate(boolean needUpdate,String pVersion) {
        this.needUpdate = needUpdate;
        this.newVersion=pVersion;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public String getNewVersion(){
        return this.newVersion;
    }

    public void setNewVersion(String version){
        this.newVersion=version;
    }

    public String getPluginType() {
        return pluginType;
    }

    public void setPluginType(String pluginType) {
        this.pluginType = pluginType;
    }

    public String getNativeType() {
        return nativeType;
    }

    public void setNativeType(String nativeType) {
        this.nativeType = nativeType;
    }

    public String getDownloadURL() {
        return downloadUrl;
    }

    public void setDownloadURL(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getCataLogType() {
        return cataLogType;
    }

    public void setCataLogType(String cataLogType) {
        this.cataLogType = cataLogType;
    }

    /**
     * Returns null after Java deserialization because the field is transient, and also when no
     * icon was set or parcelled.
     */
    public Bitmap getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Bitmap appIcon) {
        this.appIcon = appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
