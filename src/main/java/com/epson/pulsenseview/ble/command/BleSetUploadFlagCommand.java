/*
 * Marks one data class entry on the device as uploaded by sending UploadFlag.Uploaded for its
 * index, then reports the mapped result to a write-completion callback. The reply and the
 * cannot-run path both release BleManager through onExecuteRequest first and then notify the
 * callback once before clearing it. Because of that, a reply that arrives after onCancel reports
 * nothing. The command uses the high-speed standby level and is not cancelable.
 */
package com.epson.pulsenseview.ble.command;

import com.epson.pulsenseview.ble.callback.BleWriteCompletionCallback;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.service.BleManager;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.wellnesscommunication.WellnessCommunication;
import com.epson.pulsenseview.wellnesscommunication.callback.DataClassResultCallback;
import com.epson.pulsenseview.wellnesscommunication.constant.Result;
import com.epson.pulsenseview.wellnesscommunication.constant.UploadFlag;

/**
 * BLEのアップロードフラグ更新コマンド。
 * 
 */
public class BleSetUploadFlagCommand implements IBleRequestCommand {
	private BleManager manager;
	private DataClassId dataClassId;
	private int index;
	private BleWriteCompletionCallback callback;
	
	/* constructor */
	/**
	 * コンストラクタ。
	 * 
	 * @param manager BLEマネージャー
	 * @param callback リクエストが完了したときに呼び出すコールバック
	 */
	public BleSetUploadFlagCommand(BleManager manager, DataClassId dataClassId, int index, BleWriteCompletionCallback callback) {
		this.manager = manager;
		this.dataClassId = dataClassId;
		this.index = index;
		this.callback = callback;
	}
	
	
	/* IBleRequestCommand */
	/**
	 * 
	 * WellnessCommunication#updateUploadFlagを呼び出して、コマンドを実行する。
	 * 
	 */
	@Override
	public void execute(WellnessCommunication communication) {
		communication.updateUploadFlag(dataClassId.getDataClassId(),
				index, UploadFlag.Uploaded, new DataClassResultCallback<Void>() {
					@Override
					public void onComplete(int index, Void result, Result error) {
            			// The manager is released before the callback runs, in the same order that
            			// onCancel uses.
            			manager.onExecuteRequest(BleSetUploadFlagCommand.this);
			            if (callback != null) {
			                callback.onComplete(manager.localError(error), dataClassId);
			               callback = null;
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
			// The given error is reported with no data, since the flag update returns no value.
			callback.onComplete(error, dataClassId);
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
		// 本アプリ上、キャンセル機能無し
		return;
	}
	
	@Override
	public boolean isCancelable() {
		// 本アプリ上、キャンセル機能無し
		return false;
	}
}
