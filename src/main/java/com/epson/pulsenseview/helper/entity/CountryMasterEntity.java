/*
 * Holds a list of CountryEntity items, with a setter, a getter and a toString that prints the
 * list's contents. The list is null until it is set.
 */
package com.epson.pulsenseview.helper.entity;

import java.util.ArrayList;

public class CountryMasterEntity {
	private ArrayList<CountryEntity> countryList;

	public void setCountryList(ArrayList<CountryEntity> countryList) {
		this.countryList = countryList;
	}

	@Override
	public String toString() {
		return "CountryMasterEntity(countryList=" + getCountryList() + ")";
	}

	public ArrayList<CountryEntity> getCountryList() {
		return countryList;
	}
}
