package com.huawei.netopen.mobile.sdk.service.diagnosis.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result model class for ping
 *
 */
public class PingResult implements Parcelable {
    /**
     * Rebuilds a PingResult by reading fields in the order writeToParcel wrote them: status first,
     * then result.
     */
    public static final Parcelable.Creator<PingResult> CREATOR = new Parcelable.Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            PingResult pingResult = new PingResult();
            // readValue gives back null when a null status was written, so pingStatus can come
            // back null.
            pingResult.setPingStatus((PingStatus) parcel.readValue(PingStatus.class.getClassLoader()));
            pingResult.setResult(parcel.readInt());
            return pingResult;
        }

        @Override
        public final Object[] newArray(int size) {
            return new PingResult[size];
        }
    };
    private PingStatus pingStatus;
    private int result;

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * This order must stay in step with createFromParcel. A new field has to go at the same
     * position in both.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeValue(pingStatus);
        parcel.writeInt(result);
    }

    /**
     * Gets the value of the pingStatus property.
     *
     * @return possible object is
     * {@link PingStatus }
     */
    public PingStatus getPingStatus() {
        return pingStatus;
    }

    /**
     * Sets the value of the pingStatus property.
     *
     * @param pingStatus allowed object is
     *                   {@link PingStatus }
     */
    public void setPingStatus(PingStatus pingStatus) {
        this.pingStatus = pingStatus;
    }

    /**
     * Gets the value of the result property.
     */
    public int getResult() {
        return result;
    }

    /**
     * Sets the value of the result property.
     */
    public void setResult(int result) {
        this.result = result;
    }

}
