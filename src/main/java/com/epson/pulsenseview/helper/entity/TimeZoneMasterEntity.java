/*
 * Holds a list of TimeZoneEntity items, with a setter, a getter and a toString that prints the
 * list's contents. The list is null until it is set.
 */
package com.epson.pulsenseview.helper.entity;

import java.util.ArrayList;

public class TimeZoneMasterEntity {
	private ArrayList<TimeZoneEntity> timeZoneList;

	public void setTimeZoneList(ArrayList<TimeZoneEntity> timeZoneList) {
		this.timeZoneList = timeZoneList;
	}

	@Override
	public String toString() {
		return "TimeZoneMasterEntity(timeZoneList=" + getTimeZoneList() + ")";
	}

	public ArrayList<TimeZoneEntity> getTimeZoneList() {
		return timeZoneList;
	}
}
