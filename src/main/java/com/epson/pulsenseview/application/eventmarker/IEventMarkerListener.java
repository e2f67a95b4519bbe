/*
 * Callback for the outcome of an event marker exchange, carrying the action performed, a
 * LocalError code and the web response entity.
 */
package com.epson.pulsenseview.application.eventmarker;

import com.epson.pulsenseview.constant.EventMarkerAction;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;

/**
 * イベントマーカー通信コールバック.
 */
public interface IEventMarkerListener {
    void onComplete(EventMarkerAction action, LocalError error, WebResponseEntity response);
}
