/*
 * Only inflates its layout. The storage screen's behaviour lives in the fragment that the layout
 * holds.
 */
package com.huawei.netopen.storage;

import android.os.Bundle;

import com.huawei.netopen.common.activity.UIFragmentActivity;
import com.huawei.netopen.sc.R;

/**
 * 家庭存储首页：承载FamilyStorageFragment（云空间、网关的USB磁盘），extra "storage"由Fragment读取
 */
public class FamilyStorageIndexActivity extends UIFragmentActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Activity requires super.onCreate before the content view is set, or the framework
        // throws.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_storage_index);
    }
}
