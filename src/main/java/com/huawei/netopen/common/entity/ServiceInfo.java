/*
 * Holds one service's code, state, order status and remaining time as strings, stored as given
 * with no parsing.
 */
package com.huawei.netopen.common.entity;

/**
 * A value-added service of the gateway and its order state.
 */
public class ServiceInfo {

    private String serviceCode;

    private String serviceState;

    private String orderStatus;

    /**
     * Kept as text; any number in it is not parsed or checked here.
     */
    private String remainingTime;

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getServiceState() {
        return serviceState;
    }

    public void setServiceState(String serviceState) {
        this.serviceState = serviceState;
    }

    /**
     * orderStatus has a setter but no getter, so it cannot be read back through this class.
     */
    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(String remainingTime) {
        this.remainingTime = remainingTime;
    }
}
