/*
 * Callbacks a message-category screen implements: replace its category list, and show or dismiss
 * either a normal or a top loading indicator.
 */
package com.huawei.netopen.ont.presenter.ui;

import com.huawei.netopen.common.entity.MessageCategoryModel;

import java.util.List;

public interface MessageCategoryUI {
    public void notifyDataChanged(List<MessageCategoryModel> categories);
    
    public void dismissTopLoading();
    
    public void showLoading();
    
    public void dismissLoading();
    
    public void showTopLoading();
}
