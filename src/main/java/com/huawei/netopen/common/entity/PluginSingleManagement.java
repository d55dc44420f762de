/*
 * Caches the plugin list from PluginManagement in a static field, so the disk scan runs only while
 * the cache is null or empty.
 */
package com.huawei.netopen.common.entity;

import java.util.List;

public final class PluginSingleManagement {
    private static PluginSingleManagement instance;
    
    private static List<PluginItem> pluginList;
    
    /**
     * 获取实例
     */
    public static synchronized PluginSingleManagement getInstance() {
        if (instance == null) {
            instance = new PluginSingleManagement();
        }
        return instance;
    }
    
    /**
     * 查找插件
     * @param pPath 插件路径
     * @return 插件列表
     */
    public List<PluginItem> findPluginsInSingleMode(String pPath) {
        return getPluginsInCatch(pPath);
    }
    
    private List<PluginItem> getPluginsInCatch(String pPath) {
        // After a non-empty result is cached, later calls return it whatever pPath is given; an
        // empty scan result is re-scanned on the next call.
        if (getPluginList() == null || getPluginList().isEmpty()) {
            setPluginList(PluginManagement.getInstance().findPlugins(pPath));
        }
        return getPluginList();
    }
    
    private static List<PluginItem> getPluginList() {
        return pluginList;
    }
    
    private static void setPluginList(List<PluginItem> pPluginList) {
        PluginSingleManagement.pluginList = pPluginList;
    }
}
