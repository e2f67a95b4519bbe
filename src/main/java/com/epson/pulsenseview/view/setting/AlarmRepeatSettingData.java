/*
 * Holds one repeat row's label and checked state; the adapter writes isChecked directly.
 */
package com.epson.pulsenseview.view.setting;

/**
 * アラーム繰り返し設定フラグメント用データクラス
 *
 */
public class AlarmRepeatSettingData {

    public String text;
    public boolean isChecked;

    public AlarmRepeatSettingData(String text, boolean isChecked) {

        this.text = text;
        this.isChecked = isChecked;
    }
}
