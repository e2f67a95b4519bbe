package com.epson.pulsenseview.controller;

/**
 * 結果をコールバックするための汎用的な interface.
 */
public interface IResultListener {

    /**
     * 正常
     */
    void onSucsess();

    /**
     *　異常
     * @param error エラー文字列
     */
    void onError(String error);

    /**
     * タイムアウト
     */
    void onTimeOut();
}
