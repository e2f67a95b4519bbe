package com.epson.pulsenseview.service.sync;

import com.epson.pulsenseview.BaseIntentService;
import com.epson.pulsenseview.application.BaseAppModel;
import com.epson.pulsenseview.application.WebAppPhysicalFitness;
import com.epson.pulsenseview.application.WebAppPhysicalFitnessApp.GetPhysicalFitness;
import com.epson.pulsenseview.application.WebAppUsersApp.GetUserAccount;
import com.epson.pulsenseview.application.WebPFBasicInfo;
import com.epson.pulsenseview.application.WebPFBasicInfoApp.GetBasicInfo;
import com.epson.pulsenseview.application.WebPFBasicInfoApp.GetPulseSummary;
import com.epson.pulsenseview.application.WebPFGoal;
import com.epson.pulsenseview.application.WebPFGoalApp.GetGoal;
import com.epson.pulsenseview.application.WebPFMealRecordsApp.GetMealSummary;
import com.epson.pulsenseview.application.WebPFMealsDailySummary;
import com.epson.pulsenseview.application.WebPFPulses;
import com.epson.pulsenseview.application.WebPFPulsesDailySummary;
import com.epson.pulsenseview.application.WebPFSleepRecordsApp.GetSleepSummary;
import com.epson.pulsenseview.application.WebPFSleepsDailySummary;
import com.epson.pulsenseview.application.WebPFWeightRecords;
import com.epson.pulsenseview.application.WebPFWeightRecordsApp.GetBodyWeight;
import com.epson.pulsenseview.application.WebPfUsers;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.MeterStatus;
import com.epson.pulsenseview.entity.WebPFPulsesApp.GetPulseResponseEntity;
import com.epson.pulsenseview.entity.meter.MeterGraphServiceResponseEntity;
import com.epson.pulsenseview.entity.sqlite.SimpleSummaryParseRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.helper.ErrorCountHelper;
import com.epson.pulsenseview.helper.TimeMeasurementHelper;
import com.epson.pulsenseview.model.sqlite.CacheAccountRecordModel;
import com.epson.pulsenseview.model.sqlite.CacheBasicInfoRecordModel;
import com.epson.pulsenseview.model.sqlite.CacheBodyWeightRecordsModel;
import com.epson.pulsenseview.model.sqlite.CacheGoalRecordModel;
import com.epson.pulsenseview.model.sqlite.CacheMealsSummaryRecordsModel;
import com.epson.pulsenseview.model.sqlite.CachePhysicalFitnessRecordModel;
import com.epson.pulsenseview.model.sqlite.CachePulsesRecordsModel;
import com.epson.pulsenseview.model.sqlite.CachePulsesSummaryRecordsModel;
import com.epson.pulsenseview.model.sqlite.CacheSimpleSummaryRecordModel;
import com.epson.pulsenseview.model.sqlite.CacheSleepsSummaryRecordsModel;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.utility.LogUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Gathers meter graph data. Pulses, summaries, goal, fitness, basic info, account and weight are
 * fetched from the web in parallel, written to cacheDatabase, and built into a per-day response.
 */
public abstract class MeterGraphWebService extends BaseIntentService {

    /**
     * Indexes simple summary records by date for buildDays. A later record with the same date
     * replaces an earlier one, and a null list throws NullPointerException.
     */
    private static class SimpleSummaryMap extends HashMap<String, SimpleSummaryParseRecordEntity> {
        public SimpleSummaryMap(List<SimpleSummaryParseRecordEntity> list) {
            for ( SimpleSummaryParseRecordEntity entity : list ) {
                put(entity.getDate(), entity);
            }
        }
        public SimpleSummaryParseRecordEntity get(String date){
            return super.get(date);

        }
    }

    private abstract static class WebRequestThread extends Thread {
        private boolean success = false;
        public boolean isSuccess() {
            return success;
        }
        private BaseAppModel model;
        public BaseAppModel getModel() {
            return model;
        }
        public void setModel(BaseAppModel model) {
            this.model = model;
        }
        /**
         * The thread starts itself on construction, so each request below begins running as soon
         * as it is created and added to threadList; there is no separate start call.
         */
        public WebRequestThread() {
            start();
        }
        public abstract boolean runnable();
        @Override
        final public void run() {
            // success changes only when runnable returns, so read it after the thread has ended.
            success = runnable();
        }
        public void setLocalError(MeterGraphServiceResponseEntity meterGraphServiceResponseEntity, LocalError param){
            // Several request threads can fail at once. The lock keeps status and error paired on
            // the shared response, and the last thread to fail decides which error remains.
            synchronized (meterGraphServiceResponseEntity){
                meterGraphServiceResponseEntity.setMeterStatus(MeterStatus.FAILED);
                meterGraphServiceResponseEntity.setLocalError(param);
            }
        }
        /**
         * model is null until the request calls setModel. The pulse request replaces it before its
         * second load, so a cancel reaches only the model currently in use.
         */
        private void modelCancel() {
            if (model != null) {
                model.requestCancel();
            }
        }
    }

    private String from = null;
    private String to = null;
    /**
     * limit and offset are used by the summary and weight requests; the pulse requests pass their
     * own counts.
     */
    private int limit = 100;
    private int offset = 0;
    private String order = "asc";

    /**
     * Set by the pulse thread when it serves pulses from the cache; the cache thread then skips
     * writing pulses back.
     */
    private boolean isUseCache = false;

    private Database cacheDatabase;

    /**
     * Runs nine web requests in parallel, then starts a thread that writes their results to
     * cacheDatabase while buildDays fills the response on the calling thread. It waits for that
     * write before returning. Failures are recorded on the passed response, which is also the
     * return value.
     */
    @SuppressWarnings("unchecked")
    private MeterGraphServiceResponseEntity processDays(MeterGraphServiceResponseEntity meterGraphServiceResponseEntity) {

        TimeMeasurementHelper.lap("meter.sync", "processDays start");

        final SrcRecords srcRecords = new SrcRecords();


        List<WebRequestThread> threadList = new ArrayList<>();


        TimeMeasurementHelper.lap("meter.sync", "WebRequest start");

        // Pulseの取得
        threadList.add(new WebRequestThread() {
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap("meter.sync.thread.2do.pulse.one", "pulse 2do :start");

                WebPFPulses models = new WebPFPulses(MeterGraphWebService.this);
                setModel(models);
                // This first request passes 1 where the second passes 0. Only its total, and
                // whether any record came back, are used; the records themselves come from the
                // second request or from the cache.
                final GetPulseResponseEntity responseEntity = models.loadData(false, from, to, 1, order);
                // A cancelled request returns false without setting a local error, so the response
                // keeps whatever status it had.
                if(isCancelRequest(meterGraphServiceResponseEntity.getRequestEntity().getRequestId())){
                    return false;
                }

                if (responseEntity != null && responseEntity.getWebResponseEntity() != null && responseEntity.getWebResponseEntity().isOk()){
                    // A total of zero or less means the server has no pulses in range; the list is
                    // emptied and the thread reports success, not an error.
                    if (responseEntity.getTotal() <= 0) {
                        srcRecords.getPulses().clear();
                        TimeMeasurementHelper.lap("meter.sync.performanceimprovement", "pulse 2do :server data is zero");
                        return true;
                    }
                    // A positive total with an empty record list skips both branches and ends in
                    // the failure path below.
                    if (responseEntity.getRecords().size() > 0) {
                        List wk = CachePulsesRecordsModel.select(cacheDatabase, from, to);
                        // The cache is used only when it already holds at least as many rows for
                        // from..to as the server reports. For example, a total of 48 with 50
                        // cached rows uses the cache, while a total of 48 with 47 cached rows
                        // fetches again. isUseCache then stops the cache thread from writing those
                        // same rows back.
                        if (wk != null && wk.size() > 0 && responseEntity.getTotal() <= wk.size()){
                            srcRecords.setPulses(wk);
                            isUseCache = true;
                            LogUtils.d("キャッシュ使用");
                            TimeMeasurementHelper.lap("meter.sync.thread.2do.pulse.one", "WebPFPulses cache " + responseEntity.getTotal() + " " + wk.size());
                            return true;
                        }else{
                            models = new WebPFPulses(MeterGraphWebService.this);
                            setModel(models);
                            final GetPulseResponseEntity responseEntityAll = models.loadData(false, from, to, 0, order);

                            if(isCancelRequest(meterGraphServiceResponseEntity.getRequestEntity().getRequestId())){
                                return false;
                            }
                            LogUtils.d("通信データ使用");
                            TimeMeasurementHelper.lap("meter.sync","WebPFPulses web " + responseEntityAll.getTotal() + " " + wk.size());
                            if (responseEntityAll != null && responseEntityAll.getWebResponseEntity() != null && responseEntityAll.getWebResponseEntity().isOk()){
                                srcRecords.setPulses(responseEntityAll.getRecords());
                                ErrorCountHelper.increment(responseEntityAll.getRecords());
                                TimeMeasurementHelper.lap("meter.sync.thread.2do.pulse.one", "pulse 2do :succsss end");
                                TimeMeasurementHelper.lap("meter.sync.performanceimprovement", "pulse 2do :succsss");
                                return true;
                            }else{
                                // The web response's own local error is reported when there is
                                // one; with no response or no web response, WEB_COMMUNICATION_FAIL
                                // is reported.
                                setLocalError(meterGraphServiceResponseEntity, responseEntityAll == null || responseEntityAll.getWebResponseEntity() == null ? LocalError.WEB_COMMUNICATION_FAIL:responseEntityAll.getWebResponseEntity().getLocalError());
                                TimeMeasurementHelper.lap("meter.sync.thread.2do.pulse.one", "pulse 2do :error end");
                                TimeMeasurementHelper.lap("meter.sync.performanceimprovement", "pulse 2do :error");
                                return false;
                            }
                        }
                    }
                }
                setLocalError(meterGraphServiceResponseEntity, responseEntity == null || responseEntity.getWebResponseEntity() == null ? LocalError.WEB_COMMUNICATION_FAIL:responseEntity.getWebResponseEntity().getLocalError());
                return false;
            }
        });


        // PulseSummary
        threadList.add(new WebRequestThread() {
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap("meter.sync.thread.2do.pulse.summary", "pulsesummary 2do :start");
                // Summaries ask for up to limit rows from offset in ascending order; order applies
                // only to the pulse requests.
                WebResponseEntity webResponseEntity = new WebPFPulsesDailySummary(MeterGraphWebService.this).loadData(false, from, to, limit, offset, "asc");
                TimeMeasurementHelper.lap("meter.sync","WebPFPulsesDailySummary");
                if(webResponseEntity != null && webResponseEntity.isOk()) {
                    srcRecords.setPulsesSummary(GetPulseSummary.parseEntity(webResponseEntity));
                    TimeMeasurementHelper.lap("meter.sync.thread.2do.pulse.summary", "pulsesummary 2do :succsss end");
                    return true;
                }else{
                    setLocalError(meterGraphServiceResponseEntity, webResponseEntity == null ? LocalError.WEB_COMMUNICATION_FAIL:webResponseEntity.getLocalError());
                    TimeMeasurementHelper.lap("meter.sync.thread.2do.pulse.summary", "pulsesummary 2do :error end");
                    return false;
                }
            }
        });

        // SleepSummary
        threadList.add(new WebRequestThread() {
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap("meter.sync.thread.2do.sleep.summary", "sleepsummary 2do :start");
                WebResponseEntity webResponseEntity = new WebPFSleepsDailySummary(MeterGraphWebService.this).loadData(false, true, from, to, limit, offset, "asc");
                TimeMeasurementHelper.lap("meter.sync","WebPFSleepsDailySummary");
                if(webResponseEntity != null && webResponseEntity.isOk()) {
                    srcRecords.setSleepSummary(GetSleepSummary.parseEntity(webResponseEntity));
                    TimeMeasurementHelper.lap("meter.sync.thread.2do.sleep.summary", "sleepsummary 2do :succsss end");
                    return true;
                }else{
                    setLocalError(meterGraphServiceResponseEntity, webResponseEntity == null ? LocalError.WEB_COMMUNICATION_FAIL:webResponseEntity.getLocalError());
                    TimeMeasurementHelper.lap("meter.sync.thread.2do.sleep.summary", "sleepsummary 2do :error end");
                    return false;
                }
            }
        });

        // MealSummary
        threadList.add(new WebRequestThread() {
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap("meter.sync.thread.2do.meal.summary","mealsummary 2do :start");
                WebResponseEntity webResponseEntity = new WebPFMealsDailySummary(MeterGraphWebService.this).loadData(false, from, to, limit, offset, "asc");
                TimeMeasurementHelper.lap("meter.sync","WebPFMealsDailySummary");
                if(webResponseEntity != null && webResponseEntity.isOk()) {
                    srcRecords.setMealSummary(GetMealSummary.parseEntity(webResponseEntity));
                    TimeMeasurementHelper.lap("meter.sync.thread.2do.meal.summary","mealsummary 2do :succsss end");
                    return true;
                }else{
                    setLocalError(meterGraphServiceResponseEntity, webResponseEntity == null ? LocalError.WEB_COMMUNICATION_FAIL:webResponseEntity.getLocalError());
                    TimeMeasurementHelper.lap("meter.sync.thread.2do.meal.summary","mealsummary 2do :error end");
                    return false;
                }
            }
        });

        // PhisyicalFitness
        threadList.add(new WebRequestThread() {
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap("meter.sync.thread.2do.psysicalfit","physicalfitness 2do :start");
                WebResponseEntity webResponseEntity = new WebAppPhysicalFitness(MeterGraphWebService.this).loadData(false);
                TimeMeasurementHelper.lap("meter.sync","WebAppPhysicalFitness");
                if(webResponseEntity != null && webResponseEntity.isOk()) {
                    srcRecords.setPhysicalFitness(GetPhysicalFitness.parseEntity(webResponseEntity));
                    TimeMeasurementHelper.lap("meter.sync.thread.2do.psysicalfit","physicalfitness 2do :succsss end");
                    return true;
                }else{
                    setLocalError(meterGraphServiceResponseEntity, webResponseEntity == null ? LocalError.WEB_COMMUNICATION_FAIL:webResponseEntity.getLocalError());
                    TimeMeasurementHelper.lap("meter.sync.thread.2do.psysicalfit","physicalfitness 2do :error end");
                    return false;
                }
            }
        });
        // Target
        threadList.add(new WebRequestThread() {
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap("meter.sync.thread.2do.target","target 2do :start");
                WebResponseEntity webResponseEntity = new WebPFGoal(MeterGraphWebService.this).loadData(false, false);
                TimeMeasurementHelper.lap("meter.sync","WebPFGoal");
                if(webResponseEntity != null && webResponseEntity.isOk()) {
                    srcRecords.setGoal(GetGoal.parseEntity(webResponseEntity));
                    TimeMeasurementHelper.lap("meter.sync.thread.2do.target","target 2do :succsss end");
                    return true;
                }else{
                    setLocalError(meterGraphServiceResponseEntity, webResponseEntity == null ? LocalError.WEB_COMMUNICATION_FAIL:webResponseEntity.getLocalError());
                    TimeMeasurementHelper.lap("meter.sync.thread.2do.target","target 2do :error end");
                    return false;
                }
            }
        });
        // BasicInfo
        threadList.add(new WebRequestThread() {
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap("meter.sync.thread.2do.wellnessinfo","wellnessbasicinfo 2do :start");
                WebResponseEntity webResponseEntity = new WebPFBasicInfo(MeterGraphWebService.this).loadData(false, false);
                TimeMeasurementHelper.lap("meter.sync","WebPFBasicInfo");
                if(webResponseEntity != null && webResponseEntity.isOk()) {
                    srcRecords.setBasicInfo(GetBasicInfo.parseEntity(webResponseEntity));
                    TimeMeasurementHelper.lap("meter.sync.thread.2do.wellnessinfo","wellnessbasicinfo 2do :succsss end");
                    return true;
                }else{
                    setLocalError(meterGraphServiceResponseEntity, webResponseEntity == null ? LocalError.WEB_COMMUNICATION_FAIL:webResponseEntity.getLocalError());
                    TimeMeasurementHelper.lap("meter.sync.thread.2do.wellnessinfo","wellnessbasicinfo 2do :error end");
                    return false;
                }
            }
        });
        // GetUserAccount
        threadList.add(new WebRequestThread() {
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap("meter.sync.thread.2do.userinfo","userinfo 2do :start");
                WebResponseEntity webResponseEntity = new WebPfUsers(MeterGraphWebService.this).loadData(false, true);
                TimeMeasurementHelper.lap("meter.sync","WebPfUsers");
                if(webResponseEntity != null && webResponseEntity.isOk()) {
                    srcRecords.setAccount(GetUserAccount.parseEntity(webResponseEntity));
                    TimeMeasurementHelper.lap("meter.sync.thread.2do.userinfo","userinfo 2do :succsss end");
                    return true;
                }else{
                    setLocalError(meterGraphServiceResponseEntity, webResponseEntity == null ? LocalError.WEB_COMMUNICATION_FAIL:webResponseEntity.getLocalError());
                    TimeMeasurementHelper.lap("meter.sync.thread.2do.userinfo","userinfo 2do :error end");
                    return false;
                }
            }
        });
        // BodyWeight
        threadList.add(new WebRequestThread() {
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap("meter.sync.thread.2do.weight","weight 2do :start");
                // Weight ignores from and to and asks for the newest records first, up to limit.
                // This gives a weight even when none falls in the range.
                WebResponseEntity webResponseEntity = new WebPFWeightRecords(MeterGraphWebService.this).loadData(false, null, null, limit, offset, "desc");
                TimeMeasurementHelper.lap("meter.sync","WebPFWeight");
                if(webResponseEntity != null && webResponseEntity.isOk()) {
                    srcRecords.setWeight(GetBodyWeight.parseEntity(webResponseEntity));
                    TimeMeasurementHelper.lap("meter.sync.thread.2do.weight","weight 2do :succsss end");
                    return true;
                }else{
                    setLocalError(meterGraphServiceResponseEntity, webResponseEntity == null ? LocalError.WEB_COMMUNICATION_FAIL:webResponseEntity.getLocalError());
                    TimeMeasurementHelper.lap("meter.sync.thread.2do.weight","weight 2do :error end");
                    return false;
                }
            }
        });


        // If this wait fails, the response is returned as is: the cache thread is never created
        // and buildDays does not run.
        if (!waitResponse(threadList, meterGraphServiceResponseEntity.getRequestEntity().getRequestId())) {
            return meterGraphServiceResponseEntity;
        }

        LogUtils.d("pulses list size =  webpf " + srcRecords.getPulses().size());
        TimeMeasurementHelper.lap("meter.sync", "web response end");

        // pulses:ここでパルスコピー
        final  List pulses = new ArrayList<>(srcRecords.getPulses());

        // DBのキャッシュ処理
        threadList.add(new WebRequestThread() {
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap("meter.sync.thread.2do.cath",LogUtils.m() + ":start");
                // Unlike the single-record tables below, the pulse, sleep and meal summaries are
                // never cleared with deleteAll first.
                CachePulsesSummaryRecordsModel.insertOrUpdateDiff(cacheDatabase, srcRecords.getPulsesSummary(), from, to);
                TimeMeasurementHelper.lap("meter.sync.thread.2do.cath",LogUtils.m() + ":pulsesummary");
                // Each of these tables is replaced only when the new data is non-empty, so an
                // empty response keeps the previous cache. Delete and insert share one
                // transaction, and endTransaction in finally runs even if the insert throws.
                if (!srcRecords.getBasicInfo().isEmpty()) try {
                    cacheDatabase.beginTransaction();
                    CacheBasicInfoRecordModel.deleteAll(cacheDatabase);
                    CacheBasicInfoRecordModel.insertOrUpdateAll(cacheDatabase, srcRecords.getBasicInfo());
                    cacheDatabase.setTransactionSuccessful();
                } finally {
                    cacheDatabase.endTransaction();
                }
                TimeMeasurementHelper.lap("meter.sync.thread.2do.cath",LogUtils.m() + ":wellnessbasicinfo");

                if (!srcRecords.getGoal().isEmpty()) try {
                    cacheDatabase.beginTransaction();
                    CacheGoalRecordModel.deleteAll(cacheDatabase);
                    CacheGoalRecordModel.insertOrUpdateAll(cacheDatabase, srcRecords.getGoal());
                    cacheDatabase.setTransactionSuccessful();
                } finally {
                    cacheDatabase.endTransaction();
                }
                TimeMeasurementHelper.lap("meter.sync.thread.2do.cath",LogUtils.m() + ":target");

                if (!srcRecords.getPhysicalFitness().isEmpty()) try {
                    cacheDatabase.beginTransaction();
                    CachePhysicalFitnessRecordModel.deleteAll(cacheDatabase);
                    CachePhysicalFitnessRecordModel.insertOrUpdateAll(cacheDatabase, srcRecords.getPhysicalFitness());
                    cacheDatabase.setTransactionSuccessful();
                } finally {
                    cacheDatabase.endTransaction();
                }
                TimeMeasurementHelper.lap("meter.sync.thread.2do.cath",LogUtils.m() + ":physicalfitness");

                CacheSleepsSummaryRecordsModel.insertOrUpdateAll(cacheDatabase, srcRecords.getSleepSummary());
                TimeMeasurementHelper.lap("meter.sync.thread.2do.cath",LogUtils.m() + ":sleepsummary");

                if (!srcRecords.getAccount().isEmpty()) try {
                    cacheDatabase.beginTransaction();
                    CacheAccountRecordModel.deleteAll(cacheDatabase);
                    CacheAccountRecordModel.insertOrUpdateAll(cacheDatabase, srcRecords.getAccount());
                    cacheDatabase.setTransactionSuccessful();
                } finally {
                    cacheDatabase.endTransaction();
                }
                TimeMeasurementHelper.lap("meter.sync.thread.2do.cath",LogUtils.m() + ":userinfo");

                CacheMealsSummaryRecordsModel.insertOrUpdateAll(cacheDatabase, srcRecords.getMealSummary());
                TimeMeasurementHelper.lap("meter.sync.thread.2do.cath",LogUtils.m() + ":mealsummarys");

                if (!srcRecords.getWeight().isEmpty()) try {
                    cacheDatabase.beginTransaction();
                    CacheBodyWeightRecordsModel.deleteAll(cacheDatabase);
                    CacheBodyWeightRecordsModel.insertOrUpdateAll(cacheDatabase, srcRecords.getWeight());
                    cacheDatabase.setTransactionSuccessful();
                } finally {
                    cacheDatabase.endTransaction();
                }


                TimeMeasurementHelper.lap("meter.sync","CachePulsesRecordsModel insertOrUpdateAll start");
                TimeMeasurementHelper.lap("meter.sync","CachePulsesRecordsModel insertOrUpdateAll end");
                TimeMeasurementHelper.lap("meter.sync","db update end");

                // pulses is a copy taken before buildDays runs, so this writes the list as fetched
                // even if the list in srcRecords changes meanwhile. Nothing is written when the
                // pulses came from the cache.
                if(!isUseCache){
                    LogUtils.d("pulses list size = " + pulses.size());
                    CachePulsesRecordsModel.insertOrUpdateDiff(cacheDatabase, pulses, from, to);
                }

                TimeMeasurementHelper.lap("meter.sync.thread.2do.cath",LogUtils.m() + ":pulse");

                TimeMeasurementHelper.lap("meter.sync","CachePulsesRecordsModel insertOrUpdateAll end");
                TimeMeasurementHelper.lap("meter.sync.major",LogUtils.m() + "insertOrUpdateAll :end");
                TimeMeasurementHelper.lap("meter.sync","db update end");
                return true;
            }
        });

        // In LocalDB
        if(srcRecords.getWeight().isEmpty()){
            // With no weight from the server, the last cached weight is used for buildDays. This
            // runs on the calling thread while the cache thread is already running.
            srcRecords.setWeight(CacheBodyWeightRecordsModel.selectLast(cacheDatabase));
        }

        // Build days
        buildDays(meterGraphServiceResponseEntity, srcRecords, new SimpleSummaryMap(CacheSimpleSummaryRecordModel.select(cacheDatabase, from, to)));

        // それぞれの処理が終了するまで待つ
        waitResponse(threadList, meterGraphServiceResponseEntity.getRequestEntity().getRequestId());
        TimeMeasurementHelper.lap("meter.sync", "processDays end");

        // threadList still holds the finished request threads along with the cache thread. The
        // result of the final wait is not checked, so the response is returned whatever that wait
        // gave.
        return meterGraphServiceResponseEntity;
    }

}
