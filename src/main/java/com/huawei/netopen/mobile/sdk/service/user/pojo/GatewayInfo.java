/*
 * Describes one gateway linked to a user: its device id, nickname, manager account and service
 * state. The three strings and then the state are parcelled in that order. The nested ServiceState
 * enum pairs each state with a text code and parses such text back into a constant.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.netopen.common.util.StringUtils;

/**
 * 网关信息
 */
public class GatewayInfo implements Parcelable {

    public static final Creator<GatewayInfo> CREATOR = new Creator() {
        public GatewayInfo createFromParcel(Parcel source) {
            GatewayInfo result = new GatewayInfo();
            result.setDeviceId(source.readString());
            result.setGatewayNickname(source.readString());
            result.setManagerAccount(source.readString());
            // The state comes last to match the writeValue call at the end of writeToParcel; a
            // null state survives the round trip as null.
            result.setServiceState((ServiceState) source.readValue(ServiceState.class.getClassLoader()));
            return result;
        }

        public GatewayInfo[] newArray(int size) {
            return new GatewayInfo[size];
        }
    };
    private String deviceId;
    private String gatewayNickname;
    private String managerAccount;
    private ServiceState serviceState;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceId);
        dest.writeString(this.gatewayNickname);
        dest.writeString(this.managerAccount);
        dest.writeValue(this.serviceState);
    }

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

    public ServiceState getServiceState() {
        return serviceState;
    }

    public void setServiceState(ServiceState serviceState) {
        this.serviceState = serviceState;
    }

    /**
     * Lists the gateway service states, each paired with the text used for it.
     */
    public enum ServiceState {
        ACTIVE("active"),
        DEACTIVE("deactive"),
        OVERDUE("Overdue");

        private String name;

        ServiceState(String name) {
            this.name = name;
        }

        /**
         * Returns the text code, which differs from the constant's own name(); for example,
         * DEACTIVE gives "deactive".
         */
        public final String getName() {
            return this.name;
        }

        /**
         * The match ignores case, so "overdue", "OVERDUE" and "Overdue" all give OVERDUE; empty or
         * unknown text gives null.
         */
        public static ServiceState createServiceState(String str) {
            if (StringUtils.isEmpty(str)) {
                return null;
            }
            for (ServiceState serviceState : values()) {
                if (serviceState.getName().equalsIgnoreCase(str)) {
                    return serviceState;
                }
            }
            return null;
        }
    }
}
