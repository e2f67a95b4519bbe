package com.epson.pulsenseview.service.sync;

import com.epson.pulsenseview.BaseIntentService;
import com.epson.pulsenseview.application.BaseAppModel;
import com.epson.pulsenseview.application.WebAppEventMarkers;
import com.epson.pulsenseview.application.WebAppEventMarkersApp.GetEventMarker;
import com.epson.pulsenseview.application.WebAppPhysicalFitness;
import com.epson.pulsenseview.application.WebAppPhysicalFitnessApp.GetPhysicalFitness;
import com.epson.pulsenseview.application.WebAppUsersApp.GetUserAccount;
import com.epson.pulsenseview.application.WebPFBasicInfo;
import com.epson.pulsenseview.application.WebPFBasicInfoApp.GetBasicInfo;
import com.epson.pulsenseview.application.WebPFBasicInfoApp.GetPulseSummary;
import com.epson.pulsenseview.application.WebPFGoal;
import com.epson.pulsenseview.application.WebPFGoalApp.GetGoal;
import com.epson.pulsenseview.application.WebPFMealRecords;
import com.epson.pulsenseview.application.WebPFPulses;
import com.epson.pulsenseview.application.WebPFPulsesDailySummary;
import com.epson.pulsenseview.application.WebPFSleepRecords;
import com.epson.pulsenseview.application.WebPFSleepRecordsApp.GetSleepSummary;
import com.epson.pulsenseview.application.WebPFSleepsDailySummary;
import com.epson.pulsenseview.application.WebPFWeightRecords;
import com.epson.pulsenseview.application.WebPFWeightRecordsApp.GetBodyWeight;
import com.epson.pulsenseview.application.WebPfUsers;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.MeterStatus;
import com.epson.pulsenseview.entity.WebPFPulsesApp.GetMealResponseEntity;
import com.epson.pulsenseview.entity.WebPFPulsesApp.GetPulseResponseEntity;
import com.epson.pulsenseview.entity.WebPFPulsesApp.GetSleepResponseEntity;
import com.epson.pulsenseview.entity.meter.MeterGraphServiceResponseEntity;
import com.epson.pulsenseview.entity.sqlite.SimpleSummaryParseRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.helper.ErrorCountHelper;
import com.epson.pulsenseview.helper.TimeMeasurementHelper;
import com.epson.pulsenseview.model.sqlite.CacheAccountRecordModel;
import com.epson.pulsenseview.model.sqlite.CacheBasicInfoRecordModel;
import com.epson.pulsenseview.model.sqlite.CacheBodyWeightRecordsModel;
import com.epson.pulsenseview.model.sqlite.CacheEventMarkerRecordsModel;
import com.epson.pulsenseview.model.sqlite.CacheGoalRecordModel;
import com.epson.pulsenseview.model.sqlite.CacheMealRecordsModel;
import com.epson.pulsenseview.model.sqlite.CachePhysicalFitnessRecordModel;
import com.epson.pulsenseview.model.sqlite.CachePulsesRecordsModel;
import com.epson.pulsenseview.model.sqlite.CachePulsesSummaryRecordsModel;
import com.epson.pulsenseview.model.sqlite.CacheSimpleSummaryRecordModel;
import com.epson.pulsenseview.model.sqlite.CacheSleepRecordsModel;
import com.epson.pulsenseview.model.sqlite.CacheSleepsSummaryRecordsModel;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.utility.LogUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class MeterGraphWebService extends BaseIntentService {
    /**
     * Maps each simple summary record by its date string. A date that appears twice keeps the
     * record that comes later in the list, and an empty list gives an empty map.
     */
    private static class SimpleSummaryMap extends HashMap<String, SimpleSummaryParseRecordEntity> {
        public SimpleSummaryMap(List<SimpleSummaryParseRecordEntity> list) {
            for (SimpleSummaryParseRecordEntity record : list) {
                put(record.getDate(), record);
            }
        }
        /**
         * Narrows lookups to String keys. This overloads HashMap.get(Object) rather than
         * overriding it.
         */
        public SimpleSummaryParseRecordEntity get(String dateStr){
            return super.get(dateStr);
        }
    }

    /**
     * 通信ワーカスレッド
     */
    private abstract static class WebRequestThread extends Thread {
        private boolean success = false;
        private BaseAppModel model;

        /**
         * The thread starts as soon as it is constructed, so each request begins the moment its
         * anonymous subclass is created. Because start() runs inside this constructor, field
         * initializers declared in a subclass may not have run yet when runnable() begins.
         * Subclass state therefore has to come from captured final locals.
         */
        public WebRequestThread() {
            start();
        }

        public boolean isSuccess() {
            return success;
        }
        public BaseAppModel getModel() {
            return model;
        }

        public void setModel(BaseAppModel model) {
            this.model = model;
        }

        @Override
        public final void run() {
            success = runnable();
        }

        public abstract boolean runnable();

        public void setLocalError(MeterGraphServiceResponseEntity meterGraphServiceResponseEntity, LocalError localError) {
            // Several request threads can fail at the same time. Locking on entity keeps status
            // and error set as a pair, and whichever failing thread takes the lock last decides
            // the stored error.
            synchronized (meterGraphServiceResponseEntity) {
                meterGraphServiceResponseEntity.setMeterStatus(MeterStatus.FAILED);
                meterGraphServiceResponseEntity.setLocalError(localError);
            }
        }

        private void modelCancel() {
            // Read once into a local so the null check and the requestCancel call see the same
            // model even if setModel runs on another thread. This does nothing for threads that
            // never called setModel; in processOneDay only the previous-day pulse request
            // registers one.
            BaseAppModel model = this.model;
            if (model != null) {
                model.requestCancel();
            }
        }
    }

    private String from = null;
    private String to = null;
    private String dayBefore = null;
    /**
     * limit and offset select a single page for the daily summary requests: at most 100 rows
     * starting at row 0. Only that first page is fetched.
     */
    private int limit = 100;
    private int offset = 0;
    private String order = "asc";

    private Database cacheDatabase;

    /**
     * １日分のデータを同期する。
     * @param entity
     */
    private MeterGraphServiceResponseEntity processOneDay(final MeterGraphServiceResponseEntity entity){
        // Starts eleven fetch threads at once and waits for them all. Event markers and sleep
        // records are then saved on this thread and reread from the cache into srcRecords. Every
        // other data set is written by a separate thread that runs alongside buildOneDay.
        TimeMeasurementHelper.lap("meter.sync", "processOneDay start");
        final SrcRecords srcRecords = new SrcRecords();
        // 取得した情報用セット

        final List<WebRequestThread> webRequestThreadList = new ArrayList<>();

        // ------------------------------------------------
        // トップの日ごとのデータを保存
        // ------------------------------------------------

        // 脈拍
        webRequestThreadList.add(new WebRequestThread() {
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap("meter.sync.thread.pulse.one", "pulse :start");
                final WebResponseEntity webPfPulsesDailySummaryEntity = new WebPFPulsesDailySummary(MeterGraphWebService.this).loadData(false, from, to, limit, offset, order);
                if (webPfPulsesDailySummaryEntity == null || !webPfPulsesDailySummaryEntity.isOk()) {
                    setLocalError(entity, webPfPulsesDailySummaryEntity != null ? webPfPulsesDailySummaryEntity.getLocalError() : LocalError.WEB_COMMUNICATION_FAIL);
                    TimeMeasurementHelper.lap("meter.sync.thread.pulse.one", "pulse :error end");

                    return false;
                }
                srcRecords.setPulsesSummary(GetPulseSummary.parseEntity(webPfPulsesDailySummaryEntity));

                TimeMeasurementHelper.lap("meter.sync.thread.pulse.one", "pulse :succsss end");
                return true;
            }

        });

        // イベントマーカー
        webRequestThreadList.add(new WebRequestThread() {
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap("meter.sync.thread.eventmarker", "eventmarker :start");
                final WebResponseEntity webEventMarkerEntity = new WebAppEventMarkers(MeterGraphWebService.this).loadData(false, true, from, "current");
                if (webEventMarkerEntity == null || !webEventMarkerEntity.isOk()) {
                    setLocalError(entity, webEventMarkerEntity != null ? webEventMarkerEntity.getLocalError() : LocalError.WEB_COMMUNICATION_FAIL);
                    TimeMeasurementHelper.lap("meter.sync.thread.eventmarker", "eventmarker :error end");
                    return false;
                }
                srcRecords.setEventMarker(GetEventMarker.parseEntity(webEventMarkerEntity));

                TimeMeasurementHelper.lap("meter.sync.thread.eventmarker", "eventmarker :succsss end");
                return true;
            }

        });

        // 睡眠：日ごとのデータ
        webRequestThreadList.add(new WebRequestThread() {
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap("meter.sync.thread.sleep.one", "sleep :start");
                final GetSleepResponseEntity webSleepRecordsEntity = new WebPFSleepRecords(MeterGraphWebService.this)
                        .loadData(false, false, "end_date", from, to, 0, order);
                if (webSleepRecordsEntity.getWebResponseEntity() == null || !webSleepRecordsEntity.getWebResponseEntity().isOk()) {
                    setLocalError(entity, webSleepRecordsEntity.getWebResponseEntity() != null ? webSleepRecordsEntity.getWebResponseEntity().getLocalError() : LocalError.WEB_COMMUNICATION_FAIL);
                    TimeMeasurementHelper.lap("meter.sync.thread.sleep.one", "sleep :error end");
                    return false;
                }
                LogUtils.d(LogUtils.m()+":"+webSleepRecordsEntity.getRecords().size());
                srcRecords.setSleep(webSleepRecordsEntity.getRecords());
                TimeMeasurementHelper.lap("meter.sync.thread.sleep.one", "sleep :succsss end");
                return true;
            }

        });

        // 睡眠：サマリー
        webRequestThreadList.add(new WebRequestThread() {
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap("meter.sync.thread.sleep.summary", "sleepsummary :start");
                // This request always sorts ascending, whatever the order field holds.
                final WebResponseEntity webSleepsDailySummaryEntity = new WebPFSleepsDailySummary(MeterGraphWebService.this).loadData(false, true, from, to, limit, offset, "asc");
                if (webSleepsDailySummaryEntity == null || !webSleepsDailySummaryEntity.isOk()) {
                    setLocalError(entity, webSleepsDailySummaryEntity != null ? webSleepsDailySummaryEntity.getLocalError() : LocalError.WEB_COMMUNICATION_FAIL);
                    TimeMeasurementHelper.lap("meter.sync.thread.sleep.summary", "sleepsummary :error end");
                    return false;
                }
                srcRecords.setSleepSummary(GetSleepSummary.parseEntity(webSleepsDailySummaryEntity));
                TimeMeasurementHelper.lap("meter.sync.thread.sleep.summary", "sleepsummary :succsss end");
                return true;
            }

        });

        // 食事
        webRequestThreadList.add(new WebRequestThread() {
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap("meter.sync.thread.meal", "meal :start");
                final GetMealResponseEntity webMealRecordsEntity = new WebPFMealRecords(MeterGraphWebService.this).loadData(false, from, to, 0, order);
                if (webMealRecordsEntity.getWebResponseEntity() == null || !webMealRecordsEntity.getWebResponseEntity().isOk()) {
                    setLocalError(entity, webMealRecordsEntity.getWebResponseEntity() != null ? webMealRecordsEntity.getWebResponseEntity().getLocalError() : LocalError.WEB_COMMUNICATION_FAIL);
                    TimeMeasurementHelper.lap("meter.sync.thread.meal", "meal :error end");
                    return false;
                }
                srcRecords.setMeal(webMealRecordsEntity.getRecords());
                TimeMeasurementHelper.lap("meter.sync.thread.meal", "meal :succsss end");
                return true;
            }

        });
        // 前日からの脈拍
        webRequestThreadList.add(new WebRequestThread() {
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap("meter.sync.thread.pulse.beforeday", "pulsebeforeday :start");
                final WebPFPulses webPFPulsesApp = new WebPFPulses(MeterGraphWebService.this);
                // Registers the model so modelCancel can reach this request while it is in flight.
                setModel(webPFPulsesApp);
                // Detailed pulses are requested from dayBefore rather than from, so the previous
                // day's readings are included.
                final GetPulseResponseEntity getPulseResponseEntity = webPFPulsesApp.loadData(false, dayBefore, to, 0, order);
                if (getPulseResponseEntity.getWebResponseEntity() == null || !getPulseResponseEntity.getWebResponseEntity().isOk()) {
                    setLocalError(entity, getPulseResponseEntity.getWebResponseEntity() != null ? getPulseResponseEntity.getWebResponseEntity().getLocalError() : LocalError.WEB_COMMUNICATION_FAIL);
                    TimeMeasurementHelper.lap("meter.sync.thread.pulse.beforeday", "pulsebeforeday :error end");

                    return false;
                }
                srcRecords.setPulses(getPulseResponseEntity.getRecords());
                ErrorCountHelper.increment(getPulseResponseEntity.getRecords());
                TimeMeasurementHelper.lap("meter.sync.thread.pulse.beforeday", "pulsebeforeday :succsss end");
                return true;
            }

        });

        // 基本情報
        webRequestThreadList.add(new WebRequestThread() {
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap("meter.sync.thread.wellnessinfo", "wellnessbasicinfo :start");
                final WebResponseEntity webWellnessBasicInfoEntity = new WebPFBasicInfo(MeterGraphWebService.this).loadData(false, false);
                if (webWellnessBasicInfoEntity == null || !webWellnessBasicInfoEntity.isOk()) {
                    setLocalError(entity, webWellnessBasicInfoEntity != null ? webWellnessBasicInfoEntity.getLocalError() : LocalError.WEB_COMMUNICATION_FAIL);
                    TimeMeasurementHelper.lap("meter.sync.thread.wellnessinfo", "wellnessbasicinfo :error end");
                    return false;
                }
                srcRecords.setBasicInfo(GetBasicInfo.parseEntity(webWellnessBasicInfoEntity));
                TimeMeasurementHelper.lap("meter.sync.thread.wellnessinfo", "wellnessbasicinfo :succsss end");
                return true;
            }
        });

        // 目標
        webRequestThreadList.add(new WebRequestThread() {
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap("meter.sync.thread.target", "target :start");
                final WebResponseEntity webGoalEntity = new WebPFGoal(MeterGraphWebService.this).loadData(false, false);
                if (webGoalEntity == null || !webGoalEntity.isOk()) {
                    setLocalError(entity, webGoalEntity != null ? webGoalEntity.getLocalError() : LocalError.WEB_COMMUNICATION_FAIL);
                    TimeMeasurementHelper.lap("meter.sync.thread.target", "target :error end");
                    // Unlike every other request, a failed goal fetch still returns true. The
                    // FAILED status and error are written to entity, but isSuccess() stays true
                    // for this thread.
                    return true;
                }
                srcRecords.setGoal(GetGoal.parseEntity(webGoalEntity));
                TimeMeasurementHelper.lap("meter.sync.thread.target", "target :succsss end");
                return true;
            }
        });

        // 身体適正(PhysicalFitness)
        webRequestThreadList.add(new WebRequestThread() {
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap("meter.sync.thread.psysicalfit", "physicalfitness :start");
                final WebResponseEntity webAppPhysicalFitnessEntity = new WebAppPhysicalFitness(MeterGraphWebService.this).loadData(false);
                if (webAppPhysicalFitnessEntity == null || !webAppPhysicalFitnessEntity.isOk()) {
                    setLocalError(entity, webAppPhysicalFitnessEntity != null ? webAppPhysicalFitnessEntity.getLocalError() : LocalError.WEB_COMMUNICATION_FAIL);
                    TimeMeasurementHelper.lap("meter.sync.thread.psysicalfit", "physicalfitness :error end");
                    return false;
                }
                srcRecords.setPhysicalFitness(GetPhysicalFitness.parseEntity(webAppPhysicalFitnessEntity));
                TimeMeasurementHelper.lap("meter.sync.thread.psysicalfit", "physicalfitness :succsss end");
                return true;
            }

        });

        // ユーザー情報(AccountRecord)
        webRequestThreadList.add(new WebRequestThread() {
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap("meter.sync.thread.userinfo", "userinfo :start");
                final WebResponseEntity getIndexEntity = new WebPfUsers(MeterGraphWebService.this).loadData(false, true);
                if (getIndexEntity == null || !getIndexEntity.isOk()) {
                    setLocalError(entity, getIndexEntity != null ? getIndexEntity.getLocalError() : LocalError.WEB_COMMUNICATION_FAIL);
                    TimeMeasurementHelper.lap("meter.sync.thread.userinfo", "userinfo :error end");
                    return false;
                }
                srcRecords.setAccount(GetUserAccount.parseEntity(getIndexEntity));
                TimeMeasurementHelper.lap("meter.sync.thread.userinfo", "userinfo :succsss end");
                return true;
            }
        });

        // 最新の体重(Weight)
        webRequestThreadList.add(new WebRequestThread() {
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap("meter.sync.thread.weight", "weight :start");
                // With no date range, a limit of 1 and descending order, only the latest weight
                // record is fetched.
                final WebResponseEntity webWeightEntityRecentRecord = new WebPFWeightRecords(MeterGraphWebService.this).loadData(false, null, null, 1, 0, "desc");
                if (webWeightEntityRecentRecord == null || !webWeightEntityRecentRecord.isOk()) {
                    setLocalError(entity, webWeightEntityRecentRecord != null ? webWeightEntityRecentRecord.getLocalError() : LocalError.WEB_COMMUNICATION_FAIL);
                    TimeMeasurementHelper.lap("meter.sync.thread.weight", "weight :error end");
                    return false;
                }
                srcRecords.setWeight(GetBodyWeight.parseEntity(webWeightEntityRecentRecord));
                TimeMeasurementHelper.lap("meter.sync.thread.weight", "weight :succsss end");
                return true;
            }
        });

        //==============================
        // 終了監視
        //==============================
        if (!waitResponse(webRequestThreadList, entity.getRequestEntity().getRequestId())) {
            // When waitResponse reports failure, entity is returned before any cache write, so
            // nothing fetched in this call reaches the database.
            return entity;
        }

        //==============================
        // キャッシュDBに保存。
        //==============================
        CacheEventMarkerRecordsModel.replaceAll(cacheDatabase, srcRecords.getEventMarker());
        // The markers are reread from the cache with from as the bound after replaceAll. So
        // srcRecords ends up holding what the cache returns, not only the markers just fetched.
        srcRecords.setEventMarker(CacheEventMarkerRecordsModel.select(cacheDatabase, from));

        try {
            // Deleting the web-sourced sleep rows for from..to and inserting the fetched ones
            // share one transaction. It is marked successful only if every step finishes, and
            // endTransaction runs even when a step throws. The rows are then reread so srcRecords
            // reflects the cache.
            cacheDatabase.beginTransaction();
            CacheSleepRecordsModel.deleteWeb(cacheDatabase, from, to);
            CacheSleepRecordsModel.replaceAll(cacheDatabase, srcRecords.getSleep());
            srcRecords.setSleep(CacheSleepRecordsModel.select(cacheDatabase, from, to));
            cacheDatabase.setTransactionSuccessful();
        } finally {
            cacheDatabase.endTransaction();
        }

        // Copied into a separate list so the cache-saving thread does not share the pulse list
        // object held by srcRecords, which buildOneDay receives while that thread is still
        // running.
        final List pulses = new ArrayList<>(srcRecords.getPulses());

        // 脈拍・サマリーを保存する
        // 体調・目標もCacheに保存を行う
        webRequestThreadList.add(new WebRequestThread() {
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap("meter.sync.thread.cath", LogUtils.m()+":start");
                // Pulse summaries use the from..to range, while detailed pulses use dayBefore..to
                // to match the request that fetched them.
                CachePulsesSummaryRecordsModel.insertOrUpdateDiff(cacheDatabase, srcRecords.getPulsesSummary(), from, to);
                TimeMeasurementHelper.lap("meter.sync.thread.cath", LogUtils.m()+":pulsesummary");
                CachePulsesRecordsModel.insertOrUpdateDiff(cacheDatabase, pulses, dayBefore, to);
                TimeMeasurementHelper.lap("meter.sync.thread.cath", LogUtils.m() + ":pulse");
                // Each of these single-set tables is cleared and refilled only when the fetch
                // returned something, so an empty list leaves the previously cached rows in place.
                if (!srcRecords.getBasicInfo().isEmpty()) {
                    try {
                        cacheDatabase.beginTransaction();
                        CacheBasicInfoRecordModel.deleteAll(cacheDatabase);
                        CacheBasicInfoRecordModel.insertOrUpdateAll(cacheDatabase, srcRecords.getBasicInfo());
                        cacheDatabase.setTransactionSuccessful();
                    } finally {
                        cacheDatabase.endTransaction();
                    }
                }
                TimeMeasurementHelper.lap("meter.sync.thread.cath", LogUtils.m()+":wellnessbasicinfo");
                if (!srcRecords.getGoal().isEmpty()) {
                    try {
                        cacheDatabase.beginTransaction();
                        CacheGoalRecordModel.deleteAll(cacheDatabase);
                        CacheGoalRecordModel.insertOrUpdateAll(cacheDatabase, srcRecords.getGoal());
                        cacheDatabase.setTransactionSuccessful();
                    } finally {
                        cacheDatabase.endTransaction();
                    }
                }
                TimeMeasurementHelper.lap("meter.sync.thread.cath", LogUtils.m()+":target");
                if (!srcRecords.getPhysicalFitness().isEmpty()) {
                    try {
                        cacheDatabase.beginTransaction();
                        CachePhysicalFitnessRecordModel.deleteAll(cacheDatabase);
                        CachePhysicalFitnessRecordModel.insertOrUpdateAll(cacheDatabase, srcRecords.getPhysicalFitness());
                        cacheDatabase.setTransactionSuccessful();
                    } finally {
                        cacheDatabase.endTransaction();
                    }
                }
                TimeMeasurementHelper.lap("meter.sync.thread.cath", LogUtils.m() + ":physicalfitness");
                // Sleep summaries are upserted with no delete here, so days missing from the
                // response keep their cached rows.
                CacheSleepsSummaryRecordsModel.insertOrUpdateAll(cacheDatabase, srcRecords.getSleepSummary());
                TimeMeasurementHelper.lap("meter.sync.thread.cath", LogUtils.m() + ":sleepsummary");
                // Meals are deleted for from..to regardless of what was fetched, so an empty meal
                // response clears that range in the cache.
                try {
                    cacheDatabase.beginTransaction();
                    CacheMealRecordsModel.delete(cacheDatabase, from, to);
                    CacheMealRecordsModel.insertAll(cacheDatabase, srcRecords.getMeal());
                    cacheDatabase.setTransactionSuccessful();
                } finally {
                    cacheDatabase.endTransaction();
                }
                TimeMeasurementHelper.lap("meter.sync.thread.cath", LogUtils.m() + ":meal");
                if (!srcRecords.getAccount().isEmpty()) {
                    try {
                        cacheDatabase.beginTransaction();
                        CacheAccountRecordModel.deleteAll(cacheDatabase);
                        CacheAccountRecordModel.insertOrUpdateAll(cacheDatabase, srcRecords.getAccount());
                        cacheDatabase.setTransactionSuccessful();
                    } finally {
                        cacheDatabase.endTransaction();
                    }
                }
                TimeMeasurementHelper.lap("meter.sync.thread.cath", LogUtils.m() + ":userinfo");
                if (!srcRecords.getWeight().isEmpty()) {
                    try {
                        cacheDatabase.beginTransaction();
                        CacheBodyWeightRecordsModel.deleteAll(cacheDatabase);
                        CacheBodyWeightRecordsModel.insertOrUpdateAll(cacheDatabase, srcRecords.getWeight());
                        cacheDatabase.setTransactionSuccessful();
                    } finally {
                        cacheDatabase.endTransaction();
                    }
                }
                TimeMeasurementHelper.lap("meter.sync.thread.cath", LogUtils.m() + ":weight");
                return true;
            }
        });

        // 体重が無い場合は過去の体重を利用する
        if (srcRecords.getWeight().isEmpty()) {
            // An empty weight response is not a failure. In that case the newest weight already in
            // the cache is used for building the result.
            srcRecords.setWeight(CacheBodyWeightRecordsModel.selectLast(cacheDatabase));
        }

        //==============================
        // 集計処理
        //==============================
        final SimpleSummaryMap simpleSummaryMap = new SimpleSummaryMap(CacheSimpleSummaryRecordModel.select(this.cacheDatabase, dayBefore, to));
        // buildOneDay runs while the cache-saving thread is still writing to cacheDatabase; only
        // the waitResponse below waits for that thread. The simple summaries cover dayBefore to
        // to, the same range as the detailed pulses.
        buildOneDay(entity, srcRecords, simpleSummaryMap);

        // The list still holds the eleven finished fetch threads plus the cache-saving thread, so
        // this wait also covers the cache writes. Its result is ignored, and entity is returned
        // either way.
        waitResponse(webRequestThreadList, entity.getRequestEntity().getRequestId());

        TimeMeasurementHelper.lap("meter.sync", "processOneDay end");
        return entity;
    }
}
