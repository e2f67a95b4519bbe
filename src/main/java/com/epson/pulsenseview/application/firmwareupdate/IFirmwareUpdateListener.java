package com.epson.pulsenseview.application.firmwareupdate;

import com.epson.pulsenseview.constant.LocalError;

/**
 * ファームウェア更新アプリケーションコールバック.
 */
public interface IFirmwareUpdateListener {

    /**
     * アップデート進捗のコールバック
     * @param error    エラーコード
     */
    void onFirmwareUpadteProgress(LocalError error);
}
