/*
 * Sets up a peer-to-peer RTSP session for a camera. When no credentials are cached, it fetches an
 * account, password and realm from a cloud REST endpoint and hashes them together. It then starts
 * the RtspClient on a worker thread and polls a shared descriptor receiver until a descriptor
 * appears. Any descriptor not starting with "-1" is sent to the device channel. The credential
 * fields and the volatile receiver are shared between the caller's thread, the HTTP callbacks and
 * the worker threads; stopP2P clears the receiver, which ends a poll in progress.
 */
package com.huawei.netopen.smarthome.securitymonitoring;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.EncryptHandler;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.smarthome.rtspproxy.RtspDescriptorRecieverImpl;
import com.huawei.smarthome.rtspproxy.client.RtspClient;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraP2pManager {
    /**
     * Used as the log tag and also passed as the request tag to HttpProxy for both requests.
     */
    private String TAG = CameraP2pManager.class.getName();
    
    private RtspClient rtspClient;
    
    /**
     * Empty until a cloud query succeeds; startP2p treats an empty value as "no credentials yet".
     */
    private String authenHashValue = "";
    
    private String authenAccount = "";
    
    private String authenPwd = "";
    
    private String authenRealm = "";
    
    /**
     * Volatile because stopP2P and connectP2P write it on the caller's thread while the polling
     * task re-reads it; null means no session is active.
     */
    private volatile RtspDescriptorRecieverImpl descriptorReciever;
    
    /**
     * Handed to each new descriptor receiver when it is created.
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler = null;
    
    IHWHttp.MyRetryPolicy retryPolicy;
    
    public CameraP2pManager(BaseHandler<BaseHandler.BaseHandlerCallBack> handler) {
        this.mHandler = handler;
        rtspClient = new RtspClient();
        // The first argument works out to 45000 (30000 + 15000) and the second is 0; one policy
        // object is shared by the cloud query and the device-channel request.
        this.retryPolicy = new IHWHttp.MyRetryPolicy(30000 + 15000, 0);
    }
    
    public void startP2p() {
        // If either value is missing, the cloud query runs first and calls connectP2P itself on
        // success; otherwise the cached credentials are reused.
        if (StringUtils.isEmpty(authenHashValue) || StringUtils.isEmpty(authenAccount)) {
            getAuthenHashValueFromCloud();
        } else {
            connectP2P();
            
        }
    }
    
    private void connectP2P() {
        // A receiver is created only on the first run or after stopP2P has cleared it; otherwise
        // the existing one is reused.
        if (descriptorReciever == null) {
            descriptorReciever = new RtspDescriptorRecieverImpl(mHandler);
        }
        // Runs on a worker thread because name resolution and startp2p may block.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                String serverHostname = BaseSharedPreferences.getString("SERVERIP");
                // If the stored hostname cannot be resolved, getIP returns it unchanged and that
                // text is passed on.
                String serverIp = getIP(serverHostname);
                // The credentials are copied when the task runs, so a later cloud response does
                // not change this call.
                String accout = authenAccount;
                String hashvalue = authenHashValue;
                rtspClient.startp2p(serverIp, 3478, accout, hashvalue, descriptorReciever);
            }
        });

        // A second task waits for startp2p to deliver a descriptor, checking every 100 ms.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The volatile field is re-read on each pass, so a stopP2P that sets it to null
                // ends the loop instead of leaving it waiting forever.
                RtspDescriptorRecieverImpl reciever = descriptorReciever;
                while (reciever != null
                        && (reciever.getDescriptor() == null || "".equals(reciever.getDescriptor()))) {
                    try {
                        TimeUnit.MILLISECONDS.sleep(100);
                    } catch (InterruptedException e) {
                        Logger.error(TAG, "", e);
                    }
                    reciever = descriptorReciever;
                }
                if (reciever == null) {
                    Logger.debug(TAG, "descriptorReciever is null");
                } else {
                    String descriptor = reciever.getDescriptor();
                    Logger.debug(TAG, "852:" + descriptor);
                    
                    // Descriptors beginning with "-1" are only logged and are not forwarded to the
                    // device channel.
                    if (!descriptor.startsWith("-1")) {
                        Logger.debug("RTSP", "descriptor" + descriptor);
                        getDes();
                    }
                }
            }
        });
    }
    
    /**
     * Returns the textual address of the resolved host; for example, an IP literal comes back
     * as-is.
     */
    private String getIP(String hostName) {
        try {
            InetAddress address = InetAddress.getByName(hostName);
            return address.getHostAddress();
        } catch (UnknownHostException e) {
            Logger.error(TAG, "", e);
        }
        return hostName;
    }
    
    /**
     * The request carries token, clientId and MAC from shared preferences; if a put fails, the
     * request is still sent with the fields already added.
     */
    private void getAuthenHashValueFromCloud() {
        JSONObject reqJson = new JSONObject();
        
        try {
            reqJson.put("token", BaseSharedPreferences.getString("token"));
            reqJson.put("clientId", BaseSharedPreferences.getString("clientId"));
            reqJson.put("MAC", BaseSharedPreferences.getString("mac"));
            
        } catch (JSONException e) {
            Logger.error(TAG, "getAuthenHashValueFromCloud jason error!", e);
        }
        HttpProxy.getInstance().post(null, TAG,
                RestUtil.getPath() + "rest/app/1.0/tunserver/query?", reqJson,
                retryPolicy, new IHWHttp.HttpResponse<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String errorCode = RestUtil.getErrorCode(response);
                        
                        // Any code other than "0" is only logged; the credentials stay empty, so
                        // the next startP2p queries again.
                        if (!"0".equals(errorCode)) {
                            Logger.error(TAG, "Query_TURNSERVER_USERINFO return code" + errorCode);
                        } else {
                            authenAccount = JsonUtil.getParameter(response,
                                    "account");
                            authenPwd = JsonUtil
                                    .getParameter(response, "password");
                            authenRealm = JsonUtil
                                    .getParameter(response, "realm");
                            // The three values are joined with no separator, so account "a",
                            // password "b" and realm "c" hash the string "abc" under SHA-256.
                            authenHashValue = EncryptHandler.encrypt(
                                    authenAccount + authenPwd + authenRealm,
                                    "SHA-256");
                            Logger.debug(TAG, "start p2p");
                            connectP2P();
                        }
                    }
                    
                    @Override
                    public void onErrorResponse(Exception error) {
                        Logger.error(TAG, "", error);
                    }
                });
        
    }
    
    /**
     * Wraps a connectRtspServer command holding the current descriptor inside a
     * SetPlug-inParameterValues request to the p2p plug-in.
     */
    private void getDes() {
        JSONObject js = new JSONObject();
        try {
            {
                Logger.debug("RTSP", "ttttstart"
                        + descriptorReciever.getDescriptor());
                
                js.put("token", BaseSharedPreferences.getString("token"));
                js.put("MAC", BaseSharedPreferences.getString("mac"));
                js.put("clientId", BaseSharedPreferences.getString("clientId"));
                js.put("RpcMethod", "SetPlug-inParameterValues");
                js.put("Plugin_Name", "com.huawei.smarthome.kernel.p2p");
                JSONObject jsop = new JSONObject();
                jsop.put("CmdType", "RtspProxy.connectRtspServer");
                // Each call gets its own sequence id from SecurityUtils.
                jsop.put("SequenceId", SecurityUtils.getSequenceId());
                jsop.put("clientDescriptor", descriptorReciever.getDescriptor());
                // The inner command object is serialised to a string and Base64-encoded before
                // being placed in Parameter.
                js.put("Parameter",
                        SecurityUtils.encodeBase64(jsop.toString()));
                Logger.debug("RTSP", "ttttend"
                        + descriptorReciever.getDescriptor());
            }
            
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        
        // the full URL carries the session token, so only the path is logged
        Logger.debug("getDes Url", "rest/deviceChannel?");
        // The path is passed without the RestUtil.getPath() prefix that the cloud query uses.
        HttpProxy.getInstance().get(null, TAG, "rest/deviceChannel?", js,
                retryPolicy, new IHWHttp.HttpResponse<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.debug("getDes", response.toString());
                        String errorCode = RestUtil.getErrorCode(response);
                        
                        if ("0".equals(errorCode)) {
                            Logger.debug(TAG,
                                    "RtspProxy.connectRtspServer receive a normal respone.");
                            String strResponse = JsonUtil
                                    .getParameter(response, "return_Parameter");
                            // An empty return_Parameter skips decoding; otherwise the Base64
                            // payload is decoded and parsed, and only its Status is logged.
                            if (!strResponse.isEmpty()) {
                                strResponse = SecurityUtils
                                        .decodeBase64(strResponse);
                                try {
                                    JSONObject jsop = new JSONObject(
                                            strResponse);
                                    String status = jsop.getString("Status");
                                    Logger.debug("status", status);
                                } catch (JSONException e) {
                                    Logger.error(TAG, "", e);
                                }
                                
                                Logger.debug(TAG,
                                        "response length :"
                                                + strResponse.length());
                            }
                        }
                    }
                    
                    @Override
                    public void onErrorResponse(Exception error) {
                        Logger.error(TAG, "transmissionThread", error);
                    }
                });
    }
    
    /**
     * restart p2p
     */
    public void restartP2P() {
        Logger.debug("restartP2P", "restartP2P");
        
        // Stopping first clears the receiver, so connectP2P creates a fresh one and does not reuse
        // an old descriptor.
        stopP2P();
        
        // Only the account is checked here, whereas startP2p also checks the hash.
        if (authenAccount.isEmpty()) {
            getAuthenHashValueFromCloud();
        } else {
            connectP2P();
        }
        
    }
    
    // stop p2p
    public void stopP2P() {
        Logger.debug(TAG, "stop p2p begin");
        // The receiver is cleared after the client stops, which makes any running poll loop exit
        // on its next check.
        rtspClient.stopp2p();
        this.descriptorReciever = null;
        Logger.debug(TAG, "stop p2p end");
    }
}
