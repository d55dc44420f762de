/*
 * Carries a verification code image together with the session id it belongs to, and parcels them
 * with the bitmap first. Both fields are set only through the constructor and have no setters. The
 * CREATOR decodes the bitmap and then builds the object through that constructor.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/*
 *  获取验证码的返回值
 */
public class VerifyCode implements Parcelable {
    private Bitmap image;
    private String sessionId;

    public Bitmap getImage() {
        return image;
    }

    public String getSessionId() {
        return sessionId;
    }

    public VerifyCode(Bitmap bitmap, String sessionId) {
        this.image = bitmap;
        this.sessionId = sessionId;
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
    public static final Parcelable.Creator<VerifyCode> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            // Unlike UserHeadPortraitInfo, there is no presence flag, so the parcel must always
            // start with a bitmap. The image must also be non-null when writeToParcel runs,
            // because that method calls image.writeToParcel directly.
            Bitmap bitmap = Bitmap.CREATOR.createFromParcel(source);
            return new VerifyCode(bitmap, source.readString());
        }

        @Override
        public Object[] newArray(int size) {
            return new VerifyCode[size];
        }
    };

    /**
     * 序列化传递数据
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        image.writeToParcel(dest, flags);
        dest.writeString(sessionId);
    }
}
