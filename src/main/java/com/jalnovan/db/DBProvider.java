/*
 * Serves the accounts table through a ContentResolver. Query and update act on the whole table, or
 * on one row when the uri carries an id segment, and insert answers with the new row's uri built
 * on SipProfile.ACCOUNT_ID_URI_BASE. The helper is made in onCreate and opens the database on each
 * call that needs it.
 */
package com.jalnovan.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.jalnovan.api.SipProfile;

/**
 * The accounts table: SipProfile.ACCOUNT_URI for all rows, ACCOUNT_URI/id for one.
 */
public class DBProvider extends ContentProvider {

    /**
     * SipProfile(Cursor) reads every one of these columns, so this full list is the projection to
     * pass when building profiles from a cursor.
     */
    public static final String[] ACCOUNT_FULL_PROJECTION = {"id", "display_name", "acc_id", "reg_uri",
            "realm", "username", "data", "scheme", "datatype", "transport", "proxies", "wizard"};

    private DBAdapter.DatabaseHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DBAdapter.DatabaseHelper(getContext());
        return true;
    }

    /* The row id that the uri names, or null for the whole table */
    private static String[] idArgs(Uri uri) {
        // ".../accounts" has one path segment and ".../accounts/7" has two, so only the latter
        // yields ["7"].
        return uri.getPathSegments().size() > 1 ? new String[]{uri.getLastPathSegment()} : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String[] id = idArgs(uri);
        // With an id in the uri, the caller's selection and arguments are replaced by "id=?", not
        // combined with it.
        return helper.getReadableDatabase().query(DBAdapter.ACCOUNTS_TABLE, projection,
                id == null ? selection : "id=?", id == null ? selectionArgs : id, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 when the row can't be written, and that -1 then becomes
        // the returned uri's id.
        long id = helper.getWritableDatabase().insert(DBAdapter.ACCOUNTS_TABLE, null, values);
        return ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] id = idArgs(uri);
        return helper.getWritableDatabase().update(DBAdapter.ACCOUNTS_TABLE, values,
                id == null ? selection : "id=?", id == null ? selectionArgs : id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Every delete through the resolver throws, so rows can only be added or changed.
        throw new UnsupportedOperationException("accounts are not deleted");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
