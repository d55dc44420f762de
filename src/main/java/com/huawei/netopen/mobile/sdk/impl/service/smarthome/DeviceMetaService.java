/*
 * Builds the smart-home metadata the SDK hands to callers: manufacturers, products, triggers,
 * actions, alarms, widgets and apps. It reads plugin models from the PluginManager singleton and
 * copies the needed fields into plain meta objects. Each public method first checks that the SDK
 * cache holds an Android context. Without one it logs an error carrying ActionException code -9
 * and returns an empty list or null, without touching the plugins. The trigger, action and alarm
 * lookups resolve one product by manufacturer and class, then walk its default device class
 * followed by its other device classes.
 */
package com.huawei.netopen.mobile.sdk.impl.service.smarthome;

import com.huawei.netopen.common.cache.MobileSDKInitalCache;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.plugin.PluginManager;
import com.huawei.netopen.mobile.sdk.plugin.model.Action;
import com.huawei.netopen.mobile.sdk.plugin.model.Alarm;
import com.huawei.netopen.mobile.sdk.plugin.model.DeviceClass;
import com.huawei.netopen.mobile.sdk.plugin.model.Property;
import com.huawei.netopen.mobile.sdk.plugin.model.PropertyEnum;
import com.huawei.netopen.mobile.sdk.plugin.model.app.App;
import com.huawei.netopen.mobile.sdk.plugin.model.app.CardWidgest;
import com.huawei.netopen.mobile.sdk.plugin.model.product.Product;
import com.huawei.netopen.mobile.sdk.plugin.model.product.Products;
import com.huawei.netopen.mobile.sdk.service.smarthome.IDeviceMetaService;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.ActionMeta;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.AlarmMeta;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.AppMeta;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.EnumType;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.ManufacturerMeta;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.ProductMeta;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.TriggerMeta;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.WidgetMeta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DeviceMetaService implements IDeviceMetaService {

    /**
     * Tag for every error logged in this class, taken from the class name.
     */
    private static final String logTag = DeviceMetaService.class.getName();

    /**
     * Passes the manufacturer straight to the plugin manager and returns its product list as
     * given. When no context is cached, the result is a fresh empty list instead.
     */
    @Override
    public List<ProductMeta> getSupportedProductList(String manufacturer) {
        List<ProductMeta> productMetaList = new ArrayList<>();
        if (MobileSDKInitalCache.getInstance().getCtx() == null) {
            Logger.error(logTag, "android content is null", new ActionException("-9"));
        } else {
            productMetaList = PluginManager.getInstance().getProdMetaList(manufacturer);
        }
        return productMetaList;
    }

    /**
     * Turns the plugin manager's product groups into one ManufacturerMeta per manufacturer, in the
     * order the groups arrive. The meta's name is the manufacturer and its title is the group's
     * manufacturer resource text.
     */
    @Override
    public List<ManufacturerMeta> getSupportedManufacturerList() {
        List<ManufacturerMeta> retManufacturerList;
        if (MobileSDKInitalCache.getInstance().getCtx() == null) {
            Logger.error(logTag, "android content is null", new ActionException("-9"));
            retManufacturerList = new ArrayList<>();
        } else {
            retManufacturerList = new ArrayList<>();
            List<Products> manufacturerList = PluginManager.getInstance().getSmartHomeProducts();
            Map<String, String> tmpMap = new HashMap<>();
            // Holds every manufacturer name already emitted, upper-cased with the default locale,
            // so that duplicates are detected regardless of case.
            Set<String> nameSet = new HashSet<>();
            for (Products product : manufacturerList) {
                String manufacturer = product.getManufacturer();
                String manufacturerText = product.getManufacturerResource();
                // A group missing either its manufacturer name or its resource text cannot produce
                // a titled entry, so it is skipped entirely and nothing is recorded for it.
                if (StringUtils.isEmpty(manufacturerText) || StringUtils.isEmpty(manufacturer)) {
                    continue;
                }
                // The first spelling seen wins. For example, groups "Acme"/"Acme Inc" then
                // "ACME"/"Other" yield only one entry, named "Acme" with title "Acme Inc".
                if (nameSet.contains(manufacturer.toUpperCase(Locale.getDefault()))) {
                    continue;
                }
                // Reaching this branch records the name in both the upper-cased set and the
                // name-to-text map, then appends the new meta. Any later group with the same name
                // in any case is caught by the set check above.
                if (tmpMap.get(manufacturer) == null
                        || !tmpMap.get(manufacturer).equalsIgnoreCase(manufacturerText)) {
                    nameSet.add(manufacturer.toUpperCase(Locale.getDefault()));
                    tmpMap.put(manufacturer, manufacturerText);
                    ManufacturerMeta manufacturerMeta = new ManufacturerMeta();
                    manufacturerMeta.setName(manufacturer);
                    manufacturerMeta.setTitle(manufacturerText);
                    retManufacturerList.add(manufacturerMeta);
                }
            }
        }
        return retManufacturerList;
    }

    /**
     * Gathers trigger metadata for one product: alarms first, then properties, from the default
     * class and then each entry of the device-class map. Empty arguments, a missing context or an
     * unknown product all give an empty list.
     */
    @Override
    public List<TriggerMeta> getSupportedTriggerList(String manufacturer, String productClass) {
        ArrayList<TriggerMeta> retTriggerList = new ArrayList<>();
        if (MobileSDKInitalCache.getInstance().getCtx() == null) {
            Logger.error(logTag, "android content is null", new ActionException("-9"));
        } else {
            if (StringUtils.isEmpty(manufacturer) || StringUtils.isEmpty(productClass)) {
                return retTriggerList;
            }
            Product product = PluginManager.getInstance().getSmartHomeProductByManu(manufacturer, productClass);
            if (product != null) {
                // This list of names is shared across every class visited. An alarm named in
                // several classes is therefore emitted once, with the title from the first class
                // that defines it; the default class is always visited first.
                ArrayList<String> triggerList = new ArrayList<>();
                DeviceClass defaultClass = product.getDefaultClass();
                addTriggerMetas(defaultClass, retTriggerList, triggerList);
                Map<String, DeviceClass> deviceClassMap = product.getDeviceClasses();
                for (DeviceClass deviceClass : deviceClassMap.values()) {
                    addTriggerMetas(deviceClass, retTriggerList, triggerList);
                }
            }
        }
        return retTriggerList;
    }

    /**
     * Appends trigger metas for one device class into the caller's lists. It does nothing when the
     * class, its IFTTT info or its trigger section is null. Alarms are deduplicated against
     * triggerList and their names are added to it. Properties are neither checked against nor
     * added to that list, so a property repeated in two classes appears twice.
     */
    private static void addTriggerMetas(DeviceClass deviceClass,
            List<TriggerMeta> triggerMetaList,
            List<String> triggerList) {
        boolean isEmpty = deviceClass == null
                || deviceClass.getIftttInfo() == null
                || deviceClass.getIftttInfo().getTriggers() == null;
        if (!isEmpty) {
            Map<String, Alarm> alarmMap = deviceClass.getIftttInfo().getTriggers().getAlarms();
            // A null alarm map skips only the alarm part; the property part below still runs.
            if (alarmMap != null) {
                for (Alarm alarm : alarmMap.values()) {
                    if (alarm != null && !triggerList.contains(alarm.getName())) {
                        TriggerMeta meta = new TriggerMeta();
                        meta.setName(alarm.getName());
                        meta.setTitle(alarm.getTitle());
                        meta.setType(TriggerMeta.TriggerType.ALARM);
                        triggerMetaList.add(meta);
                        triggerList.add(alarm.getName());
                    }
                }
            }
            Map<String, Property> propertyMap = deviceClass.getIftttInfo().getTriggers().getProperty();
            if (propertyMap == null) {
                return;
            }
            for (Property property : propertyMap.values()) {
                // A property without a type is skipped, since its value type cannot be chosen.
                if (property == null || StringUtils.isEmpty(property.getType())) {
                    continue;
                }
                TriggerMeta meta = new TriggerMeta();
                meta.setName(property.getName());
                meta.setTitle(property.getTitle());
                String propertyType = property.getType();
                // The type match is exact and case-sensitive, so "INT" sets no value type. Any
                // type other than int, float or enum still produces a meta, with only name, title,
                // max, min and unit filled.
                if (propertyType.equals("int")) {
                    meta.setValueType(TriggerMeta.ValueType.INT);
                } else if (propertyType.equals("float")) {
                    meta.setValueType(TriggerMeta.ValueType.FLOAT);
                } else if (propertyType.equals("enum")) {
                    meta.setValueType(TriggerMeta.ValueType.ENUM);
                    // Each enum option becomes an EnumType whose name is the option's value and
                    // whose title is its display text. A null option list leaves the meta without
                    // an enum list.
                    List<PropertyEnum> enumList = property.getEnumList();
                    if (enumList != null) {
                        List<EnumType> enumTypeList = new ArrayList<>();
                        for (PropertyEnum propertyEnum : enumList) {
                            EnumType enumType = new EnumType();
                            enumType.setName(propertyEnum.getValue());
                            enumType.setTitle(propertyEnum.getTitle());
                            enumTypeList.add(enumType);
                        }
                        meta.setEnumTypeList(enumTypeList);
                    }
                }
                // Max, min and unit are copied for every typed property, not only numeric ones,
                // after passing through StringUtils.getValue.
                meta.setMax(StringUtils.getValue(property.getMax()));
                meta.setMin(StringUtils.getValue(property.getMin()));
                meta.setUnit(StringUtils.getValue(property.getUnit()));
                triggerMetaList.add(meta);
            }
        }
    }

    /**
     * Collects the distinct actions of one product across its default class and then its other
     * device classes. It runs the lookup only when the context exists and both arguments are
     * non-empty; otherwise it returns an empty list.
     */
    @Override
    public List<ActionMeta> getSupportedActionList(String manufacturer, String productClass) {
        ArrayList<ActionMeta> retActionList = new ArrayList<>();
        if (MobileSDKInitalCache.getInstance().getCtx() == null) {
            Logger.error(logTag, "android content is null", new ActionException("-9"));
        } else if (!StringUtils.isEmpty(manufacturer) && !StringUtils.isEmpty(productClass)) {
            Product product = PluginManager.getInstance().getSmartHomeProductByManu(manufacturer, productClass);
            if (product != null) {
                // Shared across all classes so that each action name is emitted once, keeping the
                // first title found.
                ArrayList<String> actionList = new ArrayList<>();
                DeviceClass defaultClass = product.getDefaultClass();
                addActionMetas(retActionList, actionList, defaultClass);
                Map<String, DeviceClass> deviceClassMap = product.getDeviceClasses();
                for (DeviceClass deviceClass : deviceClassMap.values()) {
                    addActionMetas(retActionList, actionList, deviceClass);
                }
            }
        }
        return retActionList;
    }

    /**
     * Reads actions directly from the class's IFTTT info rather than from its trigger section.
     * Each non-null action whose name is not yet in alreadyAddActionList becomes an ACTION-typed
     * meta, and its name is then added to that list.
     */
    private static void addActionMetas(List<ActionMeta> actionMetaList,
            List<String> alreadyAddActionList,
            DeviceClass deviceClass) {
        if (deviceClass != null && deviceClass.getIftttInfo() != null) {
            Map<String, Action> actionMap = deviceClass.getIftttInfo().getActions();
            if (actionMap != null) {
                for (Action action : actionMap.values()) {
                    if (action != null && !alreadyAddActionList.contains(action.getName())) {
                        ActionMeta meta = new ActionMeta();
                        meta.setName(action.getName());
                        meta.setTitle(action.getTitle());
                        meta.setType(ActionMeta.ActionType.ACTION);
                        actionMetaList.add(meta);
                        alreadyAddActionList.add(action.getName());
                    }
                }
            }
        }
    }

    /**
     * Same traversal as the trigger lookup, but returns only alarms, as AlarmMeta objects without
     * a type. Properties are ignored here.
     */
    @Override
    public List<AlarmMeta> getSupportedAlarmList(String manufacturer, String productClass) {
        ArrayList<AlarmMeta> retAlarmList = new ArrayList<>();
        if (MobileSDKInitalCache.getInstance().getCtx() == null) {
            Logger.error(logTag, "android content is null", new ActionException("-9"));
        } else {
            if (StringUtils.isEmpty(manufacturer) || StringUtils.isEmpty(productClass)) {
                return retAlarmList;
            }
            Product product = PluginManager.getInstance().getSmartHomeProductByManu(manufacturer, productClass);
            if (product != null) {
                DeviceClass defaultClass = product.getDefaultClass();
                // Shared name list, so an alarm defined in several device classes appears once,
                // titled from the first class in visiting order.
                ArrayList<String> alarmList = new ArrayList<>();
                addAlarmMetas(defaultClass, retAlarmList, alarmList);
                Map<String, DeviceClass> deviceClassMap = product.getDeviceClasses();
                for (DeviceClass deviceClass : deviceClassMap.values()) {
                    addAlarmMetas(deviceClass, retAlarmList, alarmList);
                }
            }
        }
        return retAlarmList;
    }

    /**
     * Skips the class when it, its IFTTT info or its trigger section is null. Otherwise it appends
     * each non-null alarm whose name is new, recording the name so that later classes cannot add
     * it again.
     */
    private static void addAlarmMetas(DeviceClass deviceClass,
            List<AlarmMeta> alarmList,
            List<String> alreadyAddAlarmList) {
        boolean isEmpty = deviceClass == null
                || deviceClass.getIftttInfo() == null
                || deviceClass.getIftttInfo().getTriggers() == null;
        if (!isEmpty) {
            Map<String, Alarm> alarmMap = deviceClass.getIftttInfo().getTriggers().getAlarms();
            if (alarmMap != null) {
                for (Alarm alarm : alarmMap.values()) {
                    if (alarm != null && !alreadyAddAlarmList.contains(alarm.getName())) {
                        AlarmMeta meta = new AlarmMeta();
                        meta.setName(alarm.getName());
                        meta.setTitle(alarm.getTitle());
                        alarmList.add(meta);
                        alreadyAddAlarmList.add(alarm.getName());
                    }
                }
            }
        }
    }

    /**
     * Delegates the lookup to the plugin manager without checking the arguments. It returns null
     * when no context is cached.
     */
    @Override
    public ProductMeta getProduct(String manufacturer, String productClass) {
        ProductMeta productMeta = null;
        if (MobileSDKInitalCache.getInstance().getCtx() == null) {
            Logger.error(logTag, "android content is null", new ActionException("-9"));
        } else {
            productMeta = PluginManager.getInstance().getProdMeta(manufacturer, productClass);
        }
        return productMeta;
    }

    /**
     * Maps every card widget from the plugin manager to a WidgetMeta, keeping the manager's order.
     * The entry field carries the widget's path and no filtering is applied.
     */
    @Override
    public List<WidgetMeta> getWidgetList() {
        List<WidgetMeta> widgetMetaList;
        if (MobileSDKInitalCache.getInstance().getCtx() == null) {
            Logger.error(logTag, "android content is null", new ActionException("-9"));
            widgetMetaList = new ArrayList<>();
        } else {
            List<CardWidgest> cardWidgestList = PluginManager.getInstance().getWidgetList();
            widgetMetaList = new ArrayList<>();
            for (CardWidgest card : cardWidgestList) {
                WidgetMeta widgetMeta = new WidgetMeta();
                widgetMeta.setEntry(card.getWidgestPath());
                widgetMeta.setName(card.getName());
                widgetMeta.setTitle(card.getTitle());
                widgetMetaList.add(widgetMeta);
            }
        }
        return widgetMetaList;
    }

    /**
     * Finds a widget by exact, case-sensitive name and returns the first match. It returns null
     * when the id is empty, nothing matches or no context is cached.
     */
    @Override
    public WidgetMeta getWidget(String widgetId) {
        WidgetMeta widgetMeta = null;
        if (MobileSDKInitalCache.getInstance().getCtx() == null) {
            Logger.error(logTag, "android content is null", new ActionException("-9"));
        } else if (!StringUtils.isEmpty(widgetId)) {
            List<CardWidgest> cardWidgestList = PluginManager.getInstance().getWidgetList();
            for (CardWidgest card : cardWidgestList) {
                if (widgetId.equals(card.getName())) {
                    widgetMeta = new WidgetMeta();
                    widgetMeta.setEntry(card.getWidgestPath());
                    widgetMeta.setName(card.getName());
                    widgetMeta.setTitle(card.getTitle());
                    return widgetMeta;
                }
            }
        }
        return null;
    }

    /**
     * 获取家庭控制类App
     */
    @Override
    public List<AppMeta> getHomeNetworkAppList() {
        // Starts empty, so a missing context yields an empty list rather than null.
        List<AppMeta> appList = new ArrayList<>();
        if (MobileSDKInitalCache.getInstance().getCtx() == null) {
            Logger.error(logTag, "android content is null", new ActionException("-9"));
        } else {
            List<App> mainAppList = PluginManager.getInstance().getSmartApps();
            for (App app : mainAppList) {
                // Keeps only apps whose extension point equals the home-network point, compared
                // ignoring case. Every other app returned by the plugin manager is left out.
                if ("com.huawei.openlife.homenetwork".equalsIgnoreCase(app.getExtendsPoint())) {
                    AppMeta meta = new AppMeta();
                    meta.setName(app.getName());
                    meta.setTitle(app.getTitle());
                    meta.setEntry(app.getEntry());
                    meta.setIcon(app.getIcon());
                    appList.add(meta);
                }
            }
        }
        return appList;
    }

    /**
     * 通过App name获取对应的App信息
     *
     * @param appName appName
     * @return app
     */
    @Override
    public AppMeta getApp(String appName) {
        // Stays null unless exactly one app matches. Any of the error paths below leaves it null
        // for the caller.
        AppMeta meta = null;
        if (MobileSDKInitalCache.getInstance().getCtx() == null) {
            Logger.error(logTag, "android content is null", new ActionException("-9"));
        } else if (!StringUtils.isEmpty(appName)) {
            List<App> mainAppList = PluginManager.getInstance().getSmartApps();
            // Set when a second app with the same name (ignoring case) turns up, making the lookup
            // ambiguous.
            boolean isMultipleApp = false;
            for (App app : mainAppList) {
                // The break fires at the start of the iteration after the second match, so the
                // scan never looks past that point.
                if (isMultipleApp) {
                    break;
                }
                if (appName.equalsIgnoreCase(app.getName())) {
                    if (meta == null) {
                        meta = new AppMeta();
                        meta.setName(app.getName());
                        meta.setTitle(app.getTitle());
                        meta.setEntry(app.getEntry());
                        meta.setIcon(app.getIcon());
                    } else {
                        isMultipleApp = true;
                    }
                }
            }
            // Exactly one match returns its meta. For example, apps named "Light" and "light" both
            // match "LIGHT", so the method logs the duplicate and returns null.
            if (meta == null) {//无效App
                Logger.error(logTag, "no such App[name=" + appName + "], maybe it is not download");
            } else if (isMultipleApp) {//通过name找到多个App
                Logger.error(logTag, "such App[name=" + appName + "] has multiple");
                meta = null;
            }
        }
        return meta;
    }

}
