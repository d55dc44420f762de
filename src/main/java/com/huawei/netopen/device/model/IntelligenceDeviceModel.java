/*
 * Loads the smart-device list through the ServicManager service adapter rather than the
 * gateway-or-cloud split used by the sibling models. loadDevice builds a fresh manager and adapter
 * per call and fires getSmartDeviceList. DeviceLoadResponse then checks the reply. On success it
 * runs a worker that reads the deviceList array. That worker calls DeviceCache.cleanDoubleList,
 * stores the resolved smart devices and reports success(true).
 */
package com.huawei.netopen.device.model;

import android.content.Context;

import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.device.DeviceCache;
import com.huawei.netopen.device.util.DeviceResolveUtil;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
import com.huawei.netopen.ont.presenter.impl.CommonListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntelligenceDeviceModel extends AbstractDeviceModel
{
    private static final String TAG = IntelligenceDeviceModel.class.getName();

    public IntelligenceDeviceModel(String requestTag, Context context)
    {
        super(requestTag, context);
    }

    @Override
    public void loadDevice(CommonListener deviceLoadListener)
    {
        // A new manager and adapter are created on every call, and the listener is bound to the
        // adapter at that point.
        ServicManager<JSONObject> manager = new ServicManager<>();
        ServiceAdapter<JSONObject> service = manager.getService(this.context,
                new DeviceLoadResponse(deviceLoadListener));
        service.getSmartDeviceList();
    }

    /**
     * 回调函数,智能设备
     */
    private static class DeviceLoadResponse implements ResponseLocal.Listener<JSONObject>
    {

        /**
         * Holds the caller's listener so the static nested class can report back without
         * referencing the enclosing model.
         */
        private CommonListener deviceLoadListener = null;

        public DeviceLoadResponse(CommonListener deviceLoadListener)
        {
            this.deviceLoadListener = deviceLoadListener;
        }

        @Override
        public void onResponse(final RequestResult<JSONObject> response)
        {
            // Success requires a non-null response whose result is exactly "0" and that carries
            // data. Any other case reports failure with an empty code.
            if ((response == null) || (response.getResult() == null) || !"0".equals(response.getResult())
                    || (response.getData() == null))
            {
                deviceLoadListener.failed("", "error to load intelligence devices");
                Logger.error(TAG, "no dev data");
            }
            else
            {
                ThreadUtils.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // 智能设备
                        JSONArray smartArr = JsonUtil.getArrayParameter(response.getData(), "deviceList");
                        // cleanDoubleList is called before the new smart list is stored, so it
                        // always runs against the state left by the previous load.
                        DeviceCache.cleanDoubleList();
                        DeviceCache.setSmartDevList(DeviceResolveUtil.resolveSmartData(smartArr));
                        deviceLoadListener.success(true);
                    }
                });
            }
        }
    }

}
