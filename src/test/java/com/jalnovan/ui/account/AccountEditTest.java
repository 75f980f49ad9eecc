/*
 * Tests AccountEdit, the account screen opened with an "id" extra. It must show the stored values,
 * save a change to that row, and create only one row for an id that has none. The last test checks
 * that AccountEditFragment keeps the id in its arguments.
 */
package com.jalnovan.ui.account;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.preference.EditTextPreference;

import com.jalnovan.api.SipProfile;
import com.jalnovan.db.DBProvider;
import com.jalnovan.ui.LoginFormTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountEditTest {

    private static AccountEdit open(long id) {
        return Robolectric.buildActivity(AccountEdit.class, new Intent().putExtra("id", id)).setup().get();
    }

    @Test
    public void editsTheStoredAccount() {
        Application app = RuntimeEnvironment.getApplication();
        SipProfile account = new SipProfile();
        account.username = "alice";
        // The new row's id is taken from the uri that insert returns.
        long id = ContentUris.parseId(
                app.getContentResolver().insert(SipProfile.ACCOUNT_URI, account.getDbContentValues()));
        EditTextPreference username = (EditTextPreference) open(id).findPreference("username");
        assertEquals("alice", username.getText());
        // Calls the listener as a confirmed edit would, then rereads the row to see that the
        // change was saved.
        username.getOnPreferenceChangeListener().onPreferenceChange(username, "bob");
        assertEquals("bob", SipProfile.getProfileFromDbId(app, id, DBProvider.ACCOUNT_FULL_PROJECTION).username);
    }

    @Test
    public void insertsANewAccountOnce() {
        // No account is stored in this test, so the first change must insert a row and the second
        // must update it; onlyAccount fails if two rows exist.
        AccountEdit edit = open(5);
        edit.onPreferenceChange(edit.findPreference("display_name"), "Home");
        edit.onPreferenceChange(edit.findPreference("username"), "alice");
        SipProfile account = LoginFormTest.onlyAccount(edit);
        assertEquals("Home", account.display_name);
        assertEquals("alice", account.username);
    }

    @Test
    public void fragmentCarriesTheId() {
        assertEquals(7, AccountEditFragment.newInstance(7).getArguments().getLong("id"));
    }
}
