/*
 * Wraps one WorkMealRecordEntity as a list row item.
 */
package com.epson.pulsenseview.view.input;

import com.epson.pulsenseview.entity.sqlite.WorkMealRecordEntity;

public class MealListItem extends AbstractListItem {

    /** 食事データエンティティインスタンス */
    public WorkMealRecordEntity entity;

    /** ゲッターセッター */
    public void setEntity(WorkMealRecordEntity entity) {
        this.entity = entity;
    }
    public WorkMealRecordEntity getEntity() {
        return entity;
    }

    public MealListItem(WorkMealRecordEntity entity) {
        this.entity = entity;
        // New items start as not updated; isUpdate is inherited from AbstractListItem.
        this.isUpdate = false;
    }
}
