/*
 * Reference-counts one shared SQLiteDatabase behind a singleton. initialize must run before
 * getInstance, or getInstance throws. Every openDatabase must be matched by a closeDatabase. The
 * first open fetches the writable database, and later opens get the same object. The last close
 * closes it.
 */
package com.huawei.netopen.common.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Shares one database connection between threads: each openDatabase() is paired with a
 * closeDatabase(), and the connection closes when the last user is done.
 */
public final class DatabaseManager {

    private static DatabaseManager instance;

    /**
     * Static, and set only by the first initialize call.
     */
    private static SQLiteOpenHelper databaseHelper;

    private int openCounter;

    private SQLiteDatabase database;

    private DatabaseManager() {
    }

    public static synchronized void initialize(SQLiteOpenHelper helper) {
        // Later calls are ignored, so the first helper stays even if another is passed.
        if (instance == null) {
            instance = new DatabaseManager();
            databaseHelper = helper;
        }
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName()
                    + " is not initialized, call initialize(..) method first.");
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        openCounter++;
        // Only the first of overlapping users opens; when the count is back at 0, the next open
        // fetches a new connection.
        if (openCounter == 1) {
            database = databaseHelper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        openCounter--;
        // The connection closes only when the last user closes; closing while others still hold it
        // would break their queries.
        if (openCounter == 0) {
            database.close();
        }
    }
}
