/*
 * Result of setting a user's head portrait: BaseResult's success flag plus the MD5 string of the
 * portrait, both parceled. writeToParcel writes the flag as a byte followed by the MD5 string. The
 * CREATOR reads them back in that order into a new instance.
 */
package com.huawei.netopen.mobile.sdk.service.user.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.netopen.mobile.sdk.BaseResult;

/*
 *  设置用户头像的返回结果
 */
public class SetUserHeadPortraitResult extends BaseResult implements Parcelable {
    private String userHeadPortraitMd5;

    public static final Parcelable.Creator<SetUserHeadPortraitResult> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            SetUserHeadPortraitResult setUserHeadPortraitResult = new SetUserHeadPortraitResult();
            // Any nonzero byte counts as success here. Since the writer only emits 1 or 0, true
            // comes back true and false comes back false, even though ReplaceGatewayResult tests
            // for 1 instead.
            setUserHeadPortraitResult.setSuccess(parcel.readByte() != 0);
            setUserHeadPortraitResult.setUserHeadPortraitMd5(parcel.readString());
            return setUserHeadPortraitResult;
        }

        @Override
        public Object[] newArray(int size) {
            return new SetUserHeadPortraitResult[size];
        }
    };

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
     * 在 Pacel 中写入实体属性
     *
     * @param dest
     * @param flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isSuccess() ? 1 : 0));
        dest.writeString(userHeadPortraitMd5);
    }

    public String getUserHeadPortraitMd5() {
        return userHeadPortraitMd5;
    }

    public void setUserHeadPortraitMd5(String userHeadPortraitMd5) {
        this.userHeadPortraitMd5 = userHeadPortraitMd5;
    }
}
