/*
 * Pairs a member's AccountInfo with an integer row type that FamilyMemAdapter returns from
 * getItemViewType.
 */
package com.huawei.netopen.common.adapter;

import com.huawei.netopen.common.entity.AccountInfo;

public class FamilyMemAdapterItem
{
    private int type;

    public void setType(int type)
    {
        this.type = type;
    }

    public int getType()
    {
        return type;
    }

    public AccountInfo info = new AccountInfo();
}
