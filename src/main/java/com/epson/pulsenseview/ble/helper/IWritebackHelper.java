package com.epson.pulsenseview.ble.helper;

import androidx.fragment.app.FragmentActivity;

/**
 * 本体とWebの情報が異なっていた場合に上書きするヘルパー
 */
public interface IWritebackHelper {
    // IsChangeUser ユーザーが変更された場合、Webからの情報を無条件に本体に書き込む
    void writeback(FragmentActivity activity, boolean IsChangeUser);
}
