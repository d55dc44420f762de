/*
 * Represents one file upload, persisted as a row of TB_UPLOAD_TASK keyed by the UUID in id. doTask
 * sets state 2, saves the row, and hands the file to an ONT, WOY or HWY connector chosen by remote
 * type. It passes progressListener so the connector reports back. The listener saves the row on
 * each progress step and sets state 0 on failure. On completion it sets state 3, moves finished
 * tasks from the shared upTaskList to the front of completeTaskList, broadcasts, and posts a chat
 * notification to the family through HttpProxy. TaskListManager uses the no-argument constructor
 * when rebuilding tasks from rows.
 */
package com.huawei.netopen.common.entity.task;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.dao.ConnectorFactory;
import com.huawei.netopen.common.dao.DaoConnector;
import com.huawei.netopen.common.dao.HwyConnector;
import com.huawei.netopen.common.dao.WoConnector;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.db.DatabaseManager;
import com.huawei.netopen.common.entity.parameter.UploadTaskParameter;
import com.huawei.netopen.common.http.HttpProxy;
import com.huawei.netopen.common.http.IHWHttp;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.service.UpDownLoadFileConst;
import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.common.utils.Constants;
import com.huawei.netopen.common.utils.ToastUtil;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.storage.TaskProgressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传文件实体类
 */
public class UploadTask extends SingleTask
{

    public Context context = null;

    // 上传文件 集合
    private List<File> fileupload;

    /**
     * Target folder id passed to both the WOY and HWY connectors.
     */
    public String woFolderId;

    public String woFileType;

    // DB对应字段和类属性，此属性需要持久化到DB
    public String id;

    public String woAtomFileId;

    /**
     * Set from getParentId at the start of doTask and stored as text in the fileId column.
     */
    public long fileId = 0;

    public long completeSize = 0;

    public long lastTimeForSeconds = 0;

    public String remotePath = null;

    private static final String TAG = UploadTask.class.getName();

    /**
     * Does not assign id. It must be set before saveTaskToDB is called, since the row is looked up
     * and keyed by id.
     */
    public UploadTask(Context context, String taskName)
    {
        super(context, taskName);
        this.context = context;
    }

    public UploadTask()
    {
        // Uses the application instance as context since none is passed. id stays null until
        // TaskListManager fills it and the other fields from a TB_UPLOAD_TASK row.
        context = BaseApplication.getInstance();
    }

    public UploadTask(Context context, UploadTaskParameter upTask, String pathOfFile, String woFolderId,
            String woFileType)
    {
        // fileName is the part of pathOfFile after the last File.separator; for example
        // /sdcard/a/b.jpg gives b.jpg. A path with no separator gives the whole path, because
        // lastIndexOf returns -1 and substring starts at 0.
        super(pathOfFile, context, upTask.getParentId(), upTask.getTaskType(), upTask.getRemoteType());
        this.id = UUID.randomUUID().toString();
        this.context = context;
        this.remotePath = upTask.getRemotePath();
        fileName = pathOfFile.substring(pathOfFile.lastIndexOf(File.separator) + 1);
        this.woFolderId = woFolderId;
        this.woFileType = woFileType;
    }

    /**
     * Same as the five-argument constructor, but leaves woFolderId and woFileType null. The WOY
     * and HWY paths pass those values on to their connectors as they are.
     */
    public UploadTask(String pathOfFile, Context context, UploadTaskParameter upTask)
    {
        super(pathOfFile, context, upTask.getParentId(), upTask.getTaskType(), upTask.getRemoteType());
        this.id = UUID.randomUUID().toString();
        this.context = context;
        this.remotePath = upTask.getRemotePath();
        fileName = pathOfFile.substring(pathOfFile.lastIndexOf(File.separator) + 1);
    }

    @Override
    public void doTask()
    {
        fileId = super.getParentId();
        Logger.debug("fileId", fileId + "");
        List<File> fileList = new ArrayList<File>();
        fileList.add(new File(pathOfFile));
        this.fileupload = fileList;
        // State 2 is set and saved before any connector starts, so the row already shows a running
        // task if the upload then fails or stalls.
        setTaskState(2);
        saveTaskToDB();
        if (this.getRemoteType() == Constants.DEVICE.ONT)
        {
            this.doTaskOfOnt();
        }
        else if (this.getRemoteType() == Constants.DEVICE.WOY)
        {
            this.doTaskOfWoy();
        }
        else if (this.getRemoteType() == Constants.DEVICE.HWY)
        {
            this.doTaskOfHwy();
        }
        else
        {
            // Any other remote type only logs. The task then stays in state 2, and no listener
            // callback runs.
            Logger.debug(TAG, "Unimplement Task");
        }
    }

    private void doTaskOfOnt()
    {
        // 循环依次上传
        for (int i = 0; i < this.fileupload.size(); i++)
        {
            // fileupload holds only the file doTask put there, so this loop runs once. Each file
            // is sent alone to remotePath joined with its name by a slash.
            File afile = this.fileupload.get(i);

            // 上传文件名
            String upFilePath = afile.getName();
            ArrayList<File> fileList = new ArrayList<File>();
            fileList.add(this.fileupload.get(i));
            // A new ONT connector is created per file, each wired to this task's progressListener.
            DaoConnector ontConnect = ConnectorFactory.createConnector(Constants.DEVICE.ONT);
            ontConnect.progressListener = this.progressListener;
            ontConnect.uploadFileAlone(this.isContinue, context, fileList, this.remotePath + "/" + upFilePath, this);
        }
    }

    private void doTaskOfWoy()
    {
        // The cast relies on ConnectorFactory returning a WoConnector for the WOY type; the HWY
        // path below relies on the same for HwyConnector.
        WoConnector woConnector = (WoConnector) ConnectorFactory.createConnector(Constants.DEVICE.WOY);
        woConnector.progressListener = this.progressListener;
        woConnector.uploadWo(this.context, this, this.woFolderId, this.pathOfFile, this.woFileType);
    }

    private void doTaskOfHwy()
    {
        HwyConnector hwyConnector = (HwyConnector) ConnectorFactory.createConnector(Constants.DEVICE.HWY);
        hwyConnector.progressListener = this.progressListener;
        hwyConnector.upload(this.context, this, this.woFolderId, this.pathOfFile);

    }

    @Override
    public void pauseTask()
    {
    }

    /**
     * Package-visible listener that the connectors call back into. Each callback updates this
     * task, broadcasts an action and saves the row.
     */
    TaskProgressListener progressListener = new TaskProgressListener()
    {

        @Override
        public void onFileOneDateComplete(float speed, long currentCompleteSize)
        {
            setTaskCompleteSize(currentCompleteSize);
            setCompleteSpeed(speed);
            Intent intent = new Intent();
            intent.setAction(UpDownLoadFileConst.ACTION_UP_DATA_COMPLETE);
            context.sendBroadcast(intent);
            // Computes the percentage for the log only; for example, 512 of 2048 bytes gives
            // (512*100)/2048 = 25.0. The multiplication is done in long before the float cast.
            float progress = (float) (getTaskCompleteSize() * 100L) / getTaskSize();
            Logger.debug("send a broadCast to TaskListActivity", "【Upload Complete】" + " broadCast ,  progress="
                    + getTaskCompleteSize() + "    " + progress + "%");

            saveTaskToDB();
        }

        @Override
        public void onFileComplete()
        {
            setTaskState(3);
            setTaskCompleteSize(getTaskSize());
            setCompleteSpeed(0.0F);
            // Collects every task in upTaskList that is already in state 3, not only this one.
            List<SingleTask> completeTaskList = new ArrayList<SingleTask>();
            List<SingleTask> taskHolder = TaskListManager.getIntance(context).upTaskList;
            int taskCount = taskHolder.size();
            for (int i = 0; i < taskCount; i++)
            {
                if (3 == taskHolder.get(i).getTaskState())
                {
                	completeTaskList.add(taskHolder.get(i));
                }
            }
            Logger.debug(TAG, "taskCount=" + taskCount);
            // removeAll followed by addAll at index 0 puts the finished tasks at the front of
            // completeTaskList in their upTaskList order.
            TaskListManager.getIntance(context).upTaskList.removeAll(completeTaskList);
            TaskListManager.getIntance(context).completeTaskList.addAll(0, completeTaskList);
            Intent intent = new Intent();
            intent.setAction(UpDownLoadFileConst.ACTION_UP_TASK_COMPLETE);
            context.sendBroadcast(intent);
            Logger.debug("send a broadCast to TaskListActivity", "【Upload Complete】" + " broadCast ,  progress=complete");
            // taskCount is the size of upTaskList before removal. The toast shows only when this
            // list held exactly one task, the one just finished.
            if (1 == taskCount)
            {
                ToastUtil.showToastByApplication(context.getString(R.string.up_task_complete));
            }

            // The row is saved after the lists are updated, carrying state 3 and the full
            // completed size.
            saveTaskToDB();

            // Runs on every completion. The request is sent even if building its JSON threw and
            // only part of it was filled.
            sendMessageToOtherUsers();
        }

        @Override
        public void onFail()
        {
            // State 0 on failure. The completed size reached so far is kept and the progress
            // action is broadcast, not the completion action.
            setTaskState(0);
            setCompleteSpeed(0.0F);
            Intent intent = new Intent();
            intent.setAction(UpDownLoadFileConst.ACTION_UP_DATA_COMPLETE);
            context.sendBroadcast(intent);
            saveTaskToDB();
        }
    };

    private void sendMessageToOtherUsers()
    {
        // js carries the session values read from BaseSharedPreferences. jso is the chat message
        // itself, serialized and Base64-encoded into js's parameter field.
        JSONObject js = new JSONObject();
        JSONObject jso = new JSONObject();
        try
        {
            js.put("token", BaseSharedPreferences.getString("token"));
            js.put("familyID", BaseSharedPreferences.getString("familyID"));
            js.put("clientId", BaseSharedPreferences.getString("clientId"));
            js.put("IMEI", BaseSharedPreferences.getString("telIMEI"));

            jso.put("CmdType", "NOTIFY_CHAT_INFO");
            // 上传成功
            jso.put("chatInfo", fileName + context.getString(R.string.up_task_complete));
            jso.put("chatType", "0");

            // 编码发送
            String encodeStr = SecurityUtils.encodeBase64(jso.toString());
            js.put("parameter", encodeStr);

        }
        catch (JSONException e)
        {
            Logger.error(TAG, "Send message failed with a JSONException.");
        }

        // Sent through HttpProxy's get to the rest/notifyMsgToFamily? path. A response with at
        // least one key counts as success, and either outcome is only logged.
        HttpProxy.getInstance().get(null, UploadTask.TAG, "rest/notifyMsgToFamily?", js, null,
                new IHWHttp.HttpResponse<JSONObject>()
                {

                    @Override
                    public void onResponse(JSONObject response)
                    {
                        if (response.length() > 0)
                        {
                            Logger.debug(UploadTask.TAG, "notify msg to family success");
                        }
                        else
                        {
                            Logger.debug(UploadTask.TAG, "notify msg to family failed.");
                        }
                    }

                    @Override
                    public void onErrorResponse(Exception error)
                    {
                        Logger.error(UploadTask.TAG, "notify msg to family failed, return a VolleyError.");
                    }
                });
    }

    @Override
    public void saveTaskToDB()
    {
        // Upsert by uuid: a LIMIT 1 lookup on id decides between updating the existing row and
        // inserting a new one with uuid added.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String[] columns =
        {"id"};
        String selection = "uuid = ?";
        String[] selectArgs =
        {this.id};
        Cursor cursor = db.query("TB_UPLOAD_TASK", columns, selection, selectArgs, null, null, null, "1");
        if (null != cursor && cursor.getCount() > 0)
        {
            ContentValues cv = getContentValues();
            db.update("TB_UPLOAD_TASK", cv, "uuid=?", new String[]
            {id});
        }
        else
        {
            ContentValues cv = getContentValues();
            cv.put("uuid", id);
            // insert returns the new row id, or -1 on error, so a positive value means the row was
            // added. A failure is only logged.
            long insert = db.insert("TB_UPLOAD_TASK", null, cv);
            if (insert > 0)
            {
                Logger.debug("UploadTask_saveTaskToDB", "insert an uploadtask success");
            }
            else
            {
                Logger.debug("UploadTask_saveTaskToDB", "insert an uploadtask failed");
            }
        }
        if (cursor != null)
        {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    private ContentValues getContentValues()
    {
        // Sizes and ids are stored as decimal text, while taskState, remoteType and isContinue (as
        // 1 or 0) are stored as numbers. downSaveFileName, remotePath and lastUploadTaskId are
        // written as the fixed string "_", and woAtomFileId is written from getParentId.
        // woFolderId is concatenated with an empty string, so a null folder id is stored as the
        // text null.
        ContentValues cv = new ContentValues();
        cv.put("taskName", getTaskName());
        cv.put("createDate", createDate);
        cv.put("pathOfFile", pathOfFile);
        cv.put("taskSize", getTaskSize() + "");
        cv.put("taskCompleteSize", getTaskCompleteSize() + "");
        cv.put("taskState", getTaskState());
        cv.put("completeSpeed", getCompleteSpeed());
        cv.put("taskTypeFlag", getTaskTypeFlag());
        cv.put("parentId", getParentId() + "");
        cv.put("taskTime", getTaskTime());
        cv.put("remoteType", getRemoteType());
        cv.put("fileName", fileName);
        cv.put("isContinue", isContinue ? 1 : 0);
        cv.put("downSaveFileName", "_");
        cv.put("fileId", fileId + "");
        cv.put("completeSize", completeSize + "");
        cv.put("lastTimeForSeconds", lastTimeForSeconds + "");
        cv.put("remotePath", "_");
        cv.put("lastUploadTaskId", "_");
        cv.put("woFolderId", woFolderId + "");
        cv.put("woFileType", woFileType);
        cv.put("woAtomFileId", getParentId() + "");
        return cv;
    }

}
