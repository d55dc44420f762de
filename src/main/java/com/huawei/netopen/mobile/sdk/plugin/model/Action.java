/*
 * Models a named action with a title, description, two display strings and a map of parameters,
 * and turns it into JSON in two shapes. getMetadata describes the action and lists each
 * parameter's own metadata, while getModelData nests parameter values under the action's name. It
 * also round-trips through an Android Parcel, where the Parcel constructor must read fields in the
 * exact order writeToParcel writes them.
 */
package com.huawei.netopen.mobile.sdk.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.netopen.common.util.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Action implements Parcelable, IMetadata, IModelData {

    private static final String className = Action.class.getName();

    public static final Parcelable.Creator<Action> CREATOR = new Parcelable.Creator<Action>() {
        @Override
        public Action createFromParcel(Parcel source) {
            return new Action(source);
        }

        @Override
        public Action[] newArray(int size) {
            return new Action[size];
        }
    };

    private String name;

    private String title;

    /**
     * Starts empty so getMetadata and getModelData can iterate it until setParameters swaps in
     * another map.
     */
    private Map<String, Parameter> parameters = new HashMap<String, Parameter>();

    private String description;

    private String rendered;

    private String renderedIcon;

    public Action() {
    }

    public Action(String name, String description) {
        super();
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
        JSONObject result = new JSONObject();
        try {
            result.put("name", this.name);
            result.put("title", this.title);
            result.put("description", this.description);
            // Only the map's values go into the array, each as its own metadata, in HashMap
            // iteration order, which is not fixed.
            result.put("parameter", toJsonArray(parameters.values()));
        } catch (JSONException e) {
            Logger.error("Action", "JSONException");
        }
        return result;
    }

    public Map<String, Parameter> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, Parameter> parameters) {
        this.parameters = parameters;
    }

    /**
     * Skips null elements and casts the rest to IMetadata, so any element not implementing it
     * throws ClassCastException instead of being logged; an empty collection yields an empty
     * array.
     */
    private static JSONArray toJsonArray(Collection<?> metas) {
        JSONArray result = new JSONArray();
        if (!metas.isEmpty()) {
            for (Object metaData : metas) {
                if (null == metaData) {
                    continue;
                }
                IMetadata md = (IMetadata) metaData;
                result.put(md.getMetadata());
            }
        }

        return result;
    }

    @Override
    public JSONObject getModelData() {
        JSONObject actionModel = new JSONObject();
        // Description goes in first, so a parameter named "description" overwrites it; for name
        // "switch", description "d" and parameter p1 with value "on" the result is
        // {"switch":{"description":"d","p1":"on"}}.
        JSONObject parameterModel = new JSONObject();
        try {
            parameterModel.put("description", this.description);
        } catch (JSONException e) {
            Logger.error(className, "getModelData has JSONException", e);
        }
        for (Parameter parameter : this.parameters.values()) {
            try {
                parameterModel.put(parameter.getName(), parameter.getValue());
                // The action entry is only added inside the loop, so with no parameters the
                // returned object is empty and the description is lost.
                actionModel.put(this.name, parameterModel);
            } catch (JSONException e) {
                Logger.error(className, "getModelData has JSONException 2", e);
            }
        }
        return actionModel;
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

    private Action(Parcel in) {
        name = in.readString();
        title = in.readString();
        description = in.readString();
        rendered = in.readString();
        renderedIcon = in.readString();
        // Reads in the order writeToParcel writes: name, title, description, rendered,
        // renderedIcon, then the map, whose values are rebuilt with Parameter's class loader.
        parameters = in.readHashMap(Parameter.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(rendered);
        dest.writeString(renderedIcon);
        dest.writeMap(parameters);
    }
}
