/*
 * Sends requests either as text to the local Wi-Fi host or as remote REST calls over HTTPS,
 * returning JSON results. Remote calls go through sendMsg, which builds a URL with RestUtil, opens
 * a TLSv1.2 GET connection with createHttpsServletConnection, reads the possibly gzip-compressed
 * body with getResult and getResponse, and parses it to a JSONObject. sendRestMsg and sendTramsMsg
 * wrap sendMsg and turn a missing response into an error object; sendLocalMsg hands text to
 * NetworkUtils for the Wi-Fi host. The context and listener set by the constructor are shared with
 * subclasses, which implement the abstract device, Wi-Fi, scene, camera, room and smart device
 * operations.
 */
package com.huawei.netopen.interfaces;

import android.content.Context;

import com.huawei.netopen.common.entity.NewScenceList;
import com.huawei.netopen.common.http.CustomSslSocketFactory;

import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.interfaces.pojo.FamilyRoom;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * <p>
 * send remote msg
 * send local msg
 *
 */

public abstract class AbstractService<T> {
    private static final String TAG = AbstractService.class.getName();

    /**
     * Needs the context set by the constructor to resolve the Wi-Fi host; the result is whatever
     * NetworkUtils.sendMessage returns, unchanged.
     */
    protected String sendLocalMsg(String localMsg) {
        String result;
        Logger.error("local", localMsg);
        result = NetworkUtils.sendMessage(NetworkUtils.getWifiHost(context), localMsg);
        Logger.debug("locat result", "result");
        return result;
    }

    /**
     * Picks the REST path from transmissionType: transmissionApp uses rest/deviceChannel?,
     * transmissionOnt uses rest/TransmissionOnt?; a null type sends nothing and response stays
     * null.
     */
    protected JSONObject sendTramsMsg(JSONObject object, TransmissionType transmissionType) {
        JSONObject response = null;
        Logger.error("remote--", object.toString());
        if (transmissionType == TransmissionType.transmissionApp) {
            response = sendMsg(object, "rest/deviceChannel?");
        } else if (transmissionType == TransmissionType.transmissionOnt) {
            response = sendMsg(object, "rest/TransmissionOnt?");
        }
        JSONObject resultJob = new JSONObject();
        // A null response yields an empty object with no errCode, unlike sendRestMsg, which
        // reports "999".
        if (response == null) {
            return resultJob;
        }

        String errCode = RestUtil.getErrorCode(response);
        try {
            resultJob.put("errCode", errCode);
            // Only errCode "0" adds return_Parameter, Base64-decoded by SecurityUtils; any other
            // code returns errCode alone.
            if ("0".equals(errCode)) {
                resultJob.put("return_Parameter",SecurityUtils.decodeBase64(JsonUtil.getParameter(response,"return_Parameter")));
            }
        } catch (JSONException e) {
            Logger.error(TAG, " sendTramsMsg has a json err ", e);
        }
        return resultJob;
    }

    /**
     * Never returns null: when sendMsg yields null, e.g. for a malformed URL or a body that fails
     * to parse, the caller gets errCode and Status both set to "999".
     */
    protected JSONObject sendRestMsg(JSONObject object, String path) {
        Logger.error("reomte", object.toString());
        JSONObject response = sendMsg(object, path);
        if (response == null) {
            //if null
            response = emptyResult("999");
        }
        return response;
    }

    /**
     * Puts the same code under both errCode and Status so callers reading either key see it.
     */
    private JSONObject emptyResult(String errCode) {
        JSONObject response = new JSONObject();
        Logger.debug(TAG, "response is null.");
        try {
            response.put("errCode", errCode);
            response.put("Status", errCode);
        }catch (JSONException e) {
            Logger.error(TAG, " send RestMsg JSONException ", e);
        }
        return response;
    }

    /**
     * Returns the parsed body for HTTP 200; an object with errCode and Status "network_err" for
     * any other status or a ConnectException; and null for a malformed URL, any other IOException,
     * or a body that is not JSON, such as the "" getResult returns after a read error.
     */
    private JSONObject sendMsg(JSONObject object, String path) {
        JSONObject response = null;
        try {
            String url = RestUtil.getUrl(path, object);
            HttpsURLConnection con = (HttpsURLConnection) createHttpsServletConnection(url);
            if (con == null) {
                Logger.debug(TAG, "HttpsURLConnection is null");
                return null;
            }
            // getResponseCode sends the request and waits for the reply, bounded by the connect
            // and read timeouts set when the connection was created.
            int responseCode = con.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                String resutlt = getResult(con);
                response = new JSONObject(resutlt);
            } else {
                Logger.debug(TAG, "responseCode = " + responseCode);
                // On a non-200 reply the error stream is closed and the connection dropped here;
                // on the 200 path getResult closes the input stream.
                FileUtil.closeIoStream(con.getErrorStream());
                con.disconnect();
                response = emptyResult("network_err");
            }
            return response;
        } catch (IOException e) {
            // ConnectException is singled out so a refused or failed connection reports
            // network_err; other I/O errors leave response null.
            if (e instanceof ConnectException) {
                Logger.debug(TAG, "Network error");
                response = emptyResult("network_err");
            } else {
                Logger.debug(TAG, "send msg ExecutionException", e);
            }
        } catch (JSONException e) {
            Logger.debug(TAG, "send msg ExecutionException", e);
        }
        return response;
    }

    /**
     * Returns "" when reading fails, which makes the JSONObject parse in sendMsg throw, so sendMsg
     * returns null.
     */
    private String getResult(URLConnection con) {
        InputStream is = null;
        String result = "";
        try {
            is = con.getInputStream();
            boolean isGzip;
            // Pairs with the Accept-Encoding: gzip request header; the header is compared ignoring
            // case, and a missing header means an uncompressed body.
            isGzip = "gzip".equalsIgnoreCase(con.getHeaderField("Content-Encoding"));
            result = getResponse(is, isGzip);
        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, "getRsult has UnsupportedEncodingException");
        } catch (IOException e) {
            Logger.error(TAG, "getRsult has IOException");
        } finally {
            FileUtil.closeIoStream(is);
        }
        return result;
    }

    /**
     * Reads the whole stream as UTF-8 text, unzipping it first if it is gzip-encoded.
     * @param is:
     * @param isGzip:
     * @return java.lang.String
     * @exception IOException
     */
    public String getResponse(InputStream is, boolean isGzip) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Reads in 1024-byte chunks until read returns -1, so a 2500-byte body takes reads of
        // 1024, 1024 and 452 bytes.
        byte[] buff = new byte[1024];
        int len;
        if (isGzip) {
            GZIPInputStream in = new GZIPInputStream(is);
            while ((len = in.read(buff)) != -1) {
                baos.write(buff, 0, len);
            }
            in.close();
            is.close();
        } else {
            while ((len = is.read(buff)) != -1) {
                baos.write(buff, 0, len);
            }
            is.close();
        }
        baos.close();
        // Bytes are decoded only after the whole body is collected, so a multi-byte UTF-8
        // character split across two chunks still decodes correctly.
        return new String(baos.toByteArray(), "utf-8");
    }

    /**
     * Typed by T and set only by the constructor; protected so subclasses can report results
     * through it.
     */
    protected ResponseLocal.Listener<T> listener;

    /**
     * Passed to NetworkUtils.getWifiHost in sendLocalMsg and to Util.isNear and Util.getFarHead in
     * getHead.
     */
    protected Context context;

    /**
     * Returns null only for a malformed URL; expects an https URL, since the result of
     * openConnection is cast to HttpsURLConnection.
     */
    public static HttpsURLConnection createHttpsServletConnection(String path) throws IOException {
        URL dataUrl;
        try {
            dataUrl = new URL(path);
        } catch (MalformedURLException e) {
            Logger.error("", "", e);
            return null;
        }
        HttpsURLConnection con = (HttpsURLConnection) dataUrl.openConnection();

        try {
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            // Null key and trust managers make init use the platform defaults; the resulting
            // socket factory is then wrapped in CustomSslSocketFactory.
            sslContext.init(null, null, new SecureRandom());
            CustomSslSocketFactory sslFactory = new CustomSslSocketFactory(sslContext.getSocketFactory());
            con.setSSLSocketFactory(sslFactory);
            con.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());

            con.setDoInput(true);
            con.setUseCaches(false);
            // The request object reaches the server only through the URL built by RestUtil.getUrl,
            // since no body is written; redirects are followed.
            con.setInstanceFollowRedirects(true);
            con.setRequestMethod("GET");
            con.setRequestProperty("Content-Type", String.format("application/json; charset=%s", "utf-8")); // $NON-NLS-0$
            con.addRequestProperty("Accept-Encoding", "gzip");
            // Timeouts are in milliseconds: 30 s to read and 10 s to connect.
            con.setReadTimeout(30000);
            con.setConnectTimeout(10000);

        } catch (KeyManagementException e) {
            Logger.error("", "", e);
        } catch (NoSuchAlgorithmException e) {
            Logger.error("", "", e);
        }
        return con;

    }

    /**
     * Stores the context used by sendLocalMsg and getHead, and the listener for subclasses.
     */
    public AbstractService(Context context, ResponseLocal.Listener<T> listener) {
        this.context = context;
        this.listener = listener;
    }

    /* router login */
    public abstract RequestResult<JSONObject> operateWifiInfo(String type, String ssidIndex);

    public abstract RequestResult<JSONObject> enableWPS();

    public abstract RequestResult<JSONObject> setWpsStart();

    public abstract RequestResult<JSONObject> getStaTraffic(String mac);

    /* device */
    public abstract RequestResult<JSONObject> getStaHistoryTraffic(String mac, int start, int num);

    public abstract RequestResult<JSONObject> getPonHistoryTraffic(int start, int num);

    public abstract RequestResult<JSONObject> getPonTraffic();

    public abstract RequestResult<JSONObject> getTimeDuration();

    public abstract RequestResult<String> listData(String symbName);

    public abstract RequestResult<String> putData(String key, String data, String symbName);

    public abstract RequestResult<String> clearData(String symbName);

    public abstract RequestResult<String> removeData(String key, String symbName);

    /* DeviceSetting */
    public abstract RequestResult<JSONObject> setSecurityModeDetail(String securityModeContent);

    public abstract RequestResult<JSONObject> switchCurrentMode(String modeType);

    public abstract RequestResult<JSONObject> getCurrentSecurityMode();

    public abstract RequestResult<JSONObject> getSecurityModeDetail(String modeType);

    public abstract RequestResult<JSONObject> setWifiHide(String hideStatus, String ssidIndex);

    public abstract RequestResult<JSONObject> setApWifiState(String mac, String mode);

    public abstract RequestResult<JSONObject> setApAutoChannel(String apMac, String mode, String strRFBands);

    public abstract RequestResult<JSONObject> setApChannel(String apMac, String strRFBand, String currentChannel);

    /* System Setting */
    public abstract RequestResult<JSONObject> startSpeedTest(String url, int maxLiveTime);

    public abstract RequestResult<JSONObject> stopSpeedTest(String taskId);

    public abstract RequestResult<JSONObject> setNoticeType(String setNoticeCommand);

    public abstract RequestResult<JSONObject> setParentControlUrl(List<String> macList, String racyWebsite, String permitWebsite);

    public abstract RequestResult<JSONObject> queryNoticeType(String sn);

    public abstract RequestResult<JSONObject> querySpeed(String taskId);

    public abstract RequestResult<JSONObject> openNetWorkSwitch(String brand, String manufacture, int enableTime);

    public abstract RequestResult<JSONObject> modifyScene(NewScenceList scenceInfo, String newName);


    public abstract RequestResult<JSONObject> addScene(NewScenceList scenceInfo);

    public abstract RequestResult<JSONObject> deleteScene(NewScenceList scenceInfo);

    /* Camera module */
    public abstract RequestResult<JSONObject> getCameraCapabilityConfig(String deviceSN);

    public abstract RequestResult<JSONObject> cameraSystemSetting(String deviceSn, String controlCommand);

    public abstract RequestResult<JSONObject> setCameraPassword(String sn, String uuid, String password);

    public abstract RequestResult<JSONObject> setCameraCapabilityConfig(String executeDeviceActionCommand);

    public abstract RequestResult<JSONObject> saveCameraPassword(String uuid, String password);

    /* Device method */
    public abstract RequestResult<JSONObject> joinDeviceToBlackList(String state, String mac);

    public abstract RequestResult<JSONObject> getApTrafficInfo(String mac);

    public abstract RequestResult<JSONObject> getExtApInfo();

    public abstract RequestResult<JSONObject> getSceneList();

    public abstract RequestResult<JSONObject> getLatestSceneExecutionRecord();

    public abstract RequestResult<JSONObject> executeScene(String sceneId);

    public abstract RequestResult<JSONObject> updateFamilyCloudStorageSpaceUsed(String updateType, long fileSize);

    public abstract RequestResult<JSONObject> getLanNetDeviceInfo();

    public abstract RequestResult<List<FamilyRoom>> getRoom();

    public abstract RequestResult<List<FamilyRoom>> addRoom(String roomName);

    public abstract RequestResult<List<FamilyRoom>> deleteRoom(String roomName);

    public abstract RequestResult<List<FamilyRoom>> modifyRoom(String roomName, String newName);

    /* app interface */
    public abstract RequestResult<JSONObject> getDevBandwidth(String mac);

    public abstract RequestResult<JSONObject> getSmartDeviceList(List<String> snList);

    public abstract RequestResult<JSONObject> getSmartDeviceListByClass(List<String> classes);

    public abstract RequestResult<JSONObject> executeDeviceAction(String executeDeviceActionCommand, String deviceSN);

    public abstract RequestResult<JSONObject> smartDeviceDoAction(String deviceSn, String deviceClass, String action, String parameters);

    public abstract RequestResult<JSONObject> smartDeviceDoConfig(String manufacture, String brand, String action, String parameters);

    public abstract RequestResult<JSONObject> applicationDoAction(String applicationName, String serviceName, String action, String parameters);

    public abstract RequestResult<JSONObject> deleteSmartDevice(String sn);

    public abstract RequestResult<JSONObject> addSmartDevice(String sn, String devName, String roomName);

    public abstract RequestResult<JSONObject> updateSmartDevice(String sn, String devName, String rName);

    /**
     * Selects the REST path in sendTramsMsg; a value outside these two would send nothing.
     */
    public enum TransmissionType {
        transmissionApp, transmissionOnt;
    }

    /**
     * When Util.isNear(context) holds, a local head wraps jobContent; otherwise a far head is
     * built that also names SetPlug-inParameterValues. Both use the same driver name, and the
     * context must already be set by the constructor.
     */
    protected JSONObject getHead(JSONObject jobContent, String serviceName, String methodName) throws JSONException {
        Logger.error("ONTCmdStr", jobContent.toString());
        JSONObject js;
        if (Util.isNear(context)) {
            js = Util.getLocalHead("com.huawei.smarthome.kernel.driver", jobContent);
        } else {
            js = Util.getFarHead(context, "com.huawei.smarthome.kernel.driver", "SetPlug-inParameterValues", jobContent);
        }
        return js;
    }
}
