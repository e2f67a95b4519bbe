/*
 * Two-valued outcome flag, SUCCESS or FAILED, with no further detail carried.
 */
package com.epson.pulsenseview.constant;

public enum  MeterStatus {
    SUCCESS,
    FAILED
}
