/*
 * Hosts each web page in a bare FragmentActivity and checks what its WebView last loaded, using
 * Robolectric's WebView shadow. show swaps a fragment in with commitNow so that its view exists at
 * once. open clicks an information row, reads the child page's URL, and closes that page again so
 * the next call's get(0) finds the new one. urlOf walks the view tree depth-first to the first
 * WebView with a loaded URL. The error-detail page is an activity, so its captured start intent is
 * launched through AppRun.start.
 */
package com.epson.pulsenseview.view.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.epson.pulsenseview.AppRun;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.HelpUrl;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PrivacyStatementUrl;
import com.epson.pulsenseview.controller.ErrorDetailWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Help, information (about, licence, open licences, privacy) and error-detail pages: each WebView gets its URL or asset. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesJobTest {

    @Test
    public void eachPageLoadsItsUrlOrAsset() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The help page must load exactly the URL that HelpUrl builds.
        assertEquals(HelpUrl.getHelpIndexURL(), urlOf(show(host, new HelpFragment()).getView()));

        Fragment information = show(host, new InformationFragment());
        assertEquals("file:///android_asset/information/html/openlicense.html", open(information, R.id.tableRowInformationOpenLicense));
        String licence = open(information, R.id.tableRowInformationLicense);
        // The asset prefix is stripped and the asset is opened; AssetManager.open throws if no
        // asset exists at that path, so this proves the licence file is present.
        RuntimeEnvironment.getApplication().getAssets().open(licence.substring("file:///android_asset/".length())).close();
        assertEquals(PrivacyStatementUrl.getPrivacyStatementUrl(), open(information, R.id.tableRowInformationPrivacy));

        String detail = HelpUrl.getHelpLocalErrorURL(LocalError.WEB_COMMUNICATION_FAIL);
        ErrorDetailWebActivity.start(host, detail);
        // ErrorDetailWebActivity.start only sends an intent, so the shadow captures it and
        // AppRun.start launches the activity from it.
        Activity page = AppRun.start(shadowOf(host).getNextStartedActivity());
        AppRun.idle(300);
        // The search starts at the decor view because this page is an activity, not a fragment.
        assertEquals(detail, urlOf(page.getWindow().getDecorView()));
    }

    private static Fragment show(FragmentActivity host, Fragment page) throws InterruptedException {
        // commitNow applies the replace synchronously, so getView is non-null on return.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, page).commitNow();
        AppRun.idle(300);
        return page;
    }

    /** Clicks an information row and returns what the page it opens loads; the page is closed again. */
    private static String open(Fragment information, int row) throws InterruptedException {
        information.getView().findViewById(row).performClick();
        AppRun.idle(600);
        // get(0) relies on the opened page being the only child fragment, which the close below
        // keeps true.
        Fragment page = information.getChildFragmentManager().getFragments().get(0);
        String url = urlOf(page.getView());
        ((InformationFragment) information).onChildFragmentClosed(page);
        AppRun.idle(600);
        return url;
    }

    private static String urlOf(View view) {
        // A WebView that has loaded nothing gives null, so the search goes on to its siblings.
        if (view instanceof WebView) return shadowOf((WebView) view).getLastLoadedUrl();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String url = urlOf(((ViewGroup) view).getChildAt(i));
                if (url != null) return url;
            }
        }
        // The result is null when no WebView in the tree has a loaded URL.
        return null;
    }
}
