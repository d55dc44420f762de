/*
 * Finds the plugins installed under a per-home directory, parses each plugin's META-INF XML files
 * into apps and products, and caches the result in a singleton. getPluginList scans on first use,
 * or when the cached list is empty. A scan first loads the shared device class list, once, from
 * the first plugin that has one, because parsing products.xml needs it. It then builds one Plugin
 * per directory entry. Product, app and page-owner lookups all run over the cached list. The
 * preference "familyID" selects both the directory and the plugin versions, but a cached list is
 * not rescanned when it changes until refreshPluginList or clearCatchedPlugin is called.
 */
package com.huawei.netopen.common.plugin;

import android.os.Environment;

import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.plugin.model.DeviceClass;
import com.huawei.netopen.mobile.sdk.plugin.model.app.App;
import com.huawei.netopen.common.plugin.model.app.Apps;
import com.huawei.netopen.common.plugin.model.product.Product;
import com.huawei.netopen.common.plugin.model.product.Products;
import com.huawei.netopen.common.plugin.model.xml.AppsXmlParser;
import com.huawei.netopen.common.plugin.model.xml.DeviceModelXmlParser;
import com.huawei.netopen.common.plugin.model.xml.ProductsXmlParser;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.common.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PluginManager
{
    public static final String ROOT_PATH = "plugins";
    
    public static final String TMP_FILE = ".zip";
    
    private static final String TAG = PluginManager.class.getName();
    
    private static final String XML_PATH = "META-INF";
    
    public static final String SMART_HOME_PATH = "smarthome";
    
    private static final String XML_APPS = "apps.xml";
    
    private static final String XML_PRODUCTS = "products.xml";
    
    private static final String XML_DEVICECLASSES = "standard-device-classes.xml";
    
    /**
     * Cache filled by findPlugins; an empty list counts as not loaded, so getPluginList scans
     * again.
     */
    private List<Plugin> smartHomeList;
    
    /**
     * Shared by all plugins. Null makes the next scan parse standard-device-classes.xml, and while
     * it stays null, every products.xml is skipped.
     */
    private List<DeviceClass> deviceClassList;
    
    public static PluginManager getInstance()
    {
    	return PluginManagerInstance.INSTANCE;
    }
    
    /**
     * Holder class: INSTANCE is created on the first getInstance call, through class
     * initialisation, which the JVM runs once.
     */
    private static class PluginManagerInstance 
    {
        private static final PluginManager INSTANCE = new PluginManager();
    }
    
    /**
     * Plugins whose products were not parsed are skipped, so this list can be shorter than the
     * plugin list.
     */
    public List<Products> getSmartHomeProducts()
    {
        List<Plugin> list = getPluginList();
        List<Products> pList = new ArrayList<Products>();
        for (Plugin plugin : list)
        {
            if (plugin.getProducts() != null)
            {
                pList.add(plugin.getProducts());
            }
        }
        return pList;
    }
    
    public List<App> getSmartApps()
    {
        return getAppList(getPluginList());
    }
    
    private List<App> getAppList(List<Plugin> list)
    {
        List<App> pList = new ArrayList<App>();
        // Null or empty input gives an empty list, never null.
        if (list == null || list.isEmpty())
        {
            
        }
        else
        {
            for (Iterator<Plugin> iter = list.iterator(); iter.hasNext();)
            {
                Plugin plugin = iter.next();
                Apps apps = plugin.getApps();
                if (apps != null)
                {
                    List<App> aList = apps.getAppList();
                    if (aList != null && !aList.isEmpty())
                    {
                        pList.addAll(aList);
                    }
                }
            }
        }
        return pList;
    }
    
    /**
     * Returns the first Products in plugin list order whose brand exactly equals brand and whose
     * map has deviceType as a key, or null if there is none.
     */
    public Product getSmartHomeProduct(String brand, String deviceType)
    {
        List<Products> pList = getSmartHomeProducts();
        for (Products products : pList)
        {
            if (!products.getBrand().equals(brand))
            {
                continue;
            }
            Product product = products.getProducts().get(deviceType);
            if (product != null)
            {
                return product;
            }
        }
        return null;
    }
    
    /**
     * Same search as getSmartHomeProduct, but matching on manufacturer instead of brand.
     */
    public Product getSmartHomeProductByManu(String manufacturer, String deviceType)
    {
        List<Products> pList = getSmartHomeProducts();
        for (Products products : pList)
        {
            if (!products.getManufacturer().equals(manufacturer))
            {
                continue;
            }
            Product product = products.getProducts().get(deviceType);
            if (product != null)
            {
                return product;
            }
        }
        return null;
    }
    
    /**
     * Synchronized on this instance, so only one scan runs at a time. A missing directory makes
     * root.list() return null, and the result is then an empty list.
     */
    private synchronized List<Plugin> findPlugins()
    {
        List<Plugin> pList = new ArrayList<Plugin>();
        File root = new File(getPluginDir());
        String[] pluginNames = root.list();
        if (pluginNames != null)
        {
            // 先读取规范文件
            if (getDeviceClassList() == null)
            {
                // Skipped when device classes are already cached, so refreshPluginList reuses the
                // earlier list.
                parseStandardXml(root, pluginNames);
            }
            parseOtherXml(pList, root, pluginNames);
        }
        return pList;
    }
    
    private void parseOtherXml(List<Plugin> pList, File root, String[] pluginNames)
    {
        for (String pluginName : pluginNames)
        {
            
            // Each entry of the directory listing, file or folder, becomes a Plugin rooted at
            // <pluginDir>/<name>/, with its XML looked up under META-INF/.
            String pluginPath = root.getPath() + File.separator + pluginName + File.separator;
            String filePath = pluginPath + XML_PATH + File.separator;
            Plugin plugin = new Plugin();
            plugin.setSymbolicName(pluginName);
            plugin.setPluginPath(pluginPath);
            // The version is looked up by plugin name in the preferences named by the current home
            // id.
            String homeId = BaseSharedPreferences.getString("familyID");
            String version = BaseSharedPreferences.getStringByName(homeId, pluginName);
            plugin.setPluginVersion(version);
            
            if (checkFileExist(filePath, XML_APPS))
            {
                InputStream in = null;
                try
                {
                    in = new FileInputStream(filePath + XML_APPS);
                    AppsXmlParser aparser = new AppsXmlParser(pluginPath, in);
                    Apps apps = aparser.parser();
                    plugin.setApps(apps);
                }
                catch (FileNotFoundException e)
                {
                    Logger.error(TAG, "parseOtherXml FileNotFoundException");
                }
                finally
                {
                    FileUtil.closeIoStream(in);
                }
            }
            
            if (checkFileExist(filePath, XML_PRODUCTS))
            {
                // Without device classes products.xml is not opened at all, so this plugin ends up
                // with no products.
                if (getDeviceClassList() != null)
                {
                    InputStream in = null;
                    try
                    {
                        in = new FileInputStream(filePath + XML_PRODUCTS);
                        ProductsXmlParser pparser = new ProductsXmlParser(pluginPath, in, getDeviceClassList());
                        Products pro = pparser.parser();
                        
                        // Every parsed product is stamped with its owning plugin's path.
                        for (String productName : pro.getProducts().keySet())
                        {
                            Product pr = pro.getProducts().get(productName);
                            pr.setPluginPath(plugin.getPluginPath());
                        }
                        
                        plugin.setProducts(pro);
                    }
                    catch (FileNotFoundException e)
                    {
                        Logger.error(TAG, "parseOtherXml FileNotFoundException 2");
                    }
                    finally
                    {
                        FileUtil.closeIoStream(in);
                    }
                }
            }
            
            // Added even when no XML was found or opening a file failed.
            pList.add(plugin);
        }
    }
    
    /**
     * Walks the plugins in listing order and stops at the first one that has the file, even if
     * opening it then fails and leaves the list null.
     */
    private void parseStandardXml(File root, String[] pluginNames)
    {
        InputStream in;
        for (String pluginName : pluginNames)
        {
            String pluginPath = root.getPath() + File.separator + pluginName + File.separator;
            String filePath = pluginPath + XML_PATH + File.separator;
            if (checkFileExist(filePath, XML_DEVICECLASSES))
            {
                in = null;
                try
                {
                    in = new FileInputStream(filePath + XML_DEVICECLASSES);
                    DeviceModelXmlParser dparser = new DeviceModelXmlParser(pluginPath, in);
                    setDeviceClassList(dparser.parser());
                }
                catch (FileNotFoundException e)
                {
                    Logger.error(TAG, "parseStandardXml FileNotFoundException");
                }
                finally
                {
                    FileUtil.closeIoStream(in);
                }
                // 只解析一个共同的配置文件
                return;
            }
        }
    }
    
    public List<Plugin> getPluginList()
    {
        // For example, after clearCatchedPlugin empties the list, the next call rescans; a home
        // with no plugins rescans on every call.
        if (smartHomeList == null || smartHomeList.isEmpty())
        {
            smartHomeList = findPlugins();
        }
        return smartHomeList;
    }
    
    /**
     * 刷新插件列表
     */
    public void refreshPluginList()
    {
        // Rescans unconditionally, but keeps the cached device classes.
        smartHomeList = findPlugins();
    }
    
    public void clearCatchedPlugin()
    {
        if (null != smartHomeList)
        {
            // Cleared in place, so a list that getPluginList returned earlier is emptied too,
            // because it is this same object.
            smartHomeList.clear();
        }
        if (null != deviceClassList)
        {
            deviceClassList = null;
        }
    }
    
    public List<DeviceClass> getDeviceClassList()
    {
        return deviceClassList;
    }
    
    public void setDeviceClassList(List<DeviceClass> deviceClassList)
    {
        this.deviceClassList = deviceClassList;
    }
    
    /**
     * For example, tmpFile "lamp" gives <filesDir>/lamp.zip.
     */
    public String getDownloadDir(String tmpFile)
    {
        return BaseApplication.getInstance().getFilesDir().getPath() + File.separator + tmpFile + TMP_FILE;
    }
    
    public static String getDiskDir()
    {
        String cachePath;
        // 不可移除的外部存储优先，其次才是手机内存
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && !Environment.isExternalStorageRemovable())
        {
            // Both branches end in a folder named by ROOT_PATH, which getPluginDir then extends.
            cachePath = BaseApplication.getInstance().getExternalFilesDir(PluginManager.ROOT_PATH).getPath();
        }
        else
        {
            cachePath = BaseApplication.getInstance().getFilesDir().getPath() + File.separator + PluginManager.ROOT_PATH;
        }
        
        return cachePath;
    }
    
    public static boolean checkFileExist(String filePath, String fileName)
    {
        File file = new File(filePath + fileName);
        return file.exists();
    }
    
    /**
     * 根据pageUrl获取插件名称
     * @param pageUrl
     * @return 插件名称，找不到时为空字符串
     */
    public String getSymblicNameByPagePath(String pageUrl)
    {
        Plugin p = getPluignByPageUrl(pageUrl);
        if (null == p)
        {
            return "";
        }
        return p.getSymbolicName();
    }
    
    /**
     * 通过页面路径获取该页面所属的插件
     * @param filePath
     * @return 所属插件，找不到时为null
     */
    public Plugin getPluignByPageUrl(String filePath)
    {
        // A null or empty path gives null. Matching is by substring and the first plugin in list
        // order wins: with plugins "lamp" and "lamp2" listed in that order, ".../lamp2/index.html"
        // matches "lamp".
        if (!Util.isEmpty(filePath))
        {
            Plugin p = null;
            List<Plugin> pluginList = getPluginList();
            for (Plugin currentPlugin : pluginList)
            {
                String pluignName = currentPlugin.getSymbolicName();
                if (filePath.contains(pluignName))
                {
                    p = currentPlugin;
                    break;
                }
            }
            
            return p;
        }
        
        return null;
    }
    
    public static String getPluginDir()
    {
        // Read on every call, so the result follows the current home id:
        // <diskDir>/<familyID>/smarthome.
        String homeId = BaseSharedPreferences.getString("familyID");
        return PluginManager.getDiskDir() + File.separator + homeId + File.separator + PluginManager.SMART_HOME_PATH;
    }
}
