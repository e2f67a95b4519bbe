/*
 * Base for the input apps. Its static fields hold one query window and one current action, shared
 * by every subclass and instance together.
 */
package com.epson.pulsenseview.application.input;

import android.app.Activity;

import com.epson.pulsenseview.application.BaseAppModel;
import com.epson.pulsenseview.constant.InputAction;
import com.epson.pulsenseview.controller.MainActivity;
import com.epson.pulsenseview.model.sqlite.Database;

public class BaseInputApp extends BaseAppModel {
    protected MainActivity mainActivity = null;
    /**
     * Static, so the action set most recently by any subclass wins.
     */
    protected static InputAction inputAction = null;

    protected Database workDatabase = null;
    /**
     * Paging defaults: up to 100 rows from offset 0, in ascending order.
     */
    protected static int limit = 100;
    protected static int offset = 0;
    protected static String order = "asc";
    protected static String from = null;
    protected static String to = null;

    public BaseInputApp(Activity activity) {
        super(activity);
    }

    public static void setInputAction(InputAction action) {
        inputAction = action;
    }
}
