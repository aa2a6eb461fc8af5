/*
 * Serves a SQLite database through a ContentProvider whose URIs name a table in the first path
 * segment and optionally a row _id in the second. Tables are registered before onCreate, which
 * freezes that list, opens a DatabaseHelper named after the authority, and lets each table create
 * or upgrade its own schema. delete, insert, query and update look the table up by name, narrow
 * the where clause to the row id when one is given, delegate to the Table, and notify observers
 * when rows change.
 */
package com.meizu.watch.lib.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public abstract class DeviceProvider extends ContentProvider {
    final private String authority;
    final private int version;
    
    private DatabaseHelper helper;
    private List<Table> tables;

	/**
	 * authority doubles as the database file name given to DatabaseHelper; version drives
	 * onUpgrade.
	 */
	public DeviceProvider(String authority, int version) {
        this.authority = authority;
        this.version = version;
        
        this.tables = new ArrayList<Table>();
	}
	
    /**
     * Works only before onCreate: afterwards the list is immutable and add throws
     * UnsupportedOperationException. Null is ignored and duplicates are not checked.
     */
    protected final void registerTable(Table table) {
        if (table != null) {
            tables.add(table);
        }
    }
    
	static final class DatabaseHelper extends SQLiteOpenHelper {
		private final List<Table> tables;
		
		protected DatabaseHelper(Context context, String name, int version, List<Table> tables) {
			super(context, name, null, version);
			
			// The helper keeps its own immutable copy, so later changes to the provider's list do
			// not reach it.
			this.tables = ImmutableList.copyOf(tables);
			
			for (Table table : this.tables) {
				table.setOpenHelper(this);
			}
		}

		/**
		 * Linear search returning the first table with exactly that name, or null.
		 */
		public final Table findTable(String name) {
			for (Table table : tables) {
				if (TextUtils.equals(name, table.getName())) {
					return table;
				}
			}
			
			return null;
		}
		
		@Override
		public final void onCreate(SQLiteDatabase db) {
			// Each table gets the callback in registration order, inside the transaction
			// SQLiteOpenHelper opens for it.
			for (Table table : tables) {
				table.onCreateTable(db);
			}
		}


		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			for (Table table : tables) {
				table.onUpgradeTable(db, oldVersion, newVersion);
			}
		}
	}

	/**
	 * Example: devices/5 with where deviceId=? becomes _id=5 AND (deviceId=?). A URI without path
	 * segments throws IndexOutOfBoundsException, and a non-numeric id throws
	 * NumberFormatException.
	 */
	@Override
	public int delete(Uri uri, String where, String[] selectionArgsX) {
	    List<String> segments = uri.getPathSegments();
	    Table table = helper.findTable(segments.get(0));
	    
        if (table == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        // a second path segment addresses a single row
        if (segments.size() > 1) {
            where = "_id=" + Long.parseLong(segments.get(1)) + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");
        }

        int counts = table.delete(where, selectionArgsX);
        if (counts > 0) {
            // Observers are notified only when rows were actually removed.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        
        return counts;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
	    List<String> segments = uri.getPathSegments();
	    Table table = helper.findTable(segments.get(0));
	    if (table == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
	    
	    // An id segment in the URI is ignored here; the row goes into the named table.
	    long id = table.insert(initialValues);
	    
		// An id of zero or below raises SQLException instead of returning a URI.
		if (id > 0) {
		    Uri newItem = ContentUris.withAppendedId(uri, id);
		    // Observers are notified on the new row's URI, such as devices/7, not on the table
		    // URI.
		    getContext().getContentResolver().notifyChange(newItem, null);
			return newItem;
		}

        throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		// Freezes the registered tables; registerTable fails from here on.
		this.tables = ImmutableList.copyOf(this.tables);
		this.helper = new DatabaseHelper(getContext(), authority, version, tables);
		
		// Reports failure when no table was registered.
		return !tables.isEmpty();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String where, String[] selectionArgsX, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        Table table = helper.findTable(segments.get(0));
        
        if (table == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        if (segments.size() > 1) {
            where = "_id=" + Long.parseLong(segments.get(1)) + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");
        }
        
        Cursor c = table.query(projection, where, selectionArgsX, sortOrder);
        // Ties the cursor to the request URI so the notifyChange calls in the other methods
        // refresh it.
        c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] selectionArgsX) {
        List<String> segments = uri.getPathSegments();
        Table table = helper.findTable(segments.get(0));
        
        if (table == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        if (segments.size() > 1) {
            where = "_id=" + Long.parseLong(segments.get(1)) + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");
        }

        int counts = table.update(values, where, selectionArgsX);
        if (counts > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        
        return counts;
	}
}
