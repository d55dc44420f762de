/*
 * Receives either the JSON reply or, in its place, the exception raised.
 */
package com.huawei.netopen.login.service;

import org.json.JSONObject;

/**
 * 获取验证码请求的回调（GetVerifyCodeService）
 *
 */
public interface GetVerifyCodeCallBack {

    void onResponse(JSONObject response);

    void onTimeOutResponse(Exception error);
}
