/*
 * Drives the Twitter share flow end to end against a stub web server. The select dialog starts
 * SnsActivity, and the authorisation page's redirect is handed to the scheme activity, which
 * stores an account. The Twitter dialog then posts text, a place and a screenshot, and the server
 * records them. A second post of 161 characters is refused with code 186 and opens the error
 * activity, while the server still holds one tweet. Smaller tests cover the count of a kept
 * message, a scheme return that stores no account, and the count and error-mapping helpers of
 * TwitterUtil.
 */
package com.epson.pulsenseview.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.epson.pulsenseview.AppRun;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.controller.SnsActivity;
import com.epson.pulsenseview.controller.TwitterErrorActivity;
import com.epson.pulsenseview.controller.TwitterUrlSchemeActivity;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.ScreenShotHelper;
import com.epson.pulsenseview.sns.twitter.TwitterConstant;
import com.epson.pulsenseview.sns.twitter.TwitterUtil;
import com.epson.pulsenseview.view.dialog.SnsSelectDialog;
import com.epson.pulsenseview.view.dialog.TwitterDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import stubs.server.WebApiServer;

/** Share to Twitter: select dialog, authorise through the browser and the scheme return, pick a place, post. */
@RunWith(RobolectricTestRunner.class)
public class TwitterJobTest {
    /**
     * Stub server started fresh for each test; the Twitter user and the place seeded in setUp
     * answer every request twitter4j makes.
     */
    private WebApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        // twitter4j.properties names the default server; the test server's port comes the same way
        for (String[] key : new String[][]{{"restBaseURL", "/twitter/1.1/"}, {"oauth.requestTokenURL", "/twitter/oauth/request_token"},
                {"oauth.authorizationURL", "/twitter/oauth/authorize"}, {"oauth.accessTokenURL", "/twitter/oauth/access_token"},
                {"oauth.authenticationURL", "/twitter/oauth/authenticate"}}) {
            // Each pair becomes one twitter4j system property: for example, restBaseURL becomes
            // the server's base URL followed by /twitter/1.1/. They are set before any screen
            // opens, so the library's configuration points at the stub.
            System.setProperty("twitter4j." + key[0], server.getBaseUrl() + key[1]);
        }
        server.addTwitterUser("pulse_user", "Pulse User");
        // Place p1 lies close to the 36.05, 138.1 position the first test sets, so a place search
        // around that position can return it.
        server.addTwitterPlace("p1", "Suwa", "Suwa, Nagano", "Japan", "JP", 36.04, 138.11);
    }

    @After
    public void tearDown() {
        // Stopping the server at the end of each test lets the next setUp start a new one.
        server.stop();
    }

    @Test
    public void postsTextPlaceAndScreenshot() throws Exception {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SnsSelectDialog select = SnsSelectDialog.newInstance();
        select.show(screen.getSupportFragmentManager(), "SnsSelectDialog");
        AppRun.idle(200);
        // A screenshot is taken before sharing; the post made later is expected to carry media, as
        // the non-null media check asserts.
        ScreenShotHelper.takeScreenShot(screen, screen.getWindow().getDecorView());
        select.getDialog().findViewById(R.id.fragment_select_sns_textview_twitter).performClick();
        // Tapping the Twitter row starts SnsActivity; the test waits up to 5 s for that intent and
        // starts the activity itself.
        SnsActivity sns = (SnsActivity) AppRun.start(AppRun.nextStarted(screen, 5000));

        // no account yet: the browser opens the authorisation page; the user's consent returns by scheme
        Intent browser = AppRun.nextStarted(sns, 10000);
        // Redirects are turned off so the consent response stays in the Location header instead of
        // being followed. The URI in that header is then sent to TwitterUrlSchemeActivity, as a
        // browser would send it.
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        page.setInstanceFollowRedirects(false);
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location")), sns, TwitterUrlSchemeActivity.class);
        // Once the scheme activity has handled the return, it starts SnsActivity again, which now
        // finds the stored account.
        SnsActivity again = (SnsActivity) AppRun.start(AppRun.nextStarted(Robolectric.buildActivity(TwitterUrlSchemeActivity.class, back).setup().get(), 10000));
        assertEquals("pulse_user", TwitterUtil.getTwitterSelectedAccounts().getAccountName());

        AppRun.idle(300);
        TwitterDialog dialog = (TwitterDialog) again.getSupportFragmentManager().findFragmentByTag("TwitterDialog");
        AlertDialog view = (AlertDialog) dialog.getDialog();
        // The account label is the stored account name with a leading @.
        assertEquals("@pulse_user", ((TextView) view.findViewById(R.id.fragment_dialog_twitter_textview_account)).getText().toString());
        ((EditText) view.findViewById(R.id.fragment_dialog_twitter_edittext_message)).setText("Walked 10000 steps");
        Global.SnsContainer.setLatitude(36.05);
        Global.SnsContainer.setLongitude(138.1);
        // setLocation is called only after the coordinates are placed in Global.SnsContainer, so
        // the search uses the position next to p1.
        dialog.setLocation();
        Spinner places = view.findViewById(R.id.fragment_dialog_twitter_spinner_location);
        // Polls up to 50 times at 100 ms each, about 5 s, until the spinner holds at least two
        // entries, so that index 1 exists before it is selected; that entry must be p1, as the
        // place_id check asserts.
        for (int i = 0; i < 50 && places.getCount() < 2; i++) AppRun.idle(100);
        places.setSelection(1);
        view.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        List<Map<String, Object>> tweets = server.getTweets("pulse_user");
        // Posting finishes asynchronously, so this polls the server up to 100 times at 100 ms
        // each, about 10 s, until the tweet arrives.
        for (int i = 0; i < 100 && tweets.isEmpty(); i++) {
            AppRun.idle(100);
            tweets = server.getTweets("pulse_user");
        }
        assertEquals("Walked 10000 steps", tweets.get(0).get("text"));
        assertEquals("p1", tweets.get(0).get("place_id"));
        assertNotNull(tweets.get(0).get("media"));

        // 161 characters: the service refuses the status (186) and the app opens its alert
        SnsActivity third = Robolectric.buildActivity(SnsActivity.class).setup().get();
        AppRun.idle(300);
        view = (AlertDialog) ((TwitterDialog) third.getSupportFragmentManager().findFragmentByTag("TwitterDialog")).getDialog();
        ((EditText) view.findViewById(R.id.fragment_dialog_twitter_edittext_message)).setText("a".repeat(161));
        view.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent alert = AppRun.nextStarted(third, 10000);
        assertEquals(TwitterErrorActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals(186, alert.getIntExtra(TwitterConstant.TWITTER_INTENT_STATE_MINOR_CODE, -1));
        // Keeping the latest dialog from before the alert starts lets the next check prove that a
        // new dialog is showing, not an older one still open.
        Dialog before = ShadowDialog.getLatestDialog();
        AppRun.start(alert);
        assertTrue(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        // Still one tweet, so the refused post added nothing.
        assertEquals(1, server.getTweets("pulse_user").size());
    }

    @Test
    public void aReopenedDialogCountsTheKeptMessage() throws Exception {
        // a refused post keeps its 161-character message; the dialog opens again with it
        Global.SnsContainer.setTweetMessage("a".repeat(161));
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Opened with null arguments on a bare activity, so the message can only come from
        // Global.SnsContainer.
        TwitterDialog dialog = TwitterDialog.newInstance(null, null);
        dialog.show(screen.getSupportFragmentManager(), "TwitterDialog");
        AppRun.idle(300);
        TextView count = dialog.getDialog().findViewById(R.id.fragment_dialog_twitter_textview_charcount);
        // The counter shows 117 minus the message length: 117 − 161 = −44.
        assertEquals("-44", count.getText().toString());
    }

    @Test
    public void returnWithAnotherKeyStoresNoAccount() throws Exception {
        // A scheme return built by hand, with no authorisation started before it.
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("pulsensetwitter://00000001?oauth_token=t&oauth_verifier=v"));
        TwitterUrlSchemeActivity scheme = Robolectric.buildActivity(TwitterUrlSchemeActivity.class, back).setup().get();
        // Nothing is started within 1 s, and no account is stored.
        assertNull(AppRun.nextStarted(scheme, 1000));
        assertEquals(0, TwitterUtil.getTwitterAccounts().size());
    }

    @Test
    public void textCountsDownFrom117AndErrorsMapByCodeThenScene() {
        // Characters count down from 117: 100 characters leave 17, and 120 characters go 3 over,
        // giving −3.
        assertEquals(17, TwitterUtil.getTwitterCharLength(new String(new char[100])));
        assertEquals(-3, TwitterUtil.getTwitterCharLength(new String(new char[120])));
        // The error is picked by code, then by scene: 186 in scene 1 is a failed post, 500 in
        // scene 1 an OAuth error, and -1 in scene 3 a location error.
        assertEquals("SNS_TWITTER_FAILED_ERROR", TwitterUtil.getTwitterLocalError(186, 1).name());
        assertEquals("SNS_TWITTER_OAUTH_ERROR", TwitterUtil.getTwitterLocalError(500, 1).name());
        assertEquals("SNS_TWITTER_LOCATION_ERROR", TwitterUtil.getTwitterLocalError(-1, 3).name());
    }
}
