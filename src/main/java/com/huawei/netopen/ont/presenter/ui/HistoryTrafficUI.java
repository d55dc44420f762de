package com.huawei.netopen.ont.presenter.ui;

import java.util.List;

/**
 * View contract driven by the history-traffic presenter, covering traffic totals, date tabs,
 * access date and per-layer values.
 */
public interface HistoryTrafficUI {
    public void showTrafficData(String totalTX, String totalRX, boolean noTodayDate, long accessToalBytes);
    public void showDate(List<String> dates);
    public void hideDate(boolean nextDayGone, boolean previousDayGone,boolean todayGone);
    public int getCurrentTop();
   
    public void showAccessDate(long firstLogFlow);
    
    public int getDateTab();
    
    public void showHistoryTraffic(List<Float> layerValues);
}
