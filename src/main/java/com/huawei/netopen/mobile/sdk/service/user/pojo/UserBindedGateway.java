/*
 * Mutable bean of four fields describing one bound gateway: device id, nickname, manager account
 * and a ServiceState taken from GatewayInfo. The accessors read and write the fields with no
 * checks, so any field may be null.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

/**
 * A gateway bound to the user's account (queryUserBindGateway).
 */
public class UserBindedGateway {
    private String deviceId;

    private String gatewayNickname;

    private String managerAccount;

    /**
     * Typed with GatewayInfo's nested ServiceState, so its values come from that type rather than
     * one declared here.
     */
    private GatewayInfo.ServiceState serviceState;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getGatewayNickname() {
        return gatewayNickname;
    }

    public void setGatewayNickname(String gatewayNickname) {
        this.gatewayNickname = gatewayNickname;
    }

    public String getManagerAccount() {
        return managerAccount;
    }

    public void setManagerAccount(String managerAccount) {
        this.managerAccount = managerAccount;
    }

    public GatewayInfo.ServiceState getServiceState() {
        return serviceState;
    }

    public void setServiceState(GatewayInfo.ServiceState serviceState) {
        this.serviceState = serviceState;
    }
}
