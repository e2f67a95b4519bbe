/*
 * Background service that syncs the settings screen's profile and target data between a web API,
 * local preferences and a paired BLE device. Each intent carries a
 * SettingPrefServiceRequestEntity. onHandleIntent opens the work database and routes a get request
 * to one of three loaders (profile, target, calculate goal) or a set request to one of two writers
 * (profile, target), then broadcasts the filled response entity. Loaders call web services one
 * after another, read the work tables back and copy the first row into preferences, stopping at
 * the first failing call. Writers push preferences to the web, then read, patch and write a BLE
 * model, blocking on volatile flags until the BLE callbacks finish.
 */
package com.epson.pulsenseview;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.epson.pulsenseview.application.WebAppPhysicalFitness;
import com.epson.pulsenseview.application.WebAppUsers;
import com.epson.pulsenseview.application.WebPFBasicInfo;
import com.epson.pulsenseview.application.WebPFCalculateGoal;
import com.epson.pulsenseview.application.WebPFFatRecords;
import com.epson.pulsenseview.application.WebPFGoal;
import com.epson.pulsenseview.application.WebPFGoalApp.GetGoal;
import com.epson.pulsenseview.application.WebPFPulses;
import com.epson.pulsenseview.application.WebPFWeightRecords;
import com.epson.pulsenseview.application.WebPfUsers;
import com.epson.pulsenseview.ble.callback.BleWriteProgressCallback;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.constant.Language;
import com.epson.pulsenseview.ble.controller.BleBinder;
import com.epson.pulsenseview.ble.controller.BleReader;
import com.epson.pulsenseview.ble.controller.BleWriter;
import com.epson.pulsenseview.ble.model.BioInformationModel;
import com.epson.pulsenseview.ble.model.TargetModel;
import com.epson.pulsenseview.ble.utility.SimpleDate;
import com.epson.pulsenseview.ble.utility.SimpleTime;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.entity.setting.SettingPrefServiceRequestEntity;
import com.epson.pulsenseview.entity.setting.SettingPrefServiceResponseEntity;
import com.epson.pulsenseview.entity.sqlite.WorkAccountRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkBasicInfoRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkBodyFatRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkBodyWeightRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkCalculateGoalRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkGoalRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkPhysicalFitnessRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkPulsesRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.CalorieHelper;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.GoalHelper;
import com.epson.pulsenseview.helper.StepHelper;
import com.epson.pulsenseview.model.local.FileStorage;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkAccountRecordModel;
import com.epson.pulsenseview.model.sqlite.WorkBasicInfoRecordModel;
import com.epson.pulsenseview.model.sqlite.WorkBodyFatRecordsModel;
import com.epson.pulsenseview.model.sqlite.WorkBodyWeightRecordsModel;
import com.epson.pulsenseview.model.sqlite.WorkCalculateGoalRecordModel;
import com.epson.pulsenseview.model.sqlite.WorkGoalRecordModel;
import com.epson.pulsenseview.model.sqlite.WorkPhysicalFitnessRecordModel;
import com.epson.pulsenseview.model.sqlite.WorkPulsesRecordsModel;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.view.setting.SettingPrefType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * BaseIntentService.
 *
 * <IN>SettingPrefServiceRequestEntity</IN>
 * <OUT>SettingPrefServiceResponseEntity</OUT>
 */
public class SettingPrefService extends BaseIntentService {

    /**
     * Ordering argument passed to the pulse, weight and fat record loaders. It is combined with
     * the counts 1 and 0, and after each of those calls only the first row of the matching work
     * table is used.
     */
    private static final String ORDER_DESC = "desc";

    /**
     * Work database opened by init for every handled intent. Every selectAll after a web call
     * reads from it, so init must run before any get or set routine.
     */
    private Database workDatabase;

    /**
     * BLE binder taken from Global in init. The set routines ask it whether BLE is enabled and a
     * device is paired before touching the device. Inside setProcessProfile it is shadowed by a
     * local BleReader of the same name.
     */
    private BleBinder ble;

    /** result seving */
    private volatile LocalError localError;
    /**
     * Completion flags for the two BLE write sequences. Each set routine clears its flag before
     * reading from the device and spins until a BLE callback sets it back to true; volatile makes
     * that write visible to the waiting thread. Both start true, so a routine that skips BLE never
     * waits. The volatile localError declared just above is shared the same way: callbacks
     * overwrite it, and the waiting thread copies it into the response afterwards.
     */
    private volatile boolean setProcessProfileFinished = true;
    private volatile boolean setProcessTargetFinished = true;

    /**
     * No-argument constructor, which the system needs in order to instantiate the service. It
     * hands the string from LogUtils.m() to the base class.
     */
    public SettingPrefService() {
        super(LogUtils.m());
        LogUtils.d("Constractor");
    }

    /**
     * Opens the work database and fetches the shared BLE binder. onHandleIntent calls it at the
     * start of each request, so every request gets a fresh Database handle and the current binder
     * from Global.
     */
    public void init() {
        workDatabase = Database.open(true);
        ble = Global.getBle();
    }

    /**
     * Entry point for each incoming intent. The request entity is read from the "request" extra;
     * an intent without it is ignored, and nothing is broadcast. Otherwise one response entity is
     * created, filled in place by the chosen routine, and broadcast once that routine has
     * returned, including any BLE wait.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtils.d(LogUtils.m() + "request:" + intent.getSerializableExtra("request"));
        SettingPrefServiceRequestEntity request = (SettingPrefServiceRequestEntity) intent.getSerializableExtra("request");
        if (request != null) {
            // Initialization happens only after the request is known to be present, so an intent
            // without a request opens no database.
            init();
            SettingPrefServiceResponseEntity entity = new SettingPrefServiceResponseEntity();
            // isGet selects between the loaders and the writers. The returned entity is ignored
            // because every routine fills and returns the same object it was given.
            if (request.isGet()) {
                getProcess(request.getPrefType(), entity);
            } else {
                setProcess(request.getPrefType(), entity);
            }
            sendBroadcast(entity);
        }
    }

    /**
     * Dispatches a get request by preference type. PROFILE, TARGET and CALCULATE_GOAL each have a
     * loader. Any other type leaves the entity untouched, so the broadcast carries an entity with
     * no error set by this class.
     */
    private SettingPrefServiceResponseEntity getProcess(SettingPrefType prefType, SettingPrefServiceResponseEntity entity) {
        switch (prefType) {
            case PROFILE:
                entity = getProcessProfile(entity);
                break;

            case TARGET:
                entity = getProcessTarget(entity);
                break;

            case CALCULATE_GOAL:
                entity = getProcessCalculateGoal(entity);
                break;

            default:
                break;
        }
        return entity;
    }

    /**
     * Dispatches a set request. Only PROFILE and TARGET can be written; CALCULATE_GOAL and any
     * other type fall to the default and produce an untouched entity.
     */
    private SettingPrefServiceResponseEntity setProcess(SettingPrefType prefType, SettingPrefServiceResponseEntity entity) {
        switch (prefType) {
            case PROFILE:
                entity = setProcessProfile(entity);
                break;

            case TARGET:
                entity = setProcessTarget(entity);
                break;

            default:
                break;
        }
        return entity;
    }

    /**
     * Loads the profile in five web steps: basic info, users, app users, physical fitness and
     * pulses. After each successful call the matching work table is read back and its first row
     * copied into preferences. A step that returns null yields WEB_COMMUNICATION_FAIL, and one
     * that is not OK yields its own local error. Either case ends the method, while preferences
     * written by earlier steps stay in place.
     */
    private SettingPrefServiceResponseEntity getProcessProfile(SettingPrefServiceResponseEntity entity) {
        //-----------------------------------------------------------------------------------------
        // basic info [GET]
        //-----------------------------------------------------------------------------------------
        WebPFBasicInfo webService1 = new WebPFBasicInfo(this);
        // The two boolean arguments go to the web service as they are. A null result is treated as
        // a transport failure, distinct from a response that arrived but is not OK.
        WebResponseEntity webResult1 = webService1.loadData(false, true);
        if (webResult1 == null) {
            entity.setLocalError(LocalError.WEB_COMMUNICATION_FAIL);
            return entity;
        }
        if (!webResult1.isOk()) {
            entity.setLocalError(webResult1.getLocalError());
            return entity;
        }

        // An empty table leaves HEIGHT and ACTIVITY_LEVEL as they were. No key is cleared here,
        // unlike in getProcessTarget.
        List<WorkBasicInfoRecordEntity> workBasicInfoRecordList = WorkBasicInfoRecordModel.selectAll(workDatabase);

        if (workBasicInfoRecordList.size() > 0) {
            PreferencesUtils.setString(PreferencesKey.HEIGHT, workBasicInfoRecordList.get(0).getHeight());
            // A missing activity level leaves the previous ACTIVITY_LEVEL in place rather than
            // clearing it.
            if(workBasicInfoRecordList.get(0).getPhysicalActivityLevel() != null) {
                PreferencesUtils.setLong(PreferencesKey.ACTIVITY_LEVEL, workBasicInfoRecordList.get(0).getPhysicalActivityLevel());
            }
        }
        LogUtils.d(LogUtils.m() + ":"
                 + PreferencesUtils.getString(PreferencesKey.HEIGHT)
                 + ":" +workBasicInfoRecordList.size());

        //-----------------------------------------------------------------------------------------
        // users [GET]
        //-----------------------------------------------------------------------------------------
        WebPfUsers webService2 = new WebPfUsers(this);
        WebResponseEntity webResult2 = webService2.loadData(false, true);
        if (webResult2 == null) {
            entity.setLocalError(LocalError.WEB_COMMUNICATION_FAIL);
            return entity;
        }
        if (!webResult2.isOk()) {
            entity.setLocalError(webResult2.getLocalError());
            return entity;
        }

        // Reads back the account row fetched by the users call. Its fields feed both the
        // normalized preference keys and the raw WEB_ keys below.
        List<WorkAccountRecordEntity> workAccountRecordList = WorkAccountRecordModel.selectAll(workDatabase);

        if (workAccountRecordList.size() > 0) {
            PreferencesUtils.setString(PreferencesKey.LOGIN_ID, workAccountRecordList.get(0).getEmailAddress());
            PreferencesUtils.setString(PreferencesKey.BIRTHDAY, workAccountRecordList.get(0).getDateOfBirth());
            // map short language codes to full locale codes
            String lang = workAccountRecordList.get(0).getLanguage();
            // Short language codes are widened to language-region codes before being handed to
            // Language.fromString, e.g. "en" becomes "en-US" and "fr" becomes "fr-FR". Any other
            // value, such as one that already carries a region, is passed through unchanged.
            if(lang.equalsIgnoreCase("ja"))
            {
                LogUtils.d("language check : change ja -> ja-JP");
                lang = "ja-JP";
            }
            else if(lang.equalsIgnoreCase("en"))
            {
                lang = "en-US";
            }
            else if(lang.equalsIgnoreCase("fr"))
            {
                lang = "fr-FR";
            }
            else if(lang.equals("de"))
            {
                lang = "de-DE";
            }


            // LANGUAGE stores the string form of the parsed Language value, while WEB_LANGUAGE
            // keeps the code exactly as the server sent it. setProcessProfile sends the WEB_ value
            // back, so the two keys must not be swapped.
            PreferencesUtils.setString(PreferencesKey.LANGUAGE, Language.fromString(lang).toString());
            PreferencesUtils.setString(PreferencesKey.COUNTRY, workAccountRecordList.get(0).getCountry());
            PreferencesUtils.setString(PreferencesKey.TIME_ZONE, workAccountRecordList.get(0).getTimeZone());
            PreferencesUtils.setString(PreferencesKey.DATE_TIME_FORMAT, workAccountRecordList.get(0).getDateTimeFormat());
            // Gender is reduced to two values: "2" stays "2", and everything else, including null,
            // becomes "1". Later code depends on this: Long.parseLong(GENDER) in the goal
            // calculations and the BLE sex mapping both expect exactly these strings.
            PreferencesUtils.setString(PreferencesKey.GENDER, "2".equals(workAccountRecordList.get(0).getSex()) ? "2" : "1");
            PreferencesUtils.setString(PreferencesKey.UNIT_SYSTEM, workAccountRecordList.get(0).getUnitSystem());
            PreferencesUtils.setString(PreferencesKey.TIME_STYLE, workAccountRecordList.get(0).getTimeStyle());

            // raw values as returned by the web API
            PreferencesUtils.setString(PreferencesKey.WEB_LANGUAGE, workAccountRecordList.get(0).getLanguage());
            PreferencesUtils.setString(PreferencesKey.WEB_COUNTRY, workAccountRecordList.get(0).getCountry());
            PreferencesUtils.setString(PreferencesKey.WEB_GENDER, workAccountRecordList.get(0).getSex());
        }

        //-----------------------------------------------------------------------------------------
        // app users [GET]
        //-----------------------------------------------------------------------------------------
        WebAppUsers webService3 = new WebAppUsers(this);
        // Only success matters here; the app users response is not read back into preferences by
        // this routine.
        WebResponseEntity webResult3 = webService3.loadData(false);
        if (webResult3 == null) {
            entity.setLocalError(LocalError.WEB_COMMUNICATION_FAIL);
            return entity;
        }
        if (!webResult3.isOk()) {
            entity.setLocalError(webResult3.getLocalError());
            return entity;
        }

        //-----------------------------------------------------------------------------------------
        // physical fitness [GET]
        //-----------------------------------------------------------------------------------------
        WebAppPhysicalFitness webService4 = new WebAppPhysicalFitness(this);
        WebResponseEntity webResult4 = webService4.loadData(false);
        if (webResult4 == null) {
            entity.setLocalError(LocalError.WEB_COMMUNICATION_FAIL);
            return entity;
        }
        if (!webResult4.isOk()) {
            entity.setLocalError(webResult4.getLocalError());
            return entity;
        }

        // HR_BASE and HR_MAX come from the first physical fitness row. With an empty table, both
        // keep their earlier values.
        List<WorkPhysicalFitnessRecordEntity> workPhysicalFitnessRecordList = WorkPhysicalFitnessRecordModel.selectAll(workDatabase);

        if (workPhysicalFitnessRecordList.size() > 0) {
            PreferencesUtils.setLong(PreferencesKey.HR_BASE, workPhysicalFitnessRecordList.get(0).getHrBase());
            PreferencesUtils.setLong(PreferencesKey.HR_MAX, workPhysicalFitnessRecordList.get(0).getHrMax());
        }

        //-----------------------------------------------------------------------------------------
        // pulses [GET]
        //-----------------------------------------------------------------------------------------
        WebPFPulses webService5 = new WebPFPulses(this);
        // Requests pulses with no date bounds, the counts 1 and 0 and descending order. Only the
        // first row of the work table is then used for the zone limits.
        WebResponseEntity webResult5 = webService5.loadData(false, null, null, 1, 0, ORDER_DESC);
        if (webResult5 == null) {
            entity.setLocalError(LocalError.WEB_COMMUNICATION_FAIL);
            return entity;
        }
        if (!webResult5.isOk()) {
            entity.setLocalError(webResult5.getLocalError());
            return entity;
        }

        // select is given a null second argument, and the first row it returns supplies both zone
        // limits.
        List<WorkPulsesRecordEntity> workPulsesRecordList = WorkPulsesRecordsModel.select(workDatabase, null);

        if (workPulsesRecordList.size() > 0) {
            PreferencesUtils.setLong(PreferencesKey.UPPER_ZONE_LIMIT, workPulsesRecordList.get(0).getUpperZoneLimit());
            PreferencesUtils.setLong(PreferencesKey.LOWER_ZONE_LIMIT, workPulsesRecordList.get(0).getLowerZoneLimit());
        }
        // Reaching this line means all five calls succeeded, so the response carries the error
        // reported by the last, successful pulse call.
        entity.setLocalError(webResult5.getLocalError());
        return entity;
    }

    // clears all cached advice values
    private void adviceRemove(){
        // Removes all nine derived goal keys: the plain, MIN and MAX variants of zone duration,
        // daily calorie out and daily calorie in. getProcessTarget and getProcessCalculateGoal
        // call it on every failed call or empty table, so that step clears them all at that point.
        // Other goal keys, such as DAILY_STEP, GOAL_WEIGHT and TARGET_TERM, are left alone.
        PreferencesUtils.remove(PreferencesKey.ZONE_DURATION);
        PreferencesUtils.remove(PreferencesKey.DAILY_CARORIE_OUT);
        PreferencesUtils.remove(PreferencesKey.DAILY_CARORIE_IN);

        PreferencesUtils.remove(PreferencesKey.ZONE_DURATION_MIN);
        PreferencesUtils.remove(PreferencesKey.DAILY_CARORIE_OUT_MIN);
        PreferencesUtils.remove(PreferencesKey.DAILY_CARORIE_IN_MIN);

        PreferencesUtils.remove(PreferencesKey.ZONE_DURATION_MAX);
        PreferencesUtils.remove(PreferencesKey.DAILY_CARORIE_OUT_MAX);
        PreferencesUtils.remove(PreferencesKey.DAILY_CARORIE_IN_MAX);
    }

    /**
     * Loads what the target screen needs, in this order: basic info, goal, a type 2 goal
     * calculation for the MIN keys, and a type 0 calculation for the MAX keys with an optional
     * type 1 or type 3 retry. Then come weight records, fat records, users and app users. A
     * failing call clears the advice keys and returns its error at once. An empty table clears
     * them too but lets the remaining steps run, so later steps may write some keys again.
     */
    private SettingPrefServiceResponseEntity getProcessTarget(SettingPrefServiceResponseEntity entity) {
        LogUtils.d("getProcessTarget()");

        //-----------------------------------------------------------------------------------------
        // basic info [GET]
        //-----------------------------------------------------------------------------------------
        WebPFBasicInfo webService1 = new WebPFBasicInfo(this);
        WebResponseEntity webResult1 = webService1.loadData(false, true);
        if (webResult1 == null) {
            entity.setLocalError(LocalError.WEB_COMMUNICATION_FAIL);
            LogUtils.d("adviceRemove : 10");
            adviceRemove();
            return entity;
        }
        if (!webResult1.isOk()) {
            entity.setLocalError(webResult1.getLocalError());
            LogUtils.d("adviceRemove : 11");
            adviceRemove();
            return entity;
        }

        List<WorkBasicInfoRecordEntity> workBasicInfoRecordList = WorkBasicInfoRecordModel.selectAll(workDatabase);

        if (workBasicInfoRecordList.size() > 0) {
            PreferencesUtils.setString(PreferencesKey.HEIGHT, workBasicInfoRecordList.get(0).getHeight());
            if (workBasicInfoRecordList.get(0).getPhysicalActivityLevel() != null) {
                PreferencesUtils.setLong(PreferencesKey.ACTIVITY_LEVEL, workBasicInfoRecordList.get(0).getPhysicalActivityLevel());
            }
        } else {
            // No basic info row: the advice keys are cleared, yet HEIGHT and ACTIVITY_LEVEL keep
            // whatever was stored before, and the calculations below still use them.
            LogUtils.d("adviceRemove : 12");
            adviceRemove();
        }

        //-----------------------------------------------------------------------------------------
        // goal [GET]
        //-----------------------------------------------------------------------------------------
        WebPFGoal webService2 = new WebPFGoal(this);
        WebResponseEntity webResult2 = webService2.loadData(false, true);
        if (webResult2 == null) {
            entity.setLocalError(LocalError.WEB_COMMUNICATION_FAIL);
            LogUtils.d("adviceRemove : 13");
            adviceRemove();
            return entity;
        }
        if (!webResult2.isOk()) {
            entity.setLocalError(webResult2.getLocalError());
            LogUtils.d("adviceRemove : 14");
            adviceRemove();
            return entity;
        }

        List<WorkGoalRecordEntity> workGoalRecordList = WorkGoalRecordModel.selectAll(workDatabase);

        // Copies the first goal row into preferences; GOAL_WEIGHT and GOAL_FAT are written even
        // when null. TARGET_TERM becomes GoalHelper's term for the start and end dates, or 0 when
        // either date is missing. The switch further down treats 0 like the three-month case.
        if (workGoalRecordList.size() > 0) {
            PreferencesUtils.setString(PreferencesKey.GOAL_WEIGHT, workGoalRecordList.get(0).getWeight());
            PreferencesUtils.setString(PreferencesKey.GOAL_FAT, workGoalRecordList.get(0).getFat());
            LogUtils.d(LogUtils.m() + ":goal_weight:" + PreferencesUtils.getString(PreferencesKey.GOAL_WEIGHT));

            // Target Term
            PreferencesUtils.setLong(PreferencesKey.TARGET_TERM, workGoalRecordList.get(0).getStartDate() != null && workGoalRecordList.get(0).getEndDate() != null ?
                    GoalHelper.getTargetTerm(
                            DateTimeConvertHelper.getDateFromOriginalFormat(workGoalRecordList.get(0).getStartDate()),
                            DateTimeConvertHelper.getDateFromOriginalFormat(workGoalRecordList.get(0).getEndDate()))
                    : 0L);

            // distance
            if (PreferencesUtils.getString(PreferencesKey.HEIGHT) != null && workGoalRecordList.get(0).getStep() != null) {
                // Distance is derived from the HEIGHT currently in preferences and the daily step
                // goal. The step is skipped when either is missing, and any older DISTANCE is
                // kept.
                PreferencesUtils.setString(PreferencesKey.DISTANCE, Double.toString(StepHelper.getDistance(PreferencesUtils.getString(PreferencesKey.HEIGHT), workGoalRecordList.get(0).getStep()).doubleValue()));
            }

            // GoalPeriod
            PreferencesUtils.setString(PreferencesKey.GOAL_PERIOD_START, workGoalRecordList.get(0).getStartDate());
            PreferencesUtils.setString(PreferencesKey.GOAL_PERIOD_END, workGoalRecordList.get(0).getEndDate());

            // daily_step
            if (workGoalRecordList.get(0).getStep() != null) {
                // Unlike the goal weight, each numeric goal below is either written or explicitly
                // removed, so a null on the server clears the local value.
                PreferencesUtils.setLong(PreferencesKey.DAILY_STEP, workGoalRecordList.get(0).getStep());
            } else {
                PreferencesUtils.remove(PreferencesKey.DAILY_STEP);
            }

            // zone_duration
            if (workGoalRecordList.get(0).getZoneDuration() != null) {
                PreferencesUtils.setLong(PreferencesKey.ZONE_DURATION, workGoalRecordList.get(0).getZoneDuration());
                LogUtils.d(LogUtils.m() + ":zone_duration:" + PreferencesUtils.getLong(PreferencesKey.ZONE_DURATION));
            } else {
                PreferencesUtils.remove(PreferencesKey.ZONE_DURATION);
            }

            // daily_total_calorie_out
            if (workGoalRecordList.get(0).getCalorieOut() != null) {
                PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_OUT, workGoalRecordList.get(0).getCalorieOut());
                LogUtils.d(LogUtils.m() + ":daily_carorie_out:" + PreferencesUtils.getLong(PreferencesKey.DAILY_CARORIE_OUT));
            } else {
                PreferencesUtils.remove(PreferencesKey.DAILY_CARORIE_OUT);
            }

            // daily_calorie_in
            if (workGoalRecordList.get(0).getCalorieIn() != null) {
                PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_IN, workGoalRecordList.get(0).getCalorieIn());
                LogUtils.d(LogUtils.m() + ":daily_carorie_in:" + PreferencesUtils.getLong(PreferencesKey.DAILY_CARORIE_IN));
            } else {
                PreferencesUtils.remove(PreferencesKey.DAILY_CARORIE_IN);
            }

            // setting_target_update_at
            if (workGoalRecordList.get(0).getUpdatedAtTime() != null) {
                PreferencesUtils.setString(PreferencesKey.SETTING_TARGET_UPDATE_AT, workGoalRecordList.get(0).getUpdatedAtTime());
                LogUtils.d(LogUtils.m() + ":setting_target_update_at:" + PreferencesUtils.getString(PreferencesKey.SETTING_TARGET_UPDATE_AT));
            } else {
                PreferencesUtils.remove(PreferencesKey.SETTING_TARGET_UPDATE_AT);
            }

        } else {
            // With no goal row, none of the goal keys above are touched, but the nine advice keys
            // are cleared.
            LogUtils.d("adviceRemove : 15");
            adviceRemove();
        }
        //---------------------------------------------
        // get target term
        //---------------------------------------------
        long diiff_days = 93;
        // Maps TARGET_TERM to the day span sent to the calculation service. 1 gives 372 days (12 ×
        // 31), 2 gives 186 (6 × 31), and every other value, including 0 from a goal without dates,
        // gives 93 (3 × 31). The initial 93 is always overwritten by the switch.
        int targetTerm = (int) PreferencesUtils.getLong(PreferencesKey.TARGET_TERM);
        switch (targetTerm) {
            case 1:
                // oneYear
                diiff_days = 372;
                break;
            case 2:
                // halfYear
                diiff_days = 186;

                break;
            default:
                // threeMonths
                diiff_days = 93;
                break;

        }

        //-----------------------------------------------------------------------------------------
        // calculate goal, type 2
        //-----------------------------------------------------------------------------------------
        WebPFCalculateGoal webService3 = new WebPFCalculateGoal(this);
        // Calculation type 2, whose result fills the MIN keys. Every input comes from preferences
        // as they are now. CURRENT_WEIGHT is the value saved by an earlier run, because this
        // routine refreshes it from the weight records only later. GENDER must hold a numeric
        // string, since Long.parseLong throws NumberFormatException on null or other text; the
        // loaders only ever store "1" or "2".
        WebResponseEntity webResult3 = webService3.loadData(false,
                PreferencesUtils.getString(PreferencesKey.CURRENT_WEIGHT),
                PreferencesUtils.getString(PreferencesKey.GOAL_WEIGHT),
                diiff_days,
                PreferencesUtils.getString(PreferencesKey.BIRTHDAY),
                PreferencesUtils.getString(PreferencesKey.TIME_ZONE),
                PreferencesUtils.getLong(PreferencesKey.ACTIVITY_LEVEL),
                PreferencesUtils.getString(PreferencesKey.HEIGHT),
                Long.parseLong(PreferencesUtils.getString(PreferencesKey.GENDER)),
                2);
        if (webResult3 == null) {
            entity.setLocalError(LocalError.WEB_COMMUNICATION_FAIL);
            LogUtils.d("adviceRemove : 16");
            adviceRemove();
            return entity;
        }
        if (!webResult3.isOk()) {
            entity.setLocalError(webResult3.getLocalError());
            LogUtils.d("adviceRemove : 17");
            adviceRemove();
            return entity;
        }

        // The type 0 call below is read back through the same
        // WorkCalculateGoalRecordModel.selectAll. Each read must therefore stay directly after its
        // own calculation call.
        List<WorkCalculateGoalRecordEntity> workCalculateGoalRecordList = WorkCalculateGoalRecordModel.selectAll(workDatabase);

        if (workCalculateGoalRecordList.size() > 0) {

            // zone_duration_min
            if (workCalculateGoalRecordList.get(0).getZoneDuration() != null) {
                // The calculation returns zone duration as a string of seconds, parsed here. A
                // non-numeric value makes Long.parseLong throw NumberFormatException.
                PreferencesUtils.setLong(PreferencesKey.ZONE_DURATION_MIN, Long.parseLong(workCalculateGoalRecordList.get(0).getZoneDuration()));
                LogUtils.d(LogUtils.m() + ":zone_duration_min:" + PreferencesUtils.getLong(PreferencesKey.ZONE_DURATION_MIN));
            } else {
                PreferencesUtils.remove(PreferencesKey.ZONE_DURATION_MIN);
            }

            // daily_carorie_out_min
            if (workCalculateGoalRecordList.get(0).getGoalTotalCalorieOut() != null) {
                PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_OUT_MIN, workCalculateGoalRecordList.get(0).getGoalTotalCalorieOut());
                LogUtils.d(LogUtils.m() + ":daily_carorie_out_min:" + PreferencesUtils.getLong(PreferencesKey.DAILY_CARORIE_OUT_MIN));
            } else {
                PreferencesUtils.remove(PreferencesKey.DAILY_CARORIE_OUT_MIN);
            }

            // daily_carorie_in_min
            if (workCalculateGoalRecordList.get(0).getGoalCalorieInMid() != null) {
                // The in-calorie bounds use getGoalCalorieInMid, both here for MIN and later for
                // MAX.
                PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_IN_MIN, workCalculateGoalRecordList.get(0).getGoalCalorieInMid());
                LogUtils.d(LogUtils.m() + ":daily_carorie_in_min:" + PreferencesUtils.getLong(PreferencesKey.DAILY_CARORIE_IN_MIN));
            } else {
                PreferencesUtils.remove(PreferencesKey.DAILY_CARORIE_IN_MIN);
            }

        } else {
            LogUtils.d("adviceRemove : 18");
            adviceRemove();
        }

        //-----------------------------------------------------------------------------------------
        // calculate goal, type 0
        //-----------------------------------------------------------------------------------------
        WebPFCalculateGoal webService4 = new WebPFCalculateGoal(this);
        // Calculation type 0 with the same inputs. Its zone duration decides whether a further
        // request with type 1 or type 3 replaces it for the MAX keys.
        WebResponseEntity webResult4 = webService4.loadData(false,
                PreferencesUtils.getString(PreferencesKey.CURRENT_WEIGHT),
                PreferencesUtils.getString(PreferencesKey.GOAL_WEIGHT),
                diiff_days,
                PreferencesUtils.getString(PreferencesKey.BIRTHDAY),
                PreferencesUtils.getString(PreferencesKey.TIME_ZONE),
                PreferencesUtils.getLong(PreferencesKey.ACTIVITY_LEVEL),
                PreferencesUtils.getString(PreferencesKey.HEIGHT),
                Long.parseLong(PreferencesUtils.getString(PreferencesKey.GENDER)),
                0);
        if (webResult4 == null) {
            entity.setLocalError(LocalError.WEB_COMMUNICATION_FAIL);
            LogUtils.d("adviceRemove : 19");
            adviceRemove();
            return entity;
        }
        if (!webResult4.isOk()) {
            entity.setLocalError(webResult4.getLocalError());
            LogUtils.d("adviceRemove : 20");
            adviceRemove();
            return entity;
        }

        //---------------------------------------------
        // current weightとgoal weightの取り出し
        //---------------------------------------------
        float curWeight = -1;
        // With these defaults the test goalWeight <= curWeight compares 0 with -1 and is false, so
        // the short-duration retry needs both weights present. Example: current "70.0" and goal
        // "65.0" give 65 <= 70, so a short duration triggers the type 3 request; goal "75.0" does
        // not.
        float goalWeight = 0;
        if(PreferencesUtils.getString(PreferencesKey.CURRENT_WEIGHT) != null && PreferencesUtils.getString(PreferencesKey.GOAL_WEIGHT) != null)
        {
            // Both strings must parse as floats, otherwise Float.parseFloat throws
            // NumberFormatException.
            curWeight = Float.parseFloat(PreferencesUtils.getString(PreferencesKey.CURRENT_WEIGHT));
            goalWeight = Float.parseFloat(PreferencesUtils.getString(PreferencesKey.GOAL_WEIGHT));
        }

        List<WorkCalculateGoalRecordEntity> workCalculateGoalRecordList1 = WorkCalculateGoalRecordModel.selectAll(workDatabase);
        // maxRetry marks a type 0 duration above 7200 seconds. maxRetrySecond marks one below 900
        // seconds with the goal weight not above the current weight. At most one of them can be
        // set, and while either is set no calorie MAX key is written from the type 0 row.
        boolean maxRetry = false;
        boolean maxRetrySecond = false;
        if (workCalculateGoalRecordList1.size() > 0) {

            // zone_duration_max
            if (workCalculateGoalRecordList1.get(0).getZoneDuration() != null) {

                // out-of-range durations are requested again with another calculation type
                Long durSec = Long.parseLong(workCalculateGoalRecordList1.get(0).getZoneDuration()); // sec

                // 2*60*60 is 7200 seconds, two hours. Example: 9000 s sets maxRetry; 600 s with
                // goal 65 and current 70 sets maxRetrySecond; 3600 s is stored directly as
                // ZONE_DURATION_MAX.
                if(durSec > (2*60*60)){ // > 7200sec?
                    maxRetry = true;
                    LogUtils.d(LogUtils.m() + ":zone_duration_max:retry");
                }else if(durSec < (15*60) && goalWeight <= curWeight){ // < 900sec
                    maxRetrySecond = true;
                }else{
                    // Reached for durations from 900 to 7200 seconds. Shorter ones also land here
                    // when goalWeight exceeds curWeight, including the default pair 0 and -1.
                    PreferencesUtils.setLong(PreferencesKey.ZONE_DURATION_MAX, durSec);
                    LogUtils.d(LogUtils.m() + ":zone_duration_max:" + PreferencesUtils.getLong(PreferencesKey.ZONE_DURATION_MAX));
                }
            } else {
                // A null duration removes ZONE_DURATION_MAX and leaves both retry flags false, so
                // the calorie MAX keys below are still taken from this row.
                PreferencesUtils.remove(PreferencesKey.ZONE_DURATION_MAX);
            }

            if(!maxRetry && !maxRetrySecond) {

                // daily_carorie_out_max
                if (workCalculateGoalRecordList1.get(0).getGoalTotalCalorieOut() != null) {
                    PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_OUT_MAX, workCalculateGoalRecordList1.get(0).getGoalTotalCalorieOut());
                    LogUtils.d(LogUtils.m() + ":daily_carorie_out_max:" + PreferencesUtils.getLong(PreferencesKey.DAILY_CARORIE_OUT_MAX));
                } else {
                    PreferencesUtils.remove(PreferencesKey.DAILY_CARORIE_OUT_MAX);
                }

                // daily_carorie_in_max
                if (workCalculateGoalRecordList1.get(0).getGoalCalorieInMid() != null) {
                    PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_IN_MAX, workCalculateGoalRecordList1.get(0).getGoalCalorieInMid());
                    LogUtils.d(LogUtils.m() + ":daily_carorie_in_max:" + PreferencesUtils.getLong(PreferencesKey.DAILY_CARORIE_IN_MAX));
                } else {
                    PreferencesUtils.remove(PreferencesKey.DAILY_CARORIE_IN_MAX);
                }
            }
        } else {
            LogUtils.d("adviceRemove : 21");
            adviceRemove();
        }
        // Retry for durations over two hours. The type 1 result replaces all three MAX keys, but
        // unlike in getProcessCalculateGoal it does not touch the plain ZONE_DURATION or calorie
        // keys.
        if (maxRetry) {
            //-----------------------------------------------------------------------------------------
            // zone duration over 2 hours: request again with type 1
            //-----------------------------------------------------------------------------------------
            WebPFCalculateGoal webService5 = new WebPFCalculateGoal(this);
            WebResponseEntity webResult5 = webService5.loadData(false,
                    PreferencesUtils.getString(PreferencesKey.CURRENT_WEIGHT),
                    PreferencesUtils.getString(PreferencesKey.GOAL_WEIGHT),
                    diiff_days,
                    PreferencesUtils.getString(PreferencesKey.BIRTHDAY),
                    PreferencesUtils.getString(PreferencesKey.TIME_ZONE),
                    PreferencesUtils.getLong(PreferencesKey.ACTIVITY_LEVEL),
                    PreferencesUtils.getString(PreferencesKey.HEIGHT),
                    Long.parseLong(PreferencesUtils.getString(PreferencesKey.GENDER)),
                    1);
            if (webResult5 == null) {
                entity.setLocalError(LocalError.WEB_COMMUNICATION_FAIL);
                LogUtils.d("adviceRemove : 22");
                adviceRemove();
                return entity;
            }
            if (!webResult5.isOk()) {
                entity.setLocalError(webResult5.getLocalError());
                LogUtils.d("adviceRemove : 23");
                adviceRemove();
                return entity;
            }
            // Read back straight after the retry call, as with the earlier calculations.
            List<WorkCalculateGoalRecordEntity> workCalculateGoalRecordList2 = WorkCalculateGoalRecordModel.selectAll(workDatabase);


            if (workCalculateGoalRecordList2.size() > 0) {

                // zone_duration_max
                if (workCalculateGoalRecordList2.get(0).getZoneDuration() != null) {
                    PreferencesUtils.setLong(PreferencesKey.ZONE_DURATION_MAX, Long.parseLong(workCalculateGoalRecordList2.get(0).getZoneDuration()));
                    LogUtils.d(LogUtils.m() + ":zone_duration_max:" + PreferencesUtils.getLong(PreferencesKey.ZONE_DURATION_MAX));
                } else {
                    PreferencesUtils.remove(PreferencesKey.ZONE_DURATION_MAX);
                }

                // daily_carorie_out_max
                if (workCalculateGoalRecordList2.get(0).getGoalTotalCalorieOut() != null) {
                    PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_OUT_MAX, workCalculateGoalRecordList2.get(0).getGoalTotalCalorieOut());
                    LogUtils.d(LogUtils.m() + ":daily_carorie_out_max:" + PreferencesUtils.getLong(PreferencesKey.DAILY_CARORIE_OUT_MAX));
                } else {
                    PreferencesUtils.remove(PreferencesKey.DAILY_CARORIE_OUT_MAX);
                }

                // daily_carorie_in_max
                if (workCalculateGoalRecordList2.get(0).getGoalCalorieInMid() != null) {
                    PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_IN_MAX, workCalculateGoalRecordList2.get(0).getGoalCalorieInMid());
                    LogUtils.d(LogUtils.m() + ":daily_carorie_in_max:" + PreferencesUtils.getLong(PreferencesKey.DAILY_CARORIE_IN_MAX));
                } else {
                    PreferencesUtils.remove(PreferencesKey.DAILY_CARORIE_IN_MAX);
                }

            } else {
                LogUtils.d("adviceRemove : 24");
                adviceRemove();
            }
        }
        // zone duration under 15 minutes and goal weight not above current weight: request again with type 3
        if(maxRetrySecond)
        {
            // Retry for short durations when the goal weight is not above the current weight. It
            // matches the type 1 branch except for the type 3 argument. Because the two flags
            // exclude each other, at most one retry request is made.
            WebPFCalculateGoal webService5 = new WebPFCalculateGoal(this);
            WebResponseEntity webResult5 = webService5.loadData(false,
                    PreferencesUtils.getString(PreferencesKey.CURRENT_WEIGHT),
                    PreferencesUtils.getString(PreferencesKey.GOAL_WEIGHT),
                    diiff_days,
                    PreferencesUtils.getString(PreferencesKey.BIRTHDAY),
                    PreferencesUtils.getString(PreferencesKey.TIME_ZONE),
                    PreferencesUtils.getLong(PreferencesKey.ACTIVITY_LEVEL),
                    PreferencesUtils.getString(PreferencesKey.HEIGHT),
                    Long.parseLong(PreferencesUtils.getString(PreferencesKey.GENDER)),
                    3);
            if (webResult5 == null) {
                entity.setLocalError(LocalError.WEB_COMMUNICATION_FAIL);
                LogUtils.d("adviceRemove : 22");
                adviceRemove();
                return entity;
            }
            if (!webResult5.isOk()) {
                entity.setLocalError(webResult5.getLocalError());
                LogUtils.d("adviceRemove : 23");
                adviceRemove();
                return entity;
            }
            List<WorkCalculateGoalRecordEntity> workCalculateGoalRecordList2 = WorkCalculateGoalRecordModel.selectAll(workDatabase);


            if (workCalculateGoalRecordList2.size() > 0) {

                // zone_duration_max
                if (workCalculateGoalRecordList2.get(0).getZoneDuration() != null) {
                    PreferencesUtils.setLong(PreferencesKey.ZONE_DURATION_MAX, Long.parseLong(workCalculateGoalRecordList2.get(0).getZoneDuration()));
                    LogUtils.d(LogUtils.m() + ":zone_duration_max:" + PreferencesUtils.getLong(PreferencesKey.ZONE_DURATION_MAX));
                } else {
                    PreferencesUtils.remove(PreferencesKey.ZONE_DURATION_MAX);
                }

                // daily_carorie_out_max
                if (workCalculateGoalRecordList2.get(0).getGoalTotalCalorieOut() != null) {
                    PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_OUT_MAX, workCalculateGoalRecordList2.get(0).getGoalTotalCalorieOut());
                    LogUtils.d(LogUtils.m() + ":daily_carorie_out_max:" + PreferencesUtils.getLong(PreferencesKey.DAILY_CARORIE_OUT_MAX));
                } else {
                    PreferencesUtils.remove(PreferencesKey.DAILY_CARORIE_OUT_MAX);
                }

                // daily_carorie_in_max
                if (workCalculateGoalRecordList2.get(0).getGoalCalorieInMid() != null) {
                    PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_IN_MAX, workCalculateGoalRecordList2.get(0).getGoalCalorieInMid());
                    LogUtils.d(LogUtils.m() + ":daily_carorie_in_max:" + PreferencesUtils.getLong(PreferencesKey.DAILY_CARORIE_IN_MAX));
                } else {
                    PreferencesUtils.remove(PreferencesKey.DAILY_CARORIE_IN_MAX);
                }

            } else {
                LogUtils.d("adviceRemove : 24");
                adviceRemove();
            }
        }


        //-----------------------------------------------------------------------------------------
        // weight records [GET]
        //-----------------------------------------------------------------------------------------
        WebPFWeightRecords webService6 = new WebPFWeightRecords(this);
        // Weight records are fetched only now, after all calculations. The CURRENT_WEIGHT stored
        // here is what the next run of the calculations will send.
        WebResponseEntity webResult6 = webService6.loadData(false, null, null, 1, 0, ORDER_DESC);
        if (webResult6 == null) {
            entity.setLocalError(LocalError.WEB_COMMUNICATION_FAIL);
            LogUtils.d("adviceRemove : 25");
            adviceRemove();
            return entity;
        }
        if (!webResult6.isOk()) {
            entity.setLocalError(webResult6.getLocalError());
            LogUtils.d("adviceRemove : 26");
            adviceRemove();
            return entity;
        }

        List<WorkBodyWeightRecordEntity> workBodyWeightRecordList = WorkBodyWeightRecordsModel.selectAll(workDatabase);

        if (workBodyWeightRecordList.size() > 0) {
            // The first row's value becomes CURRENT_WEIGHT. With no weight records the key keeps
            // its old value, and the advice keys are cleared.
            PreferencesUtils.setString(PreferencesKey.CURRENT_WEIGHT, workBodyWeightRecordList.get(0).getValue());
        } else {
            LogUtils.d("adviceRemove : 27");
            adviceRemove();
        }

        //-----------------------------------------------------------------------------------------
        // fat records [GET]
        //-----------------------------------------------------------------------------------------
        WebPFFatRecords webService7 = new WebPFFatRecords(this);
        WebResponseEntity webResult7 = webService7.loadData(false, null, null, 1, 0, ORDER_DESC);
        if (webResult7 == null) {
            entity.setLocalError(LocalError.WEB_COMMUNICATION_FAIL);
            LogUtils.d("adviceRemove : 28");
            adviceRemove();
            return entity;
        }
        if (!webResult7.isOk()) {
            entity.setLocalError(webResult7.getLocalError());
            LogUtils.d("adviceRemove : 29");
            adviceRemove();
            return entity;
        }

        List<WorkBodyFatRecordEntity> workBodyFatRecordEntityList = WorkBodyFatRecordsModel.selectAll(workDatabase);

        if (workBodyFatRecordEntityList.size() > 0) {
            PreferencesUtils.setString(PreferencesKey.CURRENT_FAT, workBodyFatRecordEntityList.get(0).getValue());
        } else {
            // Unlike weight, a missing fat record clears CURRENT_FAT by storing null instead of
            // keeping the old value. It does not clear the advice keys.
            PreferencesUtils.setString(PreferencesKey.CURRENT_FAT, null);
        }

        //-----------------------------------------------------------------------------------------
        // users [GET]
        //-----------------------------------------------------------------------------------------
        WebPfUsers webService8 = new WebPfUsers(this);
        // This users step refreshes BIRTHDAY, TIME_ZONE and GENDER, which the next calculation run
        // will read.
        WebResponseEntity webResult8 = webService8.loadData(false, true);
        if (webResult8 == null) {
            entity.setLocalError(LocalError.WEB_COMMUNICATION_FAIL);
            LogUtils.d("adviceRemove : 30");
            adviceRemove();
            return entity;
        }
        if (!webResult8.isOk()) {
            entity.setLocalError(webResult8.getLocalError());
            LogUtils.d("adviceRemove : 31");
            adviceRemove();
            return entity;
        }

        // Same normalization as in getProcessProfile: the language is widened, gender is reduced
        // to "1" or "2", and the raw web values are kept in the WEB_ keys.
        List<WorkAccountRecordEntity> workAccountRecordList = WorkAccountRecordModel.selectAll(workDatabase);

        if (workAccountRecordList.size() > 0) {
            PreferencesUtils.setString(PreferencesKey.LOGIN_ID, workAccountRecordList.get(0).getEmailAddress());
            PreferencesUtils.setString(PreferencesKey.BIRTHDAY, workAccountRecordList.get(0).getDateOfBirth());
            // map short language codes to full locale codes
            String lang = workAccountRecordList.get(0).getLanguage();
            if(lang.equalsIgnoreCase("ja"))
            {
                LogUtils.d("language check : change ja -> ja-JP");
                lang = "ja-JP";
            }
            else if(lang.equalsIgnoreCase("en"))
            {
                lang = "en-US";
            }
            else if(lang.equalsIgnoreCase("fr"))
            {
                lang = "fr-FR";
            }
            else if(lang.equals("de"))
            {
                lang = "de-DE";
            }

            PreferencesUtils.setString(PreferencesKey.LANGUAGE, Language.fromString(lang).toString());

            PreferencesUtils.setString(PreferencesKey.COUNTRY, workAccountRecordList.get(0).getCountry());
            PreferencesUtils.setString(PreferencesKey.TIME_ZONE, workAccountRecordList.get(0).getTimeZone());
            PreferencesUtils.setString(PreferencesKey.DATE_TIME_FORMAT, workAccountRecordList.get(0).getDateTimeFormat());
            PreferencesUtils.setString(PreferencesKey.GENDER, "2".equals(workAccountRecordList.get(0).getSex()) ? "2" : "1");
            PreferencesUtils.setString(PreferencesKey.UNIT_SYSTEM, workAccountRecordList.get(0).getUnitSystem());
            PreferencesUtils.setString(PreferencesKey.TIME_STYLE, workAccountRecordList.get(0).getTimeStyle());

            // raw values as returned by the web API
            PreferencesUtils.setString(PreferencesKey.WEB_LANGUAGE, workAccountRecordList.get(0).getLanguage());
            PreferencesUtils.setString(PreferencesKey.WEB_COUNTRY, workAccountRecordList.get(0).getCountry());
            PreferencesUtils.setString(PreferencesKey.WEB_GENDER, workAccountRecordList.get(0).getSex());
        } else {
            LogUtils.d("adviceRemove : 32");
            adviceRemove();
        }

        //-----------------------------------------------------------------------------------------
        // app users [GET]
        //-----------------------------------------------------------------------------------------
        WebAppUsers webService9 = new WebAppUsers(this);
        // The final app users call only has to succeed; its result is not read into preferences.
        WebResponseEntity webResult9 = webService9.loadData(false);
        if (webResult9 == null) {
            entity.setLocalError(LocalError.WEB_COMMUNICATION_FAIL);
            LogUtils.d("adviceRemove : 33");
            adviceRemove();
            return entity;
        }
        if (!webResult9.isOk()) {
            entity.setLocalError(webResult9.getLocalError());
            LogUtils.d("adviceRemove : 34");
            adviceRemove();
            return entity;
        }
        // All steps succeeded, so the broadcast carries the error reported by the app users call.
        entity.setLocalError(webResult9.getLocalError());
        return entity;
    }

    /**
     * Recomputes the goal advice from the values already in preferences, without fetching profile
     * or goal data first. A type 0 calculation fills the plain ZONE_DURATION and calorie keys
     * together with their MAX counterparts. An out-of-range duration triggers a type 1 or type 3
     * request that replaces both. A final type 2 calculation fills the MIN keys, and any failure
     * clears the advice keys and returns at once.
     */
    private SettingPrefServiceResponseEntity getProcessCalculateGoal(SettingPrefServiceResponseEntity entity) {

        //---------------------------------------------
        // get target term
        //---------------------------------------------
        long diiff_days = 93;
        // Same term-to-days mapping as in getProcessTarget: 1 gives 372, 2 gives 186, and anything
        // else gives 93.
        int targetTerm = (int) PreferencesUtils.getLong(PreferencesKey.TARGET_TERM);
        switch (targetTerm) {
            case 1:
                // oneYear
                diiff_days = 372;
                break;
            case 2:
                // halfYear
                diiff_days = 186;
                break;
            default:
                // threeMonths
                diiff_days = 93;
                break;
        }

        //-----------------------------------------------------------------------------------------
        // calculate goal, type 0
        //-----------------------------------------------------------------------------------------
        WebPFCalculateGoal webService1 = new WebPFCalculateGoal(this);
        // Inputs come straight from preferences. GENDER must already hold "1" or "2", and the
        // weights, birthday, time zone, activity level and height must have been stored by an
        // earlier load.
        WebResponseEntity webResult1 = webService1.loadData(false,
                PreferencesUtils.getString(PreferencesKey.CURRENT_WEIGHT),
                PreferencesUtils.getString(PreferencesKey.GOAL_WEIGHT),
                diiff_days,
                PreferencesUtils.getString(PreferencesKey.BIRTHDAY),
                PreferencesUtils.getString(PreferencesKey.TIME_ZONE),
                PreferencesUtils.getLong(PreferencesKey.ACTIVITY_LEVEL),
                PreferencesUtils.getString(PreferencesKey.HEIGHT),
                Long.parseLong(PreferencesUtils.getString(PreferencesKey.GENDER)),
                0);
        if (webResult1 == null) {
            entity.setLocalError(LocalError.WEB_COMMUNICATION_FAIL);
            LogUtils.d("adviceRemove : 1");
            adviceRemove();
            return entity;
        }
        if (!webResult1.isOk()) {
            entity.setLocalError(webResult1.getLocalError());
            LogUtils.d("adviceRemove : 2");
            adviceRemove();
            return entity;
        }

        List<WorkCalculateGoalRecordEntity> workCalculateGoalRecordList1 = WorkCalculateGoalRecordModel.selectAll(workDatabase);
        boolean maxRetry = false;
        boolean maxRetrySecond = false;
        if (workCalculateGoalRecordList1.size() > 0) {

            // zone_duration
            if (workCalculateGoalRecordList1.get(0).getZoneDuration() != null) {

                // out-of-range durations are requested again with another calculation type
                Long durSec = Long.parseLong(workCalculateGoalRecordList1.get(0).getZoneDuration()); // sec

                // The thresholds match getProcessTarget, except that here any duration under 900
                // seconds sets maxRetrySecond, with no weight comparison. Example: 8000 s sets
                // maxRetry, 600 s sets maxRetrySecond, and 1800 s sets neither.
                if(durSec > (2*60*60)){ // > 7200sec?
                    maxRetry = true;
                    LogUtils.d(LogUtils.m() + ":zone_duration_max:retry");
                }else if(durSec < (15*60)){ // < 900sec
                    maxRetrySecond = true;
                }

                // ZONE_DURATION is stored from the type 0 row even when it is out of range, and a
                // retry below overwrites it. ZONE_DURATION_MAX is written only when no retry is
                // pending.
                PreferencesUtils.setLong(PreferencesKey.ZONE_DURATION, durSec);
                LogUtils.d(LogUtils.m() + ":zone_duration:" + PreferencesUtils.getLong(PreferencesKey.ZONE_DURATION));

                // zone_duration_max
                if(!maxRetry && !maxRetrySecond) {
                    PreferencesUtils.setLong(PreferencesKey.ZONE_DURATION_MAX, durSec);
                    LogUtils.d(LogUtils.m() + ":zone_duration_max:" + PreferencesUtils.getLong(PreferencesKey.ZONE_DURATION_MAX));
                }
            } else {
                PreferencesUtils.remove(PreferencesKey.ZONE_DURATION);
                PreferencesUtils.remove(PreferencesKey.ZONE_DURATION_MAX);
            }

            // daily_carorie_out
            if (workCalculateGoalRecordList1.get(0).getGoalTotalCalorieOut() != null) {
                PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_OUT, workCalculateGoalRecordList1.get(0).getGoalTotalCalorieOut());
                LogUtils.d(LogUtils.m() + ":daily_carorie_out:" + PreferencesUtils.getLong(PreferencesKey.DAILY_CARORIE_OUT));

                // Only maxRetry suppresses the calorie MAX keys. When maxRetrySecond is set, they
                // are written from the type 0 row here. The type 3 result then replaces them, or
                // they are cleared if that retry fails or returns no row.
                if (!maxRetry) {
                    // daily_carorie_out_max
                    PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_OUT_MAX, workCalculateGoalRecordList1.get(0).getGoalTotalCalorieOut());
                    LogUtils.d(LogUtils.m() + ":daily_carorie_out_max:" + PreferencesUtils.getLong(PreferencesKey.DAILY_CARORIE_OUT_MAX));
                }
            } else {
                PreferencesUtils.remove(PreferencesKey.DAILY_CARORIE_OUT);
                PreferencesUtils.remove(PreferencesKey.DAILY_CARORIE_OUT_MAX);
            }

            // daily_carorie_in
            if (workCalculateGoalRecordList1.get(0).getGoalCalorieInMid() != null) {
                PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_IN, workCalculateGoalRecordList1.get(0).getGoalCalorieInMid());
                LogUtils.d(LogUtils.m() + ":daily_carorie_in:" + PreferencesUtils.getLong(PreferencesKey.DAILY_CARORIE_IN));

                if (!maxRetry) {
                    // daily_carorie_in_max
                    PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_IN_MAX, workCalculateGoalRecordList1.get(0).getGoalCalorieInMid());
                    LogUtils.d(LogUtils.m() + ":daily_carorie_in_max:" + PreferencesUtils.getLong(PreferencesKey.DAILY_CARORIE_IN_MAX));
                }
            } else {
                PreferencesUtils.remove(PreferencesKey.DAILY_CARORIE_IN);
                PreferencesUtils.remove(PreferencesKey.DAILY_CARORIE_IN_MAX);
            }
        } else {
            LogUtils.d("adviceRemove : 3");
            adviceRemove();
        }

        // Type 1 retry for durations over two hours. Each of the three values is written to both
        // its plain and its MAX key, or both keys are removed when the value is null.
        if(maxRetry){
            //---------------------------------------------
            // zone duration over 2 hours: request again with type 1
            //---------------------------------------------
            WebPFCalculateGoal webService5 = new WebPFCalculateGoal(this);
            WebResponseEntity webResult5 = webService5.loadData(false,
                    PreferencesUtils.getString(PreferencesKey.CURRENT_WEIGHT),
                    PreferencesUtils.getString(PreferencesKey.GOAL_WEIGHT),
                    diiff_days,
                    PreferencesUtils.getString(PreferencesKey.BIRTHDAY),
                    PreferencesUtils.getString(PreferencesKey.TIME_ZONE),
                    PreferencesUtils.getLong(PreferencesKey.ACTIVITY_LEVEL),
                    PreferencesUtils.getString(PreferencesKey.HEIGHT),
                    Long.parseLong(PreferencesUtils.getString(PreferencesKey.GENDER)),
                    1);
            if (webResult5 == null) {
                entity.setLocalError(LocalError.WEB_COMMUNICATION_FAIL);
                LogUtils.d("adviceRemove : 4");
                adviceRemove();
                return entity;
            }
            if (!webResult5.isOk()) {
                entity.setLocalError(webResult5.getLocalError());
                LogUtils.d("adviceRemove : 5");
                adviceRemove();
                return entity;
            }
            List<WorkCalculateGoalRecordEntity> workCalculateGoalRecordList2 = WorkCalculateGoalRecordModel.selectAll(workDatabase);


            if (workCalculateGoalRecordList2.size() > 0) {

                // zone_duration
                if (workCalculateGoalRecordList2.get(0).getZoneDuration() != null) {
                    // The retry duration is stored without a range check, so the value returned by
                    // the retry is kept whatever it is.
                    Long durSec2 = Long.parseLong(workCalculateGoalRecordList2.get(0).getZoneDuration()); // sec
                    PreferencesUtils.setLong(PreferencesKey.ZONE_DURATION, durSec2);
                    LogUtils.d(LogUtils.m() + ":zone_duration:" + PreferencesUtils.getLong(PreferencesKey.ZONE_DURATION));

                    // zone_duration_max
                    PreferencesUtils.setLong(PreferencesKey.ZONE_DURATION_MAX, durSec2);
                    LogUtils.d(LogUtils.m() + ":zone_duration_max:" + PreferencesUtils.getLong(PreferencesKey.ZONE_DURATION_MAX));
                } else {
                    PreferencesUtils.remove(PreferencesKey.ZONE_DURATION);
                    PreferencesUtils.remove(PreferencesKey.ZONE_DURATION_MAX);
                }

                // daily_carorie_out
                if (workCalculateGoalRecordList2.get(0).getGoalTotalCalorieOut() != null) {
                    PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_OUT, workCalculateGoalRecordList2.get(0).getGoalTotalCalorieOut());
                    LogUtils.d(LogUtils.m() + ":daily_carorie_out:" + PreferencesUtils.getLong(PreferencesKey.DAILY_CARORIE_OUT));

                    // daily_carorie_out_max
                    PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_OUT_MAX, workCalculateGoalRecordList2.get(0).getGoalTotalCalorieOut());
                    LogUtils.d(LogUtils.m() + ":daily_carorie_out_max:" + PreferencesUtils.getLong(PreferencesKey.DAILY_CARORIE_OUT_MAX));
                } else {
                    PreferencesUtils.remove(PreferencesKey.DAILY_CARORIE_OUT);
                    PreferencesUtils.remove(PreferencesKey.DAILY_CARORIE_OUT_MAX);
                }

                // daily_carorie_in
                if (workCalculateGoalRecordList2.get(0).getGoalCalorieInMid() != null) {
                    PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_IN, workCalculateGoalRecordList2.get(0).getGoalCalorieInMid());
                    LogUtils.d(LogUtils.m() + ":daily_carorie_in:" + PreferencesUtils.getLong(PreferencesKey.DAILY_CARORIE_IN));

                    PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_IN_MAX, workCalculateGoalRecordList2.get(0).getGoalCalorieInMid());
                    LogUtils.d(LogUtils.m() + ":daily_carorie_in_max:" + PreferencesUtils.getLong(PreferencesKey.DAILY_CARORIE_IN_MAX));
                } else {
                    PreferencesUtils.remove(PreferencesKey.DAILY_CARORIE_IN);
                    PreferencesUtils.remove(PreferencesKey.DAILY_CARORIE_IN_MAX);
                }


            } else {
                LogUtils.d("adviceRemove : 6");
                adviceRemove();
            }
        }
        // Type 3 retry for durations under 15 minutes, with the same write-both-keys pattern as
        // the type 1 retry. Both branches log the labels 4, 5 and 6, so the log alone does not
        // tell which retry was running.
        if(maxRetrySecond)
        {
            //---------------------------------------------
            // zone duration under 15 minutes: request again with type 3
            //---------------------------------------------
            WebPFCalculateGoal webService5 = new WebPFCalculateGoal(this);
            WebResponseEntity webResult5 = webService5.loadData(false,
                    PreferencesUtils.getString(PreferencesKey.CURRENT_WEIGHT),
                    PreferencesUtils.getString(PreferencesKey.GOAL_WEIGHT),
                    diiff_days,
                    PreferencesUtils.getString(PreferencesKey.BIRTHDAY),
                    PreferencesUtils.getString(PreferencesKey.TIME_ZONE),
                    PreferencesUtils.getLong(PreferencesKey.ACTIVITY_LEVEL),
                    PreferencesUtils.getString(PreferencesKey.HEIGHT),
                    Long.parseLong(PreferencesUtils.getString(PreferencesKey.GENDER)),
                    3);
            if (webResult5 == null) {
                entity.setLocalError(LocalError.WEB_COMMUNICATION_FAIL);
                LogUtils.d("adviceRemove : 4");
                adviceRemove();
                return entity;
            }
            if (!webResult5.isOk()) {
                entity.setLocalError(webResult5.getLocalError());
                LogUtils.d("adviceRemove : 5");
                adviceRemove();
                return entity;
            }
            List<WorkCalculateGoalRecordEntity> workCalculateGoalRecordList2 = WorkCalculateGoalRecordModel.selectAll(workDatabase);


            if (workCalculateGoalRecordList2.size() > 0) {

                // zone_duration
                if (workCalculateGoalRecordList2.get(0).getZoneDuration() != null) {
                    Long durSec2 = Long.parseLong(workCalculateGoalRecordList2.get(0).getZoneDuration()); // sec
                    PreferencesUtils.setLong(PreferencesKey.ZONE_DURATION, durSec2);
                    LogUtils.d(LogUtils.m() + ":zone_duration:" + PreferencesUtils.getLong(PreferencesKey.ZONE_DURATION));

                    // zone_duration_max
                    PreferencesUtils.setLong(PreferencesKey.ZONE_DURATION_MAX, durSec2);
                    LogUtils.d(LogUtils.m() + ":zone_duration_max:" + PreferencesUtils.getLong(PreferencesKey.ZONE_DURATION_MAX));
                } else {
                    PreferencesUtils.remove(PreferencesKey.ZONE_DURATION);
                    PreferencesUtils.remove(PreferencesKey.ZONE_DURATION_MAX);
                }

                // daily_carorie_out
                if (workCalculateGoalRecordList2.get(0).getGoalTotalCalorieOut() != null) {
                    PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_OUT, workCalculateGoalRecordList2.get(0).getGoalTotalCalorieOut());
                    LogUtils.d(LogUtils.m() + ":daily_carorie_out:" + PreferencesUtils.getLong(PreferencesKey.DAILY_CARORIE_OUT));

                    // daily_carorie_out_max
                    PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_OUT_MAX, workCalculateGoalRecordList2.get(0).getGoalTotalCalorieOut());
                    LogUtils.d(LogUtils.m() + ":daily_carorie_out_max:" + PreferencesUtils.getLong(PreferencesKey.DAILY_CARORIE_OUT_MAX));
                } else {
                    PreferencesUtils.remove(PreferencesKey.DAILY_CARORIE_OUT);
                    PreferencesUtils.remove(PreferencesKey.DAILY_CARORIE_OUT_MAX);
                }

                // daily_carorie_in
                if (workCalculateGoalRecordList2.get(0).getGoalCalorieInMid() != null) {
                    PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_IN, workCalculateGoalRecordList2.get(0).getGoalCalorieInMid());
                    LogUtils.d(LogUtils.m() + ":daily_carorie_in:" + PreferencesUtils.getLong(PreferencesKey.DAILY_CARORIE_IN));

                    PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_IN_MAX, workCalculateGoalRecordList2.get(0).getGoalCalorieInMid());
                    LogUtils.d(LogUtils.m() + ":daily_carorie_in_max:" + PreferencesUtils.getLong(PreferencesKey.DAILY_CARORIE_IN_MAX));
                } else {
                    PreferencesUtils.remove(PreferencesKey.DAILY_CARORIE_IN);
                    PreferencesUtils.remove(PreferencesKey.DAILY_CARORIE_IN_MAX);
                }


            } else {
                LogUtils.d("adviceRemove : 6");
                adviceRemove();
            }
        }

        //-----------------------------------------------------------------------------------------
        // calculate goal, type 2
        //-----------------------------------------------------------------------------------------
        WebPFCalculateGoal webService2 = new WebPFCalculateGoal(this);
        // Type 2 runs last and only fills the MIN keys, so the plain and MAX values written above
        // survive. If this call fails, adviceRemove clears all nine.
        WebResponseEntity webResult2 = webService2.loadData(false,
                PreferencesUtils.getString(PreferencesKey.CURRENT_WEIGHT),
                PreferencesUtils.getString(PreferencesKey.GOAL_WEIGHT),
                diiff_days,
                PreferencesUtils.getString(PreferencesKey.BIRTHDAY),
                PreferencesUtils.getString(PreferencesKey.TIME_ZONE),
                PreferencesUtils.getLong(PreferencesKey.ACTIVITY_LEVEL),
                PreferencesUtils.getString(PreferencesKey.HEIGHT),
                Long.parseLong(PreferencesUtils.getString(PreferencesKey.GENDER)),
                2);
        if (webResult2 == null) {
            entity.setLocalError(LocalError.WEB_COMMUNICATION_FAIL);
            LogUtils.d("adviceRemove : 7");
            adviceRemove();
            return entity;
        }
        if (!webResult2.isOk()) {
            entity.setLocalError(webResult2.getLocalError());
            LogUtils.d("adviceRemove : 8");
            adviceRemove();
            return entity;
        }

        List<WorkCalculateGoalRecordEntity> workCalculateGoalRecordList = WorkCalculateGoalRecordModel.selectAll(workDatabase);

        if (workCalculateGoalRecordList.size() > 0) {

            // zone_duration_min
            if (workCalculateGoalRecordList.get(0).getZoneDuration() != null) {
                PreferencesUtils.setLong(PreferencesKey.ZONE_DURATION_MIN, Long.parseLong(workCalculateGoalRecordList.get(0).getZoneDuration()));
                LogUtils.d(LogUtils.m() + ":zone_duration_min:" + PreferencesUtils.getLong(PreferencesKey.ZONE_DURATION_MIN));
            } else {
                PreferencesUtils.remove(PreferencesKey.ZONE_DURATION_MIN);
            }

            // daily_carorie_out_min
            if (workCalculateGoalRecordList.get(0).getGoalTotalCalorieOut() != null) {
                PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_OUT_MIN, workCalculateGoalRecordList.get(0).getGoalTotalCalorieOut());
                LogUtils.d(LogUtils.m() + ":daily_carorie_out_min:" + PreferencesUtils.getLong(PreferencesKey.DAILY_CARORIE_OUT_MIN));
            } else {
                PreferencesUtils.remove(PreferencesKey.DAILY_CARORIE_OUT_MIN);
            }

            // daily_carorie_in_min
            if (workCalculateGoalRecordList.get(0).getGoalCalorieInMid() != null) {
                PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_IN_MIN, workCalculateGoalRecordList.get(0).getGoalCalorieInMid());
                LogUtils.d(LogUtils.m() + ":daily_carorie_in_min:" + PreferencesUtils.getLong(PreferencesKey.DAILY_CARORIE_IN_MIN));
            } else {
                PreferencesUtils.remove(PreferencesKey.DAILY_CARORIE_IN_MIN);
            }

        } else {
            LogUtils.d("adviceRemove : 9");
            adviceRemove();
        }
        // On success the response carries the type 2 call's local error.
        entity.setLocalError(webResult2.getLocalError());
        return entity;
    }

    /**
     * Pushes the profile by sending app users, users and basic info with PUT, in that order, from
     * the values in preferences; it stops at the first failure. When BLE can be used, the device's
     * bio information is then read, patched with sex, height, birthday and activity level, and
     * written back, while this thread waits. The response error is the basic info result, replaced
     * by the BLE read error or the final write error when BLE runs.
     */
    private SettingPrefServiceResponseEntity setProcessProfile(SettingPrefServiceResponseEntity entity) {
        //-----------------------------------------------------------------------------------------
        // app users [PUT]
        //-----------------------------------------------------------------------------------------
        WebAppUsers webService1 = new WebAppUsers(this);
        // The profile picture is sent as the bytes of the "profile-pic" file when it exists,
        // otherwise as null.
        WebResponseEntity webResult1 = webService1.updateData(false,
                PreferencesUtils.getString(PreferencesKey.NICKNAME),
                PreferencesUtils.getString(PreferencesKey.DIET_ADVICE_FLAG),
                PreferencesUtils.getString(PreferencesKey.MAIL_RECEIPT_FLAG),
                PreferencesUtils.getString(PreferencesKey.MAIL_RECEIPT_TIMESTAMP),
                FileStorage.exists("profile-pic") ? FileStorage.readBytes("profile-pic") : null);
        if (webResult1 == null) {
            entity.setLocalError(LocalError.WEB_COMMUNICATION_FAIL);
            return entity;
        }
        if (!webResult1.isOk()) {
            entity.setLocalError(webResult1.getLocalError());
            return entity;
        }

        //-----------------------------------------------------------------------------------------
        // users [PUT]
        //-----------------------------------------------------------------------------------------
        WebPfUsers webService2 = new WebPfUsers(this);
        // Sends the raw WEB_LANGUAGE, WEB_COUNTRY and WEB_GENDER values rather than the normalized
        // LANGUAGE, COUNTRY and GENDER keys, so the server receives codes in its own format.
        WebResponseEntity webResult2 = webService2.updateData(false,
                true,
                PreferencesUtils.getString(PreferencesKey.WEB_LANGUAGE),
                PreferencesUtils.getString(PreferencesKey.TIME_ZONE),
                PreferencesUtils.getString(PreferencesKey.DATE_TIME_FORMAT),
                PreferencesUtils.getString(PreferencesKey.WEB_COUNTRY),
                PreferencesUtils.getString(PreferencesKey.WEB_GENDER),
                PreferencesUtils.getString(PreferencesKey.BIRTHDAY),
                PreferencesUtils.getString(PreferencesKey.UNIT_SYSTEM),
                PreferencesUtils.getString(PreferencesKey.TIME_STYLE));
        if (webResult2 == null) {
            entity.setLocalError(LocalError.WEB_COMMUNICATION_FAIL);
            return entity;
        }
        if (!webResult2.isOk()) {
            entity.setLocalError(webResult2.getLocalError());
            return entity;
        }

        //-----------------------------------------------------------------------------------------
        // basic info [PUT]
        //-----------------------------------------------------------------------------------------
        WebPFBasicInfo webService3 = new WebPFBasicInfo(this);
        WebResponseEntity webResult3 = webService3.updateData(false,
                true,
                PreferencesUtils.getString(PreferencesKey.HEIGHT),
                PreferencesUtils.getLong(PreferencesKey.ACTIVITY_LEVEL));
        if (webResult3 == null) {
            entity.setLocalError(LocalError.WEB_COMMUNICATION_FAIL);
            return entity;
        }
        if (!webResult3.isOk()) {
            entity.setLocalError(webResult3.getLocalError());
            return entity;
        }

        // Seeds the shared result with the basic info outcome; if BLE is skipped, this is what the
        // response carries.
        localError = webResult3.getLocalError();

        // execute BLE setting
        boolean bleApi31ForStep = true;
        // Decides whether to talk to the device. Below Android 12 (VERSION_CODES.S, API 31) it
        // requires a BLE service, BLE switched on and a paired device. From Android 12, when those
        // three conditions hold, the runtime permissions BLUETOOTH_SCAN and BLUETOOTH_CONNECT must
        // also be granted; missing either clears the flag.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.S) {
            bleApi31ForStep = Global.getBle().getBleService() != null && ble.isBleEnabled() && ble.isPairing();
        }else{
            if(Global.getBle().getBleService() != null && ble.isBleEnabled() && ble.isPairing()){
                Context context = Global.getContext();
                if(context.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED ||
                        context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED){
                    bleApi31ForStep = false;
                }
            }
        }
        if (bleApi31ForStep) {
            // The flag is cleared before the read starts. A failed read sets it back directly; a
            // successful read sets it back only when the write reports isFinished.
            setProcessProfileFinished = false;
            LogUtils.f(LogUtils.m() + ":生体情報取得開始");
            // This local BleReader shadows the ble field for the rest of this block.
            BleReader ble = new BleReader();
            ble.read(new BleReader.BioInformationCallback() {
                @Override
                public void onReadComplete(LocalError error, DataClassId dataClassId, BioInformationModel bioInfo) {
                    LogUtils.f(LogUtils.m() + ":" + error);
                    // The read error overwrites the web result in localError; after a failed read,
                    // it is what the response will carry.
                    localError = error;
                    // On a successful read, sex is set first from GENDER in the device's
                    // numbering: "2" becomes 0, and anything else becomes 1.
                    if (localError.isSuccess()) {
                        // success to read.
                        bioInfo.setSex("2".equals(PreferencesUtils.getString(PreferencesKey.GENDER)) ? 0 : 1);
                        if(PreferencesUtils.getString(PreferencesKey.HEIGHT) != null)
                        {
                            // HEIGHT is a decimal string scaled by 100 and truncated, e.g. "172.5"
                            // becomes 17250. Only values from 10000 to 24000, that is 100 to 240
                            // before scaling, replace the device's height. Birthday and activity
                            // level are also set only inside this branch, so a missing HEIGHT
                            // leaves all three as read from the device.
                            int height = (int) (Double.valueOf(Double.parseDouble(PreferencesUtils.getString(PreferencesKey.HEIGHT))) * 100);
                            if(100 * 100 <= height && height <= 240 * 100)
                                bioInfo.setHeight(height);
                            try {
                                // A birthday string that SimpleDate rejects with
                                // IllegalArgumentException is printed and skipped, leaving the
                                // device's birthday; the write still goes ahead.
                                bioInfo.setBirthday(new SimpleDate(PreferencesUtils.getString(PreferencesKey.BIRTHDAY)));
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                            // The activity level preference is narrowed to int and converted by
                            // CalorieHelper before it goes into the device model.
                            bioInfo.setPhysicalAcitivityLevel(CalorieHelper.toActivityLevelFactorInIntMultipliedBy100((int)PreferencesUtils.getLong(PreferencesKey.ACTIVITY_LEVEL)));
                        }

                        LogUtils.f(LogUtils.m() + ":生体情報設定開始");
                        final BleWriter bleWriter = new BleWriter();
                        bleWriter.write(bioInfo, new BleWriteProgressCallback() {
                            @Override
                            public void onProgress(LocalError error, DataClassId dataClassId, int progress, boolean isFinished) {
                                LogUtils.f(LogUtils.m() + ":" + dataClassId + ":" + progress + ":" + isFinished + ":" + error.isSuccess());
                                // Progress callbacks may arrive several times. Only the one with
                                // isFinished stores its error and releases the waiting loop.
                                if (isFinished){
                                    localError = error;
                                    setProcessProfileFinished = true;
                                }
                            }
                        });
                    } else {
                        // failure to read.
                        setProcessProfileFinished = true;
                    }
                }
            });
            // Polls every 100 ms with no time limit, so the routine returns only after a callback
            // sets the flag. An interruption is printed, and polling continues.
            while(setProcessProfileFinished == false)
            {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } // if (ble...)

        // The response carries the web result, the read error or the write error, whichever was
        // stored last.
        entity.setLocalError(localError);
        return entity;
    }

    /**
     * Pushes the target. It sends a goal PUT with a period starting today, then an app users PUT.
     * When BLE can be used, it reads the device's target model, overwrites it with the goal
     * returned by the server and writes it back. It blocks on setProcessTargetFinished as
     * setProcessProfile does, and the response error follows the same last-writer order.
     */
    private SettingPrefServiceResponseEntity setProcessTarget(SettingPrefServiceResponseEntity entity) {

        //---------------------------------------------
        // get target term
        //---------------------------------------------
        Date today = new Date();
        // The goal period starts today; GoalHelper derives the end date from TARGET_TERM, and
        // getDbDateString formats both dates.
        String goalActiveStartDate = DateTimeConvertHelper.getDbDateString(today);

        Date goalActiveEndDate = GoalHelper.getGoalEndDate(today, PreferencesUtils.getLong(PreferencesKey.TARGET_TERM));
        String goalActiveEndDateStr = DateTimeConvertHelper.getDbDateString(goalActiveEndDate);

        //-----------------------------------------------------------------------------------------
        // goal [PUT]
        //-----------------------------------------------------------------------------------------

        WebPFGoal webService1 = new WebPFGoal(this);
        // Calorie in, calorie out, daily step and zone duration are sent as longs from
        // preferences, and GOAL_WEIGHT and GOAL_FAT as the stored strings. The remaining arguments
        // are passed as null.
        WebResponseEntity webResult1 = webService1.updateData(
                false,
                null,
                goalActiveStartDate,
                goalActiveEndDateStr,
                PreferencesUtils.getString(PreferencesKey.GOAL_WEIGHT),
                PreferencesUtils.getString(PreferencesKey.GOAL_FAT),
                null,
                null,
                PreferencesUtils.getLong(PreferencesKey.DAILY_CARORIE_IN),
                PreferencesUtils.getLong(PreferencesKey.DAILY_CARORIE_OUT),
                PreferencesUtils.getLong(PreferencesKey.DAILY_STEP),
                PreferencesUtils.getLong(PreferencesKey.ZONE_DURATION),
                null);
        if (webResult1 == null) {
            entity.setLocalError(LocalError.WEB_COMMUNICATION_FAIL);
            return entity;
        }
        if (!webResult1.isOk()) {
            entity.setLocalError(webResult1.getLocalError());
            return entity;
        }
        // Parses the goal records from this PUT's response; these, not preferences, feed the
        // device write below. The BLE callback captures this list.
        List<WorkGoalRecordEntity> goalRecords = GetGoal.parseEntity(webResult1);

        //-----------------------------------------------------------------------------------------
        // app users [PUT]
        //-----------------------------------------------------------------------------------------
        WebAppUsers webService2 = new WebAppUsers(this);
        // Same app users PUT as in setProcessProfile.
        WebResponseEntity webResult2 = webService2.updateData(false,
                PreferencesUtils.getString(PreferencesKey.NICKNAME),
                PreferencesUtils.getString(PreferencesKey.DIET_ADVICE_FLAG),
                PreferencesUtils.getString(PreferencesKey.MAIL_RECEIPT_FLAG),
                PreferencesUtils.getString(PreferencesKey.MAIL_RECEIPT_TIMESTAMP),
                FileStorage.exists("profile-pic") ? FileStorage.readBytes("profile-pic") : null);
        if (webResult2 == null) {
            entity.setLocalError(LocalError.WEB_COMMUNICATION_FAIL);
            return entity;
        }
        if (!webResult2.isOk()) {
            entity.setLocalError(webResult2.getLocalError());
            return entity;
        }
        // Seeds localError with the app users outcome, which is kept when BLE is skipped.
        localError = webResult2.getLocalError();

        // execute BLE setting
        boolean bleApi31ForStep = true;
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.S) {
            bleApi31ForStep = Global.getBle().getBleService() != null && ble.isBleEnabled() && ble.isPairing();
        }else{
            if(Global.getBle().getBleService() != null && ble.isBleEnabled() && ble.isPairing()){
                Context context = Global.getContext();
                if(context.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED ||
                        context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED){
                    bleApi31ForStep = false;
                }
            }
        }
        if (bleApi31ForStep) {
            setProcessTargetFinished = false;
            LogUtils.f(LogUtils.m() + ":目標情報取得開始");
            BleReader bleReader = new BleReader();
            bleReader.read(new BleReader.TargetCallback() {
                @Override
                public void onReadComplete(LocalError error, DataClassId dataClassId, TargetModel targetModel) {
                    LogUtils.f(LogUtils.m() + ":" + error);
                    localError = error;
                    // The device is written only when the read reports ERROR_NONE. With no goal
                    // record, the target model is written back exactly as read.
                    if (localError == LocalError.ERROR_NONE) {
                        // success to read.
                        if (goalRecords!= null && goalRecords.size() > 0) {
                            if(goalRecords.get(0).getCalorieOut() != null)
                            {
                                // Each field falls back to zero when the server value is null.
                                // Calorie out is multiplied by 10 for the device, e.g. 2000
                                // becomes 20000.
                                targetModel.setCalorie(goalRecords.get(0).getCalorieOut().intValue() * 10);
                            }else{
                                targetModel.setCalorie(0);
                            }
                            if(goalRecords.get(0).getStep() != null)
                            {
                                targetModel.setStep(goalRecords.get(0).getStep().intValue());
                            }else{
                                targetModel.setStep(0);
                            }
                            if(goalRecords.get(0).getZoneDuration() != null)
                            {
                                // Turns the zone duration in seconds into a Date whose clock
                                // reading, at the default zone's raw offset, equals the duration.
                                // Subtracting the raw offset moves the local reading of epoch zero
                                // to midnight. Example: 5400 s with a +09:00 raw offset gives
                                // 5400000 − 32400000 ms, which reads 01:30:00 locally. This Date
                                // is only logged; the same value is built again for SimpleTime
                                // below.
                                Date targetTime = new Date(goalRecords.get(0).getZoneDuration().longValue() * 1000L - TimeZone.getDefault().getRawOffset());
                                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
                                LogUtils.d(LogUtils.m() + ":" + sdf.format(targetTime) + " GMT");
                                targetModel.setDuration(new SimpleTime(new Date(goalRecords.get(0).getZoneDuration().longValue() * 1000L - TimeZone.getDefault().getRawOffset())));
                            }else{
                                targetModel.setDuration(new SimpleTime(0,0,0));
                            }
                            if(goalRecords.get(0).getWeight() != null)
                            {
                                Log.d("Debug", "weight" + goalRecords.get(0).getWeight());
                                // The goal weight string is parsed with Float.valueOf, which
                                // throws NumberFormatException on non-numeric text.
                                targetModel.setTargetWeight(Float.valueOf(goalRecords.get(0).getWeight()));
                            }else{
                                targetModel.setTargetWeight(0.0f);
                            }
                            if(goalRecords.get(0).getStartDate() != null && goalRecords.get(0).getEndDate() != null)
                            {
                                // Start and end dates are set only as a pair; if either is null,
                                // both keep the device's values.
                                targetModel.setTargetStartDate(new SimpleDate(goalRecords.get(0).getStartDate()));
                                targetModel.setTargetEndDate(new SimpleDate(goalRecords.get(0).getEndDate()));
                            }
                        }

                        LogUtils.f(LogUtils.m() + ":目標情報設定開始");
                        final BleWriter bleWriter = new BleWriter();
                        // Written with the same completion protocol as the profile write: only the
                        // isFinished progress stores the error and releases the loop.
                        bleWriter.write(targetModel, new BleWriteProgressCallback() {
                            @Override
                            public void onProgress(LocalError error, DataClassId dataClassId, int progress, boolean isFinished) {
                                LogUtils.f(LogUtils.m() + ":" + dataClassId + ":" + progress + ":" + isFinished + ":" + error);
                                if (isFinished){
                                    localError = error;
                                    setProcessTargetFinished = true;
                                }
                            }
                        });
                    } else {
                        // failure to read.
                        setProcessTargetFinished = true;
                    }
                }
            });
            // Same unbounded 100 ms polling as in setProcessProfile, here on
            // setProcessTargetFinished.
            while(setProcessTargetFinished == false)
            {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } // if (ble...)

        entity.setLocalError(localError);
        return entity;
    }

    /**
     * Broadcasts the result with action "W310_COMMON_ACTION", limited by setPackage to this app's
     * own package. The entity travels in the "SETTING" extra, which is left out only when the
     * entity is null; onHandleIntent never passes null.
     */
    private void sendBroadcast(SettingPrefServiceResponseEntity entity){
        Intent intent = new Intent();

        if(entity!=null) {
            intent.putExtra("SETTING", entity);
        }

        intent.setAction("W310_COMMON_ACTION");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * The lifecycle overrides from here on only log and delegate to the base class.
     */
    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.d("onBind");
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        LogUtils.d("onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        LogUtils.d("onDestroy");
        super.onDestroy();
    }

    /**
     * Logs the "function" extra, which nothing else in this class reads, then delegates to the
     * base class.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.d("onStartCommand:function:" + intent.getStringExtra("function"));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        LogUtils.d("setIntentRedelivery");
        super.setIntentRedelivery(enabled);
    }
}
