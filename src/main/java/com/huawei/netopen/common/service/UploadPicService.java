/*
 * Backs up local album pictures to the first storage partition the ONT reports. The backup runs on
 * a worker thread each time the service starts, and each time its receiver gets a supplicant
 * connection change or new-picture broadcast. onCreate loads the backup settings into a
 * BackupConfig and registers MyReceiver. The receiver feeds every broadcast back into
 * onStartCommand, so broadcasts and start requests follow the same path. Once beReady is set,
 * onStartCommand hands off to backupONTPic. That method checks Wi-Fi, lists ONT partitions with
 * retries, then calls syncPictures per configured album to upload missing or resized files.
 */
package com.huawei.netopen.common.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.huawei.netopen.common.dao.OntSyncConnector;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.FamilyStorageBean;
import com.huawei.netopen.common.entity.OntFileItem;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.Constants;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.common.util.StringUtils;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.utils.getsystempicsource.GetSystemPicsUtil;
import com.huawei.netopen.sc.R;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Description: 照片上传至ONT<br>
 * 
 */
public class UploadPicService extends Service {
    private static final String TAG = UploadPicService.class.getName();

    /**
     * Built once in onCreate and only read afterwards; while it is null the backup thread logs and
     * does no work.
     */
    private BackupConfig ontBakConf = null;

    /**
     * Replaced with a new connector on each pass that gets past the album check; syncPictures
     * uploads through this field, so it must be assigned before that call.
     */
    private OntSyncConnector connector;

    /**
     * Set at the end of onCreate; while false, onStartCommand skips the backup and returns
     * START_REDELIVER_INTENT.
     */
    private boolean beReady = false;

    /**
     * Keeps backup passes from overlapping: a pass sets it before the work and clears it on its
     * return paths, and a pass that finds it true only logs.
     */
    private boolean isOntBackupRunning = false;

    /**
     * The last flags, start id and intent seen by onStartCommand; MyReceiver reuses the flags and
     * id, and backupONTPic checks the intent's action.
     */
    private int onFlags;

    private int onStartId;

    private Intent onIntent;

    MyReceiver receiver = null;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started only, never bound; returning null refuses any bind request.
        return null;
    }

    @Override
    public void onCreate() {
        Logger.debug(TAG + "--87", "onCreate()");
        super.onCreate();
        // 得到配置参数
        loadConfig(Constants.DEVICE.ONT);
        // 注册监听
        registReceiver();
        // Set only after the config is loaded and the receiver is registered, so a backup never
        // starts before either exists.
        beReady = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(TAG + "--113", "onStartCommand(Intent, int, int)");
        // A null intent, as the system passes when it restarts a sticky service, is swapped for an
        // empty one and run back through this method so the stored fields are refreshed.
        if (intent != null) {
            onIntent = intent;
            onFlags = flags;
            onStartId = startId;
            super.onStartCommand(intent, flags, startId);
        } else {
            onStartCommand(new Intent(), flags, startId);
        }

        int backupFunResult;
        // START_STICKY asks the system to recreate the service if it is killed;
        // START_REDELIVER_INTENT keeps the intent for redelivery while the service is not ready.
        if (true == beReady) {
            // 开线程备份
            startBackup();
            backupFunResult = START_STICKY;
        } else {
            Logger.debug(TAG + "--141", "beReady = " + beReady);
            backupFunResult = START_REDELIVER_INTENT;
        }
        return backupFunResult;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration made in onCreate through registReceiver.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void loadConfig(int storageType) {
        // Auto backup is on when the value read for "bakPicTocloudopenorclose" with the stored
        // account is neither null nor empty; for example "1" gives true and "" gives false. The
        // save path name is always empty here.
        Set<String> autoBackupAlbumSet = BaseSharedPreferences.getStringSet("preparedFolder", "forders");

        String account = BaseSharedPreferences.getString("account");
        String name = BaseSharedPreferences.getString("bakPicTocloudopenorclose", account);
        // 返回上载配置参数
        ontBakConf = new BackupConfig(name != null && !name.equals(""), storageType, autoBackupAlbumSet, "");
    }

    private void registReceiver() {
        // A receiver already held is unregistered before the new registration, so repeat calls
        // never leave it registered twice.
        if (null != receiver) {
            unregisterReceiver(receiver);
        } else {
            receiver = new MyReceiver();
        }
        IntentFilter receiverFilter = new IntentFilter();
        // 监听WIFI状态登录网络
        receiverFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        // 监听新照片
        receiverFilter.addAction("android.hardware.action.NEW_PICTURE");

        registerReceiver(receiver, receiverFilter);
    }

    private void startBackup() {
        // backupONTPic makes repeated ONT requests, so it runs through ThreadUtils instead of on
        // the thread that called onStartCommand.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // 备份分享家庭存储照片，只备份自动上传的
                Logger.debug(TAG + "--222", "AsyncTask start backpONTPic() ...");
                backupONTPic();
            }
        });
    }

    private void backupONTPic() {
        // After a supplicant connection change, Util.killTime(8) runs before the network check.
        if ((null != onIntent) && ((WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)
                .equalsIgnoreCase(onIntent.getAction()))) {
            Util.killTime(8);
        }

        int currentNetType = NetworkUtils.getNetworkState(this);
        // 1 表示当前为WIFI连接
        if (1 != currentNetType) {
            Logger.debug(TAG + "--263", "WIFI is not connected, maybe wifi is close, so cannot backup");
            // A pass ends here without touching the ONT when the network state is anything other
            // than 1.
            isOntBackupRunning = false;
        } else {
            if (isOntBackupRunning) {
                Logger.debug(TAG + "--270", "There has been one thread running for ONT backup, so wait");
            } else {
                isOntBackupRunning = true;

                if (null == ontBakConf) {// config 不正常
                    Logger.debug(TAG + "--281", "ontBakConf == null");
                } else {
                    if (ontBakConf.isAutoBackup()) {
                        Set<String> albums = ontBakConf.getAlbumSet();
                        if ((null == albums) || albums.isEmpty()) {
                            Logger.debug(TAG + "--301", "NO album need backup");
                            isOntBackupRunning = false;
                            return;
                        }

                        String backupFolder;
                        connector = new OntSyncConnector(this);
                        int times = 0;
                        List<FamilyStorageBean> ontPartitions;
                        // Asks for disc info up to five times and calls Util.killTime(5) after
                        // each null result. For example, three nulls followed by a list leave
                        // times at 4. An empty list stops the loop at once and ends the pass the
                        // same way a null does.
                        do {
                            times++;
                            ontPartitions = connector.getDiscInfo();
                            if (ontPartitions == null) {
                                Util.killTime(5);
                            }
                        } while ((ontPartitions == null) && times < 5);
                        if ((ontPartitions == null) || ontPartitions.isEmpty()) {
                            Logger.debug(TAG + "--323", "NO ONT NEED BACKUP, try times = " + times);
                            isOntBackupRunning = false;
                            return;
                        }
                        // Only the first partition's mount path is used. The target becomes that
                        // path with a separator, then the localized autobak_picture string filled
                        // with the account, then another separator. For example, "/mnt/usb1" and
                        // "Backup_user" give "/mnt/usb1/Backup_user/".
                        backupFolder = ontPartitions.get(0).getMountPath();
                        if (!backupFolder.endsWith(File.separator)) {
                            backupFolder = backupFolder + File.separator;
                        }
                        String account = BaseSharedPreferences.getString("account");
                        String autoback = StringUtils.getI18nString(getString(R.string.autobak_picture),
                                new String[]{account});
                        backupFolder = (backupFolder + autoback);
                        backupFolder = backupFolder + File.separator;
                        for (String album : albums) {
                            String name = album;
                            // Each album's local picture list is compared with the ONT subfolder
                            // named by FileUtil.getDeepestPathName(album) under the backup folder.
                            GetSystemPicsUtil picUtil = new GetSystemPicsUtil(this, 3);
                            List<String> picFileList = picUtil.getAlbumPictureList(name);
                            String saveFolder = backupFolder + FileUtil.getDeepestPathName(album) + File.separator;
                            Logger.debug(TAG, "saveFolder:" + saveFolder);
                            // The keys of this map are matched against local file names in
                            // syncPictures; a null map makes it skip the album.
                            Map<String, OntFileItem> ontPicMap = connector.listPicPacket(saveFolder);
                            syncPictures(picFileList, ontPicMap, saveFolder);
                        }
                    } else {
                        Logger.debug(TAG + "--285", "ontBakConf.getAutoBackup() = " + ontBakConf.isAutoBackup());
                    }
                }
                // Reached after every album is synced, and also when the config is null or auto
                // backup is off; it releases the overlap guard.
                isOntBackupRunning = false;
            }
        }
    }

    /**
     * 如果本地图片在ONT的备份中不存在，则备份到对应的文件夹；
     * 如果本地图片在ONT中已经存在备份，则校验SIZE，如果不相同，则覆盖
     * 
     * @param local
     *            本地图片集合
     * @param remote
     *            远程图片集合
     * @param ontFolder
     *            ONT对应备份目录
     */
    private void syncPictures(List<String> local, Map<String, OntFileItem> remote, String ontFolder) {
        File file;
        String fileName;

        if ((null == local) || local.isEmpty()) {
            Logger.debug(TAG + "--389", "This album has no picture, so donot need backup");
            return;
        }
        if (null == remote) {
            Logger.debug(TAG + "--395", "ONT backup folder isnot exist, so cannot backup");
            return;
        }

        // Files are matched by bare name only, since each album has its own ONT folder.
        for (int i = 0; i < local.size(); i++) {
            file = new File(local.get(i));
            fileName = file.getName();

            if (remote.containsKey(fileName)) {
                // The size check compares File.length() as a decimal string with getFileSize().
                // For example, 20480 against "20480" skips the file, while 20480 against "19000"
                // re-uploads it.
                if (String.valueOf(file.length()).equals(remote.get(fileName).getFileSize())) {
                    Logger.debug(TAG + "--407", "picture-[" + fileName + "] is ok, cannot need backup");
                } else {
                    Logger.debug(TAG + "--413", "picture-[" + file.getAbsolutePath() + "] will be backup via update to ["
                            + ontFolder + "] now ...");
                    // The true flag goes with the update path in the log above.
                    connector.backupFile(file, ontFolder, fileName, true);
                }
            } else {
                Logger.debug(TAG + "--420", "picture-[" + file.getAbsolutePath() + "] will be backup via create to ["
                        + ontFolder + "] now ...");
                // The false flag goes with the create path, for names the ONT folder lacks.
                connector.backupFile(file, ontFolder, fileName, false);
            }
        }
    }

    /**
     * Holds the settings read once in loadConfig; the fields are private and set only through the
     * constructor.
     */
    private static class BackupConfig {
        /** 自动上传 */
        private boolean autoBackup = false;

        /** 上传到哪个分区 */
        private int storageType = Constants.DEVICE.UNKNOWN;

        /** 上传的相册文件夹名称 */
        private Set<String> albumSet = null;

        /** 保存的文件名称，此名称不带序列号*/
        private String savePathName = null;

        protected BackupConfig(boolean autoBackup, int storageType, Set<String> albumSet, String savePathName) {
            super();
            this.autoBackup = autoBackup;
            this.storageType = storageType;
            this.albumSet = albumSet;
            this.savePathName = savePathName;
        }

        protected boolean isAutoBackup() {
            return autoBackup;
        }

        protected int getStorageType() {
            return storageType;
        }

        protected Set<String> getAlbumSet() {
            return albumSet;
        }

        protected String getSavePathName() {
            return savePathName;
        }
    }

    /**
     * Passes each broadcast to onStartCommand with the last stored flags and start id, so the
     * broadcast intent becomes onIntent and starts a backup pass.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            onStartCommand(intent, onFlags, onStartId);
        }
    }

}
