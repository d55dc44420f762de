/*
 * Shows upload or download traffic history for a chosen date range, together with the current
 * speed, the total and the online and access times. Two top tabs (currentTop) and four date tabs
 * (dateTab) are passed as a pair to HistoryTrafficPresenterImpl.getCurrentData whenever either
 * selection changes. The HistoryTrafficUI methods (showDate, showAccessDate, showHistoryTraffic,
 * showTrafficData, hideDate) write the results into the views and the bar graph. Periodic
 * refreshes are posted on one Handler and run only while isEnableRefresh is true; onResume starts
 * them and onPause clears all pending posts. The lifecycle events create, resume, pause and
 * destroy are each forwarded to the presenter.
 */
package com.huawei.netopen.ont.ontmanager;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.BarGraphView;
import com.huawei.netopen.ont.presenter.impl.HistoryTrafficPresenterImpl;
import com.huawei.netopen.ont.presenter.ui.HistoryTrafficUI;
import com.huawei.netopen.sc.R;

import java.util.List;

public class HistoryTrafficActivity extends UIActivity
  implements View.OnClickListener, HistoryTrafficUI
{
  /**
   * LEFT/RIGHT are the values of currentTop, and LAST through TODAY are the values of dateTab.
   */
  public static final int LEFT_TAB = 0;
  public static final int RIGHT_TAB = 1;
  public static final int LAST_TAB = 2;
  public static final int MIDDLE_TAB = 3;
  public static final int YESTERDAY_TAB = 4;
  public static final int TODAY_TAB = 5;
  /**
   * Starts at -1 so that the first changeTopTab call is not skipped by its same-tab guard.
   */
  public int currentTop = -1;

  /**
   * Starts at -1 for the same reason, so the first changeDateTab call always applies.
   */
  public int dateTab = -1;
  private TextView tvUpload;
  private TextView tvFlow;
  private TextView tvLast;
  private TextView tvMiddle;
  private TextView tvYesterday;
  private TextView tvToday;
  private TextView tvSpeed;
  private TextView tvCurrentTime;
  private TextView tvtraffic;
  private TextView tvtrafficShow;
  private TextView tvOnlineTime;
  private TextView tvAccessTime;
  /**
   * Every delayed refresh is posted here so that onPause can cancel all of them with one call.
   */
  private Handler mHandler;
  private HistoryTrafficPresenterImpl historyTrafficPresenter;
  private boolean isEnableRefresh = true;

  /**
   * The last access-time value that was shown; each one-second tick shows it and then adds 1.
   */
  private long realTIme = 0L;

  /**
   * Until this is set, onClick skips its fast-click filter, so the two performClick calls in
   * initView are not dropped.
   */
  private boolean isInitFinish = false;

  /**
   * Counts access-time ticks; at 60 it goes back to 0 and the date labels are fetched again.
   */
  private int repeatCount = 0;
  private View historyDate;
  private BarGraphView barGraph;

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_history_traffic);
    this.mHandler = new Handler();

    // The presenter must exist before initView, because the performClick calls there already call
    // getCurrentData.
    this.historyTrafficPresenter = new HistoryTrafficPresenterImpl(this);
    this.historyTrafficPresenter.onCreate();
    initView();
  }

  private void initView() {
    View topDefault = findViewById(R.id.history_traffic_topdefault);
    TextView topDefaultCenterTitle = (TextView)topDefault.findViewById(R.id.topdefault_centertitle);
    topDefaultCenterTitle.setText(R.string.history_traffic);
    ImageView topLeftBtn = (ImageView)topDefault.findViewById(R.id.topdefault_leftbutton);
    this.historyDate = findViewById(R.id.ll_history_traffic_date);
    this.barGraph = ((BarGraphView)findViewById(R.id.bv_history_traffic));
    this.barGraph.setBackColor(getResources().getColor(R.color.gray_color));
    this.barGraph.setDefaultColor(getResources().getColor(R.color.linkhome_blue));
    this.barGraph.setTextSize(getResources().getDimension(R.dimen.sp_content_default));
    this.barGraph.notifyDataChanged();

    this.tvUpload = ((TextView)findViewById(R.id.tv_history_upload_flow));
    this.tvFlow = ((TextView)findViewById(R.id.tv_history_down_flow));
    this.tvLast = ((TextView)findViewById(R.id.tv_history_last));

    this.tvMiddle = ((TextView)findViewById(R.id.tv_history_middle));

    this.tvYesterday = ((TextView)findViewById(R.id.tv_history_yesterday));

    this.tvToday = ((TextView)findViewById(R.id.tv_history_today));

    this.tvSpeed = ((TextView)findViewById(R.id.tv_traffic_speed));
    this.tvCurrentTime = ((TextView)findViewById(R.id.tv_current_time));
    this.tvtraffic = ((TextView)findViewById(R.id.tv_traffic));
    this.tvtrafficShow = ((TextView)findViewById(R.id.tv_traffic_show));
    this.tvOnlineTime = ((TextView)findViewById(R.id.tv_online_time));
    this.tvAccessTime = ((TextView)findViewById(R.id.tv_access_time));
    topLeftBtn.setOnClickListener(this);
    this.tvUpload.setOnClickListener(this);
    this.tvFlow.setOnClickListener(this);
    this.tvLast.setOnClickListener(this);
    this.tvMiddle.setOnClickListener(this);
    this.tvYesterday.setOnClickListener(this);
    this.tvToday.setOnClickListener(this);
    // Selects the download tab and then today. The first call runs while dateTab is still -1, so
    // getCurrentData is called with (1, -1) and then with (1, 5).
    this.tvFlow.performClick();
    this.tvToday.performClick();
    this.isInitFinish = true;
  }

  protected void onResume()
  {
    super.onResume();
    // Each resume re-enables refresh and starts new fetch chains for traffic and access time,
    // after onPause has removed the old ones.
    this.isEnableRefresh = true;
    this.historyTrafficPresenter.onResume();
    this.historyTrafficPresenter.initDate();
    this.historyTrafficPresenter.getCurrentTrafficData();
    this.historyTrafficPresenter.getCurrentAccessData();
  }

  protected void onPause() {
    super.onPause();
    this.isEnableRefresh = false;
    // Passing null removes every pending Runnable on this handler, which stops both the access
    // tick and the traffic refresh.
    this.mHandler.removeCallbacksAndMessages(null);
    this.historyTrafficPresenter.onPause();
  }

  public void onClick(View view)
  {
    // A click is dropped only when it is too fast and initialization has finished.
    if ((Util.isFastClick()) && (this.isInitFinish)) {
      return;
    }
    switch (view.getId()) {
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
    default:
    }
  }

  /**
   * Resets both top tabs to the default style and then highlights the chosen one; choosing the tab
   * that is already selected does nothing and causes no refetch.
   */
  private void changeTopTab(int tabInt)
  {
    if (this.currentTop == tabInt) {
      return;
    }
    this.currentTop = tabInt;
    this.tvUpload.setBackgroundResource(R.drawable.tabbtn_left_default);
    this.tvUpload.setTextColor(getResources().getColor(R.color.linkhome_blue));
    this.tvFlow.setBackgroundResource(R.drawable.tabbtn_right_default);
    this.tvFlow.setTextColor(getResources().getColor(R.color.linkhome_blue));
    if (this.currentTop == LEFT_TAB) {
      this.tvUpload.setBackgroundResource(R.drawable.tabbtn_left_select);
      this.tvUpload.setTextColor(getResources().getColor(R.color.white));
      this.tvtraffic.setText(R.string.traffic_upload);
    } else if (RIGHT_TAB == this.currentTop) {
      this.tvFlow.setBackgroundResource(R.drawable.tabbtn_right_select);
      this.tvFlow.setTextColor(getResources().getColor(R.color.white));
      this.tvtraffic.setText(R.string.traffic_download);
    }
    this.historyTrafficPresenter.getCurrentData(this.currentTop, this.dateTab);
  }

  /**
   * Resets all four date labels and then highlights the chosen one; reselecting the current tab is
   * a no-op.
   */
  private void changeDateTab(int dateInt) {
    if (this.dateTab == dateInt) {
      return;
    }
    this.dateTab = dateInt;
    Resources r = getResources();
    int transparent = r.getColor(R.color.transparent);
    int contentSmall = r.getColor(R.color.content_small);
    int blue = r.getColor(R.color.linkhome_blue);
    int white = r.getColor(R.color.white);
    this.tvLast.setBackgroundColor(transparent);
    this.tvLast.setTextColor(contentSmall);
    this.tvMiddle.setBackgroundColor(transparent);
    this.tvMiddle.setTextColor(contentSmall);
    this.tvYesterday.setBackgroundColor(transparent);
    this.tvYesterday.setTextColor(contentSmall);
    this.tvToday.setBackgroundColor(transparent);
    this.tvToday.setTextColor(contentSmall);
    switch (this.dateTab) {
    case LAST_TAB:
      this.tvLast.setBackgroundColor(blue);
      this.tvLast.setTextColor(white);
      // The current time is shown only on the today tab.
      this.tvCurrentTime.setVisibility(View.GONE);
      break;
    case MIDDLE_TAB:
      this.tvMiddle.setBackgroundColor(blue);
      this.tvMiddle.setTextColor(white);
      this.tvCurrentTime.setVisibility(View.GONE);
      break;
    case YESTERDAY_TAB:
      this.tvYesterday.setBackgroundColor(blue);
      this.tvYesterday.setTextColor(white);
      this.tvCurrentTime.setVisibility(View.GONE);
      break;
    case TODAY_TAB:
      this.tvToday.setBackgroundColor(blue);
      this.tvToday.setTextColor(white);
      this.tvCurrentTime.setVisibility(View.VISIBLE);
      break;
    default:
      break;
    }

    this.historyTrafficPresenter.getCurrentData(this.currentTop, this.dateTab);
  }

  /**
   * Expects exactly four strings in the order current time, yesterday, middle, last; a null list
   * or any other size leaves the labels unchanged.
   */
  public void showDate(List<String> dates) {
    if ((dates != null) && (4 == dates.size())) {
      this.tvCurrentTime.setText(dates.get(0));
      this.tvYesterday.setText(dates.get(1));
      this.tvMiddle.setText(dates.get(2));
      this.tvLast.setText(dates.get(3));
    }
  }

  /**
   * A value of 0 is treated as abnormal and shows placeholders. Otherwise, for example, 100 shows
   * handleTime(100), stores 101, and the next tick calls showAccessDate(101).
   */
  public void showAccessDate(long timeMill) {
    final boolean isAbnormal = 0L == timeMill;
    if (isAbnormal) {
      this.tvOnlineTime.setText("--:--:--");
      this.tvAccessTime.setText("-");
    } else {
      this.realTIme = timeMill;
      String[] times = this.historyTrafficPresenter.handleTime(timeMill);
      this.tvOnlineTime.setText(times[0]);
      this.tvAccessTime.setText(times[1]);

      this.realTIme += 1L;
    }

    // Tick once a second: refetch while abnormal, otherwise advance the local time;
    // the date labels are refreshed every 60 ticks
    if (this.isEnableRefresh) {
      // Counts every call, whether normal or abnormal, so the date refresh happens about once a
      // minute.
      this.repeatCount += 1;
      // Each tick schedules the next, but only while isEnableRefresh is true. onPause removes a
      // tick already posted, and onResume starts a new chain.
      this.mHandler.postDelayed(new Runnable()
      {
        public void run()
        {
          // isAbnormal is captured when the tick is posted, so an abnormal tick refetches from the
          // presenter instead of counting locally.
          if (isAbnormal)
            HistoryTrafficActivity.this.historyTrafficPresenter.getCurrentAccessData();
          else {
            HistoryTrafficActivity.this.showAccessDate(HistoryTrafficActivity.this.realTIme);
          }
          if (60 == HistoryTrafficActivity.this.repeatCount) {
            HistoryTrafficActivity.this.repeatCount = 0;
            HistoryTrafficActivity.this.historyTrafficPresenter.initDate();
          }
        }
      }
      , 1000L);
    }
  }

  public void showHistoryTraffic(List<Float> list) {
    // The today tab, or a list with at least as many values as the graph has vertical lines, uses
    // setData(list); shorter lists on the other tabs use setData(list, false).
    if ((this.dateTab == TODAY_TAB) || (list.size() >= this.barGraph.getVLineNum()))
    {
      this.barGraph.setData(list);
    }
    else this.barGraph.setData(list, false);

    this.barGraph.notifyDataChanged();
  }

  /**
   * When isRefresh is true and refresh is enabled, the next getCurrentTrafficData is scheduled
   * after refreshTime ms.
   */
  public void showTrafficData(String speed, String total, boolean isRefresh, long refreshTime)
  {
    this.tvSpeed.setText(speed);
    this.tvtrafficShow.setText(total);
    if ((this.isEnableRefresh) && (isRefresh))
      this.mHandler.postDelayed(new Runnable()
      {
        public void run()
        {
          HistoryTrafficActivity.this.historyTrafficPresenter.getCurrentTrafficData();
        }
      }
      , refreshTime);
  }

  /**
   * A true flag hides that date label; when all three are true the whole date row is hidden, and
   * the today label is always left visible.
   */
  public void hideDate(boolean last, boolean middle, boolean yesterday)
  {
    if ((last) && (middle) && (yesterday))
      this.historyDate.setVisibility(View.GONE);
    else
      this.historyDate.setVisibility(View.VISIBLE);
    this.tvLast.setVisibility(last ? View.GONE : View.VISIBLE);
    this.tvMiddle.setVisibility(middle ? View.GONE : View.VISIBLE);
    this.tvYesterday.setVisibility(yesterday ? View.GONE : View.VISIBLE);
  }

  /**
   * Exposes the top-tab selection, LEFT_TAB or RIGHT_TAB, or -1 before the first selection.
   */
  public int getCurrentTop()
  {
    return this.currentTop;
  }

  public int getDateTab()
  {
    return this.dateTab;
  }

  protected void onDestroy()
  {
    super.onDestroy();
    // Forwards destruction to the presenter after the activity's own teardown.
    this.historyTrafficPresenter.onDestoroy();
  }
}
