/*
 * Notification kinds, packed into an int in which bit n is the constant with ordinal n.
 */
package com.epson.pulsenseview.ble.constant;

import com.epson.pulsenseview.utility.LogUtils;

import java.util.EnumSet;

public enum Notification {
    PHONE,           //着信通知
    MAIL,            //メール着信通知
    SCHEDULE,        //スケジュール通知
    APPLICATION,     //アプリ通知
    ;

    public static Notification order(int i) {
        return Notification.values()[i];
    }

    /**
     * PHONE is 1, MAIL 2, SCHEDULE 4 and APPLICATION 8; for example, {PHONE, SCHEDULE} gives 5,
     * and an empty set gives 0.
     */
    public static int makeBitFlags(EnumSet<Notification> flags) {

        int bitFlags = 0;

        for (Notification flag : Notification.values()) {
            if (flags.contains(flag)) {
                bitFlags |= (1 << flag.ordinal());
            }
        }

        return bitFlags;
    }

    public static EnumSet<Notification> makeEnumSet(int bitFlags) {

        EnumSet<Notification> flags = EnumSet.noneOf(Notification.class);

        for (Notification flag : Notification.values()) {

            LogUtils.d(LogUtils.m() + ":" + flag.ordinal() + ":" + flag.name());

            // Bits above the fourth are ignored, so 0x15 yields PHONE and SCHEDULE only.
            if ((bitFlags & (1 << flag.ordinal())) != 0) flags.add(flag);
        }

        return flags;
    }
}
