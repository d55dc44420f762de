/*
 * Checked exception for query failures that can carry a string error code beside the message and
 * cause.
 */
package com.huawei.netopen.common.exception;

public final class QueryException extends Exception {

    /**
     * @see java.io.Serializable
     */
    private static final long serialVersionUID = 1L;

    /**
     * Stays empty with the constructors that take no errCode, so getErrCode gives an empty string
     * unless null is passed explicitly.
     */
    private String errCode = "";

    public QueryException() {
        super();
    }

    public QueryException(String message) {
        super(message);
    }

    public QueryException(String message, String errCode) {
        super(message);
        this.errCode = errCode;
    }

    public QueryException(String message, String errCode, Throwable cause) {
        super(message, cause);
        this.errCode = errCode;
    }

    public QueryException(String message, Throwable cause) {
        super(message, cause);
    }

    public QueryException(Throwable cause) {
        super(cause);
    }

    public String getErrCode() {
        return errCode;
    }

}
