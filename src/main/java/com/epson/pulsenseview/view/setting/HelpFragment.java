/*
 * Shows the help site in a WebView inside a settings screen that slides sideways. onCreateView
 * loads the help index and installs a WebViewClient. That client passes link taps to
 * WebViewHelper.linkJumper and answers HTTP auth requests from stored credentials. After a load
 * error it blanks the page and shows a communication-fail dialog. The menu button, the back key
 * and that dialog all go through switchOpenClose, which flips mIsClose, slides the view and adds
 * or removes the SettingBaseMaskFragment mask; sliding back reloads the help index. Lifecycle
 * methods pause and resume WebView timers and tear the WebView down on destroy.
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
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.HelpUrl;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.controller.ErrorDetailWebActivity;
import com.epson.pulsenseview.controller.IHardKeyListener;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.NewBadgeHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.helper.SettingAnimationHelper;
import com.epson.pulsenseview.helper.WebViewHelper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * ヘルプ表示フラグメント
 */
public class HelpFragment extends BaseFragment implements IHardKeyListener {

    /**
     * The help page view. It is set in onCreateView and set to null in onDestroy, which is why
     * onResume and onPause check it for null.
     */
    private WebView web;
    private boolean isClose = false;
    private Bundle savedInstanceState;
    /**
     * AQuery bound to the inflated layout; used to find views and to set the menu button
     * background.
     */
    private AQuery aq;
    /**
     * True while the view is slid right with the mask added. isMenuOpened returns it, and both
     * switchOpenClose and the back key branch on it.
     */
    private boolean mIsClose = false;
	private HelpBaseFragmentListener helpBaseFragmentListener = null;

    public void setHelpBaseFragmentListener(HelpBaseFragmentListener helpBaseFragmentListener) {
        this.helpBaseFragmentListener = helpBaseFragmentListener;
    }

	public interface HelpBaseFragmentListener {
		/**
		 * キャンセルボタンが押された場合に呼び出される
		 */
		void onCancel();
	}

    /**
     * Chooses the menu button background from NewBadgeHelper: the variant with the new badge when
     * getNewBadgeState is true, the plain one otherwise.
     */
    private void setMenuButton(){
        if (NewBadgeHelper.getNewBadgeState()) {
            aq.id(R.id.settings_help_menu_button).background(R.drawable.nav_setting_button_new);
        } else {
            aq.id(R.id.settings_help_menu_button).background(R.drawable.nav_setting_button);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d(LogUtils.m());
        this.savedInstanceState = savedInstanceState;

        View view = inflater.inflate(R.layout.fragment_setting_help, container, false);
        aq = new AQuery(this.getActivity(), view);
        // AQuery binds the click by method name, so renaming onMenuButtonClicked breaks this
        // binding without a compile error.
        aq.id(R.id.settings_help_menu_button).clicked(this, "onMenuButtonClicked");

        setMenuButton();

        // The screen starts slid left with the mask removed only when it is nested in a
        // SettingBaseFragment, which matches mIsClose starting false.
        if (getSettingBaseFragment() != null) {
            //マスクを開く
            SettingAnimationHelper.moveLeft(view);
            SettingBaseMaskFragment.removeMask(HelpFragment.this);
        }

        web = aq.id(R.id.help_web).getWebView();
        web.setWebViewClient(new WebViewClient() {
            // Holds the cookie string of the last resource loaded; onPageFinished writes it back
            // for the page URL.
            private String loginCookie;
            // Web表示にエラーがあった場合はfalseになる
            private boolean isPageSuccess = true;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.d("Help shouldOverrideUrlLoading "+isPageSuccess);
                // The help site domain is the only entry passed to linkJumper. When linkJumper
                // returns true the load counts as handled and the WebView does not load url
                // itself.
                List<String> list = new ArrayList<String>();
                list.add(HelpUrl.getHelpSiteDomain());
                if (WebViewHelper.linkJumper(HelpFragment.this, url, list)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
            
            @Override
            public void onLoadResource(WebView view, String url) {
                // Runs for every resource, so on a page with several resources only the last one's
                // cookie is kept, and that value is null if the URL has no cookies.
                loginCookie = CookieManager.getInstance().getCookie(url);
            }

			@Override
			public void onReceivedHttpAuthRequest(WebView view,
					HttpAuthHandler handler, String host, String realm) {
				// Drops a port: a host given as h:8443 becomes h, which is the key used to look up
				// saved credentials.
				String domain = host.split(":")[0];
				String[] Data = view.getHttpAuthUsernamePassword(domain, realm);
				// Proceeds only when a stored user name and password pair exists; otherwise the
				// miss is only logged.
				if(Data != null && Data.length == 2){
					handler.proceed(Data[0], Data[1]);
				}else{
					LogUtils.d("Could not find username/password for domain: "+domain+"with realm = "+realm);
				}
			}

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtils.d("Help onPageFinished "+isPageSuccess);
                super.onPageFinished(view, url);

                // isPageSuccess is false only if onReceivedError ran during this load. In that
                // case the failed page is replaced by empty content before the dialog is shown.
                if (! isPageSuccess) {
                    // Load エラーがあった場合はダイアログを表示し、メニュー(Slide)を開く
                    web.loadData("", null, null);

                    // A detached fragment has no activity to host the dialog, so the error path
                    // stops here.
                    if (getActivity() == null){
                        LogUtils.d("onPageFinished getActivity() == null");
                        return;
                    }

                    DialogHelper.openCommonDialog(getActivity(), LocalError.WEB_COMMUNICATION_FAIL, new CommonDialog.CommonDialogListener() {
                        @Override
                        public void onButtonClick(CommonDialog dialog, int which) {
                            LogUtils.d(LogUtils.m() + ":which:" + which);
                            switchOpenClose(); // 共通ダイアログのボタンを押した場合は、Slideで設定するかCloseにする
                        }

                        @Override
                        public void onCancel() {
                        	LogUtils.d(LogUtils.m());
                            switchOpenClose(); // 共通ダイアログのボタンを押した場合は、Slideで設定するかCloseにする
                        }

                        @Override
                        public void onDetailButtonClick(LocalError localError) {
                            // The detail button opens the help page for this local error in
                            // ErrorDetailWebActivity and does not toggle the menu.
                            ErrorDetailWebActivity.start(getActivity(), HelpUrl.getHelpLocalErrorURL(localError));
                        }
                    });
                }

                // Reached after both success and a handled error, so the WebView is made visible
                // either way.
                web.setVisibility(View.VISIBLE);
                // Reset so that the next load starts as a success. On the dialog path this also
                // stops the blank page loaded above from raising the dialog again when it
                // finishes.
                isPageSuccess = true;

                // Restore the cookie captured while loading resources
                CookieManager.getInstance().setCookie(url, loginCookie);
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only records the failure; the dialog waits for onPageFinished.
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Errorがある場合の処理
                isPageSuccess = false;
            }

        });

        // Settings come from WebViewHelper before the first load of the help index.
        WebViewHelper.setWebSettings(web);
        web.setWebChromeClient(new WebChromeClient());
        web.loadUrl(HelpUrl.getHelpIndexURL());
        return view;
    }

    @Override
    public void onResume() {
        // The mask state is restored before super.onResume runs.
        SettingBaseMaskFragment.resumeMask(HelpFragment.this);
        if (web != null) {
            // WebView timers are process-wide, so pausing them in onPause and resuming them here
            // affects every WebView in the app.
            web.resumeTimers();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
    	super.onPause();
        if (web != null) {
            web.pauseTimers();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (web != null) {
            // Teardown order: clear the cache including disk files, detach both clients and the
            // context menu, remove the view from its parent, then destroy it. The field is nulled
            // so later lifecycle calls skip it.
            web.clearCache(true);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            web.setWebChromeClient(null);
            web.setWebViewClient(null);
            unregisterForContextMenu(web);
            ViewGroup parent = (ViewGroup) web.getParent();
            if (parent != null) {
                parent.removeView(web);
            }
            web.destroy();
            web = null;

            // Deletes the databases named webview.db and webviewCache.db from the app's storage.
            getActivity().deleteDatabase("webview.db");
            getActivity().deleteDatabase("webviewCache.db");
        }
    }

    /**********************************************************************************
     * 各アクションイベント
     **********************************************************************************/

    /**
     * メニュー開閉ボタン.
     * @param btn ボタンイメージ
     */
    public void onMenuButtonClicked(View btn) {
        // Unlike the back key, this toggles without taking an OnClickStopper lock.
        switchOpenClose();
    }

    /**
     * スライドで設定項目を開くか閉じる
     */
    public void switchOpenClose(){
        // Sliding back left reloads the help index, so a page reached by following links is
        // replaced by the top page after a close and reopen pair.
        if(mIsClose){//アニメーションでメニューを開く
            web.loadUrl(HelpUrl.getHelpIndexURL()); //トップ画面に戻る。
            SettingAnimationHelper.moveLeft(getView());
            //マスクを開く
            SettingBaseMaskFragment.removeMask(HelpFragment.this);
            mIsClose = false;
        }else{//アニメーションでメニューを閉じる
            SettingAnimationHelper.moveRight(getView());
            //マスクを閉じる
            SettingBaseMaskFragment.addMask(HelpFragment.this);
            mIsClose = true;
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = null;

        // Opening slides in from the right and closing slides out to the right; other transitions
        // use the BaseFragment default.
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN && enter == true) {
            anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_right);
        }
        else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE && enter == false) {
            anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_right);
        }
        else {
            anim = super.onCreateAnimation(transit, enter, nextAnim);
        }
        // Only a non-null animation gets the OnClickStopper release hook; a null result gets none.
        if(anim != null){
        	OnClickStopper.unlock(anim);	// アニメ終了でClickStopperを解除
        }
        return anim;
    }

    /**
     * HardKey 戻るキーを押下
     * @return fragment内で処理を消費したら true を返す
     */
    @Override
    public boolean onBackKeyPressed() {
        // 設定が開かれている場合は閉じる
        if (getSettingBaseFragment() != null) {
            // With mIsClose true, the back key goes to the parent's onMeterClicked; otherwise the
            // view toggles under an OnClickStopper lock. The key counts as consumed in every case,
            // including when there is no SettingBaseFragment parent.
            if(mIsClose){
                getSettingBaseFragment().onMeterClicked(null);
            }else{
                if (OnClickStopper.lock(this)) {
                    switchOpenClose();
                }
            }
        }
        return true;
    }

    /**
     * Returns the parent only when it is a SettingBaseFragment. When the fragment is hosted
     * elsewhere it returns null, which turns off the slide, the mask and the back-key handling.
     */
    private SettingBaseFragment getSettingBaseFragment(){
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof SettingBaseFragment) {
            return (SettingBaseFragment) fragment;
        }
        return null;
    }

    /**
     * メニューが開いているかいないかを取得する。
     * @return 開いていればtrue,開いていなければfalseを返す
     */
    public boolean isMenuOpened(){
        // Returns mIsClose unchanged: true means the view is slid right with the mask added.
        return mIsClose;
    }
}
