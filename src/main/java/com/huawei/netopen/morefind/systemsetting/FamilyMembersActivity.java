/*
 * Shows the members of the family whose ID is stored in BaseSharedPreferences and lets the user
 * act on that family. onCreate builds the views and calls getFamilyMemList. A successful REST
 * response is cached under the family ID and parsed by getFamilyMemSuccess into memsInfo, which
 * backs a paged FamilyMemAdapter that starts at ten rows. On a network error in local mode,
 * loadFamilyMemCache replays the cached response through the same parser. Tapping a row opens
 * EditFamilyMemberActivity for a result, and the returned remark is written back at the same
 * position. The top-right button, whose icon setAdminUserState picks, sends admins to member
 * creation or family dissolving and everyone else to quitFamily.
 */
package com.huawei.netopen.morefind.systemsetting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.adapter.FamilyMemAdapter;
import com.huawei.netopen.common.adapter.FamilyMemAdapterItem;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.AccountInfo;
import com.huawei.netopen.common.enums.ActiveSkipTpye;
import com.huawei.netopen.common.enums.user.UserManagerTpye;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.DismissDialog;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.login.LoginActivity;
import com.huawei.netopen.morefind.familyinfo.SetFamilyNameActivity;
import com.huawei.netopen.sc.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyMembersActivity extends UIActivity implements View.OnClickListener
{
    private static final String TAG = FamilyMembersActivity.class.getName();
    
    /**
     * Number of rows the adapter shows at first; further rows are revealed through the adapter's
     * addCount as the user scrolls to the end.
     */
    private static final int FAMILY_MEMBER_COUNT = 10;
    
    private RelativeLayout myfamilyTop;
    
    private ProgressBar proBar;
    
    private ListView familyMemList;
    
    private TextView switchFamily;
    
    private TextView familyManager;
    
    private TextView familyMember;
    
    private TextView setFamilyinfoFamilyname;
    
    private ImageView topdefaultLeftbutton;
    
    private TextView topdefaultCentertitle;
    
    private ImageView topRightImg;
    
    private LinearLayout layoutFamilyname;
    
    private FamilyMemAdapter memAdapter = null;
    
    /**
     * Value of a nameList entry's "isAdmin" field that marks an admin; any other value, including
     * an empty one, means not an admin.
     */
    private static final String ISADMIN = "1";
    
    /**
     * Value of a nameList entry's "isJonined" field that marks a joined member; anything else sets
     * the joined flag to false.
     */
    private static final String JONINED = "1";
    
    /**
     * Parsed members in the order of the response's nameList after empty entries are dropped. Row
     * positions sent to EditFamilyMemberActivity index into this list, so its order must match the
     * list view's.
     */
    private List<FamilyMemAdapterItem> memsInfo;
    
    /**
     * Filled with clientId and token in getFamilyMemSuccess, then handed to the adapter and
     * serialized into the edit screen's jsonPara extra.
     */
    JSONObject photoJson;
    
    /**
     * Loading dialog for the quit request, created anew on each quitFamily call.
     */
    private Dialog mDialog;
    
    /**
     * Request code for the create-member screen. The edit screen uses the literal 1, and that
     * difference lets onActivityResult tell the two results apart.
     */
    private static final int REQUEST_CREATMEM = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_family);
        initView();
        // Both objects must exist before getFamilyMemList, because its response callback clears
        // memsInfo and writes into photoJson.
        memsInfo = new ArrayList<FamilyMemAdapterItem>();
        photoJson = new JSONObject();
        // 获取家庭成员信息
        getFamilyMemList();
    }
    
    private void initView()
    {
        myfamilyTop = (RelativeLayout)findViewById(R.id.myfamily_top);
        proBar = (ProgressBar)myfamilyTop.findViewById(R.id.top_progressBar);
        familyMemList = (ListView)findViewById(R.id.family_mem_list);
        switchFamily = (TextView)findViewById(R.id.switch_family);
        switchFamily.setVisibility(View.GONE);
        familyMemList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        familyManager = (TextView)findViewById(R.id.family_manager);
        familyManager.setVisibility(View.VISIBLE);
        familyMember = (TextView)findViewById(R.id.family_member);
        familyMember.setVisibility(View.VISIBLE);
        setFamilyinfoFamilyname = (TextView)findViewById(R.id.set_familyinfo_familyname);
        // The family name is shown from the stored value and is set only here, during onCreate.
        setFamilyinfoFamilyname.setText(BaseSharedPreferences.getString("familyName"));
        topdefaultLeftbutton = (ImageView)myfamilyTop.findViewById(R.id.topdefault_leftbutton);
        topdefaultLeftbutton.setOnClickListener(this);
        topdefaultCentertitle = (TextView)myfamilyTop.findViewById(R.id.topdefault_centertitle);
        topdefaultCentertitle.setText(R.string.my_family);
        topRightImg = (ImageView)myfamilyTop.findViewById(R.id.topdefault_rightbutton);
        // Stays hidden until setAdminUserState runs, which happens only when the loaded list
        // contains an admin entry.
        topRightImg.setVisibility(View.GONE);
        topRightImg.setOnClickListener(this);
        layoutFamilyname = (LinearLayout)findViewById(R.id.layout_familyname);
        layoutFamilyname.setVisibility(View.VISIBLE);
        layoutFamilyname.setOnClickListener(this);
        // The edit marker on the family-name row appears only for admins, matching onClick, where
        // only admins open SetFamilyNameActivity.
        findViewById(R.id.layout_familyname_img_ID).setVisibility(Util.isAdminUser() ? View.VISIBLE : View.GONE);
        familyMemList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // 跳转到EditFamilyMemberActivity页面
                Intent userInfo = new Intent(FamilyMembersActivity.this, EditFamilyMemberActivity.class);
                // position maps directly to memsInfo because the adapter is built from that list.
                // The remark goes out as "nikeName" and the nickname as "name", the same keys they
                // were parsed from.
                userInfo.putExtra("account", memsInfo.get(position).info.getAccount());
                userInfo.putExtra("position", position);
                userInfo.putExtra("userAccount", memsInfo.get(position).info.getUserAccount());
                userInfo.putExtra("nikeName", memsInfo.get(position).info.getRemark());
                userInfo.putExtra("name", memsInfo.get(position).info.getNickname());
                userInfo.putExtra("photoMd5", memsInfo.get(position).info.getPhotoMd5());
                userInfo.putExtra("phoneNum", memsInfo.get(position).info.getPhoneNum());
                userInfo.putExtra("email", memsInfo.get(position).info.getEmail());
                userInfo.putExtra("jsonPara", photoJson.toString());
                // Request code 1 makes onActivityResult apply the returned remark to this same
                // row.
                startActivityForResult(userInfo, 1);
                
            }
        });
        familyMemList.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // 滚动到底部执行的方法
                if (view.getLastVisiblePosition() == view.getCount() - 1 && view.getCount() < memsInfo.size()
                    && null != memAdapter)
                {
                    memAdapter.addCount();
                    memAdapter.notifyDataSetChanged();
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // 没有执行任何方法
            }
            
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that carries no intent is ignored, whatever its request code.
        if (data == null)
        {
            return;
        }
        if (1 == requestCode
            && RESULT_OK == resultCode)
        {
            // The position comes back from the edit screen and indexes the same memsInfo entry
            // that was tapped.
            int position = data.getIntExtra("position", 0);
            String remark = data.getStringExtra("remark");
            memsInfo.get(position).info.setRemark(remark);
            FamilyMemAdapter memAdapter = (FamilyMemAdapter)familyMemList.getAdapter();
            memAdapter.notifyDataSetChanged();
        }
        else if (requestCode == REQUEST_CREATMEM)
        {
            // A result from the create-member screen that carries an intent reloads the whole list
            // from the server, whatever its result code.
            getFamilyMemList();
        }
    }
    
    /***
     * 获取家庭成员列表
     */
    private void getFamilyMemList()
    {
        // Called with 1 before the request and with 3 on the completion paths; together these
        // calls drive the title and the progress bar.
        RestUtil.dataLoading(topdefaultCentertitle, R.string.my_family, proBar, 1);
        JSONObject mJsonObject = new JSONObject();
        try
        {
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("familyID", BaseSharedPreferences.getString("familyID"));
            // The account list is sent as the string "[]", which is empty, while quitFamily sends
            // one account in the same field.
            mJsonObject.put("accountList", "[]");
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
        HttpProxy.getInstance().get(new SoftReference<Context>(this),
            TAG,
            "rest/getFamilyAccountInfo?",
            mJsonObject,
            null,
            new IHWHttp.HttpResponse<JSONObject>()
            {
                
                @Override
                public void onResponse(JSONObject response)
                {
                    try
                    {
                        // Only error code "0" counts as success. The raw response is cached under
                        // the current family ID before parsing so that loadFamilyMemCache can
                        // replay it later.
                        if ("0".equals(RestUtil.getErrorCode(response)))
                        {
                            // 家庭成员信息存入sharedPreferences
                            BaseSharedPreferences.setStringByName(BaseSharedPreferences.getString("familyID"),
                                "familyMemCache",
                                response.toString());
                            getFamilyMemSuccess(response);
                        }
                        else
                        {
                            String errCode = RestUtil.getErrorCode(response);
                            Toast.makeText(getApplicationContext(), ErrorCode.getErrorMsg(errCode), Toast.LENGTH_SHORT)
                                .show();
                        }
                        // Runs after both success and a server error code; if parsing throws, the
                        // catch block logs the error and this call is skipped.
                        RestUtil.dataLoading(topdefaultCentertitle, R.string.my_family, proBar, 3);
                        
                    }
                    catch (JSONException e)
                    {
                        Logger.error(TAG, "", e);
                    }
                    
                }
                
                @Override
                public void onErrorResponse(Exception error)
                {
                    RestUtil.dataLoading(topdefaultCentertitle, R.string.my_family, proBar, 3);
                    Logger.error(TAG, "getFamilyMemList", error);
                    // In local mode the last cached list for this family is shown; otherwise only
                    // a timeout message appears.
                    if (Util.isLocalMode(FamilyMembersActivity.this))
                    {
                        loadFamilyMemCache();// 读用户相关缓存信息
                    }
                    else
                    {
                        ToastUtil.show(FamilyMembersActivity.this, R.string.error_timeout_info);
                    }
                }
            });
    }
    
    /**
     * 设置管理员状态
     * @param accountId：管理员账户ID
     */
    private void setAdminUserState(String accountId)
    {
        // When the admin entry's accountID equals the logged-in user's stored accountID, the user
        // is recorded as super manager; nothing here ever resets that flag.
        String cashAcID = BaseSharedPreferences.getString("accountID");
        if (cashAcID.equals(accountId))
        {
            BaseSharedPreferences.setString("isUserManger", UserManagerTpye.IS_SUPER.getValue());
        }
        // In near plus local mode the top-right button stays hidden. Otherwise admins get the
        // add-member or dismiss icon depending on isBelarusVersion, and others get the quit icon,
        // the same split onClick uses.
        if (Util.isNear(this) && Util.isLocalMode(this))
        {
            topRightImg.setVisibility(View.GONE);
        }
        else
        {
            topRightImg.setImageResource(Util.isAdminUser() ? Util.isBelarusVersion(this)?R.drawable.add_family_member:R.drawable.dismiss_family
                : R.drawable.quit_family);
            topRightImg.setVisibility(View.VISIBLE);
        }
    }
    
    /***
     * 成功获取家庭成员信息然后更新UI
     * @param response response
     * @throws JSONException JSONException
     */
    private void getFamilyMemSuccess(JSONObject response)
        throws JSONException
    {
        // Cleared first so that a reload or a cache replay replaces the list instead of appending
        // to it.
        memsInfo.clear();
        JSONArray mArray = response.getJSONArray("nameList");
        for (int i = 0; i < mArray.length(); i++)
        {
            JSONObject mObject = mArray.getJSONObject(i);
            String accountId = JsonUtil.getParameter(mObject, "accountID");
            // 处理部分场景下，json中有空item的问题
            if (!accountId.isEmpty())
            {
                AccountInfo ai = new AccountInfo();
                ai.setPhotoMd5(JsonUtil.getParameter(mObject, "photoMD5"));
                ai.setRemark(JsonUtil.getParameter(mObject, "nikeName"));
                ai.setNickname(JsonUtil.getParameter(mObject, "name"));
                // The phone number is read from "photoNum", and below the user account comes from
                // "userAccout" and the joined flag from "isJonined"; keys are matched exactly as
                // spelled.
                ai.setPhoneNum(JsonUtil.getParameter(mObject, "photoNum"));
                ai.setAccount(accountId);
                ai.setUserAccount(JsonUtil.getParameter(mObject, "userAccout"));
                ai.setEmail(JsonUtil.getParameter(mObject, "email"));
                ai.setJonined(JONINED.equals(JsonUtil.getParameter(mObject, "isJonined")));
                boolean isAdminUser = ISADMIN.equals(JsonUtil.getParameter(mObject, "isAdmin"));
                ai.setbAdmin(isAdminUser);
                if (isAdminUser)
                {
                    // Runs once for each admin entry, so several admins repeat the icon update.
                    setAdminUserState(accountId);
                }
                FamilyMemAdapterItem item = new FamilyMemAdapterItem();
                item.info = ai;
                memsInfo.add(item);
            }
        }
        photoJson.put("clientId", BaseSharedPreferences.getString("clientId"));
        photoJson.put("token", BaseSharedPreferences.getString("token"));
        // A new adapter is built on every load, and onClick checks this field before it allows the
        // create screen to open.
        memAdapter = new FamilyMemAdapter(getBaseContext(), memsInfo, photoJson);
        memAdapter.setInitialCount(FAMILY_MEMBER_COUNT);
        if (null != familyMemList)
        {
            familyMemList.setAdapter(memAdapter);
            // Replaces the scroll listener set in initView, so the adapter handles paging once
            // data has loaded.
            familyMemList.setOnScrollListener(memAdapter);
            memAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * load failure cache for family member 加载家庭成员列表缓存
     */
    private void loadFamilyMemCache()
    {
        
        // Reads the text written by getFamilyMemList under the current familyID; when it is empty,
        // the timeout toast is shown instead.
        String familyMemCache = BaseSharedPreferences.getStringByName(BaseSharedPreferences.getString("familyID"),
            "familyMemCache");
        try
        {
            if (!StringUtils.isEmpty(familyMemCache))
            {
                // Parses the stored text back to JSON and runs it through the same path as a live
                // response, including setAdminUserState.
                getFamilyMemSuccess(new JSONObject(familyMemCache));
            }
            else
            {
                ToastUtil.show(this, R.string.error_timeout_info);
            }
        }
        catch (JSONException e)
        {
            Logger.error(TAG, "", e);
        }
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        
            case R.id.topdefault_leftbutton: // 退出
                finish();
                break;
            case R.id.topdefault_rightbutton:
                // 退出或解散家庭
                if (Util.isAdminUser())
                {
                    if (Util.isBelarusVersion(this))
                    {
                        //读取完本地信息之前不允许进入创建成员页面
                        if (null == memAdapter || 0 == memAdapter.getCount())
                        {
                            Toast.makeText(getApplicationContext(), R.string.loading_and_wait, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        Intent createmem = new Intent(FamilyMembersActivity.this, MoreFindCreateFamilymemActivity.class);
                        // The result returns under REQUEST_CREATMEM, which triggers a reload in
                        // onActivityResult.
                        startActivityForResult(createmem, REQUEST_CREATMEM);
                    }
                    else
                    {
                        confirmDissolveFamily();
                    }
                }
                else
                {
                    confirmQuitFamily();
                }
                break;
            case R.id.layout_familyname: // 家庭昵称
                // For non-admins, tapping the name row does nothing.
                if (Util.isAdminUser())
                {
                    Intent mIntent = new Intent(FamilyMembersActivity.this, SetFamilyNameActivity.class);
                    mIntent.putExtra("familyID", BaseSharedPreferences.getString("familyID"));
                    startActivity(mIntent);
                }
                break;
            default:
                break;
        }
    }
    
    private void confirmQuitFamily()
    {
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(this, Boolean.valueOf(false));
        builder.setMessage(R.string.you_sure_leave_the_family);
        builder.setTitle(R.string.logo_alert);
        builder.setPositiveButton(R.string.operate_continue, new DialogInterface.OnClickListener()
        {
            
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // Quits the logged-in account from the current family, so a successful quit takes
                // the login branch in quitFamily.
                quitFamily(BaseSharedPreferences.getString("accountID"),
                    BaseSharedPreferences.getString("familyID"));
            }
        });
        builder.setNegativeButton(R.string.cancel, new DismissDialog());
        builder.create().show();
    }
    
    private void confirmDissolveFamily()
    {
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(this, Boolean.valueOf(false));
        builder.setMessage(R.string.dissolve_family_confirm_tip);
        builder.setTitle(R.string.logo_alert);
        builder.setNegativeButton(R.string.cloud_no, new DismissDialog());
        builder.setPositiveButton(R.string.cloud_sure, new DialogInterface.OnClickListener()
        {
            
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                Intent intent = new Intent();
                // The dissolve screen is started without waiting for a result, so this list is not
                // refreshed afterwards.
                intent.putExtra("skipType", ActiveSkipTpye.TO_BIND_PHONE.getValue());
                intent.putExtra("From", "DissolveFamily");
                intent.setClass(FamilyMembersActivity.this, DissolveFamilyActivity.class);
                startActivity(intent);
            }
        });
        builder.create().show();
    }
    
    /**
     * Sends accountList as a JSON array string; an account "a1" becomes ["a1"]. familyID is final
     * because the callback compares it with the stored family ID.
     */
    private void quitFamily(String account, final String familyID)
    {
        mDialog = RestUtil.createLoadingDialog(this, getString(R.string.loading));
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
        HttpProxy.getInstance().get(new SoftReference<Context>(this),
            TAG,
            "rest/quitFamily?",
            jsonObj,
            null,
            new IHWHttp.HttpResponse<JSONObject>()
            {
                
                @Override
                public void onResponse(JSONObject response)
                {
                    String errorCode = RestUtil.getErrorCode(response);
                    if ("0".equals(errorCode))
                    {
                        // Leaving the current family clears the stored login and opens
                        // LoginActivity. Leaving any other family dismisses the dialog, shows a
                        // success toast and brings SwitchFamilyActivity forward with CLEAR_TOP.
                        if (familyID.equals(BaseSharedPreferences.getString("familyID")))
                        {
                            BaseSharedPreferences.clearLogin();
                            startActivity(new Intent(FamilyMembersActivity.this, LoginActivity.class));
                        }
                        else
                        { // 退出过往家庭
                            mDialog.dismiss();
                            Toast.makeText(getApplicationContext(), R.string.operate_sucess, Toast.LENGTH_SHORT).show();
                            Intent switchFamilyIntent = new Intent(getApplicationContext(), SwitchFamilyActivity.class);
                            switchFamilyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(switchFamilyIntent);
                        }
                    }
                    else
                    {
                        // A server error code keeps all stored state and shows the mapped error
                        // message.
                        mDialog.dismiss();
                        Toast.makeText(getApplicationContext(), ErrorCode.getErrorMsg(errorCode), Toast.LENGTH_SHORT)
                            .show();
                    }
                }
                
                @Override
                public void onErrorResponse(Exception error)
                {
                    // A network failure dismisses the dialog and shows a timeout toast; stored
                    // login and family data stay untouched.
                    mDialog.dismiss();
                    Toast.makeText(getApplicationContext(), R.string.error_timeout_info, Toast.LENGTH_SHORT).show();
                }
            });
    }
    
}
