/*
 * Implements camera snapshot listing, deletion, icon retrieval and download on top of a storage
 * driver that StorageConfigUtil obtains by reflection. Each public method checks, in order, that
 * the SDK was initialised, that its arguments are usable, and that the given mac equals the one
 * saved in shared preferences. Any failed check is reported at once through the callback, and the
 * storage work otherwise runs as a ThreadUtils background task. Each task re-reads the cloud
 * configuration from StorageUtil, and its cloud type ("wo", "oceanstor_s3", "netopen") decides how
 * ids are validated and results mapped. Private callback classes turn the driver's untyped results
 * into the snapshot objects handed back to the caller.
 */
package com.huawei.netopen.mobile.sdk.impl.service.smarthome;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.huawei.netopen.common.cache.MobileSDKInitalCache;
import com.huawei.netopen.common.util.Base64;
import com.huawei.netopen.common.util.BaseSharedPreferences;
import com.huawei.netopen.common.util.FileUtil;
import com.huawei.netopen.common.util.Logger;
import com.huawei.netopen.common.util.StorageUtil;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.mobile.sdk.ActionException;
import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.service.smarthome.ICameraSnapshotService;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.DownloadFileProgress;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.DownloadSnapshotFileParam;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.HwObjectListing;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.SnapshotFile;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.SnapshotIconFile;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.SnapshotResult;
import com.huawei.netopen.mobile.sdk.service.storage.IStorageDriverService;
import com.huawei.netopen.mobile.sdk.service.storage.StorageConfigUtil;
import com.huawei.netopen.mobile.sdk.service.storage.pojo.ObjectListing;
import com.huawei.netopen.mobile.sdk.service.storage.pojo.ObjectStorage;
import com.huawei.netopen.mobile.sdk.service.storage.pojo.StorageObject;
import com.huawei.netopen.mobile.sdk.service.storage.pojo.StorageReqListResult;
import com.huawei.netopen.mobile.sdk.service.storage.pojo.StorageReqResult;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CameraSnapshotService implements ICameraSnapshotService {

    /**
     * Tag used for every log line written by this class and its nested tasks.
     */
    private static final String logTag = CameraSnapshotService.class.getName();

    /**
     * Loads the "CLOUD_APP" cloud configuration as soon as the service is built. On the main
     * looper the load is handed to a CloudInitTask on a background thread, so the main thread does
     * not run it; on any other thread it runs inline before the constructor returns.
     */
    public CameraSnapshotService() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ThreadUtils.execute(new CloudInitTask());
        }
        else {
            StorageUtil.getInstance().initCloudInfo("CLOUD_APP");
        }
    }

    /**
     * Validates the request, then lists snapshots asynchronously through ListSnapshotsTask.
     * Failures are reported in this order: "-9" if the SDK is not initialised, "-5" for an empty
     * mac, a null listing, an empty device serial or a negative limit, and "016" when the mac
     * differs from the stored one.
     */
    @Override
    public void getSnapshotFileList(final String mac, HwObjectListing listing,
                                    final Callback<List<SnapshotFile>> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }
        else if (StringUtils.isEmpty(mac)
                || listing == null
                || StringUtils.isEmpty(listing.getDeviceSn())
                || listing.getLimit() < 0) {
            callback.exception(new ActionException("-5"));
            return;
        }
        else if (!mac.equals(BaseSharedPreferences.getString("mac"))) {
            callback.exception(new ActionException("016"));
            return;
        }
        ThreadUtils.execute(new ListSnapshotsTask(listing, callback));

    }

    /**
     * Background step of getSnapshotFileList. It validates the paging start for the active cloud
     * type, builds the driver request and passes the driver's reply to a SnapshotListCallback.
     */
    private static final class ListSnapshotsTask implements Runnable {

        private HwObjectListing listing;

        private Callback<List<SnapshotFile>> callback;

        public ListSnapshotsTask(HwObjectListing listing, Callback<List<SnapshotFile>> callback) {
            this.listing = listing;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Refreshes the cloud configuration on this worker thread before its cloud type is
            // read below.
            StorageUtil.getInstance().initCloudInfo("CLOUD_APP");
            // Every cloud type except "oceanstor_s3" needs a numeric fromIndex. For example, "120"
            // parses and is only logged, while "abc", or a null value, throws
            // NumberFormatException and ends the task with "-5".
            if (!StorageUtil.getInstance().initCloudInfo("CLOUD_APP")
                    .getCloudtype()
                    .equals("oceanstor_s3")) {
                try {
                    long fileId = Long.valueOf(listing.getFromIndex());
                    Logger.info(logTag, "wo fileId is" + fileId);
                }
                catch (NumberFormatException e) {
                    callback.exception(new ActionException("-5"));
                    return;
                }
            }

            // Snapshots for a device sit under "webCam/" plus its serial, so serial "SN01" lists
            // the folder "webCam/SN01". Paging start and limit are passed through unchanged.
            ObjectListing objectListing = new ObjectListing();
            objectListing.setFilePath("webCam/" + listing.getDeviceSn());
            objectListing.setFromIndex(listing.getFromIndex());
            objectListing.setLimit(listing.getLimit());
            try {
                // A null driver and any reflection failure while loading it are both reported as
                // "-12", and in either case no listing request is sent.
                IStorageDriverService storageService = StorageConfigUtil.getStorageService();
                if (null == storageService) {
                    Logger.error(logTag, "storage reflect fail");
                    callback.exception(new ActionException("-12"));
                }
                else {
                    storageService.listObject(objectListing, new SnapshotListCallback(callback));
                }
            }
            catch (ClassNotFoundException
                    | NoSuchMethodException
                    | IllegalAccessException
                    | IllegalArgumentException
                    | InvocationTargetException
                    | InstantiationException e) {
                Logger.error(logTag, "storage reflect fail", e);
                callback.exception(new ActionException("-12"));
            }
        }

    }

    /**
     * Adapts the driver's StorageReqListResult into the caller's List of SnapshotFile, and
     * forwards driver errors unchanged.
     */
    private static final class SnapshotListCallback implements Callback {

        private Callback<List<SnapshotFile>> callback;

        public SnapshotListCallback(Callback<List<SnapshotFile>> callback) {
            this.callback = callback;
        }

        @Override
        public void exception(ActionException ae) {
            callback.exception(ae);

        }

        /**
         * Maps each storage object as follows: cloud path becomes the snapshot id, name becomes
         * the file name, URL stays the URL, and fold path becomes the device serial. Streaming is
         * marked unsupported only when the cloud type is "wo". The cloud configuration is looked
         * up once for each object in the list.
         */
        @Override
        public void handle(Object object) {
            StorageReqListResult listResult = (StorageReqListResult) object;
            List<StorageObject> objectList = listResult.getStorageObjectList();
            if (objectList != null) {
                List<SnapshotFile> snapshotList = new ArrayList<>();
                for (StorageObject storageObject : objectList) {
                    SnapshotFile snapshotFile = new SnapshotFile();
                    snapshotFile.setSnapshotId(storageObject.getCloudPath());
                    snapshotFile.setFileName(storageObject.getName());
                    snapshotFile.setUrl(storageObject.getUrl());
                    if (StorageUtil.getInstance()
                            .initCloudInfo("CLOUD_APP")
                            .getCloudtype()
                            .equals("wo")) {
                        snapshotFile.setSupportStream(false);
                    }
                    else {
                        snapshotFile.setSupportStream(true);
                    }
                    snapshotFile.setDeviceSn(storageObject.getFoldPath());
                    snapshotList.add(snapshotFile);
                }
                callback.handle(snapshotList);
            }
        }
    }

    /**
     * Validates the request and deletes one snapshot on a background thread. Errors follow
     * getSnapshotFileList: "-9", then "-5" for missing id, mac or device serial, then "016" for a
     * mac mismatch. The snapshot id becomes the driver file path and the device serial becomes the
     * root path.
     */
    @Override
    public void deleteSnapshotFile(final String mac, final SnapshotFile snapshotFile,
                                   final Callback<SnapshotResult> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }
        else if (callback == null
                || snapshotFile == null
                || StringUtils.isEmpty(snapshotFile.getSnapshotId())
                || StringUtils.isEmpty(mac)
                || StringUtils.isEmpty(snapshotFile.getDeviceSn())) {
            callback.exception(new ActionException("-5"));
            return;
        }
        else if (!mac.equals(BaseSharedPreferences.getString("mac"))) {
            callback.exception(new ActionException("016"));
            return;
        }
        ThreadUtils.execute(new Runnable() {

            @Override
            public void run() {
                StorageUtil.getInstance().initCloudInfo("CLOUD_APP");
                // On the "wo" cloud the snapshot id must be numeric, so a value like "abc" is
                // rejected with "-5" before any driver call.
                if (isNonNumericFileId(snapshotFile.getSnapshotId())) {
                    callback.exception(new ActionException("-5"));
                    return;
                }

                ObjectStorage objectStorage = new ObjectStorage();
                objectStorage.setFilePath(snapshotFile.getSnapshotId());
                objectStorage.setRootPath(snapshotFile.getDeviceSn());
                try {
                    // As in listing, a missing driver or a reflection failure is reported as
                    // "-12".
                    IStorageDriverService storageService = StorageConfigUtil.getStorageService();
                    if (null == storageService) {
                        Logger.error(logTag, "storage reflect fail");
                        callback.exception(new ActionException("-12"));
                    }
                    else {
                        storageService.deleteObject(objectStorage, new SnapshotResultCallback(callback));
                    }
                }
                catch (ClassNotFoundException
                        | NoSuchMethodException
                        | IllegalAccessException
                        | IllegalArgumentException
                        | InvocationTargetException
                        | InstantiationException e) {
                    Logger.error(logTag, "storage reflect fail", e);
                    callback.exception(new ActionException("-12"));
                }
            }
        });
    }

    /**
     * Returns true only when the cloud type is "wo" and the id does not parse as a long. For
     * example, "42" gives false and "img42" gives true, while on any other cloud type the result
     * is always false and the id is not parsed.
     */
    private static boolean isNonNumericFileId(String snapshootId) {
        boolean isNonNumericFileId = false;
        if (!StorageUtil.getInstance().initCloudInfo("CLOUD_APP").getCloudtype().equals("wo")) {
            return isNonNumericFileId;
        }
        try {
            long fileId = Long.valueOf(snapshootId);
            Logger.info(logTag, "wo fileId is" + fileId);
        }
        catch (NumberFormatException e) {
            isNonNumericFileId = true;
        }
        return isNonNumericFileId;
    }

    /**
     * Wraps the driver's StorageReqResult in a SnapshotResult that carries only its success flag,
     * and passes errors straight to the caller.
     */
    private static final class SnapshotResultCallback implements Callback {

        private Callback<SnapshotResult> callback;

        public SnapshotResultCallback(Callback<SnapshotResult> callback) {
            this.callback = callback;
        }

        @Override
        public void exception(ActionException ae) {
            callback.exception(ae);

        }

        @Override
        public void handle(Object object) {
            StorageReqResult result = (StorageReqResult) object;
            SnapshotResult snapshotResult = new SnapshotResult();
            snapshotResult.setSuccess(result.isSucess());
            callback.handle(snapshotResult);
        }
    }

    /**
     * Validates the request, then downloads a snapshot's icon into the SDK download directory on a
     * background thread. Besides the checks shared with the other methods, it needs a non-empty
     * file name, because that name forms the local icon file name.
     */
    @Override
    public void getFileIcon(final String mac, final SnapshotFile snapshotFile,
                            final Callback<SnapshotIconFile> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }
        else if (StringUtils.isEmpty(mac)
                || snapshotFile == null
                || StringUtils.isEmpty(snapshotFile.getSnapshotId())
                || StringUtils.isEmpty(snapshotFile.getFileName())
                || StringUtils.isEmpty(snapshotFile.getDeviceSn())) {
            callback.exception(new ActionException("-5"));
            return;
        }
        else if (!mac.equals(BaseSharedPreferences.getString("mac"))) {
            callback.exception(new ActionException("016"));
            return;
        }
        ThreadUtils.execute(new Runnable() {

            @Override
            public void run() {
                StorageUtil.getInstance().initCloudInfo("CLOUD_APP");
                if (isNonNumericFileId(snapshotFile.getSnapshotId())) {
                    callback.exception(new ActionException("-5"));
                    return;
                }

                ObjectStorage objectStorage = new ObjectStorage();
                objectStorage.setFilePath(snapshotFile.getSnapshotId());
                // A failure to create the download directory is only logged. The download itself
                // is still attempted, and any resulting error comes back from the driver.
                String downloadDirectory = FileUtil.getDownloadPath(MobileSDKInitalCache.getInstance().getCtx());
                File file = new File(downloadDirectory);
                if (!file.exists()) {
                    boolean mkdirsResult = file.mkdirs();
                    if (!mkdirsResult) {
                        Logger.error(logTag, "mkdirs failed.");
                    }
                }
                // The icon is saved as "icon_" plus the snapshot file name in the download
                // directory. isWithinFolder rejects names whose resolved path leaves that
                // directory, and those are reported as "-5".
                String iconPrefix = downloadDirectory + "icon_";
                String iconPath = iconPrefix + snapshotFile.getFileName();
                if (!isWithinFolder(iconPrefix, iconPath)) {
                    callback.exception(new ActionException("-5"));
                    return;
                }
                objectStorage.setLocalPath(iconPath);
                objectStorage.setRootPath(snapshotFile.getDeviceSn());
                // Deletes any icon left by an earlier call, so the file decoded later comes from
                // this download. A failed delete is only logged.
                File resultFile = new File(objectStorage.getLocalPath());
                if (resultFile.exists()) {
                    boolean deleteFile = resultFile.delete();
                    if (!deleteFile) {
                        Logger.error(logTag, "delete file failed.");
                    }
                }
                try {
                    IStorageDriverService storageDriverService = StorageConfigUtil.getStorageService();
                    if (null == storageDriverService) {
                        Logger.error(logTag, "storage reflect fail");
                        callback.exception(new ActionException("-12"));
                    }
                    else {
                        storageDriverService.getFileIcon(objectStorage, new SnapshotIconCallback(callback));
                    }
                }
                catch (ClassNotFoundException
                        | NoSuchMethodException
                        | IllegalAccessException
                        | IllegalArgumentException
                        | InvocationTargetException
                        | InstantiationException e) {
                    Logger.error(logTag, "storage reflect fail", e);
                    callback.exception(new ActionException("-12"));
                }
            }

        });
    }

    /**
     * Checks that localPath, once canonicalised, lies under the canonical parent of namePrefix.
     * For example, with prefix "/data/dl/icon_" the folder is "/data/dl/". The name "a.jpg" gives
     * "/data/dl/icon_a.jpg" and passes, while "../../etc/x" resolves to "/data/etc/x" and fails.
     */
    private static boolean isWithinFolder(String namePrefix, String localPath) {
        try {
            File folder = new File(namePrefix).getCanonicalFile().getParentFile();
            if (folder == null) {
                return false;
            }
            String folderPath = folder.getPath();
            // Adding a trailing separator stops a sibling such as "/data/dl2/x" from matching the
            // prefix "/data/dl" by a plain string comparison.
            if (!folderPath.endsWith(File.separator)) {
                folderPath += File.separator;
            }
            return new File(localPath).getCanonicalPath().startsWith(folderPath);
        }
        catch (IOException e) {
            return false;
        }
    }

    /**
     * Turns the driver's icon result into a SnapshotIconFile holding a Bitmap, and passes errors
     * straight to the caller.
     */
    private static final class SnapshotIconCallback implements Callback {

        private Callback<SnapshotIconFile> callback;

        public SnapshotIconCallback(Callback<SnapshotIconFile> callback) {
            this.callback = callback;
        }

        @Override
        public void exception(ActionException e) {
            callback.exception(e);

        }

        @Override
        public void handle(Object data) {
            StorageReqResult result = (StorageReqResult) data;
            SnapshotIconFile snapshotIconFile = new SnapshotIconFile();
            // On the "netopen" cloud the icon arrives as Base64 text in the storage object's md5
            // field and is decoded in memory. If the object or that text is missing, the caller
            // gets a SnapshotIconFile with no bitmap set.
            if (StorageUtil.getInstance()
                    .initCloudInfo("CLOUD_APP")
                    .getCloudtype()
                    .equals("netopen")) {
                if (null != result.getStorageObject()) {
                    String iconStringBase64 = result.getStorageObject().getMd5();
                    if (!StringUtils.isEmpty(iconStringBase64)) {
                        byte[] iconStringByte = Base64.decode(iconStringBase64);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(iconStringByte, 0, iconStringByte.length);
                        snapshotIconFile.setBitmap(bitmap);
                    }
                }
            }
            else {
                // Other cloud types write the icon to disk, so it is read back from the local path
                // the driver reports. BitmapFactory.decodeFile returns null when the file cannot
                // be decoded.
                Bitmap bitmap = BitmapFactory.decodeFile(result.getStorageObject().getLocalPath());
                snapshotIconFile.setBitmap(bitmap);
            }
            callback.handle(snapshotIconFile);
        }
    }

    /**
     * Validates the request, then downloads a snapshot to the caller's target path on a background
     * thread. Each progress report from the driver reaches the caller as a DownloadFileProgress.
     * The error order is the same as for the other operations, and "-5" also covers an unusable
     * target path.
     */
    @Override
    public void downloadSnapshotFile(final String mac,
                                     final DownloadSnapshotFileParam param,
                                     final Callback<DownloadFileProgress> callback) {
        if (!MobileSDKInitalCache.hasCalledInitMethod()) {
            callback.exception(new ActionException("-9"));
            return;
        }
        else if (StringUtils.isEmpty(mac)
                || param == null
                || StringUtils.isEmpty(param.getTargetUrl())
                || StringUtils.isEmpty(param.getSnapshotId())) {
            callback.exception(new ActionException("-5"));
            return;
        }
        else if (!mac.equals(BaseSharedPreferences.getString("mac"))) {
            callback.exception(new ActionException("016"));
            return;
        }

        final File targetFile = new File(param.getTargetUrl());
        // An existing target path must not be a directory. Otherwise an empty file is created on the
        // caller's thread, so an uncreatable path fails with "-5" before any work is queued.
        if (targetFile.exists()) {
            if (targetFile.isDirectory()) {
                callback.exception(new ActionException("-5"));
                return;
            }
        }
        else {
            try {
                boolean createFile = targetFile.createNewFile();
                if (!createFile) {
                    Logger.error(logTag, "create new file failed.");
                }
            }
            catch (IOException e) {
                callback.exception(new ActionException("-5"));
                return;
            }
        }

        ThreadUtils.execute(new Runnable() {

            @Override
            public void run() {
                // Refreshes the cloud configuration on the worker thread, so the "wo" id check
                // below sees the current cloud type.
                StorageUtil.getInstance().initCloudInfo("CLOUD_APP");
                if (isNonNumericFileId(param.getSnapshotId())) {
                    callback.exception(new ActionException("-5"));
                    return;
                }

                ObjectStorage objectStorage = new ObjectStorage();
                objectStorage.setFilePath(param.getSnapshotId());
                objectStorage.setLocalPath(param.getTargetUrl());
                // Removes the file at the target path, including the empty file created on the
                // caller's thread, before the driver writes the download.
                File resultFile = new File(objectStorage.getLocalPath());
                if (resultFile.exists()) {
                    boolean deleteFile = resultFile.delete();
                    if (!deleteFile) {
                        Logger.error(logTag, "delete file failed.");
                    }
                }
                try {
                    // The start time is taken once, before the driver is requested. Each progress
                    // report therefore measures elapsed time from the start of the request, not
                    // from the previous report.
                    final long startTime = Calendar.getInstance().getTimeInMillis();
                    IStorageDriverService storageService = StorageConfigUtil.getStorageService();
                    if (null == storageService) {
                        Logger.error(logTag, "storage reflect fail");
                        callback.exception(new ActionException("-12"));
                    }
                    else {
                        storageService.getObject(objectStorage, new Callback() {
                            @Override
                            public void exception(ActionException e) {
                                callback.exception(e);
                            }

                            @Override
                            public void handle(Object data) {
                                StorageReqResult result = (StorageReqResult) data;
                                long endTime = Calendar.getInstance().getTimeInMillis();
                                DownloadFileProgress downloadFileProgress = new DownloadFileProgress();
                                downloadFileProgress.setProgress(result.getProcess());
                                // Speed is the driver's value times 1000, divided by elapsed
                                // milliseconds times 1024. For example, 2048 after 500 ms gives
                                // 2048000 / 512000 = 4. Math.max keeps the divisor at least 1024
                                // when no millisecond has passed.
                                String speedStr = Long.valueOf(result.getSpeed()) * 1000L
                                        / (Math.max(1L, endTime - startTime) * 1024L) + "";
                                downloadFileProgress.setSpeed(speedStr);
                                // Only a progress value of exactly 100 reports STOPPED, and any
                                // other value reports DOWNLOADING.
                                if (result.getProcess() != 100) {
                                    downloadFileProgress.setStatus(DownloadFileProgress.DownloadStatus.DOWNLOADING);
                                }
                                else {
                                    downloadFileProgress.setStatus(DownloadFileProgress.DownloadStatus.STOPPED);
                                }
                                callback.handle(downloadFileProgress);
                            }
                        });
                    }
                }
                catch (ClassNotFoundException
                        | NoSuchMethodException
                        | IllegalAccessException
                        | IllegalArgumentException
                        | InvocationTargetException
                        | InstantiationException e) {
                    Logger.error(logTag, "storage reflect fail", e);
                    callback.exception(new ActionException("-12"));
                }
            }

        });

    }

    /**
     * Background form of the constructor's cloud configuration load, used when the service is
     * built on the main looper.
     */
    private static final class CloudInitTask implements Runnable {

        @Override
        public void run() {
            StorageUtil.getInstance().initCloudInfo("CLOUD_APP");
        }

    }

}
