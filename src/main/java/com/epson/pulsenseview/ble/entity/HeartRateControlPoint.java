/*
 * Turns a control-point Key into the bytes to write; ResetEnergyExpended becomes the single byte
 * 0x01.
 */
package com.epson.pulsenseview.ble.entity;

/**
 * Control Point
 */
public class HeartRateControlPoint {
    public enum Key {
        ResetEnergyExpended
    }

    /**
     * A new array is built on every call.
     */
    public static byte[] createValue(Key key) {
        byte[] ret = null;

        switch (key) {
            case ResetEnergyExpended:
                // 0x01
                ret = new byte[]{(byte) 0x01};
                break;
        }

        return ret;
    }
}
