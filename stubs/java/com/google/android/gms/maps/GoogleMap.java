/*
 * Stand-in for Play services' com.google.android.gms.maps.GoogleMap (maps is not served for the
 * JVM: rendering needs the device's Play services app). It keeps markers, camera and settings and
 * draws nothing; a camera fitted to bounds is worked out on the Web Mercator world of 256 dp
 * tiles, from the size of the map's view.
 */
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;

    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final SupportMapFragment fragment;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled = false;
    private OnMarkerClickListener onMarkerClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * Fitting bounds needs the map's size, so it throws IllegalStateException before the map's view
     * is laid out.
     */
    public void moveCamera(CameraUpdate update) {
        if (update.bounds == null) {
            cameraPosition = new CameraPosition(cameraPosition.target, clampZoom(update.zoom));
            return;
        }
        View view = fragment.getView();
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            throw new IllegalStateException("Map size can't be 0: the map view has not been laid out yet.");
        }
        double south = mercatorY(update.bounds.southwest.latitude);
        double north = mercatorY(update.bounds.northeast.latitude);
        double west = update.bounds.southwest.longitude;
        double east = update.bounds.northeast.longitude;
        // Share of the whole world (one 256 dp tile at zoom 0) that the bounds take in each direction.
        double widthShare = (east - west) / 360.0;
        double heightShare = (north - south) / (2 * Math.PI);
        float tile = 256 * view.getResources().getDisplayMetrics().density;
        double zoomX = log2((view.getWidth() - 2 * update.padding) / tile / widthShare);
        double zoomY = log2((view.getHeight() - 2 * update.padding) / tile / heightShare);
        LatLng center = new LatLng(latitudeOf((south + north) / 2), (west + east) / 2);
        cameraPosition = new CameraPosition(center, clampZoom((float) Math.min(zoomX, zoomY)));
    }

    /**
     * Hands a picture of the map's view (which shows no map here) to the callback on the main thread.
     */
    public void snapshot(final SnapshotReadyCallback callback) {
        View view = fragment.getView();
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view == null ? 0 : view.getWidth()),
                Math.max(1, view == null ? 0 : view.getHeight()), Bitmap.Config.ARGB_8888);
        if (view != null) {
            view.draw(new Canvas(bitmap));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    private float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static double mercatorY(double latitude) {
        double rad = Math.toRadians(latitude);
        return Math.log(Math.tan(Math.PI / 4 + rad / 2));
    }

    private static double latitudeOf(double mercatorY) {
        return Math.toDegrees(2 * Math.atan(Math.exp(mercatorY)) - Math.PI / 2);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
