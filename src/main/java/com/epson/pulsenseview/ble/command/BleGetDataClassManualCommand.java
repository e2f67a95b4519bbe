/*
 * Reads the body of one data class entry from the device in a single request that starts at offset
 * 0 and covers the given size, and passes the progress reports on to a read-progress callback.
 * After execute sends the request, the anonymous progress listener releases BleManager through
 * onExecuteRequest when a report fails or signals completion. onCancel ends a command that cannot
 * run through the same manager call. It needs the high-speed standby level and cannot be
 * cancelled.
 */
package com.epson.pulsenseview.ble.command;

import com.epson.pulsenseview.ble.callback.BleReadProgressCallback;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.service.BleManager;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.wellnesscommunication.WellnessCommunication;
import com.epson.pulsenseview.wellnesscommunication.callback.DataClassProgressCallback;
import com.epson.pulsenseview.wellnesscommunication.constant.Result;

/**
 * BLEのデータ取得コマンド。
 * 
 */
public class BleGetDataClassManualCommand implements IBleRequestCommand {
	private BleManager manager;
	private DataClassId dataClassId;
	private int index;
	private int size;
	private BleReadProgressCallback callback;
	private WellnessCommunication communication;
	
	/* constructor */
	/**
	 * コンストラクタ。
	 * 
	 * @param manager BLEマネージャー
	 * @param index インデックス
	 * @param callback 進捗通知コールバック
	 */
	public BleGetDataClassManualCommand(BleManager manager, DataClassId dataClassId, int index, int size, BleReadProgressCallback callback) {
		this.manager = manager;
		this.dataClassId = dataClassId;
		this.index = index;
		this.size = size;
		this.callback = callback;
	}
		
	/* IBleRequestCommand */
	/**
	 * WellnessCommunication#requestDataClassBodyを呼び出して、コマンドを実行する。
	 */
	@Override
	public void execute(WellnessCommunication communication) {
		this.communication = communication;
		communication.requestDataClassBody(dataClassId.getDataClassId(), index, 0, size, new DataClassProgressCallback<byte[]>() {
			@Override
			public void onProgress(int index, byte[] result, boolean isCompletion, Result error) {
				// The manager is released on a failed report or on the completion report, so it
				// keeps this command active while successful partial reports arrive.
				if (!error.isSuccess() ||isCompletion) {
					manager.onExecuteRequest(BleGetDataClassManualCommand.this);
				}
				// The callback stays registered here, so every report, partial or final, reaches
				// it with the error mapped to a LocalError by the manager.
				if (callback != null) {
					callback.onProgress(manager.localError(error), dataClassId, result,
							isCompletion);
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
			// A command that cannot run is reported as a finished transfer with null data. The
			// callback is then cleared so a later call cannot notify it again.
			callback.onProgress(error, dataClassId, null, true);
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
