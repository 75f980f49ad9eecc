/*
 * Defines the app's SQLite database, in which the nested open helper creates the accounts table
 * the first time the file is opened. DBAdapter wraps one helper so callers can open and close it,
 * while DBProvider builds its own helper from the same nested class, so both reach the same file
 * and schema version.
 */
package com.jalnovan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own database, which holds the SIP accounts.
 */
public class DBAdapter {

    static final String ACCOUNTS_TABLE = "accounts";

    static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // The file name and schema version 1 select the database, and onCreate runs only when
            // that file is first created.
            super(context, "com.jalnovan.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The column names must match the keys SipProfile reads and writes and
            // DBProvider.ACCOUNT_FULL_PROJECTION, because rows move between them by name.
            db.execSQL("CREATE TABLE " + ACCOUNTS_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " display_name TEXT, acc_id TEXT, reg_uri TEXT, realm TEXT, username TEXT, data TEXT,"
                    + " scheme TEXT, datatype INTEGER, transport INTEGER, proxies TEXT, wizard TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private final DatabaseHelper helper;

    public DBAdapter(Context context) {
        helper = new DatabaseHelper(context);
    }

    public void open() {
        // The returned handle isn't kept; opening only forces the file and table to exist.
        helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }
}
