/*
 * String constants used as parameter key names, shared so that the code writing a parameter and
 * the code reading it spell the key the same way.
 */
package com.huawei.netopen.common.websocket;

public class MessageParams {
    public static final String PLUGINNAME = "pluginName";

    public static final String FILEURL = "fileUrl";

    public static final String THUMBURL = "thumbUrl";

    public static final String FAMILYNAME = "familyName";

    public static final String ADMINACCOUNT = "adminAccount";

    public static final String ACCOUNT = "account";

    public static final String KICKACCOUNT = "kickAccount";

    public static final String SRCADMINACCOUNT = "srcAdminAccount";

    public static final String DSTADMINACCOUNT = "dstAdminAccount";

    /**
     * Unlike the camelCase keys, these three are upper-case with underscores, and keys match only
     * exactly, so they must be used as written.
     */
    public static final String DEVICE_SN = "DEVICE_SN";

    public static final String DEVICE_NAME = "DEVICE_NAME";

    public static final String ROOM_NAME = "ROOM_NAME";

    public static final String CAMARANAME = "camaraName";

    public static final String DOORSENSORNAME = "doorSensorName";
}
