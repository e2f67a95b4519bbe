/*
 * Static helpers for WebView screens: setWebSettings configures a WebView's script, window and
 * zoom behaviour, and linkJumper decides for each link whether another activity takes it or the
 * WebView loads it itself. For document, mail and phone links, linkJumper uses canReceiveIntent so
 * that it only starts an intent some installed activity can handle. The public methods keep no
 * state and work only through their arguments and the global context.
 */
package com.epson.pulsenseview.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.epson.pulsenseview.controller.BaseActivity;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.BaseFragment;

import java.util.Iterator;
import java.util.List;

/**
 * Utility class for WebView
 */
public class WebViewHelper {

    /**
     * WebViewの設定
     *
     * @param webView
     * @note ズーム機能は無効化
     */
    public static void setWebSettings(WebView webView) {
        WebSettings webSettings = webView.getSettings();

        // JavaScript許可
        webSettings.setJavaScriptEnabled(true);
        // Pages may run scripts but cannot open windows on their own. With multiple windows
        // unsupported, a link that targets a new window loads in this same WebView.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setSupportMultipleWindows(false);

        //ズーム機能を無効にする
        webView.setInitialScale(100);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(false);

        // 垂直方向のスクロールバーをコンテンツに重ねて表示する
        webView.setVerticalScrollbarOverlay(true);
    }

    /**
     * WebView内リンクのWebView外処理
     *
     * @param fragment   開いた元のFragment
     * @param url        処理したいurl
     * @param black_list WebView内で表示するurlのリスト
     * @return true:WebView外リンク, false:webView内表示リンク
     */
    public static boolean linkJumper(BaseFragment fragment, String url, List<String> black_list) {

        LogUtils.d("linkJumper url = " + url);
        LogUtils.d("linkJumper baseUrl = " + black_list);

        // Each special case below returns true even when no activity can take the intent, so the
        // WebView never loads such a link itself. The .pdf suffix is tested before the mailto and
        // tel prefixes.
        Intent intent;
        // PDFの場合は外部アプリで開く
        if (url.endsWith(".pdf")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (canReceiveIntent(Global.getContext(), intent)) {
                fragment.startActivity(intent);
            }
            return true;
        }
        // mailtoの場合はメーラーを起動させる
        if (url.startsWith("mailto:")) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            if (canReceiveIntent(Global.getContext(), intent)) {
                fragment.startActivity(intent);
            }
            return true;
        }
        // telの場合はダイヤルを起動させる
        if (url.startsWith("tel:")) {
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            if (canReceiveIntent(Global.getContext(), intent)) {
                fragment.startActivity(intent);
            }
            return true;
        }

        //外部リンクの場合は外部ブラウザで表示
        boolean isOut = true;
        // Despite its name, black_list holds the URLs that stay inside the WebView. The match is a
        // plain substring test anywhere in url, so an entry that appears only in a query string
        // also counts. With an empty list, every link that reaches this point opens externally.
        for (String baseUrl : black_list) {
            if (url.indexOf(baseUrl) > -1) {
                isOut = false;
            }
        }
        if (isOut) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            fragment.startActivity(intent);
            return true;
        }
        // false tells the caller that the WebView should load the link itself.
        return false;
    }

    /**
     * 指定したインテントを、指定したContextで利用可能かどうか判定
     */
    private static boolean canReceiveIntent(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY limits the query to activities that declare the default category,
        // which are the ones an implicit startActivity call can reach. An empty result means the
        // intent would find no handler.
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    private void startPdfViwer(BaseActivity baseActivity, String url, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri cUri = Uri.parse(url);
        intent.setDataAndType(cUri, mimeType);

        try {
            baseActivity.startActivity(intent);
        } catch (ActivityNotFoundException e1) {
            // MIMEタイプを指定せずに再試行
            try {
                intent.setData(cUri);
                baseActivity.startActivity(intent);
            } catch (ActivityNotFoundException e2) {
            }
        }
    }

}
