package com.epson.pulsenseview.constant;

import java.util.TimeZone;

/**
 * Time zones the app computes in. Dates kept as local wall-clock time are handled in UTC, so no
 * daylight-saving shift applies to them.
 */
public class AppTimeZone {
    public static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    public static final TimeZone GMT = TimeZone.getTimeZone("GMT");
}
