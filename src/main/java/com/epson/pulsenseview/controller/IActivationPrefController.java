package com.epson.pulsenseview.controller;

import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;

import java.io.Serializable;

/**
 * Activation controller.
 */
public interface IActivationPrefController extends Serializable {
    /**
     * 認証画面での通信完了通知.
     *
     * @param localError エラー結果
     * @param entity     通信結果
     */
    void onCompleteActivationPref(LocalError localError, WebResponseEntity entity);
}
