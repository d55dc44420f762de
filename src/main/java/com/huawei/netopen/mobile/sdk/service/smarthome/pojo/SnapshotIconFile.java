/*
 * Wraps a single Bitmap so it can be passed through Android parcels. Writing delegates to the
 * bitmap's own writeToParcel, and reading rebuilds it with Bitmap.CREATOR from the same position.
 */
package com.huawei.netopen.mobile.sdk.service.smarthome.pojo;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class SnapshotIconFile implements Parcelable {
    private Bitmap bitmap;

    public static final Creator<SnapshotIconFile> CREATOR = new Creator<SnapshotIconFile>() {
        @Override
        public SnapshotIconFile createFromParcel(Parcel source) {
            SnapshotIconFile iconFile = new SnapshotIconFile();
            iconFile.setBitmap(Bitmap.CREATOR.createFromParcel(source));
            return iconFile;
        }

        @Override
        public SnapshotIconFile[] newArray(int size) {
            return new SnapshotIconFile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The bitmap must be set before this runs, because its own method is called on it
        // directly.
        bitmap.writeToParcel(dest, flags);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
