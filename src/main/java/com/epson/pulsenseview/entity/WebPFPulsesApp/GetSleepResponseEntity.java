/*
 * Holds one sleep-record download result: the web response status and the list of parsed records.
 * Both stay null until their setters are called.
 */
package com.epson.pulsenseview.entity.WebPFPulsesApp;

import com.epson.pulsenseview.entity.sqlite.WorkSleepRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;

import java.util.List;

public class GetSleepResponseEntity {

    /** WEB応答結果 **/
    private WebResponseEntity webResponseEntity;

    /** 睡眠レコード */
    private List<WorkSleepRecordEntity> records;

    /**
     * Method setRecords.
     * @param records records
     */
    public void setRecords(List<WorkSleepRecordEntity> records) {
        this.records = records;
    }

    /**
     * Method setWebResponseEntity.
     * @param webResponseEntity webResponseEntity
     */
    public void setWebResponseEntity(WebResponseEntity webResponseEntity) {
        this.webResponseEntity = webResponseEntity;
    }

    /**
     * Method getWebResponseEntity.
     * @return WebResponseEntity
     */
    public WebResponseEntity getWebResponseEntity() {
        return webResponseEntity;
    }

    /**
     * Method getRecords.
     * @return List<WorkSleepRecordEntity>
     */
    public List<WorkSleepRecordEntity> getRecords() {
        // Returns the stored list itself rather than a copy, so a caller's changes are seen by
        // every holder of this entity.
        return records;
    }

}
