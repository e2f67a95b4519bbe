/*
 * Wraps Google Play services and Maps calls for the event-marker map. It checks that the services
 * are available and shows their error dialog through a DialogFragment, at most once per tag. It
 * also builds LatLng values, marker icons and marker options, and moves a map's camera so a set of
 * markers fits with padding and a zoom cap.
 */
package com.epson.pulsenseview.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.utility.LogUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Google Maps 関連のヘルパークラス
 * ※依存：Google Play Service
 */
public class GoogleMapsHelper {

    /**
     * Upper zoom limit applied after fitting, so a single marker or a tight cluster is not shown
     * closer than this.
     */
    public static final float FIT_ZOOM_LEVEL_MAX = 15.0f;
    /**
     * Converted from 66 dp once, when the class loads.
     */
    public static final int FIT_BOUNDS_PADDING_SIZE = UnitConvertHelper.dp2Pix(66);


    /**
     * Carries a dialog that was already built, so the fragment manager owns showing it and
     * bringing it back.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        private Dialog mDialog = null;

        public ErrorDialogFragment() {
            super();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Returns the dialog given to setDialog instead of building one, so setDialog must run
            // before show.
            return mDialog;
        }

        public void setDialog(Dialog dialog) {
            this.mDialog = dialog;
        }
    }


    /**
     * Google Play Service が利用可能かどうかを返す。
     * @param context
     */
    public static final boolean isGooglePlayServiceAvailable(Context context) {
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // Only SUCCESS counts; every other result gives false.
        return (result == ConnectionResult.SUCCESS);
    }


    /**
     * Google Play Service が利用可能ない場合のエラーダイアログを表示。
     * @param context
     */
    public static final void checkGooglePlayServiceAvailable(Context context) {
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (result != ConnectionResult.SUCCESS) {
            // The context must be an Activity, and a FragmentActivity below; any other context
            // makes the casts throw.
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(
                    (Activity) context, result, 0);
            // getErrorDialog can return null, and then nothing is shown.
            if (dialog != null) {
                ErrorDialogFragment errorFragment = new ErrorDialogFragment();
                errorFragment.setDialog(dialog);
                // Show the error dialog in the DialogFragment.
                FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
                // The tag lookup is done under a lock on the context, so repeated calls do not add
                // a second dialog while one is registered.
                synchronized (context) {
                    Fragment prev = fm.findFragmentByTag("error_dialog_fragment");
                    if (prev == null) {
                        errorFragment.show(fm, "error_dialog_fragment");
                    }
                }
            }
        }
    }


    /**
     * 指定した場所の LatLong オブジェクトを生成する。
     * @param latitude 緯度
     * @param longitude 経度
     * @return LatLong オブジェクト
     */
    public static final LatLng makeLatLng(Double latitude, Double longitude) {
        LatLng result = null;
        // Returns null if either coordinate is missing.
        if ((latitude != null) && (longitude != null)) {
            result = new LatLng(latitude, longitude);
        }
        return result;
    }

    /**
     * イベントマーカーのマップアイコンの生成。
     * @param isError 異常値の場合 true
     * @param isSelected 選択時の場合 true
     * @return
     */
    public static final BitmapDescriptor createBitmapDescriptor(boolean isError, boolean isSelected) {
        // Abnormal markers take the blue icons and normal ones the red; selection picks the big
        // icon over the small one.
        if (isError) {
            if (isSelected) {
                //異常値の選択状態
                return BitmapDescriptorFactory.fromResource(R.drawable.i04_map_map_icon_event_blue_big_2x);
            } else {
                //異常値の非選択状態
                return BitmapDescriptorFactory.fromResource(R.drawable.i04_map_map_icon_event_blue_small_2x);
            }
        } else {
            if (isSelected) {
                //正常値の選択状態
                return BitmapDescriptorFactory.fromResource(R.drawable.i04_map_map_icon_event_red_big_2x);
            } else {
                //正常値の非選択状態
                return BitmapDescriptorFactory.fromResource(R.drawable.i04_map_map_icon_event_red_small_2x);
            }
        }
    }

    /**
     * マーカーのデフォルト定義を生成。
     * @param latLng ロケーション情報
     * @param isAbnormal 異常値の場合、true
     * @return MarkerOption
     */
    public static MarkerOptions createDefaultMarkerOptionsOfEventMarker(LatLng latLng, boolean isAbnormal) {
        // New markers always start with the unselected icon.
        BitmapDescriptor descriptor = GoogleMapsHelper.createBitmapDescriptor(isAbnormal, false);
        return new MarkerOptions().position(latLng).icon(descriptor).snippet("").title(" ");
    }

    /**
     * 指定したマーカーの Iterable の含まれる領域を
     * 持つ LatLngBound オブジェクトを生成する。
     * @param markerList マーカー
     * @return 領域
     */
    public static final LatLngBounds createLatLngBoundsFromMarkers(Iterable<Marker> markerList) {
        // Null when the iterable is null. An empty iterable reaches build, which throws
        // IllegalStateException.
        LatLngBounds result = null;
        if (markerList != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Marker marker : markerList) {
                builder.include(marker.getPosition());
            }
            result = builder.build();
        }
        return result;
    }

    /**
     * 指定したマーカーをすべてマップに収めるようにカメラを移動する。
     * 引数の map が null の場合は、何もせずに抜ける。
     * @param map Google Maps (のマーカーの見えている地図)
     * @param markers マーカー
     */
    public static final void fitBounds(GoogleMap map, Iterable<Marker> markers) {
        if (map != null) {
            LatLngBounds bounds = GoogleMapsHelper.createLatLngBoundsFromMarkers(markers);
            LogUtils.d("EventMarker Map Bounds include Markers." +
                    " NE(" + bounds.northeast.latitude + "," + bounds.northeast.longitude +
                    "), SW(" + bounds.southwest.latitude + "," + bounds.southwest.longitude + ")" +
                    ", max.zoom.level=" + map.getMaxZoomLevel() + ", min.zoom.level=" + map.getMinZoomLevel());
            try{
                // newLatLngBounds with padding throws IllegalStateException while the map has no
                // size yet; that is caught below.
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, GoogleMapsHelper.FIT_BOUNDS_PADDING_SIZE));
                float zoom = map.getCameraPosition().zoom;
                // Example: two markers a few metres apart may fit at zoom 19, which is then reset
                // to 15.
                if (zoom > GoogleMapsHelper.FIT_ZOOM_LEVEL_MAX) {
                    LogUtils.d("EventMarker Zoom Level " + zoom + " > " + GoogleMapsHelper.FIT_ZOOM_LEVEL_MAX);
                    map.moveCamera(CameraUpdateFactory.zoomTo(GoogleMapsHelper.FIT_ZOOM_LEVEL_MAX));
                }else{
                    LogUtils.d("EventMarker Zoom Level " + zoom + " <= " + GoogleMapsHelper.FIT_ZOOM_LEVEL_MAX);
                }
            }catch(IllegalStateException ex){
                // If the move fails, the camera stays where it was.
                ex.printStackTrace();
            }
        }
    }
}
