package com.huawei.netopen.ont.presenter;

/**
 * Message search by key word and time range, a page at a time.
 */
public interface MessageSearchPresenter
{
    void onCreate();

    void search(String key, String startTime, String endTime);

    void loadData();
}
