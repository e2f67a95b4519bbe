/*
 * String codes for the three upload and manual customisation modes: "0", "1" and "2".
 */
package com.epson.pulsenseview.constant;

public class ManualCustomise {
    public static final String UPLOAD = "0";
    public static final String MANUAL = "1";
    public static final String UPLOAD_AND_MANUAL = "2";
}
