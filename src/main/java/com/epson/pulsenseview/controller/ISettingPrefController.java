package com.epson.pulsenseview.controller;

import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;

import java.io.Serializable;

/**
 * 設定のコールバック用.
 */
public interface ISettingPrefController extends Serializable{
    /**
     * 非同期通信の完了通知.
     *
     * @param localError エラー結果
     * @param entity     レスポンスデータ
     */
    void onCompleteSettingPref(LocalError localError, WebResponseEntity entity);
}
