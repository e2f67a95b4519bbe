/*
 * Shows a web page in a WebView where the signed-in user agrees or declines again, and returns the
 * choice to the caller as a boolean extra. onCreate sets up the WebView and calls
 * loadSynchronizedPage, which requests a one-time key on a worker thread, runs the response
 * processing, and on success posts showReAgreementPage to the UI thread to load the page with the
 * user ID and key in its query. The page ends the flow by navigating to the custom scheme URL,
 * which the WebViewClient intercepts, parses and passes to close. Each page start launches a
 * 30-second watchdog thread that shares timeout and pageLoadId with the client callbacks, so only
 * the newest unfinished load can raise the error dialog. Every outcome of that error dialog
 * finishes the screen with a result of true.
 */
package com.epson.pulsenseview.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.application.WebAppOneTimeKey;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HelpUrl;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.entity.webresponse.WebOneTimeKeyEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.WebRequestHelper;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.Tools;
import com.epson.pulsenseview.view.dialog.CommonDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class PSReAgreementActivity extends BaseActivity {
    /**
     * Matched with contains on the decoded URL, so the scheme may appear anywhere in it, not only
     * at the start.
     */
    private final static String URL_SCHEME = "pulsenseview://reAgreement"; // 同意・拒否時のスキーム
    /**
     * Appended to the host name from AppConfig in showReAgreementPage to form the page URL.
     */
    private final static String PATH_PS_REAGREEMENT = "reAgreement/index";
    /**
     * The result intent always carries this extra: true on agreement and also after the user
     * leaves any error dialog, false on a decline or an unreadable answer.
     */
    public final static String KEY_PS_AGREEMENT_RESULT = "PSReAgreementActivity.KEY_PS_AGREEMENT_RESULT"; // 同意・拒否結果を受け取るキー
    private static final String AGREEMENT_RESULT_KEY = "result"; // 同意・拒否結果を取得するWebAppからのキー
    /**
     * Only this exact string counts as agreement; a missing key or any other value gives false.
     */
    private static final String AGREED = "1"; // 同意した

    /**
     * 30,000 ms, the time each watchdog thread sleeps before checking whether its load has ended.
     */
    private static final int TIMEOUT = 30 * 1000;
    private WebView mWebView = null;
    /**
     * Created at most once per instance; onDestroy only drops the reference and does not stop a
     * running thread.
     */
    private Thread threadOneTimeToken = null;
    /**
     * Set once an error dialog has been shown and cleared by its listener; openErrorDialog returns
     * early while it is set, so later errors show no second dialog.
     */
    private CommonDialog commonDialog = null;

    /**
     * True while a page load is in progress; cleared on finish, on error, on timeout and in
     * onDestroy, and read by the watchdog thread.
     */
    private boolean timeout = true;
    /**
     * Incremented on each page start; a watchdog compares the value it captured with this one.
     * Example: load 1 starts (id 1), load 2 starts 10 s later (id 2); when the first timer wakes
     * it sees 1 != 2 and does nothing.
     */
    private volatile int pageLoadId = 0;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this instance with Global; onDestroy removes it, so the two calls must stay
        // paired.
        Global.addPsReAgreementActivity(this);

        setContentView(R.layout.activity_ps_reagreement);

        mWebView = (WebView)findViewById(R.id.activity_ps_reagreement_webview);

        mWebView.setWebViewClient(new WebViewClient() {
            // Cookie last read for a loaded resource, written back for the page URL in
            // onPageFinished.
            private String loginCookie = null;
            // Set false by onReceivedError, read in onPageFinished, then reset to true for the
            // next load.
            private boolean isPageSuccess = true;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
                // Decoding first lets the JSON braces and quotes of the encoded payload be found
                // as plain text.
                String baseUrl = Uri.decode(urlString).toString();

                // スキームを検し、同意／拒否をパースします。
                if (baseUrl.contains(URL_SCHEME)) {
                    // Takes the text between "({" and "})". Example: for
                    // ...reAgreement({"result":"1"}) start lands on "{" (index of "(" plus one)
                    // and end is one past "}", so the substring is {"result":"1"}.
                    int start = baseUrl.indexOf("({") + 1;
                    int end = baseUrl.lastIndexOf("})") + 1;
                    String json = baseUrl.substring(start, end);
                    Gson gson = new Gson();
                    // Gson reads the payload into a map of string keys to string values.
                    HashMap<String, String> hashMap = gson.fromJson(json, new TypeToken<HashMap<String, String>>(){}.getType());
                    boolean isAgree = false;
                    if (hashMap != null && hashMap.size() > 0 && hashMap.containsKey(AGREEMENT_RESULT_KEY)) { // hashMapの存在チェック＆keyが存在するかチェック
                        if (AGREED.equals(hashMap.get(AGREEMENT_RESULT_KEY))) { // 同意かチェック
                            isAgree = true;
                        }
                    }

                    // Returning true keeps the WebView from trying to load the scheme URL itself.
                    close(isAgree);
                    return true;
                }

                // Any other URL keeps the default handling and loads inside this WebView.
                return super.shouldOverrideUrlLoading(view, urlString);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // Runs for every resource, so the cookie of the last loaded resource is the one
                // kept.
                loginCookie = CookieManager.getInstance().getCookie(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Clearing timeout keeps the watchdog from raising a second error for this load;
                // the dialog is left to onPageFinished through isPageSuccess.
                timeout = false;
                LogUtils.d("External onReceivedError");
                super.onReceivedError(view, errorCode, description, failingUrl);

                isPageSuccess = false;

                // エラーダイアログはここでは出さない
            }

            @Override
            public void onReceivedHttpAuthRequest(final WebView view,
                                                  final HttpAuthHandler handler, final String host, final String realm) {

                // Drops any port so the lookup uses the host name alone; credentials must already
                // be stored in the WebView for this host and realm.
                String domain = host.split(":")[0];
                String[] credentials = view.getHttpAuthUsernamePassword(domain, realm);

                if (credentials != null && credentials.length == 2) {
                    // Credentials found
                    handler.proceed(credentials[0], credentials[1]);
                } else {
                    // With no stored pair the handler is neither proceeded nor cancelled; only a
                    // log line is written.
                    LogUtils.d("Could not find username/password for domain: " + domain + "with realm = " + realm);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtils.d("External onPageStarted url=" + url);
                super.onPageStarted(view, url, favicon);

                // Marks a new load in progress and bumps pageLoadId, which makes every earlier
                // watchdog harmless.
                timeout = true;
                final int loadId = ++pageLoadId;
                // The watchdog sleeps off the UI thread; openErrorDialog posts its own work to the
                // UI thread, so calling it from here is allowed.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(TIMEOUT);
                        } catch (InterruptedException e) {
                            // An interrupt ends the sleep early and the check below still runs.
                            e.printStackTrace();
                        }
                        // Fires only if this load has had neither finish nor error and no newer
                        // page has started.
                        if (timeout && loadId == pageLoadId) {
                            // 30s経過
                            timeout = false;
                            openErrorDialog(LocalError.WEB_COMMUNICATION_FAIL);
                        }
                    }
                }).start();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtils.d("External onPageFinished");
                super.onPageFinished(view, url);
                // Stops the watchdog and closes the progress shown in loadSynchronizedPage.
                timeout = false;
                DialogHelper.closeNetworkProgress2();

                if (!isPageSuccess) {
                    // 読み込みエラー
                    mWebView.loadData("", null, null);
                    openErrorDialog(LocalError.WEB_COMMUNICATION_FAIL); // 共通の通信エラーを表示します。
                }
                // The view is shown on every finish, whether the load succeeded or not.
                mWebView.setVisibility(View.VISIBLE);
                isPageSuccess = true;

                // Writes the cookie captured in onLoadResource back for the finished page URL.
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieManager.setCookie(url, loginCookie);
            }
        });

        WebSettings mSettings = mWebView.getSettings();
        //JavaScriptを使用可能にする
        mSettings.setJavaScriptEnabled(true);
        //javascriptのwindow.openを許可しない
        mSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        // JavaScriptからタブ（別Window）の生成を許可する場合はtrue
        mSettings.setSupportMultipleWindows(false);
        //画面の初期倍率
        mWebView.setInitialScale(100);
        //コンテンツが画面の大きさに合わせる
        mSettings.setLoadWithOverviewMode(true);
        //wideViewPortを使用する
        mSettings.setUseWideViewPort(true);
        //デフォルトのズーム倍率を指定する。
        mSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        //画面ズームコントロールを表示しない
        mSettings.setDisplayZoomControls(false);
        mSettings.setBuiltInZoomControls(false);
        // 画面スクロールの時にバーを重ねる
        mWebView.setVerticalScrollbarOverlay(true);

        mWebView.setWebChromeClient(new WebChromeClient() {
        });

        // Runs only after the client and settings are in place, so the first load already uses
        // them.
        loadSynchronizedPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Global.removePsReAgreementActivity(this);

        if (null != mWebView) {
            // Session cookies and the cache are removed, so the next opening of this screen starts
            // without the previous session.
            CookieManager.getInstance().removeSessionCookies(null);
            mWebView.clearCache(true);

            try {
                // Pauses the UI thread for 100 ms before the clients are detached.
                Thread.sleep(100L);
            } catch (InterruptedException ix) {
                ix.printStackTrace();
            }

            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            unregisterForContextMenu(mWebView);
            // The WebView is detached from its parent before destroy, then nulled so posted
            // runnables that check mWebView skip loading.
            ViewGroup parentVg = (ViewGroup) mWebView.getParent();
            if( parentVg!=null) {
                parentVg.removeView(mWebView);
            }
            mWebView.destroy();
            mWebView = null;

            // Deletes these WebView database files from the app's storage by name.
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        }

        if (threadOneTimeToken != null) {
            threadOneTimeToken = null;
        }
        // Cleared so a pending watchdog finds no load in progress and does nothing.
        timeout = false;
    }

    @Override
    public void onBackPressed() {
        // 戻るボタンはバックさせない
    }

    /**
     * Called from onCreate; the network progress opened here is closed by onPageFinished or by
     * openErrorDialog.
     */
    private void loadSynchronizedPage() {
        if (null != mWebView) {
            DialogHelper.openNetworkProgress(this);

            if (threadOneTimeToken == null) {
                threadOneTimeToken = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        WebAppOneTimeKey program = new WebAppOneTimeKey(PSReAgreementActivity.this);
                        // loadData runs synchronously on this worker thread and may return null,
                        // handled at the end.
                        WebResponseEntity entity = program.loadData(false);
                        if (entity != null) {
                            // The request spec is looked up by the response's request code to run
                            // its response processing.
                            EpsonWebRequestSpec spec = new WebRequestHelper().getSpecMap().get(entity.getEpsonWebRequestCode());

                            // レスポンスの処理（データ保存等の実行）
                            if (entity.getBody() != null && entity.isOk()) {
                                // Response processing runs only when the response is OK and has a
                                // body.
                                spec.responseProcessing(entity);
                            }

                            // A status code of 0 overrides an API error. Example: isApiError true
                            // with status 0 gives WEB_COMMUNICATION_FAIL, not the API's own error.
                            LocalError localError = LocalError.ERROR_NONE;
                            // AppAPIのエラーがあった場合のエラーコード作成
                            if (entity.isApiError()) {
                                localError = entity.getLocalError();
                            }
                            // 通信エラーの場合は共通の通信エラーを表示
                            if (entity.getStatusCode() == 0) {
                                localError = LocalError.WEB_COMMUNICATION_FAIL;
                            }

                            // レスポンスの処理（UI処理）
                            LogUtils.d(LogUtils.m() + ":" + localError + ":" + entity.getEpsonWebRequestCode());

                            // With no error, only a GET_ONE_TIME_KEY response goes on to load the
                            // page; other request codes do nothing here.
                            if (localError == LocalError.ERROR_NONE) {
                                // 通信成功
                                if (entity.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_ONE_TIME_KEY) {
                                    Gson gson = new Gson();
                                    WebOneTimeKeyEntity data = null;
                                    try {
                                        // The body is read as UTF-8 JSON into WebOneTimeKeyEntity
                                        // to get the one-time key.
                                        data = gson.fromJson(new String(entity.getBody(), "UTF-8"), WebOneTimeKeyEntity.class);
                                        final String oneTimeKey = data.getLogin_onetime_key();
                                        // The WebView may only be touched on the UI thread; the
                                        // null check covers the activity having been destroyed
                                        // meanwhile.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (null != mWebView) {
                                                    showReAgreementPage(oneTimeKey);
                                                }
                                            }
                                        });
                                    } catch (JsonSyntaxException e) {
                                        e.printStackTrace();
                                        // Malformed JSON shows the common communication error.
                                        openErrorDialog(LocalError.WEB_COMMUNICATION_FAIL);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                openErrorDialog(localError);
                            }
                        } else {
                            // A null response is treated as a communication failure.
                            openErrorDialog(LocalError.WEB_COMMUNICATION_FAIL); // 共通の通信エラーを表示します。
                        }
                    }
                });
            }

            threadOneTimeToken.start();
        }
    }


    private void showReAgreementPage(String login_onetime_key) {
        // Builds host + path + ?accessClient=SMP and, when a key is given, adds k01 (user ID) and
        // k02 (one-time key), each passed through Tools.xorEecryption with the same key string and
        // URL-encoded; with a null key only accessClient is sent.
        String baseUrl = AppConfig.getWebApiHostNameForPSReAgreement() + PATH_PS_REAGREEMENT;
        String url = baseUrl + "?accessClient=SMP";

        if (login_onetime_key != null ) {
            try {
                url += "&k01=" + URLEncoder.encode(Tools.xorEecryption(UserDefault.getUserId(), "w3X0"), "UTF-8");
                url += "&k02=" + URLEncoder.encode(Tools.xorEecryption(login_onetime_key, "w3X0"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // ユーザーIDとワンタイムキーはログに出さない
        LogUtils.d("External url = "  + baseUrl);
        mWebView.loadUrl(url);
    }

    /**
     * May be called from worker threads; everything that touches the UI is posted with
     * runOnUiThread.
     */
    private void openErrorDialog(final LocalError localError) {
        if (commonDialog != null) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes the network progress so it does not stay behind the dialog.
                DialogHelper.closeNetworkProgress2();
                commonDialog = DialogHelper.openCommonDialog(PSReAgreementActivity.this, localError, new CommonDialog.CommonDialogListener() {
                    @Override
                    public void onButtonClick(CommonDialog dialog, int buttonNo) {
                        // Every way out of the dialog finishes the screen with true.
                        close(true);
                        commonDialog = null;

                    }

                    @Override
                    public void onCancel() {
                        close(true);
                        commonDialog = null;

                    }

                    @Override
                    public void onDetailButtonClick(LocalError localError) {
                        close(true);
                        commonDialog = null;

                        // エラー詳細画面起動
                        ErrorDetailWebActivity.start(PSReAgreementActivity.this, HelpUrl.getHelpLocalErrorURL(localError));
                    }
                }, false);

            }
        });
    }

    /**
     * 同意・拒否のとき遷移します。
     * @param isAgree 同意したらtrue
     */
    public void close(boolean isAgree) {
        // Always RESULT_OK; the caller reads the choice from the boolean extra, not from the
        // result code.
        Intent intent = new Intent();
        intent.putExtra(KEY_PS_AGREEMENT_RESULT, isAgree);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
