package com.jalnovan.api;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

/**
 * A SIP account as stored in the accounts table; each field is the column of the same name.
 */
public class SipProfile {

    public static final Uri ACCOUNT_URI = Uri.parse("content://com.jalnovan.db/accounts");
    /* Base for ContentUris.withAppendedId */
    public static final Uri ACCOUNT_ID_URI_BASE = Uri.parse("content://com.jalnovan.db/accounts/");

    /* -1 until the account has a row */
    public long id = -1;
    public String display_name;
    public String acc_id;
    public String reg_uri;
    public String realm;
    public String username;
    public String data;
    public String scheme;
    public int datatype;
    public int transport;
    /* Stored in one column, joined by "|" */
    public String[] proxies;
    public String wizard;

    public SipProfile() {
    }

    /* The account in the cursor's current row */
    public SipProfile(Cursor c) {
        ContentValues row = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(c, row);
        id = row.getAsLong("id");
        display_name = row.getAsString("display_name");
        acc_id = row.getAsString("acc_id");
        reg_uri = row.getAsString("reg_uri");
        realm = row.getAsString("realm");
        username = row.getAsString("username");
        data = row.getAsString("data");
        scheme = row.getAsString("scheme");
        datatype = row.getAsInteger("datatype");
        transport = row.getAsInteger("transport");
        String proxy = row.getAsString("proxies");
        proxies = proxy == null ? null : proxy.split("\\|");
        wizard = row.getAsString("wizard");
    }

    public ContentValues getDbContentValues() {
        ContentValues row = new ContentValues();
        if (id != -1) {
            row.put("id", id);
        }
        row.put("display_name", display_name);
        row.put("acc_id", acc_id);
        row.put("reg_uri", reg_uri);
        row.put("realm", realm);
        row.put("username", username);
        row.put("data", data);
        row.put("scheme", scheme);
        row.put("datatype", datatype);
        row.put("transport", transport);
        row.put("proxies", proxies == null ? null : TextUtils.join("|", proxies));
        row.put("wizard", wizard);
        return row;
    }

    /* The stored account of that id, or a new one (id -1) when it has no row */
    public static SipProfile getProfileFromDbId(Context ctx, long id, String[] projection) {
        SipProfile profile = new SipProfile();
        Cursor c = ctx.getContentResolver().query(
                ContentUris.withAppendedId(ACCOUNT_ID_URI_BASE, id), projection, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                profile = new SipProfile(c);
            }
            c.close();
        }
        return profile;
    }
}
