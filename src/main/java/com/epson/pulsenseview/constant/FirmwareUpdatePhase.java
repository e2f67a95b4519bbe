package com.epson.pulsenseview.constant;

/**
 * Steps of a firmware update reported to the update callback.
 */
public enum FirmwareUpdatePhase {
	CHECK_WRIST_VERSION,	//リストバンドのバージョン確認
	DOWNLOAD_START,			//ダウンロード開始
	DOWNLOADING,			//ダウンロード中
	DOWNLOAD_COMPLETE,		//ダウンロード完了
	UPLOAD_START,			//転送開始
	UPLOADING,				//転送中
	UPLOAD_COMPLETE,		//転送完了
	CANCEL;					//キャンセル
}
