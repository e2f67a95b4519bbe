/*
 * Wraps one weight input record as a list row, and the constructor clears the inherited isUpdate
 * flag so a new item starts as not updated.
 */
package com.epson.pulsenseview.view.input;

import com.epson.pulsenseview.entity.input.WeightInputRecordEntity;

/**
 * <PRE>
 * 体重用データを保持するクラス
 * </PRE>
 */
public class WeightListItem extends AbstractListItem {

    public WeightInputRecordEntity entity;

    /**
     * Replacing the record through this setter leaves isUpdate as it is.
     */
    public void setEntity(WeightInputRecordEntity entity) {
        this.entity = entity;
    }

    public WeightInputRecordEntity getEntity() {
        return entity;
    }

    public WeightListItem(WeightInputRecordEntity entity) {
        this.entity = entity;
        isUpdate = false;
    }

}
