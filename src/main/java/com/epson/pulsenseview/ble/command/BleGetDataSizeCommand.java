/*
 * Asks the device for the byte size of one data class entry and passes that size, with a mapped
 * error, to a size callback. When the request completes, and when the command cannot run, it first
 * releases BleManager through onExecuteRequest and then notifies the callback once before clearing
 * it. It runs at the high-speed standby level and is not cancelable.
 */
package com.epson.pulsenseview.ble.command;

import com.epson.pulsenseview.ble.callback.BleGetSizeCallback;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.service.BleManager;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.wellnesscommunication.WellnessCommunication;
import com.epson.pulsenseview.wellnesscommunication.callback.DataClassResultCallback;
import com.epson.pulsenseview.wellnesscommunication.constant.Result;

/**
 * BLEのデータサイズ取得コマンド。
 * 
 */

public class BleGetDataSizeCommand implements IBleRequestCommand {
	private BleManager manager;
	private DataClassId dataClassId;
	private int index;
	private BleGetSizeCallback callback;
	
	/* constructor */
	/**
	 * コンストラクタ。
	 * 
	 * @param manager BLEマネージャー
	 * @param index インデックス
	 * @param callback データサイズ通知コールバック
	 */
	public BleGetDataSizeCommand(BleManager manager, DataClassId dataClassId, int index, BleGetSizeCallback callback) {
		this.manager = manager;
		this.dataClassId = dataClassId;
		this.index = index;
		this.callback = callback;
	}
	
	/**
	 * WellnessCommunication#requestDataClassSizeを呼び出して、コマンドを実行する。
	 */
	@Override
	public void execute(WellnessCommunication communication) {
		communication.requestDataClassSize(dataClassId.getDataClassId(), index, new DataClassResultCallback<Integer>() {
			@Override
			public void onComplete(int index, Integer result, Result error) {
				manager.onExecuteRequest(BleGetDataSizeCommand.this);
				if (callback != null) {
					// A null result is reported as size 0 instead of being unboxed, because
					// unboxing null would throw a NullPointerException.
					int size = 0;
					if (result != null)
						size = (int)result;
					callback.onComplete(manager.localError(error), dataClassId, size);
					// Clearing the callback makes the report one-shot, so a second completion or a
					// later onCancel finds null and sends nothing.
					callback = null;
				}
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
			// A command that cannot run passes the given error to the caller with size 0.
			callback.onComplete(error, dataClassId, 0);
			callback = null;
		}
	}
	
	@Override
	public void cancel() {
		return;

	}
	
	/**
	 * 実行に必要なサービスレベルを返す。
	 */
	@Override
	public int getRequiredServiceLevel() {
		return BleManager.HIGH_SPEED_MODE_STANDBY;
	}
	
	@Override
	public boolean isCancelable() {
		// キャンセル不可
		return false;
	}
}
