/*
 * Stand-in for Play services' com.google.android.gms.location.LocationSettingsStatusCodes (the
 * code the app reads; the common codes are the real CommonStatusCodes).
 */
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes {

    /** The settings cannot be changed to satisfy the request. */
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
