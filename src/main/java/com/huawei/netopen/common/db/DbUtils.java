/*
 * Static helpers for SQLite reads: query hands a QueryEntity's parts to SQLiteDatabase.query, and
 * the column getters read one value by name from the cursor's current row, using a fallback value
 * for a null cursor.
 */
package com.huawei.netopen.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.netopen.common.entity.parameter.QueryEntity;
import com.huawei.netopen.common.utils.Util;

/**
 * 数据库查询工具类
 */
public final class DbUtils {
    private DbUtils() {
    }
    
    /**
     * 根据query条件在数据库中查找表
     *
     * @param database 数据库
     * @param qe       查询条件
     * @return 结果
     */
    public static Cursor query(SQLiteDatabase database, QueryEntity qe) {
        // Table, selection, order and limit go through Util.filterSQLInjection; columns and
        // selectionArgs are passed on unchanged, and the args are bound to the ? placeholders.
        String tableName = Util.filterSQLInjection(qe.getTable());
        String[] columns = qe.getColumns();
        String selection = Util.filterSQLInjection(qe.getSelection());
        String[] selectionArgs = qe.getSelectionArgs();
        String orderBy = Util.filterSQLInjection(qe.getOrderBy());
        String limit = Util.filterSQLInjection(qe.getLimit());
        
        // groupBy and having are always passed as null.
        return database.query(tableName, columns, selection, selectionArgs, null, null, orderBy, limit);
    }
    
    public static String getColumnString(Cursor cursor, String columnName, String nullValue) {
        String value = nullValue;
        if (cursor == null) {
            return value;
        }
        // An unknown column name throws IllegalArgumentException rather than falling back to
        // nullValue; the cursor must already be on a row.
        int columnIndex = cursor.getColumnIndexOrThrow(columnName);
        if (-1 < columnIndex) {
            value = cursor.getString(columnIndex);
        }
        return value;
    }
    
    public static int getColumnInt(Cursor cursor, String columnName, int nullValue) {
        int value = nullValue;
        if (cursor == null) {
            return value;
        }
        // Same lookup rule as getColumnString.
        int columnIndex = cursor.getColumnIndexOrThrow(columnName);
        if (-1 < columnIndex) {
            value = cursor.getInt(columnIndex);
        }
        return value;
    }
}
