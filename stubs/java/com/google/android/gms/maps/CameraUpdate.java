/*
 * Stand-in for Play services' com.google.android.gms.maps.CameraUpdate (maps is not served for the
 * JVM): a camera move for GoogleMap.moveCamera, made by CameraUpdateFactory.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    /** Set for a move that fits bounds, with its padding in pixels. */
    final LatLngBounds bounds;
    final int padding;
    /** Set for a move that only changes the zoom. */
    final Float zoom;

    CameraUpdate(LatLngBounds bounds, int padding, Float zoom) {
        this.bounds = bounds;
        this.padding = padding;
        this.zoom = zoom;
    }
}
