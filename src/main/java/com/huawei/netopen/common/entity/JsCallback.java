/*
 * Sends results back into a WebView page by running JavaScript. A JsCallback holds the function
 * names for success, error and progress plus an optional frame name. Each public callback method
 * passes the matching name to doCallback, which posts the script onto the WebView's thread. The
 * static getErrMsg and getSuccessMsg build JSON result text carrying an errCode field.
 */
package com.huawei.netopen.common.entity;

import android.webkit.WebView;

import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsCallback
{
    private static final String TAG = JsCallback.class.getName();
    
    private String frameName;
    
    private String onSuccess;
    
    private String onError;
    
    private String onProgress;
    
    private WebView webview;
    
    public JsCallback(WebView webview, String _frameName, String _onSuccess, String _onError)
    {
        this.webview = webview;
        this.frameName = _frameName;
        this.onSuccess = _onSuccess;
        this.onError = _onError;
    }
    
    /**
     * 设置进度回调方法
     * @param _onProgress 回调方法名
     */
    public void setOnProgress(String _onProgress)
    {
        this.onProgress = _onProgress;
    }
    
    /**
     * 成功时候回调
     * @param result 回调数据
     */
    public void success(final String result)
    {
        doCallback(onSuccess, result);
    }
    
    /**
     * 失败时候回调
     * @param result 回调数据
     */
    public void error(final String result)
    {
        // With no error function registered, errors are delivered to the success function, so the
        // page receives both through one function.
        if (onError == null)
        {
            doCallback(this.onSuccess, result);
        }
        else
        {
            doCallback(this.onError, result);
        }
    }
    
    /**
     * 进度回调
     * @param result 回调数据
     */
    public void progress(final String result)
    {
        // Does nothing until setOnProgress supplies a name.
        if (onProgress != null)
        {
            doCallback(onProgress, result);
        }
    }
    
    /**
     * 在WebView中执行JS回调
     * @param funName 回调方法名
     * @param result 回调数据
     */
    private void doCallback(final String funName, final String result)
    {
        // A null webview drops the callback without any output. View.post queues the Runnable for
        // the UI thread, so this method can be called from any thread.
        if (webview != null)
        {
            webview.post(new Runnable()
            {
                
                @Override
                public void run()
                {
                    
                    // An empty or null function name also drops the callback, so setting a
                    // callback name to "" silences it.
                    if (!StringUtils.isEmpty(funName))
                    {
                        // Without a frame the script calls funName('result') directly. With a
                        // frame it calls the page's iframeCallback(result, frameName, funName)
                        // instead; for example, result "ok" in frame "f" for "done" runs
                        // iframeCallback('ok','f','done').
                        if (StringUtils.isEmpty(frameName))
                        {
                            webview.loadUrl("javascript: " + funName + "('" + escapeJs(result) + "')");
                        }
                        else
                        {
                            webview.loadUrl("javascript: iframeCallback('" + escapeJs(result) + "','"
                                + escapeJs(frameName) + "','" + funName + "')");
                        }
                    }
                    
                }
            });
        }
    }
    
    /**
     * 转义后放入JS单引号字符串
     * @param value 原始数据
     * @return 转义后的数据
     */
    private static String escapeJs(String value)
    {
        if (value == null)
        {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not doubled again; a'b followed by a newline becomes a\'b\n. A null value is returned as
        // null, and the concatenation in doCallback then writes the text null inside the quotes.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
    
    /**
     * 构造错误码
     * @param errCode 错误码
     * @return 数据
     */
    public static String getErrMsg(String errCode)
    {
        // A null or empty code becomes "-1", so getErrMsg(null) returns {"errCode":"-1"}. The code
        // is stored as a JSON string, not a number.
        if (StringUtils.isEmpty(errCode))
        {
            errCode = "-1";
        }
        JSONObject errMsgObj = new JSONObject();
        try
        {
            errMsgObj.put("errCode", errCode);
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        return errMsgObj.toString();
    }
    
    /**
     * 构造成功码
     * @return 数据
     */
    public static String getSuccessMsg()
    {
        JSONObject errMsgObj = new JSONObject();
        try
        {
            // Same shape as getErrMsg, with the fixed code "0".
            errMsgObj.put("errCode", "0");
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        return errMsgObj.toString();
    }
    
    @Override
    public String toString()
    {
        return "JsCallback [frameName=" + frameName + ", onSuccess=" + onSuccess + "]";
    }
    
}
