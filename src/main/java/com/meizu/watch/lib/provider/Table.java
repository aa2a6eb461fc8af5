package com.meizu.watch.lib.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

/**
 * One table of a DeviceProvider database. The provider hands it the open helper; the context given
 * here is not kept, since providers are built before the application is created.
 */
public abstract class Table {

    private static final String AUTHORITY = "com.meizu.watch.provider";

    private final String name;
    private SQLiteOpenHelper openHelper;

    public Table(Context context, String name) {
        this.name = name;
    }

    /**
     * content://com.meizu.watch.provider/&lt;table&gt;
     */
    public static Uri getContentUri(String table) {
        return Uri.parse("content://" + AUTHORITY + "/" + table);
    }

    public final String getName() {
        return name;
    }

    public final void setOpenHelper(SQLiteOpenHelper openHelper) {
        this.openHelper = openHelper;
    }

    public abstract void onCreateTable(SQLiteDatabase db);

    /**
     * By default rows are kept and only a missing table is created.
     */
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreateTable(db);
    }

    /**
     * Used by query when the caller gives no sort order; null leaves the order to SQLite.
     */
    protected String getDefaultSortOrder() {
        return null;
    }

    public int delete(String where, String[] whereArgs) {
        return openHelper.getWritableDatabase().delete(name, where, whereArgs);
    }

    public long insert(ContentValues values) {
        return openHelper.getWritableDatabase().insert(name, null, values);
    }

    /**
     * The query builder puts a non-empty selection in parentheses; some callers rely on that to
     * close a selection that carries a GROUP BY clause.
     */
    public Cursor query(String[] projection, String where, String[] whereArgs, String sortOrder) {
        if (TextUtils.isEmpty(sortOrder)) {
            sortOrder = getDefaultSortOrder();
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(name);
        return builder.query(openHelper.getReadableDatabase(), projection, where, whereArgs, null, null,
                sortOrder);
    }

    public int update(ContentValues values, String where, String[] whereArgs) {
        return openHelper.getWritableDatabase().update(name, values, where, whereArgs);
    }
}
