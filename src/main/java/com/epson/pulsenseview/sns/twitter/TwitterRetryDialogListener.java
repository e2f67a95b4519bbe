/*
 * Callbacks for the Twitter retry dialog: OK pressed, or dialog closed.
 */
package com.epson.pulsenseview.sns.twitter;

public interface TwitterRetryDialogListener {

	/**
	 * ダイアログのOKボタンが押された際に呼び出される
	 */
	public void onPositiveButtonClick();
	
	/**
	 * ダイアログ終了時に呼び出される
	 */
	public void onNegativeButtonClick();
}
