/*
 * Decides which screen a user goes to after an account lookup. skipActivity clears the
 * ISCREATEFAMILY flag, sends the stored token, local ONT MAC and clientId to rest/getAccountsNew,
 * and branches on the reply's error code. Code "0" goes to doJoin, which either opens
 * JoinFamilyActivity with the family details or shows a toast. Code "032" sets ISCREATEFAMILY to
 * "1" and opens SmartBindingActivity, either directly or after bindPhone finds a stored phone
 * number. The caller's skipIntent is reused as the launch intent, and the optional loading dialog
 * is dismissed first in both callbacks.
 */
package com.huawei.netopen.morefind.familyinfo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.enums.ActiveSkipTpye;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.login.JoinFamilyActivity;
import com.huawei.netopen.login.SetBindPhoneNumActivity;
import com.huawei.netopen.login.SmartBindingActivity;
import com.huawei.netopen.sc.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyStepService
{
    /**
     * Also passed to HttpProxy as the request tag.
     */
    private static final String TAG = FamilyStepService.class.getName();

    private Context context;

    /**
     * Supplied by the caller; its target class and flags are overwritten here before it is
     * started, so any extras the caller put on it travel to the next screen.
     */
    private Intent skipIntent;

    /**
     * Null when built with the two-argument constructor, which is why each callback checks it
     * before dismissing.
     */
    private Dialog mDialog;

    /**
     * For callers with no loading dialog showing; mDialog stays null.
     */
    public FamilyStepService(Context context, Intent skipIntent)
    {
        this.context = context;
        this.skipIntent = skipIntent;
    }

    public FamilyStepService(Context context, Intent skipIntent, Dialog mDialog)
    {
        this.context = context;
        this.skipIntent = skipIntent;
        this.mDialog = mDialog;
    }

    /**
     * Reads the cached phone number. When it is empty, a dialog offers phone binding and its
     * positive button opens SetBindPhoneNumActivity; otherwise skipIntent is forwarded to
     * SmartBindingActivity.
     */
    private void bindPhone()
    {
        String phoneNum = BaseSharedPreferences.getString("phone");
        if (Util.isEmpty(phoneNum))
        {
            AppBasicDialog.Builder builder = new AppBasicDialog.Builder(context, false);
            builder.setMessage(R.string.unbind_phone_tip);
            builder.setTitle(R.string.logo_alert);
            builder.setPositiveButton(R.string.to_binding, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    // A fresh intent is built here instead of reusing skipIntent, so the caller's
                    // extras are not forwarded to the phone-binding screen.
                    Intent intent = new Intent();
                    // Only a skipType equal to the REGISTER_ACTIVITY value is copied as
                    // fromSkipType; a missing or different value adds no such extra.
                    String fromSkip = skipIntent.getStringExtra("skipType"); // 跳转判断
                    // 来源页面为注册页面
                    if (!Util.isEmpty(fromSkip) && ActiveSkipTpye.REGISTER_ACTIVITY.getValue().equals(fromSkip))
                    {
                        intent.putExtra("fromSkipType", ActiveSkipTpye.REGISTER_ACTIVITY.getValue());
                    }
                    intent.putExtra("skipType", ActiveSkipTpye.TO_BIND_PHONE.getValue());
                    intent.setClass(context, SetBindPhoneNumActivity.class);
                    // With FLAG_ACTIVITY_CLEAR_TOP, an instance of the target already in the task
                    // is brought forward and the activities above it are closed.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            });
            builder.create().show();
        }
        else
        {
            Logger.debug(TAG, "Already bind mobile");
            skipIntent.setClass(context, SmartBindingActivity.class);
            skipIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(skipIntent);
        }
    }

    public void skipActivity()
    {
        // Reset before the request; only the "032" branch sets it back to "1", so every other
        // outcome, including a network error, leaves it empty.
        BaseSharedPreferences.setString("ISCREATEFAMILY", "");
        JSONObject jsonObj = new JSONObject();
        try
        {
            // A JSONException here is only logged, and the request still goes out with whatever
            // fields were already added.
            jsonObj.put("token", BaseSharedPreferences.getString("token"));
            jsonObj.put("MAC", BaseSharedPreferences.getString("LOCAL_ONT_MAC"));
            jsonObj.put("clientId", BaseSharedPreferences.getString("clientId"));
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }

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
                        // An empty JSON object counts as a failed fetch, and no error code is read
                        // from it.
                        if (response.length() == 0)
                        {
                            ToastUtil.show(context, R.string.getdatafailed);
                            return;
                        }
                        // For example, "0" leads to doJoin, "032" leads to the binding flow, and
                        // any other value such as "-1" shows the message from
                        // ErrorCode.getErrorMsg.
                        String errorCode = RestUtil.getErrorCode(response);

                        if ("0".equals(errorCode))
                        {
                            // 已经创建家庭
                            doJoin(response);
                        }
                        else if ("032".equals(errorCode))
                        {
                            BaseSharedPreferences.setString("ISCREATEFAMILY", "1");
                            // 白俄罗斯版本直接跳转绑定页面，其他版本先检查手机绑定
                            if (Util.isBelarusVersion(context))
                            {
                                skipIntent.setClass(context, SmartBindingActivity.class);
                                skipIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(skipIntent);
                            }
                            else
                            {
                                bindPhone();
                            }
                        }
                        else
                        {
                            ToastUtil.show(context, ErrorCode.getErrorMsg(errorCode));
                        }
                    }

                    @Override
                    public void onErrorResponse(Exception error)
                    {
                        if (mDialog != null)
                        {
                            mDialog.dismiss();
                        }
                        // Every transport failure shows the timeout message, whatever the
                        // exception.
                        ToastUtil.show(context, R.string.error_timeout_info);
                    }
                });
    }

    /**
     * Handles a reply whose error code is "0". When Util.isBelarusVersion is true it only shows
     * ont_isused; otherwise the isJoin field decides between opening the join screen and a toast.
     */
    private void doJoin(JSONObject response)
    {
        if (Util.isBelarusVersion(context))
        {
            ToastUtil.show(context, R.string.ont_isused);
        }
        else
        {
            // 是否已经加入家庭
            String isJoin = JsonUtil.getParameter(response, "isJoin");
            // Only the exact string "false" opens the join screen. A missing isJoin, or any other
            // value, is treated as already joined and shows the family name in a toast.
            if ("false".equals(isJoin))
            {
                // 该用户未加入任何家庭，可以加入
                skipIntent.setClass(context, JoinFamilyActivity.class);
                skipIntent.putExtra("familyName", JsonUtil.getParameter(response, "familyName"));
                skipIntent.putExtra("familyID", JsonUtil.getParameter(response, "familyID"));
                skipIntent.putExtra("createUserAccount", JsonUtil.getParameter(response, "createUserAccount"));
                skipIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(skipIntent);
            }
            else
            {
                ToastUtil.show(context, context.getString(R.string.already_join_family) + JsonUtil.getParameter(response, "familyName"));
            }
        }
    }
}
