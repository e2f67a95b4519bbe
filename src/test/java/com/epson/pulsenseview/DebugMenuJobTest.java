/*
 * Drives DebugMenuActivity against the stub web server after a real login through the app. Each
 * server action is checked by the toast it shows or by the account record the server keeps. The
 * menu's web calls run in services, and those only run once runServices hands them their intents.
 * settle therefore alternates that with running the main looper.
 */
package com.epson.pulsenseview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.WebApiServer;

/** The debug menu, started directly, runs its server actions: the 5x login test, the country and deleting the account. */
@RunWith(RobolectricTestRunner.class)
public class DebugMenuJobTest {
    static final String EMAIL = "user@example.com";
    private WebApiServer server;

    @After
    public void tearDown() {
        // The server is stopped after every test, passed or failed, because the next test starts
        // its own server on the same port.
        if (server != null) server.stop();
    }

    @Test
    public void loginTestCountryAndDeleteAccount() throws Exception {
        server = AppRun.startServer();
        server.addAccount(EMAIL, "password");
        server.put(EMAIL, "account", "{\"date_of_birth\":\"1980-05-06\",\"country\":\"us\"}");
        AppRun.loggedIn(EMAIL, "password");

        DebugMenuActivity menu = Robolectric.buildActivity(DebugMenuActivity.class).setup().get();
        settle();
        // The menu shows the base URL it talks to. It must be the stub server's, or the later
        // actions would reach nothing.
        assertEquals(server.getBaseUrl(), ((TextView) menu.findViewById(R.id.fragment_debug_webapi_url)).getText().toString());

        ((EditText) menu.findViewById(R.id.editTextLoginId)).setText(EMAIL);
        ((EditText) menu.findViewById(R.id.editTextPassword)).setText("wrong");
        menu.findViewById(R.id.button_debug_login).performClick();
        settle();
        // The toast ends with the HTTP status. A wrong password fails with 400, and the right one
        // reports 200 after the five logins.
        assertEquals("Failed.400", ShadowToast.getTextOfLatestToast());
        ((EditText) menu.findViewById(R.id.editTextPassword)).setText("password");
        menu.findViewById(R.id.button_debug_login).performClick();
        settle();
        assertEquals("Login * 5.200", ShadowToast.getTextOfLatestToast());

        ((Spinner) menu.findViewById(R.id.spinner_country)).setSelection(0); // JAPAN
        settle();
        // Choosing the first spinner item writes the country back to the server's account record
        // as a two-letter code.
        assertEquals("jp", JsonParser.parseString(server.get(EMAIL, "account")).getAsJsonObject().get("country").getAsString());

        menu.findViewById(R.id.button_debug_delete_account).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion finishes asynchronously, so up to 50 settle rounds run until the stub server no
        // longer holds the account.
        for (int i = 0; i < 50 && accountExists(); i++) settle();
        assertThrows(IllegalArgumentException.class, () -> server.get(EMAIL, "account"));
    }

    /**
     * The stub server signals an unknown account by throwing IllegalArgumentException, which is
     * turned into false here.
     */
    private boolean accountExists() {
        try {
            server.get(EMAIL, "account");
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Runs the web services the screen starts and the main looper until their results are in. */
    private static void settle() throws InterruptedException {
        // Eight rounds of 100 ms, about 0.8 s in all. Each round first hands over the pending
        // service intents, so a service start queued during one round runs in the next.
        for (int i = 0; i < 8; i++) {
            AppRun.runServices();
            AppRun.idle(100);
        }
    }
}
