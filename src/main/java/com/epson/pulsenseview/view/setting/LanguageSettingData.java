/*
 * One row of the language list: a display name and a checkbox state that the adapter updates when
 * toggled.
 */
package com.epson.pulsenseview.view.setting;

public class LanguageSettingData
{
    public String text;
    public boolean isChecked;

    /**
     * コンストラクタ
     * .
     * @param text
     * @param isChecked
     */
    public LanguageSettingData( String text, boolean isChecked )
    {
        this.text = text;
        this.isChecked = isChecked;
    }
}
