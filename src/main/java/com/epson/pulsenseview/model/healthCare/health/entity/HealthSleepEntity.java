/*
 * Describes one sleep as an overall period plus separate lists of light and deep sub-periods. Each
 * period is a start and end pair held in the nested period type. Nothing here relates the
 * sub-periods to the overall period, checks that they fall inside it, or keeps them in order.
 */
package com.epson.pulsenseview.model.healthCare.health.entity;

import java.util.Date;
import java.util.List;

public class HealthSleepEntity {

    /**
     * 睡眠期間
     */
    private HealthSleepPeriodEntity mPeriod;

    /**
     * 浅い睡眠期間の配列
     */
    private List<HealthSleepPeriodEntity> mLightPeriodList;

    /**
     * 深い睡眠期間の配列
     */
    private List<HealthSleepPeriodEntity> mDeepPeriodList;

    public HealthSleepPeriodEntity getPeriod() {
        return mPeriod;
    }

    public void setPeriod(HealthSleepPeriodEntity mPeriod) {
        this.mPeriod = mPeriod;
    }

    public List<HealthSleepPeriodEntity> getLightPeriodList() {
        return mLightPeriodList;
    }

    /**
     * Keeps the caller's list object itself rather than a copy, so later changes to that list show
     * through getLightPeriodList. The deep list setter behaves the same way, and either list may
     * be left null.
     */
    public void setLightPeriodList(List<HealthSleepPeriodEntity> mLightPeriodList) {
        this.mLightPeriodList = mLightPeriodList;
    }

    public List<HealthSleepPeriodEntity> getDeepPeriodList() {
        return mDeepPeriodList;
    }

    public void setDeepPeriodList(List<HealthSleepPeriodEntity> mDeepPeriodList) {
        this.mDeepPeriodList = mDeepPeriodList;
    }

    /**
     * The class is static nested, so a period can be created without an enclosing sleep entity.
     * The same type serves for the overall period and for entries in both lists.
     */
    public static class HealthSleepPeriodEntity {

        /**
         * 開始日時
         */
        private Date mStartDatetime;

        /**
         * 終了日時
         */
        private Date mEndDatetime;

        public Date getStartDatetime() {
            return mStartDatetime;
        }

        public void setStartDatetime(Date startDatetime) {
            this.mStartDatetime = startDatetime;
        }

        public Date getEndDatetime() {
            return mEndDatetime;
        }

        public void setEndDatetime(Date endDatetime) {
            this.mEndDatetime = endDatetime;
        }

    }

}
