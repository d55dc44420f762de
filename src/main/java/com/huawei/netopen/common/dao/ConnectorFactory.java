package com.huawei.netopen.common.dao;

import com.huawei.netopen.common.utils.Constants;

/**
 * Maps a connector type code to a storage back end; any unmatched code yields OntConnector, as
 * Constants.DEVICE.ONT does.
 */
public final class ConnectorFactory {
    
    private ConnectorFactory() {
    
    }
    
    /**
     * 构建数据抽象
     *
     * @param connectorType 数据抽象类型
     * @return 数据抽象类
     */
    public static DaoConnector createConnector(int connectorType) {
        return connectorType == Constants.DEVICE.ONT ? new OntConnector() :
                connectorType == Constants.DEVICE.WOY ? new WoConnector() :
                        connectorType == Constants.DEVICE.HWY ? HwyConnector.getInstance() : new OntConnector();
    }
}
