/*
 * Checked exception that carries a string error code next to its message; the one-argument
 * constructor looks the message up by code in ErrorCode.
 */
package com.huawei.netopen.mobile.sdk;

import com.huawei.netopen.common.util.ErrorCode;

public class ActionException extends Exception
{
	private String errorCode;
	
	public ActionException(String errorCode, String errorMessage)
	{
		super(errorMessage);
		this.errorCode = errorCode;
	}
	
	public ActionException(String errorCode)
	{
		this(errorCode, ErrorCode.getErrorMessage(errorCode));
	}
	
	/**
	 * @return the errorCode
	 */
	public String getErrorCode()
	{
		return errorCode;
	}
	
	/**
	 * @return the error message
	 */
	public String getErrorMessage()
	{
		return this.getMessage();
	}

	@Override
	public String toString()
	{
		// Example: code "-6" with message "m" gives "<class name>:: [errorCode=-6;
		// errorMessage=m]."
		return this.getClass().getName() + ":: " + "[errorCode=" + errorCode + "; " + "errorMessage="
				+ getErrorMessage() + "]" + ".";
	}
}
