/*
 * Volley error listener that only logs the error with its stack trace and takes no other action on
 * failure.
 */
package com.huawei.netopen.common.utils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.huawei.netopen.common.log.Logger;

public class BlankVolleyErrorListener implements Response.ErrorListener {
    private static final String TAG = "BlankVolleyErrorListener";
    
    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.error(TAG, "", error);
    }
}
