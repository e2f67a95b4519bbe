/*
 * Stand-in for Play services' com.google.android.gms.maps.model.Marker (maps is not served for the
 * JVM): a marker the stand-in GoogleMap keeps; its state is kept, nothing is drawn.
 */
package com.google.android.gms.maps.model;

/**
 * Keeps marker state only; unlike Play services, where markers come from GoogleMap.addMarker, this
 * one has a public constructor taking options.
 */
public final class Marker {

    private final LatLng position;
    private final String title;
    private final String snippet;
    private BitmapDescriptor icon;
    private boolean visible = true;
    private boolean infoWindowShown = false;

    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.icon = options.icon;
        this.title = options.title;
        this.snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
