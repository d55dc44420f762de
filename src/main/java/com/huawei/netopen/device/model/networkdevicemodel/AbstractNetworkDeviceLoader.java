package com.huawei.netopen.device.model.networkdevicemodel;

import com.huawei.netopen.common.entity.APInfo;
import com.huawei.netopen.common.entity.DeviceInfo;
import com.huawei.netopen.common.exception.QueryException;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.device.DeviceCache;
import com.huawei.netopen.device.util.DeviceResolveUtil;
import com.huawei.netopen.ont.presenter.impl.CommonListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Abstract network device loader.
 */
public abstract class AbstractNetworkDeviceLoader {
    
    private static final String TAG = AbstractNetworkDeviceLoader.class.getName();
    
    /**
     * Load network devices.
     *
     * @param deviceLoadListener the device load listener
     */
    public void loadNetworkDevices(final CommonListener deviceLoadListener) {
        // Runs the whole load on a worker thread, so the listener is called back from that thread
        // and not from the caller's.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                
                try {
                    JSONObject netDevJsonInfo = getNetDevicesJson();
                    
                    List<DeviceInfo> netDevList = DeviceResolveUtil
                        .resolveNetData(JsonUtil.getParameter(netDevJsonInfo, getAttachType()));
                    
                    // AP data is parsed after the net devices because the extended AP parser is
                    // given netDevList.
                    List<APInfo> apList = dealApData(getApDevicesJson(), netDevList);
                    // fall back to the AP info carried in the net device response
                    if (apList.isEmpty()) {
                        apList = DeviceResolveUtil.resolveApData(JsonUtil.getParameter(netDevJsonInfo, "apInfo"));
                    }
                    
                    String nameInfo = JsonUtil.getParameter(getAllDeviceNameJson(), "nameList");
                    // Name resolution gets both lists before they are cached, so the cache
                    // receives the lists after it has run.
                    if (!StringUtils.isEmpty(nameInfo)) {
                        DeviceResolveUtil.resolveNetAndApName(nameInfo, netDevList, apList);
                    }
                    // This is reached only when every query above succeeded. On a QueryException
                    // or JSONException none of the cache setters run.
                    DeviceCache.cleanDoubleList();
                    DeviceCache.setNetDevList(netDevList);
                    DeviceCache.setApList(apList);
                    deviceLoadListener.success(true);
                } catch (QueryException | JSONException e) {
                    // The error code is always an empty string, so listeners can tell failures
                    // apart only by the message.
                    deviceLoadListener.failed("", "error to load network devices");
                    Logger.error(TAG, "error to load device from cloud", e);
                }
            }
        });
    }
    
    /**
     * A Status other than "0", including a missing one (optString gives ""), throws and aborts the
     * whole load. The apInfo fallback therefore applies only when Status is "0" but no extended
     * APs come back.
     */
    private List<APInfo> dealApData(JSONObject jsonParameter, List<DeviceInfo> netDevList)
        throws JSONException, QueryException
    {
        String status = jsonParameter.optString("Status");
        
        if (!"0".equals(status)) {
            throw new QueryException("return empty.");
        }
        else {
            // Num arrives as a string. Zero or a negative count yields the empty list below.
            int num = jsonParameter.optInt("Num");
            if (num > 0) {
                String externAPListStr = JsonUtil.getParameter(jsonParameter, "ExternAPList");
                if (!StringUtils.isEmpty(externAPListStr)) {
                    return DeviceResolveUtil.resolveApExtData(externAPListStr, netDevList);
                }
            }
        }
        // An empty result here makes the caller fall back to the apInfo carried in the net device
        // response.
        return new ArrayList<>(0);
    }
    
    /**
     * Gets net devices json.
     *
     * @return the net devices json
     * @throws QueryException the query exception
     * @throws JSONException the json exception
     */
    protected abstract JSONObject getNetDevicesJson() throws QueryException, JSONException;
    
    /**
     * Gets ap devices json.
     *
     * @return the ap devices json
     * @throws QueryException the query exception
     * @throws JSONException the json exception
     */
    protected abstract JSONObject getApDevicesJson() throws QueryException, JSONException;
    
    /**
     * Gets all device name json.
     *
     * @return the all device name json
     * @throws QueryException the query exception
     * @throws JSONException the json exception
     */
    protected abstract JSONObject getAllDeviceNameJson() throws QueryException, JSONException;
    
    /**
     * Gets attach type.
     *
     * @return the attach type
     */
    protected abstract String getAttachType();
}
