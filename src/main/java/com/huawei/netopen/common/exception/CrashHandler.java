/*
 * Installs itself as the process-wide uncaught exception handler. On a crash it shows a
 * system-error toast, writes the app version and the stack trace to a timestamped log file, trims
 * that folder to the newest ten logs, and then kills the process. init must run first, because it
 * stores the context that every later step reads and captures the previous default handler.
 * uncaughtException calls handleException, which runs collectDeviceInfo, saveCrashInfo2File and
 * delteOldLogFile in that order. The last two share the folder from getLogFolderPath, and the
 * version entries stay in the infos map between calls.
 */
package com.huawei.netopen.common.exception;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.sc.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Number of newest crash logs kept; delteOldLogFile removes the oldest files beyond this
     * count.
     */
    private static final int CRASH_FILE_MAX_SIZE = 10;

    public static final String TAG = CrashHandler.class.getName();

    /**
     * Created eagerly; with the private constructor, getInstance is the only way to reach it.
     */
    private static CrashHandler crashInstance = new CrashHandler();

    private Context mContext;

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    /**
     * Key/value lines written at the head of every crash log; filled by collectDeviceInfo, where a
     * reused key overwrites its earlier value so each key appears once.
     */
    private Map<String, String> infos = new HashMap<String, String>();

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return crashInstance;
    }

    /**
     * Must run before a crash can arrive, since crash handling reads mContext; the handler that
     * was in place before is kept so it can still be called.
     */
    public void init(Context context) {
        mContext = context;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null throwable, so the earlier handler runs
        // only then and only if one existed; any real crash takes the else branch.
        if (!handleException(ex) && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
            Logger.debug(TAG, "THE END");
        } else {
            // The toast is posted from another thread, so this one-second pause gives it time to
            // show before the process is killed.
            try {
                TimeUnit.MILLISECONDS.sleep(1000);
            } catch (InterruptedException e) {
                Logger.error(TAG, "error : ", e);
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            BaseApplication.getInstance().exit();
        }

    }

    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }

        // 使用Toast来显示异常信息
        ThreadUtils.execute(new Runnable() {

            @Override
            public void run() {
                // Toast needs a Looper, which a worker thread lacks; loop() then keeps this thread
                // servicing it until the process ends.
                Looper.prepare();
                Toast.makeText(mContext, R.string.systemerror, Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        });

        // 收集设备参数信息
        collectDeviceInfo(mContext);
        // Version info was collected just above so it lands at the top of this file; pruning runs
        // after the write so the new log counts towards the ten kept.
        saveCrashInfo2File(ex);

        delteOldLogFile();

        return true;
    }

    /**
     * 删除过期的崩溃日志
     */

    private void delteOldLogFile() {
        Logger.debug(TAG, "start delete file");
        String folderPath = getLogFolderPath();
        File folder = new File(folderPath);
        if (!folder.exists()) {
            Logger.debug(TAG, "crash floder is no exist");
            return;
        }
        // 获取文件个数
        File[] files = folder.listFiles();
        int count = files.length;
        // Ten or fewer files means there is nothing to delete.
        if (count <= CRASH_FILE_MAX_SIZE) {
            Logger.debug(TAG, "log file size is less then " + CRASH_FILE_MAX_SIZE + ", cuttren size = " + count);
            return;
        }
        // 升序排列 (logs with the same time each keep their own entry)
        Arrays.sort(files, new Comparator<File>() {

            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Example: 13 files leaves count at 3, so the three least recently modified files, at the
        // front after the ascending sort, are deleted and the newest ten stay.
        count -= CRASH_FILE_MAX_SIZE;
        Logger.debug(TAG, "delete crash file size = " + count);
        // 从左边算，时间最旧的开始删除
        for (int i = 0; i < count; i++) {
            String path = files[i].getPath();
            File file = new File(path);
            // A failed delete is only logged, and the loop goes on with the next file.
            if (file.exists() && !file.delete()) {
                Logger.debug(TAG, "file delete fail, path =" + path);
            }
        }

    }

    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A missing versionName is stored as the literal text null; versionCode becomes
                // its decimal string.
                String versionName = (pi.versionName == null ? "null" : pi.versionName);
                String versionCode = pi.versionCode + "";
                infos.put("versionName", versionName);
                infos.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure infos keeps whatever it held before.
            Logger.error(TAG, "an error occured when collect package info", e);
        }
    }

    /**
     * Returns the bare file name written, or null if opening or writing the file failed.
     */
    private String saveCrashInfo2File(Throwable ex) {
        StringBuffer sb = new StringBuffer();
        // Each entry becomes one key=value line ended by CRLF, in HashMap iteration order.
        for (Map.Entry<String, String> entry : infos.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\r\n");
        }

        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // After the full trace, each nested cause is printed again on its own, following getCause
        // until it is null.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        String fileName = null;
        FileOutputStream fos = null;
        try {
            long timestamp = System.currentTimeMillis();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            String time = formatter.format(new Date());
            // Name pattern linkhome-<yyyy-MM-dd-HH-mm-ss>-<epoch millis>.log; the millisecond part
            // keeps two crashes within the same second from sharing a file.
            fileName = "linkhome-" + time + "-" + timestamp + ".log";

            String path = getLogFolderPath();
            File dir = new File(path);
            // A failed mkdirs is only logged; the FileOutputStream below then throws
            // FileNotFoundException and the method returns null.
            if (!dir.exists()) {
                boolean mkd = dir.mkdirs();
                if (!mkd) {
                    Logger.debug(TAG, "Create directory failed!!!!!!!!");
                }
            }
            // path always ends with a separator, so plain concatenation forms the full file path.
            fos = new FileOutputStream(path + fileName);
            fos.write(sb.toString().getBytes("UTF-8"));
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            Logger.error(TAG, "not found the file.", e);
            return null;
        } catch (IOException e) {
            Logger.error(TAG, "an error occured while writing file...", e);
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Logger.error(TAG, "", e);
                }
            }
        }
        return fileName;
    }

    /**
     * Roots the folder at external storage when it is mounted, otherwise at the app's internal
     * files directory, then appends linkhome/crash/. Example: root /data/files gives
     * /data/files/linkhome/crash/; the result always ends with a separator.
     */
    private String getLogFolderPath() {
        final String savePath = "linkhome" + File.separator + "crash" + File.separator;
        String defaultRootPath = mContext.getFilesDir().getAbsolutePath();

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            defaultRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        String path = savePath;
        if (defaultRootPath != null) {
            if (defaultRootPath.endsWith(File.separator)) {
                path = defaultRootPath + savePath;
            } else {
                path = defaultRootPath + File.separator + savePath;
            }
        }
        return path;
    }

}
