/*
 * Callback interface that receives the selected calendar date as a string.
 */
package com.epson.pulsenseview.view.meter;

public interface ICalendarSelectionListener
{
	public void onCalendarSelect(String date);
}
