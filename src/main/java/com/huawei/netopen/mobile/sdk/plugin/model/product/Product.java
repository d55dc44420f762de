/*
 * Describes one product of a plugin: display strings, a default device class and a map of further
 * device classes. getAlarm looks an alarm up across those classes, getMetadata exports only the
 * name and the classes as JSON, and writeToParcel with the private constructor moves every field
 * through an Android parcel in one fixed order. The device classes supply their own JSON through
 * getModelData.
 */
package com.huawei.netopen.mobile.sdk.plugin.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.mobile.sdk.plugin.model.Alarm;
import com.huawei.netopen.mobile.sdk.plugin.model.DeviceClass;
import com.huawei.netopen.mobile.sdk.plugin.model.IMetadata;
import com.huawei.netopen.mobile.sdk.plugin.model.IModelData;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product implements Parcelable, IMetadata {
    private String name;
    private String title;
    private String pluginPath;
    private String model;
    private String catalog;
    private String catalogResource;

    private DeviceClass defaultClass;

    private Map<String, DeviceClass> deviceClasses;

    private static final String TAG = Product.class.getName();

    public Product() {
    }

    /**
     * Searches the default class first and then the other classes in the map's iteration order,
     * returning the first alarm stored under identity, or null when no class has it. For example,
     * if both the default class and a class "b" hold key "x", the default class's alarm is
     * returned; if only "b" has it, the loop stops at "b". A key present with a null value still
     * counts as a match and yields null.
     */
    public Alarm getAlarm(String identity) {
        Alarm alarm = null;
        if (this.defaultClass != null && this.defaultClass.getAlarms() != null
                && this.defaultClass.getAlarms().containsKey(identity)) {
            alarm = this.defaultClass.getAlarms().get(identity);
        } else {
            if (deviceClasses != null) {
                Collection<DeviceClass> dcs = this.deviceClasses.values();
                for (DeviceClass dc : dcs) {
                    if (dc.getAlarms() != null && dc.getAlarms().containsKey(identity)) {
                        alarm = dc.getAlarms().get(identity);
                        break;
                    }
                }
            }
        }

        return alarm;
    }

    @Override
    public JSONObject getMetadata() {
        // Only name, deviceClasses and defaultClass are exported; title, pluginPath, model,
        // catalog and catalogResource stay out of the JSON. deviceClasses loses its keys and
        // becomes an array of the classes' model data, and either class key is left out when its
        // field is null.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", this.name);
            if (this.deviceClasses != null) {
                jsonObject.put("deviceClasses", toJsonArray(this.deviceClasses.values()));
            }
            if (this.defaultClass != null) {
                jsonObject.put("defaultClass", this.defaultClass.getModelData());
            }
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
     * @return the deviceClasses
     */
    public Map<String, DeviceClass> getDeviceClasses() {
        return deviceClasses;
    }

    /**
     * @param deviceClasses
     *            the deviceClasses to set
     */
    public void setDeviceClasses(Map<String, DeviceClass> deviceClasses) {
        this.deviceClasses = deviceClasses;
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
     * @return the catalog
     */
    public String getCatalog() {
        return catalog;
    }

    /**
     * @param catalog
     *            the catalog to set
     */
    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    /**
     * @return the catalogResource
     */
    public String getCatalogResource() {
        return catalogResource;
    }

    /**
     * @param catalogResource
     *            the catalogResource to set
     */
    public void setCatalogResource(String catalogResource) {
        this.catalogResource = catalogResource;
    }

    /**
     * @return the model
     */
    public String getModel() {
        return model;
    }

    /**
     * @param model
     *            the model to set
     */
    public void setModel(String model) {
        this.model = model;
    }

    /**
     * Returns null for a null collection and otherwise an array with one getModelData result per
     * non-null element, skipping nulls; every non-null element must implement IModelData, or the
     * cast throws ClassCastException.
     */
    private static JSONArray toJsonArray(Collection<?> collection) {
        if (null == collection) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        if (!collection.isEmpty()) {
            for (Object element : collection) {
                if (null != element) {
                    jsonArray.put(((IModelData) element).getModelData());
                }
            }
        }
        return jsonArray;
    }

    /**
     * @return the pluginPath
     */
    public String getPluginPath() {
        return pluginPath;
    }

    /**
     * @param pluginPath
     *            the pluginPath to set
     */
    public void setPluginPath(String pluginPath) {
        this.pluginPath = pluginPath;
    }

    /**
     * @return the defaultClass
     */
    public DeviceClass getDefaultClass() {
        return defaultClass;
    }

    /**
     * @param defaultClass
     *            the defaultClass to set
     */
    public void setDefaultClass(DeviceClass defaultClass) {
        this.defaultClass = defaultClass;
    }

    @SuppressWarnings("unchecked")
    private Product(Parcel in) {
        this.name = in.readString();
        this.title = in.readString();
        this.pluginPath = in.readString();
        this.model = in.readString();
        this.catalog = in.readString();
        this.catalogResource = in.readString();
        // defaultClass goes through writeValue and readValue, which record a type tag and so also
        // carry a null, and it is read with DeviceClass's loader so the class can be rebuilt.
        this.defaultClass = (DeviceClass) in.readValue(DeviceClass.class.getClassLoader());
        // Read last to match writeMap in writeToParcel; a null map written there comes back as
        // null.
        this.deviceClasses = in.readHashMap(DeviceClass.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.title);
        dest.writeString(this.pluginPath);
        dest.writeString(this.model);
        dest.writeString(this.catalog);
        dest.writeString(this.catalogResource);
        dest.writeValue(this.defaultClass);
        dest.writeMap(this.deviceClasses);
    }

    /**
     * Android uses this to rebuild a Product from a parcel through the private constructor.
     */
    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
