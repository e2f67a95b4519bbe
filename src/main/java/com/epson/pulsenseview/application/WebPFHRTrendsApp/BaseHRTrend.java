/*
 * Shared base for the heart-rate trend requests: it supplies the static conversion from the web
 * record shape to the local work entity, which the add, get and set parseEntity methods all use.
 */
package com.epson.pulsenseview.application.WebPFHRTrendsApp;

import com.epson.pulsenseview.application.EpsonWebRequestSpecImpl;
import com.epson.pulsenseview.entity.sqlite.WorkHRTrendsEntity;
import com.epson.pulsenseview.entity.web.WebHRTrendEntity;

/**
 * 心拍数トレンドデータ用基底クラス
 * 各クラス間で共通のメソッドを定義
 * 
 */
public class BaseHRTrend extends EpsonWebRequestSpecImpl {

    /**
     * Entityの変換
     * @param webEntity   変換元
     * @return エンティティ
     */
    public static WorkHRTrendsEntity toWorkEntity(WebHRTrendEntity webEntity) {
        // Copies id, day, memo, physical condition and etag field by field; webEntity must be
        // non-null, which each caller checks first.
        WorkHRTrendsEntity workEntity = new WorkHRTrendsEntity();
        workEntity.setId(webEntity.getId());
        workEntity.setDay(webEntity.getDay());
        workEntity.setMemo(webEntity.getMemo());
        workEntity.setPhysicalCond(webEntity.getPhysical_cond());
        workEntity.setEtag(webEntity.getEtag());

        return workEntity;
    }
}
