package com.epson.pulsenseview.entity.appmessage;

/**
 * アプリケーションメッセージ.
 */
public interface IAppMessage {
}
