/*
 * Checks whether the news page has changed by sending an HTTP HEAD request with If-Modified-Since
 * on a new thread. The result comes back as an HttpModifiedResultEntity, passed to the listener on
 * the UI thread. The two-argument overload reads the stored last-update time, formats it as an RFC
 * 1123 GMT date and calls the full overload. The static helpers keep the browsed flag, last-update
 * time and confirmed time in permanent preferences. Each preference key ends with the current
 * language value, so each language keeps its own set.
 */
package com.epson.pulsenseview.application;

import android.app.Activity;
import android.net.Uri;

import com.epson.pulsenseview.constant.AppTimeZone;
import com.epson.pulsenseview.constant.HelpUrl;
import com.epson.pulsenseview.entity.webresponse.HttpModifiedResultEntity;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.helper.WebRequestHelper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PermanentPreferencesUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpModified extends BaseAppModel {

    /**
     * Stored in the result's stat unchanged for the listener to read; the boolean overload maps
     * bAlwaysOpen to these two values.
     */
    static public final int STATUS_DEFAULT = 0;
    static public final int STATUS_ALWAYS_OPEN = 1;
    
    /**
     * Kept as an Activity because runOnUiThread needs one, while the base class stores only a
     * Context.
     */
    private Activity activity;
    
	public interface IHttpModifiedResult{
	    void onResponse( HttpModifiedResultEntity entity );
	}
	
	public HttpModified(Activity context) {
		super(context);
		activity = context;
	}

	public void requestIfModifiedSince(final String url, final String today, final IHttpModifiedResult listener, final int stat){
		
    	// Created before the thread starts so the finally block can always deliver it. After an
    	// exception, fields not yet set keep the entity's defaults.
    	final HttpModifiedResultEntity result = new HttpModifiedResultEntity();
    	result.setUrl(url);
    	result.setToday(today);
    	result.setStat(stat);

		// Each call starts its own thread and returns at once.
		new Thread(new Runnable(){
			@Override
			public void run() {
                try {
        	    	DefaultHttpClient httpClient = WebRequestHelper.createHttpClient();
                    
                    if ( HelpUrl.isNeedAuth() ) {
                        LogUtils.d("お知らせ機能 : Basic認証を設定します。");
                        // The credentials are scoped to this host on port 80 only, so they are
                        // offered only to requests matching that scope.
                        String host = Uri.parse( url ).getHost();

                        //HTTPクライアントのプロバイダを作成する
                        AuthScope scope = new AuthScope(host, 80);
                        //BASIC認証のアカウントを渡す
                        UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(HelpUrl.getHelpSiteUser(), HelpUrl.getHelpSitePassword());
                        //httpClientのCredentialに上記2つを渡しBASIC認証のアカウントを保持しておく
                        httpClient.getCredentialsProvider().setCredentials(scope, credentials);
                    }

                    // リクエストの構築と送信
                    HttpUriRequest request = new HttpHead( url );
					// With no date, the HEAD request is sent without a condition; a 200 reply then
					// counts as modified, which forces the update.
					if (today != null){
						request.addHeader( "If-Modified-Since", today );
						LogUtils.d("お知らせ機能 : 問い合わせを行います。");
					}else{
						LogUtils.d("お知らせ機能 : 強制的に更新があった事にします。");
					}
					HttpResponse response = httpClient.execute(request);

					result.setStatusCode( response.getStatusLine().getStatusCode() );
					// Starts false, so every outcome except a 200 reports not modified.
					result.setModified(false);
					
                    LogUtils.d("お知らせ機能 : CONNECTION START ------------------");
                    result.toString();
                    LogUtils.d("お知らせ機能 : ---------------------------------------------");
					Header[] all = response.getAllHeaders();
                    LogUtils.d("お知らせ機能 : Response Header--------------------");
					// Takes the server's Date header, not Last-Modified; the name must match
					// exactly, and if there are several Date headers the last one wins.
					String lastUpdate = null;
                    for (Header hd : all) {
                    	LogUtils.d("お知らせ機能 : " + hd.getName() + ": " + hd.getValue());
						if ( hd.getName().equals("Date") ){
							lastUpdate = hd.getValue();
						}

                    }
					// With no Date header, lastUpdate is left at the entity's default.
					if (lastUpdate != null)
						result.setLastUpdate( lastUpdate );
                    LogUtils.d("お知らせ機能 : ---------------------------------------------");

                    // ステータスコード別の動作
                    if ( result.getStatusCode() == HttpStatus.SC_OK ) {
    					// Only 200 sets modified. A 304 (nothing changed since today) and any
    					// other status keep false.
    					result.setModified(true);
                        LogUtils.d("お知らせ機能 : response 200 SC_OK" );
                    }
                    else if ( result.getStatusCode() == HttpStatus.SC_NOT_MODIFIED ){
                        LogUtils.d("お知らせ機能 : request " + response.getStatusLine().getStatusCode() + " failed");
                    }
                    else {
                        LogUtils.d("お知らせ機能 : request " + response.getStatusLine().getStatusCode() + " failed");
                    }
                }
                catch (ClientProtocolException e) {
                    // Protocol and I/O failures still reach finally, so the listener is called
                    // with whatever was set before the failure.
                    e.printStackTrace();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                finally{
                	LogUtils.d("お知らせ機能 : CONNECTION END ------------------");
                	result.toString();
                	LogUtils.d("お知らせ機能 : ---------------------------------------------");

                	// With a null listener the request still runs, but the result is dropped.
                	if ( listener != null )
                	{
        				// 結果をUIスレッドで通知する
                        activity.runOnUiThread(new Runnable(){
        					@Override
        					public void run() {
        			        	// Runs on the UI thread through the activity given to the
        			        	// constructor.
        			        	listener.onResponse(result);
        					}
                        });
                	}
                }
            }
        }).start();
	}
	
	
	public void requestIfModifiedSince (final IHttpModifiedResult result, boolean bAlwaysOpen)
	{
		LogUtils.d("requestIfModifiedSince get info update.");

		// If-Modified-Since takes an HTTP date (RFC 1123); the stored value is yyyy-MM-dd HH:mm:ss in GMT.
		Date since = DateTimeConvertHelper.parseDate(getLastUpdateInfomationLastupdate(), DateTimeConvertHelper.FORMAT_DATE_INFOMATION_MODIFIED, Locale.US);
		SimpleDateFormat rfc1123 = new SimpleDateFormat(DateTimeConvertHelper.FORMAT_DATE_INFOMATION_MODIFIED_RFC1123, Locale.US);
		// SimpleDateFormat uses the device time zone by default; GMT keeps the formatted header in
		// the zone HTTP dates need.
		rfc1123.setTimeZone(AppTimeZone.GMT);
		// If parseDate yields null, today becomes null and the full overload sends no
		// If-Modified-Since.
		requestIfModifiedSince( 
				HelpUrl.getNewsURL(), 
				since == null ? null : rfc1123.format(since), 
				result , bAlwaysOpen ? STATUS_ALWAYS_OPEN : STATUS_DEFAULT );
	}

	// お知らせ機能：ブラウザ表示状態
	public static boolean getLastUpdateInfomationBrowsed()
	{
		// The first read on a language with no stored key stores true and returns it, so the flag
		// defaults to true.
		boolean	sts;
		// お知らせボタン状態の初期化
		if( !PermanentPreferencesUtils.contains( getPreferenceKeyBrowsed() ) ){
			sts = true;
			setLastUpdateInfomationBrowsed( sts );
		} else {
			sts = PermanentPreferencesUtils.getBoolean( getPreferenceKeyBrowsed());
		}
		return sts;
	}
	
	public static void setLastUpdateInfomationBrowsed( boolean sts )
	{
		PermanentPreferencesUtils.setBoolean( getPreferenceKeyBrowsed(), sts );
	}
	
	// お知らせ機能：最終更新日時
	public static String getLastUpdateInfomationLastupdate()
	{
		return PermanentPreferencesUtils.getString( getPreferenceKeyLastupdate() );
	}

	public static void setLastUpdateInfomationLastupdate( String str )
	{
		// Null removes the key instead of storing null, so later reads see it as absent.
		if( str == null ){
			PermanentPreferencesUtils.remove( getPreferenceKeyLastupdate() );
		} else {
			PermanentPreferencesUtils.setString( getPreferenceKeyLastupdate(), str );
		}
	}
	
	// お知らせ機能：確認日時
	public static String getLastUpdateInfomationConfirmed()
	{
		return PermanentPreferencesUtils.getString( getPreferenceKeyConfirmed() );
	}

	/**
	 * Follows the same null-removes rule as the last-update setter.
	 */
	public static void setLastUpdateInfomationConfirmed( String str ){
		if( str == null ){
			PermanentPreferencesUtils.remove( getPreferenceKeyConfirmed() );
		} else {
			PermanentPreferencesUtils.setString( getPreferenceKeyConfirmed(), str );
		}
	}
	
	public static String getPreferenceKeyBrowsed()
	{
		// Keys differ by language value; for example, switching language makes these getters read
		// a separate set of values.
		return "http_modified_infomation_browsed_" + getLanguage();
	}
	
	public static String getPreferenceKeyLastupdate()
	{
		return "http_modified_infomation_lastupdate_" + getLanguage();
	}

	public static String getPreferenceKeyConfirmed()
	{
		return "http_modified_infomation_date_confirmed_" + getLanguage();
	}

	public static String getLanguage()
	{
		// The key suffix is the value getRowValue returns for the current language setting.
		return EnvironmentPreferenceHelper.getRowValue( EnvironmentPreferenceHelper.getLanguage() );
	}

}
