/*
 * Bundles what a JS-bridge task needs to answer a page: the account, password and WAN name to act
 * on, the result object, and the names of the success and failure callbacks with the frame they
 * belong to. It is a plain mutable holder with no logic of its own; tasks fill it through setters
 * and read it back through getters.
 */
package com.huawei.netopen.common.entity;

import org.json.JSONObject;

/**
 * Values a JS-bridge task needs to answer the page: the login data and the callbacks of a frame.
 */
public class AppJSCallbackParam {

    private String account;

    private String password;

    private String wanName;

    /**
     * The setter keeps the caller's JSONObject by reference, so later changes to that object show
     * through here.
     */
    private JSONObject returnObj;

    private String onSuccess;

    private String onFail;

    private String frameName;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getWanName() {
        return wanName;
    }

    public void setWanName(String wanName) {
        this.wanName = wanName;
    }

    public JSONObject getReturnObj() {
        return returnObj;
    }

    public void setReturnObj(JSONObject returnObj) {
        this.returnObj = returnObj;
    }

    public String getOnSuccess() {
        return onSuccess;
    }

    public void setOnSuccess(String onSuccess) {
        this.onSuccess = onSuccess;
    }

    public String getOnFail() {
        return onFail;
    }

    public void setOnFail(String onFail) {
        this.onFail = onFail;
    }

    public String getFrameName() {
        return frameName;
    }

    public void setFrameName(String frameName) {
        this.frameName = frameName;
    }
}
