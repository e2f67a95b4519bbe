package com.epson.pulsenseview.constant;

/**
 * Selects which heart-rate trend request to run, one constant per operation.
 */
public enum HRTrendAction {
	HR_TREND_GET,	//心拍トレンドの取得
	HR_TREND_SET,	//心拍トレンドの設定
	HR_TREND_ADD;	//心拍トレンドの登録
}
