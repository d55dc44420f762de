package com.huawei.netopen.ont.presenter;

import com.huawei.netopen.common.entity.MessageCategoryModel;
import com.huawei.netopen.common.entity.MessageModel;

import java.util.List;

/**
 * Messages of one category: load pages, delete, send a family message.
 */
public interface MsgSingleCategotyPresenter
{
    void onCreate();

    void onDestoroy();

    void setModel(MessageCategoryModel model);

    void loadData();

    void deleteMsgByPostion(int position);

    void deleteCheckedMsg(List<MessageModel> messageModels);

    void sendMessage(String content);
}
