/*
 * Maps a URL filter mode to "1" for the allow list and "0" for the block list, and
 * createUrlFilterPolicy parses such a string back into the enum.
 */
package com.huawei.netopen.mobile.sdk.service.controller.pojo;

/**
 * URL过滤规则
 * 
 * <p>
 * URL filter policy
 * </p>
 */
public enum UrlFilterPolicy
{
    WHITE_LIST("1"), BLACK_LIST("0");

    private String value;

    private UrlFilterPolicy(String value)
    {
        this.value = value;
    }

    /**
     * URL过滤规则<br>
     * 
     * <p>
     * URL filter policy value
     * </p>
     * 
     * @return URL过滤规则
     */
    public final String getValue()
    {
        return value;
    }

    public static UrlFilterPolicy createUrlFilterPolicy(String value)
    {
        UrlFilterPolicy urlFilterPolicy = null;
        // Only an exact "1" selects WHITE_LIST; every other input, including "0", null or "abc",
        // yields BLACK_LIST, so this method never returns null.
        if (WHITE_LIST.getValue().equals(value))
        {
            urlFilterPolicy = WHITE_LIST;
        }
        else
        {
            urlFilterPolicy = BLACK_LIST;
        }
        return urlFilterPolicy;
    }

}
