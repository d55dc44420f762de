/*
 * Describes one control time window, made of a start and an end time as strings and a set of
 * weekdays, and copies it through an Android Parcel. The days travel as a count followed by each
 * day's ordinal, which the CREATOR turns back into constants.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ControlSegment implements Parcelable {

    private String startTime;

    private String endTime;

    private Set<DAY_OF_WEEK> dayOfWeeks;

    public static final Parcelable.Creator<ControlSegment> CREATOR = new Creator() {

        @Override
        public ControlSegment createFromParcel(Parcel source) {
            ControlSegment segment = new ControlSegment();
            segment.setStartTime(source.readString());
            segment.setEndTime(source.readString());
            int size = source.readInt();
            Set<DAY_OF_WEEK> dayOfWeeks = new HashSet<DAY_OF_WEEK>();
            for (int i = 0; i < size; i++) {
                // Each int is used as an index into DAY_OF_WEEK.values(), so it depends on the
                // enum's declaration order. Reordering or removing constants changes what stored
                // ordinals mean, and an index outside 0–6 throws ArrayIndexOutOfBoundsException.
                dayOfWeeks.add(DAY_OF_WEEK.values()[source.readInt()]);
            }
            segment.setDayOfWeeks(dayOfWeeks);
            return segment;
        }

        @Override
        public ControlSegment[] newArray(int size) {
            return new ControlSegment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(startTime);
        dest.writeString(endTime);
        // A null set is written as count 0, so it reads back as an empty set, not null.
        if (dayOfWeeks != null) {
            dest.writeInt(dayOfWeeks.size());
            // Iteration order doesn't matter because the reader collects the days into a set; a
            // set of DAY_OF_WEEK_1 and DAY_OF_WEEK_3 may be written as 2, 1, 3 or as 2, 3, 1.
            Iterator<DAY_OF_WEEK> iterator = dayOfWeeks.iterator();
            while (iterator.hasNext()) {
                dest.writeInt(iterator.next().ordinal());
            }
        } else {
            dest.writeInt(0);
        }

    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Set<DAY_OF_WEEK> getDayOfWeeks() {
        return dayOfWeeks;
    }

    public void setDayOfWeeks(Set<DAY_OF_WEEK> dayOfWeeks) {
        this.dayOfWeeks = dayOfWeeks;
    }

    public enum DAY_OF_WEEK {
        DAY_OF_WEEK_0, DAY_OF_WEEK_1, DAY_OF_WEEK_2, DAY_OF_WEEK_3, DAY_OF_WEEK_4, DAY_OF_WEEK_5, DAY_OF_WEEK_6
    }

}
