/*
 * Builds and resolves local storage paths under external or internal storage, creates and deletes
 * files and folders, writes byte buffers, copies and moves files with a digest check, downloads a
 * URL to a file, and reports free space and mounted volumes. Most path builders start from
 * getAppSavePath, getScreenshotPath or getSDPath. The file-name builders call getDownloadFileName
 * to avoid overwriting an existing download. Stream-handling methods close their streams through
 * closeIoStream so that failures are logged rather than thrown. The disk-space checks read a
 * configurable threshold from BaseSharedPreferences and compare it with StatFs figures from
 * getAvailableMemory.
 */
package com.huawei.netopen.common.utils;

import com.huawei.netopen.storage.tycloud.FileMD5;
import com.huawei.netopen.common.util.Hex;
import com.huawei.netopen.common.util.DecoderException;
import com.huawei.netopen.common.util.StringUtils;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.format.Formatter;

import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.StorageInfo;
import com.huawei.netopen.common.http.CustomSslSocketFactory;
import com.huawei.netopen.common.http.HTTPSTrustManager;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.sc.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * Stateless holder of static helpers; the private constructor keeps it from being instantiated.
 */
public final class FileUtil
{

    /**
     * Log tag shared by every method; several calls append a suffix such as "--293" so each log
     * site can be told apart.
     */
    private static final String TAG = FileUtil.class.getName();

    private FileUtil()
    {

    }

    /**
     * createFile
     *
     * @param name
     *            void
     */
    public static void createFile(String name)
    {
        // 先判断是否有可用的SD卡
        boolean hasSDCard = sdCardIsAvailable();
        // Nothing is created unless external storage reports MEDIA_MOUNTED; the target folder is
        // smartHome directly under the external storage root.
        if (hasSDCard)
        {
            // 创建一个目录对象
            File updateDir = new File(Environment.getExternalStorageDirectory()
                    + File.separator + "smartHome");

            // 创建文件对象
            String filterName = Util.safePath(name);
            // The caller's name is passed through Util.safePath before being joined to the folder,
            // so the raw name never reaches the File constructor directly.
            File updateFile = new File(updateDir + File.separator + filterName);

            // 创建文件夹
            if (!updateDir.exists())
            {
                // The result of mkdirs is only logged, so a failed folder creation is not reported
                // and the following createNewFile then fails into the IOException branch.
                Logger.debug(TAG,"updateDir.mkdirs()=" + updateDir.mkdirs());
            }

            // 创建文件
            if (!updateFile.exists())
            {
                try
                {
                    Logger.debug("updateFile.createNewFile()","updateFile.createNewFile()="
                            + updateFile.createNewFile());
                }
                catch (IOException e)
                {
                    Logger.error(TAG,"Create file occur an IOException");

                }
            }
        }
    }

    /**
     * writeFile
     *
     * @param saveFileName
     * @param fileCacheStr
     * @return boolean
     */
    public static boolean writeFile(String saveFileName,String fileCacheStr)
    {
        // A null or empty string returns false without touching the disk.
        if (fileCacheStr != null && !fileCacheStr.isEmpty())
        {
            FileOutputStream fos = null;
            try
            {
                File afile = new File(saveFileName);
                // A missing path is created first; if createNewFile returns false, for example
                // because the path is an existing directory, the method returns false before any
                // decoding.
                if (!afile.isFile())
                {
                    boolean createNewfile = afile.createNewFile();
                    if (!createNewfile)
                    {
                        Logger.debug(TAG + "--293","create file failed");
                        return false;
                    }
                }
                // The text is converted to bytes with Hex.decodeHex, and a DecoderException is
                // caught below and turned into false.
                byte fileCache[] = Hex.decodeHex(fileCacheStr.toCharArray());
                // Opened in append mode, so repeated calls with the same file name add to the end
                // rather than replacing the content.
                fos = new FileOutputStream(afile,true);
                fos.write(fileCache);
                fos.flush();
                fos.close();
                return true;
            }
            catch (UnsupportedEncodingException e)
            {
                Logger.error(TAG + "--309","",e);
                return false;
            }
            catch (FileNotFoundException e)
            {
                Logger.error(TAG + "--312","",e);
                return false;
            }
            catch (IOException e)
            {
                Logger.error(TAG + "--317","",e);
                return false;
            }
            catch (DecoderException e)
            {
                Logger.error(TAG + "--321","",e);
                return false;
            }
            finally
            {
                if (fos != null)
                {
                    try
                    {
                        fos.close();
                    }
                    catch (IOException e)
                    {
                        Logger.error(TAG,"",e);
                    }
                }
            }
        }
        else
        {
            Logger.debug(TAG + "--276","fileCacheStr is null");
            return false;
        }
    }

    /**
     * createDownloadFileName
     *
     * @param mContext
     * @param ontFileName
     * @param savePath
     * @return String
     */
    public static String createDownloadFileName(Context mContext,String ontFileName,String savePath)
    {
        String saveFileName;
        String result = null;

        // The result stays null for an empty name and for a name ending in the separator, which
        // marks a folder that is not downloaded.
        if (ontFileName == null || ontFileName.isEmpty())
        {
            Logger.warn(TAG + "--331","ontFileName is null");
        }
        else if (ontFileName.endsWith(File.separator))
        {
            // 如果是文件夹本身，则不下载
        }
        else
        {
            // 准备保存的文件名
            if (StringUtils.isEmpty(savePath))
            {
                // With no save path given, the default download folder is used and created if
                // needed; if mkdirs fails, savePath becomes "" and the result becomes "/" plus the
                // file name.
                String path = getDownloadPath(mContext);
                File dir = new File(path);
                Logger.debug(TAG + "--347","path=" + path + " is or not a directory = "
                        + dir.isDirectory());
                if (!dir.exists())
                {
                    boolean mkd = dir.mkdirs();
                    if (!mkd)
                    {
                        Logger.debug(TAG + "--354","Create directory failed!!!!!!!!");
                        savePath = "";
                    }
                    else
                    {
                        savePath = path;
                    }
                }
                else
                {
                    savePath = path;
                }
            }

            // Only the part after the last separator is kept, e.g. "a/b/c.txt" gives "c.txt".
            String fileNameTemp = ontFileName;
            int lastDirSeparatorIdx = ontFileName.lastIndexOf(File.separatorChar);
            if (lastDirSeparatorIdx > -1)
            {
                fileNameTemp = ontFileName.substring(lastDirSeparatorIdx + 1);
            }
            // Passing false and "" means an existing file with the same leading name always yields
            // a new time-stamped name instead of reusing an old one.
            saveFileName = getDownloadFileName(false,"",fileNameTemp,savePath);
            if (savePath.endsWith(File.pathSeparator))
            {
                saveFileName = savePath + saveFileName;
            }
            // getDownloadPath ends with a separator, so the default case takes this branch, giving
            // for example ".../linkhome/download/c.txt" with no doubled separator.
            if (savePath.endsWith(File.separator) && !saveFileName.startsWith(File.separator))
            {
                result = savePath + saveFileName;
            }
            else
            {
                result = savePath + File.separator + saveFileName;
            }
        }

        return result;
    }

    /**
     * createDownloadFileName
     *
     * @param isContinue
     * @param lastSaveFileName
     * @param mContext
     * @param ontFileName
     * @param savePath
     * @return String
     */
    public static String createDownloadFileName(boolean isContinue,String lastSaveFileName,
            Context mContext,String ontFileName,String savePath)
    {
        String saveFileName;
        String result = "";

        // Unlike the other overload, this one returns "" rather than null for an empty name or a
        // folder name.
        if (ontFileName == null || ontFileName.isEmpty())
        {
            // 文件名为空，返回空字符串
        }
        else if (ontFileName.endsWith(File.separator))
        {
            // 如果是文件夹本身，则不下载
        }
        else
        {
            // 准备保存的文件名
            if (savePath == null || savePath.isEmpty())
            {
                savePath = getDownloadPath(mContext);
            }
            // The folder is created even when the caller supplied savePath; if it cannot be
            // created, "" is returned.
            File dir = new File(savePath);
            if (!dir.exists())
            {
                boolean mkd = dir.mkdirs();
                if (!mkd)
                {
                    Logger.debug(TAG + "--513","Create directory failed!!!!!!!!");
                    return result;
                }
            }

            // 从ontFileName中，得到最后的文件名（剥离路径）
            String fileNameTemp = ontFileName;
            int lastDirSeparatorIdx = ontFileName.lastIndexOf(File.separatorChar);
            if (lastDirSeparatorIdx > -1)
            {
                fileNameTemp = ontFileName.substring(lastDirSeparatorIdx + 1);
            }
            // isContinue and lastSaveFileName are forwarded so that a resumed download can keep
            // writing to the name chosen on the earlier attempt.
            saveFileName = getDownloadFileName(isContinue,lastSaveFileName,fileNameTemp,savePath);
            if (savePath.endsWith(File.pathSeparator))
            {
                saveFileName = savePath + saveFileName;
            }
            else
            {
                saveFileName = savePath + File.separator + saveFileName;
            }
            result = saveFileName;
        }

        return result;
    }

    /**
     * getDownloadFileName
     *
     * @param isContinue
     * @param lastSaveFileName
     * @param fileName
     * @param savePath
     * @return String
     */
    public static String getDownloadFileName(boolean isContinue,String lastSaveFileName,
            final String fileName,String savePath)
    {
        String newFileName = fileName;

        File savedFile = new File(savePath);
        // Matches regular files whose names start with fileName, so "movie.mp4.part" counts as a
        // clash for "movie.mp4" as well as an exact match.
        File[] list = savedFile.listFiles(new FileFilter()
        {
            @Override
            public boolean accept(File pathname)
            {
                return pathname.isFile() && pathname.getName().startsWith(fileName);
            }
        });
        // listFiles returns null when savePath is not a readable directory; that case is treated
        // as "no clash".
        boolean isFileExist = !(list == null || list.length == 0);
        if (!isFileExist)
        {
            // No clash, so the plain name is returned and any lastSaveFileName passed in is
            // discarded.
            lastSaveFileName = newFileName;
        }
        else if (isContinue)
        {
            // 续传时沿用上次保存的文件名
        }
        else
        {
            // The stamp goes before the last dot; with no dot, dotIdx is the name length so the
            // stamp goes at the end, e.g. "report" becomes "report" plus the stamp.
            int dotIdx = fileName.lastIndexOf(".");
            if (dotIdx < 0)
            {
                dotIdx = fileName.length();
            }
            // For "movie.mp4", dotIdx is 5, so the result is "movie" + the
            // Util.getTime("-yyyy-MM-dd-HH-mm-ss") text + ".mp4".
            newFileName = fileName.substring(0,dotIdx)
                    + Util.getTime("-yyyy-MM-dd-HH-mm-ss")
                    + fileName.substring(dotIdx);
            lastSaveFileName = newFileName;
        }
        return lastSaveFileName;
    }

    /**
     * Always ends with a separator, e.g. ".../linkhome/download/", which createDownloadFileName
     * relies on when joining the file name.
     */
    public static String getDownloadPath(Context mContext)
    {
        return getAppSavePath() + "download" + File.separator;
    }

    /**
     * getThumbnailPath
     * 
     * @param mContext
     * @return String
     */
    public static String getThumbnailPath(Context mContext)
    {
        // Result ends with a separator, e.g. ".../linkhome/cache/thumbnail/".
        return getAppSavePath() + "cache" + File.separator + "thumbnail"
                + File.separator;
    }

    /**
     * getAppSavePath
     * 
     * @return String
     */
    public static String getAppSavePath()
    {
        // The result always ends with "linkhome/" so callers can append a subfolder name directly.
        String savePath = "linkhome" + File.separator;

        // The app's internal files folder is the fallback; it is replaced by the external storage
        // root whenever that is mounted.
        String defaultRootPath = BaseApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            defaultRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        if (defaultRootPath != null)
        {
            // Avoids a doubled separator when the root path already ends with one.
            if (defaultRootPath.endsWith(File.separator))
            {
                savePath = defaultRootPath + savePath;
            }
            else
            {
                savePath = defaultRootPath + File.separator + savePath;
            }
        }
        return savePath;
    }

    /**
     * getScreenshotPath
     * 
     * @return String
     */
    public static String getScreenshotPath()
    {
        // Built from the external storage root without checking the mount state, unlike
        // getAppSavePath; ends with "screenshot/".
        return Environment.getExternalStorageDirectory()
                + File.separator + "linkhome"
                + File.separator + "screenshot" + File.separator;
    }

    /**
     * createThumbnailFileName
     * 
     * @param resolution
     * @param ontFileName
     * @param savePath
     * @return String
     */
    public static String createThumbnailFileName(String resolution,String ontFileName,
            String savePath)
    {
        String saveFileName;
        String result = null;
        // Returns null for an empty name, a name ending in the separator, an empty save path, or a
        // folder that cannot be created.
        if (ontFileName == null || ontFileName.isEmpty())
        {
            Logger.debug(TAG + "--490","ontFileName is null");
        }
        else if (ontFileName.endsWith(File.separator))
        {
            // 如果是文件夹本身，则不下载
        }
        else
        {
            // 准备保存的文件名
            if (savePath != null && !savePath.isEmpty())
            {
                File dir = new File(savePath);
                if (!dir.exists())
                {
                    boolean mkd = dir.mkdirs();
                    if (!mkd)
                    {
                        Logger.debug(TAG + "--513","Create directory failed!!!!!!!!");
                        return result;
                    }
                }
                if (savePath.endsWith(File.pathSeparator))
                {
                    saveFileName = savePath + resolution + "-" + ontFileName;
                }
                else
                {
                    // The resolution is prefixed to the name, e.g. resolution "320x240", name
                    // "a.jpg" and path "/t" give "/t/320x240-a.jpg"; the name is not stripped of
                    // any folders it contains.
                    saveFileName = savePath + File.separator + resolution + "-"
                            + ontFileName;
                }
                result = saveFileName;
            }
            else
            {
                Logger.debug(TAG + "--502","thumbnail path is null");
            }
        }
        return result;
    }

    /**
     * getDeepestPathName
     * 
     * @param fullPath
     * @return String
     */
    public static String getDeepestPathName(String fullPath)
    {
        String result = null;

        // A null path gives null.
        if (fullPath != null)
        {
            File file = new File(fullPath);

            // For an existing regular file the result is the name of its parent folder, e.g.
            // "/x/y/z.txt" gives "y"; a missing parent yields null.
            if (file.isFile())
            {
                File parentFile = file.getParentFile();
                if (parentFile != null && parentFile.exists())
                {
                    result = parentFile.getName();
                }
            }
            else
            {
                // Directories and paths that do not exist give their own last component, e.g.
                // "/x/y" gives "y".
                result = file.getName();
            }
        }
        return result;
    }

    /**
     * Returns the parent folder for an existing regular file and the absolute form of the path
     * itself for anything else, including paths that do not exist; null maps to null.
     */
    public static String getParentPath(String fullPath)
    {
        String result;
        if (fullPath == null)
        {
            result = null;
        }
        else
        {
            File file = new File(fullPath);

            if (file.isFile())
            {
                result = file.getParent();
            }
            else
            {
                result = file.getAbsolutePath();
            }
        }
        return result;
    }

    /**
     * createSubFolder
     * 
     * @param parentPath
     * @param sonName
     * @return boolean
     */
    public static boolean createSubFolder(String parentPath,String sonName)
    {
        boolean result = false;

        // Both arguments must be non-empty; otherwise false is returned without touching the disk.
        if (parentPath != null && !parentPath.isEmpty() && sonName != null
                && !sonName.isEmpty())
        {
            String newDir = parentPath + File.separator + sonName;
            if (parentPath.endsWith(File.separator))
            {
                newDir = parentPath + sonName;
            }
            File file = new File(newDir);
            // A folder that already exists gives false, so true means this call actually created
            // it.
            if (!file.exists())
            {
                result = file.mkdirs();
            }
        }
        return result;
    }

    /**
     * True only when the external storage state is MEDIA_MOUNTED; read-only mounts count as
     * unavailable.
     */
    public static boolean sdCardIsAvailable()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * writeFile
     * 
     * @param file
     * @param fileCache
     * @param append
     * @return
     */
    public static boolean writeFile(File file,byte[] fileCache,boolean append)
    {
        boolean result;
        // A null or empty array returns false and the file is left untouched.
        if (fileCache == null || fileCache.length == 0)
        {
            Logger.warn(TAG + "--581","fileCache is null");
            result = false;
        }
        else
        {
            FileOutputStream fos = null;
            try
            {
                // A missing file is created first; createNewFile returning false, as for an
                // existing directory, ends the call with false.
                if (!file.isFile())
                {
                    boolean createNewfile = file.createNewFile();
                    if (!createNewfile)
                    {
                        Logger.debug(TAG + "--597","create file failed");
                        return false;
                    }
                }
                // append selects between adding to the end and replacing existing content.
                fos = new FileOutputStream(file, append);
                fos.write(fileCache);
                fos.flush();
                fos.close();
                return true;
            }
            catch (FileNotFoundException e)
            {
                Logger.error(TAG + "--613","",e);
                return false;
            }
            catch (IOException e)
            {
                Logger.error(TAG + "--617","",e);
                return false;
            }
            finally
            {
                if (fos != null)
                {
                    try
                    {
                        fos.close();
                    }
                    catch (IOException e)
                    {
                        Logger.error(TAG,"",e);
                    }
                }
            }
        }
        return result;
    }

    // 同一手机内文件的移动，先复制-->比较校验码是否相等-->删除源文件
    public static boolean moveFileInPhone(String src,String dst)
    {
        // Copy, verify, then delete: copyFile only succeeds when the source and destination
        // digests match, so the source is never deleted after a bad copy.
        boolean result = false;

        boolean boolCopy = copyFile(src,dst);
        if (boolCopy)
        {
            // Deleting the source completes the move; only this path sets the result to true
            // directly.
            boolean bolDel = deleteFile(src);
            if (bolDel)
            {
                result = true;
            }
            else
            {
                // 删除源文件失败则再删除新文件
                boolean bolDelDst = deleteFile(dst);
                if (!bolDelDst)
                {
                    result = true;
                }
            }
        }
        return result;
    }

    public static boolean copyFile(String src,String dst)
    {
        boolean result;

        // Empty or null source or destination returns false before any stream is opened.
        if (src == null || src.isEmpty())
        {
            Logger.error(TAG + "--639","src is null");
            result = false;
        }
        else
        {
            if (dst == null || dst.isEmpty())
            {
                Logger.error(TAG + "--645","dst is null");
                result = false;
            }
            else
            {
                FileInputStream fis = null;
                BufferedInputStream bis = null;
                FileOutputStream fos = null;
                BufferedOutputStream bos = null;
                try
                {
                    fis = new FileInputStream(src);
                    bis = new BufferedInputStream(fis);
                    // The destination is opened without append, so an existing file at dst is
                    // overwritten.
                    fos = new FileOutputStream(dst);
                    bos = new BufferedOutputStream(fos);

                    // 每次1M的复制
                    byte[] buf = new byte[1024 * 1024];
                    int realenth;
                    while ((realenth = bis.read(buf)) != -1)
                    {
                        bos.write(buf,0,realenth);
                    }
                    bos.flush();
                    // The file streams are closed before the digests are computed so both files
                    // are complete on disk when they are read again.
                    fos.close();
                    fis.close(); // close stream before the filemd5 compute tmp
                                 // files

                    File fileSrc = new File(src);
                    File fileTor = new File(dst);
                    String md5Src = FileMD5.getFileMD5String(fileSrc);
                    String md5Tor = FileMD5.getFileMD5String(fileTor);

                    // Success requires equal strings from FileMD5.getFileMD5String for both files;
                    // any difference returns false but leaves the written copy at dst.
                    if (md5Src.equals(md5Tor))
                    {
                        result = true;
                    }
                    else
                    {
                        result = false;
                    }
                }
                catch (FileNotFoundException e)
                {
                    Logger.error(TAG + "--681","WRONG when move file from=" + src
                            + ", to=" + dst);
                    result = false;
                }
                catch (IOException e)
                {
                    Logger.error(TAG + "--685","WRONG when move file from=" + src
                            + ", to=" + dst);
                    result = false;
                }
                finally
                {
                    // Streams are closed again through closeIoStream, which logs rather than
                    // throws, so error paths also release the files.
                    closeIoStream(fis);
                    closeIoStream(bis);
                    closeIoStream(bos);
                    closeIoStream(fos);
                }
            }
        }
        return result;
    }

    /**
     * deleteFile
     * 
     * @param src
     * @return boolean
     */
    public static boolean deleteFile(String src)
    {
        boolean result;
        // An empty or null path returns false; otherwise the result is File.delete, which fails
        // for non-empty directories.
        if (StringUtils.isEmpty(src))
        {
            Logger.debug(TAG + "--892","src is null");
            result = false;
        }
        else
        {
            File file = new File(src);
            result = file.delete();
        }

        return result;
    }

    /**
     * Deletes a file or a whole directory tree depth first; failures are only logged, and a null
     * argument does nothing.
     */
    public static void deleteFile(File file)
    {
        if (file != null)
        {
            if (file.exists() && file.isDirectory())
            {
                File[] subFiles = file.listFiles();
                // An empty directory, or one whose listing fails, is removed directly.
                if (subFiles == null || subFiles.length == 0)
                {
                    Logger.debug(TAG,"blank directory file.delete()=" + file.delete());
                }
                else
                {
                    for (File oneFile : subFiles)
                    {
                        deleteFile(oneFile);
                    }

                    // The directory is listed again after deleting the children, and is removed
                    // only if nothing is left, e.g. because a child could not be deleted.
                    String[] tmpSubs = file.list();
                    if (tmpSubs == null || tmpSubs.length == 0)
                    {
                        Logger.debug(TAG,"a directory file.delete()=" + file.delete());
                    }
                }
            }
            // Only reached as a regular file; a directory that was just deleted no longer exists
            // and is skipped.
            if (file.exists() && file.isFile())
            {
                if (!file.delete())
                {
                    Logger.debug(TAG,"File delete failed!");
                }
            }
        }
    }

    /**
     * Closes any stream and swallows an IOException, so it can be called on several streams in one
     * finally block without one failure skipping the rest.
     */
    public static void closeIoStream(Closeable stream)
    {
        // 关闭IO流
        if (stream != null)
        {
            try
            {
                stream.close();
            }
            catch (IOException e)
            {
                Logger.error(TAG,"close fail.");
            }
        }
    }

    /**
     * getCameraPath
     * 
     * @param mContext
     * @param cameraDeviceSn
     * @param rootPath
     * @return String
     */
    public static String getCameraPath(Context mContext,String cameraDeviceSn,String rootPath)
    {
        // If no root is given and external storage is not mounted, the root stays "" and the path
        // becomes "/linkhome/camera/" plus the serial.
        String defaultRootPath = "";
        if (StringUtils.isEmpty(rootPath))
        {
            if (Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED))
            {
                defaultRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
        }
        else
        {
            defaultRootPath = rootPath;
        }
        String dirPath;
        // Avoids a doubled separator when the root already ends with one; the returned path has no
        // trailing separator.
        if (defaultRootPath.endsWith(File.separator))
        {
            dirPath = defaultRootPath + "linkhome" + File.separator
                    + "camera" + File.separator + cameraDeviceSn;
        }
        else
        {
            dirPath = defaultRootPath + File.separator + "linkhome"
                    + File.separator + "camera" + File.separator + cameraDeviceSn;
        }
        // The folder is created if missing, but a failed mkdirs is only logged and the path is
        // still returned.
        File dir = new File(dirPath);
        if (!dir.exists())
        {
            Logger.debug(TAG,"dir.mkdirs()=" + dir.mkdirs());
        }
        return dirPath;
    }

    @SuppressWarnings("deprecation")
    public static String getMemoryInfo(Context mContext,File path)
    {
        // Sizes come from block counts times block size, e.g. 4096-byte blocks × 1,000,000 blocks
        // = 4,096,000,000 bytes before formatting.
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();

        // Formatter.formatFileSize turns the byte count into a localized human-readable size for
        // display.
        String totalMemory = Formatter.formatFileSize(mContext,totalBlocks * blockSize);
        String availableMemory = Formatter.formatFileSize(mContext,availableBlocks * blockSize);

        return "TotalMemory: " + totalMemory + " " + "AvailableMemory: "
                + availableMemory;
    }

    @SuppressWarnings("deprecation")
    public static long getAvailableMemory(Context mContext,File path)
    {

        // Free space available to the app in bytes: available blocks multiplied by block size,
        // computed as long to avoid int overflow.
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        long availableMemory = availableBlocks * blockSize;

        return availableMemory;
    }

    /**
     * Returns the canonical external storage root, or "" when it is not mounted or the canonical
     * path cannot be resolved.
     */
    public static String getSDPath()
    {
        File sdDir = null;
        // 判断sd卡是否存在
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist)
        {
            sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
        }

        String result = "";
        try
        {
            result = sdDir != null ? sdDir.getCanonicalPath() : "";
        }
        catch (IOException e)
        {
            return "";
        }
        return result;
    }

    /**
     * isInsufficientDiskSpace
     * 
     * @param mContext
     * @param path
     * @return boolean
     */
    public static boolean isInsufficientDiskSpace(Context mContext,File path)
    {
        long storageSafetyValve;

        // A stored securitySize of 0 falls back to 100 × 1024 × 1024 = 104,857,600 bytes.
        if (BaseSharedPreferences.getLong("securitySize") == 0)
        {
            storageSafetyValve = 100 * 1024 * 1024;
        }
        else
        {
            storageSafetyValve = BaseSharedPreferences.getLong("securitySize");
        }
        // 小于保护大小
        if (getAvailableMemory(mContext,path) <= storageSafetyValve)
        {
            return true;
        }
        return false;
    }

    /**
     * isSoonToProtectSpace
     * 
     * @param mContext
     * @param path
     * @return boolean
     */
    public static boolean isSoonToProtectSpace(Context mContext,File path)
    {
        long storageSafetyValve;

        if (BaseSharedPreferences.getLong("securitySize") == 0)
        {
            storageSafetyValve = 100 * 1024 * 1024;
        }
        else
        {
            storageSafetyValve = BaseSharedPreferences.getLong("securitySize");
        }

        // True only in the band just above the threshold: with the default 104,857,600 bytes, 110
        // MiB free gives true, 120 MiB gives false (over 115,343,360), and 100 MiB or less gives
        // false because isInsufficientDiskSpace covers that case.
        long availableMemory = getAvailableMemory(mContext,path);

        // 介于保护大小和预留10% 之间
        // 大于保护大小
        if (storageSafetyValve < availableMemory)
        {
            // 小于保护大小的10+%
            if (1.1 * storageSafetyValve >= availableMemory)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * listAvaliableStorage
     * 
     * @param context
     * @return List<StorageInfo>
     */
    public static List<StorageInfo> listAvaliableStorage(Context context)
    {
        // Reports every storage volume that exists, is a writable directory and reports mounted,
        // with its removable flag set.
        ArrayList<StorageInfo> storagges = new ArrayList<StorageInfo>();
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try
        {
            // Volumes are obtained through reflection because getVolumeList, getPath,
            // getVolumeState and isRemovable are looked up by name at run time.
            Object[] invokes = getInvokes(storageManager);
            if (invokes != null)
            {
                for (int i = 0; i < invokes.length; i++)
                {
                    Object obj = invokes[i];
                    Method getPath = obj.getClass().getMethod("getPath");
                    String path = (String) getPath.invoke(obj);
                    StorageInfo info = new StorageInfo(path);
                    File file = new File(info.getPath());
                    // Volumes that are missing, not directories or not writable are skipped before
                    // their state is queried.
                    if (file.exists() && file.isDirectory() && file.canWrite())
                    {
                        Method getVolumeState = StorageManager.class.getMethod("getVolumeState",
                                String.class);
                        String state = (String) getVolumeState.invoke(storageManager,
                                info.getPath());
                        info.setState(state);
                        // Only volumes whose state StorageInfo accepts as mounted are added, after
                        // the removable flag is read from the volume object.
                        if (info.isMounted())
                        {
                            Method isRemovable = obj.getClass().getMethod("isRemovable");

                            info.setbRemoveable((Boolean) isRemovable.invoke(obj));

                            storagges.add(info);
                        }
                    }
                }
            }
        }
        catch (NoSuchMethodException e)
        {
            // A reflection failure stops the scan, but volumes already added are still returned.
            Logger.error(TAG,"NoSuchMethodException",e);
        }
        catch (IllegalArgumentException e)
        {
            Logger.error(TAG,"IllegalArgumentException",e);
        }
        catch (IllegalAccessException e)
        {
            Logger.error(TAG,"IllegalAccessException",e);
        }
        catch (InvocationTargetException e)
        {
            Logger.error(TAG,"InvocationTargetException",e);
        }
        storagges.trimToSize();
        return storagges;
    }

    /**
     * Looks up the public getVolumeList method on StorageManager and returns its array result, or
     * throws the reflection exception to the caller.
     */
    private static Object[] getInvokes(StorageManager storageManager)
            throws NoSuchMethodException,IllegalAccessException,
            InvocationTargetException
    {
        Object[] invokes = null;
        Method getVolumeList = StorageManager.class.getMethod("getVolumeList");
        getVolumeList.setAccessible(true);
        invokes = (Object[]) getVolumeList.invoke(storageManager);
        return invokes;
    }

    /**
     * 取得默认摄像头文件存放路径
     * 
     * @param mContext
     * @return String
     */
    public static String getCameraDefautFilePath(Context mContext)
    {
        // getSDPath returns "" when external storage is not mounted, which makes the result
        // "/linkhome".
        String defaultRootPath = FileUtil.getSDPath();
        // The result ends with a separator only when the SD path already did; otherwise "linkhome"
        // is appended without one.
        if (defaultRootPath.endsWith(File.separator))
        {
            defaultRootPath = defaultRootPath + "linkhome" + File.separator;
        }
        else
        {
            defaultRootPath = defaultRootPath + File.separator + "linkhome";
        }
        return defaultRootPath;
    }

    /**
     * getPathToArray
     * 
     * @param dirPath
     * @param mContext
     * @return Object[]
     */
    public static Object[] getPathToArray(String dirPath,Context mContext)
    {
        Object[] os;
        // An empty path gives an empty array; otherwise the result is two label strings followed
        // by the folder names below the storage root.
        if (!StringUtils.isEmpty(dirPath))
        {
            List<String> resultArray = new ArrayList<String>();
            String sdcardFileDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            // Paths under the external storage root are labelled as phone memory, e.g.
            // "/storage/emulated/0/linkhome/camera" gives [local_storage, phone_memory,
            // "linkhome", "camera"].
            if (dirPath.startsWith(sdcardFileDir))
            {
                resultArray.add(mContext.getResources().getString(R.string.local_storage));
                resultArray.add(mContext.getResources().getString(R.string.phone_memory));
                dirPath = dirPath.replace(sdcardFileDir,"");

                if (!StringUtils.isEmpty(dirPath))
                {
                    // The prefix was removed, so the remainder starts with "/"; substring(1) drops
                    // it before splitting on "/". A path equal to the root leaves only the two
                    // labels.
                    resultArray.addAll(Arrays.asList(dirPath.substring(1,dirPath.length()).trim()
                            .split("/")));
                }
            }
            else
            {
                String sdCardRootPath = null;
                List<StorageInfo> sdFile = listAvaliableStorage(mContext);
                // If several removable volumes are listed, the last one in the list supplies the
                // root that is stripped.
                for (StorageInfo storageInfo : sdFile)
                {
                    if (storageInfo.isbRemoveable())
                    {
                        sdCardRootPath = storageInfo.getPath();
                    }
                }

                resultArray.add(mContext.getResources().getString(R.string.local_storage));
                resultArray.add(mContext.getResources().getString(R.string.sd_memory));

                // Without a removable volume nothing is stripped, so the whole path is split after
                // its first character.
                if (!StringUtils.isEmpty(sdCardRootPath))
                {
                    dirPath = dirPath.replace(sdCardRootPath,"");
                }
                if (!StringUtils.isEmpty(dirPath))
                {
                    resultArray.addAll(Arrays.asList(dirPath.substring(1,dirPath.length()).trim()
                            .split("/")));
                }
            }
            os = resultArray.toArray();
        }
        else
        {
            os = new Object[]{};
        }
        return os;
    }

    /**
     * 下载文件，读取与连接超时均为timeOut毫秒；失败时返回false
     */
    public static boolean downLoadFile(String downloadUrl, String saveFile, int timeOut)
    {
        try
        {
            // Uses the same value for both timeouts and turns any IOException that the
            // four-argument version lets through, such as a connect timeout, into false.
            return downLoadFile(downloadUrl, saveFile, timeOut, timeOut);
        }
        catch (IOException e)
        {
            Logger.error(TAG, "downLoadFile failed", e);
            return false;
        }
    }
    
    /**
     * 实现文件下载
     * 
     * @param downloadUrl
     * @param saveFile
     * @param readTimeOut
     * @param connectTimeOut
     * @return boolean
     * @throws IOException
     */
    @SuppressLint("TrulyRandom")
    public static boolean downLoadFile(String downloadUrl,String saveFile,int readTimeOut,
            int connectTimeOut) throws IOException
    {
        // Returns true only when a 200 response is fully saved; other errors caught here leave it
        // false, while IOExceptions not listed below propagate to the caller.
        boolean result = false;
        if (StringUtils.isEmpty(downloadUrl))
        {
            Logger.debug(TAG,"Download url is null.");
        }
        else
        {
            int count = 0;
            HttpURLConnection http = null;
            BufferedInputStream bis = null;
            BufferedOutputStream bos = null;
            try
            {
                URL url = new URL(downloadUrl);
                // HTTPS connections get a TLSv1.2 context built with HTTPSTrustManager and wrapped
                // in CustomSslSocketFactory; plain HTTP uses the default connection.
                if ("https".equalsIgnoreCase(url.getProtocol()))
                {
                    http = (HttpsURLConnection) url.openConnection();
                    SSLContext context = SSLContext.getInstance("TLSv1.2");
                    TrustManager[] tm = new TrustManager[] {new HTTPSTrustManager(true)};
                    context.init(null,tm,new SecureRandom());
                    CustomSslSocketFactory ssf = new CustomSslSocketFactory(context.getSocketFactory());
                    ((HttpsURLConnection)http).setSSLSocketFactory(ssf);
                }
                else
                {
                    http = (HttpURLConnection) url.openConnection();
                }
                // 设置连接属性
                http.setConnectTimeout(connectTimeOut);
                http.setReadTimeout(readTimeOut);
                http.setRequestProperty("Content-Type","application/zip");
                http.setRequestProperty("Connection","Keep-Alive");
                // 使用POST方法
                http.setRequestMethod("POST");
                http.setRequestProperty("Referer", downloadUrl);
                http.connect();
                // Any status other than 200 is logged and gives false without creating the save
                // file.
                int code = http.getResponseCode();
                if (HttpURLConnection.HTTP_OK == code)
                {
                    // Content-Length is -1 when the server does not send one; in that case any
                    // complete read counts as success.
                    int size = http.getContentLength();
                    byte[] buffer = new byte[16 * 1024];
                    // The save file is opened without append, so an existing file is overwritten.
                    bos = new BufferedOutputStream(new FileOutputStream(saveFile));
                    bis = new BufferedInputStream(http.getInputStream());
                    int len;
                    while ((len = bis.read(buffer)) != -1)
                    {
                        bos.write(buffer,0,len);
                        count = count + len;
                    }
                    bos.flush();
                    // The byte count must match the declared length, e.g. 1536 of 2048 bytes logs
                    // "(1536/2048)" and returns false.
                    if (size < 0 || count == size)
                    {
                        result = true;
                    }
                    else
                    {
                        Logger.debug(TAG,
                                saveFile + " download failed(" + count + "/" + size + ")");
                    }
                }
                else
                {
                    Logger.debug(TAG,"Response code is " + code);
                }
            }
            catch (MalformedURLException e)
            {
                Logger.error(TAG,"MalformedURLException:" + e.getMessage(),e);
            }
            catch (ProtocolException e)
            {
                Logger.error(TAG,"ProtocolException:" + e.getMessage(),e);
            }
            catch (FileNotFoundException e)
            {
                Logger.error(TAG,"FileNotFoundException:" + e.getMessage(),e);
            }
            catch (NoSuchAlgorithmException e)
            {
                Logger.error(TAG,"NoSuchAlgorithmException:" + e.getMessage(),e);
            }
            catch (KeyManagementException e)
            {
                Logger.error(TAG,"KeyManagementException:" + e.getMessage(),e);
            }
            finally
            {
                // Streams are closed and the connection is disconnected in every outcome,
                // including exceptions that propagate.
                closeIoStream(bis);
                closeIoStream(bos);
                if (http != null)
                {
                    http.disconnect();
                }
            }
        }
        return result;
    }

    /**
     * 保存图片到手机上
     * 
     * @param bm
     * @param picName
     * @return void
     */
    public static void saveBitmap(Bitmap bm,String picName)
    {
        FileOutputStream out = null;
        try
        {
            // isFileExist("") checks the screenshot folder itself, so the folder is created when
            // it is missing.
            if (!isFileExist(""))
            {
                createSDDir("");
            }
            // Saves to the screenshot folder with a ".JPEG" suffix, e.g. "cap1" becomes
            // ".../linkhome/screenshot/cap1.JPEG"; an older file of that name is deleted first.
            File f = new File(getScreenshotPath(), picName + ".JPEG");
            if (f.exists())
            {
                Logger.debug(TAG,"f.delete()="+f.delete());
            }
            out = new FileOutputStream(f);
            // Compressed as JPEG at quality 90; exceptions are logged at info level and the stream
            // is closed in finally.
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        }
        catch (FileNotFoundException e)
        {
            Logger.info(TAG,"FileNotFoundException",e);
        }
        catch (IOException e)
        {
            Logger.info(TAG,"IOException",e);
        }
        finally
        {
            closeIoStream(out);
        }
    }

    /**
     * 在SD卡上创建文件夹
     * 
     * @param dirName
     * @return File
     */
    public static File createSDDir(String dirName) throws IOException
    {
        // The folder is built under the screenshot path and created only when external storage is
        // mounted; the File is returned either way.
        File dir = new File(getScreenshotPath() + dirName);
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            Logger.info(TAG,"createSDDir:" + dir.getAbsolutePath());
            Logger.info(TAG,"createSDDir:" + dir.mkdirs());
        }
        return dir;
    }

    /**
     * 判断文件是否存在
     * 
     * @param fileName
     * @return boolean
     */
    public static boolean isFileExist(String fileName)
    {
        // The name is resolved relative to the screenshot folder, so "" tests the folder itself.
        File file = new File(getScreenshotPath() + fileName);
        file.isFile();
        return file.exists();
    }

    /**
     * 删除目录（文件夹）以及目录下的文件
     * 
     * @return void
     */
    public static void deleteDir()
    {
        // Clears the screenshot folder and then removes it; nothing happens if it is missing or
        // not a directory.
        File dir = new File(getScreenshotPath());
        if (!dir.exists() || !dir.isDirectory())
        {
            return;
        }
        // Files are deleted directly and subfolders through the recursive deleteFile, so the final
        // dir.delete can succeed on an empty folder.
        for (File file : dir.listFiles())
        {
            if (file.isFile())
            {
                Logger.debug(TAG,"file.delete()="+file.delete());
            }
            else if (file.isDirectory())
            {
                deleteFile(file);
            }
        }
        Logger.debug(TAG,"dir.delete()="+dir.delete());
    }

    /**
     * 创建文件夹
     * 
     * @param folderName
     * @return String
     */
    public static String createSDCardDir(String folderName)
    {
        // Returns "" when external storage is not mounted; otherwise the folder's absolute path
        // with a trailing "/", e.g. "photos" gives "/storage/emulated/0/photos/".
        String path = "";
        // 判断SD卡是否存在
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist)
        {
            String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            path = rootPath + File.separator + folderName;
            File file = new File(path);
            if (!file.exists() || !file.isDirectory())
            {
                // mkdir creates only a single level, so a folderName with missing intermediate
                // folders is not created, but the path is still returned.
                Logger.debug("file.mkdir()","file.mkdir()"+file.mkdir());
            }
            path = file.getAbsolutePath() + "/";
        }
        return path;
    }

    /**
     * 判断文件不存在
     * 
     * @param filePaths
     * @return boolean
     */
    public static boolean isNoneFileExsit(List<String> filePaths)
    {
        // Returns false at the first path that exists; an empty list gives true.
        for (String filePath : filePaths)
        {
            File file = new File(filePath);
            if (file.exists())
            {
                return false;
            }

        }
        return true;
    }

}
