/*
 * Loads the list of blocked devices into DeviceCache, choosing the direct gateway when
 * ontDirectConn is set and the cloud relay otherwise. The gateway path asks simpleControlONT for
 * the blacklist handler's raw response. The cloud path GETs TransmissionOnt with
 * QueryDeviceInfoUtil.getBlackParameters and Base64-decodes return_Parameter as UTF-8. Both paths
 * hand the resulting string to DeviceResolveUtil.resolveBlackData. Its result replaces the cached
 * blacklist before success(true) is signalled from a ThreadUtils worker.
 */
package com.huawei.netopen.device.model;

import android.content.Context;

import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.device.DeviceCache;
import com.huawei.netopen.device.util.DeviceResolveUtil;
import com.huawei.netopen.device.util.QueryDeviceInfoUtil;
import com.huawei.netopen.ont.presenter.impl.CommonListener;

import java.nio.charset.Charset;

import org.json.JSONObject;

/**
 * 加载所有禁用设备
 *
 */
public class ForbiddenDeviceModel extends AbstractDeviceModel
{
    private static final String TAG = ForbiddenDeviceModel.class.getName();


    public ForbiddenDeviceModel(String requestTag, Context context)
    {
        super(requestTag, context);
    }

    @Override
    public void loadDevice(CommonListener deviceLoadListener)
    {
        // Same routing rule as the traffic query in the base class. Which path is used depends
        // only on whether a gateway connection existed when this model was built.
        if (ontDirectConn != null)
        {
            loadForbiddenDevicesFromOnt(deviceLoadListener);
        }
        else
        {
            loadForbiddenDevicesFromCloud(deviceLoadListener);
        }
    }

    private void loadForbiddenDevicesFromOnt(final CommonListener deviceLoadListener)
    {
        ThreadUtils.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // 获取黑名单的网关交互类型
                String responseStr = ontDirectConn.simpleControlONT(null, RestUtil.Params.GETBLACKLISTHANDLER);

                // The cached blacklist is replaced wholesale rather than merged, unlike the
                // traffic list.
                DeviceCache.setBlackDevList(DeviceResolveUtil.resolveBlackData(responseStr));

                deviceLoadListener.success(true);
            }
        });
    }

    private void loadForbiddenDevicesFromCloud(final CommonListener deviceLoadListener)
    {
        String url = RestUtil.getUrl("rest/TransmissionOnt?", QueryDeviceInfoUtil.getBlackParameters());
        HttpProxy.getInstance().get(null, requestTag, url, null, new IHWHttp.HttpResponse<JSONObject>()
        {
            @Override
            public void onResponse(final JSONObject response)
            {
                String errorCode = RestUtil.getErrorCode(response);
                // A non-zero code is passed through to failed, so the listener can act on the
                // server's code. The traffic query passes an empty code instead.
                if (!"0".equals(errorCode))
                {
                    Logger.error(TAG, "error to load forbidden devices.");
                    deviceLoadListener.failed(errorCode, "error to load forbidden devices.");
                    return;
                }
                ThreadUtils.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The charset is given explicitly as UTF-8, so device names decode the
                        // same regardless of the platform default.
                        String strResponse = SecurityUtils.decodeBase64(JsonUtil.getParameter(response, "return_Parameter"),
                                Charset.forName("utf-8"));

                        DeviceCache.setBlackDevList(DeviceResolveUtil.resolveBlackData(strResponse));

                        deviceLoadListener.success(true);
                    }
                });
            }

            @Override
            public void onErrorResponse(Exception error)
            {
                Logger.error(TAG, "error to load forbidden devices.", error);
                // Transport failures carry an empty error code, which distinguishes them from
                // server-reported codes on the branch above.
                deviceLoadListener.failed("", "error to load forbidden devices.");
            }
        });
    }


}
