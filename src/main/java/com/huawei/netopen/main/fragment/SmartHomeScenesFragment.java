/*
 * Shows the smart-home scene screen: one list of built-in go-home and leave-home scenes, one list
 * of user-defined scenes, and a one-line summary of the latest scene execution. onCreateView wires
 * the views, builds the pop-up menu and sends two requests. Their listeners fill the lists and the
 * summary text. Scenes are created and edited in SmartSceneActivity, which is started for a
 * result. onActivityResult then patches the in-memory lists from the returned extras, and reloads
 * from the server only when a bare refresh flag comes back. The query callback, the result
 * handlers and the click listeners all share the two lists and their adapters, so list changes are
 * followed by notifyDataSetChanged and, for the section counts, setSceneNum.
 */
package com.huawei.netopen.main.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.netopen.common.adapter.SmartSceneAdapter;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.entity.MessageCategoryModel;
import com.huawei.netopen.common.entity.NewScenceList;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.SmartSceneGuideDialog;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
import com.huawei.netopen.message.MessageCategoryActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.smartdevice.SmartHomeDeviceFindActivity;
import com.huawei.netopen.smarthome.smartdevice.SmartHomeRoomManageActivity;
import com.huawei.netopen.smarthome.smartdevice.SmartSceneActivity;
import com.huawei.netopen.smarthome.smartscence.SmartScenceEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lists, adapters and text views are created in initView, so the result handlers and
 * setSceneNum depend on onCreateView having run first.
 */
public class SmartHomeScenesFragment extends Fragment
{
    
    private static final String TAG = SmartHomeScenesFragment.class.getName();
    
    /**
     * Request code for each launch of SmartSceneActivity from this fragment. onActivityResult does
     * not compare it: it branches on resultCode and on which extras are present.
     */
    private static final int SMARTSCENCEFLAG = 1605;
    
    // 设备加载中
    private ProgressBar proBar;
    
    /**
     * Shows scenes whose type matches DEFAULT_GO_HOME or DEFAULT_LEAVE_HOME (case-insensitive).
     * Backed by defaultSceneList through defaultSceneAdapter.
     */
    private ListView defaultSceneLv;
    
    /**
     * Shows user-defined scenes backed by scencelist. When that list is empty, this view and its
     * title are hidden and sceneGuidell is shown in their place.
     */
    private ListView scenesLv;
    
    private TextView topTitle;
    
    /**
     * Handed to sceneAdapter in initView. The code changes it only in place (clear, add, remove)
     * and then notifies sceneAdapter, so the adapter and the click handlers always read the same
     * object.
     */
    private List<NewScenceList> scencelist;
    
    private ImageView topLeftImage;
    
    private ImageView topRightImage;
    
    private SmartSceneAdapter sceneAdapter;
    
    private SmartSceneAdapter defaultSceneAdapter;
    
    /**
     * False until setGoBack is called. While false, the top-left image is hidden and not
     * clickable.
     */
    private boolean showGoBackImgFlag = false;
    
    private LinearLayout sceneGuidell;
    
    private TextView sceneTypeTitle;
    
    private TextView sceneDefaultTypeTitle;
    
    private TextView sceneRecordTv;
    
    private TextView sceneGuideTitleBut;
    
    private View menuView;
    
    private PopupWindow menuPopWindow;
    
    /**
     * Set to true only after querySmartSceneRecord has written a record into sceneRecordTv. Until
     * then, tapping the summary line does nothing.
     */
    private boolean sceneRecordClickEnable = false;
    
    /**
     * Stays null until the guide button is first tapped. After that the same dialog is reused.
     */
    private SmartSceneGuideDialog smartSceneGuideDialog = null;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Both request listeners write into the lists, adapters and text views created by
        // initView, so the two queries are issued only after initView has run.
        View view = inflater.inflate(R.layout.fragment_smart_home_scenes, container, false);
        initView(view);
        initMenu();
        querySmartScence();
        querySmartSceneRecord();
        return view;
    }
    
    /**
     * Looks up every widget and builds both lists and adapters. It also attaches all click
     * handlers, so it must run before any query result or activity result is handled.
     */
    public void initView(View view)
    {
        View vTitle = view.findViewById(R.id.fragment_smart_home_scenes_top);
        topLeftImage = (ImageView) vTitle.findViewById(R.id.topdefault_leftbutton);
        // Runs here because topLeftImage has only just been found. If setGoBack was called before
        // the view existed, it only stored the flag, and this call applies it.
        showGoBackImgWithFlag();
        topTitle = (TextView) vTitle.findViewById(R.id.topdefault_centertitle);
        topTitle.setText(R.string.create_smart_scene);
        topRightImage = (ImageView) vTitle.findViewById(R.id.topdefault_rightbutton);
        topRightImage.setBackgroundResource(R.drawable.top_rightbutton_add);
        topRightImage.setVisibility(View.VISIBLE);
        // The "+" button opens SmartSceneActivity for a new scene and passes along the current
        // custom-scene count.
        topRightImage.setOnClickListener(new ViewOnClickFun());
        
        sceneGuidell = (LinearLayout) view.findViewById(R.id.smart_scene_guide);
        sceneRecordTv = (TextView) view.findViewById(R.id.smart_scene_record_tv);
        sceneRecordTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Stays false until a latest-execution record has been displayed, so an empty
                // summary line does not open the message screen.
                if (sceneRecordClickEnable)
                {
                    MessageCategoryModel messageCategoryModel = new MessageCategoryModel();
                    // Opens the message list filtered to the SMARTSCENE category. The name fields
                    // are left empty, and the model is passed under the "model" key.
                    messageCategoryModel.setCategoryType("SMARTSCENE");
                    messageCategoryModel.setCategoryName("");
                    messageCategoryModel.setCategoryNameID("");
                    Intent intent = new Intent(getActivity(), MessageCategoryActivity.class);
                    intent.putExtra("model", messageCategoryModel);
                    startActivity(intent);
                }
            }
        });
        sceneDefaultTypeTitle = (TextView) view.findViewById(R.id.smart_scene_default_title);
        sceneTypeTitle = (TextView) view.findViewById(R.id.smart_scene_custom_title);
        sceneGuideTitleBut = (TextView) view.findViewById(R.id.smart_scene_guide_button);
        sceneGuideTitleBut.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is built on the first tap only. Its OK button simulates a tap on the
                // "+" button, so the guide leads into the same new-scene flow, including the
                // sceneNum extra.
                if (smartSceneGuideDialog == null)
                {
                    smartSceneGuideDialog = new SmartSceneGuideDialog(getActivity());
                    smartSceneGuideDialog.setOnOKButtonListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            topRightImage.performClick();
                        }
                    });
                    smartSceneGuideDialog.show();
                }
                else
                {
                    // On later taps the dialog is shown again only if it is not already visible.
                    if (!smartSceneGuideDialog.isShowing())
                    {
                        smartSceneGuideDialog.show();
                    }
                }
                
            }
        });
        
        // The progress bar sits inside the title-bar layout, not in the fragment body.
        // RestUtil.dataLoading drives it together with topTitle.
        proBar = (ProgressBar) vTitle.findViewById(R.id.top_progressBar);
        
        defaultSceneLv = (ListView) view.findViewById(R.id.smart_default_scene);
        
        scenesLv = (ListView) view.findViewById(R.id.smart_custom_scene);
        
        // Both lists are created before the adapters because each adapter is built over one of
        // these exact list objects. Every later refresh mutates them in place.
        scencelist = new ArrayList<NewScenceList>();
        defaultSceneList = new ArrayList<NewScenceList>();
        
        sceneAdapter = new SmartSceneAdapter(getActivity(), scencelist);
        defaultSceneAdapter = new SmartSceneAdapter(getActivity(), defaultSceneList);
        
        defaultSceneLv.setAdapter(defaultSceneAdapter);
        scenesLv.setAdapter(sceneAdapter);
        
        defaultSceneLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Only entries whose isDefault() is false open the editor. The tapped scene is
                // passed as a Parcelable under "newScenceInfo" inside a Bundle stored as the
                // "param" extra.
                if (!defaultSceneList.get(position).isDefault())
                {
                    
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SmartSceneActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("newScenceInfo", defaultSceneList.get(position));
                    intent.putExtra("param", bundle);
                    startActivityForResult(intent, SMARTSCENCEFLAG);
                }
                
            }
        });
        
        scenesLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Same editing launch as for the built-in list, reading from scencelist. The
                // position indexes that list directly, which holds because sceneAdapter is built
                // over it.
                if (!scencelist.get(position).isDefault())
                {
                    
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SmartSceneActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("newScenceInfo", scencelist.get(position));
                    intent.putExtra("param", bundle);
                    startActivityForResult(intent, SMARTSCENCEFLAG);
                }
                
            }
        });
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("onActivityResult", resultCode + "");
        
        // A null Intent is ignored whatever the resultCode. Only RESULT_OK with data changes the
        // lists.
        if (data != null)
        {
            switch (resultCode)
            {
                case Activity.RESULT_OK:
                    // initResult always runs first. The handlers are then tried in order: delete,
                    // then edit, then refresh, and the first match stops the chain. For example,
                    // data carrying both deleteResult and editResult applies only the deletion. A
                    // "refresh" extra reloads from the server only when neither of the other two
                    // matched.
                    initResult(data);
                    if (initDeleteResult(data))
                    {
                        Logger.debug(TAG, "has delete result");
                    }
                    else if (initEditResult(data))
                    {
                        Logger.debug(TAG, "has edit result");
                    }
                    else if (data.hasExtra("refresh"))
                    {
                        Logger.debug("refresh", "refresh");
                        querySmartScence();
                    }
                    break;
                default:
                    Logger.debug(TAG, "resultCode = " + resultCode);
            }
        }
    }
    
    /**
     * Applies a renamed or changed scene from the "editResult" bundle. Returns true as soon as one
     * list entry has been replaced.
     */
    private boolean initEditResult(Intent data)
    {
        if (data.hasExtra("editResult"))
        {
            Bundle bundleEdit = data.getBundleExtra("editResult");
            if (bundleEdit != null)
            {
                NewScenceList newScenceList = bundleEdit.getParcelable("scenceList");
                if (newScenceList != null)
                {
                    String newName = bundleEdit.getString("newName");
                    String scenceName = newScenceList.getScenceName();
                    // Built-in scenes are matched by id and replaced at the same index, so their
                    // order in the list is kept.
                    for (int i = 0; i < defaultSceneList.size(); i++)
                    {
                        NewScenceList tmpScene = defaultSceneList.get(i);
                        if (tmpScene.getScenceId().equals(newScenceList.getScenceId()))
                        {
                            defaultSceneList.remove(i);
                            defaultSceneList.add(i, newScenceList);
                            defaultSceneAdapter.notifyDataSetChanged();
                            return true;
                        }
                    }
                    
                    // Custom scenes are matched by the returned scene's current name, read before
                    // it is renamed. For example, with scenceName "A" and newName "B", the entry
                    // "A" at index 3 is replaced by the returned object, which is then renamed
                    // "B". Because the list holds that same object, the row shows "B" after the
                    // notify call.
                    for (int i = 0; i < scencelist.size(); i++)
                    {
                        NewScenceList tmp = scencelist.get(i);
                        if (tmp.getScenceName().equals(scenceName))
                        {
                            scencelist.remove(tmp);
                            scencelist.add(i, newScenceList);
                            newScenceList.setScenceName(newName);
                            sceneAdapter.notifyDataSetChanged();
                            return true;
                        }
                    }
                    
                }
            }
        }
        // False when the extra, the bundle or the scene is missing, or when no entry matched.
        // onActivityResult then goes on to the refresh check.
        return false;
    }
    
    /**
     * Removes the custom scene named in the "deleteResult" bundle. Matching is by scene name, and
     * only the first match is removed.
     */
    private boolean initDeleteResult(Intent data)
    {
        if (data.hasExtra("deleteResult"))
        {
            Bundle bundleDel = data.getBundleExtra("deleteResult");
            if (bundleDel != null)
            {
                NewScenceList newScenceList = bundleDel.getParcelable("scenceList");
                if (newScenceList != null)
                {
                    String scenceName = newScenceList.getScenceName();
                    // The method returns straight after the removal, so the for-each iterator is
                    // never advanced past a structural change. On an ArrayList, such an advance
                    // can throw ConcurrentModificationException.
                    for (NewScenceList tmp : scencelist)
                    {
                        if (tmp.getScenceName().equals(scenceName))
                        {
                            scencelist.remove(tmp);
                            sceneAdapter.notifyDataSetChanged();
                            setSceneNum();
                            // When the last custom scene is deleted, the list and its title are
                            // hidden and the creation guide is shown instead.
                            if (scencelist.isEmpty())
                            {
                                scenesLv.setVisibility(View.GONE);
                                sceneTypeTitle.setVisibility(View.GONE);
                                sceneGuidell.setVisibility(View.VISIBLE);
                            }
                            return true;
                        }
                    }
                }
            }
        }
        
        // Counts are refreshed even when nothing was deleted, because initResult may have just
        // added a scene.
        setSceneNum();
        return false;
    }
    
    /**
     * Adds a newly created scene from the "result" bundle to the custom list, then refreshes the
     * section counts.
     */
    private void initResult(Intent data)
    {
        if (data.hasExtra("result"))
        {
            Bundle bundle = data.getBundleExtra("result");
            if (bundle != null)
            {
                // This check comes before the add. When the first custom scene arrives, the list
                // and its title become visible and the guide is hidden.
                if (scencelist.isEmpty())
                {
                    scenesLv.setVisibility(View.VISIBLE);
                    sceneTypeTitle.setVisibility(View.VISIBLE);
                    sceneGuidell.setVisibility(View.GONE);
                }
                NewScenceList newScenceList = bundle.getParcelable("scenceList");
                // Duplicates are judged by List.contains, which relies on NewScenceList.equals. A
                // scene that is already present is left as it is, and only the counts are
                // refreshed.
                if (!scencelist.contains(newScenceList))
                {
                    scencelist.add(newScenceList);
                    sceneAdapter.notifyDataSetChanged();
                }
            }
        }
        setSceneNum();
    }
    
    /**
     * Click handler for the top-bar "+" button. Other ids fall through to the default branch and
     * do nothing.
     */
    private class ViewOnClickFun implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.topdefault_rightbutton:
                    // 新增智能场景
                    Intent intent = new Intent(getActivity(), SmartSceneActivity.class);
                    // Sends the current number of custom scenes as "sceneNum". The popup menu's
                    // "add new scene" entry starts the same activity without this extra.
                    if (scencelist != null)
                    {
                        intent.putExtra("sceneNum", scencelist.size());
                    }
                    startActivityForResult(intent, SMARTSCENCEFLAG);
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Loads every scene from the server and splits it into the built-in list or the custom list.
     * Each call builds a new ServicManager and listener, and the response replaces the contents of
     * both lists. It is called on creation and whenever a child activity returns only a "refresh"
     * extra.
     */
    private void querySmartScence()
    {
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        ServiceAdapter<JSONObject> serviceAdapter =
            serviceManager.getService(getActivity(), new ResponseLocal.Listener<JSONObject>()
            {
                @Override
                public void onResponse(RequestResult<JSONObject> response)
                {
                    // Runs for every response before any check, with 4. The sending side calls the
                    // same method with 2 after the request is issued.
                    RestUtil.dataLoading(topTitle, R.string.smart_home, proBar, 4);
                    // Outcomes: a null result code changes nothing. A code other than "0" shows
                    // the mapped error text as a toast. "0" with null data is only logged. Only
                    // "0" with data goes on to parsing.
                    if (null == response.getResult())
                    {
                        // no result: nothing to show
                    }
                    else
                    {
                        if (!"0".equals(response.getResult()))
                        {
                            ToastUtil.show(getActivity(), ErrorCode.getErrorMsg(response.getResult()));
                        }
                        else
                        {
                            // 对请求返回的数据进行处理
                            JSONObject returnObj = response.getData();
                            
                            if (returnObj == null)
                            {
                                Logger.debug(TAG, "get screne data null");
                                return;
                            }
                            else
                            {
                                Logger.error("response.getData() ", returnObj.toString());
                                try
                                {
                                    
                                    // The body's own Status must also be "0". Any other value
                                    // leaves both lists and all views as they were.
                                    String status = JsonUtil.getParameter(returnObj, "Status");
                                    
                                    if ("0".equals(status))
                                    {
                                        
                                        String eventDescription = "";
                                        String actionDescription = "";
                                        
                                        // getJSONArray throws if "sceneList" is absent. This jumps
                                        // to the catch block before either list is cleared, so the
                                        // previous contents stay on screen.
                                        JSONArray sceneArray = returnObj.getJSONArray("sceneList");
                                        // Both lists are emptied before the refill, so a reload
                                        // replaces the scenes rather than appending duplicates.
                                        if (null != scencelist && !scencelist.isEmpty())
                                        {
                                            scencelist.clear();
                                        }
                                        defaultSceneList.clear();
                                        if (null != sceneArray && sceneArray.length() > 0)
                                        {
                                            // Scenes whose eventList is empty still reach a list;
                                            // only the event loop below depends on its entries.
                                            for (int i = 0; i < sceneArray.length(); i++)
                                            {
                                                NewScenceList newScence = new NewScenceList();
                                                
                                                JSONObject sceneJson = sceneArray.getJSONObject(i);
                                                String type = JsonUtil.getParameter(sceneJson, "type");
                                                newScence.setSceneType(type);
                                                newScence.setScenceId(JsonUtil.getParameter(sceneJson, "id"));
                                                String enableValue = JsonUtil.getParameter(sceneJson, "enable");
                                                // Only the exact lowercase string "true" enables the
                                                // scene. "TRUE", "1", or a missing value all give
                                                // false.
                                                newScence.setEnable(Boolean.valueOf("true".equals(enableValue)
                                                    ? true : false));
                                                // The display name comes from a localized string for
                                                // the two built-in types (exact case here). Any
                                                // other type uses the hex-decoded "name" field. A
                                                // type such as "default_go_home" therefore takes the
                                                // hex path here, and is renamed later by the
                                                // case-insensitive check.
                                                newScence
                                                    .setScenceName("DEFAULT_GO_HOME".equals(type)
                                                        ? BaseApplication.getInstance().getString(
                                                            R.string.default_home_scene)
                                                        : "DEFAULT_LEAVE_HOME".equals(type) ? BaseApplication
                                                            .getInstance().getString(R.string.default_away_scene)
                                                            : Util.hexDecode(JsonUtil.getParameter(sceneJson, "name")));
                                                
                                                List<SmartScenceEvent> conditionList = new ArrayList<SmartScenceEvent>();
                                                
                                                JSONArray eventArray =
                                                    JsonUtil.getArrayParameter(sceneJson, "eventList");
                                                
                                                // Everything down to the list insertion sits inside
                                                // this block. A scene is placed in a list only when
                                                // getArrayParameter returns a non-null eventList.
                                                if (null != eventArray)
                                                {
                                                    for (int t = 0; t < eventArray.length(); t++)
                                                    {
                                                        
                                                        SmartScenceEvent event = new SmartScenceEvent();
                                                        
                                                        JSONObject ajob = eventArray.getJSONObject(t);
                                                        
                                                        try
                                                        {
                                                            // 描述可能经过十六进制编码，失败时按原文读取
                                                            eventDescription = ajob.getString("description");
                                                            event.setDescription(Util.hexDecode(eventDescription));
                                                            event.setName(JsonUtil.getParameter(ajob, "name"));
                                                        }
                                                        catch (JSONException e)
                                                        {
                                                            event.setDescription(JsonUtil.getParameter(ajob,
                                                                "description"));
                                                        }
                                                        
                                                        // getJSONArray throws when deviceList is absent. The
                                                        // outer catch then ends the whole parse, so the
                                                        // lists keep only the scenes added so far, and
                                                        // the catch notifies both adapters.
                                                        JSONArray jdArray = ajob.getJSONArray("deviceList");
                                                        
                                                        // Only the first deviceList entry is read. An empty
                                                        // array gives flag 0. ["TIMER", ...] gives flag 1
                                                        // with deviceSN "TIMER". ["abc", ...] gives flag 2
                                                        // with deviceSN "abc".
                                                        if (jdArray.length() == 0)
                                                        {
                                                            event.setEventFlag(0);
                                                        }
                                                        else if ("TIMER".equals(jdArray.getString(0)))
                                                        {
                                                            event.setEventFlag(1);
                                                            event.setDeviceSN(jdArray.getString(0));
                                                        }
                                                        else
                                                        {
                                                            event.setEventFlag(2);
                                                            event.setDeviceSN(jdArray.getString(0));
                                                        }
                                                        
                                                        // The event's raw "parameter" object is kept as a
                                                        // JSON string. Its operator, threshold, property
                                                        // type and property value are also copied into
                                                        // separate fields.
                                                        JSONObject paraJob = JsonUtil.getJobParam(ajob, "parameter");
                                                        event.setEventJson(paraJob.toString());
                                                        event.setOperator(JsonUtil.getParameter(paraJob, "operator"));
                                                        event.setThreshold(JsonUtil.getParameter(paraJob, "threshold"));
                                                        event.setPropertyType(JsonUtil.getParameter(paraJob,
                                                            "propertyType"));
                                                        event.setPropertyValue(JsonUtil.getParameter(paraJob,
                                                            "propertyValue"));
                                                        // 名称为空时使用属性名称
                                                        if (Util.isEmpty(event.getName()))
                                                        {
                                                            event.setName(JsonUtil.getParameter(paraJob, "propertyName"));
                                                        }
                                                        conditionList.add(event);
                                                        
                                                    }
                                                    
                                                    newScence.setStartCondition(conditionList);
                                                    
                                                    JSONArray jaction =
                                                        JsonUtil.getArrayParameter(sceneJson, "actionList");
                                                    List<SmartScenceEvent> actionList = new ArrayList<SmartScenceEvent>();
                                                    
                                                    for (int t = 0; t < jaction.length(); t++)
                                                    {
                                                        SmartScenceEvent event = new SmartScenceEvent();
                                                        
                                                        JSONObject actionJson = jaction.getJSONObject(t);
                                                        
                                                        Logger.error("actionJson", actionJson.toString());
                                                        
                                                        event.setDeviceSN(JsonUtil.getParameter(actionJson, "device"));
                                                        event.setDeviceClass(JsonUtil.getParameter(actionJson,
                                                            "deviceClass"));
                                                        
                                                        try
                                                        {
                                                            // Three shapes of "parameter" are handled. An empty
                                                            // or missing value is stored as "{}". An object is
                                                            // stored as its JSON text. If getJSONObject throws,
                                                            // for example because the value is an array, the
                                                            // array's JSON text is stored.
                                                            String para = JsonUtil.getParameter(actionJson, "parameter");
                                                            if (Util.isEmpty(para))
                                                            {
                                                                // 那么事件json就是一个空的json
                                                                event.setEventJson(new JSONObject().toString());
                                                            }
                                                            else
                                                            {
                                                                event.setEventJson(actionJson.getJSONObject("parameter")
                                                                    .toString());
                                                            }
                                                        }
                                                        catch (JSONException e)
                                                        {
                                                            event.setEventJson(JsonUtil.getArrayParameter(actionJson,
                                                                "parameter").toString());
                                                        }
                                                        
                                                        event.setName(JsonUtil.getParameter(actionJson, "name"));
                                                        
                                                        try
                                                        {
                                                            // 描述可能经过十六进制编码，失败时按原文读取
                                                            actionDescription = actionJson.getString("description");
                                                            event.setDescription(Util.hexDecode(actionDescription));
                                                        }
                                                        catch (JSONException e)
                                                        {
                                                            Logger.error(TAG, "scren description has err", e);
                                                            event.setDescription(JsonUtil.getParameter(actionJson,
                                                                "description"));
                                                        }
                                                        actionList.add(event);
                                                    }
                                                    
                                                    newScence.setExcuteAction(actionList);
                                                    
                                                    // The scene's "messageType" strings are copied one
                                                    // by one into a plain list in their original order.
                                                    List<String> msgTypeList = new ArrayList<String>();
                                                    JSONArray msgArr =
                                                        JsonUtil.getArrayParameter(sceneJson, "messageType");
                                                    
                                                    if (msgArr.length() > 0)
                                                    {
                                                        for (int li = 0; li < msgArr.length(); li++)
                                                        {
                                                            msgTypeList.add(msgArr.getString(li));
                                                        }
                                                    }
                                                    newScence.setMessageType(msgTypeList);
                                                    
                                                    // This second check ignores case. It decides which
                                                    // list the scene joins and resets the built-in name
                                                    // to the matching localized string, whatever name
                                                    // the type-based check above chose.
                                                    if ("DEFAULT_GO_HOME".equalsIgnoreCase(newScence.getSceneType())
                                                        || "DEFAULT_LEAVE_HOME".equalsIgnoreCase(newScence
                                                            .getSceneType()))
                                                    {
                                                        newScence.setScenceName("DEFAULT_LEAVE_HOME"
                                                            .equalsIgnoreCase(newScence.getSceneType()) ? BaseApplication
                                                            .getInstance().getString(R.string.default_away_scene)
                                                            : BaseApplication.getInstance().getString(
                                                                R.string.default_home_scene));
                                                        // A built-in scene with no actions is marked with
                                                        // the empty-default flag. It is still added to the
                                                        // built-in list.
                                                        if (newScence.getExcuteAction().isEmpty())
                                                        {
                                                            newScence.setEmptyDefaultFlag(true);
                                                        }
                                                        defaultSceneList.add(newScence);
                                                    }
                                                    else
                                                    {
                                                        scencelist.add(newScence);
                                                    }
                                                }
                                            }
                                        }
                                        
                                        // The built-in section title is only ever made visible
                                        // here. An empty reload does not hide it again.
                                        if (!defaultSceneList.isEmpty())
                                        {
                                            sceneDefaultTypeTitle.setVisibility(View.VISIBLE);
                                        }
                                        setSceneNum();
                                        // The same visibility rule as in the delete and add
                                        // handlers: the custom list and its title appear only when
                                        // the list has entries, and the guide otherwise.
                                        if (scencelist.isEmpty())
                                        {
                                            scenesLv.setVisibility(View.GONE);
                                            sceneTypeTitle.setVisibility(View.GONE);
                                            sceneGuidell.setVisibility(View.VISIBLE);
                                            
                                        }
                                        else
                                        {
                                            scenesLv.setVisibility(View.VISIBLE);
                                            sceneTypeTitle.setVisibility(View.VISIBLE);
                                            sceneGuidell.setVisibility(View.GONE);
                                        }
                                        // Both adapters are notified only after both lists are
                                        // fully rebuilt, so each list view redraws once per
                                        // reload.
                                        sceneAdapter.notifyDataSetChanged();
                                        defaultSceneAdapter.notifyDataSetChanged();
                                    }
                                }
                                catch (JSONException e)
                                {
                                    // Any JSON failure ends the whole parse. The counts and both
                                    // adapters are still refreshed, so the screen matches whatever
                                    // partial contents the lists now hold.
                                    Logger.error(TAG, "querySmartScence getSceneList errJson", e);
                                    setSceneNum();
                                    sceneAdapter.notifyDataSetChanged();
                                    defaultSceneAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
            });
        // Sends the scene-list request. The response is handled by the listener built above.
        serviceAdapter.getSceneList();
        RestUtil.dataLoading(topTitle, R.string.smart_home, proBar, 2);
    }
    
    /**
     * Fetches the latest scene execution and writes a one-line summary into sceneRecordTv, which
     * also makes that line clickable. On any non-success outcome the previous text and click state
     * are left unchanged.
     */
    private void querySmartSceneRecord()
    {
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        ServiceAdapter<JSONObject> serviceAdapter =
            serviceManager.getService(getActivity(), new ResponseLocal.Listener<JSONObject>()
            {
                @SuppressLint("SimpleDateFormat")
                @Override
                public void onResponse(RequestResult<JSONObject> response)
                {
                    try
                    {
                        // A result code other than "0" changes nothing on screen.
                        if (!"0".equals(response.getResult()))
                        {
                            JSONObject errReturnObj = new JSONObject();
                            errReturnObj.put("errCode", response.getResult());
                        }
                        else
                        {
                            // 对请求返回的数据进行处理
                            JSONObject returnObj = response.getData();
                            if (null == returnObj)
                            {
                                Logger.debug(TAG, "get scene record data null");
                                return;
                            }
                            String status = JsonUtil.getParameter(returnObj, "Status");
                            Logger.debug("returnObj ", returnObj.toString());
                            if ("0".equals(status))
                            {
                                // Only the first entry of "sceneList" is used as the latest
                                // execution.
                                JSONArray sceneArray = JsonUtil.getArrayParameter(returnObj, "sceneList");
                                if (null != sceneArray && sceneArray.length() >= 1)
                                {
                                    Logger.debug("sceneArray ", sceneArray.toString());
                                    JSONObject sceneObj = sceneArray.getJSONObject(0);
                                    String scenceName = JsonUtil.getParameter(sceneObj, "name");
                                    String type = JsonUtil.getParameter(sceneObj, "type");
                                    
                                    String sceneExeTime = JsonUtil.getParameter(sceneObj, "time");
                                    String showTxt = "";
                                    String sceneExePeriod = JsonUtil.getParameter(sceneObj, "timeDifference");
                                    boolean actionSuccess = false;
                                    // The summary is built only when both "timeDifference" and
                                    // "time" are present. Otherwise the text and the click flag
                                    // stay unchanged.
                                    if (!StringUtils.isEmpty(sceneExePeriod) && !StringUtils.isEmpty(sceneExeTime))
                                    {
                                        
                                        JSONArray sceneActionArray =
                                            JsonUtil.getArrayParameter(sceneObj, "actionList");
                                        // Stops at the first failed action, so the result reads as
                                        // success only if every action succeeded. For example,
                                        // [true, false, true] stops at index 1 and gives false. An
                                        // empty actionList leaves the value false and reports
                                        // failure.
                                        for (int actionIndex = 0; actionIndex < sceneActionArray.length(); actionIndex++)
                                        {
                                            JSONObject sceneActionObj = sceneActionArray.getJSONObject(actionIndex);
                                            // getBoolean throws when "isSuccess" is missing. The
                                            // catch below then only logs the error, and no summary
                                            // is shown.
                                            actionSuccess = sceneActionObj.getBoolean("isSuccess");
                                            if (!actionSuccess)
                                            {
                                                break;
                                            }
                                        }
                                        
                                        // With no name, the built-in types fall back to their
                                        // localized names and any other type to an empty string.
                                        // The summary then starts directly with the status text.
                                        if (StringUtils.isEmpty(scenceName))
                                        {
                                            if ("DEFAULT_GO_HOME".equals(type))
                                            {
                                                scenceName =
                                                    BaseApplication.getInstance().getString(R.string.default_home_scene);
                                            }
                                            else if ("DEFAULT_LEAVE_HOME".equals(type))
                                            {
                                                scenceName =
                                                    BaseApplication.getInstance().getString(R.string.default_away_scene);
                                            }
                                            else
                                            {
                                                scenceName = "";
                                            }
                                        }
                                        showTxt = scenceName;
                                        // A timeDifference of "120000" is at most 180000, so the
                                        // text is the name followed by the just-now success or
                                        // failure text. "200000" instead appends the "time" value
                                        // formatted as " MM/dd HH:mm " in the device's default
                                        // time zone, then the plain success or failure text.
                                        if (Long.parseLong(sceneExePeriod) <= 180000)
                                        {
                                            showTxt +=
                                                actionSuccess
                                                    ? BaseApplication.getInstance().getString(
                                                        R.string.just_now_exec_success) : BaseApplication
                                                        .getInstance().getString(R.string.just_now_exec_failed);
                                        }
                                        else
                                        {
                                            showTxt +=
                                                (" " + new SimpleDateFormat("MM/dd HH:mm").format(new Date(Long
                                                    .parseLong(sceneExeTime))) + " ");
                                            showTxt +=
                                                actionSuccess
                                                    ? BaseApplication.getInstance().getString(R.string.execute_success)
                                                    : BaseApplication.getInstance().getString(R.string.execute_failed);
                                        }
                                        sceneRecordTv.setText(showTxt);
                                        // The summary line takes focus, and sceneRecordClickEnable
                                        // now lets a tap open the scene message list.
                                        sceneRecordTv.setFocusable(true);
                                        sceneRecordTv.requestFocus();
                                        sceneRecordClickEnable = true;
                                        
                                    }
                                    
                                }
                                
                            }
                            
                        }
                    }
                    catch (JSONException e)
                    {
                        Logger.error(TAG, "querySmartScence getSceneList errJson", e);
                    }
                }
            });
        // Sends the request for the latest execution record. The response is handled by the
        // listener above.
        serviceAdapter.getLatestSceneExecutionRecord();
    }
    
    /**
     * Holds the built-in scenes shown by defaultSceneList's list view through defaultSceneAdapter.
     * It is null until initView runs, which is why setSceneNum checks it.
     */
    private List<NewScenceList> defaultSceneList;
    
    /**
     * Request codes for the room-management and device-search screens opened from the popup menu.
     * Their results also arrive in onActivityResult, which dispatches only on resultCode and
     * extras.
     */
    private static final int ROOM_EDIT = 999;
    
    public static final int DEVICE_ADD = 2;
    
    // 初始化PopMue
    @SuppressLint("InflateParams")
    private void initMenu()
    {
        // Inflated with no parent, so the layout's root parameters are not applied. The
        // PopupWindow below sizes the view with WRAP_CONTENT instead.
        menuView =
            LayoutInflater.from(getActivity()).inflate(R.layout.smart_home_menu, null);
        
        TextView addNewScene = (TextView) menuView.findViewById(R.id.add_new_scene);
        addNewScene.setOnClickListener(menuOnclickListener);
        
        TextView tvRoomManage = (TextView) menuView.findViewById(R.id.tv_room_manage);
        tvRoomManage.setOnClickListener(menuOnclickListener);
        
        TextView addDevice = (TextView) menuView.findViewById(R.id.add_device);
        addDevice.setOnClickListener(menuOnclickListener);
        
        // The window is focusable and can be touched outside it. Its transparent background is set
        // after update().
        menuPopWindow = new PopupWindow(menuView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        menuPopWindow.setFocusable(true);
        menuPopWindow.setOutsideTouchable(true);
        menuPopWindow.update();
        menuPopWindow.setBackgroundDrawable(new ColorDrawable(0));
        
    }
    
    /**
     * Shared by the three menu entries. The popup is closed first, so it is not left open over the
     * activity being started.
     */
    private View.OnClickListener menuOnclickListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            dismissMenuPop();
            switch (v.getId())
            {
                case R.id.add_new_scene:
                    // Opens the new-scene screen without the "sceneNum" extra that the top-bar "+"
                    // button sends.
                    Intent intent = new Intent(getActivity(), SmartSceneActivity.class);
                    startActivityForResult(intent, SMARTSCENCEFLAG);
                    break;
                case R.id.tv_room_manage:
                    Intent intentMangerRoom = new Intent(getActivity(), SmartHomeRoomManageActivity.class);
                    startActivityForResult(intentMangerRoom, ROOM_EDIT);
                    break;
                case R.id.add_device:
                    startActivityForResult(new Intent(getActivity(), SmartHomeDeviceFindActivity.class), DEVICE_ADD);
                    break;
                default:
                    break;
            }
            
        }
    };
    
    /**
     * Closes the popup only if it exists and is currently showing, so it is safe to call at any
     * time.
     */
    private void dismissMenuPop()
    {
        
        if (menuPopWindow != null && menuPopWindow.isShowing())
        {
            menuPopWindow.dismiss();
        }
        
    }
    
    /**
     * Applies showGoBackImgFlag to the top-left image. It does nothing while topLeftImage is still
     * null, so an early setGoBack call is applied later by initView.
     */
    private void showGoBackImgWithFlag()
    {
        if (null != topLeftImage)
        {
            if (!showGoBackImgFlag)
            {
                topLeftImage.setClickable(false);
                topLeftImage.setVisibility(View.GONE);
            }
            else
            {
                topLeftImage.setVisibility(View.VISIBLE);
                topLeftImage.setClickable(true);
                topLeftImage.setOnClickListener(new View.OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        // Closes the hosting activity rather than popping the fragment.
                        getActivity().finish();
                    }
                });
            }
            
        }
    }
    
    /**
     * Can be called before or after the view exists. The flag is stored, and the image is updated
     * at once if it has already been looked up.
     */
    public void setGoBack(boolean goBackFlag)
    {
        this.showGoBackImgFlag = goBackFlag;
        showGoBackImgWithFlag();
    }
    
    /**
     * Writes the section titles with their counts, for example the default-scene label followed by
     * "(2)" when defaultSceneList holds two scenes. It does nothing until initView has created
     * both lists.
     */
    private void setSceneNum()
    {
        if (null != defaultSceneList && null != scencelist)
        {
            sceneDefaultTypeTitle.setText(getString(R.string.default_scene) + "(" + defaultSceneList.size() + ")");
            sceneTypeTitle.setText(getString(R.string.custom_scene) + "(" + scencelist.size() + ")");
            
        }
    }
    
}
