/*
 * Reports whether the name of the currently paired BLE device starts with one of the listed
 * prefixes. It returns false when there is no BLE service or nothing is paired.
 */
package com.epson.pulsenseview.helper;

import com.epson.pulsenseview.ble.controller.BleBinder;
import com.epson.pulsenseview.global.Global;

public class WorkOutCheckHelper {

    /**
     * Read once when the class is initialised, so Global must already hold the binder the first
     * time this class is used.
     */
    private static BleBinder bleBinder = Global.getBle();
    private static final String[] DEVICE_MODEL_NUMBERS = {"PS-600"};

    public static boolean workOutCheck() {
        String deviceModelNumber = null;
        if ((bleBinder.getBleService() != null) && (bleBinder.isPairing())) {
            deviceModelNumber = bleBinder.getBleService().getPairingDeviceName();
        }

        if (deviceModelNumber != null) {
            for (String name : DEVICE_MODEL_NUMBERS) {
                if (deviceModelNumber.startsWith(name)) {
                    return true;
                }
            }
        }
        return false;
    }
}
