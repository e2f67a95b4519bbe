/*
 * Reconciles the device's goal settings (target weight, goal period, daily calories, steps and
 * zone duration) with the goal stored in preferences and on the server. writeback starts an
 * asynchronous BLE read, and updateTarget then picks one of two paths. It either overwrites the
 * model with preference values and writes it to the device, or posts the device's goal to the
 * server and copies the server's reply into preferences. Calories are held on the device at ten
 * times the preference value, so writeGoalModel multiplies by 10 and updateServerGoal divides by
 * 10. Results are reported through three empty protected hooks that subclasses such as Target
 * override.
 */
package com.epson.pulsenseview.ble.helper;

import androidx.fragment.app.FragmentActivity;

import com.epson.pulsenseview.application.WebPFGoal;
import com.epson.pulsenseview.application.WebPFGoalApp.GetGoal;
import com.epson.pulsenseview.ble.callback.BleWriteProgressCallback;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.controller.BleReader;
import com.epson.pulsenseview.ble.controller.BleWriter;
import com.epson.pulsenseview.ble.model.TargetModel;
import com.epson.pulsenseview.ble.utility.SimpleDate;
import com.epson.pulsenseview.ble.utility.SimpleTime;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.entity.sqlite.WorkGoalRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.GoalHelper;
import com.epson.pulsenseview.helper.StepHelper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 本体とWebの情報が異なっていた場合に上書きするヘルパー
 */
public class BleTargetWritebackHelper implements IWritebackHelper {
    /**
     * Activity used to build WebPFGoal; assigned in writeback.
     */
    FragmentActivity mActivity;
    BleReader reader = new BleReader();
    BleWriter writer = new BleWriter();

    /**
     * True forces preference values onto the device without comparing timestamps.
     */
    private boolean mChangeUser;

    @Override public final void writeback(FragmentActivity activity, boolean changeUser) {
        // Asynchronous; comparison and writes happen in the read callback.
        readTarget();

        mActivity = activity;
        mChangeUser = changeUser;
    }

    private void readTarget() {
        reader.read(new BleReader.TargetCallback() {
            @Override
            public void onReadComplete(LocalError error, DataClassId readAt, TargetModel model) {
                // On a failed read neither the device nor the server is written.
                if (error != LocalError.ERROR_NONE) {
                    onReadError(error);
                    LogUtils.f("Target read fail");
                } else {
                    updateTarget(model);
                    LogUtils.f("Target read success");
                }
            }
        });
    }

    private void updateTarget(TargetModel model) {

        // 比較処理
        boolean isTransferDevice;

        if  (mChangeUser) {
            // 別ユーザーでの書き出しは無条件で上書き
            isTransferDevice = true;
        } else {
            // 本体の目標更新日時とサーバーの更新日時を比較
            String serverDateTimeStr = PreferencesUtils.getString(PreferencesKey.SETTING_TARGET_UPDATE_AT);
            // Compares the device's target update date with the stored server timestamp; true
            // sends preferences to the device.
            isTransferDevice = DateTimeConvertHelper.isServerUpdateAtLatest(model.getTargetUpdateDate(), serverDateTimeStr);
        }

        // This path makes no server call; the merged model is written to the device and the write
        // callback reports the outcome.
        if (isTransferDevice) {
            // Webプリファレンスの内容を本体に書き込む
            writeGoalModel(model);
            writeTarget(model);
        } else {
            // 本体の内容をWebプリファレンスに書き込む
            WebResponseEntity response = updateServerGoal(model);
            // On success the server's reply, not the device model, is parsed into preferences,
            // including the update timestamp used by the next comparison.
            if (response != null && response.isOk()) {
                writePrefGoal(response);
                onWriteAfter(response.getLocalError());
                LogUtils.f("Target write success");
            } else {
                // A null response is reported as WEB_COMMUNICATION_FAIL; otherwise the response's
                // own error is passed on.
                LocalError error = response == null ? LocalError.WEB_COMMUNICATION_FAIL : response.getLocalError();
                onWriteError(error);
                LogUtils.f("Target write fail");
            }
        }
    }

    private void writeTarget(TargetModel model) {
        writer.write(model, new BleWriteProgressCallback() {
            @Override
            public void onProgress(LocalError error, DataClassId writeAt, int percentage, boolean isComplete) {
                // Only the error code picks the hook; percentage and isComplete are ignored.
                if (!error.isSuccess()) {
                    onWriteError(error);
                    LogUtils.f("Target write fail");
                } else {
                    onWriteAfter(error);
                    LogUtils.f("Target write success");
                }
            }
        });
    }

    private void writePrefGoal(WebResponseEntity response) {
        // Only the first record is used; an empty list leaves preferences untouched.
        List<WorkGoalRecordEntity> goalRecordList = GetGoal.parseEntity(response);

        if (goalRecordList.size() > 0) {
            PreferencesUtils.setString(PreferencesKey.GOAL_WEIGHT, goalRecordList.get(0).getWeight());
            PreferencesUtils.setString(PreferencesKey.GOAL_FAT, goalRecordList.get(0).getFat());
            // Target term is 0 when either date is missing; otherwise GoalHelper derives it from
            // the two parsed dates.
            long targetTerm = goalRecordList.get(0).getStartDate() == null
                    || goalRecordList.get(0).getEndDate() == null
                    ? 0
                    : GoalHelper.getTargetTerm(
                    DateTimeConvertHelper.getDateFromOriginalFormat(goalRecordList.get(0).getStartDate()),
                    DateTimeConvertHelper.getDateFromOriginalFormat(goalRecordList.get(0).getEndDate()));
            PreferencesUtils.setLong(PreferencesKey.TARGET_TERM, targetTerm);
            // Distance is recomputed from height and step goal only when both exist; otherwise the
            // stored distance is left unchanged.
            if (PreferencesUtils.getString(PreferencesKey.HEIGHT) != null
                    && goalRecordList.get(0).getStep() != null)
                PreferencesUtils.setString(PreferencesKey.DISTANCE,
                        Double.toString(
                                StepHelper.getDistance(
                                        PreferencesUtils.getString(PreferencesKey.HEIGHT),
                                        goalRecordList.get(0).getStep()
                                ).doubleValue()
                        )
                );
            PreferencesUtils.setString(PreferencesKey.GOAL_PERIOD_START, goalRecordList.get(0).getStartDate());
            PreferencesUtils.setString(PreferencesKey.GOAL_PERIOD_END, goalRecordList.get(0).getEndDate());

            // For each optional goal, a null field removes its key rather than leaving an old
            // value behind.
            if (goalRecordList.get(0).getStep() != null)
                PreferencesUtils.setLong(PreferencesKey.DAILY_STEP,
                        goalRecordList.get(0).getStep());
            else
                PreferencesUtils.remove(PreferencesKey.DAILY_STEP);
            if (goalRecordList.get(0).getZoneDuration() != null)
                PreferencesUtils.setLong(PreferencesKey.ZONE_DURATION,
                        goalRecordList.get(0).getZoneDuration());
            else
                PreferencesUtils.remove(PreferencesKey.ZONE_DURATION);
            if (goalRecordList.get(0).getCalorieOut() != null)
                PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_OUT,
                        goalRecordList.get(0).getCalorieOut());
            else
                PreferencesUtils.remove(PreferencesKey.DAILY_CARORIE_OUT);

            if (goalRecordList.get(0).getCalorieIn() != null)
                PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_IN,
                        goalRecordList.get(0).getCalorieIn());
            else
                PreferencesUtils.remove(PreferencesKey.DAILY_CARORIE_IN);

            // The stored server update time is what updateTarget compares against on the next
            // writeback.
            if (goalRecordList.get(0).getUpdatedAtTime() != null)
                PreferencesUtils.setString(PreferencesKey.SETTING_TARGET_UPDATE_AT,
                        goalRecordList.get(0).getUpdatedAtTime());
            else
                PreferencesUtils.remove(PreferencesKey.SETTING_TARGET_UPDATE_AT);
        }
    }

    private WebResponseEntity updateServerGoal( TargetModel model ) {
        // Dates go to the server in their SimpleDate string form. Fat, waist, hip (the BMI field)
        // and intake calories are sent as null; shoulder has no field in the request.
        String startDate  = model.getTargetStartDate().toString();
        String endDate    =  model.getTargetEndDate().toString();
        String weight     = String.valueOf(model.getTargetWeight());
        String fat        = null;
        String waist      = null;
        String hip        = null;
        String shoulder   = null;
        // Reverses the ×10 applied in writeGoalModel using integer division, e.g. 20005 becomes
        // 2000.
        Long calorie      = model.getCalorie() / 10L;
        Long step         = (long) model.getStep();
        // Zone duration is sent as a number of seconds taken from the device's SimpleTime.
        Long duration     = model.getDuration().getSecondTime();
        Long inCalorie    = null;

        WebPFGoal webPFGoal = new WebPFGoal(mActivity);
        // updateTarget treats a null return as WEB_COMMUNICATION_FAIL.
        return webPFGoal.updateData(false,
                null, startDate, endDate, weight, fat, waist, hip, inCalorie, calorie, step, duration, null);
    }

    private void writeGoalModel(TargetModel model) {
        String str;
        // Weight and period dates are applied only when present in preferences, otherwise the
        // device's read values stay. Weight is parsed with Float.parseFloat, dates with the
        // SimpleDate string constructor.
        str= PreferencesUtils.getString(PreferencesKey.GOAL_WEIGHT);
        if (str != null){
            model.setTargetWeight(Float.parseFloat(str));
        }

        str =PreferencesUtils.getString(PreferencesKey.GOAL_PERIOD_START);
        if (str != null){
            model.setTargetStartDate(new SimpleDate(str));
        }

        str =PreferencesUtils.getString(PreferencesKey.GOAL_PERIOD_END);
        if (str != null){
            model.setTargetEndDate(new SimpleDate(str));
        }

        int calorie = PreferencesUtils.getInt(PreferencesKey.DAILY_CARORIE_OUT);
        // Device calories are ten times the preference value, e.g. 2000 kcal becomes 20000;
        // results outside 0..999999 are logged and the device value is kept.
        calorie = calorie * 10;
        if (calorie >= 0 && calorie <= 999999 ) {
            model.setCalorie(calorie);
        } else {
            LogUtils.e("invalid value: calorie["+ "kcal" +"] = " + PreferencesUtils.getInt(PreferencesKey.DAILY_CARORIE_OUT));
        }

        int step = PreferencesUtils.getInt(PreferencesKey.DAILY_STEP);
        // Steps are stored unscaled, under the same 0..999999 check.
        if ((step) >= 0 && step <= 999999 ) {
            model.setStep(step);
        } else {
            LogUtils.e( "invalid value: step = " + step);
        }

        int duration = PreferencesUtils.getInt(PreferencesKey.ZONE_DURATION);
        // Seconds to milliseconds, e.g. 1800 becomes 1,800,000.
        int durationMillis = duration * 1000;
        // Subtracting the default zone's raw offset makes the Date read as a clock time equal to
        // the duration in that zone without daylight saving, e.g. 1800 s as 00:30:00.
        Date dateTime = new Date(durationMillis - TimeZone.getDefault().getRawOffset());
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
        LogUtils.d(LogUtils.m() + ":" + duration + ":" + dateFormat.format(dateTime) + " GMT");
        // The same Date is rebuilt for SimpleTime; unlike calorie and step, the duration is always
        // replaced with no range check.
        model.setDuration(new SimpleTime(new Date(durationMillis - TimeZone.getDefault().getRawOffset())));
    }

    /**
     * Hooks called with the final result of a writeback; empty here and overridden by subclasses.
     */
    protected void onReadError(LocalError error) {
        // 本体からの読み込み失敗時
    }
    protected void onWriteError(LocalError error) {
        // 書き込み失敗時
    }
    protected void onWriteAfter(LocalError error) {
        // 書き込み成功時
    }
}
