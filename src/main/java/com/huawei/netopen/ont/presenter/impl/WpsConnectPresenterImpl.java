/*
 * Runs WPS pairing against the local gateway through ServicManager adapters. setWpsStatus asks the
 * gateway to start WPS and, when the gateway answers with Status 0, turns on searchEnable and
 * queries the attached LAN devices. getWpsConnectDev keeps the device list from its first
 * non-empty reply as a baseline; on a later reply it reports the first device whose MAC is not in
 * that baseline as newly connected. cancel clears searchEnable, so replies that arrive afterwards
 * are dropped. Results reach the screen through WpsConnectUI or a toast.
 */
package com.huawei.netopen.ont.presenter.impl;

import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.entity.DeviceInfo;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.device.util.QueryDeviceInfoUtil;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
import com.huawei.netopen.ont.onlinedevice.WpsConnectActivity;
import com.huawei.netopen.ont.presenter.WpsConnectPresenter;
import com.huawei.netopen.ont.presenter.ui.WpsConnectUI;
import com.huawei.netopen.sc.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WpsConnectPresenterImpl extends BasePresenterImpl implements WpsConnectPresenter {

    private WpsConnectUI wpsConnectUI;
    /**
     * Parses the AttachDevInfo text of a reply into DeviceInfo entries.
     */
    private QueryDeviceInfoUtil queryUtil;
    /**
     * MAC baseline kept for the presenter's lifetime; while it is empty, the next non-empty reply
     * only fills it, and it is replaced whenever a new device is found.
     */
    private List<DeviceInfo> deviceList;
    /**
     * Gate for device replies: false at start, true after a successful WPS start, and false again
     * after cancel.
     */
    private boolean searchEnable;
    public WpsConnectPresenterImpl(WpsConnectUI wpsConnectUI){
        this.wpsConnectUI=wpsConnectUI;
        queryUtil=new QueryDeviceInfoUtil();
        deviceList=new ArrayList<DeviceInfo>();
    }
    
    
    
    /**
     * isWpsSearche false means a user-started run: it shows a progress dialog and shows a toast on
     * failure. True means a silent search that reports failure as SENCECONNECTFAIL.
     */
    @Override
    public void setWpsStatus(final boolean isWpsSearche) {
        if(!isWpsSearche){
            wpsConnectUI.showOrHideDialog(true);
        }
        // A new manager and adapter are made per call, and the listener captures isWpsSearche so
        // each reply knows which mode started it.
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(
                BaseApplication.getInstance(), new ResponseLocal.Listener<JSONObject>() {

                    @Override
                    public void onResponse(RequestResult<JSONObject> response) {
                        // The dialog is hidden on any reply, before the result is checked.
                        if(!isWpsSearche){
                            wpsConnectUI.showOrHideDialog(false);
                        }
                        // Success needs both the request result "0" and the gateway Status "0"; a
                        // null response, result or data counts as failure.
                        if (response != null && response.getResult() != null
                                && "0".equals(response.getResult())
                                && response.getData() != null
                                && "0".equals(JsonUtil.getParameter(response.getData(),
                                        "Status"))) {
                            // searchEnable has to be set before getWpsConnectDev, because its
                            // listener drops replies while it is false.
                            searchEnable = true;
                            getWpsConnectDev();
                            if(!isWpsSearche){
                                wpsConnectUI.showStartOrSearch(true);
                            }
                        }else{
                            if(isWpsSearche){
                                wpsConnectUI.showSence(WpsConnectActivity.SENCECONNECTFAIL);
                            }else{
                                ToastUtil.show(BaseApplication.getInstance(), R.string.operate_falied);
                            }
                        }

                    }
                });
        // The request is sent only after the listener is attached, and its result comes back
        // through that listener.
        serviceAdapter.setWpsStart();
    }

    @Override
    public void getWpsConnectDev() {
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        ServiceAdapter<JSONObject> serviceAdapter = serviceManager.getService(
                BaseApplication.getInstance(), new ResponseLocal.Listener<JSONObject>() {

                    @Override
                    public void onResponse(RequestResult<JSONObject> response) {
                        // Replies that come after cancel, or null replies, are ignored.
                        if (searchEnable && response != null) {
                            JSONObject jsonObj = response.getData();
                            String result = response.getResult();
                            if (result != null && "0".equals(result) && jsonObj != null) {
                                if ("0".equals(JsonUtil.getParameter(jsonObj, "Status"))) {
                                    String attachDevInfo = JsonUtil.getParameter(jsonObj,
                                            "AttachDevInfo");
                                    Logger.debug("attachDevInfo", attachDevInfo);
                                    List<DeviceInfo> list = queryUtil
                                            .dealAttachDevInfo(attachDevInfo);
                                    // An empty parsed list neither sets nor changes the baseline.
                                    if (!list.isEmpty()) {
                                        // The first non-empty reply only records the baseline and
                                        // shows nothing, so a device is reported only when a later
                                        // reply is compared against it.
                                        if (deviceList.isEmpty()) {
                                            deviceList.addAll(list);
                                        } else {
                                            // The first device whose MAC is not in the baseline
                                            // counts as newly connected. The baseline becomes the
                                            // new list, the success scene is shown with that device, and
                                            // this reply is not scanned further. If every MAC is
                                            // already known, nothing is reported.
                                            for (DeviceInfo deviceInfo : list) {
                                                boolean isHaved = false;
                                                for (DeviceInfo knownDevice : deviceList) {
                                                    if (deviceInfo.getMac().equals(
                                                            knownDevice.getMac())) {
                                                        isHaved = true;
                                                        break;
                                                    }
                                                }
                                                if (!isHaved) {
                                                    deviceList.clear();
                                                    deviceList.addAll(list);
                                                    wpsConnectUI.showSence(WpsConnectActivity.SENCECONNECTSUCCCESS);
                                                    wpsConnectUI.setSuccessAction(deviceInfo);
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
        // Device info arrives asynchronously in the listener above.
        serviceAdapter.getLanNetDeviceInfo();

    }

    /**
     * Only closes the gate and does not stop a pending request; a setWpsStart reply that still
     * arrives with success sets searchEnable back to true and starts a new device query.
     */
    @Override
    public void cancel() {
        searchEnable = false;
    }

}
