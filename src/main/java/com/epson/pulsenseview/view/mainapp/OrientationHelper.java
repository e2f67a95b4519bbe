/*
 * Chooses the main screen's orientation from the state in MainFragmentContext. The first overload
 * only computes the ActivityInfo constant, and the second computes it and passes it to
 * Activity.setRequestedOrientation.
 */
package com.epson.pulsenseview.view.mainapp;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import com.epson.pulsenseview.view.mainapp.meter_graph.LayoutType;

public class OrientationHelper {
    public static int decideRequestedOrientation(MainFragmentContext context) {
        // An open target-reached overlay forces portrait before any other state is checked.
        if (context.isOpenTargetReach()) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        boolean isTypeDecided = true;
        if (TextUtils.equals(LayoutType.METER, context.getCurrantMeterOrGraphType())) {
            isTypeDecided = false;
        }

        if(context.isClose()) {
            isTypeDecided = false;
        }

        if(!context.isCloseEventMarker()) {
            isTypeDecided = false;
        }

        // Rotation is left free (UNSPECIFIED) only when the type is not METER, isClose() is false
        // and isCloseEventMarker() is true; if any of these fails, portrait is locked.
        return isTypeDecided ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public static void decideRequestedOrientation(MainFragmentContext context, Activity activity) {
        int orientation = decideRequestedOrientation(context);
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
