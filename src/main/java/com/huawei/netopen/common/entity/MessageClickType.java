/*
 * Integer codes for the places a message click can lead to, with getType turning a type name into
 * its code.
 */
package com.huawei.netopen.common.entity;

/** 
 * messageClickType
 * 
 */
public final class MessageClickType {
    /**
     * Home network
     */
    public static final int HOME_NETWOEK = 0;

    /**
     * Application
     */
    public static final int APP = 1;

    /**
     * Device list
     */
    public static final int DEVICE_LIST = 2;

    /**
     * Widget
     */
    public static final int WIDGET = 3;

    /**
     * Application store
     */
    public static final int APP_STORE = 4;

    /**
     * Hardware store
     */
    public static final int HARDWARE_STORE = 5;

    private MessageClickType() {
    }

    /**
     * Matches the constant names ignoring case, so "app_store" gives 4. The home network text must
     * read HOME_NETWOEK as spelled here. Any other text, or null, gives -1.
     */
    public static int getType(String messageType) {
        if ("HOME_NETWOEK".equalsIgnoreCase(messageType)) {
            return HOME_NETWOEK;
        }
        if ("APP".equalsIgnoreCase(messageType)) {
            return APP;
        }
        if ("DEVICE_LIST".equalsIgnoreCase(messageType)) {
            return DEVICE_LIST;
        }
        if ("WIDGET".equalsIgnoreCase(messageType)) {
            return WIDGET;
        }
        if ("APP_STORE".equalsIgnoreCase(messageType)) {
            return APP_STORE;
        }
        if ("HARDWARE_STORE".equalsIgnoreCase(messageType)) {
            return HARDWARE_STORE;
        }
        return -1;

    }
}
