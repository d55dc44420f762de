/*
 * Builds the settings screen: a header, menu rows and the user's avatar, nickname and account.
 * When the user state is not 1 (the code treats 1 as not logged in), onActivityCreated reads
 * clientId and token from shared preferences, shows the cached profile, then posts a GET_USER_INFO
 * request whose reply updates the nickname and may start a photo download. Every menu click passes
 * through onClick, which either offers a go-to-login dialog or dispatches by view id to other
 * screens, some gated on familyID and the ONT state. The photo MD5 is the shared key for the
 * memory cache, the file cache and the async loader, and it travels to and from the user info
 * screen under request code 1.
 */
package com.huawei.netopen.main.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.netopen.appstore.BuyRecordActivity;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.parameter.DisplayImageParameter;
import com.huawei.netopen.common.entity.parameter.ShowDialogParameter;
import com.huawei.netopen.common.fragment.BaseFragment;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.AsyncBitmapLoader;
import com.huawei.netopen.common.utils.AsyncNetworkTask;
import com.huawei.netopen.common.utils.BitmapUtil;
import com.huawei.netopen.common.utils.DismissDialog;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.utils.FileCache;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.MemoryCache;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.common.view.CircleImageView;
import com.huawei.netopen.login.BindingActivity;
import com.huawei.netopen.login.LoginActivity;
import com.huawei.netopen.morefind.appdebug.PluginOnekeyUploadConfigActivity;
import com.huawei.netopen.morefind.familyinfo.UserInfoActivity;
import com.huawei.netopen.morefind.invitefamilymembers.InvitefamilyActivcity;
import com.huawei.netopen.morefind.systemsetting.FamilyMembersActivity;
import com.huawei.netopen.morefind.systemsetting.FeedBackActivity;
import com.huawei.netopen.morefind.systemsetting.MoreFindSystemConfigActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.smartdevice.SmartHomeRoomManageActivity;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多
 * 
 */
public class MorefindFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Class name used both as the log tag and as the request tag passed to HttpProxy.
     */
    private static final String TAG = MorefindFragment.class.getName();
    
    private View telesupermarket;
    
    private View makemoneyinhome;
    
    private View sysConfig;
    
    private View myFamily;
    
    /**
     * Set only in onActivityCreated when logged in, and sent with both the user-info and the
     * user-photo requests; it stays null otherwise.
     */
    private String token;
    
    private String clientId;
    
    private ImageView goback;
    
    private TextView morefindTitle;
    
    /**
     * Starts empty, so userInfoClickBack adds no photoMD5 extra until the server reply or the user
     * info screen supplies a value.
     */
    private String photoMD5 = "";
    
    private String name;
    
    private String account;
    
    private CircleImageView familyImg;
    
    /**
     * Created only in the logged-in branch of onActivityCreated. Its single user,
     * getUserInfoResult, runs only after getUserInfo from that same branch.
     */
    private AsyncBitmapLoader asyncLoader;
    
    /**
     * Both caches are created in initView and looked up by photo MD5.
     */
    private MemoryCache memoryCache;
    
    private FileCache fileCache;
    
    private TextView tvNickname;
    
    private TextView tvAccount;
    
    private LinearLayout userInfoLy;

    /**
     * Loading dialog created by bindSearch and handed to AsyncNetworkTask together with the
     * intent.
     */
    private Dialog mDialog;
    
    private LinearLayout llFeedback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_morefind, container, false);
        View morefindTop = rootView.findViewById(R.id.morefind_top);
        goback = (ImageView) morefindTop.findViewById(R.id.topdefault_leftbutton);
        // The header layout is shared, so its left button is hidden here and only the centre title
        // is set.
        goback.setVisibility(View.GONE);
        morefindTitle = (TextView) morefindTop.findViewById(R.id.topdefault_centertitle);
        morefindTitle.setText(R.string.setting_set);

        // Must run before onActivityCreated, because initData and getUserInfoResult use the caches
        // and text views found here.
        initView(rootView);
        
        Logger.debug(TAG, "init");
        return rootView;
        
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 如果已经登录
        if (1 != BaseApplication.getInstance().getUserState()) {
            // The loader, credentials and cached profile are set up only for a logged-in user.
            // When state is 1 the rows keep their layout defaults.
            asyncLoader = new AsyncBitmapLoader(getActivity());
            clientId = BaseSharedPreferences.getString("clientId");
            token = BaseSharedPreferences.getString("token");
            // Cached values are shown first. The network reply from getUserInfo later overwrites
            // the nickname and may replace the photo.
            initData();
            getUserInfo();
        }
    }
    
    /**
     * Finds the views and registers this fragment as click handler for the menu rows. The debug
     * row gets its own listener instead, so it skips the login check in onClick.
     */
    public void initView(View view) {
        
        telesupermarket = view.findViewById(R.id.telesupermarket);
        telesupermarket.setOnClickListener(this);
        
        makemoneyinhome = view.findViewById(R.id.makemoneyinhome);
        makemoneyinhome.setOnClickListener(this);
        
        sysConfig = view.findViewById(R.id.sysconfig);
        sysConfig.setOnClickListener(this);
        
        myFamily = view.findViewById(R.id.my_family);
        myFamily.setOnClickListener(this);
        
        View welcomeFamily = view.findViewById(R.id.welcome_family);
        welcomeFamily.setOnClickListener(this);
        
        userInfoLy = (LinearLayout) view.findViewById(R.id.ll_user_info);
        userInfoLy.setOnClickListener(this);
        
        familyImg = (CircleImageView) view.findViewById(R.id.family_image);

        tvNickname = (TextView) view.findViewById(R.id.tv_nickname);
        tvAccount = (TextView) view.findViewById(R.id.tv_account);
        memoryCache = MemoryCache.getInstance(getActivity());
        fileCache = new FileCache(getActivity());
            
        llFeedback = (LinearLayout) view.findViewById(R.id.ll_feedback);
        llFeedback.setClickable(true);
        llFeedback.setOnClickListener(this);

        // The room management row and its divider are made visible and clickable only in the main
        // version.
        if (Util.isMainVersion(BaseApplication.getInstance())) {
            View roomManger = view.findViewById(R.id.ll_room_manger);
            roomManger.setVisibility(View.VISIBLE);
            roomManger.setOnClickListener(this);
            View line = view.findViewById(R.id.line_room_manger);
            line.setVisibility(View.VISIBLE);
        }

        // Only the stored value "0" under isDeveloper reveals the debug row.
        String userRole = BaseSharedPreferences.getString("isDeveloper");
        if ("0".equals(userRole)) {
            Logger.warn(TAG, "open developer options");
            LinearLayout appDebugLL = (LinearLayout) view.findViewById(R.id.ll_appdebug);
            appDebugLL.setVisibility(View.VISIBLE);
            appDebugLL.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    Context ctx = getContext();
                    // Only network state 1 opens the upload config screen. Any other state shows a
                    // single OK dialog that just dismisses.
                    if (1 == NetworkUtils.getNetworkState(ctx)) {
                        Intent intent = new Intent(getActivity(), PluginOnekeyUploadConfigActivity.class);
                        MorefindFragment.this.startActivity(intent);
                    } else {
                        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(ctx, Boolean.valueOf(false));
                        builder.setMessage(ctx.getString(R.string.please_confirm_wifi_connnected));
                        builder.setTitle(ctx.getString(R.string.confirm_not_in_wifi_title));
                        builder.setPositiveButton(ctx.getString(R.string.dialog_OK), new DismissDialog());
                        builder.create().show();
                    }
                }
            });
        }
    }
    
    /**
     * Restores the avatar from the memory cache, falling back to the file cache, without any
     * network call. It also fills the account and nickname from preferences.
     */
    private void initData() {
        
        // 判断是否之前下载成功过用户图片，如果下载
        if (!BaseSharedPreferences.getString("photoMD5").isEmpty()) {
            String key = BaseSharedPreferences.getString("photoMD5");
            
            Bitmap bitmap = memoryCache.get(key);
            if (bitmap != null) {
                familyImg.setImageBitmap(bitmap);
            } else {
                File file = fileCache.getFile(key);
                if (file.exists()) {
                    String pathName = file.getAbsolutePath();
                    // The cached file is decoded at its own stored width and height, so it is not
                    // scaled down.
                    Bitmap fileBitmap = BitmapUtil.getBitmap(pathName, BitmapUtil.getBitMapSize(pathName).getWidth(),
                        BitmapUtil.getBitMapSize(pathName).getHeight());
                    if (fileBitmap != null) {
                        familyImg.setImageBitmap(fileBitmap);
                    }
                }
            }
        }
        account = BaseSharedPreferences.getString("userAccount");
        tvAccount.setText(account);
        name = BaseSharedPreferences.getString("nickName");
        // An empty nickname falls back to the account, so the nickname line is never blank unless
        // the account is blank too.
        if (TextUtils.isEmpty(name)) {
            tvNickname.setText(account);
        } else {
            tvNickname.setText(name);
        }
    }
    
    // 创建显示状态
    public void showNotLoginDialog(final String operationType, Context context, ShowDialogParameter showDialogParameter) {
        // The positive button opens LoginActivity only when operationType is "ISCLIENTIDNULL"; the
        // negative button only dismisses.
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(context, Boolean.valueOf(false));
        builder.setMessage(showDialogParameter.getMsg());
        builder.setTitle(showDialogParameter.getTitle());
        builder.setPositiveButton(showDialogParameter.getStrYes(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                
                dialog.dismiss();
                
                if (operationType.equals("ISCLIENTIDNULL")) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        builder.setNegativeButton(showDialogParameter.getStrNo(), new DismissDialog());
        builder.create().show();
    }
    
    /**
     * 用户状态改变
     */
    private void changeState() {
        
        // Called from every onResume, so a logged-out user sees this login prompt each time the
        // screen returns or is shown again.
        if (1 == BaseApplication.getInstance().getUserState()) {
            ShowDialogParameter showDialogParameter = new ShowDialogParameter();
            showDialogParameter.setTitle(getString(R.string.confirm_goback_login));
            showDialogParameter.setMsg(getString(R.string.confirm_goback_login_content));
            showDialogParameter.setStrYes(getString(R.string.dialog_OK));
            showDialogParameter.setStrNo(getString(R.string.dialog_Cancle));
            showNotLoginDialog("ISCLIENTIDNULL", getActivity(), showDialogParameter);
        }
    }
    
    @Override
    public void onClick(View v) {
        // Any click while in state 1 only offers the login dialog, which clears the back stack
        // above the login screen. No row action runs in that case.
        if (1 == BaseApplication.getInstance().getUserState()) {
            ShowDialogParameter showDialogParameter = new ShowDialogParameter();
            showDialogParameter.setTitle(getString(R.string.confirm_goback_login));
            showDialogParameter.setMsg(getString(R.string.confirm_goback_login_content));
            showDialogParameter.setStrYes(getString(R.string.dialog_OK));
            showDialogParameter.setStrNo(getString(R.string.dialog_Cancle));
            showCloseWifiDialog("ISCLIENTIDNULL", getActivity(), showDialogParameter);
        } else {
            loginStateClick(v);
        }
    }
    
    private void loginStateClick(View v) {
        // Read on each click. An empty value means no family is bound, which sends the
        // family-related rows to ontBindOrPPPoE or the binding screen.
        String familyID = BaseSharedPreferences.getString("familyID");
        
        switch (v.getId()) {
        // 修改基本信息
        case R.id.ll_user_info:
            userInfoClickBack();
            break;
        
        // 电信超市
        case R.id.telesupermarket:
            // Acts only in user state 2, where it opens binding. In every other state this row
            // does nothing.
            teleMarketClickBack();
            break;
        // 靠宽带赚钱
        case R.id.makemoneyinhome:
            byRecordBack(familyID);
            break;
        // 我的家庭
        case R.id.my_family:
            familyClickBack(familyID);
            break;
        // 邀请家庭成员
        case R.id.welcome_family:
            welcomeFamilyClickBack(familyID);
            break;
        
        // 房间管理
        case R.id.ll_room_manger:
            startActivity(new Intent(getActivity(), SmartHomeRoomManageActivity.class));
            break;
        
        // 系统设置
        case R.id.sysconfig:
            startActivity(new Intent(getActivity(), MoreFindSystemConfigActivity.class));
            break;
        
        // 意见反馈界面
        case R.id.ll_feedback:
            startActivity(new Intent(getActivity(), FeedBackActivity.class));
            break;
        default:
            break;
        }

    }
    
    private void userInfoClickBack() {
        Intent info = new Intent(getActivity(), UserInfoActivity.class);
        // Extras are added only for non-empty values. Request code 1 is the one onActivityResult
        // reads the new photo and name from.
        if (!"".equals(photoMD5)) {
            info.putExtra("photoMD5", photoMD5);
        }
        if (!"".equals(name)) {
            info.putExtra("name", name);
        }
        
        if (!"".equals(account)) {
            info.putExtra("account", account);
        }
        startActivityForResult(info, 1);
    }
    
    private void welcomeFamilyClickBack(String familyID) {
        // With no family bound, the binding flow replaces the invite screen.
        if (familyID.isEmpty()) {
            ontBindOrPPPoE();
        } else {
            Intent intent = new Intent(getActivity(), InvitefamilyActivcity.class);
            intent.putExtra("skipType", "mainActivity");
            startActivity(intent);
        }
        
    }
    
    private void familyClickBack(String familyID) {
        if (familyID.isEmpty()) {
            ontBindOrPPPoE();
        } else {
            startActivity(new Intent(getActivity(), FamilyMembersActivity.class));
        }
    }
    
    private void byRecordBack(String familyID) {
        // State 2 or no family leads to binding. Otherwise the purchase records open with
        // NO_HISTORY, so that screen is dropped from the back stack once the user leaves it.
        if (2 == BaseApplication.getInstance().getUserState() || familyID.isEmpty()) {
            Intent intent = new Intent(getActivity(), BindingActivity.class);
            intent.putExtra("skipType", "mainActivity");
            startActivity(intent);
        } else {
            Intent mIntent = new Intent(getActivity(), BuyRecordActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(mIntent);
        }
    }
    
    private void teleMarketClickBack() {
        if (2 == BaseApplication.getInstance().getUserState()) {
            Intent intent = new Intent(getActivity(), BindingActivity.class);
            intent.putExtra("skipType", "mainActivity");
            startActivity(intent);
        }
    }
    
    private void ontBindOrPPPoE() {
        // ONT state 0 runs bindSearch and state 1 opens the binding screen. Any other value
        // ignores the click.
        if (BaseApplication.getInstance().getOntState() == 0) {
            bindSearch();
        } else if (1 == BaseApplication.getInstance().getOntState()) {
            Intent intent = new Intent(getActivity(), BindingActivity.class);
            intent.putExtra("skipType", "moreFind");
            startActivity(intent);
        }
        
    }
    
    // 创建显示状态
    public void showCloseWifiDialog(final String operationType, Context context, ShowDialogParameter showDialogParameter) {
        // Same as showNotLoginDialog except that the login intent carries FLAG_ACTIVITY_CLEAR_TOP.
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(context, Boolean.valueOf(false));
        builder.setMessage(showDialogParameter.getMsg());
        builder.setTitle(showDialogParameter.getTitle());
        builder.setPositiveButton(showDialogParameter.getStrYes(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                
                dialog.dismiss();
                
                if (operationType.equals("ISCLIENTIDNULL")) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
        builder.setNegativeButton(showDialogParameter.getStrNo(), new DismissDialog());
        builder.create().show();
    }
    
    // 创建显示状态
    public void showCloseDialog(final String operationType, Context context, ShowDialogParameter showDialogParameter) {
        // Ignores operationType and strNo and builds a single button that only dismisses.
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(context, Boolean.valueOf(false));
        builder.setMessage(showDialogParameter.getMsg());
        builder.setTitle(showDialogParameter.getTitle());
        builder.setPositiveButton(showDialogParameter.getStrYes(), new DismissDialog());
        builder.create().show();
    }
    
    /**
     * 功能简述：（网络环境下）
     */
    private void bindSearch() {
        // With network state 1, a loading dialog is shown and AsyncNetworkTask is started.
        // Otherwise the binding screen opens directly with the same skipType.
        if (NetworkUtils.getNetworkState(getActivity()) == 1) {
            // 加载提示框
            mDialog = RestUtil.createLoadingDialog(getActivity(), getString(R.string.loading));
            mDialog.show();
            
            // 跳转到绑定查询页面
            Intent intent = new Intent();
            intent.putExtra("skipType", "moreFind");
            
            AsyncNetworkTask task = new AsyncNetworkTask(getActivity(), intent, mDialog);
            // Runs on the shared single-thread executor, so it queues behind other work submitted
            // to that executor.
            task.executeOnExecutor(ThreadUtils.getSingleExecutorservice(), new String[0]);
        } else {
            Intent createFamilyActivity = new Intent(getActivity(), BindingActivity.class);
            createFamilyActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            createFamilyActivity.putExtra("skipType", "moreFind");
            startActivity(createFamilyActivity);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Only the account is refreshed on resume. The nickname is updated by getUserInfoResult
        // and onActivityResult.
        account = BaseSharedPreferences.getString("userAccount");
        tvAccount.setText(account);
        
        changeState();
        
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hide and show transactions do not call the lifecycle methods, so they are forwarded
        // here. Showing the fragment again therefore re-runs the account refresh and the login
        // prompt.
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, from the user info screen, is handled.
        switch (requestCode) {
        case 1:
            switch (resultCode) {
            case Activity.RESULT_OK:
                // A null intent leaves the avatar and nickname unchanged.
                if (data == null) {
                    Logger.debug(TAG, "Get new photo md5 failed.");
                    break;
                } else {
                    // The new MD5 is only looked up in the memory and file caches. If neither
                    // holds it, the avatar stays as it was, since no download starts here.
                    if (data.hasExtra("newphotoMD5")) {
                        photoMD5 = data.getStringExtra("newphotoMD5");
                        
                        Bitmap bitmap = memoryCache.get(photoMD5);
                        if (bitmap != null) {
                            familyImg.setImageBitmap(bitmap);
                        } else {
                            File file = fileCache.getFile(photoMD5);
                            if (file.exists()) {
                                String pathName = file.getAbsolutePath();
                                Bitmap fileBitmap = BitmapUtil.getBitmap(pathName,
                                    BitmapUtil.getBitMapSize(pathName).getWidth(),
                                    BitmapUtil.getBitMapSize(pathName).getHeight());
                                if (fileBitmap != null) {
                                    familyImg.setImageBitmap(fileBitmap);
                                }
                            }
                        }
                        
                    }
                    
                    // The nickname changes only when the returned name is non-empty. It is then
                    // saved to preferences so initData shows it next time.
                    if (data.hasExtra("newname") && !Util.isEmpty(data.getStringExtra("newname"))) {
                        name = data.getStringExtra("newname");
                        tvNickname.setText(name);
                        BaseSharedPreferences.setString("nickName", name);
                    }
                    break;
                }
            // Both branches of RESULT_OK break, so results 3 and 20 are reached only directly, and
            // they are only logged.
            case 3:
                Logger.debug(TAG, "y");
                break;
            case 20:
                Logger.debug(TAG, "n");
                break;
            default:
                break;
            }
        // The inner switch's break exits only that switch, so case 1 continues into this default,
        // which ends the outer switch.
        default:
            break;
        }
        
    }
    
    /**
     * Posts token, clientId and a systemPara JSON with setType GET_USER_INFO to the
     * systemSettingAPP endpoint. The context is held in a SoftReference, and the reply is handled
     * in the callbacks below.
     */
    private void getUserInfo() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("setType", "GET_USER_INFO");

        } catch (JSONException e1) {
            // A JSONException is logged and the request still goes out, with whatever obj holds.
            Logger.error(TAG, "", e1);

        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("clientId", clientId);
        params.put("systemPara", obj.toString());
        
        HttpProxy.getInstance().post(new SoftReference<Context>(getContext()), TAG,
            RestUtil.getPath() + "rest/systemSettingAPP?", params, null,
            new IHWHttp.HttpResponse<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // An empty body re-enables the user row and shows a data failure toast.
                        if (response.length() == 0) {
                            Logger.debug(TAG, "Get suer info is null.");
                            userInfoLy.setClickable(true);
                            ToastUtil.show(getContext(), R.string.getdatafailed);
                        } else {
                            Logger.debug(TAG, "Get suer info is not null.");
                            // A JSONException thrown while parsing the reply in getUserInfoResult
                            // is caught and logged here.
                            getUserInfoResult(response);
                        }
                    } catch (JSONException e) {
                        Logger.error(TAG, "", e);
                    }
                }
                
                @Override
                public void onErrorResponse(Exception e) {
                    // Network errors and timeouts also re-enable the user row before the toast.
                    userInfoLy.setClickable(true);
                    ToastUtil.show(getContext(), R.string.error_timeout_info);
                }
            });
        
    }
    
    public void getUserInfoResult(String response) throws JSONException {
        // Runs first, so the row is clickable again even if the JSON parsing below throws.
        userInfoLy.setClickable(true);
        
        JSONObject json = new JSONObject(response);
        String errCode = RestUtil.getErrorCode(json);
        
        // Error code "0" alone is not enough; the systemParaResult key must also be present, or
        // the error toast is shown.
        if ("0".equals(errCode) && json.has("systemParaResult")) {
            JSONObject jsonPara = new JSONObject(JsonUtil.getParameter(json, "systemParaResult"));
            
            // The name is saved even when empty, and the label then falls back to the account, as
            // in initData.
            name = JsonUtil.getParameter(jsonPara, "name"); 
            BaseSharedPreferences.setString("nickName", name);
            if (TextUtils.isEmpty(name)) {
                tvNickname.setText(account);
            } else {
                tvNickname.setText(name);
            }
            photoMD5 = JsonUtil.getParameter(jsonPara, "photoMD5");
            
            // The photo is fetched from the same endpoint with setType GET_USER_PHOTO, using the
            // same credentials.
            if (!StringUtils.isEmpty(photoMD5)) {
                String url = RestUtil.getPath() + "rest/systemSettingAPP?";
                Map<String, String> params = new HashMap<String, String>();
                params.put("clientId", clientId);
                params.put("token", token);
                JSONObject obj = new JSONObject();
                obj.put("setType", "GET_USER_PHOTO");  
                params.put("systemPara", obj.toString());
                
                // A changed MD5 (stored key differs from the reply) is saved and downloaded at
                // once. An unchanged MD5 downloads only when the memory cache misses and no cached
                // file exists.
                if (!BaseSharedPreferences.getString("photoMD5").equals(photoMD5)) {
                    BaseSharedPreferences.setString("photoMD5", photoMD5);
                    DisplayImageParameter disImg = new DisplayImageParameter();
                    disImg.setImageView(familyImg);
                    disImg.setUrl(url);
                    disImg.setUrlMethod(1);
                    disImg.setGetType(0);
                    disImg.setParams(params);
                    asyncLoader.displayImage(photoMD5, disImg);
                    
                } else if (memoryCache.get(photoMD5) == null) {
                    // 内存和文件缓存中都没有时重新下载
                    File file = fileCache.getFile(photoMD5);
                    if (!file.exists()) {
                        DisplayImageParameter disImg = new DisplayImageParameter();
                        disImg.setImageView(familyImg);
                        disImg.setUrl(url);
                        disImg.setUrlMethod(1);
                        disImg.setGetType(0);
                        disImg.setParams(params);
                        asyncLoader.displayImage(photoMD5, disImg);
                    }
                }
            }
        } else {
            // A non-zero code, or a missing systemParaResult, shows the message ErrorCode maps to
            // errCode.
            ToastUtil.show(getContext(), ErrorCode.getErrorMsg(errCode));
        }
    }
    
}
