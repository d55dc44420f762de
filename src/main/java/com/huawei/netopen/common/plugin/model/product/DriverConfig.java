/*
 * Carries a driver's discovery mode, implementation class name, detection class name and a
 * string-to-string property map, exposed both as JSON and as a Parcelable. getMetadata copies the
 * map into a nested JSON object through getFromMap. The Parcel path writes the three strings and
 * then the map, and the private constructor reads them back in the same order.
 */
package com.huawei.netopen.common.plugin.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.mobile.sdk.plugin.model.IMetadata;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverConfig implements IMetadata, Parcelable {
    private static final String TAG = DriverConfig.class.getName();

    private String discoveMode;

    private String implementClass;

    private String detectClass;

    private Map<String, String> properties;

    public DriverConfig() {
        properties = new HashMap<String, String>();
    }

    /**
     * The map is read with the Map class loader, which is enough because its keys and values are
     * plain strings. A null written map reads back as null.
     */
    private DriverConfig(Parcel in) {
        discoveMode = in.readString();
        implementClass = in.readString();
        detectClass = in.readString();
        properties = in.readHashMap(Map.class.getClassLoader());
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
            jsonObject.put("discoveMode", discoveMode);
            jsonObject.put("implementClass", implementClass);
            jsonObject.put("detectClass", detectClass);
            // getFromMap needs a non-null properties map. The default constructor supplies an
            // empty one, but setProperties and the Parcel constructor can leave it null.
            jsonObject.put("properties", getFromMap(properties));
        } catch (JSONException e) {
            Logger.error(TAG, "getMetadata has json err", e);
        }
        return jsonObject;
    }

    /**
     * One try wraps the whole loop, so the first entry whose put throws stops the copy and the
     * object built so far is returned. For example, {"port":"8080"} becomes the nested object
     * {"port":"8080"}.
     */
    private JSONObject getFromMap(Map<String, String> map) {
        JSONObject json = new JSONObject();
        Set<Map.Entry<String, String>> entries = map.entrySet();
        try {
            for (Map.Entry<String, String> entry : entries) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            Logger.error(TAG, "getFromMap has json err", e);
        }
        return json;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(discoveMode);
        dest.writeString(implementClass);
        dest.writeString(detectClass);
        dest.writeMap(properties);
    }

    public static final Creator<DriverConfig> CREATOR = new Creator<DriverConfig>() {
        @Override
        public DriverConfig createFromParcel(Parcel in) {
            return new DriverConfig(in);
        }

        @Override
        public DriverConfig[] newArray(int size) {
            return new DriverConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
