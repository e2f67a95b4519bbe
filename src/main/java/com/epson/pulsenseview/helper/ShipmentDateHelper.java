/*
 * Returns a new Date on each call, fixed at midnight of 2014, month 1, day 1, in the device's time
 * zone, because clear() zeroes every other field.
 */
package com.epson.pulsenseview.helper;

import java.util.Calendar;
import java.util.Date;

/**
 * Helper for Shipment Date
 */
public class ShipmentDateHelper {

    public Date getShipmentDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, 2014);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DATE, 1);
        return calendar.getTime();
    }
}
