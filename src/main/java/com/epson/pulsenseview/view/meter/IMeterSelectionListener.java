/*
 * Callback interface that receives the name of a newly selected meter.
 */
package com.epson.pulsenseview.view.meter;

public interface IMeterSelectionListener {
	public void onMeterSelectChange(String name);	
}
