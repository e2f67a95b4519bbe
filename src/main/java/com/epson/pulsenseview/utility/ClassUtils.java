/*
 * Formats an object's hash code as a 0x-prefixed hex string, or "null".
 */
package com.epson.pulsenseview.utility;

public class ClassUtils {
    public static final String toHashCodeHexString(Object object) {
        return (object != null) ? "0x" + Integer.toHexString(object.hashCode()) : "null";
    }
}
