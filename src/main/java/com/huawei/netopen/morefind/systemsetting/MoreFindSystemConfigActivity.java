/*
 * Shows the system settings screen: family name and photo, nickname and account, app version,
 * language, and SMS/email notice switches, plus rows that open other settings screens. onCreate
 * reads session values from preferences, starts the rest/getBindONTListNew request and the server
 * version query, then init fills the views and, for non-local logins, queries the current notice
 * flags. Each switch change goes through smsOrEmailConfigRequest, which sends only the changed
 * channel and flips the switch back on failure. The version reply reaches notNewVersionUpdate
 * through mhandler and callBack, and only a higher server code makes the version row open the
 * update dialog.
 */
package com.huawei.netopen.morefind.systemsetting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.BitmapUtil;
import com.huawei.netopen.common.utils.DismissDialog;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.utils.FileCache;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.LanguageUtils;
import com.huawei.netopen.common.utils.LogoutUtil;
import com.huawei.netopen.common.utils.MemoryCache;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.common.view.SlipSwitchView;
import com.huawei.netopen.morefind.familyinfo.UserInfoActivity;
import com.huawei.netopen.sc.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统设置
 */
public class MoreFindSystemConfigActivity extends UIActivity implements View.OnClickListener, BaseHandler.BaseHandlerCallBack
{
    
    /**
     * Used both as the log tag and as the request tag passed to HttpProxy with each request.
     */
    private static final String TAG = MoreFindSystemConfigActivity.class.getName();
    
    private View topdefaultInclud;
    
    private ImageView topleftButton;
    
    private ImageView toprightButton;
    
    private TextView topcenterTitle;
    
    private TextView tvCurrentFamilyName;
    
    private LinearLayout llSystemVersion;
    
    private LinearLayout llAccountSecurity;
    
    private LinearLayout llFamilyManage;
    
    /**
     * ImageView：显示图片
     */
    private ImageView familyImg;
    
    private MemoryCache memoryCache;
    
    private FileCache fileCache;
    
    private TextView appEdition;
    
    private TextView tvNickname;
    
    private TextView tvAccount;
    
    /**
     * LinearLayout：编辑信息
     */
    private LinearLayout llUserInfo;
    
    private Button btnLogout;
    
    private TextView editNum;
    
    private LinearLayout llSwitchLanguage;
    
    private TextView tvCurrentLanguage;
    
    private ImageView versionNumArrow;
    
    /**
     * SlipSwitchView：短信滑动开关
     */
    private SlipSwitchView checksmsnotice;
    
    /**
     * SlipSwitchView：邮箱滑动开关
     */
    private SlipSwitchView checkemailnotice;
    
    /**
     * TextView：短信通知
     */
    private TextView smsNoticeTip;
    
    /**
     * TextView：email通知
     */
    private TextView emailNoticeTip;
    
    /**
     * Per-channel request types for smsOrEmailConfigRequest: 0 writes ENABLE, 1 writes DISABLE,
     * and 2 leaves that channel's flag out; both channels at 2 make a read-only query.
     */
    private static final int ENABLEREQUEST = 0;
    
    private static final int DISABLEREQUEST = 1;
    
    private static final int QUERYABLEREQUEST = 2;
    
    /**
     * Title-bar progress bar, shown while a notice query is in flight and also handed to
     * RestUtil.dataLoading for the title loading state.
     */
    private ProgressBar proBar;
    
    /**
     * Session values are assigned only in getDataByShare from onCreate, so later preference
     * changes are not seen until the activity is created again.
     */
    private String token;
    
    private String mac;
    
    /**
     * Nickname returned by UserInfoActivity; null until an edit returns one, then passed back on
     * the next launch of that screen.
     */
    private String name;
    
    private String account;
    
    private String clientId;
    
    /**
     * Filled in getDataByShare with clientId, token and MAC under those keys.
     */
    private Map<String, String> map = new HashMap<>();
    
    /**
     * Modal loading dialog for notice changes; both response callbacks dismiss it after a null
     * check.
     */
    private Dialog mDialog;
    
    /**
     * Delivers posted messages to callBack; loadOntlist and getServerVer post their results to it.
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> mhandler;
    
    /**
     * 服务器版本名称
     */
    private String newVerName = "";
    
    /**
     * 升级内容
     */
    private String updateContent = "";
    
    /**
     * 服务器版本号
     */
    private int newVerCode = -1;
    
    /**
     * Cached pool created with the activity and handed out only through getThreadPool.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    
    /**
     * Shared builder for the logout and update dialogs; each of those calls replaces it with a new
     * one.
     */
    private AppBasicDialog.Builder dialog;
    
    /**
     * Cache key of the photo last returned by UserInfoActivity; stays empty until then, because
     * init reads its key from preferences instead of this field.
     */
    private String photoMD5 = "";
    
    /**
     * 参考{@link UIActivity#onCreate(Bundle)}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.morefind_sysconfig);
        // Has to run before the requests and init below, which read token, clientId and account
        // from the fields it fills.
        getDataByShare();
        
        // Both caches must exist before init, which uses them to load the family photo.
        memoryCache = MemoryCache.getInstance(this);
        fileCache = new FileCache(this);
        // Created before the requests start, since their callbacks post messages to it.
        mhandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
        
        // 调取顶部栏
        topdefaultInclud = findViewById(R.id.sysconfigtopdefault_includ);
        topleftButton = (ImageView) topdefaultInclud.findViewById(R.id.topdefault_leftbutton);
        toprightButton = (ImageView) topdefaultInclud.findViewById(R.id.topdefault_rightbutton);
        topcenterTitle = (TextView) topdefaultInclud.findViewById(R.id.topdefault_centertitle);
        topcenterTitle.setText(R.string.sysConfig);
        toprightButton.setVisibility(View.GONE);
        proBar = (ProgressBar) topdefaultInclud.findViewById(R.id.top_progressBar);
        // The loading state starts with mode 1 only when not near; in that case getServerVer
        // always sends its request, and both of its callbacks end the state with mode 3.
        if (!Util.isNear(MoreFindSystemConfigActivity.this))
        {
            RestUtil.dataLoading(topcenterTitle, R.string.sysConfig, proBar, 1);
        }
        topleftButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        
        // Both requests are issued before init assigns the views; the version reply handler writes
        // appEdition, versionNumArrow and llSystemVersion, so it depends on init having run by the
        // time a reply is handled.
        loadOntlist();
        getServerVer();
        // 初始化数据，元素
        init();
    }
    
    /**
     * 初始化布局
     */
    private void init()
    {
        tvCurrentFamilyName = (TextView) findViewById(R.id.tv_current_family_name);
        // Read again in onResume, so this value is refreshed every time the screen returns to the
        // front.
        tvCurrentFamilyName.setText(BaseSharedPreferences.getString("familyName"));
        
        llSystemVersion = (LinearLayout) findViewById(R.id.ll_system_version);
        llAccountSecurity = (LinearLayout) findViewById(R.id.ll_account_security);
        llAccountSecurity.setClickable(true);
        llAccountSecurity.setOnClickListener(this);
        
        llFamilyManage = (LinearLayout) findViewById(R.id.ll_family_manage);
        llFamilyManage.setClickable(true);
        llFamilyManage.setOnClickListener(this);
        // The feedback row keeps no field; it only needs the shared click handler.
        findViewById(R.id.ll_feedback).setOnClickListener(this);
        
        appEdition = (TextView) findViewById(R.id.ont_edition);
        
        versionNumArrow = (ImageView) findViewById(R.id.version_num_arrow);
        
        familyImg = (ImageView) findViewById(R.id.family_image);
        // Family photo lookup uses the stored key: memory cache first, then the file cache,
        // decoding the file at its own stored width and height; if neither gives a bitmap, the
        // layout's default image stays.
        if (!BaseSharedPreferences.getString("photoMD5").isEmpty())
        {
            String key = BaseSharedPreferences.getString("photoMD5");
            Bitmap bitmap = memoryCache.get(key);
            if (bitmap != null)
            {
                familyImg.setImageBitmap(bitmap);
            }
            else
            {
                File file = fileCache.getFile(key);
                if (file.exists())
                {
                    String pathName = file.getAbsolutePath();
                    Bitmap fileBitmap = BitmapUtil.getBitmap(pathName, BitmapUtil.getBitMapSize(pathName).getWidth(), BitmapUtil.getBitMapSize(pathName).getHeight());
                    if (fileBitmap != null)
                    {
                        familyImg.setImageBitmap(fileBitmap);
                    }
                }
            }
        }
        tvNickname = (TextView) findViewById(R.id.tv_nickname);
        tvNickname.setText(BaseSharedPreferences.getString("nickName"));
        
        tvAccount = (TextView) findViewById(R.id.tv_account);
        // account comes from getDataByShare, not from a fresh preference read.
        tvAccount.setText(account);
        
        llUserInfo = (LinearLayout) findViewById(R.id.ll_user_info);
        llUserInfo.setOnClickListener(this);
        // Android's setOnClickListener makes a view clickable, so calling setClickable(false)
        // after it leaves the listener registered while taps on the row are turned off.
        llUserInfo.setClickable(false);
        
        btnLogout = (Button) findViewById(R.id.btn_logout);
        btnLogout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                logout();
            }
        });
        
        editNum = (TextView) findViewById(R.id.edit_num);
        // Installed version name from getVerName; empty if the package lookup fails.
        editNum.setText(getVerName(this));
        
        llSwitchLanguage = (LinearLayout) findViewById(R.id.ll_switch_language);
        llSwitchLanguage.setOnClickListener(this);
        
        tvCurrentLanguage = (TextView) findViewById(R.id.tv_current_language);
        tvCurrentLanguage.setText(LanguageUtils.getLanguageString(BaseSharedPreferences.getString("LanguageType")));
        
        // Notice switches exist only for non-local logins; the email row is shown only when
        // Util.isBelarusVersion is true, although both switches are still wired up.
        if (!Util.isLocalLogin(this))
        {
            findViewById(R.id.ll_sms_email_notice).setVisibility(View.VISIBLE);
            
            if (Util.isBelarusVersion(this))
            {
                findViewById(R.id.ll_email_notice).setVisibility(View.VISIBLE);
                findViewById(R.id.line_email_notice).setVisibility(View.VISIBLE);
            }
            checksmsnotice = (SlipSwitchView) findViewById(R.id.checksmsnotice);
            checkemailnotice = (SlipSwitchView) findViewById(R.id.checkemailnotice);
            smsNoticeTip = (TextView) findViewById(R.id.tv_sms_noticetip);
            emailNoticeTip = (TextView) findViewById(R.id.tv_email_noticetip);
            
            String bindPhoneStr = BaseSharedPreferences.getString("phone");
            String email = BaseSharedPreferences.getString("email");
            // With no bound phone, the SMS switch starts disabled and gets no change listener; the
            // query reply can still set its tip and state.
            if (StringUtils.isEmpty(bindPhoneStr))
            {
                smsNoticeTip.setText(R.string.sms_notice_tip1);
                checksmsnotice.setEnabled(false);
            }
            else
            {
                checksmsnotice.setEnabled(true);
                checksmsnotice.setOnChangedListener(new SlipSwitchView.OnChangedListener()
                {
                    
                    @Override
                    public void onChanged(SlipSwitchView slipSwitch, boolean checkState)
                    {
                        // Example: turning SMS on calls smsOrEmailConfigRequest(0, 2), which sends
                        // smsNotifyFalg ENABLE and no email flag, so only the SMS setting is sent.
                        smsOrEmailConfigRequest(checkState ? ENABLEREQUEST : DISABLEREQUEST, QUERYABLEREQUEST);
                        
                    }
                });
            }
            
            if (null == email || StringUtils.isEmpty(email))
            {
                // With no email, the email switch starts disabled and gets no change listener, the
                // same way as the SMS branch.
                emailNoticeTip.setText(R.string.email_notice_tip1);
                checkemailnotice.setEnabled(false);
            }
            else
            {
                checkemailnotice.setEnabled(true);
                checkemailnotice.setOnChangedListener(new SlipSwitchView.OnChangedListener()
                {
                    
                    @Override
                    public void onChanged(SlipSwitchView slipSwitch, boolean checkState)
                    {
                        // Mirror of the SMS listener: the email flag follows the new state and the
                        // SMS channel stays at type 2.
                        smsOrEmailConfigRequest(QUERYABLEREQUEST, checkState ? ENABLEREQUEST : DISABLEREQUEST);
                    }
                });
            }
            // Both types at 2 make a read-only query whose reply sets both tips and switches from
            // the server's current flags.
            smsOrEmailConfigRequest(QUERYABLEREQUEST, QUERYABLEREQUEST);
        }
        
        // A near, local login hides the messages section and marks the version as latest; this is
        // exactly the case where getServerVer sends no request.
        if (Util.isNear(this) && Util.isLocalLogin(this))
        {
            findViewById(R.id.ll_messageandsecurity).setVisibility(View.GONE);
            llSystemVersion.setClickable(false);
            appEdition.setText(R.string.latestedition);
            versionNumArrow.setVisibility(View.GONE);
        }
    }
    
    /**
     * 查询或设置短信、邮件通知开关
     * 
     * @param smsRequestType 短信请求类型
     * @param emailRequestType 邮件请求类型
     */
    private void smsOrEmailConfigRequest(final int smsRequestType, final int emailRequestType)
    {
        // The body always carries clientId, token and familyId; a channel flag is added only for
        // type 0 or 1, so the body says nothing about a channel at type 2.
        JSONObject jsonObj = new JSONObject();
        try
        {
            jsonObj.put("clientId", clientId);
            jsonObj.put("token", token);
            jsonObj.put("familyId", BaseSharedPreferences.getString("familyID"));
            if (ENABLEREQUEST == smsRequestType)
            {
                jsonObj.put("smsNotifyFalg", "ENABLE");
            }
            else if (DISABLEREQUEST == smsRequestType)
            {
                jsonObj.put("smsNotifyFalg", "DISABLE");
            }
            if (ENABLEREQUEST == emailRequestType)
            {
                jsonObj.put("emailNotifyFalg", "ENABLE");
            }
            else if (DISABLEREQUEST == emailRequestType)
            {
                jsonObj.put("emailNotifyFalg", "DISABLE");
            }
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        // True only when both channels are type 2. A query shows the title progress bar and is
        // sent with GET to the bare path, while a change shows the modal dialog and is sent with
        // POST to RestUtil.getPath() plus the path.
        final boolean isQueryRequest = (QUERYABLEREQUEST == smsRequestType && QUERYABLEREQUEST == emailRequestType) ? true : false;
        
        if (isQueryRequest)
        {
            proBar.setVisibility(View.VISIBLE);
        }
        else
        {
            mDialog = RestUtil.createLoadingDialog(this, getString(R.string.loading));
            mDialog.show();
        }
        Logger.error("url", "rest/app/1.0/userFamilyInfo?");
        IHWHttp.HttpResponse<JSONObject> listener = new IHWHttp.HttpResponse<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                Logger.error("response", response.toString());
                // The busy indicator is closed first so it goes away whatever errCode the reply
                // carries.
                if (isQueryRequest)
                {
                    proBar.setVisibility(View.GONE);
                }
                else
                {
                    if (null != mDialog)
                    {
                        mDialog.dismiss();
                    }
                }
                String errCode = RestUtil.getErrorCode(response);
                // An errCode of "0" from RestUtil.getErrorCode counts as success; any other code
                // goes to the failure branch.
                if ("0".equals(errCode))
                {
                    if (isQueryRequest)
                    {
                        // Each flag maps to one of three states: ENABLE shows tip2 and a checked,
                        // enabled switch; DISABLE shows tip3 and an unchecked, enabled switch; any
                        // other value shows tip1 and disables the switch.
                        String smsType = JsonUtil.getParameter(response, "smsNotifyFalg");
                        String emailType = JsonUtil.getParameter(response, "emailNotifyFalg");
                        if ("ENABLE".equals(smsType))
                        {
                            smsNoticeTip.setText(R.string.sms_notice_tip2);
                            checksmsnotice.setEnabled(true);
                            checksmsnotice.setChecked(true);
                        }
                        else if ("DISABLE".equals(smsType))
                        {
                            smsNoticeTip.setText(R.string.sms_notice_tip3);
                            checksmsnotice.setEnabled(true);
                            checksmsnotice.setChecked(false);
                        }
                        else
                        {
                            smsNoticeTip.setText(R.string.sms_notice_tip1);
                            checksmsnotice.setEnabled(false);
                        }
                        if ("ENABLE".equals(emailType))
                        {
                            emailNoticeTip.setText(R.string.email_notice_tip2);
                            checkemailnotice.setEnabled(true);
                            checkemailnotice.setChecked(true);
                        }
                        else if ("DISABLE".equals(emailType))
                        {
                            emailNoticeTip.setText(R.string.email_notice_tip3);
                            checkemailnotice.setEnabled(true);
                            checkemailnotice.setChecked(false);
                        }
                        else
                        {
                            emailNoticeTip.setText(R.string.email_notice_tip1);
                            checkemailnotice.setEnabled(false);
                        }
                    }
                    else
                    {
                        // After a successful change only the tip text of each changed channel is
                        // updated; the switch position is not set here, and a success toast
                        // follows.
                        if (ENABLEREQUEST == smsRequestType)
                        {
                            smsNoticeTip.setText(R.string.sms_notice_tip2);
                        }
                        else if (DISABLEREQUEST == smsRequestType)
                        {
                            smsNoticeTip.setText(R.string.sms_notice_tip3);
                        }
                        if (ENABLEREQUEST == emailRequestType)
                        {
                            emailNoticeTip.setText(R.string.email_notice_tip2);
                        }
                        else if (DISABLEREQUEST == emailRequestType)
                        {
                            emailNoticeTip.setText(R.string.email_notice_tip3);
                        }
                        ToastUtil.show(MoreFindSystemConfigActivity.this, R.string.operate_sucess);
                    }
                }
                else
                {
                    // After a failed change, each channel that was not type 2 has its switch set
                    // to the opposite of its current status, undoing the tap; a failed query
                    // changes no switch and only shows the mapped error message.
                    if (QUERYABLEREQUEST != smsRequestType)
                    {
                        checksmsnotice.setChecked(!checksmsnotice.isNowStatus());
                    }
                    
                    if (QUERYABLEREQUEST != emailRequestType)
                    {
                        checkemailnotice.setChecked(checkemailnotice.isNowStatus() ? false : true);
                    }
                    ToastUtil.show(MoreFindSystemConfigActivity.this, ErrorCode.getErrorMsg(errCode));
                }
            }
            
            @Override
            public void onErrorResponse(Exception error)
            {
                // A network error on a query only hides the progress bar; on a change it also
                // dismisses the dialog and flips the changed switches back the same way as a
                // failed errCode. Both cases show the timeout toast.
                if (isQueryRequest)
                {
                    proBar.setVisibility(View.GONE);
                }
                else
                {
                    if (null != mDialog)
                    {
                        mDialog.dismiss();
                    }
                    if (QUERYABLEREQUEST != smsRequestType)
                    {
                        checksmsnotice.setChecked(!checksmsnotice.isNowStatus());
                    }
                    
                    if (QUERYABLEREQUEST != emailRequestType)
                    {
                        checkemailnotice.setChecked(checkemailnotice.isNowStatus() ? false : true);
                    }
                }
                ToastUtil.show(MoreFindSystemConfigActivity.this, R.string.error_timeout_info);
            }
            
        };
        if (isQueryRequest)
        {
            HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/app/1.0/userFamilyInfo?", jsonObj, null, listener);
        }
        else
        {
            HttpProxy.getInstance().post(new SoftReference<Context>(this), TAG, RestUtil.getPath() + "rest/app/1.0/userFamilyInfo?", jsonObj, null, listener);
        }
    }
    
    /**
     * 从缓存取得数据
     */
    private void getDataByShare()
    {
        // Reads the session values once per activity instance; token and clientId feed every
        // request built here.
        token = BaseSharedPreferences.getString("token");
        mac = BaseSharedPreferences.getString("mac");
        clientId = BaseSharedPreferences.getString("clientId");
        account = BaseSharedPreferences.getString("account");
        
        map.put("clientId", clientId);
        map.put("token", token);
        map.put("MAC", mac);
    }
    
    /**
     * 获取版本号
     * 
     * @param context
     * @return 当前应用的版本号
     */
    public int getVerCode(Context context)
    {
        
        // Returns -1 when the package lookup fails, so any non-negative server code then counts as
        // newer in notNewVersionUpdate.
        int verCode = -1;
        try
        {
            String packName = context.getPackageName();
            verCode = context.getPackageManager().getPackageInfo(packName, 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Logger.error(TAG, "Version code get failed.", e);
        }
        return verCode;
    }
    
    /**
     * 获取版本名称
     * 
     * @param context
     * @return 当前应用的版本名称
     */
    public String getVerName(Context context)
    {
        
        // Returns an empty string on failure, which is then shown as is in editNum and in the
        // update dialog.
        String verName = "";
        try
        {
            String packName = context.getPackageName();
            verName = context.getPackageManager().getPackageInfo(packName, 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Logger.error(TAG, "Version name get failed.", e);
        }
        return verName;
    }
    
    /**
     * 注销
     */
    private void logout()
    {
        // Confirmation dialog: the positive button dismisses it and hands token and clientId to
        // LogoutUtil; the negative button uses DismissDialog.
        dialog = new AppBasicDialog.Builder(this, false);
        dialog.setTitle(getString(R.string.out));
        dialog.setMessage(getString(R.string.confirmout));
        dialog.setPositiveButton(getString(R.string.topRightConfirm), new DialogInterface.OnClickListener()
        {
            
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                LogoutUtil.getInstance().logOut(MoreFindSystemConfigActivity.this, token, clientId);
            }
        });
        dialog.setNegativeButton(getString(R.string.cancel), new DismissDialog());
        dialog.create().show();
        
    }
    
    /**
     * 加载获取终端列表
     */
    private void loadOntlist()
    {
        // Request body carries only clientId and token.
        JSONObject mJsonObject = new JSONObject();
        try
        {
            mJsonObject.put("clientId", clientId);
            mJsonObject.put("token", token);
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/getBindONTListNew?", mJsonObject, null, new IHWHttp.HttpResponse<JSONObject>()
        {
            
            @Override
            public void onResponse(JSONObject response)
            {
                
                try
                {
                    // Only on errCode "0" is the List array posted to mhandler as what 1; a
                    // missing List throws JSONException, which is caught and logged, and other
                    // codes are dropped silently.
                    if ("0".equals(RestUtil.getErrorCode(response)))
                    {
                        JSONArray mJsonArray = response.getJSONArray("List");
                        Message msg = mhandler.obtainMessage();
                        msg.what = 1;
                        msg.obj = mJsonArray;
                        mhandler.sendMessage(msg);
                    }
                }
                catch (JSONException e)
                {
                    Logger.error(TAG, "", e);
                }
            }
            
            @Override
            public void onErrorResponse(Exception error)
            {
                Logger.error(TAG, "loadOntlist", error);
            }
        });
    }
    
    @Override
    public void onClick(View v)
    {
        // Only the account security case uses this shared intent, starting that screen with
        // FLAG_ACTIVITY_CLEAR_TOP.
        Intent intent = new Intent();
        switch (v.getId())
        {
        case R.id.ll_user_info:// 编辑信息
            // Request code 1 ties this launch to onActivityResult; photoMD5 and name are added
            // only once an earlier edit has returned them.
            Intent info = new Intent(this, UserInfoActivity.class);
            if (!StringUtils.isEmpty(photoMD5))
            {
                info.putExtra("photoMD5", photoMD5);
            }
            if (!StringUtils.isEmpty(name))
            {
                info.putExtra("name", name);
            }
            startActivityForResult(info, 1);
            break;
        case R.id.ll_feedback:
            startActivity(new Intent(this, FeedBackActivity.class));
            break;
        case R.id.ll_family_manage// 家庭管理
            :
            Intent switchFamilyIntent = new Intent(this, SwitchFamilyActivity.class);
            startActivity(switchFamilyIntent);
            break;
        case R.id.ll_account_security:// 账号及安全
            intent.setClass(this, FamiliAccountSafetyActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            break;
        case R.id.ll_system_version:// 版本号
            // The listener for this row is set only in notNewVersionUpdate when the server code is
            // higher, so a tap here means an update is available.
            doNewVersionUpdate();
            break;
        case R.id.ll_switch_language:// 切换语言
            startActivity(new Intent(this, SwitchLanguageActivity.class));
            break;
        default:
            break;
        }
    }
    
    /**
     * 处理编辑信息页面返回的头像和昵称
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode 1 matches the startActivityForResult call for the user info row. A cancel or
        // missing data leaves the screen unchanged.
        if (1 == requestCode && RESULT_OK == resultCode && null != data)
        {
            if (data.hasExtra("newphotoMD5"))
            {
                photoMD5 = data.getStringExtra("newphotoMD5");
                // Same lookup order as in init: memory cache, then the file cache decoded at its
                // stored size; the current image stays if neither gives a bitmap.
                Bitmap bitmap = memoryCache.get(photoMD5);
                if (bitmap != null)
                {
                    familyImg.setImageBitmap(bitmap);
                }
                else
                {
                    File file = fileCache.getFile(photoMD5);
                    if (file.exists())
                    {
                        String pathName = file.getAbsolutePath();
                        Bitmap fileBitmap = BitmapUtil.getBitmap(pathName, BitmapUtil.getBitMapSize(pathName).getWidth(), BitmapUtil.getBitMapSize(pathName).getHeight());
                        if (fileBitmap != null)
                        {
                            familyImg.setImageBitmap(fileBitmap);
                        }
                    }
                }
            }
            if (data.hasExtra("newname"))
            {
                // Kept in name so that the next edit launch starts from it.
                name = data.getStringExtra("newname");
                tvNickname.setText(name);
            }
        }
    }
    
    /**
     * 获取服务器版本名字和版本号
     */
    private void getServerVer()
    {
        Logger.error(TAG, "" + Util.isNear(this));
        // Skipped only for a near, local login, the same case in which init already marks the
        // version as latest.
        if (!Util.isNear(this) || !Util.isLocalLogin(this))
        {
            JSONObject jsonObj = new JSONObject();
            try
            {
                jsonObj.put("phoneType", "android");
            }
            catch (JSONException e)
            {
                Logger.error(TAG, "", e);
            }
            // phoneType is put into the URL by RestUtil.getUrl, so the GET below passes null as
            // its params object.
            String urlStr = RestUtil.getUrl("rest/queryAppversion?", jsonObj);
            HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, urlStr, null, new IHWHttp.HttpResponse<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    try
                    {
                        // An empty reply shows a toast, then getString throws JSONException for
                        // the missing errCode; that is caught and logged, so no version state
                        // changes.
                        if (0 == response.length())
                        {
                            Toast.makeText(MoreFindSystemConfigActivity.this, R.string.getdatafailed, Toast.LENGTH_SHORT).show();
                        }
                        // Ends the title loading state that onCreate started with mode 1, before
                        // errCode is checked.
                        RestUtil.dataLoading(topcenterTitle, R.string.sysConfig, proBar, 3);
                        String errCode = response.getString("errCode");
                        if ("0".equals(errCode))
                        {
                            Logger.debug("---getWiFiStatus-->>", "---enter---");
                            // Example: verCode "12" parses to 12 and is posted as what 2. A
                            // non-numeric value throws NumberFormatException, caught below, before
                            // newVerName and updateContent are set and before any message is
                            // posted.
                            newVerCode = Integer.parseInt(response.getString("verCode"));
                            newVerName = response.getString("verName");
                            updateContent = response.getString("updateContent");
                            // apkUrl is read but not stored; if it is absent, getString throws
                            // JSONException, which skips the message below.
                            response.getString("apkUrl");
                            mhandler.removeMessages(0);
                            Message msg = mhandler.obtainMessage();
                            msg.what = 2;
                            // newVerCode is boxed to Integer here and unboxed by the cast in
                            // callBack.
                            msg.obj = newVerCode;
                            mhandler.sendMessage(msg);
                        }
                        else if ("-1".equals(errCode))
                        {
                            // An errCode of "-1" is shown as no update: the version text says
                            // latest and the arrow is hidden.
                            appEdition.setText(R.string.latestedition);
                            versionNumArrow.setVisibility(View.GONE);
                        }
                        else
                        {
                            ToastUtil.show(MoreFindSystemConfigActivity.this, ErrorCode.getErrorMsg(errCode));
                        }
                    }
                    catch (NumberFormatException e)
                    {
                        Logger.error(TAG, "", e);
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
                    Logger.error(TAG, "getServerVer", error);
                    RestUtil.dataLoading(topcenterTitle, R.string.sysConfig, proBar, 3);
                }
            });
        }
    }
    
    /**
     * 根据服务器版本号更新版本显示
     */
    public void notNewVersionUpdate(final int code)
    {
        // Example: server code 12 against installed 10 shows the check text and makes the version
        // row open the update dialog; a server code of 10 or lower shows latest and hides the
        // arrow.
        int verCode = getVerCode(this);
        if (code > verCode)
        {
            Logger.debug("if-enter", "" + code);
            appEdition.setText(R.string.check_edition);
            llSystemVersion.setClickable(true);
            llSystemVersion.setOnClickListener(this);
        }
        else
        {
            Logger.debug("else-enter", "" + code);
            appEdition.setText(R.string.latestedition);
            versionNumArrow.setVisibility(View.GONE);
        }
    }
    
    /**
     * 获取自定义线程池
     */
    public ExecutorService getThreadPool()
    {
        // Returns the same pool on every call; it is created once with the activity.
        return threadPool;
    }
    
    /**
     * 弹出升级提示框，确认后下载新版本
     */
    public void doNewVersionUpdate()
    {
        // The message lists the installed name, the server name and the update content from
        // getServerVer's last reply; the last two stay empty strings if no reply has filled them.
        String verName = getVerName(this);
        StringBuffer sb = new StringBuffer();
        sb.append(getString(R.string.nowedition) + "：");
        sb.append(verName);
        sb.append("\n" + getString(R.string.findedition) + "：");
        sb.append(newVerName);
        sb.append("\n" + getString(R.string.modiedition) + "：");
        sb.append(updateContent);
        sb.append("," + getString(R.string.modiornot));
        dialog = new AppBasicDialog.Builder(this, false);
        dialog.setTitle(getResources().getString(R.string.appupdate));
        dialog.setMessage(sb.toString());
        dialog.setPositiveButton(getResources().getString(R.string.update), new DialogInterface.OnClickListener()
        {
            
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                JSONObject jsonObj = new JSONObject();
                try
                {
                    // plamtform goes into the download URL that RestUtil.getUrl builds below.
                    jsonObj.put("plamtform", "android");
                }
                catch (JSONException e1)
                {
                    Logger.error(TAG, "", e1);
                }
                Toast.makeText(MoreFindSystemConfigActivity.this, getResources().getString(R.string.getlatestvesionfromserver), Toast.LENGTH_LONG).show();
                // The download is handed to UpdateService, with the built URL under the url extra;
                // the activity itself only shows the toast.
                Intent updateIntent = new Intent(MoreFindSystemConfigActivity.this, UpdateService.class);
                updateIntent.putExtra("url", RestUtil.getUrl("AppVersionDownload?", jsonObj));
                startService(updateIntent);
            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.notupdate), new DismissDialog());
        dialog.create().show();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Picks up a familyName saved while another screen was in front; init sets the first
        // value.
        tvCurrentFamilyName.setText(BaseSharedPreferences.getString("familyName"));
    }
    
    /**
     * 退出登录,移除用户数据
     */
    private void logoutRemoveUserData()
    {
        // Sends rest/loginOut with token and clientId and only logs the outcome; no local data is
        // cleared here.
        JSONObject jsonObj = new JSONObject();
        try
        {
            jsonObj.put("token", token);
            jsonObj.put("clientId", clientId);
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/loginOut?", jsonObj, null, new IHWHttp.HttpResponse<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                Logger.info(TAG, "respone=" + response.toString());
            }
            
            @Override
            public void onErrorResponse(Exception error)
            {
                Logger.error(TAG, "", error);
            }
        });
    }
    
    @Override
    public void callBack(Message msg)
    {
        // Runs for messages sent to mhandler; only what 2, which carries the server version code
        // from getServerVer, is acted on.
        if (2 == msg.what)
        {
            final int code = (Integer) msg.obj;
            Logger.debug("handler-enter", "" + code);
            notNewVersionUpdate(code);
        }
    }
    
}
