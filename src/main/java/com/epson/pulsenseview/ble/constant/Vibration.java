/*
 * Vibration triggers, each owning the bit equal to its ordinal, convertible among an EnumSet, a
 * bit mask and an eight-character binary string.
 */
package com.epson.pulsenseview.ble.constant;

import com.epson.pulsenseview.utility.LogUtils;

import java.util.EnumSet;

public enum Vibration {
         ZONE_UPPER,     //心拍ゾーン上限
         ZONE_LOWER,     //心拍ゾーン下限
         NOTIFICATION,   //着信通知
         /**
          * Reserved constants hold bits 3, 4 and 7 so that the later constants keep their bit
          * positions; removing one would shift ALARM and WARN_AND_ERROR.
          */
         RESERVED_3,
         RESERVED_4,
         ALARM,          //アラーム
         WARN_AND_ERROR, //警告とエラー
         RESERVED_7,
    ;

    @Override
    public String toString() {

        return super.getClass().getSimpleName() + "." + this.name();
    }

    public static Vibration order(int i) {
        return Vibration.values()[i];
    }

    public static long makeBitFlags(EnumSet<Vibration> flags) {

        long bitFlags = 0;

        for (Vibration flag : Vibration.values()) {
            if (flags.contains(flag)) {
                bitFlags |= (1 << flag.ordinal());
            }
        }

        return bitFlags;
    }

    public static EnumSet<Vibration> makeEnumSet(long bitFlags) {

        EnumSet<Vibration> flags = EnumSet.noneOf(Vibration.class);

        for (Vibration flag : Vibration.values()) {

            LogUtils.d(LogUtils.m() + ":" + flag.ordinal() + ":" + flag.name());

            // Mask bits above bit 7 are ignored.
            if ((bitFlags & (1 << flag.ordinal())) != 0) flags.add(flag);
        }

        return flags;
    }

    /**
     * Pads the mask to eight characters with leading zeros, highest bit first; for example,
     * {ZONE_UPPER, ALARM} gives 33, binary 100001, returned as 00100001.
     */
    public static String makeString(EnumSet<Vibration> flags) {

        long bitFlags = makeBitFlags(flags);

        String binaryString = Long.toBinaryString(bitFlags);

        int length = binaryString.length();
        int size = 8;

        StringBuffer result = new StringBuffer();
        for (int i = 0; i < size - length; i++) {
            result.append("0");
        }

        result.append(binaryString);

        return result.toString();
    }
}
