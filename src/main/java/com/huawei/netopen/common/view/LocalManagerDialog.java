/*
 * Asks for a local management account and password in a dialog with a title and two buttons. Each
 * button passes the trimmed account and password text to the listener registered for it, and does
 * nothing if that listener is null. The account field is shown only when Util.isOntSupportSSL()
 * returns true, but its text is passed in either case. onClick never dismisses the dialog, so
 * closing it is left to the listeners.
 */
package com.huawei.netopen.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.utils.ViewHelper;
import com.huawei.netopen.sc.R;

/**
 * <p>
 * Title: LocalManagerDialog
 * </p>
 * <p>
 * Description: 本地管理密码DIALOG
 * </p>
 */
public class LocalManagerDialog extends Dialog implements View.OnClickListener {

    /**
     * <dialog中的按钮点击回调>
     */
    public interface OnDialogClickListener {
        /**
         * <dialog中的按钮点击回调>
         */
        void onClick(String onUserName, String onPassword);
    }

    //帐号
    private EditText etOntAccount;

    //密码
    private EditText etOntPwd;

    //积极点击事件
    private OnDialogClickListener positiveClickListener;

    //负向点击事件
    private OnDialogClickListener nativeClickListener;

    /**
     * Protected so subclasses can reach the title view; setTitle skips the update while it is
     * null.
     */
    protected TextView mTVTitle;

    public LocalManagerDialog(Context context) {
        super(context);
        // initView runs during construction, so a subclass override runs before that subclass's
        // own field initializers.
        initView();
    }

    /**
     * <设置积极点击事件>
     */
    public void setPositiveClickListener(OnDialogClickListener l) {
        positiveClickListener = l;
    }

    /**
     * <设置消极点击事件>
     */
    public void setNativeClickListener(OnDialogClickListener l) {
        nativeClickListener = l;
    }

    public void setTitle(String title) {
        if (mTVTitle != null) {
            mTVTitle.setText(title);
        }
    }

    protected void initView() {
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.local_manager_dialog_layout);
        mTVTitle = (TextView) findViewById(R.id.tv_local_manager_title);
        etOntAccount = (EditText) findViewById(R.id.dialog_edit_account);
        etOntPwd = (EditText) findViewById(R.id.dialog_edit_psw);
        ViewHelper.applySecurityEditText(etOntPwd);
        // Account visibility is decided once, when the dialog is built.
        etOntAccount.setVisibility(Util.isOntSupportSSL() ? View.VISIBLE : View.GONE);
        findViewById(R.id.bt_dialog_negative_btn).setOnClickListener(this);
        findViewById(R.id.bt_dialog_positive_btn).setOnClickListener(this);
        Window dialogWindow = getWindow();
        // The alpha byte is 0, so the window background is fully transparent and only the layout's
        // own background shows.
        ColorDrawable dw = new ColorDrawable(0x0000ff00);
        dialogWindow.setBackgroundDrawable(dw);
    }

    /**
     * <按钮点击事件入口>
     */
    @Override
    public void onClick(View v) {
        // Returns early if either field was not found, so the listeners never get null text.
        if (etOntAccount == null || etOntPwd == null) {
            return;
        }
        int id = v.getId();
        // The buttons are told apart by view id; clicks from any other view are ignored.
        if (R.id.bt_dialog_negative_btn == id) {
            if (nativeClickListener != null) {
                // The negative button also passes the entered values, so its listener can read
                // them.
                nativeClickListener.onClick(etOntAccount.getText().toString().trim(), etOntPwd.getText().toString().trim());
            }
        } else if (R.id.bt_dialog_positive_btn == id) {
            if (positiveClickListener != null) {
                positiveClickListener.onClick(etOntAccount.getText().toString().trim(), etOntPwd.getText().toString().trim());
            }
        }
    }

}
