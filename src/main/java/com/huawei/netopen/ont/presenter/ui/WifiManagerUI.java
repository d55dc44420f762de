package com.huawei.netopen.ont.presenter.ui;

/**
 * Most callbacks take the request's result flag first. showResult also reports whether the outcome
 * is uncertain.
 */
public interface WifiManagerUI {
    public void showLoading();
    
    public void dismissLoading();
    
    public void setWifiTimeStatus(boolean rsultCode, String startTime, String endTime);
    
    public void setWifiSwitchStatus(boolean rsultCode, boolean isHomeActivate);
    
    public void setSyncApSwitchStatus(boolean rsultCode);
    
    public void showResult(boolean rsultCode, boolean uncertain);
    
    public void setHideWifiSwitchStatus(boolean rsultCode,boolean isActivate);
}
