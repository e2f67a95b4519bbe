/*
 * Distance units; order maps ordinal 0 to METER and 1 to YARD.
 */
package com.epson.pulsenseview.ble.constant;

public enum Unit{
    METER,          //メートル
    YARD;           //ヤード

    public static Unit order(int i) {
        return Unit.values()[i];
    }
}
