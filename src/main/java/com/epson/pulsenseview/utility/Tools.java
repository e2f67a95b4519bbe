/*
 * Scrambles strings by XOR with a repeating key followed by Base64, and reverses the process.
 */
package com.epson.pulsenseview.utility;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Tools
{
	/**
	 * 暗号化された文字列を復号化する
	 * @param src
	 * @param key
	 * @return
	 */
	public static String xorDecryption(String src, String key)
	{
		String dst = null;

		// Key byte ii % key length is used, so with a 3-byte key data byte 4 takes key byte 1; an
		// empty key makes the modulo throw ArithmeticException. Key bytes come from the platform
		// default charset.
		byte[] srcByte = android.util.Base64.decode(src.getBytes(), Base64.DEFAULT);
		byte[] keyByte = key.getBytes();

		for (int ii = 0; ii < srcByte.length; ii++)
			srcByte[ii] ^= keyByte[ii % keyByte.length];

		try
		{
			dst = new String(srcByte, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		return dst;
	}
	/**
	 * 文字列を暗号化する
	 * @param src
	 * @param key
	 * @return
	 */
	public static String xorEecryption(String src, String key)
	{
		byte[] in = src.getBytes();
		// A separate copy of the source bytes that xor overwrites; having the same length lets xor
		// index both arrays alike.
		byte[] output = src.getBytes();
		byte[] s = key.getBytes();

		xor(in, output, s);

		LogUtils.d(in[0] + ":" + output[0]);
		// NO_WRAP output is a single line, which the DEFAULT decoder in xorDecryption still
		// accepts.
		return Base64.encodeToString(output, Base64.NO_WRAP);
	}
	/**
	 * 排他的論理和を求める
	 *
	 * @param src
	 * @param dst
	 * @param key
	 */
	private static void xor(byte[] src, byte[] dst, byte[] key)
	{
		for (int ii = 0; ii < src.length; ii++)
			dst[ii] = (byte)(src[ii] ^ key[ii % key.length]);
	}
}
