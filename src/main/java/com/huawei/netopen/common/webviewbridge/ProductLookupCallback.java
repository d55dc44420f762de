/*
 * Turns a device-type query reply into product metadata for the page. Only the first array element
 * is read: its basic object supplies manufacturer and productName, which PluginManager resolves to
 * a Product. sendProductMeta is called in every success case, with null when the element or basic
 * is missing, and failures are handed to the bridge together with this call's callbackId.
 */
package com.huawei.netopen.common.webviewbridge;

import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.plugin.PluginManager;
import com.huawei.netopen.mobile.sdk.plugin.model.product.Product;

import org.json.JSONArray;
import org.json.JSONObject;

final class ProductLookupCallback implements Callback<JSONArray> {
    final AppJSBridge bridge;

    final String frameName;

    final String functionName;

    final String callbackId;

    ProductLookupCallback(final AppJSBridge bridge, final String frameName, final String functionName, final String callbackId) {
        this.bridge = bridge;
        this.frameName = frameName;
        this.functionName = functionName;
        this.callbackId = callbackId;
    }
    
    @Override
    public final void handle(final JSONArray response) {
        Product product = null;
        // optJSONObject returns null for an empty array or a non-object first element, and in that
        // case product stays null.
        JSONObject deviceTypeInfo = response.optJSONObject(0);
        if (deviceTypeInfo != null) {
            JSONObject basicInfo = deviceTypeInfo.optJSONObject("basic");
            if (basicInfo != null) {
                // optString yields "" for a missing key, so the lookup still runs with empty
                // names.
                product = PluginManager.getInstance().getSmartHomeProduct(basicInfo.optString("manufacturer"), basicInfo.optString("productName"));
            }
        }
        bridge.sendProductMeta(product, frameName, functionName);
    }
    
    @Override
    public final void exception(final ActionException actionException) {
        bridge.handleExceptionCallback(callbackId, frameName, actionException);
    }
}
