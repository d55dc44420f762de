/*
 * Carries one controlled device's settings between Android components as a Parcelable: identity
 * strings, template data, a power level and filter type, control and online flags, time-duration
 * entries, URL filter entries and a filter switch. writeToParcel flattens the fields in a fixed
 * order, and the Parcel constructor (reached through CREATOR) reads them back in that same order.
 * Any new field has to be added at the same position in both methods, or every later field is read
 * from the wrong bytes.
 */
package com.huawei.netopen.ont.mastercontrol;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Map;

public class MasterControlDevice implements Parcelable {
    /**
     * Factory the Android framework uses to rebuild instances from a Parcel; createFromParcel
     * hands the Parcel to the Parcel constructor, and newArray only allocates an empty typed
     * array.
     */
    public static final Parcelable.Creator<MasterControlDevice> CREATOR = new Parcelable.Creator<MasterControlDevice>() {
        @Override
        public MasterControlDevice createFromParcel(Parcel in) {
            return new MasterControlDevice(in);
        }
        
        @Override
        public MasterControlDevice[] newArray(int size) {
            return new MasterControlDevice[size];
        }
    };
    
    private String primaryHardwareType;
    
    private String devicemac;
    
    private String devicename;
    
    private String templateName;
    
    private String templateContent;
    
    /**
     * Both flags start false, so a device built with the no-argument constructor counts as not
     * controlled and not online until the setters run.
     */
    private boolean controledFlag = false;
    
    private boolean onlineFlag = false;

    private String powerLevel;

    private String filterType;

    /**
     * Each entry is a string-to-string map; this class does not read or check the keys, it only
     * stores and parcels the list.
     */
    private List<Map<String, String>> durationList;

    private List<String> urlFilterList;

    private boolean filterEnable;
    
    public MasterControlDevice() {
    }
    
    /**
     * Reads in exactly the order writeToParcel writes: seven strings, two flag bytes, the two
     * lists, then the filter byte last. Moving any line here without the matching move there
     * shifts every later value.
     */
    public MasterControlDevice(Parcel in) {
        primaryHardwareType=in.readString();
        devicemac = in.readString();
        devicename = in.readString();
        templateName = in.readString();
        templateContent = in.readString();
        powerLevel = in.readString();
        filterType = in.readString();
        // A boolean travels as one byte, and any non-zero byte reads back as true. The writer only
        // ever sends 1 or 0.
        this.controledFlag = in.readByte() != 0;
        this.onlineFlag = in.readByte() != 0;
        // The class loader is used to resolve the list's elements while reading; the maps and
        // strings written by writeList are read back into a new ArrayList.
        this.durationList = in.readArrayList(Map.class.getClassLoader());
        this.urlFilterList = in.readArrayList(String.class.getClassLoader());
        this.filterEnable = in.readByte() != 0;

    }
    
    public String getDevicemac() {
        return devicemac;
    }
    
    public void setDevicemac(String devicemac) {
        this.devicemac = devicemac;
    }
    
    public String getDeviceNames() {
        return devicename;
    }
    
    public void setDeviceNames(String devicename) {
        this.devicename = devicename;
    }
    
    public String getTemplateName() {
        return templateName;
    }
    
    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }
    
    public String getTemplateContent() {
        return templateContent;
    }
    
    public void setTemplateContent(String templateContent) {
        this.templateContent = templateContent;
    }
    
    public boolean isControled() {
        return controledFlag;
    }
    
    public void setControled(boolean isControled) {
        this.controledFlag = isControled;
    }
    
    public boolean isOnline() {
        return onlineFlag;
    }
    
    public void setOnline(boolean isOnline) {
        this.onlineFlag = isOnline;
    }

    public String getPowerLevel() {
        return powerLevel;
    }

    public void setPowerLevel(String powerLevel) {
        this.powerLevel = powerLevel;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public List<Map<String, String>> getDuration() {
        return durationList;
    }

    public void setDuration(List<Map<String, String>> list) {
        this.durationList = list;
    }

    public List<String> getUrlFilterList() {
        return urlFilterList;
    }

    public void setUrlFilterList(List<String> urlFilterList) {
        this.urlFilterList = urlFilterList;
    }

    public boolean isFilterEnable() {
        return filterEnable;
    }

    public void setFilterEnable(boolean filterEnable) {
        this.filterEnable = filterEnable;
    }

    /**
     * Returns 0 because no field holds a file descriptor, so the parcel needs no special-content
     * flags.
     */
    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * Write order is the wire format shared with the Parcel constructor. The flags argument is not
     * used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(primaryHardwareType);
        parcel.writeString(devicemac);
        parcel.writeString(devicename);
        parcel.writeString(templateName);
        parcel.writeString(templateContent);
        parcel.writeString(powerLevel);
        parcel.writeString(filterType);
        // Booleans are packed as 1 for true and 0 for false, to match the "!= 0" decoding on the
        // read side.
        parcel.writeByte((byte) (controledFlag ? 1 : 0));
        parcel.writeByte((byte) (onlineFlag ? 1 : 0));
        parcel.writeList(durationList);
        parcel.writeList(urlFilterList);
        parcel.writeByte((byte) (filterEnable ? 1 : 0));
    }

    public String getPrimaryHardwareType() {
        return primaryHardwareType;
    }

    public void setPrimaryHardwareType(String primaryHardwareType) {
        this.primaryHardwareType = primaryHardwareType;
    }
}
