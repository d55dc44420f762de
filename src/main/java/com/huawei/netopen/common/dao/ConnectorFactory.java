package com.huawei.netopen.common.dao;

/**
 * Maps a connector type code to a storage back end; any unmatched code yields OntConnector, as
 * 5001 does.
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
        return connectorType == 5001 ? new OntConnector() :
                connectorType == 5003 ? new WoConnector() :
                        connectorType == 5004 ? HwyConnector.getInstance() : new OntConnector();
    }
}
