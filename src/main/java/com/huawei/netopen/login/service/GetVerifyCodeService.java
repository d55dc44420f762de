/*
 * Builds a verify-code request from a VerifyCodeModel and sends it through HttpProxy as a GET to
 * "rest/getVerifyCode?". The JSON reply or the error is passed to the caller's
 * GetVerifyCodeCallBack. getVerifyCode stores the callback and then calls sendRequest, which
 * builds the parameters from the model's type and sends them.
 */
package com.huawei.netopen.login.service;

import com.huawei.netopen.common.entity.VerifyCodeModel;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送验证码网络请求
 *
 */
public class GetVerifyCodeService {

    private static final String TAG = GetVerifyCodeService.class.getName();

    /**
     * The callback is held in a field that each call overwrites. Each request keeps the callback
     * that was current when it was sent, so its response reaches that callback.
     */
    private GetVerifyCodeCallBack callback;

    public void getVerifyCode(VerifyCodeModel verifyCodeModel, GetVerifyCodeCallBack callback) {
        this.callback = callback;
        sendRequest(verifyCodeModel);
    }

    /**
     * 组装请求报文发送网络请求
     *
     * @param verifyCodeModel
     */
    private void sendRequest(VerifyCodeModel verifyCodeModel) {
        final GetVerifyCodeCallBack requestCallback = this.callback;
        JSONObject jsonObject = new JSONObject();
        try {
            // The type decides which fields are sent. Every listed type sends account. "12" adds
            // receiveVerifyCodeType only when it is non-empty, "7" adds receivePhone, and "9" adds
            // receivePhone plus email taken from getAdminEmail. Any other type sends only type.
            // getType must not return null, because switching on a null String throws
            // NullPointerException.
            switch (verifyCodeModel.getType()) {
                case "2":
                    jsonObject.put("account", verifyCodeModel.getAccount());
                    break;
                case "3":
                    jsonObject.put("account", verifyCodeModel.getAccount());
                    break;
                case "12":
                    jsonObject.put("account", verifyCodeModel.getAccount());
                    if (!StringUtils.isEmpty(verifyCodeModel.getReceiveVerifyCodeType())) {
                        jsonObject.put("receiveVerifyCodeType", verifyCodeModel.getReceiveVerifyCodeType());
                    }
                    break;
                case "7":
                    jsonObject.put("account", verifyCodeModel.getAccount());
                    jsonObject.put("receivePhone", verifyCodeModel.getReceivePhone());
                    break;
                case "9":
                    jsonObject.put("account", verifyCodeModel.getAccount());
                    jsonObject.put("receivePhone", verifyCodeModel.getReceivePhone());
                    jsonObject.put("email", verifyCodeModel.getAdminEmail());
                    break;
                default:
                    break;
            }
            // type is always added after the branch fields. If any put throws JSONException, the
            // error is only logged and the request still goes out with the fields added so far.
            jsonObject.put("type", verifyCodeModel.getType());
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }

        HttpProxy.getInstance().get(null, TAG, "rest/getVerifyCode?", jsonObject, null,
                new IHWHttp.HttpResponse<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        requestCallback.onResponse(response);
                    }

                    @Override
                    public void onErrorResponse(Exception error) {
                        // Every failure, not only a timeout, is reported through
                        // onTimeOutResponse, so callers cannot tell the kinds apart from this
                        // method alone.
                        requestCallback.onTimeOutResponse(error);
                    }
                });
    }

}
