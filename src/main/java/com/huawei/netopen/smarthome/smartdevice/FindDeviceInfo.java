/*
 * Holds the descriptive data for one smart device (names, catalog, serial, plugin, brand, icons,
 * status strings and more) as a mutable bean that Android can pass between components inside a
 * Parcel. The private Parcel constructor and writeToParcel must stay in lockstep: both handle the
 * same 22 string fields in the same order. CREATOR is the entry point the platform uses to rebuild
 * an instance from that Parcel. Fields that are not written come back null in the rebuilt copy.
 * toString reports only a handful of identifying fields.
 */
package com.huawei.netopen.smarthome.smartdevice;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.netopen.common.entity.RenderedActionInfo;
import com.huawei.netopen.common.plugin.Plugin;
import com.huawei.netopen.common.plugin.model.product.Product;

import java.util.List;

public class FindDeviceInfo implements Parcelable {
    private String roomName;

    private String name;

    private String typeName;
    
    private String catalogName;
    private String catalogKey;

    private String sn;

    private String managePlugin;

    private String brand;

    private String manufacturer;

    private String displayBrand;

    private String displayName;

    private String controlEntry;

    private String statusEntry;

    private String icon;

    private String offlineIconPath;

    private String onLineIconPath;

    private String status;
    
    private String statusInfo;
    
    /**
     * Left out of the Parcel, as are deviceClassPlugin, state, roomId, product and mac. After
     * createFromParcel all six are null and have to be set again by the receiver if it needs them.
     */
    private List<RenderedActionInfo> renderedActions;
    
    private Plugin deviceClassPlugin;
    
    private String state;
    
    private String brandResource;
    
    private String deviceTypeResource;
    
    private String driverVersion;
    
    private String capabilities;
    
    private String roomId;
    
    private Product product;
    
    /**
     * Leaves every field null; callers fill it through the setters.
     */
    public FindDeviceInfo() {
	};

    /**
     * Sets only the five fields given; every other field stays null until its setter runs.
     */
    public FindDeviceInfo(String name, String sn, String managePlugin, String brand, String status) {
        this.name = name;
        this.sn = sn;
        this.managePlugin = managePlugin;
        this.brand = brand;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getManagePlugin() {
        return managePlugin;
    }

    public void setManagePlugin(String managePlugin) {
        this.managePlugin = managePlugin;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
     
    public String getControlEntry() {
		return controlEntry;
	}

	public void setControlEntry(String controlEntry) {
		this.controlEntry = controlEntry;
	}

	public String getStatusEntry() {
		return statusEntry;
	}

	public void setStatusEntry(String statusEntry) {
		this.statusEntry = statusEntry;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayBrand() {
        return displayBrand;
    }

    public void setDisplayBrand(String displayBrand) {
        this.displayBrand = displayBrand;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getOfflineIconPath() {
        return offlineIconPath;
    }

    public void setOfflineIconPath(String offlineIconPath) {
        this.offlineIconPath = offlineIconPath;
    }

    public String getOnLineIconPath() {
        return onLineIconPath;
    }

    public void setOnLineIconPath(String onLineIconPath) {
        this.onLineIconPath = onLineIconPath;
    }

    public String getCatalogName() {
        return catalogName;
    } 

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public String getCatalogKey() {
        return catalogKey;
    }

    public void setCatalogKey(String catalogKey) {
        this.catalogKey = catalogKey;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    } 

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    } 

    public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }    

    public Plugin getDeviceClassPlugin() {
		return deviceClassPlugin;
	}

	public void setDeviceClassPlugin(Plugin deviceClassPlugin) {
		this.deviceClassPlugin = deviceClassPlugin;
	}
	
	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getStatusInfo() {
		return statusInfo;
	}

	public void setStatusInfo(String statusInfo) {
		this.statusInfo = statusInfo;
	}	

	/**
	 * Returns the stored list reference itself, so changes made through it by a caller show up in
	 * this object.
	 */
	public List<RenderedActionInfo> getRenderedActions() {
		return renderedActions;
	}

	/**
	 * Keeps the caller's list reference as is; later changes to that list are visible here.
	 */
	public void setRenderedActions(List<RenderedActionInfo> renderedActions) {
		this.renderedActions = renderedActions;
	}
	
	public String getDeviceTypeResource() {
        return deviceTypeResource;
    }

    public void setDeviceTypeResource(String deviceTypeResource) {
        this.deviceTypeResource = deviceTypeResource;
    }

	public String getBrandResource() {
        return brandResource;
    }

    public void setBrandResource(String brandResource) {
        this.brandResource = brandResource;
    }

	public String getDriverVersion() {
		return driverVersion;
	}

	public void setDriverVersion(String driverVersion) {
		this.driverVersion = driverVersion;
	}

	private String mac;

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	//for Parcelable
	private FindDeviceInfo(Parcel in) {
        // Reads the strings back in exactly the order writeToParcel wrote them. Parcel values
        // carry no field names, so adding, dropping or reordering a read here without the matching
        // write shifts every later value into the wrong field. For example, skipping the roomName
        // read would put the displayName value into roomName and so on down the list.
        name = in.readString();
        roomName = in.readString();
        displayName = in.readString();
        typeName = in.readString();
        catalogName = in.readString();
        catalogKey = in.readString();
        sn = in.readString();
        managePlugin = in.readString();
        brand = in.readString();
        manufacturer = in.readString();
        displayBrand = in.readString();
        controlEntry = in.readString();
        statusEntry = in.readString();
        icon = in.readString();
        offlineIconPath = in.readString();
        onLineIconPath = in.readString();
        status = in.readString();
        statusInfo = in.readString();
        brandResource = in.readString();
        deviceTypeResource = in.readString();
        driverVersion = in.readString();
        capabilities = in.readString();
    }
	
	@Override
    public int describeContents() {
        // Zero tells the platform the Parcel holds no file descriptors; every value written is a
        // plain string.
        return 0;
    }
	
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	// This order defines the layout that the private constructor reads back. A new field has
    	// to be written and read at the same position in both places, or every later field is
    	// misaligned.
    	dest.writeString(name);
    	dest.writeString(roomName);
    	dest.writeString(displayName);
    	dest.writeString(typeName);
    	dest.writeString(catalogName);
    	dest.writeString(catalogKey);
		dest.writeString(sn);
		dest.writeString(managePlugin);
		dest.writeString(brand);
		dest.writeString(manufacturer);
		dest.writeString(displayBrand);
		dest.writeString(controlEntry);
		dest.writeString(statusEntry);
		dest.writeString(icon);
		dest.writeString(offlineIconPath);
		dest.writeString(onLineIconPath);
		dest.writeString(status);
		dest.writeString(statusInfo);
        dest.writeString(brandResource);
        dest.writeString(deviceTypeResource);
        dest.writeString(driverVersion);
        dest.writeString(capabilities);
    }
    
    /**
     * The platform calls createFromParcel, which delegates to the private constructor. newArray
     * only allocates an array of nulls of the requested size for typed array reads.
     */
    public static final Creator<FindDeviceInfo> CREATOR = new Creator<FindDeviceInfo>() // 实例化静态内部对象CREATOR实现接口Parcelable.Creator
            {
                @Override
                public FindDeviceInfo createFromParcel(Parcel source) {
                    return new FindDeviceInfo(source);
                }

                @Override
                public FindDeviceInfo[] newArray(int size) {
                    return new FindDeviceInfo[size];
                }
            };

	@Override
	public String toString() {
		// Only roomName, name, typeName, catalogName, catalogKey and brand appear; sn, status and
		// the remaining fields are omitted.
		return "FindDeviceInfo [roomName=" + roomName + ", name=" + name + ", typeName=" + typeName + ", catalogName="
				+ catalogName + ", catalogKey=" + catalogKey + ", brand=" + brand + "]";
	}    
}
