/*
 * Declares the callback through which senders report an unsupported alert.
 */
package com.epson.pulsenseview.service.notification;

/**
 * Alert通知インターフェース
 */
public interface IAlertNotification {

    interface INotificationNotSupported {
        void onNotificationNotSupported();
    }

}
