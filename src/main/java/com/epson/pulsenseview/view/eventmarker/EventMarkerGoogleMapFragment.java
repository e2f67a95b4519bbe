/*
 * Shows event markers on a Google map and lets the caller select them by their position in an
 * event list. Nothing works until onViewCreated has requested the map and onMapReady has stored it
 * and applied the UI settings; before that every map operation logs and returns. setEventMarkers
 * rebuilds all markers and records in mMarkerMap each marker's index in the list it was given.
 * Clicks report that index to the listener, and selectMarker and setMapMarkerTop match against it.
 * The selected marker is kept for selectedMarkerLatLng until clearAllMapMarkers resets it.
 */
package com.epson.pulsenseview.view.eventmarker;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.epson.pulsenseview.entity.sqlite.WorkEventMarkerWithPositionRecordsEntity;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.GoogleMapsHelper;
import com.epson.pulsenseview.utility.LogUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventMarkerGoogleMapFragment extends SupportMapFragment implements IEventMarkerMap
        , GoogleMap.InfoWindowAdapter
        , GoogleApiClient.ConnectionCallbacks
        , GoogleApiClient.OnConnectionFailedListener
        , OnMapReadyCallback
{
    /**
     * Fixed switches read by setupMapConfiguration: with both false, the zoom buttons and the
     * my-location layer stay off.
     */
    public static final boolean ENABLE_ZOOM_IN_OUT_CONTROLE = false;
    public static final boolean ENABLE_MY_LOCATION = false;
    private static final boolean IS_MOVE_POSITION_ON_MARKER_CLICKED = false;

    /**
     *<p>マーカーのリストとマーカーインデックスマップ
     */
    private Map<Marker, Integer> mMarkerMap = new HashMap<Marker, Integer>();

    /**
     * Marker found by the last successful selectMarker; only clearAllMapMarkers sets it back to
     * null.
     */
    private Marker mSelectedMarker = null;

    /**
     * Set in onMapReady and null until then, which is the condition the map methods check first.
     */
    private GoogleMap googleMap = null;

    /**
     *<p> インスタンス化
     * <p>
     */
    public static final EventMarkerGoogleMapFragment newInstance() {
        return new EventMarkerGoogleMapFragment();
    }

    @Override
    public View getMapView() {
        return getView();
    }

    @Override
    public Fragment getFragment() { return this; }

    @Override
    public View getInfoContents(Marker marker) {
        // Not used by the map, because getInfoWindow below always returns a view.
        return null;
    }

    @Override
    public View getInfoWindow(final Marker marker) {
        // Returns an empty invisible view as the whole info window, so showInfoWindow calls open
        // no visible bubble.
        View v = new View(Global.getContext());
        v.setVisibility(View.INVISIBLE);
        return v;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnected(Bundle connectionHint) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The map arrives later in onMapReady, so markers cannot be placed before that callback.
        getMapAsync(this);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Stored before configuring, because setupMapConfiguration reads it through getGoogleMap
        // and returns early on null.
        this.googleMap = googleMap;
        // マップ設定
        setupMapConfiguration();
    }


    /**
     * <p>マップ上のマーカーを設定し、選択状態のものを最上位に表示させます
     * @param eventMarkerList EventMarkerリスト
     * @param selectedIndex 選択index。指定無効時はマイナス値
     */
    protected void setMapMarkerTop(List<WorkEventMarkerWithPositionRecordsEntity> eventMarkerList, int selectedIndex)
    {
        // Restyles every marker from the relax status of the event at its stored index and from
        // whether that index equals selectedIndex; a negative selectedIndex leaves all markers
        // unselected.
        if (getGoogleMap() == null) {
            LogUtils.i("GoogleMap is null");
            return;
        }

        final int nTotalMarkers = this.mMarkerMap.size();
        final int nTotalEvents = eventMarkerList.size();

        // The list must be at least as long as the marker count; with 5 markers and 3 events
        // nothing is restyled.
        if (nTotalMarkers > nTotalEvents) {
            LogUtils.e("total markers(" + nTotalMarkers + ") > total events(" + nTotalEvents + ") is bug?");
            return;
        }

        Marker selectedMarker = null;

        Set<Marker> markerSet = this.mMarkerMap.keySet();
        for (Marker marker : markerSet) {
            int i = this.mMarkerMap.get(marker).intValue();
            boolean selected = (selectedIndex >= 0 && i == selectedIndex);
            // An index can still exceed the list because only events with a position get markers:
            // markers for events 0 and 4 pass the count check against a 3-event list, but index 4
            // lands here.
            if (i < nTotalEvents) {
                WorkEventMarkerWithPositionRecordsEntity e = eventMarkerList.get(i);
                BitmapDescriptor descriptor = GoogleMapsHelper.createBitmapDescriptor(EventMarkerHelper.isStatusRelax(e), selected);
                marker.setIcon(descriptor);
                if (selected) {
                    selectedMarker = marker;
                }
            } else {
                LogUtils.e("IndexOutOfBounds. i(=" + i + ") < nTotalEvents(=" + nTotalEvents + ")");
            }
        }

        // 選択状態マーカーがあれば表示
        if (selectedMarker != null) {
            selectedMarker.setVisible(true);
            selectedMarker.showInfoWindow();
        }
    }

    /**
     * Passes the clicked marker's list index to the listener and ignores markers not in
     * mMarkerMap. It always returns false, so the map also runs its default click handling, which
     * centres the marker and opens its info window.
     */
    private GoogleMap.OnMarkerClickListener mOnMarkerClickListener = new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(final Marker marker) {
            boolean ret = false;
            if (null != mOnMapMarkerListener) {
                // リスナーに通知
                // リスナーにマーカーのindexを渡す
                if (mMarkerMap.containsKey(marker) == true) {
                    final int nIndex = mMarkerMap.get(marker).intValue();
                    LogUtils.w("MarkerClicked. index(" + nIndex + ")");
                    mOnMapMarkerListener.onMarkerClicked(nIndex);
                }

                ret = false;
            }
            else {
                LogUtils.w("MarkerClicked. Nothing to do. OnMapMarkerListener is null");
            }
            return ret;
        }
    };

    @Override
    public void setOnMapMarkerListener(final OnMapMarkerListener listener)
    {
        // Replaces any earlier listener; with null, clicks are only logged.
        mOnMapMarkerListener = listener;
    }

    //=======================================================================
    // 状態切替

    /**
     * <p>マップ設定
     */
    @Override
    public void setupMapConfiguration() {

        // Normally called from onMapReady; the null check covers calls made through the interface
        // before that.
        GoogleMap map = getGoogleMap();
        if (map == null) {
            LogUtils.i("GoogleMap is null");
            return;
        }

        UiSettings uiSettings = map.getUiSettings();

        if (uiSettings != null) {
            boolean isZoomControlsEnabled = ENABLE_ZOOM_IN_OUT_CONTROLE;
            map.getUiSettings().setZoomControlsEnabled(isZoomControlsEnabled);  // ZoomIn/ZoomOut ボタン表示／非表示変更

            map.getUiSettings().setCompassEnabled(true); // コンパスのみenable

            uiSettings.setMyLocationButtonEnabled(false); // 現在地ボタン無効化
        } else {
            LogUtils.d("GoogleMap UiSettings is null.");
        }

        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        Context context = Global.getContext();
        // The Maps API needs a location permission for setMyLocationEnabled, so it is called only
        // when both are granted; with the flag false it turns the layer off.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
         && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(ENABLE_MY_LOCATION);          // ボタン非表示なので無効化
        }

        // マーカ―選択リスナーに
        map.setOnMarkerClickListener(mOnMarkerClickListener);

        map.setInfoWindowAdapter(this);
    }


    //=======================================================================
    // マーカクリア、追加、更新、選択

    /**
     * <p>マーカーのクリア有無
     * @return マーカーが無い
     */
    @Override
    public boolean isEmptyMarkers()
    {
        return this.mMarkerMap.isEmpty();
    }

    @Override
    public int getTotalMarkers()
    {
        // Counts only events that had a position, so it can be smaller than the last list passed
        // to setEventMarkers.
        return this.mMarkerMap.size();
    }

    /**
     * <p>GoogleMap上のマーカーを全てクリア
     * @see com.google.android.gms.maps.GoogleMap#clear()
     */
    @Override
    public void clearAllMapMarkers()
    {
        GoogleMap map = getGoogleMap();
        if (map == null) {
            LogUtils.i("GoogleMap is null");
            return;
        }
        // Removes every marker and overlay from the map. It then drops the index map and the
        // selection, so no removed Marker stays referenced.
        map.clear();
        this.mMarkerMap.clear();
        this.mSelectedMarker = null;
    }

    /**
     *<p> マーカ更新。
     *<p> リスナーの有無に関わらずEventMarkerに基づく位置にマーカーを創成します
     *<p>
     *@param eventMarkers マーカーリスト
     */
    @Override
    public void setEventMarkers(final List<WorkEventMarkerWithPositionRecordsEntity> eventMarkers)
    {
        GoogleMap map = getGoogleMap();
        if (map == null) {
            LogUtils.i("GoogleMap is null");
            return;
        }

        // A null list keeps the current markers; an empty list clears them and adds none.
        if (eventMarkers == null) {
            LogUtils.i("EventMarkerList is null");
            return;
        }

        // add event markers to map.
        clearAllMapMarkers();

        // Each marker keeps its event's index in this list, not a running count, so events for
        // which makeLatLng gives null leave gaps: with no position at index 1, the markers map to
        // 0 and 2.
        final int nTotalEvents = eventMarkers.size();
        for (int i = 0; i < nTotalEvents; i++) {
            WorkEventMarkerWithPositionRecordsEntity eventMarker = eventMarkers.get(i);
            LatLng latLng = GoogleMapsHelper.makeLatLng(eventMarker.getLatitude(), eventMarker.getLongitude());
            if (latLng != null) {
                boolean relax = EventMarkerHelper.isStatusRelax(eventMarker);
                MarkerOptions markerOpt = GoogleMapsHelper.createDefaultMarkerOptionsOfEventMarker(latLng, relax);
                Marker marker = map.addMarker(markerOpt);
                this.mMarkerMap.put(marker, i);
            }
        }
        LogUtils.d("EventMarker Total Map Markers=" + this.mMarkerMap.size());
    }


    @Override
    public void fitBounds() {
        GoogleMap map = getGoogleMap();
        if (map == null) {
            LogUtils.i("GoogleMap is null");
            return;
        }
        // Bounds are computed by the helper from all current markers, so an empty map is skipped.
        if (!isEmptyMarkers()) {
            GoogleMapsHelper.fitBounds(map, this.mMarkerMap.keySet());
        }
        else {
            LogUtils.i("Marker is empty. Nothing to fit bounds.");
        }
    }

    @Override
    public boolean selectMarker(List<WorkEventMarkerWithPositionRecordsEntity> eventMarkerList, int selectedIndex)
    {
        boolean ret = false;
        // Opens the info window of the marker whose stored index equals selectedIndex, closes all
        // others, then restyles the icons. Returns true only if such a marker exists; a negative
        // index, or one whose event had no position, returns false and styles every marker as
        // unselected.
        if (getGoogleMap() == null) {
            LogUtils.i("GoogleMap is null");
        }
        else if (eventMarkerList == null) {
            LogUtils.i("No selected marker. EventMarkerList is null");
        }
        else if (eventMarkerList.isEmpty() == true) {
            LogUtils.i("No selected marker. EventMarkerList is empty");
        }
        else {
            Marker selectedMarker = null;
            Set<Marker> markerSet = this.mMarkerMap.keySet();

            for (Marker marker : markerSet) {
                int i = this.mMarkerMap.get(marker).intValue();
                if (i == selectedIndex) {
                    selectedMarker = marker;
                    marker.showInfoWindow();
                }
                else {
                    marker.hideInfoWindow();
                }
            }

            if (selectedMarker != null) {
                this.mSelectedMarker = selectedMarker;
                ret = true;
                setMapMarkerTop(eventMarkerList, selectedIndex);
            }
            else {
                LogUtils.w("No selected marker. Selected index(" + selectedIndex + ") is not found. ");
                setMapMarkerTop(eventMarkerList, -1); //選択はnullなので
            }
        }
        return ret;
    }

    /**
     * <p>選択されているマーカーの位置
     */
    @Override
    public EventMarkerLatLng selectedMarkerLatLng() {

        // With no selection, the returned object is new and its coordinates are left unset.
        EventMarkerLatLng ret = new EventMarkerLatLng();
        if ( mSelectedMarker != null ) {
            ret.setLatitude(mSelectedMarker.getPosition().latitude);
            ret.setLongitude(mSelectedMarker.getPosition().longitude);
        }
        return ret;
    }

    //=======================================================================
    // arguments

    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    /**
     * <p>リスナー
     */
    private OnMapMarkerListener mOnMapMarkerListener = null;

    /**
     *<p>地図の利用可否判定
     */
    @Override
    public boolean checkAvailable() {
        boolean ret = false;

        // Without an attached activity the map counts as unavailable. When Play services are
        // missing, the helper's check routine is also called, but the result is still false.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            boolean isInstalledGooglePlay = GoogleMapsHelper.isGooglePlayServiceAvailable(activity);
            if (isInstalledGooglePlay == false) {
                GoogleMapsHelper.checkGooglePlayServiceAvailable(activity);
            }
            ret = isInstalledGooglePlay;
        }
        return ret;
    }
}
