/*
 * Shows one family's name from the "familyID" and "familyName" intent extras. Admin users get the
 * rename icon and can open SetFamilyNameActivity; other users get a button to quit the family
 * instead. Quitting first asks for confirmation, then sends rest/quitFamily with the logged-in
 * accountID. On success, leaving the current family hands the loading dialog to FamilyService to
 * reload the bound families, while leaving any other family returns to SwitchFamilyActivity.
 */
package com.huawei.netopen.morefind.familyinfo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.morefind.systemsetting.FamilyService;
import com.huawei.netopen.morefind.systemsetting.SwitchFamilyActivity;
import com.huawei.netopen.sc.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家庭详情界面
 * 
 */
public class FamilyDetailsActivity extends UIActivity
{
    
    protected static final String TAG = FamilyDetailsActivity.class.getName();
    
    private View topDefault;
    
    private ImageView topLeftBtn, topRightBtn;
    
    private TextView topCenterTitle;
    
    private TextView tvFamilyDetailsName;
    
    /**
     * Loading dialog created by deleteFamilyMember. Each response path either dismisses it or
     * passes it to FamilyService.
     */
    private Dialog mDialog;
    
    private LinearLayout lltorename;
    
    private String familyName, familyID;
    
    private Button quiteFamily;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_details);
        // Both extras are read before init because initCompments shows familyName in the header.
        familyID = getIntent().getStringExtra("familyID");
        familyName = getIntent().getStringExtra("familyName");
        init();
    }
    
    private void init()
    {
        initCompments();
        initOnClickListener();
    }
    
    private void initCompments()
    {
        topDefault = findViewById(R.id.family_details_top);
        topCenterTitle = (TextView) topDefault.findViewById(R.id.topdefault_centertitle);
        topCenterTitle.setText(R.string.family_details);
        
        topLeftBtn = (ImageView) topDefault.findViewById(R.id.topdefault_leftbutton);
        topRightBtn = (ImageView) topDefault.findViewById(R.id.topdefault_rightbutton);
        topRightBtn.setVisibility(View.GONE);
        
        lltorename = (LinearLayout) findViewById(R.id.ll_torename);
        tvFamilyDetailsName = (TextView) findViewById(R.id.tx_family_details_name);
        tvFamilyDetailsName.setText(familyName);
        quiteFamily = (Button) findViewById(R.id.quit_family);
        // The rename icon is hidden by default; the admin branch shows it and hides the quit
        // button instead.
        findViewById(R.id.family_name_img).setVisibility(View.GONE);
        if (Util.isAdminUser())
        {
            quiteFamily.setVisibility(View.GONE);
            findViewById(R.id.family_name_img).setVisibility(View.VISIBLE);
        }
    }
    
    private void initOnClickListener()
    {
        topLeftBtn.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        
        lltorename.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // The row listener is set for every user, but a click does nothing unless the user
                // is an admin.
                if (Util.isAdminUser())
                {
                    Intent mIntent = new Intent(FamilyDetailsActivity.this, SetFamilyNameActivity.class);
                    mIntent.putExtra("familyID", familyID);
                    startActivity(mIntent);
                }
            }
        });
        
        quiteFamily.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // 家庭主账号不可退出家庭
                final AppBasicDialog.Builder builder = new AppBasicDialog.Builder(FamilyDetailsActivity.this, false);
                builder.setMessage(R.string.you_sure_leave_the_family);
                builder.setTitle(R.string.logo_alert);
                builder.setPositiveButton(R.string.operate_continue, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        // Quits on behalf of the logged-in account, read from the accountID cached
                        // in BaseSharedPreferences.
                        deleteFamilyMember(BaseSharedPreferences.getString("accountID"), familyID);
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }
    
    /**
     * accountList is sent as the string form of a one-element JSON array; for example, account
     * "u1" becomes "[\"u1\"]". familyID is final so the callback can compare it with the current
     * family.
     */
    private void deleteFamilyMember(String account, final String familyID)
    {
        mDialog = RestUtil.createLoadingDialog(FamilyDetailsActivity.this, getString(R.string.loading));
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        JSONObject jsonObj = new JSONObject();
        try
        {
            JSONArray accountArray = new JSONArray();
            accountArray.put(account);
            jsonObj.put("clientId", BaseSharedPreferences.getString("clientId"));
            jsonObj.put("token", BaseSharedPreferences.getString("token"));
            jsonObj.put("familyID", familyID);
            jsonObj.put("accountList", accountArray.toString());
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        HttpProxy.getInstance().get(null, TAG, "rest/quitFamily?", jsonObj, null, new IHWHttp.HttpResponse<JSONObject>()
        {
            
            @Override
            public void onResponse(JSONObject response)
            {
                String errorCode = RestUtil.getErrorCode(response);
                if ("0".equals(errorCode))
                {
                    // Compared with the familyID cached in BaseSharedPreferences. When they match,
                    // the dialog is not dismissed here but passed to FamilyService along with this
                    // activity.
                    if (familyID.equals(BaseSharedPreferences.getString("familyID")))
                    {
                        // 当前家庭，重新获取绑定的家庭
                        FamilyService familyService = new FamilyService(FamilyDetailsActivity.this, mDialog);
                        familyService.getAllBindFamily();
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), R.string.operate_sucess, Toast.LENGTH_SHORT).show();
                        mDialog.dismiss();
                        // 非当前家庭则直接返回到切换家庭界面
                        Intent switchFamilyIntent = new Intent(getApplicationContext(), SwitchFamilyActivity.class);
                        // With FLAG_ACTIVITY_CLEAR_TOP, an existing SwitchFamilyActivity in the
                        // back stack is brought forward and the activities above it, including
                        // this one, are cleared.
                        switchFamilyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(switchFamilyIntent);
                    }
                }
                else
                {
                    mDialog.dismiss();
                    Toast.makeText(getApplicationContext(), ErrorCode.getErrorMsg(errorCode), Toast.LENGTH_SHORT)
                        .show();
                }
            }
            
            @Override
            public void onErrorResponse(Exception error)
            {
                // Any transport error dismisses the dialog and shows the timeout message, whatever
                // the cause.
                mDialog.dismiss();
                Toast.makeText(getApplicationContext(), R.string.error_timeout_info, Toast.LENGTH_SHORT).show();
            }
        });
        
    }
}
