/*
 * Creates and migrates the app's SQLite database "linkhome.db" at schema version 5 through
 * SQLiteOpenHelper. The framework calls onCreate for a new file and onUpgrade when the stored
 * version is lower than the requested one. onCreate builds every table from the CREATE strings in
 * one pass, while onUpgrade moves an old version forward step by step, each step in its own
 * transaction. checkColumnExists lets a step skip a column that is already there by looking at the
 * table's stored CREATE statement.
 */
package com.huawei.netopen.common.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.huawei.netopen.common.log.Logger;

/**
 * 主要用于创建数据库和更新数据库.
 */
public class DbHelper extends SQLiteOpenHelper {
    /**
     * 定义数据库版本
     */
    public static final int DB_VERSION = 5;
    
    /**
     * 定义数据库名
     */
    private static final String DB_NAME = "linkhome.db";
    
    /**
     * IF NOT EXISTS lets both onCreate and the upgrade steps run these table statements on a file
     * that may already have the table.
     */
    private static final String CREATE_T_DOWNLOAD_TASK = "CREATE TABLE IF NOT EXISTS "
            + "TB_DOWNLOAD_TASK (" + "id INTEGER PRIMARY KEY autoincrement, " + "uuid TEXT, " + "taskName TEXT,"
            + "createDate TEXT, " + "pathOfFile TEXT, " + "taskSize TEXT, " + "taskCompleteSize TEXT, "
            + "taskState INTEGER, " + "completeSpeed TEXT, " + "taskTypeFlag INTEGER, " + "parentId BIGINT, "
            + "taskTime TEXT," + "remoteType INTEGER, " + "fileName TEXT, " + "isContinue INTEGER, "
            + "downSaveFileName TEXT, " + "taskAllSize TEXT, " + "lastTimeForDown TEXT," + "woFileId TEXT, "
            + "woFileType TEXT);";
    
    private static final String CREATE_T_UPLOAD_TASK = "CREATE TABLE IF NOT EXISTS"
            + " TB_UPLOAD_TASK (" + "id INTEGER PRIMARY KEY autoincrement, " + "uuid TEXT, " + "taskName TEXT,"
            + "createDate TEXT, " + "pathOfFile TEXT, " + "taskSize TEXT, " + "taskCompleteSize TEXT, "
            + "taskState INTEGER, " + "completeSpeed TEXT, " + "taskTypeFlag INTEGER, " + "parentId BIGINT, "
            + "taskTime TEXT," + "remoteType INTEGER, " + "fileName TEXT, " + "isContinue INTEGER, "
            + "downSaveFileName TEXT, " + "fileId TEXT, " + "completeSize TEXT, " + "lastTimeForSeconds TEXT, "
            + "remotePath TEXT," + "lastUploadTaskId TEXT, " + "woFolderId TEXT, " + "woFileType TEXT, "
            + "woAtomFileId TEXT);";
    
    private static final String CREATE_T_ONT_FILE_INFO = "CREATE TABLE IF NOT EXISTS "
            + "TB_ONT_FILE_INFO (" + "id INTEGER PRIMARY KEY autoincrement, " + "uuid TEXT, " + "imgId TEXT,"
            + "info TEXT, " + "createtime TEXT, " + "folderId TEXT, " + "fileId TEXT, " + "parentFolderId TEXT, "
            + "filepath TEXT, " + "folderpath TEXT, " + "folderName TEXT, " + "fileName TEXT, " + "selectfiled TEXT,"
            + "fileSize TEXT, " + "newesttime TEXT, " + "edition TEXT, " + "imgUrl TEXT, " + "isFolder TEXT"
            + ");";
    
    /** 消息表创建语句 */
    private static final String CREATE_T_MESSAGE = "CREATE TABLE IF NOT EXISTS   TB_MESSAGE ("
            + "id INTEGER PRIMARY KEY autoincrement,"
            + "familyId TEXT,"
            + "msgType TEXT, "
            + "familyMsgId TEXT, "
            + "msgId INTEGER, "
            + "categoryType TEXT, "
            + "categoryNameID TEXT, "
            + "categoryName TEXT, "
            + "aysncFlag TEXT, "
            + "msgSrcType TEXT,"
            + "msgSrc TEXT, "
            + "msgSrcName TEXT, "
            + "msgTime TEXT, "
            + "msgEvent TEXT, "
            + "title TEXT, "
            + "content TEXT, "
            + "symbolicName TEXT, "
            + "detailView TEXT, "
            + "appName TEXT, "
            + "params TEXT, "
            + "msgState INTEGER, " + "sendState INTEGER" + ");";
    
    /** 消息表msgId建索引创建语句 */
    private static final String CREATE_INDEX_T_MESSAGE = "CREATE INDEX TB_MESSAGE_INDEX  ON TB_MESSAGE (msgId);";
    
    /** 未读消息最大ID表创建语句 */
    private static final String CREATE_T_NOTREAD_MESSAGE = " CREATE TABLE IF NOT EXISTS  "
            + "TB_NOTREADMESSAGE (" + "id INTEGER PRIMARY KEY autoincrement," + "account TEXT,"
            + "CHATMAXLOCAL TEXT," + "CHATMAXREADED TEXT, " + "ALARMMAXLOCAL TEXT,"
            + "ALARMMAXREADED TEXT, " + "EVENTMAXLOCAL TEXT," + "EVENTMAXREADED TEXT" + "); ";
    
    /** 登陆账号表创建语句 */
    private static final String CREATE_T_LOGIN_ACCOUNT_INFO = "CREATE TABLE IF NOT EXISTS"
            + " TB_LOGIN_ACCOUNT_INFO ("
            + "id INTEGER PRIMARY KEY autoincrement,"
            + "account TEXT,"
            + "loginTime TEXT"
            + "); ";
    /* 消息目录表，加入家庭Id用于区分目录列表 */
    private static final String CREATE_T_MESSAGECATEGORY = " CREATE TABLE IF NOT EXISTS  TB_MESSAGECATEGORY "
            + "(" + "id INTEGER PRIMARY KEY autoincrement, " + "familyId TEXT, " + "account TEXT,"
            + "action INTEGER," + "categoryType TEXT," + "categoryNameID TEXT, " + "categoryName TEXT, "
            + "count INTEGER, " + "sound TEXT" + "); ";

    
    /**
     * Its "sound" column is the one upgradeDatabaseToVersion3 adds to older TB_MESSAGEACTION
     * tables that lack it.
     */
    private static final String CREATE_T_MESSAGEACTION = " CREATE TABLE IF NOT EXISTS  "
            + "TB_MESSAGEACTION (" + "id INTEGER PRIMARY KEY autoincrement," + "account TEXT,"
            + "action INTEGER," + "eventType TEXT, " + "sound INTEGER"+"); ";
    
    /**
     * The version given here becomes newVersion in onUpgrade; steps 2 and 3 test it, while steps 4
     * and 5 depend only on oldVersion.
     */
    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
    
    /**
     * Fixes the file name and version; SQLiteOpenHelper opens or creates the file only when a
     * database is first requested.
     */
    public DbHelper(Context context) throws SQLiteException {
        super(context, DB_NAME, null, DB_VERSION);
    }
    
    /**
     * Runs instead of onUpgrade for a new file, so it must build the full version-5 schema
     * directly, including TB_MESSAGECATEGORY and the msgId index.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // create Message actions config save table
        db.execSQL(CREATE_T_MESSAGEACTION);
        
        // create message table
        db.execSQL(CREATE_T_MESSAGE);
        // create index for msgId col in message table
        db.execSQL(CREATE_INDEX_T_MESSAGE);
        
        // create upload task table
        db.execSQL(CREATE_T_UPLOAD_TASK);
        
        // create download task table
        db.execSQL(CREATE_T_DOWNLOAD_TASK);
        
        // create ont file info table
        db.execSQL(CREATE_T_ONT_FILE_INFO);
        
        // 创建有没读消息的最大ID表
        db.execSQL(CREATE_T_NOTREAD_MESSAGE);
        
        // 创建登陆账号列表
        db.execSQL(CREATE_T_LOGIN_ACCOUNT_INFO);
        
        // create Message Category save info table
        db.execSQL(CREATE_T_MESSAGECATEGORY);
        
        Logger.debug("DBHelper", "db onCreate");
        
    }
    
    /**
     * 按旧版本号逐步升级数据库，每一步在单独的事务中执行。
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Step 2 is conditional, while steps 3, 4 and 5 are cumulative. For example, 1→5 runs
        // step 2 only if "thumbPath" is absent, then runs 3, 4 and 5.
        // 2→5 runs steps 3, 4 and 5.
        Logger.debug("DBHelper", "db onUpgrade oldVersion = " + oldVersion);
        
        // For version 1, the thumbPath column is added only if it is missing, except when the
        // target is exactly 2, where the ALTER runs without the check.
        if(oldVersion == 1) {
            if((newVersion == 2) || !checkColumnExists(db, "TB_MESSAGE", "thumbPath")) {
                // The step commits only if setTransactionSuccessful is reached. An
                // IllegalStateException is logged, endTransaction rolls the step back, and the
                // later steps still run. Other exceptions, such as an SQLException from execSQL,
                // propagate after the rollback.
                db.beginTransaction();
                
                try {
                    // upgrade database to version 2
                    upgradeDatabaseToVersion2(db);
                    
                    db.setTransactionSuccessful();
                } catch (IllegalStateException ex) {
                    Logger.error("DbHelper", "onUpgrade", ex);
                } finally {
                    db.endTransaction();
                }
                
            }
        }
        // Covers old versions 1 and 2, but only when the target is at least 3.
        if(oldVersion <= 2) {
            if(newVersion >= 3) {
                db.beginTransaction();
                
                try {
                    // upgrade database to version 3
                    upgradeDatabaseToVersion3(db);
                    
                    db.setTransactionSuccessful();
                } catch (IllegalStateException ex) {
                    Logger.error("DbHelper", "onUpgrade", ex);
                } finally {
                    db.endTransaction();
                }
            }
        }
        
        // Unlike the steps above, steps 4 and 5 don't check newVersion.
        if(oldVersion < 4) {
            db.beginTransaction();
            
            try {
                // upgrade database to version 4
                upgradeDatabaseToVersion4(db);
                
                db.setTransactionSuccessful();
            } catch (IllegalStateException ex) {
                Logger.error("DbHelper", "onUpgrade", ex);
            } finally {
                db.endTransaction();
            }
        }
        
        // Runs for every old version below 5, so messages stored before the upgrade are discarded
        // when TB_MESSAGE is rebuilt.
        if(oldVersion < 5) {
            db.beginTransaction();
            
            try {
                // upgrade database to version 5
                upgradeDatabaseToVersion5(db);
                
                db.setTransactionSuccessful();
            } catch (IllegalStateException ex) {
                Logger.error("DbHelper", "onUpgrade", ex);
            } finally {
                db.endTransaction();
            }
        }
        
    }
    
    private void upgradeDatabaseToVersion3(SQLiteDatabase db) {
        // Dropping and recreating TB_MESSAGE deletes all stored messages. The new table comes from
        // CREATE_T_MESSAGE, which has no thumbPath column.
        db.execSQL("DROP TABLE TB_MESSAGE");
        // 消息表
        db.execSQL(CREATE_T_MESSAGE);
        
        /* TB_MESSAGEACTION需要增加SOUND字段 */
        if(!checkColumnExists(db, "TB_MESSAGEACTION", "sound")) {
            db.execSQL("ALTER TABLE TB_MESSAGEACTION ADD COLUMN " + "sound"
                    + " INTEGER");
        }
        
        // 创建有没读消息的最大ID表
        db.execSQL(CREATE_T_NOTREAD_MESSAGE);
        
    }
    
    /**
     * upgrade database to version 2
     */
    private void upgradeDatabaseToVersion2(SQLiteDatabase db) {
        // Adds the column with a plain ALTER; onUpgrade decides whether to call this.
        db.execSQL("ALTER TABLE TB_MESSAGE ADD COLUMN thumbPath TEXT");
    }
    
    /**
     * check if column exists
     */
    private boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        
        // Finds the table's row in sqlite_master and matches the column name anywhere in its
        // stored CREATE text using LIKE. Example: "sound" matches when TB_MESSAGEACTION was
        // created with "sound INTEGER".
        String sql = "select * from sqlite_master where name = ? " + "and sql like ?";
        String[] selArgs = new String[]{tableName, "%" + columnName + "%"};
        Cursor cursor = db.rawQuery(sql, selArgs);
        // Any matching row counts as present; the cursor is closed before returning in either
        // case.
        if(cursor != null && cursor.moveToFirst()) {
            result = true;
        }
        
        if(cursor != null) {
            cursor.close();
        }
        
        return result;
    }
    
    /**
     * CREATE TABLE IF NOT EXISTS makes this a no-op when the account table already exists.
     */
    private void upgradeDatabaseToVersion4(SQLiteDatabase db) {
        // 创建登陆账号列表
        db.execSQL(CREATE_T_LOGIN_ACCOUNT_INFO);
        
    }
    
    // 重建消息表并创建消息目录表
    private void upgradeDatabaseToVersion5(SQLiteDatabase db) {
        db.execSQL("DROP TABLE TB_MESSAGE");
        // 消息表
        db.execSQL(CREATE_T_MESSAGE);
        // Uses IF NOT EXISTS, so it is harmless if the category table is already there.
        db.execSQL(CREATE_T_MESSAGECATEGORY);
    }
    
}
