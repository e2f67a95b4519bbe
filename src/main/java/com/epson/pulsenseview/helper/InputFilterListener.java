package com.epson.pulsenseview.helper;

/**
 * フィルター完了時コールバック
 */
public interface InputFilterListener {

    /**
     * フィルター完了時コールバック
     * @param last フィルター後のデータ
     * @param filterChar フィルタリングした文字列
     */
    void onFilter(boolean first, CharSequence last, String filterChar);
}
