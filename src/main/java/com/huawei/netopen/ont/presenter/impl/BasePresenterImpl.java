package com.huawei.netopen.ont.presenter.impl;

/**
 * Life-cycle hooks of the presenters; the screens call them from their own onCreate, onResume,
 * onPause and onDestroy. Nothing is shared, so each does nothing here.
 */
public class BasePresenterImpl
{
    public void onCreate()
    {
    }

    public void onResume()
    {
    }

    public void onPause()
    {
    }

    public void onDestoroy()
    {
    }
}
