package com.huawei.netopen.ont.presenter.ui;

import java.util.List;

/**
 * View contract driven by the history-traffic presenter, covering traffic totals, date tabs,
 * access date and the history bars.
 */
public interface HistoryTrafficUI {
    public void showTrafficData(String speed, String total, boolean isRefresh, long refreshTime);
    public void showDate(List<String> dates);
    public void hideDate(boolean last, boolean middle,boolean yesterday);
    public int getCurrentTop();
   
    public void showAccessDate(long timeMill);
    
    public int getDateTab();
    
    public void showHistoryTraffic(List<Float> layerValues);
}
