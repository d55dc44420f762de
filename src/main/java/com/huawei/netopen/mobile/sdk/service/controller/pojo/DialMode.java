/*
 * Lists the ways a connection can dial and maps text back to a constant.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

import com.huawei.netopen.common.util.StringUtils;

/**
 * 
 * 拨号方式<br>
 *
 */
public enum DialMode {
	/**
	 * 按需拨号
	 */
	DIAL_ONDEMAND("DIAL_ONDEMAND"),
	/**
	 * 永久在线拨号
	 */
	DIAL_ALWAYSON("DIAL_ALWAYSON"),
	/**
	 * 手动拨号
	 */
	DIAL_MANUAL("DIAL_MANUAL");

	private String name;

	DialMode(String name) {
		this.name = name;
	}
	
	public final String getName() {
		return name;
	}

	/**
	 * Returns the constant whose name equals the text, ignoring case, so "dial_manual" gives
	 * DIAL_MANUAL. Text that StringUtils.isEmpty rejects, or text with no match, gives null.
	 */
	public static DialMode createDialMode(String name) {
		if (StringUtils.isEmpty(name)) {
			return null;
		}

		DialMode[] allDialMode = values();
		for (DialMode dialMode : allDialMode) {
			if (dialMode.getName().equalsIgnoreCase(name)) {
				return dialMode;
			}
		}

		return null;
	}
}
