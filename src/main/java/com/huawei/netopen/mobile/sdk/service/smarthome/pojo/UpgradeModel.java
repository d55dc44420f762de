/*
 * Holds the result of an upgrade check covering an ONT device's firmware and plugins, the phone
 * app and market plugins, and carries it across Android parcels. Values arrive through setters or
 * through the Parcel constructor. That constructor must read fields in exactly the order
 * writeToParcel writes them: six flag bytes, the description, a counted run of maps, the market
 * list, two ints and the device id. getUpdateSize and the plugin-size getters work out their
 * totals from the flags and the two lists rather than from stored counters.
 */
package com.huawei.netopen.mobile.sdk.service.smarthome.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.netopen.mobile.sdk.service.app.pojo.AppItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 升级检查结果实体类
 *
 */
public class UpgradeModel implements Parcelable {
    // ONT固件版本是否需要升级
    private boolean ontVerUpdate;
    
    // ONT固件是否强制升级
    private boolean ontForceUpgrade;
    
    // ONT固件升级日志
    private String ontUpgradeDesc;
    
    // ONT固件升级文件大小(字节数)
    private int flowSize;
    
    // ONT是否有可升级的插件
    private boolean ontPluginUpdate;

    /**
     * Written to and read from the parcel, but getTotalPluginSize does not add it in; that method
     * counts only the two lists.
     */
    private int ontPluginSize;
    
    // APP是否有需要更新
    private boolean phoneUpdate;
    
    // APP是否需要强制升级
    private boolean phoneForceUpgrade;
    
    /**
     * Counted by getUpdateSize together with the other three update flags; it is set only through
     * setMarketPluginUpdate or the parcel.
     */
    private boolean marketPluginUpdate;

    // APP需要升级的ONT插件列表
    private List<Map<String, String>> phonePluginList;

    // 插件商场需要升级的列表
    private List<AppItem> marketPluginList;

    /**
     * Travels as the last string in the parcel layout.
     */
    private String deviceId;
    
    /**
     * default constructor
     */
    public UpgradeModel() {
        // Both lists start empty, so a new model reports zero plugins from the size getters and
        // can be written to a parcel before any setter runs.
        phonePluginList = new ArrayList<Map<String, String>>();
        marketPluginList = new ArrayList<AppItem>();
    }
    
    public UpgradeModel(Parcel in) {
    	// The lists are created first, as in the default constructor, and both are then replaced
    	// by the lists read below.
    	phonePluginList = new ArrayList<Map<String, String>>();
        marketPluginList = new ArrayList<AppItem>();
        
        // The order of these flag reads must mirror writeToParcel byte for byte. Each byte is 1
        // for true and 0 for false, and any nonzero byte reads as true. Swapping two reads would
        // silently exchange two flags.
        this.ontForceUpgrade = in.readByte() != 0;
        this.ontPluginUpdate = in.readByte() != 0;
        this.ontVerUpdate = in.readByte() != 0;
        this.phoneUpdate = in.readByte() != 0;
        this.marketPluginUpdate = in.readByte() != 0;
        this.phoneForceUpgrade = in.readByte() != 0;
        this.ontUpgradeDesc = in.readString();
        
        // writeToParcel puts the number of maps in front of them, so this loop reads exactly that
        // many maps; a count of 0 gives an empty list. Example: a count of 2 reads two maps in
        // turn before the market list.
        int size = in.readInt();
        List<Map<String, String>> phonePluginListTemp = new ArrayList<Map<String, String>>();
        for(int i = 0; i<size; i++){
        	phonePluginListTemp.add(in.readHashMap(Map.class.getClassLoader()));
        }
        this.phonePluginList = phonePluginListTemp;
        // readArrayList builds a new list using the AppItem class loader so that the AppItem
        // entries can be rebuilt.
        this.marketPluginList = in.readArrayList(AppItem.class.getClassLoader());
        this.flowSize = in.readInt();
        this.ontPluginSize = in.readInt();
		this.deviceId = in.readString();
    }

    
    public boolean isPhoneUpdate() {
        return phoneUpdate;
    }
    
    public void setPhoneUpdate(boolean phoneUpdate) {
        this.phoneUpdate = phoneUpdate;
    }
    
    public boolean isOntVerUpdate() {
        return ontVerUpdate;
    }
    
    public void setOntVerUpdate(boolean ontVerUpdate) {
        this.ontVerUpdate = ontVerUpdate;
    }
    
    public boolean isOntPluginUpdate() {
        return ontPluginUpdate;
    }
    
    public void setOntPluginUpdate(boolean ontPluginUpdate) {
        this.ontPluginUpdate = ontPluginUpdate;
    }
    
    public String getOntUpgradeDesc() {
        return ontUpgradeDesc;
    }
    
    public void setOntUpgradeDesc(String ontUpgradeDesc) {
        this.ontUpgradeDesc = ontUpgradeDesc;
    }
    
    public List<Map<String, String>> getPhonePluginList() {
        return phonePluginList;
    }
    
    public void setPhonePluginList(List<Map<String, String>> phonePluginList) {
        this.phonePluginList = phonePluginList;
    }
    

    public boolean isOntForceUpgrade() {
        return ontForceUpgrade;
    }
    
    public void setOntForceUpdrade(boolean ontForceUpgrade) {
        this.ontForceUpgrade = ontForceUpgrade;
    }
    
    public int getFlowSize() {
        return flowSize;
    }
    
    public void setFlowSize(int flowSize) {
        this.flowSize = flowSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        out.writeByte((byte) (ontForceUpgrade ? 1 : 0));     //if ontForceUpgrade == true, byte == 1
        out.writeByte((byte) (ontPluginUpdate ? 1 : 0));     //if ontPluginUpdate == true, byte == 1
        out.writeByte((byte) (ontVerUpdate ? 1 : 0));     //if ontVerUpdate == true, byte == 1
        out.writeByte((byte) (phoneUpdate? 1 : 0));     //if phoneUpdate == true, byte == 1
        out.writeByte((byte) (marketPluginUpdate? 1 : 0));     //if marketPluginUpdate == true, byte == 1
        out.writeByte((byte) (phoneForceUpgrade ? 1 : 0));     //if phoneForceUpgrade == true, byte == 1
        out.writeString(ontUpgradeDesc);
        // The count goes first so that the Parcel constructor knows how many maps follow; each map
        // is then written on its own rather than as one list.
        out.writeInt(phonePluginList.size());
        for(Map map : phonePluginList){
        	out.writeMap(map);
        }
        out.writeList(marketPluginList);
        out.writeInt(flowSize);
        out.writeInt(ontPluginSize);
		out.writeString(deviceId);
    }

    /**
     * Android uses this to rebuild instances from a parcel; it hands the work to the Parcel
     * constructor.
     */
    public static final Creator<UpgradeModel> CREATOR = new Creator<UpgradeModel>() {
    	
    	// 实现从source中创建出类的实例的功能
        @Override
        public UpgradeModel createFromParcel(Parcel source) {
            return new UpgradeModel(source);
        }

        // 创建指定长度的原始对象数组
        @Override
        public UpgradeModel[] newArray(int size) {
            return new UpgradeModel[size];
        }
    };

    public boolean isPhoneForceUpgrade() {
        return phoneForceUpgrade;
    }

    public void setPhoneForceUpgrade(boolean phoneForceUpgrade) {
        this.phoneForceUpgrade = phoneForceUpgrade;
    }
    
    /**
     * Counts how many of the four update flags are set, so the result runs from 0 to 4; the two
     * force flags are not counted. Example: ontVerUpdate and phoneUpdate true and the others false
     * gives 2.
     */
    public int getUpdateSize() {
        int count = 0;
        if (ontVerUpdate)
            count++;
        
        if (ontPluginUpdate)
            count++;
        
        if (phoneUpdate)
            count++;

        if (marketPluginUpdate)
            count++;
        
        return count;
    }

    /**
     * Adds market plugins to phone plugin maps. Example: market items holding 3 and 2 plugins plus
     * 4 phone maps gives 5 + 4 = 9.
     */
    public int getTotalPluginSize(){
        return getMarketPluginSize() + getPhonePluginSize();
    }
    
    public int getOntPluginSize() {
        return ontPluginSize;
    }

    public void setOntPluginSize(int ontPluginSize) {
        this.ontPluginSize = ontPluginSize;
    }


    public int getPhonePluginSize(){
        // A null list, possible after setPhonePluginList(null), counts as 0.
        return phonePluginList != null ? phonePluginList.size() : 0;
    }

    public List<AppItem> getMarketPluginList() {
        return marketPluginList;
    }

    public void setMarketPluginList(List<AppItem> marketPluginList) {
        this.marketPluginList = marketPluginList;
    }

    public boolean isMarketPluginUpdate() {
        return marketPluginUpdate;
    }

    public void setMarketPluginUpdate(boolean marketPluginUpdate) {
        this.marketPluginUpdate = marketPluginUpdate;
    }

    /**
     * Counts the plugins inside each AppItem, not the items themselves; a null or empty list gives
     * 0.
     */
    public int getMarketPluginSize(){
        int marketSize = 0;
        if (marketPluginList != null && marketPluginList.size() > 0) {
            for (AppItem appItem : marketPluginList) {
                marketSize += appItem.getPluginList().size();
            }
        }

        return marketSize;
    }

    public String getDeviceId(){
        return deviceId;
    }

    public void setDeviceId(String deviceId){
        this.deviceId = deviceId;
    }
}
