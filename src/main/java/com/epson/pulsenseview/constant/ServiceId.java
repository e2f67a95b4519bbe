/*
 * Integer service codes: 0 for none and 1 for business.
 */
package com.epson.pulsenseview.constant;

public class ServiceId {
    public static final int NONE = 0;
    public static final int BUSINESS = 1;
}
