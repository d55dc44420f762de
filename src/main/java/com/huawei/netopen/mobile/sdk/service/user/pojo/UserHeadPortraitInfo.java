/*
 * Describes one user's head portrait: the account, the MD5 of the image, the optional bitmap and a
 * failure reason, and parcels them. The bitmap is the only optional binary part. The writer
 * therefore puts a presence flag in front of it, and the CREATOR decodes a bitmap only when that
 * flag is nonzero.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel order is MD5 string, bitmap flag and bitmap, account, then failedReason. This differs
 * from the field declaration order.
 */
public class UserHeadPortraitInfo implements Parcelable {
    private String userAccount;
    private String userHeadPortraitMd5;
    private Bitmap userHeadPortrait;
    private String failedReason;

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getFailedReason() {
        return failedReason;
    }

    public void setFailedReason(String failedReason) {
        this.failedReason = failedReason;
    }

    public String getUserHeadPortraitMd5() {
        return userHeadPortraitMd5;
    }

    public void setUserHeadPortraitMd5(String userHeadPortraitMd5) {
        this.userHeadPortraitMd5 = userHeadPortraitMd5;
    }

    public Bitmap getUserHeadPortrait() {
        return userHeadPortrait;
    }

    public void setUserHeadPortrait(Bitmap userHeadPortrait) {
        this.userHeadPortrait = userHeadPortrait;
    }

    /**
     * parcelable 需返回为0
     *
     * @return 0
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 实例化传递数据参数
     */
    public static final Parcelable.Creator<UserHeadPortraitInfo> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            UserHeadPortraitInfo userHeadPortraitInfo = new UserHeadPortraitInfo();
            userHeadPortraitInfo.setUserHeadPortraitMd5(source.readString());
            // The flag must be read even when no bitmap follows, because it takes up its own slot;
            // skipping it would make the account be read from the wrong position. Example: for a
            // null bitmap the parcel holds md5, 0, account, reason, so this branch is skipped and
            // the next readString gets the account.
            if (source.readInt() != 0) {
                // Bitmap.CREATOR consumes exactly the data that the bitmap's own writeToParcel
                // produced on the sending side, which leaves the parcel positioned at the account
                // string.
                userHeadPortraitInfo.setUserHeadPortrait(Bitmap.CREATOR.createFromParcel(source));
            }
            userHeadPortraitInfo.setUserAccount(source.readString());
            userHeadPortraitInfo.setFailedReason(source.readString());
            return userHeadPortraitInfo;
        }

        @Override
        public Object[] newArray(int size) {
            return new UserHeadPortraitInfo[size];
        }
    };

    /**
     * 序列化传递数据
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userHeadPortraitMd5);
        // The bitmap is preceded by a flag telling whether it is present, so userHeadPortrait
        // may be null when this object is parceled.
        dest.writeInt(userHeadPortrait != null ? 1 : 0);
        if (userHeadPortrait != null) {
            // The same flags are passed through to the bitmap's own writer.
            userHeadPortrait.writeToParcel(dest, flags);
        }
        dest.writeString(userAccount);
        dest.writeString(failedReason);
    }
}
