/*
 * Holds the fields of one app or plugin entry and exposes them through getters and setters. The
 * icon travels as a base64 string in pluginImg and is decoded into a Bitmap anew on each
 * getmImageView call, while the separate icon field holds a Bitmap that callers set directly. Some
 * accessor pairs share one field: setmImageView and setPluginImg both write pluginImg, and
 * getmTextView and setmTextView read and write pluginName. setNeedUpdate stores the update flag
 * and the new version together.
 */
package com.huawei.netopen.ont.ontapps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class OntAppsInfo {
    private static final long serialVersionUID = 5805574648076667828L;

    // App名字
    private String appName;

    // App简介图标，base64字符串
    private String pluginImg;

    // App插件名字
    private String pluginName;

    // App唯一标识
    private String symbolicName;

    // App是否安装
    private int isInstalled = 0;

    // App图标
    private Bitmap icon;

    // 是否需要更新
    private boolean needUpdate = false;

    // App是否免费
    private int isFree = 0;

    /**
     * Read and written only through getState and setState, whose names differ from the field's.
     */
    private int installState = 0;

    // App的类型，即是应用还是插件
    private int isPlugin = 0;

    // App插件的类型
    private String pluginType;

    // App新版本
    private String newVersion;

    // App下载路径
    private String downloadURL;
    
    /**
     * Decodes pluginImg on every call, so each call pays for a base64 decode and an image decode.
     * An inSampleSize of 2 halves both width and height, so a 200x100 image comes back as 100x50.
     * RGB_565 stores 2 bytes per pixel and keeps no alpha. Returns null when decoding yields no
     * image or an IOException is caught.
     */
    public Bitmap getmImageView() {
        Bitmap bmp = null;
        try {
            BitmapFactory.Options ops = new BitmapFactory.Options();
            ops.inSampleSize = 2;
            ops.inPreferredConfig = Bitmap.Config.RGB_565;
            ops.inPurgeable = true;
            ops.inInputShareable = true;
            InputStream in = new ByteArrayInputStream(Base64.decode(pluginImg));
            bmp = BitmapFactory.decodeStream(in, null, ops);
            in.close();
        }
        catch (IOException e) {
            Logger.error("IOException", "", e);
        }
        return bmp;
    }

    /**
     * Writes the same field as setPluginImg, so the last call of either one wins.
     */
    public void setmImageView(String mImageView) {
        this.pluginImg = mImageView;
    }

    public void setPluginImg(String pluginImg) {
        this.pluginImg = pluginImg;
    }

    public String getPluginName() {
        return pluginName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    /**
     * Returns pluginName, the same value as getPluginName.
     */
    public String getmTextView() {
        return pluginName;
    }

    public void setmTextView(String mTextView) {
        this.pluginName = mTextView;
    }

    public String getSymbolicName() {
        return symbolicName;
    }

    public void setSymbolicName(String symbolicName) {
        this.symbolicName = symbolicName;
    }

    public int getIsInstalled() {
        return isInstalled;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setIsInstalled(int ifIsInstalled) {
        this.isInstalled = ifIsInstalled;
    }

    public int getIsPlugin() {
        return isPlugin;
    }

    public void setIsPlugin(int isPlugin) {
        this.isPlugin = isPlugin;
    }

    public int getState() {
        return installState;
    }

    public void setState(int installState) {
        this.installState = installState;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    /**
     * Sets the flag and the version in one call; setNewVersion alone leaves needUpdate as it was.
     */
    public void setNeedUpdate(boolean isNeedUpdate, String newVersion) {
        this.needUpdate = isNeedUpdate;
        this.newVersion = newVersion;
    }

    public int getIsFree() {
        return isFree;
    }

    public void setIsFree(int isFree) {
        this.isFree = isFree;
    }

    public String getNewVersion() {
        return newVersion;
    }

    /**
     * Changes only the version text and leaves needUpdate untouched.
     */
    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public void setPluginType(String pluginType) {
        this.pluginType = pluginType;
    }

    public String getPluginType() {
        return pluginType;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    @Override
    public String toString() {
        return "";
    }
}
