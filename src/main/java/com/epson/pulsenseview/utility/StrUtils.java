/*
 * Converts identifiers between snake_case, camelCase and PascalCase, removes a regex match from a
 * string, and trims blanks including no-break and ideographic spaces.
 */
package com.epson.pulsenseview.utility;

import com.epson.pulsenseview.exception.InvalidArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public final class StrUtils
{
	/**
	 * privateコンストラクタ
	 */
	private StrUtils() { }

	public static String snakeToPascal(String str)
	{
		return StringUtils.capitalize(snakeToCamel(str));
	}

	public static String snakeToCamel(String str)
	{
		if (StringUtils.isEmpty(str))
		{
			throw new InvalidArgumentException();
		}

		// One leading underscore is kept: "_heart_rate" gives "_heartRate"; split drops empty
		// tokens, so several leading underscores still leave only one.
		String pre = str.substring(0, 1);
		if (! pre.equals("_"))
		{
			pre = "";
		}

		String[] words = StringUtils.split(str, "_");
		// Every word is lower-cased first, so "HEART_RATE" becomes "heartRate".
		words[0] = words[0].toLowerCase(Locale.JAPANESE);
		for (int ii = 1; ii < words.length; ++ii)
		{
			words[ii] = StringUtils.capitalize(words[ii].toLowerCase(Locale.JAPANESE));
		}

		return pre + StringUtils.join(words);
	}

	public static String camelToSnake(String str)
	{
		// Capitalizing first lets the pattern match the first word too: "heartRate" becomes
		// "HeartRate", then "heart_rate".
		return pascalToSnake(StringUtils.capitalize(str));
	}

	public static String pascalToSnake(String str)
	{
		if (StringUtils.isEmpty(str))
		{
			throw new InvalidArgumentException();
		}

		// Each match is one upper-case letter plus the lower-case letters and digits after it;
		// consecutive capitals split apart ("HRData" gives "h_r_data") and unmatched characters
		// such as underscores are dropped.
		Pattern pattern = Pattern.compile("([A-Z][a-z0-9]*)");
		Matcher matcher = pattern.matcher(str);

		List<String> words = new ArrayList<>();
		while (matcher.find())
		{
			words.add(matcher.group().toLowerCase(Locale.JAPANESE));
		}

		return StringUtils.join(words, '_');
	}

	public static String slice(String str, String delimiter)
	{
		if (StringUtils.isEmpty(str) || StringUtils.isEmpty(delimiter))
		{
			throw new IllegalArgumentException();
		}

		// The delimiter is a regular expression and only its first match is removed; empty input
		// throws IllegalArgumentException here, not InvalidArgumentException.
		return Pattern.compile(delimiter).matcher(str).replaceFirst("");
	}

	/**
	 * 前後の余分な空白を削除
	 *
	 * @param   s   String
	 * @return  String
	 */
	public static String trimSpace(String s)
	{
		//  入力をチェック
		if ((s == null) || (s.length() == 0))
			return s;
		//  処理
		int len = s.length();
		int    st = 0;
		char[] val = s.toCharArray();

		// Treated as blank: every char up to ' ' (control characters and space), U+00A0 and
		// U+3000.
		while (
			(st < len) && (
				(val[st] <= ' ') ||
				(val[st] == '\u00A0') ||
				(val[st] == '\u3000')
			)
			)
		{
			st++;
		}

		// The st < len guard stops an all-blank string at st == len, so it trims to "".
		while (
			(st < len) && (
				(val[len - 1] <= ' ') ||
				(val[len - 1] == '\u00A0') ||
				(val[len - 1] == '\u3000')
			)
			)
		{
			len--;
		}

		// The same instance is returned when nothing was trimmed.
		return ((st > 0) || (len < s.length())) ? s.substring(st, len) : s;
	}//trimSpace
}
