/*
 * Gathers a resource string, a list of apps and a list of card widgets and turns them into a JSON
 * object through getMetadata. Nothing here is Parcelable, and the lists stay null until a setter
 * supplies them.
 */
package com.huawei.netopen.common.plugin.model.app;

import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.mobile.sdk.plugin.model.IMetadata;
import com.huawei.netopen.mobile.sdk.plugin.model.app.App;
import com.huawei.netopen.mobile.sdk.plugin.model.app.CardWidgest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Apps implements IMetadata {
    private static final String TAG = Apps.class.getName();

    private String resource;

    private List<App> appList;

    private List<CardWidgest> widgets;

    /**
     * Produces the keys "resource", "app" and "Widgets". A null list still yields an empty array
     * rather than a missing key.
     */
    @Override
    public JSONObject getMetadata() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("resource", resource);
            jsonObject.put("app", toJsonArray(appList));
            jsonObject.put("Widgets", toJsonArray(widgets));
        } catch (JSONException e) {
            Logger.error(TAG, "getMetadata has json err", e);
        }
        return jsonObject;
    }

    /**
     * Each item that implements IMetadata is replaced by its own metadata object. Any other item,
     * null included, is put into the array as is.
     */
    private static JSONArray toJsonArray(List<?> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (Object item : list) {
                array.put(item instanceof IMetadata ? ((IMetadata) item).getMetadata() : item);
            }
        }
        return array;
    }

    public Apps() {
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public List<App> getAppList() {
        return appList;
    }

    public void setAppList(List<App> appList) {
        this.appList = appList;
    }

    public List<CardWidgest> getWidgets() {
        return widgets;
    }

    public void setWidgets(List<CardWidgest> widgets) {
        this.widgets = widgets;
    }
}
