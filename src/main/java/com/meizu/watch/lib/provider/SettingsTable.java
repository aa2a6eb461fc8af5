/*
 * Defines the settings key-value table; key carries no uniqueness constraint.
 */
package com.meizu.watch.lib.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.meizu.watch.lib.util.Logger;

public final class SettingsTable extends Table {
	public SettingsTable(Context context) {
		super(context, "settings");
	}

	@Override
	public void onCreateTable(SQLiteDatabase db) {
        if (Logger.debugEnabled) {
            Logger.database.debug("SettingsTable", "Creating Database");
        }
        
        db.execSQL("CREATE TABLE IF NOT EXISTS settings (_id INTEGER PRIMARY KEY,key TEXT,value TEXT);");
	}

	/**
	 * Upgrades keep all rows, because the table is only created when missing.
	 */
	@Override
	public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreateTable(db);
	}

}
