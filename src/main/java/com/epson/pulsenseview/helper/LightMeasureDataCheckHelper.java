/*
 * Decides whether light measurement data is used. It is always used for a connected device named
 * "PS-600"; for other devices, only when the stored firmware version string is at least "01.30".
 */
package com.epson.pulsenseview.helper;

import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.utility.PreferencesUtils;

public class LightMeasureDataCheckHelper {

    private static final String USE_LIGHT_DATA_FW_VERSION = "01.30";

    public static boolean useLightMeasurementData(){
        boolean isPS600 = "PS-600".equals(Global.getBle().getConnectingDeviceName());
        boolean useLightMeasurementData = isPS600;

        if( !isPS600) {
            String fwVersionOfDevice = PreferencesUtils.getString(PreferencesKey.DEVICE_FIRMWARE_VERSION);
            if (fwVersionOfDevice != null) {
                // Plain string comparison: "01.30" and "01.45" pass, "01.29" does not, and a
                // missing version leaves the result false.
                if (USE_LIGHT_DATA_FW_VERSION.compareTo(fwVersionOfDevice) <= 0) {
                    useLightMeasurementData = true;
                }
            }
        }
        return useLightMeasurementData;
    }
}
