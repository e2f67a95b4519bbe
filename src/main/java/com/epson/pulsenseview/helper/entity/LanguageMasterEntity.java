/*
 * Holds a list of LanguageEntity items, with a setter, a getter and a toString that prints the
 * list's contents. The list is null until it is set.
 */
package com.epson.pulsenseview.helper.entity;

import java.util.ArrayList;

public class LanguageMasterEntity {
	private ArrayList<LanguageEntity> languageList;

	public void setLanguageList(ArrayList<LanguageEntity> languageList) {
		this.languageList = languageList;
	}

	@Override
	public String toString() {
		return "LanguageMasterEntity(languageList=" + getLanguageList() + ")";
	}

	public ArrayList<LanguageEntity> getLanguageList() {
		return languageList;
	}
}
