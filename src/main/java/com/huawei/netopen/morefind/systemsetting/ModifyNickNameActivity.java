/*
 * Lets the user edit their nickname, using the same layout as the account screen. onCreate wires
 * the title bar, prefills the field from the caller and loads token and clientId from shared
 * preferences into fields. The save button shows a loading dialog and then calls setFamilyInfo.
 * That method checks the name, dismissing the dialog when it rejects, and otherwise posts a
 * user-info update. On success it stores the nickname, returns it with RESULT_OK and finishes.
 * Otherwise a toast reports the error.
 */
package com.huawei.netopen.morefind.systemsetting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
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
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *修改家庭成员昵称
 */
public class ModifyNickNameActivity extends UIActivity
{
    private final static String TAG = ModifyNickNameActivity.class.getName();
    
    private ImageView topleftButton;
    
    private ImageView toprightButton;
    
    private TextView topcenterTitle;
    
    private View topdefaultInclud;
    
    private EditTextWithClear etwOntName;
    
    private Button btnSaveOntName;
    
    /**
     * Filled once by getDataByShare in onCreate and read by setFamilyInfo when it builds each
     * request.
     */
    private String token;
    
    private String clientId;
    
    private Map<String, String> map = new HashMap<String, String>();
    
    /**
     * A new dialog is created on each save click and shared with setFamilyInfo and its callbacks,
     * which dismiss it.
     */
    private Dialog mDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userinfo_modifynickname);
        
        // The caller passes the current nickname under "nicknameOld" to prefill the field.
        String nicknameOld = getIntent().getStringExtra("nicknameOld");
        topdefaultInclud = findViewById(R.id.catmanagertopdefault_includ);// 获取标题栏
        
        topleftButton = (ImageView) topdefaultInclud.findViewById(R.id.topdefault_leftbutton);
        toprightButton = (ImageView) topdefaultInclud.findViewById(R.id.topdefault_rightbutton);
        topcenterTitle = (TextView) topdefaultInclud.findViewById(R.id.topdefault_centertitle);
        
        topcenterTitle.setText(R.string.endearment);
        
        etwOntName = (EditTextWithClear) findViewById(R.id.etw_ontname);
        etwOntName.setLength(16);
        etwOntName.setInputType(InputType.TYPE_CLASS_TEXT);
        etwOntName.setHint(R.string.modifi_ontname_maxlength);
        etwOntName.setText(nicknameOld);
        etwOntName.getEdtInput().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        toprightButton.setVisibility(View.GONE);
        // Must run before any save, because setFamilyInfo sends the token and clientId fields.
        // They are read only here, when the screen is created.
        getDataByShare();
        
        topleftButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ModifyNickNameActivity.this.finish();
            }
        });
        
        btnSaveOntName = (Button) findViewById(R.id.btn_save_ontname);
        btnSaveOntName.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog appears before validation runs, so setFamilyInfo has to dismiss it on
                // every rejection path.
                mDialog = RestUtil.createLoadingDialog(ModifyNickNameActivity.this,
                    getString(R.string.loading));
                mDialog.show();
                setFamilyInfo(etwOntName.getText().trim(), "SET_USER_INFO");
            }
        });
    }
    
    /**
     * Checks the trimmed nickname, builds the JSON body and posts it. saveType is only used in the
     * callbacks.
     */
    private void setFamilyInfo(final String userNick, final String saveType)
    {
        
        JSONObject usertemPara = new JSONObject();
        try
        {
            // An empty name stops here, with the dialog dismissed, a toast shown and no request
            // sent.
            if (userNick.isEmpty())
            {
                if (mDialog != null)
                {
                    mDialog.dismiss();
                }
                Toast.makeText(this, R.string.set_nickname, Toast.LENGTH_SHORT).show();
                return;
            }
            else if (VerificationUtil.checkName(userNick))
            {
                if (mDialog != null)
                {
                    mDialog.dismiss();
                }
                ToastUtil.show(this, R.string.contains_illegal_characters_tip);
                return;
            }
            
            // For "Mia" the body is {"setType":"SET_USER_INFO","name":"Mia"}.
            usertemPara.put("setType", "SET_USER_INFO");
            usertemPara.put("name", userNick);
        }
        catch (Resources.NotFoundException e)
        {
            // Either exception is only logged, and the request is still sent afterwards.
            Logger.error(TAG, "", e);
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("clientId", clientId);
        params.put("token", token);
        params.put("systemPara", usertemPara.toString());
        HttpProxy.getInstance().post(new SoftReference<Context>(this), TAG,
            RestUtil.getPath() + "rest/systemSettingAPP?", params, null, new IHWHttp.HttpResponse<String>()
            {
                @Override
                public void onResponse(String response)
                {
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
                    }
                    // An unparseable response returns silently with the dialog already dismissed,
                    // and the screen stays open.
                    if (responeseJson == null)
                    {
                        return;
                    }
                    else
                    {
                        String errorCode = RestUtil.getErrorCode(responeseJson);
                        // "0" is success, and saveType must be SET_USER_INFO for the result to be
                        // returned.
                        if ("0".equals(errorCode))
                        {
                            if ("SET_USER_INFO".equals(saveType))
                            {
                                ToastUtil.show(ModifyNickNameActivity.this,
                                    R.string.set_userinfo_success);
                                Intent intentNewnickname = new Intent();
                                intentNewnickname.putExtra("newname", userNick);
                                // The nickname is persisted under "nickName" before the activity
                                // closes.
                                BaseSharedPreferences.setString("nickName", userNick);
                                setResult(RESULT_OK, intentNewnickname);
                                finish();
                            }
                        }
                        else
                        {
                            if (mDialog != null)
                            {
                                mDialog.dismiss();
                            }
                            // Non-zero codes are turned into text by ErrorCode.getErrorMsg and
                            // shown with the application context.
                            ToastUtil.show(getApplicationContext(), ErrorCode.getErrorMsg(errorCode));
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
                    Logger.error(TAG, "setFamilyInfo", error);
                    // SET_USER_PHOTO gets the image-failure text, and any other saveType,
                    // including the SET_USER_INFO sent by the save button, gets the general
                    // failure text.
                    if ("SET_USER_PHOTO".equals(saveType))
                    {
                        Toast.makeText(getApplicationContext(), R.string.set_userinfo_image_faild,
                            Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), R.string.set_userinfo_faild,
                            Toast.LENGTH_SHORT).show();
                    }
                }
            });
    }
    
    /**
     * Also copies both values into map.
     */
    private void getDataByShare()
    {
        token = BaseSharedPreferences.getString("token");
        clientId = BaseSharedPreferences.getString("clientId");
        map.put("clientId", clientId);
        map.put("token", token);
    }
}
