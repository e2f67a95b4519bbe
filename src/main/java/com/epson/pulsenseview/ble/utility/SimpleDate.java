package com.epson.pulsenseview.ble.utility;

import com.epson.pulsenseview.exception.InvalidArgumentException;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;
import lombok.Setter;

/**
 * A calendar date as the device keeps it: full year, month 1-12, day 1-31. Its string form is
 * yyyy-MM-dd, the app's date format.
 */
@Getter
@Setter
public class SimpleDate {

	private static final Pattern FORMAT = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})");

	private int year;
	private int month;
	private int day;

	public SimpleDate() {
	}

	public SimpleDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	/**
	 * Parses yyyy-MM-dd; text after the date, such as a time, is ignored.
	 *
	 * @throws InvalidArgumentException for null or text that does not start with a date
	 */
	public SimpleDate(String date) {
		Matcher matcher = FORMAT.matcher(date != null ? date : "");
		if (!matcher.lookingAt()) {
			throw new InvalidArgumentException("invalid date: " + date);
		}
		this.year = Integer.parseInt(matcher.group(1));
		this.month = Integer.parseInt(matcher.group(2));
		this.day = Integer.parseInt(matcher.group(3));
	}

	/**
	 * The date of the instant in the default time zone.
	 */
	public SimpleDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		this.year = calendar.get(Calendar.YEAR);
		this.month = calendar.get(Calendar.MONTH) + 1;
		this.day = calendar.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	public String toString() {
		return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
	}
}
