package com.epson.pulsenseview.constant;

/**
 * Type of the action field of LoginHistoryServiceResponseEntity. Nothing sets that field yet, so
 * no action is named here.
 */
public enum LoginHistoryAction {
}
