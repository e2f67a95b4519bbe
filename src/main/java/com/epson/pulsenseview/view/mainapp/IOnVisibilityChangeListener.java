/*
 * Callback that receives a view's new visibility value when it changes.
 */
package com.epson.pulsenseview.view.mainapp;

public interface IOnVisibilityChangeListener {
	void onVisibilityChange(int visibility);
}
