/*
 * Pairs an application id with a decoded Bitmap and an MD5 string for that image. The setters
 * store each value as given, with no checks.
 */
package com.huawei.netopen.mobile.sdk.service.app.pojo;

import android.graphics.Bitmap;

/**
 * The image of one application (queryAppImageList).
 */
public class AppImageInfo {
    private String appId;

    private String imageMd5;

    /**
     * Holds pixels in memory, unlike AppInfo's String image.
     */
    private Bitmap image;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getImageMd5() {
        return imageMd5;
    }

    public void setImageMd5(String imageMd5) {
        this.imageMd5 = imageMd5;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}
