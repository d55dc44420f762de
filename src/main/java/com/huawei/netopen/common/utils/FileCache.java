/*
 * Keeps a disk cache in a pictures/userCache folder, under the app's external Downloads files
 * directory when external storage is usable and under the internal files directory otherwise. Each
 * file is named from the hash code of its URL. writeToFile evicts the least recently modified
 * files before copying a stream in, measuring space against either the volume's free space or a
 * 100 MiB budget for the cache. It then stamps the new file's modification time so the age order
 * stays current. Free-space figures come from StatFs.
 */
package com.huawei.netopen.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.huawei.netopen.common.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

/**
 * FileCache
 */
public class FileCache {
    private static final String ROOT_DIR_PATH = "pictures";

    private static final String IMAGE_DOWNLOAD_CACHE_PATH = ROOT_DIR_PATH + "/userCache";

    private static final String TAG = FileCache.class.getName();

    private static final int DEFAULT_DISK_CACHE_SIZE = 100 * 1024 * 1024;

    private File cacheDir;

    /**
     * cacheRootDir is the path whose volume is measured for free space; cacheDir is the
     * pictures/userCache folder below it.
     */
    private String cacheRootDir;

    // constructor
    public FileCache(Context context) {
        // External storage is used when it is mounted or not removable, so only a removable,
        // unmounted card falls back to internal storage.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
            || !Environment.isExternalStorageRemovable()) {
            cacheRootDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
        } else {
            cacheRootDir = context.getFilesDir().getPath();
        }
        cacheDir = new File(cacheRootDir + File.separator + IMAGE_DOWNLOAD_CACHE_PATH);
        if (!cacheDir.exists()) {
            Logger.debug("cacheDir.mkdirs();", "cacheDir.mkdirs();=" + cacheDir.mkdirs());
        }
    }

    /**
     * getCacheDirPath
     *
     * @return cacheDir.getAbsolutePath()
     */
    public String getCacheDirPath() {
        return cacheDir.getAbsolutePath();
    }

    /**
     * getFile
     *
     * @param url url
     * @return file
     */
    public File getFile(String url) {
        if (!cacheDir.exists()) {
            Logger.debug("cacheDir.mkdirs();", "cacheDir.mkdirs();=" + cacheDir.mkdirs());
        }
        // The name is the URL's hashCode as decimal text, possibly negative such as "-1234", so
        // URLs with equal hash codes map to the same file.
        String filename = String.valueOf(url.hashCode());
        File file = new File(cacheDir, SafeText.safePath(filename));
        return file;
    }

    /**
     * getAvailableMemorySize
     *
     * @return (long) fileSize
     */
    public long getAvailableMemorySize() {
        // This is free space on the whole volume holding the cache root, not the space left inside
        // the cache.
        return countStorageAvailable(cacheRootDir);
    }

    /**
     * writeToFile
     *
     * @param is   is
     * @param file file
     * @throws IOException file exception
     */
    public synchronized void writeToFile(InputStream is, File file) throws IOException {
        // The size checked is whatever is.available() reports before any reading.
        int fileSize = is.available();
        long cachedSize;
        long enabledMemory = getAvailableMemorySize();
        // With less than 100 MiB free on the volume, eviction is measured against real free space,
        // re-read after each deletion. Otherwise it is measured against a 100 MiB budget minus the
        // size of the files already cached.
        if (DEFAULT_DISK_CACHE_SIZE > enabledMemory) {
            if (fileSize > enabledMemory) {
                File[] files = cacheDir.listFiles();
                if (files != null) {
                    // Oldest files are deleted first, following FileLastModifSort.
                    Arrays.sort(files, new FileLastModifSort());
                    for (int i = 0, count = files.length; i < count; i++) {
                        Logger.debug("ergodic_delete", "files[i].delete()=" + files[i].delete());
                        count = files.length;
                        enabledMemory = getAvailableMemorySize();
                        if (fileSize <= enabledMemory) {
                            break;
                        }
                    }
                }
            }
        } else {
            File[] files = cacheDir.listFiles();
            if (files != null) {
                int fileNum;
                for (fileNum = 0, cachedSize = 0; fileNum < files.length; fileNum = fileNum + 1) {
                    cachedSize += files[fileNum].length();
                }
                // Example: with 99 MiB cached and a 3 MiB stream the budget is 1 MiB; deleting a 2
                // MiB oldest file raises it to 3 MiB, and the loop stops.
                enabledMemory = DEFAULT_DISK_CACHE_SIZE - cachedSize;
                if (fileSize > enabledMemory) {
                    Arrays.sort(files, new FileLastModifSort());
                    for (int i = 0, count = files.length; i < count; i++) {
                        // The size is subtracted before the delete, so the budget grows even if
                        // the delete reports false.
                        cachedSize -= files[i].length();
                        Logger.debug("ergodic delete", "files[i].delete()=" + files[i].delete());
                        count = files.length;
                        //计算出缓存文件总大小 && 内张剩余容量
                        enabledMemory = DEFAULT_DISK_CACHE_SIZE - cachedSize;
                        if (fileSize <= enabledMemory) {
                            break;
                        }
                    }
                }
            }
        }
        // Only a remaining figure of exactly zero skips the copy.
        if (0 != enabledMemory) {
            OutputStream os = new FileOutputStream(file);
            try {
                byte[] buf = new byte[1024];
                int getsize;
                while ((getsize = is.read(buf)) != -1) {
                    os.write(buf, 0, getsize);
                }
                os.flush();
            } catch (IOException e) {
                // Copy errors are logged, the partial file is removed and the error is rethrown.
                // Both streams are closed here, including the caller's input stream.
                Logger.error(TAG, "", e);
                Logger.debug("delete partial file", "file.delete()=" + file.delete());
                throw e;
            } finally {
                FileUtil.closeIoStream(os);
                FileUtil.closeIoStream(is);
            }

            // Stamping the time after the copy makes this file the newest in the eviction order.
            long newModifiedTime = System.currentTimeMillis();
            Logger.debug("set the last modified time", "file.setLastModified(newModifiedTime)=" +
                file.setLastModified(newModifiedTime));

        }

    }

    /**
     * saveBitmap2file
     *
     * @param bmp bmp
     * @param url url
     * @return is result
     */
    public boolean saveBitmap2file(Bitmap bmp, String url) {
        int quality = 100;
        // PNG is lossless, so the quality value has no effect. The bitmap is written straight to
        // the URL's file without the eviction that writeToFile performs.
        Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
        boolean result;
        OutputStream os = null;
        try {
            File file = getFile(url);
            os = new FileOutputStream(file);
            result = bmp.compress(format, quality, os);
        } catch (FileNotFoundException e) {
            Logger.error(TAG, "FileNotFoundException");
            return false;
        } finally {
            FileUtil.closeIoStream(os);
        }
        // This is the return value of compress; an unopenable file gives false.
        return result;
    }

    /**
     * 计算内部存储可用空间
     *
     * @return (long) fileSize
     */
    public long getInnerStorageAvailable() {
        return countStorageAvailable(Environment.getDataDirectory());
    }

    /**
     * 计算外部存储可用空间
     *
     * @return -1 or (long) fileSize
     */
    public long getExternalStorageAvailable() {
        // -1 signals that FileUtil.sdCardIsAvailable returned false.
        if (FileUtil.sdCardIsAvailable()) {
            return countStorageAvailable(Environment.getExternalStorageDirectory());
        }
        return -1;
    }

    /**
     * 计算存储空间可用大小
     *
     * @param path path
     * @return (long) fileSize
     */
    private long countStorageAvailable(File path) {
        String pathFile = path.getPath();
        return countStorageAvailable(pathFile);
    }

    /**
     * 计算存储空间可用大小
     *
     * @param pathFile pathFile
     * @return (long) fileSize
     */
    @SuppressLint("NewApi")
    private long countStorageAvailable(String pathFile) {
        StatFs stat = new StatFs(pathFile);
        long fileSize;
        long blockSize;
        long availableBlocks;
        // From API 18 the long getters are used. Below that, the int values are widened into long
        // variables before multiplying, so 4096 × 1,000,000 blocks gives 4,096,000,000 bytes
        // without int overflow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
            fileSize = blockSize * availableBlocks;
        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
            fileSize = blockSize * availableBlocks;
        }
        return fileSize;
    }

    /**
     * The type File last modif sort.
     */
    public static class FileLastModifSort implements Comparator<File>, Serializable {

        /**
         * default serialVersionUID
         */
        private static final long serialVersionUID = 1081516697562240010L;

        /**
         * Orders files by ascending modification time, oldest first, which the eviction loops rely
         * on to delete older files before newer ones.
         */
        @Override
        public int compare(File file1, File file2) {
            if (file1.lastModified() > file2.lastModified()) {
                return 1;
            } else if (file1.lastModified() == file2.lastModified()) {
                return 0;
            } else {
                return -1;
            }
        }

    }

}
