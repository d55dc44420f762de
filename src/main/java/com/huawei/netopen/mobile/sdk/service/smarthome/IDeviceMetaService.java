/*
 * Declares lookups of smart-home metadata. It covers manufacturers, the products of a
 * manufacturer, and the triggers, actions and alarms that a manufacturer and product class pair
 * supports, plus widgets and home-network apps. Unlike the callback-based services, each method
 * returns its value directly.
 */
package com.huawei.netopen.mobile.sdk.service.smarthome;

import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.ActionMeta;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.AlarmMeta;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.AppMeta;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.ManufacturerMeta;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.ProductMeta;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.TriggerMeta;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.WidgetMeta;
import java.util.List;

public interface IDeviceMetaService {
    List<ProductMeta> getSupportedProductList(String manufacturer);

    List<ManufacturerMeta> getSupportedManufacturerList();

    List<TriggerMeta> getSupportedTriggerList(String manufacturer, String productClass);

    List<ActionMeta> getSupportedActionList(String manufacturer, String productClass);

    List<AlarmMeta> getSupportedAlarmList(String manufacturer, String productClass);

    /**
     * Looks up one product by the same manufacturer and productClass pair that the trigger, action
     * and alarm lists take.
     */
    ProductMeta getProduct(String manufacturer, String productClass);

    List<WidgetMeta> getWidgetList();

    WidgetMeta getWidget(String widgetId);

    List<AppMeta> getHomeNetworkAppList();

    AppMeta getApp(String appName);
}

