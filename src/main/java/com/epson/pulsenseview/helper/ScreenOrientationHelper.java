/*
 * Reads the orientation from the context's current resource configuration at each call and holds
 * no state.
 */
package com.epson.pulsenseview.helper;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Tells the current screen orientation from the context's configuration.
 */
public class ScreenOrientationHelper {

    /**
     * Neither method returns true for an undefined or square orientation, so a false from
     * isLandscape does not mean portrait.
     */
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
