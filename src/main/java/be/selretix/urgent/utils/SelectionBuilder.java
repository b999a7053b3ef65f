/*
 * Accumulates a table, AND-joined where clauses with their arguments, and column-to-expression
 * mappings, then passes them to SQLiteDatabase query, update or delete. The state only grows:
 * every where call adds to the selection, so a fresh builder is needed for each operation. table
 * must be called before the final call, since every operation uses mTable.
 */
package be.selretix.urgent.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds table, selection and projection for EmergencyProvider. Values go in only as selection
 * arguments, never into the SQL text.
 */
public class SelectionBuilder {

    private String mTable;
    private final Map<String, String> mProjectionMap = new HashMap<String, String>();
    private final StringBuilder mSelection = new StringBuilder();
    private final ArrayList<String> mSelectionArgs = new ArrayList<String>();

    public SelectionBuilder table(String table) {
        mTable = table;
        return this;
    }

    /**
     * Successive calls are joined with AND; an empty selection adds nothing.
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        // When the selection is empty its arguments are dropped as well, so where("", "x") adds no
        // argument.
        if (TextUtils.isEmpty(selection))
            return this;
        if (mSelection.length() > 0)
            mSelection.append(" AND ");
        // The parentheses keep an OR inside one clause from binding across clauses. where("a=? OR
        // b=?", "1", "2") then where("c=?", "3") gives "(a=? OR b=?) AND (c=?)" with args 1, 2, 3.
        mSelection.append('(').append(selection).append(')');
        if (selectionArgs != null)
            Collections.addAll(mSelectionArgs, selectionArgs);
        return this;
    }

    /**
     * A projected column is replaced by "expression AS column".
     */
    public SelectionBuilder map(String column, String expression) {
        // For example map("total", "COUNT(*)") stores "COUNT(*) AS total", which query puts in
        // place of "total".
        mProjectionMap.put(column, expression + " AS " + column);
        return this;
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
        return query(db, columns, null, null, orderBy, null);
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String groupBy, String having,
                        String orderBy, String limit) {
        String[] projection = null;
        // Null columns stay null, which selects every column; unmapped names pass through
        // unchanged.
        if (columns != null) {
            projection = new String[columns.length];
            for (int i = 0; i < columns.length; i++) {
                String mapped = mProjectionMap.get(columns[i]);
                projection[i] = mapped != null ? mapped : columns[i];
            }
        }
        return db.query(mTable, projection, getSelection(), getSelectionArgs(), groupBy, having, orderBy, limit);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(mTable, values, getSelection(), getSelectionArgs());
    }

    public int delete(SQLiteDatabase db) {
        return db.delete(mTable, getSelection(), getSelectionArgs());
    }

    private String getSelection() {
        // Null rather than an empty string when no clause was added, so the operation covers every
        // row of the table.
        return mSelection.length() > 0 ? mSelection.toString() : null;
    }

    private String[] getSelectionArgs() {
        // Never null: with no arguments this is an empty array.
        return mSelectionArgs.toArray(new String[mSelectionArgs.size()]);
    }
}
