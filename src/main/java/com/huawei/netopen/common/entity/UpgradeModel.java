/*
 * Carries upgrade availability between Android components as a Parcelable. It holds six flags, a
 * description, phone plugin maps, market AppItems and two sizes. writeToParcel and the Parcel
 * constructor must handle the fields in exactly the same order. The count methods derive their
 * totals from the flags and the lists.
 */
package com.huawei.netopen.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.netopen.common.utils.UpgradeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UpgradeModel implements Parcelable {
    
    /**
     * Read through isOntForceUpgrade and written through setOntForceUpdrade.
     */
    private boolean isOntPluginForce;
    
    private boolean isOntPluginUpgrade;

    private boolean isOntVerUpgrade;
    
    private boolean isPhoneUpgrade;
    
    private boolean isMarketUpdate;
    
    private boolean isPhoneForce;
    
    //终端插件
    private List<HashMap<String, String>> pluginList = new ArrayList<>();
    
    private String upgradeDesc;
    
    private List<AppItem> appItemList = new ArrayList<>();
    
    private int flowSize;
    
    /**
     * Stored and parcelled on its own; getTotalPluginSize does not include it.
     */
    private int ontPluginSize;
    
    public UpgradeModel(){
        
    }
    
    /**
     * constructor
     * 
     * @param in
     *            Parcel
     */
    public UpgradeModel(Parcel in) {
        // Reads in write order: six flag bytes, the description, two lists, then two ints; a
        // change to either side without the other shifts every later field.
        this.isOntPluginForce = in.readByte() != 0;
        this.isOntPluginUpgrade = in.readByte() != 0;
        this.isOntVerUpgrade = in.readByte() != 0;
        this.isPhoneUpgrade = in.readByte() != 0;
        this.isMarketUpdate = in.readByte() != 0;
        this.isPhoneForce = in.readByte() != 0;
        this.upgradeDesc = in.readString();
        // Element classes such as AppItem are resolved through the class loader of UpgradeUtils.
        this.pluginList = in.readArrayList(UpgradeUtils.class.getClassLoader());
        this.appItemList = in.readArrayList(UpgradeUtils.class.getClassLoader());
        this.flowSize = in.readInt();
        this.ontPluginSize = in.readInt();
    }

    /**
     * @return the isPhoneUpdate
     */
    public boolean isPhoneUpdate() {
        return isPhoneUpgrade;
    }

    /**
     * @param isPhoneUpdate
     *            the isPhoneUpdate to set
     */
    public void setPhoneUpdate(boolean isPhoneUpdate) {
        this.isPhoneUpgrade = isPhoneUpdate;
    }

    /**
     * @return the isOntVerUpdate
     */
    public boolean isOntVerUpdate() {
        return isOntVerUpgrade;
    }

    /**
     * @param isOntVerUpdate
     *            the isOntVerUpdate to set
     */
    public void setOntVerUpdate(boolean isOntVerUpdate) {
        this.isOntVerUpgrade = isOntVerUpdate;
    }

    /**
     * @return the isOntPluginUpdate
     */
    public boolean isOntPluginUpdate() {
        return isOntPluginUpgrade;
    }

    /**
     * @param isOntPluginUpdate
     *            the isOntPluginUpdate to set
     */
    public void setOntPluginUpdate(boolean isOntPluginUpdate) {
        this.isOntPluginUpgrade = isOntPluginUpdate;
    }

    /**
     * @return the upgradeDesc
     */
    public String getOntUpgradeDesc() {
        return upgradeDesc;
    }

    /**
     * @param upgradeDesc
     *            the upgradeDesc to set
     */
    public void setOntUpgradeDesc(String upgradeDesc) {
        this.upgradeDesc = upgradeDesc;
    }

    /**
     * @return the pluginList
     */
    public List<HashMap<String, String>> getPhonePluginList() {
        return pluginList;
    }

    /**
     * @param pluginList
     *            the pluginList to set
     */
    public void setPhonePluginList(List<HashMap<String, String>> pluginList) {
        this.pluginList = pluginList;
    }
    
    /**
     * Returns the ONT plugin force flag, the first byte written to the parcel.
     */
    public boolean isOntForceUpgrade() {
        return this.isOntPluginForce;
    }
    
    /**
     * setOntForceUpdrade - 设置是否强制升级
     * 
     * @param isForced
     *            boolean
     */
    public void setOntForceUpdrade(boolean isForced) {
        this.isOntPluginForce = isForced;
    }
    
    /**
     * getFlowSize
     * 
     * @return the flowSize
     */
    public int getFlowSize() {
        return flowSize;
    }
    
    /**
     * @param flowSize
     *            the flowSize to set
     */
    public void setFlowSize(int flowSize) {
        this.flowSize = flowSize;
    }
    
    /**
     * Android requires this static CREATOR to rebuild instances from a Parcel; each one goes
     * through the Parcel constructor.
     */
    public static final Parcelable.Creator<UpgradeModel> CREATOR = new Parcelable.Creator<UpgradeModel>() {
        @Override
        public UpgradeModel createFromParcel(Parcel in) {
            return new UpgradeModel(in);
        }
        
        @Override
        public UpgradeModel[] newArray(int size) {
            return new UpgradeModel[size];
        }
    };
    
    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as bytes 1 or 0 and read back as true for any nonzero byte.
        dest.writeByte((byte) (isOntPluginForce ? 1 : 0));
        dest.writeByte((byte) (isOntPluginUpgrade ? 1 : 0));
        dest.writeByte((byte) (isOntVerUpgrade ? 1 : 0));
        dest.writeByte((byte) (isPhoneUpgrade ? 1 : 0));
        dest.writeByte((byte) (isMarketUpdate ? 1 : 0));
        dest.writeByte((byte) (isPhoneForce ? 1 : 0));
        dest.writeString(upgradeDesc);
        dest.writeList(pluginList);
        dest.writeList(appItemList);
        dest.writeInt(flowSize);
        dest.writeInt(ontPluginSize);
    }
    
    public boolean isPhoneForceUpgrade() {
        return isPhoneForce;
    }
    
    public void setPhoneForceUpgrade(boolean isPhoneForce) {
        this.isPhoneForce = isPhoneForce;
    }
    
    /**
     * 获取可升级内容条数
     * @return 数量
     */
    public int getUpdateSize() {
        // Counts four flags and leaves out both force flags, e.g. ONT version and market true
        // gives 2.
        int num = 0;
        if (isOntVerUpgrade) {
            num ++ ;
        }
        if (isOntPluginUpgrade) {
            num ++ ;
        }
        if (isPhoneUpgrade) {
            num ++ ;
        }
        if (isMarketUpdate) {
            num ++ ;
        }
        return num;
        }

    /**
     * Market plugins plus phone plugins, e.g. AppItems holding 3 and 1 plugins plus 2 phone maps
     * gives 6.
     */
    public int getTotalPluginSize() {
		return getMarketPluginSize() + getPhonePluginSize();
        
    }
    
    public int getOntPluginSize() {
        return ontPluginSize;
    }
    
    public void setOntPluginSize(int ontPluginSize) {
        this.ontPluginSize = ontPluginSize;
    }
    
    public int getPhonePluginSize() {
        // A null list counts as 0, since setPhonePluginList accepts null.
        return pluginList != null ? pluginList.size() : 0;
    }
    
    public List<AppItem> getMarketPluginList() {
		return appItemList;
	}

	public void setMarketPluginList(List<AppItem> appItemList) {
		this.appItemList = appItemList;
	}

	public boolean isMarketPluginUpdate() {
		return isMarketUpdate;
	}
	public void setMarketPluginUpdate(boolean isUpdate) {
		this.isMarketUpdate = isUpdate;
	}

	/**
	 * Sums the plugin lists inside every AppItem rather than counting the AppItems; a null or
	 * empty list gives 0.
	 */
	public int getMarketPluginSize() {
		int size = 0;
		if(appItemList!= null && appItemList.size() > 0) {
			for(AppItem appItem: appItemList) {
				size += appItem.getPluginList().size();
			}
		}
		return size;
	}

}
