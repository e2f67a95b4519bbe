package com.epson.pulsenseview.view.eventmarker;

/**
 * Position of an event marker on the map. Both values stay 0 until set.
 */
public class EventMarkerLatLng {
    double latitude;
    double longitude;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
