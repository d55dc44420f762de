/*
 * Keeps one shared instance holding the upload, download and completed task lists, and rebuilds
 * them from the TB_UPLOAD_TASK and TB_DOWNLOAD_TASK tables. restoreTaskList clears the three lists
 * and reads every row of both tables. It puts state-3 tasks into completeTaskList and every other
 * task into upTaskList or downTaskList, reset to state 1. It then sorts the completed list newest
 * first by createDate. Download rows whose remote type is 5001 are also given their matching
 * TB_ONT_FILE_INFO row. The three public lists are copy-on-write, so iterating them sees a
 * snapshot while UploadTask's listener moves tasks between them.
 */
package com.huawei.netopen.common.entity.task;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.netopen.common.db.DatabaseManager;
import com.huawei.netopen.common.entity.OntFileItem;
import com.huawei.netopen.common.utils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 任务列表管理类
 */
public final class TaskListManager
{

    private Context context;

    /**
     * Single shared instance, created on the first getIntance call with that call's context.
     */
    private static TaskListManager TASKMANAGER = null;

    // 总的任务列表
    private List<SingleTask> taskList = new ArrayList<SingleTask>();

    // 上传的任务列表
    public final CopyOnWriteArrayList<SingleTask> upTaskList = new CopyOnWriteArrayList<SingleTask>();

    // 下载的任务列表
    public final CopyOnWriteArrayList<SingleTask> downTaskList = new CopyOnWriteArrayList<SingleTask>();

    // 完成的任务列表
    public final CopyOnWriteArrayList<SingleTask> completeTaskList = new CopyOnWriteArrayList<SingleTask>();

    private TaskListManager(Context context)
    {
        this.context = context;
    }

    public static TaskListManager getIntance(Context context)
    {
        // Later calls return the first instance even when given a different context, so the
        // context argument only matters on the first call.
        if (null == TASKMANAGER)
        {
            TASKMANAGER = new TaskListManager(context);
        }
        return TASKMANAGER;
    }

    public List<SingleTask> getTaskList()
    {
        // Returns the live list, not a copy. This list is separate from the three public lists,
        // and restoreTaskList does not fill it.
        return taskList;
    }

    public void setTaskList(List<SingleTask> taskList)
    {
        this.taskList = taskList;
    }

    /**
     * 是否有等待任务
     */
    public boolean hasWaitTask()
    {
        // State 1 is the state restoreTaskList gives every unfinished task, and any download or
        // upload still in it makes this return true. Downloads are checked before uploads, and
        // completeTaskList is not checked.
        for (SingleTask taskTemp : downTaskList)
        {
            if (1 == taskTemp.getTaskState())
            {
                return true;
            }
        }
        for (SingleTask taskTemp : upTaskList)
        {
            if (1 == taskTemp.getTaskState())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取所有下载任务
     */
    private List<DownloadTask> findAllDownloadTask()
    {
        // Reads every row with no ordering clause, so the result follows SQLite's row order.
        // isContinue is set to false rather than read from the row.
        List<DownloadTask> taskList = new ArrayList<DownloadTask>();
        Cursor cursor = DatabaseManager.getInstance().openDatabase().rawQuery("select * from TB_DOWNLOAD_TASK ", null);
        while (cursor.moveToNext())
        {
            DownloadTask task = new DownloadTask();
            task.id = cursor.getString(cursor.getColumnIndex("uuid"));
            task.setTaskName(cursor.getString(cursor.getColumnIndex("taskName")));
            task.createDate = cursor.getString(cursor.getColumnIndex("createDate"));
            task.pathOfFile = cursor.getString(cursor.getColumnIndex("pathOfFile"));
            task.setTaskSize(cursor.getLong(cursor.getColumnIndex("taskSize")));
            task.setTaskCompleteSize(cursor.getLong(cursor.getColumnIndex("taskCompleteSize")));
            task.setTaskState(cursor.getInt(cursor.getColumnIndex("taskState")));
            task.setCompleteSpeed(cursor.getLong(cursor.getColumnIndex("completeSpeed")));
            task.setTaskTypeFlag(cursor.getInt(cursor.getColumnIndex("taskTypeFlag")));
            task.setParentId(cursor.getLong(cursor.getColumnIndex("parentId")));
            task.setTaskTime(cursor.getString(cursor.getColumnIndex("taskTime")));
            task.setRemoteType(cursor.getInt(cursor.getColumnIndex("remoteType")));
            task.fileName = cursor.getString(cursor.getColumnIndex("fileName"));
            task.isContinue = false;
            task.downSaveFileName = cursor.getString(cursor.getColumnIndex("downSaveFileName"));
            task.taskAllSize = cursor.getLong(cursor.getColumnIndex("taskAllSize"));
            task.lastTimeForDown = cursor.getLong(cursor.getColumnIndex("lastTimeForDown"));
            task.woFileId = cursor.getString(cursor.getColumnIndex("woFileId"));
            task.woFileType = cursor.getString(cursor.getColumnIndex("woFileType"));
            taskList.add(task);
        }
        // The cursor is closed first, then the database. Each openDatabase call in this class is
        // matched by one closeDatabase before the method returns.
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return taskList;
    }

    /**
     * 获取所有上传任务
     */
    private List<UploadTask> findAllUploadTask()
    {
        // Maps the same shared columns as findAllDownloadTask. It also maps the upload-only
        // columns fileId, completeSize, lastTimeForSeconds, remotePath, lastUploadTaskId,
        // woFolderId, woFileType and woAtomFileId.
        List<UploadTask> taskList = new ArrayList<UploadTask>();
        Cursor cursor = DatabaseManager.getInstance().openDatabase().rawQuery("select * from TB_UPLOAD_TASK", null);
        while (cursor.moveToNext())
        {
            UploadTask task = new UploadTask();
            task.id = cursor.getString(cursor.getColumnIndex("uuid"));
            task.setTaskName(cursor.getString(cursor.getColumnIndex("taskName")));
            task.createDate = cursor.getString(cursor.getColumnIndex("createDate"));
            task.pathOfFile = cursor.getString(cursor.getColumnIndex("pathOfFile"));
            task.setTaskSize(cursor.getLong(cursor.getColumnIndex("taskSize")));
            task.setTaskCompleteSize(cursor.getLong(cursor.getColumnIndex("taskCompleteSize")));
            task.setTaskState(cursor.getInt(cursor.getColumnIndex("taskState")));
            task.setCompleteSpeed(cursor.getLong(cursor.getColumnIndex("completeSpeed")));
            task.setTaskTypeFlag(cursor.getInt(cursor.getColumnIndex("taskTypeFlag")));
            task.setParentId(cursor.getLong(cursor.getColumnIndex("parentId")));
            task.setTaskTime(cursor.getString(cursor.getColumnIndex("taskTime")));
            task.setRemoteType(cursor.getInt(cursor.getColumnIndex("remoteType")));
            task.fileName = cursor.getString(cursor.getColumnIndex("fileName"));
            task.isContinue = false;
            task.downSaveFileName = cursor.getString(cursor.getColumnIndex("downSaveFileName"));
            task.fileId = cursor.getLong(cursor.getColumnIndex("fileId"));
            task.completeSize = cursor.getLong(cursor.getColumnIndex("completeSize"));
            task.lastTimeForSeconds = cursor.getLong(cursor.getColumnIndex("lastTimeForSeconds"));
            task.lastTimeForSeconds = cursor.getLong(cursor.getColumnIndex("lastTimeForSeconds"));
            task.remotePath = cursor.getString(cursor.getColumnIndex("remotePath"));
            task.lastUploadTaskId = cursor.getString(cursor.getColumnIndex("lastUploadTaskId"));
            task.woFolderId = cursor.getString(cursor.getColumnIndex("woFolderId"));
            task.woFileType = cursor.getString(cursor.getColumnIndex("woFileType"));
            task.woAtomFileId = cursor.getString(cursor.getColumnIndex("woAtomFileId"));
            taskList.add(task);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return taskList;
    }

    /**
     * 恢复任务时，查询ONT下载任务对应的离线文件信息
     */
    private OntFileItem getDownLoadONTFileInfo(String downloadTaskId)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The statement is built by string concatenation rather than with selection args. For that
        // reason the id goes through Util.filterSQLInjection and the whole statement through
        // Util.safeSql before rawQuery.
        String strSql = "select * from  TB_ONT_FILE_INFO  where uuid = '" + Util.filterSQLInjection(downloadTaskId) + "'";
        Cursor cursor = db.rawQuery(Util.safeSql(strSql), null);
        // Stays null when the cursor is null or has no row, so callers get null for a task with no
        // stored ONT file info. Only the first matching row is read.
        OntFileItem itemInfo = null;
        if (cursor != null)
        {
            if (cursor.getCount() > 0 && cursor.moveToFirst())
            {
                itemInfo = new OntFileItem();
                itemInfo.id = cursor.getString(cursor.getColumnIndex("uuid"));
                itemInfo.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
                itemInfo.setEdition(cursor.getLong(cursor.getColumnIndex("edition")));
                itemInfo.setFileId(cursor.getString(cursor.getColumnIndex("fileId")));
                itemInfo.setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
                itemInfo.setFilepath(cursor.getString(cursor.getColumnIndex("filepath")));
                itemInfo.setFileSize(cursor.getString(cursor.getColumnIndex("fileSize")));
                itemInfo.setFolderId(cursor.getString(cursor.getColumnIndex("folderId")));
                itemInfo.setFolderName(cursor.getString(cursor.getColumnIndex("folderName")));
                itemInfo.setFolderpath(cursor.getString(cursor.getColumnIndex("folderpath")));
                itemInfo.setImgId(cursor.getInt(cursor.getColumnIndex("imgId")));
                itemInfo.setImgUrl(cursor.getString(cursor.getColumnIndex("imgUrl")));
                itemInfo.setInfo(cursor.getString(cursor.getColumnIndex("info")));
                itemInfo.setIsFolder(cursor.getString(cursor.getColumnIndex("isFolder")));
                itemInfo.setNewesttime(cursor.getString(cursor.getColumnIndex("newesttime")));
                itemInfo.setParentFolderId(cursor.getString(cursor.getColumnIndex("parentFolderId")));
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return itemInfo;
    }

    public void restoreTaskList()
    {
        // Clearing first means a repeated call rebuilds the lists from the tables instead of
        // appending duplicates. In-memory changes not yet saved to the tables are replaced.
        upTaskList.clear();
        downTaskList.clear();
        completeTaskList.clear();
        List<DownloadTask> downTaskListInDB = findAllDownloadTask();
        List<UploadTask> upTaskListInDB = findAllUploadTask();
        int i;
        for (i = 0; i < upTaskListInDB.size(); i++)
        {
            // Uploads are added to completeTaskList before downloads. The sort below reorders them
            // by date, and because Collections.sort is stable, tasks with equal or unparsable
            // dates keep this uploads-then-downloads order.
            if (3 == upTaskListInDB.get(i).getTaskState())
            {
                completeTaskList.add(upTaskListInDB.get(i));
            }
            else if (upTaskListInDB.get(i) instanceof UploadTask)
            {
                upTaskList.add(upTaskListInDB.get(i));
                // Every unfinished upload is reset to state 1 with isContinue false, whatever
                // state it was saved with (for example 2 from doTask or 0 from a failure). State 1
                // is what hasWaitTask looks for.
                upTaskListInDB.get(i).setTaskState(1);
                upTaskListInDB.get(i).isContinue = false;
            }
        }

        for (i = 0; i < downTaskListInDB.size(); i++)
        {
            // The ONT lookup runs before the state check, so completed ONT downloads also get
            // their ontFile filled.
            if (downTaskListInDB.get(i).getRemoteType() == 5001)
            {
                // ONT下载任务需补充离线文件信息
                downTaskListInDB.get(i).ontFile = getDownLoadONTFileInfo(downTaskListInDB.get(i).id);
            }
            if (3 == downTaskListInDB.get(i).getTaskState())
            {
                completeTaskList.add(downTaskListInDB.get(i));
            }
            else if (downTaskListInDB.get(i) instanceof DownloadTask)
            {
                downTaskList.add(downTaskListInDB.get(i));
                // Unfinished downloads get the same reset to state 1 and isContinue false as
                // uploads.
                downTaskListInDB.get(i).setTaskState(1);
                downTaskListInDB.get(i).isContinue = false;
            }
        }

        // The copy-on-write list is sorted through a plain ArrayList, then cleared and refilled in
        // one addAll, instead of being sorted in place.
        ArrayList<SingleTask> completeTaskArrayList = new ArrayList<SingleTask>();
        completeTaskArrayList.addAll(completeTaskList);
        Comparator<SingleTask> comparator = new RestoreTaskComparator();
        Collections.sort(completeTaskArrayList, comparator);
        completeTaskList.clear();
        completeTaskList.addAll(completeTaskArrayList);
        completeTaskArrayList.clear();
    }

    /**
     * Puts newer createDate first: lhs sorts after rhs when lhs is earlier. Tasks whose date does
     * not parse are put first.
     */
    private static class RestoreTaskComparator implements Comparator<SingleTask>, Serializable
    {
        private static final long serialVersionUID = 2775607393384527699L;

        @Override
        public int compare(SingleTask lhs, SingleTask rhs)
        {
            // A null from Util.parseDate is treated as an unparsable date by the branch below.
            Date leftdate = Util.parseDate(lhs.createDate);
            Date rightdate = Util.parseDate(rhs.createDate);
            if (null == leftdate || null == rightdate)
            {
                // If only the left date is unparsable, this returns -1 and left sorts first. If
                // only the right one is unparsable, it returns 1. If both are unparsable, it
                // returns 0 and their order is kept.
                return null == leftdate ? (null == rightdate ? 0 : -1) : 1;
            }
            // Comparing right to left, instead of left to right, reverses the natural ascending
            // Date order.
            return rightdate.compareTo(leftdate);// Descending
        }
    }
}
