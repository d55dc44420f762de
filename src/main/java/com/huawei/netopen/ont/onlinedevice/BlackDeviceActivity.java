/*
 * Shows the blacklisted devices of the user's gateway as a list. The screen merges three GET
 * requests sent through Volley: the online device list, device aliases, and the blacklist. The
 * alias request is sent only after the device list returns success. Each response sets its own
 * flag and posts GETDATAFINISH to the handler. initDevices builds the rows only after all three
 * flags are set, taking MACs from the blacklist string, names from the alias array and hardware
 * types from the device list. Tapping a device row opens BlackMenuActivity, and an OK result from
 * it reloads everything and makes back navigation return RESULT_OK.
 */
package com.huawei.netopen.ont.onlinedevice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.adapter.DeviceExpandAdapter;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.DeviceInfo;
import com.huawei.netopen.common.entity.DeviceItem;
import com.huawei.netopen.common.http.HttpClient;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.sc.R;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network responses are not turned into rows inside the listeners. Each listener posts a message
 * through the handler, and callBack decides whether to build the list or to show the retry prompt.
 */
public class BlackDeviceActivity extends UIActivity implements View.OnClickListener, BaseHandler.BaseHandlerCallBack
{
    protected static final String DEVICE_INFO = "DeviceInfo";

    /**
     * TAG
     */
    private static final String TAG = BlackDeviceActivity.class.getName();
    
    /**
     * REQUESTCODEBLACK
     */
    private static final int REQUESTCODEBLACK = 1500;
    
    /**
     * REQUEST_DEVICE_DETAIL
     */
    private static final int REQUEST_DEVICE_DETAIL = REQUESTCODEBLACK + 1;
    
    /**
     * NETWORK_ERROR
     */
    private static final int NETWORK_ERROR = 0;
    
    /**
     * GETDATAFINISH
     */
    private static final int GETDATAFINISH = 1;
    
    /**
     * top_default
     */
    private View topDefault;
    
    /**
     * topCenterTitle
     */
    private TextView topCenterTitle;
    
    /**
     * topLeftBtn
     */
    private ImageView topLeftBtn;
    
    /**
     * proBar
     */
    private ProgressBar proBar;
    
    /**
     * mRequestQueue
     */
    private RequestQueue mRequestQueue;

    /**
     * dataListView
     */
    private ListView dataListView;
    
    /**
     * listDeviceItems
     */
    private List<DeviceItem> listDeviceItems = new ArrayList<DeviceItem>();
    
    /**
     * deviceadapter
     */
    private DeviceExpandAdapter deviceadapter;
    
    /**
     * listItems
     */
    private List<DeviceInfo> listItems = new ArrayList<DeviceInfo>();
    
    /**
     * namelist
     */
    private JSONArray namelist = new JSONArray();
    
    /**
     * blackDeciceList
     */
    private List<DeviceInfo> blackDeciceList = new ArrayList<DeviceInfo>();

    /**
     * handler
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> handler;
    
    /**
     * getDeviceFlag
     */
    private boolean getDeviceFlag = false;
    
    /**
     * getRenameFlag
     */
    private boolean getRenameFlag = false;
    
    /**
     * getBlackFlag
     */
    private boolean getBlackFlag = false;
    
    /**
     * retryPolicy
     */
    private RetryPolicy retryPolicy;
    
    /**
     * 表示设备列表是否被修改,如果有修改,则列表页需要刷新
     */
    private boolean hasModify = false;

    /**
     * Holds the raw MACList text from the last blacklist response whose Status was "0". initData
     * never resets it, so a reload whose blacklist query fails still shows the previous blacklist.
     */
    private String blackList;
    /**
     * 界面初始化:加载数据
     * 
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connecteddevice);
        // Requests go to the shared queue and are tagged with TAG, so callBack can cancel every
        // request this screen has outstanding in one call.
        mRequestQueue = HttpClient.getInstance().getRequestQueue();
        handler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
        // Sets a 10000 ms timeout, 0 retries and a backoff multiplier of 1.0. Each request gets a
        // single 10-second attempt before onErrorResponse fires.
        retryPolicy = new DefaultRetryPolicy(10000, 0, 1.0f);
        initView();
    }

    /**
     * 界面初始化.
     */
    private void initView()
    {
        topDefault = findViewById(R.id.top_default_connecteddevice);
        topCenterTitle = (TextView) topDefault.findViewById(R.id.topdefault_centertitle);
        topCenterTitle.setText(R.string.ifamily_device);
        topLeftBtn = (ImageView) topDefault.findViewById(R.id.topdefault_leftbutton);
        topLeftBtn.setOnClickListener(this);
        proBar = (ProgressBar) topDefault.findViewById(R.id.top_progressBar);
        dataListView = (ListView) findViewById(R.id.listview_data);
        dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            /**
             * 点击设备列表项回调事件
             * 打开黑名单页面
             * @param parent AdapterView<?>
             * @param view View
             * @param position int
             * @param id long
             */
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
            {

                // The position indexes listDeviceItems directly. This works because the adapter is
                // built over that same list, so row 0 is the header and row n is blacklist entry
                // n-1.
                DeviceItem devItem = listDeviceItems.get(position);
                // Only per-device rows (VALUE_BLACK_DEVICE) open the blacklist page. Tapping the
                // header does nothing.
                if (devItem.getType() == DeviceExpandAdapter.VALUE_BLACK_DEVICE)
                {                    
                    Intent intent = new Intent();
                    intent.setClass(BlackDeviceActivity.this, BlackMenuActivity.class);
                    Bundle extra = new Bundle();
                    // The whole blacklist is handed over, not just the tapped device. The cast
                    // succeeds because the field always holds an ArrayList.
                    extra.putSerializable("blacklist", (Serializable) blackDeciceList);
                    intent.putExtras(extra);
                    startActivityForResult(intent, REQUESTCODEBLACK);
                }

            }
        });
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData()
    {
        // 数据加载中
        startLoad(R.id.top_default_connecteddevice, null);
        // Row data and the three arrival flags are reset so initDevices waits for a fresh set of
        // responses. namelist and blackList are deliberately left as they were.
        listDeviceItems.clear();
        if (deviceadapter != null)
        {
            deviceadapter.notifyDataSetChanged();
        }
        listItems.clear();
        getDeviceFlag = false;
        getRenameFlag = false;
        getBlackFlag = false;
        RestUtil.dataLoading(topCenterTitle, R.string.blackMenu, proBar,
                3);

        // Both queries are in flight at once, so their responses can arrive in either order. The
        // alias query is sent later, from the device-list success path.
        doQuery();
        queryBlackList();
    }

    /**
     * 初始化设备列表
     */
    private void initDevices()
    {

        // Every response posts GETDATAFINISH, so this method can run up to three times per load
        // and builds only on the call where the last flag is set. For example, if the device list
        // returns a non-zero error code, getRenameFlag stays false and nothing is built until a
        // retry succeeds.
        if (getBlackFlag && getDeviceFlag && getRenameFlag)
        {
            RestUtil.dataLoading(topCenterTitle, R.string.blackMenu, proBar,
                    3);
            //获得黑名单设备
            blackDeciceList.clear();
            if (blackList !=null && !blackList.isEmpty()){
                // Entries are separated by "/" and the text before the first ":" is taken as the
                // MAC. For example, "A:1/B:2" gives two devices with MACs "A" and "B".
                String[] maclist = blackList.split("/");
                for (int i = 0; i < maclist.length; i++)
                {
                    String macStr = maclist[i];
                    String[] content = macStr.split(":");
                    DeviceInfo info = new DeviceInfo();
                    Logger.debug(TAG, ""+content.length);
                    // split drops trailing empty strings, so an entry made only of colons yields a
                    // zero-length array and is skipped.
                    if (content.length>=1)
                    {
                        info.setMAC(content[0]);
                        // The formatted MAC is only a fallback name, replaced below when an alias
                        // with the same MAC exists.
                        info.setName(Util.formatMac(content[0]));
                        blackDeciceList.add(info);
                    }
                    
                }
            }
            
            //get blacklisted devices' names
            try
            {
                // The try wraps the whole loop. A JSONException from any alias entry, such as a
                // missing "MAC" or "name" key, ends naming for every remaining device, and those
                // devices keep their MAC-based names.
                for (DeviceInfo deviceInfo : blackDeciceList)
                {
                    int len = namelist.length();
                    for (int i = 0; i < len; i++)
                    {
                             JSONObject jso = namelist.getJSONObject(i);
                             String mac = (String)jso.get("MAC");
                             String name = (String)jso.get("name");
                             // MACs are compared case-insensitively, and the first matching alias
                             // wins.
                             if (deviceInfo.getMAC().equalsIgnoreCase(mac))
                             {
                                 deviceInfo.setName(name);
                                 break;
                             }
                    }
                }
            }
            catch (JSONException e)
            {
                Logger.error(TAG, "", e);
            }
            
            // Hardware type is copied from the matching online device. Blacklisted devices that
            // are not currently in listItems keep whatever default DeviceInfo has.
            for (DeviceInfo black : blackDeciceList)
            {
                for (DeviceInfo all : listItems)
                {
                    if (black.getMAC().equalsIgnoreCase(all.getMAC()))
                    {
                        black.setPrimaryHardwareType(all.getPrimaryHardwareType());
                        break;
                    }
                }
            }
            // The list is emptied and the old adapter notified before refilling, so the old
            // adapter never shows a half-built list.
            listDeviceItems.clear();
            if (deviceadapter != null)
            {
                deviceadapter.notifyDataSetChanged();
            }
            // Row 0 is always the single VALUE_BLACK_TITLE header carrying the blacklist size. Every
            // following row is a VALUE_BLACK_DEVICE row for one blacklisted device, in blacklist
            // order.
            DeviceItem blackItem = new DeviceItem();
            blackItem.setType(DeviceExpandAdapter.VALUE_BLACK_TITLE);
            blackItem.setGroupSize(blackDeciceList.size());
            listDeviceItems.add(blackItem);
            
            for (DeviceInfo deviceInfo : blackDeciceList)
            {
                DeviceItem item = new DeviceItem();
                item.setType(DeviceExpandAdapter.VALUE_BLACK_DEVICE);
                item.setDevice(deviceInfo);
                listDeviceItems.add(item);
            }
            loadSucceed();
            // A new adapter is created on every build rather than reusing the previous one.
            deviceadapter = new DeviceExpandAdapter(this, listDeviceItems);
            dataListView.setAdapter(deviceadapter);
            // A count of 1 means the blacklist is empty and only the header row exists.
            if (1 == deviceadapter.getCount())
            {
                View item = deviceadapter.getView(0, null, null);
                View line = item.findViewById(R.id.line);
                line.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 组设获取黑名单设备信息请求参数
     * @return JSONObject
     */
    private JSONObject getReqBlackParameters()
    {
        JSONObject obj = new JSONObject();
        JSONObject js = new JSONObject();
        try
        {
            // The inner command asks for device access rights, with empty MAC and
            // InternetAccessRight objects. It is serialized and Base64-encoded as UTF-8 into
            // Parameter, next to the client credentials.
            obj.put("CmdType", "GET_ATTACH_DEVICE_RIGHT");
            obj.put("SequenceId", SecurityUtils.getSequenceId());
            obj.put("MAC", new JSONObject());
            obj.put("InternetAccessRight", new JSONObject());
            
            js.put("clientId", BaseSharedPreferences.getString("clientId"));
            js.put("token", BaseSharedPreferences.getString("token"));
            js.put("MAC", BaseSharedPreferences.getString("mac"));
            js.put("Parameter", SecurityUtils.encodeBase64(obj.toString(), Charset.forName("utf-8")));
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        // If a put throws, the error is only logged and the partly filled object is still returned
        // and sent.
        return js;
    }
    
    /**
     * 查询黑名单设备信息
     */
    private void queryBlackList()
    {
        // RestUtil.getUrl folds the parameter object into the GET URL, and the request body is
        // null.
        JsonObjectRequest jsonReq = new JsonObjectRequest(Method.GET, RestUtil.getUrl(
                "rest/TransmissionOnt?", getReqBlackParameters()), null, new Response.Listener<JSONObject>()
        {

            @Override
            public void onResponse(JSONObject response)
            {
                // The flag is set before the error code is checked, so a response with an error
                // still counts as having arrived.
                getBlackFlag = true;
                String errorCode = RestUtil.getErrorCode(response);
                if ("0".equals(errorCode))
                {
                    String strResponse = JsonUtil.getParameter(response, "return_Parameter");
                    Log.i(TAG, strResponse);
                    // return_Parameter carries Base64-encoded UTF-8 JSON, decoded here before
                    // parsing.
                    strResponse = SecurityUtils.decodeBase64(strResponse, Charset.forName("utf-8"));
                    Log.i(TAG, strResponse);
                    Map<String, String> ret =new HashMap<String, String>();
                    try
                    {
                        // If parsing fails, ret stays an empty map, Status reads null, and
                        // blackList keeps its earlier value.
                        ret =JsonUtil.jsonToMap(new JSONObject(strResponse));
                        
                    }
                    catch (JSONException e)
                    {
                        Logger.error(TAG, "", e);
                    }
                    String retStatus = ret.get("Status");
                    if (retStatus != null && !retStatus.isEmpty() && "0".equals(retStatus))
                    {
                        blackList = ret.get("MACList");
                    }else {
                        Log.i(TAG, "queryBlackList() STATUS != 0");
                    }
                }
                else
                {
                    // The retry re-sends only this query. Because getBlackFlag is already true, a
                    // successful retry posts GETDATAFINISH and the list is rebuilt.
                    loadErrorRetry(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            queryBlackList();
                        }
                    }, ErrorCode.getErrorMsg(errorCode));
                }
                // The message is posted on success and on a non-zero error code alike, so
                // initDevices always gets a chance to check the flags.
                handler.sendEmptyMessage(GETDATAFINISH);
            }
        }, new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Transport errors and timeouts leave getBlackFlag false. The NETWORK_ERROR path
                // cancels all requests and offers a retry of the full load.
                handler.sendEmptyMessage(NETWORK_ERROR);
            }
        });
        jsonReq.setRetryPolicy(retryPolicy);
        jsonReq.setTag(TAG);
        if (null != mRequestQueue)
        {
            mRequestQueue.add(jsonReq);
        }
    }
    
    /**
     * 组设获取设备别名请求参数
     * @return JSONObject
     */
    private JSONObject getReqDeviceName()
    {
        JSONObject js = new JSONObject();
        try
        {
            js.put("clientId", BaseSharedPreferences.getString("clientId"));
            js.put("token", BaseSharedPreferences.getString("token"));
            js.put("MAC", BaseSharedPreferences.getString("mac"));
            js.put("familyID", BaseSharedPreferences.getString("familyID"));
            // An empty JSONArray serializes to "[]", so the server receives an empty attach list
            // as a string.
            js.put("MACAttachList", new JSONArray().toString());
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        return js;
    }
    
    /**
     * 获取设备别名信息请求
     */
    private void getDeviceNames()
    {
        JsonObjectRequest jsonReq = new JsonObjectRequest(Method.GET, RestUtil.getUrl(
                "rest/getOntDeviceAttachName?", getReqDeviceName()), null, new Response.Listener<JSONObject>()
        {

            @Override
            public void onResponse(JSONObject response)
            {
                // As in the other listeners, this flag is set before the error code is examined.
                getRenameFlag = true;
                String errorCode = RestUtil.getErrorCode(response);
                if ("0".equals(errorCode))
                {
                    String strResponse = JsonUtil.getParameter(response, "nameList");
                    Log.i(TAG, "getDeviceNames()=" + strResponse);
                    try
                    {
                        // An empty nameList leaves namelist unchanged from any earlier load.
                        // Entries are expected to be objects with string "MAC" and "name" fields,
                        // as read in initDevices.
                        if (!strResponse.isEmpty()){
                            namelist = new JSONArray(strResponse);
                        }
                    }
                    catch (JSONException e)
                    {
                        Logger.error(TAG, "", e);
                    }
                    
                }
                else
                {
                    // The retry resends only the alias query, because the device list has already
                    // succeeded by the time this request exists.
                    loadErrorRetry(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            getDeviceNames();
                        }
                    }, ErrorCode.getErrorMsg(errorCode));
                }
                handler.sendEmptyMessage(GETDATAFINISH);
            }
        }, new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                handler.sendEmptyMessage(NETWORK_ERROR);
            }
        });
        jsonReq.setRetryPolicy(retryPolicy);
        jsonReq.setTag(TAG);
        if (null != mRequestQueue)
        {
            mRequestQueue.add(jsonReq);
        }
    }
    
    
    /**
     * 返回按钮响应事件处理
     */
    @Override
    public void onBackPressed()
    {
        // hasModify becomes true only after a child screen returned RESULT_OK. Otherwise the
        // caller gets the default result.
        if (hasModify)
        {
            setResult(RESULT_OK);
        }
        finish();
    }
    
    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View v)
    {
        new DeviceItem().setType(0);
        switch (v.getId())
        {
            // The title bar's left button behaves exactly like the back key.
            case R.id.topdefault_leftbutton:
                if (hasModify)
                {
                    setResult(RESULT_OK);
                }
                finish();
                break;           
            default:
                break;
        }
    }
    
    /**
     * 结果处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        //当界面获取执行结果,更新设备列表
        if ((REQUESTCODEBLACK == requestCode || REQUEST_DEVICE_DETAIL == requestCode) && RESULT_OK == resultCode)
        {
            // The reload runs before the flag is set, and the flag stays true for the rest of this
            // activity's life, even through later reloads.
            initData();
            hasModify = true;
        }
    }
    
    /**
     * 查询数据请求
     */
    private void doQuery()
    {
        JsonObjectRequest jsonReq = new JsonObjectRequest(Method.GET, RestUtil.getUrl(
                "rest/getOntLanNetInfoName?", getReqParameters()), null, new Response.Listener<JSONObject>()
        {
            /**
             * HTTP返回信息的处理
             * @param response JSONObject
             */
            @Override
            public void onResponse(final JSONObject response)
            {
                // The flag is set even when the error code is non-zero. In that case the alias
                // request is never sent, so getRenameFlag stays false and the list is not built.
                getDeviceFlag = true;
                String errorCode = RestUtil.getErrorCode(response);
                if ("0".equals(errorCode))
                {
                    String strResponse = JsonUtil.getParameter(response, "deviceList");
                    Log.i(TAG, "doQuery="+strResponse);
                    // initData has already cleared listItems, so an empty deviceList leaves no
                    // hardware types to copy onto blacklisted devices.
                    if (!strResponse.isEmpty()){
                        listItems = RestUtil.getDevicesList(strResponse);
                        Log.i(TAG, "listItems="+listItems.size());
                        
                    }
                    //查询别名
                    getDeviceNames();
                }
                else
                {
                    // Retrying re-runs doQuery, and on success that also sends the alias request
                    // that was skipped.
                    loadErrorRetry(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            doQuery();
                        }
                    }, ErrorCode.getErrorMsg(errorCode));
                }
                handler.sendEmptyMessage(GETDATAFINISH);
            }
        }, new Response.ErrorListener()
        {
            /**
             * HTTP请求错误处理
             * @param error VolleyError
             */
            @Override
            public void onErrorResponse(final VolleyError error)
            { 
                handler.sendEmptyMessage(NETWORK_ERROR);
            }
        });
        // Uses the same single-attempt, 10-second policy as the other two requests.
        jsonReq.setRetryPolicy(retryPolicy);
        jsonReq.setTag(TAG);
        if (null != mRequestQueue)
        {
            mRequestQueue.add(jsonReq);
        }
    }
    
    /**
     * 封装设置信息的参数
     * @return JSONObject
     */
    public JSONObject getReqParameters()
    {
        // Carries the same credentials and empty attach list as getReqDeviceName, and is sent to
        // the device-list endpoint.
        JSONObject js = new JSONObject();
        try
        {
            js.put("MAC", BaseSharedPreferences.getString("mac"));
            js.put("clientId", BaseSharedPreferences.getString("clientId"));
            js.put("token", BaseSharedPreferences.getString("token"));
            js.put("familyID", BaseSharedPreferences.getString("familyID"));
            js.put("MACAttachList", new JSONArray().toString());
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        return js;
    }
    
    /**
     * 回调函数处理请求
     * @param msg Message
     */
    @Override
    public void callBack(final Message msg)
    {
        switch (msg.what)
        {
            // NETWORK_ERROR comes from any of the three requests failing at the transport level.
            case NETWORK_ERROR:
                RestUtil.dataLoading(topCenterTitle, R.string.blackMenu, proBar,
                        3);
                if (null != mRequestQueue)
                {
                    // Volley does not deliver responses for cancelled requests. Cancelling by TAG
                    // stops late replies from the other queries from running their listeners after
                    // the error is shown.
                    mRequestQueue.cancelAll(TAG);
                }
                loadErrorRetry(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // This retry restarts all three queries through initData, which also
                        // resets the flags. It does not retry only the request that failed.
                        initData();
                    }
                }, R.string.getdatafailed);
                break;
            case GETDATAFINISH:
                // initDevices itself checks whether all three flags are set, so posting this
                // message early is harmless.
                initDevices();
                break;
            default:
                break;
        }
    }
    
}
