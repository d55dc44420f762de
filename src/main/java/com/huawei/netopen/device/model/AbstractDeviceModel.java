/*
 * Base class for the device models that load data either from a directly reachable gateway or from
 * the cloud REST service. The constructor resolves ontDirectConn once through
 * DeviceUtil.getOntConnection, and every later call uses it to pick a path: non-null means
 * gateway, null means cloud. On both traffic paths the fresh data is merged with the list already
 * in DeviceCache through DeviceResolveUtil.resolveDevTraffic. The result then replaces the cached
 * list before the CommonListener receives success(true). Subclasses implement loadDevice with the
 * same gateway-or-cloud split.
 */
package com.huawei.netopen.device.model;

import android.content.Context;

import com.huawei.netopen.common.dao.OntSyncConnector;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.device.DeviceCache;
import com.huawei.netopen.device.util.DeviceResolveUtil;
import com.huawei.netopen.device.util.DeviceUtil;
import com.huawei.netopen.device.util.QueryDeviceInfoUtil;
import com.huawei.netopen.ont.presenter.impl.CommonListener;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractDeviceModel
{
    private static final String TAG = AbstractDeviceModel.class.getName();

    /**
     * Passed as the request tag to HttpProxy on every cloud request made by this model or its
     * subclasses.
     */
    protected String requestTag;

    protected Context context;

    /**
     * Null when no direct gateway connection exists. It is fixed at construction, so a connection
     * that appears or drops afterwards is not noticed by this instance.
     */
    protected OntSyncConnector ontDirectConn;

    public AbstractDeviceModel(String requestTag, Context context)
    {
        this.context = context;
        this.requestTag = requestTag;
        ontDirectConn = DeviceUtil.getOntConnection(context);
    }

    public abstract void loadDevice(CommonListener deviceLoadListener);

    /**
     * 获取所有设备的流量信息
     *
     * @param trafficListener
     */
    public void queryDevTraffic(CommonListener trafficListener)
    {
        // The direct gateway is preferred whenever it is available, and the cloud is only a
        // fallback.
        if (ontDirectConn != null)
        {
            queryTrafficFromOnt(trafficListener);
        }
        else
        {
            queryTrafficFromCloud(trafficListener);
        }
    }

    private void queryTrafficFromOnt(CommonListener trafficListener)
    {

        // The gateway call, JSON parsing and listener callbacks all run inside the runnable given
        // to ThreadUtils.execute, not on the caller's thread.
        ThreadUtils.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // 获取设备流量的网关交互类型
                    String responseStr = ontDirectConn.simpleControlONT("", RestUtil.Params.GETTRAFFICHANDLER);
                    // resolveDevTraffic gets both the currently cached list and the new response,
                    // and its return value replaces the cache. Two concurrent queries can
                    // therefore overwrite each other's merge.
                    DeviceCache.setDevTrafficList(
                            DeviceResolveUtil.resolveDevTraffic(DeviceCache.getDevTrafficList(), new JSONObject(responseStr)));
                    trafficListener.success(true);
                }
                catch (JSONException e)
                {
                    // Only a JSON parse failure is caught. It is reported with an empty error
                    // code, so the listener cannot tell it apart by code.
                    trafficListener.failed("", "error to get traffic from ont.");
                    Logger.error(TAG, "error to get traffic from ont.", e);
                }

            }
        });
    }

    /**
     * 从云端获取网络设备的流量信息
     *
     * @param trafficListener
     */
    private void queryTrafficFromCloud(CommonListener trafficListener)
    {
        // Traffic is fetched through the generic TransmissionOnt relay, with the query built by
        // QueryDeviceInfoUtil.getDevTrafficParameters.
        String url = RestUtil.getUrl("rest/TransmissionOnt?", QueryDeviceInfoUtil.getDevTrafficParameters());

        HttpProxy.getInstance().get(null, requestTag, url, null, new IHWHttp.HttpResponse<JSONObject>()
        {

            @Override
            public void onResponse(JSONObject response)
            {
                // Error code "0" means success. Any other code reports failure and leaves the
                // cached traffic untouched.
                if ("0".equals(RestUtil.getErrorCode(response)))
                {
                    ThreadUtils.execute(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                // The actual gateway payload sits Base64-encoded in
                                // return_Parameter and must be decoded before it can be parsed as
                                // JSON.
                                JSONObject json = new JSONObject(SecurityUtils
                                        .decodeBase64(JsonUtil.getParameter(response, "return_Parameter")));
                                DeviceCache.setDevTrafficList(DeviceResolveUtil.resolveDevTraffic(DeviceCache.getDevTrafficList(), json));
                                trafficListener.success(true);
                            }
                            catch (JSONException e)
                            {
                                trafficListener.failed("", "error to get traffic from cloud.");
                                Logger.error(TAG, "error to get traffic from cloud.", e);
                            }
                        }
                    });
                }
                else
                {
                    trafficListener.failed("", "error to get traffic from cloud.");
                    Logger.error(TAG, "error to get traffic from cloud.");
                }
            }

            @Override
            public void onErrorResponse(Exception error)
            {
                // Transport-level failures end up in the same failed callback, with an empty code,
                // as an error code in the response.
                trafficListener.failed("", "error to get traffic from cloud.");
                Logger.error(TAG, "error to get traffic from cloud.", error);
            }
        });

    }
}
