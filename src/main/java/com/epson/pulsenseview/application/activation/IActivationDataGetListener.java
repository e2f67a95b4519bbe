package com.epson.pulsenseview.application.activation;

import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;

/**
 * サービスレスポンスリスナー。
 *
 */
public interface IActivationDataGetListener {
    /**
     * サービスレスポンス時のコールバック。
     *
     * @param webResponseEntity HTTPレスポンスから生成されたレスポンスエンティティ
     */
    void onGetActivationData(WebResponseEntity webResponseEntity);
}
