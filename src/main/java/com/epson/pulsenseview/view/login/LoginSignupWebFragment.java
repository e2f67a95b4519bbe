package com.epson.pulsenseview.view.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.application.HttpModified;
import com.epson.pulsenseview.constant.GlobalIdUrl;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.controller.LoginSignupActivity;
import com.epson.pulsenseview.entity.web.ActivationFinished;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.helper.WebViewHelper;
import com.epson.pulsenseview.model.helper.OsSetting;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.utility.Tools;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.dialog.CommonDialog;
import com.epson.pulsenseview.view.widget.PressableImageButton;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * LoginSignupActivity Web Signup Fragment
 */
public class LoginSignupWebFragment extends BaseFragment implements
		LoginSignupActivity.OnAfterCreateAccountListener{

	/**
	 * Script run through loadUrl. If the page has an input named close, its click handler is
	 * replaced by one that calls history.back(); otherwise the script does nothing.
	 */
	public static final String JS_CLOSE_BUTTON = "javascript:(function() {  var closeWindow = function () {       history.back();    },    e = document.querySelector('input[name=\"close\"]');  if (e) {    e.onclick=closeWindow;  } else { } })()";
	/**
	 * Path fragments matched with indexOf in onPageFinished to decide when to inject
	 * JS_CLOSE_BUTTON.
	 */
	public static final String PATH_AGREEMENT = "/pulsense-view/agreement/agreement.html";
	public static final String PATH_PRIVACY = "/pulsense-view/privacy/privacy.html";
	
	/**
	 * Used only in onActivityCreated, to find the WebView by its id.
	 */
	private AQuery aq;
	
	/** Navigation Bar */
	private FrameLayout mNavigationBar;
	/** Navigation Bar Back Button */
	private PressableImageButton mBackButton;
	

    /**
     * Activation URL assembled in onActivityCreated; each optional query parameter is appended
     * only when its source value is non-null.
     */
    private String url = null;
    /**
     * Set in onActivityCreated and nulled in onDestroy, so the lifecycle methods check it before
     * using it.
     */
    private WebView webView = null;
	/**
	 * Cleared by onReceivedError, then read and reset to true by onPageFinished, so an error
	 * affects only the load that raised it.
	 */
	private boolean isPageSuccess = true;
	private boolean isIntercepted = false;
	private String oneTimeKey = null;

	/**
	 * Must be called before onActivityCreated runs; otherwise the k01 and k02 parameters are left
	 * out of the URL.
	 */
	public void setOneTimeKey(String oneTimeKey) {
		this.oneTimeKey = oneTimeKey;
	}

	private WebViewClient webViewClient = null;
	private WebChromeClient webChromeClient = null;

	/**
	 * URL of the activation_finished callback, kept by afterFinishProcess so onAfterCreateAccount
	 * can open it later.
	 */
	private String mUrl = null;

	@Override
	public void onStart() {
		super.onStart();
		LogUtils.d("onStart");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.d("onCreateView");
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_login_signup_web, container, false);
		
		mNavigationBar = (FrameLayout) view.findViewById(R.id.fragment_login_signup_navigation_bar);
		mBackButton = (PressableImageButton) view.findViewById(R.id.fragment_login_signup_back_button);
		// Button Listener
		mBackButton.setOnClickListener(onBackButtonClickListener);
		
		return view;
	}

	
	/**
	 * Button ClickListener for Back Button
	 */
	private View.OnClickListener onBackButtonClickListener = new View.OnClickListener() {
		// The cast is unchecked, so the fragment must be hosted by LoginSignupActivity.
		@Override
		public void onClick(View view) {
			// close signup or login password web
			((LoginSignupActivity) getActivity()).closeSignupWeb();
		}
	};

	/**
	 * Only an entering fragment in an OPEN transaction fades in, and only an exiting fragment in a
	 * CLOSE transaction fades out; every other case uses the default animation.
	 */
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		LogUtils.d("transit:" + transit + ":enter:" + enter);
		// Instead of popping up of popBackStack, fade out
		if ((transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) && enter) {
			return AnimationUtils.loadAnimation(getActivity(),
					R.anim.page_fade_in);
		} else if ((transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) && !enter) {
			return AnimationUtils.loadAnimation(getActivity(),
					R.anim.page_fade_out);
		} else {
			return super.onCreateAnimation(transit, enter, nextAnim);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        LogUtils.d("onActivityCreated");

        aq=new AQuery(getActivity());
        webView = aq.id(R.id.webView1).getWebView();
        // The WebView has to be looked up first, because setWebViewClient returns early on null.
        // Both clients are installed before loadUrl below so that the first load is already
        // handled by them.
        setWebViewClient();
        setWebChromeClient();

        WebViewHelper.setWebSettings(webView);
        
        // Example: with country code JP and no language or one-time key, the URL becomes host +
        // /pulsense-view/login/activation2?accessClient=SMP&countryCode=JP&timeZoneOffset=…&tense=…&state=….
        url = AppConfig.getWebApiHostName() + "/pulsense-view/login/activation2";

        url += "?accessClient=SMP";
        if(UserDefault.getCountryCode() != null){
        	url += "&countryCode=" + UserDefault.getCountryCode();
        }
        if(EnvironmentPreferenceHelper.getLanguage() != null){
        	// The parameter is added when EnvironmentPreferenceHelper reports a language, but its
        	// value comes from HttpModified.getLanguage.
        	url += "&languageCode=" + HttpModified.getLanguage();
        }
        url += "&timeZoneOffset=" + OsSetting.getTimeZone();

        if(oneTimeKey != null){
            try {
                // The user id and the one-time key are each passed through Tools.xorEecryption
                // with the same fixed string, then URL-encoded as UTF-8 so they can sit in a query
                // string. If encoding throws, the trace is printed and the rest of the URL is
                // still built.
                url += "&k01=" + URLEncoder.encode(Tools.xorEecryption(UserDefault.getUserId(), "w3X0"), "UTF-8");
                url += "&k02=" + URLEncoder.encode(Tools.xorEecryption(oneTimeKey, "w3X0"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        url += "&tense=" + OsSetting.getSystemTime1224(getActivity());
        // GlobalIdUrl.newState() supplies the state value sent with this load.
        url += "&state=" + GlobalIdUrl.newState();
        // 鍵パラメータはログに出さない
        LogUtils.d(url.replaceAll("(&k0[12]=)[^&]*", "$1***"));


        // 読み込み時にページを表示させない(redirectで一瞬webViewが表示されてほしくない)
        // 読み込みが正常終了したらVISIBILITY_GON->VISIBILITY_VISIBLEにする
        webView.setVisibility(View.INVISIBLE);
        // 読み込み実施
        webView.loadUrl(url);


	}


	@Override
	public void onResume() {
		super.onResume();
        LogUtils.d("onResume");
        // webViewのタイマ再開
        if(webView != null){
            webView.resumeTimers();
        }
	}


	@Override
	public void onPause() {
		super.onPause();
        LogUtils.d("onPause");

        // webViewのタイマストップ
        if(webView != null){
            // pauseTimers and resumeTimers act on all WebViews in the process, not just this one.
            webView.pauseTimers();
        }
	}


	@Override
	public void onStop() {
		super.onStop();
        LogUtils.d("onStop");
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
        LogUtils.d("onDestroy");
        // Teardown order: clear the cache, detach both clients so no callback reaches this
        // fragment, remove the view from its parent, then destroy it. Nulling the field makes
        // onResume and onPause skip it.
        if(webView != null){
            webView.clearCache( true ) ;
            try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            unregisterForContextMenu(webView);
            ViewGroup parent = (ViewGroup)webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
            webView = null;
            // Deletes the WebView database files through the activity context once the view is
            // gone.
            getActivity().deleteDatabase("webview.db");
            getActivity().deleteDatabase("webviewCache.db");
        }
	}

	/**
	 * WebViewClientの設定
	 */
	private void setWebViewClient(){
		// The early return on null protects the webView.setWebViewClient call at the end of this
		// method.
		if(webView == null){
			return;
		}
		webViewClient = new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtils.d("shouldOverrideUrlLoading web:url:" + url);
				// Checked first, so the activation callback is consumed before the host-based
				// branches. Returning true stops the WebView from trying to load the custom
				// scheme.
				if(url.indexOf("pulsensesmp://activation_finished")!=-1){
					LogUtils.d("pulsensesmp : true");

					String str=Uri.decode(url.toString()).toString();
					LogUtils.d(LogUtils.m()+":"+str);
					// Takes the text between the first "({" and the last "})". Example:
					// …activation_finished?cb({"result":1}) yields {"result":1}, because the start
					// index skips "(" and the end index keeps "}".
					String json = str.substring(str.indexOf("({")+1,str.lastIndexOf("})")+1);
					// Turns empty-string values into JSON null before Gson parses, so {"name":""}
					// becomes {"name":null}.
					json = json.replace("\"\"", "null");
					LogUtils.d(json);

					ActivationFinished af = new Gson().fromJson(json, ActivationFinished.class);
                    // A result of 9 shows the ACTIVATION_REGISTRATION dialog, where both the
                    // button and cancel close the web page; any other result goes on to
                    // afterFinishProcess.
                    if(af.getResult()==9){
                        DialogHelper.openCommonDialog(getActivity(), LocalError.ACTIVATION_REGISTRATION, new CommonDialog.CommonDialogListener() {
                            @Override
                            public void onButtonClick(CommonDialog dialog, int button) {
                                ((LoginSignupActivity) getActivity()).closeSignupWeb();
                            }

                            @Override
                            public void onDetailButtonClick(LocalError error) {

                            }

                            @Override
                            public void onCancel() {
                                ((LoginSignupActivity) getActivity()).closeSignupWeb();
                            }
                        });
                    }else{
                        afterFinishProcess(url);
                    }

					return true;
				}else if(url.contains(AppConfig.getWebAuthHostName() + "/account/login/")){
				    // 登録＆紐付け後のJumperに表示されるLogin画面の場合
                    mNavigationBar.setVisibility(View.VISIBLE);
				}else if(url.contains(AppConfig.getWebApiHostName() + "/pulsense-view/")){
                    // 登録＆紐付け後のJumperに表示されるHelp&Support画面の場合
                    mNavigationBar.setVisibility(View.GONE);
                }else{
                    // Any other URL goes to WebViewHelper.linkJumper with the help URL excluded.
                    // When it returns true the load is cancelled here; otherwise the WebView loads
                    // the URL itself.
                    List<String> excludeUrlList = new ArrayList<String>();
                    excludeUrlList.add(AppConfig.PULSENSE_HELP_URL);
					if(WebViewHelper.linkJumper(LoginSignupWebFragment.this, url, excludeUrlList)){
    					return true;					    
                    }else{
                        // 以下のURLは、internalでもexternalでもないので、問答無用で読み込み
                        return false;
                    }
				}
				// Login and pulsense-view URLs only toggle the navigation bar and then load
				// normally in the WebView.
				return false;
			}

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // 読み込み時にページを表示させない(redirectで一瞬webViewが表示されてほしくない)
                // 読み込みが正常終了したらVISIBILITY_GON->VISIBILITY_VISIBLEにする
                webView.setVisibility(View.GONE);
            }

            @Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// A failed load blanks the page with empty data and shows WEB_COMMUNICATION_FAIL;
				// both the dialog button and cancel close the web page.
				if(!isPageSuccess){
					// エラー表示(WebView表示しない)
					webView.loadData("", null, null);
					DialogHelper.openCommonDialog(getActivity(), LocalError.WEB_COMMUNICATION_FAIL, new CommonDialog.CommonDialogListener() {
                        @Override
                        public void onButtonClick(CommonDialog dialog, int button) {
                            ((LoginSignupActivity) getActivity()).closeSignupWeb();
                        }

                        @Override
                        public void onDetailButtonClick(LocalError error) {

                        }

                        @Override
                        public void onCancel() {
                            ((LoginSignupActivity) getActivity()).closeSignupWeb();
                        }
                    });
				}else{
					// 正常
					LogUtils.d(LogUtils.m() + ":" + url);
					// On the agreement and privacy pages, JS_CLOSE_BUTTON is run so that clicking
					// the page's close input calls history.back().
					if(url.indexOf(PATH_AGREEMENT) != -1){
						webView.loadUrl(JS_CLOSE_BUTTON);
					}else if(url.indexOf(PATH_PRIVACY) != -1){
						webView.loadUrl(JS_CLOSE_BUTTON);
					}					
				}
                // 終了したら表示させる(redirectで一瞬webViewが表示されてほしくない)
                webView.setVisibility(View.VISIBLE);
				// Reset for the next load, so one error does not make later successful pages show
				// the dialog.
				isPageSuccess = true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Only flags the failure; the dialog is shown when onPageFinished runs for this
				// load.
				isPageSuccess = false;
			}

		};
		webView.setWebViewClient(webViewClient);
	}

	/**
	 * Called with the activation_finished URL for any result other than 9. When both a user id and
	 * an access token are stored, it registers this fragment as the activity's after-account
	 * listener and starts the activity's follow-up steps. Otherwise it opens the URL in an
	 * external viewer and finishes the activity. A host that is not LoginSignupActivity raises
	 * BadLogicException.
	 */
	protected void afterFinishProcess(String url) {
		// The access token is logged as *** when present, so only whether it exists shows in the
		// log.
		LogUtils.d(LogUtils.m() + ":UserID=" + UserDefault.getUserId() +
				":AccessToken=" + (UserDefault.getAccessToken() != null ? "***" : null) + ":" );

		mUrl = url;

		FragmentActivity activity = getActivity();
		if (activity instanceof LoginSignupActivity) {
            if(UserDefault.getUserId() != null && UserDefault.getAccessToken() != null){
                LoginSignupActivity loginSignupActivity = (LoginSignupActivity) activity;
                // リスナー設定
                loginSignupActivity.setOnAfterCreateAccountListner(this);
                // LoginSignupActivityのCreateAccount後用の処理を呼び出し
                loginSignupActivity.startAfterProc();
            }else{
                Intent wintent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(wintent);
                getActivity().finish();
            }
		} else {
			throw new BadLogicException();
		}
	}

	/**
	 * WebChromeClient設定
	 */
	private void setWebChromeClient(){
		// Page console output is routed to LogUtils, and returning true marks each message as
		// handled. Unlike setWebViewClient this method has no null check, so webView must already
		// be set.
		webChromeClient = new WebChromeClient(){
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                LogUtils.d("WebView " +  consoleMessage.message() + " -- From line "
                        + consoleMessage.lineNumber() + " of "
                        + consoleMessage.sourceId());
                return true;
            }
		};
		webView.setWebChromeClient(webChromeClient);
	}

	/**
	 * After CreateAccount
	 */
	@Override
	public void onAfterCreateAccount(boolean isGrantPremium) {
		// Relies on mUrl from afterFinishProcess, which stores it before registering this fragment
		// as listener. The AFTER_ACTIVATION_STEP_2 preference is saved before the URL is handed to
		// an outside viewer with ACTION_VIEW and the activity is finished.
		LogUtils.d(LogUtils.m());
		// ブラウザを開くフラグを立てる
		PreferencesUtils.setBoolean(PreferencesKey.AFTER_ACTIVATION_STEP_2,true);

		// 完了画面をブラウザで開く
		Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(mUrl));
		startActivity(i);
		getActivity().finish();
	}

}
