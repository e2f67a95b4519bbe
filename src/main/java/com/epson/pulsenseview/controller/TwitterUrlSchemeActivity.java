/*
 * Receives the Twitter OAuth callback URL and checks that its host matches the current one-time
 * key. On a match it passes the token and verifier to TwitterLogicFacade to store the account. The
 * key is replaced with a fixed value on both the match and the mismatch path before any token is
 * read. On success the SNS screen is started in a new task, and onResume finishes this activity
 * whatever the outcome.
 */
package com.epson.pulsenseview.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.epson.pulsenseview.helper.OneTimeKeyHelper;
import com.epson.pulsenseview.sns.TwitterLogicFacade;
import com.epson.pulsenseview.utility.LogUtils;

/**
 * TwitterUrlSchemeActivity.
 *
 */
public class
TwitterUrlSchemeActivity extends BaseActivity {

	/**
	 * Cls Method:onCreate().
	 * @param savedInstanceState 状態.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		//URLスキーム経由かチェック
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri uri = intent.getData();
			if (uri != null) {
				// Key check.
				if (uri.getHost() == null || !uri.getHost().equals(OneTimeKeyHelper.getKey())) {
					LogUtils.d("Illegal twitter response key.");
					OneTimeKeyHelper.setKey("TWITTER_CALLBACK_ONETIMEKEY");
					return;
				}

				OneTimeKeyHelper.setKey("TWITTER_CALLBACK_ONETIMEKEY");

				String oauthToken = uri.getQueryParameter("oauth_token");
				String oauthVerifier = uri.getQueryParameter("oauth_verifier");

				// Both parameters are required; if either is missing, nothing is stored and the
				// activity simply closes in onResume.
				if (oauthToken != null && oauthVerifier != null) {
					  // ここでアカウント情報を保存
					TwitterLogicFacade.storeTwitterUser(oauthToken, oauthVerifier, new IResultListener() {

						@Override
						public void onSucsess() {
							Intent intent = new Intent(TwitterUrlSchemeActivity.this, SnsActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}

						@Override
						public void onTimeOut() {
						}

						@Override
						public void onError(String exceptionMessage) {
						}
					});
				}
			}
		}
	}

	/**
	 * Cls Method:onResume().
	 */
	@Override
	protected void onResume() {
		super.onResume();
		finish();
	}
}
