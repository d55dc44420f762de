/*
 * Groups the SDK's file helpers. They close streams, build plugin cache paths from the "pluginDir"
 * value in BaseSharedPreferences, delete single files or whole trees, and download a URL to a
 * file. They also pick non-clashing names for downloads, locate the app save folder, and read
 * whole files into byte arrays. downLoadFile hands its work to ThreadUtils.execute and reports its
 * result only through the Callback. createDownloadFileName uses getDownloadPath and
 * getDownloadFileName to turn a supplied file name into a full local path that avoids taking a
 * name already in use.
 */
package com.huawei.netopen.common.util;

import com.huawei.netopen.common.utils.ThreadUtils;
import com.huawei.netopen.common.utils.Util;
import android.content.Context;
import android.os.Environment;

import com.huawei.netopen.mobile.sdk.Callback;
import com.huawei.netopen.mobile.sdk.network.CustomSslSocketFactory;
import com.huawei.netopen.mobile.sdk.network.SSLCertificateManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * 文件工具类
 *
 */
public final class FileUtil {
    private static final String logTag = FileUtil.class.getName();

    private FileUtil() {
    }

    /**
     * 关闭io流
     *
     * @param stream io流
     */
    public static void closeIoStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Logger.error(logTag, "close fail.");
            }
        }
    }

    /**
     * 获取智能家庭插件下载缓存路径
     *
     * @return 智能家庭插件下载缓存路径
     */
    public static String getDownloadPluginCachePath() {
        return buildCachePath("smartHome");
    }

    /**
     * 获取应用下载缓存路径
     *
     * @return 应用下载缓存路径
     */
    public static String getDownloadAppCachePath() {
        return buildCachePath("common");
    }

    private static String buildCachePath(String type) {
        // Example: with "pluginDir" stored as /data/p, type "smartHome" gives
        // /data/p/plugins/smartHome/cache. With no stored value, getString returns "" and the path
        // begins with the separator, as in /plugins/smartHome/cache.
        return BaseSharedPreferences.getString("pluginDir") + File.separator
                + "plugins" + File.separator + type + File.separator + "cache";
    }

    /**
     * 获取智能家庭插件下载缓存子路径
     *
     * @return 智能家庭插件下载缓存子路径
     */
    public static String getDownloadPluginSubPath() {
        return buildCacheSubPath("smartHome");
    }

    /**
     * 获取应用下载缓存子路径
     *
     * @return 应用下载缓存子路径
     */
    public static String getDownloadAppSubPath() {
        return buildCacheSubPath("common");
    }

    private static String buildCacheSubPath(String type) {
        // Uses the same layout as buildCachePath but without the pluginDir prefix, giving only the
        // relative part.
        return "plugins" + File.separator + type + File.separator + "cache";
    }

    /**
     * 根据文件路径删除文件
     *
     * @param filePath 文件路径
     *
     * @return 是否删除成功
     */
    public static boolean deleteFile(String filePath) {
        // An empty path returns false. A path that does not exist counts as success and returns
        // true; otherwise the result of File.delete is returned.
        if (StringUtils.isEmpty(filePath)) {
            Logger.debug(logTag + "--892", "src is null");
            return false;
        } else {
            File file = new File(filePath);
            return file.exists() ? file.delete() : true;
        }
    }

    /**
     * 递归删除文件或文件夹
     *
     * @param cache 要删除的文件或文件夹
     */
    public static void deleteFile(File cache) {
        // Deletes depth-first, removing children before their folder, because File.delete fails on
        // a non-empty directory. Failures are only logged, and a folder that still has entries
        // after the pass is left in place.
        if ((cache != null) && cache.exists()) {
            if (cache.isDirectory()) {
                File files[] = cache.listFiles();
                if (files != null && files.length != 0) {
                    for (File f : files) {
                        deleteFile(f);
                    }
                    // Lists the folder again after the recursive pass, so the folder is deleted
                    // only if every child was removed.
                    String[] sFiles = cache.list();
                    if (sFiles == null || sFiles.length == 0) {
                        Logger.debug(logTag, "a directory file.delete()=" + cache.delete());
                    }
                } else {
                    Logger.debug(logTag, "blank directory file.delete()=" + cache.delete());
                }
            } else {
                Logger.debug(logTag, "a file file.delete()=" + cache.delete());
            }
        }
    }

    /**
     * 下载指定的文件
     *
     * @param downloadUrl 请求的url
     * @param destPath    目标文件的存储路径
     * @param timeout     超时时间
     * @param callback    请求结果回调
     */
    public static void downLoadFile(final String downloadUrl, final String destPath, final int timeout, final Callback<Boolean> callback) {
        // The callback, when non-null, is called with true only after a 200 response has been
        // copied fully into destPath. It is called with false for an empty URL, any other status,
        // or a MalformedURLException, ProtocolException or IOException.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (StringUtils.isEmpty(downloadUrl)) {
                    Logger.debug(logTag, "Download url is null.");
                    if (callback != null) {
                        callback.handle(false);
                    }
                    return;
                }

                HttpURLConnection connection = null;
                InputStream io = null;
                FileOutputStream fos = null;
                int responseCode = 0;
                try {
                    URL url = new URL(downloadUrl);
                    Logger.info(logTag, "startTime = " + Util.getTime());
                    // For https URLs, the SDK's socket factory wraps the SSLCertificateManager
                    // context when that context exists; otherwise the connection keeps its default
                    // factory. The default hostname verifier is set either way.
                    if (url.getProtocol().toLowerCase(Locale.US).equals("https")) {
                        HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
                        SSLContext sslContext = SSLCertificateManager.getSslContext();
                        if (sslContext != null) {
                            httpsConn.setSSLSocketFactory(new CustomSslSocketFactory(sslContext.getSocketFactory()));
                        }
                        httpsConn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
                        connection = httpsConn;
                    } else {
                        connection = (HttpURLConnection) url.openConnection();
                    }
                    // timeout is in milliseconds and applies separately to connecting and to each
                    // read, so a long download that keeps receiving data is not cut off by it.
                    connection.setConnectTimeout(timeout);
                    connection.setReadTimeout(timeout);
                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.connect();
                    responseCode = connection.getResponseCode();
                    Logger.info(logTag, "responseTime = " + Util.getTime());
                    Logger.info(logTag, "responseCode = " + responseCode);
                    if (HttpURLConnection.HTTP_OK == responseCode) {
                        File destFile = new File(destPath);
                        // A failed createNewFile is only logged; FileOutputStream below opens or
                        // truncates the file anyway, and reports a real failure as
                        // FileNotFoundException.
                        if (!destFile.exists()) {
                            boolean result = destFile.createNewFile();
                            if (!result) {
                                Logger.error(logTag, "create new file failed");
                            }
                        }

                        byte[] readBuffer = new byte[1024];
                        int bufferLen;
                        try {
                            fos = new FileOutputStream(destFile);
                            io = connection.getInputStream();
                            while ((bufferLen = io.read(readBuffer)) != -1) {
                                fos.write(readBuffer, 0, bufferLen);
                            }
                        } catch (FileNotFoundException e) {
                            Logger.error(logTag, "Save file to dest path failed.");
                            // Rethrown so that the outer IOException handler runs and the callback
                            // gets false.
                            throw e;
                        } finally {
                            // Both streams are closed before the callback runs, so the file is
                            // complete on disk when handle(true) is called.
                            closeIoStream(io);
                            closeIoStream(fos);
                        }
                        connection.disconnect();

                        if (callback != null) {
                            callback.handle(true);
                        }
                        Logger.info(logTag, "endTime = " + Util.getTime());
                        // Returning here skips the failure report below, but the outer finally
                        // block still runs.
                        return;
                    }
                } catch (MalformedURLException e) {
                    Logger.error(logTag, "MalformedURLException: " + e.getMessage());
                } catch (ProtocolException e) {
                    Logger.error(logTag, "ProtocolException: " + e.getMessage());
                } catch (IOException e) {
                    Logger.error(logTag, "IOException: " + e.getMessage());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // 下载文件出错
                Logger.error(logTag, "Download file error code is " + responseCode);
                // responseCode is still 0 when the failure came before any response, for example
                // with a malformed URL or a refused connection.
                if (callback != null) {
                    callback.handle(false);
                    Logger.info(logTag, "faileTime = " + Util.getTime());
                }
            }
        });
    }

    /**
     * 创建下载文件的文件名
     *
     * @param destPath    目标文件的存储路径
     * @param ontFileName 机顶盒返回的文件名
     * @param context     对应上下文
     *
     * @return 下载文件的文件名
     */
    public static String createDownloadFileName(Context context, String ontFileName, String destPath) {
        // Returns null for an empty name or for one ending in a separator, which is treated as a
        // folder.
        String downloadFileName = null;
        if (ontFileName == null || ontFileName.isEmpty()) {
            Logger.warn(logTag + "--331", "ontFileName is null");
        } else {
            if (!ontFileName.endsWith(File.separator)) {
                String mainPath = destPath;
                // With no destPath, the folder from getDownloadPath is created if needed. If
                // mkdirs fails, mainPath becomes "", so the result is the separator followed by
                // the file name.
                if (mainPath == null || mainPath.isEmpty()) {
                    mainPath = getDownloadPath(context);
                    File mainFile = new File(mainPath);
                    Logger.debug(logTag + "--347",
                            "path=" + mainPath + " is or not a directory = " + mainFile.isDirectory());
                    if (!mainFile.exists()) {
                        if (!mainFile.mkdirs()) {
                            mainPath = "";
                            Logger.debug(logTag + "--354", "Create directory failed!!!!!!!!");
                        }
                    }
                }
                // Keeps only the part after the last separator, so "a/b/c.mp4" becomes "c.mp4"; a
                // name without separators is used whole.
                int idx = ontFileName.lastIndexOf(File.separatorChar);
                String fileName = ontFileName;
                if (idx >= 0) {
                    fileName = ontFileName.substring(idx + 1);
                }

                // overwrite is false here, so a clash with an existing file in mainPath yields a
                // time-stamped name.
                downloadFileName = getDownloadFileName(false, "", fileName, mainPath);
                if (mainPath.endsWith(File.separator)) {
                    downloadFileName = mainPath + downloadFileName;
                } else {
                    downloadFileName = mainPath + File.separator + downloadFileName;
                }
            }
        }
        return downloadFileName;
    }

    /**
     * 下载文件的新文件名
     *
     * @param overwrite   是否覆盖
     * @param newFileName 新文件名
     * @param ontFileName 机顶盒文件名
     * @param destPath    目标文件存储路径
     *
     * @return 新文件名
     */
    public static String getDownloadFileName(boolean overwrite, String newFileName, final String ontFileName, String destPath) {
        // listFiles returns null when destPath is not a directory or cannot be listed. That case
        // is handled like an empty folder and returns ontFileName unchanged.
        File tempFile = new File(destPath);
        File[] tempFileList = tempFile.listFiles(new FileFilter() {
            @Override public boolean accept(File pathname) {
                // Matching is by prefix, so "c.mp4" also counts as taken when only "c.mp4.part"
                // exists.
                if (pathname.isFile() && pathname.getName().startsWith(ontFileName)) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        if (tempFileList != null && tempFileList.length != 0) {
            // With overwrite true and a match, newFileName is returned exactly as passed in.
            if (!overwrite) {
                int pointIdx = ontFileName.lastIndexOf(".");
                // 无扩展名时将时间戳追加在末尾
                if (pointIdx < 0) {
                    pointIdx = ontFileName.length();
                }
                // Example: "c.mp4" becomes "c-" plus Util.getTime() plus ".mp4". For "a.tar.gz"
                // only the last dot counts, giving "a.tar-" plus the time plus ".gz".
                newFileName = ontFileName.substring(0, pointIdx) + "-" + Util.getTime() + ontFileName.substring(pointIdx);
            }
        } else {
            newFileName = ontFileName;
        }
        return newFileName;
    }

    /**
     * 获取文件下载在本地的路径
     *
     * @param context 当前上下文
     *
     * @return 文件下载本地路径
     */
    public static String getDownloadPath(Context context) {
        // The result always ends with the separator, as the save path, then "linkhome/", then
        // "download/".
        return (getAppSavePath(context) + "download" + File.separator);
    }

    /**
     * 获取应用程序文件保存路径
     *
     * @param context 当前上下文
     *
     * @return 应用程序文件保存路径
     */
    public static String getAppSavePath(Context context) {
        String APP_PATH = "linkhome" + File.separator;
        // Mounted external storage replaces the internal files folder. Either way "linkhome/" is
        // appended, with a separator added only when the base lacks one. Example:
        // /storage/emulated/0 gives /storage/emulated/0/linkhome/.
        String internalPath = context.getFilesDir().getAbsolutePath();
        String sdCardStorage = Environment.getExternalStorageState();
        if (sdCardStorage.equals(Environment.MEDIA_MOUNTED)) {
            internalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        String path = APP_PATH;
        if (internalPath != null) {
            if (internalPath.endsWith(File.separator)) {
                path = internalPath + APP_PATH;
            } else {
                path = internalPath + File.separator + APP_PATH;
            }
        }

        return path;
    }

    /**
     * 读取文件中的数据
     *
     * @param file 读取的文件
     *
     * @return 返回文件数据
     */
    public static byte[] readData(File file) {
        // Starts as an empty array, so a missing or unreadable file returns zero bytes instead of
        // null; the error is logged.
        byte[] data = new byte[0];
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            data = readData(fileInputStream);
        } catch (FileNotFoundException e) {
            Logger.error(logTag, "Failed to read data from file ", e);
        } catch (IOException e) {
            Logger.error(logTag, "Failed to read data from file ", e);
        } finally {
            // The stream opened here is closed here, while the InputStream overload leaves closing
            // to its caller.
            Util.closeIoStream(fileInputStream);
        }
        return data;
    }

    /**
     * 从InputStream中读取数据
     *
     * @param inputStream 输入流
     *
     * @return 读取的数据
     *
     * @throws IOException io异常
     */
    public static byte[] readData(InputStream inputStream) throws IOException {
        // Copies in 2048-byte chunks until read returns -1, so the whole stream ends up in memory;
        // the stream itself is not closed.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        int count = -1;
        byte[] buff = new byte[2048];
        while ((count = inputStream.read(buff, 0, buff.length)) != -1) {
            outStream.write(buff, 0, count);
        }
        return outStream.toByteArray();
    }
}
