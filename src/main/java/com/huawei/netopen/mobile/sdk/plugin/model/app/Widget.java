/*
 * Models a widget entry with a name, title and entry, exposed only as a JSON metadata object
 * through IMetadata.
 */
package com.huawei.netopen.mobile.sdk.plugin.model.app;

import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.mobile.sdk.plugin.model.IMetadata;

import org.json.JSONException;
import org.json.JSONObject;

public class Widget implements IMetadata {

    private String name;
    private String title;
    private String entry;

    private static final String TAG = Widget.class.getName();

    @Override
    public JSONObject getMetadata() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", this.name);
            jsonObject.put("title", this.title);
            jsonObject.put("entry", this.entry);
        } catch (JSONException e) {
            Logger.error(TAG, "getMetadata has json err", e);
        }
        return jsonObject;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title
     *            the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the entry
     */
    public String getEntry() {
        return entry;
    }

    /**
     * @param entry
     *            the entry to set
     */
    public void setEntry(String entry) {
        this.entry = entry;
    }
}
