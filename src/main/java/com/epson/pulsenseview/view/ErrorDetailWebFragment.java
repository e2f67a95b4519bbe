/*
 * Shows a web page in a WebView, starting from the "URL" extra of the host activity's intent, and
 * passes back-button presses to a listener chosen at attach time: the parent fragment if there is
 * one, otherwise the host context. onActivityCreated builds the WebView, installs both clients,
 * and stores the start URL's host as the single entry of the domain list that
 * shouldOverrideUrlLoading hands to WebViewHelper.linkJumper. The WebViewClient callbacks share
 * the isPageSuccess flag: onReceivedError clears it, and onPageFinished reads it to blank the page
 * and open an error dialog, then sets it back. WebView timers pause and resume with the fragment,
 * and onDestroy tears the WebView down and deletes its databases.
 */
package com.epson.pulsenseview.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.HelpUrl;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.controller.ErrorDetailWebActivity;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.WebViewHelper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>ウェブビューのフラグメント</p>
 */
public class ErrorDetailWebFragment extends BaseFragment {

    /**
     * Callback for the back button, implemented by the parent fragment or the host context and
     * resolved in _onAttach.
     */
    public interface IOnButtonCancelListener {
        void onButtonClicked();
    }

    // リスナー
    private IOnButtonCancelListener onButtonCancelListener;

    /** Area **/
    private AQuery aq;

    /** 現在表示しているURL */
    private String url = null;

    /** 遷移先ドメイン */
    private List<String> domain = null;

    /** ウェブビュー */
    private WebView webView = null;

    /** Webページの読み込み可否 */
    private boolean isPageSuccess = true;

    /** WebViewのクライアント */
    private WebViewClient webViewClient = null;

    /** WebChromeClientのクライアント */
    private WebChromeClient webChromeClient = null;


    // ************************************************************************
    // オーバーライド
    // ************************************************************************

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On M and later onAttach(Context) below already calls _onAttach, so this variant only
        // does it on older platforms.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            _onAttach(activity);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _onAttach(context);
    }

    /**
     * The parent fragment wins over the context; whichever is chosen must implement
     * IOnButtonCancelListener, or attaching fails at once with a ClassCastException that names the
     * missing interface instead of failing later on a click.
     */
    public void _onAttach(Context context) {
        LogUtils.d( LogUtils.m() );

        Fragment parentFragment = getParentFragment();
        if(parentFragment != null) {
            try {
                onButtonCancelListener = (IOnButtonCancelListener) parentFragment;
            } catch (ClassCastException e) {
                throw new ClassCastException(parentFragment.toString() + " must implement onButtonCancelListener");
            }
        } else {
            try {
                onButtonCancelListener = (IOnButtonCancelListener) context;
            } catch (ClassCastException e) {
                throw new ClassCastException(context.toString() + " must implement onButtonCancelListener");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.d( "onStart" );
        // AQuery binds back_button by method name through reflection, so onButtonCancelClicked
        // must stay public with a single View parameter; aq already exists because
        // onActivityCreated runs before onStart.
        aq.id(R.id.back_button).clicked(this, "onButtonCancelClicked");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d( "onCreateView" );
        return inflater.inflate(R.layout.fragment_error_detail_web, container, false);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        LogUtils.d("transit:" + transit + ":enter:" + enter);

        // Fade in only when this fragment enters on an open transaction and fade out only when it
        // leaves on a close; every other case gets the default animation.
        if( transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN && enter ) {
            return AnimationUtils.loadAnimation( getActivity(), R.anim.page_fade_in );
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE && ! enter) {
            return AnimationUtils.loadAnimation( getActivity(), R.anim.page_fade_out );
        }

        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );
        LogUtils.d( "onActivityCreated" );

        // Scoped to the whole activity, so lookups such as help_web, nav_title and back_button
        // search the activity's view tree.
        aq = new AQuery( getActivity() );

        // デバッグ用　タイトルを押すとJavaScriptを実行する
        if (Global.isDebug()) {
            // Debug builds only: tapping the title shows the page's HTML in a JavaScript alert,
            // which the console client below does not log.
            TextView title = (TextView) aq.id(R.id.nav_title).getView();
            title.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    webView.loadUrl("javascript:alert(document.documentElement.outerHTML);");
                }
            } );
        }

        // WebViewにパラメータを設定
        webView = aq.id(R.id.help_web).getWebView();
        // Settings are applied before the clients are set and before the first loadUrl.
        WebViewHelper.setWebSettings(webView);

        // WebViewのクライアント設定
        setWebViewClient();

        // WebVChromeClientのクライアント設定
        setWebChromeClient();

        // 遷移のためドメインを固定
        final String url = getActivity().getIntent().getStringExtra("URL");
        // This local shadows the url field, which is left untouched here.
        LogUtils.d(url);
        domain = new ArrayList<String>();

        // Uri.getHost keeps only the host name, without scheme, port or path, so the list holds
        // exactly one host.
        domain.add(Uri.parse(url).getHost());
        LogUtils.d("domain = " + domain);

        // URLをロード
        webView.loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d( "onResume" );

        // Null before onActivityCreated and after onDestroy, so both timer calls are skipped then;
        // pauseTimers and resumeTimers act on every WebView in the process, not only this one.
        if(webView != null) {
            webView.resumeTimers();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.d( "onPause" );

        if(webView != null) {
            webView.pauseTimers();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.d( "onStop" );
    }

    /**
     * ButtonCancel PushHandler
     */
    public void onButtonCancelClicked(View view) {
        LogUtils.d( LogUtils.m() );
        // Forwards to the listener resolved in _onAttach.
        onButtonCancelListener.onButtonClicked();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d( "onDestroy" );

        // WebViewの解放
        if(webView != null) {

            // 全てのキャッシュを削除する(ブラウザ向けの情報)
            webView.clearCache(true);

            // 離脱の待ち合わせ
            try {
                // Blocks the thread running onDestroy for 100 ms before the clients are detached;
                // an interrupt is only printed, and teardown continues.
                Thread.sleep(100);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            // Clients are detached before destroy so callbacks such as onPageFinished, which use
            // webView and getActivity(), are no longer routed into this fragment.
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            unregisterForContextMenu(webView);
            // The WebView is taken out of its parent before destroy(); the parent can already be
            // null, hence the check.
            final ViewGroup viewGroup = (ViewGroup)webView.getParent();

            // ビューツリーから削除
            if (viewGroup != null) {
                viewGroup.removeView(webView);
            }
            webView.destroy();
            // Clearing the field makes the null checks in onResume and onPause skip any later
            // calls.
            webView = null;

            // WebViewのデータベースを削除する
            getActivity().deleteDatabase("webview.db");
            // Both names are deleted from the app's database directory; a file that does not exist
            // only makes deleteDatabase return false.
            getActivity().deleteDatabase("webviewCache.db");
        }
    }

    // ************************************************************************
    // 内部処理
    // ************************************************************************

    /**
     * WebViewClient
     */
    private void setWebViewClient() {

        // WebViewへのセット
        if(webView == null) {
            // Without a WebView no client is built.
            return;
        }

        // クライアントの設定
        webViewClient = new WebViewClient() {

            /** cookie */
            private String loginCookie;

            /*
                アプリ側で受け取りたいインテントフィルターと同じURLの場合は、アプリ起動
            */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true stops the WebView from loading the URL itself; returning false
                // lets it load in place.
                LogUtils.d("web:url:" + url);

                // スキーマによりアプリ起動
                if (url.indexOf("pulsensesmp://activation_finished") != -1) {
                    // Matched anywhere in the URL by indexOf, so a query string after the scheme
                    // still matches; the URL is handed to the system as an ACTION_VIEW intent.
                    LogUtils.d("pulsensesmp : true");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                // 指定ドメインのみ遷移を許可
                if (WebViewHelper.linkJumper(ErrorDetailWebFragment.this, url, domain)) {
                    // linkJumper has taken charge of this URL, so the WebView must not load it.
                    return true;
                }

                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The view stays hidden while loading and is shown again in onPageFinished.
                super.onPageStarted(view, url, favicon);

                // UI 表示を初期化
                webView.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // 読み込みに失敗した場合はエラーダイアログを表示する
                if (!isPageSuccess) {
                    // Blank content replaces the failed page's own error page. The flag is set
                    // back to true before this method returns, so the blank page's later finish
                    // callback sees success and does not open a second dialog.
                    webView.loadData("", null, null);
                    // From the dialog's detail button, a further ErrorDetailWebActivity opens on
                    // the help URL for WEB_COMMUNICATION_FAIL; the other two callbacks only log.
                    DialogHelper.openCommonDialog(getActivity(), LocalError.WEB_COMMUNICATION_FAIL,
                            new CommonDialog.CommonDialogListener() {

                                @Override
                                public void onButtonClick(CommonDialog dialog, int which) {

                                    LogUtils.d(LogUtils.m() + ":which:" + which);
                                }

                                @Override
                                public void onDetailButtonClick(LocalError localError) {

                                    ErrorDetailWebActivity.start(
                                            getActivity(), HelpUrl.getHelpLocalErrorURL(localError));
                                }

                                @Override
                                public void onCancel() {

                                    LogUtils.d(LogUtils.m());
                                }
                            } );
                }

                // UIを表示状態にする
                webView.setVisibility(View.VISIBLE);
                // The flag is reset for the next load. The cookie that onLoadResource last
                // captured is then written back under the finished page's URL.
                isPageSuccess = true;

                // ログイン時のcookieを保存
                CookieManager.getInstance().setCookie(url, loginCookie);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only records the failure; the dialog waits for onPageFinished so it appears once
                // per load.
                super.onReceivedError(view, errorCode, description, failingUrl);

                // ページ読み込みエラーフラグON
                isPageSuccess = false;
            }

            @Override
            public void onLoadResource(WebView view, String url) {

                // Cookie
                CookieManager cookies = CookieManager.getInstance();
                // Holds the cookie string of the most recently loaded resource, overwritten on
                // each resource; it may be null when that URL has no cookies.
                loginCookie = cookies.getCookie(url);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {

                // ポート番号を除いたホスト名で保存済みのユーザ名とパスワードを検索する
                host = host.split(":")[0];
                // The port is stripped before the lookup, e.g. "host:8443" becomes "host", because
                // saved credentials are looked up by bare host name and realm.
                String[] up = view.getHttpAuthUsernamePassword(host, realm);

                // Stored credentials must be exactly a user and a password; anything else cancels
                // the authentication request.
                if (null == up || up.length != 2) {
                    LogUtils.d("Could not find username/password for domain: " + host + " with realm = " + realm);
                    handler.cancel();
                } else {
                    String user = up[0];
                    String password = up[1];
                    // Replies with the stored pair without asking the user.
                    handler.proceed(user, password);
                }
            }
        };

        // Installed only once webView exists (checked above).
        webView.setWebViewClient(webViewClient);
    }

    /**
     * WebChromeClient<br>
     * JavaScriptのログをlogcatに出力させる目的 (alert()などは出力されない)
     */
    private void setWebChromeClient() {

        // No null check here; this relies on webView having been assigned in onActivityCreated
        // before the call.
        webChromeClient = new WebChromeClient() {

            @Override
            public boolean onConsoleMessage( ConsoleMessage consoleMessage ) {
                LogUtils.d( "WebView " + consoleMessage.message() +
                        " -- From line " + consoleMessage.lineNumber() + " of " +
                        consoleMessage.sourceId() );
                // Returning true marks the message as handled by this client.
                return true;
            }
        };

        webView.setWebChromeClient( webChromeClient );
    }

}
