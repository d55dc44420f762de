/*
 * Callback that, on success, only logs the frame and function names under the bridge's log tag and
 * ignores the response itself.
 */
package com.huawei.netopen.common.webviewbridge;

import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.Callback;

import org.json.JSONObject;

final class FrameLogCallback implements Callback<JSONObject> {
    final AppJSBridge bridge;

    final String frameName;

    final String functionName;

    FrameLogCallback(final AppJSBridge bridge, final String frameName, final String functionName) {
        this.bridge = bridge;
        this.frameName = frameName;
        this.functionName = functionName;
    }
    
    @Override
    public final void handle(final JSONObject response) {
        
        Logger.info(bridge.logTag, "frameName:" + frameName + "functionName:" + functionName);
    }

    /**
     * Failures are dropped, so the page receives no callBack when the request fails.
     */
    @Override
    public final void exception(final ActionException actionException) {
        
    }
}
