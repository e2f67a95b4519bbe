/*
 * Shows the licence text in a WebView as a child of LicenseFragment. After the activity is created
 * it picks a language folder and loads the bundled license.html from the app assets. The stored
 * "language" preference is used when set, otherwise the device locale is used, and any language
 * without a page falls back to en-US. Open and close transitions slide in and out from the right
 * and hand the animation to OnClickStopper. The back button asks the parent LicenseFragment to
 * remove this fragment, and onDestroy tears the WebView down and deletes WebView database files.
 */
package com.epson.pulsenseview.view.license;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.view.BaseFragment;

import java.util.Locale;

/**
 * 「使用許諾書」 フラグメントクラス.
 * Licenseの表示を行うWebViewフラグメント.
 */
public class LicenseWebFragment extends BaseFragment {

    /**
     * コンストラクタ.
     */
    public LicenseWebFragment() {

    }

    /**
     * Viewの生成時の処理.
     *
     * @param inflater           フラグメントに紐付けるView
     * @param container          インフレート元のViewGroup
     * @param savedInstanceState 保存してある引数
     * @return フラグメントに紐付けるView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d("onCreateView");
        View view = inflater.inflate(R.layout.fragment_license_web_license, container, false);

        aq = new AQuery(this.getActivity(), view);
        // Bound by method name, so the handler name and this string must match.
        aq.id(R.id.back_button).clicked(this, "onButtonBackLicenseClicked");

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.d("LicenseWeb onStart");
    }

    /**
     * フラグメントのレジューム時処理.
     */
    @Override
    public void onResume() {
        // webView is null before onActivityCreated has run and after onDestroy, so the timers are
        // only resumed for a live view.
        if(webView != null) {
            webView.resumeTimers();
        }
        super.onResume();
    }

    /**
     * フラグメントのアニメーション処理.
     *
     * @param transit
     * @param enter
     * @param nextAnim
     * @return Animation
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = null;
        // Only opening while entering and closing while exiting get the slide animations. Every
        // other combination defers to the superclass, which may return null.
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN && enter) {
            anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_right);
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE && ! enter) {
            anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_right);
        } else {
            anim = super.onCreateAnimation(transit, enter, nextAnim);
        }

        if (anim != null) {
            // When anim is null, nothing is passed to OnClickStopper here, and the lock taken by
            // LicenseFragment is then released by its onChildFragmentClosed.
            OnClickStopper.unlock(anim);
        }

        return anim;
    }

    /**
     * LicenseWebFragmentを閉じるイベント.
     *
     * @param view
     */
    public void onButtonBackLicenseClicked(View view) {
        LogUtils.d("onButtonBackLicenseClicked");
        // The normal host is LicenseFragment, which removes this fragment and releases the click
        // lock.
        Fragment parent = this.getParentFragment();
        if (parent instanceof LicenseFragment) {
            ((LicenseFragment) parent).onChildFragmentClosed(this);
            return;
        }
        if (parent instanceof LicenseWebFragment) {
            Fragment fragment = this.getParentFragment();
            if (fragment instanceof LicenseFragment) {
                ((LicenseFragment) fragment).onChildFragmentClosed(this);
                return;
            }
        }
        // Any parent other than the cases above ends in this BadLogicException.
        throw new BadLogicException("LicenseFragment not found.");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.d("onActivityCreated");

        // This AQuery is built on the activity, not on the inflated view, so the WebView id has to
        // be reachable from the activity's view tree by now.
        aq = new AQuery(this.getActivity());
        webView = aq.id(R.id.webViewLicenseLicense).getWebView();

        // 現在の地域設定取得
        String language = PreferencesUtils.getString("language");
        LogUtils.d("language:" + language);
        // A missing preference falls back to the device locale as language-country, for example fr
        // and CA give "fr-CA".
        if (language == null) {
            LogUtils.d("language: is null");
            Locale curloc = Locale.getDefault();
            language = curloc.getLanguage() + "-" + curloc.getCountry();
        }
        LogUtils.d("language:" + language);

        boolean isExist = false;
        // Only these seven tags have bundled pages. For example, a device locale of es-ES matches
        // none and is replaced by en-US below.
        if ((language.equals("ja-JP") || language.equals("en-US") || language.equals("en-GB")
                || language.equals("zh-TW") || language.equals("fr-FR") || language.equals("fr-CA") || language.equals("de-DE") )) {
            isExist = true;
        }
        // 未定義の場合は英語
        if (!isExist) {
            language = "en-US";
        }

        url = String.format("file:///android_asset/information/html/%s/license.html", language);
        LogUtils.d(url);
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d("onDestroy");
        // The teardown order is: clear the cache, drop the clients and the context-menu
        // registration, detach the view from its parent, and only then destroy it and null the
        // field so onResume skips it.
        if (webView != null) {
            webView.clearCache(true);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            webView.setWebChromeClient(null);
            // Viewをシステムから切り離す
            webView.setWebViewClient(null);
            unregisterForContextMenu(webView);
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
            webView = null;

            // These delete the app databases with these names through the activity, which must
            // still be reachable at this point.
            this.getActivity().deleteDatabase("webview.db");
            this.getActivity().deleteDatabase("webviewCache.db");
        }
    }

    /**
     * コンポーネント操作アダプタ.
     */
    private AQuery aq;

    /**
     * アクセスするURL
     */
    private String url = null;

    /**
     * WebView
     */
    private WebView webView = null;
}
