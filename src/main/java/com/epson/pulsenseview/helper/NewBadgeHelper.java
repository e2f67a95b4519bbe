/*
 * Shows or hides the "new" badges: the settings back button switches drawables when a firmware
 * update is pending or the latest information is unread, and the information badge tracks the
 * unread state alone.
 */
package com.epson.pulsenseview.helper;

import android.view.View;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.application.HttpModified;
import com.epson.pulsenseview.application.firmwareupdate.FirmwareUpdateApp;
import com.epson.pulsenseview.utility.LogUtils;

public class NewBadgeHelper {
    public static boolean getNewBadgeState() {
        // badge when there is a firmware update.
        if (FirmwareUpdateApp.isVisibleNewIcon()) return true;
        // badge when the latest information has not been browsed.
        if (!HttpModified.getLastUpdateInfomationBrowsed()) return true;
        return false;
    }

    public static boolean getNewBadgeStateWristBand() {
        // badge when there is a firmware update.
        if (FirmwareUpdateApp.isVisibleNewIcon()) return true;
        return false;
    }

    public static boolean getNewBadgeStateInfomation() {
        LogUtils.d("getNewBadgeStateInfomation:check new info.");
        if (!HttpModified.getLastUpdateInfomationBrowsed()) return true;
        return false;
    }

    /**
     * Returns without touching any view when aq is null; otherwise getNewBadgeState and
     * getNewBadgeStateInfomation each read the browsed flag separately.
     */
    public static void redrawNewBadge(AQuery aq) {
        if (null == aq) return;
        if (getNewBadgeState()) {
            aq.id(R.id.back_button).background(R.drawable.nav_setting_button_new);
        } else {
            aq.id(R.id.back_button).background(R.drawable.nav_setting_button);
        }

        // information update badge.
        if (getNewBadgeStateInfomation()) {
            aq.id(R.id.image_infomation_new).visibility(View.VISIBLE);
        }
        else {
            // INVISIBLE rather than GONE, so the badge keeps its layout space when hidden.
            aq.id(R.id.image_infomation_new).visibility(View.INVISIBLE);
        }
    }
}
