package com.huawei.netopen.ont.presenter.ui;

import com.huawei.netopen.common.entity.DeviceInfo;

/**
 * View for the WPS connection flow. showSence picks the displayed scene by int.
 */
public interface WpsConnectUI {
    public void showSence(int sence);
    
    public void showOrHideDialog(boolean useSuccess);
    
    public void setSuccessAction(final DeviceInfo device2);
    
    public void showStartOrSearch(boolean nowIsStart);
}
