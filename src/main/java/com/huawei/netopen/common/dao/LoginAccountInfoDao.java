/*
 * Keeps a table of recently used login accounts, capped near MAX_SAVE_ACCOUNT_NUM and ordered by
 * last login time. saveAccountToDb either refreshes an existing account's time or, for a new
 * account, first calls doDeleteExtraAccount and then inserts. getAccountList pages through
 * accounts newest first, and deleteAccount removes one by name. Each method pairs an openDatabase
 * call with closeDatabase on the shared DatabaseManager.
 */
package com.huawei.netopen.common.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.netopen.common.db.DatabaseManager;
import com.huawei.netopen.common.db.DbUtils;
import com.huawei.netopen.common.db.Tables;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 最近登录过账号DB操作类
 * 
 */
public final class LoginAccountInfoDao {
    /**
     * 限定最多保存账号数
     */
    public static final int MAX_SAVE_ACCOUNT_NUM = 10;
    
    /**
     * 新增登录账号到数据库
     * 
     * @param loginId
     */
    public static void saveAccountToDb(String loginId) {
        final String[] columns = new String[] { Tables.LoginAcountInfoTable.LOGIN_TIME };
        final String selection = Tables.LoginAcountInfoTable.LOGIN_ACCOUNT + "=?";
        // The lookup only needs to know whether the account exists, so the query is limited to one
        // row.
        final String[] selectionArgs = new String[] { loginId };

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.query(Tables.TB_LOGIN_ACCOUNT_INFO, columns, selection, selectionArgs, null, null, null,
                "1");

        ContentValues values = new ContentValues();
        values.put(Tables.LoginAcountInfoTable.LOGIN_TIME, new Date().getTime());

        // A null or empty cursor means the account is new. Trimming runs before the insert so that
        // the new row is never the one removed.
        if (cursor == null || cursor.getCount() == 0) {
            // 新增账号
            doDeleteExtraAccount();
            values.put(Tables.LoginAcountInfoTable.LOGIN_ACCOUNT, loginId);
            db.insert(Tables.TB_LOGIN_ACCOUNT_INFO, null, values);
        } else {
            // 更新最近登录时间
            db.update(Tables.TB_LOGIN_ACCOUNT_INFO, values, selection, selectionArgs);
        }
        if (cursor != null) {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * 分页查询保存的登录账号
     * 
     * @param pageNo
     * @param pageSize
     * @return
     */
    public static List<Map<String, String>> getAccountList(int pageNo, int pageSize) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        String[] columns = new String[] { Tables.LoginAcountInfoTable.LOGIN_ACCOUNT,
                Tables.LoginAcountInfoTable.LOGIN_TIME };
        String orderBy = Tables.LoginAcountInfoTable.LOGIN_TIME + " desc";
        // SQLite reads "offset,count" here, so pageNo is zero-based. For example, pageNo 1 with
        // pageSize 5 gives "5,5", which is the sixth to tenth most recent accounts.
        String limit = pageSize * pageNo + "," + pageSize;
        Cursor cursor = db.query(Tables.TB_LOGIN_ACCOUNT_INFO, columns, null, null, null, null, orderBy, limit);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                Map<String, String> record = new HashMap<String, String>();
                // Each map carries only the "account" key, even though LOGIN_TIME is also queried.
                record.put("account",
                        DbUtils.getColumnString(cursor, Tables.LoginAcountInfoTable.LOGIN_ACCOUNT, ""));
                list.add(record);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return list;
    }

    /**
     * 删除账号
     * 
     * @param account
     * @return
     */
    public static int deleteAccount(String account) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String whereClause = Tables.LoginAcountInfoTable.LOGIN_ACCOUNT + " =?";
        String[] whereArgs = new String[] { account };
        // Returns the number of rows deleted, which is 0 when the account is not stored.
        int row = db.delete(Tables.TB_LOGIN_ACCOUNT_INFO, whereClause, whereArgs);
        DatabaseManager.getInstance().closeDatabase();
        return row;
    }

    // 数据限制
    private static void doDeleteExtraAccount() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String[] columns = new String[] { Tables.LoginAcountInfoTable.LOGIN_ACCOUNT };
        String orderBy = Tables.LoginAcountInfoTable.LOGIN_TIME + " desc";
        // With MAX_SAVE_ACCOUNT_NUM 10, the limit is "9,1": skip the nine newest rows and select
        // the tenth. When the table holds 10 rows, this removes the oldest, and the following
        // insert brings it back to 10.
        String limit = (MAX_SAVE_ACCOUNT_NUM - 1) + "," + 1;
        Cursor cursor = db.query(Tables.TB_LOGIN_ACCOUNT_INFO, columns, null, null, null, null, orderBy, limit);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                deleteAccount(DbUtils.getColumnString(cursor, Tables.LoginAcountInfoTable.LOGIN_ACCOUNT, ""));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }
}
