/*
 * Declares plugin upgrade checks and view factories for smart-home pages. isNeededUpgrade answers
 * with an UpgradeType, upgrade reports PluginUpgradeProgressInfo through its callback, and each
 * create method returns an Android View built around the given AppViewInterface.
 */
package com.huawei.netopen.mobile.sdk.service.smarthome;

import android.view.View;
import com.huawei.netopen.common.webviewbridge.AppViewInterface;
import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.PluginUpgradeProgressInfo;

public interface ISmarthomeEngineService {
    /**
     * 插件升级检查结果
     */
    enum UpgradeType {
        UPGRADE,
        NOTNEED
    }

    void isNeededUpgrade(String smartGatewayId, Callback<UpgradeType> callback);

    void upgrade(String smartGatewayId, Callback<PluginUpgradeProgressInfo> callback);

    View createProductGuideView(String brand, String productName, AppViewInterface hcv);

    /**
     * Takes both a gateway and a device serial number, while createWidgetView takes only the
     * gateway's.
     */
    View createProductControlView(String homeGatewaySerisnum, String homeDeviceSerisnum, AppViewInterface hcv);

    View createWidgetView(String homeGatewaySerisnum, AppViewInterface hcv);

    View createAppView(String smartGatewaySerialnumber, String appName, AppViewInterface hcv);
}

