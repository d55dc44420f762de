package com.huawei.netopen.mobile.sdk.service.system;

import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.service.system.pojo.LatestAppVersionInfo;
import com.huawei.netopen.mobile.sdk.service.system.pojo.NotificationConfig;
import com.huawei.netopen.mobile.sdk.service.system.pojo.SetNotificationConfigResult;

/**
 * Covers the app version query and the reading and writing of notification settings. Every method
 * returns void and reports its outcome only through its Callback.
 */
public interface ISystemService {
    /**
     * 查询App最新版本的信息
     *
     * @param callback
     *            成功返回LatestAppVersionInfo
     */
    public void getLatestAppVersion(Callback<LatestAppVersionInfo> callback);

    /**
     * 获取全局通知设置
     *
     * @param gatewayUuid 网关的唯一标识
     * @param callback 成功返回NotificationConfig
     */
    public void getNotificationConfig(String gatewayUuid, Callback<NotificationConfig> callback);

    /**
     * 设置全局通知
     *
     * @param gatewayUuid 网关的唯一标识
     * @param notificationConfig 全局通知
     * @param callback 成功返回SetNotificationConfigResult
     */
    public void setNotificationConfig(String gatewayUuid, NotificationConfig notificationConfig, Callback<SetNotificationConfigResult> callback);
}
