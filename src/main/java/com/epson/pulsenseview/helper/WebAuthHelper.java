/*
 * Refreshes the OAuth2 access token by sending the stored refresh token through
 * WebRequestAgent.sendRequestThread, which blocks until the response arrives. On an OK response it
 * parses the body with Gson, stores the access token with the current time and its expires_in
 * value, and records a login history entry. Failures are counted by category through
 * ErrorCountHelper. The raw response is always returned, so callers such as WebRequestThread can
 * inspect its status.
 */
package com.epson.pulsenseview.helper;

import android.content.Context;

import com.epson.pulsenseview.application.WebAppLoginHistoryRecords;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.entity.web.Oauth2AuthToken;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.utility.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class WebAuthHelper {
	private Context context;


	public WebAuthHelper(Context context) {
		this.context = context;
	}

	/**
	 * AccessTokenの更新が必要かチェックする.
	 * @return AccessTokenの更新が必要:TRUE/不要: FALSE
	 */
	public boolean isUpdateAccessToken(){
		// Negates UserDefault's expiry check, so true means a refresh is needed.
		return !UserDefault.isAccessTokenExpiresIn();
	}

	/**
	 * AccessTokenの更新を実施する.
	 * 事前にRefreshTokenの取得を行っている必要がある
	 */
	public WebResponseEntity doUpdateAccessToken(){
		//AccessTokenの更新を実施する.
		WebResponseEntity webResponseEntity = refreshAccessToken(UserDefault.getRefreshToken());
		// There are three failure paths: a null response counts as a network failure, a non-OK
		// response counts as a server failure, and an OK response whose body cannot be parsed
		// counts as an internal failure.
		if (webResponseEntity != null && webResponseEntity.isOk()) {
			//成功した場合AccessTokenを保存する
			Gson gson = new Gson();
			Oauth2AuthToken oauth2AuthToken = null;
			try {
				oauth2AuthToken = gson.fromJson(new String(webResponseEntity.getBody(), "UTF-8"), Oauth2AuthToken.class);
				LogUtils.d(LogUtils.m()+":アクセストークンの取得");
			} catch (JsonSyntaxException e) {
				ErrorCountHelper.incrementRefreshAccessTokenInternalFailed();
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				ErrorCountHelper.incrementRefreshAccessTokenInternalFailed();
				e.printStackTrace();
			}
			// Stays null when parsing threw, in which case nothing is stored and no history is
			// added.
			if (oauth2AuthToken != null) {
				UserDefault.setAccessToken(oauth2AuthToken.getAccess_token(),
						Calendar.getInstance(), oauth2AuthToken.getExpires_in());
				new WebAppLoginHistoryRecords(this.context).addLoginHistory(false);
			}
		}else{
			//失敗した場合はエラー回数を記録する
			LogUtils.d(LogUtils.m()+":アクセストークンの取得に失敗:"+ (webResponseEntity != null ? webResponseEntity.getStatusCode() : 0));
			if(webResponseEntity == null) {
				ErrorCountHelper.incrementRefreshAccessTokenNetworkFailed();
			}else{
				ErrorCountHelper.incrementRefreshAccessTokenServerFailed();
			}
		}
		return webResponseEntity;
	}
	/**
	 * アクセストークンを取得する.
	 * @return アクセストークンを返す
	 */
	public String getAccessToken(){
		return UserDefault.getAccessToken();
	}

	/**
	 * アクセストークンを更新する
	 * @param refreshToken refreshToken
	 * @return サーバーから取得したResponseを返す.
	 */
	private WebResponseEntity refreshAccessToken(final String refreshToken) {
		LogUtils.d(LogUtils.m());
		WebRequestEntity webRequestEntity = new WebRequestEntity();
		webRequestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.GET_ACCESS_TOKEN);
		// These are the standard OAuth 2.0 refresh-token grant form fields.
		Map<String, String> params = new HashMap<String, String>();
		params.put("grant_type", "refresh_token");
		params.put("refresh_token", refreshToken);
		webRequestEntity.setPostParams(params);
		// Passes checkAccessToken as false; otherwise the request thread would call
		// doUpdateAccessToken again, which would call back into this method without end.
		return WebRequestAgent.sendRequestThread(context,webRequestEntity,false);

	}

}
