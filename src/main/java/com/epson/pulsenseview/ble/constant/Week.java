package com.epson.pulsenseview.ble.constant;

/**
 * f holds one bit per day, from Sunday at the lowest bit to Monday at 0x40. OR them together for a
 * set, e.g. SUNDAY | SATURDAY = 3.
 */
public enum Week {
    SUNDAY(0b0000_0001),    //日曜
    SATURDAY(0b0000_0010),  //土曜
    FRIDAY(0b0000_0100),    //金曜
    THURSDAY(0b0000_1000),  //木曜
    WEDNESDAY(0b0001_0000), //水曜
    TUESDAY(0b0010_0000),   //火曜
    MONDAY(0b0100_0000),    //月曜
    ;

    public final int f;

    private Week(int f){
        this.f = f;
    }
}
