/*
 * Plain holder for one country master entry. It is filled through setters and read through
 * getters, and toString prints all three fields in the Lombok style.
 */
package com.epson.pulsenseview.helper.entity;

import java.util.ArrayList;

/**
 * One entry of the country master: its code, its names and its unit setting.
 */
public class CountryEntity {
	private String code;
	private ArrayList<String> displayList;
	/**
	 * Boxed, so it stays null until setUnit is called.
	 */
	private Integer unit;

	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later changes the caller makes to that
	 * list show through here.
	 */
	public void setDisplayList(ArrayList<String> displayList) {
		this.displayList = displayList;
	}

	public ArrayList<String> getDisplayList() {
		return displayList;
	}

	public void setUnit(Integer unit) {
		this.unit = unit;
	}

	public Integer getUnit() {
		return unit;
	}

	@Override
	public String toString() {
		return "CountryEntity(code=" + getCode() + ", displayList=" + getDisplayList() + ", unit=" + getUnit() + ")";
	}
}
