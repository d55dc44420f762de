/*
 * Shows the devices attached to a gateway, access point or dongle, along with a one-day downstream
 * traffic graph, and refreshes each listed device's download speed every ten seconds. Device lists
 * come from AttachDeviceCache and from a smart-device service, and both arrive in dealDate.
 * dealDate filters and merges them into showListDeviceList, builds listDeviceItems from it, and
 * binds the adapter. Traffic and graph data come from REST TransmissionOnt requests, or from
 * OntNearEndControlEngine when that engine exists; in that case replies are parsed in callBack.
 * The static dataOffset picks which of the last three days the graph shows.
 */
package com.huawei.netopen.ont.watchforflow;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.adapter.DeviceExpandAdapter;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.APInfo;
import com.huawei.netopen.common.entity.DeviceInfo;
import com.huawei.netopen.common.entity.DeviceItem;
import com.huawei.netopen.common.entity.MonitoringFlowInfo;
import com.huawei.netopen.common.http.HttpClient;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.PhoneUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.utils.SmartHomeCacheManager;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
import com.huawei.netopen.ont.onlinedevice.AttachDeviceCache;
import com.huawei.netopen.ont.onlinedevice.DeviceDetailActivity;
import com.huawei.netopen.ont.onlinedevice.DongleAndApDetailActivity;
import com.huawei.netopen.ont.ontnearendengine.OntNearEndControlEngine;
import com.huawei.netopen.ont.util.OntUtil;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.util.SmartUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to BaseHandler so handler messages reach callBack. The same mHandler also runs the
 * ten-second traffic poll.
 */
public class MonitoringFlowActivity extends UIActivity implements BaseHandler.BaseHandlerCallBack
{
    
    /**
     * Bundle key for the tapped DeviceInfo when DeviceDetailActivity is opened.
     */
    protected static final String DEVICE_INFO = "DeviceInfo";
    
    private static final String TAG = MonitoringFlowActivity.class.getName();
    
    /**
     * Each graph slot is five minutes, since the Start index divides minutes by 5. 288 slots make
     * a day, and one more gives hour labels 0 through 24: i=288 gives label 288/12 = 24.
     */
    private static final int ONEDAY_DATA_NUM = 289;
    
    /**
     * Request code for startActivityForResult when a device detail page is opened.
     */
    private static final int REQUESTCODE = 1;
    
    private ListView dataListView;
    
    private DeviceExpandAdapter flowAdapter;
    
    private View topDefault;
    
    private TextView title;
    
    private int titleResId;
    
    private ProgressBar proBar;
    
    private ImageView ivTopback;
    
    private ImageView ivTopRight;
    
    private View devideLine;
    
    private RequestQueue mRequestQueue = null;
    
    private String token;
    
    private String clientId;
    
    private String mac;
    
    /**
     * Rebuilt by dealDate with one entry per device that passes the filters. getOnlineDeviceResult
     * reports its size as the connected count.
     */
    private List<MonitoringFlowInfo> dataList;
    
    private StudyGraphView studyGraph;
    
    private MyHorizontalScrollView studyGraphLayout;
    
    private TextView showDate;
    
    private TextView tvConnectedNumber;
    
    private String familyID;
    
    private ImageView nextdataImv;
    
    private ImageView lastdateImv;
    
    /**
     * This field is static, so the chosen day is shared by every instance; onCreate resets it to
     * today. The arrow buttons keep it between -2 and 0.
     */
    private static int dataOffset = 0;
    
    /**
     * Downstream values for the chosen day, formatted to two decimals, one per five-minute slot in
     * the order of the History array.
     */
    private String[] dataDown;
    
    /**
     * Graph points for the chart. initView seeds 289 zero points and getSleepResultCommon replaces
     * them with exactly 289 real or -1 points.
     */
    private List<StudyGraphItem> downstreamGreen;
    
    /**
     * External access points, filled either from the cache in dealDataFromCache or by parsing in
     * getAPInfoResult. dealDate uses it to relabel AP devices and to hide devices behind an AP on
     * the ont screen.
     */
    private List<APInfo> extapMacList = new ArrayList<APInfo>();
    
    /**
     * Set by the back button and by onDestroy. runnable checks it before each poll and stops
     * rescheduling once it is true.
     */
    private boolean isStop = false;
    
    /**
     * MAC filter for dealDate, set from the intent and turned into "" when absent. An empty value
     * lets every device through.
     */
    private String apMAC;
    
    private String sn;
    
    
    /**
     * Devices in display order. Click positions index into it, which works because initListData
     * builds listDeviceItems from it in the same order.
     */
    private List<DeviceInfo> showListDeviceList = new ArrayList<DeviceInfo>();
    
    /**
     * Adapter rows, one per entry of showListDeviceList with item type 3. getTrafficResult updates
     * their devices' speeds in place.
     */
    private List<DeviceItem> listDeviceItems = new ArrayList<DeviceItem>();
    
    List<Map<String, String>> deviceInfolist = new ArrayList<Map<String, String>>();
    
    /**
     * Read once, when the activity instance is constructed.
     */
    String phoneMac = BaseSharedPreferences.getString("phoneMac");
    
    /**
     * Count the caller already showed. When the new count differs, a RESULT_OK intent carries
     * DEVICE_NUM back.
     */
    private String preConnectedNumberText;
    
    /**
     * One of "ap", "ont" or "dongle" as read from the intent. It picks the title, which queries
     * initData starts, and which filtering branch dealDate takes.
     */
    private String type;
    
    private List<DeviceInfo> smartDeviceList = new ArrayList<>();
    
    /**
     * Set once the smart-device reply arrives. On the ont screen, dealDate shows nothing until
     * this and queryNetDevFinishFlag are both true.
     */
    private boolean querySmartDevFinishFlag = false;
    
    /**
     * Set when the cache reports success, failure or a server error. It is half of the ont gate in
     * dealDate.
     */
    private boolean queryNetDevFinishFlag = false;
    
    /**
     * Handed to getStaTraffic as lastTraffic. The engine path forwards it, and the HTTP path only
     * reuses it for retries.
     */
    private String trafficList;

	/**
	 * Created in onCreate before the engine, because the engine constructor takes it. It also
	 * carries runnable.
	 */
	private BaseHandler<BaseHandler.BaseHandlerCallBack> mHandler;

	/**
	 * Created only when both Util.isBelarusVersion and Util.isNear return true. While it is
	 * non-null, each fetch method sends a simpleControlONT command instead of an HTTP request.
	 */
	private OntNearEndControlEngine engine;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monitoring_of_flow);
        // 设置标题栏
        Intent intent = getIntent();
        if (intent != null)
        {
            // Missing extras become "" so later equals calls on apMAC, sn and
            // preConnectedNumberText cannot throw.
            apMAC = intent.getStringExtra("apMAC") == null ? "" : intent.getStringExtra("apMAC");
            sn = intent.getStringExtra("sn") == null ? "" : intent.getStringExtra("sn");
            preConnectedNumberText =
                    intent.getStringExtra("preConnectedNumberText") == null ? "" : intent.getStringExtra("preConnectedNumberText");
            type = intent.getStringExtra("type");
            // If type matches none of the three values, titleResId keeps its default of zero.
            if ("ap".equals(type))
            {
                titleResId = R.string.apAttachDevice;
            }
            else if ("ont".equals(type))
            {
                titleResId = R.string.connected_device_list;
            }
            else if ("dongle".equals(type))
            {
                titleResId = R.string.connected_device_list;
            }
        }
    	// Built before the engine, since OntNearEndControlEngine receives this handler.
    	mHandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
		if(Util.isBelarusVersion(this)&&Util.isNear(this))
			engine = new OntNearEndControlEngine(this, mHandler);
		mRequestQueue = HttpClient.getInstance().getRequestQueue();
        dataList = new ArrayList<MonitoringFlowInfo>();
        // dataOffset is static and may still hold the last screen's day, so each new screen starts
        // back on today.
        dataOffset = 0;
        initView();
        initListener();
        // Starts a traffic poll right away. Posting runnable then begins the repeating ten-second
        // loop.
        getStaTraffic(getTrafficList());
        // 启动定时器
        mHandler.post(runnable);
    }
    
    /**
     * 初始化数据
     */
    private void initData()
    {
        // Both lists are cleared so a resume rebuilds the rows from new replies instead of adding
        // to the old ones.
        listDeviceItems.clear();
        showListDeviceList.clear();
        startLoad(R.id.flowtable_topDefault, null);
        initBaseInfo();
        // The dongle screen only queries smart devices. The ap and ont screens also refresh the
        // attached-device cache, and ont queries smart devices too.
        if ("dongle".equals(type))
        {
            getSmartDevice();
        }
        else
        {
            if ("ont".equals(type))
            {
                // The flag is reset before the query so dealDate's ont gate waits for this round's
                // reply, not an earlier one.
                querySmartDevFinishFlag = false;
                getSmartDevice();
            }
            // Cleared before the cache refresh, then set again by either cache listener.
            queryNetDevFinishFlag = false;
            getDeviceInfo();
        }
    }
    
    /**
     * Gets the shared AttachDeviceCache, registers this screen's listeners and starts a refresh.
     * The result arrives in MyOnRefreshDataListener or MyOnServerErrorListener.
     */
    private void getDeviceInfo()
    {
        cache = AttachDeviceCache.getInstace();
        cache.setContext(this.getApplicationContext())
                .setOnServerErrorListener(onServerErrorListener)
                .addOnRefreshDataListener(onRefreshDataListener)
                .refreshData();
    }
    
    /**
     * 设置监听
     */
    private void initListener()
    {
        // Setting isStop before finish stops runnable from posting another poll while the activity
        // closes.
        ivTopback.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                isStop = true;
                finish();
            }
        });
        
        lastdateImv.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Goes back one day. refreshData hides this arrow at -2, so the offset cannot go
                // lower by clicking.
                dataOffset = dataOffset - 1;
                refreshData();
            }
        });
        
        nextdataImv.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Goes forward one day. refreshData hides this arrow at 0, so the graph never
                // shows a future day.
                dataOffset = dataOffset + 1;
                refreshData();
            }
        });
    }
    
    /**
     * Updates arrow visibility and the date label for dataOffset, clears the graph, then asks for
     * that day's history. For example, offset -1 hides neither arrow and shows the yesterday label
     * before yesterday's date.
     */
    private void refreshData()
    {
        if (dataOffset == 0)
        {
            nextdataImv.setVisibility(View.GONE);
        }
        else
        {
            nextdataImv.setVisibility(View.VISIBLE);
        }
        if (dataOffset == -2)
        {
            lastdateImv.setVisibility(View.GONE);
        }
        else
        {
            lastdateImv.setVisibility(View.VISIBLE);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar now = Calendar.getInstance();
        // A negative offset moves the calendar back that many days, so -2 formats the day before
        // yesterday.
        now.add(Calendar.DATE, dataOffset);
        String dateTime = sdf.format(now.getTime());
        if (dataOffset == -1)
        {
            dateTime = getResources().getString(R.string.yesterday) + dateTime;
        }
        else if (dataOffset == -2)
        {
            dateTime = getResources().getString(R.string.thedaybeforeyesterday) + dateTime;
        }
        else if (dataOffset == 0)
        {
            dateTime = getResources().getString(R.string.today_now) + dateTime;
        }
        showDate.setText(dateTime);
        // Clearing the graph first keeps the old day's curve off screen while the new request is
        // in flight.
        studyGraph.setData(null);
        getPonHistoryTraffic();
    }
    
    /**
     * 初始化界面布局
     */
    private void initView()
    {
        devideLine = (View)findViewById(R.id.devide_line);
        dataListView = (ListView)findViewById(R.id.monitoring_flow_list);
        topDefault = (View)findViewById(R.id.flowtable_topDefault);
        title = (TextView)topDefault.findViewById(R.id.topdefault_centertitle);
        title.setText(titleResId);
        proBar = (ProgressBar)topDefault.findViewById(R.id.top_progressBar);
        ivTopback = (ImageView)topDefault.findViewById(R.id.topdefault_leftbutton);
        showDate = (TextView)findViewById(R.id.show_date);
        tvConnectedNumber = (TextView)findViewById(R.id.tv_connected_number);
        showDate.setText(getResources().getString(R.string.today_now) + Util.getTimeOnlyMd());
        lastdateImv = (ImageView)findViewById(R.id.watchforflow_lastdate_imv);
        nextdataImv = (ImageView)findViewById(R.id.watchforflow_nextdate_imv);
        ivTopRight = (ImageView)topDefault.findViewById(R.id.topdefault_rightbutton);
        ivTopRight.setVisibility(View.GONE);
        studyGraphLayout = (MyHorizontalScrollView)findViewById(R.id.study_graph_layout);
        studyGraph = (StudyGraphView)findViewById(R.id.study_graph);
        downstreamGreen = new ArrayList<StudyGraphItem>();
        // Gives the graph a full day of zero points so it has its complete width before any
        // history arrives.
        for (int i = 0; i < 289; i++)
        {
            downstreamGreen.add(new StudyGraphItem("", 0.0F));
        }
        studyGraph.setData(downstreamGreen);
    }
    
    private void initBaseInfo()
    {
        // Credentials are read again on each initData, so values changed while the screen was
        // paused are picked up on resume.
        token = BaseSharedPreferences.getString("token");
        clientId = BaseSharedPreferences.getString("clientId");
        mac = BaseSharedPreferences.getString("mac");
        familyID = BaseSharedPreferences.getString("familyID");
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloads the device lists every time the screen returns to the foreground, including
        // after a detail page closes.
        initData();
    }
    
    /**
     * 获取PON历史流量
     * 
     */
    private void getPonHistoryTraffic()
    {
        // Builds a GET_PON_HISTORY_TRAFFIC command for the day chosen by dataOffset and sends it
        // through the engine or over HTTP. Either way, a successful reply ends in
        // getSleepResultCommon.
        RestUtil.dataLoading(title, titleResId, proBar, 3);
        JSONObject json = new JSONObject();
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("CmdType", "GET_PON_HISTORY_TRAFFIC");
            obj.put("SequenceId", SecurityUtils.getSequenceId());
            Calendar cld = Calendar.getInstance();
            // Start is the current five-minute slot plus one full day per offset step. At 10:30
            // with offset -1 it is (630/5) + 289 = 126 + 289 = 415.
            obj.put("Start",
                    ((cld.get(Calendar.HOUR_OF_DAY) * 60 + cld.get(Calendar.MINUTE)) / 5)
                            + Math.abs(dataOffset) * ONEDAY_DATA_NUM);
            // Num is 0 for today and 289 for a past day, so a past day asks for a whole day of
            // slots.
            obj.put("Num", dataOffset == 0 ? 0 : ONEDAY_DATA_NUM);
            
            json.put("clientId", clientId);
            json.put("token", token);
            json.put("MAC", mac);
            
            // The inner command travels as a SecurityUtils.encodeBase64 string in Parameter, next
            // to the plain credentials.
            json.put("Parameter", SecurityUtils.encodeBase64(obj.toString()));
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        // The engine receives the bare command JSON, without the clientId, token and MAC wrapper
        // used for HTTP.
        if(Util.isBelarusVersion(this)&& engine != null)
    	{
    		engine.simpleControlONT(obj.toString(), 327);
    	}
    	else
    	{
	        JsonObjectRequest jsonReq =
	            new JsonObjectRequest(Method.GET, RestUtil.getUrl("rest/TransmissionOnt?", json),
	                null, new Response.Listener<JSONObject>()
	                {
	                    
	                    @Override
	                    public void onResponse(JSONObject response)
	                    {
	                        try
	                        {
	                            RestUtil.dataLoading(title, titleResId, proBar, 3);
	                            // An empty reply body counts as a failure and offers a retry of
	                            // the same request.
	                            if (response.length() == 0)
	                            {
	                                loadErrorRetry(new View.OnClickListener()
	                                {
	                                    
	                                    @Override
	                                    public void onClick(View v)
	                                    {
	                                        getPonHistoryTraffic();
	                                    }
	                                }, R.string.getdatafailed);
	                                return;
	                            }
	                            else
	                            {
	                                getSleepResult(response);
	                            }
	                        }
	                        catch (NumberFormatException e)
	                        {
	                            Logger.error(TAG, "", e);
	                        }
	                        catch (Resources.NotFoundException e)
	                        {
	                            Logger.error(TAG, "", e);
	                        }
	                        catch (JSONException e)
	                        {
	                            Logger.error(TAG, "", e);
	                        }
	                        
	                    }
	                }, new Response.ErrorListener()
	                {
	                    
	                    @Override
	                    public void onErrorResponse(VolleyError error)
	                    {
	                        loadErrorRetry(new View.OnClickListener()
	                        {
	                            
	                            @Override
	                            public void onClick(View v)
	                            {
	                                getPonHistoryTraffic();
	                            }
	                        }, R.string.flower_networkerror);
	                        RestUtil.dataLoading(title, titleResId, proBar, 3);
	                    }
	                });
	        jsonReq.setTag(TAG);
	        mRequestQueue.add(jsonReq);
        }
    }
    
    /**
     * Accepts the reply only when errCode is "0" and return_Parameter exists. It then decodes that
     * parameter into JSON for getSleepResultCommon; any other reply shows the error message for
     * the code and offers a retry.
     */
    private void getSleepResult(JSONObject json)
        throws NumberFormatException, Resources.NotFoundException, JSONException
    {
        JSONObject jsonPara;
        if ("0".equals(json.getString("errCode"))
            && json.has("return_Parameter"))
        {
            jsonPara = strToJson(SecurityUtils.decodeBase64(json.getString("return_Parameter")));
            getSleepResultCommon(jsonPara);
        }
        else
        {
            String errCode = RestUtil.getErrorCode(json);
            loadErrorRetry(new View.OnClickListener()
            {
            
                @Override
                public void onClick(View v)
                {
                    getPonHistoryTraffic();
                }
            }, ErrorCode.getErrorMsg(errCode));
        }
    }
    
    /**
     * Turns the History array into 289 graph points when Status is "0". Slots past the returned
     * data get -1, and the graph is then scrolled to the last filled slot.
     */
    private void getSleepResultCommon(JSONObject jsonPara)
        throws JSONException
    {
        if ("0".equals(jsonPara.getString("Status")))
        {
            JSONArray array = jsonPara.optJSONArray("History");
            // Starting with an empty array means a missing History still produces 289 points, all
            // of them -1.
            dataDown = new String[0];
            if (array != null)
            {
                dataDown = new String[array.length()];
                for (int i = 0; i < array.length(); i++)
                {
                    // Each entry must hold at least two slash-separated fields, and the second is
                    // used. An entry "x/1500" becomes 1500/300 = "5.00".
                    String data_down = array.optString(i).split("/")[1];
                    dataDown[i] = doubleToStr(data_down, 300);
                }
                Logger.debug(TAG, "data_down: " + dataDown.length + " ge");
            }
            downstreamGreen = new ArrayList<StudyGraphItem>();
            int dataDownLength = dataDown.length;
            for(int i = 0; i < ONEDAY_DATA_NUM; i++)
            {
                // Every twelfth slot, which is each full hour, carries a label made of the hour
                // number and the hour string. Slot 36 gets "3", for example.
                if (i % 12 == 0)
                {
                    if (i < dataDownLength)
                    {
                        downstreamGreen.add(new StudyGraphItem(i / 12
                            + getResources().getString(R.string.hour), Float.valueOf(dataDown[i])));
                    }
                    else
                    {
                        // -1 marks a slot with no data yet, such as the rest of today after the
                        // current time.
                        downstreamGreen.add(new StudyGraphItem(i / 12
                            + getResources().getString(R.string.hour), -1.0F));
                    }
                }
                else
                {
                    if (i < dataDownLength)
                    {
                        downstreamGreen.add(new StudyGraphItem("", Float.valueOf(dataDown[i])));
                    }
                    else
                    {
                        downstreamGreen.add(new StudyGraphItem("", -1.0F));
                    }
                }
            }
            studyGraph.setData(downstreamGreen);
            // The current index equals the number of returned slots, which points just after the
            // last real value.
            studyGraph.setCurrentIndex(dataDownLength);
            Logger.debug(TAG, "data_downlength=" + dataDownLength + "studyGraph.getWidth()="
                + studyGraph.getWidth());
            Logger.debug(TAG,
                "offset=" + (int)(studyGraph.getWidth() * Float.valueOf(dataDownLength) / Float.valueOf(288.0F)));
            studyGraph.invalidate();
            // Scrolls the horizontal container so the current time is visible without manual
            // scrolling.
            studyGraphLayout.scrollToCurrentTime();
        }
        else
        {
            // A Status other than "0" means the device refused the history query, so the retry
            // prompt uses the PON-history failure text.
            loadErrorRetry(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    getPonHistoryTraffic();
                }
            }, R.string.getponhistoryfailed);
        }
    }
    
    /**
     * Parses str as a base-10 integer, divides it by i as a float and formats the result with two
     * decimals. "1500" with 300 gives "5.00". Non-integer text throws NumberFormatException, which
     * getPonHistoryTraffic's listener catches.
     */
    public static String doubleToStr(String str, int i)
    {
        float floatNum = (float)Integer.parseInt(str, 10) / i;
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(floatNum);
    }
    
    /**
     * Wraps the JSONObject constructor so a malformed string surfaces as JSONException to
     * getSleepResult's caller.
     */
    public JSONObject strToJson(String str)
        throws JSONException
    {
        JSONObject json = new JSONObject(str);
        return json;
    }
    
    /**
     * 获取在线设备列表
     * 
     */
    public void getOnlineDevice()
    {
    	if(Util.isBelarusVersion(this)&& engine != null)
    	{
    		engine.simpleControlONT(null, 313);
    	}
    	else
    	{
	        RestUtil.dataLoading(title, titleResId, proBar, 3);
	        JSONObject json = new JSONObject();
	        try
	        {
	            json.put("token", token);
	            json.put("MAC", mac);
	            json.put("clientId", clientId);
	            // Sends an empty JSON array as a string, so no MAC filter is given in the request.
	            json.put("MACAttachList", new JSONArray().toString());
	            json.put("familyID", familyID);
	        }
	        catch (JSONException e)
	        {
	            Logger.error(TAG, "", e);
	        }
	        JsonObjectRequest jsonReq =
	            new JsonObjectRequest(Method.GET, RestUtil.getUrl("rest/getOntLanNetInfoName?", json),
	                null, new Response.Listener<JSONObject>()
	                {
	                    
	                    @Override
	                    public void onResponse(JSONObject response)
	                    {
	                        RestUtil.dataLoading(title, titleResId, proBar, 3);
	                        // An empty body shows a retry that calls this method again.
	                        if (response.length() == 0)
	                        {
	                            loadErrorRetry(new View.OnClickListener()
	                            {
	                                
	                                @Override
	                                public void onClick(View v)
	                                {
	                                    getOnlineDevice();
	                                }
	                            }, R.string.getonlinedevicefailed);
	                            Logger.debug(TAG, "online-----{}");
	                        }
	                        else
	                        {
	                            String errcode = RestUtil.getErrorCode(response);
	                            // Only errCode "0" is processed. Any other code just ends the
	                            // request after the loading state is updated.
	                            if ("0".equals(errcode))
	                            {
	                                try
	                                {
	                                    JSONObject json =
	                                        new JSONObject(SecurityUtils.decodeBase64(JsonUtil.getParameter(response,
	                                            "return_Parameter")));
	                                    getOnlineDeviceResult(json);
	                                }
	                                catch (JSONException e)
	                                {
	                                    Logger.error(TAG, "", e);
	                                }
	                            }
	                        }
	                    }
	                }, new Response.ErrorListener()
	                {
	                    
	                    @Override
	                    public void onErrorResponse(VolleyError error)
	                    {
	                        loadErrorRetry(new View.OnClickListener()
	                        {
	                            
	                            @Override
	                            public void onClick(View v)
	                            {
	                                getOnlineDevice();
	                            }
	                        }, R.string.networkerror);
	                        RestUtil.dataLoading(title, titleResId, proBar, 3);
	                    }
	                });
	        jsonReq.setTag(TAG);
	        mRequestQueue.add(jsonReq);
    	}
    }
    
    /**
     * When Status is "0", parses the device list and passes it to dealDate with ifCover true. It
     * then rebinds the adapter, reports the count, and installs its own click handler that
     * replaces the one set by dealDate.
     */
    private void getOnlineDeviceResult(JSONObject response)
    {
        if ("0".equals(response.optString("Status")))
        {
            loadSucceed();
            String deviceResponse = "";
            List<DeviceInfo> list;
            // The engine reply keeps devices under "Info" and needs the ONT-specific parser; the
            // HTTP reply uses "deviceList".
            if(Util.isBelarusVersion(this)&&engine != null)
            {
            	deviceResponse = JsonUtil.getParameter(response, "Info");
            	list = RestUtil.getDevicesListByONT(deviceResponse);
            }
            else
            {
            	deviceResponse = JsonUtil.getParameter(response, "deviceList");
            	list = RestUtil.getDevicesList(deviceResponse);
            }
            // ifCover true clears showListDeviceList first, so this reply fully replaces the shown
            // devices rather than merging.
            dealDate(list, true);

            // The count here comes from dataList, meaning devices that passed dealDate's filters.
            String connectedNumberText = String.valueOf(dataList.size());
            if (!preConnectedNumberText.equals(connectedNumberText))
            {
                Intent intent = new Intent();
                intent.putExtra("DEVICE_NUM", String.valueOf(dataList.size()));
                setResult(RESULT_OK, intent);
            }
            // Shows the count as "(n/n)", with the same number on both sides, e.g. "(4/4)".
            tvConnectedNumber.setText("(" + connectedNumberText + "/" + connectedNumberText + ")");
            flowAdapter = new DeviceExpandAdapter(getApplicationContext(), listDeviceItems);
            dataListView.setAdapter(flowAdapter);
            devideLine.setVisibility(flowAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
            loadSucceed();
            setFlowAdapter(flowAdapter);
            final List<DeviceInfo> devList = list;
            // devList is captured so the detail page receives the whole unfiltered list from this
            // reply.
            dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Positions match showListDeviceList because the adapter rows were built from
                    // it in order. Offline devices are ignored.
                    DeviceInfo devInfo = (DeviceInfo)showListDeviceList.get(position);
                    if (devInfo == null )
                    {
                        return;
                    }
                    if (devInfo.isOnline())
                    {
                    	Logger.error(TAG, "devInfo.isSmart():"+devInfo.isSmart());
                        if (!devInfo.isSmart())
                        {
                            Intent paramIntent =
                                new Intent(MonitoringFlowActivity.this, DeviceDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(DEVICE_INFO, devInfo);
                            bundle.putSerializable("all_dev", (Serializable)devList);
                            bundle.putSerializable("apMAC", apMAC);
                            paramIntent.putExtras(bundle);
                            startActivityForResult(paramIntent, REQUESTCODE);
                        }
                        else
                        {
                            // A smart device opens only when it has both a serial number and a
                            // room name; otherwise the tap does nothing.
                            if (!Util.isEmpty(devInfo.getSn())
                                && !Util.isEmpty(devInfo.getRoomName()))
                            {
                                // isSsid is true only when the connect interface text contains
                                // "SSID".
                                boolean isSsid =
                                    StringUtils.isEmpty(devInfo.getConnectInterface())
                                        || !devInfo.getConnectInterface().contains("SSID") ? false
                                        : true;
                                SmartUtil su = new SmartUtil(false, isSsid);
                                su.openSmartDeviceInfoBySn(MonitoringFlowActivity.this,
                                    devInfo.getSn());
                            }
                        }
                    }
                }
            });
        }
        else
        {
            loadErrorRetry(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    getOnlineDevice();
                }
            }, R.string.networkerror);
            Logger.debug(TAG, "ERROR_---ONLINe");
        }
    }
    
    /**
     * 获取流量信息列表
     * 
     * @param lastTraffic
     */
    private void getStaTraffic(String lastTraffic)
    {
    	if(Util.isBelarusVersion(this)&& engine != null)
    	{
    		engine.simpleControlONT(lastTraffic, 310);
    	}
    	else
    	{
	        JSONObject json = new JSONObject();
	        JSONObject obj = new JSONObject();
	        try
	        {
	            obj.put("CmdType", "GET_STA_TRAFFIC");
	            obj.put("SequenceId", SecurityUtils.getSequenceId());
	            // An empty MAC array is sent, so no specific devices are named in the request.
	            obj.put("MAC", new JSONArray());
	            json.put("clientId", clientId);
	            json.put("token", token);
	            json.put("MAC", mac);
	            json.put("Parameter", SecurityUtils.encodeBase64(obj.toString()));
	        }
	        catch (JSONException e)
	        {
	            Logger.error(TAG, "", e);
	        }
	        
	        JsonObjectRequest jsonReq =
	            new JsonObjectRequest(Method.GET, RestUtil.getUrl("rest/TransmissionOnt?", json),
	                null, new Response.Listener<JSONObject>()
	                {
	                
	                    @Override
	                    public void onResponse(JSONObject response)
	                    {
	                        try
	                        {
	                            RestUtil.dataLoading(title, titleResId, proBar, 3);
	                            JSONObject json;
	                            // Replies without errCode, or with a code other than "0", are
	                            // dropped without a message. Only network errors show a retry.
	                            if (response.has("errCode")
	                                && "0".equals(response.getString("errCode")))
	                            {
	                                json =
	                                    new JSONObject(SecurityUtils.decodeBase64(JsonUtil.getParameter(
	                                        response, "return_Parameter")));
	                                getTrafficResult(json);
	                            }
	                        }
	                        catch (NumberFormatException e)
	                        {
	                            Logger.error(TAG, "", e);
	                        }
	                        catch (JSONException e)
	                        {
	                            Logger.error(TAG, "", e);
	                        }
	                    
	                    }
	                }, new Response.ErrorListener()
	                {
	                
	                    @Override
	                    public void onErrorResponse(VolleyError error)
	                    {
	                        RestUtil.dataLoading(title, titleResId, proBar, 3);
	                        loadErrorRetry(new View.OnClickListener()
	                        {
	                            
	                            @Override
	                            public void onClick(View v)
	                            {
	                                // The retry reuses the same lastTraffic value that the failed
	                                // call received.
	                                getStaTraffic(lastTraffic);
	                            }
	                        }, R.string.networkerror);
	                    }
	                });
	        jsonReq.setTag(TAG);
	        mRequestQueue.add(jsonReq);
    	}
    }
    
    /**
     * Parses TrafficList entries of the form "mac:x:downBytes", joined by "/". For each listed
     * device it sets the download speed from the change since the last sample. The adapter is then
     * told to redraw.
     */
    private void getTrafficResult(JSONObject json)
    {
        String trafficList = JsonUtil.getParameter(json, "TrafficList");
        // A missing list or the literal text "null" skips parsing but still refreshes the adapter
        // below.
        if (!Util.isEmpty(trafficList) && !"null".equals(trafficList))
        {
            String[] arrInfo = trafficList.split("/");
            for (int i = 0; i < arrInfo.length; i++)
            {
                String[] netInfo = arrInfo[i].split(":");
                // Entries with fewer than three colon-separated fields are skipped. Field 0 is the
                // MAC and field 2 the downstream byte counter.
                if (netInfo.length >= 3)
                {
                    String mac = netInfo[0];
                    String downByte = netInfo[2];
                    for (int k = 0, len = listDeviceItems.size(); k < len; k++)
                    {
                        DeviceItem mfi = listDeviceItems.get(k);
                        DeviceInfo dev = mfi.getDevice();
                        // The MAC comparison ignores case, so "aa:bb..." matches "AA:BB...".
                        if (dev != null && dev.getMAC().equalsIgnoreCase(mac))
                        {
                            double downBytes = Double.parseDouble(downByte);
                            double lastDownBytes = dev.getLastDownSpeed();
                            // Without an earlier sample no rate can be computed, so the first poll
                            // always shows zero.
                            if (lastDownBytes == 0)
                            {
                                dev.setDownSpeed(0.0);
                            }
                            else
                            {
                            	// The byte difference is divided by the ten-second poll interval.
                            	// From 50000 to 60000 bytes gives 10000/10 = 1000 per second; abs
                            	// keeps a counter reset from showing a negative speed.
                            	double downK = (Math.abs(downBytes - lastDownBytes)) / 10.0 ;
                                dev.setDownSpeed(downK);
                            }
                            // The raw counter is stored so the next poll ten seconds later can
                            // take the difference.
                            dev.setLastDownSpeed(downBytes);
                        }
                    }
                }
            }
        }
        // Nothing is redrawn until an adapter exists, which happens after the first successful
        // dealDate.
        if (dataListView != null && getFlowAdapter() != null)
        {
            getFlowAdapter().notifyDataSetChanged();
            loadSucceed();
        }
    }
    
    /**
     * Filters and names devices, merges them into showListDeviceList (replacing it when ifCover is
     * true, merging by MAC otherwise), then rebuilds the adapter rows and click handling. On the
     * ont screen it returns early until both device queries have finished.
     */
    private void dealDate(List<DeviceInfo> devList, boolean ifCover)
    {
        dataList.clear();
        if (ifCover)
        {
            showListDeviceList.clear();
        }
        if (!"dongle".equals(type))
        {
            DeviceInfo dev;
            for (int i = 0; i < devList.size(); i++)
            {
                dev = devList.get(i);
                String deviceMac = dev.getMAC();
                String deviceApMac = dev.getApMac();
                String speedupState = dev.getSpeedupState();
                String hardType = dev.getPrimaryHardwareType();
                // Keeps only devices under the requested AP. An empty apMAC lets every device
                // through.
                if (deviceApMac.equals(apMAC) || StringUtils.isEmpty(apMAC))
                {
                    String deviceName = dev.getName();
                    int wifi = 0;
                    try
                    {
                        // A missing or non-numeric power level is logged and left at 0, which
                        // later selects device image type 0.
                        wifi = Integer.parseInt(dev.getPowerLevel());
                    }
                    catch (NumberFormatException e)
                    {
                        Logger.error(TAG,"NumberFormatException",e);
                    }
                    
                    // An unnamed device gets the vendor name from PhoneUtil plus the formatted MAC
                    // with its first nine characters dropped. If no vendor is found, it gets the
                    // whole formatted MAC.
                    if (deviceName.isEmpty() || "null".equals(deviceName))
                    {
                        String oui = PhoneUtil.get(dev.getOui());
                        if (oui == null)
                        {
                            deviceName = Util.formatMac(deviceMac);
                        }
                        else
                        {
                            deviceName = oui + " " + (Util.formatMac(deviceMac)).substring(9);
                        }
                    }
                    else
                    {
                        // A named device with a model shows as "name(model)".
                        if (!StringUtils.isEmpty(dev.getModel()))
                        {
                            deviceName = deviceName + "(" + dev.getModel() + ")";
                        }
                    }
                    
                    MonitoringFlowInfo flowInfo = new MonitoringFlowInfo();
                    flowInfo.setDevMac(deviceMac);
                    flowInfo.setDevName(deviceName);
                    flowInfo.setSpeedupState(speedupState);
                    flowInfo.setPrimaryHardType(hardType);
                    if (wifi > -69)
                    {
                        flowInfo.setWifiSignalType(0);
                    }
                    
                    if (wifi > -75 && wifi <= -69)
                    {
                        flowInfo.setWifiSignalType(0);
                    }
                    
                    if (wifi <= -75)
                    {
                        flowInfo.setWifiSignalType(0);
                    }
                    
                    // Image type 0 is chosen only when the power level is exactly 0, which
                    // includes an unparsable level.
                    if (wifi == 0)
                    {
                        flowInfo.setDevImgType(0);
                    }
                    else
                    {
                        flowInfo.setDevImgType(1);
                    }
                    
                    // Scans the external APs once per device. A match can hide the device or turn
                    // it into an AP row.
                    boolean isContinue = false;
                    for (APInfo apInfo : extapMacList)
                    {
                        // On the ont screen, a device attached through a listed external AP is
                        // left out here, because it belongs to that AP's own list.
                        if ("ont".equals(type) && !StringUtils.isEmpty(deviceApMac)
                            && deviceApMac.equalsIgnoreCase(apInfo.getApMac()))
                        {
                            isContinue = true;
                            break;
                        }
                        // A device whose own MAC is an external AP becomes an AP row, with the
                        // AP's device type as its model.
                        if (apInfo.getApMac().equalsIgnoreCase(deviceMac))
                        {
                            flowInfo.setPrimaryHardType("AP");
                            dev.setModel(apInfo.getDeviceType());
                            dev.setType("AP");
                            // The name is replaced only when it is still the bare formatted MAC,
                            // so a user-given name is kept. The result is "type(MAC)".
                            if (Util.formatMac(deviceMac).equalsIgnoreCase(flowInfo.getDevName()))
                            {
                                String apName =
                                    apInfo.getDeviceType() + "(" + flowInfo.getDevName() + ")";
                                apInfo.setName(apName);
                                flowInfo.setDevName(apName);
                                dev.setName(apName);
                            }
                            break;
                        }
                    }
                    if (isContinue)
                    {
                        continue;
                    }
                    
                    dataList.add(flowInfo);
                    // Merging happens only when ifCover is false and the shown list is not empty.
                    // A device with an empty MAC is always appended.
                    if (!ifCover && !showListDeviceList.isEmpty()
                        && !StringUtils.isEmpty(deviceMac))
                    {
                        int count = -1;
                        for (int j = 0; j < showListDeviceList.size(); j++)
                        {
                            if (deviceMac.equals(showListDeviceList.get(j).getMAC()))
                            {
                                count = j;
                                break;
                            }
                        }
                        if (count >= 0)
                        {
                            DeviceInfo tempDevice = showListDeviceList.get(count);
                            if (!StringUtils.isEmpty(tempDevice.getSn()))
                            {
                                // Keeps a serial number already known for this MAC when the new
                                // entry lacks one, so smart-device identity survives a refresh
                                // from the cache.
                                dev.setSn(tempDevice.getSn());
                            }
                            // Replacing at the same index keeps the display order stable across
                            // refreshes.
                            showListDeviceList.remove(count);
                            showListDeviceList.add(count, dev);
                        }
                        else
                        {
                            showListDeviceList.add(dev);
                        }
                        
                    }
                    else
                    {
                        showListDeviceList.add(dev);
                    }
                }
            }
            // 网络拓扑只有等netdevice和smartdevice都返回的时候才能显示列表
            if ("ont".equals(type))
            {
                // The ont topology list is built only after both the network-device and
                // smart-device replies have arrived; the first of the two returns here.
                if (!queryNetDevFinishFlag || !querySmartDevFinishFlag)
                {
                    return;
                }
            }
        }
        else
        {
            // The dongle screen shows every smart device as given, with no AP filter, naming or
            // merging.
            showListDeviceList.addAll(devList);
        }
        // The reported count here is the shown list's size, after merging.
        String connectedNumberText = String.valueOf(showListDeviceList.size());
        if (!preConnectedNumberText.equals(connectedNumberText))
        {
            Intent intent = new Intent();
            intent.putExtra("DEVICE_NUM", String.valueOf(showListDeviceList.size()));
            setResult(RESULT_OK, intent);
        }
        tvConnectedNumber.setText("(" + connectedNumberText + "/" + connectedNumberText + ")");
        // initListData appends rows; initData and dealDataFromCache clear listDeviceItems
        // beforehand.
        initListData();
        flowAdapter = new DeviceExpandAdapter(getApplicationContext(), listDeviceItems);
        dataListView.setAdapter(flowAdapter);
        devideLine.setVisibility(flowAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
        loadSucceed();
        setFlowAdapter(flowAdapter);
        // Positions index showListDeviceList, which listDeviceItems mirrors. Offline devices do
        // nothing when tapped.
        dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                DeviceInfo devInfo = showListDeviceList.get(position);
                if (devInfo == null)
                {
                    return;
                }
                if (devInfo.isOnline())
                {
                    // On the dongle screen, a device without a room gets a hint toast. A device
                    // with a room opens its smart-device page by serial number.
                    if ("dongle".equals(type))
                    {
                        SmartUtil su = new SmartUtil(false);
                        if (StringUtils.isEmpty(devInfo.getRoomName()))// dongle下的普通设备还未关联到房间
                        {
                            ToastUtil.show(getApplicationContext(),
                                R.string.dongle_pre_device_click_tip);
                        }
                        else
                        {
                            su.openSmartDeviceInfoBySn(MonitoringFlowActivity.this, devInfo.getSn());
                        }
                    }
                    else
                    {
                        // 有Sn表示是已联网的智能设备
                        if (StringUtils.isEmpty(devInfo.getSn()))
                        {
                            // An AP row opens the AP detail page for the matching external AP. The
                            // handler returns in every case, so an AP row never opens the plain
                            // device page.
                            if ("AP".equals(devInfo.getType()))
                            {
                                APInfo info = null;
                                for (APInfo apInfo : extapMacList)
                                {
                                    if (apInfo.getApMac().equalsIgnoreCase(devInfo.getMAC()))
                                    {
                                        info = apInfo;
                                        break;
                                    }
                                }
                                
                                if (info != null)
                                {
                                    // Marks the APInfo as not a dongle before the detail page is
                                    // opened.
                                    info.setIsDongle(0);
                                    Intent apIntent =
                                        new Intent(MonitoringFlowActivity.this,
                                            DongleAndApDetailActivity.class);
                                    apIntent.putExtra("info", info);
                                    startActivity(apIntent);
                                }
                                return;
                            }
                            // A device without a serial number opens DeviceDetailActivity. It
                            // receives the device, the full list given to this dealDate call and
                            // the AP filter.
                            Intent paramIntent =
                                new Intent(MonitoringFlowActivity.this, DeviceDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(DEVICE_INFO, devInfo);
                            bundle.putSerializable("all_dev", (Serializable)devList);
                            bundle.putSerializable("apMAC", apMAC);
                            paramIntent.putExtras(bundle);
                            startActivityForResult(paramIntent, REQUESTCODE);
                        }
                        else
                        {
                            // isSSID is true only when the connect interface text contains "SSID".
                            boolean isSSID =
                                !StringUtils.isEmpty(devInfo.getConnectInterface())
                                    && devInfo.getConnectInterface().contains("SSID") ? true
                                    : false;
                            SmartUtil su = new SmartUtil(false, isSSID);
                            if (StringUtils.isEmpty(devInfo.getRoomName()))// dongle下的普通设备还未关联到房间
                            {
                                //先判断dongleType是不是空的，不是空的，就认为是光猫下的dongle，跳到dongle界面
                                if (!Util.isEmpty(devInfo.getDongleType())) {
                                    APInfo apInfo = new APInfo();
                                    String sn = devInfo.getSn();
                                    OntUtil ou = new OntUtil();
                                    apInfo.setName(Util.isEmpty(devInfo.getName())? ou.changeName(devInfo):devInfo.getName());
                                    JSONArray devArr = new JSONArray();
                                    try {
                                        devArr = new JSONArray(SmartHomeCacheManager.getSmartDeviceCatche());
                                    } catch (JSONException e) {
                                        Logger.error(TAG,"dongle info has json err");
                                    }
                                    // The device count is taken from the smart-device JSON that
                                    // getSmartDevice cached. If the cache does not parse, an empty
                                    // array is used and the count is 0.
                                    apInfo.setDeviceNum(su.parseSmartData(devArr, 1, sn).size());
                                    apInfo.setDeviceStatus(devInfo.isOnline() ? "online":"offline");
                                    apInfo.setCurrentChannel(devInfo.getWorkChannel());
                                    apInfo.setManufacturerOUI(devInfo.getVendor());
                                    apInfo.setDeviceType(devInfo.getModel());
                                    apInfo.setSerialNumber(sn);
                                    apInfo.setRoomName(devInfo.getRoomName());
                                    apInfo.setHardwareVersion(devInfo.getPluginVersion());
                                    apInfo.setIsDongle(1);
                                    Intent intent = new Intent(MonitoringFlowActivity.this, DongleAndApDetailActivity.class);
                                    intent.putExtra("info", apInfo);
                                    startActivity(intent);
                                }
                                else {
                                    ToastUtil.show(getApplicationContext(),
                                            R.string.dongle_pre_device_click_tip);
                                }
                            }else {
                                su.openSmartDeviceInfoBySn(MonitoringFlowActivity.this, devInfo.getSn());
                            }
                        }
                    }
                    
                }
            }
        });
    }
    
    /**
     * Stops the polling loop and detaches this screen's listeners from the shared cache, so the
     * cache keeps no reference to the closed activity.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        isStop = true;
        // isStop alone would only stop a later reschedule. Removing the callback also drops a run
        // already queued.
        mHandler.removeCallbacks(runnable);
        // cache stays null until getDeviceInfo has run once, so it must be checked here.
        if (cache != null)
        {
            cache.removeOnRefreshDataListener(onRefreshDataListener);
            cache.deleteNullListener();
        }
        onRefreshDataListener = null;
        onServerErrorListener = null;
    }
    
    /**
     * 定时获取流量
     */
    private Runnable runnable = new Runnable()
    {
        // Polls traffic, then reposts itself ten seconds later. The ten seconds matches the
        // divisor in getTrafficResult. The loop ends once isStop is true or onDestroy removes the
        // callback.
        public void run()
        {
            if (!isStop)
            {
                getStaTraffic(getTrafficList());
                mHandler.postDelayed(this, 10000L);
            }
        }
    };
    
    /**
     * Singleton cache assigned in getDeviceInfo and shared with other screens. Its listeners are
     * removed in onDestroy.
     */
    private AttachDeviceCache cache;
    
    /**
     * Created with the activity, and set to null in onDestroy after it has been unregistered.
     */
    private AttachDeviceCache.OnRefreshDataListener onRefreshDataListener = new MyOnRefreshDataListener();
    
    private AttachDeviceCache.OnServerErrorListener onServerErrorListener = new MyOnServerErrorListener();
    
    /**
     * @return 返回 trafficList
     */
    private String getTrafficList()
    {
        return trafficList;
    }
    
    /**
     * 返回 flowAdapter
     * 
     * @return flowAdapter
     */
    private DeviceExpandAdapter getFlowAdapter()
    {
        return flowAdapter;
    }
    
    /**
     * 设置 flowAdapter
     * 
     * @param flowAdapter
     */
    private void setFlowAdapter(DeviceExpandAdapter flowAdapter)
    {
        this.flowAdapter = flowAdapter;
    }
    
    /**
     * 获取外接AP信息
     * 
     */
    private void getExtApInfo()
    {
    	if(Util.isBelarusVersion(this)&& engine != null)
    	{
    		engine.simpleControlONT(null, 308);
    	}
    	else
    	{
	        JSONObject obj = new JSONObject();
	        JSONObject jsonObject = new JSONObject();
	        try
	        {
	            obj.put("CmdType", "GET_EXTAP_INFO");
	            obj.put("SequenceId", SecurityUtils.getSequenceId());
	            // Credentials are read from preferences here, not from the fields that
	            // initBaseInfo fills.
	            jsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
	            jsonObject.put("token", BaseSharedPreferences.getString("token"));
	            jsonObject.put("MAC", BaseSharedPreferences.getString("mac"));
	            String info = SecurityUtils.encodeBase64(obj.toString());
	            jsonObject.put("Parameter", info);
	        }
	        catch (JSONException e)
	        {
	            Logger.debug(TAG, "", e);
	        }
	        JsonObjectRequest jsonReq =
	            new JsonObjectRequest(Method.GET,
	                RestUtil.getUrl("rest/TransmissionOnt?", jsonObject), null,
	                new Response.Listener<JSONObject>()
	                {
	                    
	                    @Override
	                    public void onResponse(JSONObject response)
	                    {
	                        // The old AP list is cleared before every reply is checked, so a
	                        // failed reply leaves extapMacList empty.
	                        extapMacList.clear();
	                        String resultStr;
	                        try
	                        {
	                            if (response.length() != 0
	                                && "0".equals(response.getString("errCode"))
	                                && response.has("return_Parameter"))
	                            {
	                                resultStr =
	                                    SecurityUtils.decodeBase64(response.getString("return_Parameter"));
	                                getAPInfoResult(resultStr);
	                            }
	                            else
	                            {
	                                loadErrorRetry(new View.OnClickListener()
	                                {
	                                    
	                                    @Override
	                                    public void onClick(View v)
	                                    {
	                                        getExtApInfo();
	                                    }
	                                }, R.string.getdatafailed);
	                                return;
	                            }
	                        }
	                        catch (JSONException e)
	                        {
	                            Logger.error(TAG, "", e);
	                        }
	                    
	                    }
	                }, new Response.ErrorListener()
	                {
	                    
	                    @Override
	                    public void onErrorResponse(VolleyError error)
	                    {
	                        loadErrorRetry(new View.OnClickListener()
	                        {
	                            
	                            @Override
	                            public void onClick(View v)
	                            {
	                                getExtApInfo();
	                            }
	                        }, R.string.networkerror);
	                    }
	                });
	        jsonReq.setTag(TAG);
	        mRequestQueue.add(jsonReq);
    	}
    }
    
    /**
     * Parses ExternAPList as "/"-separated APs, each with twelve ":"-separated fields in a fixed
     * order. It names each AP from its type and MAC and adds it to extapMacList. A Status other
     * than "0" shows a retry.
     */
    private void getAPInfoResult(String resultStr)
        throws JSONException
    {
    
        JSONObject jsonParameter = new JSONObject(resultStr);
        if ("0".equals(jsonParameter.optString("Status")))
        {
            // A Num of "0" means no APs, so nothing is parsed.
            if (!"0".equals(jsonParameter.optString("Num")))
            {
                String externAPListStr = RestUtil.getResultInfo(jsonParameter, "ExternAPList");
                if (!externAPListStr.isEmpty())
                {
                    String[] apList = externAPListStr.split("/");
                    for (String ap : apList)
                    {
                        int index = 0;
                        if (!StringUtils.isEmpty(ap))
                        {
                            // Each non-empty entry needs at least twelve fields; they are read in
                            // order by the incrementing index.
                            String[] apData = ap.split(":");
                            APInfo apInfo = new APInfo();
                            apInfo.setUuid(apData[index++]);
                            apInfo.setDeviceType(apData[index++]);
                            apInfo.setManufacturerOUI(apData[index++]);
                            apInfo.setSerialNumber(apData[index++]);
                            apInfo.setHardwareVersion(apData[index++]);
                            apInfo.setSoftwareVersion(apData[index++]);
                            apInfo.setDeviceStatus(apData[index++]);
                            apInfo.setUpTime(apData[index++]);
                            apInfo.setSignalIntensity(apData[index++]);
                            apInfo.setCurrentChannel(apData[index++]);
                            apInfo.setApMac(apData[index++]);
                            apInfo.setApType(apData[index++]);
                            String mac = apInfo.getApMac();
                            // The name is the device type plus the formatted, upper-cased MAC from
                            // character nine on. A type "T" with "AA:BB:CC:DD:EE:FF" gives
                            // "T-DD:EE:FF".
                            mac = Util.formatMac(mac.toUpperCase(Locale.getDefault()));
                            String name =
                                apInfo.getDeviceType() + "-" + mac.substring(9, mac.length());
                            apInfo.setName(name);
                            extapMacList.add(apInfo);
                            Logger.debug(TAG, "extapMacList.size() = " + extapMacList.size());
                        }
                    }
                }
            }
        }
        else
        {
            loadErrorRetry(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    getExtApInfo();
                }
            }, R.string.networkerror);
        }
    }
    
    /**
     * Receives the cache refresh result. On success the cached APs and online devices are fed to
     * dealDate; on failure a message is chosen and a retry of getDeviceInfo is offered.
     */
    private class MyOnRefreshDataListener implements AttachDeviceCache.OnRefreshDataListener
    {
        
        @Override
        public void onRefreshData(boolean succeed, String errorCode, VolleyError error)
        {
        	// Set before anything else so that the ont gate in dealDate can open even when the
        	// smart-device reply came first.
        	queryNetDevFinishFlag = true;
            if (succeed)
            {
                dealDataFromCache();
            }
            else
            {
                // With no code and no exception the generic failure text is used. An exception
                // alone means a network error, and a code maps through ErrorCode.
                if (errorCode == null && error == null)
                {
                    loadErrorRetry(getString(R.string.getdatafailed));
                }
                else if (errorCode == null)
                {
                	loadErrorRetry(getString(R.string.networkerror));
                }
                else
                {
                	loadErrorRetry(ErrorCode.getErrorMsg(errorCode));
                }
            }
        }
        
    }
    
    /**
     * On a server error the network query counts as finished, and the external AP list is fetched
     * directly with getExtApInfo.
     */
    private class MyOnServerErrorListener implements AttachDeviceCache.OnServerErrorListener
    {
        
        @Override
        public void onServerError(VolleyError error)
        {
            Logger.debug(TAG, "onServerError");
            queryNetDevFinishFlag = true;
            getExtApInfo();
        }
        
    }
    
    /**
     * Takes the cache's AP list and online devices as the new base. dealDate merges with ifCover
     * false, so serial numbers already shown from the smart-device query are kept.
     */
    private void dealDataFromCache()
    {
    	loadSucceed();
    	extapMacList.clear();
		dataList.clear();
		listDeviceItems.clear();
        extapMacList.addAll(cache.getAPList());
        List<DeviceInfo> onlineDeviceList = cache.getOnlineDeviceList();
        dealDate(onlineDeviceList, false);
    }
    
    /**
     * Shows msg with a retry that restarts the cache refresh through getDeviceInfo.
     */
    private void loadErrorRetry(String msg)
    {
    	loadErrorRetry(new View.OnClickListener()
    	{
    	    
    	    @Override
    	    public void onClick(View v)
    	    {
    	        getDeviceInfo();
    	    }
    	}, msg);
    }


	/**
	 * Handles handler messages under the same codes this class passes to engine.simpleControlONT,
	 * and sends each payload to the same parser used for the HTTP reply. Parse failures are only
	 * logged.
	 */
	@Override
	public void callBack(Message msg) {
		switch (msg.what) {
		case 310:// stata traffic
			RestUtil.dataLoading(title, titleResId, proBar, 3);
            // Code 310 carries a map whose "param0" entry holds the traffic JSON as a string.
            String json = (String)((HashMap<String, Object>)msg.obj).get("param0");
            try {
				getTrafficResult(new JSONObject(json));
			} catch (JSONException e) {
				Logger.error(TAG, "", e);
			}
			break;
		case 308:
			// Clears the AP list before parsing, as the HTTP path does, so a failed parse leaves
			// it empty.
			extapMacList.clear();
			String  apInfo = (String) msg.obj;
			try 
			{
				getAPInfoResult(apInfo);
			} 
			catch (JSONException e) 
			{
				Logger.error(TAG, "", e);
			}
			break;
		case 313://getdevice
			RestUtil.dataLoading(title, titleResId, proBar, 3);
			String deviceInfo = (String)msg.obj;
			try 
			{
				getOnlineDeviceResult(new JSONObject(deviceInfo));
			} 
			catch (JSONException e) 
			{
				Logger.error(TAG, "", e);
			}
			break;
		case 327:
			RestUtil.dataLoading(title, titleResId, proBar, 3);
			String  historyTraffic = (String)msg.obj;
			try 
			{
				// The history payload goes straight to getSleepResultCommon, without the errCode
				// and Base64 unwrapping the HTTP path needs.
				getSleepResultCommon(new JSONObject(historyTraffic));
			} 
			catch (JSONException e) 
			{
				Logger.error(TAG, "", e);
			}
			break;
		default:
			break;
		}
	}
    
    /**
     * Appends one type-3 row per shown device, in list order, which keeps click positions aligned
     * with showListDeviceList.
     */
    private void initListData()
    {
        for (DeviceInfo dev : showListDeviceList)
        {
            DeviceItem item = new DeviceItem();
            item.setType(3);
            item.setDevice(dev);
            listDeviceItems.add(item);
        }
    }
    /**
     * 查询智能设备
     */
    private void getSmartDevice()
    {
        smartDeviceList.clear();
        ServicManager<JSONObject> serviceManager = new ServicManager<JSONObject>();
        serviceManager.getService(MonitoringFlowActivity.this, new ResponseLocal.Listener<JSONObject>()
        {
        	@Override
        	public void onResponse(RequestResult<JSONObject> response)
            {
        		// Set on every reply, including failures, so the ont gate in dealDate does not
        		// wait forever on this query.
        		querySmartDevFinishFlag = true;
        		if (response != null && response.getResult() != null && "0".equals(response.getResult())
        				&& response.getData() != null)
        		{
        			JSONArray devArr = JsonUtil.getArrayParameter(response.getData(), "deviceList");
        			if (devArr == null || Util.isEmpty(devArr.toString())) {
        				Logger.debug(TAG, "no dev data");
        			}
        			else {
        				// The cached array is read later by the dongle click path to count that
        				// dongle's devices.
        				SmartHomeCacheManager.setSmartDeviceCatche(devArr.toString());
        				SmartUtil su = new SmartUtil();
        				// On ont, the list is the parse with argument 3 plus only the online
        				// entries of the parse with argument 2. Other screens use the parse with
        				// argument 1, scoped by sn.
        				if ("ont".equals(type)) {
        					smartDeviceList = su.parseSmartData(devArr, 3, sn);
        					List<DeviceInfo> dongleList = su.parseSmartData(devArr, 2, sn);
        					for (DeviceInfo info : dongleList) {
        						if (info.isOnline()) {
        							smartDeviceList.add(info);
        						}
        					}
        				}
        				else {
        					smartDeviceList = su.parseSmartData(devArr, 1, sn);
        				}
        				// ifCover false merges by MAC with devices already shown from the cache,
        				// instead of replacing them.
        				dealDate(smartDeviceList, false);
        			}
        		}
        		else
        		{
        			Logger.debug(TAG, "no dev data");
        		}
            }
        }).getSmartDeviceList(null);
    }

}
