/*
 * Callbacks for a view listing the messages of one category: replace the list, show or dismiss
 * loading, reset, take further messages along with an overall count, and refresh a single message.
 */
package com.huawei.netopen.ont.presenter.ui;

import com.huawei.netopen.common.entity.MessageModel;

import java.util.List;

public interface MsgSingleCategoryUI {
    
    /**
     * notifyDataChanged
     * @param messages messages
     */
    public void notifyDataChanged(List<MessageModel> messages);
    
    /**
     * dismissLoading
     */
    public void dismissLoading();
    
    /**
     * showLoading
     */
    public void showLoading();
    
    /**
     * reset
     */
    public void reset();
    
    /**
     * loadMoreMessage
     * @param messages messages
     */
    public void loadMoreMessage(List<MessageModel> messages, int allCount);
    
    public void refreshAsyncMsg(MessageModel msg);
    
}
