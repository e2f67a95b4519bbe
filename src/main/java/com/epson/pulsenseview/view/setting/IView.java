/*
 * Callback contract for setting screens: receive a network result with its response entity, show
 * an error message, and refresh the view.
 */
package com.epson.pulsenseview.view.setting;

import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;

public interface IView {
    /**
     * ネットワーク処理完了時、受信時
     */
    void onHttpComplete(LocalError result, WebResponseEntity entity);

    /**
     * エラー表示
     */
    void showError(String message);

    /**
     * 画面更新
     */
    void updateView();
}
