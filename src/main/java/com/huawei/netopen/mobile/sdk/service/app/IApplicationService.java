package com.huawei.netopen.mobile.sdk.service.app;

import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.service.app.pojo.AppDetail;
import com.huawei.netopen.mobile.sdk.service.app.pojo.AppImageInfo;
import com.huawei.netopen.mobile.sdk.service.app.pojo.AppInfo;
import com.huawei.netopen.mobile.sdk.service.app.pojo.InstallAppResult;
import com.huawei.netopen.mobile.sdk.service.app.pojo.UnInstallAppResult;
import com.huawei.netopen.mobile.sdk.service.app.pojo.UpgradeAppResult;

import java.util.List;

/**
 * Every operation returns nothing directly and delivers its outcome through the given callback,
 * typed with the matching result object. Install, uninstall and upgrade each take an application
 * ID plus a type or name.
 */
public interface IApplicationService {

    /**
     * 获取支持应用列表
     *
     * @param callback 查询结果回调对象
     */
    void queryAllAppList(Callback<List<AppInfo>> callback);

    /**
     * 查询应用详情
     *
     * @param callback 查询结果回调对象
     */
    void queryAppDetail(String appPkgName, Callback<AppDetail> callback);

    /**
     * 查询应用平台服务器应用图片
     *
     * @param appIdList 应用ID列表
     * @param callback  查询结果回调对象
     */
    void queryAppImageList(List<String> appIdList, Callback<List<AppImageInfo>> callback);


    /**
     * 应用安装
     *
     * @param appId    应用ID
     * @param appType  应用类型
     * @param callback 安装结果回调对象
     */
    void installApp(String appId, String appType, Callback<InstallAppResult> callback);

    /**
     * 应用卸载
     *
     * @param appId    应用ID
     * @param appName  应用名字
     * @param callback 卸载结果回调对象
     */
    void unInstallApp(String appId, String appName, Callback<UnInstallAppResult> callback);

    /**
     * 应用升级
     *
     * @param appId      应用ID
     * @param appNewName 应用名字
     * @param callback   升级结果回调对象
     */
    void upgradeApp(String appId, String appNewName, Callback<UpgradeAppResult> callback);
}
