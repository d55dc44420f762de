/*
 * Shows the user's smart scenes in a ListView and keeps that list in step with a backend and with
 * SmartSceneActivity. When the view is created it sends a Volley GET whose query carries a
 * Base64-encoded getSceneList command, then decodes the reply and rebuilds the list with three
 * built-in default scenes first. Tapping a non-default scene opens SmartSceneActivity for a
 * result. onActivityResult then adds, removes, renames or refetches entries in the same scencelist
 * the adapter displays, and calls notifyDataSetChanged so the view redraws. editScence sends a
 * modifyScene command for one scene and only logs the outcome; the request queue must be set in
 * onCreateView before either request method runs.
 */
package com.huawei.netopen.smarthome.smartdevice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.huawei.netopen.common.adapter.SmartSceneAdapter;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.NewScenceList;
import com.huawei.netopen.common.http.HttpClient;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.smartscence.SmartScenceEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SmartSceneListFragment extends Fragment
{
    /**
     * Used as the log tag and also as the Volley tag of edit requests.
     */
    private static final String TAG = SmartSceneListFragment.class.getName();
    
    /**
     * Backing list shared with the adapter: the same instance is passed to SmartSceneAdapter, so
     * changes here appear after notifyDataSetChanged. It is created in initView, so it is null
     * before onCreateView.
     */
    private List<NewScenceList> scencelist;
    
    private SmartSceneAdapter adapter;
    
    private ListView list;
    
    /**
     * Request code passed to startActivityForResult; onActivityResult acts on any RESULT_OK result
     * with data and does not compare requestCode against it.
     */
    private static final int SMARTSCENCEFLAG = 1605;
    
    /**
     * Obtained from the HttpClient singleton in onCreateView; querySmartScence and editScence add
     * their requests to it.
     */
    private RequestQueue mRequestQueue;
    
    /**
     * Error callback for the scene query: it logs the Volley error and leaves scencelist
     * unchanged, so on a first load that fails the list stays empty, without even the default
     * scenes.
     */
    private static class QueryScenceResponseError implements Response.ErrorListener
    {
        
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
     * Success callback for editScence: it only logs when the error code is "0" and changes nothing
     * on screen; the local rename comes through onActivityResult instead.
     */
    private static class EditScenceResponse implements Response.Listener<JSONObject>
    {
        @Override
        public void onResponse(JSONObject response)
        {
            if ("0".equals(RestUtil.getErrorCode(response)))
            {
                Logger.debug(TAG, "edit scence success!");
            }
        }
    }
    
    /**
     * Logs failed edit requests; the list is not rolled back.
     */
    private static class EditScenceErrorResponse implements Response.ErrorListener
    {
        
        @Override
        public void onErrorResponse(VolleyError error)
        {
            
            Logger.error(TAG, "504--onResponse:" + error);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // Inflated with a null parent, so the root's layout params are not resolved against the
        // container; the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.myscene1, null);
        // Must be set before querySmartScence on the next lines, which adds its request to this
        // queue.
        mRequestQueue = HttpClient.getInstance().getRequestQueue();
        // initView runs before the query because the response listener writes into scencelist and
        // calls the adapter, both created there.
        initView(view);
        querySmartScence();
        return view;
    }
    
    @Override
    public void onDestroyView()
    {
        // Cancels only requests tagged with this fragment, that is the scene query; edit requests
        // are tagged with TAG and are not cancelled here.
        mRequestQueue.cancelAll(this);
        super.onDestroyView();
    }
    
    /**
     * The click listener uses position directly as an index into scencelist, which holds as long
     * as the ListView has no header rows.
     */
    public void initView(View rootView)
    {
        list = (ListView)rootView.findViewById(R.id.myscene);
        scencelist = new ArrayList<NewScenceList>();
        adapter = new SmartSceneAdapter(getActivity(), scencelist);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                //先判断它是不是默认的场景，只有不是默认场景才能点击跳转界面
                if (!scencelist.get(position).isDefault())
                {
                    // Default scenes from addDefaultScene are not opened. Any other scene is put
                    // in a Bundle under "newScenceInfo", and that Bundle is sent as the "param"
                    // extra.
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SmartSceneActivity.class);
                    Bundle bundle = new Bundle();
                    // The cast needs NewScenceList to implement Serializable; if it did not, this
                    // line would throw ClassCastException.
                    bundle.putSerializable("newScenceInfo",
                            (Serializable)scencelist.get(position));
                    intent.putExtra("param", bundle);
                    // The activity's answer comes back through onActivityResult below.
                    startActivityForResult(intent, SMARTSCENCEFLAG);
                }
            }
        });
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("onActivityResult", resultCode + "");
        // A cancelled result, or one without an Intent, leaves the list as it is.
        if (data != null)
        {
            if (Activity.RESULT_OK == resultCode)
            {
                // Four optional instructions are read first: "result" adds, "deleteResult"
                // removes, "editResult" renames and "refresh" refetches. They are then applied in
                // this order: refresh, add, delete, edit.
                Bundle bundle = null;
                if (data.hasExtra("result"))
                {
                    bundle = data.getBundleExtra("result");
                }
                Bundle deleteResult = null;
                if (data.hasExtra("deleteResult"))
                {
                    deleteResult = data.getBundleExtra("deleteResult");
                }
                Bundle editResult = null;
                if (data.hasExtra("editResult"))
                {
                    editResult = data.getBundleExtra("editResult");
                }
                if (data.hasExtra("refresh"))
                {
                    Logger.debug("refresh", "refresh");
                    // The query is asynchronous, so the local add, delete and edit below change
                    // the current list at once, and the server reply later replaces the whole
                    // list.
                    querySmartScence();
                }
                if (bundle != null)
                {
                    NewScenceList newScenceList = bundle.getParcelable("scenceList");
                    // The scene is added only when the list holds no entry equal to it, which
                    // avoids a duplicate row when the same result is delivered for a scene already
                    // shown.
                    if (!scencelist.contains(newScenceList))
                    {
                        scencelist.add(newScenceList);
                        adapter.notifyDataSetChanged();
                    }
                }
                if (deleteResult != null)
                {
                    NewScenceList newScencetList = deleteResult.getParcelable("scenceList");
                    if (newScencetList != null)
                    {
                        // Matching is by scene name. Example: with the list [leave_home,
                        // return_home, wake_up, "Movie"] and a deleteResult named "Movie", the
                        // entry at index 3 is removed.
                        String scenceName = newScencetList.getScenceName();
                        for (NewScenceList item : scencelist)
                        {
                            if (item.getScenceName().equals(scenceName))
                            {
                                scencelist.remove(item);
                                adapter.notifyDataSetChanged();
                                // Returning right after the removal stops the for-each before it
                                // advances over the changed list; it also means an editResult in
                                // the same Intent is not applied.
                                return;
                            }
                        }
                    }
                }
                if (editResult != null)
                {
                    NewScenceList newScencetList = editResult.getParcelable("scenceList");
                    
                    if (newScencetList != null)
                    {
                        // The entry is found by its old name and replaced in place by the incoming
                        // object, which then takes newName. Example: "Movie" at index 3 becomes
                        // the returned scene named "Cinema", still at index 3.
                        String scenceName = newScencetList.getScenceName();
                        String newName = editResult.getString("newName");
                        Logger.debug(TAG, "scenceName--148:" + scenceName);
                        for (int i = 0; i < scencelist.size(); i++)
                        {
                            NewScenceList item = scencelist.get(i);
                            Logger.debug(TAG, "scenceId--152"
                                    + item.getScenceName());
                            if (item.getScenceName().equals(scenceName))
                            {
                                scencelist.remove(item);
                                // Removing and then inserting at i keeps the row position; break
                                // stops after the first match, so only one same-named scene is
                                // replaced.
                                scencelist.add(i, newScencetList);
                                newScencetList.setScenceName(newName);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                    
                }
            }
        }
    }
    
    /**
     * 从后台请求获得所有场景
     */
    private void querySmartScence()
    {
        // mJsonObject becomes the query string through RestUtil.getUrl; jso is the inner command,
        // serialised and Base64-encoded into "Parameter" together with a fresh SequenceId.
        JSONObject mJsonObject = new JSONObject();
        JSONObject jso = new JSONObject();
        try
        {
            mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("clientId",
                    BaseSharedPreferences.getString("clientId"));
            
            jso.put("CmdType", "ProxyService.getSceneList");
            jso.put("SequenceId", SecurityUtils.getSequenceId());
            mJsonObject.put("Parameter",
                    SecurityUtils.encodeBase64(jso.toString()));
            mJsonObject.put("RpcMethod", "SetPlug-inParameterValues");
            mJsonObject.put("Plugin_Name", "com.huawei.smarthome.proxy");
            
        }
        catch (JSONException e)
        {
            // A JSONException is only logged, and the request below is still sent with whatever
            // fields were set before the failure.
            Logger.error(TAG, "", e);
        }
        
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                
                // 请求成功时
                if ("0".equals(RestUtil.getErrorCode(response)))
                {
                    // The payload is Base64 text of a JSON object. Both the outer error code and
                    // the inner Status must be "0" before the list is touched; an empty payload is
                    // ignored.
                    String strResponse = JsonUtil.getParameter(response,
                            "return_Parameter");
                    if (!strResponse.isEmpty())
                    {
                        strResponse = SecurityUtils.decodeBase64(strResponse);
                        try
                        {
                            JSONObject returnObj = new JSONObject(strResponse);
                            // getString throws if Status is missing; the catch block below then
                            // notifies the adapter without clearing the list.
                            String status = returnObj.getString("Status");
                            if (status != null && "0".equals(status))
                            {
                                // Each successful response rebuilds the list: the three default
                                // scenes always take positions 0 to 2, then server scenes follow
                                // in array order. A JSONException on any scene stops the loop,
                                // leaving the list partly rebuilt; the adapter is then notified
                                // from the catch block.
                                JSONArray sceneList = returnObj.getJSONArray("sceneList");
                                //先清除
                                scencelist.clear();
                                //增加默认的场景
                                addDefaultScene(scencelist);
                                //再重新添加
                                if (sceneList != null && sceneList.length() > 0)
                                {
                                    // Scene i from the server ends up at list position i + 3,
                                    // after the three defaults.
                                    for (int i = 0; i < sceneList.length(); i++)
                                    {
                                        NewScenceList newScenceInfo = new NewScenceList();
                                        JSONObject sceneJson = sceneList.getJSONObject(i);
                                        // Scene names arrive hex-encoded and are decoded here.
                                        // editScence hex-encodes descriptions but sends the new
                                        // name as given.
                                        String sceneName = Util.hexDecode(sceneJson.getString("name"));
                                        newScenceInfo.setScenceName(sceneName);
                                        newScenceInfo.setEnable(sceneJson.getBoolean("enable"));
                                        
                                        //获取场景触发信息
                                        SmartScenceEvent event = new SmartScenceEvent();
                                        // An event object is required: a missing "event" throws,
                                        // which ends the loop and leaves only the scenes parsed so
                                        // far.
                                        JSONObject eventJson = sceneJson.getJSONObject("event");
                                        try
                                        {
                                            // If decoding throws JSONException, the raw
                                            // description is used. If the key itself is missing,
                                            // the fallback getString throws again, and that also
                                            // ends the loop.
                                            String description = Util.hexDecode(eventJson.getString("description"));
                                            event.setDescription(description);
                                        }
                                        catch (JSONException e)
                                        {
                                            //解码失败时直接使用原始描述信息
                                            String description = eventJson.getString("description");
                                            event.setDescription(description);
                                        }
                                        
                                        JSONArray deviceList = eventJson.getJSONArray("deviceList");
                                        // eventFlag is 0 when there is no trigger device, 1 when
                                        // the first entry is the literal "TIMER" and 2 otherwise.
                                        // Only the first entry is kept as device SN. Example:
                                        // ["TIMER"] gives flag 1 with SN "TIMER"; ["A1","B2"]
                                        // gives flag 2 with SN "A1".
                                        if (deviceList.length() == 0)
                                        {
                                            event.setEventFlag(0);
                                        }
                                        else if ("TIMER".equals(deviceList.getString(0)))
                                        {
                                            event.setEventFlag(1);
                                            event.setDeviceSN(deviceList.getString(0));
                                        }
                                        else
                                        {
                                            event.setEventFlag(2);
                                            event.setDeviceSN(deviceList.getString(0));
                                        }
                                        // The event parameter must be a JSON object. It is stored
                                        // as text, and editScence parses it back into a
                                        // JSONObject.
                                        event.setEventJson(eventJson.getJSONObject("parameter").toString());
                                        newScenceInfo.setStartCondition(event);
                                        //把action相关信息拿进来
                                        JSONArray actionArray = sceneJson.getJSONArray("actionList");
                                        ArrayList<SmartScenceEvent> actionList = new ArrayList<SmartScenceEvent>();
                                        
                                        for (int j = 0; j < actionArray.length(); j++)
                                        {
                                            SmartScenceEvent action = new SmartScenceEvent();
                                            JSONObject actionJson = actionArray.getJSONObject(j);
                                            action.setDeviceSN(actionJson.getString("device"));
                                            // flag records whether decoding succeeded, so the raw
                                            // description can be set outside the try block when it
                                            // did not.
                                            boolean flag = true;
                                            try
                                            {
                                                String description = Util.hexDecode(actionJson.getString("description"));
                                                action.setDescription(description);
                                                flag = false;
                                            }
                                            catch (JSONException e)
                                            {
                                                //解码失败时改用原始描述信息
                                                flag = true;
                                                
                                            }
                                            if (flag)
                                            {
                                                action.setDescription(actionJson.getString("description"));
                                            }
                                            // An action parameter may be an object or an array.
                                            // The array form is tried when the object lookup
                                            // throws, and either form is stored as text.
                                            try
                                            {
                                                action.setEventJson(actionJson.getJSONObject("parameter").toString());
                                            }
                                            catch (JSONException e)
                                            {
                                                action.setEventJson(actionJson.getJSONArray("parameter").toString());
                                            }
                                            actionList.add(action);
                                        }
                                        
                                        newScenceInfo.setExcuteAction(actionList);
                                        // Actions may be empty; an empty actionList gives the
                                        // scene an empty action list.
                                        scencelist.add(newScenceInfo);
                                    }
                                }
                                // Reached only when Status is "0"; any other Status leaves the
                                // list and the view untouched.
                                adapter.notifyDataSetChanged();
                            }
                        }
                        catch (JSONException e)
                        {
                            Logger.error(TAG, "", e);
                            adapter.notifyDataSetChanged();
                        }
                        
                    }
                }
            }
        };
        
        QueryScenceResponseError queryScenceResponseError = new QueryScenceResponseError();
        // All parameters travel in the URL built by RestUtil.getUrl, and the GET carries a null
        // body.
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
                RestUtil.getUrl("rest/deviceChannel?", mJsonObject),
                null,
                listener,
                queryScenceResponseError);
        // The tag lets the queue cancel this fragment's query with cancelAll(this).
        jsonReq.setTag(this);
        // The response arrives later through listener or queryScenceResponseError.
        mRequestQueue.add(jsonReq);
    }
    
    /**
     * 编辑场景信息
     * 
     * @param scenceInfo
     */
    public void editScence(NewScenceList scenceInfo, String newName)
    {
        // Builds a ProxyService.modifyScene command: originalName carries the current name and
        // "scene" the full new definition. It reads getStartCondition().get(0), so the scene needs
        // at least one start condition.
        JSONObject mJsonObject = new JSONObject();
        JSONObject jso = new JSONObject();
        try
        {
            mJsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("clientId",
                    BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("RpcMethod", "SetPlug-inParameterValues");
            mJsonObject.put("Plugin_Name", "com.huawei.smarthome.proxy");
            
            jso.put("CmdType", "ProxyService.modifyScene");
            jso.put("SequenceId", SecurityUtils.getSequenceId());
            jso.put("originalName", scenceInfo.getScenceName());
            JSONObject scenceObject = new JSONObject();
            scenceObject.put("name", newName);
            // Enable is always sent as the string "true", whatever the scene's stored enable value
            // is.
            scenceObject.put("enable", "true");
            
            JSONObject eventObject = new JSONObject();
            eventObject.put("description",
                    Util.hexEncode(scenceInfo.getStartCondition().get(0).getDescription()));
            JSONArray jArray = new JSONArray();
            // deviceList holds the stored SN only when it is non-empty, so a scene with no trigger
            // device (flag 0) sends [].
            if (scenceInfo.getStartCondition().get(0).getDeviceSN() != null
                    && !"".equals(scenceInfo.getStartCondition().get(0).getDeviceSN()))
            {
                jArray.put(scenceInfo.getStartCondition().get(0).getDeviceSN());
            }
            eventObject.put("deviceList", jArray);
            // The parameter defaults to {} and is replaced by the stored eventJson when that is
            // non-empty. Text that is not a JSON object throws, and the request then goes out
            // without "Parameter", because "Parameter" is put only at the end.
            eventObject.put("parameter", new JSONObject());
            if (scenceInfo.getStartCondition().get(0).getEventJson() != null
                    && !"".equals(scenceInfo.getStartCondition().get(0).getEventJson()))
            {
                eventObject.put("parameter", new JSONObject(scenceInfo.getStartCondition().get(0).getEventJson()));
            }
            
            scenceObject.put("event", eventObject);
            
            JSONArray actionListObject = new JSONArray();
            //执行动作描述信息
            for (int i = 0; i < scenceInfo.getExcuteAction().size(); i++)
            {
                // Each action sends its hex-encoded description, its device SN and its parameter
                // as a parsed JSON value.
                JSONObject actionObj = new JSONObject();
                SmartScenceEvent action = scenceInfo.getExcuteAction().get(i);
                actionObj.put("description",
                        Util.hexEncode(action.getDescription()));
                actionObj.put("device", action.getDeviceSN());
                // eventJson may be JSON object or array text and is sent as that value.
                actionObj.put("parameter", new JSONTokener(action.getEventJson()).nextValue());
                actionListObject.put(actionObj);
            }
            scenceObject.put("actionList", actionListObject);
            jso.put("scene", scenceObject);
            
            mJsonObject.put("Parameter",
                    SecurityUtils.encodeBase64(jso.toString()));
            
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        Response.Listener<JSONObject> listener = new EditScenceResponse();
        Response.ErrorListener errorListener = new EditScenceErrorResponse();
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
                RestUtil.getUrl("rest/deviceChannel?", mJsonObject),
                null,
                listener,
                errorListener);
        // Tagged with TAG rather than the fragment, so cancelAll(this) in onDestroyView leaves
        // edit requests running.
        jsonReq.setTag(TAG);
        mRequestQueue.add(jsonReq);
    }
    
    /**
     * Each default scene is enabled and marked default, with an empty start condition and no
     * actions. Because isDefault is true, taps on these rows open nothing.
     */
    private void addDefaultScene(List<NewScenceList> scencelist)
    {
        // The order of this array fixes the defaults at positions 0, 1 and 2 of the rebuilt list.
        String[] defaultSceneNames = { "defaultScene_leave_home",
                "defaultScene_return_home", "defaultScene_wake_up" };
        for (int i = 0; i < defaultSceneNames.length; i++)
        {
            NewScenceList newScenceInfo = new NewScenceList();
            newScenceInfo.setScenceName(defaultSceneNames[i]);
            newScenceInfo.setEnable(true);
            newScenceInfo.setDefault(true);
            
            SmartScenceEvent event = new SmartScenceEvent();
            newScenceInfo.setStartCondition(event);
            newScenceInfo.setExcuteAction(new ArrayList<SmartScenceEvent>());
            scencelist.add(newScenceInfo);
        }
        
    }
}
