/*
 * Gets the list of index numbers that the device holds for one data class, narrowed by an
 * IndexTableFilter, and passes that list to an index-table callback. The request reply and the
 * cannot-run path end the same way. BleManager is released through onExecuteRequest, and then the
 * callback gets a LocalError, the data class and the list exactly once before it is cleared. Both
 * the request and the reply are logged. The command needs the high-speed standby level and offers
 * no cancellation.
 */
package com.epson.pulsenseview.ble.command;

import com.epson.pulsenseview.ble.callback.BleGetIndexTableCallback;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.service.BleManager;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.wellnesscommunication.WellnessCommunication;
import com.epson.pulsenseview.wellnesscommunication.callback.DataClassResultCallback;
import com.epson.pulsenseview.wellnesscommunication.constant.IndexTableFilter;
import com.epson.pulsenseview.wellnesscommunication.constant.Result;

import java.util.List;

/**
 * BLEのインデックスリスト取得コマンド。
 * 
 */
public class BleGetIndexTableCommand  implements IBleRequestCommand {
	private BleManager manager;
	private DataClassId dataClassId;
	private IndexTableFilter filter;
	private BleGetIndexTableCallback callback;
	
	/* constructor */
	/**
	 * コンストラクタ。
	 * 
	 * @param manager BLEマネージャー
	 * @param callback リクエストが完了したときに呼び出すコールバック
	 */
	public BleGetIndexTableCommand(BleManager manager, DataClassId dataClassId, IndexTableFilter filter, BleGetIndexTableCallback callback) {
		this.manager = manager;
		this.dataClassId = dataClassId;
		this.filter = filter;
		this.callback = callback;
	}
	
	
	/* IBleRequestCommand */
	
	/**
	 * WellnessCommunication#requestDataClassIndexTableを呼び出して、コマンドを実行する。
	 */
	@Override
	public void execute(WellnessCommunication communication) {
		LogUtils.d("BleGetIndexTableCommand call requestDataClassIndexTable");
		communication.requestDataClassIndexTable(dataClassId.getDataClassId(), filter, new DataClassResultCallback<List<Integer>>() {
			@Override
			public void onComplete(int index, List<Integer> result, Result error) {
				// The Result is dereferenced here for logging, so the communication layer must
				// pass a non-null Result.
				LogUtils.d("BleGetIndexTableCommand callback result =" + error.getErrorCode().toString());
				manager.onExecuteRequest(BleGetIndexTableCommand.this);
				if (callback != null) {
					// The list is handed on as it was received, with no copy and no null check.
					callback.onComplete(manager.localError(error), dataClassId, result);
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
	public void onCancel(LocalError error){
		manager.onExecuteRequest(this);
		if (callback != null) {
			// A command that cannot run reports the given error with a null list.
			callback.onComplete(error, dataClassId,null);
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
		// This does nothing, and isCancelable returns false for this command.
		return;

	}
	
	@Override
	public boolean isCancelable() {
		// キャンセル不可
		return false;
	}
}
