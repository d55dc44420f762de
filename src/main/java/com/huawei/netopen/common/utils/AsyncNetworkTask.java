/*
 * Runs a bind search on a worker thread, then routes the user according to the response and the
 * "skipType" and "fromSkipType" extras on skipIntent. An empty response either shows a "not found"
 * dialog or reopens BindingActivity. A JSON response is first saved to shared preferences. For a
 * non-mobile ONT it then goes through, in order, the ONT-password hand-off, the
 * missing-model-and-token case, and the phone-binding case, and the first match ends processing.
 * Any remaining case goes to FamilyStepService. The optional tip dialog is dismissed on each early
 * exit.
 */
package com.huawei.netopen.common.utils;

import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.util.StringUtils;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;
import android.widget.Toast;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.parameter.ShowDialogParameter;
import com.huawei.netopen.common.enums.ActiveSkipTpye;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.login.BindingActivity;
import com.huawei.netopen.login.SmartBindingActivity;
import com.huawei.netopen.morefind.familyinfo.FamilyStepService;
import com.huawei.netopen.sc.R;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 执行bindsearch网络请求，通过判断返回Json数据是否为空，然后进行相关的处理。
 *
 */
public class AsyncNetworkTask extends AsyncTask<String, String, String>
{
    /**
     * Held strongly for the task's lifetime and used for navigation, toasts and dialogs.
     */
    private Context context;

    /**
     * Its extras select the branch, and the same object is reused as the navigation intent, so its
     * class, flags and extras change here.
     */
    private Intent skipIntent;

    /**
     * Null when built by the first two constructors; closeTipDialog checks for this.
     */
    private Dialog mDialog;

    private static final String TAG = AsyncNetworkTask.class.getName();

    /**
     * Only the second constructor sets it, and only doOntPwdSkip reads it.
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> handler;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param skipIntent 跳转意图
     */
    public AsyncNetworkTask(Context context, Intent skipIntent)
    {
        this.context = context;
        this.skipIntent = skipIntent;
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param skipIntent 跳转意图
     * @param handler 消息处理类
     */
    public AsyncNetworkTask(Context context, Intent skipIntent,
        BaseHandler<BaseHandler.BaseHandlerCallBack> handler)
    {
        this.context = context;
        this.skipIntent = skipIntent;
        this.handler = handler;
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param skipIntent 跳转意图
     * @param mDialog 提示框
     */
    public AsyncNetworkTask(Context context, Intent skipIntent, Dialog mDialog)
    {
        this.context = context;
        this.skipIntent = skipIntent;
        this.mDialog = mDialog;
    }

    @Override
    protected void onPostExecute(String result)
    {
        // 处理bindsearch结果

        super.onPostExecute(result);

        // An empty response is a failed search; bindActiveSearchErr returns false after showing
        // its dialog and true when the caller should navigate.
        if (result.isEmpty())
        {
            if (!bindActiveSearchErr())
            {
                closeTipDialog();
            }
            else
            {
                Logger.debug(TAG, "is bindActiveSearchErr");
                closeTipDialog();
                // Ont state 1 is set only on this redirect path; the non-empty branch sets 0.
                BaseApplication.getInstance().setOntState(1);
                skipIntent.setClass(context, BindingActivity.class);
                // setFlags replaces any flags already on the intent rather than adding to them.
                skipIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(skipIntent);
            }
        }
        else
        {
            BaseApplication.getInstance().setOntState(0);
            try
            {
                JSONObject bindSearchJson = new JSONObject(result);
                String ontMac = JsonUtil.getParameter(bindSearchJson, "MAC");
                // MAC is stored only when non-empty, so an earlier value is kept; challenge code
                // and model are written even when empty.
                if (!Util.isEmpty(ontMac))
                {
                    BaseSharedPreferences.setString("LOCAL_ONT_MAC", ontMac);
                }
                String challengeCode = JsonUtil.getParameter(bindSearchJson, "ChallengeCode");
                BaseSharedPreferences.setString("ChallengeCode", challengeCode);
                String huaweiOntModel = JsonUtil.getParameter(bindSearchJson, "Model");
                BaseSharedPreferences.setString("Model", huaweiOntModel);
                // The token comes from preferences, not from this response.
                String ontToken = BaseSharedPreferences.getString("local_token");
                // Mobile ONTs skip all three skip checks and go straight to the family process.
                if (!Util.isMobileOnt())
                {
                    // This check runs first, so password requests are handled even when model and
                    // token are both empty (a toast is shown then).
                    if (doOntPwdSkip(ontMac, huaweiOntModel, ontToken))
                    {
                        closeTipDialog();
                        Logger.debug(TAG, "get pwd ok ,return ");
                        return;
                    }
                    // With neither model nor token the flow stops here, and it navigates only if
                    // bindActiveSearchErr did not already show its dialog.
                    if (StringUtils.isEmpty(huaweiOntModel) && StringUtils.isEmpty(ontToken))
                    {
                        closeTipDialog();
                        if (bindActiveSearchErr())
                        {
                            skipIntent.setClass(context, BindingActivity.class);
                            skipIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(skipIntent);
                        }
                        return;
                    }
                    if (doSkipTypeData(challengeCode, huaweiOntModel))
                    {
                        closeTipDialog();
                        return;
                    }
                }
                doFamilyProcess(challengeCode, huaweiOntModel);
            }
            catch (JSONException e)
            {
                closeTipDialog();
                Logger.error(TAG, "", e);
            }
        }
    }

    private void closeTipDialog()
    {
        if (mDialog != null)
        {
            mDialog.dismiss();
        }
    }

    /**
     * Returns true for either password skip type whether or not a handler exists, which ends
     * onPostExecute; without a handler nothing else happens.
     */
    private boolean doOntPwdSkip(final String ontMac, final String huaweiOntModel, final String ontToken)
    {
        boolean result;
        String skipType = StringUtils
            .getValue(skipIntent.getStringExtra("skipType"));
        if (ActiveSkipTpye.GET_ONT_PWD.getValue().equals(skipType) || ActiveSkipTpye.GET_ONT_PWD_BY_FAMILYSTORAGE.getValue().equals(skipType))
        {
            if (handler == null)
            {
                result = true;
            }
            else
            {
                if (StringUtils.isEmpty(huaweiOntModel) && StringUtils.isEmpty(ontToken))
                {
                    Toast.makeText(context, R.string.error_timeout_info, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Message msg = handler.obtainMessage();
                    msg.what = RestUtil.Params.GET_ONT_MAC_HANDLER_GLAG;
                    msg.obj = ontMac;
                    // dispatchMessage handles the message at once on this thread instead of
                    // queuing it.
                    handler.dispatchMessage(msg);
                }
                result = true;
            }
        }
        else
        {
            result = false;
        }
        return result;
    }

    /**
     * Passes the dialog on without dismissing it, so FamilyStepService takes over its closing
     * along with the navigation.
     */
    private void doFamilyProcess(String challengeCode, String huaweiOntModel)
    {
        skipIntent.putExtra("ChallengeCode", challengeCode);
        skipIntent.putExtra("Model", huaweiOntModel);
        skipIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        FamilyStepService familyStepService = new FamilyStepService(context, skipIntent, mDialog);
        familyStepService.skipActivity();
    }

    /**
     * For FROM_BIND_PHONE it opens SmartBindingActivity with a fresh intent, so other extras on
     * skipIntent are not carried over.
     */
    private boolean doSkipTypeData(String challengeCode, String huaweiOntModel)
    {
        boolean result;
        String skipType = StringUtils
            .getValue(skipIntent.getStringExtra("skipType"));
        if (ActiveSkipTpye.FROM_BIND_PHONE.getValue().equals(skipType))
        {
            Intent intent = new Intent();
            intent.putExtra("ChallengeCode", challengeCode);
            intent.putExtra("Model", huaweiOntModel);
            intent.setClass(context, SmartBindingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            result = true;
        }
        else
        {
            result = false;
        }
        return result;
    }

    private boolean bindActiveSearchErr()
    {
        Logger.debug(TAG, "start bindActiveSearchErr");
        String skipType = StringUtils.getValue(skipIntent.getStringExtra("skipType"));
        String fromSkipType = StringUtils.getValue(skipIntent.getStringExtra("fromSkipType"));
        // Only GET_ONT_PWD, not GET_ONT_PWD_BY_FAMILYSTORAGE, leads to the dialog here; BINDACTIVE
        // is read from fromSkipType.
        boolean bindActive = ActiveSkipTpye.BINDACTIVE.getValue().equals(fromSkipType);
        boolean ontPwd = ActiveSkipTpye.GET_ONT_PWD.getValue().equals(skipType);
        boolean result;
        if (bindActive || ontPwd)
        {
            Logger.debug(TAG, "start bind is Err");
            DialogsUtil.simpleShowDialog(new WeakReference<>(context), R.string.notice, R.string.not_find_smartOnt,
                R.string.knowit);
            result = false;
        }
        else
        {
            result = true;
        }
        return result;
    }

    @Override
    protected String doInBackground(String... params)
    {
        Logger.debug(TAG, "Do bindsearch");
        // Params are ignored; the returned string goes to onPostExecute on the UI thread.
        return NetworkUtils.bindSearch(context);
    }

    /**
     * 显示关闭wifi的提示框。
     *
     * @param operationType 操作类型
     * @param context 上下文
     * @param dialogParam dialogParam
     */
    public void showCloseWifiDialog(String operationType, Context context, ShowDialogParameter dialogParam)
    {

        // Uses the context argument, not the field, so any context can host the dialog.
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(context, false);
        builder.setMessage(dialogParam.getMsg());
        builder.setTitle(dialogParam.getTitle());
        final ShowCloseDialogClickListener showCloseDialogClickListener = new ShowCloseDialogClickListener();
        // Only a positive button is set, and it just dismisses the dialog.
        builder.setPositiveButton(dialogParam.getStrYes(), showCloseDialogClickListener);
        builder.create().show();
    }

    /**
     * Static, so the listener holds no reference to the task or its context.
     */
    private static class ShowCloseDialogClickListener implements DialogInterface.OnClickListener
    {

        /**
         * 点击后关闭对话框
         */
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();
        }
    }
}
