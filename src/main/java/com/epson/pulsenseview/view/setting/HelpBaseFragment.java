/*
 * Shows a help page in a WebView inside a fragment that slides up from the bottom. A custom
 * WebViewClient carries cookies from resource loads into the finished page and answers HTTP
 * authentication from credentials the WebView has stored. The back button does not close the
 * screen itself; it hands control to a listener.
 */
package com.epson.pulsenseview.view.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.HelpUrl;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.helper.WebViewHelper;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.BaseFragment;

public class HelpBaseFragment extends BaseFragment {

    private LayoutInflater inflater = null;
    private ViewGroup container;
    private Bundle savedInstanceState = null;
    private AQuery aq = null;

    public interface HelpBaseFragmentListener {
        void onCancel();
    }

    private Database database;
    private boolean isClose = false;
    private boolean isOpen = false;

    private WebView web;

    private HelpBaseFragmentListener helpBaseFragmentListener = null;
    public void setHelpBaseFragmentListener(HelpBaseFragmentListener l) {
        helpBaseFragmentListener = l;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtils.d(LogUtils.m());
        this.inflater = inflater;
        this.container = container;
        this.savedInstanceState = savedInstanceState;

        View view = inflater.inflate(R.layout.fragment_help_base, container, false);
        FragmentActivity activity = getActivity();

        aq = new AQuery(activity, view);
        aq.id(R.id.back_button).clicked(this, "onBackButtonClicked");
        web = aq.id(R.id.help_web).getWebView();
        web.setWebViewClient(new WebViewClient() {

            // Last cookie string read for a loaded resource URL; it is written back when a page
            // finishes.
            private String loginCookie;

            @Override
            public void onLoadResource(WebView view, String url) {
                loginCookie = CookieManager.getInstance().getCookie(url);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view,
                                                  HttpAuthHandler handler, String host, String realm) {
                String[] credentials = null;
                // The host may include a port, so only the part before the first colon is used as
                // the lookup key; for example "host:8443" becomes "host".
                credentials = view.getHttpAuthUsernamePassword(host.split(":")[0], realm);

                // Without a stored username and password pair, the request is neither proceeded
                // nor cancelled, only logged.
                if (credentials != null && credentials.length == 2) {
                    handler.proceed(credentials[0], credentials[1]);
                } else {
                    LogUtils.d("Could not find username/password for domain: " + host.split(":")[0] + "with realm = " + realm);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Reapplies the cookie captured during resource loading to the finished page's
                // URL.
                CookieManager.getInstance().setCookie(url, loginCookie);
            }
        });
        // Loads the low-temperature error help page; the shared web settings are applied after
        // this call.
        web.loadUrl(HelpUrl.getHelpLowTemperatureErrorURL());
        WebViewHelper.setWebSettings(web);
        return view;
    }
    @Override
    public void onResume() {
        // resumeTimers resumes JavaScript timers for every WebView in the process, not just this
        // one. web is null only if the view was never created.
        if (web != null) {
            web.resumeTimers();
        }
        super.onResume();
    }

    public void onBackButtonClicked(View v) {
        // Without a listener the back button does nothing; the listener decides how to dismiss
        // this screen.
        if (helpBaseFragmentListener != null) {
            helpBaseFragmentListener.onCancel();
        }
    }

    //画面遷移してきたときに呼び出されるメソッド
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        Animation animation;

        // 子画面に遷移する場合,onCreateAnimationはtransitが4097でenterがtrueの場合に発生する。
        // 子画面が親画面に戻る際に,onCreateAnimationはtransitが8194でenterがfalseの場合に発生する。

        if(transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN && enter){
            animation = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_in_from_bottom);
        }else if(transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE && !enter){
            animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_bottom);
        }else{
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        }

        // Null means the default gives no animation; only real animations are passed to
        // OnClickStopper.unlock.
        if (animation != null) {
            OnClickStopper.unlock(animation);
        }

        return animation;

    }
}
