/*
 * Runs the startup upgrade screen: it steps one UpgradeModel through four upgrades in order (ONT
 * version, ONT plugin, phone plugins, market plugins) and then hands off to the main activity.
 * Each step is started by sending the model to UpgradeVersionService. The service's broadcasts
 * reach UpdateReceiver, which passes them to the deal methods; these update the model flags and
 * the views, and once all four flags are false the screen moves to main. On the initialization
 * path, ONT plugins are first uninstalled over REST, and UpgradeUtils then re-queries and posts
 * its result to callBack, which feeds judgeUpgrade. A failed step stores its code in
 * curUpgradeType, and the retry and skip controls repeat or bypass that step.
 */
package com.huawei.netopen.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.activity.UIActivity;
import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.AppItem;
import com.huawei.netopen.common.entity.UpgradeModel;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.plugin.PluginManager;
import com.huawei.netopen.common.service.UpgradeVersionService;
import com.huawei.netopen.common.utils.FamilyManager;
import com.huawei.netopen.common.utils.RestUtil;
import com.huawei.netopen.common.utils.RestUtil.OntUpdateParam;
import com.huawei.netopen.common.utils.SmartHomeCacheUtil;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.UpgradeUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.morefind.systemsetting.FeedBackActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.smarthome.interfaces.storage.impl.CloudServiceImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BaseHandlerCallBack so UpgradeUtils query results arrive in callBack, and
 * OnClickListener for the retry, skip, feedback and back controls.
 */
public class StartupProgressActivity extends UIActivity
        implements BaseHandler.BaseHandlerCallBack, View.OnClickListener {
    private static final String TAG = StartupProgressActivity.class.getName();

    /**
     * Progress range of the bar; step counts are scaled onto 0..100 before display.
     */
    private static final int PROGRESS_BAR_MAX_PROCESS = 100;

    /**
     * Step codes 97 and 98 lie outside the service types 1 to 4, so they can share curUpgradeType
     * with them.
     */
    private static final int UPDATE_TYPE_QUERY = 97;

    /**
     * Step code for a failed uninstall of old ONT plugins on the initialization path; retry
     * repeats the uninstall and the skip button is hidden for it.
     */
    private static final int UNINSTALL_ONT_PLUGINS = 98;

    /**
     * Timeout in milliseconds (60 s) handed to the retry policy of the uninstall request.
     */
    private static final int RESET_GATEWAY_TIMEOUT = 60 * 1000;

    /**
     * Shared by the UI thread and the background progress loop; clearing it ends the loop at its
     * next check and makes any tick already posted reset the bar to 0 instead of advancing it.
     */
    private boolean isAutoRunProgressBar = true;

    /**
     * Created and registered in onCreate, unregistered in onDestroy; receives the upgrade
     * service's progress broadcasts.
     */
    private UpdateReceiver receiver;

    private ImageView topLeftBack;

    private ImageView upgradeImgRouter; // router image

    private ImageView upgradeImgCircle; // circle image

    private ImageView warnninImg; // Attention image

    private TextView upgradeTips; // tips

    private TextView feedbackBtn; // feedback button

    private ProgressBar upgradeBar; // progress bar

    private TextView upgradeNotice;// Upgrade progress notice

    private TextView bottomTips; // bottom tips

    private TextView topTitle; // centre title

    private TextView skipBtn;

    private Button retryBtn;

    /**
     * Set only when a step fails, then read by showFailedView, retryCurrentStep and
     * skipCurrentStep to decide which step to show, repeat or bypass.
     */
    private int curUpgradeType;

    private BaseHandler<BaseHandler.BaseHandlerCallBack> handler;

    /**
     * Pending work: flags for the four upgrade steps plus plugin lists and sizes. Filled from the
     * intent or from query messages and changed as steps succeed, fail or are skipped; the step
     * handlers expect it to be set.
     */
    private UpgradeModel model;

    /**
     * True on the initialization path; switches the notices to the initialization texts.
     */
    private boolean isInitOnt;

    /**
     * True when launched after a family switch; decides whether leaving restores or refreshes
     * family state.
     */
    private boolean isChangeFamily;

    private RotateAnimation rotate;

    /**
     * Created on the first re-query and reused afterwards, so its retry settings are applied once.
     */
    private UpgradeUtils upgradeObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before any query, since UpgradeUtils posts its results to it.
        handler = new BaseHandler<>(this);
        setContentView(R.layout.activity_startup_progress);
        // receiver is null on a new instance, so registration happens here; it comes before
        // initData, which may already start the service whose broadcasts it listens for.
        if (receiver == null) {
            registUpdateReceiver();
        }
        // Views are bound before initData, which sets texts and starts animations on them.
        initView();
        initData();
    }

    private void initView() {

        topTitle = (TextView) findViewById(R.id.topdefault_centertitle);
        topTitle.setText(R.string.upgrade_title);
        topLeftBack = (ImageView) findViewById(R.id.topdefault_leftbutton);
        // The back control stays hidden until a failure; showFailedView reveals it and
        // resetUpgradeUI hides it again.
        topLeftBack.setVisibility(View.GONE);
        topLeftBack.setOnClickListener(this);

        upgradeImgRouter = (ImageView) findViewById(R.id.upgrade_img_router);
        upgradeImgCircle = (ImageView) findViewById(R.id.upgrade_img_circle);
        warnninImg = (ImageView) findViewById(R.id.warnning_img);

        upgradeNotice = (TextView) findViewById(R.id.upgrade_state_notice);

        upgradeBar = (ProgressBar) findViewById(R.id.upgrade_progressbar);
        upgradeBar.setMax(PROGRESS_BAR_MAX_PROCESS);
        upgradeTips = (TextView) findViewById(R.id.upgrade_notice);

        retryBtn = (Button) findViewById(R.id.upgrade_retry);
        retryBtn.setOnClickListener(this);

        skipBtn = (TextView) findViewById(R.id.skip_btn);
        skipBtn.setOnClickListener(this);

        feedbackBtn = (TextView) findViewById(R.id.feedback_btn);
        feedbackBtn.setOnClickListener(this);

        bottomTips = (TextView) findViewById(R.id.upgrade_bottom_tips);
    }

    private void initData() {
        // The cast requires R.anim.clockwise to be a single rotate animation; the linear
        // interpolator and near-endless repeat keep the circle turning at constant speed until it
        // is cancelled.
        rotate = (RotateAnimation) AnimationUtils
                .loadAnimation(getApplicationContext(), R.anim.clockwise);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        rotate.setInterpolator(linearInterpolator);
        rotate.setRepeatCount(Integer.MAX_VALUE);

        Intent intent = getIntent();
        // Without an intent nothing is started and the screen stays as first laid out.
        if (null == intent) {
            Logger.debug(TAG, "intent is null");
        } else {
            if (intent.getBooleanExtra("isSwtichFamily", false)) {
                setSwitchFamilyTag(true);
                Logger.debug(TAG, "Is switch family scenes.");
            }

            // Initialization path: old ONT plugins are uninstalled first, and the upgrade query
            // follows only if that succeeds.
            if (intent.getBooleanExtra("initialization", false)) {
                setInitOnt(true);
                topTitle.setText(R.string.initial_router_title);
                upgradeTips.setText(R.string.initial_plugin_notice);
                upgradeImgRouter.setImageResource(R.drawable.upgrade_initial);
                upgradeImgCircle.setVisibility(View.VISIBLE);
                upgradeImgCircle.startAnimation(rotate);
                uninstallONTPlugin();
            } else {
                // Without this extra the model stays null, and judgeUpgrade goes straight to the
                // main activity.
                if (intent.hasExtra("UpgradeModel")) {
                    model = intent.getParcelableExtra("UpgradeModel");
                }
                judgeUpgrade();
            }
        }
    }

    /**
     * Narrows the model to the plugins that failed, so a retry reinstalls only those. Phone
     * failures are matched against the model's phone list; any other type treats failList as
     * market AppItems. An empty result clears that step's flag, so the step no longer counts as
     * pending.
     */
    private void doRetryPhonePlugins(List<?> failList, int type) {
        List<HashMap<String, String>> retryList = new ArrayList<HashMap<String, String>>();
        if (OntUpdateParam.UPDATE_TYPE_PHONE_PLUGIN == type) {
            // The retry list is built before the model's list is cleared, because matching reads
            // the original entries; clearing first would match nothing.
            retryList
                    .addAll(retryPhonePluginList(failList, model.getPhonePluginList()));
            if (!retryList.isEmpty()) {
                model.getPhonePluginList().clear();
                model.setPhonePluginList(retryList);
                model.setPhoneUpdate(true);
            } else {
                model.setPhoneUpdate(false);
            }
        } else {
            List<AppItem> retryItenList = new ArrayList<AppItem>();
            retryItenList.addAll(retryMarketPluginList(failList));
            if (!retryItenList.isEmpty()) {
                model.getMarketPluginList().clear();
                model.setMarketPluginList(retryItenList);
                model.setMarketPluginUpdate(true);
            } else {
                model.setMarketPluginUpdate(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the background progress loop at its next check.
        setProgressBar(false);
        if (null != receiver) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed here; onKeyDown handles the key itself.
        Logger.debug(TAG, "This activity can NOT onBackPressed");
    }

    /**
     * Returns the original phone-plugin entries whose symbolicName appears in failList, in
     * failList order, taking the first match per failure. Non-map entries are skipped and
     * unmatched names are dropped. The force flag is reset first and set again if any matched
     * entry has Type "core", which hides skip on failure. Example: failures [a, x] against
     * originals [a(core), b] give [a] with force upgrade true.
     */
    private List<HashMap<String, String>> retryPhonePluginList(List<?> failList,
                                                               List<HashMap<String, String>> originalList) {
        List<HashMap<String, String>> retryList = new ArrayList<HashMap<String, String>>();
        model.setPhoneForceUpgrade(false);
        for (Object object : failList) {
            if (object instanceof HashMap) {
                String symbolicName = String
                        .valueOf(((HashMap<?, ?>) object).get("symbolicName"));
                for (HashMap<String, String> original : originalList) {
                    if (original.get("symbolicName").equals(symbolicName)) {

                        if ("core".equals(original.get("Type"))) {
                            model.setPhoneForceUpgrade(true);
                        }
                        retryList.add(original);
                        break;
                    }
                }
            }
        }

        Logger.error(TAG, "Phone retry size=" + retryList.size());
        return retryList;
    }

    /**
     * Keeps only AppItem entries and uses them as they are, with no match against the model's
     * market list.
     */
    private List<AppItem> retryMarketPluginList(List<?> failList) {
        List<AppItem> retryList = new ArrayList<AppItem>();
        for (Object object : failList) {
            if (object instanceof AppItem) {
                retryList.add((AppItem) object);
            }
        }
        Logger.debug(TAG, "market retry size=" + retryList.size());
        return retryList;
    }

    /**
     * Resets the bar to 0, sets the notice and animation for the step, then starts
     * UpgradeVersionService with the current model. The ONT version and ONT plugin steps let the
     * bar auto-run; the phone and order steps stop it, and dealPhonePluginProcess sets progress
     * from counts. Any other type only restarts the service.
     */
    private void startUpdateService(int type) {
        upgradeBar.setVisibility(View.VISIBLE);
        upgradeBar.setProgress(0);
        Intent intent = new Intent(this, UpgradeVersionService.class);
        Bundle bundle = new Bundle();
        switch (type) {
            case OntUpdateParam.UPDATE_TYPE_ONT_VERSION:
                setProgressBar(true);
                startProBarThread();
                upgradeImgRouter.setImageResource(R.drawable.upgrade_router);
                if (isInitOntType()) {
                    upgradeNotice.setText(R.string.initial_smartrouter_notice);
                } else {
                    upgradeNotice.setText(R.string.upgrading_smart_router);
                }
                // A shake of 5000 ms per repeat, repeated Integer.MAX_VALUE times, so it lasts
                // until cancelRouterAnimation.
                upgradeImgRouter.startAnimation(shakeAnimation(Integer.MAX_VALUE, 5000));
                break;
            case OntUpdateParam.UPDATE_TYPE_ONT_PLUGIN:
                setProgressBar(true);
                startProBarThread();
                upgradeImgRouter.setImageResource(R.drawable.upgrade_initial);
                upgradeImgCircle.setVisibility(View.VISIBLE);
                if (isInitOntType()) {
                    upgradeNotice.setText(R.string.initial_ontplugin_text);
                } else {
                    upgradeNotice.setText(getString(R.string.checking_ont_plugin_platform));
                }
                upgradeImgCircle.startAnimation(rotate);
                break;
            case OntUpdateParam.UPDATE_TYPE_PHONE_PLUGIN:
            case OntUpdateParam.UPDATE_TYPE_ORDER_PLUGIN:
                setProgressBar(false);
                upgradeImgRouter.setImageResource(R.drawable.upgrade_initial);
                upgradeImgCircle.setVisibility(View.VISIBLE);
                if (isInitOntType()) {
                    upgradeNotice.setText(R.string.initial_app_notice);
                } else {
                    // Example: with 6 plugins in total the notice ends in "(0/6)".
                    upgradeNotice.setText(getString(R.string.upgrading_phone_plugin)
                            + "(0/" + model.getTotalPluginSize() + ")");
                }
                upgradeImgCircle.startAnimation(rotate);
                break;
            default:
                break;
        }
        bundle.putParcelable("UpgradeModel", model);
        intent.putExtras(bundle);
        // The explicit intent also carries the action; stopUpgradeService finds the service by
        // this action together with the package.
        intent.setAction("com.huawei.netopen.common.service.UPGRADEVERSIONSERVICE");
        startService(intent);
    }

    /**
     * An existing receiver is unregistered before being registered again, so calling this twice
     * does not leave one instance registered twice.
     */
    private void registUpdateReceiver() {
        if (null != receiver) {
            unregisterReceiver(receiver);
        } else {
            receiver = new UpdateReceiver();
        }

        IntentFilter receiverFilter = new IntentFilter();
        receiverFilter.addAction("ont.version.plugin.upgrade.complete");
        // From API 33 the receiver is registered as not exported, so it gets broadcasts only from
        // this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, receiverFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, receiverFilter);
        }
    }

    private void setProgressBar(boolean isRefresh) {
        isAutoRunProgressBar = isRefresh;
    }

    private boolean isAutoRunBar() {
        return isAutoRunProgressBar;
    }

    /**
     * Shared exit to main for finished, skipped or empty upgrades. It caches cloud data, turns the
     * screen into the loading view and refreshes the plugin list, then jumps at once.
     */
    private void waitJumpMainActivity() {
        CloudServiceImpl cloudServiceImpl = new CloudServiceImpl();
        cloudServiceImpl.cashCloudData(this);
        resetUpgradeUI();
        upgradeImgCircle.setImageResource(R.drawable.loading_data);
        upgradeImgRouter.setVisibility(View.GONE);
        upgradeNotice.setText(getString(R.string.upgrade_success_loading_main));
        upgradeBar.setVisibility(View.VISIBLE);
        upgradeTips.setVisibility(View.GONE);
        PluginManager.getInstance().refreshPluginList();
        // The rotate animation is cancelled before the frame animation starts; the cast requires
        // loading_data to be an AnimationDrawable.
        cancelCircleAnimation();
        AnimationDrawable frameAnimation = (AnimationDrawable) upgradeImgCircle
                .getDrawable();
        frameAnimation.start();
        jumpMainActivity();
    }

    private void jumpMainActivity() {
        BaseSharedPreferences.setStringByName(BaseSharedPreferences.getString("familyID"), "IsInstallMarketPlugins", "false");
        // After a family switch the old family id is no longer needed, and device, admin and
        // family caches are rebuilt for the new family.
        if (isSwitchFamily()) {
            BaseSharedPreferences.setString("oldFamilyId", "");
            SmartHomeCacheUtil.clearSmartDeviceCatche();
            FamilyManager.refreshAdminCache();
            FamilyManager.refreshFamilyCache(BaseSharedPreferences.getString("familyID"));
        }

        overridePendingTransition(R.anim.welcome_in, R.anim.welcome_out);
        // The service is stopped before main opens and this activity finishes, so the service does
        // not keep running after the upgrade screen is gone.
        stopUpgradeService();
        Util.gotoMainActivity(StartupProgressActivity.this);
        Intent intent = new Intent("retry_p2p");
        BaseApplication.getInstance().sendBroadcast(intent);
        finish();
    }

    /**
     * Stops the service by its action plus this app's package, matching the action set in
     * startUpdateService.
     */
    private void stopUpgradeService() {
        Intent version = new Intent();
        version.setAction("com.huawei.netopen.common.service.UPGRADEVERSIONSERVICE");
        version.setPackage(getPackageName());
        stopService(version);
    }

    /**
     * Starts a background loop that, while auto-run is on, posts one tick every 50 ms through the
     * handler, so the bar fills in about 5 s (100 ticks) and wraps from 100 back to 0. Each call
     * starts a new loop. Once auto-run is off, the loop sets the bar to 0 and ends.
     */
    private void startProBarThread() {

        ThreadUtils.execute(new Runnable() {

            @Override
            public void run() {
                // ProgressBar clamps progress to its max of 100, so this condition stays true and
                // the loop ends through the break.
                while (upgradeBar.getProgress() <= PROGRESS_BAR_MAX_PROCESS) {
                    if (isAutoRunBar()) {
                        if (upgradeBar.getProgress() == PROGRESS_BAR_MAX_PROCESS) {
                            upgradeBar.setProgress(0);
                        }
                        try {
                            TimeUnit.MILLISECONDS.sleep(50);
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // Auto-run may stop between posting and running; such a tick
                                    // resets the bar instead of advancing it.
                                    if (!isAutoRunBar()) {
                                        upgradeBar.setProgress(0);
                                    } else {
                                        upgradeBar.setProgress(upgradeBar
                                                .getProgress() + 1);
                                    }
                                }
                            });
                        } catch (InterruptedException e) {
                            Logger.debug(TAG, "", e);
                        }
                    } else {
                        upgradeBar.setProgress(0);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Fills the bar, stops auto-run and shows the failure controls. Skip is shown for the query
     * and ONT-version steps, for the ONT-plugin and phone/order steps only when no forced upgrade
     * is set, and is hidden for the uninstall step. curUpgradeType must be set before the call,
     * and the plugin cases read model.
     */
    private void showFailedView(String datail) {
        upgradeBar.setProgress(upgradeBar.getMax());
        setProgressBar(false);
        topLeftBack.setVisibility(View.VISIBLE);
        upgradeNotice.setText(datail);
        warnninImg.setVisibility(View.VISIBLE);
        retryBtn.setVisibility(View.VISIBLE);
        feedbackBtn.setVisibility(View.VISIBLE);
        bottomTips.setVisibility(View.VISIBLE);
        switch (curUpgradeType) {
            case UPDATE_TYPE_QUERY:
            case OntUpdateParam.UPDATE_TYPE_ONT_VERSION:
                skipBtn.setVisibility(View.VISIBLE);
                cancelRouterAnimation();
                break;
            case OntUpdateParam.UPDATE_TYPE_ONT_PLUGIN:
                if (!model.isOntForceUpgrade()) {
                    skipBtn.setVisibility(View.VISIBLE);
                }
                cancelCircleAnimation();
                break;
            case OntUpdateParam.UPDATE_TYPE_PHONE_PLUGIN:
            case OntUpdateParam.UPDATE_TYPE_ORDER_PLUGIN:
                if (!model.isPhoneForceUpgrade()) {
                    skipBtn.setVisibility(View.VISIBLE);
                }
                cancelCircleAnimation();
                break;
            case UNINSTALL_ONT_PLUGINS: // initialization : uninstall old plugins
                skipBtn.setVisibility(View.GONE);
                cancelRouterAnimation();
                cancelCircleAnimation();
                break;
            default:
                break;
        }
    }

    /**
     * Hides the controls that showFailedView reveals, before a retry, a skip or the final jump.
     */
    private void resetUpgradeUI() {
        topLeftBack.setVisibility(View.GONE);
        warnninImg.setVisibility(View.GONE);
        retryBtn.setVisibility(View.GONE);
        feedbackBtn.setVisibility(View.GONE);
        bottomTips.setVisibility(View.GONE);
        skipBtn.setVisibility(View.GONE);
    }

    /**
     * Starts the first pending step in the fixed order ONT version, ONT plugin, phone plugins,
     * market plugins. A null model, an update size of 0 or no pending flag goes to main.
     * curUpgradeType is not set here; it changes only on failure.
     */
    private void judgeUpgrade() {
        if (null != model && 0 != model.getUpdateSize()) {
            if (model.isOntVerUpdate()) {
                startUpdateService(OntUpdateParam.UPDATE_TYPE_ONT_VERSION);
            } else if (model.isOntPluginUpdate()) {
                startUpdateService(OntUpdateParam.UPDATE_TYPE_ONT_PLUGIN);
            } else if (model.isPhoneUpdate()) {
                startUpdateService(OntUpdateParam.UPDATE_TYPE_PHONE_PLUGIN);
            } else if (model.isMarketPluginUpdate()) {
                startUpdateService(OntUpdateParam.UPDATE_TYPE_ORDER_PLUGIN);
            } else {
                Logger.debug(TAG, "No need update. Go main activity.");
                waitJumpMainActivity();
            }
        } else {
            Logger.debug(TAG, "Model is null or empty. Go main activity.");
            waitJumpMainActivity();
        }
    }

    private boolean isInitOntType() {
        return isInitOnt;
    }

    private void setInitOnt(boolean isInitOnt) {
        this.isInitOnt = isInitOnt;
    }

    /**
     * Results come back as messages on handler and are handled in callBack; the retry settings are
     * applied only when the object is first created.
     */
    private void reQueryUpgrade() {
        if (null == upgradeObj) {
            upgradeObj = new UpgradeUtils(handler);
            upgradeObj.setRetry(true);
            upgradeObj.setRetryTime(10);
            upgradeObj.setSendMsg(true);
        }
        upgradeObj.queryUpgrade();
    }

    private void setSwitchFamilyTag(boolean isChange) {
        isChangeFamily = isChange;
    }

    private boolean isSwitchFamily() {
        return isChangeFamily;
    }

    /**
     * Restores the family that was active before the switch: oldFamilyId becomes familyID again,
     * its cache is refreshed, both switch markers are emptied and main is opened.
     */
    private void backOldFamily() {
        String familyId = BaseSharedPreferences.getString("oldFamilyId");
        BaseSharedPreferences.setString("familyID", familyId);
        FamilyManager.refreshFamilyCache(familyId);
        BaseSharedPreferences.setString("oldFamilyId", "");
        BaseSharedPreferences.setString("new_switch_account_id", "");
        overridePendingTransition(R.anim.welcome_in, R.anim.welcome_out);
        Util.gotoMainActivity(StartupProgressActivity.this);
    }

    /**
     * Initialization step: starts the auto-run bar and asks the server to uninstall the ONT
     * plugins for the stored client, family and MAC. Error code "0" leads to a fresh upgrade
     * query; any other code or a request error records UNINSTALL_ONT_PLUGINS and shows the failure
     * view, whose retry calls this again.
     */
    private void uninstallONTPlugin() {
        upgradeNotice.setText(R.string.initial_router_text);
        setProgressBar(true);
        startProBarThread();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("clientId", BaseSharedPreferences.getString("clientId"));
            jsonObj.put("token", BaseSharedPreferences.getString("token"));
            jsonObj.put("familyID", BaseSharedPreferences.getString("familyID"));
            jsonObj.put("MAC", BaseSharedPreferences.getString("mac"));
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }

        // The retry policy gets the 60 000 ms timeout and 0 as its second argument.
        HttpProxy.getInstance().get(null, TAG, "rest/uninstallONTPlugin?",
                jsonObj, new IHWHttp.MyRetryPolicy(RESET_GATEWAY_TIMEOUT, 0),
                new IHWHttp.HttpResponse<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String errCode = RestUtil.getErrorCode(response);
                        if ("0".equals(errCode)) {
                            Logger.debug(TAG, "uninstallONTPlugin is success.");
                            reQueryUpgrade();
                        } else {
                            Logger.debug(TAG, "uninstallONTPlugin=" + errCode);
                            curUpgradeType = UNINSTALL_ONT_PLUGINS;
                            showFailedView(getString(R.string.uninstall_old_plugin_failed));
                        }
                    }

                    @Override
                    public void onErrorResponse(Exception ex) {
                        curUpgradeType = UNINSTALL_ONT_PLUGINS;
                        showFailedView(getString(R.string.uninstall_old_plugin_failed));
                        Logger.debug(TAG,
                                "uninstallONTPlugin time out.");
                    }
                });
    }

    /**
     * Bypasses the failed step and moves to the next pending one in order, or to main if none
     * remain. Only the ONT version, ONT plugin and phone skips clear their flag; the order skip
     * goes straight to main. Any other code, such as the uninstall step, does nothing.
     */
    private void skipCurrentStep() {
        switch (curUpgradeType) {
            case OntUpdateParam.UPDATE_TYPE_ONT_VERSION:
                // Example: the ONT version step failed with ONT plugin and phone still pending, so
                // skip starts the ONT plugin step, and the phone step follows its success.
                model.setOntVerUpdate(false);
                if (model.isOntPluginUpdate()) {
                    resetUpgradeUI();
                    setProgressBar(true);
                    startProBarThread();
                    upgradeImgRouter.setImageResource(R.drawable.upgrade_initial);
                    startUpdateService(OntUpdateParam.UPDATE_TYPE_ONT_PLUGIN);
                } else if (model.isPhoneUpdate()) {
                    skipToUpdatePlugin(OntUpdateParam.UPDATE_TYPE_PHONE_PLUGIN);
                } else if (model.isMarketPluginUpdate()) {
                    skipToUpdatePlugin(OntUpdateParam.UPDATE_TYPE_ORDER_PLUGIN);
                } else {
                    setProgressBar(true);
                    startProBarThread();
                    waitJumpMainActivity();
                }
                break;
            case OntUpdateParam.UPDATE_TYPE_ONT_PLUGIN:
                model.setOntPluginUpdate(false);
                if (model.isPhoneUpdate()) {
                    skipToUpdatePlugin(OntUpdateParam.UPDATE_TYPE_PHONE_PLUGIN);
                } else if (model.isMarketPluginUpdate()) {
                    skipToUpdatePlugin(OntUpdateParam.UPDATE_TYPE_ORDER_PLUGIN);
                } else {
                    waitJumpMainActivity();
                }
                break;
            case OntUpdateParam.UPDATE_TYPE_PHONE_PLUGIN:
                model.setPhoneUpdate(false);
                model.getPhonePluginList().clear();
                waitJumpMainActivity();
                break;
            case OntUpdateParam.UPDATE_TYPE_ORDER_PLUGIN:
                waitJumpMainActivity();
                break;
            // After a failed query the ONT steps are not attempted; only phone or market plugins
            // can still run.
            case UPDATE_TYPE_QUERY:
                if (null == model || 0 == model.getUpdateSize()) {
                    waitJumpMainActivity();
                } else {
                    if (model.isPhoneUpdate()) {
                        skipToUpdatePlugin(OntUpdateParam.UPDATE_TYPE_PHONE_PLUGIN);
                    } else if (model.isMarketPluginUpdate()) {
                        skipToUpdatePlugin(OntUpdateParam.UPDATE_TYPE_ORDER_PLUGIN);
                    } else {
                        waitJumpMainActivity();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uninstall and query failures repeat their request. Any other step restarts the service with
     * the model, which after a partial plugin failure holds only the failed plugins.
     */
    private void retryCurrentStep() {
        resetUpgradeUI();
        if (UNINSTALL_ONT_PLUGINS == curUpgradeType) {
            uninstallONTPlugin();
        } else if (UPDATE_TYPE_QUERY == curUpgradeType) {
            upgradeNotice.setText(R.string.initial_router_text);
            topTitle.setText(R.string.initial_router_title);
            upgradeTips.setText(R.string.initial_plugin_notice);
            upgradeImgRouter.setImageResource(R.drawable.upgrade_initial);
            upgradeImgCircle.setVisibility(View.VISIBLE);
            upgradeImgCircle.startAnimation(rotate);
            setProgressBar(true);
            startProBarThread();
            reQueryUpgrade();
        } else {
            startUpdateService(curUpgradeType);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upgrade_retry:
                retryCurrentStep();
                break;
            case R.id.skip_btn:
                skipCurrentStep();
                break;
            case R.id.feedback_btn:
                Intent intent = new Intent(
                        StartupProgressActivity.this, FeedBackActivity.class);
                startActivity(intent);
                break;
            case R.id.topdefault_leftbutton:
                leftButtonCallBack();
                break;
            default:
                break;
        }
    }

    @Override
    public void callBack(Message msg) {
        // CHECK_UPGRADE_TYPE carries the query result. CHECK_UPGRADE_OFFLINE and
        // CHECK_UPGRADE_NO_READY are query failures, which become the retryable UPDATE_TYPE_QUERY step.
        switch (msg.what) {
            // A missing or wrong object goes to main directly, without the cache, preference and
            // service steps of waitJumpMainActivity.
            case UpgradeUtils.CHECK_UPGRADE_TYPE:
                if (null == msg.obj || !(msg.obj instanceof UpgradeModel)) {
                    Logger.debug(TAG, "obj is null or not a upgrade model, to main activity.");
                    Util.gotoMainActivity(StartupProgressActivity.this);
                } else {
                    model = (UpgradeModel) msg.obj;
                    if (null == model || 0 == model.getUpdateSize()) {
                        Logger.debug(TAG, "model is null. go to main activity.");
                        Util.gotoMainActivity(StartupProgressActivity.this);
                    } else {
                        judgeUpgrade();
                    }
                }
                break;
            case UpgradeUtils.CHECK_UPGRADE_OFFLINE:
                // The cast leaves model null if no object was sent; a later skip then treats the
                // query as empty and goes to main.
                model = (UpgradeModel) msg.obj;
                curUpgradeType = UPDATE_TYPE_QUERY;
                showFailedView(getString(R.string.error_020));
                // The query case in showFailedView stops only the router animation, so the turning
                // circle is stopped here.
                cancelCircleAnimation();
                break;
            case UpgradeUtils.CHECK_UPGRADE_NO_READY:
                model = (UpgradeModel) msg.obj;
                curUpgradeType = UPDATE_TYPE_QUERY;
                showFailedView(getString(R.string.ont_is_not_ready));
                cancelCircleAnimation();
                break;
            default:
                break;
        }
    }

    /**
     * Moves the view along a sine between 20 px up and 20 px down; CycleInterpolator(5) gives five
     * swings per duration, so 5000 ms means one swing per second.
     */
    private Animation shakeAnimation(int counts, int duration) {
        Animation translateAnimation = new TranslateAnimation(0, 0, 0, 20);
        Interpolator interpolator = new CycleInterpolator(5);
        translateAnimation.setInterpolator(interpolator);
        translateAnimation.setDuration(duration);
        translateAnimation.setRepeatCount(counts);
        return translateAnimation;
    }

    private void cancelCircleAnimation() {
        if (null != upgradeImgCircle.getAnimation()) {
            upgradeImgCircle.getAnimation().cancel();
        }
    }

    private void cancelRouterAnimation() {
        if (null != upgradeImgRouter.getAnimation()) {
            upgradeImgRouter.getAnimation().cancel();
        }
    }

    /**
     * Enters a phone or market step from a skip: hides the failure controls, sets the ONT plugin
     * count to 0 and restores the plugin image before starting the service.
     */
    private void skipToUpdatePlugin(int type) {
        resetUpgradeUI();
        model.setOntPluginSize(0);
        upgradeImgRouter.setImageResource(R.drawable.upgrade_initial);
        startUpdateService(type);
    }

    /**
     * Passes each service broadcast to the handler for its type extra. After any broadcast with
     * extras, if all four step flags are false the upgrade is complete and the screen moves to
     * main; this check reads model, so model must be set.
     */
    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (null == bundle) {
                Logger.debug(TAG, "Update receiver bundle is null.");
            } else {
                // A missing type reads as 0, matches no case, and only the flag check below runs.
                int updateType = bundle.getInt("type");
                switch (updateType) {
                    case OntUpdateParam.UPDATE_TYPE_ONT_VERSION:
                        int state = bundle.getInt("state");
                        dealONTVersionProcess(state);
                        break;
                    case OntUpdateParam.UPDATE_TYPE_ONT_PLUGIN:
                        dealONTPluginProcess(bundle);
                        break;
                    case OntUpdateParam.UPDATE_TYPE_PHONE_PLUGIN:
                    case OntUpdateParam.UPDATE_TYPE_ORDER_PLUGIN:
                        dealPhonePluginProcess(bundle);
                        break;
                    default:
                        break;
                }

                if (!model.isOntVerUpdate() && !model.isOntPluginUpdate()
                        && !model.isPhoneUpdate() && !model.isMarketPluginUpdate()) {
                    Logger.debug(TAG, "Upgrade task already finished, to main activity.");
                    waitJumpMainActivity();
                }
            }
        }
    }

    /**
     * Reached only from the back control shown after a failure. Clears the family's market-install
     * marker, then returns to the previous family after a switch, or else shows the family list.
     */
    private void leftButtonCallBack() {
        BaseSharedPreferences.setStringByName(BaseSharedPreferences.getString("familyID"), "IsInstallMarketPlugins", "false");
        if (isSwitchFamily()) {
            backOldFamily();
        } else {
            UpgradeUtils.showFamilyList(this, BaseSharedPreferences.getString("familyID"), true);
        }
    }

    /**
     * On success this fills the bar, clears the step flag and stores that the ONT needs no update.
     * A pending ONT plugin step gets only its image and rotation here, with auto-run left on.
     * Otherwise auto-run stops and the phone or market step starts, or, with nothing left, the
     * receiver's flag check moves to main. All three failure states share one failure view.
     */
    private void dealONTVersionProcess(int state) {
        switch (state) {
            case OntUpdateParam.ONT_VERSION_UPGRADING:
                upgradeNotice.setText(getString(R.string.upgrading_smart_router));
                break;
            case OntUpdateParam.ONT_VERSION_UPGRADE_SUCCESS:
                upgradeNotice.setText(getString(R.string.ont_upgrad_success));
                upgradeBar.setProgress(upgradeBar.getMax());
                model.setOntVerUpdate(false);
                BaseSharedPreferences.setString("isOntNeedUpdate", "false");
                if (model.isOntPluginUpdate()) {
                    upgradeImgRouter.setImageResource(R.drawable.upgrade_initial);
                    upgradeImgCircle.setVisibility(View.VISIBLE);
                    upgradeImgCircle.startAnimation(rotate);
                } else {
                    setProgressBar(false);
                    if (model.isPhoneUpdate()) {
                        startUpdateService(OntUpdateParam.UPDATE_TYPE_PHONE_PLUGIN);
                    } else if (model.isMarketPluginUpdate()) {
                        startUpdateService(OntUpdateParam.UPDATE_TYPE_ORDER_PLUGIN);
                    }
                }
                break;

            case OntUpdateParam.ONT_VERSION_UPGRADE_FAILURE:
            case OntUpdateParam.COMMAND_FAIL_ONT_VERSION:
            case OntUpdateParam.ONT_VERSION_UPGRADE_TIMEOUT:
                curUpgradeType = OntUpdateParam.UPDATE_TYPE_ONT_VERSION;
                showFailedView(getString(R.string.ont_upgrad_failure));
                break;
            default:
                break;
        }
    }

    /**
     * Progress comes either as a mission rate or as current of all. Example: no missionRate and
     * current 3 of 8 gives (3*100)/8 = 37, and a missionRate of 120 is capped to 100. Either way
     * auto-run stops, since real progress replaces the ticks.
     */
    private void dealONTPluginProcess(Bundle bundle) {
        int state = bundle.getInt("state");
        int current = bundle.getInt("current");
        int all = bundle.getInt("all");
        int missionRate = bundle.getInt("missionRate", -1);

        // An all of 0 leaves the stored size and the bar unchanged, so the upgrading case shows
        // the notice without counts unless a size was stored earlier.
        if (OntUpdateParam.ONT_PLUGIN_UPGRADING == state && 0 != all) {
            // The size is stored before the switch so the upgrading case below can show
            // "(current/all)".
            model.setOntPluginSize(all);
            if (-1 < missionRate) {
                setProgressBar(false);
                upgradeBar.setProgress(missionRate > PROGRESS_BAR_MAX_PROCESS ? PROGRESS_BAR_MAX_PROCESS : missionRate);
            } else if (0 != current) {
                setProgressBar(false);
                upgradeBar.setProgress((current * PROGRESS_BAR_MAX_PROCESS) / all);
            }
        }

        switch (state) {
            // Success clears the ONT plugin flag and starts the next pending plugin step; with
            // none left, the receiver's flag check moves to main.
            case OntUpdateParam.ONT_PLUGIN_UPGRADE_SUCCESS:
                model.setOntPluginUpdate(false);
                if (model.isPhoneUpdate()) {
                    startUpdateService(OntUpdateParam.UPDATE_TYPE_PHONE_PLUGIN);
                } else if(model.isMarketPluginUpdate()) {
                    startUpdateService(OntUpdateParam.UPDATE_TYPE_ORDER_PLUGIN);
                }else{
                    upgradeNotice.setText(getString(R.string.plugin_upgrade_success));
                }
                break;
            case OntUpdateParam.ONT_PLUGIN_UPGRADE_FAILURE:
            case OntUpdateParam.COMMAND_FAIL_ONT_PLUGIN:
            case OntUpdateParam.ONT_PLUGIN_UPGRADE_TIMEOUT:
            case OntUpdateParam.ONT_PLUGIN_CHECKING_TIMEOUT:
                upgradeImgRouter.setImageResource(R.drawable.upgrade_initial);
                curUpgradeType = OntUpdateParam.UPDATE_TYPE_ONT_PLUGIN;
                showFailedView(getString(R.string.ont_plugin_upgrade_failure));
                break;
            case OntUpdateParam.ONT_PLUGIN_PLATFORM_NOT_READY:
                if (isInitOntType()) {
                    upgradeNotice.setText(R.string.initial_ontplugin_text);
                } else {
                    upgradeNotice.setText(getString(R.string.checking_ont_plugin_platform));
                }
                break;
            case OntUpdateParam.ONT_PLUGIN_UPGRADING:
                if (0 == model.getOntPluginSize()) {
                    if (isInitOntType()) {
                        upgradeNotice.setText(getString(R.string.initial_ontplugin_text));
                    } else {
                        upgradeNotice.setText(getString(R.string.upgrading_ont_plugin));
                    }
                } else {
                    // A non-zero current equal to all means every plugin is installed, so the
                    // starting notice replaces the count.
                    if (0 != current && current == all) {
                        upgradeNotice.setText(getString(R.string.ont_plugin_starting));
                    } else {
                        if (isInitOntType()) {
                            upgradeNotice.setText(getString(R.string.initial_ontplugin_text) + "(" + current + "/" + model.getOntPluginSize() + ")");
                        } else {
                            upgradeNotice.setText(getString(R.string.upgrading_ont_plugin) + "(" + current + "/" + model.getOntPluginSize() + ")");
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles phone and market progress. Example: current 2 of 5 shows "(2/5)" and 40 on the bar.
     * When current reaches all with no fail lists, both lists and flags are cleared; otherwise the
     * model is narrowed to the failed plugins and the failure view shows the phone step first,
     * then the market step. An all of 0 or current above all goes straight to main.
     */
    @SuppressWarnings("unchecked")
    private void dealPhonePluginProcess(Bundle bundle) {
        int current = bundle.getInt("current");
        int all = bundle.getInt("all");
        if (0 != all && current <= all) {
            if (current < all) {
                if (isInitOntType()) {
                    upgradeNotice.setText(getString(R.string.initial_app_notice) + "(" + current + "/" + all + ")");
                } else {
                    upgradeNotice.setText(getString(R.string.upgrading_phone_plugin) + "(" + current + "/" + all + ")");
                }
                upgradeBar.setProgress((current * PROGRESS_BAR_MAX_PROCESS) / all);

            } else if (current == all) {
                Serializable failList = bundle.getSerializable("failPlugin");
                Serializable failItemList = bundle.getSerializable("failItemList");
                if (failList == null && failItemList == null) {
                    Logger.debug(TAG, "Plug-ins has updated success");
                    upgradeNotice.setText(getString(R.string.plugin_upgrade_success) + "(" + current + "/" + all + ")");
                    upgradeBar.setProgress(PROGRESS_BAR_MAX_PROCESS);
                    model.getPhonePluginList().clear();
                    model.getMarketPluginList().clear();
                    model.setPhoneUpdate(false);
                    model.setMarketPluginUpdate(false);
                } else {
                    // Both lists are narrowed before the flags are read, so each flag reflects
                    // only its own step's remaining failures.
                    if (failList != null && failList instanceof ArrayList) {
                        doRetryPhonePlugins((ArrayList) failList,
                                OntUpdateParam.UPDATE_TYPE_PHONE_PLUGIN);
                    }
                    if (failItemList != null && failItemList instanceof ArrayList) {
                        doRetryPhonePlugins((ArrayList) failItemList,
                                OntUpdateParam.UPDATE_TYPE_ORDER_PLUGIN);
                    }
                    // When narrowing leaves neither flag set, no failure view appears and the
                    // receiver's flag check moves to main.
                    if (model.isPhoneUpdate()) {
                        Logger.debug(TAG, "Need re-download phone plugin");
                        curUpgradeType = OntUpdateParam.UPDATE_TYPE_PHONE_PLUGIN;
                        showFailedView(getString(R.string.some_plugin_upgrade_failure));
                    } else if (model.isMarketPluginUpdate()) {
                        Logger.debug(TAG, "Need re-download market plugin");
                        curUpgradeType = OntUpdateParam.UPDATE_TYPE_ORDER_PLUGIN;
                        showFailedView(getString(R.string.some_plugin_upgrade_failure));
                    }
                }
            }
        } else {
            Logger.debug(TAG, "All download file number is zero, steering to main activity.");
            waitJumpMainActivity();
        }
    }

    // Keyboard monitoring
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and only acts once the failure view has made the back button
        // visible; other keys reach the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode && topLeftBack.getVisibility() == View.VISIBLE) {
            leftButtonCallBack();
        }
        return KeyEvent.KEYCODE_BACK == keyCode || super.onKeyDown(keyCode, event);
    }
}
