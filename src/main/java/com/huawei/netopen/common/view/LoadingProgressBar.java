/*
 * Wraps a non-cancelable dialog that shows a tip text and a progress bar, sized to 90% of the
 * screen width. The dialog is built once in init, which the constructor calls after storing the
 * activity. Both showProgressBar overloads set the text and show the dialog if it is hidden. The
 * two-argument form also updates the bar, which stays hidden while its value is 0.
 * closeProgressBar stops the service action at once and posts a message that makes callBack
 * dismiss the dialog 2 seconds later.
 */
package com.huawei.netopen.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.sc.R;

/**
 * <p>
 * Title: LoadingProgressBar
 * </p>
 * <p>
 * Description: To show Loading Progress bar
 * </p>
 */
public class LoadingProgressBar implements BaseHandler.BaseHandlerCallBack {

    /**
     * Built once in init and reused by every show and close call.
     */
    private Dialog loadingDialog;

    private LinearLayout layout;

    private ProgressBar upgradeBar;

    private TextView tipTextView;

    /**
     * In seconds; multiplied by 1000 when the close message is posted.
     */
    private static final int CLOSE_BAR_TIME_WAIT = 2;

    private Activity activity;

    /** 构造函数 */
    public LoadingProgressBar(Activity act) {
        // The activity must be stored before init, which uses it for the inflater, the dialog and
        // the window manager.
        this.activity = act;
        // 调用初始化函数(动态添加控件)
        init();
    }

    /**
     * Description: 初始化Loading Progress Bar UI
     * <ul>
     * <li>初始化view</li>
     * <li>设置View属性</li>
     * </ul>
     */
    public void init() {
        View v = LayoutInflater.from(activity).inflate(R.layout.ont_upgrade_progress_bar, null);
        layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        tipTextView = (TextView) v.findViewById(R.id.tv_state_tips);
        upgradeBar = (ProgressBar) v.findViewById(R.id.progressbar_ontupgrade);
        loadingDialog = new Dialog(activity, R.style.loading_dialog);
        // Neither the back key nor a touch outside closes the dialog, so it goes away only through
        // closeProgressBar.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams layPara = loadingDialog.getWindow().getAttributes();
        // Width is 90% of the display, so a 1080-pixel screen gives a 972-pixel dialog.
        layPara.width = (int) (display.getWidth() * 0.9);
        loadingDialog.getWindow().setAttributes(layPara);
    }

    /**
     * Description: 关闭progress bar
     */
    public void closeProgressBar() {
        // A new handler for each close call, with this object as the callback target for the
        // delayed message.
        BaseHandler<BaseHandler.BaseHandlerCallBack> handler = new BaseHandler<BaseHandler.BaseHandlerCallBack>(this);
        Message msg = new Message();
        msg.what = 1;
        // Dismissal waits 2000 ms, so the last tip stays readable briefly.
        handler.sendMessageDelayed(msg, CLOSE_BAR_TIME_WAIT * 1000);
        Intent intent = new Intent();
        intent.setAction("com.huawei.netopen.common.service.UPGRADEVERSIONSERVICE");
        intent.setPackage(activity.getPackageName());
        // The service is stopped right away, even though the dialog stays up for the delay.
        activity.stopService(intent);
    }

    @Override
    public void callBack(Message msg) {
        // Only message 1 triggers the dismissal.
        if (msg.what == 1 && null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Description: Loading Progress Bar显示
     * 
     * @param details
     *            -- String，显示的内容
     * @param progress
     *            显示的进度百分比
     */
    public void showProgressBar(String details, int progress) {
        tipTextView.setText(details);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // A progress of 0 leaves the old value in place; after showProgressBar("a", 40), a call to
        // showProgressBar("b", 0) still shows 40.
        if (progress != 0) {
            upgradeBar.setProgress(progress);
        }

        // Visibility follows the bar's current value, not the argument, so the bar appears once
        // any nonzero progress has been set.
        if (upgradeBar.getProgress() == 0) {
            upgradeBar.setVisibility(View.GONE);
        } else {
            upgradeBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Description: Loading Progress Bar显示string
     * 
     * @param details
     *            String，显示的内容
     */
    public void showProgressBar(String details) {
        // Leaves the progress bar's value and visibility unchanged.
        tipTextView.setText(details);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 获取进度
     * 
     * @return int
     */
    public int getProgress() {
        return upgradeBar.getProgress();
    }
}
