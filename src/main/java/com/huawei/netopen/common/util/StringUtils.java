/*
 * Static string helpers: blank checks, safe number parsing with defaults, placeholder substitution
 * for messages, and conversion between byte arrays and uppercase hex text.
 */
package com.huawei.netopen.common.util;

import java.util.Locale;

public final class StringUtils
{

    private static final String className = StringUtils.class.getName();

    private StringUtils()
    {
    }

    /**
     * Whether the string is null or contains only whitespace.
     *
     * @param str String
     * @return boolean
     */
    public static boolean isEmpty(String str)
    {
        // Trims first, so "  " counts as empty here but not in isStringEmpty.
        return str == null || str.trim().isEmpty();
    }

    /**
     * Whether the string is null or has no characters.
     */
    public static boolean isStringEmpty(String str)
    {
        return str == null || str.length() == 0;
    }

    public static boolean isEmail(String str)
    {
        return MatchUtil.isEmail(str);
    }

    public static int str2int(String str, int defaultValue)
    {
        // Null or unparseable input returns defaultValue; for example "12a" with default 5 gives
        // 5.
        int value = defaultValue;
        try
        {
            if (str != null)
            {
                value = Integer.parseInt(str);
            }
        }
        catch (NumberFormatException nfe)
        {
        }

        return value;
    }

    public static String getValue(String value)
    {
        return value == null ? "" : value;
    }

    /**
     * Replaces the placeholders {0}, {1}, ... in str with the matching args.
     *
     * @param str
     * @param args
     * @return String
     */
    public static String getI18nString(String str, String[] args)
    {
        if (isEmpty(str) || args.length <= 0)
            return str;

        // Placeholders are replaced in index order, so if args[0] is "{1}" that text is replaced
        // again by args[1].
        for (int i = 0; i < args.length; i++)
        {
            str = str.replace("{" + i + "}", args[i]);
        }
        return str;
    }

    private static final String HEX_CHAR = "0123456789ABCDEF";

    public static String encode(byte[] value)
    {
        if (value == null)
        {
            return "";
        }
        // Each byte becomes two uppercase hex digits, high nibble first: the byte 0xFF gives "FF"
        // and 0x0A gives "0A"; null gives "".
        StringBuilder sb = new StringBuilder(value.length * 2);
        for (int i = 0; i < value.length; i++)
        {
            sb.append(HEX_CHAR.charAt((value[i] & 0xf0) >> 4));
            sb.append(HEX_CHAR.charAt((value[i] & 0x0f) >> 0));
        }
        return sb.toString();
    }

    public static byte[] hexStringToBytes(String value)
    {
        String tmpString = value.toUpperCase(Locale.getDefault());
        // Integer division drops an odd trailing character, so "a1f" becomes the single byte 0xA1.
        int length = tmpString.length() / 2;
        char[] hexChars = tmpString.toCharArray();
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++)
        {
            int pos = i * 2;
            // The high character's index is shifted into the upper nibble and OR'ed with the low
            // character's index.
            result[i] = (byte) (HEX_CHAR.indexOf(hexChars[pos]) << 4 | HEX_CHAR.indexOf(hexChars[pos + 1]));
        }
        return result;
    }

    public static long fomartStrToLong(String count)
    {
        // Blank or unparseable input returns 0; " 5" passes the blank check but Long.valueOf
        // rejects the space, so it also gives 0.
        long vCount = 0l;
        try
        {
            if (!isEmpty(count))
            {
                vCount = Long.valueOf(count);
            }
        }
        catch (NumberFormatException numberFormatException)
        {
            Logger.debug(className, "");
        }
        return vCount;
    }

}
