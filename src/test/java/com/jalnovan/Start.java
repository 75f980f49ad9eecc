/*
 * Runs as a JUnit test only to get Robolectric's Android environment, and does its steps in order.
 * The provisioning server and proxy settings, then the SipService binding, are in place before the
 * launcher activity is set up, so anything the screen reaches while starting already exists.
 * Afterwards it walks the view tree and prints each shown text view.
 */
package com.jalnovan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnovan.service.SipService;
import com.jalnovan.ui.LoginFormTest;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts jalnoVan as Android would and prints its first screen (not a test: mvn -q test -Dtest=Start).
 * It does the host's part only: the provisioning stand-in, the proxy setting and trust that reach it,
 * SipService bound for the app, and the launcher's intent.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        HttpServer server = LoginFormTest.serve(Paths.get("stubs/provisioning"));
        Application app = RuntimeEnvironment.getApplication();
        SipService sip = Robolectric.buildService(SipService.class).create().get();
        // Robolectric answers any bindService for SipService with this binder, so the app talks to
        // the instance held in sip.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SipService.class), sip.onBind(null));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class name comes from the manifest's launcher entry, and asSubclass throws
        // ClassCastException if it isn't an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs tasks posted to the main looper during setup, so the printout shows the screen
        // after that work.
        shadowOf(Looper.getMainLooper()).idle();
        print(screen.getWindow().getDecorView());
        server.stop(0);
    }

    private static void print(View view) {
        // EditText and Button are TextViews too, so they print, as in "EditText: [alice] hint:
        // User". Other leaf views are skipped, and groups recurse in child order.
        if (view instanceof TextView && view.isShown()) {
            TextView field = (TextView) view;
            System.out.println(view.getClass().getSimpleName() + ": [" + field.getText() + "]"
                    + (field.getHint() == null ? "" : " hint: " + field.getHint()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
