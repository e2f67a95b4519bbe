/*
 * Callbacks for the Twitter error dialog: OK pressed, or dialog closed.
 */
package com.epson.pulsenseview.sns.twitter;

public interface TwitterErrorDialogListener {

	/**
	 * ダイアログのOKボタンが押された際に呼び出される
	 */
	public void onPositiveButtonClick();
	
	/**
	 * ダイアログ終了時に呼び出される
	 */
	public void onNegativeButtonClick();
}
