/*
 * Resets the energy-expended value on the device by writing the reset key to the heart rate
 * control point characteristic of the heart rate service. The write-completion handler and
 * onCancel end the same way. Each releases BleManager through onExecuteRequest, then notifies the
 * completion callback once with a LocalError and clears it. The command cannot be cancelled.
 */
package com.epson.pulsenseview.ble.command;

import com.epson.pulsenseview.ble.callback.BleCompletionCallback;
import com.epson.pulsenseview.ble.constant.BleUuid;
import com.epson.pulsenseview.ble.entity.HeartRateControlPoint;
import com.epson.pulsenseview.ble.service.BleManager;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.wellnesscommunication.WellnessCommunication;
import com.epson.pulsenseview.wellnesscommunication.callback.WriteCompletionCallback;
import com.epson.pulsenseview.wellnesscommunication.constant.Result;

/**
 * BLEのエネルギー消費量リセットコマンド。
 * 
 */

public class BleResetEnergyExpendedCommand implements IBleRequestCommand {
	private BleManager manager;
	private BleCompletionCallback callback;
	
	/* constructor */
	/**
	 * コンストラクタ。
	 * 
	 * @param manager BLEマネージャー
	 * @param callback リクエストが完了したときに呼び出すコールバック
	 */
	public BleResetEnergyExpendedCommand(BleManager manager, BleCompletionCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}
	
	/**
	 * WellnessCommunication#writeCharacteristicを呼び出して、コマンドを実行する。
	 */
	@Override
	public void execute(WellnessCommunication communication) {
		String serviceUuid = BleUuid.HEART_RATE_SERVICE; // 0x180D
		String charUuid = BleUuid.HEART_RATE_CONTROL_POINT_CHARACTERISTIC;    // 0x2A39
		// HeartRateControlPoint.createValue builds the bytes written for the ResetEnergyExpended
		// key.
		communication.writeCharacteristic(serviceUuid, charUuid,
				HeartRateControlPoint.createValue(HeartRateControlPoint.Key.ResetEnergyExpended), true, new WriteCompletionCallback() {
			@Override
			public void onWrite(String encoded, Result error) {
				// The encoded value that comes back with the write is ignored, and only the Result
				// decides what the callback sees.
				manager.onExecuteRequest(BleResetEnergyExpendedCommand.this);
				if (callback != null) {
					callback.onComplete(manager.localError(error));
					callback = null;
				}
			}
		});
	}
	
	/**
	 * コマンドが実行できない時の、コマンド終了処理。
	 * 
	 * @param error エラー
	 */
	@Override
	public void onCancel(LocalError error) {
		manager.onExecuteRequest(this);
		if (callback != null) {
			callback.onComplete(error);
			callback = null;
		}
	}
	
	/**
	 * トランスポート接続に必要なサービスレベルを返す。
	 */
	@Override
	public int getRequiredServiceLevel() {
		// This is the only command in these files that asks for the low-speed standby level; every
		// other one asks for the high-speed level.
		return BleManager.LOW_SPEED_MODE_STANDBY;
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
