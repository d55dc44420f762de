package com.huawei.netopen.ont.model;

import com.huawei.netopen.ont.presenter.impl.CommonListener;

/**
 * ONT commands of the home-network screens, sent near (direct) or far (cloud).
 */
public interface IOntOperatorModel
{
    void openOrCloseLan(String enableValue, CommonListener openOrCloseLanListener);

    void queryOntConnTime(CommonListener.IOntConnTimeListener ontConnTimeListener);

    void queryOntFlow(CommonListener.IOntFlowListener ontFlowListener);

    void queryOntType(CommonListener.IDevTypeListener devTypeListener);

    void queryOntWifiStatus(CommonListener.IOntWifiStatusListener ontWifiListener);
}
