/*
 * Declares the home_follow_table schema, where each row holds a device id, time, mac, type, switch
 * value and name. Rows are ordered by time, newest first, by default.
 */
package com.meizu.watch.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.meizu.watch.lib.provider.Table;
import com.meizu.watch.lib.util.Logger;

public class HomeFollowTable extends Table {

    /**
     * Package-private, so only code in this package, such as AppProvider, can create the table.
     */
    HomeFollowTable(Context context) {
        super(context, "home_follow_table");
    }

    /**
     * Creating table
     */
    @Override
    public void onCreateTable(SQLiteDatabase db) {
        if (Logger.debugEnabled) Logger.logger5.debug("HomeFollowTable", "Creating Database");
        // IF NOT EXISTS leaves an already present table untouched instead of failing.
        db.execSQL("CREATE TABLE IF NOT EXISTS home_follow_table (_id INTEGER PRIMARY KEY,device_id TEXT,time LONG,mac TEXT,type INTEGER,switch INTEGER,name TEXT);");
    }

    @Override
    protected String getDefaultSortOrder() {
        // Used when a query names no order, so the row with the largest time comes first.
        return "time DESC";
    }

}
