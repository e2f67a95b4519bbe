/*
 * Contract shared by the BLE request commands. Each one reports the service level it needs, runs
 * through execute with a WellnessCommunication and ends through onCancel when it cannot run. Each
 * one also says through isCancelable whether cancel applies.
 */
package com.epson.pulsenseview.ble.command;

import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.wellnesscommunication.WellnessCommunication;

public interface IBleRequestCommand {
	/**
	 * トランスポート接続に必要なサービスレベルを返す。
	 */
	public int getRequiredServiceLevel();
	
	/**
	 * コマンドを実行する。
	 */
	public void execute(WellnessCommunication communication);
	
	/**
	 * コマンドが実行できない時の、コマンド終了処理。
	 * 
	 * 引数errorによって、転送の戻りを通知するコールバックを呼ぶ。
	 */
	public void onCancel(LocalError error);
	
	/**
	 * コマンドをキャンセルする。
	 */
	public void cancel();
	
	/**
	 * キャンセル操作が可能かを返す。
	 */
	public boolean isCancelable();
}
