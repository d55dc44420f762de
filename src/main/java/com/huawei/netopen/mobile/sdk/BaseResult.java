package com.huawei.netopen.mobile.sdk;

public class BaseResult
{
	/**
	 * This is false until setSuccess(true) is called.
	 */
	private boolean success;
	
	/**
	 * @return the success
	 */
	public boolean isSuccess()
	{
		return success;
	}
	
	/**
	 * @param success
	 *          the success to set
	 */
	public void setSuccess(boolean success)
	{
		this.success = success;
	}
}
