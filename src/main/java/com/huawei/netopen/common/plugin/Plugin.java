/*
 * Mutable record of one installed plugin: its symbolic name, directory path, version string and
 * the parsed Apps and Products models. It has only plain getters and setters with no checks, so
 * each field stays null until its setter runs.
 */
package com.huawei.netopen.common.plugin;

import com.huawei.netopen.common.plugin.model.app.Apps;
import com.huawei.netopen.common.plugin.model.product.Products;

/**
 * 描述插件基础信息类（PluginManager 读出的 apps.xml、products.xml 与插件目录）
 */
public class Plugin {

    private String symbolicName;

    /**
     * Location of the plugin directory as a string path; nothing here checks that it exists.
     */
    private String pluginPath;

    //apps配置项
    private Apps apps;
    //products 配置项
    private Products products;
    //版本号
    private String pluginVersion;

    public Apps getApps() {
        return apps;
    }

    public void setApps(Apps apps) {
        this.apps = apps;
    }

    public Products getProducts() {
        return products;
    }

    public void setProducts(Products products) {
        this.products = products;
    }

    public String getPluginPath() {
        return pluginPath;
    }

    public void setPluginPath(String pluginPath) {
        this.pluginPath = pluginPath;
    }

    public String getSymbolicName() {
        return symbolicName;
    }

    public void setSymbolicName(String symbolicName) {
        this.symbolicName = symbolicName;
    }

    public String getPluginVersion() {
        return pluginVersion;
    }

    public void setPluginVersion(String pluginVersion) {
        this.pluginVersion = pluginVersion;
    }
}
