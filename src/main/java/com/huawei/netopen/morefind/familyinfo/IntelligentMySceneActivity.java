/*
 * Shows the user's smart scenes in a list and keeps that list in step with the gateway and with
 * SmartSceneActivity. onCreate gets the shared Volley queue, builds the views and adapter in
 * initView, then calls querySmartScence, whose response fills scencelist, the list the adapter
 * also holds. Tapping a scene or the add button opens SmartSceneActivity under one request code,
 * and onActivityResult then adds, removes or renames entries in place. clickStart and editScence
 * send execute and modify commands in the same request envelope as the query, with handlers that
 * at most log errors.
 */
package com.huawei.netopen.morefind.familyinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.adapter.SmartSceneAdapter;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.NewScenceList;
import com.huawei.netopen.common.http.HttpClient;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.smartdevice.SmartSceneActivity;
import com.huawei.netopen.smarthome.smartscence.SmartScenceEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntelligentMySceneActivity extends UIActivity
{
    /**
     * Used both as the log tag and as the Volley request tag, so every request this screen sends
     * can be picked out of the queue by one tag.
     */
    private static final String TAG = IntelligentMySceneActivity.class.getName();
    
    private View topdefaultInclud;
    
    private ImageView topleftButton;
    
    private ImageView toprightButton;
    
    private TextView topcenterTitle;
    
    private ListView list;
    
    private SmartSceneAdapter adapter;
    
    /**
     * Backing list shared with the adapter; each change below is followed by notifyDataSetChanged
     * so the ListView shows it.
     */
    private List<NewScenceList> scencelist;
    
    /**
     * Request code used for both the edit and the add launch, so onActivityResult handles both
     * results in one branch.
     */
    private static final int SMART_SCENE_FLAG = 1605;
    
    private RequestQueue mRequestQueue;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myscene);
        // The queue must be set before querySmartScence, and initView must run first because the
        // query's response writes into scencelist and the adapter that initView creates.
        mRequestQueue = HttpClient.getInstance().getRequestQueue();
        initView();
        querySmartScence();
    }
    
    public void initView()
    {
        topdefaultInclud = findViewById(R.id.myScenedefault_includ);
        // The header buttons and title sit inside the included layout, so they are looked up
        // through that view rather than the activity.
        topleftButton = (ImageView)topdefaultInclud.findViewById(R.id.topdefault_leftbutton);
        toprightButton = (ImageView)topdefaultInclud.findViewById(R.id.topdefault_rightbutton);
        topcenterTitle = (TextView)topdefaultInclud.findViewById(R.id.topdefault_centertitle);
        topcenterTitle.setText(R.string.myScene);
        toprightButton.setImageResource(R.drawable.add);
        list = (ListView)findViewById(R.id.myscene);
        scencelist = new ArrayList<NewScenceList>();
        
        // The adapter gets the same list instance, so in-place changes to scencelist show once it
        // is notified.
        adapter = new SmartSceneAdapter(getBaseContext(), scencelist);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent();
                intent.setClass(IntelligentMySceneActivity.this, SmartSceneActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtra("param", bundle);
                // position indexes scencelist directly, so the tapped row's scene is passed as
                // "newScenceInfo" inside the "param" bundle.
                bundle.putSerializable("newScenceInfo", (Serializable)scencelist.get(position));
                startActivityForResult(intent, SMART_SCENE_FLAG);
            }
            
        });
        topleftButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
            
        });
        
        // The add button opens the same screen with no scene extra, which sets it apart from the
        // edit path above.
        toprightButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(IntelligentMySceneActivity.this, SmartSceneActivity.class);
                startActivityForResult(intent, SMART_SCENE_FLAG);
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        Logger.error("onActivityResult", "" + resultCode);
        
        // Cancelled or failed returns change nothing.
        if (RESULT_OK == resultCode && requestCode == SMART_SCENE_FLAG)
        {
            // The result may carry an added, a deleted or an edited scene; each bundle is checked,
            // in that order.
            Bundle bundle = data.getBundleExtra("result");
            Bundle bundleDel = data.getBundleExtra("deleteResult");
            Bundle bundleEdit = data.getBundleExtra("editResult");
            if (null != bundle)
            {
                NewScenceList newScenceList = (NewScenceList)bundle.getSerializable("scenceList");
                
                // An added scene is skipped if the list already holds an equal entry, as judged by
                // NewScenceList.equals, so a repeated result adds no duplicate row.
                if (!scencelist.contains(newScenceList))
                {
                    scencelist.add(newScenceList);
                    adapter.notifyDataSetChanged();
                }
            }
            if (null != bundleDel)
            {
                NewScenceList newScenceList = (NewScenceList)bundleDel.getSerializable("scenceList");
                if (null != newScenceList)
                {
                    String scenceName = newScenceList.getScenceName();
                    // Deletion matches by scene name and removes only the first match; returning
                    // at once keeps the for-each loop from calling next() on a list it just
                    // changed, and also skips any edit bundle in the same result.
                    for (NewScenceList scene : scencelist)
                    {
                        if (scene.getScenceName().equals(scenceName))
                        {
                            scencelist.remove(scene);
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                    
                }
            }
            if (null != bundleEdit)
            {
                NewScenceList newScenceList = (NewScenceList)bundleEdit.getSerializable("scenceList");
                if (null != newScenceList)
                {
                    String newName = bundleEdit.getString("newName");
                    String scenceName = newScenceList.getScenceName();
                    // Index-based loop so the edited scene can go back into the same slot: with
                    // [A, B] and B renamed to C, the returned object replaces B at index 1 and is
                    // then given the name C.
                    for (int i = 0; i < scencelist.size(); i++)
                    {
                        NewScenceList scene = scencelist.get(i);
                        if (scene.getScenceName().equals(scenceName))
                        {
                            scencelist.remove(scene);
                            scencelist.add(i, newScenceList);
                            newScenceList.setScenceName(newName);
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
                
            }
        }
    }
    
    private void querySmartScence()
    {
        // Outer envelope: the session fields from BaseSharedPreferences plus the plugin routing
        // fields; the command itself goes in as Base64 under "Parameter".
        JSONObject mJsonObject = new JSONObject();
        JSONObject jso = new JSONObject();
        try
        {
            mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            
            // Inner command: CmdType picks the proxy operation and SequenceId comes fresh from
            // SecurityUtils for each request.
            jso.put("CmdType", "ProxyService.getSceneList");
            jso.put("SequenceId", SecurityUtils.getSequenceId());
            mJsonObject.put("Parameter", SecurityUtils.encodeBase64(jso.toString()));
            
            mJsonObject.put("RpcMethod", "SetPlug-inParameterValues");
            mJsonObject.put("Plugin_Name", "com.huawei.smarthome.proxy");
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>()
        {
            
            @Override
            public void onResponse(JSONObject response)
            {
                // Three gates before parsing: error code "0", a non-empty "return_Parameter", and
                // after Base64 decoding a "Status" of "0"; failing any of them leaves the list as
                // it was.
                if ("0".equals(RestUtil.getErrorCode(response)))
                {
                    String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                    
                    if (!strResponse.isEmpty())
                    {
                        strResponse = SecurityUtils.decodeBase64(strResponse);
                        JSONObject returnObj;
                        try
                        {
                            returnObj = new JSONObject(strResponse);
                            
                            // getString throws when "Status" is absent, which lands in the catch
                            // below.
                            String status = returnObj.getString("Status");
                            if (null != status && "0".equals(status))
                            {
                                JSONArray sceneList = returnObj.getJSONArray("sceneList");
                                // Cleared before rebuilding so a fresh reply replaces the old rows
                                // instead of adding to them.
                                scencelist.clear();
                                if (null != sceneList && sceneList.length() > 0)
                                {
                                    for (int i = 0; i < sceneList.length(); i++)
                                    {
                                        JSONObject sceneJson;
                                        NewScenceList newScenceInfo = new NewScenceList();
                                        sceneJson = sceneList.getJSONObject(i);
                                        // getString, getBoolean and getJSONObject throw on a
                                        // missing key. Parsing then stops at that scene, and
                                        // scenes added before it stay in the list.
                                        newScenceInfo.setScenceName(sceneJson.getString("name"));
                                        newScenceInfo.setEnable(sceneJson.getBoolean("enable"));
                                        SmartScenceEvent event = new SmartScenceEvent();
                                        
                                        JSONObject eventJson = sceneJson.getJSONObject("event");
                                        
                                        event.setDescription(eventJson.getString("description"));
                                        
                                        JSONArray deviceArray = eventJson.getJSONArray("deviceList");
                                        // Start-condition flag from the event's deviceList: empty
                                        // gives 0, a first entry of "TIMER" gives 1, anything else
                                        // gives 2. E.g. ["TIMER"] gives flag 1 with device SN
                                        // "TIMER".
                                        if (deviceArray.length() == 0)
                                        {
                                            event.setEventFlag(0);
                                        }
                                        else
                                        {
                                            if ("TIMER".equals(deviceArray.getString(0)))
                                            {
                                                event.setEventFlag(1);
                                                event.setDeviceSN(deviceArray.getString(0));
                                            }
                                            else
                                            {
                                                event.setEventFlag(2);
                                                event.setDeviceSN(deviceArray.getString(0));
                                            }
                                        }
                                        
                                        // The event's "parameter" object is kept as a JSON string,
                                        // which editScence parses back when the scene is sent for
                                        // modification.
                                        event.setEventJson(eventJson.getJSONObject("parameter").toString());
                                        newScenceInfo.setStartCondition(event);
                                        
                                        JSONArray actionArray = sceneJson.getJSONArray("actionList");
                                        ArrayList<SmartScenceEvent> actionList = new ArrayList<SmartScenceEvent>();
                                        // Each action keeps its device, description and parameter
                                        // string in the same shape editScence writes back.
                                        for (int j = 0; j < actionArray.length(); j++)
                                        {
                                            SmartScenceEvent action = new SmartScenceEvent();
                                            JSONObject actionJson = actionArray.getJSONObject(j);
                                            action.setDeviceSN(actionJson.getString("device"));
                                            action.setDescription(actionJson.getString("description"));
                                            action.setEventJson(JsonUtil.getJobParam(actionJson, "parameter").toString());
                                            actionList.add(action);
                                        }
                                        newScenceInfo.setExcuteAction(actionList);
                                        scencelist.add(newScenceInfo);
                                        
                                    }
                                }
                                // Also runs when the reply has an empty or missing sceneList, so
                                // the list shows empty after the clear.
                                adapter.notifyDataSetChanged();
                                
                            }
                            
                        }
                        catch (JSONException e)
                        {
                            Logger.error(TAG, "", e);
                            // Notifies even on a parse error so the rows parsed before the failing
                            // scene are shown.
                            adapter.notifyDataSetChanged();
                        }
                        
                    }
                }
                
            }
        };
        
        Response.ErrorListener errorListener = new MyRespErrorListener();
        
        // Sent as GET to the URL RestUtil.getUrl builds from the path and the envelope; nothing is
        // sent in the body.
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, RestUtil.getUrl("rest/deviceChannel?", mJsonObject), null, successListener, errorListener);
        jsonReq.setTag(TAG);
        mRequestQueue.add(jsonReq);
    }
    
    /**
     * 报错的RestError响应器
     *
     */
    private static class MyRespErrorListener implements Response.ErrorListener
    {
        /**
         * Logs the failed scene query; scencelist and the adapter are left unchanged, so the list
         * stays as it was.
         */
        @Override
        public void onErrorResponse(VolleyError error)
        {
            Logger.error(TAG, "querySmartScence", error);
            JSONObject obj = new JSONObject();
            try
            {
                obj.put("errcode", "-1");
                obj.put("errmsg", "http timeout");
                obj.put("retrun_message", "");
            }
            catch (JSONException e)
            {
                Logger.error(TAG, "", e);
            }
        }
        
    }
    
    /**
     * Asks the gateway to run the scene with the given name via ProxyService.executeScene, in the
     * same envelope as the query.
     */
    public void clickStart(String scenceName)
    {
        JSONObject mJsonObject = new JSONObject();
        JSONObject jso = new JSONObject();
        try
        {
            
            mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("RpcMethod", "SetPlug-inParameterValues");
            mJsonObject.put("Plugin_Name", "com.huawei.smarthome.proxy");
            
            jso.put("CmdType", "ProxyService.executeScene");
            jso.put("SequenceId", SecurityUtils.getSequenceId());
            jso.put("name", scenceName);
            mJsonObject.put("Parameter", SecurityUtils.encodeBase64(jso.toString()));
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        Response.Listener<JSONObject> successListener = new MyResponseListener();
        Response.ErrorListener errorListener = new MyErrorListener();
        
        // Both listeners have empty bodies, so neither a reply nor a failure changes this screen.
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, RestUtil.getUrl("rest/deviceChannel?", mJsonObject), null, successListener, errorListener);
        jsonReq.setTag(TAG);
        mRequestQueue.add(jsonReq);
    }
    
    private static class MyResponseListener implements Response.Listener<JSONObject>
    {
        @Override
        public void onResponse(JSONObject response)
        {
            
        }
        
    }
    
    private static class MyErrorListener implements Response.ErrorListener
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            
        }
        
    }
    
    /**
     * Sends ProxyService.modifyScene with the scene's current name as "originalName" and a full
     * scene object under the new name; only scencelist is left alone, as the local rename comes
     * through onActivityResult. A JSONException is only logged, and the request is still sent with
     * the fields put before it.
     */
    public void editScence(NewScenceList scenceInfo, String newName)
    {
        JSONObject mJsonObject = new JSONObject();
        JSONObject jso = new JSONObject();
        try
        {
            
            mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("RpcMethod", "SetPlug-inParameterValues");
            mJsonObject.put("Plugin_Name", "com.huawei.smarthome.proxy");
            
            jso.put("CmdType", "ProxyService.modifyScene");
            jso.put("SequenceId", SecurityUtils.getSequenceId());
            jso.put("originalName", scenceInfo.getScenceName());
            JSONObject scenceObj = new JSONObject();
            
            scenceObj.put("name", newName);
            // "enable" goes out as the string "true" whatever the scene's stored enable value is.
            scenceObj.put("enable", "true");
            JSONObject eventObj = new JSONObject();
            // The event is built from the first start condition only.
            eventObj.put("description", scenceInfo.getStartCondition().get(0).getDescription());
            JSONArray jArray = new JSONArray();
            // The device SN goes into deviceList only when it is non-null and non-empty; a timer
            // scene stored with SN "TIMER" by the query is sent back as ["TIMER"].
            if (scenceInfo.getStartCondition().get(0).getDeviceSN() != null
                    && !"".equals(scenceInfo.getStartCondition().get(0).getDeviceSN()))
            {
                jArray.put(scenceInfo.getStartCondition().get(0).getDeviceSN());
            }
            
            eventObj.put("deviceList", jArray);
            // An empty parameter object is written first and replaced only when a non-empty event
            // JSON string is stored, so "parameter" is present either way.
            eventObj.put("parameter", new JSONObject());
            if (null != scenceInfo.getStartCondition().get(0).getEventJson()
                    && !(scenceInfo.getStartCondition().get(0).getEventJson().isEmpty()))
            {
                eventObj.put("parameter", new JSONObject(scenceInfo.getStartCondition().get(0).getEventJson()));
            }
            
            scenceObj.put("event", eventObj);
            
            JSONArray actionListObj = new JSONArray();
            JSONObject actionObj;
            for (int i = 0; i < scenceInfo.getExcuteAction().size(); i++)
            {
                actionObj = new JSONObject();
                SmartScenceEvent action = scenceInfo.getExcuteAction().get(i);
                actionObj.put("description", action.getDescription());
                actionObj.put("device", action.getDeviceSN());
                // Each action's stored parameter string is parsed back into an object; text that
                // is not valid JSON throws here and stops building the request body.
                actionObj.put("parameter", new JSONObject(action.getEventJson()));
                actionListObj.put(actionObj);
            }
            
            scenceObj.put("actionList", actionListObj);
            
            jso.put("scene", scenceObj);
            mJsonObject.put("Parameter", SecurityUtils.encodeBase64(jso.toString()));
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        Response.ErrorListener errorListener = new EditScenceResponseErrorListener();
        
        Response.Listener<JSONObject> successListener = new EditScenceResponseListener();
        
        JsonObjectRequest jsonRequest =
            new JsonObjectRequest(Request.Method.GET, RestUtil.getUrl("rest/deviceChannel?", mJsonObject), null,
                successListener, errorListener);
        jsonRequest.setTag(TAG);
        mRequestQueue.add(jsonRequest);
    }
    
    private static class EditScenceResponseListener implements Response.Listener<JSONObject>
    {
        @Override
        public void onResponse(JSONObject response)
        {
        }
    }
    
    private static class EditScenceResponseErrorListener implements Response.ErrorListener
    {
        
        @Override
        public void onErrorResponse(VolleyError error)
        {
            // Modify failures are only logged; the success listener above does nothing with the
            // reply.
            Logger.error("294--onResponse", "" + error.toString());
        }
        
    }
}
