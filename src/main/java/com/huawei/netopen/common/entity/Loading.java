/*
 * Wraps an AlertDialog as a loading indicator that a touch outside cannot close. Passing true to
 * setLoadingPage shows it with the animated layout, and false dismisses it.
 */
package com.huawei.netopen.common.entity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.huawei.netopen.sc.R;

public class Loading {
    /**
     * loading_page
     */
    public Dialog dialog;

    public Loading(Context mContext) {
        this.dialog = new AlertDialog.Builder(mContext).create();
        this.dialog.setCanceledOnTouchOutside(false);
    }

    public void setLoadingPage(final boolean show) {
        if (show) {
            this.dialog.show();
            // The content view is set after show(), because AlertDialog installs its own layout
            // when first shown and would replace an earlier one.
            this.dialog.setContentView(R.layout.loading_process_dialog_anim);
        } else {
            this.dialog.dismiss();
        }
    }
}
