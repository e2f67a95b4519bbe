/*
 * Plain holder for one time zone master entry. Each field starts null and is set one at a time,
 * and toString prints the code, the names and the zone.
 */
package com.epson.pulsenseview.helper.entity;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * One entry of the time zone master: its code, its names and the zone itself.
 */
public class TimeZoneEntity {
	private String code;
	private ArrayList<String> displayList;
	private TimeZone timeZone;

	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later changes the caller makes to that
	 * list show through.
	 */
	public void setDisplayList(ArrayList<String> displayList) {
		this.displayList = displayList;
	}

	public ArrayList<String> getDisplayList() {
		return displayList;
	}

	/**
	 * Keeps the given TimeZone reference, and TimeZone is mutable, so changes made to that object
	 * elsewhere show here too.
	 */
	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	@Override
	public String toString() {
		return "TimeZoneEntity(code=" + getCode() + ", displayList=" + getDisplayList() + ", timeZone=" + getTimeZone() + ")";
	}
}
