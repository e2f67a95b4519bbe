/*
 * Stand-in for Play services' com.google.android.gms.maps.OnMapReadyCallback (maps is not served
 * for the JVM).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
