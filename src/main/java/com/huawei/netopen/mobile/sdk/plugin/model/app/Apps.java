package com.huawei.netopen.mobile.sdk.plugin.model.app;

import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.mobile.sdk.plugin.model.IMetadata;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Groups app entries, card widgets and a resource name for metadata output.
 */
public class Apps implements IMetadata {
    private static final String TAG = Apps.class.getName();
    private List<App> appList;
    private List<CardWidgest> widgets;
    private String resource;

    @Override
    public JSONObject getMetadata() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("resource", this.resource);
            // Each app is exported as its metadata, the widgets as given. The keys are "app" and
            // "Widgets", with a capital W, so readers must use these exact names.
            JSONArray apps = new JSONArray();
            if (this.appList != null) {
                for (App app : this.appList) {
                    apps.put(app.getMetadata());
                }
            }
            jsonObject.put("app", apps);
            JSONArray widgetArray = new JSONArray();
            if (this.widgets != null) {
                for (CardWidgest widget : this.widgets) {
                    widgetArray.put(widget);
                }
            }
            jsonObject.put("Widgets", widgetArray);
        } catch (JSONException e) {
            Logger.error(TAG, "getMetadata has json err", e);
        }
        return jsonObject;
    }

    /**
     * @return the resource
     */
    public String getResource() {
        return resource;
    }

    /**
     * @param resource
     *            the resource to set
     */
    public void setResource(String resource) {
        this.resource = resource;
    }

    public List<App> getAppList() {
        return appList;
    }

    public void setAppList(List<App> appList) {
        this.appList = appList;
    }

    /**
     * @return the widgets
     */
    public List<CardWidgest> getWidgets() {
        return widgets;
    }

    /**
     * @param widgets the widgets to set
     */
    public void setWidgets(List<CardWidgest> widgets) {
        this.widgets = widgets;
    }
}
