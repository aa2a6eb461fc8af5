/*
 * Defines the ir_model table and rebuilds it on upgrade, discarding its rows.
 */
package com.meizu.watch.lib.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.meizu.watch.lib.util.Logger;

public final class IrModelTable extends Table {
    public IrModelTable(Context context) {
        super(context, "ir_model");
    }
    
    @Override
    public void onCreateTable(SQLiteDatabase db) {
        if (Logger.debugEnabled) {
            Logger.database.debug("DeviceTable", "Creating Database");
        }
        
        db.execSQL("CREATE TABLE IF NOT EXISTS ir_model (_id INTEGER PRIMARY KEY,model TEXT,device TEXT,detail TEXT);");
    }
    
    @Override
    public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Before 18 ir_brand is also dropped and is not recreated; 18 drops only ir_model; from 19
        // the table keeps its rows, since the create below skips an existing table.
        if (oldVersion < 18) {
            db.execSQL("DROP TABLE IF EXISTS ir_brand");
            db.execSQL("DROP TABLE IF EXISTS ir_model");
        } else if (oldVersion < 19) {
            db.execSQL("DROP TABLE IF EXISTS ir_model");
        }
        
        onCreateTable(db);
    }
}
