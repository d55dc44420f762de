/*
 * Pairs a property name with an expression string and renders them as JSON in two shapes, one for
 * each interface, besides carrying them through a Parcel.
 */
package com.huawei.netopen.common.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import com.huawei.netopen.mobile.sdk.plugin.model.IMetadata;
import com.huawei.netopen.mobile.sdk.plugin.model.IModelData;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertyChange implements IModelData, IMetadata, Parcelable {

    /**
     * Set only by the constructors; unlike expression, it has no setter.
     */
    private String name;

    private String expression;

    public PropertyChange(String name, String expression) {
        this.name = name;
        this.expression = expression;
    }

    /**
     * Describes the pair with fixed keys: name "temp" and expression ">30" give
     * {"name":"temp","expression":">30"}.
     */
    @Override
    public JSONObject getMetadata() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", this.name);
            jsonObject.put("expression", this.expression);
        } catch (JSONException e) {
            Log.e(PropertyChange.class.getName(), e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Uses the name itself as the key, so the same pair yields {"temp":">30"}. If the put throws,
     * the error is logged and an empty object is returned.
     */
    @Override
    public JSONObject getModelData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(name, expression);
        } catch (JSONException e) {
            Log.e(PropertyChange.class.getName(), e.getMessage());
        }
        return jsonObject;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    /**
     * Reads name, then expression, matching writeToParcel.
     */
    private PropertyChange(Parcel in) {
        name = in.readString();
        expression = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(expression);
    }

    public static final Creator<PropertyChange> CREATOR = new Creator<PropertyChange>() {
        @Override
        public PropertyChange createFromParcel(Parcel in) {
            return new PropertyChange(in);
        }

        @Override
        public PropertyChange[] newArray(int size) {
            return new PropertyChange[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
