/*
 * Pairs a NotificationName with an untyped payload; the payload is an Object, so readers cast it
 * themselves.
 */
package com.epson.pulsenseview.ble.entity;

import com.epson.pulsenseview.ble.constant.NotificationName;

public class NotificationEntity {
    private NotificationName name;
    private Object data;

    public NotificationName getName() { return this.name; }
    public Object getData() { return this.data; }

    public NotificationEntity(NotificationName name, Object data) {
        this.name = name;
        this.data = data;
    }
}
