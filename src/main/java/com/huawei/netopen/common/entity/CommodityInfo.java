/*
 * A market smart-home product: type, name, icon bitmap, icon abstract, identity name, manufacturer
 * and URL. Besides the plain getters and setters, a one-argument constructor builds a list section
 * title that carries only its type.
 */
package com.huawei.netopen.common.entity;

import android.graphics.Bitmap;

/**
 * A smart-home product of the market.
 */
public class CommodityInfo {

    private String commodityType;

    private String commodityName;

    /**
     * Holds the decoded bitmap itself, not a path or URL.
     */
    private Bitmap icon;

    private String iconAbstract;

    private String identityName;

    private String manifacture;

    private String url;

    /**
     * Leaves every field null, to be filled through setters.
     */
    public CommodityInfo() {
    }

    /**
     * A section title of the product list: only the type is set.
     */
    public CommodityInfo(String commodityType) {
        // Name, icon and the other fields stay null on a section title.
        this.commodityType = commodityType;
    }

    public String getCommodityType() {
        return commodityType;
    }

    public void setCommodityType(String commodityType) {
        this.commodityType = commodityType;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public void setCommodityName(String commodityName) {
        this.commodityName = commodityName;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public void setIconAbstract(String iconAbstract) {
        this.iconAbstract = iconAbstract;
    }

    public String getIdentityName() {
        return identityName;
    }

    public void setIdentityName(String identityName) {
        this.identityName = identityName;
    }

    public String getManifacture() {
        return manifacture;
    }

    public void setManifacture(String manifacture) {
        this.manifacture = manifacture;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
