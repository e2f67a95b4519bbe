package com.epson.pulsenseview.controller;

import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.view.setting.SettingPrefType;

import java.io.Serializable;

/**
 * 「設定」メニュー.
 */
public interface ISettingController extends Serializable {
    /**
     * 「設定」メニューが開いたときの処理.
     *
     * @param selectedSettingPrefType 設定オプション
     */
    void onOpenSettingPref(SettingPrefType selectedSettingPrefType);

    /**
     * 「設定」メニューが閉じたときの処理.
     *
     * @param SelectedSettingPrefType 設定オプション
     */
    void onCloseSettingPref(SettingPrefType SelectedSettingPrefType);

    /**
     *「設定」メニュー完了通知.
     *
     * @param selectedSettingPrefType 設定オプション
     * @param error エラー結果
     */
    void onCompleteSettingPref(SettingPrefType selectedSettingPrefType, LocalError error);
}
