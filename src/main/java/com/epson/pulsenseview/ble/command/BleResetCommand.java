/*
 * Sends the reset command to the device and reports the outcome to a completion callback. The
 * reply handler calls onCancel with the mapped error, so a reset that finished and a reset that
 * never ran end the same way. BleManager is released through onExecuteRequest, and the callback is
 * notified once and then cleared. It needs the high-speed standby level and cannot be cancelled.
 */
package com.epson.pulsenseview.ble.command;

import com.epson.pulsenseview.ble.callback.BleCompletionCallback;
import com.epson.pulsenseview.ble.service.BleManager;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.wellnesscommunication.WellnessCommunication;
import com.epson.pulsenseview.wellnesscommunication.callback.CompletionCallback;
import com.epson.pulsenseview.wellnesscommunication.constant.Result;

/**
 * BLEリセットコマンド。
 * 
 */

public class BleResetCommand implements IBleRequestCommand {
	private BleManager manager;
	private BleCompletionCallback callback;
	
	/* constructor */
	/**
	 * コンストラクタ。
	 * 
	 * @param manager BLEマネージャー
	 * @param callback リクエストが完了したときに呼び出すコールバック
	 */
	public BleResetCommand(BleManager manager, BleCompletionCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}
	
	/**
	 * WellnessCommunication#sendResetCommandを呼び出して、コマンドを実行する。
	 */
	@Override
	public void execute(WellnessCommunication communication) {
		LogUtils.d("BleResetCommand call sendResetCommand");
		communication.sendResetCommand(new CompletionCallback(){
			@Override
			public void onComplete(Result error) {
				LogUtils.d("sendResetCommand callback result =" + error.getErrorCode().toString());
				// Going through onCancel means success and failure end the same way, because
				// onCancel only releases the manager and passes on whatever LocalError it
				// receives.
				onCancel(manager.localError(error));
			}
		});
	}
	
	/**
	 * コマンドが実行できない時の、コマンド終了処理。
	 * 
	 * 引数errorによって、転送の戻りを通知する
	 * 
	 * @param error エラー
	 */
	@Override
	public void onCancel(LocalError error) {
		manager.onExecuteRequest(this);
		if (callback != null) {
			callback.onComplete(error);
			// The callback is cleared so that any repeated completion reports nothing.
			callback = null;
		}
	}
	
	/**
	 * トランスポート接続に必要なサービスレベルを返す。
	 */
	@Override
	public int getRequiredServiceLevel() {
		return BleManager.HIGH_SPEED_MODE_STANDBY;
	}

	@Override
	public void cancel() {
		return;

	}

	@Override
	public boolean isCancelable() {
		return false;
	}

}
