/*
 * Stand-in for Play services' com.google.android.gms.location.LocationSettingsResponse: the answer
 * of a successful SettingsClient check.
 */
package com.google.android.gms.location;

public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
