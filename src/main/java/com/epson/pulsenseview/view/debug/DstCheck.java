/*
 * Feeds empty byte arrays through two parsing paths: the sleep date parser, and an event marker
 * path in which BinaryModelFactory builds a model for the event marker callback ID and
 * EventMarkerDateParseHelper formats its date. The public check method uses an int constant to
 * pick one of four private routines. Each routine alternates a sleep parse with an event marker
 * parse a fixed number of times. Every return value is dropped, so any effect comes from side
 * effects or exceptions inside the helpers. No fields or state are kept here, so calls may come in
 * any order.
 */
package com.epson.pulsenseview.view.debug;

import com.epson.pulsenseview.ble.controller.BleReader;
import com.epson.pulsenseview.ble.model.BinaryModelFactory;
import com.epson.pulsenseview.ble.model.EventMarkerModel;
import com.epson.pulsenseview.helper.EventMarkerDateParseHelper;
import com.epson.pulsenseview.helper.SleepDateParseHelper;

public class DstCheck {

    /**
     * Selector values that check accepts, running from 0 to 3, one per case. A new case needs both
     * a constant here and a matching branch in the switch below.
     */
    public static final int TOKYO = 0;
    public static final int LONDON = 1;
    public static final int BRUSSEL = 2;
    public static final int NEWYORK = 3;

    // Runs the sleep and event marker date parsing for the given city case; unknown values do nothing.
    public static void check(final int location) {
        // Each case ends with break. Without one, control would fall through into the next
        // routine, so TOKYO would also run checkLondon and then stop at that case's break.
        switch (location) {
            case TOKYO:
                checkTokyo();
                break;
            case LONDON:
                checkLondon();
                break;
            case BRUSSEL:
                checkBrussels();
                break;
            case NEWYORK:
                checkNewYork();
                break;
        }
    }

    /**
     * Runs four sleep/event marker pairs, eight helper calls in all, each on a zero-length array.
     */
    private static void checkTokyo() {
        // A new empty array is created for every call, so no helper can see bytes left by an
        // earlier call through a shared array.
        SleepDateParseHelper.parseSleepData(new byte[]{});
        // The cast assumes the factory returns an EventMarkerModel for this ID. Any other type
        // throws ClassCastException before getDateString runs, while a null passes the cast and
        // reaches the helper.
        EventMarkerDateParseHelper.getDateString((EventMarkerModel)BinaryModelFactory.create(BleReader.EventMarkerCallback.ID, new byte[]{}));
        SleepDateParseHelper.parseSleepData(new byte[]{});
        EventMarkerDateParseHelper.getDateString((EventMarkerModel)BinaryModelFactory.create(BleReader.EventMarkerCallback.ID, new byte[]{}));
        SleepDateParseHelper.parseSleepData(new byte[]{});
        EventMarkerDateParseHelper.getDateString((EventMarkerModel)BinaryModelFactory.create(BleReader.EventMarkerCallback.ID, new byte[]{}));
        SleepDateParseHelper.parseSleepData(new byte[]{});
        EventMarkerDateParseHelper.getDateString((EventMarkerModel)BinaryModelFactory.create(BleReader.EventMarkerCallback.ID, new byte[]{}));
    }

    /**
     * Same alternation as checkTokyo, repeated nine times for eighteen calls. In each pair the
     * sleep parse always runs before the event marker parse.
     */
    private static void checkLondon() {
        SleepDateParseHelper.parseSleepData(new byte[]{});
        EventMarkerDateParseHelper.getDateString((EventMarkerModel)BinaryModelFactory.create(BleReader.EventMarkerCallback.ID, new byte[]{}));
        SleepDateParseHelper.parseSleepData(new byte[]{});
        EventMarkerDateParseHelper.getDateString((EventMarkerModel)BinaryModelFactory.create(BleReader.EventMarkerCallback.ID, new byte[]{}));
        SleepDateParseHelper.parseSleepData(new byte[]{});
        EventMarkerDateParseHelper.getDateString((EventMarkerModel)BinaryModelFactory.create(BleReader.EventMarkerCallback.ID, new byte[]{}));
        SleepDateParseHelper.parseSleepData(new byte[]{});
        EventMarkerDateParseHelper.getDateString((EventMarkerModel)BinaryModelFactory.create(BleReader.EventMarkerCallback.ID, new byte[]{}));
        SleepDateParseHelper.parseSleepData(new byte[]{});
        EventMarkerDateParseHelper.getDateString((EventMarkerModel)BinaryModelFactory.create(BleReader.EventMarkerCallback.ID, new byte[]{}));
        SleepDateParseHelper.parseSleepData(new byte[]{});
        EventMarkerDateParseHelper.getDateString((EventMarkerModel)BinaryModelFactory.create(BleReader.EventMarkerCallback.ID, new byte[]{}));
        SleepDateParseHelper.parseSleepData(new byte[]{});
        EventMarkerDateParseHelper.getDateString((EventMarkerModel)BinaryModelFactory.create(BleReader.EventMarkerCallback.ID, new byte[]{}));
        SleepDateParseHelper.parseSleepData(new byte[]{});
        EventMarkerDateParseHelper.getDateString((EventMarkerModel)BinaryModelFactory.create(BleReader.EventMarkerCallback.ID, new byte[]{}));
        SleepDateParseHelper.parseSleepData(new byte[]{});
        EventMarkerDateParseHelper.getDateString((EventMarkerModel)BinaryModelFactory.create(BleReader.EventMarkerCallback.ID, new byte[]{}));
    }

    /**
     * Matches checkLondon in order and count: nine pairs, each building a new array and, through
     * the factory, a new model.
     */
    private static void checkBrussels() {
        SleepDateParseHelper.parseSleepData(new byte[]{});
        EventMarkerDateParseHelper.getDateString((EventMarkerModel)BinaryModelFactory.create(BleReader.EventMarkerCallback.ID, new byte[]{}));
        SleepDateParseHelper.parseSleepData(new byte[]{});
        EventMarkerDateParseHelper.getDateString((EventMarkerModel)BinaryModelFactory.create(BleReader.EventMarkerCallback.ID, new byte[]{}));
        SleepDateParseHelper.parseSleepData(new byte[]{});
        EventMarkerDateParseHelper.getDateString((EventMarkerModel)BinaryModelFactory.create(BleReader.EventMarkerCallback.ID, new byte[]{}));
        SleepDateParseHelper.parseSleepData(new byte[]{});
        EventMarkerDateParseHelper.getDateString((EventMarkerModel)BinaryModelFactory.create(BleReader.EventMarkerCallback.ID, new byte[]{}));
        SleepDateParseHelper.parseSleepData(new byte[]{});
        EventMarkerDateParseHelper.getDateString((EventMarkerModel)BinaryModelFactory.create(BleReader.EventMarkerCallback.ID, new byte[]{}));
        SleepDateParseHelper.parseSleepData(new byte[]{});
        EventMarkerDateParseHelper.getDateString((EventMarkerModel)BinaryModelFactory.create(BleReader.EventMarkerCallback.ID, new byte[]{}));
        SleepDateParseHelper.parseSleepData(new byte[]{});
        EventMarkerDateParseHelper.getDateString((EventMarkerModel)BinaryModelFactory.create(BleReader.EventMarkerCallback.ID, new byte[]{}));
        SleepDateParseHelper.parseSleepData(new byte[]{});
        EventMarkerDateParseHelper.getDateString((EventMarkerModel)BinaryModelFactory.create(BleReader.EventMarkerCallback.ID, new byte[]{}));
        SleepDateParseHelper.parseSleepData(new byte[]{});
        EventMarkerDateParseHelper.getDateString((EventMarkerModel)BinaryModelFactory.create(BleReader.EventMarkerCallback.ID, new byte[]{}));
    }

    /**
     * The longest routine, with twelve pairs or twenty-four calls. Nothing here catches
     * exceptions, so one thrown by any helper skips the remaining calls and propagates out of
     * check to its caller.
     */
    private static void checkNewYork() {
        SleepDateParseHelper.parseSleepData(new byte[]{});
        EventMarkerDateParseHelper.getDateString((EventMarkerModel)BinaryModelFactory.create(BleReader.EventMarkerCallback.ID, new byte[]{}));
        SleepDateParseHelper.parseSleepData(new byte[]{});
        EventMarkerDateParseHelper.getDateString((EventMarkerModel)BinaryModelFactory.create(BleReader.EventMarkerCallback.ID, new byte[]{}));
        SleepDateParseHelper.parseSleepData(new byte[]{});
        EventMarkerDateParseHelper.getDateString((EventMarkerModel)BinaryModelFactory.create(BleReader.EventMarkerCallback.ID, new byte[]{}));
        SleepDateParseHelper.parseSleepData(new byte[]{});
        EventMarkerDateParseHelper.getDateString((EventMarkerModel)BinaryModelFactory.create(BleReader.EventMarkerCallback.ID, new byte[]{}));
        SleepDateParseHelper.parseSleepData(new byte[]{});
        EventMarkerDateParseHelper.getDateString((EventMarkerModel)BinaryModelFactory.create(BleReader.EventMarkerCallback.ID, new byte[]{}));
        SleepDateParseHelper.parseSleepData(new byte[]{});
        EventMarkerDateParseHelper.getDateString((EventMarkerModel)BinaryModelFactory.create(BleReader.EventMarkerCallback.ID, new byte[]{}));
        SleepDateParseHelper.parseSleepData(new byte[]{});
        EventMarkerDateParseHelper.getDateString((EventMarkerModel)BinaryModelFactory.create(BleReader.EventMarkerCallback.ID, new byte[]{}));
        SleepDateParseHelper.parseSleepData(new byte[]{});
        EventMarkerDateParseHelper.getDateString((EventMarkerModel)BinaryModelFactory.create(BleReader.EventMarkerCallback.ID, new byte[]{}));
        SleepDateParseHelper.parseSleepData(new byte[]{});
        EventMarkerDateParseHelper.getDateString((EventMarkerModel)BinaryModelFactory.create(BleReader.EventMarkerCallback.ID, new byte[]{}));
        SleepDateParseHelper.parseSleepData(new byte[]{});
        EventMarkerDateParseHelper.getDateString((EventMarkerModel)BinaryModelFactory.create(BleReader.EventMarkerCallback.ID, new byte[]{}));
        SleepDateParseHelper.parseSleepData(new byte[]{});
        EventMarkerDateParseHelper.getDateString((EventMarkerModel)BinaryModelFactory.create(BleReader.EventMarkerCallback.ID, new byte[]{}));
        SleepDateParseHelper.parseSleepData(new byte[]{});
        // The last pair, like every other, discards both results, so the routine returns nothing
        // and leaves no state behind in this class.
        EventMarkerDateParseHelper.getDateString((EventMarkerModel)BinaryModelFactory.create(BleReader.EventMarkerCallback.ID, new byte[]{}));
    }
}
