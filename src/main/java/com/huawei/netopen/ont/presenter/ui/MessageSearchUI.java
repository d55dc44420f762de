/*
 * Callback that gives a search view the condition searched for, the matching messages, and two
 * flags named counting and end.
 */
package com.huawei.netopen.ont.presenter.ui;

import com.huawei.netopen.common.entity.MessageModel;

import java.util.List;

public interface MessageSearchUI {
    
    /**
     * showResult
     * @param messages messages
     */
    public void showResult(String condition, List<MessageModel> messages, boolean isCounting, boolean isEnd);
}
