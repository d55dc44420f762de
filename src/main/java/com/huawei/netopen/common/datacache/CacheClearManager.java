/*
 * Empties the app's internal cache, databases, shared_prefs and files folders, then the external
 * cache when storage is mounted, then each extra path. deleteFilesIn removes everything inside a
 * folder but leaves the folder itself, recursing before each delete.
 */
package com.huawei.netopen.common.datacache;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Clears the app's own data: caches, databases, preferences, files, and any extra paths given.
 */
public final class CacheClearManager {

    private CacheClearManager() {
    }

    public static void cleanApplicationData(Context context, String... filePaths) {
        deleteFilesIn(context.getCacheDir());
        // The parent of the database file is the databases folder, so every database file in it
        // goes, not only this one.
        deleteFilesIn(context.getDatabasePath("linkhome.db").getParentFile());
        deleteFilesIn(new File(context.getApplicationInfo().dataDir, "shared_prefs"));
        deleteFilesIn(context.getFilesDir());
        // The external cache is skipped unless storage is mounted.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteFilesIn(context.getExternalCacheDir());
        }
        // Each extra path must be a directory: its contents go and it stays; a plain file path is
        // skipped, since deleteFilesIn returns on it.
        for (String filePath : filePaths) {
            deleteFilesIn(new File(filePath));
        }
    }

    private static void deleteFilesIn(File directory) {
        // Files fall through here and are removed by the caller's item.delete.
        if (directory == null || !directory.isDirectory()) {
            return;
        }
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File item : files) {
            // Recursing first empties a subfolder, since File.delete fails on a non-empty
            // directory; delete failures are not reported.
            deleteFilesIn(item);
            item.delete();
        }
    }
}
