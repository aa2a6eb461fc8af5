/*
 * Persists sign-in accounts in a single SQLite table through a process-wide instance that owns one
 * SQLiteOpenHelper. saveAccount replaces any row sharing the account's access-token column,
 * inserts the account and writes the new row id back into the AccountInfo. getAccount and
 * updateAccount then address that row by user id. toContentValues and fromCursor mirror each other
 * over the same column pairing, so a saved account reads back field for field.
 */
package com.meizu.watch.lib.account.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meizu.watch.lib.account.model.AccountInfo;
import com.meizu.watch.lib.util.Logger;

public class AccountDatabase {

    private static AccountDatabase instance;

    private Context context;
    private OpenHelper helper;

    private AccountDatabase(Context context) {
        this.context = context;
        // Schema version 2; raising it runs onUpgrade, which discards every stored row.
        this.helper = new OpenHelper(this.context, "account_db", null, 2);
    }

    /**
     * Reads the row the cursor currently points at, so the caller must have moved it onto a row
     * first. Each field comes from the column toContentValues writes it to, e.g. the access token
     * from "type" and the avatar from "token", so the two methods must change together.
     */
    public static AccountInfo fromCursor(Cursor cursor){
        if (cursor == null){
            return null;
        }

        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setUserId(cursor.getInt(cursor.getColumnIndex("_id")));

        accountInfo.setAccessToken(cursor.getString(cursor.getColumnIndex("type")));
        accountInfo.setRefreshToken(cursor.getString(cursor.getColumnIndex("account_name")));
        accountInfo.setOpenId(cursor.getString(cursor.getColumnIndex("nick_name")));
        accountInfo.setUnionId(cursor.getString(cursor.getColumnIndex("userid")));
        accountInfo.setNickname(cursor.getString(cursor.getColumnIndex("icon_url")));
        accountInfo.setAvatar(cursor.getString(cursor.getColumnIndex("token")));
        accountInfo.setEmail(cursor.getString(cursor.getColumnIndex("refresh_token")));
        accountInfo.setExpireTime(cursor.getLong(cursor.getColumnIndex("expiration_time")));

        return accountInfo;
    }

    /**
     * The first caller's context is kept for the life of the process; contexts passed later are
     * ignored.
     */
    public static AccountDatabase getInstance(Context context) {
        synchronized (AccountDatabase.class) {
            if (instance == null) {
                instance = new AccountDatabase(context);
            }
        }

        return instance;
    }

    private static ContentValues toContentValues(AccountInfo account){
        ContentValues cv = new ContentValues();

        cv.put("type", account.getAccessToken());
        cv.put("account_name", account.getRefreshToken());
        cv.put("nick_name", account.getOpenId());
        cv.put("userid", account.getUnionId());
        cv.put("icon_url", account.getNickname());
        cv.put("token", account.getAvatar());
        cv.put("refresh_token", account.getEmail());
        cv.put("expiration_time", account.getExpireTime());

        return  cv;
    }

    /**
     * Returns the number of rows removed: 0 for a null type or when no row matches.
     */
    public int deleteByType(String accountType){
        int ret = 0;

        if (accountType != null){
            SQLiteDatabase db = this.helper.getWritableDatabase();

            if (db != null){
                ret = db.delete("account", "type=?", new String[]{accountType});
            }
        }

        return ret;
    }

    public long saveAccount(AccountInfo account) {
        long ret = -1;

        if (account != null) {
            SQLiteDatabase db = this.helper.getWritableDatabase();

            if (db != null) {
                //同一个账户只存储一份
                this.deleteByType(account.getAccessToken());
                // insert returns -1 on failure, for example when a null access token or avatar
                // lands in the NOT NULL "type" or "token" column; userId is then left unchanged.
                ret = db.insert("account", null, toContentValues(account));
                // A positive row id becomes the account's user id, the key that getAccount and
                // updateAccount look up.
                if (ret > 0){
                    account.setUserId((int)ret);
                }
            }
        }

        return ret;
    }

    /**
     * Returns null when no row has this id or the read throws; the cursor is closed on every path.
     */
    public AccountInfo getAccount(final int userId){
        AccountInfo account = null;

        SQLiteDatabase db = this.helper.getReadableDatabase();

        if (db != null) {
            Cursor cursor = db.query("account", null, "_id=?", new String[]{String.valueOf(userId)}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToNext()){
                        account = fromCursor(cursor);
                    }
                } catch (Exception e) {
                    Logger.common.error("AccountDatabaseHelper", "getAccount:", e);
                } finally {
                    cursor.close();
                }
            }
        }

        return account;
    }

    /**
     * Rewrites every column of the row keyed by the account's user id, so the account must have
     * been saved first. Returns the number of rows changed: 0 for null or for an unknown id.
     */
    public int updateAccount(AccountInfo accountInfo){
        int ret = 0;

        if (accountInfo != null){
            SQLiteDatabase db = this.helper.getWritableDatabase();

            if (db != null){
                ret = db.update("account", toContentValues(accountInfo), "_id=?", new String[]{String.valueOf(accountInfo.getUserId())});
            }
        }

        return ret;
    }

    private class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS account"
                    + "( _id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT NOT NULL, account_name TEXT, nick_name TEXT, icon_url TEXT, userid TEXT, token TEXT NOT NULL, refresh_token TEXT, expiration_time LONG)");
        }

        /**
         * Any version change drops the table with all its accounts and recreates it empty.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE account");
            onCreate(db);
        }
    }

}
