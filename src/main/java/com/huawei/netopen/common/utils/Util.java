/*
 * Collects static helpers used across the app: date formatting and relative-time text, list-view
 * sizing and pixel unit conversion, random request IDs, byte-array and hex handling, file-type
 * checks, whitelist filtering of paths and SQL text, masking of phone numbers and emails, and
 * media-store registration. Many helpers read or write flags through BaseSharedPreferences, so the
 * connect, login and local-mode setters and getters share keys; setLocalMode(true) also sets the
 * connect type, and isLocalSwitchOpen rewrites it on every call. Request envelopes are built in
 * layers: getTransHead on getLocalHead and getFarHead on getRestHead, each storing a Base64 copy
 * of the JSON payload under "Parameter". The only mutable static state is previousTime, read and
 * written by isFastClick.
 */
package com.huawei.netopen.common.utils;

import com.huawei.netopen.common.util.Base64;
import com.huawei.netopen.common.util.Hex;
import com.huawei.netopen.common.util.StringUtils;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.OntFileItem;
import com.huawei.netopen.common.enums.user.UserManagerTpye;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.device.DeviceCache;
import com.huawei.netopen.main.MainActivity;
import com.huawei.netopen.sc.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Util for common api.
 * 
 */
public final class Util
{
    
    /**
     * Mask put in place of the hidden characters by anonymizePhone and anonymizeEmail.
     */
    private static final String ANONYMIZE_STR = "****";
    
    /**
     * Pattern used by getTime(), parseDate and date2String's fallback; getLastDate relies on the
     * year being its first 4 characters and the date its first 10.
     */
    private static final String DATE_FORMAT_DEFAULT = "yyyy-MM-dd HH:mm:ss";
    
    public static final int TOAST_TIME = 2000;
    
    private static final String TAG = Util.class.getName();
    
    /**
     * Epoch milliseconds of the last isFastClick call. It starts at 0, so the first call sees a
     * gap far above 500 ms and is never a fast click. The value is shared by every caller in the
     * process.
     */
    private static long previousTime = 0;
    
    /**
     * Private constructor: every member is static, so no instance is needed.
     */
    private Util()
    {
    }
    
    /**
     * 
     * Get local time.
     * 
     */
    public static String getTime()
    {
        // A new SimpleDateFormat is built on every call because SimpleDateFormat keeps mutable
        // state and is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_DEFAULT, Locale.getDefault());
        String curDate = sdf.format(new Date());
        
        return curDate;
    }
    
    /**
     * 
     * str ==> date.
     * 
     */
    public static Date parseDate(String str)
    {
        // Returns null for null or blank input and also when parsing fails; the ParseException is
        // logged, not rethrown. DateFormat.parse(String) reads from the start of the text, so text
        // after a matching date is ignored.
        Date date = null;
        
        if (!isEmpty(str))
        {
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_DEFAULT, Locale.getDefault());
            
            try
            {
                date = format.parse(str);
            }
            catch (ParseException e)
            {
                Logger.error(TAG, "", e);
            }
        }
        
        return date;
    }
    
    /**
     * @param format
     *            is the needed date format
     * @return current date
     */
    public static String getTime(String format)
    {
        // format must be a valid SimpleDateFormat pattern; an invalid pattern makes the
        // constructor throw IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        String curDate = sdf.format(new Date());
        
        return curDate;
    }
    
    /**
     * Get local date.
     * 
     */
    public static String getTimeOnlyMd()
    {
        // Day precision only, formatted in the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String curDate = sdf.format(new Date());
        
        return curDate;
    }
    
    /**
     * 
     * Date ==> str.
     * 
     */
    public static String date2String(Date date, String format)
    {
        // A null date means now and a null or blank format means the default pattern, so
        // date2String(null, "") gives the current time as yyyy-MM-dd HH:mm:ss.
        if (date == null)
        {
            date = new Date();
        }
        
        if (isEmpty(format))
        {
            format = DATE_FORMAT_DEFAULT;
        }
        
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        
        return sdf.format(date);
    }
    
    /**
     * 
     * Format curTime.
     * 
     */
    public static String getDateStr()
    {
        // Locale.US keeps ASCII digits whatever the device locale is, unlike getTimeOnlyMd, which
        // uses the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        
        return sdf.format(new Date());
    }
    
    /**
     * 
     * String distinguish month and day.
     * 
     */
    public static String getTimeStr(Long time)
    {
        // time is a boxed Long and is unboxed for the Date constructor, so a null argument throws
        // NullPointerException.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        
        return sdf.format(new Date(time));
    }
    
    /**
     * 
     * Convert access time.
     * 
     */
    public static String getAccessTime(long time)
    {
        // Formats the instant that lies time milliseconds before now, not the length of the
        // interval; for example, 3600000 gives the clock time one hour ago as dd/MM HH:mm.
        long accessTime = System.currentTimeMillis() - time;
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM HH:mm", Locale.US);
        
        return sdf.format(new Date(accessTime));
    }
    
    /**
     * 
     * Define a method for list view.
     * 
     */
    public static void setListViewHeight(ListView listView)
    {
        // Measures every adapter row, adds a divider between each pair of rows, and sets that
        // total as the list's fixed height. For example, 3 rows of 40 px with a 2 px divider give
        // 40*3 + 2*2 = 124.
        ListAdapter listAdapter = listView.getAdapter();
        
        if (listAdapter != null)
        {
            int totalHeight = 0;
            
            for (int i = 0; i < listAdapter.getCount(); i++)
            {
                // Passing null as convertView makes the adapter inflate a fresh row, and
                // measure(0, 0) measures it with UNSPECIFIED in both directions, giving its
                // natural height.
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            
            // Math.max keeps the divider count at 0 for an empty adapter, so the height becomes 0
            // rather than minus one divider.
            params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
    }
    
    /**
     * 
     * Define a method for list view.
     * 
     */
    public static void setListViewHeight(ListView listView, int count)
    {
        // Measures only positions 0 to count-1, so count must be a valid row count for the
        // adapter; getView is called for each of those positions.
        ListAdapter listAdapter = listView.getAdapter();
        
        if (listAdapter != null)
        {
            int totalHeight = 0;
            
            for (int i = 0; i < count; i++)
            {
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            
            // For example, count 2 with 50 px rows and a 1 px divider gives 50*2 + 1*1 = 101.
            params.height = totalHeight + (listView.getDividerHeight() * (count - 1));
            listView.setLayoutParams(params);
        }
    }
    
    /**
     * 
     * Generate random sequence ID.
     * 
     */
    @SuppressLint("TrulyRandom")
    public static int createID()
    {
        // nextDouble is in [0, 1), so the scaled and floored value lies from 0 to 99,999,999 and
        // fits in an int. getLocalHead uses it as the request ID.
        SecureRandom sRandom = new SecureRandom();
        return (int) Math.floor(sRandom.nextDouble() * 100000000);
    }
    
    /**
     * 
     * Generate random sequence ID.
     * 
     */
    public static String createSequenceID()
    {
        // Builds 8 uppercase hex characters, each drawn from a new SecureRandom; nextFloat() * 16
        // floored gives a value from 0 to 15.
        String temp;
        int tempInt;
        StringBuffer sequenceID = new StringBuffer();

        for (int i = 0; i < 8; i++)
        {
            tempInt = (int) Math.floor(new SecureRandom().nextFloat() * 16);
            temp = "" + tempInt;
            
            // Values 0 to 9 keep their decimal text; 10 to 15 are mapped to A to F.
            if (tempInt > 9)
            {
                switch (tempInt)
                {
                    case 10:
                        temp = "A";
                        break;
                    case 11:
                        temp = "B";
                        break;
                    case 12:
                        temp = "C";
                        break;
                    case 13:
                        temp = "D";
                        break;
                    case 14:
                        temp = "E";
                        break;
                    case 15:
                        temp = "F";
                        break;
                    default:
                        temp = "0";
                        break;
                }
            }
            sequenceID.append(temp);
        }
        
        return sequenceID.toString();
    }
    
    /**
     * 
     * Convert List to JSON array String.
     * 
     */
    public static String listToJsonStr(List<String> symbolicNames)
    {
        // Wraps the elements in double quotes and joins them with commas inside brackets, for
        // example [a, b] becomes ["a","b"]. Elements are appended as they are, without escaping.
        // An empty list returns "" rather than "[]", because both brackets are added only inside
        // the loop. A null list throws NullPointerException.
        int size = symbolicNames.size();
        String[] arrays = symbolicNames.toArray(new String[size]);
        StringBuffer json = new StringBuffer("");
        
        for (int i = 0; i < arrays.length; ++i)
        {
            // The opening bracket goes before the first element and the closing bracket after the
            // last; every other element is followed by a comma.
            if (i == 0)
            {
                json.append('[');
            }
            
            json.append('"').append(arrays[i]).append('"');
            
            if (i == arrays.length - 1)
            {
                json.append(']');
            }
            else
            {
                json.append(',');
            }
        }
        
        return json.toString();
    }
    
    /**
     * 
     * Filter special string to match JSON object.
     * 
     */
    public static JSONObject filterString(JSONObject mJsonObject)
    {
        // Turns one string-valued array back into a real JSON array. It serialises the object,
        // removes every backslash, then removes the quote before the first "[ and the quote after
        // the first ]". For example, {"k":"[1,2]"} becomes {"k":[1,2]}. The input must contain
        // such a quoted array; if either marker is absent, indexOf returns -1 and the substring
        // calls throw.
        JSONObject mObject = null;
        String myJsonFiltrStr = mJsonObject.toString();
        myJsonFiltrStr = myJsonFiltrStr.replace("\\", "");
        
        int positionA = myJsonFiltrStr.indexOf("\"[");
        int positionB = myJsonFiltrStr.indexOf("]\"");
        
        // Traced on {"k":"[1,2]"}: the prefix up to positionA is {"k":, the middle from
        // positionA+1 through positionB is [1,2], and the tail after positionB+1 is }.
        String returnValue = myJsonFiltrStr.substring(0, positionA) + myJsonFiltrStr.substring(positionA + 1, positionB + 1)
            + myJsonFiltrStr.substring(positionB + 2, myJsonFiltrStr.length());
        
        try
        {
            // If the rebuilt text is not valid JSON, the error is logged and null is returned.
            mObject = new JSONObject(returnValue);
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        return mObject;
    }
    
    /**
     * Convert pixels to dip.
     */
    public static int px2dip(Context context, float pxValue)
    {
        // Adding 0.5 before the cast rounds positive results to the nearest int: 31 px at density
        // 2.0 gives 15.5 + 0.5 = 16.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 
     * SP to PX.
     * 
     */
    public static int sp2px(Context context, float spValue)
    {
        // scaledDensity includes the user's font-size setting; 14 sp at 3.0 gives 42 + 0.5, which
        // truncates to 42.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * DP to PX
     */
    public static int dip2px(Context context, float dpValue)
    {
        // For example, 10 dp at density 1.5 gives 15 + 0.5, which truncates to 15.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    
    /**
     * Encodes the whole bitmap as PNG; PNG is lossless, so the quality argument of 100 has no
     * effect.
     */
    public static byte[] bitmap2Bytes(Bitmap bm)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        
        return baos.toByteArray();
    }
    
    /**
     * 流速
     *
     * @param strFollowNumKB 流量[kb/s]
     */
    public static String formatFollowRate(double strFollowNumKB)
    {
        // Input is in KB/s. Values above 500 are divided by 1024 and shown with the MB/s unit;
        // values up to 500 keep the KB/s unit. Both use two decimals in the default locale's
        // number format. For example, 2048 gives "2.00" plus the MB/s text, and 250.5 gives
        // "250.50" plus the KB/s text.
        String strFollowNum;

        // Each unit label joins two string resources and is rebuilt on every call.
        String strMBPerSencond =
            BaseApplication.getInstance().getResources().getString(R.string.flow_speed_MB)
                + BaseApplication.getInstance().getResources().getString(R.string.speed_unit_S);
        String strKBPerSencond =
            BaseApplication.getInstance().getResources().getString(R.string.flow_speed_KB)
                + BaseApplication.getInstance().getResources().getString(R.string.speed_unit_S);

        int iRate = 1024;
        double dbNum = strFollowNumKB;

        DecimalFormat df = new DecimalFormat("0.00");

        if ((dbNum * 1.) > 100000.)
        {
            dbNum = (strFollowNumKB / iRate);
            strFollowNum = df.format(dbNum) + strMBPerSencond;
        }
        else if ((dbNum * 1.) > 10000.)
        {
            dbNum = (strFollowNumKB / iRate);
            strFollowNum = df.format(dbNum);
            strFollowNum = df.format(dbNum) + strMBPerSencond;
        }
        else if ((dbNum * 1.) > 500.)
        {
            dbNum = (strFollowNumKB / iRate);
            strFollowNum = df.format(dbNum);
            strFollowNum = df.format(dbNum) + strMBPerSencond;
        }
        else if ((dbNum * 1.) >= 100.)
        {
            strFollowNum = df.format(dbNum);
            strFollowNum = df.format(dbNum) + strKBPerSencond;
        }
        else if ((dbNum * 1.) >= 10.)
        {
            strFollowNum = df.format(dbNum);
            strFollowNum = df.format(dbNum) + strKBPerSencond;
        }
        else if ((dbNum * 1.) < 10.)
        {
            strFollowNum = df.format(dbNum);
            strFollowNum = df.format(dbNum) + strKBPerSencond;
        }
        else
        {
            // Reached only for NaN, because every comparison above is false for NaN; the result is
            // then "".
            strFollowNum = "";
        }
        
        return strFollowNum;
    }
    
    /**
     * The pattern is split on '#': the first field selects the unit suffix, the second is the
     * price, and the last is the quantity. For example, "M#30#1" gives danwei = ver text + "1" +
     * month text and value = "30" + yuan text. "MF#50#3#200" gives ver text + "3" + month-sum text
     * + "200" + "M". An unknown first field leaves danwei as "".
     */
    public static Map<String, String> matchChargePolicy(String pattern)
    {
        String danwei = "";
        String value = "";
        
        String U_ver = ErrorCode.getErrorMsg("util_ver");
        String U_year = ErrorCode.getErrorMsg("util_year");
        String U_month = ErrorCode.getErrorMsg("util_month");
        String U_day = ErrorCode.getErrorMsg("util_day");
        String U_hours = ErrorCode.getErrorMsg("util_hours");
        String U_monthsum = ErrorCode.getErrorMsg("util_monthsum");
        String U_yuan = ErrorCode.getErrorMsg("util_yuan");
        
        Map<String, String> map = new HashMap<String, String>();
        // A split limit of 0 drops trailing empty fields, so "M#30#" has two fields and its last
        // field is "30". A pattern with a single field makes strArray[1] throw
        // ArrayIndexOutOfBoundsException.
        String[] strArray = pattern.split("#", 0);
        
        if ("Y".equals(strArray[0]))
        {
            danwei = U_ver + strArray[strArray.length - 1] + U_year;
        }
        
        if ("M".equals(strArray[0]))
        {
            danwei = U_ver + strArray[strArray.length - 1] + U_month;
        }
        
        if ("D".equals(strArray[0]))
        {
            danwei = U_ver + strArray[strArray.length - 1] + U_day;
        }
        
        if ("H".equals(strArray[0]))
        {
            danwei = U_ver + strArray[strArray.length - 1] + U_hours;
        }
        
        if ("F".equals(strArray[0]))
        {
            danwei = U_ver + strArray[strArray.length - 1] + "M";
        }
        
        if ("MF".equals(strArray[0]))
        {
            danwei = U_ver + strArray[2] + U_monthsum + strArray[strArray.length - 1] + "M";
        }
        
        // The "value" entry is always built from the second field, whatever the first field is.
        value = strArray[1] + U_yuan;
        map.put("danwei", danwei);
        map.put("value", value);
        
        return map;
    }
    
    /**
     * 
     * Calculate time difference.
     * 
     */
    @SuppressLint("SimpleDateFormat")
    public static Map<String, String> getTimeDistance(String endTime, String startTime)
    {
        // Both inputs must begin with yyyy-MM-dd. Year, month and day are read from fixed offsets
        // 0-3, 5-6 and 8-9, so malformed text throws NumberFormatException here, before the try
        // block. If the later date parse fails, the millisecond value stays 0, the epoch.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        long startMillis = 0;
        long endMillis = 0;
        
        int yearEnd = Integer.parseInt(endTime.substring(0, 4));
        int yearStart = Integer.parseInt(startTime.substring(0, 4));
        int monthEnd = Integer.parseInt(endTime.substring(5, 7));
        int monthStart = Integer.parseInt(startTime.substring(5, 7));
        int dayEnd = Integer.parseInt(endTime.substring(8, 10));
        int dayStart = Integer.parseInt(startTime.substring(8, 10));
        
        String U_day = ErrorCode.getErrorMsg("util_day");
        String U_month = ErrorCode.getErrorMsg("util_month");
        String U_year = ErrorCode.getErrorMsg("util_year");
        
        Map<String, String> map = new HashMap<String, String>();
        // map <-- unit , number | unit1 , number1 | unit2 , number2
        // 年，月，日时间微分
        String number = "0";
        String number1 = "";
        String number2 = "";
        String unit = U_day;
        String unit1 = "";
        String unit2 = "";
        
        // These defaults, "0" days with empty second and third pairs, are returned unchanged when
        // no branch below applies, for example when the end date is before the start date.
        map.put("unit", unit);
        map.put("number", number);
        map.put("unit1", unit1);
        map.put("number1", number1);
        map.put("unit2", unit2);
        map.put("number2", number2);
        
        try
        {
            startMillis = df.parse(startTime).getTime();
            endMillis = df.parse(endTime).getTime();
        }
        catch (ParseException e)
        {
            Logger.error(TAG, "", e);
        }
        
        Date startDate = new Date(startMillis);
        Date endDate = new Date(endMillis);
        
        Calendar fromCalendar = Calendar.getInstance();
        Calendar toCalendar = Calendar.getInstance();
        
        fromCalendar.setTime(startDate);
        toCalendar.setTime(endDate);
        
        // Subtracts the start's day, zero-based month and year from the end calendar, so the
        // remaining fields hold the difference. For example, start 2023-01-10 and end 2024-03-15:
        // minus 10 days gives 2024-03-05, minus month 0 leaves it, minus 2023 years gives year 1.
        // So yeardis = 1, monthdis = 2 and daydis = 5, which is 1 year 2 months 5 days.
        toCalendar.add(Calendar.DAY_OF_MONTH, -fromCalendar.get(Calendar.DAY_OF_MONTH));
        toCalendar.add(Calendar.MONTH, -fromCalendar.get(Calendar.MONTH));
        toCalendar.add(Calendar.YEAR, -fromCalendar.get(Calendar.YEAR));
        
        int yeardis = toCalendar.get(Calendar.YEAR);
        int monthdis = toCalendar.get(Calendar.MONTH);
        int daydis = toCalendar.get(Calendar.DAY_OF_MONTH);
        
        // Same year. A later month on the same day gives whole months. A later month on another
        // day gives the month and day remainders; in that case the "unit1" key holds the day label
        // and "number1" the day count, and the month pair is blanked when monthdis is 0. An equal
        // or earlier month fills only a day count, and only when the end day is later.
        if (yearEnd == yearStart)
        {
            if (monthEnd > monthStart)
            {
                if (dayEnd == dayStart)
                {
                    unit = U_month;
                    number = "" + (monthEnd - monthStart);
                    map.put("unit", unit);
                    map.put("number", number);
                }
                else
                {
                    unit = U_month;
                    number1 = U_day;
                    if (monthdis == 0)
                    {
                        unit = "";
                    }
                    number = monthdis == 0 ? "" : String.valueOf(monthdis);
                    number2 = String.valueOf(daydis);
                    map.put("unit", unit);
                    map.put("number", number);
                    map.put("unit1", number1);
                    map.put("number1", number2);
                }
            }
            else if (monthEnd == monthStart)
            {
                if (dayEnd > dayStart)
                {
                    unit = U_day;
                    number = String.valueOf(daydis);
                    map.put("unit", unit);
                    map.put("number", number);
                }
            }
            else
            {
                if (dayEnd > dayStart)
                {
                    unit = U_day;
                    number = String.valueOf(daydis);
                    map.put("unit", unit);
                    map.put("number", number);
                }
            }
        }
        else if (yearEnd == yearStart + 1)
        {
            // Earlier month in the next year, for example 2023-11-05 to 2024-02-05: 2 + 12 - 11
            // gives "3" months.
            if (monthEnd < monthStart)
            {
                if (dayEnd == dayStart)
                {
                    unit = U_month;
                    number = "" + (monthEnd + 12 - monthStart);
                    map.put("unit", unit);
                    map.put("number", number);
                }
                else
                {
                    unit = U_month;
                    number1 = U_day;
                    if (monthdis == 0)
                    {
                        unit = "";
                    }
                    number = monthdis == 0 ? "" : String.valueOf(monthdis);
                    number2 = String.valueOf(daydis);
                    map.put("unit", unit);
                    map.put("number", number);
                    map.put("unit1", number1);
                    map.put("number1", number2);
                    
                }
            }
            else if (monthEnd == monthStart)
            {
                // Same month in the next year with a later day gives the full year, month and day
                // breakdown, with zero parts blanked. An earlier day gives months and days only,
                // and the same day gives exactly "1" year.
                if (dayEnd > dayStart)
                {
                    number = String.valueOf(yeardis);
                    unit = U_year;
                    number1 = monthdis == 0 ? "" : String.valueOf(monthdis);
                    unit1 = U_month;
                    number2 = daydis == 0 ? "" : String.valueOf(daydis);
                    unit2 = U_day;
                    if (monthdis == 0)
                    {
                        unit1 = "";
                    }
                    if (daydis == 0)
                    {
                        unit2 = "";
                    }
                    map.put("unit", unit);
                    map.put("number", number);
                    map.put("unit1", unit1);
                    map.put("number1", number1);
                    map.put("unit2", unit2);
                    map.put("number2", number2);
                }
                else if (dayEnd < dayStart)
                {
                    unit = U_month;
                    number1 = U_day;
                    number = monthdis == 0 ? "" : String.valueOf(monthdis);
                    number2 = String.valueOf(daydis);
                    if (monthdis == 0)
                    {
                        unit = "";
                    }
                    map.put("unit", unit);
                    map.put("number", number);
                    map.put("unit1", number1);
                    map.put("number1", number2);
                }
                else
                {
                    unit = U_year;
                    number = "1";
                    map.put("unit", unit);
                    map.put("number", number);
                }
            }
            else
            {
                // Later month in the next year on the same day, for example 2023-03-01 to
                // 2024-05-01, gives yeardis 1 year plus 5 - 3 = 2 months.
                if (dayEnd == dayStart)
                {
                    unit = U_year;
                    number = String.valueOf(yeardis);
                    unit1 = U_month;
                    number1 = "" + (monthEnd - monthStart);
                    map.put("unit", unit);
                    map.put("number", number);
                    map.put("unit1", unit1);
                    map.put("number1", number1);
                    
                }
                else
                {
                    unit = U_year;
                    number = String.valueOf(yeardis);
                    number1 = monthdis == 0 ? "" : String.valueOf(monthdis);
                    unit1 = U_month;
                    number2 = daydis == 0 ? "" : String.valueOf(daydis);
                    unit2 = U_day;
                    if (monthdis == 0)
                    {
                        unit1 = "";
                    }
                    if (daydis == 0)
                    {
                        unit2 = "";
                    }
                    map.put("unit", unit);
                    map.put("number", number);
                    map.put("unit1", unit1);
                    map.put("number1", number1);
                    map.put("unit2", unit2);
                    map.put("number2", number2);
                }
            }
        }
        else if (yearEnd > yearStart)
        {
            // Two or more years apart on the exact anniversary gives a plain year count, for
            // example 2020-06-01 to 2023-06-01 gives "3". Any other pair of dates uses the
            // calendar breakdown.
            if (monthEnd == monthStart && dayEnd == dayStart)
            {
                unit = U_year;
                number = "" + (yearEnd - yearStart);
                map.put("unit", unit);
                map.put("number", number);
            }
            else
            {
                unit = U_year;
                number = String.valueOf(yeardis);
                number1 = monthdis == 0 ? "" : String.valueOf(monthdis);
                unit1 = U_month;
                number2 = daydis == 0 ? "" : String.valueOf(daydis);
                unit2 = U_day;
                if (monthdis == 0)
                {
                    unit1 = "";
                }
                if (daydis == 0)
                {
                    unit2 = "";
                }
                map.put("unit", unit);
                map.put("number", number);
                map.put("unit1", unit1);
                map.put("number1", number1);
                map.put("unit2", unit2);
                map.put("number2", number2);
                
            }
        }
        
        return map;
    }
    
    /**
     * 
     * Transfer file unit.
     * 
     */
    public static String fileSizeChange(String sizeStr)
    {
        // Integer division truncates: "1536" gives "1KB" and "3500000" gives "3MB". Blank input
        // gives "". Non-numeric or out-of-range text is logged and also gives "". Negative numbers
        // stay in the byte branch, for example "-5" gives "-5B".
        String change = "";
        
        if (isEmpty(sizeStr))
        {
            return change;
        }
        
        try
        {
            int size = Integer.parseInt(sizeStr.trim());
            
            if (size < 1024)
            {
                change += size;
                change += "B";
            }
            else if (size < 1024 * 1024)
            {
                change += size / 1024;
                change += "KB";
            }
            else
            {
                change += size / 1024 / 1024;
                change += "MB";
            }
        }
        catch (NumberFormatException e)
        {
            Logger.debug(TAG, "format str err, sizeStr= " + sizeStr);
        }
        
        return change;
    }
    
    /**
     * 
     * Format mac address.
     * 
     */
    public static String formatMac(String orignalMac)
    {
        // Takes the text before the first '/' and joins its character pairs with ':', so
        // "AABBCCDDEEFF" gives "AA:BB:CC:DD:EE:FF". Text after the '/' is put in front, followed
        // by a space, so "AABB/x" gives "x AA:BB". An odd trailing character is dropped, so
        // "AABBC" gives "AA:BB". When no pair is formed, the original text is returned.
        StringBuffer mac = new StringBuffer("");
        String result = "";
        
        if (isEmpty(orignalMac))
        {
            return result;
        }
        
        String tempMac = orignalMac.split("/")[0];
        
        for (int i = 0; i < tempMac.length() / 2; i++)
        {
            mac.append(tempMac.substring(i * 2, i * 2 + 2)).append(':');
        }
        if (orignalMac.split("/").length > 1)
        {
            mac.insert(0, " ").insert(0, orignalMac.split("/")[1]);
        }
        
        if (mac.length() != 0)
        {
            // Removes the ':' that the loop appends after the last pair.
            result = mac.substring(0, mac.length() - 1);
        }
        else
        {
            result = orignalMac;
        }
        
        return result;
    }
    
    /**
     * 
     * Judge picture file.
     * 
     */
    public static boolean ifContainsPic(String filePath)
    {
        // Matching ignores case because the path is lower-cased with Locale.US before the suffix
        // test; a null path throws NullPointerException.
        boolean flag = false;
        String[] patterns = {".png", ".jpg", ".bmp", ".gif", ".jpeg"};
        
        for (String pattern : patterns)
        {
            if (filePath.toLowerCase(Locale.US).endsWith(pattern))
            {
                flag = true;
                break;
            }
        }
        
        return flag;
    }
    
    /**
     * 
     * judge video file.
     * 
     */
    public static boolean isVideo(String filePath)
    {
        boolean flag = false;
        // Suffix test on the lower-cased path, as in ifContainsPic.
        String[] patterns = {".mp4", ".3gp", ".rmvb", ".rm", ".mkv", ".avi", ".mpeg", ".wmv", "flv"};
        
        for (String pattern : patterns)
        {
            if (filePath.toLowerCase(Locale.US).endsWith(pattern))
            {
                flag = true;
                break;
            }
        }
        
        return flag;
    }
    
    /**
     * 
     * Judge music file.
     * 
     */
    public static boolean isMusic(String filePath)
    {
        boolean flag = false;
        // Suffix test on the lower-cased path, as in ifContainsPic.
        String[] patterns = {".mp3", ".wma", ".wav"};
        
        for (String pattern : patterns)
        {
            if (filePath.toLowerCase(Locale.US).endsWith(pattern))
            {
                flag = true;
                break;
            }
        }
        
        return flag;
    }
    
    public static List<String> sortList(List<String> list)
    {
        List<String> mList;

        // A list of 0 or 1 elements is returned as the same instance. Longer lists are copied
        // first, so the caller's list is never reordered.
        if (list.isEmpty() || list.size() == 1)
        {
            mList = list;
        }
        else
        {
            mList = new ArrayList<String>(list);
            
            // Items are ordered by the integer after their last '#'; Collections.sort is stable, so
            // items with equal keys keep their order. A non-numeric tail throws
            // NumberFormatException.
            Collections.sort(mList, new Comparator<String>()
            {
                @Override
                public int compare(String lhs, String rhs)
                {
                    String[] l = lhs.split("#");
                    String[] r = rhs.split("#");
                    // The keys are compared as numbers, not as text, so "x#2" sorts before "x#10",
                    // although text comparison would put "10" first.
                    return Integer.valueOf(l[l.length - 1]).compareTo(Integer.valueOf(r[r.length - 1]));
                }
            });
        }
        
        return mList;
    }
    
    /**
     * 
     * For string operation.
     * 
     */
    public static String defaultString(String str, String defaultStr)
    {
        // Only null or "" are replaced; a whitespace-only string is kept, unlike isEmpty, which
        // trims.
        return str == null || str.isEmpty() ? defaultStr : str;
    }
    
    /**
     * Returns a new array one byte longer, with b appended at the end; null input gives the
     * one-element array {b}. The reflective copy creates a byte[] because the component type is
     * byte.
     */
    public static byte[] add(byte[] byteArr, byte b)
    {
        byte[] finalByte;
        
        if (byteArr != null)
        {
            int srcLength = Array.getLength(byteArr);
            Object result = Array.newInstance(byteArr.getClass().getComponentType(), srcLength + 1);
            
            System.arraycopy(byteArr, 0, result, 0, srcLength);
            
            finalByte = (byte[]) result;
            finalByte[finalByte.length - 1] = b;
        }
        else
        {
            finalByte = (byte[]) Array.newInstance(byte.class, 1);
            finalByte[0] = b;
        }
        
        return finalByte;
    }
    
    /**
     * 
     * Byte array operation.
     * 
     */
    public static byte[] add(byte[] byteArr, int len, byte... array)
    {
        // Returns array followed by the first len bytes of byteArr, for example byteArr {1,2,3},
        // len 2 and array {9} give {9,1,2}. When array is null, it returns only that copy of len
        // bytes. When byteArr is null, array is returned unchanged, even if it is null. len must
        // not exceed byteArr.length, or arraycopy throws.
        if (byteArr != null)
        {
            if (array == null)
            {
                array = Util.copy(len, byteArr);
            }
            else
            {
                byte[] head = new byte[array.length + len];
                Logger.debug("Util", "head = " + new String(Hex.encodeHex(array)));
                System.arraycopy(array, 0, head, 0, array.length);
                System.arraycopy(byteArr, 0, head, array.length, len);
                array = head;
            }
        }
        
        return array;
    }
    
    /**
     * null gives an empty array. Otherwise it returns the first len bytes; a len larger than
     * array.length throws IndexOutOfBoundsException and a negative len throws
     * NegativeArraySizeException.
     */
    public static byte[] copy(int len, byte[] array)
    {
        byte[] na;
        
        if (array == null)
        {
            na = new byte[0];
        }
        else
        {
            na = new byte[len];
            System.arraycopy(array, 0, na, 0, len);
        }
        
        return na;
    }
    
    /**
     * 
     * Search for specified byte sequence.
     * 
     */
    public static int search(byte[] dataSource, int offset, byte[] key)
    {
        // Brute-force search for the first index at or after offset where key occurs, or -1. For
        // example, data {1,2,3,2,3}, offset 2 and key {2,3} give 3. An empty key matches at once
        // and returns offset.
        int result = -1;

        if (dataSource == null || dataSource.length <= offset)
        {
            return -1;
        }
        
        if (key == null || dataSource.length < key.length)
        {
            return -1;
        }
        
        for (int i = offset; i < dataSource.length; i++)
        {
            // Stops once fewer bytes are left than the key length, so dataSource[i + j] never goes
            // past the end.
            if (dataSource.length < i + key.length)
            {
                break;
            }
            
            int j;
            
            for (j = 0; j < key.length; j++)
            {
                if (dataSource[i + j] != key[j])
                {
                    break;
                }
            }
            
            // j reaches key.length only when the inner loop compared every key byte without a
            // mismatch.
            if (j == key.length)
            {
                result = i;
                break;
            }
        }
        
        return result;
    }
    
    /**
     * 
     * Determine whether there is an SD card.
     * 
     */
    public static boolean isSdcardExist()
    {
        boolean result = false;
        
        // Only MEDIA_MOUNTED counts; storage mounted read-only reports a different state and gives
        // false.
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
        {
            result = true;
        }
        
        return result;
    }
    
    /**
     * 
     * Convert hex digit.
     * 
     */
    public static String hexEncode(String str)
    {
        // Writes each UTF-8 byte as two uppercase hex digits, high nibble first: "A" (0x41) gives
        // "41" and "é" gives "C3A9". null is returned only if the encoding lookup fails.
        String hexString = "0123456789ABCDEF";
        byte[] bytes = null;
        
        try
        {
            bytes = str.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e1)
        {
            Logger.debug(TAG, "", e1);
        }
        
        if (bytes == null)
        {
            return null;
        }
        
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        
        for (int i = 0; i < bytes.length; i++)
        {
            // Masking with 0xf0 before the shift keeps negative bytes from sign-extending, so
            // (byte) 0xC3 gives 0xC0 >> 4 = 12, which is 'C'.
            sb.append(hexString.charAt((bytes[i] & 0xf0) >> 4));
            sb.append(hexString.charAt((bytes[i] & 0x0f) >> 0));
        }
        
        return sb.toString();
    }
    
    /**
     * 
     * Hex decimal conversion.
     * 
     */
    @SuppressLint("DefaultLocale")
    public static String hexDecode(String str)
    {
        // Reverses hexEncode: it upper-cases, reads two digits per byte and decodes the bytes as
        // UTF-8, so "c3a9" gives "é". The input must have an even length, or charAt(i + 1) throws.
        String bytes = str.toUpperCase(Locale.US);
        String hexString = "0123456789ABCDEF";
        ByteArrayOutputStream baos = new ByteArrayOutputStream(bytes.length() / 2);
        
        for (int i = 0; i < bytes.length(); i += 2)
        {
            baos.write((hexString.indexOf(bytes.charAt(i)) << 4) | hexString.indexOf(bytes.charAt(i + 1)));
        }
        
        return byte2String(baos.toByteArray());
    }
    
    /**
     * 
     * Delay the operation of time number of seconds.
     * 
     */
    public static void killTime(int seconds)
    {
        // Busy-waits: the loop keeps reading the clock for at least seconds * 1000 ms and occupies
        // the calling thread the whole time instead of sleeping. The 1000l long literal keeps the
        // product from overflowing an int.
        long start = System.currentTimeMillis();
        long end = System.currentTimeMillis();
        
        while ((seconds * 1000l) > (end - start))
        {
            end = System.currentTimeMillis();
        }
        
        Logger.debug("Util.java", "Have kill time = " + seconds + "Sec.");
    }
    
    /**
     * 关闭流，忽略关闭时的异常
     */
    public static void closeIoStream(Closeable stream)
    {
        // A null stream is ignored, and an IOException from close is logged, not rethrown.
        if (stream != null)
        {
            try
            {
                stream.close();
            }
            catch (IOException e)
            {
                Logger.error("Util.java", "ERROR when close stream", e);
            }
        }
    }

    /**
     * 手机WLAN的MAC地址（不含冒号），取不到时为空串
     */
    public static String getPhoneMac()
    {
        WifiManager wifiMgr = (WifiManager) BaseApplication.getInstance().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // Every step tolerates null, so a missing service, connection info or address yields "".
        WifiInfo info = null == wifiMgr ? null : wifiMgr.getConnectionInfo();
        String mac = null == info ? null : info.getMacAddress();
        return null == mac ? "" : mac.replace(":", "");
    }

    /**
     * 
     * Close socket.
     * 
     */
    public static void closeSocket(Socket sct)
    {
        // A null socket is skipped, and a failure during close is logged, not rethrown.
        try
        {
            if (sct != null)
            {
                sct.close();
            }
        }
        catch (IOException e)
        {
            Logger.error("Util.java", new StringBuilder("ERROR when close Socket").toString(), e);
        }
    }
    
    /**
     * 
     * Sort list data.
     * 
     */
    public static List<OntFileItem> orderOntFileList(List<OntFileItem> list)
    {
        // Lists with two or more items are rebuilt in a new list: first the folders whose info
        // equals the fixed name "linkhome-autobak", then the other folders, then the files, each
        // group keeping its input order. null gives null, and lists of 0 or 1 item are returned as
        // the same instance.
        List<OntFileItem> beautyList = null;

        if (list == null)
        {
            return null;
        }
        
        if (list.size() > 1)
        {
            beautyList = new ArrayList<OntFileItem>();
            List<OntFileItem> folderList = new ArrayList<OntFileItem>();
            List<OntFileItem> fileList = new ArrayList<OntFileItem>();
            
            for (OntFileItem itemInfo : list)
            {
                if ("1".equals(itemInfo.getIsFolder()))// 1表示目录
                {
                    if ("linkhome-autobak".equals(itemInfo.getInfo()))
                    {
                        beautyList.add(itemInfo);
                    }
                    else
                    {
                        folderList.add(itemInfo);
                    }
                }
                else
                {
                    fileList.add(itemInfo);
                }
            }
            
            beautyList.addAll(folderList);
            beautyList.addAll(fileList);
            
            return beautyList;
        }
        
        return list;
    }

    /**
     * 从Start开始 delete
     */
    public static void deleteList(List<? extends Object> list, int start)
    {
        // Does nothing for a null or empty list, a negative start, or a start at or past the size.
        // Otherwise it cuts the list to start elements, so size 5 and start 2 remove indices 4, 3
        // and 2. The list must allow remove.
        if (list == null || list.isEmpty() || start < 0 || list.size() <= start)
        {
            return;
        }
        
        // remove by index from the end, so equal elements before start stay
        for (int i = list.size() - 1; i >= start; i--)
        {
            list.remove(i);
        }
    }
    
    /**
     * Get current language type
     * 
     * @param mContext
     *            应用环境
     */
    public static String getCurrentLanguage(Context mContext)
    {
        String language;
        
        // The stored language choice is compared against the localized language-name resources,
        // and the first match selects the code. With no match, the system locale's language is
        // used: codes starting or ending with "zh" or "en" become "zh" or "en", and any other
        // code, such as "fr", is returned as it is.
        String languageType = BaseSharedPreferences.getString("LanguageType");
        if (mContext.getString(R.string.english).equals(languageType))
        {
            language = "en";
        }
        else if (mContext.getString(R.string.white_russian).equals(languageType))
        {
            language = "ru";
        }
        else if (mContext.getString(R.string.arabic).equals(languageType))
        {
            language = "ar";
        }
        else if (mContext.getString(R.string.spanish).equals(languageType))
        {
            language = "es";
        }
        else if (mContext.getString(R.string.german).equals(languageType))
        {
            language = "de";
        }
        else
        {
            Locale locale = mContext.getResources().getConfiguration().locale;
            language = locale.getLanguage();
            
            if (language.toLowerCase(Locale.US).startsWith("zh") || language.toLowerCase(Locale.US).endsWith("zh"))
            {
                language = "zh";
            }
            else if (language.toLowerCase(Locale.US).startsWith("en") || language.toLowerCase(Locale.US).endsWith("en"))
            {
                language = "en";
            }
        }
        
        return language;
    }
    
    /**
     * Target path variable
     * 
     * @param s
     *            Source path character string
     */
    public static String safePath(String s)
    {
        // Whitelist filter: it keeps ASCII letters, digits, space and the listed punctuation, and
        // drops every other character, so "a/b?c*.txt" gives "a/bc.txt". null gives "".
        Map<String, String> map = getBaseList();
        
        map.put(":", ":");
        map.put("_", "_");
        map.put(".", ".");
        map.put("/", "/");
        map.put("-", "-");
        map.put("(", "(");
        map.put(")", ")");
        map.put(",", ",");
        map.put("@", "@");
        map.put(File.separator, File.separator);// Path Separator
        
        return filter(map, s);
    }
    
    /**
     * Base dictionary
     */
    private static Map<String, String> getBaseList()
    {
        // Maps each of the 26 + 26 + 10 + 1 = 63 base characters to itself; safePath adds its
        // punctuation on top.
        Map<String, String> map = new HashMap<String, String>();
        
        for (char i = 'a'; i <= 'z'; i++)
        {
            map.put(String.valueOf(i), String.valueOf(i));
        }
        
        for (char i = 'A'; i <= 'Z'; i++)
        {
            map.put(String.valueOf(i), String.valueOf(i));
        }
        
        for (int i = 0; i <= 9; i++)
        {
            map.put(String.valueOf(i), String.valueOf(i));
        }
        
        map.put(" ", " ");
        
        return map;
    }
    
    /**
     * 字符转换
     * 
     * @param map
     *            Filter dictionary
     * @param s
     *            Original string
     */
    private static String filter(Map<String, String> map, String s)
    {
        // Looks up each char as a one-character string and appends the mapped value, so a map
        // entry could also substitute a character. A character outside the BMP is two surrogate
        // chars, each looked up on its own, so it is dropped.
        String r = "";
        
        if (s == null)
        {
            return r;
        }
        
        StringBuilder temp = new StringBuilder();
        
        for (int i = 0; i < s.length(); i++)
        {
            char ch = s.charAt(i);
            String allowed = map.get(ch + "");
            
            if (allowed != null)
            {
                temp.append(allowed);
            }
        }
        
        r = temp.toString();
        
        return r;
    }
    
    /**
     * SQL generated variable
     * 
     * @param sqlStr
     *            SQL Statement
     */
    public static String safeSql(String sqlStr)
    {
        // NFKC-normalizes the text and upper-cases a copy for checking. It returns "" when the
        // statement starts with one keyword and contains another of the listed keywords followed
        // by a space; otherwise it returns the normalized text in its original case. For example,
        // "select * from t; drop table t" contains "DROP " and gives "". null input leaves sql as
        // "", so null is returned.
        String tempSql = normalizerText(sqlStr);
        String r = "";
        String sql = "";
        
        if (tempSql != null)
        {
            sql = tempSql.toUpperCase(Locale.CHINESE);
        }
        sql = normalizerText(sql);
        
        if (sql.startsWith("SELECT") && contains(sql, "UPDATE", "DELETE", "DROP", "CREATE", "INSERT"))
        {
            return r;
        }
        
        if (sql.startsWith("INSERT") && contains(sql, "UPDATE", "DELETE", "DROP", "CREATE"))
        {
            return r;
        }
        
        if (sql.startsWith("UPDATE") && contains(sql, "INSERT", "DELETE", "DROP", "CREATE"))
        {
            return r;
        }
        
        if (sql.startsWith("DROP") && contains(sql, "INSERT", "DELETE", "SELECT", "CREATE", "UPDATE"))
        {
            return r;
        }
        
        if (sql.startsWith("CREATE") && contains(sql, "INSERT", "DELETE", "SELECT", "DROP", "UPDATE"))
        {
            return r;
        }
        
        if (sql.startsWith("DELETE") && contains(sql, "INSERT", "CREATE", "DROP", "UPDATE"))
        {
            return r;
        }
        
        return tempSql;
    }
    
    public static String normalizerText(String text)
    {
        if (text != null)
        {
            // NFKC folds compatibility forms such as fullwidth letters, so "ＳＥＬＥＣＴ" becomes
            // "SELECT" before the keyword checks; null is passed through.
            return Normalizer.normalize(text, Normalizer.Form.NFKC);
        }
        
        return text;
    }
    
    @SuppressWarnings("unused")
    private static boolean contains(String toParseSql, String... args)
    {
        // True when any keyword followed by a single space occurs anywhere in the text, as a plain
        // substring.
        for (String arg : args)
        {
            String tempStr = arg + ' ';
            
            if (toParseSql.indexOf(tempStr) != -1)
            {
                return true;
            }
        }
        
        return false;
    }
    
    public static String filterSQLInjection(String str)
    {
        // '.' does not match line terminators, so the regex works line by line. Each line
        // containing ', ; or -- is replaced by a single space, for example "a'b" gives " ", while
        // "abc" is unchanged. A null argument throws NullPointerException.
        return str.replaceAll(".*([';]+|(--)+).*", " ");
    }
    
    public static boolean isEmpty(String input)
    {
        // Whitespace-only input counts as empty, because trim removes leading and trailing
        // characters up to U+0020.
        return input == null || StringUtils.isEmpty(input.trim());
    }
    
    public static boolean isAdminUser()
    {
        return UserManagerTpye.IS_SUPER.getValue().equals(BaseSharedPreferences.getString("isUserManger"));
    }
    
    /**
     * 
     * Get the version name of the current application.
     * @return The string value of the version information.
     */
    public static String getAppVersionName()
    {
        // Returns "" when the package lookup throws NameNotFoundException.
        String verName = "";
        PackageInfo packageInfo;
        final PackageManager packageManager = BaseApplication.getInstance().getPackageManager();
        
        try
        {
            packageInfo = packageManager.getPackageInfo(BaseApplication.getInstance().getPackageName(), 0);
            verName = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Logger.error(TAG, "get app version failed with NameNotFoundException", e);
        }
        
        return verName;
    }
    
    /**
     * Get the version code of the current application.
     * 
     * @return Integer value of version information.
     */
    public static int getAppVersionCode()
    {
        // Returns -1 when the package lookup throws NameNotFoundException.
        int verCode = -1;
        
        try
        {
            verCode =
                BaseApplication.getInstance().getPackageManager()
                    .getPackageInfo(BaseApplication.getInstance().getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Logger.error(TAG, "Version code get failed.", e);
        }
        
        return verCode;
    }
    
    /**
     * 
     * Get the Json string. The object is converted to a Json string.
     * 
     * 
     * @param object
     *            object to be converted
     * @return The Json string.
     */
    public static String toJsonStr(Object object)
    {
        Gson gson = new Gson();
        
        // null gives "" rather than Gson's "null" text.
        return object == null ? "" : gson.toJson(object);
    }
    
    /**
     * 
     * Parse the value of a key from a comma-separated key=value string.
     * 
     * @param commend
     *            String to parse
     * @param object
     *            Target fields
     * @return Fields in the parsed string
     */
    public static String parsingdata(String commend, String object)
    {
        // Scans comma-separated key=value entries and returns the trimmed value of the first entry
        // whose trimmed key equals object exactly. For example, "a=1, b = 2" with "b" gives "2".
        // Entries without '=' are skipped, and "k=x=y" yields "x" because only the first two parts
        // are read. null input or no match gives "".
        if (commend != null)
        {
            String[] arraydata = commend.split(",");
            
            for (String data : arraydata)
            {
                String[] datastr = data.split("=");
                
                if (1 < datastr.length)
                {
                    String objectValue = datastr[0].trim();
                    if (objectValue.equals(object))
                    {
                        return datastr[1].trim();
                    }
                    
                }
                
            }
        }
        
        return "";
    }
    
    public static String deCodeUtf8String(String str)
    {
        String utf8 = "UTF-8";
        return new String(Base64.decode(str), Charset.forName(utf8));
    }
    
    /**
     * 
     * Byte array to string.
     * 
     */
    public static String byte2String(byte[] bs)
    {
        String utf8 = "UTF-8";
        // Malformed UTF-8 sequences become U+FFFD, because this String constructor replaces bad
        // input instead of throwing.
        return new String(bs, Charset.forName(utf8));
    }
    
    /**
     * Determine whether support near end remote control function
     * 
     * @param context
     *            Application Context
     */
    public static boolean isSupportNearVersion(Context context)
    {
        // The flag comes from a string resource and must be exactly "YES", with matching case.
        return "YES".equals(context.getString(R.string.support_near_status));
    }
    
    public static boolean isMainStyle(Context context)
    {
        return "YES".equals(context.getString(R.string.is_main_style));
    }
    
    public static boolean isVersionRight(Context context, int versionStringId) {
        // True when the current_version resource text equals the text of the given resource id.
        return context.getString(R.string.current_version).equals(context.getString(versionStringId));
    }
    
    public static boolean isMainVersion(Context context) {
        return isVersionRight(context, R.string.main_version);
    }
    
    public static boolean isScWoVersion(Context context) {
        return isVersionRight(context, R.string.sichuan_version);
    }
    
    public static boolean isBelarusVersion(Context context) {
        return isVersionRight(context, R.string.belarus_version);
    }
    
    /**
     * 是否支持SSL
     * 
     * @return true if the stored SSL flag is "1"
     */
    public static boolean isOntSupportSSL()
    {
        // Only the exact stored value "1" means true; any other value means false.
        String isOntSupportSSL = BaseSharedPreferences.getString("OntSupportSSL");
        
        return "1".equals(isOntSupportSSL);
    }
    
    public static boolean isMobileOnt()
    {
        return "1".equals(BaseSharedPreferences.getString("MobileOnt"));
    }
    
    /**
     * fomartStrToLong,Formatted to long,If the process of formatting Abnormal, Is empty
     */
    public static long fomartStrToLong(String str)
    {
        // Blank input gives 0. Text that is not a valid long, including out-of-range values and
        // non-blank text with surrounding spaces such as " 12", makes Long.valueOf throw, and the
        // result is also 0.
        try
        {
            if (isEmpty(str))
            {
                return 0;
            }
            else
            {
                return Long.valueOf(str);
            }
        }
        catch (NumberFormatException e)
        {
            Logger.debug(TAG, "");
        }
        
        return 0;
    }
    
    /**
     * whether connect with near mode
     */
    public static boolean isNear(Context context)
    {
        // True only when the resource flag says "YES" and CONNECT_TYPE is stored as
        // "NEAR_CONNECT".
        return isSupportNearVersion(context) && (BaseSharedPreferences.getString("CONNECT_TYPE").equals("NEAR_CONNECT"));
    }
    
    /**
     * 
     * Set connection mode
     * 
     * @param isNear
     *            Determine whether near end mode
     */
    public static void setConnectType(Context context, boolean isNear)
    {
        // false stores "", so isNear reads any value other than "NEAR_CONNECT" as off.
        BaseSharedPreferences.setString("CONNECT_TYPE", isNear ? "NEAR_CONNECT" : "");
    }
    
    /**
     * 
     * Determine whether it is a near-dial login
     * 
     * @return True if near-end login, otherwise false.
     */
    public static boolean isLocalLogin(Context context)
    {
        return (BaseSharedPreferences.getString("LOGIN_TYPE").equals("LOCAL_LOGIN"));
    }
    
    /**
     * 
     * Set login mode
     * 
     * @param isNearLogin
     *            Determine whether dial-up mode
     */
    public static void setLoginType(Context context, boolean isNearLogin)
    {
        BaseSharedPreferences.setString("LOGIN_TYPE", isNearLogin ? "LOCAL_LOGIN" : "");
    }
    
    /**
     * 
     * Determine whether local area mode
     * 
     * @return True if near-end mode, otherwise false
     */
    public static boolean isLocalMode(Context context)
    {
        return (BaseSharedPreferences.getString("LOCAL_MODE").equals("LOCAL_MODE"));
    }
    
    /**
     * 
     * Set to near mode
     * 
     * @param isLocal
     *            Determine whether near end mode
     */
    public static void setLocalMode(Context context, boolean isLocal)
    {
        // Turning local mode on also sets the connect type to near; turning it off leaves
        // CONNECT_TYPE as it was.
        BaseSharedPreferences.setString("LOCAL_MODE", isLocal ? "LOCAL_MODE" : "");
        
        if (isLocal)
        {
            setConnectType(context, true);
        }
    }
    
    /**
     * 
     * near mode ON
     * 
     * @return True if near mode ON, otherwise false
     */
    public static boolean isLocalSwitchOpen(Context context)
    {
        // Each call also writes CONNECT_TYPE to match the switch, so reading the switch while its
        // value is not "1" turns near connect off.
        boolean isSwitchOpen = BaseSharedPreferences.getString("ISOPENNEARACCESS").equals("1");
        
        setConnectType(context, isSwitchOpen);
        
        return isSwitchOpen;
    }
    
    /**
     * 
     * Set up local area mode header
     * 
     * @param funName
     *            method name
     * @param jsonData
     *            Data in JSONObject form
     * @return Local top-level JSONObject object
     * @throws JSONException
     */
    public static JSONObject getLocalHead(String funName, JSONObject jsonData) throws JSONException
    {
        // Builds the local envelope with RPCMethod "Post1", a random ID from createID, the plugin
        // name and version "1.0". The token is put into the caller's jsonData before it is
        // serialised, so it is part of the Base64 payload, and the caller's object is changed too.
        // If UTF-8 encoding fails, the Parameter key is left out.
        JSONObject paraObject = new JSONObject();
        paraObject.put("RPCMethod", "Post1");
        paraObject.put("ID", Util.createID());
        paraObject.put("Plugin_Name", funName);
        paraObject.put("Version", "1.0");
        
        try
        {
            jsonData.put("Token", BaseSharedPreferences.getString("local_token"));
            String parameter = Base64.encode(jsonData.toString().getBytes("UTF-8"));
            paraObject.put("Parameter", parameter);
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.debug(TAG, "", e);
        }
        
        return paraObject;
    }
    
    /**
     * 
     * Set up a local header with the given RPC method
     * 
     * @param rpcMethod
     *            The RPC method of the plugin.
     * @param funName
     *            Plugin name
     * @param jsonData
     *            Data in JSONObject form
     * @return JSONObject form data
     */
    public static JSONObject getTransHead(String rpcMethod, String funName, JSONObject jsonData) throws JSONException
    {
        JSONObject jsonObject = getLocalHead(funName, jsonData);
        // Overwrites the "Post1" default that getLocalHead set; every other field stays as
        // getLocalHead built it.
        jsonObject.put("RPCMethod", rpcMethod);
        
        return jsonObject;
    }
    
    /**
     * 
     * Set up a remote request header
     * 
     * @param context
     *            Invoked context
     * @param funName
     *            Plugin name
     * @param paramMap
     *            map parameter
     * @return The top level JSONObject.
     */
    public static JSONObject getFarHead(Context context, String funName, String rpcMethod, JSONObject paramMap)
        throws JSONException
    {
        // Starts from the stored REST credentials. The "RpcMethod" key differs in case from the
        // local envelope's "RPCMethod" and is added only when non-null. Unlike getLocalHead,
        // paramMap is serialised without being changed.
        JSONObject jsonObject = getRestHead(context);
        
        if (rpcMethod != null)
        {
            jsonObject.put("RpcMethod", rpcMethod);
        }
        
        jsonObject.put("Plugin_Name", funName);
        
        try
        {
            String parameter = Base64.encode(paramMap.toString().getBytes("UTF-8"));
            jsonObject.put("Parameter", parameter);
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.debug(TAG, "", e);
        }
        
        return jsonObject;
    }
    
    /**
     * 
     * Get the Rest header
     * 
     * @return JSONObject object
     */
    public static JSONObject getRestHead(Context context) throws JSONException
    {
        // Copies the four stored values token, mac, familyID and clientId.
        JSONObject mJSONObject = new JSONObject();
        
        mJSONObject.put("token", BaseSharedPreferences.getString("token"));
        mJSONObject.put("MAC", BaseSharedPreferences.getString("mac"));
        mJSONObject.put("familyID", BaseSharedPreferences.getString("familyID"));
        mJSONObject.put("clientId", BaseSharedPreferences.getString("clientId"));
        
        return mJSONObject;
    }
    
    /**
     * Determine whether the current client is connected to the home ONT
     * 
     * @return true if yes, otherwise false
     */
    public static boolean isConectCurtenFamilyOnt(Context context)
    {
        // True only when both stored MACs are non-blank and exactly equal, with case counting. In
        // every other case the connect type is also cleared, so "AABB" against "aabb" returns
        // false and turns near connect off.
        boolean isConectCurtenFamilyOnt = false;
        
        String cloudMac = BaseSharedPreferences.getString("mac");
        String ontMac = BaseSharedPreferences.getString("LOCAL_ONT_MAC");
        
        if (isEmpty(cloudMac) || isEmpty(ontMac))
        {
            setConnectType(context, false);
        }
        else if (cloudMac.equals(ontMac))
        {
            isConectCurtenFamilyOnt = true;
        }
        else
        {
            setConnectType(context, false);
        }
        
        return isConectCurtenFamilyOnt;
    }
    
    /**
     * Find the resource.properties path by walking up the given path.
     */
    public static String getResourcePath(String strPath)
    {
        // Walks up one '/' segment per call. At each level whose parent is a directory, it tests
        // the full current path plus resource/resource.properties. For example, "/a/b/c" first
        // tests "/a/b/c/resource/resource.properties", then "/a/b/...", then "/a/...". When no
        // level has the file, the walk ends at an empty path and returns "". A null path throws
        // NullPointerException in Normalizer.
        String normPath = Normalizer.normalize(strPath, java.text.Normalizer.Form.NFKC);
        if (isEmpty(normPath) || (normPath.lastIndexOf("/") < 0))
        {
            return "";
        }
        
        String tmpPath = normPath.substring(0, normPath.lastIndexOf("/"));
        File tmpFile = new File(tmpPath);
        String resourcePath;
        
        if (tmpFile.isDirectory())
        {
            resourcePath = normPath + File.separator + "resource" + File.separator + "resource.properties";
            
            if (!new File(resourcePath).exists())
            {
                resourcePath = getResourcePath(tmpPath);
            }
        }
        else
        {
            resourcePath = getResourcePath(tmpPath);
        }
        
        return resourcePath;
    }
    
    /**
     * Open the main activity.
     */
    public static void gotoMainActivity(Activity activity)
    {
        // Explicit intent with no flags, so the calling activity stays on the back stack.
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
    }
    
    public static boolean isReleaseVersion(Context context)
    {
        // Compares the two resource strings without regard to case.
        return context.getString(R.string.current_version_state).equalsIgnoreCase(context.getString(R.string.release_version));
    }
    
    public static String getLastTime(String onLineTime)
    {
        int timeOnLine;

        //unit:s
        try
        {
            // Input is in seconds; null or non-integer text gives "". For example, "3600" yields
            // the instant one hour ago, formatted by getLastDate.
            timeOnLine = Integer.valueOf(onLineTime);
        }
        catch (NumberFormatException e)
        {
            return "";
        }
        
        // The 1000L literal turns the multiplication into long arithmetic, so large second counts
        // do not overflow an int.
        long time = timeOnLine * 1000L;
        Date nowDate = new Date();
        long lastTimes = nowDate.getTime() - time;
        Date lastDate = new Date(lastTimes);
        
        return getLastDate(lastDate);
    }
    
    public static String getLastDate(Date lastDate)
    {
        // Compares default-format strings: a different year gives yyyy-MM-dd, the same year but a
        // different day gives MM-dd HH:mm, and the same day gives HH:mm.
        String yearTime = date2String(lastDate, "");
        String cutrenTime = getTime();
        
        if (!yearTime.startsWith(cutrenTime.substring(0, 4)))
        {
            return date2String(lastDate, "yyyy-MM-dd");
        }
        else if (!yearTime.startsWith(cutrenTime.substring(0, 10)))
        {
            return date2String(lastDate, "MM-dd HH:mm");
        }
        else
        {
            return date2String(lastDate, "HH:mm");
        }
    }
    /**
     * fresh ontToken Efective Time
     */
    public static void freshOntTokenEfecTime()
    {
        // Saves the current epoch milliseconds under ONT_TOKEN_EFIC_TIME, replacing any earlier
        // value.
        BaseSharedPreferences.setLong("ONT_TOKEN_EFIC_TIME", (new Date()).getTime());
    }
    
    public static boolean isFastClick()
    {
        // True when less than 500 ms have passed since the previous call from any caller. The
        // timestamp is updated on every call, fast or not, so taps 400 ms apart keep returning
        // true and only a pause of 500 ms or more gives false.
        long currentTime = System.currentTimeMillis();
        boolean isFastClick = false;
        
        if (currentTime - previousTime < 500)
        {
            isFastClick = true;
        }
        
        previousTime = currentTime;
        
        return isFastClick;
    }
    
    public static boolean isSupportedEmail(Context context)
    {
        // The resource must read exactly "true", with matching case.
        return context.getResources().getString(R.string.IS_SUPPORTED_EMAIL).equals("true");
    }
    
    /**
     * judge if support pwd complex
     */
    public static boolean isSupportedPwdComplex()
    {
        return "1".equals(BaseSharedPreferences.getString("pwdCompSwitch"));
    }
    
    /**
     * formate string to int
     * 
     * @return if is empty string return -1
     */
    public static int stringToInt(String notFormatedStr)
    {
        // Empty input and text that is not a valid int, such as " 5", give -1, so the input "-1"
        // cannot be told apart from a failure.
        int result = -1;
        
        if (StringUtils.isEmpty(notFormatedStr))
        {
            return result;
        }
        
        try
        {
            result = Integer.valueOf(notFormatedStr);
        }
        catch (NumberFormatException e)
        {
            return result;
        }
        
        return result;
    }
    
    // Deleting offline devices is supported from ONT version V3R017C10 on
    public static boolean isSupportDelOfflineDevice()
    {
        boolean isSupport = false;
        
        // compareToIgnoreCase compares version strings character by character, not as numbers.
        // "V3R018C00" is greater because '8' > '7', and "V3R017C10SPC100" also passes because the
        // shared prefix is equal and it is longer.
        if (!StringUtils.isEmpty(DeviceCache.getOntVersion()))
        {
            Logger.error(TAG, "ont version:" + DeviceCache.getOntVersion());
            if (DeviceCache.getOntVersion().compareToIgnoreCase("V3R017C10") >= 0)
            {
                isSupport = true;
            }
        }
        
        return isSupport;
    }
    
    /**
     * anonymize the phone
     * 
     * @param phone
     *            the full phone
     * @return the anonymized phone
     */
    public static String anonymizePhone(String phone)
    {
        // Numbers longer than 7 characters keep the first 3 and last 4 around the mask, so
        // "12345678901" gives "123****8901" and an 8-character number gives "123****5678". Shorter
        // numbers are returned unchanged; null throws NullPointerException.
        if (phone.length() > 7)
        {
            String prePhone = phone.substring(0, 3);
            String lastPhone = phone.substring(phone.length() - 4);
            
            phone = prePhone + ANONYMIZE_STR + lastPhone;
        }
        
        return phone;
    }
    
    /**
     * anonymize the email
     * 
     * @param email
     *            the full email
     * @return the anonymized email
     */
    public static String anonymizeEmail(String email)
    {
        String[] split = email.split("@");
        
        if (split.length > 1)
        {
            if (split[0].length() <= 4)
            {
                email = ANONYMIZE_STR + "@" + split[1];
            }
            else
            {
                email = split[0].substring(0, split[0].length() - 4) + ANONYMIZE_STR + "@" + split[1];
            }
        }
        
        return email;
    }
    
    /**
     * insert media when create files
     *
     * @param file the created file
     * @param context context to get content resolver
     */
    public static void insertMedia(File file, Context context) {
        if (file == null || !file.exists()) {
            Logger.error(TAG, "file does not exist");
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        String mimeType = "video/*";
        if (file.isDirectory()){
            File[] files = file.listFiles();
            for (int i = 0;i < files.length; i++) {
                if (files[i].exists()) {
                    ContentValues value = new ContentValues();
                    value.put(MediaStore.Video.VideoColumns.DATA, files[i].getAbsolutePath());
                    value.put(MediaStore.Video.VideoColumns.TITLE, files[i].getName());
                    value.put(MediaStore.Video.VideoColumns.MIME_TYPE, mimeType);
                    value.put(MediaStore.Video.VideoColumns._ID, files[i].hashCode());
                    resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, value);
                }
            }
        }else {
            ContentValues value = new ContentValues();
            value.put(MediaStore.Video.VideoColumns.DATA, file.getAbsolutePath());
            value.put(MediaStore.Video.VideoColumns.TITLE, file.getName());
            value.put(MediaStore.Video.VideoColumns.MIME_TYPE, mimeType);
            value.put(MediaStore.Video.VideoColumns._ID, file.hashCode());
            resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, value);
        }
    }

    /**
     * delete media
     *
     * @param file the file to be deleted from media
     * @param context context to get content resolver
     */
    public static void deleteMedia(File file, Context context) {
        if (file == null || !file.exists()) {
            Logger.error(TAG, "file does not exist");
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        // Removes the row whose _ID equals this File's hashCode, so the path must be the same one
        // given to insertMedia. The existence check returns early for a missing file, so this must
        // run before the file is removed from disk. Deleting a directory does not remove the rows
        // of its children, because their hashCodes differ.
        resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.VideoColumns._ID + "=" + file.hashCode(), null);
    }

    public static int getScreenWidth(Context context) {
        // Pixel width of the display in its current orientation, from the context's resource
        // metrics.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static float getScreenDensity(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.density;
    }

    public static boolean isMainThread() {
        // Compares thread IDs: true only when the caller runs on the thread that owns the main
        // Looper.
        return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
    }
}
