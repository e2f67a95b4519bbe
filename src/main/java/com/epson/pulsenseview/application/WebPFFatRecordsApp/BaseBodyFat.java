/*
 * Shared base for the body fat requests that write results locally. storeResult converts a web
 * record with toWorkEntity and inserts it into the work table, using a database handle the caller
 * has already opened.
 */
package com.epson.pulsenseview.application.WebPFFatRecordsApp;

import com.epson.pulsenseview.application.EpsonWebRequestSpecImpl;
import com.epson.pulsenseview.entity.sqlite.WorkBodyFatRecordEntity;
import com.epson.pulsenseview.entity.web.WebBodyFatRecordEntity;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkBodyFatRecordsModel;

/**
 * 脂肪に関するWebリクエストのベースクラス
 *
 */
public class BaseBodyFat extends EpsonWebRequestSpecImpl {

    /**
     * WebBodyFatRecordEntityをDBに登録
     *
     * @param entity
     */
    public void storeResult(Database db, WebBodyFatRecordEntity entity) {
        // DBに登録
        WorkBodyFatRecordEntity work = toWorkEntity(entity);
        WorkBodyFatRecordsModel.insertOne(db, work);
    }

    /**
     * WebBodyFatRecordEntity から WorkBodyFatRecordEntity に詰め替え
     *
     * @param webEntity
     * @return
     */
    public static WorkBodyFatRecordEntity toWorkEntity(WebBodyFatRecordEntity webEntity) {
        // Copies only id, date and value, so a web record with id 7 and value 21.5 yields a work
        // entity with id 7, the same date and value 21.5. A null argument throws
        // NullPointerException at the first getter.
        WorkBodyFatRecordEntity workEntity = new WorkBodyFatRecordEntity();
        workEntity.setId(webEntity.getId());
        workEntity.setDate(webEntity.getDate());
        workEntity.setValue(webEntity.getValue());
        return workEntity;
    }
}
