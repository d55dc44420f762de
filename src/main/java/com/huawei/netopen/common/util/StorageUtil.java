/*
 * Fetches and caches cloud-storage configuration and access tokens for a lazily created singleton,
 * reading the device credentials and earlier results from BaseSharedPreferences. initCloudInfo
 * serves a stored configuration when there is one and otherwise calls refreshCloudInfo, which
 * queries the storage service and writes the parameter JSON, access token, cloud type and family
 * ID back to preferences. getDFSToken builds on initCloudInfo to request an OAuth
 * client-credentials token, and getWoCloudToken builds on refreshCloudInfo. All network calls go
 * through httpRequest, which returns the response text or an empty string, and readStream, which
 * gunzips the body when needed.
 */
package com.huawei.netopen.common.util;

import com.huawei.netopen.mobile.sdk.IService;
import com.huawei.netopen.mobile.sdk.network.CustomSslSocketFactory;
import com.huawei.netopen.mobile.sdk.network.SSLCertificateManager;
import com.huawei.netopen.mobile.sdk.service.homestorage.pojo.CloudConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * util of storage
 */
public final class StorageUtil
{
    /**
     * Tag passed to every Logger call in this class.
     */
    private static final String serviceName = IService.class.getName();

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static StorageUtil instance;

    /**
     * token, clientId and mac are filled by loadCredentials and sent with each storage query; the
     * public methods re-read them first, so values stored after construction are used.
     */
    private String token;

    private String clientId;

    private String mac;

    private StorageUtil()
    {
        loadCredentials();
    }

    /**
     * Reads the three credentials from BaseSharedPreferences; missing values stay as whatever
     * getString returns and are caught later by the StringUtils.isEmpty checks.
     */
    private void loadCredentials()
    {
        token = BaseSharedPreferences.getString("token");
        clientId = BaseSharedPreferences.getString("clientId");
        mac = BaseSharedPreferences.getString("mac");
    }

    /**
     * Returns the single shared instance, building it (and loading credentials) only on the first
     * call.
     */
    public static StorageUtil getInstance()
    {
        if (instance == null)
        {
            instance = new StorageUtil();
        }

        return instance;
    }

    /**
     * Returns the configuration for "CLOUD_APP" or "CLOUD_FAMILY", or null when a credential is
     * blank or the type is anything else. A stored copy is used when present; otherwise the
     * service is queried.
     */
    public CloudConfig initCloudInfo(String storageType)
    {
        // Reloads credentials so a login or logout since the last call is reflected.
        loadCredentials();
        boolean isNullStr = (StringUtils.isEmpty(token) || StringUtils.isEmpty(clientId) || StringUtils.isEmpty(mac));
        if (isNullStr)
        {
            Logger.error(serviceName, "get cloudinfo error token or clientId or mac is null");
            return null;
        }

        // Only the two known storage types go on; for example "CLOUD_OTHER" returns null here,
        // while refreshCloudInfo returns an empty config for the same input.
        if (!storageType.equals("CLOUD_APP") && !storageType.equals("CLOUD_FAMILY"))
        {
            Logger.error(serviceName, "get cloudinfo error token or clientId or mac is null");
            return null;
        }

        // The family data key is the default and is replaced for "CLOUD_APP"; both keys match the
        // storageType + "_DATA" key written by refreshCloudInfo.
        String parameter = BaseSharedPreferences.getString("CLOUD_FAMILY_DATA");
        if (storageType.equals("CLOUD_APP"))
        {
            parameter = BaseSharedPreferences.getString("CLOUD_APP_DATA");
        }

        CloudConfig cloudConfig;
        // A blank value or the literal "{}" counts as no cached configuration and triggers a
        // network refresh.
        if (StringUtils.isEmpty(parameter) || parameter.equals("{}"))
        {
            cloudConfig = refreshCloudInfo(storageType);
        }
        else
        {
            JSONObject parameterJson = null;
            try
            {
                parameterJson = new JSONObject(parameter);
            }
            catch (JSONException ex)
            {
                Logger.error(serviceName, "", ex);
            }
            // cloudType and familyID are the values refreshCloudInfo stored from the last
            // successful query.
            String cloudType = BaseSharedPreferences.getString("cloudType");
            String familyID = BaseSharedPreferences.getString("familyID");
            cloudConfig = new CloudConfig(parameterJson, cloudType, familyID);
        }

        return cloudConfig;
    }

    /**
     * 刷新云配置信息
     *
     * @return CloudConfig
     */
    public CloudConfig refreshCloudInfo(String storageType)
    {
        // Stays null unless the query succeeds with error code "0".
        CloudConfig cloudConfig = null;
        // An unknown or null type yields an empty CloudConfig rather than null, so callers that
        // only check for null still get an object.
        if (storageType == null || !storageType.equals("CLOUD_APP") && !storageType.equals("CLOUD_FAMILY"))
        {
            cloudConfig = new CloudConfig();
            return cloudConfig;
        }

        loadCredentials();
        JSONObject param = new JSONObject();
        try
        {
            param.put("token", token);
            param.put("clientId", clientId);
            param.put("MAC", mac);
            param.put("storageType", storageType);
        }
        catch (JSONException ex)
        {
            Logger.error(serviceName, "", ex);
        }
        // The same param object is used to build the query URL and is also sent as the JSON body;
        // because a body is present, httpRequest sets doOutput, so the request is not a plain GET.
        String url = RestUtil.getUrl("rest/app/1.0/storage/query?", param);

        String response = httpRequest(url, param.toString(), null);
        if (StringUtils.isEmpty(response))
        {
            Logger.error(serviceName, "response is empty ");
        }
        else
        {
            try
            {
                JSONObject jsonResponse = new JSONObject(response);
                // Falls back to the body's "error_code" field when RestUtil finds no code or
                // returns the undefined code; only "0" is treated as success below.
                String errorCode = RestUtil.getErrorCode(jsonResponse);
                if (StringUtils.isEmpty(errorCode) || ErrorCode.ERROR_UNDEFIND_CODE.equals(errorCode))
                {
                    errorCode = JsonUtil.getParameter(jsonResponse, "error_code");
                    Logger.error(serviceName, "response error_code " + errorCode);
                }
                if (errorCode.equals("0"))
                {
                    String cloudType = JsonUtil.getParameter(jsonResponse, "cloudType");
                    String familyId = JsonUtil.getParameter(jsonResponse, "familyId");

                    // "parameter" holds a nested JSON object serialized as a string, so it is
                    // parsed a second time.
                    String parameter = JsonUtil.getParameter(jsonResponse, "parameter");
                    JSONObject parameterJson = new JSONObject(parameter);
                    String accessToken = JsonUtil.getParameter(parameterJson, "accessToken");
                    BaseSharedPreferences.setString("cs_accessToken", accessToken);
                    // The key is built from the type, e.g. "CLOUD_APP" gives "CLOUD_APP_DATA", the
                    // key initCloudInfo reads. put adds cloudType to the stored copy and returns
                    // the same object for toString.
                    BaseSharedPreferences.setString(storageType + "_DATA", parameterJson.put("cloudType", cloudType).toString());
                    BaseSharedPreferences.setString("cloudType", cloudType);
                    BaseSharedPreferences.setString("familyID", familyId);

                    // Parsed again from the raw string, so this CloudConfig gets the parameter
                    // without the added cloudType field.
                    cloudConfig = new CloudConfig(new JSONObject(parameter), cloudType, familyId);
                }
            }
            catch (JSONException ex)
            {
                Logger.error(serviceName, "", ex);
            }
        }

        // Null when the response is empty, not valid JSON, or carries a non-zero error code.
        return cloudConfig;
    }

    /**
     * 获取用户token接口
     *
     * @param forceRefresh whether to request a new token even if one is cached
     * @return token
     */
    public String getDFSToken(boolean forceRefresh)
    {
        // The app configuration supplies the domain and the client key and secret; a null config
        // makes this method return "".
        CloudConfig cloudConfig = initCloudInfo("CLOUD_APP");

        String accessToken = "";
        if (cloudConfig != null)
        {
            accessToken = BaseSharedPreferences.getString("netopenCloudToken");
            // The cached token is reused unless it is blank or the caller forces a refresh.
            if (StringUtils.isEmpty(accessToken) || forceRefresh)
            {
                String url = cloudConfig.getDomain() + "/rest/storage/oauth/2.0/token?";
                // These values go to httpRequest as request properties, so they are sent as
                // request headers, and since there is no body the request uses GET.
                Map<String, String> param = new HashMap<>();
                param.put("grant_type", "client_credentials");
                param.put("client_id", cloudConfig.getAccessKey());
                param.put("client_secret", cloudConfig.getSecretKey());

                String response = httpRequest(url, null, param);
                if (StringUtils.isEmpty(response))
                {
                    Logger.error(serviceName, "response is empty ");
                }
                else
                {
                    JSONObject jsonResponse = null;
                    try
                    {
                        jsonResponse = new JSONObject(response);
                    }
                    catch (JSONException ex)
                    {
                        Logger.error(serviceName, "", ex);
                    }

                    // Same error-code fallback as in refreshCloudInfo.
                    String errorCode = RestUtil.getErrorCode(jsonResponse);
                    if (StringUtils.isEmpty(errorCode) || ErrorCode.ERROR_UNDEFIND_CODE.equals(errorCode))
                    {
                        errorCode = JsonUtil.getParameter(jsonResponse, "error_code");
                        Logger.error(serviceName, "response error_code " + errorCode);
                    }
                    // Only on "0" is the new token cached and returned.
                    if (errorCode.equals("0"))
                    {
                        accessToken = JsonUtil.getParameter(jsonResponse, "access_token");
                        BaseSharedPreferences.setString("netopenCloudToken", accessToken);
                    }
                }
            }
        }

        // When a forced refresh fails, the token read from the cache is still returned; for
        // example a cached "abc" with an empty response gives "abc".
        return accessToken;
    }

    /**
     * Returns the cached storage access token, or fetches a new configuration when it is blank or
     * needReFresh is true. A null refresh result gives "".
     */
    public String getWoCloudToken(boolean needReFresh, String storageType)
    {
        String storageToken = BaseSharedPreferences.getString("cs_accessToken");
        if (StringUtils.isEmpty(storageToken) || needReFresh)
        {
            // refreshCloudInfo already stored the new token under "cs_accessToken", so the next
            // call without refresh reads it from the cache.
            CloudConfig cloudConfig = refreshCloudInfo(storageType);
            if (cloudConfig == null)
            {
                return "";
            }
            storageToken = cloudConfig.getAccessToke();
        }

        return storageToken;
    }

    /**
     * Reads the whole stream in 1024-byte chunks, gunzipping first when isZip is true, and decodes
     * the bytes as UTF-8. The caller's stream is closed here as well.
     */
    private static String readStream(InputStream inputStream, boolean isZip) throws IOException
    {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;

        if (isZip)
        {
            GZIPInputStream gis = new GZIPInputStream(inputStream);
            while ((len = gis.read(buffer)) != -1)
            {
                outStream.write(buffer, 0, len);
            }
            gis.close();
        }
        else
        {
            while ((len = inputStream.read(buffer)) != -1)
            {
                outStream.write(buffer, 0, len);
            }
        }

        inputStream.close();
        outStream.close();
        return new String(outStream.toByteArray(), "utf-8");
    }

    /**
     * Sends one request and returns the body of a 200 response as text; any other status code, a
     * bad URL, or an I/O failure gives "". A non-empty requestBody is written as JSON;
     * requestProperties are added as request headers.
     */
    private static String httpRequest(String url, String requestBody, Map<String, String> requestProperties)
    {
        InputStream inputSteam = null;
        HttpURLConnection con = null;
        String response = "";
        try
        {
            URL u = new URL(url);
            con = (HttpURLConnection) u.openConnection();

            // For https URLs the socket factory from SSLCertificateManager is wrapped in
            // CustomSslSocketFactory; without a context the connection keeps its default factory
            // and only an error is logged.
            if ("https".equals(u.getProtocol()))
            {
                SSLContext sslContext = SSLCertificateManager.getSslContext();
                if (sslContext != null)
                {
                    HttpsURLConnection httpsCon = (HttpsURLConnection) con;

                    httpsCon.setSSLSocketFactory(new CustomSslSocketFactory(sslContext.getSocketFactory()));
                }
                else
                {
                    Logger.error(serviceName, "openConnection sslContext is null");
                }

            }

            // Connect and read each time out after 10000 ms.
            con.setUseCaches(false);
            con.setDoInput(true);
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            // Because gzip is offered, the Content-Encoding header is checked below to decide
            // whether to decompress.
            con.addRequestProperty("Accept-Encoding", "gzip");

            // Writing a body needs doOutput; once the output stream is requested,
            // HttpURLConnection sends the request as POST instead of GET.
            if (!StringUtils.isEmpty(requestBody))
            {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", String.format("application/json; charset=%s", "utf-8"));
                OutputStream outputStream = null;
                try
                {
                    outputStream = con.getOutputStream();
                    outputStream.write(requestBody.getBytes("utf-8"));
                    outputStream.flush();
                    outputStream.close();
                }
                catch (IOException e)
                {
                    Logger.error(serviceName, "IOException");
                }
                finally
                {
                    FileUtil.closeIoStream(outputStream);
                }
            }
            else
            {
                // 没有body数据默认get方式，也可以显示指定get方式
                con.setRequestMethod("GET");
            }

            if (requestProperties != null)
            {
                for (Map.Entry<String, String> requestProperty : requestProperties.entrySet())
                {
                    con.setRequestProperty(requestProperty.getKey(), requestProperty.getValue());
                }
            }
            con.connect();

            // Only HTTP 200 is read; any other status leaves the response as "".
            if (HttpURLConnection.HTTP_OK == con.getResponseCode())
            {
                inputSteam = con.getInputStream();

                String encoding = con.getHeaderField("Content-Encoding");
                response = readStream(inputSteam, "gzip".equalsIgnoreCase(encoding));
            }
        }
        catch (MalformedURLException e)
        {
            Logger.error(serviceName, "new url error");
        }
        catch (IOException e)
        {
            Logger.error(serviceName, "openConnection error");
        }
        catch (IllegalStateException e)
        {
            Logger.error(serviceName, "openConnection error SSLContext is not initialized");
        }
        finally
        {
            // Runs on success and failure, closing the input stream and releasing the connection.
            FileUtil.closeIoStream(inputSteam);
            if (con != null)
            {
                con.disconnect();
            }
        }

        return response;
    }
}
