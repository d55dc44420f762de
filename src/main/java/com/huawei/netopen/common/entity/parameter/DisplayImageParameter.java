/*
 * Bundles one image request for a loader: the address, an int for how the address is requested,
 * extra string parameters, an int fetch type and the ImageView to show the result in. Values pass
 * through unchanged.
 */
package com.huawei.netopen.common.entity.parameter;

import android.widget.ImageView;

import java.util.Map;

/**
 * What AsyncBitmapLoader shows: the image address, how it is fetched, and the view.
 */
public class DisplayImageParameter {

    private String url;

    private int urlMethod;

    /**
     * The map is kept by reference, not copied, so later changes the caller makes are seen by
     * whoever calls getParams.
     */
    private Map<String, String> params;

    private int getType;

    /**
     * Holds the view reference, so this object keeps the view reachable while it lives.
     */
    private ImageView imageView;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getUrlMethod() {
        return urlMethod;
    }

    public void setUrlMethod(int urlMethod) {
        this.urlMethod = urlMethod;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public int getGetType() {
        return getType;
    }

    public void setGetType(int getType) {
        this.getType = getType;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }
}
