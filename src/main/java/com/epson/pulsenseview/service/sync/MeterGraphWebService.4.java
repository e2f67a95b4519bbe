package com.epson.pulsenseview.service.sync;

import com.epson.pulsenseview.BaseIntentService;
import com.epson.pulsenseview.application.BaseAppModel;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.MeterStatus;
import com.epson.pulsenseview.entity.meter.MeterGraphServiceResponseEntity;
import com.epson.pulsenseview.entity.sqlite.SimpleSummaryParseRecordEntity;
import com.epson.pulsenseview.helper.TimeMeasurementHelper;
import com.epson.pulsenseview.model.sqlite.CacheAccountRecordModel;
import com.epson.pulsenseview.model.sqlite.CacheBasicInfoRecordModel;
import com.epson.pulsenseview.model.sqlite.CacheBodyWeightRecordsModel;
import com.epson.pulsenseview.model.sqlite.CacheEventMarkerRecordsModel;
import com.epson.pulsenseview.model.sqlite.CacheGoalRecordModel;
import com.epson.pulsenseview.model.sqlite.CacheMealRecordsModel;
import com.epson.pulsenseview.model.sqlite.CacheMealsSummaryRecordsModel;
import com.epson.pulsenseview.model.sqlite.CachePhysicalFitnessRecordModel;
import com.epson.pulsenseview.model.sqlite.CachePulsesRecordsModel;
import com.epson.pulsenseview.model.sqlite.CachePulsesSummaryRecordsModel;
import com.epson.pulsenseview.model.sqlite.CacheSimpleSummaryRecordModel;
import com.epson.pulsenseview.model.sqlite.CacheSleepRecordsModel;
import com.epson.pulsenseview.model.sqlite.CacheSleepsSummaryRecordsModel;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.utility.LogUtils;
import java.util.HashMap;
import java.util.List;

public abstract class MeterGraphWebService extends BaseIntentService {

    private Database cacheDatabase;
    private String from = null;
    private String to = null;
    private String dayBefore = null;

    /**
     * Maps each simple summary by its date. If two entries share a date, the later one in the list
     * wins. An empty list gives an empty map, and get returns null for a missing date.
     */
    private static class SimpleSummaryMap extends HashMap<String, SimpleSummaryParseRecordEntity> {
        public SimpleSummaryMap(List<SimpleSummaryParseRecordEntity> list) {
            for (SimpleSummaryParseRecordEntity entity : list) put(entity.getDate(), entity);
        }
        public SimpleSummaryParseRecordEntity get(String key) {return super.get(key);}
    }

    /**
     * Each subclass supplies runnable(), whose return value becomes isSuccess(); if runnable()
     * throws, success stays false.
     */
    private static abstract class WebRequestThread extends Thread {
        abstract public boolean runnable();
        private boolean success = false;
        private BaseAppModel model;

        /**
         * The thread starts as soon as it is built, so callers never call start(). runnable() may
         * begin before a subclass constructor body finishes, so it must not depend on fields that
         * constructor sets.
         */
        public WebRequestThread() {
            start();
        }

        public boolean isSuccess() { return success; }
        public BaseAppModel getModel() { return model; }
        public void setModel(BaseAppModel model) { this.model = model; }

        @Override
        final public void run() {
            success = runnable();
        }

        public void setLocalError(MeterGraphServiceResponseEntity graphServiceResponseEntity, LocalError localError) {
            // The response entity is shared by all request threads; locking it keeps the FAILED
            // status and its error set together.
            synchronized (graphServiceResponseEntity) {
                graphServiceResponseEntity.setMeterStatus(MeterStatus.FAILED);
                graphServiceResponseEntity.setLocalError(localError);
            }
        }

        /**
         * Does nothing when no model was set.
         */
        private void modelCancel() {
            if (model != null) {
                model.requestCancel();
            }
        }
    }

    private MeterGraphServiceResponseEntity processCacheOneDay(MeterGraphServiceResponseEntity responseEntity) {

        TimeMeasurementHelper.lap("meter.sync", LogUtils.m() + ":start");
        TimeMeasurementHelper.lap("meter.sync.loadonecath", LogUtils.m() + ":start");

        MeterGraphServiceResponseEntity entity = responseEntity;

        SrcRecords srcRecords = new SrcRecords();
        TimeMeasurementHelper.lap("meter.sync.loadonecath", LogUtils.m() + ":new srcRecords");
        srcRecords.setPulsesSummary(CachePulsesSummaryRecordsModel.select(cacheDatabase, from, to));
        TimeMeasurementHelper.lap("meter.sync.loadonecath", LogUtils.m() + ":pulsessummary");
        // Pulses and simple summaries are read from dayBefore, not from, so the day before the
        // shown day is also loaded. The other ranged tables use from..to.
        srcRecords.setPulses(CachePulsesRecordsModel.select(cacheDatabase, dayBefore, to));
        TimeMeasurementHelper.lap("meter.sync.loadonecath", LogUtils.m() + ":pulse");
        srcRecords.setBasicInfo(CacheBasicInfoRecordModel.selectAll(cacheDatabase));
        TimeMeasurementHelper.lap("meter.sync.loadonecath", LogUtils.m() + ":basicInfo");
        srcRecords.setGoal(CacheGoalRecordModel.selectAll(cacheDatabase));
        TimeMeasurementHelper.lap("meter.sync.loadonecath", LogUtils.m() + ":goal");
        srcRecords.setPhysicalFitness(CachePhysicalFitnessRecordModel.selectAll(cacheDatabase));
        TimeMeasurementHelper.lap("meter.sync.loadonecath", LogUtils.m() + ":physicalfitness");
        srcRecords.setSleep(CacheSleepRecordsModel.select(cacheDatabase, from, to));
        TimeMeasurementHelper.lap("meter.sync.loadonecath", LogUtils.m() + ":sleep");
        srcRecords.setSleepSummary(CacheSleepsSummaryRecordsModel.select(cacheDatabase, from, to));
        TimeMeasurementHelper.lap("meter.sync.loadonecath", LogUtils.m() + ":sleepsummary");
        srcRecords.setMeal(CacheMealRecordsModel.select(cacheDatabase, from, to));
        TimeMeasurementHelper.lap("meter.sync.loadonecath", LogUtils.m() + ":meal");
        srcRecords.setAccount(CacheAccountRecordModel.selectAll(cacheDatabase));
        TimeMeasurementHelper.lap("meter.sync.loadonecath", LogUtils.m() + ":account");
        srcRecords.setWeight(CacheBodyWeightRecordsModel.selectLast(cacheDatabase));
        TimeMeasurementHelper.lap("meter.sync.loadonecath", LogUtils.m() + ":weight");
        // Event markers are selected by the start date only.
        srcRecords.setEventMarker(CacheEventMarkerRecordsModel.select(cacheDatabase, from));

        SimpleSummaryMap simpleSummaryMap = new SimpleSummaryMap(CacheSimpleSummaryRecordModel.select(cacheDatabase, dayBefore, to));

        buildOneDay(entity, srcRecords, simpleSummaryMap);
        TimeMeasurementHelper.lap("meter.sync", LogUtils.m() + ":end");
        return entity;
    }


    private MeterGraphServiceResponseEntity processCacheDays(MeterGraphServiceResponseEntity responseEntity) {
        TimeMeasurementHelper.lap("meter.sync", "processCacheDays start");
        TimeMeasurementHelper.lap("meter.sync.loadcath", LogUtils.m() + ":start");

        MeterGraphServiceResponseEntity entity = responseEntity;

        SrcRecords srcRecords = new SrcRecords();
        TimeMeasurementHelper.lap("meter.sync.loadcath", LogUtils.m() + ":new srcRecords");
        srcRecords.setPulsesSummary(CachePulsesSummaryRecordsModel.select(cacheDatabase, from, to));
        TimeMeasurementHelper.lap("meter.sync.loadcath", LogUtils.m() + ":pulsessummary");
        srcRecords.setBasicInfo(CacheBasicInfoRecordModel.selectAll(cacheDatabase));
        TimeMeasurementHelper.lap("meter.sync.loadcath", LogUtils.m() + ":basicInfo");
        srcRecords.setGoal(CacheGoalRecordModel.selectAll(cacheDatabase));
        TimeMeasurementHelper.lap("meter.sync.loadcath", LogUtils.m() + ":goal");
        srcRecords.setPhysicalFitness(CachePhysicalFitnessRecordModel.selectAll(cacheDatabase));
        TimeMeasurementHelper.lap("meter.sync.loadcath", LogUtils.m() + ":physicalfitness");
        srcRecords.setAccount(CacheAccountRecordModel.selectAll(cacheDatabase));
        TimeMeasurementHelper.lap("meter.sync.loadcath", LogUtils.m() + ":account");
        srcRecords.setWeight(CacheBodyWeightRecordsModel.selectLast(cacheDatabase));
        TimeMeasurementHelper.lap("meter.sync.loadcath", LogUtils.m() + ":weight");
        // The multi-day view loads meal summaries instead of individual meals, and reads pulses
        // only within from..to.
        srcRecords.setMealSummary(CacheMealsSummaryRecordsModel.select(cacheDatabase, from, to));
        TimeMeasurementHelper.lap("meter.sync.loadcath", LogUtils.m() + ":mealsummary");
        srcRecords.setSleepSummary(CacheSleepsSummaryRecordsModel.select(cacheDatabase, from, to));
        TimeMeasurementHelper.lap("meter.sync.loadcath", LogUtils.m() + ":sleepsummary");
        srcRecords.setPulses(CachePulsesRecordsModel.select(cacheDatabase, from, to));
        TimeMeasurementHelper.lap("meter.sync.loadcath", LogUtils.m() + ":pulse");

        SimpleSummaryMap simpleSummaryMap = new SimpleSummaryMap(CacheSimpleSummaryRecordModel.select(cacheDatabase, from, to));

        buildDays(entity, srcRecords, simpleSummaryMap);
        TimeMeasurementHelper.lap("meter.sync", "processCacheDays end");

        return entity;
    }

    // Polls until every request thread has finished, cancelling pulse requests when a cancel is requested.
    private boolean waitResponse(final List<WebRequestThread> threads, final String fromComponentName) {
        int count = 0;
        while (true) {
            count = 0;
            for (WebRequestThread thread : threads) {
                // Only GET_PULSE requests are cancelled. Other requests run to completion, and the
                // loop still waits for every thread, cancelled or not.
                if (isCancelRequest(fromComponentName)) {
                    if (thread.getModel() != null) {
                        if (thread.getModel().getWebRequest() != null) {
                            if (thread.getModel().getWebRequest().getEpsonWebRequestCode() == EpsonWebRequestCode.GET_PULSE) {
                                thread.modelCancel();
                            }
                        }
                    }
                }
                // count is reset on each pass; any thread still alive makes it nonzero, so the
                // loop polls again.
                if (thread.isAlive()) {
                    count |= 1;
                }
            }

            // isAlive() returning false for every thread makes each thread's success write visible
            // here, even though the field is not volatile.
            if (count == 0) {
                for (WebRequestThread thread : threads) {
                    // Any single failed request fails the whole wait, but only after every thread
                    // has finished.
                    if (!thread.isSuccess()) {
                        return false;
                    }
                }
                return true;
            }
            try {
                // Polls every millisecond. An interrupt is only printed and the wait continues.
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
