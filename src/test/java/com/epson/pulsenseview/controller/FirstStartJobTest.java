/*
 * Walks the app's first-start flow screen by screen under Robolectric against the stub web server,
 * and checks where each start leads. setUp gives the server one account that has a date of birth.
 * The screen field holds the running activity's controller, and moveOn is the step each test
 * repeats. It waits for the intent the current screen starts, asserts its target, destroys the
 * screen if it is finishing, and builds the next one. Results are checked through the stored
 * tokens and preferences rather than the screens' contents.
 */
package com.epson.pulsenseview.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.epson.pulsenseview.AppRun;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.view.login.LoginSignupWebFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.WebApiServer;

/** First start: splash, licence, log in or sign up, and the routing of later starts. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartJobTest {
    private static final String EMAIL = "user@example.com";
    private WebApiServer server;
    /**
     * moveOn and loginScreen read and replace this field, so every test sets it before the first
     * moveOn.
     */
    private ActivityController<? extends Activity> screen;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        server.addAccount(EMAIL, "password");
        server.put(EMAIL, "account", "{\"date_of_birth\":\"1990-01-01\"}");
        // Granted in advance so the splash does not stop at the notification explanation;
        // closedNotificationExplanationStillAsks takes the grant back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A screen the system brings back from its saved state gives way to one splash screen, not several. */
    @Test
    public void aRecreatedScreenStartsOneSplash() throws Exception {
        // A first LicenseActivity is built and destroyed, then another is created from a
        // saved-state Bundle, as the system restores a screen. It must start SplashActivity
        // exactly once, so the second getNextStartedActivity returns null.
        Robolectric.buildActivity(LicenseActivity.class).setup().destroy();
        Activity page = Robolectric.buildActivity(LicenseActivity.class).create(new Bundle()).get();
        assertEquals(SplashActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void licenceThenLoginOpensPairing() throws Exception {
        screen = Robolectric.buildActivity(SplashActivity.class).setup();
        Activity licence = moveOn(LicenseActivity.class, 10000);
        licence.findViewById(R.id.tableRowLicense).performClick();
        AppRun.idle(300);
        // Opening the licence row loads an asset page. Stripping the asset URL prefix and opening
        // the rest through the AssetManager fails if the page is not packaged.
        String page = shadowOf((WebView) licence.findViewById(R.id.webViewLicenseLicense)).getLastLoadedUrl();
        licence.getAssets().open(page.substring("file:///android_asset/".length())).close();
        licence.findViewById(R.id.back_button).performClick();
        // Refusing starts no screen within 500 ms; it shows a dialog instead, whose positive
        // button is pressed before agreeing.
        licence.findViewById(R.id.buttonNotAgree).performClick();
        assertNull(AppRun.nextStarted(licence, 500));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        licence.findViewById(R.id.buttonAgree).performClick();

        Activity login = moveOn(LoginSignupActivity.class, 5000);
        type(login, EMAIL, "password");
        // A fresh login ends at pairing. moveOn returns null for it without building it.
        moveOn(PairingActivity.class, 20000);
        // The login stored a refresh token and copied the server account's date of birth into the
        // birth_day preference.
        assertNotNull(UserDefault.getRefreshToken());
        assertEquals("1990-01-01", PreferencesUtils.getString("birth_day"));
    }

    /** With a stored refresh token the splash reads the account and goes to pairing, or to main once paired. */
    @Test
    public void splashRoutesLoggedInUser() throws Exception {
        // Without a stored band, the login itself already leads to pairing, and a new splash must
        // route the same way.
        assertEquals(PairingActivity.class.getName(), AppRun.loggedIn(EMAIL, "password").getComponent().getClassName());
        screen = Robolectric.buildActivity(SplashActivity.class).setup();
        moveOn(PairingActivity.class, 15000);

        // A stored device together with activation_step 3 marks pairing as finished, so the next
        // splash goes to main instead.
        PreferencesUtils.setString("pairing_device_uuid", "00:11:22:33:44:55");
        PreferencesUtils.setString("pairing_device_name", "PS-500 123");
        PreferencesUtils.setInt("activation_step", 3);
        screen = Robolectric.buildActivity(SplashActivity.class).setup();
        moveOn(MainActivity.class, 15000);
    }

    /** First start without the notification grant: the explanation closed by back still asks, and once allowed the start goes on. */
    @Test
    public void closedNotificationExplanationStillAsks() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        screen = Robolectric.buildActivity(SplashActivity.class).setup();
        AppRun.idle(300);
        // Cancelling the explanation, as the back key does, must still lead to the permission
        // request that is read next.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        AppRun.idle(300);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen.get()).getLastRequestedPermission();
        assertNotNull(asked);
        shadowOf(screen.get()).getNextStartedActivity(); // the system's permission request
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The grant is delivered by calling onRequestPermissionsResult directly, with the request
        // code and permissions the activity asked for.
        screen.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        moveOn(LicenseActivity.class, 10000);
    }

    /** A band stored but its activation never finished: the splash goes to pairing again. */
    @Test
    public void splashRoutesUnfinishedPairingToPairing() throws Exception {
        AppRun.loggedIn(EMAIL, "password");
        // Unlike splashRoutesLoggedInUser, activation_step is not set to 3 here, so the stored
        // device alone must send the splash to pairing.
        PreferencesUtils.setString("pairing_device_uuid", "00:11:22:33:44:55");
        PreferencesUtils.setString("pairing_device_name", "PS-500 123");
        screen = Robolectric.buildActivity(SplashActivity.class).setup();
        moveOn(PairingActivity.class, 15000);
    }

    /** An empty field and a wrong password each show the error dialog; no token is stored, the screen stays. */
    @Test
    public void wrongPasswordStaysOnLogin() throws Exception {
        loginScreen();
        // An empty password is refused without a screen change within 1 s. An ErrorDialog fragment
        // is shown, and its positive button closes it before the next try.
        type(screen.get(), EMAIL, "");
        assertNull(AppRun.nextStarted(screen.get(), 1000));
        DialogFragment empty = (DialogFragment) fragments().findFragmentByTag("ErrorDialog");
        ((AlertDialog) empty.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        type(screen.get(), EMAIL, "wrongpass");
        // A wrong password is sent to the server, so up to 5 s are allowed; the login-failure
        // message must be in the dialog.
        assertNull(AppRun.nextStarted(screen.get(), 5000));
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shown.isShowing());
        assertTrue(shadowOf(shown).getMessage().toString().contains(screen.get().getString(R.string.error_login_fail)));
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(UserDefault.getRefreshToken());
        assertFalse(screen.get().isFinishing());
    }

    /**
     * An account without a birth date opens the sign-up page with a one-time key; a later start
     * goes back to login; the page's return (through SchemeActivity), with the page's state, stores the tokens and opens pairing.
     */
    @Test
    public void signUpPageAndItsReturn() throws Exception {
        // This account has no account record with a date of birth, so the login opens the sign-up
        // page instead of pairing.
        server.addAccount("new@example.com", "password2");
        loginScreen();
        type(screen.get(), "new@example.com", "password2");
        // Polls up to 100 rounds, about 10 s, until the login container holds the sign-up web
        // fragment.
        for (int i = 0; i < 100 && !(fragments().findFragmentById(R.id.activity_login_signup) instanceof LoginSignupWebFragment); i++) {
            AppRun.runServices();
            AppRun.idle(100);
        }
        String url = shadowOf((WebView) screen.get().findViewById(R.id.webView1)).getLastLoadedUrl();
        // The page must come from the stub server's activation path and carry a k02 parameter.
        assertTrue(url, url.startsWith(server.getBaseUrl() + "/pulsense-view/login/activation2?") && url.contains("&k02="));
        // Ending the screen leaves the page unanswered; a new splash must then go back to login.
        screen.pause().stop().destroy();

        screen = Robolectric.buildActivity(SplashActivity.class).setup();
        moveOn(LoginSignupActivity.class, 15000);

        // The account gets a date of birth now, so the login that the return completes can go on
        // to pairing.
        server.put("new@example.com", "account", "{\"date_of_birth\":\"1990-01-01\"}");
        // Rebuilds a token answer from the tokens the app already holds. The refresh token is then
        // removed, so the final assertNotNull proves the return stored it again.
        String json = "{\"result\":1,\"id\":\"" + UserDefault.getUserId() + "\",\"access_token\":\"" + UserDefault.getAccessToken()
                + "\",\"expires_in\":3600,\"refresh_token\":\"" + UserDefault.getRefreshToken() + "\"}";
        UserDefault.removeRefreshToken();
        // The return URI carries the encoded JSON in parentheses and the state parameter copied
        // from the URL of the page the app opened.
        screen = Robolectric.buildActivity(SchemeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("pulsensesmp://activation_finished(" + Uri.encode(json) + ")?state="
                        + Uri.parse(url).getQueryParameter("state")))).setup();
        moveOn(PairingActivity.class, 15000);
        assertNotNull(UserDefault.getRefreshToken());
    }

    /** A sign-up return without the state of a page the app opened goes back to login and keeps no tokens. */
    @Test
    public void signUpReturnWithoutPageStateGoesToLogin() throws Exception {
        AppRun.loggedIn(EMAIL, "password");
        String json = "{\"result\":1,\"id\":\"" + UserDefault.getUserId() + "\",\"access_token\":\"" + UserDefault.getAccessToken()
                + "\",\"expires_in\":3600,\"refresh_token\":\"" + UserDefault.getRefreshToken() + "\"}";
        UserDefault.removeRefreshToken();
        // Without a state query the return must be refused, even with valid tokens in it.
        screen = Robolectric.buildActivity(SchemeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("pulsensesmp://activation_finished(" + Uri.encode(json) + ")"))).setup();
        moveOn(LoginSignupActivity.class, 15000);
        assertNull(UserDefault.getRefreshToken());
    }

    /** A profile that needs the privacy re-agreement: its page (with a one-time key) answers, and login goes on. */
    @Test
    public void reAgreementBeforePairing() throws Exception {
        // A profile with need_ps_agreement set to "1" makes the login open PSReAgreementActivity
        // before pairing.
        server.put(EMAIL, "profile", "{\"need_ps_agreement\":\"1\"}");
        loginScreen();
        Activity login = screen.get();
        type(login, EMAIL, "password");
        Intent asked = AppRun.nextStarted(login, 20000);
        assertEquals(PSReAgreementActivity.class.getName(), asked.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(PSReAgreementActivity.class, asked).setup().get();
        WebView web = page.findViewById(R.id.activity_ps_reagreement_webview);
        // The page loads its URL only after the activity starts, so the test waits up to 10 s for
        // it.
        AppRun.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 10000);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.getBaseUrl() + "/pulsense-view/reAgreement/index?") && url.contains("&k02="));
        // Passing the custom-scheme URL with result "1" to the web view client stands for the
        // page's answer, and the activity must finish on it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "pulsenseview://reAgreement(" + Uri.encode("{\"result\":\"1\"}") + ")");
        assertTrue(page.isFinishing());
        // The finished page's result code and intent are handed to the login screen by hand, where
        // the flow continues.
        shadowOf(login).receiveResult(asked, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        moveOn(PairingActivity.class, 10000);
        // After the answer the stored need_ps_agreement flag is cleared.
        assertFalse(PreferencesUtils.getBoolean("need_ps_agreement"));
    }

    /** The licence agreed before: the splash opens the login screen. */
    private void loginScreen() throws Exception {
        // activation_step 1 is enough to skip the licence screen.
        PreferencesUtils.setInt("activation_step", 1);
        screen = Robolectric.buildActivity(SplashActivity.class).setup();
        moveOn(LoginSignupActivity.class, 10000);
    }

    private FragmentManager fragments() {
        // The cast assumes the current screen is a FragmentActivity, which holds for the login
        // screen these tests query.
        return ((FragmentActivity) screen.get()).getSupportFragmentManager();
    }

    private static void type(Activity login, String email, String password) throws InterruptedException {
        // The 200 ms run first gives the screen time to settle before the fields are filled and
        // the button is pressed.
        AppRun.idle(200);
        ((EditText) login.findViewById(R.id.editTextLoginId)).setText(email);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
    }

    /** Runs the app until the screen starts another; checks its class, ends the finished screen, starts the next. */
    private Activity moveOn(Class<? extends Activity> expected, long millis) throws Exception {
        Intent next = AppRun.nextStarted(screen.get(), millis);
        assertNotNull("no screen after " + screen.get().getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // A screen that did not finish itself is left as it is.
        if (screen.get().isFinishing()) screen.pause().stop().destroy();
        // Pairing and main are only checked by class and never built, so callers get null for
        // them.
        if (expected == PairingActivity.class || expected == MainActivity.class) return null;
        screen = Robolectric.buildActivity(expected, next).setup();
        // The new screen runs for 200 ms so its start-up work is done before the caller uses it.
        AppRun.idle(200);
        return screen.get();
    }
}
