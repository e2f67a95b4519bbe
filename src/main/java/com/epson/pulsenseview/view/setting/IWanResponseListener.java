package com.epson.pulsenseview.view.setting;

import com.epson.pulsenseview.constant.LocalError;

/**
 *
 * CommunicationHelperのWebAccessが完了したときだけ成功
 * その他ハンドラなどでエラーに関するレスポンスがあった場合はエラーを伝える
 *
 */
public interface IWanResponseListener {
    /**
     * Web接続成功時
     */
    void onSucsess(String ucode);

    /**
     * Web接続エラー
     */
    void onError(LocalError result);

    /**
     * タイムアウト
     */
    void onTimeout();
}
