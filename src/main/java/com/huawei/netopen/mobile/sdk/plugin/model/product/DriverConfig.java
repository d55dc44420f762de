/*
 * Holds how a device driver is set up: a discovery mode, the names of an implementation class and
 * a detection class, and free string properties. It can be exported as JSON through getMetadata,
 * where the properties become a nested object, and passed through Android parcels, where
 * writeToParcel and the private constructor use the same field order.
 */
package com.huawei.netopen.mobile.sdk.plugin.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.mobile.sdk.plugin.model.IMetadata;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverConfig implements Parcelable, IMetadata {

    private String discoveMode;
    private String implementClass;
    private String detectClass;
    /**
     * Starts empty so toJsonObject can iterate it on a freshly built instance.
     */
    private Map<String, String> properties = new HashMap<String, String>();

    private static final String TAG = DriverConfig.class.getName();

    public DriverConfig() {
    }

    @SuppressWarnings("unchecked")
    private DriverConfig(Parcel in) {
        this.discoveMode = in.readString();
        this.implementClass = in.readString();
        this.detectClass = in.readString();
        // Read last because writeMap writes it last; the map comes back as a HashMap built by the
        // parcel.
        this.properties = in.readHashMap(Map.class.getClassLoader());
    }

    public String getDiscoveMode() {
        return discoveMode;
    }

    public void setDiscoveMode(String discoveMode) {
        this.discoveMode = discoveMode;
    }

    public String getImplementClass() {
        return implementClass;
    }

    public void setImplementClass(String implementClass) {
        this.implementClass = implementClass;
    }

    public String getDetectClass() {
        return detectClass;
    }

    public void setDetectClass(String detectClass) {
        this.detectClass = detectClass;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    @Override
    public JSONObject getMetadata() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("discoveMode", this.discoveMode);
            jsonObject.put("implementClass", this.implementClass);
            jsonObject.put("detectClass", this.detectClass);
            // Properties are nested as their own object, so a map {"k": "v"} becomes "properties":
            // {"k": "v"} rather than being flattened into the top-level keys.
            jsonObject.put("properties", toJsonObject(properties));
        } catch (JSONException e) {
            Logger.error(TAG, "getMetadata has json err", e);
        }

        return jsonObject;
    }

    /**
     * Copies each entry into a new JSONObject in the map's iteration order; an entry with a null
     * value gets no key, because org.json's put removes keys given null. A null key makes put
     * throw, which ends the loop; entries copied before it are kept and the error is logged.
     */
    private static JSONObject toJsonObject(Map<String, String> map) {
        JSONObject jsonObject = new JSONObject();
        Set<Map.Entry<String, String>> entrySet = map.entrySet();
        try {
            for (Map.Entry<String, String> entry : entrySet) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            Logger.error(TAG, "getFromMap has json err", e);
        }
        return jsonObject;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(discoveMode);
        dest.writeString(implementClass);
        dest.writeString(detectClass);
        dest.writeMap(properties);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DriverConfig> CREATOR = new Parcelable.Creator<DriverConfig>() {
        @Override
        public DriverConfig createFromParcel(Parcel source) {
            return new DriverConfig(source);
        }

        @Override
        public DriverConfig[] newArray(int size) {
            return new DriverConfig[size];
        }
    };

}
