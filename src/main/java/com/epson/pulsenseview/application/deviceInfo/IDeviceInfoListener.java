package com.epson.pulsenseview.application.deviceInfo;

import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;

/**
 * サービスレスポンスリスナー。
 *
 */
public interface IDeviceInfoListener {
    /**
     * サービスレスポンス時のコールバック。
     *
     * @param webResponseEntity HTTPレスポンスから生成されたレスポンスエンティティ
     */
    void onResponseDeviceInfo(WebResponseEntity webResponseEntity);
}
