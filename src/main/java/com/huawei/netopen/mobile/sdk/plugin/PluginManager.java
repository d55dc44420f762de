/*
 * Discovers smart-home plugins on disk, parses their META-INF descriptors into Plugin objects, and
 * answers product, app, widget and entry-point queries from that cached list. The singleton holds
 * three pieces of shared state: the cached plugin list, the standard device-class list, and an
 * optional family ID that overrides the one stored in preferences. Plugins live under <disk
 * dir>/<family ID>/smarthome/<symbolicName>/META-INF/. Loading parses standard-device-classes.xml
 * from one plugin first, because products.xml is parsed only once device classes are known. Most
 * public lookups go through getSmartHomeList, which loads lazily and reloads whenever the cached
 * list is empty.
 */
package com.huawei.netopen.mobile.sdk.plugin;

import android.os.Environment;

import com.huawei.netopen.common.cache.MobileSDKInitalCache;
import com.huawei.netopen.common.util.BaseSharedPreferences;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.mobile.sdk.plugin.model.DeviceClass;
import com.huawei.netopen.mobile.sdk.plugin.model.EntryView;
import com.huawei.netopen.mobile.sdk.plugin.model.app.App;
import com.huawei.netopen.mobile.sdk.plugin.model.app.Apps;
import com.huawei.netopen.mobile.sdk.plugin.model.app.CardWidgest;
import com.huawei.netopen.mobile.sdk.plugin.model.product.Product;
import com.huawei.netopen.mobile.sdk.plugin.model.product.Products;
import com.huawei.netopen.mobile.sdk.plugin.model.xml.AppsXmlParser;
import com.huawei.netopen.mobile.sdk.plugin.model.xml.DeviceModelXmlParser;
import com.huawei.netopen.mobile.sdk.plugin.model.xml.ProductsXmlParser;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.ProductMeta;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 插件管理
 */
public final class PluginManager {

    /**
     * TAG
     */
    private static final String tag = PluginManager.class.getName();

    /**
     * 插件根目录
     */
    public static final String ROOT_PATH = "plugins";

    /**
     * 智能家居根目录
     */
    public static final String SMART_HOME_PATH = "smarthome";

    /**
     * 临时文件后缀
     */
    public static final String TMP_FILE = ".zip";

    /**
     * PluginManager单例
     */
    private static PluginManager instance;

    /**
     * 智能家居插件列表
     */
    private List<Plugin> pluginList;

    /**
     * 插件标准设备类型
     */
    private List<DeviceClass> deviceClassList;

    /**
     * 当前家庭ID，有值时优先于缓存中的家庭ID
     */
    private String familyId;

    /**
     * 获取以单例方式创建的PluginManager对象
     *
     * @return PluginManager
     */
    public static synchronized PluginManager getInstance() {
        // Created on the first call; the method-level lock stops two threads from each building a
        // separate instance.
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    /**
     * 构造方法
     */
    private PluginManager() {
    }

    /**
     * 获取智能家居内产品列表
     *
     * @return 产品列表
     */
    public final List<Products> getSmartHomeProducts() {

        // Plugins whose products.xml was absent or skipped contribute nothing, so the result can
        // be shorter than the plugin list.
        List<Plugin> plugins = this.getSmartHomeList();
        List<Products> smartHomeProducts = new ArrayList<>();
        for (Plugin plugin : plugins) {
            if (plugin.getProducts() != null) {
                smartHomeProducts.add(plugin.getProducts());
            }
        }
        return smartHomeProducts;
    }

    public final List<App> getSmartApps() {

        List<Plugin> plugins = this.getSmartHomeList();
        List<App> appLists = new ArrayList<>();
        // apps.xml is optional per plugin, so both the Apps object and its list may be missing;
        // the result is an empty list rather than null in that case.
        if (plugins != null && !plugins.isEmpty()) {

            for (Plugin plugin : plugins) {
                Apps apps = plugin.getApps();
                if (apps != null) {
                    List<App> listApp = apps.getAppList();
                    if (listApp != null && !listApp.isEmpty()) {
                        appLists.addAll(listApp);
                    }
                }
            }
        }
        return appLists;
    }

    /**
     * 获取智能家居产品
     *
     * @param manufacturer 设备生产商ID
     * @param productName  设备型号
     * @return 返回产品型号
     */
    public final Product getSmartHomeProduct(String manufacturer, String productName) {

        for (Products products : this.getSmartHomeProducts()) {

            // The manufacturer match is exact and case-sensitive, unlike
            // getSmartHomeProductByManu. The first manufacturer group in plugin-directory order
            // that contains productName wins.
            if (!manufacturer.equals(products.getManufacturer())) {
                continue;
            }

            Product product = products.getProducts().get(productName);
            if (product != null) {
                return product;
            }
        }

        return null;
    }

    /**
     * 返回产品型号
     *
     * @param manufacturer 设备生产商ID
     * @param productName  设备型号
     * @return 产品型号
     */
    public final Product getSmartHomeProductByManu(String manufacturer, String productName) {

        // Empty or null arguments return null before any plugin loading is triggered.
        if (StringUtils.isEmpty(manufacturer) || StringUtils.isEmpty(productName)) {
            return null;
        }

        for (Products products : this.getSmartHomeProducts()) {

            if (StringUtils.isEmpty(products.getManufacturer())) {
                continue;
            }

            // Case-insensitive, so "Vendor" and "vendor" select the same product group; groups
            // without a manufacturer were skipped just above.
            if (!products.getManufacturer().equalsIgnoreCase(manufacturer)) {
                continue;
            }

            Product product = products.getProducts().get(productName);
            if (product != null) {
                return product;
            }
        }
        return null;
    }

    /**
     * 查找插件
     *
     * @param pluginPath 插件根目录
     * @return List<Plugin> 插件列表
     */
    private synchronized List<Plugin> findPlugins(String pluginPath) {
        Logger.debug("findPlugins----------------", PluginManager.getDiskDir() + File.separator + getFamilyId()
                + File.separator + pluginPath);
        List<Plugin> plugins = new ArrayList<Plugin>();
        // The family ID segment comes from getFamilyId, so a value set through setFamilyId takes
        // precedence over the stored preference.
        File filePlugin = new File(PluginManager.getDiskDir() + File.separator + getFamilyId() + File.separator
                + pluginPath);
        // list() yields null when the directory is missing or unreadable; the method then returns
        // an empty list and leaves device classes unparsed.
        String[] pluginNames = filePlugin.list();
        if (pluginNames != null) {
            // Device classes are parsed once and kept across reloads until clearCatchedPlugin
            // nulls them. They must be set before loadPluginEntries, because products.xml is
            // parsed only when they exist.
            if (getDeviceClassList() == null) {
                parseStandardDeviceClasses(filePlugin, pluginNames);
            }

            loadPluginEntries(plugins, filePlugin, pluginNames);
        }
        Logger.error("plugin list", plugins.toString());
        return plugins;
    }

    /**
     * Creates one Plugin per directory entry, in the order list() returned the entries. A Plugin
     * is created even when neither descriptor exists or parsing fails; its apps and/or products
     * are then null.
     */
    private void loadPluginEntries(List<Plugin> plugins, File filePlugin, String[] pluginNames) {
        FileInputStream is = null;
        for (String symbolicName : pluginNames) {
            String pluginRootPath = filePlugin.getPath() + File.separator + symbolicName + File.separator;
            String metainfo_path = pluginRootPath + "META-INF" + File.separator;
            // 将插件描述xml文件的简单信息解析到java对象
            Plugin plugin = new Plugin();
            plugin.setSymbolicName(symbolicName);
            plugin.setPluginPath(pluginRootPath);
            // The version comes from preferences keyed by family ID and symbolic name, not from
            // the descriptors.
            plugin.setPluginVersion(BaseSharedPreferences.getStringByName(getFamilyId(), symbolicName));
            // metainfo_path ends with a separator, which checkFileExist relies on because it joins
            // folder and file name without one.
            if (checkFileExist(metainfo_path, "apps.xml")) {
                try {
                    is = new FileInputStream(metainfo_path + "apps.xml");
                    AppsXmlParser appsXmlParser = new AppsXmlParser(pluginRootPath, is);
                    Apps apps = appsXmlParser.parser();
                    plugin.setApps(apps);
                } catch (FileNotFoundException e) {
                    Logger.error(tag, "parseOtherXml FileNotFoundException");
                } finally {
                    Util.closeIoStream(is);
                }
            }
            if (checkFileExist(metainfo_path, "products.xml")) {
                // If no device classes were loaded, products.xml is skipped without logging, and
                // the plugin has no products.
                if (getDeviceClassList() != null) {
                    try {
                        is = new FileInputStream(metainfo_path + "products.xml");
                        ProductsXmlParser productsXmlParser = null;
                        productsXmlParser = new ProductsXmlParser(pluginRootPath, is, getDeviceClassList());
                        Products products = productsXmlParser.parser();
                        // 为每个产品设置所属插件路径
                        Iterator<String> iteratorProductName = products.getProducts().keySet().iterator();
                        // Each product records its owning plugin's root path, so a Product alone
                        // is enough to find that plugin's directory.
                        while (iteratorProductName.hasNext()) {
                            String productName = iteratorProductName.next();
                            Product produtTmp = products.getProducts().get(productName);
                            produtTmp.setPluginPath(plugin.getPluginPath());
                        }
                        plugin.setProducts(products);
                    } catch (FileNotFoundException e) {
                        Logger.error(tag, "parseOtherXml FileNotFoundException 2");
                    } finally {
                        Util.closeIoStream(is);
                    }
                }
            }

            // Added whether or not either descriptor parsed.
            plugins.add(plugin);
        }
    }

    /**
     * Scans plugins in listing order and stops at the first one that has
     * standard-device-classes.xml. Only that file is used, even if parsing it fails or several
     * plugins ship one.
     */
    private void parseStandardDeviceClasses(File filePlugin, String[] pluginNames) {
        FileInputStream is = null;
        for (String symbolicName : pluginNames) {
            String pluginRootPath = filePlugin.getPath() + File.separator + symbolicName + File.separator;
            String metainfo_path = pluginRootPath + "META-INF" + File.separator;
            if (checkFileExist(metainfo_path, "standard-device-classes.xml")) {
                try {
                    is = new FileInputStream(metainfo_path + "standard-device-classes.xml");
                    DeviceModelXmlParser parser = new DeviceModelXmlParser(pluginRootPath, is);
                    setDeviceClassList(parser.parser());
                } catch (FileNotFoundException e) {
                    Logger.error(tag, "parseStandardXml FileNotFoundException");
                } finally {
                    Util.closeIoStream(is);
                }
                break;
            }
        }
    }

    /**
     * 获取插件列表
     *
     * @return 插件列表
     */
    public final List<Plugin> getSmartHomeList() {
        // An empty list counts as not loaded, so a plugin directory with no entries is rescanned
        // on every call.
        if (pluginList == null || pluginList.isEmpty()) {
            pluginList = findPlugins(PluginManager.SMART_HOME_PATH);
        }
        return pluginList;
    }

    /**
     * 刷新插件列表
     */
    public final void refreshSmartHomeList() {
        // Forces a rescan. Device classes are kept, so a changed standard-device-classes.xml is
        // only re-read after clearCatchedPlugin.
        pluginList = findPlugins(PluginManager.SMART_HOME_PATH);
    }

    /**
     * 刷新插件列表
     */
    public final void refreshPluginList() {
        refreshSmartHomeList();
    }

    /**
     * 清除缓存插件列表
     */
    public final void clearCatchedPlugin() {
        // Clears the list object in place, so a caller still holding the list returned by
        // getSmartHomeList or getPluginList sees it emptied. The next getter call then reloads.
        if (pluginList != null) {
            pluginList.clear();
        }

        // Nulling device classes makes the next load re-read standard-device-classes.xml before
        // products are parsed.
        if (deviceClassList != null) {
            deviceClassList = null;
        }
    }

    /**
     * 获取设备类型列表
     *
     * @return 设备类型列表
     */
    public final List<DeviceClass> getDeviceClassList() {
        return deviceClassList;
    }

    /**
     * 设置设备类型列表
     *
     * @param list List<DeviceClass>
     */
    public final void setDeviceClassList(List<DeviceClass> list) {
        deviceClassList = list;
    }

    /**
     * 获取插件临时下载zip文件名称
     *
     * @param symbolicName 插件symbolicName
     * @return 插件临时下载zip文件名称
     */
    public final String getDownloadDir(String symbolicName) {
        // Example: symbolicName "demo" gives <internal files dir>/demo.zip. This is outside the
        // plugin root returned by getDiskDir.
        String plugin_tmp_path =
                MobileSDKInitalCache.getInstance().getCtx().getFilesDir().getPath() + File.separator + symbolicName
                        + PluginManager.TMP_FILE;
        return plugin_tmp_path;
    }

    /**
     * 获取插件根目录
     *
     * @return 插件根目录
     */
    public static String getDiskDir() {
        String plugin_root_path;
        // External app storage is used only when it is mounted and not removable; otherwise the
        // internal files directory plus "plugins" is used. Both branches need the context cached
        // in MobileSDKInitalCache.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && !Environment
                .isExternalStorageRemovable()) {
            plugin_root_path =
                    MobileSDKInitalCache.getInstance().getCtx().getExternalFilesDir(PluginManager.ROOT_PATH).getPath();
        } else {
            plugin_root_path =
                    MobileSDKInitalCache.getInstance().getCtx().getFilesDir().getPath() + File.separator + PluginManager.ROOT_PATH;
        }
        return plugin_root_path;
    }

    /**
     * 文件是否存在
     *
     * @param folderPath 文件夹路径
     * @param fileName 文件名称
     * @return 是否存在
     */
    public static boolean checkFileExist(String folderPath, String fileName) {
        // folderPath and fileName are joined without a separator, so folderPath must end with one.
        File xmlFile = new File(folderPath + fileName);
        return xmlFile.exists();
    }

    /**
     * 通过Url得到匹配的插件的symbolicName
     *
     * @param pagePath 插件页面资源路径
     * @return 插件symbolicName
     */
    public final String getSymblicNameByPagePath(String pagePath) {
        // Returns an empty string, not null, when no plugin matches.
        String symblicName = "";
        Plugin plugin = getPluignByPageUrl(pagePath);
        if (plugin != null) {
            symblicName = plugin.getSymbolicName();
        }

        return symblicName;
    }

    /**
     * 通过Url得到匹配的插件
     *
     * @param pagePath 插件页面资源路径
     * @return 插件
     */
    public final Plugin getPluignByPageUrl(String pagePath) {
        if (StringUtils.isEmpty(pagePath)) {
            return null;
        }

        Plugin specialPlugin = null;
        for (Plugin plugin : this.getSmartHomeList()) {
            // This is a substring match over the whole path, and the first match in list order
            // wins. With plugins "lamp" then "lampPro", the path ".../lampPro/index.html" resolves
            // to "lamp".
            if (pagePath.contains(plugin.getSymbolicName())) {
                specialPlugin = plugin;
                break;
            }
        }
        return specialPlugin;
    }

    /**
     * 获取当前家庭ID
     *
     * @return 当前家庭ID
     */
    public final String getFamilyId() {
        // A non-empty field wins; otherwise the "familyID" preference is used. So
        // setFamilyId(null) or setFamilyId("") falls back to the stored value.
        return StringUtils.isEmpty(familyId) ? BaseSharedPreferences.getString("familyID") : familyId;
    }

    /**
     * 设置当前家庭ID
     *
     * @param familyId 当前家庭ID
     */
    public final void setFamilyId(String familyId) {
        // Does not reload the cached list. findPlugins reads the new family's directory only after
        // refreshSmartHomeList or an emptied cache.
        this.familyId = familyId;
    }

    /**
     * 获取设备上的引导入口
     *
     * @param manufacturerId 设备生产商ID
     * @param productName 设备型号
     * @return 设备上的引导入口
     */
    public final String getDeviceGuideEntry(String manufacturerId, String productName) {
        // Uses the case-insensitive lookup. Returns null when the product, its default class, the
        // view or the entry is missing.
        Product product = this.getSmartHomeProductByManu(manufacturerId, productName);
        if (product != null) {
            EntryView view = product.getDefaultClass() != null ? product.getDefaultClass().getView() : null;
            if (view != null && view.getDeviceGuideEntry() != null) {
                return view.getDeviceGuideEntry();
            }
        }
        return null;
    }

    /**
     * 获取设备上的控制入口
     *
     * @param manufacturerId 设备生产商ID
     * @param productName 设备型号
     * @return 设备上的控制入口
     */
    public final String getDeviceContryEntry(String manufacturerId, String productName) {
        // Uses the exact-case getSmartHomeProduct, so manufacturerId must match the descriptor's
        // case and must not be null.
        Product product = this.getSmartHomeProduct(manufacturerId, productName);
        if (product != null) {

            EntryView view = product.getDefaultClass() != null ? product.getDefaultClass().getView() : null;
            if (view != null && view.getDeviceControlEntry() != null) {
                return view.getDeviceControlEntry();
            }
        }
        return null;
    }

    /**
     * 获取桌面widget列表
     *
     * @return 桌面widget列表
     */
    public final List<CardWidgest> getWidgetList() {
        List<CardWidgest> cardwidgests = new ArrayList<>();
        List<Plugin> pluginList = getSmartHomeList();
        List<Plugin> pluginListTmp = new ArrayList<>();
        // Iterates a copy of the cached list, so clearCatchedPlugin running after the copy does
        // not change the loop. The local pluginList shadows the field.
        pluginListTmp.addAll(pluginList);

        if (!pluginListTmp.isEmpty()) {
            for (Plugin plugin : pluginListTmp) {
                if (plugin.getApps() != null) {
                    if (plugin.getApps().getWidgets() != null) {
                        cardwidgests.addAll(plugin.getApps().getWidgets());
                    }
                }
            }
        }

        return cardwidgests;
    }

    /**
     * 获取插件列表
     *
     * @return List<Plugin> 插件列表
     */
    public final List<Plugin> getPluginList() {
        // Shares the pluginList cache with getSmartHomeList. Whichever getter runs first on an
        // empty cache decides which loader and which family ID filled it.
        if (pluginList == null || pluginList.isEmpty()) {
            pluginList = loadPluginList();
        }

        return pluginList;
    }

    /**
     * 查找插件
     *
     * @return List<Plugin> 插件列表
     */
    private synchronized List<Plugin> loadPluginList() {
        // Same steps as findPlugins, but rooted at getPluginDir and without logging the result.
        List<Plugin> plugins = new ArrayList<Plugin>();
        File filePlugin = new File(getPluginDir());
        String[] pluginNames = filePlugin.list();
        if (pluginNames != null) {
            if (getDeviceClassList() == null) {
                parseStandardDeviceClasses(filePlugin, pluginNames);
            }

            loadPluginEntries(plugins, filePlugin, pluginNames);
        }

        return plugins;
    }

    /**
     * 获取插件目录
     *
     * @return 插件目录
     */
    public static String getPluginDir() {
        // Reads the family ID straight from the "familyID" preference, so a value set through
        // setFamilyId has no effect on this path.
        return PluginManager.getDiskDir() + File.separator + BaseSharedPreferences.getString("familyID")
                + File.separator + PluginManager.SMART_HOME_PATH;
    }

    /**
     * 获取状态信息
     *
     * @param product 产品
     * @return statusInfo 状态信息
     */
    public final String getStatusInfo(Product product) {
        if (product == null) {
            return null;
        }
        Map<String, DeviceClass> deviceClasses = new LinkedHashMap<>();
        DeviceClass defaultClass = product.getDefaultClass();
        deviceClasses = product.getDeviceClasses();

        // The default class's status resource takes priority. Otherwise the first device class in
        // map iteration order with a non-empty resource is used.
        if (defaultClass != null && defaultClass.getView() != null && !StringUtils.isEmpty(
                defaultClass.getView().getDeviceStatusInfoResource())) {
            return defaultClass.getView().getDeviceStatusInfoResource();
        }
        if (deviceClasses != null) {
            for (Map.Entry<String, DeviceClass> entry : deviceClasses.entrySet()) {
                DeviceClass deviceClass = entry.getValue();
                if (deviceClass.getView() != null && !StringUtils.isEmpty(
                        deviceClass.getView().getDeviceStatusInfoResource())) {
                    return deviceClass.getView().getDeviceStatusInfoResource();
                }
            }
        }
        return null;
    }

    /**
     * 获取生产商获取产品单一实例
     *
     * @param manufacturer 生产商
     * @param productName  设备产品名
     * @return ProductMeta
     */
    public final ProductMeta getProdMeta(String manufacturer, String productName) {
        // Empty arguments return null without loading plugins.
        if (StringUtils.isEmpty(manufacturer) || StringUtils.isEmpty(productName)) {
            return null;
        }

        List<Plugin> plugins = this.getSmartHomeList();
        for (Plugin plugin : plugins) {
            // 找到正确的插件
            Products products = plugin.getProducts();
            if (null == products) {
                continue;
            }
            String productsManufacturer = products.getManufacturer();
            // A matching manufacturer group that lacks the product does not end the search, so a
            // later plugin with the same manufacturer can still supply it.
            if (manufacturer.equalsIgnoreCase(productsManufacturer)) {
                Product product = products.getProducts().get(productName);
                if (product != null) {
                    ProductMeta prodmeta = new ProductMeta();
                    prodmeta.setName(product.getName());
                    prodmeta.setTitle(product.getTitle());
                    // The driver version is the plugin version from preferences and may be null if
                    // none was stored.
                    prodmeta.setDriverSoftwareVersion(plugin.getPluginVersion());
                    return prodmeta;
                }
            }
        }
        return null;
    }

    /**
     * 获取生产商获取产品列表
     *
     * @param manufacturer 生产商id
     * @return ProductMeta List<ProductMeta>
     */
    public final List<ProductMeta> getProdMetaList(String manufacturer) {
        // For empty input this returns an empty list, never null.
        List<ProductMeta> listProductMetas = new ArrayList<ProductMeta>();
        if (StringUtils.isEmpty(manufacturer)) {
            return listProductMetas;
        }

        List<Plugin> plugins = this.getSmartHomeList();
        for (Plugin plugin : plugins) {
            // 找到正确的插件
            Products products = plugin.getProducts();
            if (null == products) {
                continue;
            }
            String productsManufacturer = products.getManufacturer();
            // Groups without a manufacturer resource are left out here, although getProdMeta would
            // still find their products.
            if (StringUtils.isEmpty(products.getManufacturerResource())) {
                continue;
            }
            if (StringUtils.isEmpty(productsManufacturer)) {
                continue;
            }
            if (!productsManufacturer.equalsIgnoreCase(manufacturer)) {
                continue;
            }
            for (Map.Entry<String, Product> entry : products.getProducts().entrySet()) {
                Product product = entry.getValue();
                // Hub products are excluded, compared case-insensitively, so "ZigbeeHub" is
                // skipped too.
                if ("zigbeeHub".equalsIgnoreCase(product.getName())) {
                    continue;
                }
                if ("zwaveHub".equalsIgnoreCase(product.getName())) {
                    continue;
                }
                ProductMeta prodmeta = new ProductMeta();
                prodmeta.setName(product.getName());
                prodmeta.setTitle(product.getTitle());
                prodmeta.setDriverSoftwareVersion(plugin.getPluginVersion());
                listProductMetas.add(prodmeta);
            }
        }
        return listProductMetas;
    }
}
