/*
 * Describes an IoT action: a name, title, description, two rendering strings and a map of
 * Parameter objects. getMetadata describes the action's shape, including each parameter's own
 * metadata. getModelData gives the parameters' current values nested under the action name. Parcel
 * support lets the object cross Android component boundaries. The Parcel constructor must read
 * fields in exactly the order writeToParcel writes them.
 */
package com.huawei.netopen.common.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.mobile.sdk.plugin.model.IMetadata;
import com.huawei.netopen.mobile.sdk.plugin.model.IModelData;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IoT 动作
 * 
 */
public class Action implements IModelData, IMetadata, Parcelable {
    private static final String TAG = Action.class.getName();
    
    private String name;
    
    private String title;
    
    private String description;
    
    private String rendered;
    
    private String renderedIcon;
    
    /**
     * Starts as an empty map, so getMetadata and getModelData can iterate it on a fresh instance.
     */
    private Map<String, Parameter> parameters = new HashMap<>();
    
    // 给Parcelable提供的
    private Action(Parcel in) {
        // The read order mirrors writeToParcel. Passing Parameter's class loader lets readHashMap
        // rebuild Parameter values.
        this.name = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.rendered = in.readString();
        this.renderedIcon = in.readString();
        this.parameters = in.readHashMap(Parameter.class.getClassLoader());
    }
    
    public Action() {
    }
    
    public Action(String name, String description) {
        this.name = name;
        this.description = description;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getTitle() {
        return title;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    @Override
    public JSONObject getMetadata() {
        // rendered and renderedIcon are left out of the metadata. Parameters go under the singular
        // key "parameter". With org.json, putting a null value removes the key, so a null title
        // simply does not appear.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            jsonObject.put("title", title);
            jsonObject.put("description", description);
            jsonObject.put("parameter", getMetadata(parameters.values()));
        } catch (JSONException e) {
            // A failed put skips every put after it, and the partly filled object is still
            // returned.
            Logger.error("Action", "JSONException");
        }
        return jsonObject;
    }
    
    public Map<String, Parameter> getParameters() {
        return parameters;
    }
    
    public void setParameters(Map<String, Parameter> parameters) {
        this.parameters = parameters;
    }
    
    /**
     * Null entries are skipped. Every other entry is cast to IMetadata, so a value that does not
     * implement it throws ClassCastException.
     */
    private JSONArray getMetadata(Collection<?> properties) {
        JSONArray jsonArray = new JSONArray();
        if (!properties.isEmpty()) {
            for (Object property : properties) {
                if (property != null) {
                    jsonArray.put(((IMetadata) property).getMetadata());
                }
            }
        }
        
        return jsonArray;
    }
    
    @Override
    public JSONObject getModelData() {
        // The result has the shape {name: {description, paramName: value, ...}}. For example, name
        // "open" with parameter speed=3 gives {"open":{"description":...,"speed":"3"}}.
        JSONObject jsonObject = new JSONObject();
        JSONObject object = new JSONObject();
        try {
            object.put("description", description);
        } catch (JSONException e) {
            Logger.error(TAG, "getModelData has JSONException", e);
        }
        
        // This local shadows the field of the same name.
        Collection<Parameter> parameters = this.parameters.values();
        
        for (Parameter parameter : parameters) {
            try {
                object.put(parameter.getName(), parameter.getValue());
                // The outer put happens only inside the loop, so an action with no parameters
                // returns an empty object without its description. Putting the same inner object
                // again on each pass just replaces it with itself.
                jsonObject.put(name, object);
            } catch (JSONException e) {
                Logger.error(TAG, "getModelData has JSONException 2", e);
            }
        }
        return jsonObject;
    }
    
    public String getDescription() {
        return description;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public String getRendered() {
        return rendered;
    }
    
    public void setRendered(String rendered) {
        this.rendered = rendered;
    }
    
    public String getRenderedIcon() {
        return renderedIcon;
    }
    
    public void setRenderedIcon(String renderedIcon) {
        this.renderedIcon = renderedIcon;
    }
    
    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.rendered);
        dest.writeString(this.renderedIcon);
        // writeMap needs every Parameter value to be a type Parcel can write.
        dest.writeMap(this.parameters);
    }
    
    /**
     * Parcelable requires this static CREATOR to rebuild instances through the private Parcel
     * constructor.
     */
    public static final Creator<Action> CREATOR = new Creator<Action>() {
        
        @Override
        public Action createFromParcel(Parcel source) {
            return new Action(source);
        }
        
        @Override
        public Action[] newArray(int size) {
            return new Action[size];
        }
    };
}
