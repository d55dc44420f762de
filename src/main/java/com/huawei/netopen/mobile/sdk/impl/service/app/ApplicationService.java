/*
 * Implements the third-party application operations: listing all apps, reading one app's detail,
 * fetching app images, and installing, upgrading or uninstalling an app on a bound device. Each
 * public method validates its input, builds a JSON packet through AppWrapper and sends a GET
 * Request tagged with a service number from 3001 to 3006 via the inherited sendRequest.
 * processResult receives the parsed reply for such a request and dispatches on the same number to
 * build the typed result, so a number used when sending must match its case there. Failed checks
 * are reported through the callback as ActionException codes, not thrown.
 */
package com.huawei.netopen.mobile.sdk.impl.service.app;

import com.huawei.netopen.common.cache.MobileSDKInitalCache;
import com.huawei.netopen.common.util.BitmapUtil;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.BaseService;
import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.network.Request;
import com.huawei.netopen.mobile.sdk.service.app.IApplicationService;
import com.huawei.netopen.mobile.sdk.service.app.pojo.AppDetail;
import com.huawei.netopen.mobile.sdk.service.app.pojo.AppImageInfo;
import com.huawei.netopen.mobile.sdk.service.app.pojo.AppInfo;
import com.huawei.netopen.mobile.sdk.service.app.pojo.InstallAppResult;
import com.huawei.netopen.mobile.sdk.service.app.pojo.UnInstallAppResult;
import com.huawei.netopen.mobile.sdk.service.app.pojo.UpgradeAppResult;
import com.huawei.netopen.mobile.sdk.wrapper.AppWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方应用信息实现类
 * 
 */
public class ApplicationService extends BaseService implements IApplicationService
{
    private static final String logTag = ApplicationService.class.getName();

    /**
     * 返回JSON结果，封装成对象
     */
    @Override
    public void processResult(Request req, JSONObject resObj, Callback callback)
    {
        // Each case casts the raw callback to the type the matching request was created with. A
        // number with no case here leaves the callback uncalled.
        List<AppInfo> list;
        switch (req.getServiceNumber())
        {
            // 查询所有第三方应用列表
            case 3001:
                list = new ArrayList<AppInfo>();
                String jsonArrayStr = JsonUtil.getParameter(resObj, "appList");
                // appList arrives as a string holding a JSON array; a missing or empty value gives
                // an empty list, not an error.
                if (StringUtils.isEmpty(jsonArrayStr))
                {
                    ((Callback<List<AppInfo>>)callback).handle(list);
                    return;
                }
                else
                {
                    try
                    {
                        // Each array element becomes one AppInfo, kept in array order.
                        JSONArray jsonArray = new JSONArray(jsonArrayStr);
                        JSONObject obj;
                        AppInfo appInfo;
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            appInfo = new AppInfo();
                            obj = jsonArray.optJSONObject(i);
                            appInfo.setName(JsonUtil.getParameter(obj, "appName"));

                            appInfo.setAppId(JsonUtil.getParameter(obj, "appID"));
                            appInfo.setImage(JsonUtil.getParameter(obj, "imageAbstract"));
                            appInfo.setTitle(JsonUtil.getParameter(obj, "appBrief"));
                            // installStatus is true only for appStatus "2"; for example "1" or "0"
                            // gives false.
                            appInfo.setInstallStatus(JsonUtil.getParameter(obj, "appStatus").equals("2"));
                            list.add(appInfo);
                        }
                        ((Callback<List<AppInfo>>)callback).handle(list);
                    }
                    catch (JSONException e)
                    {
                        // A malformed array reports -7 with the parser's message, and no partial
                        // list is delivered because handle runs only after the loop.
                        callback.exception(new ActionException("-7", e.getMessage()));
                    }
                }
                break;
            // 安装应用
            case 3002:
                // Install, upgrade and uninstall replies are not inspected beyond reaching
                // processResult: each of these three cases delivers a result with success set to
                // true.
                InstallAppResult installAppResult = new InstallAppResult();
                installAppResult.setSuccess(true);
                ((Callback<InstallAppResult>)callback).handle(installAppResult);
                break;
            case 3003:
                UpgradeAppResult upgradeAppResult = new UpgradeAppResult();
                upgradeAppResult.setSuccess(true);
                ((Callback<UpgradeAppResult>)callback).handle(upgradeAppResult);
                break;
            case 3004:
                UnInstallAppResult unInstallAppResult = new UnInstallAppResult();
                unInstallAppResult.setSuccess(true);
                ((Callback<UnInstallAppResult>)callback).handle(unInstallAppResult);
                break;
            case 3005:
                // Detail and image replies have their own handlers, which report missing data as
                // errors instead of empty results.
                handleAppDetailResult(resObj, (Callback<AppDetail>)callback);
                break;
            case 3006:
                handleAppImageListResult(resObj, (Callback<List<AppImageInfo>>)callback);
                break;
            default:
                break;

        }
    }

    /**
     * 处理查询应用详情响应
     * 
     * @param jsonAppDetail
     * @param callback
     */
    private static void handleAppDetailResult(JSONObject jsonAppDetail, Callback<AppDetail> callback)
    {
        // Only the first entry of appList is read. A missing appList, an empty array or an empty
        // pluginIDList each fail with -6 and their own message, while a malformed array or first
        // entry fails with -7.
        String appDetailStr = JsonUtil.getParameter(jsonAppDetail, "appList");
        AppDetail appDetail = null;
        if (StringUtils.isEmpty(appDetailStr))
        {
            String resultCode = "-6";
            String resultDesc = "no appList";
            callback.exception(new ActionException(resultCode, resultDesc));
            return;
        }
        else
        {
            try
            {
                JSONArray jsonAppDetailArr = new JSONArray(appDetailStr);
                if (jsonAppDetailArr.length() == 0)
                {
                    String resultCode = "-6";
                    String resultDesc = "no AppDetail return, maybe appId is NOT exist";
                    callback.exception(new ActionException(resultCode, resultDesc));
                }
                else
                {
                    JSONObject jsonObject = jsonAppDetailArr.getJSONObject(0);
                    appDetail = new AppDetail();
                    appDetail.setDetail(JsonUtil.getParameter(jsonObject, "synopsis"));

                    // 取第一个带版本或开发商信息的插件
                    JSONArray pluginIDList = JsonUtil.getArrayParameter(jsonObject, "pluginIDList");
                    if (pluginIDList != null && pluginIDList.length() > 0)
                    {
                        JSONObject pluginDetail;
                        int count = pluginIDList.length();
                        // The first plugin whose version or company is non-empty supplies file
                        // size, version and developer, and the loop stops there. Example: for
                        // plugins [{version "", company ""}, {version "1.2", company "", fileSize
                        // 300}], the first is passed over and the second gives size 300, version
                        // "1.2" and developer "". fileSize is read with optInt, so a missing or
                        // non-numeric value becomes 0.
                        for (int i = 0; i < count; i++)
                        {
                            pluginDetail = pluginIDList.optJSONObject(i);
                            // Elements that are not JSON objects come back null from optJSONObject
                            // and are passed over.
                            if (pluginDetail != null)
                            {
                                int size = pluginDetail.optInt("fileSize");
                                String version = JsonUtil.getParameter(pluginDetail, "version");
                                String developer = JsonUtil.getParameter(pluginDetail, "company");
                                boolean noData = "".equals(version) && "".equals(developer);
                                if (!noData)
                                {
                                    appDetail.setFileSize(size);
                                    appDetail.setVersion(version);
                                    appDetail.setDeveloper(developer);
                                    break;
                                }
                            }
                        }
                        // If no plugin qualifies, the detail is still delivered, with only the
                        // synopsis taken from the reply.
                        callback.handle(appDetail);
                    }
                    else
                    {
                        String resultCode = "-6";
                        String resultDesc = "pluginIDList is empty";
                        callback.exception(new ActionException(resultCode, resultDesc));
                    }
                }
            }
            catch (JSONException e)
            {
                callback.exception(new ActionException("-7", e.getMessage()));
            }
        }
    }

    /**
     * Builds one AppImageInfo per object in appList, keeping array order. imageAbstract is stored
     * as the image MD5 field, and the image field is decoded through BitmapUtil. Non-object
     * elements are skipped with a warning rather than failing the whole list. A missing appList
     * gives -6, and unlike the other handlers a malformed array also reports -6, with the parser's
     * message.
     */
    private static void handleAppImageListResult(JSONObject jsonAppImageInfo, Callback<List<AppImageInfo>> callback)
    {
        String appImageInfoStr = JsonUtil.getParameter(jsonAppImageInfo, "appList");

        if (StringUtils.isEmpty(appImageInfoStr))
        {
            String resultCode = "-6";
            String resultDesc = "no appList";
            callback.exception(new ActionException(resultCode, resultDesc));
        }
        else
        {
            try
            {
                List<AppImageInfo> list = new ArrayList<>();
                JSONArray jsonAppImageInfoObj = new JSONArray(appImageInfoStr);
                int length = jsonAppImageInfoObj.length();
                JSONObject jsonObject = null;
                for (int i = 0; i < length; i++)
                {
                    jsonObject = jsonAppImageInfoObj.optJSONObject(i);
                    if (jsonObject != null)
                    {
                        AppImageInfo appImageInfo = new AppImageInfo();

                        appImageInfo.setAppId(JsonUtil.getParameter(jsonObject, "appID"));
                        appImageInfo.setImageMd5(JsonUtil.getParameter(jsonObject, "imageAbstract"));
                        appImageInfo.setImage(BitmapUtil.getImage(JsonUtil.getParameter(jsonObject, "image")));

                        list.add(appImageInfo);
                    }
                    else
                    {
                        Logger.warn(logTag, "queryAppImageList--appList has null element");
                    }
                }
                callback.handle(list);
            }
            catch (JSONException e)
            {
                callback.exception(new ActionException("-6", e.getMessage()));
            }
        }

    }

    /**
     * Every public operation here first requires the initialisation flag in MobileSDKInitalCache
     * and fails with -9 without it. This one takes no arguments and sends number 3001 to
     * rest/queryApp? with the packet from AppWrapper.
     */
    @Override
    public void queryAllAppList(Callback<List<AppInfo>> callback)
    {
        if (!MobileSDKInitalCache.hasCalledInitMethod())
        {
            callback.exception(new ActionException("-9"));
            return;
        }
        JSONObject params = AppWrapper.createQueryAllAppListPacket();
        Request<List<AppInfo>> req = new Request<List<AppInfo>>(this, 3001,
            Request.Method.GET, "rest/queryApp?", params, callback);
        sendRequest(req);
    }

    /**
     * Sends 3005. An empty appId is rejected with -5 only after the init check, so an
     * uninitialised SDK reports -9 even for an empty id.
     */
    @Override
    public void queryAppDetail(String appId, Callback<AppDetail> callback)
    {
        if (!MobileSDKInitalCache.hasCalledInitMethod())
        {
            callback.exception(new ActionException("-9"));
            return;
        }

        if (StringUtils.isEmpty(appId))
        {
            callback.exception(new ActionException("-5"));
            return;
        }
        JSONObject params = AppWrapper.createQueryAppInfoPacket(appId);
        Request<AppDetail> req = new Request<AppDetail>(this, 3005, Request.Method.GET,
            "rest/getAppVersionInfo?", params, callback);
        sendRequest(req);
    }

    /**
     * Checks run in a fixed order: initialisation (-9), then isBindedDeviceId for deviceId ("016",
     * "Invalid MAC"), then a non-empty appId (-5). The first failing check decides the reported
     * code. The operation name "install" in the packet and number 3002 set this call apart from
     * upgrade and uninstall, which use the same path.
     */
    @Override
    public void installApp(String appId, String deviceId, Callback<InstallAppResult> callback)
    {
        if (!MobileSDKInitalCache.hasCalledInitMethod())
        {
            callback.exception(new ActionException("-9"));
            return;
        }
        if (!MobileSDKInitalCache.isBindedDeviceId(deviceId))
        {
            callback.exception(new ActionException("016", "Invalid MAC"));
            return;
        }
        if (StringUtils.isEmpty(appId))
        {
            callback.exception(new ActionException("-5"));
            return;
        }
        Request<InstallAppResult> req = null;
        JSONObject params = AppWrapper.createOperateAppPacket(appId, deviceId, "install");
        req = new Request<InstallAppResult>(this, 3002, Request.Method.GET,
            "rest/AppOperation?", params, callback);

        sendRequest(req);
    }

    /**
     * Same checks and path as installApp, with operation "uninstall" and number 3004.
     */
    @Override
    public void unInstallApp(String appId, String deviceId, Callback<UnInstallAppResult> callback)
    {
        if (!MobileSDKInitalCache.hasCalledInitMethod())
        {
            callback.exception(new ActionException("-9"));
            return;
        }
        if (!MobileSDKInitalCache.isBindedDeviceId(deviceId))
        {
            callback.exception(new ActionException("016", "Invalid MAC"));
            return;
        }
        if (StringUtils.isEmpty(appId))
        {
            callback.exception(new ActionException("-5"));
            return;
        }
        Request<UnInstallAppResult> req = null;
        JSONObject params = AppWrapper.createOperateAppPacket(appId, deviceId, "uninstall");
        req = new Request<UnInstallAppResult>(this, 3004, Request.Method.GET,
            "rest/AppOperation?", params, callback);

        sendRequest(req);
    }

    /**
     * Same checks and path as installApp. The operation string sent is "update", and the reply is
     * handled under 3003 as an upgrade result.
     */
    @Override
    public void upgradeApp(String appId, String deviceId, Callback<UpgradeAppResult> callback)
    {
        if (!MobileSDKInitalCache.hasCalledInitMethod())
        {
            callback.exception(new ActionException("-9"));
            return;
        }
        if (!MobileSDKInitalCache.isBindedDeviceId(deviceId))
        {
            callback.exception(new ActionException("016", "Invalid MAC"));
            return;
        }
        if (StringUtils.isEmpty(appId))
        {
            callback.exception(new ActionException("-5"));
            return;
        }
        Request<UpgradeAppResult> req = null;
        JSONObject params = AppWrapper.createOperateAppPacket(appId, deviceId, "update");
        req = new Request<UpgradeAppResult>(this, 3003, Request.Method.GET,
            "rest/AppOperation?", params, callback);

        sendRequest(req);
    }

    /**
     * Only a null list is rejected with -5; an empty list is still sent, and the reply is handled
     * under 3006 by handleAppImageListResult.
     */
    @Override
    public void queryAppImageList(List<String> appIdList, Callback<List<AppImageInfo>> callback)
    {
        if (!MobileSDKInitalCache.hasCalledInitMethod())
        {
            callback.exception(new ActionException("-9"));
            return;
        }

        if (appIdList == null)
        {
            callback.exception(new ActionException("-5"));
            return;
        }

        JSONObject params = AppWrapper.createQueryAppImageListPacket(appIdList);
        Request<List<AppImageInfo>> req = new Request<List<AppImageInfo>>(this, 3006,
            Request.Method.GET, "rest/getAppImage?", params, callback);

        sendRequest(req);
    }

}
