/*
 * Shows the details of one app handed in through the "app" intent extra and lets the user install,
 * update or uninstall it. onCreate starts two REST queries. getAppVersionInfo fills the text views
 * and marks the first plugin as needing an update when its stored version differs. queryAppStatus
 * sets the app status. Once both have answered, showAppOperateBut picks which of the two buttons
 * to show. Button clicks go either to AppOperateService or straight to downloadNativePlugin.
 * Service results come back as Messages through sendMsgToMainThread, and downloads finish on a
 * worker thread and post DOWN_LOAD_BACK; both are handled in callBack, which updates the buttons,
 * unzips plugins and records versions in shared preferences keyed by familyID.
 */
package com.huawei.netopen.appstore;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.downloader.DownloadCallback;
import com.huawei.netopen.common.downloader.FileDownloadManager;
import com.huawei.netopen.common.entity.AppItem;
import com.huawei.netopen.common.entity.PluginListItem;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.plugin.PluginManager;
import com.huawei.netopen.common.plugin.PluginUtils;
import com.huawei.netopen.common.utils.ErrorCode;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.utils.ZipUtil;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.common.view.LoadingButton;
import com.huawei.netopen.sc.R;

import java.io.File;
import java.lang.ref.SoftReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This activity is add for displaying a application's detail information.
 * 
 */
public class AppInfoActivity extends UIActivity implements BaseHandler.BaseHandlerCallBack {
    /**
     * Used as the log tag and also as the request tag passed to HttpProxy for both queries.
     */
    private static final String TAG = AppInfoActivity.class.getName();

    /**
     * Read from the intent in onCreate; its status and first plugin item are changed by every
     * operation, and the whole item is returned to the caller as "pluginlistitem" when the screen
     * closes.
     */
    private AppItem appItem;

    private View telecomTopdefault;

    private ImageView topleftButton;
    
    private ImageView toprightButton;
    
    private TextView topcenterTitle;

    /**
     * Built with this activity as its callback, so every Message sent through it ends up in
     * callBack.
     */
    private BaseHandler<BaseHandler.BaseHandlerCallBack> myHandler;

    private ProgressBar mBar;

    private TextView appinfoCompany;

    private TextView appinfoVersion;

    private TextView appinfoFilesize;

    private TextView appinfoBios;

    private ImageView appinfoImg;

    private TextView appinfoTitlenameTV;

    /**
     * Serves as the download, install and update button; its current label decides whether a click
     * runs updatePlugin or installPlugin, and it is cast to LoadingButton to show progress.
     */
    private TextView appActionBut;
    /**
     * Cast to LoadingButton like the action button; its spinner is cancelled at the start of every
     * callBack.
     */
    private TextView appUninstallBut;
    
    /**
     * Message.what codes sent to myHandler and switched on in callBack.
     */
    private static final int OPERATE_SUCCESS = 1;

    private static final int OPERATE_FAILED = 2;

    private static final int DOWN_LOAD_BACK = 3;

    /**
     * Bundle key for the toast text that callBack shows.
     */
    private static final String SHOW_TXT = "showMsg";

    /**
     * Bundle key holding one of the CURRENT_OPERATE_* tags, which callBack uses to choose the
     * button layout after a success.
     */
    private static final String CURRENT_OPERATE = "currentOperate";
    
    private static final String CURRENT_OPERATE_UNINSTALL = "UNinstall";
    
    private static final String CURRENT_OPERATE_INSTALL = "install";
    
    private static final String CURRENT_OPERATE_UPDATE = "update";
    
    /**
     * Created in onCreate only when an intent is present; every server-side install, update and
     * uninstall goes through it.
     */
    private AppOperateService appOperateService;
    
    /**
     * Set once the status query answers, whether it succeeds or fails; showDisplay needs it before
     * calling showAppOperateBut.
     */
    private boolean queryAppStatusFinishedFlag = false;
    
    /**
     * Set at the start of both version-info callbacks, before showDisplay runs, so that whichever
     * query finishes last is the one that lays out the buttons.
     */
    private boolean queryAppInfoFinishedFlag = false;
    
    /**
     * Server version taken from the last version-info response; checkDownloadUrl uses it to
     * rewrite download URLs, and while it is null URLs are used as given.
     */
    private String tmpNewVersion = null;
    
    /**
     * Wires up the title bar and buttons, then loads the app from the intent and starts the
     * queries that decide which buttons appear.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_info);
        // Created before any request starts, because the callbacks below send Messages through it.
        myHandler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
        telecomTopdefault = findViewById(R.id.application_info_top);
        topleftButton = (ImageView) telecomTopdefault
                .findViewById(R.id.topdefault_leftbutton);
        toprightButton = (ImageView) telecomTopdefault.findViewById(R.id.topdefault_rightbutton);
        topcenterTitle = (TextView) telecomTopdefault
                .findViewById(R.id.topdefault_centertitle);
        mBar = (ProgressBar) telecomTopdefault.findViewById(R.id.top_progressBar);
        appinfoCompany = (TextView) findViewById(R.id.appinfo_company);
        appinfoVersion = (TextView) findViewById(R.id.appinfo_version);
        appinfoFilesize = (TextView) findViewById(R.id.appinfo_filesize);
        appinfoBios = (TextView) findViewById(R.id.appinfo_bios);
        topcenterTitle.setText(R.string.applicationInfo);
        toprightButton.setVisibility(View.GONE);
        appinfoImg = (ImageView) findViewById(R.id.item_appinfo_img);
        appinfoTitlenameTV = (TextView) findViewById(R.id.item_appinfo_titlename);
        appActionBut = (TextView) findViewById(R.id.item_appinfo_right_bottom_btn);
        // The back arrow (and the hardware back key, through onKeyDown) returns the possibly
        // changed appItem with RESULT_OK, so the caller sees the new status.
        topleftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                mIntent.putExtra("pluginlistitem", appItem);
                setResult(RESULT_OK, mIntent);
                finish();
            }
        });
        // The label is the only state used here: when it equals the update string the click
        // updates; with any other label (the download text) the click installs.
        appActionBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appActionBut.getText().toString().equals(getString(R.string.update))) {
                    updatePlugin();
                } else {
                    installPlugin();
                }
            }
        });
        // Uninstall is not started directly; the confirmation dialog's positive button calls
        // unInstallPlugin.
        appUninstallBut = (TextView)findViewById(R.id.item_appinfo_right_top_btn);
        appUninstallBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(AppInfoActivity.this, getString(R.string.confirm_goback_login),
                        getString(R.string.dialog_content_msg), getString(R.string.confirm),
                        getString(R.string.cancel));
            }
        });
        // For an admin this makes uninstall visible, but when an intent is present both buttons
        // are hidden again below until the app status is known.
        if (Util.isAdminUser()) {
            appUninstallBut.setVisibility(View.VISIBLE);
        }
        Intent intent = getIntent();
        if (intent != null) {
            // From here on, appItem is assumed non-null; every later method reads it without
            // checks.
            appItem = intent.getParcelableExtra("app");
            appinfoTitlenameTV.setText(appItem.getAppName());
            if (appItem.getAppIcon() == null) {
                appinfoImg.setImageResource(R.drawable.default_plugincion);
            } else {
                appinfoImg.setImageBitmap(appItem.getAppIcon());
            }
            // Default labels; both buttons stay hidden until showAppOperateBut or an operation
            // result shows them.
            appActionBut.setText(R.string.appinfo_downloadBtn);
            appUninstallBut.setText(R.string.appinfo_uninstallBtn);
            appActionBut.setVisibility(View.GONE);
            appUninstallBut.setVisibility(View.GONE);
            appOperateService = new AppOperateService();
            // Started for every entry path so the details and the newest version are always
            // fetched.
            getAppVersionInfo(appItem.getAppID());
            // When opened with "from" set to "AppPayActivity", the status already in appItem is
            // used without asking the server: an uninstalled app starts installing at once, and
            // any other status lays out the buttons immediately. Because queryAppStatus is
            // skipped, showDisplay never lays out the buttons on this path.
            if(intent.getExtras().containsKey("from") 
                    && ("AppPayActivity").equals(intent.getExtras().getString("from"))) {
                if(appItem.getAppStatus() == AppOperateService.AppStatus.UNINSTALLED) {
                    appActionBut.setVisibility(View.VISIBLE);
                    installPlugin();
                } else {
                    showAppOperateBut();
                }
            } else {
                queryAppStatus(appItem.getAppID());
            }
        }
    }

    /**
     * Sets both buttons from the first plugin's type code, appItem's status, and the plugin's
     * downloaded and needs-update flags. With no plugins both are hidden. An unmatched type code
     * or status leaves visibility as it was. Example: type "1", INSTALLED, downloaded, needs
     * update gives both buttons visible and the action button labelled update.
     */
    public void showAppOperateBut() {
        if (appItem.getPluginList() == null || appItem.getPluginList().isEmpty()) {
            appUninstallBut.setVisibility(View.GONE);
            appActionBut.setVisibility(View.GONE);
        } else {
            PluginListItem tempPluginItem = appItem.getPluginList().get(0);
            // Type "0" depends on the server status alone; the local download flags are not read.
            if ("0".equals(tempPluginItem.getNativeType())) {
                if (appItem.getAppStatus() == AppOperateService.AppStatus.UNINSTALLED) {
                    appUninstallBut.setVisibility(View.GONE);
                    appActionBut.setVisibility(View.VISIBLE);
                } else if (appItem.getAppStatus() == AppOperateService.AppStatus.INSTALLED) {
                    appUninstallBut.setVisibility(View.VISIBLE);
                    appActionBut.setVisibility(View.GONE);
                } else if (appItem.getAppStatus() == AppOperateService.AppStatus.NEEDUPDATE) {
                    appUninstallBut.setVisibility(View.VISIBLE);
                    appActionBut.setVisibility(View.VISIBLE);
                    appActionBut.setText(R.string.update);
                }
            } else if ("1".equals(tempPluginItem.getNativeType())) {
                if (appItem.getAppStatus() == AppOperateService.AppStatus.UNINSTALLED) {
                    appUninstallBut.setVisibility(View.GONE);
                    appActionBut.setVisibility(View.VISIBLE);
                    if (tempPluginItem.isNativePluginDownloadFlag()) {
                        appActionBut.setText(R.string.update);
                    }
                } else if (appItem.getAppStatus() == AppOperateService.AppStatus.INSTALLED) {
                    // Installed on the server but no local copy: only the download button is
                    // offered.
                    if (!tempPluginItem.isNativePluginDownloadFlag()) {
                        appUninstallBut.setVisibility(View.GONE);
                        appActionBut.setVisibility(View.VISIBLE);
                        appActionBut.setText(R.string.appinfo_downloadBtn);
                    } else {
                        appUninstallBut.setVisibility(View.VISIBLE);
                        appActionBut.setVisibility(View.GONE);
                        if (tempPluginItem.isNeedUpdate()) {
                            appActionBut.setVisibility(View.VISIBLE);
                            appActionBut.setText(R.string.update);
                        }
                    }
                } else if (appItem.getAppStatus() == AppOperateService.AppStatus.NEEDUPDATE) {
                    if (!tempPluginItem.isNativePluginDownloadFlag()) {
                        appUninstallBut.setVisibility(View.GONE);
                        appActionBut.setText(R.string.appinfo_downloadBtn);
                    } else if (tempPluginItem.isNeedUpdate()) {
                        appUninstallBut.setVisibility(View.VISIBLE);
                        appActionBut.setText(R.string.update);
                    } else {
                        appUninstallBut.setVisibility(View.GONE);
                        appActionBut.setText(R.string.appinfo_downloadBtn);
                    }
                    appActionBut.setVisibility(View.VISIBLE);
                }
            } else if ("2".equals(tempPluginItem.getNativeType())) {
                if (!tempPluginItem.isNativePluginDownloadFlag()) {
                    appUninstallBut.setVisibility(View.GONE);
                    appActionBut.setVisibility(View.VISIBLE);
                } else {
                    appUninstallBut.setVisibility(View.VISIBLE);
                    if (tempPluginItem.isNeedUpdate()) {
                        appActionBut.setVisibility(View.VISIBLE);
                        appActionBut.setText(R.string.update);
                    }
                }
            }
        }
    }
    
    /**
     * Builds a confirmation dialog that cannot be dismissed by touching outside. The positive
     * button dismisses it and runs unInstallPlugin; the negative button only dismisses it.
     */
    public void showDialog(Context context, String title, String msg, String strYes,
            String strNo) {
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(context, false);
        builder.setMessage(msg);
        builder.setTitle(title);
        builder.setPositiveButton(strYes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                unInstallPlugin();
            }
        });
        builder.setNegativeButton(strNo, new DlgClkLsn());
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Static nested listener, so it keeps no reference to the activity.
     */
    private static class DlgClkLsn implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
    
    /**
     * Uninstalls the app's first plugin and does nothing when the list is empty. Type "2" is
     * removed only locally and the UI is reset at once, without a server call. Other types ask the
     * server. Its result string is "0" for success, "-1" for a timeout (the message is prefixed
     * with the button label), empty for a generic failure, and anything else is looked up in
     * ErrorCode. Results go through sendMsgToMainThread rather than touching views in the
     * callback.
     */
    public void unInstallPlugin() {
        if (!appItem.getPluginList().isEmpty()) {
            ((LoadingButton) appUninstallBut).start();
            final PluginListItem plugin = appItem.getPluginList().get(0);
            if("2".equals(plugin.getNativeType())){
                // The local uninstall finishes synchronously, so the spinner started just above is
                // cancelled right away.
                deletePlugin(plugin.getSymbolicName());
                ((LoadingButton) appUninstallBut).cancel();
                appActionBut.setText(R.string.appinfo_downloadBtn);
                appUninstallBut.setVisibility(View.GONE);
                appActionBut.setVisibility(View.VISIBLE);
                ToastUtil.show(this, getString(R.string.app_installfail));
            } else {
                appOperateService.doAction(AppOperateService.AppOperateType.UNINSTALL,
                    appItem.getAppID(), new AppOperateService.AppOperateCallback() {
                        @Override
                        public void onAppOperateResult(String result) {
                            if(result.equals("0")) {
                                appItem.setAppStatus(AppOperateService.AppStatus.UNINSTALLED);
                                // Only type "1" has local files to remove after the server
                                // uninstall; type "0" exists only on the server.
                                if("1".equals(plugin.getNativeType())) {
                                    deletePlugin(plugin.getSymbolicName());
                                }
                                sendMsgToMainThread(OPERATE_SUCCESS,
                                        AppInfoActivity.CURRENT_OPERATE_UNINSTALL, getString(R.string.app_installfail));
                            } else if(result.equals("-1")) {
                                sendMsgToMainThread(OPERATE_FAILED, AppInfoActivity.CURRENT_OPERATE_UNINSTALL,
                                        appUninstallBut.getText().toString() + getString(R.string.checking_ont_timeout));
                            } else if(result.equals("")) {
                                sendMsgToMainThread(OPERATE_FAILED,
                                        AppInfoActivity.CURRENT_OPERATE_UNINSTALL, getString(R.string.appinfo_handlefail));
                            } else {
                                sendMsgToMainThread(OPERATE_FAILED,
                                        AppInfoActivity.CURRENT_OPERATE_UNINSTALL, ErrorCode.getErrorMsg(result));
                            }
                        }
            });
            }
        }
    }
    
    /**
     * Packs the operation tag and the toast text into a Message bundle under CURRENT_OPERATE and
     * SHOW_TXT, which callBack reads back.
     */
    private void sendMsgToMainThread(int msgTag, String currentOperate, String showMsg) {
        Message msg = myHandler.obtainMessage();
        msg.what = msgTag;
        Bundle bundle = new Bundle();
        bundle.putString(AppInfoActivity.CURRENT_OPERATE,
                currentOperate);
        bundle.putString(AppInfoActivity.SHOW_TXT, showMsg);
        msg.setData(bundle);
        myHandler.sendMessage(msg);
    }

    /**
     * Install the app's first plugin, or download it when it is a native plugin.
     */
    public void installPlugin() {
        // Does nothing when the plugin list is empty; otherwise it starts the action button
        // spinner, which callBack or downloadNativePlugin cancels later.
        if (!appItem.getPluginList().isEmpty()) {
            ((LoadingButton) appActionBut).start();
            final PluginListItem plugin = appItem.getPluginList().get(0);
            Logger.error("installPlugin", "native type" + plugin.getNativeType());
            // Type "2" is only downloaded and unpacked locally; no server install is requested.
            if("2".equals(plugin.getNativeType())){
                downloadNativePlugin(plugin.getDownloadURL(), plugin.getSymbolicName());
            } else if ("0".equals(plugin.getNativeType())
                    || ("1".equals(plugin.getNativeType()) && appItem.getAppStatus() == AppOperateService.AppStatus.UNINSTALLED)) {
                // Server install is used for type "0", and for type "1" while still uninstalled on
                // the server. On "0", type "0" finishes with a success message; type "1" then
                // downloads when it has no local copy or needs an update, so its UI is settled by
                // DOWN_LOAD_BACK instead of OPERATE_SUCCESS.
                appOperateService.doAction(AppOperateService.AppOperateType.INSTALL,
                        appItem.getAppID(), new AppOperateService.AppOperateCallback() {
                    @Override
                    public void onAppOperateResult(String result) {
                        if("0".equals(result)) {
                            appItem.setAppStatus(AppOperateService.AppStatus.INSTALLED);
                            if ("0".equals(plugin.getNativeType())) {
                                sendMsgToMainThread(OPERATE_SUCCESS,
                                        AppInfoActivity.CURRENT_OPERATE_INSTALL, getString(R.string.app_installsuccess));
                            } else if (!plugin.isNativePluginDownloadFlag()) {
                                downloadNativePlugin(plugin.getDownloadURL(),
                                        plugin.getSymbolicName());
                            } else if (plugin.isNeedUpdate()) {
                                downloadNativePlugin(plugin.getDownloadURL(),
                                        plugin.getSymbolicName());
                            } else {
                                sendMsgToMainThread(OPERATE_SUCCESS,
                                        AppInfoActivity.CURRENT_OPERATE_INSTALL, getString(R.string.app_installsuccess));
                            }
                        } else if("-1".equals(result)) {
                            sendMsgToMainThread(OPERATE_FAILED, AppInfoActivity.CURRENT_OPERATE_INSTALL,
                                    appActionBut.getText().toString() + getString(R.string.checking_ont_timeout));
                        } else if("".equals(result)) {
                            sendMsgToMainThread(OPERATE_FAILED, AppInfoActivity.CURRENT_OPERATE_INSTALL,
                                    getString(R.string.appinfo_handlefail));
                        } else {
                            sendMsgToMainThread(OPERATE_FAILED,
                                    AppInfoActivity.CURRENT_OPERATE_INSTALL, ErrorCode.getErrorMsg(result));
                        }
                    }
                });
            }else if (appItem.getAppStatus() == AppOperateService.AppStatus.NEEDUPDATE) {
                appOperateService.doAction(AppOperateService.AppOperateType.UPDETE,
                        appItem.getAppID(), new AppOperateService.AppOperateCallback() {
                    @Override
                    public void onAppOperateResult(String result) {
                        if("0".equals(result)) {
                            appItem.setAppStatus(AppOperateService.AppStatus.INSTALLED);
                            if (!plugin.isNativePluginDownloadFlag()) {
                                downloadNativePlugin(plugin.getDownloadURL(),
                                        plugin.getSymbolicName());
                            } else {
                                sendMsgToMainThread(OPERATE_SUCCESS,
                                        AppInfoActivity.CURRENT_OPERATE_UPDATE, appActionBut.getText().toString() + getString(R.string.appinfo_handlesuccess));
                            }
                        }else if("-1".equals(result)) {
                            sendMsgToMainThread(OPERATE_FAILED, AppInfoActivity.CURRENT_OPERATE_UPDATE,
                                    appActionBut.getText().toString() + getString(R.string.checking_ont_timeout));
                        }else if("".equals(result)) {
                            sendMsgToMainThread(OPERATE_FAILED, AppInfoActivity.CURRENT_OPERATE_UPDATE,
                                    getString(R.string.appinfo_handlefail));
                        } else {
                            String errMsg = ErrorCode.getErrorMsg(result);
                            sendMsgToMainThread(OPERATE_FAILED,
                                    AppInfoActivity.CURRENT_OPERATE_INSTALL, errMsg);
                        }
                    }
                });
            } else {
                downloadNativePlugin(plugin.getDownloadURL(), plugin.getSymbolicName());
            }
        }
    }

    /**
     * 
     * AppInfoActivity.updatePlugin's describe. update a plugin
     * 
     */
    public void updatePlugin() {
        // Chooses between a local download, a server update, and a fresh install. Example: type
        // "1", UNINSTALLED, already downloaded goes to installPlugin, which restarts the spinner
        // and asks the server to install.
        if (!appItem.getPluginList().isEmpty()) {
            ((LoadingButton) appActionBut).start();
            final PluginListItem plugin = appItem.getPluginList().get(0);
            if("2".equals(plugin.getNativeType())){
                downloadNativePlugin(plugin.getDownloadURL(), plugin.getSymbolicName());
            } else if ("0".equals(plugin.getNativeType()) && appItem.getAppStatus() != AppOperateService.AppStatus.NEEDUPDATE
                    && plugin.isNeedUpdate()) {
                downloadNativePlugin(plugin.getDownloadURL(), plugin.getSymbolicName());
            } else if (AppOperateService.AppStatus.INSTALLED == appItem.getAppStatus()
                    && !plugin.isNativePluginDownloadFlag()) {
                downloadNativePlugin(plugin.getDownloadURL(), plugin.getSymbolicName());
            } else if (AppOperateService.AppStatus.UNINSTALLED == appItem.getAppStatus()
                    && plugin.isNativePluginDownloadFlag()) {
                installPlugin();
            } else {
                // Server update path; on success it downloads only when the plugin is flagged as
                // needing an update. An empty result is reported with the same timeout text as
                // "-1".
                appOperateService.doAction(AppOperateService.AppOperateType.UPDETE,
                    appItem.getAppID(), new AppOperateService.AppOperateCallback() {
                        @Override
                        public void onAppOperateResult(String result) {
                            if("0".equals(result)) {
                                appItem.setAppStatus(AppOperateService.AppStatus.INSTALLED);
                                if (plugin.isNeedUpdate()) {
                                    downloadNativePlugin(plugin.getDownloadURL(),
                                            plugin.getSymbolicName());
                                } else {
                                    sendMsgToMainThread(OPERATE_SUCCESS,
                                            AppInfoActivity.CURRENT_OPERATE_UPDATE,
                                            appActionBut.getText().toString() + getString(R.string.appinfo_handlesuccess));
                                }
                            } else if("-1".equals(result)) {
                                sendMsgToMainThread(OPERATE_FAILED,
                                        AppInfoActivity.CURRENT_OPERATE_UPDATE, appActionBut.getText()
                                                .toString() + getString(R.string.checking_ont_timeout));
                            } else if("".equals(result)) {
                                sendMsgToMainThread(OPERATE_FAILED,
                                        AppInfoActivity.CURRENT_OPERATE_UPDATE, appActionBut.getText()
                                                .toString() + getString(R.string.checking_ont_timeout));
                            } else {
                                sendMsgToMainThread(OPERATE_FAILED,
                                        AppInfoActivity.CURRENT_OPERATE_UPDATE, ErrorCode.getErrorMsg(result));
                            }
                        }
            });
            }
        }
    }

    /**
     * 
     * AppInfoActivity.getAppVersionInfo's describe. Query the version information of the app.
     * 
     * @param appID
     */
    private void getAppVersionInfo(String appID) {
        // The query carries the stored familyID, PPPoEAccount, token and clientId, plus appIDs as
        // the string form of a one-element JSON array. A JSONException is only logged, and the
        // request is still sent with whatever was added.
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("familyID", BaseSharedPreferences.getString("familyID"));
            mJsonObject.put("PPPoEAccount", BaseSharedPreferences.getString("PPPoEAccount"));
            mJsonObject.put("token", BaseSharedPreferences.getString("token"));
            mJsonObject.put("clientId", BaseSharedPreferences.getString("clientId"));
            JSONArray appIdArray = new JSONArray();
            appIdArray.put(appID);
            mJsonObject.put("appIDs", appIdArray.toString());
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        // RestUtil.dataLoading is called with 1 before the request and with 3 in both callbacks,
        // bracketing the title-bar progress bar around this query.
        RestUtil.dataLoading(topcenterTitle,R.string.applicationInfo, mBar, 1);
        HttpProxy
                .getInstance()
                .get(new SoftReference<Context>(AppInfoActivity.this), TAG,
                        "rest/getAppVersionInfo?", mJsonObject, null,
                        new IHWHttp.HttpResponse<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                queryAppInfoFinishedFlag = true;
                                RestUtil.dataLoading(topcenterTitle,R.string.applicationInfo, mBar, 3);
                                String errCode = RestUtil.getErrorCode(response);
                                // Only error code "0" fills the screen; any other code shows its
                                // ErrorCode message and leaves the details blank, while the status
                                // query can still lay out the buttons.
                                if ("0".equals(errCode)) {
                                    showDisplay(response);
                                } else {
                                    Logger.debug(TAG, "GetAppVersionInfo code:" + errCode);
                                    ToastUtil.show(AppInfoActivity.this,
                                            ErrorCode.getErrorMsg(errCode));
                                }
                            }

                            @Override
                            public void onErrorResponse(Exception exception) {
                                queryAppInfoFinishedFlag = true;
                                RestUtil.dataLoading(topcenterTitle,R.string.applicationInfo, mBar, 3);
                                Logger.debug(TAG, "getPluginVersionInfo", exception);
                            }
                        });
    }

    /**
     * Asks the server for the app's operation status. The same session fields are sent as in
     * getAppVersionInfo, plus the single appID.
     */
    private void queryAppStatus(String appID) {
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("familyID", BaseSharedPreferences.getString("familyID"));
            mJsonObject.put("PPPoEAccount",
                    BaseSharedPreferences.getString("PPPoEAccount"));
            mJsonObject.put("token",BaseSharedPreferences.getString("token"));
            mJsonObject.put("clientId",BaseSharedPreferences.getString("clientId"));
            mJsonObject.put("appID", appID);
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        HttpProxy
                .getInstance()
                .get(new SoftReference<Context>(AppInfoActivity.this), TAG,
                        "rest/getAppOperStatus?", mJsonObject, null,
                        new IHWHttp.HttpResponse<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                queryAppStatusFinishedFlag = true;
                                String errCode = RestUtil.getErrorCode(response);
                                if ("0".equals(errCode)) {
                                    try {
                                        String status = JsonUtil.getParameter(response,
                                                "appStatus");
                                        // A non-numeric appStatus throws NumberFormatException,
                                        // which is logged; the status stays as it came from the
                                        // intent and the buttons are not laid out here.
                                        int Status = Integer.parseInt(status);
                                        appItem.setAppStatus(Status);
                                        // Lays out the buttons only if version info has already
                                        // answered; otherwise showDisplay does it once that
                                        // response arrives.
                                        if(queryAppInfoFinishedFlag) {
                                            showAppOperateBut();
                                        }
                                    } catch (NumberFormatException e) {
                                        Logger.error(TAG,
                                                "GetAppOperStatus has NumberFormatException.");
                                    }
                                } else {
                                    Logger.debug(TAG, "GetAppOperStatus code:" + errCode);
                                    ToastUtil.show(AppInfoActivity.this,
                                            ErrorCode.getErrorMsg(errCode));
                                }
                            }

                            @Override
                            public void onErrorResponse(Exception exception) {
                                // On a transport error the flag is still set, so a later
                                // successful version-info response lays out the buttons from the
                                // status that came with the intent.
                                queryAppStatusFinishedFlag = true;
                                ToastUtil.show(getApplicationContext(),
                                        R.string.error_timeout_info);
                            }
                        });
    }
        
    /**
     * Fetches the plugin package to PluginManager's download path for symbolicName. The URL first
     * has its version rewritten to tmpNewVersion. The transfer runs through ThreadUtils, and the
     * result is posted as DOWN_LOAD_BACK, where callBack unzips it. If the URL is null or empty,
     * nothing is downloaded and only the action spinner is cancelled.
     */
    private void downloadNativePlugin(String tmpUrl , final String symbolicName) {
        final String url = checkDownloadUrl(tmpUrl, tmpNewVersion);
        if (!StringUtils.isEmpty(url)) {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    // Computed on the worker thread and passed in the message, so callBack unzips
                    // exactly the file that was written.
                    final String tmpFile = PluginManager.getInstance().getDownloadDir(symbolicName);
                    FileDownloadManager downloader = new FileDownloadManager();
                    downloader.downloadFile(url, tmpFile, new DownloadCallback() {
                        @Override
                        public void onResult(boolean isSuccess) {
                            Logger.debug(TAG, symbolicName + " download " + isSuccess);
                            Message msg = myHandler.obtainMessage();
                            msg.what = DOWN_LOAD_BACK;
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isDownSucess", isSuccess);
                            bundle.putString("tmpFile", tmpFile);
                            bundle.putString("symbolicName", symbolicName);
                            msg.setData(bundle);
                            myHandler.sendMessage(msg);
                        }
                    });
                }
            });
        } else {
            Logger.debug(TAG, symbolicName + " url is null.");
            ((LoadingButton) appActionBut).cancel();
        }
    }

    /**
     * 
     * AppInfoActivity.showDisplay's describe. show display of the response's
     * information
     * 
     * @param mJsonObject
     *            void
     */
    private void showDisplay(JSONObject mJsonObject) {
        // Reads only the first entry of appList and its first pluginIDList entry. Indexing an
        // empty appList throws JSONException, which is logged, and then the button layout below is
        // skipped too.
        try {
            JSONArray mArray = new JSONArray(JsonUtil.getParameter(mJsonObject, "appList"));
            appinfoBios.setText(JsonUtil.getParameter(mArray.getJSONObject(0), "synopsis"));
            appinfoTitlenameTV.setText(JsonUtil.getParameter(mArray.getJSONObject(0), "appName"));
            JSONArray pluginIDList = JsonUtil.getArrayParameter(mArray.getJSONObject(0), "pluginIDList");
            if (null != pluginIDList && pluginIDList.length() > 0) {
                JSONObject pluginID = pluginIDList.getJSONObject(0);
                appinfoVersion.setText(JsonUtil.getParameter(pluginID, "version"));
                appinfoCompany.setText(JsonUtil.getParameter(pluginID, "company"));
                appinfoFilesize.setText(Util.fileSizeChange(JsonUtil.getParameter(pluginID, "fileSize")));
                if (appItem.getPluginList() != null && !appItem.getPluginList().isEmpty()) {
                    PluginListItem plugin = appItem.getPluginList().get(0);
                    // The installed version is stored per family under the plugin's symbolic name.
                    // Example: stored "1.0" against server "1.1" marks the plugin as needing an
                    // update and keeps "1.1" as its new version, which callBack saves after a
                    // successful download.
                    String oldVersion = BaseSharedPreferences.getStringByName(
                            BaseSharedPreferences.getString("familyID"), plugin.getSymbolicName());
                    tmpNewVersion = JsonUtil.getParameter(pluginID, "version");
                    if (!oldVersion.equals(tmpNewVersion)) {
                        plugin.setNeedUpdate(true);
                        plugin.setNewVersion(tmpNewVersion);
                    }
                }
            }
            // Both flags are needed: the version flag is always set by now, so this runs only if
            // the status query has also answered.
            if(queryAppInfoFinishedFlag && queryAppStatusFinishedFlag) {
                showAppOperateBut();
            }
        } catch (JSONException e) {
            Logger.debug(TAG, "showDisplay", e);
        }
    }
        
    /**
     * If the new version number is not equal to download url included,modify
     * url included.
     * 
     * @param tmpUrl
     * @param newVersion
     * @return String
     */
    private String checkDownloadUrl(String tmpUrl, String newVersion) {
        // Treats everything after the last '=' as the version. Example: a URL ending "?v=1.0" with
        // newVersion "1.1" becomes one ending "?v=1.1". A case-insensitive match, or a null or
        // empty newVersion, leaves the URL unchanged, and a null URL is returned as null.
        String url = tmpUrl;
        if (url != null && newVersion != null && !newVersion.isEmpty()) {
            int tmpIndex = url.lastIndexOf("=");
            Logger.error("newVersion", newVersion);
            String tmpVersion = url.substring(tmpIndex + 1);
            if (!newVersion.equalsIgnoreCase(tmpVersion)) {
                tmpUrl = url.substring(0, tmpIndex + 1) + newVersion;
                Logger.error("tmpUrl", tmpUrl);
            }
        }
        return tmpUrl;
    }

    /**
     * Delete the plugin shared preferences data , files and refresh plugin
     * list.
     * 
     * @param symbolicName
     */
    private void deletePlugin(String symbolicName) {
        // Removes the plugin's unpacked directory, clears the first plugin's download and update
        // flags, and stores an empty version. It then refreshes PluginManager's list and
        // broadcasts PLUGIN_CHANGE so other screens reload.
        String destDir = PluginManager.getPluginDir() + File.separator + symbolicName;
        File destFile = new File(destDir);
        FileUtil.deleteFile(destFile);
        if (!appItem.getPluginList().isEmpty()) {
            appItem.getPluginList().get(0).setNativePluginDownloadFlag(false);
            appItem.getPluginList().get(0).setNeedUpdate(false);
        }
        BaseSharedPreferences.setStringByName(BaseSharedPreferences.getString("familyID"),
                symbolicName, "");
        PluginManager.getInstance().refreshPluginList();
        Intent mIntent = new Intent();
        mIntent.setAction("android.intent.action.PLUGIN_CHANGE");
        sendBroadcast(mIntent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (topleftButton != null) {
                topleftButton.performClick();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void callBack(Message msg) {
        // Cancel showing loading.
        ((LoadingButton) appActionBut).cancel();
        ((LoadingButton) appUninstallBut).cancel();
        Bundle bundle = msg.getData();
        if (bundle != null) {
            switch (msg.what) {
                case OPERATE_SUCCESS:
                    // After uninstall only download is offered; after update the action button is
                    // hidden; after install uninstall is shown; an unknown tag hides both.
                    if(CURRENT_OPERATE_UNINSTALL.equals(bundle.getString(AppInfoActivity.CURRENT_OPERATE))){
                        appActionBut.setText(R.string.appinfo_downloadBtn);
                        appUninstallBut.setVisibility(View.GONE);
                        appActionBut.setVisibility(View.VISIBLE);
                    } else if(CURRENT_OPERATE_UPDATE.equals(bundle.getString(AppInfoActivity.CURRENT_OPERATE))) {
                        appActionBut.setText(R.string.appinfo_downloadBtn);
                        appActionBut.setVisibility(View.GONE);
                    } else if(CURRENT_OPERATE_INSTALL.equals(bundle.getString(AppInfoActivity.CURRENT_OPERATE))) {
                        appActionBut.setText(R.string.appinfo_downloadBtn);
                        appUninstallBut.setVisibility(View.VISIBLE);
                        appActionBut.setVisibility(View.GONE);
                    } else {
                        appActionBut.setText(R.string.appinfo_downloadBtn);
                        appUninstallBut.setVisibility(View.GONE);
                        appActionBut.setVisibility(View.GONE);
                    }
                    String showMsg = bundle.getString(SHOW_TXT);
                    ToastUtil.show(this, showMsg);
                    break;
                case OPERATE_FAILED:
                    String txt = bundle.getString(SHOW_TXT);
                    ToastUtil.show(this, txt);
                    break;
                case DOWN_LOAD_BACK:
                    boolean isDownSucess = bundle.getBoolean("isDownSucess");
                    if (isDownSucess) {
                        String tmpFile = bundle.getString("tmpFile");
                        String symbolicName = bundle.getString("symbolicName");
                        // The plugin directory is deleted before unzipping, so no files from an
                        // older version remain next to the new ones.
                        String pluginDir = PluginManager.getPluginDir() + File.separator + symbolicName;
                        String destDir = pluginDir + File.separator;
                        //If has old version,delete first.
                        File commonFile = new File(pluginDir);
                        if(commonFile.exists()) {
                            FileUtil.deleteFile(commonFile);
                        }
                        // Unzips into the plugin directory, then PluginUtils.replacePublicjs works
                        // on the extracted files before the plugin is reported as installed.
                        ZipUtil.unzip(tmpFile, destDir, false);
                        PluginUtils.replacePublicjs(destDir);
                        ToastUtil.show(this, getString(R.string.app_installsuccess));
                        // update download status
                        if (!appItem.getPluginList().isEmpty()) {
                            // Marks the plugin as downloaded and current, and stores its new
                            // version as the installed one so the next showDisplay compares
                            // against it.
                            appItem.getPluginList().get(0).setNativePluginDownloadFlag(true);
                            appItem.getPluginList().get(0).setNeedUpdate(false);
                            BaseSharedPreferences.setStringByName(
                                    BaseSharedPreferences.getString("familyID"), symbolicName,
                                    appItem.getPluginList().get(0).getNewVersion());
                        }
                        appUninstallBut.setVisibility(View.VISIBLE);
                        appActionBut.setVisibility(View.GONE);
                        appActionBut.setText(R.string.appinfo_downloadBtn);
                        ((LoadingButton) appActionBut).cancel();
                        //refresh plugin list
                        PluginManager.getInstance().refreshPluginList();
                        Intent mIntent = new Intent();
                        mIntent.setAction("android.intent.action.PLUGIN_CHANGE");
                        sendBroadcast(mIntent);
                    } else {
                        ToastUtil.show(this,getString(R.string.appinfo_handlefail));
                        ((LoadingButton) appActionBut).cancel();
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
