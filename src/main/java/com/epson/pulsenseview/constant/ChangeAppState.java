package com.epson.pulsenseview.constant;

/**
 * Bundle key under which a recreated screen learns what changed ("change.language",
 * "change.user.account").
 */
public class ChangeAppState {
    public static final String KEY_CHANGE_APP_STATE = "change_app_state";
}
