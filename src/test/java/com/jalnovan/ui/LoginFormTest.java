/*
 * Tests Login_form's login against the local provisioning server, which is started before and
 * stopped after each test. A test types credentials through login and then checks the saved
 * zemSettings, the last alert, the next started activity or the accounts table. serve, login and
 * onlyAccount are static so other test classes reuse the same server setup, login path and row
 * check.
 */
package com.jalnovan.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnovan.R;
import com.jalnovan.api.SipProfile;
import com.jalnovan.db.DBProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import provisioning.ProvisioningServer;

@RunWith(RobolectricTestRunner.class)
public class LoginFormTest {

    @Rule
    public TemporaryFolder noOperators = new TemporaryFolder();

    private HttpServer server;

    /* Starts the provisioning stand-in, points the JVM's HTTPS proxy at its tunnel and trusts its certificate */
    public static HttpServer serve(Path folder) throws IOException, GeneralSecurityException {
        // Port 0 takes a free port, and the tunnel forwards to whichever server was started last,
        // so a restarted server becomes the new target.
        HttpServer server = ProvisioningServer.start(0, folder);
        System.setProperty("https.proxyHost", "127.0.0.1");
        // These JVM-wide properties send later HTTPS connections through the tunnel and stay set
        // after the test.
        System.setProperty("https.proxyPort", String.valueOf(ProvisioningServer.tunnel()));
        // Every HttpsURLConnection made afterwards trusts the certificate loaded from
        // provisioning.p12.
        HttpsURLConnection.setDefaultSSLSocketFactory(ProvisioningServer.tls().getSocketFactory());
        return server;
    }

    /* Opens the login screen, types the user and password, presses Login and waits for the answer */
    public static Login_form login(Intent intent, String user, String password) {
        Login_form form = Robolectric.buildActivity(Login_form.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.txtusername)).setText(user);
        ((EditText) form.findViewById(R.id.txtpassword)).setText(password);
        // With AsyncTasks run inline on this thread, the login's background work finishes during
        // the click, and reset restores the executor for later code.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        form.findViewById(R.id.btn_resister).performClick();
        // Runs the results posted to the main looper, such as dialogs and activity starts.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowPausedAsyncTask.reset();
        return form;
    }

    /* The one row of the accounts table */
    public static SipProfile onlyAccount(Context context) {
        try (Cursor c = context.getContentResolver().query(SipProfile.ACCOUNT_URI,
                DBProvider.ACCOUNT_FULL_PROJECTION, null, null, null)) {
            // Fails unless exactly one row exists, for example after two logins.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return new SipProfile(c);
        }
    }

    private static String alert() {
        // Reads the message from the latest alert dialog through the tvalert view of its layout.
        TextView text = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvalert);
        return text.getText().toString();
    }

    private static String nextActivity(Login_form form) {
        // Taking the intent consumes it, so a later call sees only later starts; null means
        // nothing was started.
        Intent next = shadowOf(form).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Before
    public void startServer() throws IOException, GeneralSecurityException {
        server = serve(Paths.get("stubs/provisioning"));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void launcherOpensLoginWithSavedUser() {
        Application app = RuntimeEnvironment.getApplication();
        zemSettings settings = new zemSettings(app);
        // These saved values are what the login screen opened by the launch intent must prefill.
        settings.setUUU("alice");
        settings.setPWD("secret");
        settings.save();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Login_form form = Robolectric.buildActivity(Login_form.class, launch).setup().get();
        assertEquals("alice", ((EditText) form.findViewById(R.id.txtusername)).getText().toString());
        assertEquals("secret", ((EditText) form.findViewById(R.id.txtpassword)).getText().toString());
    }

    @Test
    public void loginProvisionsAndStoresOneAccount() {
        // The settings must hold the server's answer for code 85005; for example, its rrr element
        // sip.operator.example comes back from getRRR.
        Login_form form = login(null, "alice", "secret");
        zemSettings settings = new zemSettings(form);
        assertEquals("85005", settings.getOOO());
        assertEquals("alice", settings.getUUU());
        assertEquals("secret", settings.getPWD());
        assertEquals("sip.operator.example", settings.getRRR());
        assertEquals("*123", settings.getIVR());
        assertEquals(SipHome.class.getName(), nextActivity(form));

        // A second login as bob must leave a single row, rewritten for bob, with reg_uri "sip:"
        // plus the domain and acc_id "bob <sip:bob@domain>".
        login(null, "bob", "secret");
        SipProfile account = onlyAccount(form);
        assertEquals("sip:sip.operator.example", account.reg_uri);
        assertEquals("bob <sip:bob@sip.operator.example>", account.acc_id);
        assertEquals(1, account.transport);
        assertArrayEquals(new String[]{"sip:sip.operator.example"}, account.proxies);
    }

    @Test
    public void loginChecksFieldsAndNetwork() {
        login(null, "", "");
        // With both fields empty, both messages are expected, each followed by ", ".
        assertEquals("Empty User Name, Empty Password, ", alert());
        Application app = RuntimeEnvironment.getApplication();
        // With no active network, the login must stop with the network message.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        login(null, "alice", "secret");
        assertEquals("Please Check Your Network Connection!", alert());
    }

    @Test
    public void loginShowsRefusals() throws IOException, GeneralSecurityException {
        // Restarted on an empty folder, the server answers "99" for every code, and the form must
        // report a wrong code and start no activity.
        server.stop(0);
        server = serve(noOperators.getRoot().toPath());
        assertNull(nextActivity(login(null, "alice", "secret")));
        assertEquals("Wrong Operator Code", alert());
        // With the server stopped, the tunnel can't connect and closes the client, so the request
        // fails and the initializing message is expected.
        server.stop(0);
        login(null, "alice", "secret");
        assertEquals("initializing..please register again", alert());
    }

    @Test
    public void cancelClosesUntilProvisioned() {
        Login_form form = Robolectric.buildActivity(Login_form.class).setup().get();
        form.findViewById(R.id.cancel_bt).performClick();
        assertTrue(form.isFinishing());
        assertNull(nextActivity(form));

        zemSettings settings = new zemSettings(form);
        // With this setting saved, a new form's Cancel is expected to open SipHome instead of only
        // finishing.
        settings.setPPP("0");
        settings.save();
        form = Robolectric.buildActivity(Login_form.class).setup().get();
        form.findViewById(R.id.cancel_bt).performClick();
        assertEquals(SipHome.class.getName(), nextActivity(form));
    }

    @Test
    public void getHttpResponseReturnsTheBody() {
        Login_form form = Robolectric.buildActivity(Login_form.class).setup().get();
        // Plain HTTP straight to the server's port skips the tunnel, and the body is the Base64 of
        // the operator's file.
        String answer = form.getHttpResponse(
                "http://127.0.0.1:" + server.getAddress().getPort() + "/config.php?code=85005");
        assertTrue(new String(Base64.decode(answer)).contains("<rrr>sip.operator.example</rrr>"));
    }

    @Test
    public void buildAccountTakesTransportAndProxyFromSettings() {
        Login_form form = Robolectric.buildActivity(Login_form.class).setup().get();
        zemSettings settings = new zemSettings(form);
        // The test requires that "2" here gives transport 3 and that the proxy host gets a "sip:"
        // prefix.
        settings.setTST("2");
        settings.setPPP("proxy.operator.example");
        settings.save();
        SipProfile account = form.buildAccount(null);
        assertEquals(3, account.transport);
        assertArrayEquals(new String[]{"sip:proxy.operator.example"}, account.proxies);
    }
}
