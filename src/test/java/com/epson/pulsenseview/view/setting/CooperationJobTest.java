/*
 * Drives the cooperation settings flow end to end under Robolectric. A stub web API server and a
 * logged-in account are set up, and the test taps through the main screen's menu to the
 * cooperation row. It then checks the URL loaded into the WebView, how that WebView's client
 * handles an outbound link, and where a browsable intent on the app's scheme is routed. The server
 * is kept in a field so tearDown can stop it even after a failed assertion.
 */
package com.epson.pulsenseview.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.epson.pulsenseview.AppRun;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.controller.MainActivity;
import com.epson.pulsenseview.controller.SchemeActivity;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.utility.Tools;
import com.epson.pulsenseview.utility.PermanentPreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.WebApiServer;

/** Cooperation settings: the page opens with a one-time key, its link opens the browser, and the service's return reaches the main screen. */
@RunWith(RobolectricTestRunner.class)
public class CooperationJobTest {
    private static final String EMAIL = "user@example.com";
    private WebApiServer server;

    @After
    public void tearDown() {
        // Server stays null if startServer threw, so the null check keeps tearDown from masking
        // that failure.
        if (server != null) server.stop();
    }

    @Test
    public void pageOpensWithKeyAndReturnReachesMain() throws Exception {
        server = AppRun.startServer();
        PermanentPreferencesUtils.setString("last_userId", server.addAccount(EMAIL, "password"));
        server.put(EMAIL, "account", "{\"date_of_birth\":\"1990-01-01\"}");
        MainActivity main = (MainActivity) AppRun.start(AppRun.loggedIn(EMAIL, "password"));
        // Each idle lets posted work and fragment transitions finish, so the next findViewById
        // sees the view the previous tap opened.
        AppRun.idle(1000);
        main.findViewById(R.id.back_button).performClick();
        AppRun.idle(1000);
        main.findViewById(R.id.tableNewSettingMenu).performClick();
        AppRun.idle(1000);
        main.findViewById(R.id.tableRow_cooperation).performClick();
        AppRun.idle(2000);

        // the page opens for this user with a fresh one-time key
        WebView web = main.findViewById(R.id.fragment_setting_cooperation_webview);
        Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
        // clearQuery drops k01 and k02, so only the base URL plus the cooperation path is
        // compared.
        assertEquals(server.getBaseUrl() + "/pulsense-view/" + CooperationFragment.PATH_COOPERATION, page.buildUpon().clearQuery().toString());
        // k01 must decode, with the same key string the test passes to Tools.xorDecryption, to the
        // current user id.
        assertEquals(UserDefault.getUserId(), Tools.xorDecryption(page.getQueryParameter("k01"), "w3X0"));
        // k02 must decode to exactly 32 lowercase hex characters; only the format is checked, not
        // the value.
        assertTrue(Tools.xorDecryption(page.getQueryParameter("k02"), "w3X0").matches("[0-9a-f]{32}"));

        // its link to another service opens in the browser
        String link = server.getBaseUrl() + "/pulsense-view/setupCooperation/redirect/?systemName=x&accessClient=SMP&k01=a&k02=b";
        // A true return means the client handled the URL itself instead of loading it in the
        // WebView, and it is expected to have started the browser instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(link, browser.getDataString());

        // the service returns through the app's scheme to the main screen
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("pulsenseview://cooperation")).addCategory(Intent.CATEGORY_BROWSABLE);
        // Flags 0 asks the package manager which activity declares a filter matching this scheme,
        // host and BROWSABLE category.
        ActivityInfo handler = main.getPackageManager().resolveActivity(back, 0).activityInfo;
        assertEquals(SchemeActivity.class.getName(), handler.name);
        // setClassName makes the intent explicit, so AppRun.start launches exactly the resolved
        // handler.
        Activity scheme = AppRun.start(back.setClassName(handler.packageName, handler.name));
        assertEquals(MainActivity.class.getName(), shadowOf(scheme).getNextStartedActivity().getComponent().getClassName());
    }
}
