/*
 * Holds the parts of a database query: table, columns, selection with its arguments, order and
 * limit. All are exposed through getters only.
 */
package com.huawei.netopen.common.entity.parameter;

/**
 * A database query: table, columns, selection, order and limit.
 */
public class QueryEntity {

    private String table;

    private String[] columns;

    private String selection;

    private String[] selectionArgs;

    private String orderBy;

    /**
     * Held as text, such as "10", rather than a number.
     */
    private String limit;

    public String getTable() {
        return table;
    }

    public String[] getColumns() {
        return columns;
    }

    public String getSelection() {
        return selection;
    }

    public String[] getSelectionArgs() {
        return selectionArgs;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public String getLimit() {
        return limit;
    }
}
