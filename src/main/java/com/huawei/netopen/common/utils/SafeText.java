/*
 * Static helpers that reduce text to restricted forms. safeSql blanks a statement whose leading
 * keyword is followed later by another statement keyword. safePath keeps only the characters in a
 * whitelist map that getBaseList builds and the path symbols extend, and filter applies it.
 * safeExceptionLog renders a throwable and its cause chain as stack-trace-like text. The methods
 * share no state, and each call builds its own map or buffer.
 */
package com.huawei.netopen.common.utils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 获取各种安全过滤后的字符串
 * 
 */
public final class SafeText
{
    private SafeText()
    {
        /**
         * 防止被初始化
         */
    }
    
    /**
     * 获取安全的sql语句，不出现SELECT语句中间有DELETE等语句
     * 
     * @param inputStr 原输入字符串
     * @return 返回符合安全规范的字符串
     */
    public static String safeSql(String inputStr)
    {
        // Util.normalizerText runs before any check, and a null result is mapped to the empty
        // string.
        String safeText = Util.normalizerText(inputStr);

        if (safeText == null)
        {
            return "";
        }

        // Keywords are matched on an upper-cased copy with a fixed locale, so lower-case "select
        // ... delete from" is also caught. The value returned is the normalized original, not this
        // copy.
        String sql = safeText.toUpperCase(Locale.CHINESE);
        sql = Util.normalizerText(sql);
        
        // Only the first branch whose leading keyword matches is tested. For example, "SELECT *
        // FROM t; DELETE FROM t" starts with SELECT and contains "DELETE ", so the result is "".
        if ((sql.startsWith("SELECT")) && (SafeText.contains(sql, "UPDATE","DELETE","DROP","CREATE","INSERT")))
        {
            safeText = "";
        }

        else if ((sql.startsWith("INSERT")) && (SafeText.contains(sql, "UPDATE","DELETE","DROP","CREATE")))
        {
            safeText = "";
        }

        else if ((sql.startsWith("UPDATE")) && (SafeText.contains(sql, "INSERT","DELETE","DROP","CREATE")))
        {
            safeText = "";
        }

        else if ((sql.startsWith("DROP")) && (SafeText.contains(sql, "INSERT","DELETE","SELECT","CREATE", "UPDATE")))
        {
            safeText = "";
        }

        else if ((sql.startsWith("CREATE")) && (SafeText.contains(sql, "INSERT","DELETE","SELECT","DROP", "UPDATE")))
        {
            safeText = "";
        }
        else if ((sql.startsWith("DELETE")) && (SafeText.contains(sql, "INSERT","CREATE","DROP", "UPDATE")))
        {
            safeText = "";
        }

        return safeText;
    }
    
    /**
     * A token counts only when a space follows it somewhere in the text. "DROP " matches, but
     * "DROP" at the very end or before a tab or line break does not.
     */
    private static boolean contains(String safeText,String ... tokens)
    {
        for(String token:tokens)
        {
            if (safeText.indexOf(token + " ") != -1)
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 过滤掉路径中的非法字符，保留大小写字母、数字、空格及路径常用符号
     * 
     * @param inputStr 输入的字符串
     * @return String 返回安全的路径字符串
     *  
     */
    public static String safePath(String inputStr)
    {
        // getBaseList returns a new map on each call, so adding the path symbols here does not
        // affect other callers.
        Map<String, String> baseList = SafeText.getBaseList();

        baseList.put(":", ":");
        baseList.put("_", "_");
        baseList.put(".", ".");
        baseList.put("/", "/");
        baseList.put("-", "-");
        baseList.put("(", "(");
        baseList.put(")", ")");
        baseList.put(",", ",");
        baseList.put("@", "@");
        baseList.put("?", "?");
        baseList.put("&", "&");
        baseList.put("=", "=");
        // Where the separator is "/", this repeats an existing key and changes nothing.
        baseList.put(File.separator, File.separator);
        return SafeText.filter(baseList, inputStr);
    }
    
    /**
     * 把异常的信息输出为文本
     * 
     * @param e 捕获的异常
     * @return String 返回安全的日志输出字符串
     *  
     */
    public static String safeExceptionLog(Throwable e)
    {
        String str;
        if (e == null)
        {
            return "";
        }
        else if ((e instanceof IOException))
        {
            // Any IOException, including its subclasses, yields a fixed text with no class name or
            // frames. It also ends the recursion when it appears as a cause.
            return "Invalid file!";
        }
        else
        {
            StringBuffer sb = new StringBuffer();
            // Only the class name is written, not getMessage(). Each frame follows in a form such
            // as "\t\tat a.B.run(B.java:12)".
            sb.append("Exception:" + e.getClass().getName() + "\n");
            for (StackTraceElement element : e.getStackTrace())
            {
                sb.append("\t\tat ").append(element.getClassName());

                sb.append('.').append(element.getMethodName());

                sb.append('(').append(element.getFileName());

                sb.append(':').append(element.getLineNumber());

                sb.append(')').append('\n');
            }
            if (e.getCause() != null)
            {
                // The cause's text is appended after this throwable's frames, and the recursion
                // continues down the chain until getCause() returns null.
                sb.append(SafeText.safeExceptionLog(e.getCause()));
            }
            str = sb.toString();
        }
        return str;
    }
    
    /**
     * Builds 63 entries, each mapped to itself: 26 lower-case letters, 26 upper-case letters, 10
     * digits and the space.
     */
    private static Map<String, String> getBaseList()
    {
        Map<String, String> map = new HashMap<String, String>();
        // 小写字母表
        for (char lower = 'a'; lower <= 'z'; lower++)
        {
            map.put(String.valueOf(lower), String.valueOf(lower));
        }
        
        // 大写字母表
        for (char upper = 'A'; upper <= 'Z'; upper++)
        {
            map.put(String.valueOf(upper), String.valueOf(upper));
        }
        
        // 数字
        for (int i = 0; i <= 9; i++)
        {
            map.put(String.valueOf(i), String.valueOf(i));
        }
        
        // 空格
        map.put(" ", " ");
        
        return map;
    }
    
    private static String filter(Map<String, String> baseList, String inputStr)
    {
        if (inputStr == null)
        {
            return "";
        }
        StringBuilder temp = new StringBuilder();

        for (int i = 0; i < inputStr.length(); i++)
        {
            char ch = inputStr.charAt(i);
            // Each char is looked up as a one-character key, and anything absent, such as '<' or a
            // non-ASCII letter, is dropped. Under safePath, "a<b>.txt" becomes "ab.txt".
            String value = baseList.get("" + ch);
            if (value != null)
            {
                temp.append(value);
            }
        }
        return temp.toString();
    }
    
}
