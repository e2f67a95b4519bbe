/*
 * Contract for a map of event markers, so callers can drive the map without knowing the concrete
 * fragment. Marker indices throughout are positions in the list last given to setEventMarkers.
 */
package com.epson.pulsenseview.view.eventmarker;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.epson.pulsenseview.entity.sqlite.WorkEventMarkerWithPositionRecordsEntity;

import java.util.List;

/**
 * onMarkerClicked gets an event-list index, and selectMarker takes the same kind of index; a
 * negative one selects nothing in the shown implementation.
 */
public interface IEventMarkerMap {

    //=======================================================================
    // 地図ビュー

    /**
     *<p> インターフェース
     */
    public View getMapView();

    /**
     * Returns the fragment that shows the map; the shown implementation returns itself.
     */
    public Fragment getFragment();

    //=======================================================================
    // リスナー

    public interface OnMapMarkerListener
    {
        /**
         *<p> マーカーボタンを押した場合の通知。
         *@param index 押されたマーカーのインデックス
         */
        public void onMarkerClicked(int index);
    }

    /**
     *<p> マーカーリスナーの設定
     */
    public void setOnMapMarkerListener(final OnMapMarkerListener listener);

    //=======================================================================
    // 状態切替

    public void setupMapConfiguration();

    //=======================================================================
    // マーカクリア、追加、更新、選択

    /**
     *<p> 全マーカーのクリア
     */
    public void clearAllMapMarkers();

    /**
     * <p>全マーカーの有無の判定
     * @return マーカーが無い
     */
    public boolean isEmptyMarkers();

    /**
     * <p>全マーカーの数
     * @return 全マーカー数
     */
    public int getTotalMarkers();

    /**
     *<p> マーカー更新。
     *<p> リスナーの有無に関わらずEventMarkerに基づく位置にマーカーを創成します。
     *<p>
     *@param eventMarkers マーカーリスト
     */
    public void setEventMarkers(List<WorkEventMarkerWithPositionRecordsEntity> eventMarkers);

    /**
     *<p> 全マーカーが収まるように表示範囲を合わせる
     */
    public void fitBounds();

    /**
     *<p>指定マーカーを選択
     *@return 選択できたか
     */
    public boolean selectMarker(List<WorkEventMarkerWithPositionRecordsEntity> eventMarkerList, int selectedIndex);

    /**
     *<p>選択されているマーカーの位置
     */
    public EventMarkerLatLng selectedMarkerLatLng();

    //=======================================================================
    // その他

    /**
     * <p>地図の利用可否判定
     */
    public boolean checkAvailable();
}
