/*
 * Static helpers that build an AppBasicDialog through its Builder, set a title, message and
 * buttons, and show it at once. In the first two methods the int parameters are string resource
 * ids resolved with getString. operationShowDialog instead takes ready text from a
 * ShowDialogParameter and adds a negative button. No reference is kept after show(), so each call
 * creates a new dialog.
 */
package com.huawei.netopen.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.huawei.netopen.common.entity.parameter.ShowDialogParameter;
import com.huawei.netopen.common.view.AppBasicDialog;

import java.lang.ref.WeakReference;

public final class DialogsUtil
{
    
    /**
     * Private constructor so the class is used only through its static methods.
     */
    private DialogsUtil()
    {
        
    }
    
    public static void simpleShowDialog(WeakReference<? extends Context> context, int title, int msg, int strYes)
    {
        // The reference may already be cleared once the context has been garbage-collected; then
        // the call shows nothing and returns.
        final Context ctx = context.get();
        if (ctx != null)
        {
            AppBasicDialog.Builder builder = new AppBasicDialog.Builder(ctx, false);
            builder.setMessage(ctx.getString(msg));
            builder.setTitle(ctx.getString(title));
            // The single button only dismisses, so this variant takes no caller callback.
            builder.setPositiveButton(ctx.getString(strYes), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    
                }
            });
            
            builder.create().show();
        }
    }
    
    public static void oneOperationShowDialog(Context context, int title, int msg, int strYes,
        DialogInterface.OnClickListener onClickListenerOK)
    {
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(context, false);
        builder.setMessage(context.getString(msg));
        builder.setTitle(context.getString(title));
        
        builder.setPositiveButton(context.getString(strYes), onClickListenerOK);
        Dialog mDialog = builder.create();
        // The back key and touches outside are ignored, so the user has to press the positive
        // button, and onClickListenerOK decides what follows.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        mDialog.show();
    }
    
    public static void operationShowDialog(Context context, ShowDialogParameter dialogParam,
        DialogInterface.OnClickListener onClickListenerOK, DialogInterface.OnClickListener onClickListenerNO)
    {
        AppBasicDialog.Builder builder = new AppBasicDialog.Builder(context, false);
        // Text is used as the parameter object holds it, with no resource lookup, and this method
        // leaves the cancel settings untouched.
        builder.setMessage(dialogParam.getMsg());
        builder.setTitle(dialogParam.getTitle());
        builder.setPositiveButton(dialogParam.getStrYes(), onClickListenerOK);
        builder.setNegativeButton(dialogParam.getStrNo(), onClickListenerNO);
        
        builder.create().show();
        
    }
    
}
