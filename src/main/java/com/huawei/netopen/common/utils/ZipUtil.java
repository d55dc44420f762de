/*
 * Extracts zip archives into a directory and builds archives from files or directory trees with
 * java.util.zip. unzip writes each entry only after checking that its canonical path stays inside
 * the destination, and can delete the archive afterwards. zip and zipDirectorys both go through
 * zipFiles, which adds each existing source as a top-level entry named after it and recurses into
 * directories through addEntry. Errors are logged: unzip and zip give the caller no signal, while
 * zipDirectorys returns false.
 */
package com.huawei.netopen.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import com.huawei.netopen.common.log.Logger;

/**
 * 压缩与解压（插件包、日志上传）
 */
public final class ZipUtil {

    private static final String TAG = ZipUtil.class.getName();

    private ZipUtil() {
    }

    /**
     * 解压zip文件到目录
     *
     * @param zipPath    zip文件
     * @param destDir    目标目录
     * @param isDeleteZip 解压后是否删除zip文件
     */
    public static void unzip(String zipPath, String destDir, boolean isDeleteZip) {
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File target = new File(destDir, entry.getName());
                // For destDir /data/p, entry ../q resolves to /data/q, fails the check and aborts
                // the whole extraction; files written before it remain. Appending the separator
                // stops a sibling such as /data/p2 from passing the prefix test.
                String destCanonical = new File(destDir).getCanonicalPath();
                String targetCanonical = target.getCanonicalPath();
                if (!targetCanonical.equals(destCanonical)
                        && !targetCanonical.startsWith(destCanonical + File.separator)) {
                    throw new IOException("illegal entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Archives may list a file without its directory entry, so the parent is created
                // for each file.
                target.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(target)) {
                    // Reading stops at the end of the current entry, not at the end of the
                    // archive.
                    copy(zis, os);
                }
            }
            // Reached only when every entry was extracted without an exception, so a failed
            // extraction keeps the archive.
            if (isDeleteZip) {
                new File(zipPath).delete();
            }
        } catch (IOException e) {
            Logger.error(TAG, "unzip failed: " + zipPath, e);
        }
    }

    /**
     * 把文件或目录压缩成 destDir/zipName
     */
    public static void zip(String srcPath, String destDir, String zipName) {
        new File(destDir).mkdirs();
        zipFiles(new String[] {srcPath}, new File(destDir, zipName));
    }

    /**
     * 把多个目录（不存在的跳过）压缩成一个zip文件
     *
     * @return 是否成功
     */
    public static boolean zipDirectorys(List<String> dirPaths, String zipPath) {
        return zipFiles(dirPaths.toArray(new String[0]), new File(zipPath));
    }

    private static boolean zipFiles(String[] srcPaths, File zipFile) {
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (String srcPath : srcPaths) {
                File src = new File(srcPath);
                // Missing sources are skipped without error and still count as success; if none
                // exist, an archive with no entries is written.
                if (src.exists()) {
                    addEntry(zos, src, src.getName());
                }
            }
            // Closing the stream runs after this return and writes the archive's central
            // directory; an IOException there is caught and turns the result into false.
            return true;
        } catch (IOException e) {
            Logger.error(TAG, "zip failed: " + zipFile, e);
            return false;
        }
    }

    private static void addEntry(ZipOutputStream zos, File file, String name) throws IOException {
        if (file.isDirectory()) {
            // A trailing slash marks a directory entry, which also keeps empty directories in the
            // archive.
            zos.putNextEntry(new ZipEntry(name + "/"));
            zos.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Names stay relative to the source's parent: a source logs holding a.txt
                    // yields the entries logs/ and logs/a.txt.
                    addEntry(zos, child, name + "/" + child.getName());
                }
            }
            return;
        }
        zos.putNextEntry(new ZipEntry(name));
        try (InputStream is = new FileInputStream(file)) {
            copy(is, zos);
        }
        zos.closeEntry();
    }

    private static void copy(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = is.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }
    }
}
