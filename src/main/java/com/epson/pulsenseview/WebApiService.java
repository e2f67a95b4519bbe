package com.epson.pulsenseview;

/**
 * Webサービス共通
 * httpの処理を共通化するサービス
 */
public class WebApiService extends BaseWebService {
}
