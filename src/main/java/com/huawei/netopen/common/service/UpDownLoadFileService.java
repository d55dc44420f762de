/*
 * Unbound service that drives the upload and download tasks held by TaskListManager. Its receiver
 * handles add, pause, resume and delete broadcasts on the main thread by changing task states or
 * removing tasks. It then calls resumeDownLoadThread, which starts a worker loop only while the
 * application flag shows none alive. The loop repeatedly runs the first download in state 1 and
 * the first upload in state 1 (or 2, for upload-type requests). It keeps going while tasks wait or
 * a new add arrives. onDestroy rewrites upload rows from taskState 0 to 1 in the database, ends
 * the loop, clears the lists and unregisters the receiver.
 */
package com.huawei.netopen.common.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.IBinder;

import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.db.DatabaseManager;
import com.huawei.netopen.common.entity.task.SingleTask;
import com.huawei.netopen.common.entity.task.TaskListManager;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class UpDownLoadFileService extends Service {

    private static final String TAG = UpDownLoadFileService.class.getName();

    /**
     * Passed as the position for add actions. Being negative, it fails the positionFirst > 0
     * checks, so only the state scans run.
     */
    private static final int ORDER_BY_NATURE = -1;
    /**
     * Shared with the worker thread, while the receiver changes its lists on the main thread.
     */
    private TaskListManager taskListManager;
    private TaskStateChangeReceiver taskStateChangeReceiver;
    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; it is driven by startService and the broadcasts above.
        return null;
    }

    @Override
    public void onCreate() {
        Logger.info("---" + TAG, "UpDownLoadFileService  start，onCreate is called");
        BaseApplication.getInstance().serviceList.add(this);
        taskListManager = TaskListManager.getIntance(this);
        taskStateChangeReceiver = new TaskStateChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UpDownLoadFileConst.ACTION_ADD_DOWN_TASK);
        intentFilter.addAction(UpDownLoadFileConst.ACTION_ADD_UP_TASK);
        intentFilter.addAction(UpDownLoadFileConst.ACTION_PAUSE_TASK);
        intentFilter.addAction(UpDownLoadFileConst.ACTION_RESUME_TASK);
        intentFilter.addAction(UpDownLoadFileConst.ACTION_DELETE_TASK);
        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(taskStateChangeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(taskStateChangeReceiver, intentFilter);
        }

        // Reloads saved tasks once the receiver is in place. No worker starts until a broadcast
        // arrives.
        TaskListManager.getIntance(this).restoreTaskList();

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info("---" + TAG, "onStartCommand is called，"+" task count="+ TaskListManager.getIntance(UpDownLoadFileService.this).downTaskList.size());
        // The system passes a null intent when it restarts the service after killing it, which the
        // default sticky return allows.
        if (intent == null) {
            intent = new Intent();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Read by the worker on every round; onDestroy sets it false so the loop ends after its
     * current round.
     */
    public volatile boolean isServiceAlive = true;
    /**
     * Set by add broadcasts so the loop runs at least one more round even if hasWaitTask is false;
     * cleared at the start of each round.
     */
    public volatile boolean hasAdd = false;

    /**
     * positionFirst is the index of a resumed task or ORDER_BY_NATURE. resumeTaskType selects
     * which list is scanned first. A running worker is reused, because it reads task states afresh
     * each round.
     */
    private void resumeDownLoadThread(final int positionFirst, final String resumeTaskType) {

        if (!BaseApplication.getInstance().isDownThreadAlive()) {

            ThreadUtils.execute(new Runnable() {

                @Override
                public void run() {
                    // The flag is set inside the worker and cleared when its loop exits, and
                    // onDestroy also clears it.
                    BaseApplication.getInstance().setDownThreadAlive(true);
                    TaskListManager taskListManager = UpDownLoadFileService.this.taskListManager;

                    while (isServiceAlive && (taskListManager.hasWaitTask() || hasAdd)) {
                        if (hasAdd) {
                            hasAdd = false;
                        }
                        // Tasks are deleted on the main thread while this runs, so each round reads
                        // copies of the lists: an index then names the task whose state was read and
                        // never runs past the end.
                        List<SingleTask> downTasks = new ArrayList<SingleTask>(taskListManager.downTaskList);
                        List<SingleTask> upTasks = new ArrayList<SingleTask>(taskListManager.upTaskList);

                        // The resumed task runs first in every round, but only when its index is
                        // above 0 and inside the copy. Example: resume at position 2 with 5
                        // downloads runs downTasks.get(2).doTask(), then the scan below.
                        if (positionFirst > 0 && "DownloadTask".equals(resumeTaskType)
                                && positionFirst < downTasks.size()) {
                            downTasks.get(positionFirst).doTask();
                        }
                        if (positionFirst > 0 && "UploadTask".equals(resumeTaskType)
                                && positionFirst < upTasks.size()) {
                            upTasks.get(positionFirst).doTask();
                        }

                        // Download-type rounds run at most one download and one upload, each the
                        // first found in state 1.
                        if ("DownloadTask".equals(resumeTaskType)) {
                            for (int i = 0; i < downTasks.size(); i++) {
                                if (downTasks.get(i).getTaskState() == 1) {
                                    downTasks.get(i).doTask();
                                    break;
                                }
                            }
                            for (int i = 0; i < upTasks.size(); i++) {
                                if (upTasks.get(i).getTaskState() == 1) {
                                    upTasks.get(i).doTask();
                                    break;
                                }
                            }
                        }
                        // Upload-type rounds take the first upload in state 1 or 2, whichever
                        // comes first in the list, and then the first download in state 1.
                        if ("UploadTask".equals(resumeTaskType)) {
                            for (int i = 0; i < upTasks.size(); i++) {
                                if (upTasks.get(i).getTaskState() == 1) {
                                    upTasks.get(i).doTask();
                                    break;
                                } else if (upTasks.get(i).getTaskState() == 2) {
                                    upTasks.get(i).doTask();
                                    break;
                                }
                            }
                            for (int i = 0; i < downTasks.size(); i++) {
                                if (downTasks.get(i).getTaskState() == 1) {
                                    downTasks.get(i).doTask();
                                    break;
                                }
                            }
                        }

                    }

                    // Cleared so the next broadcast can start a new worker.
                    BaseApplication.getInstance().setDownThreadAlive(false);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("taskState", Integer.valueOf(1));
        // Upload rows left at taskState 0 are stored as 1, so restoreTaskList sees them with that
        // state on the next start.
        db.update("TB_UPLOAD_TASK", contentValues, "taskState=?", new String[] { String.valueOf(0) });

        // Stops the worker loop at its next condition check.
        isServiceAlive = false;
        taskListManager.upTaskList.clear();
        taskListManager.downTaskList.clear();
        taskListManager.completeTaskList.clear();
        unregisterReceiver(taskStateChangeReceiver);
        BaseApplication.getInstance().setDownThreadAlive(false);
    }

    private class TaskStateChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The filter only admits the five actions, so getAction is non-null here.
            if (intent.getAction().equals(UpDownLoadFileConst.ACTION_ADD_DOWN_TASK)) {
                hasAdd = true;
                // No resumed index, so the worker only scans for waiting tasks.
                resumeDownLoadThread(ORDER_BY_NATURE, "DownloadTask");
                Logger.info(TAG, "UpDownLoadFileService receive a broadcast, the action is DownloadTask.");
            } else if (intent.getAction().equals(UpDownLoadFileConst.ACTION_ADD_UP_TASK)) {
                hasAdd = true;
                resumeDownLoadThread(ORDER_BY_NATURE, "UploadTask");
                Logger.info(TAG, "UpDownLoadFileService receive a broadcast, the action is UploadTask.");
            } else if (intent.getAction().equals(UpDownLoadFileConst.ACTION_PAUSE_TASK)) {
                // A missing position defaults to 0, the first task.
                int position = intent.getIntExtra("position", 0);
                Logger.info(TAG, "UpDownLoadFileService receive a broadcast, the action is ACTION_PAUSE_TASK.");
                String taskType = intent.getStringExtra("taskType");
                if ("DownloadTask".equals(taskType) && position >= 0 && taskListManager.downTaskList.size() > position) {
                    // State 0 takes the task out of the worker's scans, which only pick up state 1
                    // (and 2 for uploads).
                    taskListManager.downTaskList.get(position).setTaskState(0);
                }
                if ("UploadTask".equals(taskType) && position >= 0 && taskListManager.upTaskList.size() > position) {
                    taskListManager.upTaskList.get(position).setTaskState(0);
                }
            } else if (intent.getAction().equals(UpDownLoadFileConst.ACTION_RESUME_TASK)) {
                int position = intent.getIntExtra("position", 0);
                Logger.info(TAG, "UpDownLoadFileService receive a broadcast, the action is ACTION_RESUME_TASK.");
                int taskCompleteSize = intent.getIntExtra("taskCompleteSize", 0);
                String taskType = intent.getStringExtra("taskType");
                // A download is marked runnable only if taskCompleteSize is non-zero;
                // resumeDownLoadThread below is called either way.
                if ("DownloadTask".equals(taskType) && position >= 0 && taskListManager.downTaskList.size() > position && taskCompleteSize != 0) {
                    taskListManager.downTaskList.get(position).setTaskState(1);
                    taskListManager.downTaskList.get(position).isContinue = true;
                }
                if ("UploadTask".equals(taskType) && position >= 0 && taskListManager.upTaskList.size() > position) {
                    // Uploads go back to state 1 either way, and isContinue records whether some
                    // part was already done.
                    if (taskCompleteSize != 0) {
                        taskListManager.upTaskList.get(position).setTaskState(1);
                        taskListManager.upTaskList.get(position).isContinue = true;
                    } else {
                        taskListManager.upTaskList.get(position).isContinue = false;
                        taskListManager.upTaskList.get(position).setTaskState(1);
                    }
                }
                // The resumed index becomes positionFirst, so this task runs before the scan in
                // each round.
                resumeDownLoadThread(position, taskType);
            } else if (intent.getAction().equals(UpDownLoadFileConst.ACTION_DELETE_TASK)) {
                int position = intent.getIntExtra("position", 0);
                Logger.info(TAG, "UpDownLoadFileService receive a broadcast, the action is ACTION_DELETE_TASK.");
                String taskType = intent.getStringExtra("taskType");
                if ("DownloadTask".equals(taskType) && position >= 0 && taskListManager.downTaskList.size() > position) {
                    // State 4 is set before removal so that a worker still holding the task in its
                    // copy does not pick it up as waiting.
                    taskListManager.downTaskList.get(position).setTaskState(4);
                    // Removes by index, so later tasks shift down by one and any position held by
                    // the sender for them goes stale.
                    taskListManager.downTaskList.remove(position);
                }
                if ("UploadTask".equals(taskType) && position >= 0 && taskListManager.upTaskList.size() > position) {
                    taskListManager.upTaskList.get(position).setTaskState(4);
                    taskListManager.upTaskList.remove(position);
                }
            } else {
                Logger.info("---UpDownLoadFileService receive a  broadcast, the action is unknown.", "");
            }
        }
    }
}
