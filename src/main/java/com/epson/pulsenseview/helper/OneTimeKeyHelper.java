/*
 * Generates a random zero-padded key, stores it globally and reads it back, using a fixed fallback
 * string when none is stored.
 */
package com.epson.pulsenseview.helper;

import com.epson.pulsenseview.global.Global;

import java.security.SecureRandom;

public class OneTimeKeyHelper {

    public static String generateKey() {
        // value in the range 1..65535
        int value = new SecureRandom().nextInt(65535) + 1;
        // nextInt(65535)+1 gives 1..65535, padded to eight digits, e.g. 42 becomes "00000042".
        String ret = String.format("%08d", value);
        setKey(ret);
        return ret;
    }

    public static String getKey() {
        if (null == Global.SnsContainer.oneTimeKey) {
            return "TWITTER_CALLBACK_ONETIMEKEY";
        } else {
            return Global.SnsContainer.oneTimeKey;
        }
    }

    public static void setKey(String key) {
        Global.SnsContainer.oneTimeKey = key;
    }
}
