/*
 * A single callback for when a list view animation has finished.
 */
package com.epson.pulsenseview.view.input;

public interface IListViewAnimationEndListener {
    public void onListViewAnimationEnd();
}
