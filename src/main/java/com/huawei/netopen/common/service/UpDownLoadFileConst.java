/*
 * Action strings for the file transfer broadcasts. UpDownLoadFileService registers for the add,
 * pause, resume and delete actions and reads "position", "taskType" and "taskCompleteSize" extras
 * from them.
 */
package com.huawei.netopen.common.service;

public class UpDownLoadFileConst {

    /**
     * 添加下载任务
     */
    public static final String ACTION_ADD_DOWN_TASK = "action_add_down_task";

    /**
     * 添加上传任务
     */
    public static final String ACTION_ADD_UP_TASK = "action_add_up_task";

    /**
     * 暂停任务
     */
    public static final String ACTION_PAUSE_TASK = "action_pause_task";

    /**
     * 恢复任务
     */
    public static final String ACTION_RESUME_TASK = "action_resume_task";

    /**
     * 删除任务
     */
    public static final String ACTION_DELETE_TASK = "action_delete_task";


    /**
     * 下载任务完成
     */
    public static final String ACTION_DOWN_TASK_COMPLETE = "action_down_task_complete";

    /**
     * 上传任务完成
     */
    public static final String ACTION_UP_TASK_COMPLETE = "action_up_task_complete";

    /**
     * 下载数据完成
     */
    public static final String ACTION_DOWN_DATA_COMPLETE = "action_down_data_complete";

    /**
     * 上传数据完成
     */
    public static final String ACTION_UP_DATA_COMPLETE = "action_up_data_complete";

}
