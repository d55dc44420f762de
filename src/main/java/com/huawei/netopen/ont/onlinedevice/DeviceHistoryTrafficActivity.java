/*
 * Shows one device's upload or download history as a bar graph, along with its current speed,
 * total and online time. All data comes from DeviceHistoryTrafficPresenterImpl, which is built
 * with this screen as its UI and the "mac" intent extra. Two tab groups, direction and date, call
 * presenter.getCurrentData with both current selections whenever either one changes. The presenter
 * answers through the HistoryTrafficUI callbacks; showAccessDate and showTrafficData then post
 * delayed runnables on mHandler to keep the online time ticking and the speed refreshing, tied to
 * the resume/pause cycle.
 */
package com.huawei.netopen.ont.onlinedevice;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.BarGraphView;
import com.huawei.netopen.ont.presenter.impl.DeviceHistoryTrafficPresenterImpl;
import com.huawei.netopen.ont.presenter.ui.HistoryTrafficUI;
import com.huawei.netopen.sc.R;

import java.util.List;

public class DeviceHistoryTrafficActivity extends UIActivity implements View.OnClickListener, HistoryTrafficUI
{
    private TextView tvUpload, tvFlow, tvLast, tvMiddle, tvYesterday, tvToday, tvSpeed, tvCurrentTime;

    private LinearLayout historyDate;

    /**
     * -1 means no direction tab is selected yet, so the first changeTopTab call always passes its
     * inequality check; it is set again in onCreate.
     */
    public int currentTop = -1;

    /**
     * -1 means no date tab is selected yet, as with currentTop; both values are passed to the
     * presenter unchanged.
     */
    public int dateTab = -1;

    private TextView tvtraffic;

    private TextView tvtrafficShow;

    private TextView tvOnlineTime;

    private TextView tvAccessTime;

    /**
     * Checked before each repost in showAccessDate and showTrafficData; cleared in onPause and set
     * again in onResume.
     */
    private boolean isEnableRefresh = true;

    private BarGraphView barGraph;

    private DeviceHistoryTrafficPresenterImpl historyTrafficPresenter;

    private String mac;

    /**
     * LEFT_TAB and RIGHT_TAB choose upload or download and go in currentTop; the four date
     * constants, 2 to 5, go in dateTab.
     */
    public static final int LEFT_TAB = 0;

    public static final int RIGHT_TAB = 1;

    public static final int LAST_TAB = 2;

    public static final int MIDDLE_TAB = 3;

    public static final int YESTERDAY_TAB = 4;

    public static final int TODAY_TAB = 5;

    /**
     * False while initView fires its default clicks, which lets them past the fast-click guard in
     * onClick.
     */
    private boolean isInitFinish = false;

    private Handler mHandler;

    /**
     * Last value shown by showAccessDate, raised by one so the next tick shows the following
     * value.
     */
    private long realTIme;

    /**
     * Counts posted ticks so the date labels can be reloaded every 60 of them.
     */
    private int repeatCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_traffic);
        currentTop = -1;
        dateTab = -1;
        mHandler = new Handler();
        mac = getIntent().getStringExtra("mac");
        // The presenter must exist before initView, because the default tab clicks there already
        // call getCurrentData.
        historyTrafficPresenter = new DeviceHistoryTrafficPresenterImpl(this, mac);
        historyTrafficPresenter.onCreate();
        initView();
    }

    private void initView() {
        View topDefault = findViewById(R.id.history_traffic_topdefault);
        TextView topcentertitle = (TextView) topDefault.findViewById(R.id.topdefault_centertitle);
        topcentertitle.setText(R.string.history_traffic);
        ImageView topLeftBtn = (ImageView) topDefault.findViewById(R.id.topdefault_leftbutton);
        historyDate = (LinearLayout) findViewById(R.id.ll_history_traffic_date);

        barGraph = (BarGraphView) findViewById(R.id.bv_history_traffic);
        barGraph.setBackColor(getResources().getColor(R.color.gray_color));
        barGraph.setDefaultColor(getResources().getColor(R.color.linkhome_blue));
        barGraph.setTextSize(getResources().getDimension(R.dimen.sp_content_default));
        barGraph.notifyDataChanged();

        tvUpload = (TextView) findViewById(R.id.tv_history_upload_flow);
        tvFlow = (TextView) findViewById(R.id.tv_history_down_flow);
        tvLast = (TextView) findViewById(R.id.tv_history_last);
        tvMiddle = (TextView) findViewById(R.id.tv_history_middle);
        tvYesterday = (TextView) findViewById(R.id.tv_history_yesterday);
        tvToday = (TextView) findViewById(R.id.tv_history_today);
        tvSpeed = (TextView) findViewById(R.id.tv_traffic_speed);
        tvCurrentTime = (TextView) findViewById(R.id.tv_current_time);
        tvtraffic = (TextView) findViewById(R.id.tv_traffic);
        tvtrafficShow = (TextView) findViewById(R.id.tv_traffic_show);
        tvOnlineTime = (TextView) findViewById(R.id.tv_online_time);
        tvAccessTime = (TextView) findViewById(R.id.tv_access_time);

        topLeftBtn.setOnClickListener(this);
        tvUpload.setOnClickListener(this);
        tvFlow.setOnClickListener(this);
        tvLast.setOnClickListener(this);
        tvMiddle.setOnClickListener(this);
        tvYesterday.setOnClickListener(this);
        tvToday.setOnClickListener(this);

        // Selects download and today as defaults. The first click calls getCurrentData(RIGHT_TAB,
        // -1) because dateTab is still unset; the second then calls getCurrentData(RIGHT_TAB,
        // TODAY_TAB).
        tvFlow.performClick();
        tvToday.performClick();

        isInitFinish = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isEnableRefresh = true;
        historyTrafficPresenter.onResume();
        // Dates, traffic and access time are refetched on each resume, so the refresh loops cut
        // off by onPause can start again once the presenter answers.
        historyTrafficPresenter.initDate();
        historyTrafficPresenter.getCurrentTrafficData();
        historyTrafficPresenter.getCurrentAccessData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops rescheduling and drops any runnable that is already posted.
        isEnableRefresh = false;
        mHandler.removeCallbacksAndMessages(null);
        historyTrafficPresenter.onPause();
    }

    @Override
    public void onClick(View v) {
        // isFastClick is evaluated first, but while isInitFinish is false the click goes through
        // whatever it returns.
        if (!Util.isFastClick() || !isInitFinish) {
            int id = v.getId();
            switch (id) {
                case R.id.tv_history_upload_flow:
                    changeTopTab(LEFT_TAB);
                    break;
                case R.id.tv_history_down_flow:
                    changeTopTab(RIGHT_TAB);
                    break;
                case R.id.tv_history_last:
                    changeDateTab(LAST_TAB);
                    break;
                case R.id.tv_history_middle:
                    changeDateTab(MIDDLE_TAB);
                    break;
                case R.id.tv_history_yesterday:
                    changeDateTab(YESTERDAY_TAB);
                    break;
                case R.id.tv_history_today:
                    changeDateTab(TODAY_TAB);
                    break;
                case R.id.topdefault_leftbutton:
                    finish();
                    break;
            }
        }
    }

    private void changeTopTab(int tabInt) {
        // Re-selecting the active tab does nothing and triggers no fetch.
        if (currentTop != tabInt) {
            currentTop = tabInt;
            // Both buttons are reset to their default look before the selected one is highlighted,
            // so only one appears selected.
            tvUpload.setBackgroundResource(R.drawable.tabbtn_left_default);
            tvUpload.setTextColor(getResources().getColor(R.color.linkhome_blue));
            tvFlow.setBackgroundResource(R.drawable.tabbtn_right_default);
            tvFlow.setTextColor(getResources().getColor(R.color.linkhome_blue));
            if (currentTop == LEFT_TAB) {
                tvUpload.setBackgroundResource(R.drawable.tabbtn_left_select);
                tvUpload.setTextColor(getResources().getColor(R.color.white));
                tvtraffic.setText(R.string.traffic_upload);
            }
            else if (RIGHT_TAB == currentTop) {
                tvFlow.setBackgroundResource(R.drawable.tabbtn_right_select);
                tvFlow.setTextColor(getResources().getColor(R.color.white));
                tvtraffic.setText(R.string.traffic_download);
            }
            historyTrafficPresenter.getCurrentData(currentTop, dateTab);
        }

    }

    private void changeDateTab(int dateInt) {
        if (dateTab != dateInt) {
            dateTab = dateInt;

            final Resources r = getResources();
            final int transparent = r.getColor(R.color.transparent);
            final int contentSmall = r.getColor(R.color.content_small);
            final int blue = r.getColor(R.color.linkhome_blue);
            final int white = r.getColor(R.color.white);

            // All four date buttons are reset first, then the chosen one is highlighted;
            // tvCurrentTime is visible only on the today tab.
            tvLast.setBackgroundColor(transparent);
            tvLast.setTextColor(contentSmall);
            tvMiddle.setBackgroundColor(transparent);
            tvMiddle.setTextColor(contentSmall);
            tvYesterday.setBackgroundColor(transparent);
            tvYesterday.setTextColor(contentSmall);
            tvToday.setBackgroundColor(transparent);
            tvToday.setTextColor(contentSmall);

            switch (dateTab) {
                case LAST_TAB:
                    tvLast.setBackgroundColor(blue);
                    tvLast.setTextColor(white);
                    tvCurrentTime.setVisibility(View.GONE);
                    break;
                case MIDDLE_TAB:
                    tvMiddle.setBackgroundColor(blue);
                    tvMiddle.setTextColor(white);
                    tvCurrentTime.setVisibility(View.GONE);
                    break;
                case YESTERDAY_TAB:
                    tvYesterday.setBackgroundColor(blue);
                    tvYesterday.setTextColor(white);
                    tvCurrentTime.setVisibility(View.GONE);
                    break;
                case TODAY_TAB:
                    tvToday.setBackgroundColor(blue);
                    tvToday.setTextColor(white);
                    tvCurrentTime.setVisibility(View.VISIBLE);
                    break;
            }
            historyTrafficPresenter.getCurrentData(currentTop, dateTab);
        }
    }

    @Override
    public int getCurrentTop() {
        return 0;
    }

    @Override
    public int getDateTab() {
        return 0;
    }

    @Override
    public void showDate(List<String> dates) {
        // Expects exactly four labels in the order current time, yesterday, middle, last; a null
        // list or any other size leaves the labels unchanged.
        if (dates != null && 4 == dates.size()) {
            tvCurrentTime.setText(dates.get(0));
            tvYesterday.setText(dates.get(1));
            tvMiddle.setText(dates.get(2));
            tvLast.setText(dates.get(3));
        }
    }

    @Override
    public void showAccessDate(long timeMill) {
        // A value of 0 is treated as no data and shows placeholder text instead of calling
        // handleTime.
        boolean isAbnormal = (0 == timeMill) ? true : false;
        if (isAbnormal) {
            tvOnlineTime.setText("--:--:--");
            tvAccessTime.setText("-");
        }
        else {
            realTIme = timeMill;
            // handleTime returns the online-time text first and the access-time text second.
            String[] times = historyTrafficPresenter.handleTime(timeMill);
            tvOnlineTime.setText(times[0]);
            tvAccessTime.setText(times[1]);
            realTIme += 1;
        }
        // Each call posts one tick a second later. Normally the tick calls showAccessDate again
        // with realTIme, which posts the next tick, so the display keeps counting by itself. In
        // the zero case the tick asks the presenter to fetch again, so the loop continues only if
        // the presenter reports back through showAccessDate.
        if (isEnableRefresh) {
            repeatCount++;
            final boolean abnormal = isAbnormal;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (abnormal) {
                        historyTrafficPresenter.getCurrentAccessData();
                    }
                    else {
                        showAccessDate(realTIme);
                    }
                    // In the normal case the nested showAccessDate has already raised repeatCount.
                    // Reaching 60 reloads the dates through initDate and restarts the count, which
                    // at one tick a second is about once a minute.
                    if (60 == repeatCount) {
                        repeatCount = 0;
                        historyTrafficPresenter.initDate();
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void showHistoryTraffic(List<Float> list) {
        // Any tab but TODAY_TAB with fewer points than the graph's vertical lines uses the
        // two-argument setData.
        if (dateTab != TODAY_TAB && list.size() < barGraph.getVLineNum()) {
            barGraph.setData(list, false);
        }
        else {
            barGraph.setData(list);
        }
        barGraph.notifyDataChanged();
    }

    @Override
    public void showTrafficData(String speed, String total, boolean isRefresh, long refreshTime) {
        tvSpeed.setText(speed);
        tvtrafficShow.setText(total);
        // Polling continues only while the presenter keeps passing isRefresh true; each answer
        // posts one more fetch refreshTime milliseconds later.
        if (isEnableRefresh && isRefresh) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    historyTrafficPresenter.getCurrentTrafficData();
                }
            }, refreshTime);
        }
    }

    @Override
    public void hideDate(boolean last, boolean middle, boolean yesterday) {
        // The whole date row is hidden only when all three flags are true. Each other button is
        // hidden when its own flag is set, and tvToday is never hidden here.
        if (last && middle && yesterday) {
            historyDate.setVisibility(View.GONE);
        }
        else {
            historyDate.setVisibility(View.VISIBLE);
        }
        tvLast.setVisibility((last ? View.GONE : View.VISIBLE));
        tvMiddle.setVisibility((middle ? View.GONE : View.VISIBLE));
        tvYesterday.setVisibility((yesterday ? View.GONE : View.VISIBLE));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwards the destroy event to the presenter, matching the onCreate, onResume and onPause
        // forwards above.
        historyTrafficPresenter.onDestoroy();
    }

}
