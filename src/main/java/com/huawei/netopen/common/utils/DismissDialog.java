/*
 * Reusable button listener that closes the dialog it was clicked on, and does nothing when the
 * dialog passed in is null.
 */
package com.huawei.netopen.common.utils;

import android.content.DialogInterface;

public final class DismissDialog implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (null != dialog)
        {
            dialog.dismiss();
        }
    }
}
