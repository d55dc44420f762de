/*
 * Edits one user or family setting, chosen by the "flag_from" intent extra: the nickname, a family
 * member's remark, a bound phone, a bound email, or a forgot-password entry. init reads that mode
 * once into flagFrom and sets the title, hint, tip and default text to match. onClick then routes
 * the confirm press to setUserInfo, setAccountInfo or modifyAccountRemark. Each of these sends a
 * JSON request with the cached clientId and token and passes a non-empty reply to its matching
 * *Result method. On errCode "0" that method returns the new value to the caller through setResult
 * and finishes; otherwise it shows the mapped error message.
 */
package com.huawei.netopen.morefind.familyinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditUserInfoActivity extends UIActivity implements View.OnClickListener
{
    private static final String TAG = EditUserInfoActivity.class.getName();
    
    /**
     * Used both as the "flag_from" mode value and as the intent extra key that holds the current
     * phone, or the not_bind text when none is bound.
     */
    private static final String USER_PHONE = "userphone";
    
    /**
     * Same dual role as USER_PHONE, for the email mode and the current email extra.
     */
    private static final String USER_EMAIL = "useremail";
    
    private View topDefault;
    
    private ImageView topLeftBtn, topRightBtn;
    
    private TextView topCenterTitle;
    
    private EditTextWithClear textEditinfo;
    
    private Button confirmbtn;
    
    private TextView editTypeInfo;
    
    private ProgressBar proBar;
    
    /**
     * Mode string from the "flag_from" extra, read in init, onClick and every response callback.
     * The caller must supply it, because each use calls equals() on it directly.
     */
    private String flagFrom;
    
    /**
     * The launching Intent, kept so onClick can later read the "sex" and "account" extras that
     * init does not use.
     */
    private Intent intent = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_appinfo);
        init();
    }
    
    private void init()
    {
        topDefault = findViewById(R.id.editinfoId);
        topCenterTitle = (TextView) topDefault.findViewById(R.id.topdefault_centertitle);
        editTypeInfo = (TextView) findViewById(R.id.edit_info_type);
        textEditinfo = (EditTextWithClear) findViewById(R.id.text_editinfo);
        textEditinfo.setFocusableInTouchMode(true);
        textEditinfo.setLength(32);
        confirmbtn = (Button) findViewById(R.id.btn_editinfo);
        
        // 设置字体最好为黑色
        textEditinfo.getEdtInput().setTextColor(getResources().getColor(R.color.black));
        intent = getIntent();
        flagFrom = intent.getStringExtra("flag_from");
        // The modes are tested with separate ifs, but the values are distinct, so at most one
        // branch configures the screen.
        if (flagFrom.equals("username"))
        {
            textEditinfo.setHint(R.string.input_remark);
            topCenterTitle.setText(R.string.setdearname);
            editTypeInfo.setVisibility(View.GONE);
            // 默认昵称设置
            textEditinfo.setText(intent.getStringExtra("username"));
        }
        if (flagFrom.equals("myfamily_username"))
        {
            textEditinfo.setHint(R.string.input_remark);
            topCenterTitle.setText(R.string.setremark);
            editTypeInfo.setVisibility(View.GONE);
            // 默认昵称设置
            textEditinfo.setText(intent.getStringExtra("remark"));
        }
        if (flagFrom.equals(USER_PHONE))
        {
            textEditinfo.setHint(R.string.hintPhoneNumber);
            // 处理字符的显示类型为电话号码
            textEditinfo.setInputType(InputType.TYPE_CLASS_PHONE);
            // 处理电话号码初始显示
            if (!getString(R.string.not_bind).equals(intent.getStringExtra(USER_PHONE)))
            {
                topCenterTitle.setText(R.string.modify_bind_phone);
                textEditinfo.setText(intent.getStringExtra(USER_PHONE));
                editTypeInfo.setVisibility(View.VISIBLE);
                editTypeInfo.setText(R.string.phonetip);
            }
            else
            {
                topCenterTitle.setText(R.string.bind_phone);
                editTypeInfo.setVisibility(View.VISIBLE);
                editTypeInfo.setText(R.string.phonetip);
            }
        }
        if (flagFrom.equals(USER_EMAIL))
        {
            textEditinfo.setHint(R.string.hintEmailName);
            // 处理邮箱初始显示
            if (!getString(R.string.not_bind).equals(intent.getStringExtra(USER_EMAIL)))
            {
                topCenterTitle.setText(R.string.modify_bind_email);
                textEditinfo.setText(intent.getStringExtra(USER_EMAIL));
                editTypeInfo.setVisibility(View.VISIBLE);
                editTypeInfo.setText(R.string.emailtip);
            }
            else
            {
                topCenterTitle.setText(R.string.bind_email);
                editTypeInfo.setVisibility(View.VISIBLE);
                editTypeInfo.setText(R.string.emailtip_no_bind);
            }
        }
        if (flagFrom.equals("forgetPwd"))
        {
            textEditinfo.setHint(R.string.findpwd_inputnameorphone);
            topCenterTitle.setText(R.string.rest_forgetPassword);
            confirmbtn.setText(R.string.dialog_next);
        }
        proBar = (ProgressBar) topDefault.findViewById(R.id.top_progressBar);
        topLeftBtn = (ImageView) topDefault.findViewById(R.id.topdefault_leftbutton);
        // Back only finishes and never calls setResult, so the caller receives
        // Activity.RESULT_CANCELED and no extras.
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
        // The confirm button uses the activity itself as listener; onClick tells it apart by view
        // id.
        confirmbtn.setOnClickListener(this);
    }
    
    private void setAccountInfo(String type, final String value)
    {
        // The loading indicator is started here with 1. Each completion path below calls
        // dataLoading again with 3 and the same title resource, so the two must be kept in step.
        if (flagFrom.equals(USER_PHONE))
        {
            // 显示等待图表
            RestUtil.dataLoading(topCenterTitle, R.string.modify_bind_phone, proBar, 1);
        }
        else if (flagFrom.equals(USER_EMAIL))
        {
            // 显示等待图表
            RestUtil.dataLoading(topCenterTitle, R.string.modify_bind_email, proBar, 1);
        }
        JSONObject obj = new JSONObject();
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        try
        {
            object.put("bindType", type);
            object.put("bindingParam", value);
            array.put(object);
            obj.put("bindInfoList", array);
            obj.put("setType", "SET_BIND_ACCOUNT");
        }
        catch (JSONException e)
        {
            // A failed put is only logged; the request is still sent with whatever obj already
            // holds.
            Logger.error(TAG, "", e);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("clientId", BaseSharedPreferences.getString("clientId"));
        params.put("token", BaseSharedPreferences.getString("token"));
        params.put("systemPara", obj.toString());
        
        // The context is wrapped in a SoftReference so the pending request does not hold the
        // activity strongly. The URL is built from RestUtil.getPath(), unlike modifyAccountRemark,
        // which passes a bare relative path.
        HttpProxy.getInstance().post(new SoftReference<Context>(this), TAG,
            RestUtil.getPath() + "rest/systemSettingAPP?",
            params,
            null,
            new IHWHttp.HttpResponse<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    try
                    {
                        // An empty body shows a failure toast and stops there. Parse errors from
                        // the handler reset the loading state and show a failure toast.
                        if (response.length() == 0)
                        {
                            Toast.makeText(getApplicationContext(), R.string.getdatafailed, Toast.LENGTH_SHORT)
                                .show();
                        }
                        else
                        {
                            setAccountInfoResult(response, value);
                        }
                    }
                    catch (Resources.NotFoundException e)
                    {
                        Logger.error(TAG, "NotFoundException", e);
                    }
                    catch (JSONException e)
                    {
                        Logger.error(TAG, "JSONException", e);
                        // Only the phone and email modes reach this method, so these two branches
                        // cover every caller.
                        if (flagFrom.equals(USER_PHONE))
                        {
                            RestUtil.dataLoading(topCenterTitle, R.string.modify_bind_phone, proBar, 3);
                        }
                        else if (flagFrom.equals(USER_EMAIL))
                        {
                            RestUtil.dataLoading(topCenterTitle, R.string.modify_bind_email, proBar, 3);
                        }
                        Toast.makeText(getApplicationContext(), R.string.getdatafailed, Toast.LENGTH_SHORT).show();
                    }
                    
                }
                
                @Override
                public void onErrorResponse(Exception error)
                {
                    if (flagFrom.equals(USER_PHONE))
                    {
                        RestUtil.dataLoading(topCenterTitle, R.string.modify_bind_phone, proBar, 3);
                    }
                    else if (flagFrom.equals(USER_EMAIL))
                    {
                        RestUtil.dataLoading(topCenterTitle, R.string.modify_bind_email, proBar, 3);
                    }
                    Toast.makeText(getApplicationContext(), R.string.networkerror, Toast.LENGTH_SHORT).show();
                }
            });
    }
    
    /**
     * 解析绑定账号的设置结果
     * 
     * @param response
     * @param value
     */
    public void setAccountInfoResult(String response, String value) throws JSONException
    {
        // Reads the error code through RestUtil.getErrorCode. On "0" it returns the submitted
        // value to the caller under the "content" extra and finishes. The loading reset at the end
        // runs in both branches, because finish() does not stop this method.
        JSONObject json = new JSONObject(response);
        if ("0".equals(RestUtil.getErrorCode(json)))
        {
            Toast.makeText(getApplicationContext(), R.string.set_ok, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.putExtra("content", value);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        else
        {
            // Any non-zero code is shown through ErrorCode.getErrorMsg, and the screen stays open
            // for another try.
            String errCode = RestUtil.getErrorCode(json);
            Toast.makeText(getApplicationContext(), ErrorCode.getErrorMsg(errCode), Toast.LENGTH_SHORT).show();
        }
        if (flagFrom.equals(USER_PHONE))
        {
            RestUtil.dataLoading(topCenterTitle, R.string.modify_bind_phone, proBar, 3);
        }
        else if (flagFrom.equals(USER_EMAIL))
        {
            RestUtil.dataLoading(topCenterTitle, R.string.modify_bind_email, proBar, 3);
        }
    }
    
    /**
     * 设置用户信息
     * 
     * @param name,sex
     */
    private void setUserInfo(final String name, final String sex)
    {
        // 显示等待图表
        RestUtil.dataLoading(topCenterTitle, R.string.family_info, proBar, 1);
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("setType", "SET_USER_INFO");
            obj.put("name", name);
            obj.put("sex", sex);
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("clientId", BaseSharedPreferences.getString("clientId"));
        params.put("token", BaseSharedPreferences.getString("token"));
        params.put("systemPara", obj.toString());
        
        HttpProxy.getInstance().post(new SoftReference<Context>(this), TAG,
            RestUtil.getPath() + "rest/systemSettingAPP?",
            params,
            null,
            new IHWHttp.HttpResponse<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    try
                    {
                        if (response.length() == 0)
                        {
                            Toast.makeText(getApplicationContext(), R.string.getdatafailed, Toast.LENGTH_SHORT)
                                .show();
                        }
                        else
                        {
                            setUserInfoResult(response, name, sex);
                        }
                    }
                    catch (Resources.NotFoundException e)
                    {
                        Logger.error(TAG, "", e);
                    }
                    catch (JSONException e)
                    {
                        Logger.error(TAG, "", e);
                        RestUtil.dataLoading(topCenterTitle, R.string.family_info, proBar, 3);
                        Toast.makeText(getApplicationContext(), R.string.getdatafailed, Toast.LENGTH_SHORT).show();
                    }
                    
                }
                
                @Override
                public void onErrorResponse(Exception error)
                {
                    RestUtil.dataLoading(topCenterTitle, R.string.family_info, proBar, 3);
                    Toast.makeText(getApplicationContext(), R.string.networkerror, Toast.LENGTH_SHORT).show();
                }
            });
    }
    
    /**
     * 解析用户信息
     * 
     * @param response
     */
    public void setUserInfoResult(String response, String name, String sex) throws JSONException
    {
        JSONObject json = new JSONObject(response);
        // getString throws JSONException when errCode is absent. The caller catches it, resets
        // the loading state and shows a failure toast.
        if ("0".equals(json.getString("errCode")))
        {
            Toast.makeText(getApplicationContext(), R.string.set_ok, Toast.LENGTH_SHORT).show();
            // Returns the name and the already-coded sex ("0", "1" or "2", or the unmatched label)
            // to the caller.
            Intent intent = new Intent();
            intent.putExtra("name", name);
            intent.putExtra("sex", sex);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        else
        {
            String errCode = RestUtil.getErrorCode(json);
            Toast.makeText(getApplicationContext(), ErrorCode.getErrorMsg(errCode), Toast.LENGTH_SHORT).show();
        }
        // Resets the loading state after both branches, including after finish().
        RestUtil.dataLoading(topCenterTitle, R.string.family_info, proBar, 3);
    }
    
    /**
     * 修改账号备注
     * 
     * @param account
     * @param remark
     */
    private void modifyAccountRemark(final String account, final String remark)
    {
        // Unlike the other two requests, the credentials go inside the JSON passed to a GET, the
        // context is null, and no loading indicator is shown. Parse and lookup errors in the
        // callback are only logged, with no toast.
        JSONObject json = new JSONObject();
        try
        {
            json.put("clientId", BaseSharedPreferences.getString("clientId"));
            json.put("token", BaseSharedPreferences.getString("token"));
            json.put("account", account);
            json.put("remark", remark);
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        HttpProxy.getInstance().get(null, TAG, "rest/modifyAccountRemark?", json, null, new IHWHttp.HttpResponse<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                try
                {
                    // For a JSONObject, length() is the number of keys, so only an empty object {}
                    // counts as an empty reply here.
                    if (response.length() == 0)
                    {
                        Toast.makeText(EditUserInfoActivity.this, R.string.getdatafailed, Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        modifyAccountRemarkResult(response, remark);
                    }
                }
                catch (Resources.NotFoundException e)
                {
                    Logger.error(TAG, "", e);
                }
                catch (JSONException e)
                {
                    Logger.error(TAG, "", e);
                }
                
            }
            
            @Override
            public void onErrorResponse(Exception error)
            {
                Toast.makeText(EditUserInfoActivity.this, R.string.networkerror, Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    public void modifyAccountRemarkResult(JSONObject json, String remark) throws JSONException
    {
        // getString throws JSONException when errCode is absent, and the callback only logs it. A
        // non-zero code falls through silently: no toast, no result, and the screen stays open.
        if ("0".equals(json.getString("errCode")) && json.has("errCode"))
        {
            Toast.makeText(getApplicationContext(), R.string.set_ok, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.putExtra("remark", remark);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
    
    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();
        
        switch (viewId)
        {
            case R.id.btn_editinfo:
                // Nickname mode: the name is sent without local checks. The "sex" extra holds a
                // localized label that is turned into a code; for example, a label equal to
                // R.string.woman becomes "2". A label matching none of the three is sent
                // unchanged.
                if (flagFrom.equals("username"))
                {
                    String name = textEditinfo.getText();
                    String sex = intent.getStringExtra("sex");
                    if (sex.equals(this.getString(R.string.man)))
                    {
                        sex = "1";
                    }
                    else if (sex.equals(this.getString(R.string.woman)))
                    {
                        sex = "2";
                    }
                    else if (sex.equals(this.getString(R.string.baomi)))
                    {
                        sex = "0";
                    }
                    setUserInfo(name, sex);
                }
                else if (flagFrom.equals(USER_PHONE))
                {
                    // Phone input gets no local format check; only the phone input type set in
                    // init limits what can be typed.
                    String inputPhoneNumber = textEditinfo.getText();
                    
                    // 电话类型设置为1
                    setAccountInfo("1", inputPhoneNumber);
                }
                else if (flagFrom.equals(USER_EMAIL))
                {
                    String inputEmailNumber = textEditinfo.getText();
                    if (!inputEmailNumber.matches("(\\w-*\\.*)+@(\\w-?)+(\\.\\w{2,})+"))
                    {
                        Toast.makeText(this, R.string.inputemailerror, Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // 邮箱类型设置为2
                        setAccountInfo("2", inputEmailNumber);
                    }
                }
                else if (flagFrom.equals("myfamily_username"))
                {
                    // The remark's target account comes from the "account" extra of the launching
                    // intent.
                    String account = intent.getStringExtra("account");
                    String remark = textEditinfo.getText();
                    if (remark.isEmpty())
                    {
                        ToastUtil.show(this, R.string.input_remark);
                    }
                    else if (VerificationUtil.checkName(remark))
                    {
                        ToastUtil.show(this, R.string.contains_illegal_characters_tip);
                    }
                    else
                    {
                        modifyAccountRemark(account, remark);
                    }
                }
                
                break;
            
            default:
                break;
        }
        
    }
    
}
