/*
 * Shows a license page from the app's assets in a WebView. The language folder comes from the
 * saved "language" preference, with en-US used when none is stored. onCreateView inflates the
 * layout and wires the back button, onActivityCreated then finds the WebView and loads the page,
 * and onResume restarts WebView timers once that view exists. The back button and the hardware
 * back key both hand control to the enclosing InformationFragment through onChildFragmentClosed.
 * onDestroy tears the WebView down and sets the field back to null.
 */
package com.epson.pulsenseview.view.setting;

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
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.controller.IHardKeyListener;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.view.BaseFragment;

/**
 * ライセンス表示画面
 */
public class InformationWebLicenseFragment extends BaseFragment
                                           implements IView, IHardKeyListener
{

    private AQuery aq;

    private String url = null;
    /**
     * Null until onActivityCreated finds it and again after onDestroy; onResume and onDestroy test
     * for null before touching it.
     */
    private WebView webView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LogUtils.d("onCreateView");
        View v = inflater.inflate(R.layout.fragment_information_web_license, container, false);

        aq = new AQuery(getActivity(), v);
        // AQuery looks the handler up by this name, so onButtonBackClicked has to stay public,
        // keep its name and take one View.
        aq.id(R.id.back_button).clicked(this, "onButtonBackClicked");

        // Runs only on a fresh creation; when the fragment is rebuilt from saved state the mask is
        // not removed here.
        if (savedInstanceState == null) {
            // マスクを解除する
            SettingBaseMaskFragment.removeMask(this);
        }
        return v;
    }

    @Override
    public void onResume() {
        // pause時に黒幕表示する。
        SettingBaseMaskFragment.resumeMask(this);

        // resumeTimers restarts the JavaScript and layout timers of every WebView in the process,
        // not only this one.
        if( webView != null ){
            webView.resumeTimers();
        }

        super.onResume();
    }

    @Override
    public Animation onCreateAnimation( int transit, boolean enter, int nextAnim )
    {

        Animation anim = null;
        // Open with enter slides in from the right, and close with exit slides out to the right;
        // every other transit and enter pair uses the base class result.
        if( transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN && enter ){
            // open : 右から左
            anim = AnimationUtils.loadAnimation( getActivity(), R.anim.slide_in_from_right );
        }
        else if( transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE && !enter ){

            // close : 左から右
            anim = AnimationUtils.loadAnimation( getActivity(), R.anim.slide_out_to_right );
        }
        else {
            anim = super.onCreateAnimation( transit, enter, nextAnim );
        }

        if( anim != null ){
            OnClickStopper.unlock( anim );
        }

        return anim;
    }

    public void onButtonBackClicked(View v)
    {
        LogUtils.d("onButtonBackClicked");
        // Looks for InformationFragment at the parent, or at the grandparent when the parent is
        // another instance of this class; any other arrangement throws BadLogicException.
        Fragment fragment = getParentFragment();

        if (fragment instanceof InformationFragment){
            ((InformationFragment)fragment).onChildFragmentClosed( this );
        }
        else if( fragment instanceof InformationWebLicenseFragment ){
            fragment = fragment.getParentFragment();
            if (fragment instanceof InformationFragment){
                ((InformationFragment)fragment).onChildFragmentClosed( this );
            }
            else{
                throw new BadLogicException( "InformationFragment not found." );
            }
        }
        else{
            throw new BadLogicException( "InformationFragment not found." );
        }
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {

        super.onActivityCreated( savedInstanceState );

        LogUtils.d("onActivityCreated");

        aq = new AQuery(getActivity());
        webView = aq.id(R.id.webViewInformationLicense).getWebView();

        /**
         * 表示言語の取得
         */
        String language = PreferencesUtils.getString("language");

        LogUtils.d( "language:" + language );

        if(language == null) {
            // 言語が設定されていない場合も想定されるため例外処理
            LogUtils.d( "language: is null");
            // 表示する html ファイルのフルパスを組み立てる。
            url = String.format("file:///android_asset/information/html/%s/license.html", "en-US");
        } else {
            // 表示する html ファイルのフルパスを組み立てる。
            url = String.format("file:///android_asset/information/html/%s/license.html", language);
        }

        LogUtils.d(url);
        /**
         * 言語に応じたURLを指定
         */
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        LogUtils.d("onDestroy");

        WebView webView = this.webView;

        if( webView != null ){
            webView.clearCache(true);

            try {
                // Blocks the thread running onDestroy for 100 ms; an interrupt only prints its
                // stack trace and teardown goes on.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            unregisterForContextMenu( webView );

            ViewGroup parent = (ViewGroup)webView.getParent();
            if( parent != null ){
                parent.removeView(webView);
            }

            webView.destroy();

            this.webView = null;

            getActivity().deleteDatabase("webview.db");
            getActivity().deleteDatabase("webviewCache.db");
        }
    }



    @Override
    public boolean onBackKeyPressed()
    {
        // Casts the direct parent without a type check, so this path needs InformationFragment as
        // the immediate parent; it returns false in every case.
        Fragment fragment = getParentFragment();
        ((InformationFragment)fragment).onChildFragmentClosed(this);
        return false;
    }


    @Override
    public void updateView() {

    }

    @Override
    public void onHttpComplete( LocalError localError, WebResponseEntity failResponse ) {

    }

    @Override
    public void showError( String message ) {
    }

}
