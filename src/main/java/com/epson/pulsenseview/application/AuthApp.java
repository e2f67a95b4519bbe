/*
 * Logs in to the web service with an OAuth2 password grant. requestHoleTokens puts the trimmed
 * user id and password into a GET_REFRESH_TOKEN request and sends it through WebRequestAgent. It
 * keeps both the request entity and the listener in fields, so retry() can send the same request
 * again to the same listener.
 */
package com.epson.pulsenseview.application;

import android.app.Activity;

import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.entity.web.Oauth2AuthToken;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.helper.WebRequestAgent;
import com.epson.pulsenseview.helper.WebResponseListener;

import java.util.HashMap;
import java.util.Map;

public class AuthApp extends BaseAppModel {
	/**
	 * Kept in this class rather than through setWebRequest, so the base class's requestCancel does
	 * not reach it.
	 */
	private WebRequestEntity webRequest = null;
	private Map<String, String> map = null;
	private WebResponseListener webResponseListener = null;

	public AuthApp(Activity activity) {
		super(activity);
	}

	public interface IAuthListener{
		/**
		 * OAuth2Tokenを取得した後に呼び出されるメソッド<br/>
		 * UIスレッドにより、呼び出される
		 * 
		 * @param code
		 *            処理の結果
		 * @param tokens
		 *            トークンが入っているオブジェクト
		 */
		void onAuth(int code, Oauth2AuthToken tokens);
	}

	/**
	 * Each call replaces the stored request and listener. A null auth_id or password throws
	 * NullPointerException from trim() before anything is sent.
	 */
	public void requestHoleTokens(String auth_id, String password, WebResponseListener webResponseListener) {
	    webRequest = new WebRequestEntity();
	    webRequest.setEpsonWebRequestCode(EpsonWebRequestCode.GET_REFRESH_TOKEN);
	    
	    map = new HashMap<String, String>();
	    map.put("grant_type", "password");
	    map.put("username", auth_id.trim());
	    map.put("password", password.trim());
	    webRequest.setPostParams(map);
	    
	    this.webResponseListener = webResponseListener;
	    WebRequestAgent.sendRequestTask(getContext(), webRequest, this.webResponseListener, false);
	}
	
	/**
	 * Resends the entity built by the last requestHoleTokens call, so requestHoleTokens must run
	 * first.
	 */
	public void retry() {
		WebRequestAgent.sendRequestTask(getContext(), webRequest, webResponseListener, false );
	}
	
}
