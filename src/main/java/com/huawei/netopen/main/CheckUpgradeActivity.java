/*
 * Checks for app and component upgrades when the screen opens, then sends the user on to the main
 * screen or to a logout. onCreate builds a BaseHandler with this activity as its callback and
 * gives it to UpgradeUtils, so each query result comes back as a Message to callBack. callBack
 * then starts the next query, hands off to an UpgradeUtils dialog, or ends in jumpMainActivity.
 * isChangeFamily is set from the launching intent and read later, and queryAppTimes counts timeout
 * retries across messages.
 */
package com.huawei.netopen.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.UpgradeModel;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.FamilyManager;
import com.huawei.netopen.common.util.JsonUtil;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.UpgradeUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.interfaces.storage.impl.CloudServiceImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives the post-login upgrade check through handler messages and leaves either to the main
 * screen or through UpgradeUtils.logout. The UpgradeUtils codes handled are APP_IS_NEWLY (query
 * upgrade), APP_NEED_UPDATE (app version result), APP_CHECK_RETRY (query app again),
 * CHECK_UPGRADE_TYPE and CHECK_UPGRADE_FAILED (upgrade model) and APP_CHECK_TIMEOUT (retry app
 * query).
 */
public class CheckUpgradeActivity extends UIActivity implements BaseHandler.BaseHandlerCallBack {
    private static final String TAG = CheckUpgradeActivity.class.getName();
    
    /**
     * True only when the launching intent asks for a family switch; it is passed to
     * showUpgradeDetail and makes jumpMainActivity refresh the family cache and broadcast
     * retry_p2p.
     */
    private boolean isChangeFamily = false;

    private TextView upradeNotice;

    private Intent intent;

    private BaseHandler<BaseHandler.BaseHandlerCallBack> handler;

    /**
     * Counts delayed app-query retries since the last reset; it stays between 0 and
     * UpgradeUtils.APP_RETRY_MAX_TIMES.
     */
    private int queryAppTimes;

    private UpgradeUtils upgradeObj;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created before UpgradeUtils because UpgradeUtils is built around it and
        // posts every query result to it.
        handler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
        setContentView(R.layout.activity_check_upgrade);
        upgradeObj = new UpgradeUtils(handler);
        upradeNotice = (TextView) findViewById(R.id.checking_upgrade);
        // initData issues the first query; with no intent no query starts, and this activity never
        // moves on.
        initData();
        // 获取cloud信息
        CloudServiceImpl cloudServiceImpl = new CloudServiceImpl();
        cloudServiceImpl.cashCloudData(this);
    }

    private void initData() {
        intent = getIntent();
        if (intent == null) {
            Logger.debug(TAG, "intent is null");
        } else {
            // The extra is read under the exact key "isSwtichFamily"; a sender using any other key
            // leaves isChangeFamily false.
            boolean isSwitchFamily = intent.getBooleanExtra("isSwtichFamily", false);
            // 场景1**切换家庭-----判断是否升级
            if (isSwitchFamily) {
                isChangeFamily = true;
                Logger.debug(TAG, "Is switch family scenes.");
            }
            upgradeObj.queryAppUpdate();
        }
    }

    /**
     * 显示提示信息，确认后跳转
     */
    private void showAdviceInfo(String message){
        // When the activity is already finishing, no dialog is built and the flow goes straight to
        // adjugeJump.
        if (isFinishing()) {
            Logger.debug(TAG, "Show abnormal info failed, the activity is allready finished.");
            adjugeJump();
        } else {
            AppBasicDialog.Builder builder = new AppBasicDialog.Builder(CheckUpgradeActivity.this, Boolean.valueOf(false));
            builder.setMessage(message);
            builder.setTitle(R.string.confirm_goback_login);
            builder.setPositiveButton(R.string.dialog_known, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                    adjugeJump();
                }
            });
            Dialog adviceDialog = builder.create();
            // With cancel and outside touch both disabled, the positive button is the only way
            // out, and it always leads to adjugeJump.
            adviceDialog.setCancelable(false);
            adviceDialog.setCanceledOnTouchOutside(false);
            adviceDialog.show();
        }
    
    }

    /**
     *  判断跳转到  ONT登录界面       wifi模式登录界面
     */
    private void adjugeJump(){
        //        跳转到主界面
        upradeNotice.setText(R.string.upgrade_success_loading_main);
        // 升级成功后回到首页,判断当前连接方式，如果是ONT直连方式，退到ONT登录界面
        if (NetworkUtils.getNetworkState(getApplicationContext()) != 0) {
            Logger.debug(TAG, "Network error, to main activity.");
            Util.gotoMainActivity(this);
            finish();
        } else {
            UpgradeUtils.logout(this);
        }
    }

    @Override
    public void callBack(final Message msg) {
        // Empty defaults; only the APP_NEED_UPDATE branch fills and uses them.
        String updateContent = "";
        String newVerName = "";
        String response;
        JSONObject jsonObj;
        switch (msg.what) {
        // 查询升级
        case UpgradeUtils.APP_IS_NEWLY:
            upgradeObj.queryUpgrade();
            break;
        // 请求app最新版本
        case UpgradeUtils.APP_NEED_UPDATE:
            // A null, empty or unparseable response falls back to APP_IS_NEWLY, so the upgrade query
            // still runs.
            upradeNotice.setText(R.string.upgrade_success_loading_main);
            if (msg.obj == null){
                Logger.debug(TAG, "Query app failed. Goto main activity.");
                handler.sendEmptyMessage(UpgradeUtils.APP_IS_NEWLY);
            } else {
                response = (String) msg.obj;
                if (!StringUtils.isEmpty(response)) {
                    try {
                        jsonObj = new JSONObject(response);
                        newVerName = JsonUtil.getParameter(jsonObj, "verName");
                        updateContent = JsonUtil.getParameter(jsonObj, "updateContent");
                        // On success the dialog from showAPPUpgrade takes over, and this branch
                        // posts no further message.
                        UpgradeUtils.showAPPUpgrade(CheckUpgradeActivity.this, newVerName, updateContent);
                    } catch (JSONException e) {
                        Logger.error(TAG, "Query app failed.", e);
                        handler.sendEmptyMessage(UpgradeUtils.APP_IS_NEWLY);
                    }
                } else {
                    Logger.debug(TAG, "Query app response is null.");
                    handler.sendEmptyMessage(UpgradeUtils.APP_IS_NEWLY);
                }
            }
            break;
        // 再尝试检查app版本
        case UpgradeUtils.APP_CHECK_RETRY:
            upgradeObj.queryAppUpdate();
            break;
        // 版本升级
        case UpgradeUtils.CHECK_UPGRADE_TYPE:
        case UpgradeUtils.CHECK_UPGRADE_FAILED:
            // The type result and the failure share one path: an UpgradeModel with a nonzero
            // update size shows the details, while a zero size, a null obj or any other object
            // type goes straight to the main screen.
            if (msg.obj != null && msg.obj instanceof UpgradeModel) {
                UpgradeModel model = (UpgradeModel) msg.obj;

                if (model != null && model.getUpdateSize() != 0) {
                    upgradeObj.showUpgradeDetail(isChangeFamily, CheckUpgradeActivity.this, model);
                } else {
                    Logger.debug(TAG, "No need upgrade");
                    upradeNotice.setText(R.string.upgrade_success_loading_main);
                    jumpMainActivity();
                }
            } else {
                Logger.debug(TAG, "obj is null or not a upgrade model object");
                jumpMainActivity();
            }
            break;
        case UpgradeUtils.APP_CHECK_TIMEOUT:
            // Retries the app query up to three times, with the delay growing each time: 200, 400
            // and 600 ms. After that the counter is reset so a later round starts again at 200 ms,
            // and the flow moves on to APP_IS_NEWLY.
            if (queryAppTimes < UpgradeUtils.APP_RETRY_MAX_TIMES) {
                queryAppTimes++;
                handler.sendEmptyMessageDelayed(UpgradeUtils.APP_CHECK_RETRY, queryAppTimes * 200L);
            } else {
                queryAppTimes = 0;
                handler.sendEmptyMessage(UpgradeUtils.APP_IS_NEWLY);
            }
            break;
        default:
            break;
        }
    }

    private void jumpMainActivity() {
        // Only after a family switch: reload the cache for the stored familyID and broadcast
        // retry_p2p before leaving.
        if (isChangeFamily) {
            FamilyManager.refreshFamilyCache(BaseSharedPreferences.getString("familyID"));
            //广播重试连接P2P
            Intent intentRetryP2P = new Intent("retry_p2p");
            BaseApplication.getInstance().sendBroadcast(intentRetryP2P);
        }
        Util.gotoMainActivity(CheckUpgradeActivity.this);
        // Finishing here means back from the main screen does not return to this check.
        finish();
    }
    

}
