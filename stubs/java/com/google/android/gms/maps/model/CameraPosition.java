/*
 * Stand-in for Play services' com.google.android.gms.maps.model.CameraPosition (maps is not served
 * for the JVM): where the stand-in map's camera looks, and its zoom.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
