package com.huawei.netopen.mobile.sdk.service.gateway.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Gateway description passed between components as a Parcelable. The field declaration order
 * differs from the parcel order; only the order in writeToParcel and createFromParcel matters.
 */
public class GatewayDevice implements Parcelable {
    public static final Parcelable.Creator<GatewayDevice> CREATOR = new Parcelable.Creator() {

        @Override
        public final Object createFromParcel(Parcel parcel) {
            // Reads id, name, address, mac, sn, pppoeAccount, vendor, model, version and then
            // state, exactly as writeToParcel writes them. Moving one read shifts every later
            // value into the wrong field.
            GatewayDevice device = new GatewayDevice();
            device.setId(parcel.readString());
            device.setName(parcel.readString());
            device.setAddress(parcel.readString());
            device.setMac(parcel.readString());
            device.setSn(parcel.readString());
            device.setPppoeAccount(parcel.readString());
            device.setVendor(parcel.readString());
            device.setModel(parcel.readString());
            device.setVersion(parcel.readString());
            // state comes last and is written with writeValue, so it may be null and is read back
            // as null.
            device.setState((GatewayDevice.EState) parcel.readValue(GatewayDevice.EState.class.getClassLoader()));
            return device;
        }

        @Override
        public final Object[] newArray(int size) {
            return new GatewayDevice[size];
        }
    };
    private String id;
    private String mac;
    private String sn;
    private String name;
    private String address;
    private String pppoeAccount;
    private String vendor;
    private String model;
    private String version;
    private EState state;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Keep this sequence identical to createFromParcel. New fields go at the same position in
     * both.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(address);
        parcel.writeString(mac);
        parcel.writeString(sn);
        parcel.writeString(pppoeAccount);
        parcel.writeString(vendor);
        parcel.writeString(model);
        parcel.writeString(version);
        parcel.writeValue(state);
    }

    /**
     * Gets the value of the id property.
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Gets the value of the mac property.
     */
    public String getMac() {
        return mac;
    }

    /**
     * Sets the value of the mac property.
     */
    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * Gets the value of the sn property.
     */
    public String getSn() {
        return sn;
    }

    /**
     * Sets the value of the sn property.
     */
    public void setSn(String sn) {
        this.sn = sn;
    }

    /**
     * Gets the value of the name property.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the value of the address property.
     */
    public String getAddress() {
        return address;
    }

    /**
     * Sets the value of the address property.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Gets the value of the pppoeAccount property.
     */
    public String getPppoeAccount() {
        return pppoeAccount;
    }

    /**
     * Sets the value of the pppoeAccount property.
     */
    public void setPppoeAccount(String pppoeAccount) {
        this.pppoeAccount = pppoeAccount;
    }

    /**
     * Gets the value of the vendor property.
     */
    public String getVendor() {
        return vendor;
    }

    /**
     * Sets the value of the vendor property.
     */
    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    /**
     * Gets the value of the model property.
     */
    public String getModel() {
        return model;
    }

    /**
     * Sets the value of the model property.
     */
    public void setModel(String model) {
        this.model = model;
    }

    /**
     * Gets the value of the version property.
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Gets the value of the state property.
     *
     * @return possible object is
     * {@link EState }
     */
    public EState getState() {
        return state;
    }

    /**
     * Sets the value of the state property.
     *
     * @param state allowed object is
     *              {@link EState }
     */
    public void setState(EState state) {
        this.state = state;
    }

    /**
     * Each constant carries a name string equal to its identifier.
     */
    public enum EState {

        INITIAL("INITIAL"),
        AUTHFAILED("AUTHFAILED"),
        ONLINE("ONLINE"),
        OFFLINE("OFFLINE");
        private String name;


        /**
         * getName returns the string given here. It does not depend on the ordinal.
         */
        EState(String name) {
            this.name = name;
        }

        public final String getName() {
            return name;
        }
    }
}
