/*
 * Checks the gateway management password in the background for the login screen and turns the
 * reply into handler messages, stored preferences and toasts. Success stores local_token and
 * dispatches a message with what 0. Any failure first dispatches ONT_PWD_ERR and then shows a
 * toast. A "Locked" reply starts or reports a lockout kept in the lockedTime preference, which the
 * binding screen also reads before it allows a new search.
 */
package com.huawei.netopen.login;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.BaseHandler.BaseHandlerCallBack;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.sc.R;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncLoginTask 登录界面异步登陆任务
 */
public class AsyncLoginTask extends AsyncTask<String, String, String>
{
    // 上下文页面

    private Context activity;

    // 处理器

    private BaseHandler<BaseHandlerCallBack> handler;

    // ont设备账号

    private String ontUserName;

    // ont设备密码

    private String ontPwd;

    // 是否使用ssl标识

    private boolean isSSLFlag;

    /**
     * 构造函数
     * @param context
     * @param handler
     * @param ontPwd
     * @param isSSLFlag
     */
    public AsyncLoginTask(Context context, BaseHandler<BaseHandlerCallBack> handler, String ontPwd, boolean isSSLFlag)
    {
        // This constructor leaves ontUserName null. Only the non-SSL path of doInBackground does
        // not read it.
        this.activity = context;
        this.handler = handler;
        this.ontPwd = ontPwd;
        this.isSSLFlag = isSSLFlag;
        
    }

    /**
     * 构造函数
     * @param context
     * @param handler
     * @param account
     * @param password
     * @param isSSLFlag
     */
    public AsyncLoginTask(Context context, BaseHandler<BaseHandlerCallBack> handler, String account, String password,
        boolean isSSLFlag)
    {
        this.activity = context;
        this.handler = handler;
        this.ontUserName = account;
        this.ontPwd = password;
        this.isSSLFlag = isSSLFlag;
    }

    /**
     * 异步回调函数
     */
    @Override
    protected String doInBackground(String... params)
    {
    	
        // With SSL the account and password are checked directly. Otherwise a token derived from
        // the password is sent.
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
        // 判断结果是否为空
        if (!result.isEmpty())
        {
            JSONObject jsonResult = new JSONObject();
            try
            {
                // If parsing fails, the error is logged and the empty object created above is
                // kept, so the status check below runs against that object instead of the reply.
                jsonResult = new JSONObject(result);
            }
            catch (JSONException e)
            {
                Logger.error("AsyncLoginTask", "", e);
            }
            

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
                    // Without SSL no token comes back, so the password-derived token is stored
                    // instead.
                    BaseSharedPreferences.setString("local_token",
                        NetworkUtils.getOntTokenByPwd(ontPwd));
                }

                if (handler != null)
                {
                    Message msg = handler.obtainMessage();
                    msg.what = 0;

                    // dispatchMessage calls the handler right away on this thread rather than
                    // queuing the message.
                    handler.dispatchMessage(msg);
                }
            }
            else
            {
                // The error message goes out before the toast is chosen, in both the locked and
                // wrong-password cases.
                sendMsg();
                String failReason = JsonUtil.getParameter(jsonResult, "FailReason");
                if ("Locked".equalsIgnoreCase(failReason))
                {
                    // lockedTime is an epoch time in milliseconds. A value in the past, or 0,
                    // means no lockout is running.
                    long lockTime = BaseSharedPreferences.getLong("lockedTime");
                    long cuurent = new Date().getTime();
                    int second = 300;
                    if(cuurent<lockTime) {
                    	// Remaining whole seconds of an active lockout: for example, lockTime
                    	// 125400 ms after now gives 125.
                    	second = (int)((lockTime-cuurent)/1000);
                    }else {
                    	// Otherwise a fresh 300-second lockout starts: lockedTime becomes now plus
                    	// 300000 ms and the toast shows 300.
                    	BaseSharedPreferences.setLong("lockedTime",
                                new Date().getTime() + second * 1000);
                    }
                    ToastUtil.showLong(activity,activity.getString(R.string.you_in_locked)+second+activity.getString(R.string.late_second_operate));
                }
                else
                {
                    ToastUtil.show(activity, R.string.ont_manage_password_wrong);
                }
            }
        }
        else
        {
            // An empty reply counts as an unresponsive gateway and sends the same error code as a
            // wrong password.
            sendMsg();
            ToastUtil.show(activity, R.string.ont_unresponsive);
        }
    }
    
	private void sendMsg() 
    {
    	if (handler != null)
        {
            Message msg = handler.obtainMessage();
            msg.what = RestUtil.Params.ONT_PWD_ERR;
            handler.dispatchMessage(msg);
        }
	}
}
