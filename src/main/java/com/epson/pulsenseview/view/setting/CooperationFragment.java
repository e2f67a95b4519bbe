/*
 * Shows the web cooperation setup page in a WebView, and uses the cached account's sensing ID to
 * choose between that page and a global ID migration flow. When the sensing ID is 1 or missing,
 * onCreateView asks the host activity to run a CONNECT step, and onCompleteSettingPref then opens
 * the migration dialog; otherwise onResume fetches a one-time key and onSucsess builds and loads
 * the setup URL. The isSensingId flag, set in those two places, decides which branch onSucsess
 * takes. The isClose flag records that the user has left, survives recreation and stops further
 * loads, while close() hands the fragment back to its parent SettingsFragment on the main thread.
 * Page loads are guarded by a 30-second timeout thread and an error flag, and both lead to the
 * shared error dialog.
 */
package com.epson.pulsenseview.view.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.application.HttpModified;
import com.epson.pulsenseview.application.WebAppOneTimeKey;
import com.epson.pulsenseview.constant.GlobalIdUrl;
import com.epson.pulsenseview.constant.HelpUrl;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.controller.ErrorDetailWebActivity;
import com.epson.pulsenseview.controller.IHardKeyListener;
import com.epson.pulsenseview.controller.ISettingController;
import com.epson.pulsenseview.entity.sqlite.WorkAccountRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.MotionEventSplittingHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.sqlite.CacheAccountRecordModel;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.utility.Tools;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.dialog.CommonDialog;
import com.epson.pulsenseview.view.dialog.GlobalIdDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Webサービスと外部アプリの連携設定を行うフラグメント.
 * 連携設定Web画面をWebViewで表示する。
 */
public class CooperationFragment
	extends BaseFragment
	implements	IHardKeyListener,
				IView,
				IWanResponseListener,
				ISettingController, 
				GlobalIdDialog.GlobalIdDialogListener
{
	// 連携設定ページのパス
	public static final String PATH_COOPERATION = "setupCooperation/setup/";

	// Webブラウザで開くクエリパラメータ
	private static final List<String> SHOW_BROWSER_QUERY_PARAMETERS =
			Arrays.asList("systemName", "accessClient", "k01", "k02");
	
	// 外部ブラウザ表示URLのパス
	private static final String SHOW_BROWSER_URL_PASS =
			Uri.parse(AppConfig.getWebApiHostNameForCooperation()).getPath() + "setupCooperation/redirect/";

	/**
	 * Error dialog currently shown by openErrorDialog; while it is non-null no second dialog
	 * opens, and each of its button callbacks resets it to null.
	 */
	private CommonDialog commonDialog;
	
	/** タイムアウト時間 */
	private static final int TIMEOUT = 30000;
	
	private WebView webView;
	/**
	 * True once the user has left the page; saved in onSaveInstanceState and restored in onCreate,
	 * so a recreated fragment neither reloads the page nor repeats the CONNECT step.
	 */
	private boolean isClose = false;
	/**
	 * True when the account is treated as a global ID (sensing ID null or 1); loadSynchronizedPage
	 * then skips the one-time key, and onSucsess opens the migration page in a browser instead of
	 * loading the setup page.
	 */
	private boolean isSensingId;
	private AQuery aq;
	/**
	 * Receives hardware back key presses when it implements IHardKeyListener; starts as null.
	 */
	private IView child = null;

	/**
	 * Holds the one-time key request; getOneTimeKey creates it once and reuses it, and onDestroy
	 * drops the reference.
	 */
	private Thread threadOneTimeToken = null;
	/**
	 * Cleared by onPageFinished, onReceivedError and onTimeout; a timeout thread reports a timeout
	 * only while this is still true.
	 */
	private boolean timeout = true;
	/**
	 * Increased on each page start so a timeout thread can tell whether a newer load has begun;
	 * volatile because the timeout threads read it off the main thread.
	 */
	private volatile int loadCount = 0;

	/**
	 * 初期化処理
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restore the closed state so the checks in onCreateView and onResume see it after
		// recreation.
		if(savedInstanceState!=null){
			isClose = savedInstanceState.getBoolean("isClose");
		}
		
		// 表示中のダイアログを閉じる
		if(commonDialog != null){
			// A failed dismiss is only logged, and the field is cleared either way so
			// openErrorDialog is not blocked later.
			try{
				commonDialog.dismiss();
			}catch(IllegalStateException e){
				e.printStackTrace();
			}finally{
				commonDialog = null;
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putBoolean("isClose", isClose);
	}
	
	/**
	 * Viewを作成する
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
	                         final ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting_cooperation, container, false);

		// 画面の初期化
		aq = new AQuery(getActivity(), view);
		// AQuery binds the click by method name through reflection, so onBackButtonClicked must
		// stay public and take a View.
		aq.id(R.id.back_button).clicked(this, "onBackButtonClicked");

		// 連携設定用のWebviewを作成して、WebAPIのページを表示する
		webView = (WebView)view.findViewById(R.id.fragment_setting_cooperation_webview);
		webView.setWebViewClient(new WebViewClient(){
			// Cookie情報
			private String loginCookie = null;

			// Set false by onReceivedError, then checked and reset to true by onPageFinished, so
			// one failed load shows the error dialog once.
			private boolean isPageSuccess = true;

			/**
			 * 外部ブラウザで開くURLかを判定する
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtils.d("External shouldOverrideUrlLoading url=" + url);
				boolean result = false;

				String urlHost = Uri.parse(url).getHost();
				String urlPath = Uri.parse(url).getPath();
				Set<String> queryParameters = Uri.parse(url).getQueryParameterNames();

				// A URL opens externally only when its host equals the cooperation host, its path
				// is exactly SHOW_BROWSER_URL_PASS, and all four of systemName, accessClient, k01
				// and k02 are present; for example, with a base path of /api/ the path must be
				// /api/setupCooperation/redirect/, and a URL without k02 stays in the WebView.
				boolean isAccessableHost =
						Uri.parse(AppConfig.getWebApiHostNameForCooperation()).getHost().equals(urlHost);

				// 外部ブラウザ表示のパスかチェック
				if (!SHOW_BROWSER_URL_PASS.equals(urlPath)) {
					isAccessableHost = false;
				}
				// 外部ブラウザ表示のクエリパラメータが全て含まれるかチェック
				for (int i = 0; i < SHOW_BROWSER_QUERY_PARAMETERS.size(); i++) {
					if (!queryParameters.contains(SHOW_BROWSER_QUERY_PARAMETERS.get(i))) {
						// クエリパラメータが含まれない場合、処理終了
						isAccessableHost = false;
						break;
					}
				}

				if (!isAccessableHost) {
					// Any other URL gets the default handling, which returns false and lets the
					// WebView load it itself.
					result = super.shouldOverrideUrlLoading(view, url);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					getActivity().startActivity(intent);
					result = true;
				}
				return result;
			}

			/**
			 * ログインcookieを保存する
			 */
			@Override
			public void onLoadResource(WebView view, String url) {
				// Keeps the cookie for the latest loaded resource so onPageFinished can write it
				// back for the finished page's URL.
				loginCookie = CookieManager.getInstance().getCookie(url);
			}

			/**
			 * WebView表示で基本認証要求が発生した場合のAction
			 * 保存済みのユーザ名、パスワードがあった場合のみ認証を続行する。
			 */
			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
					String realm) {
				String userName = null;
				String password = null;

				// Strips any port, so a host of host:8080 looks up credentials saved for host;
				// only a stored pair of exactly two values is used, and otherwise the request is
				// cancelled.
				String consumer = host.split(":")[0];
				String[] up = view.getHttpAuthUsernamePassword(consumer, realm);
				if (up != null && up.length == 2) {
					userName = up[0];
					password = up[1];
					handler.proceed(userName, password);
				} else {
					LogUtils.d("Could not find username/password for domain: " + consumer + "with realm = " + realm);
					handler.cancel();
				}
			}

			/**
			 * エラー発生
			 */
			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				// Stop the pending timeout so it cannot raise a second error dialog on top of the
				// one onPageFinished shows.
				timeout = false;
				LogUtils.d("External onReceivedError");
				super.onReceivedError(view, errorCode, description, failingUrl);

				isPageSuccess = false;
			}

			/**
			 * ページの読み込み開始
			 */
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LogUtils.d("External onPageStarted url=" + url);
				super.onPageStarted(view, url, favicon);

				// 通信中のダイアログ表示
				DialogHelper.openNetworkProgress(CooperationFragment.this.getActivity());

				// タイムアウト処理開始
				timeout = true;
				// Each start takes a new number; the thread sleeps 30000 ms and calls onTimeout
				// only if no page has finished or failed meanwhile and no newer page has started.
				// Example: page A starts with count 1 and page B with count 2; when A's thread
				// wakes, 1 != 2, so only B's thread can report a timeout.
				final int count = ++loadCount;

				// タイムアウトスレッド
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(TIMEOUT);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						if(timeout && count == loadCount) onTimeout();
					}
				}).start();
			}

			/**
			 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
			 */
			@Override
			public void onPageFinished(WebView view, String url) {
				LogUtils.d("External onPageFinished");

				super.onPageFinished(view, url);

				// タイムアウト処理停止
				timeout = false;

				// 通信中のダイアログを閉じる
				DialogHelper.closeNetworkProgress2();

				// エラー発生時はダイアログを表示する
				if(! isPageSuccess) {
					// Replace the failed content with an empty page before the dialog, whose
					// cancel and button choices close this fragment.
					webView.loadData("", null, null);
					DialogHelper.openCommonDialog(CooperationFragment.this.getActivity(),
							LocalError.WEB_COMMUNICATION_FAIL, new CommonDialog.CommonDialogListener() {
						@Override
						public void onCancel() {
							LogUtils.d(LogUtils.m());

							close();
						}

						@Override
						public void onButtonClick(CommonDialog dialog, int which) {
							LogUtils.d(LogUtils.m() + ":which:" + which);

							close();
						}

						@Override
						public void onDetailButtonClick(LocalError err) {
							ErrorDetailWebActivity.start(CooperationFragment.this.getActivity(), HelpUrl.getHelpLocalErrorURL(err));
						}
					});
				}
				webView.setVisibility(View.VISIBLE);

				// エラー発生フラグリセット
				isPageSuccess = true;

				// ログインcookie
				CookieManager cm = CookieManager.getInstance();
				// Accept cookies and write back the cookie captured in onLoadResource for the
				// finished URL.
				cm.setAcceptCookie(true);
				cm.setCookie(url, loginCookie);
			}
		});

		WebSettings settings = webView.getSettings();
		// JavaScript is on for the setup page, but scripts cannot open windows automatically and
		// multiple windows are not supported.
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(false);
		settings.setSupportMultipleWindows(false);
		// Start at 100% scale and fit the wide viewport to the screen, with zoom controls
		// disabled.
		webView.setInitialScale(100);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		settings.setDisplayZoomControls(false);
		settings.setBuiltInZoomControls(false);
		webView.setVerticalScrollbarOverlay(true);

		// An empty WebChromeClient, so the WebView uses default behaviour for JavaScript dialogs
		// and progress.
		webView.setWebChromeClient(new WebChromeClient() {
		});

		// 登録を確認して、グローバルIDかどうかの確認を行う
		if(!isClose) {
			//WorkAccountレコード取得
			List<WorkAccountRecordEntity> listWorkAccount =
					CacheAccountRecordModel.selectAll(Database.open(false));

			// SensingIdがない場合は1とみなす
			if(listWorkAccount.get(0).getSensingId() == null) {
				listWorkAccount.get(0).setSensingId(1L);
			}

			// SensingIdが1の場合は接続処理を実行する
			if (listWorkAccount.get(0).getSensingId() == 1) {
				// 登録処理実行
				((ISettingController) getActivity()).onOpenSettingPref(SettingPrefType.CONNECT);
				// The activity runs the CONNECT step and reports back through
				// onCompleteSettingPref, which closes this progress dialog; setting isSensingId
				// stops onResume from requesting a one-time key meanwhile. get(0) needs at least
				// one cached account record.
				DialogHelper.openNetworkProgress(getActivity());

				isSensingId = true;
			}else {
				isSensingId = false;
			}
		}

		return view;
	}

	/**
	 * 画面が開く
	 */
	@Override
	public void onStart() {
		super.onStart();

		MotionEventSplittingHelper.disable(this.getView());
	}

	/**
	 * 画面がアクティブになる
	 */
	@Override
	public void onResume() {
		// ChildFragmentManagerの復帰ロックを解除する
		SettingBaseMaskFragment.resumeMask(this);

		if (webView != null) {
			// Timers are paused in onPause and are process-wide for WebViews, so they must be
			// resumed here before scripts can run.
			webView.resumeTimers();
		}
		CookieManager.getInstance().flush();

		if (!isClose) {
			// The page reloads on each resume unless the user has closed it; for a global ID
			// account loadSynchronizedPage does nothing.
			loadSynchronizedPage();
		}
		super.onResume();
	}

	/**
	 * 画面が非アクティブになる
	 */
	@Override
	public void onPause() {
		// Webview一時停止
		super.onPause();
		if (webView != null) {
			webView.pauseTimers();
		}
	}

	/**
	 * 画面が終了する
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (webView != null) {

			// cookieを削除
			CookieManager.getInstance().removeSessionCookies(null);

			webView.clearCache(true);
			try{
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Detach the clients so late callbacks do not reach this fragment, then remove the
			// WebView from its parent before destroy().
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			unregisterForContextMenu(webView);

			ViewGroup parentView = (ViewGroup)webView.getParent();
			if(parentView != null) parentView.removeView(webView);
			webView.destroy();
			webView = null;

			// WebViewのDBを削除する
			getActivity().deleteDatabase("webview.db");
			getActivity().deleteDatabase("webviewCache.db");
		}

		// スレッド参照の破棄
		if(threadOneTimeToken != null) {
			threadOneTimeToken = null;
		}
	}

	/**
	 * 連携設定ページを表示する
	 */
	private void loadSynchronizedPage() {

		if (webView != null) {
			// グローバルIDでない場合のみワンタイムキーを取得して連携ページを表示する
			if(!isSensingId) {
				getOneTimeKey();
			}
		}
	}

	/**
	 * アクションバーの戻るボタンのイベント処理
	 */
	public void onBackButtonClicked(View view) {

		// 連続クリックの受付制限判定
		if (OnClickStopper.lock(this)) {
			// Acts as a toggle: after a close it clears isClose and loads the page again;
			// otherwise it closes and marks the page closed.
			LogUtils.d("onBackButtonClicked");

			// 閉じている場合は連携ページを再表示
			if (isClose) {
				isClose = false;
				this.loadSynchronizedPage();
			}
			// それ以外は連携設定終了
			else {
				close();
				isClose = true;
			}
		}
	}

	/**
	 * 画面を閉じる
	 */
	private void close(){

		// メインスレッドで子フラグメントを閉じる
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Runs on the main looper because close() is called from WebView, dialog and
				// network callbacks; a parent other than SettingsFragment is treated as a logic
				// error.
				if (! ( getParentFragment() instanceof SettingsFragment) ) {
					throw new BadLogicException("SettingsFragment not found.");
				}

				closeThisFragment();
			}
		});
	}

	/**
	 * この子フラグメントを閉じる
	 */
	private void closeThisFragment(){
		((SettingsFragment)
				this.getParentFragment()).onChildFragmentClosed(CooperationFragment.this);
	}

	/**
	 * 遷移アニメーション
	 */
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		Animation animation = null;

		// Slide in from the right when opening and out to the right when closing; other
		// transitions use the default.
		if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN && enter) {
			animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_right);
		}
		else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE && !enter) {
			animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_right);
		}
		else {
			animation = super.onCreateAnimation(transit, enter, nextAnim);
		}

		if(animation != null) {
			// Hands the animation to OnClickStopper.unlock, pairing with the lock taken in the
			// back handlers.
			OnClickStopper.unlock(animation);
		}

		return animation;
	}

	/**
	 * 連携設定のURL+Key取得処理
	 */
	private void getOneTimeKey()
	{

		//オブジェクトを生成
		if(threadOneTimeToken == null) {
			// Created on first use and kept; run() below runs it on the calling thread, so the
			// request starts at once, and this fragment, passed as listener, receives the result
			// in onSucsess, onError or onTimeout.
			threadOneTimeToken = new Thread(new Runnable() {
				@Override
				public void run() {
					new WebAppOneTimeKey(getActivity()).getOneTimeKey(CooperationFragment.this);
				}
			});
		}
		//現在のスレッドで実行
		threadOneTimeToken.run();
	}

	// ====▼▼▼ IHardKeyListener ▼▼▼====

	/**
	 * ハードウェア戻るボタン押下
	 */
	@Override
	public boolean onBackKeyPressed() {
		LogUtils.d("onBackKeyPressed isClose=" + isClose);

		// A child that listens for back keys gets the press and false is returned; otherwise this
		// fragment closes itself, and true is returned even when the click lock rejects the press.
		if (child instanceof IHardKeyListener) {
			((IHardKeyListener) child).onBackKeyPressed();
			return false;
		} else {
			if (OnClickStopper.lock(this)) {
				close();
				isClose = true;
			}
		}

		return true;
	}

	// ====▲▲▲ IHardKeyListener ▲▲▲====

	// ====▼▼▼ IView ▼▼▼====

	/**
	 * View更新(何もしない)
	 */
	@Override
	public void updateView() {
	}

	/**
	 * エラー表示(何もしない)
	 */
	@Override
	public void showError(String text) {
	}

	// ====▲▲▲ IView ▲▲▲====

	// ====▼▼▼ ISettingController ▼▼▼====

	@Override
	public void onHttpComplete(LocalError error, WebResponseEntity entity) {
		// 何もしない
	}

	/**
	 * 設定メニュー表示要求(何もしない)
	 */
	@Override
	public void onOpenSettingPref(SettingPrefType type) {
	}

	/**
	 * 設定メニュー非表示要求(何もしない)
	 */
	@Override
	public void onCloseSettingPref(SettingPrefType type) {
	}

	/**
	 * 非同期処理完了
	 */
	@Override
	public void onCompleteSettingPref(SettingPrefType action, LocalError error) {
		LogUtils.d(LogUtils.m());

		// Only the CONNECT result is handled; other actions are ignored.
		if(action == SettingPrefType.CONNECT){
			// 接続中のダイアログを閉じる
			DialogHelper.closeNetworkProgress2();

			LogUtils.d(LogUtils.m() +error);
			if (error == LocalError.ERROR_NONE) {
				LogUtils.d("onCompleteSettingPref:OK");
				// If the user left the page while CONNECT ran, finish closing instead of
				// continuing.
				if(isClose) {
					LogUtils.d("onCompleteSettingPref:isClose");
					close();
					return;
				}

				// WorkAccountレコード取得
				List<WorkAccountRecordEntity> listWorkAccount =
						CacheAccountRecordModel.selectAll(Database.open(false));

				// SensingIdが1の場合 グローバルID確認ダイアログを表示する
				if (listWorkAccount.get(0).getSensingId() == null || listWorkAccount.get(0).getSensingId() == 1) {

					// ログインフラグ
					isSensingId = true;

					// [グローバルID対応]移行メッセージ表示日をセット
					PreferencesUtils.setString(
							PreferencesKey.GLOBAL_ID_MESSAGE_SHOW_DATE,
							DateTimeConvertHelper.getDbDateTimeRCFString(new Date()));

					// ダイアログを表示する
					DialogHelper.openGlobalIdDialog(
							CooperationFragment.this,
							getResources().getString(R.string.globalid_migration_text),
							false);

				}else {
					// Any other sensing ID needs no migration, so the one-time key is fetched and
					// the setup page loaded.
					isSensingId = false;
					this.loadSynchronizedPage();
				}

			}else {
				LogUtils.d("onCompleteSettingPref:NG");
				// A CONNECT failure shows the error dialog, whose buttons close the fragment.
				openErrorDialog(error);
			}
		}
	}

	// ====▲▲▲ ISettingController ▲▲▲====

	// ====▼▼▼ IWanResponseListener ▼▼▼====

	/**
	 * 成功
	 */
	@Override
	public void onSucsess(String globalId) {
		// Global ID accounts go to the browser migration page built from the returned ID; close()
		// is only posted, so the browser starts before the fragment is removed.
		if(isSensingId) {
			//グローバルIDの場合終了
			close();
			isClose = true;

			// 通信中のダイアログを閉じる
			DialogHelper.closeNetworkProgress2();
			startActivity( // ブラウザをインテントで立ち上げて、移行ページを表示する
					new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalIdUrl.getMigrationGlobalIdURL(globalId))));
		}else {

			LogUtils.d("External sucsess");

			if(globalId != null) {
				String userId = UserDefault.getUserId();

				// Example result: cooperation host +
				// setupCooperation/setup/?accessClient=SMP&k01=...&k02=...&languageCode=..., where
				// k01 and k02 are the user ID and the returned ID, each passed through
				// Tools.xorEecryption with the same fixed key and then URL-encoded as UTF-8.
				String connectUrl = AppConfig.getWebApiHostNameForCooperation() + PATH_COOPERATION;
				String strAccessCode = "SMP";

				String url = connectUrl + "?accessClient=" + strAccessCode;
				try {
					url += "&k01=" + URLEncoder.encode(Tools.xorEecryption(userId, "w3X0"), "UTF-8");
					url += "&k02=" + URLEncoder.encode(Tools.xorEecryption(globalId, "w3X0"), "UTF-8");

					// 言語コード格納
					url += "&languageCode=" + HttpModified.getLanguage();
				} catch (UnsupportedEncodingException e) {
					// If encoding threw, the URL keeps only the parts appended before the failure.
					e.printStackTrace();
				}

				// キーを含むクエリはログに出さない
				LogUtils.d("External url = " + connectUrl);
				webView.loadUrl(url);
			}else {
				// Without an ID the page is loaded with accessClient only.
				String connectUrl = AppConfig.getWebApiHostNameForCooperation() + PATH_COOPERATION;
				String strAccessCode = "SMP";

				String url = connectUrl + "?accessClient=" + strAccessCode;

				LogUtils.d("External url = " + url);
				webView.loadUrl(url);
			}
		}
	}

	/**
	 * エラー発生
	 */
	@Override
	public void onError(LocalError error) {
		LogUtils.d("External error = " + error.getErrorCoodeString());

		// エラーダイアログ表示
		openErrorDialog(error);
	}

	/**
	 * タイムアウト
	 */
	@Override
	public void onTimeout() {
		LogUtils.d("External timeout");
		// Also called from the page-load timeout thread; it clears the flag and relies on
		// openErrorDialog to switch to the UI thread.
		timeout = false;

		// エラーダイアログ表示
		openErrorDialog(LocalError.WEB_COMMUNICATION_FAIL);
	}

	// ====▲▲▲ IWanResponseListener ▲▲▲====

	/**
	 * エラーダイアログ表示
	 * @param error エラー情報
	 */
	public void openErrorDialog(final LocalError error) {

		// 既に表示中の場合何もしない
		if(commonDialog != null) {
			// One error dialog at a time; later errors are dropped while one is showing.
			return;
		}

		final FragmentActivity activity = getActivity();
		if (activity == null) {
			// A detached fragment has no activity, so the error is dropped.
			return;
		}
		// Posted to the UI thread because onTimeout runs on the timeout thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 通信中のダイアログを閉じる
				DialogHelper.closeNetworkProgress2();

				// Every choice closes the fragment, marks it closed and clears commonDialog; the
				// detail button also opens the help page for the error.
				commonDialog = DialogHelper.openCommonDialog(activity, error, new CommonDialog.CommonDialogListener() {
					@Override
					public void onCancel() {
						close();
						isClose = true;
						commonDialog = null;
					}

					@Override
					public void onButtonClick(CommonDialog dialog, int which) {
						close();
						isClose = true;
						commonDialog = null;
					}

					@Override
					public void onDetailButtonClick(LocalError err) {
						close();
						isClose = true;
						commonDialog = null;

						ErrorDetailWebActivity.start(CooperationFragment.this.getActivity(), HelpUrl.getHelpLocalErrorURL(err));
					}
				}, false);
			}
		});
	}

	//
	// グローバルID(マイグレーション用)
	//
	@Override
	public void onMigrationButtonClick() {
		// 通信中のダイアログを表示
		DialogHelper.openNetworkProgress(getActivity());

		// isSensingId was set true before this dialog opened, so the key result goes to the
		// migration branch of onSucsess.
		getOneTimeKey();
	}

	@Override
	public void onLaterButtonClick() {
		// Choosing later leaves the page and marks it closed, so onResume does not reload it.
		close();
		isClose = true;
	}

	@Override
	public void onAboutButtonClick() {
		startActivity( // ブラウザをインテントで立ち上げる
				new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalIdUrl.getAboutMigrationGlobalIdURL())));
	}

	/**
	 * Cancelling the global ID dialog closes the page the same way as choosing later.
	 */
	@Override
	public void onCancel() {
		// ダイアログが終了したので設定画面をクローズする
		close();

		isClose = true;
	}
}
