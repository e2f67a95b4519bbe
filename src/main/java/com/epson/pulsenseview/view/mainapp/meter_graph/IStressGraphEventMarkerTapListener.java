/*
 * Callback receiving the type and id strings of a tapped stress-graph event marker.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph;

public interface IStressGraphEventMarkerTapListener {
    public void onGraphTapEventMarker(String markerType, String markerId);
}
