package com.huawei.netopen.mobile.sdk.plugin.model;

import org.json.JSONObject;

/**
 * A model part that gives its current data as JSON.
 */
public interface IModelData {
    JSONObject getModelData();
}
