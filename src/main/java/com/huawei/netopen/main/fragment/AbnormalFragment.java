/*
 * Shows a placeholder screen when the user is not logged in, has no bound gateway, or the family
 * is not active, and offers the way forward: log in again or bind a nearby gateway. onCreateView
 * inflates the layout and saves its default texts, and onResume rebuilds the header, notice and
 * button from the stored family state and the application's user state. One shared click listener
 * sends the top-right text to logout and the main button to either login or binding. Binding
 * checks for Wi‑Fi and a stored lock time, runs BindSearchTask, then skipActivity asks the server
 * about the found MAC and opens SmartBindingActivity when it is unbound.
 */
package com.huawei.netopen.main.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.DismissDialog;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.login.LoginActivity;
import com.huawei.netopen.login.SmartBindingActivity;
import com.huawei.netopen.main.MainActivity;
import com.huawei.netopen.sc.R;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未登录或者未绑定页面
 * 
 */
public class AbnormalFragment extends Fragment
{
    /**
     * 打印TAG
     */
    private static final String TAG = AbnormalFragment.class.getName();
    
    /**
     * Loading dialog, null until the first bind attempt; doNext creates it, skipActivity shows it
     * again, and the task and both HTTP callbacks dismiss it, hence their null checks.
     */
    private Dialog mDialog;
    
    private View rootView;
    
    /**
     * Reassigned on every initView; the click listener reads its current label to choose between
     * binding and login.
     */
    private TextView btnLogin;
    
    /**
     * The layout's original button label, captured before initView can change it, so the active
     * branch can restore it on a later resume.
     */
    private CharSequence defaultBtnText;
    
    private CharSequence defaultNotice;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The defaults are read right after inflation, before any resume has replaced them with
        // state-specific texts.
        rootView = inflater.inflate(R.layout.fragment_unlogin, container, false);
        defaultBtnText = ((TextView)rootView.findViewById(R.id.btn_login)).getText();
        defaultNotice = ((TextView)rootView.findViewById(R.id.tv_notice)).getText();
        
        return rootView;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Rebuilding on every resume rather than once in onCreateView makes the page reflect state
        // changed by the login or binding screens when the user returns.
        initView();
    }
    
    /**
     * 根据用户状态和家庭状态初始化页面
     */
    private void initView()
    {
        // Compared below against "active", "deactive" and "overdue"; any other value, including
        // none, falls into the non-active branch.
        String state = BaseSharedPreferences.getString("familyState");
        int userStatus = BaseApplication.getInstance().getUserState();
        View topdefault = rootView.findViewById(R.id.top_unlogin);
        btnLogin = (TextView)rootView.findViewById(R.id.btn_login);
        TextView tvNotice = (TextView)rootView.findViewById(R.id.tv_notice);
        
        Logger.debug(TAG, "Userstate:" + userStatus + ",family state:" + state);
        // In the SC Wo variant a user state of 2 goes straight to the unbound layout whatever the
        // family state is, so the button listener is attached here because the later attachment is
        // not reached.
        if (Util.isScWoVersion(getActivity()) && 2 == userStatus)
        {
            showUnBinding(rootView, topdefault, tvNotice);
            btnLogin.setOnClickListener(btnListener);
        }
        else
        {
            // An active family uses the default top bar; every other state switches to the
            // alternate bar titled with the family name.
            if ("active".equals(state))
            {
                
                ImageView topleftBtn = (ImageView)topdefault.findViewById(R.id.topdefault_leftbutton);
                
                topleftBtn.setVisibility(View.GONE);
                
                // 默认标题
                TextView topCenterTitle = (TextView)topdefault.findViewById(R.id.topdefault_centertitle);
                topCenterTitle.setText(R.string.app_message);
                // The view is reused across resumes, so restore the default top bar and labels.
                topdefault.setVisibility(View.VISIBLE);
                // Because the views persist between resumes, the alternate header and the changed
                // texts from an earlier state are reset here before the user state is applied.
                rootView.findViewById(R.id.unbuy_index_top).setVisibility(View.GONE);
                tvNotice.setText(defaultNotice);
                btnLogin.setText(defaultBtnText);
                
                // The defaults are restored first so that showUnBinding, for user state 2, can
                // override them; state 1 only changes the title.
                if (2 == userStatus)
                {
                    showUnBinding(rootView, topdefault, tvNotice);
                }
                else if (1 == userStatus)
                {
                    topCenterTitle.setText(R.string.connect_no_login);
                }
            }
            else
            {
                topdefault.setVisibility(View.GONE);
                RelativeLayout topLayout = (RelativeLayout)rootView.findViewById(R.id.unbuy_index_top);
                topLayout.setVisibility(View.VISIBLE);
                
                TextView topTitle = (TextView)rootView.findViewById(R.id.unbuy_top_centertitle);
                topTitle.setText(BaseSharedPreferences.getString("familyName"));
                topTitle.setVisibility(View.VISIBLE);
                
                ImageView switchBtn = (ImageView)rootView.findViewById(R.id.unbuy_leftbutton);
                // The Belarus variant shows one fixed notice for every non-active state and hides
                // the family switch button.
                if (Util.isBelarusVersion(getActivity()))
                {
                    tvNotice.setText(R.string.allnotalive);
                    switchBtn.setVisibility(View.GONE);
                }
                else
                {
                    switchBtn.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The cast assumes the host activity is MainActivity; opening the menu
                            // and reloading the bound families lets the user pick another family.
                            MainActivity activity = (MainActivity)getActivity();
                            activity.openMenu();
                            activity.getAllBindFamily();
                        }
                    });
                    // A state other than "deactive" or "overdue" leaves the notice text as it
                    // currently stands.
                    if ("deactive".equals(state))
                    {
                        tvNotice.setText(getString(R.string.buy_app_no_order_notice_bef)
                            + getString(R.string.buy_app_no_order_notice_aft));
                    }
                    else if ("overdue".equals(state))
                    {
                        tvNotice.setText(R.string.buy_app_expired_notice);
                    }
                }
                // Any label other than to_binding makes a click take the login path in
                // btnListener.
                btnLogin.setText(R.string.buy_app_login_btn);
                
            }
            btnLogin.setOnClickListener(btnListener);
        }
        
    }
    
    /**
     * to deal with each click event
     */
    private View.OnClickListener btnListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            // The same listener serves the top-right text, which only showUnBinding makes visible,
            // and the main button.
            int id = v.getId();
            switch(id)
            {
                case R.id.top_righttext:
                    loginOut(getActivity());
                    break;
                case R.id.btn_login:
                    // The mode comes from the label text: showUnBinding sets it to to_binding, and
                    // every other label means clearing the stored login and returning to
                    // LoginActivity.
                    if (getString(R.string.to_binding).equals(btnLogin.getText().toString()))
                    {
                        Logger.debug(TAG, "To bind");
                        
                        doNext();
                    }
                    else
                    {
                        // 1.清除存储中的用户名和密码
                        BaseSharedPreferences.clearLogin();
                        // 2.跳转到登录界面
                        
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        
                        // 清除activity,判断activity是否存在，存在则直接显示，不存在则创建一个新的实例
                        
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
                        // LoginActivity, and finishing the host keeps the user from coming back
                        // here with Back.
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    }
                    
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Switches to the alternate header with the family name, shows a top-right logout text wired
     * to btnListener, and sets the unbound notice and to_binding label; it needs btnLogin to have
     * been assigned by initView first.
     */
    private void showUnBinding(View rootView, View topdefault, TextView tvNotice)
    {
        
        topdefault.setVisibility(View.GONE);
        RelativeLayout topLayout = (RelativeLayout)rootView.findViewById(R.id.unbuy_index_top);
        topLayout.setVisibility(View.VISIBLE);
        
        TextView topTitle = (TextView)rootView.findViewById(R.id.unbuy_top_centertitle);
        topTitle.setText(BaseSharedPreferences.getString("familyName"));
        topTitle.setVisibility(View.VISIBLE);
        
        TextView rightText = (TextView)rootView.findViewById(R.id.top_righttext);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(R.string.out);
        rightText.setOnClickListener(btnListener);
        
        ImageView switchBtn = (ImageView)rootView.findViewById(R.id.unbuy_leftbutton);
        if (Util.isBelarusVersion(getActivity()))
        {
            switchBtn.setVisibility(View.GONE);
        }
        else
        {
            switchBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    MainActivity activity = (MainActivity)getActivity();
                    activity.openMenu();
                    activity.getAllBindFamily();
                }
            });
        }
        
        tvNotice.setText(R.string.no_bind_text);
        btnLogin.setText(R.string.to_binding);
    }
    
    private void doNext()
    {
        // The gateway search runs only on Wi‑Fi; on any other connection type a tip asks the user
        // to connect to the new gateway.
        if (NetworkUtils.getNetworkState(getActivity()) != ConnectivityManager.TYPE_WIFI)
        {
            showDialogTip(R.string.confirm_connect_new_ont);
        }
        else
        {
            // 获取锁定UTC时间
            long lockTime = BaseSharedPreferences.getLong("lockedTime");
            
            // 获取当前UTC时间
            long cuurent = new Date().getTime();
            
            // 判断当前时间是否小于解锁时间
            if (cuurent < lockTime)
            {
                // 毫秒转换为秒
                int second = (int)((lockTime - cuurent) / 1000);
                ToastUtil.show(getActivity(),
                    getResources().getString(R.string.you_in_locked) + second
                        + getResources().getString(R.string.late_second_operate));
            }
            else
            {
                // The task's onPostExecute runs on the main thread, which this method still
                // occupies, so mDialog is always assigned before the task's result can dismiss it.
                BindSearchTask task = new BindSearchTask();
                task.executeOnExecutor(ThreadUtils.getSingleExecutorservice());
                mDialog = RestUtil.createLoadingDialog(getActivity(), getString(R.string.query_wifi_tip));
                mDialog.show();
            }
        }
    }
    
    private class BindSearchTask extends AsyncTask<String, String, String>
    {
        
        @Override
        protected String doInBackground(String... params)
        {
            Logger.debug(TAG, "Do bindsearch");
            // An empty string means no gateway was found; otherwise the result is JSON carrying
            // MAC and ChallengeCode.
            return NetworkUtils.bindSearch(getActivity());
        }
        
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            if (mDialog != null)
            {
                mDialog.dismiss();
            }
            JSONObject object = null;
            try
            {
                // Empty result shows the not-smart-gateway tip; a result without a MAC does
                // nothing more, and unparsable JSON is only logged.
                if (result.isEmpty())
                {
                    showDialogTip(R.string.not_smart_ont);
                }
                else
                {
                    object = new JSONObject(result);
                    String mac = JsonUtil.getParameter(object, "MAC");
                    if (!Util.isEmpty(mac))
                    {
                        String challengeCode = JsonUtil.getParameter(object, "ChallengeCode");
                        skipActivity(mac, challengeCode);
                    }
                }
                
            }
            catch (JSONException e)
            {
                Logger.error(TAG, "JSONException");
            }
        }
    }
    
    /**
     * 判断跳转界面
     */
    private void skipActivity(final String mac, final String challengeCode)
    {
        // The flag is cleared before every query and set to "1" only when the server reports the
        // gateway as unbound.
        BaseSharedPreferences.setString("ISCREATEFAMILY", "");
        
        // The dialog was dismissed in onPostExecute, so it is shown again while the account query
        // runs.
        if (mDialog != null)
        {
            mDialog.show();
        }
        
        JSONObject jsonObj = new JSONObject();
        
        try
        {
            jsonObj.put("token", BaseSharedPreferences.getString("token"));
            jsonObj.put("MAC", mac);
            jsonObj.put("clientId", BaseSharedPreferences.getString("clientId"));
            
        }
        catch (JSONException e)
        {
            // If a put fails, the request is still sent with whatever fields were added before the
            // failure.
            Logger.error(TAG, "JSONException", e);
        }
        
        // Asynchronous GET on getAccountsNew with token, MAC and clientId; exactly one of the two
        // callbacks below closes the dialog.
        HttpProxy.getInstance().get(null,
            TAG,
            "rest/getAccountsNew?",
            jsonObj,
            null,
            new IHWHttp.HttpResponse<JSONObject>()
            {
                
                @Override
                public void onResponse(JSONObject response)
                {
                    if (mDialog != null)
                    {
                        mDialog.dismiss();
                    }
                    // An empty JSON object is treated as no data rather than as an error code.
                    if (response.length() == 0)
                    {
                        ToastUtil.show(getActivity(), R.string.getdatafailed);
                    }
                    else
                    {
                        String errorCode = RestUtil.getErrorCode(response);
                        Logger.debug(TAG, "GetAccountsNew code:" + errorCode);
                        // Code "0" means the gateway already belongs to an account, "032" means it
                        // is free to bind, and any other code is shown through ErrorCode's message
                        // table.
                        if ("0".equals(errorCode))
                        {
                            // 网关已被使用
                            showDialogTip(R.string.ont_isused);
                        }
                        else if ("032".equals(errorCode))
                        {
                            // 032未被绑定，可进入创建家庭页面
                            BaseSharedPreferences.setString("ISCREATEFAMILY", "1");
                            // The MAC is stored alongside the flag, and the challenge code and
                            // "init" operation type go to SmartBindingActivity as extras.
                            BaseSharedPreferences.setString("LOCAL_ONT_MAC", mac);
                            Intent intent = new Intent(getActivity(), SmartBindingActivity.class);
                            intent.putExtra("ChallengeCode", challengeCode);
                            // 传递init参数用于标记本次操作为初始化
                            intent.putExtra("operateType", "init");
                            startActivity(intent);
                        }
                        else
                        {
                            // 绑定异常
                            ToastUtil.show(getActivity(), ErrorCode.getErrorMsg(errorCode));
                        }
                        
                    }
                }
                
                @Override
                public void onErrorResponse(Exception error)
                {
                    if (mDialog != null)
                    {
                        mDialog.dismiss();
                    }
                    // Any transport failure is reported as a timeout, whatever the exception was.
                    ToastUtil.show(getActivity(), R.string.error_timeout_info);
                }
                
            });
        
    }
    
    /**
     * One-button notice dialog built from a string resource; DismissDialog closes it when the
     * button is pressed.
     */
    private void showDialogTip(final int resId)
    {
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(getActivity(), false);
        builder.setMessage(getResources().getString(resId));
        builder.setTitle(R.string.notice);
        builder.setPositiveButton(R.string.knowit, new DismissDialog());
        builder.create().show();
    }
    
    /**
     * LoginActivity is started in a new task first, then the application's finishAll is called so
     * the remaining activities are finished behind it.
     */
    protected void loginOut(Context context)
    {
        // 跳转到登录界面
        Intent loginIntent = new Intent();
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        loginIntent.setClass(context, LoginActivity.class);
        startActivity(loginIntent);
        BaseApplication.getInstance().finishAll();
    }
    
}
