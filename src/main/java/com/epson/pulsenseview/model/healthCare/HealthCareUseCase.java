/*
 * Keeps the app's weight, body fat and meal records in step with a health platform reached through
 * HealthCareComponent, and sends local activity data back to that platform. Import is a chain of
 * callbacks. It fetches body weights, then body fats, then meal calories, and writes each batch to
 * the web records: entries whose timestamp already exists are updated and the rest are stored as
 * new. Export reads cached daily summaries and pulse records from the local database and pushes
 * steps, heart rates and burned calories in the same chained style. One shared busy flag guards
 * both flows, and results go to whichever activity or fragment was attached last.
 */
package com.epson.pulsenseview.model.healthCare;

import android.app.Activity;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.epson.pulsenseview.application.WebPFFatRecords;
import com.epson.pulsenseview.application.WebPFFatRecordsApp.GetBodyFat;
import com.epson.pulsenseview.application.WebPFMealRecords;
import com.epson.pulsenseview.application.WebPFMealRecordsApp.GetMeal;
import com.epson.pulsenseview.application.WebPFWeightRecords;
import com.epson.pulsenseview.application.WebPFWeightRecordsApp.GetBodyWeight;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.entity.sqlite.SimpleSummaryParseRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkBodyFatRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkBodyWeightRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkMealRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkPulsesRecordEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.model.healthCare.health.entity.HealthBodyFatEntity;
import com.epson.pulsenseview.model.healthCare.health.entity.HealthBodyWeightEntity;
import com.epson.pulsenseview.model.healthCare.health.entity.HealthDietaryEnergyEntity;
import com.epson.pulsenseview.model.healthCare.health.entity.HealthExerciseCalorieEntity;
import com.epson.pulsenseview.model.healthCare.health.entity.HealthHeartRateEntity;
import com.epson.pulsenseview.model.healthCare.health.entity.HealthStepEntity;
import com.epson.pulsenseview.model.sqlite.CachePulsesRecordsModel;
import com.epson.pulsenseview.model.sqlite.CacheSimpleSummaryRecordModel;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class HealthCareUseCase {
    /**
     * Created lazily by getInstance and shared by every caller, so the busy flag and the attached
     * screen are shared too.
     */
    private static HealthCareUseCase mInstance;

    /**
     * After setActivity or setFragment, at most one of these two is non-null. Listener dispatch
     * tries the activity first and then the fragment.
     */
    private Activity activity;
    private Fragment fragment;

    /**
     * Bucket sizes in seconds passed to HealthCareDataUtility when exported data is split: steps
     * and calories per hour, heart rate per ten minutes.
     */
    private int CALORIE_INTERVAL_SEC = 60 * 60;// 1 hours
    private int STEP_INTERVAL_SEC = 60 * 60;// 1 hours
    private int HEART_RATE_INTERVAL_SEC = 10 * 60;//10 minutes
    /**
     * Page size for loading existing web records. A total that is a non-zero multiple of this
     * value triggers another request.
     */
    private int WEB_LOAD_MAX = 100;

    private HealthCareComponent mHealthCareComponent;
    private Database mDatabase;

    /**
     * Set by beginCooperation and syncHealthCare and cleared only in their completion or failure
     * callbacks. While it is true, new runs are ignored and the attached screen cannot be swapped.
     */
    private boolean isDoingCooperation = false;
    /**
     * Set to true at the start of each export or import pass and cleared by any failing status or
     * error. After onFinish they show whether every step worked.
     */
    private boolean isSuccessExportAll;
    private boolean isSuccessImportAll;

    /**
     * Returns the same instance on every call and creates it on first use.
     */
    public static HealthCareUseCase getInstance() {
        if (mInstance == null)
            mInstance = new HealthCareUseCase();
        return mInstance;
    }

    /**
     * Takes the shared HealthCareComponent and opens the database that exportHealthData reads
     * from.
     */
    public HealthCareUseCase() {
        mHealthCareComponent = HealthCareComponent.getInstance();
        mDatabase = Database.open(false);
    }

    /**
     * Ignored while a link or sync is running, so replies from that run still reach the screen
     * that started it. Otherwise the fragment is dropped and the component gets the same activity.
     */
    public void setActivity(Activity activity) {
        if (!isDoingCooperation) {
            this.activity = activity;
            this.fragment = null;
            mHealthCareComponent.setActivity(activity);
        }
    }

    /**
     * Mirror of setActivity: the activity is cleared, so the fragment becomes the only listener
     * target.
     */
    public void setFragment(Fragment fragment) {
        if (!isDoingCooperation) {
            this.activity = null;
            this.fragment = fragment;
            mHealthCareComponent.setFragment(fragment);
        }
    }

    /**
     * Implemented by the attached activity or fragment. Each event is sent only when the target
     * passes an instanceof check; otherwise it is dropped without notice.
     */
    public interface HealthCareCooprationListener {
        /**
         * 連携が成功したとき
         */
        void onCooperationSuccessed();

        /**
         * 連携に失敗したとき
         *
         */
        void onCooperationFailed(ConnectionResult result);

        /**
         * 連携に失敗したとき
         */
        void onCooperationFailed(boolean cancel);

        /**
         * 連携解除に成功したとき
         */
        void onUnlinkSuccessed();

        /**
         * 連携解除に失敗したとき
         * * @param status
         */
        void onUnlinkFailed(Status status);

        /**
         * 処理中にエラーが起きたとき
         *
         * @param error
         */
        void onLocalError(LocalError error);
    }

    /**
     * Completion signal for importHealthData and exportHealthData. onFinish also fires when some
     * steps returned a failing status, so callers must read the success flags to learn the
     * outcome.
     */
    public interface FinishCallback {
        void onFinish();

        void onFail(LocalError error);
    }

    /**
     * HealthCareへの新規連携を実行
     */
    public void beginCooperation() {
        // A second call while busy does nothing and reports nothing.
        if (!isDoingCooperation) {
            isDoingCooperation = true;
            // The first lambda runs once the component reports a link. The failure lambda only
            // clears the busy flag; no listener is told and the status is not used.
            mHealthCareComponent.beginCooperation(() -> {
                Date now = new Date();
                Calendar successAuthCal = Calendar.getInstance();
                successAuthCal.setTime(now);
                // The first import covers one full year, starting at the same time of day one year
                // before now.
                successAuthCal.add(Calendar.YEAR, -1);

                importHealthData(successAuthCal.getTime(), now, new FinishCallback() {
                    public void onFinish() {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // The time is saved as yyyy-MM-dd HH:mm:ss, which syncHealthCare later
                        // reads to choose its start. It is written even if some import steps
                        // returned a failing status.
                        PreferencesUtils.setString(PreferencesKey.HEALTHCARE_LAST_UPDATE, sdf.format(now));

                        if (activity != null && activity instanceof HealthCareCooprationListener) {
                            ((HealthCareCooprationListener) activity).onCooperationSuccessed();
                        } else if (fragment != null && fragment instanceof HealthCareCooprationListener) {
                            ((HealthCareCooprationListener) fragment).onCooperationSuccessed();
                        }
                        isDoingCooperation = false;
                    }

                    public void onFail(LocalError error) {
                        if (activity != null && activity instanceof HealthCareCooprationListener) {
                            ((HealthCareCooprationListener) activity).onLocalError(error);
                        } else if (fragment != null && fragment instanceof HealthCareCooprationListener) {
                            ((HealthCareCooprationListener) fragment).onLocalError(error);
                        }
                        isDoingCooperation = false;
                    }
                });
            }, status -> isDoingCooperation = false);
        }
    }

    public void endCooperation() {
        // Unlinking is refused while a link or sync is running. In that case the else branch
        // reports onUnlinkFailed with a null status, so listeners must accept null.
        if (!isDoingCooperation) {
            // Unlinking never touches the busy flag; it only forwards success or failure to the
            // listener.
            mHealthCareComponent.endCooperation(() -> {
                if (activity != null && activity instanceof HealthCareCooprationListener) {
                    ((HealthCareCooprationListener) activity).onUnlinkSuccessed();
                } else if (fragment != null && fragment instanceof HealthCareCooprationListener) {
                    ((HealthCareCooprationListener) fragment).onUnlinkSuccessed();
                }
            }, (Status status) -> {
                if (activity != null && activity instanceof HealthCareCooprationListener) {
                    ((HealthCareCooprationListener) activity).onUnlinkFailed(status);
                } else if (fragment != null && fragment instanceof HealthCareCooprationListener) {
                    ((HealthCareCooprationListener) fragment).onUnlinkFailed(status);
                }
            });
        } else {
            if (activity != null && activity instanceof HealthCareCooprationListener) {
                ((HealthCareCooprationListener) activity).onUnlinkFailed(null);
            } else if (fragment != null && fragment instanceof HealthCareCooprationListener) {
                ((HealthCareCooprationListener) fragment).onUnlinkFailed(null);
            }
        }
    }

    /**
     * Called once a sync has finished both import and export, even if some steps failed.
     */
    public interface SyncHealthcareListener {
        void onSyncSuccessed();
    }

    /**
     * Incremental sync: links, imports recent platform data, then exports local data for the same
     * range. Unlike beginCooperation, a link failure here is reported through
     * onCooperationFailed(false).
     */
    public void syncHealthCare() {
        if (!isDoingCooperation) {
            isDoingCooperation = true;
            mHealthCareComponent.beginCooperation(() -> {

                Date from;
                // This formatter is reused after export to store the completion time.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                //after week ago or last update
                Date lastUpdate = DateTimeConvertHelper.makeDateObject(PreferencesUtils.getString(PreferencesKey.HEALTHCARE_LAST_UPDATE));
                Calendar lastCal = Calendar.getInstance();
                lastCal.setTime(lastUpdate);
                // Starts one day before the last saved update, so records near that boundary are
                // read again.
                lastCal.add(Calendar.DATE, -1);

                Date now = new Date();
                Calendar oneWeekAgo = Calendar.getInstance();
                oneWeekAgo.setTime(now);
                oneWeekAgo.add(Calendar.DATE, -7);

                //この場所でajustがきく（これを何日前に設定するか）ここでは１週間
                if (lastCal.getTime().after(oneWeekAgo.getTime())) {
                    // The later of the two starts is used, so a sync never reaches back more than
                    // a week. A last update two days ago gives a start three days ago. A last
                    // update ten days ago gives eleven days ago, which is older than a week, so
                    // the week-ago start is used.
                    from = lastCal.getTime();
                } else {
                    from = oneWeekAgo.getTime();
                }

                importHealthData(from, now, new FinishCallback() {
                    public void onFinish() {
                        // Export starts only after import has finished, with the same from and
                        // now.
                        exportHealthData(from, now, new FinishCallback() {
                            public void onFinish() {
                                isDoingCooperation = false;
                                // The saved time moves forward only when both passes fully
                                // succeeded, so after a partial failure the next sync starts from
                                // the old point again.
                                if (isSuccessImportAll && isSuccessExportAll)
                                    PreferencesUtils.setString(PreferencesKey.HEALTHCARE_LAST_UPDATE, sdf.format(now));

                                // Success is reported even when some steps had a failing status.
                                // Only errors passed to onFail reach onLocalError.
                                if (activity != null && activity instanceof SyncHealthcareListener) {
                                    ((SyncHealthcareListener) activity).onSyncSuccessed();
                                } else if (fragment != null && fragment instanceof SyncHealthcareListener) {
                                    ((SyncHealthcareListener) fragment).onSyncSuccessed();
                                }
                            }

                            public void onFail(LocalError error) {
                                if (activity != null && activity instanceof HealthCareCooprationListener) {
                                    ((HealthCareCooprationListener) activity).onLocalError(error);
                                } else if (fragment != null && fragment instanceof HealthCareCooprationListener) {
                                    ((HealthCareCooprationListener) fragment).onLocalError(error);
                                }
                                isDoingCooperation = false;
                            }
                        });
                    }

                    public void onFail(LocalError error) {
                        if (activity != null && activity instanceof HealthCareCooprationListener) {
                            ((HealthCareCooprationListener) activity).onLocalError(error);
                        } else if (fragment != null && fragment instanceof HealthCareCooprationListener) {
                            ((HealthCareCooprationListener) fragment).onLocalError(error);
                        }
                        isDoingCooperation = false;
                    }
                });

            }, status -> {
                // The busy flag is cleared before the listener is told, so the listener can start
                // another sync from this callback.
                isDoingCooperation = false;
                if (activity != null && activity instanceof HealthCareCooprationListener) {
                    ((HealthCareCooprationListener) activity).onCooperationFailed(false);
                } else if (fragment != null && fragment instanceof HealthCareCooprationListener) {
                    ((HealthCareCooprationListener) fragment).onCooperationFailed(false);
                }
            });
        }
    }

    /**
     * Fetches platform data in a fixed order: weights, then fats, then meals. Each step is started
     * from inside the previous callback, so the steps never overlap. A failing status only clears
     * isSuccessImportAll and moves on. A network or parse error calls onFail and ends the chain
     * without onFinish.
     */
    private void importHealthData(Date from, Date to, FinishCallback finishCallback) {
        isSuccessImportAll = true;
        // Day-only format. Parsing strStartDT back gives local midnight of the start day, so the
        // platform query covers that whole day, while the end passed to the platform keeps its
        // time of day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        try {
            String strStartDT = sdf.format(from);
            String strEndDT = sdf.format(to);

            mHealthCareComponent.getBodyWeights(sdf.parse(strStartDT), to, (status, list) -> {
                if (status.isSuccess()) {
                    // Offset of the local zone from UTC in minutes at the current instant, which
                    // the converter uses for every record. For a zone nine hours ahead, 32,400,000
                    // ms / 60,000 = 540; zones west of UTC give negative values.
                    int offset = TimeZone.getDefault().getOffset(new Date().getTime()) / (60 * 1000);
                    List<WorkBodyWeightRecordEntity> oldValues = new ArrayList<>();

                    try {
                        oldValues.addAll(GetBodyWeight.parseEntity(new WebPFWeightRecords(Global.getContext()).loadData(false, strStartDT, strEndDT, WEB_LOAD_MAX, 0, "desc")));
                        List<WorkBodyWeightRecordEntity> tmp;
                        // Keeps paging while the loaded total is a non-zero multiple of 100. For
                        // example, pages of 100, 100 and 37 give totals of 100, 200 and 237, and
                        // the loop stops at 237.
                        while (oldValues.size() != 0 && oldValues.size() % WEB_LOAD_MAX == 0) {
                            // Records arrive newest first, so each further page ends at the date
                            // of the oldest record loaded so far.
                            tmp = GetBodyWeight.parseEntity(new WebPFWeightRecords(Global.getContext()).loadData(false, strStartDT, oldValues.get(oldValues.size() - 1).getDate(), WEB_LOAD_MAX, 0, "desc"));
                            oldValues.addAll(tmp);
                            // Without this break an empty page would leave the total at a multiple
                            // of 100 and the loop would never end.
                            if (tmp.size() == 0) {
                                break;
                            }
                        }
                    } catch (BadLogicException e) {
                        // A network failure ends the whole import: the return skips fats and
                        // meals, and onFinish is never called.
                        finishCallback.onFail(LocalError.HEALTH_NETWORK_ERROR);

                        isSuccessImportAll = false;
                        return;
                    }

                    List<String> dateTimeListInDB = new ArrayList<>();
                    if (oldValues.size() != 0) {
                        for (WorkBodyWeightRecordEntity data : oldValues) {
                            dateTimeListInDB.add(data.getDate());
                        }
                    }

                    WorkBodyWeightRecordEntity lastCheckData = null;
                    for (HealthBodyWeightEntity healthBodyWeightEntity : list) {
                        WorkBodyWeightRecordEntity checkData = HealthCareDataUtility.fromBodyWeightEntity(healthBodyWeightEntity, offset);
                        // Only consecutive entries with the same converted date are skipped, so
                        // the first entry of a run wins. Repeats that are not next to each other
                        // are each written.
                        if (lastCheckData != null && lastCheckData.getDate().equals(checkData.getDate())) {
                            continue;
                        }
                        if (dateTimeListInDB.contains(checkData.getDate())) {
                            //DBに既にIDがあれば上書き、なければ新規登録

                            String id = null;
                            // The id of the first web record with the same date is the one
                            // overwritten.
                            for (WorkBodyWeightRecordEntity data : oldValues) {
                                if (data.getDate().equals(checkData.getDate())) {
                                    id = data.getId();
                                    break;
                                }
                            }

                            new WebPFWeightRecords(Global.getContext()).updateData(false, id, checkData.getDate(), checkData.getValue());
                        } else {
                            //DBに既にIDがあれば上書き、なければ新規登録
                            new WebPFWeightRecords(Global.getContext()).storeData(false, checkData.getDate(), checkData.getValue());
                        }

                        lastCheckData = checkData;
                    }
                } else {
                    // A failing platform status still moves on to body fats.
                    isSuccessImportAll = false;
                }

                try {
                    // Body fats follow the same load, compare and write steps as weights, with
                    // their own offset and paging.
                    mHealthCareComponent.getBodyFats(sdf.parse(strStartDT), to, (status1, list1) -> {
                        if (status1.isSuccess()) {
                            int offset = TimeZone.getDefault().getOffset(new Date().getTime()) / (60 * 1000);
                            List<WorkBodyFatRecordEntity> oldValues = new ArrayList<>();
                            try {
                                oldValues.addAll(GetBodyFat.parseEntity(new WebPFFatRecords(Global.getContext()).loadData(false, strStartDT, strEndDT, WEB_LOAD_MAX, 0,
                                        "desc")));
                                List<WorkBodyFatRecordEntity> tmp;
                                while (oldValues.size() != 0 && oldValues.size() % WEB_LOAD_MAX == 0) {
                                    tmp = GetBodyFat.parseEntity(new WebPFFatRecords(Global.getContext()).loadData(false, strStartDT,
                                            oldValues.get(oldValues.size() - 1).getDate(), WEB_LOAD_MAX, 0,
                                            "desc"));
                                    oldValues.addAll(tmp);
                                    if (tmp.size() == 0) {
                                        break;
                                    }
                                }
                            } catch (BadLogicException e) {
                                finishCallback.onFail(LocalError.HEALTH_NETWORK_ERROR);

                                isSuccessImportAll = false;
                                return;
                            }

                            List<String> dateTimeListInDB = new ArrayList<>();
                            if (oldValues.size() != 0) {
                                for (WorkBodyFatRecordEntity data : oldValues) {
                                    dateTimeListInDB.add(data.getDate());
                                }
                            }

                            WorkBodyFatRecordEntity lastCheckData = null;
                            for (HealthBodyFatEntity healthBodyFatEntity : list1) {
                                WorkBodyFatRecordEntity checkData = HealthCareDataUtility.fromBodyFatEntity(healthBodyFatEntity, offset);
                                if (lastCheckData != null && lastCheckData.getDate().equals(checkData.getDate())) {
                                    continue;
                                }

                                if (dateTimeListInDB.contains(checkData.getDate())) {
                                    //DBに既にIDがあれば上書き、なければ新規登録

                                    String id = null;
                                    for (WorkBodyFatRecordEntity data : oldValues) {
                                        if (data.getDate().equals(checkData.getDate())) {
                                            id = data.getId();
                                            break;
                                        }
                                    }

                                    // Unlike the weight calls, the body fat record calls take no
                                    // leading boolean.
                                    new WebPFFatRecords(Global.getContext()).updateData(id, checkData.getDate(), checkData.getValue());
                                } else {
                                    //DBに既にIDがあれば上書き、なければ新規登録
                                    new WebPFFatRecords(Global.getContext()).storeData(checkData.getDate(), checkData.getValue());
                                }


                                lastCheckData = checkData;
                            }
                        } else {
                            isSuccessImportAll = false;
                        }

                        try {
                            // Meal calories are grouped by timestamp before they are compared, so
                            // duplicates are merged here rather than skipped.
                            mHealthCareComponent.getMealCalories(sdf.parse(strStartDT), to, (status2, list2) -> {
                                if (status2.isSuccess()) {
                                    int offset = TimeZone.getDefault().getOffset(new Date().getTime()) / (60 * 1000);

                                    //一時（実験中）リストに入れ込む
                                    List<Date> tmpDateList = new ArrayList<>();
                                    if (list2.size() != 0) {
                                        for (HealthDietaryEnergyEntity data : list2) {
                                            tmpDateList.add(data.getDatetime());
                                        }
                                    }
                                    // Distinct timestamps in the order they were first seen, found
                                    // with a linear contains check.
                                    List<Date> dateList = new ArrayList<>();
                                    for (Date d : tmpDateList) {
                                        if (!dateList.contains(d)) dateList.add(d);
                                    }
                                    List<HealthDietaryEnergyEntity> list3 = new ArrayList<>();
                                    for (Date d : dateList) {
                                        HealthDietaryEnergyEntity entity = new HealthDietaryEnergyEntity();
                                        entity.setDatetime(d);

                                        // All entries that share a timestamp are added together
                                        // into one. For example, 300 and 450 at the same time
                                        // become one entry worth 750.
                                        int sum = 0;
                                        for (HealthDietaryEnergyEntity data : list2) {
                                            if (data.getDatetime().equals(d)) sum += data.getValue();
                                        }
                                        entity.setValue(sum);
                                        list3.add(entity);
                                    }

                                    //既存のデータを取得
                                    List<WorkMealRecordEntity> oldValues = new ArrayList<>();
                                    try {
                                        oldValues.addAll(GetMeal.parseEntity(new WebPFMealRecords(Global.getContext()).loadData(false, strStartDT, strEndDT, WEB_LOAD_MAX, 0, "desc")));
                                        List<WorkMealRecordEntity> tmp;
                                        while (oldValues.size() != 0 && oldValues.size() % WEB_LOAD_MAX == 0) {
                                            tmp = GetMeal.parseEntity(new WebPFMealRecords(Global.getContext()).loadData(false, strStartDT,
                                                    oldValues.get(oldValues.size() - 1).getDate(), WEB_LOAD_MAX, 0,
                                                    "desc"));
                                            oldValues.addAll(tmp);
                                            if (tmp.size() == 0) {
                                                break;
                                            }
                                        }
                                    } catch (BadLogicException e) {
                                        finishCallback.onFail(LocalError.HEALTH_NETWORK_ERROR);
                                        isSuccessImportAll = false;
                                        return;
                                    }

                                    List<String> dateTimeListInDB = new ArrayList<>();
                                    if (oldValues.size() != 0) {
                                        for (WorkMealRecordEntity data : oldValues) {
                                            // Existing meals are keyed as date, a space, then
                                            // start time. The lookup below builds the same key for
                                            // new data, so the formats must match.
                                            dateTimeListInDB.add(data.getDate() + " " + data.getStartTime());
                                        }
                                    }

                                    for (HealthDietaryEnergyEntity healthDietaryEnergyEntity : list3) {
                                        WorkMealRecordEntity checkData = HealthCareDataUtility.fromDietaryEnergyEntity(healthDietaryEnergyEntity, offset);
                                        if (!dateTimeListInDB.contains(checkData.getDate() + " " + checkData.getStartTime())) {
                                            //新規登録
                                            new WebPFMealRecords(Global.getContext()).storeData(checkData.getDate(), checkData.getStartTime(), checkData.getType(), checkData.getAmount(), checkData.getCalorieIn());
                                        } else {
                                            //上書き更新
                                            String idMeal = null;
                                            for (WorkMealRecordEntity data : oldValues) {
                                                // Both date and start time must match to find the id
                                                // to overwrite.
                                                if (data.getDate().equals(checkData.getDate()) && data.getStartTime().equals(checkData.getStartTime())) {
                                                    idMeal = data.getId();
                                                    break;
                                                }
                                            }
                                            new WebPFMealRecords(Global.getContext()).updateData(idMeal, checkData.getDate(), checkData.getStartTime(), checkData.getType(), checkData.getAmount(), checkData.getCalorieIn());
                                        }
                                    }
                                } else {
                                    isSuccessImportAll = false;
                                }
                                // Reached after a successful status and after a failing one alike.
                                // This is the only point where a full import calls onFinish.
                                finishCallback.onFinish();
                            });
                        } catch (ParseException e) {
                            Log.e("PARSE_ERROR", e.toString());
                            finishCallback.onFail(LocalError.UNKNOWN_ERROR);

                            isSuccessImportAll = false;
                        }
                    });
                } catch (ParseException e) {
                    // A parse error at this level ends the chain with UNKNOWN_ERROR, so meals are
                    // never fetched.
                    Log.e("PARSE_ERROR", e.toString());
                    finishCallback.onFail(LocalError.UNKNOWN_ERROR);

                    isSuccessImportAll = false;
                }
            });
        } catch (ParseException e) {
            // A parse error before the first request means nothing is fetched and onFinish is
            // never called.
            Log.e("PARSE_ERROR", e.toString());
            finishCallback.onFail(LocalError.UNKNOWN_ERROR);

            isSuccessImportAll = false;
        }
    }

    /**
     * Builds daily activities from the local cache for every day from `from` to `to`, then sends
     * steps, heart rates and burned calories in that order. Each send starts in the previous
     * send's callback. A failing status only clears isSuccessExportAll, while a conversion
     * ParseException calls onFail and stops the chain.
     */
    private void exportHealthData(Date from, Date to, FinishCallback finishCallback) {
        isSuccessExportAll = true;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        //取り込んでいないデータを取得
        List<SimpleSummaryParseRecordEntity> syncedSimpleSummaries = CacheSimpleSummaryRecordModel.select(mDatabase, sdf.format(from), sdf.format(to));
        // Days that already have a cached summary; the pulse lookup below skips them.
        List<String> syncedSimpleSummaryDates = new ArrayList<>();

        if (syncedSimpleSummaries.size() != 0) {
            for (SimpleSummaryParseRecordEntity data : syncedSimpleSummaries) {
                syncedSimpleSummaryDates.add(data.getDate());
            }
        }
        List<List<WorkPulsesRecordEntity>> dailyPulses = new ArrayList<>();
        // Runs at least once and steps one day at a time, comparing full timestamps. With `from`
        // three days ago at 10:00 and `to` now at 14:00, four days are visited. If from's time of
        // day were later than to's, the last day would not be visited.
        do {
            if (!syncedSimpleSummaryDates.contains(sdf.format(from))) {
                List<WorkPulsesRecordEntity> dailyPulseTmp = CachePulsesRecordsModel.select(mDatabase, sdf.format(from), sdf.format(from));
                // Days with no pulse records add nothing to the list.
                if (dailyPulseTmp.size() > 0) dailyPulses.add(dailyPulseTmp);
            }

            Calendar c = Calendar.getInstance();
            c.setTime(from);
            c.add(Calendar.DAY_OF_MONTH, 1);
            // Only the local parameter is reassigned, so the caller's `from` is unchanged.
            from = c.getTime();
        } while (to.before(from) == false);

        // Merges the summaries and the per-day pulse lists into the daily activities that all
        // three exports read from.
        List dtos = HealthCareDataUtility.convertToDailyActivities(syncedSimpleSummaries, dailyPulses);

        List<HealthStepEntity> stepEntities = new ArrayList<>();
        try {
            stepEntities = HealthCareDataUtility.toStepEntities(dtos, STEP_INTERVAL_SEC);
            // Steps are grouped into one-hour buckets before sending; the heart rate step begins
            // only inside this callback.
            mHealthCareComponent.setSteps(stepEntities, (status) -> {
                if (!status.isSuccess()) {
                    isSuccessExportAll = false;
                }

                List<HealthHeartRateEntity> heartRateEntities = new ArrayList<>();
                try {
                    // Heart rates use ten-minute buckets, so they are finer than steps and
                    // calories.
                    heartRateEntities = HealthCareDataUtility.toHeartRateEntities(dtos, HEART_RATE_INTERVAL_SEC);
                    mHealthCareComponent.setHeartRates(heartRateEntities, (status1) -> {
                        if (!status1.isSuccess()) {
                            isSuccessExportAll = false;
                        }

                        List<HealthExerciseCalorieEntity> exerciseCalorieEntities = new ArrayList<>();
                        try {
                            exerciseCalorieEntities = HealthCareDataUtility.toExerciseCalorieEntities(dtos, CALORIE_INTERVAL_SEC);
                            // Calories are the last write, and its callback ends the export.
                            mHealthCareComponent.setBurnCalories(exerciseCalorieEntities, (status2) -> {
                                if (!status2.isSuccess()) {
                                    isSuccessExportAll = false;
                                }

                                // Reached after the calorie write whatever the three statuses
                                // were; the success flag holds the outcome.
                                finishCallback.onFinish();
                            });
                        } catch (ParseException e) {
                            Log.e("PARSE_ERROR", e.toString());
                            finishCallback.onFail(LocalError.UNKNOWN_ERROR);

                            isSuccessExportAll = false;
                        }
                    });
                } catch (ParseException e) {
                    Log.e("PARSE_ERROR", e.toString());
                    finishCallback.onFail(LocalError.UNKNOWN_ERROR);
                    isSuccessExportAll = false;
                }
            });
        } catch (ParseException e) {
            // A parse error here stops the export before anything is sent, and onFinish is never
            // called.
            Log.e("PARSE_ERROR", e.toString());
            finishCallback.onFail(LocalError.UNKNOWN_ERROR);

            isSuccessExportAll = false;
        }
    }

}
