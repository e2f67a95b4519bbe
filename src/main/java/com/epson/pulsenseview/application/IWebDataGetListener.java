package com.epson.pulsenseview.application;

import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;

/**
 * Webからのデータ取得が完了したときに呼び出されるリスナー
 */
public interface IWebDataGetListener {
    /**
     * Webでのデータ取得が完了した後、呼び出されます。
     * 
     * @param code
     *            処理結果
     * @param in
     *            Webから取得できたデータ
     */
    void onGet(LocalError code, WebResponseEntity in);
}
