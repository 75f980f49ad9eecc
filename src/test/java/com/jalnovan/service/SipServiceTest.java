/*
 * Checks that SipService's account list follows the accounts table. Setup binds the service's
 * binder for the app and stores two accounts, and each test drives Login_form, then polls
 * service.accounts until it holds the expected number of entries. The usernames are then compared
 * in list order.
 */
package com.jalnovan.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.jalnovan.api.ISipService;
import com.jalnovan.api.SipProfile;
import com.jalnovan.ui.LoginFormTest;
import com.jalnovan.ui.Login_form;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SipServiceTest {

    private SipService service;

    @Before
    public void bindServiceWithTwoAccounts() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(SipService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SipService.class), service.onBind(null));
        for (String user : new String[]{"alice", "bob"}) {
            SipProfile account = new SipProfile();
            account.username = user;
            // id stays -1, so no id column is put and the table numbers alice 1 and bob 2.
            app.getContentResolver().insert(SipProfile.ACCOUNT_URI, account.getDbContentValues());
        }
    }

    private void waitForAccounts(String... users) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about 5 seconds, since the reloads run off the test
        // thread. After that, the assertion reports the list as it stands.
        for (int i = 0; i < 500 && service.accounts.size() != users.length; i++) {
            Thread.sleep(10);
        }
        List<String> added = new ArrayList<>();
        for (SipProfile account : service.accounts) {
            added.add(account.username);
        }
        // The list is in cursor order, so the expected users are given in row order.
        assertEquals(Arrays.asList(users), added);
    }

    @Test
    public void reloadAndRestartAddTheStoredAccounts() throws Exception {
        Login_form form = Robolectric.buildActivity(Login_form.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        form.reloadAccountsAsync();
        waitForAccounts("alice", "bob");

        // asInterface on a local binder returns the stub itself, so sipStop runs synchronously and
        // the list is empty at once.
        ISipService.Stub.asInterface(service.onBind(null)).sipStop();
        assertTrue(service.accounts.isEmpty());
        form.restartAsync();
        waitForAccounts("alice", "bob");
    }

    @Test
    public void testLoginRestartsWithTheSavedAccount() throws Exception {
        HttpServer server = LoginFormTest.serve(Paths.get("stubs/provisioning"));
        LoginFormTest.login(new Intent().putExtra("test", "true"), "carol", "secret");
        server.stop(0);
        // The expected order carol, bob means the login's account takes the first row's place
        // rather than adding a third row.
        waitForAccounts("carol", "bob");
    }
}
