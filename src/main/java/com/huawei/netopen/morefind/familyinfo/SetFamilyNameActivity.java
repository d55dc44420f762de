/*
 * Lets the user rename a family. onCreate loads the token, clientId and target familyID, then init
 * pre-fills the name field and wires the confirm button. Confirm validates the input, shows a
 * loading dialog, stores it through setTipDialog and calls setFamilyName, which posts a
 * SET_FAMILY_NAME request to rest/systemSettingAPP. Both response callbacks take the dialog back
 * through getTipDialog and dismiss it first. On error code "0", the cached familyName is updated
 * only for the current family, and FamilyMembersActivity is opened.
 */
package com.huawei.netopen.morefind.familyinfo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.VerificationUtil;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.morefind.systemsetting.FamilyMembersActivity;
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetFamilyNameActivity extends UIActivity
{
    /**
     * Also passed to HttpProxy as the request tag.
     */
    protected static final String TAG = SetFamilyNameActivity.class.getName();

    /**
     * Read once in getBaseInfo, so a token that changes in preferences later is not picked up by
     * this screen.
     */
    private String token;

    private String clientId;

    /**
     * Taken from the launch intent's familyID extra. It is null when the extra or the intent is
     * missing, and the confirm handler then refuses to send the request.
     */
    private String familyID;

    private View topDefault;

    private TextView topCenterTitle;

    private ImageView topLeftBtn;

    private ImageView topRightBtn;

    private EditTextWithClear textEditinfo;

    private Button confirmbtn;

    private Intent intent = null;

    /**
     * Holds the loading dialog of the request in flight so that the asynchronous callbacks can
     * dismiss it.
     */
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_family_name);
        // The stored values and the familyID extra are loaded before the views are wired, so the
        // confirm handler sees them.
        getBaseInfo();
        init();
    }

    private void getBaseInfo()
    {
        token = BaseSharedPreferences.getString("token");
        clientId = BaseSharedPreferences.getString("clientId");
        intent = getIntent();
        if (intent != null)
        {
            familyID = intent.getStringExtra("familyID");
        }
    }

    private void init()
    {
        topDefault = findViewById(R.id.editinfoId);
        topCenterTitle = (TextView) topDefault.findViewById(R.id.topdefault_centertitle);
        topCenterTitle.setText(R.string.set_familyname);

        textEditinfo = (EditTextWithClear) findViewById(R.id.text_editinfo);
        // Pre-filled with the cached name of the current family, even when familyID names a
        // different family.
        textEditinfo.setText(BaseSharedPreferences.getString("familyName"));
        textEditinfo.setHint(R.string.please_input_new_familyname);
        textEditinfo.setLength(15);

        topLeftBtn = (ImageView) topDefault.findViewById(R.id.topdefault_leftbutton);
        topLeftBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        topRightBtn = (ImageView) topDefault.findViewById(R.id.topdefault_rightbutton);
        topRightBtn.setVisibility(View.GONE);

        confirmbtn = (Button) findViewById(R.id.btn_editinfo);
        confirmbtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                // The checks run in order: an empty name prompts for input, a name rejected by
                // VerificationUtil.checkName shows the illegal-characters tip, and a null familyID
                // shows no_choose_familyid. Only when all three pass are the dialog shown and the
                // request sent; for example, "" stops at the first check.
                String familyName = textEditinfo.getText();
                if (familyName.isEmpty())
                {
                    Toast.makeText(getApplicationContext(), R.string.please_input_new_familyname, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A true result means the name is rejected.
                if (VerificationUtil.checkName(familyName))
                {
                    ToastUtil.show(SetFamilyNameActivity.this, R.string.contains_illegal_characters_tip);
                    return;
                }
                if (familyID != null)
                {
                    // This dialog reaches the callbacks only because setTipDialog stores it in the
                    // field before the request starts.
                    Dialog mDialog = RestUtil.createLoadingDialog(SetFamilyNameActivity.this, getString(R.string.loading));
                    mDialog.show();
                    setTipDialog(mDialog);

                    setFamilyName(familyID, familyName);
                }
                else
                {
                    ToastUtil.show(SetFamilyNameActivity.this, R.string.no_choose_familyid);
                }

            }
        });
    }

    /**
     * Example: familyID "f1" and name "Home" give systemPara holding setType "SET_FAMILY_NAME",
     * familyID "f1" and name "Home" as a JSON string, sent with clientId and token as form
     * parameters.
     */
    private void setFamilyName(final String familyID, final String familyName)
    {
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("setType", "SET_FAMILY_NAME");
            obj.put("familyID", familyID);
            obj.put("name", familyName);
        }
        catch (JSONException e)
        {
            // The failure is only logged, and the request is still sent with whatever fields were
            // added.
            Logger.error(TAG, "", e);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("clientId", clientId);
        params.put("token", token);
        params.put("systemPara", obj.toString());

        // The soft reference keeps the HTTP layer from holding this activity strongly while the
        // request is pending.
        HttpProxy.getInstance().post(new SoftReference<Context>(this),
                TAG,
                RestUtil.getPath() + "rest/systemSettingAPP?",
                params,
                null,
                new IHWHttp.HttpResponse<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        // The dialog is dismissed before parsing, so it closes even when the reply
                        // cannot be read.
                        Dialog mDialog = getTipDialog();
                        if (mDialog != null)
                        {
                            mDialog.dismiss();
                        }
                        JSONObject responeseJson = null;
                        try
                        {
                            responeseJson = new JSONObject(response);
                        }
                        catch (JSONException e)
                        {
                            Logger.error(TAG, "", e);
                            Toast.makeText(getApplicationContext(), R.string.getdatafailed, Toast.LENGTH_SHORT).show();
                        }

                        // A reply that is not valid JSON leaves responeseJson null and shows
                        // only the failure message.
                        if (responeseJson != null)
                        {
                            String errorCode = RestUtil.getErrorCode(responeseJson);
                            if (response.length() == 0)
                            {
                                Toast.makeText(getApplicationContext(), R.string.getdatafailed, Toast.LENGTH_SHORT).show();
                            }
                            if ("0".equals(errorCode))
                            {
                                // 判断该家庭ID是否为当前家庭ID,如果是
                                if (BaseSharedPreferences.getString("familyID").equals(familyID))
                                {
                                    // When the renamed family is not the current one, for example
                                    // current "f1" and familyID "f2", the cached name stays
                                    // unchanged, but the success toast and navigation below still
                                    // happen.
                                    BaseSharedPreferences.setString("familyName", familyName);
                                }
                                Toast.makeText(getApplicationContext(), R.string.modification_family_success, Toast.LENGTH_SHORT).show();
                                Intent familyMembersIntent = new Intent(getApplicationContext(), FamilyMembersActivity.class);
                                // With FLAG_ACTIVITY_CLEAR_TOP, an existing FamilyMembersActivity
                                // in the task comes forward and the activities above it, including
                                // this one, are closed.
                                familyMembersIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(familyMembersIntent);
                            }
                            else
                            {
                                // Non-zero codes are turned into user text by
                                // ErrorCode.getErrorMsg.
                                ToastUtil.show(getApplicationContext(), ErrorCode.getErrorMsg(errorCode));
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(Exception error)
                    {
                        Dialog mDialog = getTipDialog();
                        if (mDialog != null)
                        {
                            mDialog.dismiss();
                        }
                        // Every transport failure shows the timeout message, whatever the
                        // exception.
                        Toast.makeText(getApplicationContext(), R.string.error_timeout_info, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Together with setTipDialog, this is how the click handler and the response callbacks share
     * one loading dialog.
     */
    private Dialog getTipDialog()
    {
        return mDialog;
    }

    private void setTipDialog(Dialog mDialog)
    {
        this.mDialog = mDialog;
    }

}
