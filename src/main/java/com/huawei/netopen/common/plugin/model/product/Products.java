/*
 * Models a plugin's product catalogue: brand, manufacturer and resource strings, an optional
 * driver configuration and a map of products by key. createDevice uses one product as a template,
 * copying the properties and alarms of its device classes into a fresh Device. getMetadata and
 * toString render the catalogue as JSON, and the Parcel members transport it. The product map
 * starts empty and non-null, but setProducts and parcel reading can replace it, while createDevice
 * and getMetadata both dereference it.
 */
package com.huawei.netopen.common.plugin.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.plugin.model.Alarm;
import com.huawei.netopen.common.plugin.model.Device;
import com.huawei.netopen.common.plugin.model.DeviceClass;
import com.huawei.netopen.mobile.sdk.plugin.model.IMetadata;
import com.huawei.netopen.mobile.sdk.plugin.model.Property;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Products implements IMetadata, Parcelable {

    private static final String TAG = Products.class.getName();

    /**
     * products 的brand属性
     */
    private String brand;

    /**
     * products 的manufacturer属性
     */
    private String manufacturer;

    private String brandResource;

    private String manufacturerResource;

    /**
     * 组件的驱动配置信息
     */
    private DriverConfig driverConfig = null;

    /**
     * 当前Products节点中包含的所有产品
     */
    private Map<String, Product> productsMap = new HashMap<String, Product>();

    private String resource;

    public Products() {
    }

    /**
     * Mirrors the writeToParcel order: brand, manufacturer, resource, brandResource,
     * manufacturerResource, driverConfig, productsMap.
     * The read map replaces the initialized one and is null if null was written.
     */
    private Products(Parcel in) {
        brand = in.readString();
        manufacturer = in.readString();
        resource = in.readString();
        brandResource = in.readString();
        manufacturerResource = in.readString();
        driverConfig = (DriverConfig) in.readValue(DriverConfig.class.getClassLoader());
        productsMap = in.readHashMap(Product.class.getClassLoader());
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public DriverConfig getDriverConfig() {
        return driverConfig;
    }

    public String getBrandResource() {
        return brandResource;
    }

    public void setBrandResource(String brandResource) {
        this.brandResource = brandResource;
    }

    public String getManufacturerResource() {
        return manufacturerResource;
    }

    public void setManufacturerResource(String manufacturerResource) {
        this.manufacturerResource = manufacturerResource;
    }

    public void setDriverConfig(DriverConfig driverConfig) {
        this.driverConfig = driverConfig;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    /**
     * 创建指定产品的设备实例
     *
     * @param productName 产品唯一标识
     * @param sn          创建的设备对象唯一标识
     * @return 若指定的产品在当前插件配置文件中未配置，则返回null。<br>
     * 否则，返回指定产品的设备对象。<br>
     */
    public Device createDevice(String productName, String sn) {
        Device device = null;
        // The lookup is by map key, yet the device's product name comes from the product's own
        // name field, so the two need not match.
        Product product = productsMap.get(productName);
        if (product != null) {
            device = new Device(sn);
            device.setBrand(brand);
            device.setManufacturer(manufacturer);
            device.setProductName(product.getName());

            // Both maps are fresh for each device and keyed by name. When two device classes
            // define the same property or alarm name, the one visited later replaces the earlier,
            // so the result depends on map iteration order. Only the product's deviceClasses feed
            // these maps; its defaultClass is not read here.
            Map<String, Property> properties = new HashMap<String, Property>();
            Map<String, Alarm> alarms = new HashMap<String, Alarm>();

            /*
             * 当前产品包含的所有设备类型
             */
            Collection<DeviceClass> list = product.getDeviceClasses().values();
            // Requires non-null deviceClasses. A class without properties or alarms (a null map, as
            // the parser leaves it when the XML has no such element) adds none.
            for (DeviceClass deviceClass : list) {
                if (deviceClass.getProperties() != null) {
                    for (Property classProperty : deviceClass.getProperties().values()) {
                        // A new Property is built for each entry and only its name and value are
                        // copied, so setting a value on the device leaves the product's own
                        // Property objects untouched.
                        Property property = new Property(classProperty.getName());
                        property.setValue(classProperty.getValue());
                        properties.put(property.getName(), property);
                    }
                }
                if (deviceClass.getAlarms() != null) {
                    for (Alarm classAlarm : deviceClass.getAlarms().values()) {
                        // Alarms are copied the same way, with name, description and a fresh
                        // property map. Unlike the class-level maps, each alarm's property map
                        // must be non-null.
                        Alarm alarm = new Alarm(classAlarm.getName(), classAlarm.getDescription());

                        Map<String, Property> alarmProperties = new HashMap<String, Property>();
                        for (Property classProperty : classAlarm.getProperties().values()) {
                            Property property = new Property(classProperty.getName());
                            property.setValue(classProperty.getValue());
                            alarmProperties.put(property.getName(), property);
                        }
                        alarm.setProperties(alarmProperties);
                        alarms.put(alarm.getName(), alarm);
                    }
                }
            }
            // A found product always yields a Device with both maps set, possibly empty. An
            // unknown productName skips all of this and null is returned.
            device.setProperties(properties);
            device.setAlarms(alarms);
        }
        return device;
    }

    /**
     * brandResource and manufacturerResource are left out, and driverConfig appears only when set.
     * products becomes an array of each product's metadata in map iteration order, so the map keys
     * are lost.
     */
    @Override
    public JSONObject getMetadata() {
        JSONObject metadata = new JSONObject();
        try {
            metadata.put("brand", this.brand);
            metadata.put("manufacturer", this.manufacturer);
            metadata.put("resource", this.resource);
            if (driverConfig != null) {
                metadata.put("driverConfig", driverConfig.getMetadata());
            }
            metadata.put("products", getMetadata(productsMap.values()));
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException", e);
        }
        return metadata;
    }

    /**
     * Unlike the null-tolerant overload in Product, this one needs a non-null collection. Null
     * elements are skipped and the rest must implement IMetadata.
     */
    private JSONArray getMetadata(Collection<?> collection) {
        JSONArray metadata = new JSONArray();
        if (!collection.isEmpty()) {
            for (Object obj : collection) {
                if (null != obj) {
                    metadata.put(((IMetadata) obj).getMetadata());
                }
            }
        }
        return metadata;
    }

    /**
     * Builds the full JSON on each call, so the text follows the current fields, including every
     * product.
     */
    @Override
    public String toString() {
        return getMetadata().toString();
    }

    /**
     * 返回产品map
     *
     * @return Map<String, com.huawei.netopen.common.plugin.model.product.Product>
     */
    public Map<String, Product> getProducts() {
        // Returns the live map; entries added through it are seen by createDevice and getMetadata.
        return productsMap;
    }

    public void setProducts(Map<String, Product> products) {
        this.productsMap = products;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(brand);
        dest.writeString(manufacturer);
        dest.writeString(resource);
        dest.writeString(brandResource);
        dest.writeString(manufacturerResource);
        // writeValue tags the config's type, so a null driverConfig reads back as null. The map
        // follows last, as the constructor expects.
        dest.writeValue(driverConfig);
        dest.writeMap(productsMap);
    }

    public static final Creator<Products> CREATOR = new Creator<Products>() {
        @Override
        public Products createFromParcel(Parcel in) {
            return new Products(in);
        }

        @Override
        public Products[] newArray(int size) {
            return new Products[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
