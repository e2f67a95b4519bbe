/*
 * Coordinates loading and saving of the settings screens between the web service, the local
 * preferences and a paired BLE wearable. Opening or closing a screen stores the shared static
 * prefType and runs doRequestForOpen or doRequestForClose. These read or write the device over BLE
 * and start web requests. Web responses arrive in onGet, which copies database rows into
 * preferences, starts the next request of a chain or reports to
 * MainActivity.onCompleteSettingPref. Preferences carry values between steps, and the device
 * settings read while the DEVICE screen opens wait in mSystemModel until the sleep setting
 * response compares them with the web values.
 */
package com.epson.pulsenseview.application.setting;

import android.content.Intent;

import com.epson.pulsenseview.SettingPrefService;
import com.epson.pulsenseview.application.WebAppAlarm;
import com.epson.pulsenseview.application.WebAppDevices;
import com.epson.pulsenseview.application.WebAppSleepSetting;
import com.epson.pulsenseview.application.WebAppUsers;
import com.epson.pulsenseview.application.WebPFBasicInfo;
import com.epson.pulsenseview.application.WebPFFatRecords;
import com.epson.pulsenseview.application.WebPFWeightRecords;
import com.epson.pulsenseview.application.WebPfUsers;
import com.epson.pulsenseview.ble.callback.BleReadBatteryLevelCallback;
import com.epson.pulsenseview.ble.callback.BleWriteProgressCallback;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.constant.LED;
import com.epson.pulsenseview.ble.constant.Language;
import com.epson.pulsenseview.ble.constant.Notification;
import com.epson.pulsenseview.ble.constant.Unit;
import com.epson.pulsenseview.ble.constant.Vibration;
import com.epson.pulsenseview.ble.constant.ZoneAlarm;
import com.epson.pulsenseview.ble.controller.BleBinder;
import com.epson.pulsenseview.ble.controller.BleReader;
import com.epson.pulsenseview.ble.controller.BleWriter;
import com.epson.pulsenseview.ble.model.Alarm;
import com.epson.pulsenseview.ble.model.AlarmSettingModel;
import com.epson.pulsenseview.ble.model.FirmwareInformationModel;
import com.epson.pulsenseview.ble.model.HardwareInformationModel;
import com.epson.pulsenseview.ble.model.ManualSleepSettingModel;
import com.epson.pulsenseview.ble.model.SystemSettingModel;
import com.epson.pulsenseview.ble.model.TargetModel;
import com.epson.pulsenseview.ble.utility.SimpleTime;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.controller.ISettingController;
import com.epson.pulsenseview.controller.ISettingPrefController;
import com.epson.pulsenseview.controller.MainActivity;
import com.epson.pulsenseview.entity.setting.SettingPrefServiceRequestEntity;
import com.epson.pulsenseview.entity.sqlite.WorkAccountRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkAlarmSettingRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkBodyFatRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkBodyWeightRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkCalculateGoalRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkDeviceSettingRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkGoalRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkSleepSettingRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.GoalHelper;
import com.epson.pulsenseview.helper.StepHelper;
import com.epson.pulsenseview.model.local.FileStorage;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkAccountRecordModel;
import com.epson.pulsenseview.model.sqlite.WorkAlarmSettingRecordsModel;
import com.epson.pulsenseview.model.sqlite.WorkBodyFatRecordsModel;
import com.epson.pulsenseview.model.sqlite.WorkBodyWeightRecordsModel;
import com.epson.pulsenseview.model.sqlite.WorkCalculateGoalRecordModel;
import com.epson.pulsenseview.model.sqlite.WorkDeviceSettingRecordModel;
import com.epson.pulsenseview.model.sqlite.WorkGoalRecordModel;
import com.epson.pulsenseview.model.sqlite.WorkSleepSettingRecordModel;
import com.epson.pulsenseview.utility.ForegroundServiceUtils;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.view.setting.SettingPrefType;

import java.util.EnumSet;
import java.util.List;

/**
 * Both controller interfaces are implemented here. Because prefType and callback are static, every
 * instance shares the screen being handled and the pending callback, and a new request from any
 * instance replaces them.
 */
public class SettingPrefApp implements ISettingPrefController, ISettingController {
    /**
     * Device system settings read over BLE while the DEVICE screen opens. onGet passes them to
     * compareWebToDevise when GET_SLEEP_SETTING arrives for a PS-600 and then clears the field, so
     * a later response never compares against an old read. It stays null when the device is not
     * paired, which turns the comparison into a no-op.
     */
    private SystemSettingModel mSystemModel;

    /**
     * Receives the result of a getData or setData request; onCompleteSettingPref(LocalError,
     * WebResponseEntity) forwards to it. The entity is null when the request could not start
     * because no activity is attached.
     */
    public interface Callback {
        void onReadComplete(LocalError e, WebResponseEntity entity);
    }

    /**
     * Context for starting the service and the web helpers, and the receiver of every completion.
     * getData and setData fail through the callback when it is null, while onGet and the open and
     * close paths call it without a check.
     */
    private MainActivity mainActivity;
    /**
     * Screen currently handled. The anonymous callbacks below read this static field when they
     * run, not when they were created, so if another screen is opened before an asynchronous step
     * finishes, the completion is reported under the newer type.
     */
    private static SettingPrefType prefType;
    /**
     * Only one pending callback is held; each getData or setData call replaces it, including the
     * nested CALCULATE_GOAL request made during the TARGET open flow.
     */
    private static Callback callback;

    /**
     * Sets the shared screen type without starting any request; onGet drops responses while it is
     * null.
     */
    public static void setPrefType(SettingPrefType prefType) {
        SettingPrefApp.prefType = prefType;
    }

    /**
     * Returns whatever callback the last getData or setData stored, which may be null or belong to
     * an earlier request.
     */
    public static Callback getCallback() {
        return callback;
    }


    public SettingPrefApp(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Asks SettingPrefService, started as a foreground service, to fetch the settings for the
     * given type; the request entity travels as the "request" extra with the get flag true. The
     * prefType argument goes only into the request and does not change the static field. The
     * result reaches the callback only through onCompleteSettingPref(LocalError,
     * WebResponseEntity).
     */
    public void getData(SettingPrefType prefType, Callback callback) {
        LogUtils.d(LogUtils.m());
        // Stored before the service starts so the callback is in place when the result returns; in
        // the branch without an activity it is stored too, even though it is called at once.
        SettingPrefApp.callback = callback;
        if (null != mainActivity) {
            Intent intent = new Intent(mainActivity, SettingPrefService.class);
            SettingPrefServiceRequestEntity requestEntity = new SettingPrefServiceRequestEntity();
            requestEntity.setPrefType(prefType);
            requestEntity.setGet(true);
            intent.putExtra("request", requestEntity);
            ForegroundServiceUtils.startForegroundService(mainActivity, intent);
        } else {
            if (null != callback) {
                LogUtils.d(LogUtils.m());
                callback.onReadComplete(LocalError.UNKNOWN_ERROR, null);
            }
        }
    }

    /**
     * Same as getData but with the get flag false, so the service saves settings for the type
     * instead of loading them. Without an activity it also reports UNKNOWN_ERROR with a null
     * entity.
     */
    public void setData(SettingPrefType prefType, Callback callback) {
        LogUtils.d(LogUtils.m());
        SettingPrefApp.callback = callback;
        if (null != mainActivity) {
            Intent intent = new Intent(mainActivity, SettingPrefService.class);
            SettingPrefServiceRequestEntity requestEntity = new SettingPrefServiceRequestEntity();
            requestEntity.setPrefType(prefType);
            requestEntity.setGet(false);
            intent.putExtra("request", requestEntity);
            ForegroundServiceUtils.startForegroundService(mainActivity, intent);
        } else {
            if (null != callback) {
                LogUtils.d(LogUtils.m());
                callback.onReadComplete(LocalError.UNKNOWN_ERROR, null);
            }
        }
    }

    /**
     * Handles each finished web request and decides, by request code and the current prefType,
     * whether to report completion or start the next request. The goal step loads weight records,
     * the weight step loads fat records and the fat step starts a users load. On the device side,
     * the device setting step loads alarms, the alarm step loads sleep settings for DEVICE and the
     * sleep step reports. A response that is neither ok nor an API error reports nothing.
     */
    public void onGet(LocalError localError, WebResponseEntity res) {
        // res is dereferenced here before any check, so onGet requires a non-null response.
        LogUtils.d(LogUtils.m() + ":localError:" + localError + ":" + res.getEpsonWebRequestCode());
        // Without a current screen there is nowhere to route the result, so the response is
        // dropped.
        if(null == prefType){
            return;
        }
        // Communication failures end any chain at once. A failed GET_CALCULATE_GOAL is reported as
        // CALCULATE_GOAL rather than the current screen, because that request also runs while
        // TARGET is open.
        if (LocalError.WEB_COMMUNICATION_FAIL == localError) {
            if (res.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_CALCULATE_GOAL) {
                mainActivity.onCompleteSettingPref(SettingPrefType.CALCULATE_GOAL, localError);
            } else {
                mainActivity.onCompleteSettingPref(prefType, localError);
            }
        } else {
            if (res.isOk()) {
                // The SEND_MAIL screen needs only the profile, so it completes here; every other
                // screen continues with a users load.
                if (res.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_PROFILE) {
                    if (prefType == SettingPrefType.SEND_MAIL) {
                        mainActivity.onCompleteSettingPref(prefType, localError);
                    } else {
                        new WebPfUsers(mainActivity).loadData(true, true);
                    }
                } else if (res.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_ACCOUNT) {
                    // Only the first account row is used. When the table is empty nothing is
                    // stored and no completion is reported for any screen.
                    Database db = Database.open(true);
                    List<WorkAccountRecordEntity> entities = WorkAccountRecordModel.selectAll(db);
                    if (0 < entities.size()) {
                        //アカウント系情報副所
                        PreferencesUtils.setString(PreferencesKey.LOGIN_ID, entities.get(0).getEmailAddress());
                        PreferencesUtils.setString(PreferencesKey.BIRTHDAY, entities.get(0).getDateOfBirth());
                        // Bare language codes from the web are widened to the regional form before
                        // Language.fromString; for example "EN" becomes "en-US". Any other value,
                        // including a full tag, passes through unchanged, and the raw web value is
                        // kept separately under WEB_LANGUAGE.
                        String language = entities.get(0).getLanguage();
                        //language check
                        if (language.equalsIgnoreCase("ja")) {
                            LogUtils.d("language check : change ja -> ja-JP");
                            language = "ja-JP";
                        } else if (language.equalsIgnoreCase("en")) {
                            language = "en-US";
                        } else if (language.equalsIgnoreCase("fr")) {
                            language = "fr-FR";
                        } else if (language.equals("de")) {
                            language = "de-DE";
                        }
                        PreferencesUtils.setString(PreferencesKey.LANGUAGE, Language.fromString(language).toString());
                        PreferencesUtils.setString(PreferencesKey.COUNTRY, entities.get(0).getCountry());
                        PreferencesUtils.setString(PreferencesKey.TIME_ZONE, entities.get(0).getTimeZone());
                        PreferencesUtils.setString(PreferencesKey.DATE_TIME_FORMAT, entities.get(0).getDateTimeFormat());
                        // Gender is stored as "2" only when the web value is exactly "2"; any
                        // other value, including null, becomes "1". WEB_GENDER keeps the raw
                        // value.
                        PreferencesUtils.setString(PreferencesKey.GENDER, !"2".equals(entities.get(0).getSex()) ? "1" : "2");
                        PreferencesUtils.setString(PreferencesKey.UNIT_SYSTEM, entities.get(0).getUnitSystem());
                        PreferencesUtils.setString(PreferencesKey.TIME_STYLE, entities.get(0).getTimeStyle());
                        PreferencesUtils.setString(PreferencesKey.WEB_LANGUAGE, entities.get(0).getLanguage());
                        PreferencesUtils.setString(PreferencesKey.WEB_COUNTRY, entities.get(0).getCountry());
                        PreferencesUtils.setString(PreferencesKey.WEB_GENDER, entities.get(0).getSex());
                        // These screens finish once the account data is in preferences, and TARGET
                        // is reported here as well, since its goal, weight and fat steps end in a
                        // users load rather than a report. Other screens get no completion from
                        // this response.
                        if (prefType == SettingPrefType.ENVVIRONMENT || prefType == SettingPrefType.CONNECT || prefType == SettingPrefType.ACCOUNT) {
                            mainActivity.onCompleteSettingPref(prefType, localError);
                        } else if (prefType == SettingPrefType.TARGET) {
                            if (PreferencesUtils.getString(PreferencesKey.GOAL_WEIGHT) != null) {
                                mainActivity.onCompleteSettingPref(prefType, localError);
                            } else {
                                mainActivity.onCompleteSettingPref(prefType, localError);
                            }
                        }
                    }
                    if (prefType == SettingPrefType.PROFILE) {

                    }
                } else if (res.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_BASIC_INFO) {
                } else if (res.getEpsonWebRequestCode() == EpsonWebRequestCode.SET_PROFILE) {
                    if (prefType == SettingPrefType.SEND_MAIL) {
                        mainActivity.onCompleteSettingPref(prefType, localError);
                    } else {
                        // After the profile save, the account fields are uploaded from preferences
                        // in this fixed argument order; the ENVVIRONMENT close path sends the same
                        // order with some positions null.
                        new WebPfUsers(mainActivity).updateData(true, true, PreferencesUtils.getString(PreferencesKey.WEB_LANGUAGE), PreferencesUtils.getString(PreferencesKey.TIME_ZONE), PreferencesUtils.getString(PreferencesKey.DATE_TIME_FORMAT), PreferencesUtils.getString(PreferencesKey.WEB_COUNTRY), PreferencesUtils.getString(PreferencesKey.WEB_GENDER), PreferencesUtils.getString(PreferencesKey.BIRTHDAY), PreferencesUtils.getString(PreferencesKey.UNIT_SYSTEM), PreferencesUtils.getString(PreferencesKey.TIME_STYLE));
                    }
                } else if (res.getEpsonWebRequestCode() == EpsonWebRequestCode.SET_ACCOUNT) {
                    // ENVVIRONMENT ends here. For PROFILE the save continues with the basic info
                    // upload of height and activity level, and the SET_BASIC_INFO branch then
                    // reports PROFILE.
                    if (prefType == SettingPrefType.ENVVIRONMENT) {
                        mainActivity.onCompleteSettingPref(prefType, localError);
                    }
                    if (prefType == SettingPrefType.PROFILE) {
                        new WebPFBasicInfo(mainActivity).updateData(true, true, PreferencesUtils.getString(PreferencesKey.HEIGHT), PreferencesUtils.getLong(PreferencesKey.ACTIVITY_LEVEL));
                    }
                } else if (res.getEpsonWebRequestCode() == EpsonWebRequestCode.SET_BASIC_INFO) {
                    if (prefType == SettingPrefType.PROFILE) {
                        mainActivity.onCompleteSettingPref(prefType, localError);
                    }
                } else if (res.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_GOAL) {
                    // Copies the first goal row into preferences. Zone duration and the calorie
                    // goals are written only when present, so a missing value leaves the previous
                    // preference in place rather than clearing it.
                    Database db = Database.open(true);
                    List<WorkGoalRecordEntity> entities = WorkGoalRecordModel.selectAll(db);
                    if (0 < entities.size()) {
                        PreferencesUtils.setString(PreferencesKey.GOAL_WEIGHT, entities.get(0).getWeight());
                        PreferencesUtils.setString(PreferencesKey.GOAL_FAT, entities.get(0).getFat());
                        // Target term comes from GoalHelper using both period dates; if either
                        // date is missing it is stored as 0.
                        PreferencesUtils.setLong(PreferencesKey.TARGET_TERM, (null != entities.get(0).getStartDate() && null != entities.get(0).getEndDate()) ?
                                GoalHelper.getTargetTerm(DateTimeConvertHelper.getDateFromOriginalFormat(entities.get(0).getStartDate()), DateTimeConvertHelper.getDateFromOriginalFormat(entities.get(0).getEndDate())) : 0L);
                        // Distance needs the user's height, so it is recomputed from height and
                        // the daily step goal only when a height is stored; otherwise the old
                        // DISTANCE stays.
                        if (PreferencesUtils.getString(PreferencesKey.HEIGHT) != null) {
                            PreferencesUtils.setString(PreferencesKey.DISTANCE, Double.toString(StepHelper.getDistance(PreferencesUtils.getString(PreferencesKey.HEIGHT), entities.get(0).getStep()).doubleValue()));
                        }
                        PreferencesUtils.setString(PreferencesKey.GOAL_PERIOD_START, entities.get(0).getStartDate());
                        PreferencesUtils.setString(PreferencesKey.GOAL_PERIOD_END, entities.get(0).getEndDate());
                        PreferencesUtils.setLong(PreferencesKey.DAILY_STEP, entities.get(0).getStep());

                        if (null != entities.get(0).getZoneDuration()) {
                            PreferencesUtils.setLong(PreferencesKey.ZONE_DURATION, entities.get(0).getZoneDuration());
                        }
                        if (null != entities.get(0).getCalorieOut()) {
                            PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_OUT, entities.get(0).getCalorieOut());
                        }
                        if (null != entities.get(0).getCalorieIn()) {
                            PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_IN, entities.get(0).getCalorieIn());
                        }
                        if (null != entities.get(0).getUpdatedAtTime()) {
                            PreferencesUtils.setString(PreferencesKey.SETTING_TARGET_UPDATE_AT, entities.get(0).getUpdatedAtTime());
                        }
                    }
                    // The goal step always moves on to the weight records, even when there was no
                    // goal row, passing 1, 0 and "desc" through to WebPFWeightRecords.
                    new WebPFWeightRecords(mainActivity).loadData(true, null, null, 1, 0, "desc");
                } else if (res.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_WEIGHT) {
                    // The first weight row becomes the current weight; unlike the goal step, an
                    // empty table clears the preference to null so no stale weight remains. The
                    // chain then loads fat records the same way.
                    Database db = Database.open(true);
                    List<WorkBodyWeightRecordEntity> entities = WorkBodyWeightRecordsModel.selectAll(db);
                    if (0 < entities.size()) {
                        PreferencesUtils.setString(PreferencesKey.CURRENT_WEIGHT, entities.get(0).getValue());
                    } else {
                        PreferencesUtils.setString(PreferencesKey.CURRENT_WEIGHT, null);
                    }
                    new WebPFFatRecords(mainActivity).loadData(true, null, null, 1, 0, "desc");
                } else if (res.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_FAT) {
                    // Body fat is handled like weight, after which a users load continues the
                    // chain.
                    Database db = Database.open(true);
                    List<WorkBodyFatRecordEntity> entities = WorkBodyFatRecordsModel.selectAll(db);
                    if (0 < entities.size()) {
                        PreferencesUtils.setString(PreferencesKey.CURRENT_FAT, entities.get(0).getValue());
                    } else {
                        PreferencesUtils.setString(PreferencesKey.CURRENT_FAT, null);
                    }
                    new WebPfUsers(mainActivity).loadData(true, true);
                } else if (res.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_CALCULATE_GOAL) {
                    // Unlike GET_GOAL, a missing value removes the preference here. Zone duration
                    // arrives as text and is capped at 7200: "9000" is stored as 7200, "3600" as
                    // 3600, and a non-numeric string makes Long.parseLong throw. CALCULATE_GOAL is
                    // reported even when no row exists.
                    Database db = Database.open(true);
                    List<WorkCalculateGoalRecordEntity> entities = WorkCalculateGoalRecordModel.selectAll(db);
                    if (0 < entities.size()) {

                        if (null != entities.get(0).getZoneDuration()) {
                            Long plane_zoneduration = Long.parseLong(entities.get(0).getZoneDuration());
                            PreferencesUtils.setLong(PreferencesKey.ZONE_DURATION, plane_zoneduration > 7200 ? 7200 : plane_zoneduration);
                        } else {
                            PreferencesUtils.remove(PreferencesKey.ZONE_DURATION);
                        }
                        if (null != entities.get(0).getGoalTotalCalorieOut()) {
                            PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_OUT, entities.get(0).getGoalTotalCalorieOut());
                        } else {
                            PreferencesUtils.remove(PreferencesKey.DAILY_CARORIE_OUT);
                        }
                        if (null != entities.get(0).getGoalCalorieInMid()) {
                            PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_IN, entities.get(0).getGoalCalorieInMid());
                        } else {
                            PreferencesUtils.remove(PreferencesKey.DAILY_CARORIE_IN);
                        }
                    }
                    mainActivity.onCompleteSettingPref(SettingPrefType.CALCULATE_GOAL, localError);
                } else if (res.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_DEVICE_SETTING) {
                    // LED and vibration flags are stored as text and the information zone as a
                    // number parsed from text. The chain then loads alarms whether or not a row
                    // existed.
                    Database db = Database.open(true);
                    List<WorkDeviceSettingRecordEntity> entities = WorkDeviceSettingRecordModel.selectAll(db);
                    if (0 < entities.size()) {
                        PreferencesUtils.setString(PreferencesKey.DEVICE_LED, entities.get(0).getLedFlag());
                        PreferencesUtils.setString(PreferencesKey.DEVICE_VIBRATION, entities.get(0).getVibrationFlag());
                        PreferencesUtils.setLong(PreferencesKey.INFORMATION_ZONE, Long.parseLong(entities.get(0).getInformationZone()));
                    }
                    new WebAppAlarm(mainActivity).loadData(true);

                } else if (res.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_ALARM_SETTING) {
                    // The alarm rows are not copied to preferences here. The ALARM screen
                    // finishes, DEVICE continues with the sleep settings, and other screens get no
                    // completion.
                    Database db = Database.open(true);
                    List<WorkAlarmSettingRecordEntity> entities = WorkAlarmSettingRecordsModel.selectAll(db);
                    int count = entities.size();
                    if (prefType == SettingPrefType.ALARM) {
                        mainActivity.onCompleteSettingPref(prefType, localError);
                    } else if (prefType == SettingPrefType.DEVICE) {
                        new WebAppSleepSetting(mainActivity).loadData(true);
                    }
                } else if (res.getEpsonWebRequestCode() == EpsonWebRequestCode.SET_DEVICE_SETTING) {
                    if (prefType == SettingPrefType.DEVICE) {
                        mainActivity.onCompleteSettingPref(prefType, localError);
                    }
                } else if (res.getEpsonWebRequestCode() == EpsonWebRequestCode.SET_ALARM_SETTING) {
                    if (prefType == SettingPrefType.ALARM) {
                        mainActivity.onCompleteSettingPref(prefType, localError);
                    }
                } else if (res.getEpsonWebRequestCode() == EpsonWebRequestCode.SET_GOAL) {
                    mainActivity.onCompleteSettingPref(prefType, localError);
                } else if (res.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_SLEEP_SETTING) {
                    // Last step of the DEVICE load. For a PS-600 the web values now in preferences
                    // are compared with the device read held in mSystemModel, and the model is
                    // cleared afterwards. Completion is reported for whatever screen is current.
                    Database db = Database.open(true);
                    List<WorkSleepSettingRecordEntity> entities = WorkSleepSettingRecordModel.selectAll(db);
                    if (0 < entities.size()) {
                        PreferencesUtils.setString(PreferencesKey.SLEEP_SETTING_ENABLE, entities.get(0).getEnableFlag());
                        PreferencesUtils.setString(PreferencesKey.SLEEP_START_TIME, entities.get(0).getStartTime());
                        PreferencesUtils.setString(PreferencesKey.SLEEP_END_TIME, entities.get(0).getEndTime());
                    }
                    if ("PS-600".equals(Global.getBle().getConnectingDeviceName())) {
                        compareWebToDevise();
                        mSystemModel = null;
                    }
                    mainActivity.onCompleteSettingPref(prefType, localError);
                } else if (res.getEpsonWebRequestCode() == EpsonWebRequestCode.SET_SLEEP_SETTING) {
                    mainActivity.onCompleteSettingPref(prefType, localError);
                } else if (res.getEpsonWebRequestCode() == EpsonWebRequestCode.SET_PASSWORD) {
                    mainActivity.onCompleteSettingPref(prefType, localError);
                }

            } else if (res.isApiError()) {
                // API errors are reported the same way as communication failures, with
                // GET_CALCULATE_GOAL mapped to CALCULATE_GOAL.
                if (res.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_CALCULATE_GOAL) {
                    mainActivity.onCompleteSettingPref(SettingPrefType.CALCULATE_GOAL, localError);
                } else {
                    mainActivity.onCompleteSettingPref(prefType, localError);
                }
            }
        }

    }

    /**
     * Decides whether the web or the device holds the newer device settings. The device time is
     * the later of its vibration and zone alarm update times; for equal times the zone alarm value
     * is taken, which is the same number. When isServerUpdateAtLatest is false for that time
     * against SETTING_DEVISE_UPDATED_AT, the device values overwrite the web values in
     * preferences.
     */
    private void compareWebToDevise() {
        // No device read was stored, for example because the device was not paired, so the web
        // values stand.
        if (null == mSystemModel) {
            return;
        }
        LogUtils.d("(compareWebToDevise)SettingUpdate = " + mSystemModel.getVibrationSettingUpdateAt());
        long vibrationSettingUpdate = mSystemModel.getVibrationSettingUpdateAt();
        LogUtils.d("(compareWebToDevise)zoneAlarmUpdate = " + mSystemModel.getZoneAlarmUpdateAt());
        long zoneAlarmUpdate = mSystemModel.getZoneAlarmUpdateAt();
        long deviceUpDate;
        if (vibrationSettingUpdate > zoneAlarmUpdate) {
            LogUtils.d("(compareWebToDevise)vibrationSettingUpdate");
            deviceUpDate = vibrationSettingUpdate;
        } else {
            LogUtils.d("(compareWebToDevise)zoneAlarmUpdate");
            deviceUpDate = zoneAlarmUpdate;
        }
        boolean isServerUpdateAtLatest = DateTimeConvertHelper.isServerUpdateAtLatest(deviceUpDate, PreferencesUtils.getString(PreferencesKey.SETTING_DEVISE_UPDATED_AT));
        // When the server time is the latest, preferences keep the values written by the
        // GET_DEVICE_SETTING step.
        if (isServerUpdateAtLatest) { //web
            LogUtils.d("(compareWebToDevise)webUpDate.after(deviceUpDate)");
        } else { //device
            LogUtils.d("(compareWebToDevise)deviceUpDate.after(webUpDate)");
            // Device values are stored in the same forms the web step uses: LED as text via
            // LED.getString, vibration as "1" or "0", the detailed vibration set as bit flags and
            // the zone alarm as its enum ordinal, so the enum's declaration order defines the
            // stored numbers.
            PreferencesUtils.setString(PreferencesKey.DEVICE_LED, LED.getString(mSystemModel.getLED()));
            if (mSystemModel.getVibration()) {
                PreferencesUtils.setString(PreferencesKey.DEVICE_VIBRATION, "1");
            } else if (!mSystemModel.getVibration()) {
                PreferencesUtils.setString(PreferencesKey.DEVICE_VIBRATION, "0");
            }
            PreferencesUtils.setLong(PreferencesKey.VIBRATION_FLAG_DETAIL, Vibration.makeBitFlags(mSystemModel.getVibrationForPS600()));
            PreferencesUtils.setLong(PreferencesKey.INFORMATION_ZONE, mSystemModel.getZoneAlarm().ordinal());
        }
    }

    /**
     * Webから変更があるかどうかをチェック
     */
    public static boolean isNeedDeviceWrite(SystemSettingModel systemSettingModel) {
        LogUtils.d(LogUtils.m() + ":device_led:" + PreferencesUtils.getString(PreferencesKey.DEVICE_LED));
        LogUtils.d(LogUtils.m() + ":device_vibration:" + PreferencesUtils.getString(PreferencesKey.DEVICE_VIBRATION));
        LogUtils.d(LogUtils.m() + ":information_zone:" + PreferencesUtils.getLong(PreferencesKey.INFORMATION_ZONE));
        LogUtils.d(LogUtils.m() + ":device_phone:" + PreferencesUtils.getBoolean(PreferencesKey.DEVICE_PHONE));
        LogUtils.d(LogUtils.m() + ":device_mail:" + PreferencesUtils.getBoolean(PreferencesKey.DEVICE_MAIL));
        LogUtils.d(LogUtils.m() + ":device_schedule:" + PreferencesUtils.getBoolean(PreferencesKey.DEVICE_SCHEDULE));
        LogUtils.d(LogUtils.m() + ":device_app:" + PreferencesUtils.getBoolean(PreferencesKey.DEVICE_APP));
        String webLedFlag;
        String webVbrationFlag;
        // Comparison runs only when both the LED and vibration preferences exist; otherwise the
        // model is left untouched and false is returned, so no device write happens. The model
        // passed in is changed in place, and the caller writes that same object.
        if ((null != (webLedFlag = PreferencesUtils.getString(PreferencesKey.DEVICE_LED)) &&
                null != (webVbrationFlag = PreferencesUtils.getString(PreferencesKey.DEVICE_VIBRATION)))) {
            boolean isChanged = false;
            // A PS-600 starts as changed, so it is always written once the preferences exist,
            // which also sends the detailed vibration set that is not compared below.
            isChanged = "PS-600".equals(Global.getBle().getConnectingDeviceName());
            // Each field is copied from preferences into the model, and marks a change only when
            // it differs from what the device reported.
            if ((systemSettingModel.getLED() != LED.getLED(PreferencesUtils.getString(PreferencesKey.DEVICE_LED)))) {
                systemSettingModel.setLED(LED.getLED(PreferencesUtils.getString(PreferencesKey.DEVICE_LED)));
                isChanged = true;
            }
            if (systemSettingModel.getVibration() != PreferencesUtils.getString(PreferencesKey.DEVICE_VIBRATION).equals("1")) {
                systemSettingModel.setVibration(PreferencesUtils.getString(PreferencesKey.DEVICE_VIBRATION).equals("1"));
                isChanged = true;
            }
            // The detailed vibration set is copied whenever one is stored but never counts as a
            // change; only the PS-600 start value above makes sure it is written.
            Long vibrationForPS600 = PreferencesUtils.getLong(PreferencesKey.VIBRATION_FLAG_DETAIL);
            if (null != vibrationForPS600) {
                LogUtils.d("VIBRATION_FLAG_DETAIL = " + vibrationForPS600);
                systemSettingModel.setVibrationForPS600(Vibration.makeEnumSet(vibrationForPS600));
            }

            if (systemSettingModel.getZoneAlarm() != ZoneAlarm.getZoneAlarm(PreferencesUtils.getLong(PreferencesKey.INFORMATION_ZONE))) {
                systemSettingModel.setZoneAlarm(ZoneAlarm.getZoneAlarm(PreferencesUtils.getLong(PreferencesKey.INFORMATION_ZONE)));
                isChanged = true;
            }
            // Notification bits are merged one at a time: phone 0x1, mail 0x2, schedule 0x4, app
            // 0x8. A bit is touched only if its preference key exists, so unset preferences keep
            // the device value. For example, a read of 5 (phone and schedule) with mail true and
            // schedule false gives 3 and marks a change.
            int readBit = Notification.makeBitFlags(systemSettingModel.getNotification());
            int writeBit = readBit;
            LogUtils.d(LogUtils.m() + ":writeBit:" + writeBit);
            if (PreferencesUtils.contains(PreferencesKey.DEVICE_PHONE)) { //通知：電話
                if (((writeBit & 0x0001) == 1) != PreferencesUtils.getBoolean(PreferencesKey.DEVICE_PHONE)) {//書き込むBitに変更がある
                    if (PreferencesUtils.getBoolean(PreferencesKey.DEVICE_PHONE)) {//パラメータがTrue, readBitのbitを0から1にする
                        writeBit = writeBit | 0x0001;
                    } else {//パラメータがFalse, readBitのbitを1から0にする
                        writeBit = writeBit & ~0x0001;
                    }
                    isChanged = true;
                }
            }
            if (PreferencesUtils.contains(PreferencesKey.DEVICE_MAIL)) { //通知：メール
                if (((writeBit & 0x0002) == 2) != PreferencesUtils.getBoolean(PreferencesKey.DEVICE_MAIL)) {//書き込むBitに変更がある
                    if (PreferencesUtils.getBoolean(PreferencesKey.DEVICE_MAIL)) {//パラメータがTrue, readBitのbitを0から1にする
                        writeBit = writeBit | 0x0002;
                    } else {//パラメータがFalse, readBitのbitを1から0にする
                        writeBit = writeBit & ~0x0002;
                    }
                    isChanged = true;
                }
            }
            if (PreferencesUtils.contains(PreferencesKey.DEVICE_SCHEDULE)) { //通知：スケジュール
                if (((writeBit & 0x0004) == 4) != PreferencesUtils.getBoolean(PreferencesKey.DEVICE_SCHEDULE)) {//書き込むBitに変更がある
                    if (PreferencesUtils.getBoolean(PreferencesKey.DEVICE_SCHEDULE)) {//パラメータがTrue, readBitのbitを0から1にする
                        writeBit = writeBit | 0x0004;
                    } else {//パラメータがFalse, readBitのbitを1から0にする
                        writeBit = writeBit & ~0x0004;
                    }
                    isChanged = true;
                }
            }
            if (PreferencesUtils.contains(PreferencesKey.DEVICE_APP)) { //通知：アプリ
                if ((((writeBit & 0x0008) == 8)) != PreferencesUtils.getBoolean(PreferencesKey.DEVICE_APP)) {//書き込むBitに変更がある
                    if (PreferencesUtils.getBoolean(PreferencesKey.DEVICE_APP)) {//パラメータがTrue, readBitのbitを0から1にする
                        writeBit = writeBit | 0x0008;
                    } else {//パラメータがFalse, readBitのbitを1から0にする
                        writeBit = writeBit & ~0x0008;
                    }
                    isChanged = true;
                }
            }
            LogUtils.d(LogUtils.m() + ":writeBit:" + writeBit);
            // The merged bits go back into the model even when nothing changed, so it always
            // matches the preferences that exist.
            EnumSet<Notification> set = Notification.makeEnumSet(writeBit);
            systemSettingModel.setNotification(set);
            return isChanged;
        }
        return false;
    }

    @Override
    public void onCompleteSettingPref(SettingPrefType prefType, LocalError localError) {

    }

    /**
     * The type is stored in the shared field first because doRequestForClose and all its callbacks
     * read it from there.
     */
    @Override
    public void onCloseSettingPref(SettingPrefType prefType) {
        LogUtils.d("uploadSettingPref:prefType:" + prefType);
        SettingPrefApp.prefType = prefType;
        doRequestForClose();
    }

    /**
     * The type is stored in the shared field first because doRequestForOpen and all its callbacks
     * read it from there.
     */
    @Override
    public void onOpenSettingPref(SettingPrefType prefType) {
        LogUtils.d(LogUtils.m() + ":prefType:" + prefType);
        SettingPrefApp.prefType = prefType;
        doRequestForOpen();
    }

    /**
     * Repeats the open request for the last stored screen type; prefType must already be set,
     * since switching on a null enum throws NullPointerException.
     */
    public void retryForOpen() {
        doRequestForOpen();
    }

    /**
     * Starts loading for the current screen. Most screens go straight to a web request whose
     * response is handled in onGet; TARGET, DEVICE and FIRMUPDATE also read from the paired device
     * over BLE. ble is held in a final local so the TARGET callback can use it.
     */
    private void doRequestForOpen() {
        final BleBinder ble = Global.getBle();
        switch (prefType) {
            case PROFILE_PIC:
                new WebAppUsers(mainActivity).loadData(true);
                break;
            case PROFILE:
                getData(prefType, new Callback() {
                    @Override
                    public void onReadComplete(LocalError localError, WebResponseEntity entity) {
                        mainActivity.onCompleteSettingPref(prefType, localError);
                    }
                });

                break;

            case TARGET:
                getData(prefType, new Callback() {
                    @Override
                    public void onReadComplete(LocalError localError, WebResponseEntity entity) {
                        // The device target is read only for a PS-600 and only after the web load
                        // succeeded; any other device or error reports the web result as it is.
                        if ("PS-600".equals(ble.getConnectingDeviceName()) && localError == LocalError.ERROR_NONE) {
                            new BleReader().read(new BleReader.TargetCallback() {
                                @Override
                                public void onReadComplete(LocalError bleLocalError, DataClassId data_class_id, TargetModel model) {
                                    boolean isGoalUpdate = false;
                                    if (bleLocalError == LocalError.ERROR_NONE) {
                                        // Device values replace the stored goal only when the
                                        // server's SETTING_TARGET_UPDATE_AT is not the latest
                                        // compared with the device's target update date. A failed
                                        // device read skips this and reports the BLE error below.
                                        if (!DateTimeConvertHelper.isServerUpdateAtLatest(model.getTargetUpdateDate(), PreferencesUtils.getString(PreferencesKey.SETTING_TARGET_UPDATE_AT))) {
                                            //Target update
                                            if (null != PreferencesUtils.getString(PreferencesKey.GOAL_WEIGHT)
                                                    && Float.parseFloat(PreferencesUtils.getString(PreferencesKey.GOAL_WEIGHT)) != model.getTargetWeight()) {
                                                // A weight change counts only when a goal weight was
                                                // already stored; a first stored weight alone never
                                                // triggers recalculation.
                                                isGoalUpdate = true;
                                            }
                                            PreferencesUtils.setString(PreferencesKey.GOAL_WEIGHT, String.valueOf(model.getTargetWeight()));
                                            LogUtils.d("goalWeight :" + model.getTargetWeight());

                                            PreferencesUtils.setLong(PreferencesKey.DAILY_STEP, model.getStep());
                                            LogUtils.d("dailystep :" + model.getStep());

                                            // The device calorie goal is divided by 10 before
                                            // storing; for example 25000 from the device is stored
                                            // as 2500.
                                            PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_OUT, (model.getCalorie() / 10L));
                                            LogUtils.d("CalorieOut :" + model.getCalorie());

                                            PreferencesUtils.setLong(PreferencesKey.ZONE_DURATION, model.getDuration().getSecondTime());
                                            LogUtils.d("ZoneDuration :" + model.getDuration().getSecondTime());

                                            LogUtils.d("start : " + model.getTargetStartDate());
                                            LogUtils.d("end : " + model.getTargetEndDate());

                                            // Term is recomputed from the device period dates and
                                            // compared with the stored term to detect a change.
                                            long target_term = GoalHelper.getTargetTerm(DateTimeConvertHelper.getDateFromOriginalFormat(model.getTargetStartDate().toString()),
                                                    DateTimeConvertHelper.getDateFromOriginalFormat(model.getTargetEndDate().toString()));

                                            if (PreferencesUtils.getLong(PreferencesKey.TARGET_TERM) != target_term) {
                                                isGoalUpdate = true;
                                            }
                                            PreferencesUtils.setLong(PreferencesKey.TARGET_TERM, target_term);
                                            LogUtils.d("targetTerm : " + target_term);
                                        }
                                    }
                                    // When the weight or term changed, the calculated goals are
                                    // fetched again; that request replaces the stored callback,
                                    // and its result reports completion for the current screen.
                                    if (isGoalUpdate) {
                                        getData(SettingPrefType.CALCULATE_GOAL, new Callback() {
                                            @Override
                                            public void onReadComplete(LocalError localError, WebResponseEntity entity) {
                                                mainActivity.onCompleteSettingPref(prefType, localError);
                                            }
                                        });
                                    } else {
                                        mainActivity.onCompleteSettingPref(prefType, bleLocalError);
                                    }
                                }
                            });
                        } else {
                            mainActivity.onCompleteSettingPref(prefType, localError);
                        }

                    }
                });
                break;

            case DEVICE:
                // The battery level is reset to -1 first, so any failure on the path below leaves
                // it marked as not read.
                PreferencesUtils.setInt(PreferencesKey.BATTERY_LEVEL, -1);
                if (null == ble) {
                    // A missing BLE binder is thrown as a logic error instead of being reported to
                    // the screen.
                    throw new BadLogicException();
                }
                // Paired and enabled: battery, system settings, firmware and hardware are read one
                // after another, each only after the previous one succeeded, and the first failure
                // reports its own error. The hardware step hands over to the web device load,
                // which continues in onGet.
                if (null != Global.getBle().getBleService() && ble.isBleEnabled() && ble.isPairing()) {
                    //ペアリング済み
                    LogUtils.f(LogUtils.m() + ":バッテリー残量取得開始");
                    ble.requestGetBatteryLevel(new BleReadBatteryLevelCallback() {
                        @Override
                        public void onRead(LocalError localError, int level) {
                            LogUtils.d(LogUtils.m() + ":" + localError.isSuccess());
                            if (localError.isSuccess()) {
                                LogUtils.d(LogUtils.m() + ":" + level);
                                PreferencesUtils.setInt(PreferencesKey.BATTERY_LEVEL, level);
                                LogUtils.f(LogUtils.m() + ":システム設定取得開始");
                                //設定情報を取得
                                new BleReader().read(new BleReader.SystemSettingCallback() {
                                    @Override
                                    public void onReadComplete(LocalError localError, DataClassId dataClassId, SystemSettingModel model) {
                                        LogUtils.d(LogUtils.m() + ":" + localError + ":");
                                        if (localError == LocalError.ERROR_NONE) {
                                            // Kept for compareWebToDevise, which runs in the
                                            // GET_SLEEP_SETTING branch of onGet at the end of this
                                            // load.
                                            mSystemModel = model; //compare WebToDevise()で使用する

                                            EnumSet<Notification> notification = model.getNotification();
                                            // Phone, mail and schedule are cleared first and then
                                            // set for each bit present in the device set, so bits
                                            // absent from the read become false. The app
                                            // notification preference is not written here.
                                            PreferencesUtils.setBoolean(PreferencesKey.DEVICE_PHONE, false);
                                            PreferencesUtils.setBoolean(PreferencesKey.DEVICE_MAIL, false);
                                            PreferencesUtils.setBoolean(PreferencesKey.DEVICE_SCHEDULE, false);
                                            for (Notification bit : notification) {
                                                switch (bit) {
                                                    case PHONE:
                                                        PreferencesUtils.setBoolean(PreferencesKey.DEVICE_PHONE, notification.contains(bit));
                                                        break;
                                                    case MAIL:
                                                        PreferencesUtils.setBoolean(PreferencesKey.DEVICE_MAIL, notification.contains(bit));
                                                        break;
                                                    case SCHEDULE:
                                                        PreferencesUtils.setBoolean(PreferencesKey.DEVICE_SCHEDULE, notification.contains(bit));
                                                        break;
                                                }
                                            }
                                            LogUtils.f(LogUtils.m() + ":ファームウェア情報取得開始");
                                            new BleReader().read(new BleReader.FirmwareInformationCallback() {
                                                @Override
                                                public void onReadComplete(LocalError localError, DataClassId dataClassId, FirmwareInformationModel model) {
                                                    LogUtils.d(LogUtils.m() + ":" + localError + ":");
                                                    if (localError == LocalError.ERROR_NONE) {
                                                        PreferencesUtils.setString(PreferencesKey.DEVICE_FIRMWARE_VERSION, model.getVersion());
                                                        LogUtils.f(LogUtils.m() + ":ハードウェア情報取得開始");
                                                        new BleReader().read(new BleReader.HardwareInformationCallback() {
                                                            @Override
                                                            public void onReadComplete(LocalError localError, DataClassId dataClassId, HardwareInformationModel model) {
                                                                LogUtils.d(LogUtils.m() + ":" + localError + ":");
                                                                if (localError == LocalError.ERROR_NONE) {
                                                                    PreferencesUtils.setString(PreferencesKey.DEVICE_SERIAL_NO, model.getSerialNumber());
                                                                    new WebAppDevices(mainActivity).loadData(true);
                                                                } else {
                                                                    mainActivity.onCompleteSettingPref(prefType, localError);
                                                                }
                                                            }
                                                        });


                                                    } else {
                                                        mainActivity.onCompleteSettingPref(prefType, localError);
                                                    }
                                                }
                                            });
                                        } else {
                                            LogUtils.f(LogUtils.m() + ":システム設定取得失敗");
                                            mainActivity.onCompleteSettingPref(prefType, localError);
                                        }
                                    }
                                });

                            } else {
                                LogUtils.f(LogUtils.m() + ":バッテリー残量取得失敗");
                                mainActivity.onCompleteSettingPref(prefType, localError);
                            }
                        }
                    });
                } else if (null != Global.getBle().getBleService() && !ble.isBleEnabled() && ble.isPairing()) {
                    // Paired but with Bluetooth off reports BLE_UNAVAILALE without any web load; a
                    // device that is not paired loads only the web device settings.
                    mainActivity.onCompleteSettingPref(prefType, LocalError.BLE_UNAVAILALE);
                } else {
                    new WebAppDevices(mainActivity).loadData(true);
                }
                break;
            case ALARM:
                new WebAppAlarm(mainActivity).loadData(true);
                break;
            case SLEEP:
                new WebAppSleepSetting(mainActivity).loadData(true);
                break;
            case CONNECT:
                new WebPfUsers(mainActivity).loadData(true, true);
                break;
            case SEND_MAIL:
                new WebAppUsers(mainActivity).loadData(true);
                break;
            case ENVVIRONMENT:
                new WebPfUsers(mainActivity).loadData(true, true);
                break;
            case ACCOUNT:
                new WebPfUsers(mainActivity).loadData(true, true);
                break;
            // Only the firmware version is read for this screen. The completion carries the read's
            // own error, and the version is stored only on success.
            case FIRMUPDATE:
                //ファームアップデートバージョンを取得する。
                if (null == ble) {
                    throw new BadLogicException();
                }
                // Without a paired, enabled device the screen gets BLE_PERIPHERAL_NOT_CONNECTED
                // and nothing is read.
                if (null != Global.getBle().getBleService() && ble.isBleEnabled() && ble.isPairing()) {
                    //ペアリング済み
                    LogUtils.f(LogUtils.m() + ":ファームウェア情報取得開始");
                    new BleReader().read(new BleReader.FirmwareInformationCallback() {
                        @Override
                        public void onReadComplete(LocalError localError, DataClassId dataClassId, FirmwareInformationModel model) {
                            LogUtils.d(LogUtils.m() + ":" + localError + ":");
                            if (localError == LocalError.ERROR_NONE) {
                                PreferencesUtils.setString(PreferencesKey.DEVICE_FIRMWARE_VERSION, model.getVersion());
                            }
                            mainActivity.onCompleteSettingPref(prefType, localError);
                        }
                    });
                } else {
                    mainActivity.onCompleteSettingPref(prefType, LocalError.BLE_PERIPHERAL_NOT_CONNECTED);
                }
                break;
            // The calculated goals are stored by the GET_CALCULATE_GOAL branch of onGet.
            case CALCULATE_GOAL:
                getData(prefType, new Callback() {
                    @Override
                    public void onReadComplete(LocalError localError, WebResponseEntity entity) {
                        mainActivity.onCompleteSettingPref(prefType, localError);
                    }
                });
                break;
        }
    }

    /**
     * Saves the current screen. For DEVICE, ALARM, SLEEP and ENVVIRONMENT the device is read,
     * values from preferences or the database are merged into the model, the model is written, and
     * the web is updated only after a successful write; a failed read or write reports the error
     * and skips the web. Without a paired device the web is updated directly.
     */
    private void doRequestForClose() {
        LogUtils.d("doRequestForClose");
        BleBinder ble = Global.getBle();
        switch (prefType) {
            case PROFILE_PIC:
                // Picture bytes are uploaded only when the "profile-pic" file exists; otherwise
                // null is passed along with the nickname and mail flags.
                byte[] bytes = null;
                if (FileStorage.exists("profile-pic")) {
                    bytes = FileStorage.readBytes("profile-pic");
                }
                new WebAppUsers(mainActivity).updateData(true, PreferencesUtils.getString(PreferencesKey.NICKNAME), PreferencesUtils.getString(PreferencesKey.DIET_ADVICE_FLAG), PreferencesUtils.getString(PreferencesKey.MAIL_RECEIPT_FLAG), PreferencesUtils.getString(PreferencesKey.MAIL_RECEIPT_TIMESTAMP), bytes);
                break;
            case PROFILE:

                // Saving goes through the service with the get flag false; the callback reports
                // completion for the current screen.
                setData(prefType, new Callback() {
                    @Override
                    public void onReadComplete(LocalError localError, WebResponseEntity entity) {
                        mainActivity.onCompleteSettingPref(prefType, localError);
                    }
                });
                break;

            case TARGET:
                setData(prefType, new Callback() {
                    @Override
                    public void onReadComplete(LocalError localError, WebResponseEntity entity) {
                        mainActivity.onCompleteSettingPref(prefType, localError);
                    }
                });
                break;
            case DEVICE:
                // A failed system read reports the error and updates neither the device nor the
                // web; without pairing only the web values are uploaded.
                if (null != Global.getBle().getBleService() && ble.isBleEnabled() && ble.isPairing()) {
                    //ペアリング済み
                    LogUtils.f(LogUtils.m() + ":システム設定取得開始");
                    //設定情報を取得
                    new BleReader().read(new BleReader.SystemSettingCallback() {
                        @Override
                        public void onReadComplete(LocalError localError, DataClassId dataClassId, SystemSettingModel model) {
                            LogUtils.d(LogUtils.m() + ":" + localError);
                            if (localError == LocalError.ERROR_NONE) {
                                //webからの情報で機器用の情報を作成
                                if (isNeedDeviceWrite(model)) {//更新が必要
                                //機器の情報を書き込む
                                LogUtils.d("onReadComplete:機器への書き戻し");
                                // The write reports progress repeatedly; only the call with
                                // isComplete set decides between the web upload and reporting the
                                // error.
                                new BleWriter().write(model,  new BleWriteProgressCallback() {

                                    @Override
                                    public void onProgress(LocalError localError, DataClassId dataClassId, int progress, boolean isComplete) {
                                        LogUtils.d(LogUtils.m() + ":" + localError.isSuccess() + ":" + isComplete);
                                        if (isComplete) {
                                            if (localError.isSuccess()) {
                                                //機器側の更新に成功したので、webも更新
                                                updataWebAppDevices();
                                            } else {
                                                mainActivity.onCompleteSettingPref(prefType, localError);
                                            }
                                        }
                                    }
                                });
                            } else {
                                    //更新が不要
                                    LogUtils.d("onReadComplete:機器への書き戻しは必要ない");
                                    updataWebAppDevices();
                                }
                            } else {
                                //TODO:機器としては正しく書き込まれていないが、Webとアプリの値は正しく動作を行えるように考慮する。
                                mainActivity.onCompleteSettingPref(prefType, localError);
                            }

                        }
                    });
                } else {
                    updataWebAppDevices();
                }
                break;
            case ALARM:
                // Alarm rows are read before any BLE work so the same list builds the device model
                // and is later uploaded to the web, on both the paired and unpaired paths.
                final Database db = Database.open(true);
                final List<WorkAlarmSettingRecordEntity> entities = WorkAlarmSettingRecordsModel.selectAll(db);
                // Paired and enabled: read the device alarms, overwrite the slots that have rows,
                // write, then upload; otherwise the rows are uploaded directly.
                if (ble.isBleEnabled() && ble.isPairing()) {
                    //ペアリング済み
                    LogUtils.f(LogUtils.m() + ":アラーム設定取得開始");
                    //設定情報を取得
                    new BleReader().read(new BleReader.AlarmSettingCallback() {
                        @Override
                        public void onReadComplete(LocalError localError, DataClassId dataClassId, AlarmSettingModel model) {
                            LogUtils.d(LogUtils.m() + ":" + localError);
                            if (localError == LocalError.ERROR_NONE) {

                                //webからの情報で機器用の情報を作成
                                Alarm[] alarms = new Alarm[5];
                                // Each row fills the slot for its alarm number: numbers 1 to 5 map
                                // to indexes 0 to 4 of the five-slot array, and a number outside
                                // that range throws ArrayIndexOutOfBoundsException. Slots without
                                // a row keep what the device reported.
                                for (WorkAlarmSettingRecordEntity entity : entities) {
                                    int alarmNo = entity.getAlarmNo().intValue();
                                    int alarmIndex = alarmNo - 1;
                                    LogUtils.d(LogUtils.m() + ":" + entity.getEnableFlag() + ":" + entity.getDeleteFlag() + ":" + entity.getAlarmTime() + ":" + entity.getMoveDay());
                                    alarms[alarmIndex] = new Alarm();
                                    // An alarm is enabled only when its enable flag is "1" and its
                                    // delete flag is "0"; a null flag counts as disabled, so a
                                    // deleted alarm is written as off.
                                    boolean enable = ((entity.getEnableFlag() != null && entity.getEnableFlag().equals("1")) &&
                                            (entity.getDeleteFlag() != null && entity.getDeleteFlag().equals("0"))) ? true : false;
                                    alarms[alarmIndex].setEnabled(enable);
                                    alarms[alarmIndex].setWindow(Integer.parseInt(entity.getCheckWindow()));
                                    // 曜日の文字列 ("1"/"0") をビットフラグに変換する
                                    String moveDay = entity.getMoveDay();
                                    LogUtils.d("Alarm Check :doRequestForClose() moveDay = " + moveDay);
                                    int weeks = 0;
                                    // Character i of the seven-character day string sets bit i;
                                    // for example "1000001" gives 1 + 64 = 65. A shorter string
                                    // makes charAt throw.
                                    for (int i = 0; i < 7; i++) {
                                        if (moveDay.charAt(i) == '1') {
                                            weeks |= (1 << i);
                                        }
                                    }
                                    LogUtils.d("Alarm Check :doRequestForClose() weeks = " + weeks);
                                    alarms[alarmIndex].setWeeks(weeks);
                                    // Alarm time is read by position from "HH:mm": "07:30" yields
                                    // hour 7 and minute 30.
                                    alarms[alarmIndex].setHour(Integer.parseInt(entity.getAlarmTime().substring(0, 2)));
                                    alarms[alarmIndex].setMinute(Integer.parseInt(entity.getAlarmTime().substring(3, 5)));
                                    model.setAlarm(alarmIndex, alarms[alarmIndex]);
                                }
                                LogUtils.f("onReadComplete:アラーム設定開始");
                                //機器の情報を書き込む
                                new BleWriter().write(model, new BleWriteProgressCallback() {

                                    @Override
                                    public void onProgress(LocalError localError, DataClassId dataClassId, int progress, boolean isComplete) {
                                        LogUtils.d("onProgress:アラーム設定終了:" + isComplete + ":" + localError.isSuccess());
                                        if (isComplete) {
                                            if (localError.isSuccess()) {
                                                //機器側の更新に成功したので、webも更新
                                                new WebAppAlarm(mainActivity).updateData(true, entities);
                                            } else {
                                                mainActivity.onCompleteSettingPref(prefType, localError);
                                            }
                                        }
                                    }
                                });
                            } else {
                                mainActivity.onCompleteSettingPref(prefType, localError);
                            }
                        }
                    });

                } else {
                    //ペアリングしてない。
                    new WebAppAlarm(mainActivity).updateData(true, entities);
                }

                break;

            case SLEEP:
                // Paired and enabled: the device's manual sleep model is read, the stored times
                // are written into it, and after a successful write the web gets the enable flag
                // and both stored times. Without pairing only the web update runs.
                if (ble.isBleEnabled() && ble.isPairing()) {
                    //ペアリング済み
                    LogUtils.f(LogUtils.m() + ":睡眠設定取得開始");

                    //設定情報を取得
                    new BleReader().read(new BleReader.ManualSleepSettingCallback() {
                        @Override
                        public void onReadComplete(LocalError localError, DataClassId dataClassId, ManualSleepSettingModel model) {
                            LogUtils.d(LogUtils.m() + ":" + localError);
                            if (localError == LocalError.ERROR_NONE) {

                                String sleepStart = PreferencesUtils.getString(PreferencesKey.SLEEP_START_TIME);
                                String sleepEnd = PreferencesUtils.getString(PreferencesKey.SLEEP_END_TIME);

                                // Both times are required to build the device model. If either is
                                // missing, the write and the web update are both skipped, and the
                                // screen gets its completion at once.
                                if (sleepStart == null || sleepEnd == null) {
                                    mainActivity.onCompleteSettingPref(prefType, localError);
                                    return;
                                }

                                // Times are parsed by position from "HH:mm", with seconds forced
                                // to 0.
                                SimpleTime startTime = new SimpleTime();
                                startTime.setHour(Integer.parseInt(sleepStart.substring(0, 2)));
                                startTime.setMinute(Integer.parseInt(sleepStart.substring(3, 5)));
                                startTime.setSecond(0);
                                model.setStartTime(startTime);
                                SimpleTime endTime = new SimpleTime();
                                // When the sleep setting is not enabled, the start time is also
                                // written as the end time: enable "0", start "23:00" and end
                                // "06:30" write 23:00 to both, while the web upload still sends
                                // the stored end time. SLEEP_SETTING_ENABLE must be set, since
                                // equals is called on it.
                                endTime.setHour(Integer.parseInt((PreferencesUtils.getString(PreferencesKey.SLEEP_SETTING_ENABLE).equals("1") ? sleepEnd : sleepStart).substring(0, 2)));
                                endTime.setMinute(Integer.parseInt((PreferencesUtils.getString(PreferencesKey.SLEEP_SETTING_ENABLE).equals("1") ? sleepEnd : sleepStart).substring(3, 5)));
                                endTime.setSecond(0);
                                model.setEndTime(endTime);
                                new BleWriter().write(model, new BleWriteProgressCallback() {

                                    @Override
                                    public void onProgress(LocalError localError, DataClassId dataClassId, int progress, boolean isComplete) {
                                        LogUtils.d(LogUtils.m() + ":" + isComplete + ":" + localError.isSuccess());
                                        if (isComplete) {
                                            if (localError.isSuccess()) {
                                                new WebAppSleepSetting(mainActivity).updateData(
                                                        true,
                                                        PreferencesUtils.getString(PreferencesKey.SLEEP_SETTING_ENABLE),
                                                        PreferencesUtils.getString(PreferencesKey.SLEEP_START_TIME),
                                                        PreferencesUtils.getString(PreferencesKey.SLEEP_END_TIME)
                                                );
                                            } else {
                                                mainActivity.onCompleteSettingPref(prefType, localError);

                                            }
                                        }
                                    }
                                });
                            } else {
                                mainActivity.onCompleteSettingPref(prefType, localError);
                            }
                        }
                    });

                } else {
                    //ペアリングしてない。
                    //保存
                    new WebAppSleepSetting(mainActivity).updateData(
                            true,
                            PreferencesUtils.getString(PreferencesKey.SLEEP_SETTING_ENABLE),
                            PreferencesUtils.getString(PreferencesKey.SLEEP_START_TIME),
                            PreferencesUtils.getString(PreferencesKey.SLEEP_END_TIME)
                    );
                }
                break;

            // Closing the account screen sends nothing and reports no completion.
            case ACCOUNT:
                break;

            case SEND_MAIL:

                // Only the diet advice and mail receipt flags are uploaded; nickname, timestamp
                // and picture are passed as null.
                new WebAppUsers(mainActivity).updateData(true, null, PreferencesUtils.getString(PreferencesKey.DIET_ADVICE_FLAG), PreferencesUtils.getString(PreferencesKey.MAIL_RECEIPT_FLAG), null, null);
                break;

            case ENVVIRONMENT:
                // With no BLE binder nothing is saved and no completion is reported. Otherwise a
                // paired device gets unit, language and clock format before the web update;
                // without pairing only the web update runs.
                if (null != ble) {

                    if (ble.isBleEnabled() && ble.isPairing()) {
                        //ペアリング済み
                        LogUtils.f(LogUtils.m() + ":システム設定取得開始");
                        //設定情報を取得
                        new BleReader().read(new BleReader.SystemSettingCallback() {
                            @Override
                            public void onReadComplete(LocalError localError, DataClassId dataClassId, SystemSettingModel model) {
                                LogUtils.d(LogUtils.m() + ":" + localError + ":");
                                if (localError == LocalError.ERROR_NONE) {

                                    // "metric_system" maps to METER and "imperial_units" to YARD;
                                    // any other text leaves the device unit as read, and a null
                                    // UNIT_SYSTEM throws on equals.
                                    String unitSystem = PreferencesUtils.getString(PreferencesKey.UNIT_SYSTEM);
                                    if (unitSystem.equals("metric_system")) {
                                        model.setUnit(Unit.METER);
                                    } else if (unitSystem.equals("imperial_units")) {
                                        model.setUnit(Unit.YARD);
                                    }
                                    // The normalized LANGUAGE preference, not the raw web value,
                                    // is what goes to the device.
                                    model.setLanguage(Language.fromString(PreferencesUtils.getString(PreferencesKey.LANGUAGE)));
                                    String timeStyle = PreferencesUtils.getString(PreferencesKey.TIME_STYLE);
                                    // Time style "12" turns the 24-hour clock off and "24" on;
                                    // anything else keeps the device value.
                                    if (timeStyle.equals("12")) {
                                        model.setClock(false);
                                    } else if (timeStyle.equals("24")) {
                                        model.setClock(true);
                                    }

                                    //機器の情報を書き込む
                                    new BleWriter().write(model, new BleWriteProgressCallback() {

                                        @Override
                                        public void onProgress(LocalError localError, DataClassId dataClassId, int progress, boolean isComplete) {
                                            LogUtils.d(LogUtils.m() + ":" + localError.isSuccess());
                                            if (isComplete) {
                                                if (localError.isSuccess()) {
                                                    // Only language, country, unit system and time style
                                                    // are sent; in the argument order of the SET_PROFILE
                                                    // branch, the time zone, date format, gender and
                                                    // birthday positions are null.
                                                    new WebPfUsers(mainActivity).updateData(true, true, PreferencesUtils.getString(PreferencesKey.WEB_LANGUAGE), null, null,
                                                            PreferencesUtils.getString(PreferencesKey.WEB_COUNTRY), null, null, PreferencesUtils.getString(PreferencesKey.UNIT_SYSTEM), PreferencesUtils.getString(PreferencesKey.TIME_STYLE));
                                                } else {
                                                    // A failed write is reported as UNKNOWN_ERROR rather
                                                    // than the write's own error.
                                                    mainActivity.onCompleteSettingPref(prefType, LocalError.UNKNOWN_ERROR);
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    mainActivity.onCompleteSettingPref(prefType, localError);
                                }
                            }
                        });
                    } else {
                        new WebPfUsers(mainActivity).updateData(true, true, PreferencesUtils.getString(PreferencesKey.WEB_LANGUAGE), null, null,
                                PreferencesUtils.getString(PreferencesKey.WEB_COUNTRY), null, null, PreferencesUtils.getString(PreferencesKey.UNIT_SYSTEM), PreferencesUtils.getString(PreferencesKey.TIME_STYLE));
                    }
                }
                break;
        }

    }

    /**
     * Uploads the device settings held in preferences. For a PS-600 the detailed vibration flags
     * become an eight-character bit string with the lowest bit first; other devices send null for
     * it. The information zone is sent as decimal text.
     */
    public void updataWebAppDevices() {
        String flag = null;
        if ("PS-600".equals(Global.getBle().getConnectingDeviceName())) {
            // Example: flags 5 give "101", padded to "00000101" and reversed to "10100000". A
            // value above 255 yields more than eight digits, which are reversed without trimming.
            flag = String.format("%8s", Long.toBinaryString(PreferencesUtils.getLong(PreferencesKey.VIBRATION_FLAG_DETAIL))).replaceAll(" ", "0");
            StringBuffer stringBuffer = new StringBuffer(flag);
            stringBuffer = stringBuffer.reverse();

            flag = stringBuffer.toString();
        }
        new WebAppDevices(mainActivity).updateData(true, PreferencesUtils.getString(PreferencesKey.DEVICE_LED), PreferencesUtils.getString(PreferencesKey.DEVICE_VIBRATION), flag, Long.toString(PreferencesUtils.getLong(PreferencesKey.INFORMATION_ZONE)));
    }

    /**
     * Hands a finished service request to the callback stored by getData or setData. The callback
     * is not cleared, so it stays until the next request replaces it.
     */
    @Override
    public void onCompleteSettingPref(LocalError localError, WebResponseEntity entity) {
        LogUtils.d(LogUtils.m());
        if (null != callback) {
            LogUtils.d(LogUtils.m());
            callback.onReadComplete(localError, entity);
        }
    }
}
