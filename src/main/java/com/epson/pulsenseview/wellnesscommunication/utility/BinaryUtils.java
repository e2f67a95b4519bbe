package com.epson.pulsenseview.wellnesscommunication.utility;

import com.epson.pulsenseview.utility.BynaryUtils;

/**
 * The unsigned conversions come from the app's BynaryUtils; this adds the hex dump used in the
 * communication log.
 */
public class BinaryUtils extends BynaryUtils {

    /**
     * Two lower-case hex digits and a space per byte, with a line break after every 20 bytes
     * (one packet). Null and empty arrays give "<null>" and "<empty>".
     */
    public static String hexDump(byte[] data) {
        if (data == null) {
            return "<null>";
        } else if (data.length == 0) {
            return "<empty>";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            sb.append(Character.forDigit((data[i] >> 4) & 0xF, 16));
            sb.append(Character.forDigit(data[i] & 0xF, 16));
            sb.append(' ');
            if ((i + 1) % 20 == 0) {
                sb.append('\n');
            }
        }
        return sb.toString();
    }
}
