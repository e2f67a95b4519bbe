package com.epson.pulsenseview.constant;

/**
 * The button sets of CommonDialog.
 */
public enum CommonDialogType {
    OK,
    OK_DETAIL,
    CANCEL_OK,
    SKIP_RETRY,
    LATER_NOW
}
