/*
 * Public-field record of one contact entry. The constructor fills name, number and sortKey and
 * leaves sortLetters and sortToken for callers to set.
 */
package com.huawei.netopen.morefind.invitefamilymembers;

/**
 * 通讯录中的一个号码
 */
public class SortModel {
	public String name;
	public String number;
	/** 去掉 '-' 和空白的号码，供按数字搜索 */
	public String simpleNumber;
	public String sortKey;
	public String sortLetters;
	public SortToken sortToken;

	public SortModel(String name, String number, String sortKey) {
		this.name = name;
		this.number = number;
		this.sortKey = sortKey;
		// A null number leaves simpleNumber null.
		if (number != null) {
			this.simpleNumber = number.replaceAll("\\-|\\s", "");
		}
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}
}
