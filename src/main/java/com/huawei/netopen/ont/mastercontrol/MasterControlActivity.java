/*
 * Shows the devices under parental control and prunes templates that no listed device uses.
 * onCreate reads the session values from shared preferences, builds the views and calls
 * getControledDevice. Its parsed reply starts the rename query and the online-device query. Each
 * query either sends an HTTP GET through HttpProxy or, in near mode, hands a command to
 * OntNearEndControlEngine. Every reply is posted to handler and lands in callBack, where dealData
 * merges the static lists into controlDeviceList once onlineDevList is set, shows the result and
 * then runs the template cleanup chain getTempList, getTempListResult and deleteTemplate.
 */
package com.huawei.netopen.ont.mastercontrol;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.adapter.ControlDeviceAdapter;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.DeviceInfo;
import com.huawei.netopen.common.http.HttpClient;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.Base64;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.PhoneUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.device.DeviceCache;
import com.huawei.netopen.ont.ontnearendengine.OntNearEndControlEngine;
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宽带主控管理，父母控
 */
public class MasterControlActivity extends UIActivity implements View.OnClickListener, BaseHandler.BaseHandlerCallBack
{
    private static final String TAG = MasterControlActivity.class.getName();
    /**
     * The merged list that the adapter shows and that item clicks index into. Being static, it
     * outlives one activity instance, so onCreate clears it and dealData rebuilds it from
     * beingControledList on each merge.
     */
    static List<MasterControlDevice> controlDeviceList = new ArrayList<MasterControlDevice>();
    /**
     * Filled from the GET_ATTCH_PARENTAL_CTRL reply. Each entry starts offline and marked
     * controlled, with its upper-cased MAC as a placeholder name. dealData copies these same
     * objects into controlDeviceList, so its online updates also show here.
     */
    static List<MasterControlDevice> beingControledList = new ArrayList<MasterControlDevice>();
    /**
     * MAC and name pairs from the rename query. dealData applies them after the online names, so a
     * stored name wins over one built from device info.
     */
    static List<MasterControlDevice> reNameDeviceList = new ArrayList<MasterControlDevice>();
    private TextView title, speechTv;
    private ImageView topLeft, topRight;
    private ControlDeviceAdapter adapter;
    private Context context;
    private ProgressBar proBar;
    private ListView beControledLv;
    /**
     * Stays null until the first online-device reply. dealData does nothing while it is null,
     * which makes the online reply the point at which the first merge can run.
     */
    private List<DeviceInfo> onlineDevList;
    private LinearLayout nodeviceLayout;
    /**
     * Posted when an HTTP request fails. callBack shows a timeout toast and no retry screen.
     * Message code 0, used as a literal, shows the retry screen instead.
     */
    private static final int REQUEST_TIME_OUT = -1;
    /**
     * Triggers dealData in callBack. The near-mode codes from RestUtil.Params share the same
     * switch, so as case labels they must differ from -1, 0 and this value.
     */
    private static final int GETDATAFINISH = 1;
    private BaseHandler<BaseHandler.BaseHandlerCallBack> handler;
    private String token;
    private String mac;
    private String clientId;
    private String familyId;
    /**
     * Static, so it is shared across instances, and onDestroy resets it to null.
     */
    private static String setFlag;
    private View devideLine;
    /**
     * Non-null only in near mode. Every query method checks it to choose between the engine and an
     * HTTP request.
     */
    private OntNearEndControlEngine engine;
    

    /**
     * @return the setFlag
     */
    public static String getSetFlag()
    {
        return setFlag;
    }

    /**
     * @param setFlag the setFlag to set
     */
    public static void setSetFlag(String setFlag)
    {
        MasterControlActivity.setFlag = setFlag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mastercontrol);
        // Shows the loading state in the included layout. showData replaces it through
        // loadSucceed, or the code-0 branch of callBack replaces it through loadErrorRetry.
        startLoad(R.id.mastercontroldefault_includ, null);
        context = this;
        // Drops entries left by an earlier instance, so item clicks never index stale data before
        // the new merge finishes.
        controlDeviceList.clear();
        // These fields must be set before any query, because initalRequestJsonObject and each
        // command builder read them.
        token = BaseSharedPreferences.getString("token");
        mac = BaseSharedPreferences.getString("mac");
        clientId = BaseSharedPreferences.getString("clientId");
        familyId = BaseSharedPreferences.getString("familyID");
        initView();
        RestUtil.dataLoading(title, R.string.parent_ctrl, proBar, 3);
        // Created before the engine, which is given this handler, and before the first query,
        // whose callbacks post to it.
        handler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
        // In near mode every query goes to the engine instead of HTTP. Each result comes back to
        // callBack with msg.what set to the command code passed to simpleControlONT (one of the
        // RestUtil.Params handler codes).
        if (Util.isNear(this))
        {
            engine = new OntNearEndControlEngine(this, handler);
        }
        // Starts the load chain. The rename and online queries start only from this query's parsed
        // result.
        getControledDevice();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clears the static flag so a later instance does not start with a value left from this
        // one.
        setSetFlag(null);
    }

    private void initView()
    {
        beControledLv = (ListView) findViewById(R.id.controled_device_lv);
        title = (TextView) findViewById(R.id.topdefault_centertitle);
        topLeft = (ImageView) findViewById(R.id.topdefault_leftbutton);
        topRight = (ImageView) findViewById(R.id.topdefault_rightbutton);
        proBar = (ProgressBar) findViewById(R.id.top_progressBar);
        nodeviceLayout = (LinearLayout) findViewById(R.id.nodevice_ly);
        speechTv = (TextView) findViewById(R.id.master_speechtext);
        topLeft.setOnClickListener(this);
        topRight.setOnClickListener(this);
        title.setText(R.string.parent_ctrl);
        topRight.setImageResource(R.drawable.add);
        // The add button stays hidden until showData decides whether there is anything to manage.
        topRight.setVisibility(View.GONE);
        devideLine = findViewById(R.id.devide_line);
        beControledLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent();
                // The position is valid for controlDeviceList because showData builds the adapter
                // on that same list object.
                intent.putExtra("Device", controlDeviceList.get(position));
                intent.setClass(context, ControlDetailsActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the shared query parameters for the rename and online requests. MACAttachList is sent
     * as the JSON text of an empty array, not as an array. If put throws, the error is logged and
     * the object is returned with only the fields set so far.
     */
    JSONObject initalRequestJsonObject()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("token", token);
            json.put("MAC", mac);
            json.put("clientId", clientId);
            json.put("MACAttachList", new JSONArray().toString());
            json.put("familyID", familyId);
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        return json;
    }

    /**
     * 获取可重命名的设备列表
     */
    private void getRenameDevice()
    {
        // The near-mode result is handled under GETDEVICENAMEHANDLER in callBack. The remote result
        // lands in reNameDeviceList and then sends GETDATAFINISH.
        if (engine != null)
        {
            engine.simpleControlONT(BaseSharedPreferences.getString("familyID"), RestUtil.Params.GETDEVICENAMEHANDLER);
        }
        else
        {
            JSONObject json = initalRequestJsonObject();
            HttpProxy.getInstance().get(new SoftReference<Context>(MasterControlActivity.this), TAG,
                "rest/getOntDeviceAttachName?", json, null, new IHWHttp.HttpResponse<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // Cleared before parsing, so a repeated query replaces the earlier names
                        // instead of adding duplicates.
                        reNameDeviceList.clear();
                        if (0 == response.length())
                        {
                            // After code 0 the method still falls through to GETDATAFINISH below,
                            // so callBack receives both messages.
                            handler.sendEmptyMessage(0);
                        }
                        else
                        {
                            String errorCode = RestUtil.getErrorCode(response);
                            if ("0".equals(errorCode))
                            {
                                getRenameDeviceResult(response);
                            }
                            else
                            {
                                // A non-zero code leaves reNameDeviceList empty, but GETDATAFINISH
                                // is still sent, so the merge runs without stored names.
                                Logger.debug(TAG, "GetOntDeviceAttachName code:" + errorCode);
                            }
                        }
                        handler.sendEmptyMessage(GETDATAFINISH);
                    }

                    @Override
                    public void onErrorResponse(Exception error)
                    {
                        handler.sendEmptyMessage(REQUEST_TIME_OUT);
                    }
                });
        }
    }

    /**
     * Near-mode replies use the keys NameList and Name, and remote replies use nameList and name.
     * Both use MAC. The body must also carry errCode "0". Each entry is added offline. A
     * JSONException partway through keeps the entries already added and drops the rest.
     */
    private void getRenameDeviceResult(JSONObject response)
    {
        if ("0".equals(JsonUtil.getParameter(response, "errCode")))
        {
            if (response.has(Util.isNear(MasterControlActivity.this) ? "NameList" : "nameList"))
            {
                try
                {
                    JSONArray arr = response.getJSONArray(Util.isNear(MasterControlActivity.this) ? "NameList"
                        : "nameList");
                    for (int i = 0; i < arr.length(); i++)
                    {
                        String deviceName = arr.getJSONObject(i)
                            .getString(Util.isNear(MasterControlActivity.this) ? "Name" : "name");
                        String deviceMac = arr.getJSONObject(i).getString("MAC");
                        MasterControlDevice reNameDevice = new MasterControlDevice();
                        reNameDevice.setOnline(false);
                        reNameDevice.setDevicemac(deviceMac);
                        reNameDevice.setDeviceNames(deviceName);
                        reNameDeviceList.add(reNameDevice);
                    }
                }
                catch (JSONException e)
                {
                    Logger.error(TAG, "", e);
                }
            }
        }
    }

    /**
     * 获取在线设备
     */
    public void getOnlineDevice()
    {
        // The near-mode reply arrives as a JSON string under GETDEVICEINFOHANDLER, and its Info
        // field is parsed there.
        if (engine != null)
        {
            engine.simpleControlONT(null, RestUtil.Params.GETDEVICEINFOHANDLER);
        }
        else
        {
            JSONObject json = initalRequestJsonObject();
            HttpProxy.getInstance().get(new SoftReference<Context>(MasterControlActivity.this), TAG,
                "rest/getOntLanNetInfoName?", json, null, new IHWHttp.HttpResponse<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // Set to an empty list before any check, so every reply path leaves it
                        // non-null and the merge can run even when no online devices were
                        // returned.
                        onlineDevList = new ArrayList<DeviceInfo>();
                        if (0 == response.length())
                        {
                            handler.sendEmptyMessage(0);
                        }
                        else
                        {
                            String errorCode = RestUtil.getErrorCode(response);
                            // If the code is not "0" or deviceList is missing, the list stays
                            // empty and the merge treats every controlled device as offline.
                            if ("0".equals(errorCode) && response.has("deviceList"))
                            {
                                try
                                {
                                    onlineDevList = RestUtil.getDevicesList(response.getString("deviceList"));
                                }
                                catch (JSONException e)
                                {
                                    Logger.error(TAG, "", e);
                                }
                            }
                            else
                            {
                                Logger.debug(TAG, "GetOntLanNetInfoName code:" + errorCode);
                            }
                        }
                        handler.sendEmptyMessage(GETDATAFINISH);
                    }

                    @Override
                    public void onErrorResponse(Exception error)
                    {
                        handler.sendEmptyMessage(REQUEST_TIME_OUT);
                    }
                });
        }
    }

    /**
     * 获取受控制的设备
     */
    public void getControledDevice()
    {
        // Builds the GET_ATTCH_PARENTAL_CTRL command with an empty MAC array. Remote mode sends it
        // Base64-encoded inside "Parameter"; near mode passes the plain JSON text under
        // GETCONTROLDEVICELIST.
        JSONObject json = new JSONObject();
        // The same command object serves both modes: its plain text goes to the engine, and its
        // Base64 form goes into the HTTP query.
        JSONObject Parameter = new JSONObject();
        try
        {
            Parameter.put("CmdType", "GET_ATTCH_PARENTAL_CTRL");
            // A fresh sequence id is drawn on every call, including each retry from the error
            // screen.
            Parameter.put("SequenceId", SecurityUtils.getSequenceId());

            JSONArray devMac = new JSONArray();
            Parameter.put("MAC", devMac);

            json.put("token", token);
            json.put("MAC", mac);
            json.put("clientId", clientId);
            json.put("Parameter", SecurityUtils.encodeBase64(Parameter.toString()));
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        if(engine != null)
        {
            engine.simpleControlONT(Parameter.toString(), RestUtil.Params.GETCONTROLDEVICELIST);
        }
        else
        {
            HttpProxy.getInstance().get(new SoftReference<Context>(MasterControlActivity.this), TAG, "rest/TransmissionOnt?",
            json, null, new IHWHttp.HttpResponse<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    // Cleared before parsing, so a retry does not add the same controlled devices
                    // twice.
                    beingControledList.clear();
                    // An empty body, a non-"0" error code or a parse failure shows the retry
                    // screen. Success sends GETDATAFINISH after parsing.
                    if (0 == response.length())
                    {
                        handler.sendEmptyMessage(0);
                    }
                    else
                    {
                        Logger.debug(TAG, "beingControledList resp:" + response.toString());
                        String errorCode = RestUtil.getErrorCode(response);
                        if ("0".equals(errorCode))
                        {
                            try
                            {
                                // return_Parameter holds Base64 text that decodes as UTF-8 to the
                                // JSON object read by getControlDeviceResult.
                                String strResponse = new String(Base64.decode(response.get("return_Parameter").toString()), Charset.forName("UTF-8"));
                                getControlDeviceResult(strResponse);
                                // By this point the rename and online queries have only been
                                // started. On the first load onlineDevList is still null, so the
                                // dealData this triggers returns at once and the real merge waits
                                // for the online reply.
                                handler.sendEmptyMessage(GETDATAFINISH);
                            }
                            catch (JSONException e)
                            {
                                Logger.error(TAG, "", e);
                                // Cancels every pending request tagged with TAG before the retry
                                // screen appears, so no late reply merges into the failed state.
                                HttpClient.getInstance().getRequestQueue().cancelAll(TAG);
                                handler.sendEmptyMessage(0);
                            }
                        }
                        else
                        {
                            Logger.debug(TAG ,"GetAttchParentalCtrl code:" + errorCode);
                            handler.sendEmptyMessage(0);
                        }
                    }
                }

                @Override
                public void onErrorResponse(Exception error)
                {
                    handler.sendEmptyMessage(REQUEST_TIME_OUT);
                }
            });
        }
    }
    
    /**
     * The rename and online queries start only after the template list has been parsed, so a
     * malformed reply starts neither of them.
     */
    private void getControlDeviceResult(String strResponse) throws JSONException
    {
        // A missing TemplateNameList, TemplateName or MAC throws. Both callers then show the retry
        // screen, and neither follow-up query is started.
        JSONArray arr = new JSONObject(strResponse).getJSONArray("TemplateNameList");
        for (int i = 0; i < arr.length(); i++)
        {
            String deviceTemplate = arr.getJSONObject(i).getString("TemplateName");
            // Keeps only the text before the first slash. For example, "aa:bb/x" becomes "aa:bb",
            // and a value with no slash is kept whole.
            String deviceMac = arr.getJSONObject(i).getString("MAC").split("/")[0];
            MasterControlDevice notOnlineDevice = new MasterControlDevice();
            notOnlineDevice.setOnline(false);
            notOnlineDevice.setControled(true);
            notOnlineDevice.setTemplateName(deviceTemplate);
            notOnlineDevice.setDevicemac(deviceMac);
            // The upper-cased MAC is only a placeholder. dealData replaces it with a name built
            // from online info, and a stored name from reNameDeviceList overrides that in turn.
            notOnlineDevice.setDeviceNames(deviceMac.toUpperCase(Locale.getDefault()));
            beingControledList.add(notOnlineDevice); 
        }
        // Both queries start without waiting for each other, so their replies can arrive in either
        // order.
        getRenameDevice();
        getOnlineDevice();
    }
    
    /**
     * Fetches every template stored on the device so that unused ones can be removed. The
     * near-mode result is handled under GETALLTEMPLATE.
     */
    private void getTempList()
    {
        JSONObject json = new JSONObject();
        JSONObject pm = new JSONObject();
        try
        {
            json.put("token", token);
            json.put("MAC", mac);
            json.put("clientId", clientId);
            pm.put("CmdType", "GET_PARENTAL_CTRL_TEMPLATES_LIST");
            pm.put("SequenceId", SecurityUtils.getSequenceId());
            // The remote command is Base64 of the UTF-8 JSON bytes, while the engine receives the
            // plain JSON text.
            json.put("Parameter", Base64.encode(pm.toString().getBytes(Charset.forName("UTF-8"))));
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        if (engine != null)
        {
            engine.simpleControlONT(pm.toString(), RestUtil.Params.GETALLTEMPLATE);
        }
        else
        {
            HttpProxy.getInstance().get(new SoftReference<Context>(MasterControlActivity.this), TAG, "rest/TransmissionOnt?",
            json, null, new IHWHttp.HttpResponse<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    // Any code other than "0" is ignored without logging, so pruning is skipped
                    // for this round.
                    String errorCode = RestUtil.getErrorCode(response) ;
                    if ("0".equals(errorCode))
                    {
                        try
                        {
                            String strResponse = SecurityUtils.decodeBase64(response.getString("return_Parameter"));
                            getTempListResult(strResponse);
                        }
                        catch (JSONException e)
                        {
                            Logger.error(TAG, "", e);
                        }
                    }
                }
    
                @Override
                public void onErrorResponse(Exception error)
                {
                    // A failed template-list request is only logged. It gets no retry or toast,
                    // and the list screen stays as it is.
                    Logger.debug(TAG + "--742","Get parental control templates list operation is time-out.");
                }
            });
        }
    }
    
    /**
     * Runs only when Status is "0". It gathers the template name of every entry in
     * controlDeviceList and deletes each device-side template missing from that set, using one
     * request per template. The match is an exact, case-sensitive string compare. For example, if
     * the devices use A and B and the device reports A, C and D, then C and D are deleted.
     */
    private void getTempListResult(String strResponse) throws JSONException
    {
        JSONObject reParam = new JSONObject(strResponse);
        if ("0".equals(reParam.getString("Status")))
        {
            JSONArray tempList = reParam.getJSONArray("Name");
            // An empty Name array means there is nothing to prune.
            if (0 == tempList.length())
            {
            }
            else
            {
                List<String> usedList = new ArrayList<String>();
                for (int i = 0; i < controlDeviceList.size(); i++)
                {
                    usedList.add(controlDeviceList.get(i).getTemplateName());
                }
                for (int j = 0; j < tempList.length(); j++)
                {
                    if (!usedList.contains(tempList.getString(j)))
                    {
                        deleteTemplate(tempList.getString(j));
                    }
                }
            }
        }
    }
    
    /**
     * Near-mode results come back under DELETEDEVICETEMPLATE, where a Status of "0" or "1" is only
     * logged. Remote errors are likewise only logged.
     */
    private void deleteTemplate(final String template)
    {
        JSONObject json = new JSONObject();
        JSONObject Parameter = new JSONObject();
        try
        {
            json.put("token", token);
            json.put("MAC", mac);
            json.put("clientId", clientId);
            Parameter.put("CmdType", "DEL_PARENTAL_CTRL_TEMPLATE");
            // Name carries the template to delete, exactly as it appeared in the template list.
            Parameter.put("Name", template);
            Parameter.put("SequenceId", SecurityUtils.getSequenceId());
            json.put("Parameter", Base64.encode(Parameter.toString().getBytes(Charset.forName("UTF-8"))));
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        if (engine != null)
        {
            engine.simpleControlONT(Parameter.toString(), RestUtil.Params.DELETEDEVICETEMPLATE);
        }
        else
        {
            HttpProxy.getInstance().get(new SoftReference<Context>(MasterControlActivity.this), TAG, "rest/TransmissionOnt?",
                json, null, new IHWHttp.HttpResponse<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        String errorCode = RestUtil.getErrorCode(response);
                        // A failed delete is only logged. The template stays and is offered for
                        // deletion again the next time dealData runs.
                        if (!"0".equals(errorCode))
                        {
                            Logger.debug(TAG,"errorCode:" + errorCode);
                        }
                        else
                        {
                            Logger.debug(TAG,"delete status:"
                                    + SecurityUtils.decodeBase64(JsonUtil.getParameter(response, "return_Parameter")));
                    }
                }
    
                    // Request errors are dropped without logging or retry.
                    @Override
                    public void onErrorResponse(Exception error)
                    {
                    }
            });
        }
    }
    
    private void showData()
    {
        // The loading state is cleared first, and the visibility branches below then pick between
        // the list and a notice.
        loadSucceed();
        // The cleared list is refilled from DeviceCache's result, so the adapter and item clicks
        // keep using the same controlDeviceList object.
        List<MasterControlDevice> masterList = DeviceCache.reNameControlDevice(controlDeviceList);
        controlDeviceList.clear();
        controlDeviceList.addAll(masterList);
        adapter = new ControlDeviceAdapter(context, controlDeviceList, 1);
        Logger.debug(TAG, "size:" + controlDeviceList.size()); 
        // The else branch runs only when there are no controlled devices and onlineDevList is
        // non-null and empty. There the add button is hidden and the no-controlled-device notice
        // is shown. Any other case keeps the add button and shows either the list or, when the
        // adapter reports no rows, the no-device notice.
        if (!controlDeviceList.isEmpty() || null == onlineDevList || !onlineDevList.isEmpty())
        {
            if (0 == adapter.getCount())
            {
                devideLine.setVisibility(View.GONE);
                beControledLv.setVisibility(View.GONE);
                nodeviceLayout.setVisibility(View.VISIBLE);
                speechTv.setText(R.string.nodevice_notice);
            }
            else
            {
                devideLine.setVisibility(View.VISIBLE);
                beControledLv.setVisibility(View.VISIBLE);
                nodeviceLayout.setVisibility(View.GONE);
                beControledLv.setAdapter(adapter);
            }
            topRight.setVisibility(View.VISIBLE);
        }
        else
        {
            topRight.setVisibility(View.GONE);
            speechTv.setText(R.string.nocontroldevice_notice);
            beControledLv.setVisibility(View.GONE);
            nodeviceLayout.setVisibility(View.VISIBLE);            
        }     
    }

    private void dealData()
    {
        // Acts as the gate. dealData can be called from several replies, but it does nothing until
        // an online-device reply has set this list. Once set, each later GETDATAFINISH or
        // near-mode reply merges again, then reruns showData and the template cleanup.
        if (null != onlineDevList)
        {
            controlDeviceList.clear();
            RestUtil.dataLoading(title, R.string.parent_ctrl, proBar, 3);
            // Copies references, so the online flags and names set below also change the entries
            // in beingControledList.
            controlDeviceList.addAll(beingControledList);
            List<MasterControlDevice> needAddedList = new ArrayList<MasterControlDevice>();
            for (int i = 0; i < onlineDevList.size(); i++)
            {
                DeviceInfo device = onlineDevList.get(i);
                for (int j = 0;j < controlDeviceList.size(); j++)
                {
                    // This MAC match is exact and case-sensitive, unlike the case-insensitive
                    // rename match below. An online device whose MAC differs only in letter case
                    // stays offline.
                    if (controlDeviceList.get(j).getDevicemac().equals(device.getMac()))
                    {
                        controlDeviceList.get(j).setOnline(true);
                        controlDeviceList.get(j).setPowerLevel(device.getPowerLevel());
                        // Replaces the controlled entry's MAC with the online device's own form of
                        // it.
                        controlDeviceList.get(j).setDevicemac(device.getMac());
                        controlDeviceList.get(j).setDeviceNames(getDeviceName(device, device.getName()));
                        controlDeviceList.get(j).setPrimaryHardwareType(device.getPrimaryHardwareType());
                        // Stops at the first match, so a second controlled entry with the same MAC
                        // is not updated.
                        break;
                    }
                }
            }
            controlDeviceList.addAll(needAddedList);
            needAddedList.clear();
            // Applied after the online names so that stored names win. For example, a name built
            // as "Pad(X1)" from online info becomes the stored name for that MAC.
            for (int i = 0; i < reNameDeviceList.size(); i++)
            {
                for (int j = 0;j < controlDeviceList.size(); j++)
                {
                    if (reNameDeviceList.get(i).getDevicemac().equalsIgnoreCase(
                        controlDeviceList.get(j).getDevicemac()))
                    {
                        controlDeviceList.get(j).setDeviceNames(reNameDeviceList.get(i).getDeviceNames());
                        break;
                    }
                }
            }
            if(!needAddedList.isEmpty())
            {
                controlDeviceList.addAll(needAddedList);
                needAddedList.clear();
            }
            // Shows the merged list before the template cleanup, so getTempListResult compares the
            // device templates against exactly what is displayed.
            showData();
            getTempList();
        }
        
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.topdefault_leftbutton)
        {
            // The left button closes the screen, and the right button opens
            // ControlNextStepActivity.
            finish();
        }
        else if (v.getId() == R.id.topdefault_rightbutton)
        {
            Intent intent = new Intent();
            intent.setClass(context, ControlNextStepActivity.class);
            startActivity(intent);
        }
    }
    
    @Override
    public void callBack(Message msg)
    {
        String deleteDevice;
        JSONObject resultParam;
        String onlineDevice;
        String deviceResponse;
        String deviceNames;
        switch (msg.what)
        {
            case REQUEST_TIME_OUT:
                // Cancels all TAG requests and shows a toast, but unlike code 0 it shows no retry
                // screen.
                RestUtil.dataLoading(title, R.string.parent_ctrl, proBar, 3);
                HttpClient.getInstance().getRequestQueue().cancelAll(TAG);
                ToastUtil.show(this, R.string.error_timeout_info);
                break;
            case 0:
                RestUtil.dataLoading(title, R.string.parent_ctrl, proBar, 3);
                HttpClient.getInstance().getRequestQueue().cancelAll(TAG);
                // The retry restarts the whole chain from getControledDevice, since the rename and
                // online queries start only from its result.
                loadErrorRetry(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        getControledDevice();   
                    }
                }, R.string.getdatafailed);
                break;
            case GETDATAFINISH:
                dealData();
                break;
            // Near-mode delete result. A Status of "0" or "1" is only logged, and any other value
            // is ignored.
            case RestUtil.Params.DELETEDEVICETEMPLATE:
                deleteDevice = (String) msg.obj;
                try
                {
                    resultParam = new JSONObject(deleteDevice);
                    if ("0".equals(resultParam.getString("Status")))
                    {
                        Logger.debug(TAG, "delete success!");
                    }
                    else if ("1".equals(resultParam.getString("Status")))
                    {
                        Logger.debug(TAG, "delete Failed!");
                    }
                }
                catch (JSONException e)
                {
                    Logger.error(TAG, "", e);
                }
                break;
            case RestUtil.Params.GETDEVICEINFOHANDLER:
                onlineDevice = (String) msg.obj;
                // Set before parsing, so a failed parse still leaves a non-null empty list and the
                // merge below runs with every device offline.
                onlineDevList = new ArrayList<DeviceInfo>();
                try
                {
                    deviceResponse = JsonUtil.getParameter(new JSONObject(onlineDevice), "Info");
                    onlineDevList = RestUtil.getDevicesListByONT(deviceResponse);
                }
                catch (JSONException e)
                {
                    Logger.error(TAG, "", e);
                }
                dealData();
                break;
            case RestUtil.Params.GETDEVICENAMEHANDLER:
                // 可重命名的设备列表
                reNameDeviceList.clear();
                deviceNames = (String) msg.obj;
                try
                {
                    // Parse errors leave the list empty or partly filled. dealData then does
                    // nothing until an online reply has arrived.
                    getRenameDeviceResult(new JSONObject(deviceNames));
                }
                catch (JSONException e)
                {
                    Logger.error(TAG, "", e);
                }
                dealData();
                break;
            case RestUtil.Params.GETCONTROLDEVICELIST:
                beingControledList.clear();
                String controlDevice = (String) msg.obj;
                try
                {
                    // On success this has already started the rename and online queries. The
                    // dealData that follows does nothing on the first load, because onlineDevList
                    // is still null.
                    getControlDeviceResult(controlDevice);
                }
                catch (JSONException e)
                {
                    Logger.error(TAG, "" ,e);
                    handler.sendEmptyMessage(0);
                    // Leaves the switch straight from the catch, so a malformed reply shows the
                    // retry screen and skips the merge.
                    break;
                }
                dealData();
                break;
            case RestUtil.Params.GETALLTEMPLATE:
               String allTemplate = (String) msg.obj;
                try
                {
                    // Near-mode template list. It prunes unused templates the same way as the
                    // remote path.
                    getTempListResult(allTemplate);
                }
                catch (JSONException e)
                {
                    Logger.error(TAG, "" ,e);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Builds the display name for an online device. A non-empty name other than the literal "null"
     * gets the model appended when one is known, for example "Pad" with model "X1" gives
     * "Pad(X1)". Otherwise it looks up a model by the device OUI. If none is found, it falls back
     * to the upper-cased MAC or an empty string.
     */
    private String getDeviceName(DeviceInfo device, String deviceName)
    {
        // 设备名称为空
        if (deviceName.isEmpty() || "null".equals(deviceName))
        {
            // 根据MAC地址截取厂商取到机型
            deviceName = PhoneUtil.get(device.getOui());  
            // 没有取到，显示设备mac
            if (null == deviceName)
            {                
                if (StringUtils.isEmpty(device.getMac()))
                {
                    deviceName = "";
                }
                else
                {
                    deviceName = device.getMac().toUpperCase(Locale.getDefault());
                }             
            }
            // 取到，显示型号
            else
            {
                // The model is joined with the formatted MAC from index 9 onward. For a
                // 17-character colon form such as "AA:BB:CC:DD:EE:FF", this keeps "DD:EE:FF".
                deviceName = deviceName + " " + Util.formatMac(device.getMac()).substring(9);
            }
        }
        // 设备名称不为空
        else
        {
            if (!StringUtils.isEmpty(device.getModel()))
            {
                // 型号不为空 显示名称（型号）
                deviceName = deviceName + "(" + device.getModel() + ")";
            }  
        }
        return deviceName;
    }
}
