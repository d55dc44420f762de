/*
 * Mutable holder for one application entry: name, id, title, an image reference as a String and an
 * installed flag, with plain getters and setters.
 */
package com.huawei.netopen.mobile.sdk.service.app.pojo;

/**
 * One application of the market list (queryAllAppList).
 */
public class AppInfo {
    private String name;

    private String appId;

    /**
     * A String, not the decoded Bitmap that AppImageInfo carries.
     */
    private String image;

    private String title;

    /**
     * False until setInstallStatus(true) is called.
     */
    private boolean installStatus;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isInstallStatus() {
        return installStatus;
    }

    public void setInstallStatus(boolean installStatus) {
        this.installStatus = installStatus;
    }
}
