package com.huawei.netopen.mobile.sdk.plugin.model;

import org.json.JSONObject;

/**
 * A model part that describes itself as JSON metadata for the plugin pages.
 */
public interface IMetadata {
    JSONObject getMetadata();
}
