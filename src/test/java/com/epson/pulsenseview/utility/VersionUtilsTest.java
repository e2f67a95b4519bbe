package com.epson.pulsenseview.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The firmware version rule the "new" badge and the update screen rest on. */
public class VersionUtilsTest {
    @Test
    public void comparesByLeadingDecimalValue() {
        assertEquals(-1, VersionUtils.compareToFloat("01.02", "01.03"));
        assertEquals(0, VersionUtils.compareToFloat("1.5", "01.50"));
        assertEquals(1, VersionUtils.compareToFloat("02.00abc", "01.99"));
        // an unparsable version counts as 0
        assertEquals(-1, VersionUtils.compareToFloat("1.2.3", "00.01"));
        assertTrue(new VersionUtils("01.10").compareTo(new VersionUtils("01.05")) > 0);
    }
}
