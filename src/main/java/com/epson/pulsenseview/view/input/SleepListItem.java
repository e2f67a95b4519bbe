/*
 * Wraps one sleep work record as a list row, and the constructor clears the inherited isUpdate
 * flag so a new item starts as not updated.
 */
package com.epson.pulsenseview.view.input;

import com.epson.pulsenseview.entity.sqlite.WorkSleepRecordEntity;

/**
 * <PRE>
 * 睡眠用データを保持するクラス
 * </PRE>
 */
public class SleepListItem extends AbstractListItem {

    public WorkSleepRecordEntity entity;

    /**
     * Replacing the record through this setter leaves isUpdate as it is.
     */
    public void setEntity(WorkSleepRecordEntity entity) {
        this.entity = entity;
    }

    public WorkSleepRecordEntity getEntity() {
        return entity;
    }

    public SleepListItem(WorkSleepRecordEntity entity) {
        this.entity = entity;
        isUpdate = false;
    }

}
