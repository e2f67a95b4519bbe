/*
 * Writes a whole byte array to one data class entry on the device in a single request, and reports
 * the result to a write-progress callback. Successful reports before completion are dropped, so
 * the callback hears only the final outcome. A failed report, or the completion report, releases
 * BleManager through onExecuteRequest. onCancel gives the same final shape, with progress 0 and
 * completion true. It needs the high-speed standby level and is not cancelable.
 */
package com.epson.pulsenseview.ble.command;

import com.epson.pulsenseview.ble.callback.BleWriteProgressCallback;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.service.BleManager;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.wellnesscommunication.WellnessCommunication;
import com.epson.pulsenseview.wellnesscommunication.callback.DataClassProgressCallback;
import com.epson.pulsenseview.wellnesscommunication.constant.Result;

/**
 * BLEのデータ送信コマンド。
 * 
 */
public class BleSetDataClassCommand implements IBleRequestCommand {
	private BleManager manager;
	private DataClassId dataClassId;
	private int index;
	private byte[] dataClass;
	private BleWriteProgressCallback callback;
	
	/* constructor */
	/**
	 * コンストラクタ。
	 * 
	 * @param manager BLEマネージャー
	 * @param index インデックス
	 * @param dataClass データ
	 * @param callback 進捗通知コールバック
	 */
	public BleSetDataClassCommand(BleManager manager, DataClassId dataClassId, int index, byte[] dataClass, BleWriteProgressCallback callback) {
		this.manager = manager;
		this.dataClassId = dataClassId;
		this.index = index;
		this.dataClass = dataClass;
		this.callback = callback;
	}
	
	
	/* IBleRequestCommand */
	/**
	 * WellnessCommunication#updateDataClassBodyを呼び出して、コマンドを実行する。
	 */
	@Override
	public void execute(WellnessCommunication communication) {
		communication.updateDataClassBody(dataClassId.getDataClassId(),
				index, dataClass, 0, dataClass.length, new DataClassProgressCallback<Integer>() {
					@Override
					public void onProgress(int index, Integer result, boolean isCompletion, Result error) {
						// A failure is always reported with completion true, whatever isCompletion
						// says, and the callback is cleared so any later reports stay silent.
						if (!error.isSuccess()) {
							manager.onExecuteRequest(BleSetDataClassCommand.this);
							if (callback != null) {
								callback.onProgress(manager.localError(error), dataClassId, result, true);
								callback = null;
							}
							
						} else {
							// Successful reports that arrive before completion are not forwarded,
							// so the caller receives no partial progress.
							if (isCompletion) {
								manager.onExecuteRequest(BleSetDataClassCommand.this);
								if (callback != null) {
									callback.onProgress(manager.localError(error), dataClassId, result, isCompletion);
								}
							}
						}
					}
		});
	}
	
	/**
	 *
	 * コマンドが実行できない時の、コマンド終了処理。
	 * 
	 * @param error エラー
	 */
	@Override
	public void onCancel(LocalError error) {
		manager.onExecuteRequest(this);
		if (callback != null) {
			// A command that cannot run reports the given error with progress 0 and completion
			// true.
			callback.onProgress(error, dataClassId, 0, true);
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
