/*
 * Stores a descriptor received as bytes, decoded as UTF-8, together with its connection id for
 * later reading, and passes error codes to an optional VideoDisplayCallback.
 */
package com.huawei.netopen.smarthome.rtspproxy;

import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.smarthome.videoview.VideoDisplayCallback;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RtspDescriptorRecieverImpl implements RstpDescriptorReciever{

    private String descriptor = "";


    //设置应答的ID
    private int connectId = -1;

    /**
     * Null after the no-argument constructor, in which case setErrCode only logs the code.
     */
    private VideoDisplayCallback callback;

    public RtspDescriptorRecieverImpl(){
        // 空构造方法
    }

    public RtspDescriptorRecieverImpl(VideoDisplayCallback videoDisplay) {
        callback = videoDisplay;
    }

    @Override
    public void setDescriptor(int connectID, byte[] desc) {
        try {
            descriptor = new String(desc, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.error("rtspDesc", this.descriptor, e);
        }
        Logger.debug("rtspDesc", this.descriptor);
        // The id is stored even when decoding failed and descriptor kept its previous value.
        this.connectId = connectID;
    }

    @Override
    public void setErrCode(final int errCode) {
        Runnable runnable = new Runnable() {
            @Override
            public final void run() {
                Logger.debug("RtspDescriptorRecieverImpl", "errCode--" + errCode);
                if (callback != null) {
                    callback.playHandle(errCode);
                }
            }
        };
        // Each call makes and shuts down its own single-thread pool, and get() blocks the caller
        // until playHandle returns.
        ExecutorService pool = Executors.newSingleThreadExecutor();
        try {
            // get() on a submitted Runnable returns null, so the logged result is null; an
            // exception from playHandle arrives as ExecutionException and is only logged.
            String result = (String) pool.submit(runnable).get();
            Logger.debug("RtspDescriptorRecieverImpl", "[setErrCode]::" + result);
        } catch (InterruptedException e) {
            Logger.debug("RtspDescriptorRecieverImpl", "setErrCode interrupted");
        } catch (ExecutionException e) {
            Logger.debug("RtspDescriptorRecieverImpl", "setErrCode executionException");
        } finally {
            pool.shutdown();
        }
    }

    public String getDescriptor() {
        return descriptor;
    }

    public int getConnectID(){
        return connectId;
    }

    public void setConnectID(int id){
        connectId = id;
    }
}
