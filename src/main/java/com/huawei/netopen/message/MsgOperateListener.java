/*
 * Implementers receive a list row position, or the current checked count.
 */
package com.huawei.netopen.message;

/**
 * 消息列表操作回调：长按一条消息，或编辑模式下勾选数变化
 */
public interface MsgOperateListener {
    void onLongClick(int position);

    void onCheckedNum(int num);
}
