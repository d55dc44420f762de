/*
 * Filters strings before they are written into HTTP headers, URL paths, logs, SQL execution and
 * responses. Header, path and log filtering share one scheme. buildAllowedCharMap creates a fresh
 * map of letters, digits and space, each public method adds its own punctuation, and
 * filterByCharMap keeps only the characters found in that map and drops the rest. safeSql instead
 * blanks a whole statement when its leading verb is followed by another verb from a fixed list.
 * safeExceptionLog builds log text from a throwable's class, stack frames and cause chain.
 */
package com.huawei.netopen.common.util;

import com.huawei.netopen.common.utils.Util;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 业务逻辑层采用通用安全接口对接收的输入进行校验。<br>
 * 业务逻辑层采用通用安全接口对输出给表示层的数据进行过滤。<br>
 */
public final class SafeText
{
    
    private SafeText()
    {
    }
    
    /**
     * 过滤http header<br>
     * 允许的字符：a~z、A~Z、0~9、:、;、-、=、.、<OS分隔符>、<空格><br>
     * 
     * @param headerValue header值
     * @return header值
     */
    public static String safeHeader(String headerValue)
    {
        // 构造字符集合
        Map<String, String> allowedChars = buildAllowedCharMap();
        // With these additions, "k=v; x<y" becomes "k=v; xy", because '<' is not in the map.
        allowedChars.put(":", ":");
        allowedChars.put(";", ";");
        allowedChars.put("-", "-");
        allowedChars.put("=", "=");
        allowedChars.put(".", ".");
        // File.separator depends on the platform, so whether a slash or a backslash is allowed
        // varies with where the code runs.
        allowedChars.put(File.separator, File.separator);
        
        return filterByCharMap(allowedChars, headerValue);
    }
    
    /**
     * 过滤返回报文内容(json等)<br>
     * 
     * @param rspMsg 返回报文内容
     * @return 返回报文内容
     */
    public static String safeResponse(String rspMsg)
    {
        // 目前仅做非空处理
        if (rspMsg == null)
        {
            // Null becomes "" so callers can write the result straight into a response; any other
            // text, markup included, is returned unchanged.
            return "";
        }
        else
        {
            return rspMsg;
        }
    }
    
    /**
     * 对传入obj不做校验，如需校验请对特定属性进行单独检验<br>
     * 
     * @param obj 需要校验的数据对象
     * @return 原始obj对象
     */
    public static <T> T safeObj(T obj)
    {
        return obj;
        
    }
    
    /**
     * 过滤sql输入<br>
     * 请注意，安全处理方法主要针对一次性完成单条已组装好的sql语句<br>
     * 
     * @param sqlStr sql字符串
     * @return sql字符串
     */
    public static String safeSql(String sqlStr)
    {
        // 此处用于校验是否有注入，若有注入则返回空，方法并不校验语句是否正确
        String processedStr = Util.normalizerText(sqlStr);
        
        // Util.normalizerText produces the text that is both checked and returned; a null from it
        // ends the check with "".
        if (processedStr == null)
        {
            return "";
        }
        
        // Keywords are matched on an upper-cased copy so that any letter case is caught, but the
        // statement returned at the end is processedStr in its original case.
        String upperStr = processedStr.toUpperCase(Locale.CHINESE);
        upperStr = Util.normalizerText(upperStr);
        
        // 此方法只判定sql语句是否有过分注入，如有问题将直接将sql语句置为空
        if (upperStr.startsWith("SELECT"))
        {
            // The leading verb alone selects the list of forbidden keywords. For example, "SELECT
            // * FROM t; DROP TABLE t" is blanked because DROP has a space before and after it,
            // while "SELECT updated FROM t" survives because UPDATE is followed by D.
            if (containsKeyword(upperStr,
                new String[] {"UPDATE", "DELETE", "DROP", "CREATE", "INSERT"}))
            {
                return "";
            }
            
        }
        else if (upperStr.startsWith("INSERT"))
        {
            if (containsKeyword(upperStr, new String[] {"UPDATE", "DELETE", "DROP", "CREATE"}))
            {
                return "";
            }
            
        }
        else if (upperStr.startsWith("UPDATE"))
        {
            if (containsKeyword(upperStr, new String[] {"INSERT", "DELETE", "DROP", "CREATE"}))
            {
                return "";
            }
            
        }
        else if (upperStr.startsWith("DROP"))
        {
            if (containsKeyword(upperStr,
                new String[] {"INSERT", "DELETE", "SELECT", "CREATE", "UPDATE"}))
            {
                return "";
            }
            
        }
        else if (upperStr.startsWith("CREATE"))
        {
            if (containsKeyword(upperStr,
                new String[] {"INSERT", "DELETE", "SELECT", "DROP", "UPDATE"}))
            {
                return "";
            }
            
        }
        else if (upperStr.startsWith("DELETE"))
        {
            if (containsKeyword(upperStr, new String[] {"INSERT", "CREATE", "DROP", "UPDATE"}))
            {
                return "";
            }
            
        }
        
        // Text whose upper-cased form starts with none of the six verbs is returned without any
        // keyword check.
        return processedStr;
    }
    
    private static boolean containsKeyword(String processedStr, String[] strArr)
    {
        boolean flag = false;
        for (String tmpStr : strArr)
        {
            if (Pattern.compile("(?<![A-Z0-9_$])" + tmpStr + "(\\s|/\\*|--|#)")
                .matcher(processedStr).find())
            {
                flag = true;
                break;
            }
        }
        
        return flag;
    }
    
    /**
     * 过滤URL path<br>
     * 允许的字符：a~z、A~Z、0~9、:、_、.、/、-、(、)、,、@、?、&、=、<OS分隔符>、<空格><br>
     * 
     * @param path path链接
     * @return path链接
     */
    public static String safePath(String path)
    {
        // 构造字符集合
        Map<String, String> allowedChars = buildAllowedCharMap();
        // With this set, "/a/b?x=1&y=2" passes unchanged, while "a b%20c" becomes "a b20c" because
        // '%' is not listed.
        allowedChars.put(":", ":");
        allowedChars.put("_", "_");
        allowedChars.put(".", ".");
        allowedChars.put("/", "/");
        allowedChars.put("-", "-");
        allowedChars.put("(", "(");
        allowedChars.put(")", ")");
        allowedChars.put(",", ",");
        allowedChars.put("@", "@");
        allowedChars.put("?", "?");
        allowedChars.put("&", "&");
        allowedChars.put("=", "=");
        allowedChars.put(File.separator, File.separator);
        
        return filterByCharMap(allowedChars, path);
    }
    
    /**
     * 过滤日志<br>
     * 允许的字符：a~z、A~Z、0~9、:、_、(、)、<、>、{、}、!、*、|、.、,、=、"、?、<空格><br>
     * 
     * @param strLog 日志
     * @return 日志
     */
    public static String safeLog(String strLog)
    {
        // 构造字符集合
        Map<String, String> allowedChars = buildAllowedCharMap();
        // This set has no '/', '-', tab or newline, so "a-b/c\nd" is logged as "abcd".
        allowedChars.put(":", ":");
        allowedChars.put("_", "_");
        allowedChars.put("(", "(");
        allowedChars.put(")", ")");
        allowedChars.put("<", "<");
        allowedChars.put(">", ">");
        allowedChars.put("{", "{");
        allowedChars.put("}", "}");
        allowedChars.put("!", "!");
        allowedChars.put("*", "*");
        allowedChars.put("|", "|");
        allowedChars.put(".", ".");
        allowedChars.put(",", ",");
        allowedChars.put("=", "=");
        allowedChars.put("\"", "\"");
        allowedChars.put("?", "?");
        
        return filterByCharMap(allowedChars, strLog);
    }
    
    /**
     * 生成异常的日志文本，IO异常只输出类名，其他异常输出堆栈及其原因<br>
     * 
     * @param throwable 异常
     * @return 日志文本
     */
    public static String safeExceptionLog(Throwable throwable)
    {
        if (null == throwable)
        {
            return "";
        }
        
        // An IOException, including one reached as a cause further down the chain, is reduced to
        // its class name, with no frames and no cause.
        if (throwable instanceof IOException)
        {
            return " Invalid file::" + throwable.getClass().getName();
        }
        
        StringBuffer strBuffer = new StringBuffer();
        
        // Each frame is written as "\t\tat Class.method(File:line)". A frame with no file
        // information prints "null" for the file, and an unknown line prints a negative number.
        strBuffer.append("Exception:" + throwable.getClass().getName() + "\n");
        for (StackTraceElement stackElement : throwable.getStackTrace())
        {
            strBuffer.append("\t\tat ").append(stackElement.getClassName());
            strBuffer.append('.').append(stackElement.getMethodName());
            strBuffer.append('(').append(stackElement.getFileName());
            strBuffer.append(':').append(stackElement.getLineNumber());
            strBuffer.append(')').append('\n');
        }
        
        if (null != throwable.getCause())
        {
            // The recursion appends the cause's block after this one, so a chain of three
            // throwables gives three "Exception:" blocks, outermost first.
            strBuffer.append(safeExceptionLog(throwable.getCause()));
        }
        
        return strBuffer.toString();
    }
    
    /**
     * 构造允许的字符集合<br>
     * 生成字母和数字的映射<br>
     * 
     * @return 通用允许字符集合 1:1
     */
    private static Map<String, String> buildAllowedCharMap()
    {
        // 包含a~z、A~Z、0~9、<空格>
        Map<String, String> allowedChars = new HashMap<String, String>();
        // A new map is built on every call, so punctuation one filter adds never leaks into
        // another. Keys and values are the same one-character strings.
        for (char i = 'a'; i <= 'z'; i++)
        {
            allowedChars.put(String.valueOf(i), String.valueOf(i));
        }
        for (char i = 'A'; i <= 'Z'; i++)
        {
            allowedChars.put(String.valueOf(i), String.valueOf(i));
        }
        for (int i = 0; i <= 9; i++)
        {
            allowedChars.put(String.valueOf(i), String.valueOf(i));
        }
        allowedChars.put(" ", " ");
        
        return allowedChars;
    }
    
    /**
     * 过滤字符串并返回<br>
     * 
     * @param allowedChars 允许的字符
     * @param inputStr 输入字符串
     * @return 字符串
     */
    private static String filterByCharMap(Map<String, String> allowedChars, String inputStr)
    {
        // 检查input合法性
        if (inputStr == null)
        {
            return "";
        }
        
        // 过滤字符
        StringBuilder strBuilder = new StringBuilder();
        String target;
        for (int i = 0; i < inputStr.length(); i++)
        {
            // Each UTF-16 char is looked up as a one-character string. Characters outside the map
            // are dropped, not escaped; this includes non-ASCII letters and both halves of a
            // surrogate pair. The output is therefore never longer than the input.
            target = allowedChars.get(inputStr.charAt(i) + "");
            if (target != null)
            {
                strBuilder.append(target);
            }
        }
        
        return strBuilder.toString();
    }
    
}
