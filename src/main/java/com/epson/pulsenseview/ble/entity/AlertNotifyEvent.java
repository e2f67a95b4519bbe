/*
 * Builds the 7-byte value of an alert notification: event id, a zero byte, category id, a zero
 * byte, then the three ASCII bytes of a serial id. createValue first runs validateSerialId and
 * returns null if the id is rejected or cannot be encoded. Each enum constant carries the numeric
 * id that is written as a single byte.
 */
package com.epson.pulsenseview.ble.entity;

import com.epson.pulsenseview.utility.LogUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AlertNotifyEvent {
    /**
     * 4 header bytes plus 3 serial-id bytes, so the buffer is exactly full after a valid id.
     */
    private static final int VALUE_SIZE = 7;
    public enum EventId {
        Add(0)
        ;

        private int eventId;
        public int getEventId() {
            return this.eventId;
        }

        EventId(int eventId) {
            this.eventId = eventId;
        }
    }

    public enum CategoryId {
        IncomingCall(1),
        MissedCall(2),
        Schedule(5),
        Email(6)
        ;

        private int categoryId;
        public int getCategoryId() {
            return this.categoryId;
        }

        CategoryId(int categoryId) {
            this.categoryId = categoryId;
        }
    }

    /**
     * Returns a fresh array on success, for example Add, Email and "ABC" give 0x00, 0x00, 0x06,
     * 0x00, then the ASCII codes of A, B and C.
     */
    public static byte[] createValue(EventId event, CategoryId category, String serialId) {
        // チェック
        if (!validateSerialId(serialId)) { return null; }

        // 生成
        ByteBuffer buffer = ByteBuffer.allocate(VALUE_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        // Only the low 8 bits of each id are kept; every id declared here fits in one byte.
        buffer.put((byte)event.getEventId());
        buffer.put((byte)0);
        buffer.put((byte)category.getCategoryId());
        buffer.put((byte)0);
        try {
            // validateSerialId guarantees 3 ASCII characters, so this puts exactly 3 bytes into
            // positions 4 to 6 and cannot overflow the buffer.
            buffer.put(serialId.getBytes("US-ASCII"));
        } catch (UnsupportedEncodingException e) {
            // fixed value. unexpected.
            LogUtils.d(LogUtils.m() + ": UnsupportedEncodingException.");
            return null;
        }

        // 戻す
        return buffer.array();
    }

    /**
     * Rejects null, any length other than 3, and any character outside ASCII, logging the reason
     * before returning false.
     */
    private static boolean validateSerialId(String serialId) {
        if (serialId == null) { LogUtils.d(LogUtils.m() + ": serialId is null."); return false; }
        if (serialId.length() != 3) { LogUtils.d(LogUtils.m() + ": serialId requires 3 characters. serialId=" + serialId); return false; }
        // The pattern matches the whole string when at least one character is outside the ASCII
        // range.
        if (serialId.matches("^.*[^\\p{ASCII}].*")) { LogUtils.d(LogUtils.m() + ": not ascii character contains. serialId=" + serialId); return false; } // ASCII以外が含まれている

        return true;
    }
}
