/*
 * Presents a connected device's live and historical traffic on a screen by requesting data through
 * service calls keyed by the device MAC and pushing formatted results back to the activity.
 * getCurrentTrafficData turns two successive cumulative counters into speed and total strings,
 * which refreshStaTraffic and getCurrentData display. getHistoryTrafficData fetches five-minute
 * samples for one of four day tabs and caches both the upload and download lists in flowMap. A
 * timer started in onCreate clears that cache every five minutes and refetches the tab the
 * activity currently shows, while isEnableRefresh, toggled by onResume and onPause, discards
 * responses that arrive while paused. getCurrentAccessData and handleTime turn the connection
 * duration into a clock string and decide which past-day tabs to hide, and onDestoroy cancels the
 * timer and drops the cache.
 */
package com.huawei.netopen.ont.presenter.impl;

import android.text.format.Formatter;

import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
import com.huawei.netopen.ont.onlinedevice.DeviceHistoryTrafficActivity;
import com.huawei.netopen.ont.presenter.HistoryTrafficPresenter;
import com.huawei.netopen.ont.presenter.ui.HistoryTrafficUI;
import com.huawei.netopen.sc.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <DeviceHistoryTrafficPresenterImpl Description> 设备历史流量相关presenter
 * 
 * @className DeviceHistoryTrafficPresenterImpl.java
 */
public class DeviceHistoryTrafficPresenterImpl extends BasePresenterImpl implements HistoryTrafficPresenter
{
    /**
     * 标识查询流量界面
     */
    private DeviceHistoryTrafficActivity deviceHistoryTrafficActivity;
    
    /**
     * 标识刷新数据
     */
    private boolean isEnableRefresh = true;
    
    /**
     * 标识时间段
     */
    private boolean isAccessDate = true;
    
    /**
     * MAC地址
     */
    private String mac;
    
    /**
     * 记录上传下载流量
     */
    protected String uploadFlow, downloadFlow;
    
    /**
     * Cumulative totals from the latest traffic sample, already formatted as sizes; like
     * uploadFlow and downloadFlow, they stay null until the first successful traffic response.
     */
    private String uploadTotal, downloadTotal;
    
    /**
     * 缓存流量历史信息
     */
    private Map<String, List<Float>> flowMap;
    
    /**
     * 记录上传、下载流量
     */
    private String[] oldTraffic;
    
    /**
     * 定时器
     */
    private Timer timer;
    
    /**
     * 定时器任务
     */
    private TimerTask task;
    
    /**
     * 构造函数
     * 
     * @param historyTrafficUI
     *            查询流量界面
     * @param mac
     *            MAC地址
     */
    public DeviceHistoryTrafficPresenterImpl(HistoryTrafficUI historyTrafficUI, String mac)
    {
        // The UI is cast to the concrete activity because the presenter reads its currentTop and
        // dateTab fields, so passing any other HistoryTrafficUI implementation throws
        // ClassCastException here.
        this.deviceHistoryTrafficActivity = (DeviceHistoryTrafficActivity) historyTrafficUI;
        this.mac = mac;
    }
    
    /**
     * onCreate时初始化数据
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        // A fresh cache on each create; entries are keyed by the top tab digit followed by the
        // date tab, as built in getHistoryTrafficData.
        this.flowMap = new HashMap<String, List<Float>>();
        // Cancelling an existing timer before replacing it keeps a repeated onCreate from leaving
        // two timers running.
        if (timer != null)
        {
            timer.cancel();
        }
        timer = new Timer();
        // The task is only rebuilt while it is null; onDestoroy sets it to null, so a create after
        // a destroy builds a new one.
        if (task == null)
        {
            task = new TimerTask()
            {
                
                @Override
                public void run()
                {
                    if (flowMap != null)
                    {
                        // Clearing under the presenter monitor matches getHistoryTrafficData,
                        // which is synchronized on the same object, and the puts in its response
                        // handler, so a clear cannot interleave with a cache lookup or store.
                        synchronized (DeviceHistoryTrafficPresenterImpl.this)
                        {
                            flowMap.clear();
                        }
                        // With the cache just emptied, this call always goes to the network and
                        // redraws the chart for the tab pair the activity shows; negative tab
                        // values skip the refetch.
                        if (deviceHistoryTrafficActivity.currentTop >= 0
                            && deviceHistoryTrafficActivity.dateTab >= 0)
                        {
                            getHistoryTrafficData(deviceHistoryTrafficActivity.currentTop,
                                deviceHistoryTrafficActivity.dateTab);
                        }
                    }
                }
            };
        }
        // First run after five minutes, then every 300000 ms, the same five-minute step used for
        // history sample positions.
        timer.schedule(task, 5 * 60 * 1000, 5 * 60 * 1000);
    }
    
    @Override
    public void onResume()
    {
        // Responses that arrive while paused are discarded entirely, so views and cache are only
        // updated between onResume and onPause.
        super.onResume();
        // 打开刷新数据
        this.isEnableRefresh = true;
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        // 关闭刷新数据
        this.isEnableRefresh = false;
    }
    
    /**
     * 初始化日期
     */
    @Override
    public void initDate()
    {
        // Locale.US keeps the digits and separators of both patterns fixed whatever the device
        // language; only the today label comes from resources.
        DateFormat format1 = new SimpleDateFormat("HH:mm", Locale.US);
        DateFormat format2 = new SimpleDateFormat("dd/MM", Locale.US);
        
        // Four entries in tab order: today with the current time, then the three previous days as
        // day/month. At 09:40 the first entry ends in " : 09:40".
        List<String> dates = new ArrayList<>();
        // 返回格式："今天当前时间"
        String today = BaseApplication.getInstance().getResources().getString(R.string.today_now) + " : "
            + format1.format(new Date());
        dates.add(today);
        
        // Each add steps one more day back on the same calendar, so month and year boundaries are
        // handled by Calendar.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // 返回格式："前一天"
        calendar.add(Calendar.DATE, -1);
        dates.add(format2.format(calendar.getTime()));
        // 返回格式："前前一天"
        calendar.add(Calendar.DATE, -1);
        dates.add(format2.format(calendar.getTime()));
        // 返回格式："前前前一天"
        calendar.add(Calendar.DATE, -1);
        dates.add(format2.format(calendar.getTime()));
        deviceHistoryTrafficActivity.showDate(dates);
    }
    
    /**
     * 获取当前连接时长数据
     */
    @Override
    public void getCurrentAccessData()
    {
        ServicManager<JSONObject> staManager = new ServicManager<>();
        ServiceAdapter<JSONObject> staService = staManager.getService(BaseApplication.getInstance(),
            new ResponseLocal.Listener<JSONObject>()
            {
                
                @Override
                public void onResponse(RequestResult<JSONObject> response)
                {
                    // The duration stays 0 on any failed or incomplete response, so the activity
                    // always receives a value to show.
                    long ppoeTimeSecond = 0;
                    if (null != response && response.getResult() != null && "0".equals(response.getResult())
                        && response.getData() != null
                        && "0".equals(JsonUtil.getParameter(response.getData(), "Status")))
                    {
                        // Re-arming isAccessDate makes the next handleTime call recompute which
                        // past-day tabs to hide.
                        isAccessDate = true;
                        // SYSDuration is read as whole seconds, the unit handleTime expects; an
                        // empty value leaves 0.
                        String timeMill = JsonUtil.getParameter(response.getData(), "SYSDuration");
                        if (!StringUtils.isEmpty(timeMill))
                        {
                            ppoeTimeSecond = Long.valueOf(timeMill);
                        }
                    }
                    deviceHistoryTrafficActivity.showAccessDate(ppoeTimeSecond);
                }
            });
        
        // 查询当前连接时长数据
        staService.getTimeDuration();
    }
    
    /**
     * 获取当前上传下载流量数据
     */
    @Override
    public void getCurrentTrafficData()
    {
        ServicManager<JSONObject> staManager = new ServicManager<>();
        ServiceAdapter<JSONObject> staService = staManager.getService(BaseApplication.getInstance(),
            new ResponseLocal.Listener<JSONObject>()
            {
                
                @Override
                public void onResponse(RequestResult<JSONObject> response)
                {
                    // While paused the response is dropped, including the update of oldTraffic and
                    // the view refresh.
                    if (isEnableRefresh)
                    {
                        if (null != response && response.getResult() != null)
                        {
                            if ("0".equals(response.getResult()) && response.getData() != null
                                && "0".equals(JsonUtil.getParameter(response.getData(), "Status")))
                            {
                                // TrafficList is read as colon-separated fields, with the
                                // cumulative upload counter at index 1 and the download counter at
                                // index 2.
                                String[] trafficArray = JsonUtil
                                    .getParameter(response.getData(), "TrafficList").split(":");
                                String[] newTraffic = new String[] {trafficArray[1], trafficArray[2]};
                                // On the first sample the previous sample is the same array, so
                                // both speeds come out as 0 rather than as the whole counter.
                                if (null == oldTraffic)
                                {
                                    oldTraffic = newTraffic;
                                }
                                // 计算总流量
                                uploadTotal =
                                    Formatter.formatFileSize(BaseApplication.getInstance(),
                                        Long.valueOf(newTraffic[0]) * 1024);
                                // Both counters are multiplied by 1024 before formatting, treating
                                // them as kilobytes, since Formatter.formatFileSize takes bytes.
                                downloadTotal =
                                    Formatter.formatFileSize(BaseApplication.getInstance(),
                                        Long.valueOf(newTraffic[1]) * 1024);
                                
                                // 计算实时流量,精确度每5 S
                                long uploadSize = (Long.valueOf(newTraffic[0]) - Long.valueOf(oldTraffic[0])) * 1024;
                                long downloadSize = (Long.valueOf(newTraffic[1]) - Long.valueOf(oldTraffic[1])) * 1024;
                                // Speed is the counter difference over a fixed five seconds: old
                                // upload 1000 and new 1100 give 100 * 1024 = 102400 bytes, and
                                // 102400 / 5 = 20480 bytes per second.
                                long realUploadSpeed = (long) (Float.valueOf(uploadSize) / 5f);
                                long realDownloadSpeed = (long) (Float.valueOf(downloadSize) / 5f);
                                uploadFlow =
                                    BaseApplication.getInstance().getResources().getString(R.string.ont_upload_flow)
                                        + " : "
                                        + Formatter.formatFileSize(BaseApplication.getInstance(), realUploadSpeed)
                                        + BaseApplication.getInstance().getString(R.string.speed_unit);
                                downloadFlow =
                                    BaseApplication.getInstance().getResources().getString(R.string.ont_download_flow)
                                        + " : "
                                        + Formatter.formatFileSize(BaseApplication.getInstance(), realDownloadSpeed)
                                        + BaseApplication.getInstance().getString(R.string.speed_unit);
                                
                                // 刷新上次记录
                                oldTraffic = newTraffic;
                            }
                        }
                        // The view is refreshed even when the response failed, reusing the last
                        // good strings, which may still be null.
                        refreshStaTraffic();
                    }
                }
            });
        // 查询设备实时流量数据
        staService.getStaTraffic(mac);
    }
    
    /**
     * 刷新能实时上下传数据
     */
    protected void refreshStaTraffic()
    {
        // 刷新数据时不刷新曲线图
        if (deviceHistoryTrafficActivity.currentTop == DeviceHistoryTrafficActivity.LEFT_TAB)
        {
            // Only the direction selected by the top tab is shown; any other currentTop value
            // shows nothing.
            deviceHistoryTrafficActivity.showTrafficData(uploadFlow, uploadTotal, true, 5000);
        }
        else if (DeviceHistoryTrafficActivity.RIGHT_TAB == deviceHistoryTrafficActivity.currentTop)
        {
            deviceHistoryTrafficActivity.showTrafficData(downloadFlow, downloadTotal, true, 5000);
        }
    }
    
    /**
     * 获取流量历史数据
     * 
     * @param topTab
     *            上传或者下载 0为上传 1 为下载
     * @param dateTab
     *            日期页签，取值2到5
     */
    @Override
    public synchronized void getHistoryTrafficData(final int topTab, final int dateTab)
    {
        // The key concatenates the two ints, so topTab 0 with dateTab 3 gives "03". The response
        // handler stores both "0" and "1" prefixes, so one request fills the cache for both
        // directions of a day.
        String key = topTab + "" + dateTab;
        // 如不需要读取流量历史记录
        if (flowMap != null && flowMap.containsKey(key))
        {
            // 显示历史流量
            deviceHistoryTrafficActivity.showHistoryTraffic(flowMap.get(key));
        }
        else
        {
            // 查询历史流量
            Calendar cld = Calendar.getInstance();
            // Minutes since midnight; at 10:30 this is 630.
            int currentDayTime = cld.get(Calendar.HOUR_OF_DAY) * 60 + cld.get(Calendar.MINUTE);
            int start = 0, num = 0;
            
            // Positions count in five-minute slots, 288 per day, and currentDayTime / 5 is the
            // number of whole slots elapsed today. At 10:30 it is 126, so LAST_TAB asks for start
            // 863 with num 161, MIDDLE_TAB for start 702 with num 289, YESTERDAY_TAB for start 414
            // with num 289, and TODAY_TAB for start 126 with num 127.
            switch (dateTab)
            {
                // Only num changes during the day: at 00:00 it is 287, and at 12:00 it is 287 -
                // 144 = 143.
                case DeviceHistoryTrafficActivity.LAST_TAB:
                    // 设置开始点
                    start = 863;
                    // 设置查询间隔点
                    num = 287 - currentDayTime / 5;
                    break;
                
                // Two days back from today's current slot, always spanning 289 positions.
                case DeviceHistoryTrafficActivity.MIDDLE_TAB:
                    // 设置开始点
                    start = 288 * 2 + currentDayTime / 5;
                    // 设置查询间隔点
                    num = 289;
                    break;
                
                case DeviceHistoryTrafficActivity.YESTERDAY_TAB:
                    // 设置开始点
                    start = 288 + currentDayTime / 5;
                    // 设置查询间隔点
                    num = 289;
                    break;
                
                // num is start plus one, covering every slot from midnight up to the current one.
                // With no break, control runs into default, which only breaks, so these values
                // stand.
                case DeviceHistoryTrafficActivity.TODAY_TAB:
                    // 设置开始点
                    start = currentDayTime / 5;
                    // 设置查询间隔点
                    num = currentDayTime / 5 + 1;
                    
                default:
                    break;
            }
            
            // A zero start or num sends no request and leaves the chart as it is. This happens for
            // TODAY_TAB before 00:05, for LAST_TAB from 23:55, and for any other dateTab.
            if (start != 0 && num != 0)
            {
                // A new manager and listener are built for each request, and each listener reads
                // its own topTab and dateTab through the captured finals.
                ServicManager<JSONObject> staManager = new ServicManager<>();
                ServiceAdapter<JSONObject> staService = staManager.getService(BaseApplication.getInstance(),
                    new ResponseLocal.Listener<JSONObject>()
                    {
                        
                        @Override
                        public void onResponse(RequestResult<JSONObject> response)
                        {
                            if (isEnableRefresh)
                            {
                                // Both lists start empty, so a failed response still reaches the
                                // chart as an empty series, but nothing is cached and the next
                                // call asks again.
                                List<Float> downList = new ArrayList<Float>();
                                List<Float> uploadList = new ArrayList<Float>();
                                if (null != response && response.getResult() != null)
                                {
                                    if ("0".equals(response.getResult()) && response.getData() != null
                                        && "0".equals(JsonUtil.getParameter(response.getData(), "Status")))
                                    {
                                        JSONArray array = JsonUtil.getArrayParameter(response.getData(),
                                            "History");
                                        if (null != array)
                                        {
                                            for (int i = 0; i < array.length(); i++)
                                            {
                                                // Each History element is read as upload and
                                                // download separated by a slash; "12.5/40" adds 12.5
                                                // to uploadList and 40 to downList.
                                                uploadList.add(Float.parseFloat(array.optString(i).split("/")[0]));
                                                downList.add(Float.parseFloat(array.optString(i).split("/")[1]));
                                            }
                                            // 存入缓存
                                            synchronized (DeviceHistoryTrafficPresenterImpl.this)
                                            {
                                                // Both directions are stored even though only one is
                                                // shown, so switching the top tab for the same day
                                                // is served from the cache.
                                                flowMap.put("0" + dateTab, uploadList);
                                                flowMap.put("1" + dateTab, downList);
                                            }
                                        }
                                    }
                                }
                                // The captured topTab, not the activity's current tab, picks which
                                // list is shown.
                                if (topTab == DeviceHistoryTrafficActivity.LEFT_TAB)
                                {
                                    // 显示历史流量
                                    deviceHistoryTrafficActivity.showHistoryTraffic(uploadList);
                                }
                                else if (DeviceHistoryTrafficActivity.RIGHT_TAB == topTab)
                                {
                                    // 显示历史流量
                                    deviceHistoryTrafficActivity.showHistoryTraffic(downList);
                                }
                            }
                        }
                    });
                // 查询历史流量
                staService.getStaHistoryTraffic(mac, start, num);
            }
        }
    }
    
    /**
     * 获取最新数据
     */
    @Override
    public void getCurrentData(int topTab, int dataTab)
    {
        // Passes false where refreshStaTraffic passes true, and then loads the history for the
        // chosen tabs or reuses it from the cache.
        if (topTab == DeviceHistoryTrafficActivity.LEFT_TAB)
        {
            deviceHistoryTrafficActivity.showTrafficData(uploadFlow, uploadTotal, false, 5000);
        }
        else if (DeviceHistoryTrafficActivity.RIGHT_TAB == topTab)
        {
            deviceHistoryTrafficActivity.showTrafficData(downloadFlow, downloadTotal, false, 5000);
        }
        getHistoryTrafficData(topTab, dataTab);
    }
    
    /**
     * 计算时间
     * 
     * @param second
     *            秒
     * @return 字符串数组
     */
    public String[] handleTime(long second)
    {
        // 总连接时长
        long time = second * 1000;
        
        // 处理小时
        int hourPart = (int) (second / 3600);
        // Worked example: 93725 seconds gives hourPart 26, minutePart 2 and secondPart 5, so the
        // clock reads "26:02:05". Hours are not wrapped into days, and 100 hours or more gives
        // three digits.
        String hour;
        if (hourPart < 10)
        {
            hour = "0" + hourPart;
        }
        else
        {
            hour = hourPart + "";
        }
        
        // 处理分钟
        int minutePart = (int) ((second % 3600) / 60);
        String minute;
        if (minutePart < 10)
        {
            minute = "0" + minutePart;
        }
        else
        {
            minute = minutePart + "";
        }
        
        // 处理秒
        int secondPart = (int) ((second % 3600) % 60);
        String scond;
        if (secondPart < 10)
        {
            scond = "0" + secondPart;
        }
        else
        {
            scond = secondPart + "";
        }
        
        // The first call after getCurrentAccessData succeeds always recomputes tab visibility;
        // later calls only recompute it in the branch below.
        if (isAccessDate)
        {
            // 设置标识
            isAccessDate = false;
            
            // 设置时间gone
            Calendar cld = Calendar.getInstance();
            int currentDayTime = cld.get(Calendar.HOUR_OF_DAY) * 60 + cld.get(Calendar.MINUTE);
            // countTime is the connected minutes minus the minutes since midnight. At most 0 means
            // the connection began today, at most 1440 means yesterday or later, and at most 2880
            // means two days ago or later. At 10:00 with 30 h connected it is 1800 - 600 = 1200,
            // so the first two flags are set and hideYesterday is not.
            int countTime = hourPart * 60 + minutePart - currentDayTime;
            boolean hideLast = false, hideMiddle = false, hideYesterday = false;
            // These checks are independent, but since the thresholds nest, they set the same flags
            // as the nested form below: a smaller countTime sets every flag that a larger one
            // does.
            if (countTime <= 120 * 24)
            {
                hideLast = true;
            }
            if (countTime <= 60 * 24)
            {
                hideMiddle = true;
            }
            if (countTime <= 0)
            {
                hideYesterday = true;
            }
            
            deviceHistoryTrafficActivity.hideDate(hideLast, hideMiddle, hideYesterday);
        }
        // 减少界面刷新频率设置时间gone
        else if (secondPart == 0 && minutePart % 5 == 0)
        {
            // 设置时间gone
            Calendar cld = Calendar.getInstance();
            // Reached only when the connected time sits on a whole five-minute mark, such as
            // 01:05:00 but not 01:05:01, so hideDate is not called on every handleTime call.
            int currentDayTime = cld.get(Calendar.HOUR_OF_DAY) * 60 + cld.get(Calendar.MINUTE);
            int countTime = hourPart * 60 + minutePart - currentDayTime;
            boolean hideLast = false, hideMiddle = false, hideYesterday = false;
            if (countTime <= 120 * 24)
            {
                hideLast = true;
                if (countTime <= 60 * 24)
                {
                    hideMiddle = true;
                    if (countTime <= 0)
                    {
                        hideYesterday = true;
                    }
                }
            }
            
            deviceHistoryTrafficActivity.hideDate(hideLast, hideMiddle, hideYesterday);
        }
        
        String onlineTime = hour + ":" + minute + ":" + scond;
        
        // The duration in milliseconds goes to Util.getAccessTime, whose result becomes the second
        // returned string; the first is the clock string built above.
        String accessTime = Util.getAccessTime(time);
        
        return new String[] {onlineTime, accessTime};
    }
    
    /**
     * onDestroy时释放资源
     */
    @Override
    public void onDestoroy()
    {
        // Cancelling the timer stops further cache clears and refetches, and nulling flowMap makes
        // later getHistoryTrafficData calls skip the cache lookup.
        super.onDestoroy();
        
        if (timer != null)
        {
            timer.cancel();
        }
        task = null;
        
        if (flowMap != null)
        {
            flowMap.clear();
            flowMap = null;
        }
    }
}
