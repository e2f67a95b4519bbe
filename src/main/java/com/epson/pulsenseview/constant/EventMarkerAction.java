package com.epson.pulsenseview.constant;

/**
 * Selects which event marker request to run, one constant per operation.
 */
public enum EventMarkerAction {
	EVENT_MARKER_GET,	//イベントマーカーの取得
	EVENT_MARKER_SET;	//イベントマーカーの設定
}
