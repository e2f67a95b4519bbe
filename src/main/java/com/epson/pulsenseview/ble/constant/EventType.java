/*
 * Event kinds by ordinal; order throws for any index outside 0 to 1.
 */
package com.epson.pulsenseview.ble.constant;

public enum EventType {
         STRESS,     //ストレス
         RELAX;      //リラックス
    public static EventType order(int i) {
        return EventType.values()[i];
    }
}
