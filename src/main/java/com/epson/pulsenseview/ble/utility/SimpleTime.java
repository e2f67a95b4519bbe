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
 * A time of day or a duration as the device keeps it: hour, minute and second. Its string form is
 * HH:mm:ss, the app's time format.
 */
@Getter
@Setter
public class SimpleTime {

	private static final Pattern FORMAT = Pattern.compile("(\\d{1,2}):(\\d{1,2}):(\\d{1,2})");

	private int hour;
	private int minute;
	private int second;

	public SimpleTime() {
	}

	public SimpleTime(int hour, int minute, int second) {
		this.hour = hour;
		this.minute = minute;
		this.second = second;
	}

	/**
	 * Parses HH:mm:ss.
	 *
	 * @throws InvalidArgumentException for null or text that does not start with a time
	 */
	public SimpleTime(String time) {
		Matcher matcher = FORMAT.matcher(time != null ? time : "");
		if (!matcher.lookingAt()) {
			throw new InvalidArgumentException("invalid time: " + time);
		}
		this.hour = Integer.parseInt(matcher.group(1));
		this.minute = Integer.parseInt(matcher.group(2));
		this.second = Integer.parseInt(matcher.group(3));
	}

	/**
	 * The clock time of the instant in the default time zone.
	 */
	public SimpleTime(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		this.hour = calendar.get(Calendar.HOUR_OF_DAY);
		this.minute = calendar.get(Calendar.MINUTE);
		this.second = calendar.get(Calendar.SECOND);
	}

	/**
	 * The time in seconds, e.g. 01:30:15 gives 5415.
	 */
	public long getSecondTime() {
		return hour * 3600L + minute * 60L + second;
	}

	@Override
	public String toString() {
		return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
	}
}
