/*
 * Sends a firmware image to the device and then a reset command, reporting progress and the final
 * result to a write-progress callback. execute stores the communication object and starts
 * updateFirmware, which writes the whole image to entry 0 of the firmware data class. Each
 * progress report goes through onProgress, the completion report triggers sendResetCommand, and
 * the reset reply reaches onSendResetCommand. Two flags shared by these synchronized methods
 * control the sequence: isCanceled makes each later step return early, and isFinished lets the
 * manager release and final report happen at most once on the onSendResetCommand and onCancel
 * paths.
 */
package com.epson.pulsenseview.ble.command;

import com.epson.pulsenseview.ble.callback.BleWriteProgressCallback;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.service.BleManager;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.wellnesscommunication.WellnessCommunication;
import com.epson.pulsenseview.wellnesscommunication.callback.CompletionCallback;
import com.epson.pulsenseview.wellnesscommunication.callback.DataClassProgressCallback;
import com.epson.pulsenseview.wellnesscommunication.constant.ErrorCode;
import com.epson.pulsenseview.wellnesscommunication.constant.Result;

/**
 * アップデートファームウェアGATT通信実行コマンド
 * 
 */
public class BleUpdateFirmwareCommand implements IBleRequestCommand {
    private BleManager manager;
    private WellnessCommunication communication;
    private DataClassId dataClassId;
    private byte[] firmware;
    /**
     * Only cancel sets this flag. The transfer, progress and reset steps check it first, so
     * nothing further is sent or reported after a cancel.
     */
    private boolean isCanceled;
    private BleWriteProgressCallback callback;
    /**
     * Set when onSendResetCommand or onCancel gives the final report; after that, further final
     * reports and cancel do nothing.
     */
    private boolean isFinished;
    
    public BleUpdateFirmwareCommand(BleManager manager, byte[] firmware, BleWriteProgressCallback callback) {
        this.manager = manager;
        String deviceName = "";
        if (manager != null) {
        	deviceName = manager.getConnectingDeviceName();
        }
        
        // One specific connected device name selects a separate firmware data class, and any other
        // name uses the default one.
        if ("PS-600".equals(deviceName)) {
            this.dataClassId = DataClassId.UpdateFirmwarePS600;
        } else {
            this.dataClassId = DataClassId.UpdateFirmware;
        }
        this.firmware = firmware;
        this.callback = callback;
    }
    
    @Override
    public void execute(final WellnessCommunication communication) {
        // Stored because sendResetCommand and cancel use it later, outside this call.
        this.communication = communication;
        updateFirmware();
    }
    
    /**
     * アップデートファームウェアを行う。
     */
    private synchronized void updateFirmware() {
    	LogUtils.d(LogUtils.m());
        if (this.isCanceled) {
            return;
        }
        // Index 0 and the range from 0 to the image length send the entire firmware in one
        // request.
        communication.updateDataClassBody(this.dataClassId.getDataClassId(), 0, this.firmware, 0,
                this.firmware.length,
                new DataClassProgressCallback<Integer>() {
                    @Override
                    public void onProgress(int index, Integer progress, boolean isCompletion, Result result) {
                    	BleUpdateFirmwareCommand.this.onProgress(index, progress, isCompletion, result);
                    }
                });
    }
    
    /**
     * DataClassProgressCallback.onProgressコールバックの同期化・エラー判定をする。
     * BleWriteProgressCallback.onProgressのコールバックを呼び出す。
     */
    private synchronized void onProgress(int index, Integer progress, boolean isCompletion, Result result) {
    	LogUtils.d(LogUtils.m() + ":result = " + result.getErrorCode() + ", status = " + result.getStatus());
    	if (this.isCanceled) {
            return;
        }
		// Any failure ends the command through onCancel, which releases the manager and sends the
		// final report. The return keeps the failed report from also being passed on as progress.
		if (!result.isSuccess()) {
			// 戻り値が CommandNotAvailableはコマンド実行できない状態の為、キャンセル処理を行う
			if (result.getErrorCode() == ErrorCode.CommandNotAvailable){
				onCancel(LocalError.BLE_CRADLE_NOT_CONNECTED);
				
			} else {
				onCancel(manager.localError(result));
			}
			return;
		}
		// WellnessCommunication#updateDataClassBodyの進捗ステータスを設定
		if(this.callback != null) {
                // Successful reports, including the one that marks completion, go out with
                // completion false. For example, a finished upload first yields its progress value
                // with false, and the true report comes only after the reset reply.
                this.callback.onProgress(manager.localError(result), this.dataClassId, progress, false);
            }
    	// 完了の判定
    	if (isCompletion) {
	        // 最後まで完了したらReset Firmwareコマンドを送る
	    	sendResetCommand();
        }
    }
    
    /**
     * 通信I/Fを使用して、sendResetCommandを送信する
     */
    private synchronized void sendResetCommand() {
    	LogUtils.d(LogUtils.m());
        if (this.isCanceled) {
            return;
        }
        this.communication.sendResetCommand(new CompletionCallback() {
            @Override
            public void onComplete(Result result) {
            	BleUpdateFirmwareCommand.this.onSendResetCommand(result);
            }
        });
    }
    
    /**
     * sendResetCommandのコールバック。
     * onSendResetCommandの終了を判定する。
     */
    private synchronized void onSendResetCommand(Result result) {
    	LogUtils.d(LogUtils.m() + ": result = " + result.getErrorCode() + ", status = " + result.getStatus());
    	// A reset reply that arrives after a cancel, or after the final report has already gone
    	// out, is ignored.
    	if (this.isFinished || this.isCanceled) { 
    		return; 
    	}
		this.isFinished = true;
		// The manager is released whether or not the reset succeeded, and the reset's Result
		// decides the error in the last report.
		manager.onExecuteRequest(BleUpdateFirmwareCommand.this);
		// 結果をコールバックに通知
		if (this.callback != null) { 
			// Unlike onCancel, this path does not clear the callback; isFinished is what stops the
			// report from repeating.
			this.callback.onProgress(manager.localError(result), this.dataClassId, 0, true); 
		}
    }
    
    /**
     * UpdateFirmware通信停止
     */
    @Override
    public synchronized void cancel() {
    	if (this.isFinished || this.isCanceled) { 
    		return; 
    	}
		// The flag is set before the communication is cancelled, so any progress or reset reply
		// that arrives later returns early. cancel itself sends no callback report, and later
		// onCancel calls stop at the guard.
		this.isCanceled = true;
		// コマンド停止
		this.communication.cancelCommand();
	}
    
    /**
     * UpdateFirmwareコマンドが実行できない時の、キャンセル処理。
     * UpdateFirmware通信をキャンセルした事を、キャンセル受信者に通知する。
     */
    @Override
    public synchronized void onCancel(LocalError error) {
    	if (this.isFinished || this.isCanceled) { 
    		return; 
    	}
    	// The manager is released before the callback check, so the command ends even when no
    	// callback is registered.
    	manager.onExecuteRequest(BleUpdateFirmwareCommand.this);
		// コールバックによるキャンセル完了の通知。
		if (this.callback != null) {
			this.isFinished = true;
			this.callback.onProgress(error, this.dataClassId, 0, true);
			this.callback = null;
		}
    }
    
    @Override
    public int getRequiredServiceLevel() {
        return BleManager.HIGH_SPEED_MODE_STANDBY;
    }
    
	@Override
	public boolean isCancelable() {
		// This is the only command in these files that returns true here. Its cancel stops the
		// running transfer through communication.cancelCommand.
		return true;
	}

}
