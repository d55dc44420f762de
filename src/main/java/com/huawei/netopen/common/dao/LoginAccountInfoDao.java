package com.huawei.netopen.common.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.netopen.common.db.DatabaseManager;
import com.huawei.netopen.common.db.DbUtils;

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
        // A known account only gets its loginTime refreshed. A new one first trims the table and
        // is then inserted.
        final String[] columns = new String[] { "loginTime" };
        final String selection = "account" + "=?";
        final String[] selectionArgs = new String[] { loginId };

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The limit of "1" is enough because only the existence of the account matters.
        Cursor cursor = db.query("TB_LOGIN_ACCOUNT_INFO", columns, selection, selectionArgs, null, null, null,
                "1");

        ContentValues values = new ContentValues();
        // Milliseconds since the epoch; rows are ordered by this value in descending order to find
        // the newest.
        values.put("loginTime", new Date().getTime());

        if (cursor == null || cursor.getCount() == 0) {
            // 新增账号
            doDeleteExtraAccount();
            values.put("account", loginId);
            db.insert("TB_LOGIN_ACCOUNT_INFO", null, values);
        } else {
            // 更新最近登录时间
            db.update("TB_LOGIN_ACCOUNT_INFO", values, selection, selectionArgs);
        }
        if (cursor != null) {
            cursor.close();
        }
        // Every openDatabase in this class has one matching closeDatabase. The trim and delete
        // calls open and close their own nested inside this pair.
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
        String[] columns = new String[] { "account", "loginTime" };
        String orderBy = "loginTime" + " desc";
        // pageNo counts from zero, and SQLite reads this as "offset,count". For example, pageNo 2
        // and pageSize 5 give "10,5", which is rows 11–15 by newest login.
        String limit = pageSize * pageNo + "," + pageSize;
        Cursor cursor = db.query("TB_LOGIN_ACCOUNT_INFO", columns, null, null, null, null, orderBy, limit);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                Map<String, String> record = new HashMap<String, String>();
                // Only account goes into the map; loginTime is selected but not copied.
                record.put("account",
                        DbUtils.getColumnString(cursor, "account", ""));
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
        String whereClause = "account" + " =?";
        String[] whereArgs = new String[] { account };
        // Returns the number of rows removed, or 0 when the account is not stored.
        int row = db.delete("TB_LOGIN_ACCOUNT_INFO", whereClause, whereArgs);
        DatabaseManager.getInstance().closeDatabase();
        return row;
    }

    // 数据限制
    private static void doDeleteExtraAccount() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String[] columns = new String[] { "account" };
        String orderBy = "loginTime" + " desc";
        // Offset 9 with count 1 selects the 10th newest row, for example the oldest row when
        // exactly 10 are stored.
        String limit = (MAX_SAVE_ACCOUNT_NUM - 1) + "," + 1;
        Cursor cursor = db.query("TB_LOGIN_ACCOUNT_INFO", columns, null, null, null, null, orderBy, limit);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // Deleting by account name removes every row with that name, not only the selected
                // one.
                deleteAccount(DbUtils.getColumnString(cursor, "account", ""));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }
}
