/*
 * Defines the devices table, one row per device id holding that device's toJson output, and
 * migrates older databases into it. onUpgradeTable reads the old data into HomeDevice objects,
 * drops the old table, recreates the schema and writes every device back with an
 * update-then-insert upsert.
 */
package com.meizu.watch.lib.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meizu.watch.lib.device.HomeDevice;
import com.meizu.watch.lib.device.RouterDevice;
import com.meizu.watch.lib.util.Logger;

import java.util.ArrayList;
import java.util.List;

public final class DeviceTable extends Table {
	public DeviceTable(Context context) {
		super(context, "devices");
	}

	@Override
	public void onCreateTable(SQLiteDatabase db) {
        if (Logger.debugEnabled) {
            Logger.database.debug("DeviceTable", "Creating Database");
        }
        
        // deviceId is unique; details holds the JSON from HomeDevice.toJson.
        db.execSQL("CREATE TABLE IF NOT EXISTS devices (_id INTEGER PRIMARY KEY,deviceId TEXT UNIQUE,details TEXT);");
	}

	@Override
	public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
	    // devices read from the old schema, written back after the table is recreated
	    final List<HomeDevice> devices = new ArrayList<>();
	    
	    // Versions up to 10 kept routers in router_detail, and each row becomes a RouterDevice
	    // whose id is its serial number. Versions 11-16 re-parse the existing JSON, and newer
	    // versions keep the table as it is and write nothing back.
	    if (oldVersion <= 10) {
            Cursor c = db.query("router_detail", new String[]{"sn", "password"}, null, null, null, null, null);

            try {
                if (c != null && c.moveToFirst()) {
                    final int snIdx = c.getColumnIndex("sn");
                    final int passwordIdx = c.getColumnIndex("password");
                    
                    do {
                        String sn = c.getString(snIdx);
                        String password = c.getString(passwordIdx);
                        
                        final RouterDevice device = new RouterDevice(sn);
                        device.setSn(sn);
                        device.setPassword(password);
                        devices.add(device);
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                // A failing read is logged and migration continues with the rows collected so far.
                Logger.database.warn("DeviceTable", "getAccount:", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
	        
            db.execSQL("DROP TABLE IF EXISTS router_detail");
	    } else if (oldVersion <= 16) {
	        // Rows that fromJson rejects are lost, and reserializing drops attributes outside
	        // HomeDevice's ATTR_KEYS.
	        Cursor c = db.query("devices", new String[]{"details"}, null, null, null, null, null);

            try {
                if (c != null && c.moveToFirst()) {
                    final int detailsIdx = c.getColumnIndex("details");
                    
                    do {
                        if (!c.isNull(detailsIdx)) {
                            final HomeDevice device = HomeDevice.fromJson(c.getString(detailsIdx));
                            if (device != null) {
                                devices.add(device);
                            }
                        }
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                Logger.database.warn("DeviceTable", "getAccount:", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            
            // Dropped only after every row has been read, so the rows survive in memory for the
            // rewrite.
            db.execSQL("DROP TABLE IF EXISTS devices");
	    }
	    
	    // Creates the table when missing; for newer versions it already exists and this does
	    // nothing.
	    onCreateTable(db);
	    
	    // Reused for every device and cleared each time so no value carries into the next row.
	    final ContentValues cv = new ContentValues(2);
	    
	    for(HomeDevice device : devices) {
	        cv.clear();
	        cv.put("deviceId", device.getDeviceId());
	        cv.put("details", device.toJson());
	        
	        // Update first and insert only when no row matched; two devices with the same id end
	        // up as one row holding the later one.
	        final int affects = db.update("devices", cv, "deviceId=?", new String[]{device.getDeviceId()});
            if (affects <= 0) {
                db.insert("devices", null, cv);
            }
	    }
	}
}
