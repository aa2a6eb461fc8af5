/*
 * Declares the home_record_table schema, where each row holds a device id, time, mac, type and
 * name. It has the same columns as home_follow_table except switch, and the same newest-first
 * default order.
 */
package com.meizu.watch.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.meizu.watch.lib.provider.Table;
import com.meizu.watch.lib.util.Logger;

public class HomeRecordTable extends Table {

    /**
     * Package-private, so only code in this package, such as AppProvider, can create the table.
     */
    HomeRecordTable(Context context) {
        super(context, "home_record_table");
    }

    /**
     * Creating table
     */
    @Override
    public void onCreateTable(SQLiteDatabase db) {
        if (Logger.debugEnabled) Logger.logger5.debug("HomeRecordTable", "Creating Database");
        // IF NOT EXISTS leaves an existing table untouched instead of raising an error.
        db.execSQL("CREATE TABLE IF NOT EXISTS home_record_table (_id INTEGER PRIMARY KEY,device_id TEXT,time LONG,mac TEXT,type INTEGER,name TEXT);");
    }

    @Override
    protected String getDefaultSortOrder() {
        // With no requested order, rows are returned by descending time.
        return "time DESC";
    }

}
