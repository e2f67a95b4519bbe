/*
 * Event names that observers subscribe to through BleBinder.addObserver and removeObserver.
 */
package com.epson.pulsenseview.ble.constant;

public enum NotificationName {
    BleNotification_Disconnect,
    BleNotification_SummaryReady,
    BleNotification_HeartRate
    ;
}
