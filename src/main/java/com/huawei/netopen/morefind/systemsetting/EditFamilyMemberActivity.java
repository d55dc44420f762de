/*
 * Shows one family member's details, taken from the extras of the launching Intent, and offers a
 * bottom popup menu whose buttons depend on whether the logged-in user is the family admin and
 * whether the member shown is that user. onCreate runs init() before initMenu(), because initMenu
 * reads the userinfo Intent and topRightBtn that init() sets. Remark edits go to
 * EditUserInfoActivity and come back through onActivityResult. Deletion calls rest/delFamilyUsers
 * and then returns to FamilyMembersActivity, and an admin transfer opens DissolveFamilyActivity.
 * Leaving by the back key or the top-left button hands the current remark and list position back
 * to the caller.
 */
package com.huawei.netopen.morefind.systemsetting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.parameter.DisplayImageParameter;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.AsyncBitmapLoader;
import com.huawei.netopen.common.utils.DismissDialog;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.morefind.familyinfo.EditUserInfoActivity;
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看或编辑家庭成员信息，移交家庭管理员走单独的解散家庭流程
 * */
public class EditFamilyMemberActivity extends UIActivity implements OnClickListener
{
    
    /**
     * Used as the log tag and as the request tag passed to HttpProxy.
     */
    protected static final String TAG = EditFamilyMemberActivity.class.getName();
    
    /**
     * Request code for the remark editor; onActivityResult acts only on results that carry this
     * code.
     */
    private static final int MODIFY_REMARK = 1;
    
    private TextView username;
    
    private TextView remarkname;
    
    private TextView topCenterTitle;
    
    private TextView userAccount;
    
    /**
     * Copied from the "phoneNum" extra; null or empty makes the transfer dialog show only the
     * not-bound-phone hint, with no way to continue.
     */
    private String phoneNum;
    
    private ImageView topRightBtn;
    
    /**
     * Holds the launching Intent once init() runs; every member field shown or sent (account,
     * names, photo, email) is read from its extras.
     */
    private Intent userinfo = null;
    
    private View topDefault;
    
    private AsyncBitmapLoader asyncLoader;
    
    private PopupWindow menuPopWindow;
    
    private View menuView;
    
    private LinearLayout layoutRemark;
    
    /**
     * True when the member's "account" extra equals the stored "accountID"; set in initMenu and
     * read again by the reset-password handler.
     */
    private boolean isCurrtenUser;
    
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_user_info);
        // Must exist before init(), which hands the photo request to this loader.
        asyncLoader = new AsyncBitmapLoader(this);
        // Order matters: initMenu dereferences userinfo and topRightBtn, both assigned in init().
        init();
        initMenu();
    }
    
    /**
     * 初始化功能菜单
     * */
    private void initMenu()
    {
        // The menu layout is decided by two flags, admin or not and self or not, and is then
        // adjusted for the Belarus build below.
        boolean isAdmin = Util.isAdminUser();
        
        /**
         * 当前登录的成员
        */
        isCurrtenUser = userinfo.getStringExtra("account")
                .equals(BaseSharedPreferences.getString("accountID"));
        // 功能菜单
        menuView = LayoutInflater.from(this).inflate(R.layout.popupwindow_edit_family_member, null);
        //重置密码
        Button rsetPwd = (Button) menuView.findViewById(R.id.btn_reset_pwd);
        // Reset password starts visible only when the member shown is the logged-in user; the
        // Belarus branch below can also show it to an admin viewing someone else.
        rsetPwd.setOnClickListener(menuOnclickListener);
        rsetPwd.setVisibility(isCurrtenUser ? View.VISIBLE : View.GONE);
        //移除家庭成员
        Button removemem = (Button) menuView.findViewById(R.id.btn_remove_member);
        // Remove and transfer start hidden and are shown only when an admin views another member.
        removemem.setVisibility(View.GONE);
        removemem.setOnClickListener(menuOnclickListener);
        //转移权限
        Button transMession = (Button) menuView.findViewById(R.id.btn_transfer_permissionw);
        transMession.setOnClickListener(menuOnclickListener);
        transMession.setVisibility(View.GONE);
        //修改密码
        Button modifyPwd = (Button) menuView.findViewById(R.id.btn_modify_pwd);
        modifyPwd.setVisibility(View.GONE);
        modifyPwd.setOnClickListener(menuOnclickListener);
        //取消
        Button btnclear = (Button) menuView.findViewById(R.id.btn_declear);
        btnclear.setOnClickListener(menuOnclickListener);
        // Tapping the view_top area closes the menu without choosing an action.
        menuView.findViewById(R.id.view_top).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                if (null != menuPopWindow)
                {
                    menuPopWindow.dismiss();
                }
            }
        });
        
        // Resulting menus: an admin viewing another member gets remove and transfer; an admin
        // viewing self gets only reset and cancel; a non-admin viewing another member loses the
        // top-right button, so the menu cannot open; a non-admin viewing self gets reset and
        // cancel.
        if (isAdmin)
        {
            if (!isCurrtenUser)
            {
                removemem.setVisibility(View.VISIBLE);
                transMession.setVisibility(View.VISIBLE);
            }
            else
            {
                //当前登录用户为管理员 只显示重置密码和取消
                menuView.findViewById(R.id.seconde_viewline).setVisibility(View.GONE);
            }
            menuView.findViewById(R.id.first_viewline).setVisibility(View.GONE);
        }
        else
        {
            if (!isCurrtenUser)
            {
                topRightBtn.setVisibility(View.GONE);
            }
            else
            {
                menuView.findViewById(R.id.first_viewline).setVisibility(View.GONE);
                menuView.findViewById(R.id.seconde_viewline).setVisibility(View.GONE);
                topRightBtn.setVisibility(View.VISIBLE);
            }
        }
        
        // Belarus build: an admin also gets reset for other members, transfer is always hidden,
        // and the first divider shows only when another member is viewed. For example, an admin
        // viewing another member sees reset, remove and cancel.
        if (Util.isBelarusVersion(this))
        {
            if (isAdmin)
            {
                rsetPwd.setVisibility(View.VISIBLE);
            }
            
            menuView.findViewById(R.id.first_viewline).setVisibility(isCurrtenUser ? View.GONE : View.VISIBLE);
            menuView.findViewById(R.id.seconde_viewline).setVisibility(View.GONE);
            transMession.setVisibility(View.GONE);
        }
        // Focusable plus outside-touchable lets a tap outside close the menu. On older platform
        // versions an outside tap only dismisses when a background drawable is set.
        menuPopWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        menuPopWindow.setFocusable(true);
        menuPopWindow.setOutsideTouchable(true);
        menuPopWindow.update();
        menuPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
    }
    
    /**
     * 展示或隐藏功能菜单
     * */
    public void showPopWindown()
    {
        // Toggles the menu; the cancel and transfer buttons call this while it is showing, so for
        // them it only closes it.
        if (menuPopWindow.isShowing())
        {
            menuPopWindow.dismiss();
        }
        else
        {
            // Shown at the bottom of the screen with no offset.
            menuPopWindow.showAtLocation(menuView, Gravity.BOTTOM, 0, 0);
        }
    }
    
    private void init()
    {
        topDefault = findViewById(R.id.set_user_info_default_includ);
        topCenterTitle = (TextView) topDefault.findViewById(R.id.topdefault_centertitle);
        ImageView topLeftBtn = (ImageView) topDefault.findViewById(R.id.topdefault_leftbutton);
        topLeftBtn.setOnClickListener(this);
        topRightBtn = (ImageView) topDefault.findViewById(R.id.topdefault_rightbutton);
        // The top-right button shows the "more" icon and toggles the menu through onClick.
        topRightBtn.setBackgroundResource(R.drawable.more);
        topRightBtn.setOnClickListener(this);
        ImageView userphoto = (ImageView) findViewById(R.id.set_img);
        username = (TextView) findViewById(R.id.set_familyinfo_name);
        TextView userphoneNum = (TextView) findViewById(R.id.set_familyinfo_phoneNum);
        remarkname = (TextView) findViewById(R.id.set_familyinfo_remarkname);
        userAccount = (TextView) findViewById(R.id.set_familyinfo_account);
        layoutRemark = (LinearLayout) findViewById(R.id.layout_remark);
        
        Button canclefamilymember = (Button) findViewById(R.id.delete_family_member);
        
        // Assigned here, so nothing above this line in init() may read userinfo.
        userinfo = getIntent();
        
        // Title priority is nickname, then name, then account. For example, nikeName "" and name
        // "Ann" gives the title "Ann".
        if (StringUtils.isEmpty(userinfo.getStringExtra("nikeName")))
        {
            //昵称为空
            if (StringUtils.isEmpty(userinfo.getStringExtra("name")))
            {
                // 昵称和名字都为空
                topCenterTitle.setText(userinfo.getStringExtra("userAccount"));
            }
            else
            {
                // 只有昵称为空
                topCenterTitle.setText(userinfo.getStringExtra("name"));
            }
        }
        else
        {
            //昵称不为空
            topCenterTitle.setText(userinfo.getStringExtra("nikeName"));
        }
        
        // The name line skips the nickname and falls back to the account when name is empty.
        if (Util.isEmpty(userinfo.getStringExtra("name")))
        {
            username.setText(userinfo.getStringExtra("userAccount"));
        }
        else
        {
            username.setText(userinfo.getStringExtra("name"));
        }
        
        phoneNum = userinfo.getStringExtra("phoneNum");
        userphoneNum.setText(phoneNum);
        userAccount.setText(userinfo.getStringExtra("userAccount"));
        // getStringExtra returns null for an absent extra, so this check requires the "phoneNum"
        // extra. The remark row appears only when neither the phone nor the account matches the
        // stored login "account", i.e. when another member is shown.
        if (!userinfo.getStringExtra("phoneNum").equals(BaseSharedPreferences.getString("account"))
                && !userinfo.getStringExtra("userAccount")
                        .equals(BaseSharedPreferences.getString("account")))
        {
            layoutRemark.setVisibility(View.VISIBLE);
            remarkname.setText(userinfo.getStringExtra("nikeName"));
        }
        else
        {
            // 点击自己的信息隐藏备注名
            layoutRemark.setVisibility(View.GONE);
        }
        // The page's own delete button is always hidden; removal is reached through the menu.
        canclefamilymember.setVisibility(View.GONE);
        String photoMd5 = userinfo.getStringExtra("photoMd5");
        String account = userinfo.getStringExtra("account");
        // The photo is requested only when the member has a photoMd5 value, which is passed to the
        // loader with the request.
        if (!StringUtils.isEmpty(photoMd5))
        {
            
            try
            {
                //用户头像展示
                JSONArray accountListJA = new JSONArray();
                accountListJA.put(account);
                // The "jsonPara" extra must be a JSON object string. accountList is added as the
                // string form of a one-element array, e.g. ["u1"], and the whole object becomes
                // the URL query. A malformed jsonPara is logged and no photo is loaded.
                JSONObject jsonPara = new JSONObject(userinfo.getStringExtra("jsonPara")).put("accountList",
                        accountListJA.toString());
                String url = RestUtil.getUrl("rest/getUserPhoto?", jsonPara);
                
                DisplayImageParameter disImg = new DisplayImageParameter();
                disImg.setImageView(userphoto);
                disImg.setUrl(url);
                disImg.setUrlMethod(0);
                disImg.setGetType(-1);
                asyncLoader.displayImage(photoMd5, disImg);
                
            }
            catch (JSONException e)
            {
                Logger.error(TAG, "", e);
            }
        }
        
        layoutRemark.setOnClickListener(this);
        canclefamilymember.setOnClickListener(this);
        // The Belarus build also shows the member's email row.
        if (Util.isBelarusVersion(this))
        {
            findViewById(R.id.view_horiz_line).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.layout_bindemail)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.set_user_bindemail)).setText(userinfo.getStringExtra("email"));
        }
    }
    
    /**
     * 删除家庭成员确认框
     * */
    private void deleteMemConfirmDialog()
    {
        // Built with a second argument of false; the message switches to a leave-the-family prompt
        // when the member shown is the logged-in user.
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(this, false);
        
        if (userinfo.getStringExtra("account").equals(BaseSharedPreferences.getString("accountID")))
        {
            builder.setMessage(R.string.you_sure_leave_the_family);
        }
        else
        {
            builder.setMessage(R.string.you_sure_delete_familymember);
        }
        builder.setTitle(R.string.logo_alert);
        builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                dialog.dismiss();
                // Deletes the account from the extras, which may be the current user's own
                // account.
                deleteFamilyMember(userinfo.getStringExtra("account"));
            }
        });
        builder.setNegativeButton(R.string.cancel, new DismissDialog());
        builder.create().show();
    }
    
    /**
     * 只有修改备注时会返回此处
     * */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed remark edit counts; a cancelled edit leaves the remark and title
        // unchanged. The new remark replaces both, because the title prefers the nickname.
        if (RESULT_OK == resultCode)
        {
            if (MODIFY_REMARK == requestCode)
            {
                String newRemark = data.getStringExtra("remark");
                remarkname.setText(newRemark);
                topCenterTitle.setText(newRemark);
            }
        }
    }
    
    /**
     * 删除家庭成员
     * */
    private void deleteFamilyMember(final String account)
    {
        // The body carries session values from preferences plus accountList as the string form of
        // a JSON array. If a put fails, the error is logged and the request is still sent with the
        // fields added so far.
        JSONObject jsonObj = new JSONObject();
        try
        {
            // 删除的成员列表
            JSONArray accountArray = new JSONArray();
            accountArray.put(account);
            jsonObj.put("clientId", BaseSharedPreferences.getString("clientId"));
            jsonObj.put("token", BaseSharedPreferences.getString("token"));
            jsonObj.put("familyID", BaseSharedPreferences.getString("familyID"));
            jsonObj.put("accountList", accountArray.toString());
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        
        HttpProxy.getInstance().get(new SoftReference<Context>(this), TAG, "rest/delFamilyUsers?",
                jsonObj, null, new IHWHttp.HttpResponse<JSONObject>()
                {
                    @Override
                    public void onResponse(final JSONObject response)
                    {
                        // An empty response object is reported as a failed operation.
                        if (response.length() == 0)
                        {
                            ToastUtil.show(EditFamilyMemberActivity.this, R.string.operate_falied);
                        }
                        else
                        {
                            String errCode = JsonUtil.getParameter(response, "errCode");
                            // Codes "0" and "084" are handled the same way: a success toast, then
                            // a return to the member list. Any other code is shown through
                            // ErrorCode's message for it.
                            switch (errCode)
                            {
                                case "0":
                                    ToastUtil.show(EditFamilyMemberActivity.this, R.string.delete_member_success);
                                    // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an
                                    // existing FamilyMembersActivity in the task, so this page and
                                    // its menu are not left on the back stack.
                                    Intent familyMember = new Intent(getApplicationContext(), FamilyMembersActivity.class);
                                    familyMember
                                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(familyMember);
                                    finish();
                                    break;
                                case "084":
                                    ToastUtil.show(EditFamilyMemberActivity.this, R.string.delete_member_success);
                                    
                                    Intent memberIntent = new Intent(getApplicationContext(),
                                            FamilyMembersActivity.class);
                                    memberIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(memberIntent);
                                    finish();
                                    break;
                                default:
                                    ToastUtil.show(EditFamilyMemberActivity.this, ErrorCode.getErrorMsg(errCode));
                                    break;
                            }
                        }
                    }
                    
                    @Override
                    public void onErrorResponse(final Exception error)
                    {
                        // A network failure or timeout is logged and shown as a timeout message;
                        // the page stays open.
                        Logger.error(TAG, "", error);
                        ToastUtil.show(EditFamilyMemberActivity.this, R.string.error_timeout_info);
                    }
                });
    }
    
    @Override
    public void onClick(final View v)
    {
        // Handles the page's own views; the popup buttons use menuOnclickListener instead.
        switch (v.getId())
        {
            case R.id.topdefault_leftbutton:
                callBack();
                break;
            case R.id.topdefault_rightbutton:
                showPopWindown();
                break;
            case R.id.layout_remark:
                // 修改备注
                Intent intent = new Intent(this, EditUserInfoActivity.class);
                intent.putExtra("flag_from", "myfamily_username");
                intent.putExtra("account", userinfo.getStringExtra("account"));
                // Passes the remark currently shown so the editor starts from it.
                intent.putExtra("remark", remarkname.getText());
                // 修改备注返回信息
                startActivityForResult(intent, MODIFY_REMARK);
                break;
            case R.id.delete_family_member:
                deleteMemConfirmDialog();
                break;
            default:
                break;
        }
    }
    
    /**
     * 移交家庭管理员
     * */
    private void transferManagerDialog()
    {
        // Blocks the transfer when the target has no bound phone; otherwise, after confirmation,
        // it hands the target account to the dissolve-family flow.
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(this, false);
        builder.setMessage(R.string.transfer_Dialog);
        builder.setTitle(R.string.logo_alert);
        
        if (phoneNum == null || phoneNum.isEmpty())
        {
            builder.setMessage(R.string.transfer_targetnotbindphone);
            builder.setIsHintPostivieBtn(true);
            builder.setNegativeButton(R.string.dialog_known, new DismissDialog());
        }
        else
        {
            builder.setNegativeButton(R.string.cancel, new DismissDialog());
            builder.setPositiveButton(R.string.operate_continue, new android.content.DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(final DialogInterface dialog, final int which)
                {
                    dialog.dismiss();
                    // "From" marks the caller and "accountId" names the member who is to receive
                    // the admin role.
                    Intent intent = new Intent(EditFamilyMemberActivity.this, DissolveFamilyActivity.class);
                    intent.putExtra("From", "editDamilyMember");
                    intent.putExtra("accountId", userinfo.getStringExtra("account"));
                    startActivity(intent);
                }
            });
        }
        builder.create().show();
    }
    
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        // Back goes through callBack() and returns a result. Other keys go to default processing.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            callBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * 页面回退
     * */
    private void callBack()
    {
        // Always returns RESULT_OK with the current remark and the list "position" extra (0 if
        // absent), even when nothing changed, so the caller can refresh that row.
        Intent intent = new Intent();
        intent.putExtra("remark", remarkname.getText().toString());
        intent.putExtra("position", getIntent().getIntExtra("position", 0));
        setResult(RESULT_OK, intent);
        finish();
    }
    
    /**
     * A field initializer runs during construction, before onCreate calls initMenu, so the buttons
     * never receive a null listener.
     */
    private OnClickListener menuOnclickListener = new OnClickListener()
    {
        @Override
        public void onClick(final View view)
        {
            switch (view.getId())
            {
                case R.id.btn_transfer_permissionw:
                    // Closes the showing menu first so the dialog is not covered by it.
                    showPopWindown();
                    transferManagerDialog();
                    break;
                
                case R.id.btn_remove_member:
                    deleteMemConfirmDialog();
                    break;
                //更改密码
                case R.id.btn_modify_pwd:
                    Intent mIntent = new Intent();
                    mIntent.putExtra("accountID", userinfo.getStringExtra("account"));
                    mIntent.setClass(EditFamilyMemberActivity.this, ModifySubAccountPwdActivity.class);
                    startActivity(mIntent);
                    break;
                case R.id.btn_declear:
                    // 取消按钮
                    showPopWindown();
                    break;
                //重置密码
                case R.id.btn_reset_pwd:
                    // Reset opens the sub-account password screen for the shown account only for a
                    // Belarus admin viewing another member; in every other case it opens the
                    // logged-in user's own password change.
                    if (null != menuPopWindow)
                    {
                        menuPopWindow.dismiss();
                    }
                    Intent modifyIntent = new Intent();
                    if (Util.isBelarusVersion(EditFamilyMemberActivity.this) && Util.isAdminUser() && !isCurrtenUser)
                    {
                        modifyIntent.putExtra("accountID", userinfo.getStringExtra("account"));
                        modifyIntent.setClass(EditFamilyMemberActivity.this, ModifySubAccountPwdActivity.class);
                    }
                    else
                    {
                        modifyIntent.setClass(EditFamilyMemberActivity.this, ModifyPasswordActivity.class);
                    }
                    startActivity(modifyIntent);
                    break;
                default:
            }
        }
    };
    
}
