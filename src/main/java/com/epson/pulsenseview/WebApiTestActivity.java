/*
 * Lets a developer call the web service helper classes by hand: each button on the
 * activity_web_api_test layout builds a fresh helper with fixed arguments and sends one request.
 * onCreate wires the buttons to handler methods by name. It also registers a broadcast receiver
 * whose listener is this activity, and onGet is that listener's method. onGet reads the local work
 * tables after Get replies, keeps the last record id of each kind in fields that the later Set and
 * Del buttons send, and then shows each reply's request code and error in a dialog. So each Set or
 * Del button needs its matching Get to have completed first, or it sends a null id; separately,
 * the static parseSleepData decodes a packed sleep summary byte array into a
 * WorkSleepRecordEntity.
 */
package com.epson.pulsenseview;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.androidquery.AQuery;
import com.epson.pulsenseview.application.IWebDataGetListener;
import com.epson.pulsenseview.application.WebAppAlarm;
import com.epson.pulsenseview.application.WebAppDevices;
import com.epson.pulsenseview.application.WebAppEventMarkers;
import com.epson.pulsenseview.application.WebAppLocations;
import com.epson.pulsenseview.application.WebAppSleepSetting;
import com.epson.pulsenseview.application.WebPFBasicInfo;
import com.epson.pulsenseview.application.WebPFCalculateGoal;
import com.epson.pulsenseview.application.WebPFChangePassword;
import com.epson.pulsenseview.application.WebPFExerciseRecords;
import com.epson.pulsenseview.application.WebPFFatRecords;
import com.epson.pulsenseview.application.WebPFGenerateAdvice;
import com.epson.pulsenseview.application.WebPFGenerateEstimationGraph;
import com.epson.pulsenseview.application.WebPFGoal;
import com.epson.pulsenseview.application.WebPFMealRecords;
import com.epson.pulsenseview.application.WebPFMealsDailySummary;
import com.epson.pulsenseview.application.WebPFPulses;
import com.epson.pulsenseview.application.WebPFPulsesDailySummary;
import com.epson.pulsenseview.application.WebPFRequestChangeEmailAddress;
import com.epson.pulsenseview.application.WebPFSleepRecords;
import com.epson.pulsenseview.application.WebPFSleepsDailySummary;
import com.epson.pulsenseview.application.WebPFWeightRecords;
import com.epson.pulsenseview.application.WebPfUsers;
import com.epson.pulsenseview.application.firmwareupdate.FirmwareUpdateApp;
import com.epson.pulsenseview.application.meter.IMeterDataGetListener;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.FirmwareUpdatePhase;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.controller.BaseActivity;
import com.epson.pulsenseview.entity.sqlite.WorkAccountRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkAlarmSettingRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkBodyFatRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkBodyWeightRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkEventMarkerRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkExerciseRecordsEntity;
import com.epson.pulsenseview.entity.sqlite.WorkMealRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkSleepRecordEntity;
import com.epson.pulsenseview.entity.web.WebEventMarkerRecordEntity;
import com.epson.pulsenseview.entity.web.WebEventMarkerRecordsEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.helper.FirmwareListParser;
import com.epson.pulsenseview.model.local.AssetReader;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkAccountRecordModel;
import com.epson.pulsenseview.model.sqlite.WorkAlarmSettingRecordsModel;
import com.epson.pulsenseview.model.sqlite.WorkBodyFatRecordsModel;
import com.epson.pulsenseview.model.sqlite.WorkBodyWeightRecordsModel;
import com.epson.pulsenseview.model.sqlite.WorkEventMarkerRecordsModel;
import com.epson.pulsenseview.model.sqlite.WorkExerciseRecordsModel;
import com.epson.pulsenseview.model.sqlite.WorkMealRecordsModel;
import com.epson.pulsenseview.model.sqlite.WorkSleepRecordsModel;
import com.epson.pulsenseview.utility.BynaryUtils;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.calendar.UTCCalendarUtils;
import com.epson.pulsenseview.view.dialog.ErrorDialog;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WebApiTestActivity extends BaseActivity
    implements IWebDataGetListener, IMeterDataGetListener {

    /**
     * Created with the activity as its constructor argument. onCreate also sets it as the data
     * listener before registering it, and onDestroy unregisters it, so registration and
     * unregistration stay paired over the activity's life.
     */
    private final WebBroadcastReceiver receiver = new WebBroadcastReceiver(this);
    /**
     * AQuery wrapper bound to this activity in onCreate. It is used both to wire the buttons and
     * to read the meter count fields, so it is null until onCreate runs.
     */
    private AQuery aq;
    /**
     * Null until onGet handles a GET_SLEEP reply, which sets it to the id of the last row in the
     * local sleep table; the sleep Set and Del buttons send it as is. The five id fields below
     * follow the same rule for their own record kinds.
     */
    private String sleepRecordId = null;
    private String mealRecordId = null;
    private String exerciseRecordId = null;
    private String weightRecordId = null;
    private String fatRecordId = null;
    private String eventMarkerRecordId = null;
    /**
     * Set from LogUtils.m() in onCreate and again in onDestroy. onGet compares it with the literal
     * onDestroy and skips its dialog when they match.
     */
    private String lastMethod = null;
    private static final String DATE_ENTITY_FORMAT = "yyyy-MM-dd";
    /**
     * Static formatter for the yyyy-MM-dd pattern, built with the device's default locale when the
     * class loads; only buttonGetEventMarkerClicked uses it, to format the current date.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat(DATE_ENTITY_FORMAT, Locale.getDefault());

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Recorded before super.onCreate, so onGet's onDestroy check has a value as soon as the
        // activity exists.
        lastMethod = LogUtils.m();
        LogUtils.d(LogUtils.m());

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_api_test);

        // The AQuery instance must exist before any of the bindings below.
        aq = new AQuery(this);

        // clicked(this, name) makes AQuery look up the public method of that name taking a View
        // and invoke it by reflection on each click. Renaming a handler below, making it
        // non-public or changing its parameter therefore breaks the binding at run time rather
        // than at compile time.
        aq.id(R.id.buttonGetAccount).clicked(this, "buttonGetAccountClicked");
        aq.id(R.id.buttonSetAccount).clicked(this, "buttonSetAccountClicked");
        aq.id(R.id.buttonSetEMail).clicked(this, "buttonSetEMailClicked");
        aq.id(R.id.buttonSetPassword).clicked(this, "buttonSetPasswordClicked");
        aq.id(R.id.buttonGetBasicInfo).clicked(this, "buttonGetBasicInfoClicked");
        aq.id(R.id.buttonSetBasicInfo).clicked(this, "buttonSetBasicInfoClicked");
        aq.id(R.id.buttonGetMeal).clicked(this, "buttonGetMealClicked");
        aq.id(R.id.buttonSetMeal).clicked(this, "buttonSetMealClicked");
        aq.id(R.id.buttonAddMeal).clicked(this, "buttonAddMealClicked");
        aq.id(R.id.buttonDelMeal).clicked(this, "buttonDelMealClicked");
        aq.id(R.id.buttonGetMealSummary).clicked(this, "buttonGetMealSummaryClicked");
        aq.id(R.id.buttonGetExercise).clicked(this, "buttonGetExerciseClicked");
        aq.id(R.id.buttonSetExercise).clicked(this, "buttonSetExerciseClicked");
        aq.id(R.id.buttonAddExercise).clicked(this, "buttonAddExerciseClicked");
        aq.id(R.id.buttonDelExercise).clicked(this, "buttonDelExerciseClicked");
        aq.id(R.id.buttonGetSleep).clicked(this, "buttonGetSleepClicked");
        aq.id(R.id.buttonSetSleep).clicked(this, "buttonSetSleepClicked");
        aq.id(R.id.buttonAddSleep).clicked(this, "buttonAddSleepClicked");
        aq.id(R.id.buttonDelSleep).clicked(this, "buttonDelSleepClicked");
        aq.id(R.id.buttonGetSleepSummary).clicked(this, "buttonGetSleepSummaryClicked");
        aq.id(R.id.buttonGetWeight).clicked(this, "buttonGetWeightClicked");
        aq.id(R.id.buttonSetWeight).clicked(this, "buttonSetWeightClicked");
        aq.id(R.id.buttonAddWeight).clicked(this, "buttonAddWeightClicked");
        aq.id(R.id.buttonDelWeight).clicked(this, "buttonDelWeightClicked");
        aq.id(R.id.buttonGetFat).clicked(this, "buttonGetFatClicked");
        aq.id(R.id.buttonSetFat).clicked(this, "buttonSetFatClicked");
        aq.id(R.id.buttonAddFat).clicked(this, "buttonAddFatClicked");
        aq.id(R.id.buttonDelFat).clicked(this, "buttonDelFatClicked");
        aq.id(R.id.buttonGetGoal).clicked(this, "buttonGetGoalClicked");
        aq.id(R.id.buttonSetGoal).clicked(this, "buttonSetGoalClicked");
        aq.id(R.id.buttonAddDeviceExercise).clicked(this, "buttonAddDeviceExerciseClicked");
        aq.id(R.id.buttonAddDevicePulse).clicked(this, "buttonAddDevicePulseClicked");
        aq.id(R.id.buttonGetPulse).clicked(this, "buttonGetPulseClicked");
        aq.id(R.id.buttonGetPulseSummary).clicked(this, "buttonGetPulseSummaryClicked");
        aq.id(R.id.buttonGetCalorieMatrix).clicked(this, "buttonGetCalorieMatrixClicked");
        aq.id(R.id.buttoAddAdvice).clicked(this, "buttonAddAdviceClicked");
        aq.id(R.id.buttonGetGraphData).clicked(this, "buttonGetGraphDataClicked");
        aq.id(R.id.buttonGetCalculateGoal).clicked(this, "buttonGetCalculateGoalClicked");
        aq.id(R.id.buttonGetEventMarker).clicked(this, "buttonGetEventMarkerClicked");
        aq.id(R.id.buttonSetEventMarker).clicked(this, "buttonSetEventMarkerClicked");
        aq.id(R.id.buttonAddEventMarker).clicked(this, "buttonAddEventMarkerClicked");
        aq.id(R.id.buttonGetLocation).clicked(this, "buttonGetLocationClicked");
        aq.id(R.id.buttonGetDeviceSetting).clicked(this, "buttonGetDeviceSettingClicked");
        aq.id(R.id.buttonSetDeviceSetting).clicked(this, "buttonSetDeviceSettingClicked");
        aq.id(R.id.buttonGetAlarmSetting).clicked(this, "buttonGetAlarmSettingClicked");
        aq.id(R.id.buttonSetAlarmSetting).clicked(this, "buttonSetAlarmSettingClicked");

        aq.id(R.id.buttonGetFirmwareDownloadList).clicked(this, "buttonGetFirmwareDownloadListClicked");

        // Both count fields start with the text 1, so their buttons parse a valid number without
        // any typing.
        aq.id(R.id.editTextMeterGraphApp_getCache).text("1");
        aq.id(R.id.buttonMeterGraphApp_getCache).clicked(this, "buttonMeterGraphApp_getCacheClicked");
        aq.id(R.id.editTextMeterGraphApp_getData).text("1");
        aq.id(R.id.buttonMeterGraphApp_getData).clicked(this, "buttonMeterGraphApp_getDataClicked");

        aq.id(R.id.buttonSleepSettingApp_loadData).clicked(this, "buttonSleepSettingApp_loadDataClicked");
        aq.id(R.id.buttonSleepSettingApp_updateData).clicked(this, "buttonSleepSettingApp_updateDataClicked");

        // The listener is set before the receiver is registered, so it is already in place by the
        // time any broadcast can arrive.
        receiver.setWebDataMainListener(this);
        Common.registerReceiver(this, receiver);

    }

    /**
     * Decodes fixed offsets: two leading bytes skipped, a start date-time block, one skipped byte,
     * an end date-time block, then hour/minute/second triples for the L4, L1 and awake durations,
     * 34 bytes in all (offsets 0 to 33). A shorter array throws ArrayIndexOutOfBoundsException,
     * and null throws NullPointerException at the first log line; bytes after offset 33 are
     * ignored.
     */
    public static WorkSleepRecordEntity parseSleepData(byte[] sleepSummary) {
        LogUtils.d(LogUtils.m() + ":sleepSummary.length=" + sleepSummary.length);
        LogUtils.d(LogUtils.m() + "sleepSummary = 0x" + WebApiTestActivity.asHex(sleepSummary));

        byte[] entity = sleepSummary;

        WorkSleepRecordEntity sleepData = new WorkSleepRecordEntity();
        // Each read advances offset, so the order of the statements below is the byte layout;
        // reordering them changes which byte feeds which field. The two increments step past
        // offsets 0 and 1.
        int offset = 0;
        offset++;
        offset++;

        // Offsets 2 and 3 come before the start date.
        int unit_start_L1 = BynaryUtils.unsigned(entity[offset++]);
        int unit_end_L1 = BynaryUtils.unsigned(entity[offset++]);
        // Year is two bytes, low byte first: 0xDE then 0x07 give 0xDE | (0x07 << 8) = 222 + 1792 =
        // 2014. Month, day, hour, minute and second follow at offsets 6 to 10.
        int yearStart = BynaryUtils.unsigned(entity[offset++]) | (BynaryUtils.unsigned(entity[offset++]) << 8);
        int monthStart = BynaryUtils.unsigned(entity[offset++]);
        int dayStart = BynaryUtils.unsigned(entity[offset++]);
        int hourStart = BynaryUtils.unsigned(entity[offset++]);
        int minuteStart = BynaryUtils.unsigned(entity[offset++]);
        int secondStart = BynaryUtils.unsigned(entity[offset++]);
        // Timezone alone goes through signed(), so it can be negative. This start-block timezone
        // (offset 11) and the DST byte (offset 12) are read, but the shift applied below uses the
        // end block's pair.
        int timezoneStart = BynaryUtils.signed(entity[offset++]);
        int dstStart = BynaryUtils.unsigned(entity[offset++]);
        // Skips offset 13, so the end block begins at offset 14.
        offset++;

        LogUtils.d(LogUtils.m() + " startDate " +
            yearStart + "/" +
            monthStart + "/" +
            dayStart + " " +
            hourStart + ":" +
            minuteStart + ":" +
            secondStart);
        // The end block mirrors the start block at offsets 14 to 24, with no trailing skipped
        // byte, so the durations begin at offset 25.
        int unit_start_L4 = BynaryUtils.unsigned(entity[offset++]);
        int unit_end_L4 = BynaryUtils.unsigned(entity[offset++]);
        int yearEnd = BynaryUtils.unsigned(entity[offset++]) | (BynaryUtils.unsigned(entity[offset++]) << 8);
        int monthEnd = BynaryUtils.unsigned(entity[offset++]);
        int dayEnd = BynaryUtils.unsigned(entity[offset++]);
        int hourEnd = BynaryUtils.unsigned(entity[offset++]);
        int minuteEnd = BynaryUtils.unsigned(entity[offset++]);
        int secondEnd = BynaryUtils.unsigned(entity[offset++]);
        int timezoneEnd = BynaryUtils.signed(entity[offset++]);
        int dstEnd = BynaryUtils.unsigned(entity[offset++]);

        LogUtils.d(LogUtils.m() + " endDate " +
            yearEnd + "/" +
            monthEnd + "/" +
            dayEnd + " " +
            hourEnd + ":" +
            minuteEnd + ":" +
            secondEnd + " TZ=" +
            timezoneEnd + " DST=" +
            dstEnd);

        // split into date & time
        UTCCalendarUtils calendarStart = new UTCCalendarUtils()
            .setYear(yearStart)
            .setMonth(monthStart)
            .setDayOfMonth(dayStart)
            .setHourOfDay(hourStart)
            .setMinute(minuteStart)
            .setSecond(secondStart)
            ;
        // the end record's timezone and DST (in 15-minute units) shift both start and end
        int minuteAdd = (timezoneEnd + dstEnd) * 15;
        // Worked case: timezoneEnd 36 and dstEnd 0 give (36 + 0) * 15 = 540 minutes, moving the
        // time forward nine hours; a timezone byte read as -20 gives -300 minutes, moving it back
        // five hours. addMinute's result is reassigned, so the shifted calendar is the one
        // formatted next.
        calendarStart = calendarStart.addMinute(minuteAdd);
        // Date and time are stored as two separate strings, zero-padded by the format widths, for
        // example 2 and 9 become 02 and 09.
        sleepData.setStartDate(String.format("%04d-%02d-%02d", calendarStart.getYear(), calendarStart.getMonth(), calendarStart.getDayOfMonth()));
        sleepData.setStartTime(String.format("%02d:%02d:%02d", calendarStart.getHourOfDay(), calendarStart.getMinute(), calendarStart.getSecond()));

        UTCCalendarUtils calendarEnd = new UTCCalendarUtils()
            .setYear(yearEnd)
            .setMonth(monthEnd)
            .setDayOfMonth(dayEnd)
            .setHourOfDay(hourEnd)
            .setMinute(minuteEnd)
            .setSecond(secondEnd);
        // The end gets the same shift as the start, so the interval length is not changed by the
        // timezone step.
        calendarEnd = calendarEnd.addMinute(minuteAdd);
        sleepData.setEndDate(String.format("%04d-%02d-%02d", calendarEnd.getYear(), calendarEnd.getMonth(), calendarEnd.getDayOfMonth()));
        sleepData.setEndTime(String.format("%02d:%02d:%02d", calendarEnd.getHourOfDay(), calendarEnd.getMinute(), calendarEnd.getSecond()));

        {
            // Offsets 25 to 27 are folded into seconds: 7, 30 and 15 give 7*3600 + 30*60 + 15 =
            // 27015. With each byte at most 255, the largest sum is 933555, well inside int range
            // before the cast to long.
            int hourL4 = BynaryUtils.unsigned(entity[offset++]);
            int minuteL4 = BynaryUtils.unsigned(entity[offset++]);
            int secondL4 = BynaryUtils.unsigned(entity[offset++]);

            sleepData.setDurationL4((long) (hourL4 * 3600 + minuteL4 * 60 + secondL4));
        }
        {
            // Offsets 28 to 30, folded the same way, become the L1 duration in seconds.
            int hourL1 = BynaryUtils.unsigned(entity[offset++]);
            int minuteL1 = BynaryUtils.unsigned(entity[offset++]);
            int secondL1 = BynaryUtils.unsigned(entity[offset++]);

            sleepData.setDurationL1((long) (hourL1 * 3600 + minuteL1 * 60 + secondL1));
        }

        {
            // Offsets 31 to 33 are the last bytes read; they give the awake time in seconds.
            int hourAwake = BynaryUtils.unsigned(entity[offset++]);
            int minuteAwake = BynaryUtils.unsigned(entity[offset++]);
            int secondAwake = BynaryUtils.unsigned(entity[offset++]);

            sleepData.setAwakeDuration((long) (hourAwake * 3600 + minuteAwake * 60 + secondAwake));
        }

        LogUtils.d(LogUtils.m() + " " + sleepData);
        return sleepData;
    }

    /**
     * Account Get.
     *
     * @param view view
     */
    public void buttonGetAccountClicked(View view) {
        // Each handler builds a new helper on every click and hands it the activity. Nothing
        // carries over between clicks except the id fields that onGet fills in.
        WebPfUsers account = new WebPfUsers(WebApiTestActivity.this);

        account.loadData(true, true);
    }

    /**
     * Account Set.
     *
     * @param view view
     */
    public void buttonSetAccountClicked(View view) {
        WebPfUsers account = new WebPfUsers(WebApiTestActivity.this);

        // Only the first four arguments carry values; the remaining six are passed as null.
        account.updateData(
            true,
            true,
            "ja",
            "Asia/Tokyo",
            null,
            null,
            null,
            null,
            null,
            null
        );
    }

    /**
     * e-mail address Set.
     *
     * @param view view
     */
    public void buttonSetEMailClicked(View view) {
        WebPFRequestChangeEmailAddress webPFRequestChangeEmailAddress = new WebPFRequestChangeEmailAddress(WebApiTestActivity.this);

        webPFRequestChangeEmailAddress.storeData(
            true,
            "user@mail.example");
    }

    /**
     * password Set.
     *
     * @param view view
     */
    public void buttonSetPasswordClicked(View view) {
        WebPFChangePassword wwebPFChangePassword = new WebPFChangePassword(WebApiTestActivity.this);

        wwebPFChangePassword.storeData(
            "PASSWORD_PLACEHOLDER",
            "PASSWORD_PLACEHOLDER");
    }

    /**
     * Basic Info Get.
     *
     * @param view view
     */
    public void buttonGetBasicInfoClicked(View view) {
        WebPFBasicInfo basicInfo = new WebPFBasicInfo(WebApiTestActivity.this);

        basicInfo.loadData(true, true);
    }

    /**
     * Basic Info Set.
     *
     * @param view view
     */
    public void buttonSetBasicInfoClicked(View view) {
        WebPFBasicInfo basicInfo = new WebPFBasicInfo(WebApiTestActivity.this);

        basicInfo.updateData(
            true,
            true,
            "120.03",
            1L
        );
    }

    /**
     * Meal Get.
     *
     * @param view view
     */
    public void buttonGetMealClicked(View view) {
        WebPFMealRecords meal = new WebPFMealRecords(WebApiTestActivity.this);

        // A completed GET_MEAL reply sets mealRecordId, which the meal Set and Del buttons depend
        // on.
        meal.loadData(
            true,
            "2013-01-01",
            null,
            100,
            0,
            "asc");
    }

    /**
     * Meal Set.
     *
     * @param view view
     */
    public void buttonSetMealClicked(View view) {
        WebPFMealRecords meal = new WebPFMealRecords(WebApiTestActivity.this);

        // Sends mealRecordId, so it edits whichever record onGet chose last; until a meal Get
        // completes, the id sent is null.
        meal.updateData(
            mealRecordId,
            "2014-04-01",
            "13:15:00",
            "30",
            null,
            650L);
    }

    /**
     * Meal Add.
     *
     * @param view view
     */
    public void buttonAddMealClicked(View view) {
        WebPFMealRecords meal = new WebPFMealRecords(WebApiTestActivity.this);

        meal.storeData(
            "2014-04-01",
            "12:15:00",
            "30",
            null,
            650L);
    }

    /**
     * Meal Del.
     *
     * @param view view
     */
    public void buttonDelMealClicked(View view) {
        WebPFMealRecords meal = new WebPFMealRecords(WebApiTestActivity.this);
        // The id field is not cleared after the delete, so pressing again resends the same id
        // until the next meal Get replaces it.
        meal.removeData(mealRecordId);
    }

    /**
     * Meal Summary Get.
     *
     * @param view view
     */
    public void buttonGetMealSummaryClicked(View view) {
        WebPFMealsDailySummary mealSummary = new WebPFMealsDailySummary(WebApiTestActivity.this);

        mealSummary.loadData(
            true,
            "2013-06-01",
            null,
            100,
            0,
            "asc");
    }

    /**
     * 運動Get.
     *
     * @param view view
     */
    public void buttonGetExerciseClicked(View view) {
        WebPFExerciseRecords record = new WebPFExerciseRecords(WebApiTestActivity.this);

        // The GET_EXERCISE reply to this request is what sets exerciseRecordId for the exercise
        // Set and Del buttons.
        record.loadData(
            "2013-06-01",
            null,
            100,
            0,
            "asc");
    }

    /**
     * 運動Set.
     *
     * @param view view
     */
    public void buttonSetExerciseClicked(View view) {
        WebPFExerciseRecords record = new WebPFExerciseRecords(WebApiTestActivity.this);

        // Start and end date-time are identical in this request; the id comes from the last
        // exercise Get.
        record.updateData(
            exerciseRecordId,
            "2014-04-01",
            "13:15:00",
            "2014-04-01",
            "13:15:00",
            "100",
            201L);
    }

    /**
     * 運動Add.
     *
     * @param view view
     */
    public void buttonAddExerciseClicked(View view) {
        WebPFExerciseRecords record = new WebPFExerciseRecords(WebApiTestActivity.this);

        record.storeData(
            "2014-04-02",
            "12:15:00",
            "2014-04-02",
            "12:15:00",
            "100",
            200L);
    }

    /**
     * 運動Del.
     *
     * @param view view
     */
    public void buttonDelExerciseClicked(View view) {
        WebPFExerciseRecords record = new WebPFExerciseRecords(WebApiTestActivity.this);

        record.removeData(exerciseRecordId);
    }

    /**
     * Sleep Get.
     *
     * @param view view
     */
    public void buttonGetSleepClicked(View view) {
        WebPFSleepRecords record = new WebPFSleepRecords(WebApiTestActivity.this);

        // Its GET_SLEEP reply fills sleepRecordId for the sleep Set and Del buttons.
        record.loadData(
            true,
            true,
            "end_date",
            "2013-06-01",
            null,
            100,
            0,
            "asc");
    }

    /**
     * Sleep Set.
     *
     * @param view
     */
    public void buttonSetSleepClicked(View view) {
        WebPFSleepRecords record = new WebPFSleepRecords(WebApiTestActivity.this);
        // The end date and end time are passed as null here, while the add request below supplies
        // both.
        record.updateData(
            sleepRecordId,
            "2014-02-21",
            "23:00:00",
            null,
            null,
            0L,
            1L,
            2L,
            3L,
            4L);
    }

    /**
     * Sleep Add.
     *
     * @param view view
     */
    public void buttonAddSleepClicked(View view) {
        WebPFSleepRecords record = new WebPFSleepRecords(WebApiTestActivity.this);
        record.storeData(
            true,
            "2014-02-21",
            "23:00:00",
            "2014-02-22",
            "12:00:00",
            0L,
            1L,
            2L,
            3L,
            4L);
    }

    /**
     * Del Sleep.
     *
     * @param view view
     */
    public void buttonDelSleepClicked(View view) {
        WebPFSleepRecords record = new WebPFSleepRecords(WebApiTestActivity.this);
        record.removeData(sleepRecordId);
    }

    /**
     * Get Sleep Summary.
     *
     * @param view view
     */
    public void buttonGetSleepSummaryClicked(View view) {
        WebPFSleepsDailySummary summary = new WebPFSleepsDailySummary(WebApiTestActivity.this);

        summary.loadData(
            true,
            true,
            "2013-06-01",
            null,
            100,
            0,
            "asc");

    }

    /**
     * Get Weight.
     */
    public void buttonGetWeightClicked(View view) {
        WebPFWeightRecords params = new WebPFWeightRecords(WebApiTestActivity.this);

        // GET_WEIGHT replies to this request set weightRecordId for the weight Set and Del
        // buttons.
        params.loadData(
            true,
            "2014-05-20",
            null,
            100,
            0,
            "asc");
    }

    /**
     * Set Weight.
     */
    public void buttonSetWeightClicked(View view) {
        WebPFWeightRecords params = new WebPFWeightRecords(WebApiTestActivity.this);

        params.updateData(
            true,
            weightRecordId,
            "2014-03-21",
            "100.1");
    }

    /**
     * Add Weight.
     */
    public void buttonAddWeightClicked(View view) {
        WebPFWeightRecords params = new WebPFWeightRecords(WebApiTestActivity.this);

        params.storeData(
            true,
            "2014-03-21",
            "100.0");
    }

    /**
     * Del Weight.
     */
    public void buttonDelWeightClicked(View view) {
        WebPFWeightRecords params = new WebPFWeightRecords(WebApiTestActivity.this);

        params.removeData(weightRecordId);
    }

    /**
     * Get Fat.
     */
    public void buttonGetFatClicked(View view) {
        WebPFFatRecords params = new WebPFFatRecords(WebApiTestActivity.this);

        params.loadData(
            true,
            "2013-06-01",
            null,
            100,
            0,
            "asc");
    }

    /**
     * Set Fat.
     */
    public void buttonSetFatClicked(View view) {
        WebPFFatRecords params = new WebPFFatRecords(WebApiTestActivity.this);

        // fatRecordId is filled by a GET_FAT reply, which onGet also logs row by row.
        params.updateData(
            fatRecordId,
            "2014-03-21",
            "19.1");
    }

    /**
     * Add Fat.
     */
    public void buttonAddFatClicked(View view) {
        WebPFFatRecords params = new WebPFFatRecords(WebApiTestActivity.this);

        params.storeData(
            "2014-03-21",
            "19.0");
    }

    /**
     * Del Fat.
     */
    public void buttonDelFatClicked(View view) {
        WebPFFatRecords params = new WebPFFatRecords(WebApiTestActivity.this);

        params.removeData(fatRecordId);
    }

    /**
     * Get Goal.
     */
    public void buttonGetGoalClicked(View view) {
        WebPFGoal params = new WebPFGoal(WebApiTestActivity.this);

        params.loadData(
            true,
            true);
    }

    /**
     * set Goal.
     */
    public void buttonSetGoalClicked(View view) {
        WebPFGoal params = new WebPFGoal(WebApiTestActivity.this);
        Long tmpTargetCalories = 2000L;
        Long tmpDailyBorderCalories = 2400L;
        Long tmpMealBorderCalories = 8500L;
        Long tmpActivityMinutes = 2400L;
        // Evaluated in long arithmetic because of the 8L literal: 8 * 60 * 60 = 28800.
        Long tmpSleepMinutes = 8L * 60 * 60;
        params.updateData(
            true,
            "My Goal",
            "2013-06-01",
            "2013-06-02",
            "50.04",
            "15.0",
            "60.03",
            "21.0",
            tmpTargetCalories,
            tmpDailyBorderCalories,
            tmpMealBorderCalories,
            tmpActivityMinutes,
            tmpSleepMinutes
        );
    }

    public void buttonAddDeviceExerciseClicked(View view) {
        // The base string is spliced into the asset path under work/exercise, so changing it
        // selects a different asset file.
        String base = "20140428";
        final String path_meta = "work/exercise/exercise_meta_" + base + ".bin";
        byte[] meta_bytes = AssetReader.readBytes(path_meta);
        // The buffer is sized to exactly the file length, so meta.array() below returns just those
        // bytes with no unused tail.
        ByteBuffer meta = ByteBuffer.allocate(meta_bytes.length);
        meta.put(meta_bytes);

        WebPFExerciseRecords params = new WebPFExerciseRecords(WebApiTestActivity.this);
        params.uploadDeviceData(
            true,
            "name",
            "model",
            "destination",
            "baseLanguage",
            "serviceType",
            "serial",
            "fwVersion",
            "version",
            "os",
            meta.array()
        );
    }

    /**
     * Push new pulse data.
     */
    public void buttonAddDevicePulseClicked(View view) {
        String base = "20140428";
        final String path_meta = "work/pulse/pulse_meta_" + base + ".bin";
        byte[] meta_bytes = AssetReader.readBytes(path_meta);

        final String path_log = "work/pulse/pulse_log_" + base + ".bin";
        byte[] log_bytes = AssetReader.readBytes(path_log);

        // Metadata and log are joined in that order in one buffer sized to their combined length.
        // For example, a 100-byte meta and a 400-byte log give a 500-byte payload, with the log
        // starting at index 100.
        ByteBuffer meta = ByteBuffer.allocate(meta_bytes.length + log_bytes.length);
        meta.put(meta_bytes);
        meta.put(log_bytes);

        WebPFPulses params = new WebPFPulses(WebApiTestActivity.this);
        params.uploadDeviceData(
            true,
            "name",
            "model",
            "destination",
            "baseLanguage",
            "serviceType",
            "serial",
            "fwVersion",
            "version",
            "os",
            meta.array()
        );
    }

    /**
     * Get Pulse.
     */
    public void buttonGetPulseClicked(View view) {
        LogUtils.d(LogUtils.m() + ":");
        WebPFPulses params = new WebPFPulses(WebApiTestActivity.this);
        params.loadData(
            false,
            "2013-01-01",
            null,
            0,
            "asc");
    }

    /**
     * Get Pulse Summary.
     */
    public void buttonGetPulseSummaryClicked(View view) {
        LogUtils.d(LogUtils.m() + ":");
        WebPFPulsesDailySummary params = new WebPFPulsesDailySummary(WebApiTestActivity.this);
        params.loadData(
            true,
            "2013-06-01",
            null,
            100,
            0,
            "asc"
        );
    }

    /**
     * Get Calorie Matrix.
     */
    public void buttonGetCalorieMatrixClicked(View view) {
        WebPFMealRecords params = new WebPFMealRecords(WebApiTestActivity.this);
        // The calorie matrix is fetched through the meal records helper rather than through a
        // helper of its own.
        params.loadCalorieMatrix();
    }

    /**
     * Add Advice.
     */
    public void buttonAddAdviceClicked(View view) {
        // A one-element index array; 0x00000001 is its only entry.
        int[] indexs = {0x00000001};
        WebPFGenerateAdvice params = new WebPFGenerateAdvice(WebApiTestActivity.this);
        params.storeData(
            "ja",
            indexs
        );
    }

    /**
     * Get Graph Data.
     */
    public void buttonGetGraphDataClicked(View view) {
        WebPFGenerateEstimationGraph params = new WebPFGenerateEstimationGraph(WebApiTestActivity.this);
        // Every argument after the leading flag is null.
        params.loadData(true, null, null, null, null);
    }

    /**
     * Get Calculate Goal.
     */
    public void buttonGetCalculateGoalClicked(View view) {
        WebPFCalculateGoal params = new WebPFCalculateGoal(WebApiTestActivity.this);
        Long tmpPeriodDay = 60L;
        Long tmpDateOfBirth = 3L;
        Long tmpGender = 1L;
        params.loadData(true,
            "60.1",
            "60.1",
            tmpPeriodDay,
            "1990-04-01",
            "Asia/Tokyo",
            tmpDateOfBirth,
            "168.1",
            tmpGender,
            0
        );
    }

    /**
     * Event Marker Get.
     *
     * @param view view
     */
    public void buttonGetEventMarkerClicked(View view) {
        // Uses the current date in the device's default time zone, formatted by the shared sdf; it
        // is sent together with the text prev.
        String select_day = sdf.format(new Date());

        WebAppEventMarkers eventMarker = new WebAppEventMarkers(WebApiTestActivity.this);
        eventMarker.loadData(
            true,
            true,
            select_day,
            "prev");
    }

    /**
     * Event Marker Set.
     *
     * @param view view
     */
    public void buttonSetEventMarkerClicked(View view) {
        WebAppEventMarkers eventMarker = new WebAppEventMarkers(WebApiTestActivity.this);

        Long tmpPulse = 121L;
        // Edits the marker whose id onGet stored last; the date-time string carries a fixed +0900
        // offset.
        eventMarker.updateData(
            true,
            eventMarkerRecordId,
            "2014-04-30T10:11:12+0900",
            "メモメモ",
            "00",
            tmpPulse,
            "0");
    }

    /**
     * Event Marker Add.
     *
     * @param view view
     */
    public void buttonAddEventMarkerClicked(View view) {
        SimpleDateFormat sdfDay = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        // The date and time strings are joined with a T and a fixed +0900 suffix, giving
        // yyyy-MM-ddTHH:mm:ss+0900 whatever zone the device is in.
        String select_date = sdfDay.format(new Date());
        String select_time = sdfTime.format(new Date());
        String date_and_time = select_date + "T" + select_time + "+0900";
        Long pulse = 120L;

        WebEventMarkerRecordEntity webEventMarkerRecordEntity = new WebEventMarkerRecordEntity();
        webEventMarkerRecordEntity.setDaytime(date_and_time);
        webEventMarkerRecordEntity.setMemo("メモメモ");
        webEventMarkerRecordEntity.setFeeling("00");
        webEventMarkerRecordEntity.setPulse(pulse);
        webEventMarkerRecordEntity.setStatus("0");

        List<WebEventMarkerRecordEntity> webEventMarkerRecordsList = new ArrayList<>();
        webEventMarkerRecordsList.add(webEventMarkerRecordEntity);

        WebEventMarkerRecordsEntity webEventMarkerRecordsEntity = new WebEventMarkerRecordsEntity();
        // total is the list size as text, so this single-item wrapper sends 1.
        webEventMarkerRecordsEntity.setTotal(String.valueOf(webEventMarkerRecordsList.size()));
        webEventMarkerRecordsEntity.setItems(webEventMarkerRecordsList);

        WebAppEventMarkers eventMarker = new WebAppEventMarkers(WebApiTestActivity.this);
        eventMarker.storeData(
            true,
            webEventMarkerRecordsEntity);
    }

    /**
     * 運動・食事 場所情報 Get.
     *
     * @param view view
     */
    public void buttonGetLocationClicked(View view) {
        // This request uses a fixed day, not the current date as the event marker Get does.
        String select_day = "2014-04-30";

        WebAppLocations graph = new WebAppLocations(WebApiTestActivity.this);
        graph.loadData(
            true,
            select_day);
    }

    /**
     * BluetoothPeripheral Setting Get.
     *
     * @param view view
     */
    public void buttonGetDeviceSettingClicked(View view) {
        WebAppDevices btp = new WebAppDevices(WebApiTestActivity.this);
        btp.loadData(
            true);
    }

    /**
     * BluetoothPeripheral Setting Set.
     *
     * @param view view
     */
    public void buttonSetDeviceSettingClicked(View view) {
        WebAppDevices btp = new WebAppDevices(WebApiTestActivity.this);
        btp.updateData(
            true,
            "1",
            "1",
            "11010110",
            "1");
    }

    /**
     * Alarm Setting Get.
     *
     * @param view view
     */
    public void buttonGetAlarmSettingClicked(View view) {
        WebAppAlarm alarm = new WebAppAlarm(WebApiTestActivity.this);
        alarm.loadData(
            true);
    }

    /**
     * Alarm Setting Set.
     *
     * @param view view
     */
    public void buttonSetAlarmSettingClicked(View view) {

        List<WorkAlarmSettingRecordEntity> alarmSetListEntity = new ArrayList<>();

        // Builds alarm numbers 1 through 5. The check i % 2 == 0 gives 00:00 to alarms 1, 3 and 5
        // and 02:00 to alarms 2 and 4, and every entry gets enable flag 0.
        for (int i = 0; i < 5; i++) {
            WorkAlarmSettingRecordEntity alarmSettingInfo = new WorkAlarmSettingRecordEntity();
            alarmSettingInfo.setAlarmNo((long) (i + 1));
            alarmSettingInfo.setEnableFlag("0");
            if (i % 2 == 0) {
                alarmSettingInfo.setAlarmTime("00:00");
            } else {
                alarmSettingInfo.setAlarmTime("02:00");
            }
            alarmSettingInfo.setMoveDay("0000000");
            alarmSettingInfo.setDeleteFlag("0");
            alarmSettingInfo.setCheckWindow("0");

            alarmSetListEntity.add(alarmSettingInfo);
        }

        WebAppAlarm alarm = new WebAppAlarm(WebApiTestActivity.this);

        alarm.updateData(
            true,
            alarmSetListEntity
        );
    }

    /**
     * Firmware Get List
     *
     * @param view
     */
    public void buttonGetFirmwareDownloadListClicked(View view) {
        final FirmwareUpdateApp firmwareUpdateApp = new FirmwareUpdateApp(WebApiTestActivity.this);
        // The update is started from inside the list callback, so it only runs after the list
        // request returns. With a null firmwareInfo the callback returns after logging and no
        // update starts.
        firmwareUpdateApp.getFirmwareList(new FirmwareUpdateApp.IFirmwareListCallback() {
            @Override
            public void onFirmwareListGet(LocalError localError, FirmwareListParser.FirmwareInfo firmwareInfo) {
                LogUtils.d(LogUtils.m() + "::" + localError);
                if (firmwareInfo == null) {
                    return;
                }
                firmwareUpdateApp.doUpdate(firmwareInfo, new FirmwareUpdateApp.IFirmwareUpdateCallback() {
                    @Override
                    public void onFirmwareUpdateProgress(FirmwareUpdatePhase firmwareUpdatePhase, int step, LocalError localError) {
                        // Progress reports are only logged; nothing on screen changes.
                        LogUtils.d(LogUtils.m() + ":" + firmwareUpdatePhase + ":" + step + ":" + localError);
                    }
                });
            }
        });
    }

    /**
     * Meter graph cache: only parses the count field.
     *
     * @param view
     */
    public void buttonMeterGraphApp_getCacheClicked(View view) {
        Date tailDate = new Date();
        String countStr = aq.id(R.id.editTextMeterGraphApp_getCache).getText().toString();
        // Integer.parseInt throws NumberFormatException for empty text, non-digits or values
        // outside int range, so a cleared field makes the click throw; a valid value is then
        // widened into a Long.
        Long count = Long.valueOf(Integer.parseInt(countStr));
    }

    /**
     * Meter graph data: only parses the count field.
     *
     * @param view
     */
    public void buttonMeterGraphApp_getDataClicked(View view) {
        Date tailDate = new Date();
        String countStr = aq.id(R.id.editTextMeterGraphApp_getData).getText().toString();
        // Parses the same way as the cache button, but reads its own text field.
        Long count = Long.valueOf(Integer.parseInt(countStr));
    }

    /**
     * Required by IMeterDataGetListener; the body is empty, so meter callbacks have no effect
     * here.
     */
    @Override
    public void onGetMeterData() {

    }

    /**
     * Sleep Setting Get View
     *
     * @param view
     */
    public void buttonSleepSettingApp_loadDataClicked(View view) {
        final WebAppSleepSetting sleepSettingApp = new WebAppSleepSetting(WebApiTestActivity.this);
        // Each sleep setting button creates its own helper, so the load and update buttons share
        // no state.
        sleepSettingApp.loadData(true);
    }

    /**
     * Sleep Setting Update
     *
     * @param view
     */
    public void buttonSleepSettingApp_updateDataClicked(View view) {
        final WebAppSleepSetting sleepSettingApp = new WebAppSleepSetting(WebApiTestActivity.this);
        sleepSettingApp.updateData(true, "1", "01:23", "12:34");
    }

    @Override
    protected void onPause() {
        // From here down, the lifecycle overrides only log and call through to BaseActivity,
        // except onDestroy, which also unregisters the receiver.
        LogUtils.d("onpause. I may be partially or fully invisible");
        super.onPause();
    }

    @Override
    protected void onStop() {
        LogUtils.d("onstop. I am fully invisible");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Updating lastMethod here is what stops onGet from showing dialogs once destruction has
        // begun.
        lastMethod = LogUtils.m();
        LogUtils.d(LogUtils.m());
        super.onDestroy();
        // Undoes the registration that onCreate made through Common.registerReceiver.
        this.unregisterReceiver(this.receiver);
    }

    @Override
    protected void onRestart() {
        LogUtils.d("onRestart. UI controls are there.");
        super.onRestart();
    }

    @Override
    protected void onStart() {
        LogUtils.d("onStart. UI may be partially visible.");
        super.onStart();
    }

    @Override
    protected void onResume() {
        LogUtils.d("onResume. UI fully visible.");
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        // You should restore state
        LogUtils.d("onRestoreInstanceState. You should restore state");
        super.onRestoreInstanceState(inState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // You should load up the bundle
        LogUtils.d("onSaveInstanceState. You should load up the bundle");
        super.onSaveInstanceState(outState);
    }

    /**
     * android:configChanges="orientation" とするとこのメソッドは呼ばれる
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only logs before the call to super.
        LogUtils.d(LogUtils.m() + ":No rotation occurs.");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onGet(LocalError localError, WebResponseEntity webResponseEntity) {
        // Each block tests a different request code, so at most one of the eight matches a given
        // reply, and the database is opened again for each match.
        if (webResponseEntity.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_ACCOUNT) {
            // Account rows are only logged; no id is kept for accounts.
            List<WorkAccountRecordEntity> list = WorkAccountRecordModel.selectAll(Database.open(true));
            for (WorkAccountRecordEntity entity : list) {
                LogUtils.d(entity.getLoginId()
                    + ":" + entity.getEmailAddress()
                    + ":" + entity.getDateOfBirth()
                );
            }
        }
        if (webResponseEntity.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_MEAL) {
            List<WorkMealRecordEntity> list = WorkMealRecordsModel.selectAll(Database.open(true));
            // The loop overwrites the field on every row, so the id kept is the last one in
            // selectAll's order. An empty table leaves the previous value, possibly null, in
            // place.
            for (WorkMealRecordEntity entity : list) {
                mealRecordId = entity.getId();
            }
        }
        if (webResponseEntity.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_EXERCISE) {
            List<WorkExerciseRecordsEntity> list = WorkExerciseRecordsModel.selectAll(Database.open(true));
            for (WorkExerciseRecordsEntity entity : list) {
                exerciseRecordId = entity.getId();
            }
        }
        if (webResponseEntity.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_SLEEP) {
            List<WorkSleepRecordEntity> list = WorkSleepRecordsModel.selectAll(Database.open(true));
            for (WorkSleepRecordEntity entity : list) {
                sleepRecordId = entity.getId();
            }
        }
        if (webResponseEntity.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_WEIGHT) {
            List<WorkBodyWeightRecordEntity> list = WorkBodyWeightRecordsModel.selectAll(Database.open(true));
            for (WorkBodyWeightRecordEntity entity : list) {
                weightRecordId = entity.getId();
            }
        }
        if (webResponseEntity.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_FAT) {
            List<WorkBodyFatRecordEntity> list = WorkBodyFatRecordsModel.selectAll(Database.open(true));
            // Follows the same last-row rule, and also logs the date and value of each row.
            for (WorkBodyFatRecordEntity entity : list) {
                fatRecordId = entity.getId();
                LogUtils.d(entity.getDate()
                    + ":" + entity.getValue()
                );
            }
        }
        if (webResponseEntity.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_EVENT_MARKER) {
            List<WorkEventMarkerRecordEntity> list = WorkEventMarkerRecordsModel.selectAll(Database.open(true));
            for (WorkEventMarkerRecordEntity entity : list) {
                // Follows the same last-row rule; each marker's daytime, memo, feeling, pulse and
                // status are logged.
                eventMarkerRecordId = entity.getId();
                LogUtils.d(entity.getDaytime()
                    + ":" + entity.getMemo()
                    + ":" + entity.getFeeling()
                    + ":" + entity.getPulse()
                    + ":" + entity.getStatus()
                );
            }
        }
        if (webResponseEntity.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_ALARM_SETTING) {
            List<WorkAlarmSettingRecordEntity> list = WorkAlarmSettingRecordsModel.selectAll(Database.open(true));
            for (WorkAlarmSettingRecordEntity entity : list) {
                // Alarm rows are logged by number and time; no id is kept.
                LogUtils.d(entity.getAlarmNo()
                    + ":" + entity.getAlarmTime()
                );
            }
        }

        // The dialog appears for every reply, successful or not, unless lastMethod is onDestroy.
        // The message joins the request code name, the error and, when the error's string id is
        // above 0, that resource's text; with an id of 0 it ends in a bare colon, as in
        // GET_MEAL:error:.
        if (!lastMethod.equals("onDestroy")) {
            String errorCode = webResponseEntity.getEpsonWebRequestCode().name();
            ErrorDialog d = ErrorDialog.newInstance("",
                errorCode + ":" + localError + ":" + (localError.getStringId() > 0 ? getString(localError.getStringId()) : ""));
            // The empty onClose means closing the dialog triggers no follow-up action.
            d.setListener(new ErrorDialog.ErrorDialogListener() {
                @Override
                public void onClose(DialogFragment dialog, int which) {
                }
            });
            d.show(getSupportFragmentManager(), "ErrorDialog");
        }
    }

    /**
     * Produces lowercase hex with two characters per byte. The & 0xff turns a negative byte into
     * 0..255, and values below 0x10 get a leading 0, so -1 becomes ff and 10 becomes 0a. The
     * buffer's initial capacity is twice the array length, and an empty array gives an empty
     * string.
     */
    private static String asHex(byte[] buf) {
        StringBuffer strbuf = new StringBuffer(buf.length * 2);
        int i;

        for (i = 0; i < buf.length; i++) {
            if (((int) buf[i] & 0xff) < 0x10) {
                strbuf.append("0");
            }

            strbuf.append(Integer.toHexString((int) buf[i] & 0xff));
        }

        return strbuf.toString();
    }
}
