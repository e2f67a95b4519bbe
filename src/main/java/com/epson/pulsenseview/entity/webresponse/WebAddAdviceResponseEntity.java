package com.epson.pulsenseview.entity.webresponse;

/**
 * Web登録アドバイス用レスポンス
 *
 * 特に項目などはありません。
 */
public class WebAddAdviceResponseEntity {
}
