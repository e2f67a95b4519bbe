/*
 * Stand-in for Play services' com.google.android.gms.maps.model.BitmapDescriptor (maps is not
 * served for the JVM): names the image of a marker; the stand-in map draws nothing.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
