/*
 * Holds the single line of text that UnitSelectAdapter shows for one row.
 */
package com.epson.pulsenseview.view.dialog;

public class UnitSelectData {
    public String text;
    public UnitSelectData(String text ) {
        this.text = text;
    }
}
