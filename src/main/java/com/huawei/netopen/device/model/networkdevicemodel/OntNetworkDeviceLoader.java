/*
 * Supplies the base loader's three JSON documents by querying the ONT directly through a
 * synchronous connector instead of the cloud. Each call returns a raw string that is parsed into
 * JSON, and an empty string becomes a QueryException, so any one of the three queries failing
 * fails the whole load.
 */
package com.huawei.netopen.device.model.networkdevicemodel;

import com.huawei.netopen.common.dao.OntSyncConnector;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.exception.QueryException;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type ont network device loader.
 */
public class OntNetworkDeviceLoader extends AbstractNetworkDeviceLoader {
    
    private OntSyncConnector ontDirectConn;
    
    /**
     * Instantiates a new Ont network device loader.
     *
     * @param ontDirectConn the ont direct conn
     */
    public OntNetworkDeviceLoader(OntSyncConnector ontDirectConn) {
        this.ontDirectConn = ontDirectConn;
    }
    
    @Override
    protected JSONObject getNetDevicesJson() throws QueryException, JSONException {
        String netStr = ontDirectConn.simpleControlONT("", RestUtil.Params.GETDEVICECHANDLER);
        if (StringUtils.isEmpty(netStr)) {
            throw new QueryException("return empty from ont.");
        }
        return new JSONObject(netStr);
    }
    
    @Override
    protected JSONObject getApDevicesJson() throws QueryException, JSONException {
        String apStr = ontDirectConn.simpleControlONT(null, RestUtil.Params.GETONTAPINFOHANDLER);
        if (StringUtils.isEmpty(apStr)) {
            throw new QueryException("return empty from ont.");
        }
        return new JSONObject(apStr);
    }
    
    @Override
    protected JSONObject getAllDeviceNameJson() throws QueryException, JSONException {
        // The name query is the only one that passes a non-empty argument: the family ID stored in
        // shared preferences.
        String nameStr = ontDirectConn.simpleControlONT(BaseSharedPreferences.getString("familyID"), RestUtil.Params.GETDEVICENAMEHANDLER);
        if (StringUtils.isEmpty(nameStr)) {
            throw new QueryException("return empty from ont.");
        }
        return new JSONObject(nameStr);
    }
    
    @Override
    protected String getAttachType() {
        // Key under which the base loader finds the attached-device list in the ONT reply; its
        // capitalisation differs from the cloud loader's key.
        return "AttachDevInfo";
    }
}
