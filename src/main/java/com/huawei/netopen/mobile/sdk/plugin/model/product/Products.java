/*
 * Holds a product catalogue for one brand and manufacturer: resource names, an optional driver
 * configuration and products keyed by model. createDevice turns one catalogued model into a Device
 * whose properties and alarms are fresh copies gathered from all of that product's device classes.
 * getMetadata, also used by toString, exports the catalogue as JSON, and writeToParcel with the
 * private constructor carries all seven fields through an Android parcel in one fixed order.
 */
package com.huawei.netopen.mobile.sdk.plugin.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.mobile.sdk.plugin.model.Alarm;
import com.huawei.netopen.mobile.sdk.plugin.model.Device;
import com.huawei.netopen.mobile.sdk.plugin.model.DeviceClass;
import com.huawei.netopen.mobile.sdk.plugin.model.IMetadata;
import com.huawei.netopen.mobile.sdk.plugin.model.Property;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Products implements Parcelable, IMetadata {
    private String brand;
    private String manufacturer;
    private String resource;
    /**
     * Stays null until set; getMetadata then omits the driverConfig key, and the parcel carries
     * the null through writeValue.
     */
    private DriverConfig driverConfig = null;
    /**
     * Keyed by product model, which is the key createDevice looks up.
     */
    private Map<String, Product> products = new HashMap<String, Product>();

    private static final String TAG = Products.class.getName();

    public Products() {
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    /**
     * @return the manufacturer
     */
    public String getManufacturer() {
        return manufacturer;
    }

    /**
     * @param manufacturer
     *            the manufacturer to set
     */
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public DriverConfig getDriverConfig() {
        return driverConfig;
    }

    public void setDriverConfig(DriverConfig driverConfig) {
        this.driverConfig = driverConfig;
    }

    /**
     * These two are parcelled but are not part of getMetadata's JSON.
     */
    private String brandResource;
    private String manufacturerResource;

    /**
     * @return the brandResource
     */
    public String getBrandResource() {
        return brandResource;
    }

    /**
     * @param brandResource
     *            the brandResource to set
     */
    public void setBrandResource(String brandResource) {
        this.brandResource = brandResource;
    }

    /**
     * @return the manufacturerResource
     */
    public String getManufacturerResource() {
        return manufacturerResource;
    }

    /**
     * @param manufacturerResource
     *            the manufacturerResource to set
     */
    public void setManufacturerResource(String manufacturerResource) {
        this.manufacturerResource = manufacturerResource;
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

    /**
     * Builds a Device for a model in this catalogue and returns null if the model is unknown. The
     * product must have non-null device classes. A class without properties or alarms (a null map,
     * as the parser leaves it when the XML has no such element) adds none.
     */
    public Device createDevice(String productModel, String deviceSN) {
        Product product = this.products.get(productModel);
        if (null == product) {
            return null;
        }

        // Only the catalogue's brand and manufacturer and the product's name are stamped on the
        // device; the product's model, title and other strings are not.
        Device device = new Device(deviceSN);
        device.setBrand(this.brand);
        device.setManufacturer(this.manufacturer);
        device.setProductName(product.getName());
        Map<String, Property> deviceProperties = new HashMap<String, Property>();
        Map<String, Alarm> deviceAlarms = new HashMap<String, Alarm>();
        // Merges all classes into flat maps keyed by name, so a name seen in two classes keeps the
        // copy from whichever class the map iterates last. For example, if classes A and B both
        // define property "p" with values 1 and 2 and B comes last, the device ends with "p" = 2.
        Collection<DeviceClass> deviceClasses = product.getDeviceClasses().values();
        for (DeviceClass deviceClass : deviceClasses) {
            if (null != deviceClass.getProperties()) {
                for (Property property : deviceClass.getProperties().values()) {
                    // Only name and value are copied into a new Property, so the device holds its
                    // own Property objects and does not share them with the catalogue.
                    Property deviceProperty = new Property(property.getName());
                    deviceProperty.setValue(property.getValue());
                    deviceProperties.put(deviceProperty.getName(), deviceProperty);
                }
            }

            if (null != deviceClass.getAlarms()) {
                for (Alarm alarm : deviceClass.getAlarms().values()) {
                    // Name, description and copies of the properties carry over to the device
                    // alarm.
                    Alarm deviceAlarm = new Alarm(alarm.getName(), alarm.getDescription());
                    Map<String, Property> assProperties = new HashMap<String, Property>();
                    // An alarm's properties map must be non-null here, unlike the class maps
                    // checked above.
                    for (Property property : alarm.getProperties().values()) {
                        Property assProperty = new Property(property.getName());
                        assProperty.setValue(property.getValue());
                        assProperties.put(assProperty.getName(), assProperty);
                    }
                    deviceAlarm.setProperties(assProperties);
                    deviceAlarms.put(deviceAlarm.getName(), deviceAlarm);
                }
            }
        }
        device.setProperties(deviceProperties);
        device.setAlarms(deviceAlarms);
        return device;
    }

    /**
     * Unlike the one in Product, this version skips, rather than casts, elements that are not
     * IMetadata, and returns an empty array for an empty collection; the collection itself must
     * not be null.
     */
    private static JSONArray toJsonArray(Collection<?> collection) {
        JSONArray jsonArray = new JSONArray();
        if (!collection.isEmpty()) {
            for (Object element : collection) {
                if (null != element && element instanceof IMetadata) {
                    jsonArray.put(((IMetadata) element).getMetadata());
                }
            }
        }
        return jsonArray;
    }

    @Override
    public JSONObject getMetadata() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("brand", this.brand);
            jsonObject.put("manufacturer", this.manufacturer);
            jsonObject.put("resource", this.resource);
            if (null != this.driverConfig) {
                jsonObject.put("driverConfig", this.driverConfig.getMetadata());
            }
            // Products become an array of each Product's metadata, so the model keys of the map do
            // not appear in the JSON.
            jsonObject.put("products", toJsonArray(this.products.values()));
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException", e);
        }

        return jsonObject;
    }

    @Override
    public String toString() {
        // Rebuilds the JSON on every call, so each string conversion walks the whole catalogue
        // again.
        return getMetadata().toString();
    }

    /**
     * @return the products
     */
    public Map<String, Product> getProducts() {
        return products;
    }

    /**
     * @param products
     *            the products to set
     */
    public void setProducts(Map<String, Product> products) {
        this.products = products;
    }

    @SuppressWarnings("unchecked")
    private Products(Parcel in) {
        this.brand = in.readString();
        this.manufacturer = in.readString();
        this.resource = in.readString();
        this.brandResource = in.readString();
        this.manufacturerResource = in.readString();
        // Read in the same position writeToParcel wrote it, between manufacturerResource and
        // products; readValue returns null if a null was written.
        this.driverConfig = (DriverConfig) in.readValue(DriverConfig.class.getClassLoader());
        this.products = in.readHashMap(Product.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(brand);
        dest.writeString(manufacturer);
        dest.writeString(resource);
        dest.writeString(brandResource);
        dest.writeString(manufacturerResource);
        dest.writeValue(driverConfig);
        dest.writeMap(products);
    }

    /**
     * Android uses this to rebuild a Products from a parcel through the private constructor.
     */
    public static final Parcelable.Creator<Products> CREATOR = new Parcelable.Creator<Products>() {
        @Override
        public Products createFromParcel(Parcel in) {
            return new Products(in);
        }

        @Override
        public Products[] newArray(int size) {
            return new Products[size];
        }
    };
}
