/*
 * Runs one file download through a connector chosen by remote type and keeps its progress in the
 * TB_DOWNLOAD_TASK SQLite table. doTask sets the task state to 2, saves it, then hands the shared
 * progressListener to the connector. The listener's callbacks update size, speed and state, send
 * broadcast intents and save again. On completion the listener also moves every state-3 task in
 * TaskListManager's download list to the front of its complete list. saveTaskToDB inserts a row
 * keyed by id on its first call and updates that row after that; for remote type 5001 the first
 * insert also stores the ONT file's details.
 */
package com.huawei.netopen.common.entity.task;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;

import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.dao.ConnectorFactory;
import com.huawei.netopen.common.dao.DaoConnector;
import com.huawei.netopen.common.dao.HwyConnector;
import com.huawei.netopen.common.dao.WoConnector;
import com.huawei.netopen.common.db.DatabaseManager;
import com.huawei.netopen.common.entity.OntFileItem;
import com.huawei.netopen.common.entity.parameter.DownloadTaskParameters;
import com.huawei.netopen.common.entity.parameter.DownloadWoParameters;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.utils.getsystempicsource.GetSystemPicsUtil;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.storage.TaskProgressListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CancellationException;

public class DownloadTask extends SingleTask {
    private static final String TAG = DownloadTask.class.getName();
    /**
     * Used to send the progress broadcasts, to load icon resources and to reach the
     * TaskListManager instance.
     */
    public Context context;
    /**
     * Divisor for the percentage in updateDate and persisted as a string; only the (Context,
     * String) constructor sets it, copying the superclass task size.
     */
    public long taskAllSize = 0;

    /**
     * Random UUID string used as the "uuid" key of this task's TB_DOWNLOAD_TASK row; the ONT file
     * info row stores it with the dashes removed.
     */
    public String id;
    /**
     * The single file downloaded for remote type 5001; saveTaskToDB reads its fields when it first
     * inserts a task of that type.
     */
    public OntFileItem ontFile = null;
    public String woFileId;
    public String woFileType;
    public long lastTimeForDown = 0;
    public ECloudFileInfo eCloudFileInfo;
    /**
     * Copied from the superclass in the (Context, String) constructor; doBitmap takes its first
     * key as the file whose thumbnail is shown.
     */
    private Map<String, ECloudFileInfo> eCloudFileMap;
    /**
     * Resolved lazily on the first doTaskOfOnt call and reused on later calls.
     */
    private String downloadFolderPath = null;

    /**
     * One listener shared by whichever connector runs the task; every callback writes the task
     * back to the database, so progress survives in the table.
     */
    TaskProgressListener progressListener = new TaskProgressListener() {

        @Override
        public void onFileOneDateComplete(float avgSpeed, long completeSize) {
            float completeRate;

            setTaskCompleteSize(completeSize);
            setCompleteSpeed(avgSpeed);

            Intent intent = new Intent();
            intent.setAction("action_down_data_complete");

            context.sendBroadcast(intent);

            // Float division because of 100.0F, and the value is only logged. For example, 512 of
            // 2048 bytes gives 25.0.
            completeRate = getTaskCompleteSize() * 100.0F / getTaskSize();

            Logger.debug("", "send a 【down progress】 broadCast ,  progress=" + getTaskCompleteSize() + "    " + completeRate + "%");
            // 保存数据
            saveTaskToDB();
        }

        @Override
        public void onFileComplete() {
            setTaskState(3);
            setTaskCompleteSize(getTaskSize());
            setCompleteSpeed(0);

            // Sweeps the whole download list, not just this task, so any other task already at
            // state 3 is moved in the same pass.
            List<SingleTask> completeTaskList = new ArrayList<SingleTask>();
            for (int i = 0; i < TaskListManager.getIntance(context).downTaskList.size(); i++)
            {
                if (TaskListManager.getIntance(context).downTaskList.get(i).getTaskState() == 3)
                {
                    completeTaskList.add(TaskListManager.getIntance(context).downTaskList.get(i));
                }
            }
            // Removing before adding keeps a task out of both lists at once; addAll at index 0
            // puts the newly finished tasks at the head, in their download-list order.
            TaskListManager.getIntance(context).downTaskList.removeAll(completeTaskList);
            TaskListManager.getIntance(context).completeTaskList.addAll(0, completeTaskList);

            Intent intent = new Intent();
            intent.setAction("action_down_task_complete");
            context.sendBroadcast(intent);

            Logger.debug("", "send a  【down progress】broadCast ,  progress=complete");
            // The toast text is the file name followed by the localized "complete" string.
            ToastUtil.showToastByApplication(fileName + context.getString(R.string.down_task_complete));

            // 保存数据
            saveTaskToDB();
        }

        @Override
        public void onFail() {
            // A failure reported after completion is dropped, so it cannot overwrite state 3 or
            // the saved row.
            if (3 == getTaskState()) {// 接受完成之后不在操作
                return;
            }
            setCompleteSpeed(0);
            // A failure resets the state to 0 and keeps the complete size reached so far.
            setTaskState(0);
            // Failure sends the same action as a progress update rather than a separate one, so
            // receivers only see the state change through the task's fields.
            Intent intent = new Intent();
            intent.setAction("action_down_data_complete");
            context.sendBroadcast(intent);

            saveTaskToDB();
        }

    };

    /**
     * Returns the single ONT item; it is null for tasks built by constructors other than the
     * OntFileItem one.
     */
    public OntFileItem getOntFileList() {
        return ontFile;
    }

    @Override
    public void doTask() {
        setTaskState(2);

        saveTaskToDB();

        if(getRemoteType() == 5001) {//ONT下载
            doTaskOfOnt();
        }else if(getRemoteType() == 5003) {
            doTaskOfWoy();
        }else if(getRemoteType() == 5004) {
            doTaskOfHwy();
        }else {
            Logger.debug(TAG, "Unimplement Task");
        }
    }

    public void doTaskOfOnt() {
        if(downloadFolderPath == null || downloadFolderPath.isEmpty()) {
            downloadFolderPath = FileUtil.getDownloadPath(context);
        }
        // The connector takes a list, so the single ONT file is wrapped in one.
        List<OntFileItem> ontFileList = new ArrayList<OntFileItem>();
        ontFileList.add(ontFile);

        DaoConnector ontConnect = ConnectorFactory.createConnector(5001);
        ontConnect.progressListener = progressListener;
        // Passes this task so the connector can refer back to it, and passes isContinue.
        ontConnect.downloadFileAlone(isContinue, context, ontFileList, downloadFolderPath, this);
    }

    public void doTaskOfWoy() {
        // The cast assumes the factory returns a WoConnector for 5003; any other type would throw
        // ClassCastException here.
        WoConnector ontConnect = (WoConnector) ConnectorFactory.createConnector(5003);
        ontConnect.progressListener = progressListener;

        // Packs the wo-specific fields (file id, type, save name, isContinue) into one parameter
        // object for the connector.
        DownloadWoParameters downParam = new DownloadWoParameters();
        downParam.setContext(context);
        downParam.setDownloadTask(this);
        downParam.setDownSaveFileName(downSaveFileName);
        downParam.setContinue(isContinue);
        downParam.setFileId(woFileId);
        downParam.setFileName(fileName);
        downParam.setFileType(woFileType);
        ontConnect.downloadWo(downParam);
    }
    public void doTaskOfHwy() {
        // Same parameters as doTaskOfWoy, but cast to HwyConnector and started through its
        // download method.
        HwyConnector ontConnect = (HwyConnector) ConnectorFactory.createConnector(5004);
        ontConnect.progressListener = progressListener;

        DownloadWoParameters downParam = new DownloadWoParameters();
        downParam.setContext(context);
        downParam.setDownloadTask(this);
        downParam.setDownSaveFileName(downSaveFileName);
        downParam.setContinue(isContinue);
        downParam.setFileId(woFileId);
        downParam.setFileName(fileName);
        downParam.setFileType(woFileType);
        ontConnect.download(downParam);
    }

    @Override
    public void pauseTask() {
    }

    public DownloadTask() {
        // Only the context is set, taken from the application singleton; every other field keeps
        // its default.
        this.context = BaseApplication.getInstance();
    }

    /**
     * taskName is passed to the superclass as the task type, so the task name becomes that text
     * plus the current epoch milliseconds. The size and file map are copied from the superclass
     * before doBitmap picks a thumbnail.
     */
    public DownloadTask(Context context, String taskName) {
        super(context, taskName);
        this.context = context;
        this.taskAllSize = super.getTaskSize();
        this.eCloudFileMap = super.geteCloudFileMap();
        doBitmap();
    }

    public DownloadTask(Context context, String taskType, int remoteType, OntFileItem ontFileItem) {
        super(context, taskType, remoteType);
        this.id = UUID.randomUUID().toString();
        this.fileName = ontFileItem.getFileName();
        this.context = context;
        // The ONT item carries its size as a string; Long.parseLong throws NumberFormatException
        // if it is not a plain number.
        super.setTaskSize(Long.parseLong(ontFileItem.getFileSize()));
        this.ontFile = ontFileItem;
    }

    public DownloadTask(Context context, String taskType, int remoteType, ECloudFileInfo file) {
        super(context, taskType, remoteType);
        this.id = UUID.randomUUID().toString();
        this.fileName = file.getFileName();
        this.context = context;
        super.setTaskSize(file.getFileTotalSize());
        this.eCloudFileInfo = file;
    }

    /**
     * Builds a wo or hwy task: the file name, total size, file id and type come from the parameter
     * object, and a fresh UUID is assigned.
     */
    public DownloadTask(DownloadTaskParameters downTaskParam) {
        super(downTaskParam.getContext(), downTaskParam.getTaskType(), downTaskParam.getRemoteType());
        this.fileName = downTaskParam.getWoFileName();
        this.id = UUID.randomUUID().toString();
        this.context = downTaskParam.getContext();
        super.setTaskSize(downTaskParam.getFileTotalSize());
        this.woFileId = downTaskParam.getWoFileId();
        this.woFileType = downTaskParam.getWoFileType();
    }

    public long download(Long fileId, String filePath) throws CancellationException {
        return 0L;
    }

    /**
     * Picks the task's thumbnail in two steps. A finished task whose file exists gets a bitmap
     * from that file: pictures are decoded with 120 and 100 passed to GetSystemPicsUtil, while
     * video, music and other files get fixed icons. If no bitmap is set after that step, the first
     * entry of eCloudFileMap decides instead.
     */
    public void doBitmap() {
        if (super.getTaskState() == 3 && new File(pathOfFile).exists()) {
            try {
                if (Util.ifContainsPic(pathOfFile)) {
                    super.setBitmap(GetSystemPicsUtil.getPathBitmap2(pathOfFile, 120, 100));
                }
                else if (Util.isVideo(pathOfFile)) {
                    super.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.tasklist_video));
                }
                else if (Util.isMusic(pathOfFile)) {
                    super.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.tasklist_music));
                }
                else {
                    super.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.tasklist_doc));
                }
                // Returning here skips the map lookup; a FileNotFoundException is logged and falls
                // through to the second step.
                return;
            } catch (FileNotFoundException e) {
                Logger.error(TAG, "", e);
            }
        }
        if (super.getBitmap() == null) {
            // 取第一个文件的缩略图
            String key = eCloudFileMap.keySet().iterator().next();
            String bitMapPath = eCloudFileMap.get(key).getBitmapPath();
            // An empty and a null path both lead to a type icon chosen from the key's name; here a
            // picture gets the tasklist_pic icon rather than a decoded image.
            if ("".equals(bitMapPath) || bitMapPath == null) {
                if (Util.ifContainsPic(key)) {
                    super.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.tasklist_pic));
                } else {
                    if (Util.isVideo(key)) {
                        super.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.tasklist_video));
                    } else {
                        if (Util.isMusic(key)) {
                            super.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.tasklist_music));
                        } else {
                            super.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.tasklist_doc));
                        }
                    }
                }
            } else {
                // If the stored thumbnail path no longer exists, the bitmap stays null.
                if (new File(bitMapPath).exists()) {
                    super.setBitmap(BitmapFactory.decodeFile(bitMapPath));
                }
            }
        }
    }

    /**
     * Applies a progress snapshot in memory only; it does not call saveTaskToDB. At 99% or more
     * the task is treated as finished: state 3, speed 0, and the given time or, if that is null,
     * the current time from Util.getTimeOnlyMd.
     */
    public void updateDate(long taskCompleteSize, float completeSpeed, int state, String taskTime) {
        String finalTaskTime;
        int finalState;
        float finalCompleteSpeed;

        // Integer division truncates: 995 of 1000 gives 99 and counts as finished, while 989 of
        // 1000 gives 98 and keeps the passed state and speed.
        long completeRate = (100 * taskCompleteSize) / taskAllSize;
        if (completeRate >= 99) { // 可能不是100
            finalState = 3;
            finalCompleteSpeed = 0;
            if (taskTime != null) {
                finalTaskTime = taskTime;
            } else {
                finalTaskTime = Util.getTimeOnlyMd();
            }
        } else {
            finalState = state;
            finalCompleteSpeed = completeSpeed;
            finalTaskTime = taskTime;
        }

        // saveData does not use the name argument and keeps the old time when finalTaskTime is
        // null.
        super.saveData(super.getTaskName(), taskCompleteSize, finalCompleteSpeed, finalState, finalTaskTime);
        doBitmap();
    }

    @Override
    public void saveTaskToDB() {
        // Opens through DatabaseManager and closes through it at the end.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;

        String[] columns = { "id" };
        String selection = "uuid = ?";
        String[] selectionArgs = { id };
        // The row is looked up by uuid with a limit of 1, and the lookup only decides between
        // update and insert.
        cursor = db.query("TB_DOWNLOAD_TASK", columns, selection, selectionArgs, null, null, null, "1");
        if ((cursor != null && cursor.getCount() > 0)) {
            // The update rewrites every column from getContentValues; uuid is not among them, so
            // the key stays as inserted.
            ContentValues cv = getContentValues();

            int affectedRowsCount = db.update("TB_DOWNLOAD_TASK", cv, "uuid=?", new String[] { id });
            Logger.debug("", "update downtask in db, affectedRowsCount = " + affectedRowsCount);

        } else {
            ContentValues cv = getContentValues();
            cv.put("uuid", id);
            // A failed insert is only logged; the method carries on and still writes the ONT info
            // for type 5001.
            if (db.insert("TB_DOWNLOAD_TASK", null, cv) > 0) {
                Logger.debug("DownloadTask_saveTaskToDB", "insert an downloadtask success");
            } else {
                Logger.debug("DownloadTask_saveTaskToDB", "insert an downloadtask failed");
            }

            // 如果是单独下载ONT文件的话,需要把ONT文件信息单独保存到一张表中
            if (getRemoteType() == 5001) {
                ContentValues ontFileValues = new ContentValues();
                // Stored without dashes, unlike the TB_DOWNLOAD_TASK uuid; any lookup that joins
                // the two must strip the dashes from id first.
                ontFileValues.put("uuid", id.replaceAll("-", ""));
                ontFileValues.put("imgId", ontFile.getImgId() + "");
                ontFileValues.put("info", ontFile.getInfo());
                ontFileValues.put("createtime", ontFile.getCreatetime());
                // Null text fields become "_", the same placeholder getContentValues uses.
                ontFileValues.put("folderId", ontFile.getFolderId() == null ? "_" : ontFile.getFolderId());
                ontFileValues.put("fileId", ontFile.getFileId() == null ? "_" : ontFile.getFileId());
                ontFileValues.put("parentFolderId", ontFile.getParentFolderId() == null ? "_" : ontFile.getParentFolderId());
                ontFileValues.put("filepath", ontFile.getFilepath());
                ontFileValues.put("folderpath", ontFile.getFolderpath() == null ? "_" : ontFile.getFolderpath());
                ontFileValues.put("fileName", ontFile.getFileName());
                ontFileValues.put("folderName", ontFile.getFolderName() == null ? "_" : ontFile.getFolderName() );
                ontFileValues.put("fileSize", ontFile.getFileSize());
                ontFileValues.put("newesttime", ontFile.getNewesttime() == null ? "_" : ontFile.getNewesttime());
                ontFileValues.put("edition", ontFile.getEdition());
                ontFileValues.put("selectfiled", ontFile.getSelect() == null ? "_" : ontFile.getSelect());
                ontFileValues.put("imgUrl", ontFile.getImgUrl() == null ? "_" : ontFile.getImgUrl());
                ontFileValues.put("isFolder", ontFile.getIsFolder());
                ontFileValues.put("downSaveFileName", downSaveFileName);
                if(db.insert("TB_ONT_FILE_INFO", null, ontFileValues) > 0){
                    Logger.debug("TB_DOWNLOAD_TASK ONT file info saveTaskToDB", "insert an TB_DOWNLOAD_TASK ONT file info success");
                }else {
                    Logger.debug("TB_DOWNLOAD_TASK ONT file info saveTaskToDB", "insert an TB_DOWNLOAD_TASK ONT file info failed");
                }
            }

        }

        // The cursor is closed before the database handle is released through the manager.
        if(cursor != null){
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Sizes and times are stored as strings, and null text fields are stored as "_". uuid is not
     * included, so an update never changes it.
     */
    private ContentValues getContentValues() {
        ContentValues cv = new ContentValues();

        cv.put("taskName", this.getTaskName());
        cv.put("createDate", this.createDate);
        cv.put("pathOfFile", this.pathOfFile == null ? "_" : this.pathOfFile);
        cv.put("taskSize", "" + this.getTaskSize());
        cv.put("taskCompleteSize", "" + this.getTaskCompleteSize());
        // State, speed, type flag and remote type are stored as numbers, unlike the sizes.
        cv.put("taskState", this.getTaskState());
        cv.put("completeSpeed", this.getCompleteSpeed());
        cv.put("taskTypeFlag", this.getTaskTypeFlag());
        cv.put("parentId", "" + this.getParentId());
        cv.put("taskTime", this.getTaskTime() == null ? "_" : this.getTaskTime());
        cv.put("remoteType", this.getRemoteType());
        cv.put("fileName", this.fileName);
        // The boolean is stored as 1 or 0.
        cv.put("isContinue", this.isContinue ? 1 : 0);
        cv.put("downSaveFileName", this.downSaveFileName == null ? "_" : this.downSaveFileName);
        cv.put("taskAllSize", "" + this.taskAllSize);
        cv.put("lastTimeForDown", "" + this.lastTimeForDown);
        cv.put("woFileId", this.woFileId == null ? "_" : this.woFileId);
        // woFileType is put as is, with no "_" placeholder, so a null leaves that column null.
        cv.put("woFileType", this.woFileType);
        return cv;
    }

}
