/*
 * Connects the ONT query model to the network view. Each get method starts a model query with a
 * new inner listener. Listener callbacks pack their results into a Bundle on a Message with a
 * HANDLE_TYPE code and send it through handler. The handler is created with this presenter as its
 * callback, and callBack unpacks each message by its code and calls the matching view method.
 * Online state can arrive from the device-type, connection-time or flow query, because each
 * listener's online callback goes through setOnlineStatus. onDestroy drops any messages still
 * queued.
 */
package com.huawei.netopen.ont.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.ont.model.IOntOperatorModel;
import com.huawei.netopen.ont.model.OntOperatorModel;
import com.huawei.netopen.ont.onlinedevice.contract.MyNetwrokContract;
import com.huawei.netopen.ont.presenter.impl.CommonListener;

/**
 * <p>The type My network presenter.</p>
 */
public class MyNetworkPresenter implements BaseHandler.BaseHandlerCallBack, MyNetwrokContract.IPresent
{
    /**
     * Message what codes. callBack dispatches only on these values, so each code must stay
     * distinct.
     */
    private static final int HANDLE_TYPE_FAILED = 1;
    private static final int HANDLE_TYPE_GET_DEV_TYPE = 5;
    private static final int HANDLE_TYPE_GET_ONT_CONN_TIME = 2;
    private static final int HANDLE_TYPE_GET_ONT_FLOW = 3;
    private static final int HANDLE_TYPE_GET_ONT_ONLINE_STATE = 4;
    private static final int HANDLE_TYPE_GET_WIFI_STATUS = 6;
    /**
     * Bundle keys shared by the senders and callBack. If a key differs on one side, the getter
     * returns its default (null, false, 0 or 0L) instead of the value.
     */
    private static final String PARA_ONT_ONLINE_STATUS = "ONT_ONLINE_STATUS";
    private static final String PARA_DEV_TYPE = "DEV_TYPE";
    private static final String PARA_ONT_CONN_TIME = "ONT_CONN_TIME";
    private static final String PARA_NOW_TIME = "NOW_TIME";
    private static final String PARA_NEW_TRAFFIC_ARR = "NEW_TRAFFIC_ARR";
    private static final String PARA_ONT_WIFI_STATUS = "ONT_WIFI_STATUS";

    /**
     * Receives every update from callBack. It is not null-checked there.
     */
    private MyNetwrokContract.IView myNetwrokListener;

    private BaseHandler<BaseHandler.BaseHandlerCallBack> handler;

    private IOntOperatorModel ontOperatorModel;

    /**
     * 构造函数
     * 
     * @param requestTag 日志TAG
     * @param context 上下文
     * @param listener 处理各种类型的视图更新
     */
    public MyNetworkPresenter(String requestTag, Context context, MyNetwrokContract.IView listener)
    {
        myNetwrokListener = listener;
        // Passing this makes callBack the handler's receiver for every message the listeners send.
        handler = new BaseHandler<>(this);
        ontOperatorModel = new OntOperatorModel(requestTag, context);
    }

    @Override
    public void getOntType()
    {
        ontOperatorModel.queryOntType(new DevTypeListener());
    }
    
    @Override
    public void getOntConnTime()
    {
        ontOperatorModel.queryOntConnTime(new OntConnTimeListener());
    }
    
    @Override
    public void getOntFlow()
    {
        ontOperatorModel.queryOntFlow(new OntFlowListener());
    }
    
    @Override
    public void getOntWifiStatus()
    {
        ontOperatorModel.queryOntWifiStatus(new OntWifiStatus());
    }
    
    @Override
    public void onDestroy()
    {
        // A null token makes removeCallbacksAndMessages remove every pending message and callback.
        // Results already queued are then never delivered to the view.
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
        }
    }
    
    @Override
    public void callBack(Message msg)
    {
        int code = msg.what;
        // Messages sent with sendEmptyMessage carry no data. getData then returns an empty Bundle,
        // which the failure case never reads.
        Bundle bundle = msg.getData();
        switch (code)
        {
            case HANDLE_TYPE_GET_DEV_TYPE:
                // 获取设备型号
                myNetwrokListener.setOntType(bundle.getString(PARA_DEV_TYPE));
                break;
            case HANDLE_TYPE_GET_ONT_ONLINE_STATE:
                // 获取设备是否在线
                myNetwrokListener.isOntOnline(bundle.getBoolean(PARA_ONT_ONLINE_STATUS));
                break;
            case HANDLE_TYPE_GET_ONT_CONN_TIME:
                // 获取网络连接时间
                myNetwrokListener.setOntTime(bundle.getInt(PARA_ONT_CONN_TIME));
                break;
            case HANDLE_TYPE_GET_ONT_FLOW:
                // 获取网络流量
                myNetwrokListener.setOntFlow(bundle.getLong(PARA_NOW_TIME),
                        bundle.getStringArray(PARA_NEW_TRAFFIC_ARR));
                break;
            case HANDLE_TYPE_GET_WIFI_STATUS:
                // 获取Wi-Fi信息
                myNetwrokListener.setOntWifiStatus(bundle.getBoolean(PARA_ONT_WIFI_STATUS, false));
                break;
            case HANDLE_TYPE_FAILED:
                // 获取信息失败
                myNetwrokListener.failed();
                break;
            default:
                break;
        }
    }
    
    /**
     * Set the status of equipment online
     * 
     * @param isOnline 是否在线
     */
    private void setOnlineStatus(boolean isOnline)
    {
        // Shared by three listeners, so one online update may follow from any of the three
        // queries.
        Bundle bundle = new Bundle();
        bundle.putBoolean(PARA_ONT_ONLINE_STATUS, isOnline);
        Message msg = handler.obtainMessage();
        msg.what = HANDLE_TYPE_GET_ONT_ONLINE_STATE;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
    
    /** 设备型号获取 */
    private class DevTypeListener implements CommonListener.IDevTypeListener
    {
        /**
         * The result arrives through setDevType, so the success flag is ignored.
         */
        @Override
        public void success(boolean isSuccess)
        {
            // success do nothing
        }
        
        @Override
        public void failed(String errorCode, String errorMsg)
        {
            // errorCode and errorMsg are dropped. The view only gets failed(), with no detail, and
            // every listener except OntWifiStatus does the same.
            handler.sendEmptyMessage(HANDLE_TYPE_FAILED);
        }
        
        @Override
        public void setDevType(String type)
        {
            Bundle bundle = new Bundle();
            bundle.putString(PARA_DEV_TYPE, type);
            Message msg = handler.obtainMessage();
            msg.what = HANDLE_TYPE_GET_DEV_TYPE;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
        
        @Override
        public void isOnline(boolean isOnline)
        {
            setOnlineStatus(isOnline);
        }
    }
    
    /** 网络设备连接时间获取 */
    private class OntConnTimeListener implements CommonListener.IOntConnTimeListener
    {
        @Override
        public void success(boolean isSuccess)
        {
            // success do nothing
        }
        
        @Override
        public void failed(String errorCode, String errorMsg)
        {
            handler.sendEmptyMessage(HANDLE_TYPE_FAILED);
        }
        
        @Override
        public void setOntConnTime(int secondTime)
        {
            // secondTime is passed unchanged to setOntTime.
            Bundle bundle = new Bundle();
            bundle.putInt(PARA_ONT_CONN_TIME, secondTime);
            Message msg = handler.obtainMessage();
            msg.what = HANDLE_TYPE_GET_ONT_CONN_TIME;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
        
        @Override
        public void isOntOnline(boolean isOnline)
        {
            setOnlineStatus(isOnline);
        }
    }
    
    /** 网络流量获取 */
    private class OntFlowListener implements CommonListener.IOntFlowListener
    {
        @Override
        public void success(boolean isSuccess)
        {
            // success do nothing
        }
        
        @Override
        public void failed(String errorCode, String errorMsg)
        {
            handler.sendEmptyMessage(HANDLE_TYPE_FAILED);
        }
        
        @Override
        public void setOntFlow(long nowTime, String[] newTrafficArr)
        {
            // nowTime and the array are passed unchanged. The bundle holds the same array
            // reference that the model supplied.
            Bundle bundle = new Bundle();
            bundle.putLong(PARA_NOW_TIME, nowTime);
            bundle.putStringArray(PARA_NEW_TRAFFIC_ARR, newTrafficArr);
            Message msg = handler.obtainMessage();
            msg.what = HANDLE_TYPE_GET_ONT_FLOW;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
        
        @Override
        public void isOntOnline(boolean isOnline)
        {
            setOnlineStatus(isOnline);
        }
    }
    
    /** WIFI状态获取 */
    private class OntWifiStatus implements CommonListener.IOntWifiStatusListener
    {
        @Override
        public void success(boolean isSuccess)
        {
            // This listener has no separate setter, so the success flag itself is reported as the
            // Wi-Fi state.
            Bundle bundle = new Bundle();
            bundle.putBoolean(PARA_ONT_WIFI_STATUS, isSuccess);
            Message msg = handler.obtainMessage();
            msg.what = HANDLE_TYPE_GET_WIFI_STATUS;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
        
        @Override
        public void failed(String errorCode, String errorMsg)
        {
            Bundle bundle = new Bundle();
            // A failed query is reported as Wi-Fi off rather than through failed(). The view
            // cannot tell a failure from a disabled Wi-Fi.
            bundle.putBoolean(PARA_ONT_WIFI_STATUS, false);
            Message msg = handler.obtainMessage();
            msg.what = HANDLE_TYPE_GET_WIFI_STATUS;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }
}
