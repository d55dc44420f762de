/*
 * Maps uplink mode codes "1" to "7" to named constants, in both directions.
 */
package com.huawei.netopen.common.entity;

import com.huawei.netopen.common.util.StringUtils;

/**
 * 上行模式
 * 
 */
public enum UpLinkMode {
	ADSL2PLUS("1"), LAN("2"), VDSL("3"),EPON("4"),GPON("5"),TENGEPON("6"),XGPON("7");

	private String value;

	private UpLinkMode(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
	
	public static UpLinkMode createUpLinkMode(String value){
		UpLinkMode caseStatus =null;
		// A null or empty code returns null without scanning; otherwise the match is exact and
		// case-sensitive.
		if(StringUtils.isEmpty(value)){
			return caseStatus;
		}
		for(UpLinkMode status: values()){
			if(status.getValue().equals(value)){
				caseStatus = status;
				break;
			}
		}
		return caseStatus;
	}
	
	
	/**
	 * Example: "5" gives "GPON", while "9" or null gives "".
	 */
	public static String getNameByValue(String value){
		UpLinkMode upLinkMode = createUpLinkMode(value);
		if(upLinkMode ==null){
			return "";
		}
		return upLinkMode.name();
	}
}
