/*
 * Fetches cloud storage settings for the family and app storage types from the rest storage query
 * and caches each one as JSON in shared preferences. It also obtains an OAuth access token for the
 * app cloud. getCloudType makes the network query; getCloudParam reads the CLOUD_FAMILY_DATA or
 * CLOUD_APP_DATA cache first and queries only when that cache is empty. freshCloudStorageToken
 * fetches the app settings again, saves the domain, then exchanges account and password for a
 * token stored as CLOUD_STORAGE_TOKEN. The token, mac and clientId values must already be in
 * shared preferences.
 */
package com.huawei.netopen.smarthome.interfaces.storage.impl;

import android.content.Context;

import com.google.gson.Gson;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpCloudClient;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.smarthome.interfaces.storage.ICloudService;
import com.huawei.netopen.smarthome.interfaces.storage.IStorageService;
import com.huawei.netopen.smarthome.interfaces.storage.pojo.CloudParam;
import com.huawei.netopen.storage.StorageConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudServiceImpl implements ICloudService
{

    private static final String TAG = CloudServiceImpl.class.getName();

    /**
     * Sends the stored token, MAC and client id with the requested storage type. It builds a
     * CloudParam only when the reply's error code is "0"; any other code, or a JSONException while
     * building the request or reading the reply, gives null.
     */
    @Override
    public CloudParam getCloudType(Context context, String storage)
    {
        JSONObject bussine = new JSONObject();
        CloudParam cloudParam = null;
        try
        {
            bussine.put("token", BaseSharedPreferences.getString("token"));
            bussine.put("MAC", BaseSharedPreferences.getString("mac"));
            bussine.put("clientId", BaseSharedPreferences.getString("clientId"));
            bussine.put("storageType", storage);
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "getCloudType has a json err");
            return null;
        }
        try
        {
            
            JSONObject json = HttpProxy.getInstance()
                .syncPost(TAG, "rest/app/1.0/storage/query?", bussine);
            String code = RestUtil.getErrorCode(json);
            if ("0".equals(code))
            {
                cloudParam = new CloudParam();
                cloudParam.setCloudType(JsonUtil.getParameter(json, "cloudType"));
                cloudParam.setFamilyId(JsonUtil.getParameter(json, "familyId"));
                cloudParam.setKey(JsonUtil.getParameter(json, "key"));
                // The connection details come as a nested JSON string under "parameter", so it is
                // parsed as its own object; if that string is not valid JSON, the catch below
                // discards the whole result.
                JSONObject jsonParam = new JSONObject(JsonUtil.getParameter(json, "parameter"));
                cloudParam.setDomain(JsonUtil.getParameter(jsonParam, "domain"));
                cloudParam.setBucketId(JsonUtil.getParameter(jsonParam, "bucketId"));
                cloudParam.setAccount(JsonUtil.getParameter(jsonParam, "account"));
                cloudParam.setPassword(JsonUtil.getParameter(jsonParam, "password"));
                cloudParam.setToken(JsonUtil.getParameter(jsonParam, "token"));
                cloudParam.setRegion(JsonUtil.getParameter(jsonParam, "region"));
                // Records when these settings were fetched, in epoch milliseconds.
                cloudParam.setCloudCashDate(new Date().getTime());
                // space and spaceUsed are multiplied by 1024*1024 before storing, so a reply value
                // of 5 is stored as 5242880; a missing field gives 0 through optLong.
                cloudParam.setSpace(jsonParam.optLong("space")*1024*1024);
                cloudParam.setSpaceUsed(jsonParam.optLong("spaceUsed")*1024*1024);
                String accessToken =  JsonUtil.getParameter(jsonParam, "accessToken");
                // Only a non-empty accessToken replaces the one held in StorageConstants.WO_CLOUD;
                // an empty one leaves the previous token in place.
                if(accessToken.length() > 0)
                    StorageConstants.WO_CLOUD.setAccessToken(accessToken);
            }
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "getCloudType has a JSONException err");
            cloudParam = null;
        }
        return cloudParam;
    }
    
    @Override
    public void cashCloudData(final Context context)
    {
        // Runs the refresh on a ThreadUtils worker because it makes blocking HTTP calls; this
        // method returns before the caches are updated.
        ThreadUtils.execute(new Runnable(){
            @Override
            public void run()
            {
                reFreshCloudData(context);
            }});
    }

    @Override
    public void reFreshCloudData(Context context)
    {
        String ontMac = BaseSharedPreferences.getString("mac");
        // Without a MAC there is nothing to query for, so both caches are left as they were.
        if (Util.isEmpty(ontMac))
        {
            Logger.debug(TAG, "ONT MAC is null");
            return;
        }
        // Both caches are emptied before the blocking queries. A getCloudParam call that runs in
        // the meantime sees an empty value and fetches on its own instead of reading old data.
        BaseSharedPreferences.setString("CLOUD_FAMILY_DATA", "");
        BaseSharedPreferences.setString("CLOUD_APP_DATA", "");
        CloudParam familyData = getCloudType(context, IStorageService.StorageType.CLOUD_FAMILY.toString());
        // The result is cached even when the query failed and returned null.
        BaseSharedPreferences.setString("CLOUD_FAMILY_DATA", Util.toJsonStr(familyData));
        CloudParam appData = getCloudType(context, IStorageService.StorageType.CLOUD_APP.toString());
        BaseSharedPreferences.setString("CLOUD_APP_DATA", Util.toJsonStr(appData));
        // Only a netopen app cloud needs the OAuth token. freshCloudStorageToken queries the app
        // settings once more rather than reusing appData.
        if (appData != null && appData.getCloudType().equals(CloudType.netopen.toString()))
        {
            freshCloudStorageToken(context);
        }
    }
    
    /**
     * Resolves the type through getCloudParam, so it may hit the network when the cache is empty.
     * Returns null when no parameters are available or the type string is not recognised.
     */
    @Override
    public CloudType getConlectCloudType(Context context, IStorageService.StorageType type)
    {
        CloudType currTypt = null;
        CloudParam param = getCloudParam(context, type);
        if (param == null)
            return null;
        currTypt = getType(param.getCloudType());
        return currTypt;
    }

    /**
     * Maps a type string to the CloudType constant whose toString matches it exactly; any other
     * string, null included, gives null.
     */
    private CloudType getType(String codeTypeStr)
    {
        CloudType codeType = null;
        if (CloudType.wo.toString().equals(codeTypeStr))
        {
            codeType = CloudType.wo;
        }
        else if (CloudType.wo_s3.toString().equals(codeTypeStr))
        {
            codeType = CloudType.wo_s3;
        }
        else if (CloudType.amazon_s3.toString().equals(codeTypeStr))
        {
            codeType = CloudType.amazon_s3;
        }
        else if (CloudType.netopen.toString().equals(codeTypeStr))
        {
            codeType = CloudType.netopen;
        }
        else if (CloudType.oceanstor_s3.toString().equals(codeTypeStr))
        {
            codeType = CloudType.oceanstor_s3;
        }
        return codeType;
    }
    
    /**
     * Dispatches on the storage type's name. CLOUD_FAMILY and CLOUD_APP each read their own cache,
     * and any other type returns null.
     */
    @Override
    public CloudParam getCloudParam(Context context, IStorageService.StorageType storageType) {
        Gson gson = new Gson();
        CloudParam param = null;
        if (IStorageService.StorageType.CLOUD_FAMILY.toString().equals(storageType.toString()))
        {
            param = getFamilyCloudParam(context, gson);
        }
        else if(IStorageService.StorageType.CLOUD_APP.toString().equals(storageType.toString()))
        {
            param = getAppCloudParam(context, gson);
        }
        return param;
    }
    
    /**
     * Cache first: a non-empty CLOUD_APP_DATA string is deserialised with Gson; otherwise the
     * settings are fetched and written back to the cache.
     */
    private CloudParam getAppCloudParam(Context context, Gson gson)
    {
        CloudParam param = null;
        String dataStr = BaseSharedPreferences.getString("CLOUD_APP_DATA");
        if (!Util.isEmpty(dataStr))
        {
            param = gson.fromJson(dataStr, CloudParam.class);
        }
        else
        {
            param = getNewAppCloudParam(context);
        }
        return param;
       
    }
    

    /**
     * Always queries the network and overwrites CLOUD_APP_DATA, ignoring any cached value.
     */
    public CloudParam getNewAppCloudParam(Context context)
    {
        CloudParam param = getCloudType(context, IStorageService.StorageType.CLOUD_APP.toString());
        BaseSharedPreferences.setString("CLOUD_APP_DATA", Util.toJsonStr(param));
        return param;
    }
    
    /**
     * Same cache-then-fetch pattern as getAppCloudParam, applied to CLOUD_FAMILY_DATA.
     */
    private CloudParam getFamilyCloudParam(Context context, Gson gson)
    {
        CloudParam param = null;
        String dataStr = BaseSharedPreferences.getString("CLOUD_FAMILY_DATA");
        if (!Util.isEmpty(dataStr))
        {
            param = gson.fromJson(dataStr, CloudParam.class);
        }
        else
        {
            param = getCloudType(context, IStorageService.StorageType.CLOUD_FAMILY.toString());
            BaseSharedPreferences.setString("CLOUD_FAMILY_DATA", Util.toJsonStr(param));
        }
        return param;
    }
    
    /**
     * 获取 云空间域名 和 token
     */
    @Override
    public void freshCloudStorageToken(Context context)
    {
        // Fresh app settings are fetched so that the account, password and domain used below are
        // current.
        CloudParam param = getNewAppCloudParam(context);
        if (param == null)
        {
            Logger.debug(TAG, "CloudParam is null");
            return;
        }
        // The domain is saved before the token request, so it is kept even if that request fails.
        BaseSharedPreferences.setString("CLOUD_STORAGE_DOMAIN", param.getDomain());
        URLConnection con = null;
        try
        {
            String cloud = RestUtil.getCloudPath();
            if (!Util.isEmpty(cloud))
            {
                con = HttpCloudClient.createConnection(cloud + "rest/storage/oauth/2.0/token?");
                if (con == null)
                {
                    Logger.debug(TAG, "HttpsURLConnection is null");
                    return;
                }
                // The client-credentials fields are sent as request headers on the connection, not
                // in a body.
                con.setRequestProperty("grant_type", "client_credentials");
                con.setRequestProperty("client_id", param.getAccount());
                con.setRequestProperty("client_secret", param.getPassword());
                con.connect();
                
                int responseCode = 0;
                String url = cloud + "rest/storage/oauth/2.0/token?";
                // https must be tested before http because every https URL also starts with http.
                // If neither prefix matches, responseCode stays 0, which is never HTTP_OK, so no
                // token is stored.
                if(url.startsWith("https")) {
                    HttpsURLConnection httpCon = (HttpsURLConnection)con;
                    responseCode = httpCon.getResponseCode();
                } else if(url.startsWith("http")) {
                    HttpURLConnection httpCon = (HttpURLConnection)con;
                    responseCode = httpCon.getResponseCode();
                }
                
                // Only a 200 reply is read; any other status leaves the previous
                // CLOUD_STORAGE_TOKEN unchanged.
                if (HttpURLConnection.HTTP_OK == responseCode)
                {
                    try
                    {
                        String result = getResult(con);
                        JSONObject jsonParam = new JSONObject(result);
                        String accToken = JsonUtil.getParameter(jsonParam, "access_token");
                        BaseSharedPreferences.setString("CLOUD_STORAGE_TOKEN", accToken);
                    }
                    catch (JSONException e)
                    {
                        Logger.info(TAG, "getRsult JSONException freshCloudStorageTK ");
                    }
                }
            }
            else
            {
                Logger.debug(TAG, "cloudPath is null");
            }
        }
        catch (ClientProtocolException e)
        {
            // ClientProtocolException is a subclass of IOException, so this catch has to stay
            // ahead of the IOException one.
            Logger.error(TAG, "freshCloudStorageTK has ClientProtocolException");
        }
        catch (IOException e)
        {
            Logger.error(TAG, "freshCloudStorageTK has IOException");
        }
        finally
        {
            // HttpsURLConnection extends HttpURLConnection, so this check disconnects either kind.
            // It is false when con is still null after an early return.
            if (con instanceof HttpURLConnection)
            {
                ((HttpURLConnection) con).disconnect();
            }
        }
    }

    /**
     * Reads the whole response body as UTF-8 in 64-char chunks. On a read error it logs and
     * returns what was read so far, possibly an empty string, which makes the caller's JSON parse
     * fail.
     */
    private String getResult(URLConnection con)
    {
        InputStream is = null;
        InputStreamReader ir = null;
        BufferedReader br = null;
        StringBuffer sb = new StringBuffer();
        try
        {
            is = con.getInputStream();
            ir = new InputStreamReader(is, "UTF-8");
            br = new BufferedReader(ir);
            char temp[] = new char[64];
            int len = 0;
            while ((len = br.read(temp)) != -1)
            {
                sb.append(temp, 0, len);
            }
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.error(TAG, "getRsult has UnsupportedEncodingException");
        }
        catch (IOException e)
        {
            Logger.error(TAG, "getRsult has IOException");
        }
        finally
        {
            // Closed from the outermost reader inward.
            FileUtil.closeIoStream(br);
            FileUtil.closeIoStream(ir);
            FileUtil.closeIoStream(is);
        }
        return sb.toString();
    }

    
}
