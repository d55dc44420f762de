package com.huawei.netopen.ont.presenter;

/**
 * Traffic history: live rate and access time, and the history of a tab (upload/download) over a
 * date range.
 */
public interface HistoryTrafficPresenter
{
    void onCreate();

    void onResume();

    void onPause();

    void onDestoroy();

    void initDate();

    void getCurrentAccessData();

    void getCurrentTrafficData();

    void getHistoryTrafficData(int topTab, int dataTab);

    void getCurrentData(int topTab, int dataTab);

    String[] handleTime(long time);
}
