/*
 * Base class for upload and download tasks. It holds the progress fields (size, completed size,
 * speed, state) that subclasses and connectors update, plus the name, type flag, remote type and
 * the list view's selection and bitmap. The constructors pick their setup from the task type
 * string: a "download" prefix resets progress and sets flag 0, and exactly "upload" records path,
 * parent and file size with flag 1. doTask, pauseTask and saveTaskToDB are hooks; here they only
 * log or do nothing, and DownloadTask overrides them.
 */
package com.huawei.netopen.common.entity.task;

import android.content.Context;
import android.graphics.Bitmap;

import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.Constants;
import com.huawei.netopen.common.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.Date;
import java.util.Map;

public class SingleTask {

	public String pathOfFile; // 需要上传或下载的文件路径，不需要初始化
	private long parentId; // 父备份唯一标识ID，不需要初始化
	public String createDate; // 创建时间，不需要初始化
	private String taskName; // 任务的唯一标识，不需要初始化

	/**
	 * Volatile makes each single write visible across threads, but related fields such as size and
	 * completed size are not updated together atomically.
	 */
	private volatile long taskSize = 0; // 任务大小
	private volatile long taskCompleteSize = 0; // 任务完成大小
	private volatile float completeSpeed; // 任务完成速度
	private volatile int taskState; // 任务状态

	private String taskTime; // 任务时间

	private int taskTypeFlag; // 任务的是上传还是下载 0 - 下载 1 - 上传
	private Context context;
	private Map<String, ECloudFileInfo> eCloudFileMap;
	private Bitmap bitmap = null;

	// 以下属性与多选有关
	private boolean showSelectBox = false;
	private boolean seleced = false;
	
	
	/**
	 * Default for constructors that take no remote type; DownloadTask dispatches on this value.
	 */
	private int remoteType = Constants.DEVICE.WOY;//具体使用哪个厂商的，
	public String fileName;
	
	
	//woy
	public boolean isContinue = false;// 是否断点下载，不需要初始化
	public String lastUploadTaskId = null; // 上一次的任务id，不需要初始化。
	/**
	 * Defaults to empty text; DownloadTask stores "_" only when it is null.
	 */
	public String downSaveFileName = "";
	
	public SingleTask() {
	}

	public SingleTask(Context context, String taskType,int remoteType) {
		this.context = context;
		// The name is the type text plus epoch milliseconds, so two tasks of the same type created
		// in the same millisecond get the same name.
		taskName = taskType + Long.toString(new Date().getTime());
		this.remoteType = remoteType;
		// Any other type string leaves the progress fields at their defaults, with taskTime null.
		if (taskType.startsWith("download")) {
			taskTypeFlag = 0;
			taskCompleteSize = 0;
			completeSpeed = 0;
			taskSize = 0;
			taskState = 0;
			taskTime = Util.getTimeOnlyMd();
		}
	}

	public SingleTask(String path, Context context, long parentId, String taskType) {
		this(path, context, parentId, taskType, Constants.DEVICE.WOY);
	}
	
	public SingleTask(String path, Context context, long parentId, String taskType,int remoteType) {
		this.context = context;
		taskName = taskType + Long.toString(new Date().getTime());
		this.remoteType = remoteType;
		// Case-sensitive exact match; any other type only sets the name and remote type.
		if (taskType.equals("upload")) {
			this.pathOfFile = path;
			this.parentId = parentId;

			taskTypeFlag = 1;
			completeSpeed = 0;
			taskCompleteSize = 0;
			taskState = 0;
			taskTime = Util.getTimeOnlyMd();

			// Adds onto the initial 0, so the size equals the file's length, or 0 if it cannot be
			// read.
			taskSize += getFileSize(new File(path));
			Logger.debug("single task storage", taskName);
		}
	}

	// 得到文件的具体大小
	public long getFileSize(File f) {
		long size = 0;
		FileChannel fc = null;
		RandomAccessFile rff = null;

		try {
			rff = new RandomAccessFile(f, "r");
			fc = rff.getChannel();
			size = fc.size();
		} catch (FileNotFoundException e) {
			Logger.error(SingleTask.class.getName(), "FileNotFoundException.");
		} catch (IOException e) {
			Logger.error(SingleTask.class.getName(), "", e);
		} finally {
			if (fc != null) {
				try {
					fc.close();
				} catch (IOException e) {
					Logger.error(SingleTask.class.getName(), "", e);
				}
			}
			if (rff != null) {
				try {
					rff.close();
				} catch (IOException e) {
					Logger.error(SingleTask.class.getName(), "Random access file close failed.", e);
				}
			}
		}
		return size;
	}

	public SingleTask(Context context, String taskType) {
		this(context,taskType,Constants.DEVICE.WOY);
	}

	/**
	 * The taskName argument is ignored, and a null taskTime keeps the previous time rather than
	 * clearing it.
	 */
	public void saveData(String taskName, long taskCompleteSize, float completeSpeed, int state, String taskTime) {
		this.completeSpeed = completeSpeed;
		this.taskCompleteSize = taskCompleteSize;
		this.taskState = state;

		if (taskTime != null) {
			this.taskTime = taskTime;
		}
	}

	public void doTask() {
		Logger.debug("singleTask", "do task");
	}

	public void pauseTask() {
		Logger.debug("singleTask", "do pauseTask");
	}

	/**
	 * Nothing is persisted for the base type; subclasses must override this method to store
	 * anything.
	 */
	public void saveTaskToDB() {
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public long getTaskSize() {
		return taskSize;
	}

	public void setTaskSize(long taskSize) {
		this.taskSize = taskSize;
	}

	public long getTaskCompleteSize() {
		return taskCompleteSize;
	}

	public void setTaskCompleteSize(long taskCompleteSize) {
		this.taskCompleteSize = taskCompleteSize;
	}

	public int getTaskState() {
		return taskState;
	}

	public void setTaskState(int taskState) {
		this.taskState = taskState;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public float getCompleteSpeed() {
		return completeSpeed;
	}

	public void setCompleteSpeed(float completeSpeed) {
		this.completeSpeed = completeSpeed;
	}

	public int getTaskTypeFlag() {
		return taskTypeFlag;
	}

	public void setTaskTypeFlag(int flag) {
		taskTypeFlag = flag;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public Map<String, ECloudFileInfo> geteCloudFileMap() {
		return eCloudFileMap;
	}

	public void seteCloudFileMap(Map<String, ECloudFileInfo> eCloudFileMap) {
		this.eCloudFileMap = eCloudFileMap;
	}

	public Map<String, Bitmap> getBitMaps() {
		return null;
	}

	public String getTaskStartTime() {
		return null;
	}

	public String getTaskFinishedTime() {
		return null;
	}

	public boolean isShowSelectBox() {
		return showSelectBox;
	}

	public void setShowSelectBox(boolean showSelectBox) {
		this.showSelectBox = showSelectBox;
	}

	public boolean isSeleced() {
		return seleced;
	}

	public void setSeleced(boolean seleced) {
		this.seleced = seleced;
	}

	public String getTaskTime() {
		return taskTime;
	}

	public void setTaskTime(String taskTime) {
		this.taskTime = taskTime;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return this.bitmap;
	}

	public int getRemoteType() {
		return remoteType;
	}

	public void setRemoteType(int remoteType) {
		this.remoteType = remoteType;
	}

}
