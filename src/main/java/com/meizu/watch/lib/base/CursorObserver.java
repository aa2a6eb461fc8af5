package com.meizu.watch.lib.base;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

/**
 * Holds one cursor and watches its content. A change reloads the cursor in place and reports it
 * through the hooks, which subclasses override with a super call.
 */
public class CursorObserver {

    private final ContentObserver contentObserver;
    private Cursor cursor;

    public CursorObserver(Handler handler) {
        contentObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                CursorObserver.this.onChange();
            }
        };
    }

    /**
     * Sets the new cursor and returns the old one, unwatched and not closed; the caller owns it.
     */
    public Cursor swapCursor(Cursor newCursor) {
        Cursor old = cursor;
        if (newCursor == old) {
            return null;
        }
        if (old != null) {
            old.unregisterContentObserver(contentObserver);
        }
        cursor = newCursor;
        if (newCursor != null) {
            newCursor.registerContentObserver(contentObserver);
            if (old == null) {
                onActive();
            }
            onCursorLoaded();
        } else {
            onCursorReset();
            onInactive();
        }
        return old;
    }

    /**
     * The watched content changed.
     */
    protected void onChange() {
        onContentChanged();
    }

    /**
     * Reloads the current cursor.
     */
    @SuppressWarnings("deprecation")
    protected void onContentChanged() {
        if (cursor != null && !cursor.isClosed() && cursor.requery()) {
            onCursorLoaded();
        }
    }

    protected void onCursorLoaded() {
    }

    protected void onCursorReset() {
    }

    /**
     * A cursor is set where there was none.
     */
    protected void onActive() {
    }

    /**
     * The cursor was taken away.
     */
    protected void onInactive() {
    }
}
