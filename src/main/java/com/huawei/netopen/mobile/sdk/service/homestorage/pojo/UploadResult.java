/*
 * Reports the progress and outcome of an upload through an error code, an error message, a success
 * flag and a float percent.
 */
package com.huawei.netopen.mobile.sdk.service.homestorage.pojo;

public class UploadResult {
    private String errorCode;

    private String errorMessage;

    private boolean success;

    private float percent;

    /**
     * Sets every field explicitly, so a fresh result has empty strings rather than null for the
     * error code and message, percent 0.0 and success false.
     */
    public UploadResult(){
        this.errorCode = "";
        this.errorMessage = "";
        this.percent = 0.0f;
        this.success = false;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public float getPercent() {
        return percent;
    }

    /**
     * No range is enforced, so any float, including a negative one, is stored as given.
     */
    public void setPercent(float percent) {
        this.percent = percent;
    }
}
