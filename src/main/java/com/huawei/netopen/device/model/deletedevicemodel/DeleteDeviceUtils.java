/*
 * Holds the result codes that DeleteDeviceService reports alongside server codes, and turns any
 * result into user feedback. showDeleteResult maps "0" and each marker constant to a fixed string
 * resource. Any other value goes to ErrorCode.getErrorMsg, so server codes get their own message.
 * initDeleteDeviceDialog prepares the confirmation dialog with a title, message and cancel button.
 * No confirm button is set here.
 */
package com.huawei.netopen.device.model.deletedevicemodel;

import android.content.Context;

import com.huawei.netopen.common.utils.DismissDialog;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.sc.R;

public final class DeleteDeviceUtils {

    /**
     * These markers share one channel with server error codes, so a marker colliding with a real
     * server code would be shown with the wrong message.
     */
    public static final String REQUEST_ERROR = "RequestError";
    public static final String REQUEST_TIMEOUT = "RequestTimeout";
    public static final String QUERY_SENCE_FAILED = "QuerySenceFailed";
    public static final String SMART_DEVICE_IN_SENCE = "SmartDeviceInSence";
    public static final String DELETE_SMART_DEVICE_FAIL = "DeleteSmartDeviceFail";
    private DeleteDeviceUtils() {
    }

    public static void showDeleteResult(Context context, String result) {
        // The result must not be null, because a switch on a null String throws
        // NullPointerException.
        switch (result) {
            case "0":
                ToastUtil.show(context, R.string.delete_success);
                break;
            case REQUEST_ERROR:
                ToastUtil.show(context, R.string.operate_falied);
                break;
            case REQUEST_TIMEOUT:
                ToastUtil.show(context, R.string.upgrading_timeout);
                break;
            case QUERY_SENCE_FAILED:
                ToastUtil.show(context, R.string.scene_query_failed);
                break;
            case SMART_DEVICE_IN_SENCE:
                ToastUtil.show(context, R.string.device_in_sence);
                break;
            case DELETE_SMART_DEVICE_FAIL:
                ToastUtil.show(context, R.string.delete_failed);
                break;
            default:
                // Everything not matched above is treated as a server error code and looked up for
                // its message.
                ToastUtil.show(context, ErrorCode.getErrorMsg(result));
                break;
        }
    }

    public static AppBasicDialog.Builder initDeleteDeviceDialog(Context context) {
        AppBasicDialog.Builder dialogBuilder = new AppBasicDialog.Builder(context, false);
        dialogBuilder.setTitle(R.string.notice);
        dialogBuilder.setMessage(R.string.delete_offline_device_tips);
        // Cancel only dismisses the dialog. The caller has to add the confirming action before
        // showing it.
        dialogBuilder.setNegativeButton(R.string.cancel, new DismissDialog());
        return dialogBuilder;
    }
}
