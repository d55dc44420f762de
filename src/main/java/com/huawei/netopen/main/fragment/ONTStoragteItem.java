/*
 * Holds storage card data as one static, mutable list of FamilyStorageBean shared through the
 * class, plus an eager private-constructor instance that getInstance returns.
 */
package com.huawei.netopen.main.fragment;

import com.huawei.netopen.common.entity.FamilyStorageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置存储卡的数据
 */

public final class ONTStoragteItem {
    
    public static final List<FamilyStorageBean> ONT_STORAGE_LIST_ITEM = new ArrayList<FamilyStorageBean>();
    
    // 构造方法私有化
    private ONTStoragteItem() {
    }
    
    private static final ONTStoragteItem INSTANCE = new ONTStoragteItem();
    
    /**
     * 功能简述：得到存储卡的数据
     * @return ONTStoragteItem
     */
    public static ONTStoragteItem getInstance() {
            return INSTANCE;
    }
}
