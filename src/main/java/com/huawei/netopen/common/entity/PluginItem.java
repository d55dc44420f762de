/*
 * Collects what is known about one installed plug-in: a display name, its parsed AppConfig, its
 * folder path, an icon Bitmap, a type string and a package name, each filled through setters.
 */
package com.huawei.netopen.common.entity;

import android.graphics.Bitmap;

/**
 * An installed plug-in app: its parsed configuration, folder, icon and type.
 */
public class PluginItem {

    private String name;

    private AppConfig config;

    private String path;

    /**
     * Holds the Bitmap reference itself, so the bitmap stays in memory as long as this item is
     * reachable.
     */
    private Bitmap icon;

    private String type;

    /**
     * Write-only here: there is no getter, so the value set cannot be read back through this
     * class.
     */
    private String packageName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AppConfig getConfig() {
        return config;
    }

    public void setConfig(AppConfig config) {
        this.config = config;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
