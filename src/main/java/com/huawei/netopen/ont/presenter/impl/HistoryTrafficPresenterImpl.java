/*
 * Presents live PON traffic, online duration and 24-hour history charts to a HistoryTrafficUI.
 * Live speeds come from the difference between two consecutive traffic counter readings. History
 * series are fetched as a window of five-minute slots and cached in flowMap per top-tab and
 * date-tab pair. A five-minute timer clears that cache and refetches the visible series. onResume
 * and onPause decide whether responses reach the UI, and the cache exists only between onCreate
 * and onDestoroy, guarded by the presenter's own monitor.
 */
package com.huawei.netopen.ont.presenter.impl;

import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.utils.FormatSize;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.interfaces.ServicManager;
import com.huawei.netopen.interfaces.ServiceAdapter;
import com.huawei.netopen.interfaces.pojo.RequestResult;
import com.huawei.netopen.interfaces.pojo.ResponseLocal;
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

public class HistoryTrafficPresenterImpl extends BasePresenterImpl implements HistoryTrafficPresenter {


    private HistoryTrafficUI historyTrafficUI;
    /**
     * Previous upload/download counter values in KB, as split from the "Traffic" field; they are
     * only read once oldTime is nonzero, so the initial empty strings are never parsed.
     */
    private String[] oldTraffic = new String[] {"", ""};
    /**
     * Device timestamp of the previous traffic reading; 0 means no reading yet, so the first
     * response reports zero speed.
     */
    private long oldTime;
    /**
     * Keys are the top-tab digit followed by the date-tab digit, e.g. "14" is download history for
     * date tab 4; the map is created in onCreate, cleared by the timer and nulled in onDestoroy.
     */
    private Map<String, List<Float>> flowMap;
    /**
     * These four strings keep the last formatted live values; getCurrentData shows them as they
     * are, so they are null until the first traffic response.
     */
    private String uploadFlow;
    private String downloadFlow;
    private String uploadTotal;
    private String downloadTotal;
    private Timer timer;
    private TimerTask task;
    /**
     * False while paused, so traffic and history responses are dropped instead of touching the UI.
     */
    private boolean isEnableRefresh = true;
    /**
     * When true, the next handleTime call recomputes which date tabs to hide; each successful
     * access-duration response sets it again.
     */
    private boolean isAccessDate = true;

    public HistoryTrafficPresenterImpl(HistoryTrafficUI historyTrafficUI) {
        this.historyTrafficUI = historyTrafficUI;
    }


    @Override public void onCreate() {
        super.onCreate();
        flowMap = new HashMap<String, List<Float>>();

        // A timer left from an earlier onCreate is cancelled so two timers never refresh at once.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        if (task == null) {
            task = new TimerTask() {
                @Override public void run() {
                    // Same monitor as getHistoryTrafficData and onDestoroy, so clearing and
                    // refetching cannot interleave with a lookup or with the cache being torn
                    // down.
                    synchronized (HistoryTrafficPresenterImpl.this) {
                        if (null != flowMap) {
                            flowMap.clear();
                            // A negative tab index means nothing is selected yet; otherwise the
                            // call misses the just-cleared cache and fetches again.
                            if (historyTrafficUI.getCurrentTop() >= 0 && historyTrafficUI.getDateTab() >= 0) {
                                getHistoryTrafficData(historyTrafficUI.getCurrentTop(), historyTrafficUI.getDateTab());
                            }
                        }
                    }
                }
            };
        }
        // First run five minutes after creation, then every five minutes (300000 ms).
        timer.schedule(task, 300000L, 300000L);
    }


    @Override public void onResume() {
        super.onResume();
        isEnableRefresh = true;
    }

    @Override public void onPause() {
        super.onPause();
        isEnableRefresh = false;
    }

    //初始化时间
    @Override public void initDate() {
        // Builds four labels: the localized "today now" text with the current HH:mm, then the
        // three previous days as dd/MM; on 1 March the list ends with 28/02, 27/02, 26/02 in a
        // non-leap year, because Calendar.add rolls over month boundaries.
        DateFormat df = new SimpleDateFormat("HH:mm", Locale.US);
        DateFormat df2 = new SimpleDateFormat("dd/MM", Locale.US);
        List<String> dateList = new ArrayList<String>();
        String todayNow = BaseApplication.getInstance().getResources().getString(R.string.today_now) + " : " + df.format(new Date());
        dateList.add(todayNow);

        Calendar cld = Calendar.getInstance(Locale.getDefault());
        cld.add(Calendar.DAY_OF_MONTH, -1);
        dateList.add(df2.format(cld.getTime()));

        cld.add(Calendar.DAY_OF_MONTH, -1);
        dateList.add(df2.format(cld.getTime()));

        cld.add(Calendar.DAY_OF_MONTH, -1);
        dateList.add(df2.format(cld.getTime()));

        historyTrafficUI.showDate(dateList);
    }

    //获取当前访问时间
    @Override public void getCurrentAccessData() {
        ServicManager<JSONObject> manager = new ServicManager<JSONObject>();
        ServiceAdapter<JSONObject> service = manager.getService(BaseApplication.getInstance(), new ResponseLocal.Listener<JSONObject>() {

            @Override public void onResponse(RequestResult<JSONObject> result) {
                // Stays 0 on any failed or non-zero-status response, so the UI is told 0 in that
                // case.
                long timeMill = 0;
                if (null != result && null != result.getResult() && "0".equals(result.getResult())) {//请求成功返回
                    if (null != result.getData() && "0".equals(JsonUtil.getParameter(result.getData(), "Status"))) {
                        // A fresh duration means the visible date tabs may have changed, so
                        // handleTime is asked to recompute them.
                        isAccessDate = true;
                        String time = JsonUtil.getParameter(result.getData(), "SYSDuration");
                        if (!StringUtils.isEmpty(time)) {
                            timeMill = Long.valueOf(time);
                        }
                    }
                }
                historyTrafficUI.showAccessDate(timeMill);
            }
        });
        service.getTimeDuration();
    }

    //获取上行下行流量
    @Override public void getCurrentTrafficData() {
        ServicManager<JSONObject> manager = new ServicManager<JSONObject>();
        ServiceAdapter<JSONObject> service = manager.getService(BaseApplication.getInstance(), new ResponseLocal.Listener<JSONObject>() {

            @Override public void onResponse(RequestResult<JSONObject> result) {
                if (isEnableRefresh) {
                    long uploadSpeed = 0;
                    long downloadSpeed = 0;
                    if (null != result && null != result.getResult() && "0".equals(result.getResult())) {//请求成功返回

                        if (null != result.getData() && "0".equals(JsonUtil.getParameter(result.getData(), "Status"))) {
                            JSONObject jsonObject = result.getData();
                            // "Traffic" holds "upload/download" in KB, e.g. "2048/4096" gives
                            // totals of 2048*1024 and 4096*1024 bytes.
                            String[] newTraffic = JsonUtil.getParameter(jsonObject, "Traffic").split("/");
                            // 总流量
                            uploadTotal = FormatSize.formatStorageSize(Long.valueOf(newTraffic[0]) * 1024);
                            downloadTotal = FormatSize.formatStorageSize(Long.valueOf(newTraffic[1]) * 1024);

                            //用流量总数 算速率 否则 为默认值
                            long timeStamp = Long.valueOf(JsonUtil.getParameter(jsonObject, "TimeStamp"));
                            long timeDiff = timeStamp - oldTime;
                            // The first reading (oldTime 0) and an unchanged timestamp are
                            // skipped, which also avoids dividing by zero. Example: previous
                            // 1000/5000 at 10000, now 1500/6000 at 15000 gives uploadDiff 512000,
                            // timeDiff 5000, uploadSpeed 512000/5000*1000 = 102400 and
                            // downloadSpeed 204800.
                            if (0 != oldTime && 0 != timeDiff) {
                                long uploadDiff = (Long.valueOf(newTraffic[0]) - Long.valueOf(oldTraffic[0])) * 1024;
                                long downloadDiff = (Long.valueOf(newTraffic[1]) - Long.valueOf(oldTraffic[1])) * 1024;
                                uploadSpeed = (long) (Float.valueOf(uploadDiff) / Float.valueOf(timeDiff) * 1000);
                                downloadSpeed = (long) (Float.valueOf(downloadDiff) / Float.valueOf(timeDiff) * 1000);
                            }
                            // Stored even on the first reading so the next response has a
                            // baseline.
                            oldTraffic = newTraffic;
                            oldTime = timeStamp;
                            //  流量速率数据
                            uploadFlow =
                                    BaseApplication.getInstance().getResources().getString(R.string.ont_upload_flow) + " : "
                                            + FormatSize.formatStorageSize(uploadSpeed) + BaseApplication.getInstance()
                                            .getString(R.string.speed_unit) + "  ";

                            downloadFlow = BaseApplication.getInstance().getResources().getString(R.string.ont_download_flow)
                                    + " : " + FormatSize.formatStorageSize(downloadSpeed) + BaseApplication.getInstance()
                                    .getString(R.string.speed_unit);
                        } else {
                            // On a non-zero status every field becomes a dash placeholder rather
                            // than keeping stale values.
                            uploadTotal = "-";
                            downloadTotal = "-";
                            uploadFlow = BaseApplication.getInstance().getResources().getString(R.string.ont_upload_flow) + " : -";
                            downloadFlow = BaseApplication.getInstance().getResources().getString(R.string.ont_download_flow) + " : -";
                        }
                    } else {
                        uploadTotal = "-";
                        downloadTotal = "-";
                        uploadFlow = BaseApplication.getInstance().getResources().getString(R.string.ont_upload_flow) + " : -";
                        downloadFlow = BaseApplication.getInstance().getResources().getString(R.string.ont_download_flow) + " : -";

                    }
                    // Only top tab 0 (upload) or 1 (download) is refreshed; any other tab leaves
                    // the display unchanged while the fields are still updated.
                    if (historyTrafficUI.getCurrentTop() == 0) {
                        historyTrafficUI.showTrafficData(uploadFlow, uploadTotal, true, 5000L);
                    } else if (1 == historyTrafficUI.getCurrentTop()) {
                        historyTrafficUI.showTrafficData(downloadFlow, downloadTotal, true, 5000L);

                    }

                }
            }
        });
        service.getPonTraffic();
    }

    //获取历史流量
    @Override public synchronized void getHistoryTrafficData(final int topTab, final int dataTab) {
        // The key joins the two digits, e.g. topTab 1 and dataTab 3 give "13"; this matches the
        // keys written in the response handler.
        String flowKey = "" + topTab + dataTab;
        if (null != flowMap && flowMap.containsKey(flowKey)) {
            historyTrafficUI.showHistoryTraffic(flowMap.get(flowKey));
        } else {
            Calendar cld = Calendar.getInstance();
            // Minutes since midnight; divided by 5 it is the index of the current five-minute
            // slot, with 288 slots per day.
            int currentDayTime = cld.get(Calendar.HOUR_OF_DAY) * 60 + cld.get(Calendar.MINUTE);
            int position = 0;
            int length = 0;
            // At 10:00, currentDayTime is 600 and the slot is 120: tab 5 asks for position 120,
            // length 121; tab 4 for 408, 289; tab 3 for 696, 289; tab 2 for 863, 167.
            switch (dataTab) {
                case 5:
                    position = currentDayTime / 5;
                    length = currentDayTime / 5 + 1;
                    break;
                case 4:
                    position = 288 + currentDayTime / 5;
                    length = 289;
                    break;
                case 3:
                    position = 576 + currentDayTime / 5;
                    length = 289;
                    break;
                case 2:
                    position = 863;
                    length = 287 - currentDayTime / 5;
                    break;
                default:
                    break;
            }

            // No request is sent for an unknown date tab, for tab 5 during 00:00–00:04 (position
            // 0), or for tab 2 from 23:55 (length 0); in these cases the UI is not updated.
            if (0 != position && 0 != length) {
                ServicManager<JSONObject> manager = new ServicManager<JSONObject>();
                ServiceAdapter<JSONObject> service = manager.getService(BaseApplication.getInstance(), new ResponseLocal.Listener<JSONObject>() {

                    @Override
                    public void onResponse(RequestResult<JSONObject> result) {
                        if (isEnableRefresh) {
                            List<Float> downloadList = new ArrayList<Float>();
                            List<Float> uploadList = new ArrayList<Float>();
                            if (null != result && null != result.getResult() && "0".equals(result.getResult())) {//请求成功返回
                                if (null != result.getData() && "0".equals(JsonUtil.getParameter(result.getData(), "Status"))) {
                                    JSONArray array = JsonUtil.getArrayParameter(result.getData(), "History");
                                    if (null != array) {
                                        for (int i = 0; i < array.length(); i++) {
                                            // Each entry is "upload/download", e.g. "12.5/40" adds
                                            // 12.5 to the upload list and 40 to the download list.
                                            uploadList.add(Float.parseFloat(array.optString(i).split("/")[0]));
                                            downloadList.add(Float.parseFloat(array.optString(i).split("/")[1]));
                                        }
                                        synchronized (HistoryTrafficPresenterImpl.this) {
                                            // Both directions are cached from one response, so
                                            // switching the top tab on the same date tab is served
                                            // from flowMap without a request.
                                            flowMap.put("0" + dataTab, uploadList);
                                            flowMap.put("1" + dataTab, downloadList);
                                        }
                                    }
                                }
                            }
                            // After a failed response the empty lists are shown but not cached, so
                            // the next call requests again.
                            if (topTab == 0) {
                                historyTrafficUI.showHistoryTraffic(uploadList);
                            } else if (1 == topTab) {
                                historyTrafficUI.showHistoryTraffic(downloadList);
                            }
                        }
                    }
                });
                service.getPonHistoryTraffic(position, length);
            }
        }
    }

    @Override
    public void getCurrentData(int topTab, int dataTab) {
        if (topTab == 0) {// 上行流量实时
            // Shows the last stored live strings, which are null before the first traffic
            // response, then loads the history for the same tabs.
            historyTrafficUI.showTrafficData(uploadFlow, uploadTotal, false, 5000L);
        } else if (1 == topTab) {// 下行流量实时
            historyTrafficUI.showTrafficData(downloadFlow, downloadTotal, false, 5000L);
        }
        getHistoryTrafficData(topTab, dataTab);
    }

    //处理时间
    public String[] handleTime(long timeMill) {
        String onlineTime;
        // Milliseconds for Util.getAccessTime; the parameter itself is in seconds.
        long time = timeMill * 1000;
        // 时
        int hour = (int) (timeMill / 3600);
        String hourString = "";
        if (hour < 10) {
            hourString = "0" + hour;
        } else {
            hourString = hour + "";
        }
        // 分
        int min = (int) ((timeMill % 3600) / 60);
        String minString = "";
        if (min < 10) {
            minString = "0" + min;
        } else {
            minString = min + "";
        }

        // 秒
        int second = (int) ((timeMill % 3600) % 60);
        String secondString = "";
        if (second < 10) {
            secondString = "0" + second;
        } else {
            secondString = second + "";
        }

        // Tab visibility is recomputed on the first call after a successful access-duration
        // response and whenever the online time reaches a whole five minutes.
        if (isAccessDate || second == 0 && min % 5 == 0) {
            if (isAccessDate) {
                isAccessDate = false;
            }
            Calendar cld = Calendar.getInstance();
            int currentDayTime = cld.get(Calendar.HOUR_OF_DAY) * 60 + cld.get(Calendar.MINUTE);
            // Total online minutes, ignoring seconds, compared below with minutes since midnight.
            int beforeYesterdayTime = hour * 60 + min;
            boolean hideLast = false;
            boolean hideMiddle = false;
            boolean hideYesterday = false;
            // This is total online minutes minus minutes since midnight today. A value of 0 or
            // less means online since today, up to 1440 means since yesterday, and up to 2880
            // means since the day before. For example, at 10:00 with 30:00 online: 1800 - 600 =
            // 1200, so only the yesterday flag stays false.
            int beforeYesterdayDiffTime = beforeYesterdayTime - currentDayTime;
            // The flags nest, so one more date tab is hidden for each day the connection does not
            // reach back.
            if (beforeYesterdayDiffTime <= 2 * 1440) {//前天以下
                hideLast = true;
                if (beforeYesterdayDiffTime <= 1440) {//昨天以下
                    hideMiddle = true;
                    if (beforeYesterdayDiffTime <= 0) {
                        hideYesterday = true;
                    }
                }
            }
            historyTrafficUI.hideDate(hideLast, hideMiddle, hideYesterday);
        }

        onlineTime = hourString + ":" + minString + ":" + secondString;
        // 统计时长
        String accessTime = Util.getAccessTime(time);

        return new String[] {onlineTime, accessTime};
    }

    @Override public void onDestoroy() {
        super.onDestoroy();
        // The task is dropped as well, so the next onCreate builds a new TimerTask.
        if (null != timer) {
            timer.cancel();
        }
        task = null;
        // The same lock as the timer task, so a refresh in progress finishes before the map is
        // cleared; afterwards the timer task and cache lookups see null and skip the map.
        synchronized (this) {
            if (null != flowMap) {
                flowMap.clear();
                flowMap = null;
            }
        }
    }
}
