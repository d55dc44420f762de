/*
 * Fields common to every list row, including its selection flag.
 */
package com.huawei.netopen.storage.wocloud;

/**
 * 功能BaseItem，用于适配器类型封装
 *
 */
public class WoListItem {

    public String id;

    public String name;

    public long size;

    public boolean isChecked = false;
}
