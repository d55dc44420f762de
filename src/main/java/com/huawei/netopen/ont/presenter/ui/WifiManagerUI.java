package com.huawei.netopen.ont.presenter.ui;

/**
 * Most callbacks take the switch's on/off state first; the per-band ones then say whether it is
 * the single band or the 5G one. showResult reports whether both bands can be switched together
 * and whether they are the same.
 */
public interface WifiManagerUI {
    public void showLoading();
    
    public void dismissLoading();
    
    public void setWifiTimeStatus(boolean isOpen, String startTime, String endTime);
    
    public void setWifiSwitchStatus(boolean isOpen, boolean isSingleWifi);
    
    public void setSyncApSwitchStatus(boolean isOpen);
    
    public void showResult(boolean isSupport, boolean isSame);
    
    public void setHideWifiSwitchStatus(boolean isOpen,boolean isSingleWifi);
}
