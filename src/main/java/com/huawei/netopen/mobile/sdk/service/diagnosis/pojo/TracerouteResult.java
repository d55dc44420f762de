package com.huawei.netopen.mobile.sdk.service.diagnosis.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result model class for traceroute
 *
 */
public class TracerouteResult implements Parcelable {
    /**
     * Reads the status and then the trace text, which is the order writeToParcel uses. Swapping
     * either side misreads every later field.
     */
    public static final Parcelable.Creator<TracerouteResult> CREATOR = new Parcelable.Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            TracerouteResult tracerouteResult = new TracerouteResult();
            // A null traceStatus written with writeValue is read back as null.
            tracerouteResult.setTraceStatus((TraceStatus) parcel.readValue(TraceStatus.class.getClassLoader()));
            tracerouteResult.setTraceResult(parcel.readString());
            return tracerouteResult;
        }

        @Override
        public final Object[] newArray(int size) {
            return new TracerouteResult[size];
        }
    };
    private TraceStatus traceStatus;
    private String traceResult;

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * writeValue is used for the enum so that null survives the round trip. writeString likewise
     * keeps a null traceResult null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeValue(traceStatus);
        parcel.writeString(traceResult);
    }

    /**
     * Gets the value of the traceStatus property.
     *
     * @return possible object is
     * {@link TraceStatus }
     */
    public TraceStatus getTraceStatus() {
        return traceStatus;
    }

    /**
     * Sets the value of the traceStatus property.
     *
     * @param traceStatus allowed object is
     *                    {@link TraceStatus }
     */
    public void setTraceStatus(TraceStatus traceStatus) {
        this.traceStatus = traceStatus;
    }

    /**
     * Gets the value of the traceResult property.
     */
    public String getTraceResult() {
        return traceResult;
    }

    /**
     * Sets the value of the traceResult property.
     */
    public void setTraceResult(String traceResult) {
        this.traceResult = traceResult;
    }

}
