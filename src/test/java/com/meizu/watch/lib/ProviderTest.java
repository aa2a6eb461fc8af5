/*
 * Checks the content provider behind Table's URIs through the application's ContentResolver. It
 * covers inserts, the default ordering, a row URI used for query, update and delete, and the
 * refusal of a table the provider does not serve. step builds one steps row for device "AA:BB",
 * with its time set to 1000 ms times the serial.
 */
package com.meizu.watch.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.meizu.watch.lib.provider.Table;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

    private static ContentValues step(int serial, int count) {
        ContentValues v = new ContentValues();
        v.put("device_id", "AA:BB");
        // Serial 3 gives time 3000.
        v.put("time", 1000L * serial);
        v.put("time_serial_number", serial);
        v.put("steper_count", count);
        return v;
    }

    @Test
    public void rowsInsertedThroughTheContentUriQueryBackInTheTablesOrder() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Table.getContentUri("steper_record_table");
        assertEquals("content://com.meizu.watch.provider/steper_record_table", uri.toString());

        // Rows go in as serials 3, 1, 2, out of order, so any order read back comes from the
        // query.
        resolver.insert(uri, step(3, 30));
        // The URI returned for serial 1 names that one row and is used below.
        Uri second = resolver.insert(uri, step(1, 10));
        resolver.insert(uri, step(2, 20));

        // No sort order given: the table's default (time_serial_number ASC) applies.
        Cursor c = resolver.query(uri, new String[]{"steper_count"}, "device_id=?", new String[]{"AA:BB"}, null);
        int[] counts = new int[c.getCount()];
        for (int i = 0; c.moveToNext(); i++) counts[i] = c.getInt(0);
        c.close();
        assertEquals("[10, 20, 30]", java.util.Arrays.toString(counts));

        // A row URI addresses that row alone, for query, update and delete.
        ContentValues change = new ContentValues();
        change.put("steper_count", 11);
        // Updating by the row URI changes one row, its count from 10 to 11.
        assertEquals(1, resolver.update(second, change, null, null));
        c = resolver.query(second, new String[]{"steper_count"}, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(11, c.getInt(0));
        c.close();
        // The row URI and the selection both match that row, so one row is deleted.
        assertEquals(1, resolver.delete(second, "device_id=?", new String[]{"AA:BB"}));
        c = resolver.query(uri, null, null, null, null);
        // Of the three rows, two remain.
        assertEquals(2, c.getCount());
        c.close();
    }

    @Test
    public void aTableTheProviderDoesNotServeIsRefused() {
        try {
            RuntimeEnvironment.getApplication().getContentResolver().query(Table.getContentUri("no_such_table"), null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
            // The refusal's message names the unknown table.
            assertTrue(expected.getMessage().contains("no_such_table"));
        }
    }
}
