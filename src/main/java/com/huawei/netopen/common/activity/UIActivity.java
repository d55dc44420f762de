/*
 * Base activity that registers each instance with BaseApplication while it is alive, launches any
 * notice intent MessageDao is holding when the screen starts, and cancels its tagged HTTP requests
 * when it is destroyed. Every start and finish override adds a zoom transition. It also offers a
 * loading overlay driven through the remembered view field: startLoad stretches a container and
 * shows its loading panel, then loadSucceed hides it or loadErrorRetry swaps in a retry panel. A
 * traffic confirmation dialog ends in upLoadConfClick or downLoadConfClick, which subclasses
 * override.
 */
package com.huawei.netopen.common.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.dao.MessageDao;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.http.HttpClient;
import com.huawei.netopen.common.utils.FileSizeUtil;
import com.huawei.netopen.common.utils.LanguageUtils;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.view.AppBasicDialog;
import com.huawei.netopen.login.LoginActivity;
import com.huawei.netopen.sc.R;

public class UIActivity extends UIFragmentActivity{
    
    /**
     * Three independent groups of codes, each counting from 0, so the same number means different
     * things in different groups.
     */
    public static final int USER_BIND_ONT = 0;
    public static final int USER_BIND_NONT = 1;
    public static final int USER_BIND_PPPOE = 2;
    public static final int USER_OK = 0;
    public static final int USER_UNLOGIN = 1;
    public static final int USER_UNBIND = 2;
    public static final int USER_NOFAMILY = 3;
    public static final int USER_ONT_NEAR = 0;
    public static final int USER_ONT_FAR = 1;
    
    /**
     * Set false in onCreate and true as the first step of onDestroy, before the parent teardown,
     * so subclass code can tell that the activity is being destroyed.
     */
    protected boolean isFinish;
    
    /**
     * Container currently showing the loading overlay. startLoad sets it and loadSucceed clears
     * it; while it is null, loadSucceed and loadErrorRetry do nothing.
     */
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFinish = false;
        // Paired with removeActivity in onDestroy, so the application's list holds this activity
        // only between create and destroy.
        BaseApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A pending notice intent is opened by whichever subclass starts next, then cleared so
        // later onStart calls do not open it again.
        Intent intent = MessageDao.getInstance().getNoticeMsgIntent();
        if (intent != null) {
            startActivity(intent);
            MessageDao.getInstance().setNoticeMsgIntent(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        isFinish = true;
        // Cancels only the requests whose tag equals this concrete subclass's class name, so
        // responses stop arriving for a destroyed screen.
        HttpClient.getInstance().getRequestQueue().cancelAll(UIActivity.this.getClass().getName());
        super.onDestroy();
        // Deregistration happens after super.onDestroy, the reverse order of the registration in
        // onCreate.
        BaseApplication.getInstance().removeActivity(this);
    }

    @Override
    public void startActivities(Intent[] intents) {
        super.startActivities(intents);
        // overridePendingTransition only affects the transition queued by the call just before it,
        // so the zoom is applied straight after each launch.
        animaIn();
    }

    @Override
    public void finish() {
        super.finish();
        // Same reasoning as for starts: the exit animation must follow finish directly.
        animaOut();
    }

    @SuppressLint("NewApi")
    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        animaIn();
    }

    @SuppressLint("NewApi")
    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
        animaIn();
    }
    
    @Override
    @SuppressLint("NewApi")
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        animaIn();
    }
    
    @Override
    @SuppressLint("NewApi")
    public void startActivityForResult(Intent intent, int requestCode,
            Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        animaIn();
    }

    @Override
    @SuppressLint("NewApi")
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        animaIn();
    }
    
    /**
     * 设置页面动画进场
     *
     */
    private void animaIn() {
        // The incoming screen plays zoom_in and the outgoing one plays zoom_out.
        super.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }

    /**
     * 设置页面动画退场
     *
     */
    private void animaOut() {
        // The screen being revealed plays zoom_out and the closing one plays zoom_back.
        super.overridePendingTransition(R.anim.zoom_out, R.anim.zoom_back);
    }
    
    /**
     * These states live in BaseApplication, so all activities share one value instead of each
     * keeping its own copy.
     */
    protected void setUserState(int state) {
        BaseApplication.getInstance().setUserState(state);
    }
    
    protected int getUserState() {
        return BaseApplication.getInstance().getUserState();
    }
    
    protected void setBindState(int state) {
        BaseApplication.getInstance().setBindState(state);
    }
    
    protected void setOntState(int state) {
        BaseApplication.getInstance().setOntState(state);
    }
    
    /**
     * The container is looked up in this activity's layout; an unknown id gives null, which the
     * overload ignores.
     */
    protected void startLoad(int viewId, String strWait) {
        View view = findViewById(viewId);
        startLoad(view, strWait);
    }
    
    /**
     * The container must hold a child with id rlyt_add, otherwise the field is reset and nothing
     * is shown. When the parent is a RelativeLayout, the container is also brought to the front so
     * the overlay covers its siblings.
     */
    protected void startLoad(View view, String strWait) {
        if (view != null) {
            this.view = view;
            ViewParent viewParent = view.getParent();
            // LayoutParams are rebuilt for each parent type because they must match the parent's
            // class. Only LinearLayout, FrameLayout and RelativeLayout parents get MATCH_PARENT in
            // both directions.
            ViewGroup.LayoutParams params = null;
            if (viewParent instanceof LinearLayout) {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            } else if (viewParent instanceof FrameLayout) {
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            } else if (viewParent instanceof RelativeLayout) {
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
                view.bringToFront();
            }
            
            view.setLayoutParams(params);
            View rlytAdd = view.findViewById(R.id.rlyt_add);
            // Without the overlay child the view is forgotten, so later loadSucceed or
            // loadErrorRetry calls do nothing.
            if (rlytAdd == null) {
                this.view = null;
                return;
            }
            rlytAdd.setVisibility(View.VISIBLE);
            // A null or empty message keeps whatever text tv_loading_and_wait already has.
            if (!StringUtils.isEmpty(strWait)) {
                TextView textView = (TextView)view.findViewById(R.id.tv_loading_and_wait);
                textView.setText(strWait);
            }            
        }
    }
    
    /**
     * Undoes startLoad: the height goes back to WRAP_CONTENT, the overlay becomes GONE so it takes
     * no space, and the field is cleared so a second call does nothing.
     */
    protected void loadSucceed() {
        if (view != null) {
            ViewParent viewParent = view.getParent();
            ViewGroup.LayoutParams params = null;
            if (viewParent instanceof LinearLayout) {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            } else if (viewParent instanceof FrameLayout) {
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            } else if (viewParent instanceof RelativeLayout) {
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            }
            view.setLayoutParams(params);
            View rlyt_add = view.findViewById(R.id.rlyt_add);
            rlyt_add.setVisibility(View.GONE);
            view = null;
        }        
    }
    
    /**
     * Resolves the string resource and delegates to the String overload.
     */
    protected void loadErrorRetry(View.OnClickListener onClickListener, int errorResId) {
        loadErrorRetry(onClickListener, getString(errorResId));
    }
    
    /**
     * Acts only while the overlay from startLoad is visible. The wait panel turns INVISIBLE and
     * the retry panel VISIBLE, and a non-empty strError replaces the retry text.
     */
    protected void loadErrorRetry(View.OnClickListener onClickListener, String strError) {
        if (view != null) {
            View rlyt_add = view.findViewById(R.id.rlyt_add);
            if (rlyt_add.getVisibility() == View.VISIBLE) {
                view.findViewById(R.id.llyt_wait).setVisibility(View.INVISIBLE);
                final View rlyt_retry = view.findViewById(R.id.rlyt_retry);
                rlyt_retry.setVisibility(View.VISIBLE);
                if (!StringUtils.isEmpty(strError)) {
                    TextView textView = (TextView)view.findViewById(R.id.tv_fail_and_retry);
                    textView.setText(strError);
                }
                // A tap does something only while the retry panel is visible and a listener was
                // passed. It restores the wait panel before calling the listener, so the listener
                // can restart the load and end it with loadSucceed or loadErrorRetry.
                rlyt_retry.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View view) {
                        if (rlyt_retry.getVisibility() == View.VISIBLE) {
                            if (onClickListener != null) {
                                // The panels are looked up through the field UIActivity.this.view
                                // rather than the captured container.
                                UIActivity.this.view.findViewById(R.id.llyt_wait).setVisibility(View.VISIBLE);
                                UIActivity.this.view.findViewById(R.id.rlyt_retry).setVisibility(View.INVISIBLE);
                                onClickListener.onClick(rlyt_retry);
                            }
                        }
                    }
                });
            }
        }
    }
    
    protected void loginOut(Context context) {
        // Launched through this activity's own startActivity, so the zoom transition applies. The
        // current activity is not finished here.
        Intent loginIntent = new Intent();    
        loginIntent.setFlags(  
                Intent.FLAG_ACTIVITY_NEW_TASK);  
        loginIntent.setClass(context,LoginActivity.class);
        startActivity(loginIntent);
    }
    
    @Override
    public Resources getResources() {
        // The framework calls this whenever resources are fetched, so every lookup reapplies the
        // language saved under LanguageType and pins fontScale to 1.0, keeping text size
        // independent of the system font setting. The application's layout cache is then flushed.
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        LanguageUtils.setLanguage(config, BaseSharedPreferences.getString("LanguageType"));
        config.fontScale = 1.0f;
        res.updateConfiguration(config, res.getDisplayMetrics());
        BaseApplication.getInstance().getApplicationContext().getResources().flushLayoutCache();
        return res;
    }
    
    protected void showConfimDlg(Context context, long size, boolean isUpload) {
        // Picks the upload or up/down template, formats the byte count with FileSizeUtil, and
        // inserts it as the template's first argument.
        int msgId = isUpload ? R.string.up_file_tip_msg : R.string.up_down_file_tip_msg;
        String originMsg = context.getResources().getString(msgId);
        String sizeStr = FileSizeUtil.formetFileSize(size, context);
        String msg = StringUtils.getI18nString(originMsg, new String[]{sizeStr});
        
        showDlg(msg, context, isUpload);
    }
    
    private void showDlg(String msg, Context context, final boolean isUpload) {
        // The dialog is skipped and the action runs at once when the user earlier chose always, or
        // when NetworkUtils.getNetworkState reports 1.
        boolean isShowDlg = true;
        String always = BaseSharedPreferences.getString("IS_ALWAYS_UP_DOWN");
        if (always.equals("always") 
                || 1 == NetworkUtils.getNetworkState(context)) {
            isShowDlg = false;
        }
        
        if (isShowDlg) {
            final AppBasicDialog spDialog = new AppBasicDialog(context, R.style.appBasicDialog);

            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.dialog_flow_tip, null);
            spDialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
            
            ((TextView)view.findViewById(R.id.dialog_content)).setText(msg);
            ((Button)view.findViewById(R.id.always_btn)).setText(isUpload ? R.string.always_load : R.string.always_down);
            ((Button)view.findViewById(R.id.once_btn)).setText(isUpload ? R.string.once_load : R.string.once_down);
            
            ((Button)view.findViewById(R.id.always_btn)).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Stores the choice so later calls to showDlg bypass the dialog.
                    BaseSharedPreferences.setString("IS_ALWAYS_UP_DOWN", "always");
                    spDialog.dismiss();
                    doOper(isUpload);
                }
            });
            
            ((Button)view.findViewById(R.id.once_btn)).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Runs the action this time only, without storing any preference.
                    spDialog.dismiss();
                    doOper(isUpload);
                }
            });
            
            Button cancelBtn = (Button)view.findViewById(R.id.cancel_btn);
            cancelBtn.setText(R.string.dialog_Cancle);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Cancel only closes the dialog, so neither hook runs.
                    spDialog.dismiss();
                }
            });
            spDialog.show();
        } else {
            doOper(isUpload);
        }
    }
    
    /**
     * Routes the confirmed action to the upload or download hook.
     */
    private void doOper(boolean isUpload) {
        if (isUpload) {
            upLoadConfClick();
        } else {
            downLoadConfClick();
        }
    }
    
    /**
     * Empty hooks that a subclass overrides to carry out the confirmed upload or download.
     */
    protected void upLoadConfClick() {
        
    }
    
    protected void downLoadConfClick() {
        
    }
}
