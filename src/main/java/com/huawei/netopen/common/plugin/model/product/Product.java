/*
 * Describes one product of a plugin: its identifying strings, a default device class and a map of
 * further device classes. getAlarm searches these classes for a named alarm, and getMetadata
 * renders the name and the classes' model data as JSON. The Parcel constructor and writeToParcel
 * carry every field in one shared order.
 */
package com.huawei.netopen.common.plugin.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.plugin.model.Alarm;
import com.huawei.netopen.common.plugin.model.DeviceClass;
import com.huawei.netopen.mobile.sdk.plugin.model.IMetadata;
import com.huawei.netopen.mobile.sdk.plugin.model.IModelData;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product implements IMetadata, Parcelable {
    private static final String TAG = Product.class.getName();

    private String name;

    private String title;

    private String pluginPath;

    private String model;

    private String catalog;

    private String catalogResource;

    /**
     * Product的公共属性、报警分类为当前产品所有
     */
    private DeviceClass defaultClass;

    /**
     * Product中包含的所有设备类型<br>
     */
    private Map<String, DeviceClass> deviceClasses;

    public Product() {
    }

    /**
     * 查询当前产品包含的指定报警信息
     *
     * @param alarmName 报警的名称
     * @return 报警信息，若未找到，则返回null
     */
    public Alarm getAlarm(String alarmName) {

        // The default class is consulted first and wins whenever its alarm map contains the name,
        // even if the stored value is null. Only otherwise are the other classes searched.
        Alarm alarm = null;
        if (defaultClass != null && defaultClass.getAlarms() != null
                && defaultClass.getAlarms().containsKey(alarmName)) {
            alarm = defaultClass.getAlarms().get(alarmName);
        } else {
            if (deviceClasses != null) {
                Collection<DeviceClass> list = deviceClasses.values();
                // Classes are visited in the map's iteration order and the first one holding the
                // name is returned. With "overheat" in both classes A and B, the result depends on
                // which class the map yields first; no match leaves null.
                for (DeviceClass deviceClass : list) {
                    if (deviceClass.getAlarms() == null) {
                        continue;
                    }

                    if (deviceClass.getAlarms().containsKey(alarmName)) {
                        alarm = deviceClass.getAlarms().get(alarmName);
                        break;
                    }
                }
            }

        }
        return alarm;
    }

    /**
     * Only name, the device classes and the default class are written; title, pluginPath, model,
     * catalog and catalogResource never reach the JSON. Each class is rendered by getModelData,
     * not getMetadata.
     */
    @Override
    public JSONObject getMetadata() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            if (deviceClasses != null) {
                jsonObject.put("deviceClasses", getMetadata(deviceClasses.values()));
            }
            if (defaultClass != null) {
                jsonObject.put("defaultClass", defaultClass.getModelData());
            }
        } catch (JSONException e) {
            Logger.error(TAG, "getMetadata has json err", e);
        }
        return jsonObject;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, DeviceClass> getDeviceClasses() {
        return deviceClasses;
    }

    public void setDeviceClasses(Map<String, DeviceClass> deviceClasses) {
        this.deviceClasses = deviceClasses;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public String getCatalogResource() {
        return catalogResource;
    }

    public void setCatalogResource(String catalogResource) {
        this.catalogResource = catalogResource;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * Returns null for a null collection and otherwise an array holding each non-null element's
     * model data. Every element must implement IModelData or the cast fails.
     */
    private JSONArray getMetadata(Collection<?> collection) {
        JSONArray jsonArray;
        if (collection == null) {
            jsonArray = null;
        } else {
            jsonArray = new JSONArray();
            if (!collection.isEmpty()) {
                for (Object metadata : collection) {
                    if (null != metadata) {
                        jsonArray.put(((IModelData) metadata).getModelData());
                    }
                }
            }
        }
        return jsonArray;
    }

    public String getPluginPath() {
        return pluginPath;
    }

    public void setPluginPath(String pluginPath) {
        this.pluginPath = pluginPath;
    }

    public DeviceClass getDefaultClass() {
        return defaultClass;
    }

    public void setDefaultClass(DeviceClass defaultClass) {
        this.defaultClass = defaultClass;
    }

    /**
     * Reads six strings, then the default class through readValue and the class map through
     * readHashMap, mirroring writeToParcel. Changing one order without the other misassigns
     * fields.
     */
    private Product(Parcel in) {
        name = in.readString();
        title = in.readString();
        pluginPath = in.readString();
        model = in.readString();
        catalog = in.readString();
        catalogResource = in.readString();
        defaultClass = (DeviceClass) in.readValue(DeviceClass.class.getClassLoader());
        deviceClasses = in.readHashMap(DeviceClass.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(pluginPath);
        dest.writeString(model);
        dest.writeString(catalog);
        dest.writeString(catalogResource);
        // writeValue records the value's type ahead of it, which lets readValue in the constructor
        // rebuild either a DeviceClass or a null.
        dest.writeValue(defaultClass);
        dest.writeMap(deviceClasses);
    }

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
