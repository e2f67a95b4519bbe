/*
 * Converts event-marker lists into one WebEventMarkerRecordsEntity for web upload, from either
 * saved database records or device models. Both methods return null for a null list. Otherwise
 * they fill items in the same order as the input and set total to the list size as a decimal
 * string, e.g. "3", or "0" for an empty list.
 */
package com.epson.pulsenseview.helper;

import com.epson.pulsenseview.ble.constant.EventType;
import com.epson.pulsenseview.ble.model.EventMarkerModel;
import com.epson.pulsenseview.entity.sqlite.SaveEventMarkerRecordEntity;
import com.epson.pulsenseview.entity.web.WebEventMarkerRecordEntity;
import com.epson.pulsenseview.entity.web.WebEventMarkerRecordsEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * EventMarkerDataトランスポートのためのヘルパ。<br>
 *
 */
public class EventMarkerDataParseHelper {
    /**
     * イベントマーカー取得データをWeb送信用のWebEntityに転換する。<br>
     *
     * @param eventMarkerList
     *            イベントマーカー取得データ
     * @return Web送信用のWebEntity
     */
    public static WebEventMarkerRecordsEntity parseEventMarkerSaveToWeb(
            List<SaveEventMarkerRecordEntity> eventMarkerList) {
        List<WebEventMarkerRecordEntity> entityList = new ArrayList<WebEventMarkerRecordEntity>();
        WebEventMarkerRecordsEntity webEntity = null;
        if (eventMarkerList != null) {
            webEntity = new WebEventMarkerRecordsEntity();
            for (int i = 0; i < eventMarkerList.size(); i++) {
                WebEventMarkerRecordEntity entity = new WebEventMarkerRecordEntity();
                // Saved records already hold web-ready values, so daytime, pulse and status are
                // copied unchanged.
                entity.setDaytime(eventMarkerList.get(i).getDaytime());
                entity.setPulse(eventMarkerList.get(i).getPulse());
                entity.setStatus(eventMarkerList.get(i).getStatus());
                entityList.add(entity);
            }
            webEntity.setTotal(String.valueOf(eventMarkerList.size()));
            webEntity.setItems(entityList);
        }
        return webEntity;
    }

    /**
     * イベントマーカー取得データをWeb送信用のWebEntityに転換する。<br>
     *
     * @param eventMarkerList
     *            イベントマーカー取得データ
     * @return Web送信用のWebEntity
     */
    public static WebEventMarkerRecordsEntity parseEventMarkerModelToWeb(List<EventMarkerModel> eventMarkerList) {
        List<WebEventMarkerRecordEntity> entityList = new ArrayList<WebEventMarkerRecordEntity>();
        WebEventMarkerRecordsEntity webEntity = null;
        if (eventMarkerList != null) {
            webEntity = new WebEventMarkerRecordsEntity();
            for (int i = 0; i < eventMarkerList.size(); i++) {
                WebEventMarkerRecordEntity entity = new WebEventMarkerRecordEntity();
                // Daytime is formatted by EventMarkerDateParseHelper, and the pulse is widened to
                // long.
                entity.setDaytime(EventMarkerDateParseHelper.getDateString(eventMarkerList.get(i)));
                entity.setPulse((long)eventMarkerList.get(i).getPulse());
                // STRESS events are sent as status "0" and every other event type as "1".
                entity.setStatus(eventMarkerList.get(i).getEvent() == EventType.STRESS ? "0" : "1");
                entityList.add(entity);
            }
            webEntity.setTotal(String.valueOf(eventMarkerList.size()));
            webEntity.setItems(entityList);
        }
        return webEntity;
    }
}
