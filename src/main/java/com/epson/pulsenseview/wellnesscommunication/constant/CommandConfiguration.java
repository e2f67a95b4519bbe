package com.epson.pulsenseview.wellnesscommunication.constant;

/**
 * Settings written to the data control point by WristableDataStream.setCommandConfiguration,
 * which maps each to its one-byte control point value: SPEED_MODE_HIGH_SPEED 0x08,
 * SPEED_MODE_CONTINUE_HIGH_SPEED 0x40, MUTEX_LOCK 0x10, MUTEX_UNLOCK 0x20.
 */
public enum CommandConfiguration {
    SPEED_MODE_HIGH_SPEED,
    SPEED_MODE_CONTINUE_HIGH_SPEED,
    MUTEX_LOCK,
    MUTEX_UNLOCK,
}
