/*
 * Shows a long toast near the bottom of the screen, 150 px up, with its text placed in the
 * custom_toast layout; each show call reuses the same Toast object.
 */
package com.huawei.netopen.common.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.netopen.sc.R;

public class CustomToast {
    private Context context;
    private Toast toast;

    public CustomToast(Context context) {
        this.context = context;
        toast = new Toast(this.context);

    }

    public void show(String info) {
        // A fresh view is inflated on each call and replaces the one from the previous call.
        View layout = LayoutInflater.from(context).inflate(
                R.layout.custom_toast, null);
        TextView customTxt = (TextView) layout.findViewById(R.id.toast_info);
        customTxt.setText(info);
        toast.setGravity(Gravity.BOTTOM, 0, 150);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
