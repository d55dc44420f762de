/*
 * Carries an upstream and a downstream traffic counter, both ints, as a Parcelable. CREATOR reads
 * usTraffic and then dsTraffic, matching the order of writeToParcel. Swapping the order in only
 * one of the two would silently exchange the two counters.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class GatewayTraffic implements Parcelable {

    /**
     * Uses only the no-arg constructor and the setters, so declaring it before the fields has no
     * effect on initialisation.
     */
    public static final Parcelable.Creator<GatewayTraffic> CREATOR = new Parcelable.Creator<GatewayTraffic>() {
        public GatewayTraffic createFromParcel(Parcel source) {
            GatewayTraffic gt = new GatewayTraffic();
            gt.setUsTraffic(source.readInt());
            gt.setDsTraffic(source.readInt());
            return gt;
        }

        public GatewayTraffic[] newArray(int size) {
            return new GatewayTraffic[size];
        }
    };

    private int usTraffic;

    private int dsTraffic;

    public int getUsTraffic() {
        return usTraffic;
    }

    public void setUsTraffic(int usTraffic) {
        this.usTraffic = usTraffic;
    }

    /**
     * @return the dsTraffic
     */
    public int getDsTraffic() {
        return dsTraffic;
    }

    /**
     * @param dsTraffic the dsTraffic to set
     */
    public void setDsTraffic(int dsTraffic) {
        this.dsTraffic = dsTraffic;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Upstream is written first, and createFromParcel reads it first as well.
        dest.writeInt(usTraffic);
        dest.writeInt(dsTraffic);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
