/*
 * Supplies the three JSON documents that the base loader combines into the network-device and AP
 * caches, fetching each from a cloud REST endpoint with a blocking GET tagged by the request tag.
 * Every fetch turns a null reply into a QueryException, which the base loader reports to its
 * listener as a failed load. The AP reply needs an extra unwrap step before the base loader can
 * read it.
 */
package com.huawei.netopen.device.model.networkdevicemodel;

import com.huawei.netopen.common.exception.QueryException;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.device.util.QueryDeviceInfoUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Cloud network device loader.
 */
public class CloudNetworkDeviceLoader extends AbstractNetworkDeviceLoader {
    
    /**
     * Tag attached to every GET this loader issues.
     */
    private String requestTag;
    
    /**
     * Instantiates a new Cloud network device loader.
     *
     * @param requestTag the request tag
     */
    public CloudNetworkDeviceLoader(String requestTag) {
        this.requestTag = requestTag;
    }
    
    @Override
    protected JSONObject getNetDevicesJson() throws QueryException, JSONException {
        String url =
            RestUtil.getUrl("rest/getOntAttatchDeviceInfo?", QueryDeviceInfoUtil.getNetDevInfoParams());
        JSONObject response = HttpProxy.getInstance().syncGet(requestTag, url, null);
        if (response == null) {
            throw new QueryException("return empty from cloud.");
        }
        return response;
    }
    
    @Override
    protected JSONObject getApDevicesJson() throws QueryException, JSONException {
        String url = RestUtil.getUrl("rest/TransmissionOnt?", QueryDeviceInfoUtil.getExtApInfoParams());
        JSONObject response = HttpProxy.getInstance().syncGet(requestTag, url, null);
        if (response == null) {
            throw new QueryException("return empty from cloud.");
        }
        // The AP data sits Base64-encoded in the return_Parameter field; it is decoded and parsed
        // so the base loader can read Status, Num and ExternAPList from it, and getString throws
        // JSONException if the field is absent.
        return new JSONObject(SecurityUtils.decodeBase64(response.getString("return_Parameter")));
    }
    
    @Override
    protected JSONObject getAllDeviceNameJson() throws QueryException, JSONException {
        String url =
            RestUtil.getUrl("rest/getOntDeviceAttachName?", QueryDeviceInfoUtil.getDeviceNameParams());
        JSONObject response = HttpProxy.getInstance().syncGet(requestTag, url, null);
        if (response == null) {
            throw new QueryException("return empty from cloud.");
        }
        return response;
    }
    
    @Override
    protected String getAttachType() {
        return "attachDevInfo";
    }
}
