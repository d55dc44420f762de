/*
 * Shows the version of each core plugin installed on the ONT, in two steps. queryPlugin fetches
 * the family's plugin list from rest/queryPlugin, and checkCorePlugin keeps the entries of type
 * core in the pluginList field. queryCorePlugin then asks the ONT for its OSGi bundle states, over
 * HTTP or, in near mode, through OntNearEndControlEngine. queryCorePluginResult hands the bundle
 * list to showPlugins, which joins it with pluginList by symbolic name and fills the ListView.
 * Each failure ends in loadErrorRetry, whose retry restarts from queryPlugin. In near local mode,
 * a failed first request falls back to the cached plugin list.
 */
package com.huawei.netopen.ont.ontmanager;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.adapter.CorePluginAdapter;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.ont.ontnearendengine.OntNearEndControlEngine;
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ONT核心插件查询
 * 
 *
 */
public class OntCorePluginActivity extends UIActivity implements BaseHandler.BaseHandlerCallBack
{
    
    private static final String TAG = OntCorePluginActivity.class.getName();
    
    private ImageView topleftButton;
    
    private TextView topcenterTitle;
    
    private View topdefaultInclud;

    private List<Map<String, String>> pluginList = new ArrayList<Map<String, String>>();
    
    private OntNearEndControlEngine engine;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.morefind_coreplugin);
        if(Util.isNear(this))
        {
            // A handler is created only in near mode, where it is handed to the engine; in far
            // mode no handler is created.
            BaseHandler<BaseHandler.BaseHandlerCallBack> hander = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
            engine = new OntNearEndControlEngine(this, hander);
        }
        // initView must run first because it puts the screen into its loading state, which the
        // query later ends with loadSucceed or loadErrorRetry.
        initView();
        queryPlugin();
    }
    
    private void initView()
    {
        topdefaultInclud = findViewById(R.id.catmanagertopdefault_includ);
        topleftButton = (ImageView) topdefaultInclud.findViewById(R.id.topdefault_leftbutton);
        topcenterTitle = (TextView) topdefaultInclud.findViewById(R.id.topdefault_centertitle);
        topcenterTitle.setText(R.string.ont_core_plugin_title);
        topleftButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // Starts the loading state on the included title bar; each query path ends it with
        // loadSucceed or loadErrorRetry.
        startLoad(R.id.catmanagertopdefault_includ,null);
    }
    
    private void queryPlugin()
    {
        JSONObject json = new JSONObject();
        try
        {
            // A JSONException here is only logged, and the request is still sent with whatever
            // fields were added.
            json.put("PPPoEAccount", BaseSharedPreferences.getString("PPPoEAccount"));
            json.put("familyID", BaseSharedPreferences.getString("familyID"));
            json.put("token", BaseSharedPreferences.getString("token"));
            json.put("clientId", BaseSharedPreferences.getString("clientId"));
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        HttpProxy.getInstance().get(new SoftReference<Context>(OntCorePluginActivity.this),
                TAG,
                "rest/queryPlugin?",
                json,
                null,
                new IHWHttp.HttpResponse<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        try
                        {
                            String errCode = RestUtil.getErrorCode(response);
                            // An empty response or any non-zero error code shows the retry view;
                            // because this branch covers every code other than 0, the following
                            // else-if always holds when reached.
                            if(response.length() == 0 || !"0".equals(errCode)){
                                loadErrorRetry(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        queryPlugin();
                                    }
                                },R.string.getdatafailed);
                            }else if("0".equals(errCode)){
                                queryPluginResult(response);
                            }
                           
                        }
                        catch (JSONException e)
                        {
                            Logger.error(TAG, "", e);
                            retryQuery(R.string.getdatafailed);
                        }
                    }
                    
                    @Override
                    public void onErrorResponse(Exception error)
                    {
                        Logger.error(TAG, "queryPlugin", error);
                        // The cached list is used only when both near and local mode hold;
                        // otherwise a timeout message with retry is shown.
                        if(Util.isNear(OntCorePluginActivity.this) && Util.isLocalMode(OntCorePluginActivity.this)){
                            loadPluginsList();
                        }
                        else{
                            loadErrorRetry(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    queryPlugin();
                                }
                            },R.string.error_timeout_info);
                        }                     
                    }
                });
    }
    
    private void queryPluginResult(JSONObject response) throws JSONException
    {
        // The pluginList value inside the response is read as text and parsed as a JSON array; a
        // value that does not parse throws to the caller, which shows the retry view.
        JSONArray pluginsArray = new JSONArray(JsonUtil.getParameter(response, "pluginList"));
        if (pluginsArray.length() > 0)
        {
            checkCorePlugin(pluginsArray);
        }
        else
        {
            // An empty list ends loading with nothing bound to the ListView.
            loadSucceed();
        }
    }
    
    /**
     * 从本地缓存中加载插件数据
     */
    private void loadPluginsList()
    {
        // The cache is stored under a name equal to the cached familyID with key pluginList. It
        // must have the same shape as a queryPlugin response, because it goes through
        // queryPluginResult, which reads pluginList out of it.
        String pluginsListCache = BaseSharedPreferences.getStringByName(BaseSharedPreferences.getString("familyID"),"pluginList");
        try
        {
            if (!StringUtils.isEmpty(pluginsListCache))
            {
                JSONObject jsonObj = new JSONObject(pluginsListCache);
             queryPluginResult(jsonObj);
            }
            else
            {
                // With no cache, the same timeout message is shown as for the online failure.
                retryQuery(R.string.error_timeout_info);
            }
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
            retryQuery(R.string.getdatafailed);
        }
    }
    
    /**
     * Shared retry view whose button restarts from queryPlugin rather than from the step that
     * failed.
     */
    private void retryQuery(int msgId)
    {
        loadErrorRetry(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                queryPlugin();
            }
        }, msgId);
    }
    
    private void checkCorePlugin(JSONArray plugins)
    {
        // Cleared first so that a retry does not add the same plugins twice.
        pluginList.clear();
        try
        {
            JSONArray jsonArr = new JSONArray();
            JSONObject jsonObj;
            for (int i = 0; i < plugins.length(); i++)
            {
                jsonObj = plugins.getJSONObject(i);
                if (jsonObj != null)
                {
                    String symbolicName = JsonUtil.getParameter(jsonObj, "symbolicName");
                    String type = JsonUtil.getParameter(jsonObj, "type");
                    String pluginName = JsonUtil.getParameter(jsonObj, "pluginName");
                    // Keeps entries with a non-empty symbolicName whose type equals core in any
                    // case. For input [{symbolicName:' a ', type:'CORE'}, {symbolicName:'b',
                    // type:'app'}], pluginList gets one map with symbolicName 'a', and jsonArr
                    // becomes ['a'].
                    if(!StringUtils.isEmpty(symbolicName) && "core".equalsIgnoreCase(type)){
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("symbolicName", symbolicName.trim());
                        map.put("pluginName", pluginName.trim());
                        pluginList.add(map);
                        // jsonArr carries the same trimmed names as pluginList, in the same order.
                        jsonArr.put(symbolicName.trim());
                    }
                    
                }
            }
            // With no core plugins there is no bundle query, and loading ends with an empty list.
            if(jsonArr.length() > 0){
                queryCorePlugin(jsonArr);
            }else{
                loadSucceed();
            }
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "Analysis core plugin has a JSONException.", e);
            retryQuery(R.string.getdatafailed);
        }
    }
    
    private void queryCorePlugin(JSONArray array){
        JSONObject jsonObj = new JSONObject();
        JSONObject paraObj = new JSONObject();
        try
        {
            paraObj.put("CmdType", "OSGI_QUERY_BUNDLE_STATE");
            paraObj.put("SequenceId", SecurityUtils.getSequenceId());
            
            jsonObj.put("MAC", BaseSharedPreferences.getString("mac"));
            jsonObj.put("clientId", BaseSharedPreferences.getString("clientId"));
            jsonObj.put("token", BaseSharedPreferences.getString("token"));
            // Plugin_Name carries the symbolic names as JSON array text next to the Base64
            // command.
            jsonObj.put("Plugin_Name", array.toString());
            jsonObj.put("Parameter", SecurityUtils.encodeBase64(paraObj.toString(), Charset.forName("utf-8")));          
        }
        catch (JSONException e)
        {
            // Only logged; the request is still sent.
            Logger.error(TAG, "queryCorePlugin has a JSONException.", e);
        }
        
        // In near mode only the message code is passed, so array and jsonObj are used by the HTTP
        // branch alone.
        if (engine != null)
        {
            // In near mode the reply arrives in callBack with msg.what QUERYCOREPLUGIN, which must
            // match this value.
            engine.simpleControlONT(null, RestUtil.Params.QUERYCOREPLUGIN);
        }
        else
        {
            HttpProxy.getInstance().get(new SoftReference<Context>(OntCorePluginActivity.this),
                    TAG,
                    "rest/TransmissionOnt?",
                    jsonObj,
                    null,
                    new IHWHttp.HttpResponse<JSONObject>()
                    {
                        @Override
                        public void onResponse(JSONObject response)
                        {
                            String errCode = RestUtil.getErrorCode(response);
                            // Same rule as in queryPlugin: an empty response or a non-zero code
                            // shows the retry view, which restarts from queryPlugin.
                            if(response.length() == 0 || !"0".equals(errCode)){
                                loadErrorRetry(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        queryPlugin();
                                    }
                                },R.string.getdatafailed);
                                Logger.debug(TAG, "OSGI_QUERY_BUNDLE_STATE return a response {}.");
                            }else if("0".equals(errCode)){
                                try
                                {
                                    // return_Parameter is Base64; once decoded, it must be JSON
                                    // with Status and BundleLists.
                                    String returnPara = SecurityUtils.decodeBase64(JsonUtil.getParameter(response, "return_Parameter"));
                                    queryCorePluginResult(returnPara);
                                }
                                catch (JSONException e)
                                {
                                    Logger.error(TAG, "", e);
                                    retryQuery(R.string.getdatafailed);
                                }

                            }
                        }
                        
                        @Override
                        public void onErrorResponse(Exception error)
                        {
                            // A transport failure in this step has no cache fallback, unlike the
                            // one in queryPlugin.
                            loadErrorRetry(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    queryPlugin();
                                }
                            },R.string.error_timeout_info);
                        }
                    });
        }
    }
    
    private void queryCorePluginResult(String returnPara) throws JSONException{
        JSONObject json = new JSONObject(returnPara);
        String status = JsonUtil.getParameter(json, "Status");
        // loadSucceed runs before showPlugins, so a parse error in showPlugins leaves the screen
        // loaded but empty, with no retry.
        if("0".equals(status)){
            loadSucceed();
            showPlugins(json);
        }else{
            loadErrorRetry(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    queryPlugin();
                }
            },R.string.getdatafailed);
        }
    }
    
    private void showPlugins(JSONObject jsonObj){
        try
        {
            List<Map<String, String>> corePluginList = new ArrayList<Map<String, String>>();
            String bundleLists = JsonUtil.getParameter(jsonObj, "BundleLists");
            JSONArray bundleArr = new JSONArray(bundleLists);
            Map<String, String> map;
            // The outer loop keeps the order of pluginList; the inner loop takes the first bundle
            // whose Name equals the symbolic name and then stops. Core plugins with no matching
            // bundle are left out. With pluginList [a, b] and BundleLists [{Name:b, Version:2},
            // {Name:a, Version:1}], the rows are a 1, then b 2.
            for (Map<String, String> plugins : pluginList)
            {
                for (int i = 0 ; i < bundleArr.length() ; i++)
                {
                    map = new HashMap<String, String>();
                    String name = JsonUtil.getParameter(bundleArr.getJSONObject(i), "Name");
                    String symbolicName = plugins.get("symbolicName");
                    String pluginName = plugins.get("pluginName");
                    if (name.equals(symbolicName))
                    {
                        // Shows pluginName when it is present and falls back to the symbolic name
                        // otherwise.
                        if(pluginName != null){
                            map.put("Name", pluginName);
                        }else{
                            map.put("Name", symbolicName);
                        }
                        map.put("Version", JsonUtil.getParameter(bundleArr.getJSONObject(i), "Version"));
                        corePluginList.add(map);
                        break;
                    }
                }
            }
                ListView lvCorePlugin = (ListView) findViewById(R.id.lv_coreplugin);
                // A new adapter is built on every call and replaces any list shown before.
                CorePluginAdapter pluginAdapter = new CorePluginAdapter(this, corePluginList);
                lvCorePlugin.setAdapter(pluginAdapter);
                pluginAdapter.notifyDataSetChanged();
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
    }

    @Override
    public void callBack(Message msg)
    {
        // QUERYCOREPLUGIN matches the code passed to simpleControlONT in queryCorePlugin. msg.obj
        // must be the reply JSON text.
        if(RestUtil.Params.QUERYCOREPLUGIN == msg.what){
            String queryPlugin = (String) msg.obj;
            try
            {
                queryCorePluginResult(queryPlugin);
            }
            catch (JSONException e)
            {
                Logger.error(TAG, "", e);
                // A near reply that is not valid JSON shows the same retry view as the HTTP path.
                retryQuery(R.string.getdatafailed);
            }
        }
    }

}
