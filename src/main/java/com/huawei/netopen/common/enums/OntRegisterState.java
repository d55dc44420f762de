/*
 * Ties ONT registration state codes to Android string resource IDs for their error messages, with
 * a static lookup from a code to its message.
 */
package com.huawei.netopen.common.enums;

import com.huawei.netopen.sc.R;

public enum OntRegisterState {
    REGISTER_SN(5, R.string.register_error_5),
    REGISTER_OK(8, R.string.register_error_8),
    REGISTER_NETWORK(9, R.string.register_error_9);

    private int state;
    private int errorInfo;

    private OntRegisterState(final int state, final int errInfo) {
        this.state = state;
        this.errorInfo = errInfo;
    }

    public int getState() {
        return state;
    }

    /**
     * Enum constants are single shared instances, so these setters change the code or message for
     * every user and for later getErrorInfo(int) lookups.
     */
    public void setState(final int state) {
        this.state = state;
    }

    public int getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(final int errorInfo) {
        this.errorInfo = errorInfo;
    }

    /**
     * Returns the message of the first constant whose state matches, e.g. 9 gives
     * register_error_9; any other code, such as 0, falls back to register_error_0.
     */
    public static int getErrorInfo(final int state) {
        OntRegisterState[] allValues = OntRegisterState.values();
        for (OntRegisterState ont : allValues) {
            if (ont.state == state) {
                return ont.errorInfo;
            }
        }
        return R.string.register_error_0;
    }
}
