/*
 * Receives the native RTSP callbacks and passes them on. The descriptor and connection ID are
 * stored for callers to read through the getters. Error codes, p2p readiness and speed reports
 * become Messages on the handler given to the constructor, with what set to 1, 2 and 4. Error and
 * ready messages are posted from a newly created single-thread executor, while speed reports are
 * sent on the calling thread.
 */
package com.huawei.smarthome.rtspproxy;

import android.os.Bundle;
import android.os.Message;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.log.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 实现Rtsp Descriptor 接受者接口
 *
 */
public class RtspDescriptorRecieverImpl implements RstpDescriptorReciever {
    private String TAG = RtspDescriptorRecieverImpl.class.getName();

    /**
     * Empty until setDescriptor runs; cleanDec resets it to empty.
     */
    private String descriptor = "";

    /**
     * Stays -1 until a descriptor arrives or setConnectID is called.
     */
    private int connectID = -1;

    private BaseHandler<BaseHandler.BaseHandlerCallBack> handler;

    public RtspDescriptorRecieverImpl() {

    }

    public RtspDescriptorRecieverImpl(BaseHandler<BaseHandler.BaseHandlerCallBack> handler) {
        this.handler = handler;
    }

    /**
     * 描述符接受者
     *
     * @param connectid 连接ID
     * @param decrip 描述符
     */
    @Override
    public void setDescriptor(int connectid, byte[] decrip) {
        // The bytes are decoded with the platform default charset.
        descriptor = new String(decrip);
        Logger.debug("rtspDesc", descriptor);
        connectID = connectid;
    }

    /**
     * 设置错误码
     *
     * @param errCode 错误码
     */
	@Override
	public void setErrCode(final int errCode) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Logger.error("RtspDescriptorRecieverImpl", "errCode--" + errCode);
                Message msg = handler.obtainMessage();
                // what = 1 marks an error, and the code travels boxed as an Integer in obj.
                msg.what = 1;
                msg.obj = errCode;
                handler.sendMessage(msg);
            }
        };
        // A fresh executor per call; shutdown after submit still runs the queued task and then
        // lets the thread end.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(runnable);
        executor.shutdown();
    }

    public String getDescriptor() {
        return descriptor;
    }

    public int getConnectID() {
        return connectID;
    }

    public void setConnectID(int connectID) {
        this.connectID = connectID;
    }

    @Override
    public void cleanDec() {
        this.descriptor = "";
    }

    @Override
    public void p2pready() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Logger.debug("RtspDescriptorRecieverImpl", "p2pReady");
                Message msg = handler.obtainMessage();
                // what = 2 carries no payload.
                msg.what = 2;
                handler.sendMessage(msg);
            }
        };
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(runnable);
        executor.shutdown();

    }

    @Override
    public void jniLogout(byte[] jniLogout) {
        Logger.info("JNI", "JNI:" + new String(jniLogout));
    }
    @Override
    public void reportSpeed(long up,long down){
        Logger.debug(TAG, "up:" + up);
        Logger.debug(TAG, "down:" + down);
        // Speed reports are dropped when no handler was given.
        if(handler!=null){
            Message msg = handler.obtainMessage();
            // what = 4; the rates are read back from the Bundle keys "up" and "down".
            msg.what = 4;
            Bundle bundle = new Bundle();
            bundle.putLong("up",up);
            bundle.putLong("down",down);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }
}
