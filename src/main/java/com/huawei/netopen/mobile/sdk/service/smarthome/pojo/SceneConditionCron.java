/*
 * Holds a scheduled scene condition: a time string, a set of weekdays and a loop flag, serialized
 * by hand. The weekday set goes into the parcel as a count followed by one ordinal per day, then
 * the loop flag as a single byte, and CREATOR reads them back in exactly that order.
 */
package com.huawei.netopen.mobile.sdk.service.smarthome.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.netopen.mobile.sdk.service.controller.pojo.ControlSegment.DAY_OF_WEEK;

import java.util.HashSet;
import java.util.Set;

public class SceneConditionCron implements Parcelable {
    private String time;
    private Set<DAY_OF_WEEK> dayOfWeeks;
    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    private boolean loop;

    public static final Creator<SceneConditionCron> CREATOR = new Creator<SceneConditionCron>() {
        @Override
        public SceneConditionCron createFromParcel(Parcel source) {
            SceneConditionCron cron = new SceneConditionCron();
            cron.setTime(source.readString());
            // The count bounds the loop, and each following int is a DAY_OF_WEEK ordinal, so a
            // count of 2 consumes two more ints before the loop byte is read.
            int size = source.readInt();
            Set<DAY_OF_WEEK> dayOfWeekSet = new HashSet<>();
            for (int j = 0; j < size; j++) {
                dayOfWeekSet.add(DAY_OF_WEEK.values()[source.readInt()]);
            }
            cron.setDayOfWeeks(dayOfWeekSet);
            cron.setLoop(source.readByte() != 0);
            return cron;
        }

        @Override
        public SceneConditionCron[] newArray(int size) {
            return new SceneConditionCron[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(time);
        // A null set is written as count 0, so it comes back as an empty HashSet rather than as
        // null.
        if(dayOfWeeks != null) {
            dest.writeInt(dayOfWeeks.size());
            for (DAY_OF_WEEK dayOfWeek : dayOfWeeks) {
                dest.writeInt(dayOfWeek.ordinal());
            }
        }else{
            dest.writeInt(0);
        }
        // Writes 0x01 for true and 0x00 for false; the reader treats any non-zero byte as true.
        dest.writeByte((byte) (this.loop ? 0x01 : 0x00));
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Set<DAY_OF_WEEK> getDayOfWeeks() {
        return dayOfWeeks;
    }

    public void setDayOfWeeks(Set<DAY_OF_WEEK> dayOfWeeks) {
        this.dayOfWeeks = dayOfWeeks;
    }
}
