package com.epson.pulsenseview.ble.utility;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reads and writes little-endian values at a byte offset of a data class body, in place.
 */
public class BinUtils {

	private BinUtils() {
	}

	/**
	 * Unsigned: 0xF0 gives 240.
	 */
	public static int getByte(byte[] bytes, int offset) {
		return bytes[offset] & 0xFF;
	}

	/**
	 * Signed: 0xF0 gives -16.
	 */
	public static int getSignedByte(byte[] bytes, int offset) {
		return bytes[offset];
	}

	/**
	 * Keeps the low 8 bits.
	 */
	public static void setByte(byte[] bytes, int offset, int value) {
		bytes[offset] = (byte) value;
	}

	/**
	 * Signed 16-bit: F0 FF gives -16.
	 */
	public static int getShort(byte[] bytes, int offset) {
		return wrap(bytes).getShort(offset);
	}

	/**
	 * Unsigned 16-bit: F0 FF gives 65520.
	 */
	public static int getUnsignedShort(byte[] bytes, int offset) {
		return wrap(bytes).getShort(offset) & 0xFFFF;
	}

	/**
	 * Keeps the low 16 bits.
	 */
	public static void setShort(byte[] bytes, int offset, int value) {
		wrap(bytes).putShort(offset, (short) value);
	}

	/**
	 * Signed 32-bit.
	 */
	public static int getInt(byte[] bytes, int offset) {
		return wrap(bytes).getInt(offset);
	}

	public static void setInt(byte[] bytes, int offset, int value) {
		wrap(bytes).putInt(offset, value);
	}

	/**
	 * Unsigned 32-bit widened to long, so FF FF FF FF gives 4294967295. Reads 4 bytes.
	 */
	public static long getLong(byte[] bytes, int offset) {
		return wrap(bytes).getInt(offset) & 0xFFFFFFFFL;
	}

	/**
	 * A string field ended by the first 0x00 or by its length.
	 */
	public static String getString(byte[] bytes, int offset, int length) {
		return getString(bytes, offset, length, true);
	}

	/**
	 * With terminated false, the whole field is read and every 0x00 in it is dropped, for fields
	 * whose characters may sit after a 0x00.
	 */
	public static String getString(byte[] bytes, int offset, int length, boolean terminated) {
		byte[] field = Arrays.copyOfRange(bytes, offset, offset + length);
		int size = 0;
		for (byte b : field) {
			if (b == 0) {
				if (terminated) break;
				continue;
			}
			field[size++] = b;
		}
		return new String(field, 0, size, StandardCharsets.UTF_8);
	}

	/**
	 * Writes the string cut to length bytes and fills the rest of the field with 0x00. Null
	 * clears the field.
	 */
	public static void setString(byte[] bytes, int offset, int length, String value) {
		byte[] src = (value != null) ? value.getBytes(StandardCharsets.UTF_8) : new byte[0];
		Arrays.fill(bytes, offset, offset + length, (byte) 0);
		System.arraycopy(src, 0, bytes, offset, Math.min(src.length, length));
	}

	private static ByteBuffer wrap(byte[] bytes) {
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}
}
