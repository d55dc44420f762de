/*
 * Callbacks for a WPS connection screen: pick a scene by integer type, toggle a dialog, set a
 * success action for a device, and switch between start and search.
 */
package com.huawei.netopen.ont.presenter.ui;

import com.huawei.netopen.common.entity.DeviceInfo;

public interface WpsConnectUI {
    public void showSence(int senceType);
    
    public void showOrHideDialog(boolean isShow);
    
    public void setSuccessAction(final DeviceInfo info);
    
    public void showStartOrSearch(boolean isWpsSearche);
}
