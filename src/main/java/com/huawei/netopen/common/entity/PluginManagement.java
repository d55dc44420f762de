/*
 * Finds the plugins installed on local storage and builds PluginItem objects from their XML
 * descriptors and icon images. It works through one lazily created instance bound to the
 * application context. getDiskDir roots every lookup at a per-family folder, and findPlugins walks
 * each plugin folder's app.xml and then each listed app's Manifest.xml through XmlParse. It
 * decodes each icon into a Bitmap and also appends the Bitmap to bitmapList, which recycleMemory
 * trims when decoding runs out of memory. The path helpers use external storage only when it is
 * mounted and not removable, and otherwise use internal storage.
 */
package com.huawei.netopen.common.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class PluginManagement {
    
    /**
     * log tag
     */
    private static final String TAG = PluginManagement.class.getName();
    
    public static final String SMART_HOME_PATH = "smarthome";
    
    /**
     * 插件路径
     */
    public static final String ROOT_PATH = "plugins";
    
    /**
     * Descriptor read from each app root listed in app.xml; apps whose root lacks it are skipped.
     */
    public static final String MANIFESTCONFIG = "Manifest.xml";
    
    /**
     * Descriptor expected in every plugin folder; folders without it produce no PluginItem.
     */
    public static final String APPCONFIG = "app.xml";
    
    /**
     * Suffix added to a plugin folder name to form both its package name and its download file
     * name.
     */
    public static final String TMP_FILE = ".zip";
    
    /**
     * context
     */
    private Context context;
    
    /**
     * Every icon decoded by setIcon, oldest first; recycleMemory removes entries from the front.
     */
    private List<Bitmap> bitmapList;
    
    /**
     * 获取实例
     */
    public static PluginManagement getInstance() {
        // The holder class is initialised on the first call, so the instance and its context are
        // created once and only when first needed.
        return PluginManagementInstance.INSTANCE;
    }
    
    /**
     * 构造函数
     * 
     * @param context
     */
    private PluginManagement(Context context) {
        this.context = context;
        this.bitmapList = new ArrayList<Bitmap>();
    }
    
    /**
     * 获取外存储路径/系统内存路径
     */
    public String getDiskCacheDir() {
        String cachePath;
        // External cache is used only when media is mounted and the storage is built in; a
        // removable or unmounted card falls back to internal cache.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }
    
    /**
     * 插件下载包路径，如 "abc" 得 <files dir>/abc.zip
     */
    public String getDownloadDir(String symbolicName) {
        return context.getFilesDir().getPath() + File.separator + symbolicName + TMP_FILE;
    }
    
    /**
     * 获取外存储路径/系统内存路径
     */
    public String getDiskDir() {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalFilesDir(null).getPath();
        } else {
            cachePath = context.getFilesDir().getPath();
        }
        // The familyID preference picks a per-family subfolder, e.g. familyID "f1" gives <files
        // dir>/plugins/f1.
        cachePath = cachePath + File.separator + ROOT_PATH + File.separator
                + BaseSharedPreferences.getString("familyID");
        return cachePath;
    }
    
    /**
     * 查找插件
     * 
     * @param pPath 插件路径
     * @return 插件列表
     */
    public List<PluginItem> findPlugins(String pPath) {
        List<PluginItem> plugins = new ArrayList<PluginItem>();
        FileInputStream appInputStream = null;
        FileInputStream appConfigStream = null;
        FileInputStream iconStream = null;
        try {
            File root = new File(getDiskDir() + File.separator + pPath);
            String[] array = root.list();
            // root.list() returns null when the path does not exist or is not a directory, so the
            // caller gets an empty list.
            if (null == array) {
                return plugins;
            }
            String iconPath = "";
            for (String filePath : array) {
                PluginItem plugin;
                // Each entry under root is treated as a plugin folder; plain files fail the
                // app.xml check and are skipped.
                String configPath = root.getPath() + File.separator + filePath + File.separator;
                File appXmlFile = new File(configPath + APPCONFIG);
                if (!appXmlFile.exists()) {
                    continue;
                }
                
                appInputStream = new FileInputStream(appXmlFile);
                // One app.xml may list several apps, and each yields its own PluginItem when its
                // Manifest.xml exists.
                List<AppXml> apps = XmlParse.readAppXML(appInputStream);
                for (AppXml appXml : apps) {
                    String appRoot = configPath + appXml.getRoot() + File.separator;
                    File manifestFile = new File(appRoot + MANIFESTCONFIG);
                    
                    if (!manifestFile.exists()) {
                        continue;
                    }

                    appConfigStream = new FileInputStream(manifestFile);
                    AppConfig appConfig = XmlParse.readConfigXML(appConfigStream,
                            appRoot,  Util.getCurrentLanguage(context));

                    appConfig.setAppConfigRootPath(appRoot);

                    plugin = new PluginItem();

                    // icon
                    if (null != appConfig.getIcon()) {
                        // Icon paths from the manifest are relative to the app root; a missing
                        // file is only logged and the item keeps no icon.
                        iconPath = appRoot + appConfig.getIcon();

                        File file = new File(iconPath);
                        if (!file.exists()) {
                            Logger.debug(TAG, "iconPath not exist = " + iconPath);
                        } else {
                            iconStream = new FileInputStream(file);
                            try {
                                setIcon(plugin, iconStream);
                            } catch (OutOfMemoryError e) {
                                Logger.error(TAG, "", e);
                                recycleMemory();
                                iconStream.close();
                                iconStream = new FileInputStream(file);
                                setIcon(plugin, iconStream);
                            }
                        }
                    }

                    plugin.setName(appConfig.getName());
                    plugin.setConfig(appConfig);
                    plugin.setPath(appRoot);
                    plugin.setType(appXml.getType());
                    // Example: folder "abc" gives package name "abc.zip", the same file name
                    // getDownloadDir builds.
                    plugin.setPackageName(filePath + TMP_FILE);
                    appConfigStream.close();
                    if (null != iconStream) {
                        iconStream.close();
                    }
                    plugins.add(plugin);
                }
                appInputStream.close();
            }
            
        } catch (IOException e) {
            Logger.error(TAG, "", e);
        } finally {
            // Streams from the last iteration may still be open here; closing an already closed
            // FileInputStream has no effect.
            if (null != appInputStream) {
                try {
                    appInputStream.close();
                } catch (IOException e) {
                    Logger.error(TAG, "", e);
                }
            }
            if (null != iconStream) {
                try {
                    iconStream.close();
                } catch (IOException e) {
                    Logger.error(TAG, "", e);
                }
            }
            if (null != appConfigStream) {
                try {
                    appConfigStream.close();
                } catch (IOException e) {
                    Logger.error(TAG, "", e);
                }
            }
        }
        return plugins;
    }
    
    private void setIcon(PluginItem plugin, InputStream iconStream) {
        Bitmap icon = BitmapFactory.decodeStream(iconStream);
        plugin.setIcon(icon);
        // Each icon is recorded so that recycleMemory can later drop the older ones.
        bitmapList.add(icon);
    }
    
    private void recycleMemory() {
        int showCount = 10;
        // Removes from the front until 10 remain: with 15 entries i runs from 5 down to 1,
        // removing the five oldest; with 10 or fewer the loop does not run.
        for (int i = bitmapList.size() - showCount; i > 0; i--) {
            Bitmap bm = bitmapList.get(0);
            if (bm != null && !bm.isRecycled()) {
            }
            bitmapList.remove(0);
        }
    }
    
    /**
     * INSTANCE is built during JVM class initialisation on first access, which the JVM performs
     * once and thread-safely, with BaseApplication as the context.
     */
    private static class PluginManagementInstance {
        private static final PluginManagement INSTANCE = new PluginManagement(
                BaseApplication.getInstance());
    }
}
