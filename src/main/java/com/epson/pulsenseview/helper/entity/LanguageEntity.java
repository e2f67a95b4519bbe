package com.epson.pulsenseview.helper.entity;

import java.util.ArrayList;

/**
 * One entry of the language master: its code and its names, one per language of the master.
 */
public class LanguageEntity {
	private String code;
	private ArrayList<String> displayList;

	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public void setDisplayList(ArrayList<String> displayList) {
		this.displayList = displayList;
	}

	public ArrayList<String> getDisplayList() {
		return displayList;
	}

	@Override
	public String toString() {
		return "LanguageEntity(code=" + getCode() + ", displayList=" + getDisplayList() + ")";
	}
}
