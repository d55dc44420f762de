/*
 * A mutable holder for one page's settings: its index, an auto-find flag, a plug-in item, a name,
 * a selected image and an entry string. Each field has a plain getter and setter with no checks.
 */
package com.huawei.netopen.smarthome.smartdevice;

import android.graphics.Bitmap;

import com.huawei.netopen.common.entity.PluginItem;

public class FindDevicePage {

    /**
     * Until the setters run, the index reads 0, the flag false, and the object fields null.
     */
    private int pageIndex;

    private boolean autoFind;

    private PluginItem pluginItem;

    private String name;

    /**
     * The Bitmap is held by reference, so changes made to it elsewhere show through the getter.
     */
    private Bitmap selectedImage;

    private String pageEntry;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pIndex) {
        this.pageIndex = pIndex;
    }

    public boolean isAutoFind() {
        return autoFind;
    }

    public void setAutoFind(boolean aFind) {
        this.autoFind = aFind;
    }

    public PluginItem getPluginItem() {
        return pluginItem;
    }

    public void setPluginItem(PluginItem pItem) {
        this.pluginItem = pItem;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelectedImage(Bitmap selectedImage) {
        this.selectedImage = selectedImage;
    }

    public Bitmap getSelectedImage() {
        return selectedImage;
    }

    public String getPageEntry() {
        return pageEntry;
    }

    public void setPageEntry(String pageEntry) {
        this.pageEntry = pageEntry;
    }

}
