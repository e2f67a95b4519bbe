/*
 * Only one summary version exists, so MAX_VERSION equals VERSION_00, which is 0.
 */
package com.epson.pulsenseview.constant;

public class SimpleSummaryVersion {
    public static final int VERSION_00 = 0;

    public static final int MAX_VERSION = VERSION_00;
}
