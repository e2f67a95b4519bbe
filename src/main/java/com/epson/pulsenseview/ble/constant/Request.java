/*
 * Declares an enum type with no constants, so it has no values.
 */
package com.epson.pulsenseview.ble.constant;

public enum Request {
    ;
}
