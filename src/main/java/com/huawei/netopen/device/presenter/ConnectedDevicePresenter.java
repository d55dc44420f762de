/*
 * Drives the connected-device screen by starting the network, smart and blocked-device loads in
 * parallel and recording each one's outcome in a flag. Once all three flags are set, it merges the
 * cached lists on a worker thread and posts a finish message through the handler to the view. Any
 * single failure posts a failure message instead. Full loads requested within two seconds of the
 * last network load success are skipped, and device traffic is polled every ten seconds until
 * onDestroy stops it.
 */
package com.huawei.netopen.device.presenter;

import android.content.Context;
import android.os.Message;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.entity.DeviceInfo;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.device.DeviceCache;
import com.huawei.netopen.device.contract.DeviceContract;
import com.huawei.netopen.device.model.AbstractDeviceModel;
import com.huawei.netopen.device.model.ForbiddenDeviceModel;
import com.huawei.netopen.device.model.IntelligenceDeviceModel;
import com.huawei.netopen.device.model.NetworkDeviceModel;
import com.huawei.netopen.device.model.deletedevicemodel.DeleteDeviceCallback;
import com.huawei.netopen.device.model.deletedevicemodel.DeleteDeviceService;
import com.huawei.netopen.ont.model.IOntOperatorModel;
import com.huawei.netopen.ont.model.OntOperatorModel;
import com.huawei.netopen.ont.presenter.impl.CommonListener;

import java.util.List;

/**
 * The type Connected device presenter.
 */
public class ConnectedDevicePresenter implements DeviceContract.IPresenter, BaseHandler.BaseHandlerCallBack {
    /**
     * Message codes sent through the handler and dispatched to the view in callBack.
     */
    private static final int DEAL_DATA_FINISH = 1;
    
    private static final int DEAL_DATA_FAILED = 2;
    
    private DeviceContract.IView connectedDeviceView;
    
    private AbstractDeviceModel networkDeviceModel;
    
    private AbstractDeviceModel intelligenceDeviceModel;
    
    private AbstractDeviceModel forbiddenDeviceModel;
    
    private IOntOperatorModel ontOperatorModel;
    
    private DeleteDeviceService delService;
    
    /**
     * Becomes true when any cached smart device is pre-added; it is cleared at the start of each
     * full load and handed to the view on completion.
     */
    private boolean isPreAdd = false;
    
    private long currentTime = 0;
    
    /**
     * Time of the last successful network load; because it starts at zero, the first getAllDevices
     * call always goes through.
     */
    private long netDevLoadResponseTime = 0;
    
    private BaseHandler<BaseHandler.BaseHandlerCallBack> handler;
    
    /**
     * Set by each load's success and cleared by its failure. getAllDevices does not clear them, so
     * once all three have succeeded, any later success callback, including a traffic query,
     * triggers the merge again.
     */
    private boolean queryNetFlag;
    
    private boolean querySmartFlag;
    
    private boolean queryBlackFlag;
    
    /**
     * Volatile because the traffic callbacks read it to decide whether to schedule another poll.
     */
    private volatile boolean isPresentDestroying;
    
    /**
     * Instantiates a new Connected device presenter.
     *
     * @param requestTag the request tag
     * @param context the context
     * @param connectedDeviceView the connected device view
     */
    public ConnectedDevicePresenter(String requestTag, Context context, DeviceContract.IView connectedDeviceView) {
        this.connectedDeviceView = connectedDeviceView;
        networkDeviceModel = new NetworkDeviceModel(requestTag, context);
        intelligenceDeviceModel = new IntelligenceDeviceModel(requestTag, context);
        forbiddenDeviceModel = new ForbiddenDeviceModel(requestTag, context);
        ontOperatorModel = new OntOperatorModel(requestTag, context);
        delService = new DeleteDeviceService(context);
        handler = new BaseHandler<>(this);
    }
    
    @Override
    public void getAllDevices() {
        currentTime = System.currentTimeMillis();
        // Example: if the network load succeeded at 10000 ms, a call at 11500 ms is ignored, while
        // calls from 12000 ms on start all three loads again.
        if (currentTime >= netDevLoadResponseTime + 2000) {
            isPreAdd = false;
            networkDeviceModel.loadDevice(new NetDevListener());
            intelligenceDeviceModel.loadDevice(new IntelligenceDevListener());
            forbiddenDeviceModel.loadDevice(new BlackDevListener());
        }
        
    }
    
    @Override
    public void openOrCloseLan(String enableValue) {
        if (!StringUtils.isEmpty(enableValue)) {
            ontOperatorModel.openOrCloseLan(enableValue, new LanStateListener());
        }
    }
    
    @Override
    public void getDevTraffic() {
        // Cleared so that polling can run again after an earlier onDestroy.
        isPresentDestroying = false;
        networkDeviceModel.queryDevTraffic(new DevTrafficListener());
    }
    
    @Override
    public void deleteDev(final DeviceInfo device) {
        delService.doDeleteDevice(device, new DeleteDeviceCallback() {
            @Override
            public void onResponse(String result) {
                // Only the result string "0" counts as a successful delete; the raw result is
                // passed on as well.
                connectedDeviceView.deleteDev("0".equals(result), device, result);
            }
        });
    }
    
    @Override
    public void onDestroy() {
        isPresentDestroying = true;
        // Passing null drops every pending message and every delayed traffic re-query posted on
        // this handler.
        handler.removeCallbacksAndMessages(null);
    }
    
    @Override
    public void callBack(Message msg) {
        int code = msg.what;
        switch (code) {
            case DEAL_DATA_FINISH:
                connectedDeviceView.setPreAdd(isPreAdd);
                connectedDeviceView.loadDeviceSucceed(true);
                break;
            case DEAL_DATA_FAILED:
                connectedDeviceView.loadDeviceFailed();
                break;
            default:
                break;
        }
    }
    
    private boolean isAllDevicesLoadFinished() {
        return queryNetFlag && querySmartFlag && queryBlackFlag;
    }
    
    private void loadDevicesFinished() {
        if (isAllDevicesLoadFinished()) {
            // The list merge runs off the handler's thread, and the view is told only after the
            // merge completes.
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    DeviceCache.dealSmartAndNetList();
                    handler.sendEmptyMessage(DEAL_DATA_FINISH);
                }
            });
        }
    }
    
    private void checkPreAdd() {
        List<DeviceInfo> smartDevList = DeviceCache.getSmartDevice();
        // One pre-added smart device is enough, so the scan stops at the first one found.
        for (DeviceInfo deviceInfo : smartDevList) {
            if (deviceInfo.isPreAdd()) {
                isPreAdd = true;
                break;
            }
        }
    }
    
    private class BlackDevListener implements CommonListener.IBlackDevListener {
        @Override
        public void success(boolean isSuccess) {
            // A success reported as false changes no flag and posts nothing, so the load neither
            // finishes nor fails.
            if (isSuccess) {
                queryBlackFlag = true;
                loadDevicesFinished();
            }
        }
        
        @Override
        public void failed(String errorCode, String errorMsg) {
            queryBlackFlag = false;
            handler.sendEmptyMessage(DEAL_DATA_FAILED);
        }
    }
    
    private class IntelligenceDevListener implements CommonListener.IIntelligenceDevLoadListener {
        @Override
        public void success(boolean isSuccess) {
            if (isSuccess) {
                querySmartFlag = true;
                // Checked before the finish test so that isPreAdd is already set by the time the
                // finish message reaches callBack.
                checkPreAdd();
                loadDevicesFinished();
            }
        }
        
        @Override
        public void failed(String errorCode, String errorMsg) {
            querySmartFlag = false;
            handler.sendEmptyMessage(DEAL_DATA_FAILED);
        }
    }
    
    private class NetDevListener implements CommonListener.INetDevLoadListener {
        @Override
        public void success(boolean isSuccess) {
            if (isSuccess) {
                // Recorded here to start the two-second window that getAllDevices checks.
                netDevLoadResponseTime = System.currentTimeMillis();
                queryNetFlag = true;
                loadDevicesFinished();
            }
        }
        
        @Override
        public void failed(String errorCode, String errorMsg) {
            queryNetFlag = false;
            handler.sendEmptyMessage(DEAL_DATA_FAILED);
        }
    }
    
    private class LanStateListener implements CommonListener.ILanStateListener {
        @Override
        public void success(boolean isSuccess) {
            if (isSuccess) {
                BaseApplication.getInstance().setLanOn(true);
            }
        }
        
        @Override
        public void failed(String errorCode, String errorMsg) {
            // A LAN toggle failure reuses the load-failure message, so the view reports it as a
            // failed device load.
            handler.sendEmptyMessage(DEAL_DATA_FAILED);
        }
    }
    
    private class DevTrafficListener implements CommonListener.IDevTrafficListener {
        @Override
        public void success(boolean isSuccess) {
            // Re-runs the finish check, which only merges and notifies when all three load flags
            // are set.
            loadDevicesFinished();
            reQueryDevTraffic();
        }
        
        @Override
        public void failed(String errorCode, String errorMsg) {
            handler.sendEmptyMessage(DEAL_DATA_FAILED);
            reQueryDevTraffic();
        }
        
        private void reQueryDevTraffic() {
            // Each reply, success or failure, schedules the next query ten seconds later with a
            // new listener; a reply arriving after onDestroy schedules nothing, which ends the
            // loop.
            if (!isPresentDestroying) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        networkDeviceModel.queryDevTraffic(new DevTrafficListener());
                    }
                }, 10 * 1000);
            }
        }
    }
}
