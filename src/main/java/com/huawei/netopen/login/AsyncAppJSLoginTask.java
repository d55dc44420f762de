/*
 * Runs the gateway (ONT) password check for a login started from the JS side, off the main thread,
 * and reports the outcome to a handler as a JSON result object. doInBackground picks the
 * credential form by the SSL flag. onPostExecute parses the reply and, on success, stores the
 * token and password in shared preferences. sendMsg delivers a message whose obj is the caller's
 * callback parameter, now carrying that result. The constructor copies account and password out of
 * the parameter because sendMsg later blanks them on that same object.
 */
package com.huawei.netopen.login;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.BaseHandler.BaseHandlerCallBack;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.AppJSCallbackParam;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.sc.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncAppJSLoginTask 登录异步任务
 */
public class AsyncAppJSLoginTask extends AsyncTask<String, String, String>
{
	/**
	 * 上下文页面
	 */
    private Context activity;
    
	/**
	 * 处理器
	 */
    private BaseHandler<BaseHandlerCallBack> handler;
    
	/**
	 * ont设备账号
	 */
    private String ontUserName;
    
	/**
	 * ont设备密码
	 */
    private String ontPwd;
    
	/**
	 * 是否使用ssl标识
	 */
    private boolean isSSLFlag;
    
    /**
     * Caller-supplied object that supplies the credentials and, once sendMsg fills in the result,
     * becomes the payload of the handler message.
     */
    private AppJSCallbackParam callbackParam;
    
	/**
	 * 构造函数
	 * @param context
	 * @param handler
	 * @param isSSLFlag
	 * @param callbackParam
	 */
    public AsyncAppJSLoginTask(Context context, BaseHandler<BaseHandlerCallBack> handler, boolean isSSLFlag,AppJSCallbackParam callbackParam)
    {
        this.activity = context;
        this.handler = handler;
        this.ontUserName = callbackParam.getAccount();
        this.ontPwd = callbackParam.getPassword();
        this.isSSLFlag = isSSLFlag;
        this.callbackParam=callbackParam;
    }
    
    
	/**
	 * 异步回调函数
	 */
    @Override
    protected String doInBackground(String... params)
    {
    	
        // With SSL the account and plain password are checked. Otherwise only a token derived from
        // the password is sent, so the account is not read.
        return isSSLFlag ? NetworkUtils.checkOntPwd(activity, ontUserName, ontPwd)
            : NetworkUtils.checkOntPwd(activity, NetworkUtils.getOntTokenByPwd(ontPwd));
    }
    
	/**
	 * 消息回报函数
	 */
    @Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);
        JSONObject returnJob=new JSONObject();
        try
        {
            // 判断结果是否为空
            if (!result.isEmpty())
            {
                JSONObject jsonResult = new JSONObject();
                jsonResult = new JSONObject(result);
                
                if ("0".equals(JsonUtil.getParameter(jsonResult, "Status")))
                {
                    // 判断是否采用https登录
                    if (isSSLFlag)
                    {
                        String localToken = JsonUtil.getParameter(jsonResult, "Token");
                        BaseSharedPreferences.setString("local_token", localToken);
                    }
                    else
                    {
                        // Without SSL the reply has no token to store, so the same
                        // password-derived token used for the request is saved instead.
                        BaseSharedPreferences.setString("local_token",
                            NetworkUtils.getOntTokenByPwd(ontPwd));
                    }
                    BaseSharedPreferences.setString("LOCAL_USER_PWD", ontPwd);
                    returnJob.put("errCode", "0");
                    sendMsg(returnJob,1);
                    // Set after sendMsg. Because dispatchMessage runs the handler synchronously,
                    // the handler does not yet see this flag while it runs.
                    BaseSharedPreferences.setString("APP_JS_LOGIN_GATEWAY", "1");
                    
                }
                else
                {
                	// On failure the gateway's Status and FailReason pass through unchanged, with
                	// result flag 0.
                	returnJob.put("errCode", JsonUtil.getParameter(jsonResult, "Status"));
                	returnJob.put("errMsg", JsonUtil.getParameter(jsonResult, "FailReason"));
                    sendMsg(returnJob,0);
                }
            }
            else
            {
            	returnJob.put("errCode", "-6");
            	// errMsg here holds the string resource id, an int, not the resolved text.
            	returnJob.put("errMsg", R.string.ont_unresponsive);
                sendMsg(returnJob,0);
            }
        }
        catch (JSONException e)
        {
            // A parse or put failure is only logged, and in that case no message reaches the
            // handler.
            Logger.error("AsyncLoginTask", "", e);
        }
    }
    
    private void sendMsg(JSONObject obj,int resultFlag) 
    {
    	if (handler != null)
        {
            Message msg = handler.obtainMessage();
            // what 8888 identifies this callback. arg1 is 1 for success and 0 for every failure.
            msg.what = 8888;
            msg.arg1=resultFlag;
            // Credentials are cleared from the shared parameter before it is handed on. When
            // handler is null nothing is sent and they stay set.
            this.callbackParam.setAccount(null);
            this.callbackParam.setPassword(null);
            this.callbackParam.setReturnObj(obj);
            msg.obj=this.callbackParam;
            handler.dispatchMessage(msg);
        }
	}
    
}
