/*
 * Holds the conversion and storage step shared by the event-marker requests. A web record is
 * copied field by field into a work entity, which is then inserted as one row.
 */
package com.epson.pulsenseview.application.WebAppEventMarkersApp;

import com.epson.pulsenseview.application.EpsonWebRequestSpecImpl;
import com.epson.pulsenseview.entity.sqlite.WorkEventMarkerRecordEntity;
import com.epson.pulsenseview.entity.web.WebEventMarkerRecordEntity;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkEventMarkerRecordsModel;

/**
 * イベントマーカーの通信を行う基底クラス
 */
public class BaseEventMarker extends EpsonWebRequestSpecImpl {

    /**
     * SQLiteに書き込み
     * @param aDb DBの参照
     * @param aEntity 書き込むDBのEntity
     */
    public void storeResult(Database aDb,WebEventMarkerRecordEntity aEntity) {
        // Only inserts; clearing old rows is left to the caller, as each subclass does with
        // deleteAll before calling this.
        WorkEventMarkerRecordsModel.insertOne(aDb,toWorkEntity(aEntity));
    }

    /**
     * クラス変換
     * @param from_entity 変換元のデータ
     * @return 変換後のデータ
     */
    public static WorkEventMarkerRecordEntity toWorkEntity(WebEventMarkerRecordEntity from_entity){

        // Seven fields are copied one to one with no change to their values, so from_entity must
        // not be null.
        WorkEventMarkerRecordEntity entity = new WorkEventMarkerRecordEntity();
        entity.setEtag(from_entity.getEtag());
        entity.setId(from_entity.getId());
        entity.setDaytime(from_entity.getDaytime());
        entity.setMemo(from_entity.getMemo());
        entity.setFeeling(from_entity.getFeeling());
        entity.setPulse(from_entity.getPulse());
        entity.setStatus(from_entity.getStatus());
        return entity;
    }
}
