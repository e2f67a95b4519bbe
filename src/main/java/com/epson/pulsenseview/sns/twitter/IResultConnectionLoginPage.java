/*
 * Callbacks for the result of opening the login page: success, timeout or error.
 */
package com.epson.pulsenseview.sns.twitter;

public interface IResultConnectionLoginPage {

	/**
	 * ログインページへの接続に成功した時に呼ばれます。
	 */
	public void onSucsess();
	
	/**
	 * タイムアウトが発生した時に呼ばれます。
	 */
	public void onTimeOut();
	
	/**
	 * ログインページ接続エラー発生時に呼ばれます。
	 */
	public void onError();
}
