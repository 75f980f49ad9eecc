/*
 * Shows four text fields for one account and writes each edit straight to the accounts table.
 * onCreate loads the account named by the intent's "id" extra, which comes back new with id -1
 * when no row has that id. onPreferenceChange then copies the new text into the matching field and
 * inserts the row on the first save, or updates it on later ones. The fields aren't persistent, so
 * the row is the only place the values are kept.
 */
package com.jalnovan.wizards;

import android.content.ContentUris;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.jalnovan.api.SipProfile;
import com.jalnovan.db.DBProvider;

/**
 * Edits the account named by the intent extra "id"; each change is saved to its row at once.
 */
public class BasePrefsWizard extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    protected SipProfile account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives -1; the provider finds no row for ".../accounts/-1", so editing
        // starts from an empty account.
        account = SipProfile.getProfileFromDbId(this, getIntent().getLongExtra("id", -1),
                DBProvider.ACCOUNT_FULL_PROJECTION);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        addField(screen, "display_name", "Display name", account.display_name);
        addField(screen, "username", "User name", account.username);
        addField(screen, "data", "Password", account.data);
        addField(screen, "reg_uri", "Server", account.reg_uri);
        setPreferenceScreen(screen);
    }

    private void addField(PreferenceScreen screen, String key, String title, String value) {
        EditTextPreference field = new EditTextPreference(this);
        field.setKey(key);
        field.setTitle(title);
        field.setText(value);
        // Without this, each value would also be written to the shared preferences under the
        // column name.
        field.setPersistent(false);
        field.setOnPreferenceChangeListener(this);
        screen.addPreference(field);
        showSummary(field, value);
    }

    /* The password shows only in its own field */
    private void showSummary(Preference field, String value) {
        if (!field.getKey().equals("data")) {
            field.setSummary(value);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference field, Object newValue) {
        String value = (String) newValue;
        switch (field.getKey()) {
            case "display_name":
                account.display_name = value;
                break;
            case "username":
                account.username = value;
                break;
            case "data":
                account.data = value;
                break;
            case "reg_uri":
                account.reg_uri = value;
                break;
        }
        // The first change inserts and keeps the id parsed from the returned uri, so later changes
        // update that same row; two edits on a new account leave one row.
        if (account.id == -1) {
            account.id = ContentUris.parseId(getContentResolver().insert(SipProfile.ACCOUNT_URI,
                    account.getDbContentValues()));
        } else {
            getContentResolver().update(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, account.id),
                    account.getDbContentValues(), null, null);
        }
        // The summary now shows the new text, except for the password field.
        showSummary(field, value);
        return true;
    }
}
