/*
 * Shows the privacy statement in a WebView as a child of LicenseFragment, loading the URL returned
 * by PrivacyStatementUrl once the activity is created. LicenseFragment only opens it after
 * checking that a network connection is active. Open and close transitions slide in and out from
 * the right and hand the animation to OnClickStopper. The back button asks the parent
 * LicenseFragment to remove this fragment, and onDestroy tears the WebView down and deletes
 * WebView database files.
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
import com.epson.pulsenseview.constant.PrivacyStatementUrl;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.BaseFragment;

/**
 * 「使用許諾書」 フラグメントクラス.
 * プライバシーポリシーの表示を行うWebViewフラグメント.
 */
public class PrivacyWebFragment extends BaseFragment {

    /**
     * コンストラクタ.
     */
    public PrivacyWebFragment(){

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
        View view = inflater.inflate(R.layout.fragment_license_web_privacy, container, false);

        aq = new AQuery(this.getActivity(), view);
        // Bound by method name, so renaming onButtonBackPrivacyClicked means changing this string
        // too.
        aq.id(R.id.back_button).clicked(this, "onButtonBackPrivacyClicked");

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.d("PrivacyWeb onStart");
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
        // other case defers to the superclass, which may return null.
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN && enter) {
            anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_right);
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE && ! enter) {
            anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_right);
        } else {
            anim = super.onCreateAnimation(transit, enter, nextAnim);
        }

        if (anim != null) {
            // When anim is null, nothing is passed to OnClickStopper here, and
            // LicenseFragment.onChildFragmentClosed releases the lock instead.
            OnClickStopper.unlock(anim);
        }

        return anim;
    }


    /**
     * Asks the parent LicenseFragment to remove this fragment. Any other parent ends in a
     * BadLogicException.
     */
    public void onButtonBackPrivacyClicked(View view) {
        LogUtils.d("onButtonBackPrivacyClicked");
        Fragment parent = this.getParentFragment();
        if (parent instanceof LicenseFragment) {
            ((LicenseFragment) parent).onChildFragmentClosed(this);
            return;
        }
        if (parent instanceof PrivacyWebFragment) {
            Fragment fragment = this.getParentFragment();
            if (fragment instanceof LicenseFragment) {
                ((LicenseFragment) fragment).onChildFragmentClosed(this);
                return;
            }
        }
        throw new BadLogicException("LicenseFragment not found.");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.d("onActivityCreated");

        aq = new AQuery(this.getActivity());
        // This AQuery is built on the activity, so the WebView id must be reachable in the
        // activity's view tree by now.
        webView = aq.id(R.id.webViewLicensePrivacy).getWebView();

        // The remote URL is used as returned, with no language fallback like the one in
        // LicenseWebFragment.
        url = PrivacyStatementUrl.getPrivacyStatementUrl();
        LogUtils.d(url);
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d("onDestroy");
        // The teardown order is: clear the cache, drop the clients and the context-menu
        // registration, detach the view, then destroy it and null the field.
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
            // still be reachable here.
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
