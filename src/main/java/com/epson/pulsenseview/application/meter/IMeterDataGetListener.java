/*
 * Callback signalling that fetching of meter records is starting.
 */
package com.epson.pulsenseview.application.meter;

/**
 * レコード取得処理を開始を通知する
 */

public interface IMeterDataGetListener {
    void onGetMeterData();
}
