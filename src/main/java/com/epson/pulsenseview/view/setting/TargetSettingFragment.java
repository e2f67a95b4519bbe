/*
 * Edits the body and daily-target settings (goal weight, goal body fat, period, steps, fat-burning
 * minutes, calories out and in) that live under PreferencesUtils keys, which it reads, normalises
 * and writes back. When the view is created it snapshots the stored values and, unless a save
 * already ran, asks the hosting activity (which must implement ISettingController, since
 * getActivity() is cast to it) to load the TARGET settings; results come back through
 * onCompleteSettingPref, which redraws via updateView. Each row opens a dialog guarded by
 * OnClickStopper, and goal-weight or period changes go through calcAdvise, which either requests a
 * CALCULATE_GOAL result or clears the advice values. On back, checkDarty compares preferences with
 * the snapshot, check() validates the goal, and retry() starts the save, with a Bluetooth
 * permission step on Android 12 and later. The isOpen and isClose flags tell onCompleteSettingPref
 * whether a result belongs to the initial load or the final save.
 */
package com.epson.pulsenseview.view.setting;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.CommonDialogType;
import com.epson.pulsenseview.constant.HelpUrl;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.controller.ErrorDetailWebActivity;
import com.epson.pulsenseview.controller.IHardKeyListener;
import com.epson.pulsenseview.controller.ISettingController;
import com.epson.pulsenseview.entity.setting.GoalCarorieCalcEntity;
import com.epson.pulsenseview.entity.sqlite.WorkGoalRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.helper.MotionEventSplittingHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.helper.UnitConvertHelper;
import com.epson.pulsenseview.model.sqlite.CacheGoalRecordModel;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.dialog.CommonDialog;
import com.epson.pulsenseview.view.dialog.FatDialog;
import com.epson.pulsenseview.view.dialog.InputCarolieSelectorDialog;
import com.epson.pulsenseview.view.dialog.StepDialog;
import com.epson.pulsenseview.view.dialog.TermDialog;
import com.epson.pulsenseview.view.dialog.WeightDialog;
import com.epson.pulsenseview.view.dialog.ZoneDialog;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.database.SQLiteConstraintException;
import net.sqlcipher.database.SQLiteException;

/**
 * The class answers settings results as ISettingController, the hardware back key as
 * IHardKeyListener, HTTP completion as IView, and the fat-burning slider as its seek-bar listener;
 * the hosting activity must implement ISettingController too, because retry, calcAdvise and
 * onRequestPermissionsResult cast getActivity() to it.
 */
public class TargetSettingFragment extends BaseFragment
        implements IView, ISettingController, IHardKeyListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Request code for the Bluetooth scan/connect request; onRequestPermissionsResult acts only on
     * this code and hands any other to the base class.
     */
    private static final int REQUEST_CODE_PERMISSION = 1;

    /**
     * Bound to the inflated root in onCreateView; updateView returns without doing anything while
     * it is still null.
     */
    private AQuery aq;

    /**
     * Becomes true once a save has started or the screen has been closed. It is saved with the
     * instance state so a recreated fragment skips the initial load, and onCompleteSettingPref
     * uses it to choose the close-and-update-cache branch.
     */
    private boolean isClose = false;
    /**
     * True while the initial TARGET load is outstanding; retry reads it to choose load versus
     * save, and onCompleteSettingPref clears it after retaking the snapshot.
     */
    private boolean isOpen = false;
    private boolean isChanged = false;

    private ViewGroup container;
    private LayoutInflater inflater;
    private Bundle savedInstanceState;

    /**
     * Body values stay as the strings held in preferences; updateView replaces missing ones with
     * "0" for height and weights and "-1" for body fat, the marker the fat rows show as blank.
     */
    private String height;
    private String current_weight;
    private String current_fat;
    private String goal_weight;
    private String goal_fat;
    /**
     * Snapshot taken in onCreateView and retaken when the initial load completes; checkDarty
     * compares current preferences with these to decide whether a save is needed.
     */
    private String goalWeightOriginal;
    private String goalFatOriginal;
    /**
     * Type of the last TARGET or CALCULATE_GOAL completion; when it is TARGET, updateView takes
     * the slider position from the stored duration.
     */
    private SettingPrefType lastSettingPrefType = null;
    /**
     * Period code: 3, 2 and 1 are shown as 3, 6 and 12 months and check() turns them into that
     * many months of loss; any other code leaves the label untouched and gives a zero-month term.
     */
    private long target_term;
    private long daily_step;
    /**
     * Fat-burning time in seconds, while the slider works in minutes (progress × 60); -1 marks a
     * missing or negative value and makes updateView disable the slider. Capped at 7200 seconds
     * for display.
     */
    private long zone_duration;
    /**
     * Slider upper bound in seconds, floored to whole minutes before it reaches
     * goalCarorieCalcEntity; below 60 seconds the slider is treated as invalid.
     */
    private long zone_duration_max;
    /**
     * Calorie targets and their bounds follow the same rule as the duration: capped at 4000, and
     * -1 when missing or negative.
     */
    private long daily_carorie_out;
    private long daily_carorie_out_min;
    private long daily_carorie_out_max;
    private long daily_carorie_in;
    private long daily_carorie_in_min;
    private long daily_carorie_in_max;
    private long targetTermOriginal;
    /**
     * Term at the moment the period dialog opened, so onTermDialogClosed can tell whether the user
     * changed it.
     */
    private long targetTermPrev;
    private long dailyStepOriginal;
    private long zoneDurationOriginal;
    private long dailyCarorieOutOriginal;
    private long dailyCarorieInOriginal;

    /**
     * Receives the slider bounds in updateView (zone maximum, calorie out and in ranges) and maps
     * a duration in seconds to calories out and in for onProgressChanged and updateSliderGroup.
     */
    private GoalCarorieCalcEntity goalCarorieCalcEntity = new GoalCarorieCalcEntity();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only isClose is restored; it keeps onCreateView from starting another load after
        // recreation when a save was already under way or the screen was closing.
        if (savedInstanceState != null) {
            isClose = savedInstanceState.getBoolean("isClose");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isClose", isClose);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Preferences are written only when the finger lifts, not on every progress step, so
        // checkDarty sees the slider's final values and not intermediate ones.
        saveAdviceItems();
    }

    /**
     * Persists the three slider-driven values: the duration in seconds and the calories as last
     * computed (and possibly capped at 4000) by updateSliderGroup.
     */
    private void	saveAdviceItems() {
        PreferencesUtils.setLong(PreferencesKey.ZONE_DURATION, zone_duration);
        PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_OUT, daily_carorie_out);
        PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_IN, daily_carorie_in);
    }

    @Override
    public void onProgressChanged(
            SeekBar seekBar, int progress,
            boolean fromUser) {
        LogUtils.d("seek progress = " + progress + " -------------- fromUser = " + fromUser);

        // setProgress calls made by updateView and updateSliderGroup arrive with fromUser false
        // and are ignored, so redrawing never recomputes calories.
        if (fromUser == true) {
            // Progress is in minutes; e.g. progress 25 becomes 1500 seconds.
            zone_duration = progress * 60;

            LogUtils.d("seek zone_duration = " + zone_duration);

            // Calories come from goalCarorieCalcEntity using the ranges it was given in
            // updateView, so updateView must have run before the slider is moved.
            daily_carorie_out = goalCarorieCalcEntity.getDailyCarorieOut(zone_duration);
            LogUtils.d("seek daily_carorie_out = " + daily_carorie_out);
            daily_carorie_in = goalCarorieCalcEntity.getDailyCarorieIn(zone_duration);
            LogUtils.d("seek daily_carorie_in = " + daily_carorie_in);
            LogUtils.d("seek ----------------------------");

            // Only the slider-driven rows are redrawn here; nothing is saved until
            // onStopTrackingTouch.
            updateSliderGroup();
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        this.inflater = inflater;
        this.container = container;
        this.savedInstanceState = savedInstanceState;

        View view = inflater.inflate(
                R.layout.fragment_setting_target,
                container,
                false);

        // The AQuery must exist before updateView runs, since updateView returns early without it.
        this.aq = new AQuery(
                this.getActivity(),
                view);

        // AQuery binds each row to a public method of this fragment by its name string, so
        // renaming one of the onk… methods breaks that row's click without any compile error.
        aq.id(R.id.back_button).clicked(this, "onBackButtonClicked");

        aq.id(R.id.tableRowGoalWeit).clicked(this, "onkButtonGoalWeitClicked");
        aq.id(R.id.tableRowGoalFat).clicked(this, "onkButtonGoalFatClicked");
        aq.id(R.id.tableRowGoalPeriod).clicked(this, "onkButtonGoalPeriodClicked");
        aq.id(R.id.tableRowTargetStep).clicked(this, "onkButtonTargetStepClicked");
        aq.id(R.id.tableRowTargetFatBurning).clicked(this, "onkButtonTargetFatBurningClicked");
        aq.id(R.id.tableRowTargetConsume).clicked(this, "onkButtonTargetConsumeClicked");
        aq.id(R.id.tableRowTargetTake).clicked(this, "onkButtonTargetTakeClicked");

        SeekBar seekBar = view.findViewById(R.id.seekBarFatBurningSlider);
        seekBar.setOnSeekBarChangeListener(this);


        // Snapshot of the stored settings at open, used by checkDarty; onCompleteSettingPref
        // replaces it once the initial load returns.
        goalWeightOriginal = PreferencesUtils.getString(PreferencesKey.GOAL_WEIGHT);
        goalFatOriginal = PreferencesUtils.getString(PreferencesKey.GOAL_FAT);
        targetTermOriginal = PreferencesUtils.getLong(PreferencesKey.TARGET_TERM);
        dailyStepOriginal = PreferencesUtils.getLong(PreferencesKey.DAILY_STEP);
        zoneDurationOriginal = PreferencesUtils.getLong(PreferencesKey.ZONE_DURATION);
        dailyCarorieOutOriginal = PreferencesUtils.getLong(PreferencesKey.DAILY_CARORIE_OUT);
        dailyCarorieInOriginal = PreferencesUtils.getLong(PreferencesKey.DAILY_CARORIE_IN);

        LogUtils.d("onCreateView:goalWeightOriginal = " + this.goalWeightOriginal);

        // Draws whatever is already stored, before any load result arrives.
        this.updateView();

        // A fragment recreated with isClose set does not load again; otherwise the initial TARGET
        // load is requested and finished in onCompleteSettingPref.
        if (!isClose) {
            this.isOpen = true;
            this.retry();
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        MotionEventSplittingHelper.disable(getView());
    }

    @Override
    public void onResume() {
        SettingBaseMaskFragment.resumeMask(this);
        super.onResume();
    }

    @Override
    public void onCloseSettingPref(SettingPrefType type) {

    }


    @Override
    public void onOpenSettingPref(SettingPrefType type) {

    }

    /**
     * Rereads every setting from preferences, normalises the slider-related values (writing -1
     * back for missing or negative ones), hands the bounds to goalCarorieCalcEntity and redraws
     * every row and the slider. It runs after dialogs, loads and saves, so it has to cope with
     * missing preferences, and does nothing when the view or activity is gone.
     */
    public void updateView() {
            if (this.aq == null ||
                    this.getActivity() == null) {
                return;
            }

            this.height = PreferencesUtils.getString(PreferencesKey.HEIGHT);
            this.current_weight = PreferencesUtils.getString(PreferencesKey.CURRENT_WEIGHT);
            this.current_fat = PreferencesUtils.getString(PreferencesKey.CURRENT_FAT);
            this.goal_weight = PreferencesUtils.getString(PreferencesKey.GOAL_WEIGHT);
            this.goal_fat = PreferencesUtils.getString(PreferencesKey.GOAL_FAT);
            this.target_term = PreferencesUtils.getLong(PreferencesKey.TARGET_TERM);
            this.daily_step = PreferencesUtils.getLong(PreferencesKey.DAILY_STEP);
            this.zone_duration = PreferencesUtils.getLong(PreferencesKey.ZONE_DURATION);
            this.zone_duration_max = PreferencesUtils.getLong(PreferencesKey.ZONE_DURATION_MAX);
            this.daily_carorie_out = PreferencesUtils.getLong(PreferencesKey.DAILY_CARORIE_OUT);
            this.daily_carorie_out_min = PreferencesUtils.getLong(PreferencesKey.DAILY_CARORIE_OUT_MIN);
            this.daily_carorie_out_max = PreferencesUtils.getLong(PreferencesKey.DAILY_CARORIE_OUT_MAX);
            this.daily_carorie_in = PreferencesUtils.getLong(PreferencesKey.DAILY_CARORIE_IN);
            this.daily_carorie_in_min = PreferencesUtils.getLong(PreferencesKey.DAILY_CARORIE_IN_MIN);
            this.daily_carorie_in_max = PreferencesUtils.getLong(PreferencesKey.DAILY_CARORIE_IN_MAX);

        LogUtils.d("---- updateView PreferencesUtils.getLong lastSettingPrefType = "+lastSettingPrefType+" -----");
        LogUtils.d("height = "+ this.height);
        LogUtils.d("current_weight = "+ this.current_weight);
        LogUtils.d("current_fat = "+ this.current_fat);
        LogUtils.d("goal_weight = "+ this.goal_weight);
        LogUtils.d("goal_fat = "+ this.goal_fat);
        LogUtils.d("target_term = "+ this.target_term);
        LogUtils.d("daily_step = "+ this.daily_step);
        LogUtils.d("zone_duration = "+ this.zone_duration);
        LogUtils.d("zone_duration_max = "+ this.zone_duration_max);
        LogUtils.d("daily_carorie_out = "+ this.daily_carorie_out);
        LogUtils.d("daily_carorie_out_min = "+ this.daily_carorie_out_min);
        LogUtils.d("daily_carorie_out_max = "+ this.daily_carorie_out_max);
        LogUtils.d("daily_carorie_in = "+ this.daily_carorie_in);
        LogUtils.d("daily_carorie_in_min = "+ this.daily_carorie_in_min);
        LogUtils.d("daily_carorie_in_max = "+ this.daily_carorie_in_max);


        // The calorie unit label depends only on the unit system: cal for imperial units, kcal for
        // anything else.
        String calorieTikName;
        EnvironmentPreferenceHelper.UnitSystemType unit = EnvironmentPreferenceHelper.getUnitSystem();

        if ( unit == EnvironmentPreferenceHelper.UnitSystemType.IMPERIAL_UNITS) {
            calorieTikName = this.getActivity().getString(R.string.common_unit_cal);
        } else {
            calorieTikName = this.getActivity().getString(R.string.common_unit_kcal);
        }

        // Defaults keep the parseFloat and BigDecimal calls later on from seeing null; "-1" for
        // body fat means not set and shows blank.
        if (this.height == null) {
            this.height = "0";
        }
        if (this.current_weight == null) {
            this.current_weight = "0";
        }
        if (this.current_fat == null) {
            this.current_fat = "-1";
        }
        if (this.goal_weight == null) {
            this.goal_weight = "0";
        }
        if (this.goal_fat == null) {
            this.goal_fat = "-1";
        }

        // スライダーデータ整正
        // 未保存または負の値の場合は-1とする
        if (PreferencesUtils.getString(PreferencesKey.ZONE_DURATION) != null) {
            // A null string read of the key is taken to mean the value was never saved. For a
            // saved value the cap is applied in memory only, e.g. 9000 becomes 7200 here but stays
            // 9000 in storage, while a negative value becomes -1 and is written back.
            if (zone_duration > 7200) {
                zone_duration = 7200;
            }
            if (zone_duration < 0) {
                zone_duration = -1;
                PreferencesUtils.setLong(PreferencesKey.ZONE_DURATION, zone_duration);
            }
        } else {
            LogUtils.d("zone_duration = null");
            // A never-saved value is stored as -1, so the next read of this key takes the
            // saved-and-negative path instead.
            zone_duration = -1;
            PreferencesUtils.setLong(PreferencesKey.ZONE_DURATION, zone_duration);
        }
        if (PreferencesUtils.getString(PreferencesKey.ZONE_DURATION_MAX) != null) {
            if (zone_duration_max > 7200) {
                zone_duration_max = 7200;
            }
            if (zone_duration_max < 0) {
                zone_duration_max = -1;
                PreferencesUtils.setLong(PreferencesKey.ZONE_DURATION_MAX, zone_duration_max);
            }
        } else {
            LogUtils.d("zone_duration_max = null");
            zone_duration_max = -1;
            PreferencesUtils.setLong(PreferencesKey.ZONE_DURATION_MAX, zone_duration_max);
        }
        // 消費カロリー
        if (PreferencesUtils.getString(PreferencesKey.DAILY_CARORIE_OUT) != null) {
            // Each calorie value and bound follows the same cap-or-mark rule with 4000 as the cap.
            if (daily_carorie_out > 4000) {
                daily_carorie_out = 4000;
            }
            if (daily_carorie_out < 0) {
                daily_carorie_out = -1;
                PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_OUT, daily_carorie_out);
            }
        } else {
            LogUtils.d("daily_carorie_out = null");
            daily_carorie_out = -1;
            PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_OUT, daily_carorie_out);
        }
        if (PreferencesUtils.getString(PreferencesKey.DAILY_CARORIE_OUT_MIN) != null) {
            if (daily_carorie_out_min > 4000) {
                daily_carorie_out_min = 4000;
            }
            if (daily_carorie_out_min < 0) {
                daily_carorie_out_min = -1;
                PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_OUT_MIN, daily_carorie_out_min);
            }
        } else {
            LogUtils.d("daily_carorie_out_min = null");
            daily_carorie_out_min = -1;
            PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_OUT_MIN, daily_carorie_out_min);
        }
        if (PreferencesUtils.getString(PreferencesKey.DAILY_CARORIE_OUT_MAX) != null) {
            if (daily_carorie_out_max > 4000) {
                daily_carorie_out_max = 4000;
            }
            if (daily_carorie_out_max < 0) {
                daily_carorie_out_max = -1;
                PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_OUT_MAX, daily_carorie_out_max);
            }
        } else {
            LogUtils.d("daily_carorie_out_max = null");
            daily_carorie_out_max = -1;
            PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_OUT_MAX, daily_carorie_out_max);
        }
        // 摂取カロリー
        if (PreferencesUtils.getString(PreferencesKey.DAILY_CARORIE_IN) != null) {
            if (daily_carorie_in > 4000) {
                daily_carorie_in = 4000;
            }
            if (daily_carorie_in < 0) {
                daily_carorie_in = -1;
                PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_IN, daily_carorie_in);
            }
        } else {
            LogUtils.d("daily_carorie_in = null");
            daily_carorie_in = -1;
            PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_IN, daily_carorie_in);
        }
        if (PreferencesUtils.getString(PreferencesKey.DAILY_CARORIE_IN_MIN) != null) {
            if (daily_carorie_in_min > 4000) {
                daily_carorie_in_min = 4000;
            }
            if (daily_carorie_in_min < 0) {
                daily_carorie_in_min = -1;
                PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_IN_MIN, daily_carorie_in_min);
            }
        } else {
            LogUtils.d("daily_carorie_in_min = null");
            daily_carorie_in_min = -1;
            PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_IN_MIN, daily_carorie_in_min);
        }
        if (PreferencesUtils.getString(PreferencesKey.DAILY_CARORIE_IN_MAX) != null) {
            if (daily_carorie_in_max > 4000) {
                daily_carorie_in_max = 4000;
            }
            if (daily_carorie_in_max < 0) {
                daily_carorie_in_max = -1;
                PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_IN_MAX, daily_carorie_in_max);
            }
        } else {
            LogUtils.d("daily_carorie_in_max = null");
            daily_carorie_in_max = -1;
            PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_IN_MAX, daily_carorie_in_max);
        }
        // 目標脂肪燃焼時間最大値（分単位に切り捨て）
        goalCarorieCalcEntity.setZoneDurationMax((zone_duration_max / 60) * 60);
        // 消費カロリーの最小～最大値
        goalCarorieCalcEntity.setDailyCarorieOut(daily_carorie_out_min, daily_carorie_out_max);
        // 摂取カロリーの最小～最大値
        goalCarorieCalcEntity.setDailyCarorieIn(daily_carorie_in_min, daily_carorie_in_max);

        // By now goalCarorieCalcEntity holds the zone maximum floored to whole minutes, e.g. 3659
        // seconds becomes 3600, plus both calorie ranges, which onProgressChanged relies on.
        LogUtils.d("---- updateView 値補正・スライダー設定後-----");
        LogUtils.d("height = "+ this.height);
        LogUtils.d("current_weight = "+ this.current_weight);
        LogUtils.d("current_fat = "+ this.current_fat);
        LogUtils.d("goal_weight = "+ this.goal_weight);
        LogUtils.d("goal_fat = "+ this.goal_fat);
        LogUtils.d("target_term = "+ this.target_term);
        LogUtils.d("daily_step = "+ this.daily_step);
        LogUtils.d("zone_duration = "+ this.zone_duration);
        LogUtils.d("zone_duration_max = "+ this.zone_duration_max);
        LogUtils.d("daily_carorie_out = "+ this.daily_carorie_out);
        LogUtils.d("daily_carorie_out_min = "+ this.daily_carorie_out_min);
        LogUtils.d("daily_carorie_out_max = "+ this.daily_carorie_out_max);
        LogUtils.d("daily_carorie_in = "+ this.daily_carorie_in);
        LogUtils.d("daily_carorie_in_min = "+ this.daily_carorie_in_min);
        LogUtils.d("daily_carorie_in_max = "+ this.daily_carorie_in_max);

        // Height must parse as a float. The walking distance d is steps × height × 0.45, e.g. 8000
        // steps at height 170 gives 612000, which the unit helpers below turn into the distance
        // text.
        float h = Float.parseFloat(this.height);
        float d = (float)(this.daily_step * h * 0.45);

        LogUtils.d("h = " + h);
        LogUtils.d("d = " + d);

        EnvironmentPreferenceHelper.UnitSystemType unitSystem = EnvironmentPreferenceHelper.getUnitSystem();

        // 現在体重
        if (!"0".equals(this.current_weight)) {
            // A current weight of "0" (missing) leaves the row blank; otherwise it is shown in kg
            // or converted to lb, clamped by limitWeight and formatted with width 5 and one
            // decimal, e.g. 65 shows as " 65.0".
            if (unitSystem.equals(EnvironmentPreferenceHelper.UnitSystemType.METRIC_SYSTEM)) {
                float value = Float.parseFloat(this.current_weight);
                value = this.limitWeight(value);
                String text = String.format(Locale.US ,"%5.1f", value);

                aq.id(R.id.textViewCurrentWeight).text(text + this.getActivity().getString(R.string.common_unit_kg));
            } else {
                float value = UnitConvertHelper.kg2lb(Float.parseFloat(this.current_weight));
                value = this.limitWeight(value);
                String text = String.format(Locale.US ,"%5.1f", value);

                aq.id(R.id.textViewCurrentWeight).text(text + this.getActivity().getString(R.string.common_unit_lb));
            }
        } else {
            aq.id(R.id.textViewCurrentWeight).text("");
        }

        // 現在体脂肪
        if (this.current_fat.equals("-1")) {
            // Fat "-1" means not set and shows blank; other values use one decimal followed by the
            // percent unit string, e.g. 22.5 shows as 22.5.
            aq.id(R.id.textViewCurrentFat).text("");
        } else {
            float value = Float.parseFloat(this.current_fat);
            String text = String.format(Locale.US ,"%2.1f", value);

            aq.id(R.id.textViewCurrentFat).text(text + this.getActivity().getString(R.string.common_unit_percent));
        }

        // 目標体重
        if (unitSystem.equals(EnvironmentPreferenceHelper.UnitSystemType.METRIC_SYSTEM)) {
            // Goal weight has no blank case: a missing goal defaults to "0" and limitWeight lifts
            // it to 30, so the metric row shows 30.0 kg.
            float value = Float.parseFloat(this.goal_weight);
            value = this.limitWeight(value);
            String text = String.format(Locale.US ,"%5.1f", value);
            LogUtils.d("weight check : updateView kg = " + value);
            LogUtils.d("weight check : updateView gkg = " + text);

            aq.id(R.id.textViewGoalWeight).text(text + this.getActivity().getString(R.string.common_unit_kg));
        } else {
            float value = UnitConvertHelper.kg2lb(Float.parseFloat(this.goal_weight));
            value = this.limitWeight(value);
            String text = String.format(Locale.US ,"%5.1f", value);

            aq.id(R.id.textViewGoalWeight).text(text + this.getActivity().getString(R.string.common_unit_lb));
        }

        // 目標体脂肪
        if (this.goal_fat.equals("-1")) {
            aq.id(R.id.textViewGoalFat).text("");
        } else {
            float value = Float.parseFloat(this.goal_fat);
            String text = String.format(Locale.US ,"%2.1f", value);

            aq.id(R.id.textViewGoalFat).text(text + this.getActivity().getString(R.string.common_unit_percent));
        }

        // ダイエット期間
        if (this.target_term == 3) {
            // Codes 3, 2 and 1 pick the 3, 6 and 12 month labels; any other code leaves whatever
            // text the row had.
            aq.id(R.id.textViewTargetTerm).text(this.getActivity().getString(R.string.setting_target_period_3months));
        }
        if (this.target_term == 2) {
            aq.id(R.id.textViewTargetTerm).text(this.getActivity().getString(R.string.setting_target_period_6months));
        }
        if (this.target_term == 1) {
            aq.id(R.id.textViewTargetTerm).text(this.getActivity().getString(R.string.setting_target_period_12months));
        }

        // １日の歩数
        if (PreferencesUtils.getString(PreferencesKey.DAILY_STEP) != null && daily_step >= 0) {
            // Steps are shown only when the key was saved and is not negative; otherwise the row
            // keeps its earlier text.
            aq.id(R.id.textViewTargetStep).text(this.daily_step + this.getActivity().getString(R.string.common_unit_steps));
        }

        // １日の歩行距離
        if (unitSystem.equals(EnvironmentPreferenceHelper.UnitSystemType.METRIC_SYSTEM)) {
            // d goes through cm2km or cm2mile and is shown with one decimal in the matching unit.
            float value = UnitConvertHelper.cm2km(d);
            String text = String.format(Locale.US ,"%5.1f", value);

            aq.id(R.id.textViewTargetDistance).text(text + this.getActivity().getString(R.string.common_unit_km));
        } else {
            float value = UnitConvertHelper.cm2mile(d);
            String text = String.format(Locale.US ,"%5.1f", value);

            aq.id(R.id.textViewTargetDistance).text(text + this.getActivity().getString(R.string.common_unit_mile));
        }

        // １日の脂肪燃焼時間
        // 最大時間より大きい場合は最大時間とする
        if (zone_duration > 7200) {
            // The cap is applied again because zone_duration is a field other methods change; a
            // negative value blanks the row. Minutes come from integer division, e.g. 1530 seconds
            // shows as 25.
            zone_duration = 7200;
        }
        if (zone_duration >= 0) {
            aq.id(R.id.textViewTargetFatBurning).text((zone_duration / 60) + this.getActivity().getString(R.string.common_unit_min));
        } else {
            aq.id(R.id.textViewTargetFatBurning).text("");
        }

        // １日の消費カロリー
        // 最大カロリーより大きい場合は最大カロリーとする
        if (daily_carorie_out > 4000) {
            // Calorie rows follow the same cap-and-blank rule with a 4000 cap.
            daily_carorie_out = 4000;
        }
        if (daily_carorie_out >= 0) {
            aq.id(R.id.textViewTargetConsume).text(this.daily_carorie_out + calorieTikName);
        } else {
            aq.id(R.id.textViewTargetConsume).text("");
        }

        // １日の摂取カロリー
        // 最大カロリーより大きい場合は最大カロリーとする
        if (daily_carorie_in > 4000) {
            daily_carorie_in = 4000;
        }
        if (daily_carorie_in >= 0) {
            aq.id(R.id.textViewTargetTake).text(this.daily_carorie_in + calorieTikName);
        } else {
            aq.id(R.id.textViewTargetTake).text("");
        }

        // スライダー設定
        SeekBar slider = (SeekBar) aq.id(R.id.seekBarFatBurningSlider).getView();

        // スライダー系の各項目に異常値が１つでも含まれているか確認
        if (this.isIllegalZoneValues() == true) {
            // One invalid slider input is enough to fix the slider at 0–120 with the thumb at 0,
            // disable it and blank the three advice rows, overwriting the texts drawn just above.
            LogUtils.d("アドバイス異常値判定 = 異常");
            
            // 取得エラーの場合は、スライダーを固定値で設定
            slider.setMax(120);
            slider.setProgress(0);
            slider.setEnabled(false);

            // スライダーアドバイス系数値も表示しない
            aq.id(R.id.textViewTargetFatBurning).text("");
            aq.id(R.id.textViewTargetConsume).text("");
            aq.id(R.id.textViewTargetTake).text("");
        } else {
            LogUtils.d("アドバイス異常値判定 = 正常");
            // スライダーの値を有効にする

            // アドバイスのAPIレスポンス受信時のPreferenceから、スライダー内の値のみは設定し直す。
            if (lastSettingPrefType == SettingPrefType.TARGET) {
                // After a TARGET result the thumb position comes straight from the stored duration
                // in preferences.
                zone_duration = PreferencesUtils.getLong(PreferencesKey.ZONE_DURATION);
            }

            // スライダーの最大値を zone_duration_max : 脂肪燃焼時間最大値（秒単位）からminute単位変換
            slider.setMax((int)goalCarorieCalcEntity.getZoneDurationMax() / 60);

            // Max and progress are in minutes: a 3600-second maximum with a 1500-second duration
            // gives a 0–60 slider with the thumb at 25. onProgressChanged ignores this
            // programmatic change.
            slider.setProgress((int)zone_duration / 60); // 秒指定のため/60
            slider.setEnabled(true);
        }

        // 現状の体重{current_weight}  目標体重{goal_weight}で処理を分岐し、
        // カロリーに関する表示を調整する
        if (Float.parseFloat(this.current_weight) < Float.parseFloat(this.goal_weight)) {
            // 目標体重が現在体重より重くなっている場合は
            // 脂肪燃焼時間及び消費カロリーの行を無効とし、
            // 摂取カロリーを2000とする
            aq.id(R.id.tableRowTargetFatBurning).enabled(false);
            // The fat-burning and calories-out rows are disabled when current weight is below
            // goal; a missing current weight ("0") against any positive goal lands here too. The
            // 2000 for calories in is set in memory only and not written to preferences.
            aq.id(R.id.tableRowTargetConsume).enabled(false);
            daily_carorie_in = 2000;
        } else {
            aq.id(R.id.tableRowTargetFatBurning).enabled(true);
            aq.id(R.id.tableRowTargetConsume).enabled(true);
        }
    }


    /**
     * スライダー関連の数値に、異常値がないか判定する
     */
    private boolean isIllegalZoneValues() {
        // 負の値は取得エラーとみなす
        // zone_duration_maxは60秒未満を異常とする
        boolean isLandCaseFault = (zone_duration < 0) || (zone_duration_max < 60);
        // Calories are invalid when the value or either bound is negative, which the normalisation
        // in updateView reduces to -1.
        boolean isCaroCaseFault = (daily_carorie_out < 0) || (daily_carorie_out_min < 0) || (daily_carorie_out_max < 0);
        boolean isCariCaseFault = (daily_carorie_in < 0) || (daily_carorie_in_min < 0) || (daily_carorie_in_max < 0);

        // Any single fault is enough, e.g. zone_duration 1500 with zone_duration_max 59 reports
        // invalid because the slider would have no whole minute of range.
        return (isLandCaseFault || isCaroCaseFault || isCariCaseFault);
    }

    /**
     * アドバイス系スライダーデータの表示値再設定
     */
    private void updateSliderGroup() {

        // Runs on each user move of the slider; it redraws the three advice rows from
        // zone_duration and may disable the slider in the middle of a drag if a result comes out
        // negative.
        LogUtils.d("TTT zone_duration = " + zone_duration);
        LogUtils.d("TTT daily_carorie_out = " + daily_carorie_out);
        LogUtils.d("TTT daily_carorie_in = " + daily_carorie_in);

        String calorieTikName;
        EnvironmentPreferenceHelper.UnitSystemType unit = EnvironmentPreferenceHelper.getUnitSystem();

        if ( unit == EnvironmentPreferenceHelper.UnitSystemType.IMPERIAL_UNITS) {
            calorieTikName = this.getActivity().getString(R.string.common_unit_cal);
        } else {
            calorieTikName = this.getActivity().getString(R.string.common_unit_kcal);
        }

        // 変更された秒数の時間を、スライダー表示値として再表示
        // 最大時間より大きい場合は最大時間とする
        if (zone_duration > 7200) {
            // Durations above 7200 seconds are capped and shown in whole minutes, e.g. 1500
            // seconds as 25.
            zone_duration = 7200;
        }
        if (zone_duration >= 0) {
            aq.id(R.id.textViewTargetFatBurning)
                    .text((zone_duration / 60) + this.getActivity().getString(R.string.common_unit_min));
        } else {
            aq.id(R.id.textViewTargetFatBurning).text("");
        }

        // １日の消費カロリー
        // 最大カロリーより大きい場合は最大カロリーとする
        daily_carorie_out = goalCarorieCalcEntity.getDailyCarorieOut(zone_duration);
        // Calories out are recomputed from the capped duration so the text matches the duration
        // row, then capped at 4000 like in updateView.
        if (daily_carorie_out > 4000) {
            daily_carorie_out = 4000;
        }
        if (daily_carorie_out >= 0) {
            aq.id(R.id.textViewTargetConsume).text(this.daily_carorie_out + calorieTikName);
        } else {
            aq.id(R.id.textViewTargetConsume).text("");
        }

        // １日の摂取カロリー
        // 最大カロリーより大きい場合は最大カロリーとする
        daily_carorie_in = goalCarorieCalcEntity.getDailyCarorieIn(zone_duration);
        if (daily_carorie_in > 4000) {
            daily_carorie_in = 4000;
        }
        if (daily_carorie_in >= 0) {
            aq.id(R.id.textViewTargetTake).text(this.daily_carorie_in + calorieTikName);
        } else {
            aq.id(R.id.textViewTargetTake).text("");
        }

        // 脂肪燃焼時間・消費カロリー・摂取カロリーのどれか１つが負の場合は
        // スライダーを無効にする
        SeekBar slider = (SeekBar) aq.id(R.id.seekBarFatBurningSlider).getView();

        // Any negative result puts the slider back into the disabled 0–120 state with the thumb at
        // 0, the same fallback updateView uses for invalid inputs.
        if ((zone_duration < 0) || (daily_carorie_out < 0) || (daily_carorie_in < 0)) {
            LogUtils.d("消費カロリー及び摂取カロリーが表示されないようなケースと判定。");
            // スライドメーターは0～120、メーター位置は0の状態にする
            slider.setMax(120);
            slider.setProgress(0);
            slider.setEnabled(false);
            // スライダーアドバイス系数値も表示しない
            aq.id(R.id.textViewTargetFatBurning).text("");
            aq.id(R.id.textViewTargetConsume).text("");
            aq.id(R.id.textViewTargetTake).text("");
        } else {
            slider.setEnabled(true);
        }

    }


    /**
     * Clamps a weight already in the display unit: 30–180 in the metric system and 66.3–397.3
     * otherwise, e.g. 200 kg becomes 180 and 20 lb becomes 66.3. Callers convert kg to lb before
     * calling.
     */
    private float limitWeight(float value) {

        EnvironmentPreferenceHelper.UnitSystemType unitSystem = EnvironmentPreferenceHelper.getUnitSystem();

        if (unitSystem.equals(EnvironmentPreferenceHelper.UnitSystemType.METRIC_SYSTEM)) {
            if (value > 180) {
                value = 180;
            }
            if (value < 30) {
                value = 30;
            }
        } else {
            if (value > 397.3f) {
                value = 397.3f;
            }
            if (value < 66.3f) {
                value = 66.3f;
            }
        }

        return value;
    }

    /**
     * Opens the weight dialog with the goal weight. In the metric system it is rounded to one
     * decimal by formatting and reparsing, e.g. 65.27 becomes 65.3; other unit systems pass the
     * stored kilograms unchanged. goal_weight must parse as a float, which updateView's "0"
     * default covers when nothing is stored.
     */
    public void onkButtonGoalWeitClicked(View view) {
        LogUtils.d("onkButtonGoalWeitClicked");

        float fkg;
        float fw;

        fkg = Float.parseFloat(goal_weight);
        LogUtils.d("weight check : onkButtonGoalWeitClicked goal_weight = " + goal_weight);
        LogUtils.d("weight check : onkButtonGoalWeitClicked fkg = " + fkg);

        EnvironmentPreferenceHelper.UnitSystemType unitSystem = EnvironmentPreferenceHelper.getUnitSystem();
        if (unitSystem.equals(EnvironmentPreferenceHelper.UnitSystemType.METRIC_SYSTEM)) {
            float fkg3 = Float.parseFloat(String.format(Locale.US ,"%5.1f", fkg));
            fw = fkg3;
        } else {
            fw = fkg;
        }

        LogUtils.d("weight check : onkButtonGoalWeitClicked goal_weight = " + goal_weight);
        LogUtils.d("weight check : onkButtonGoalWeitClicked fkg = " + fkg);
        LogUtils.d("weight check : onkButtonGoalWeitClicked fw = " + fw);

        WeightDialog dialog = WeightDialog.newInstance(0, fw);

        // The dialog is shown only when OnClickStopper.lock returns true; both listener paths
        // unlock, so later taps are accepted again.
        if (OnClickStopper.lock(dialog)) {

            dialog.setListener(
                    new WeightDialog.OnCommitListener() {

                        @Override
                        public void onCommit(int requestCode,
                                             float value) {

                            LogUtils.d("weight check : value = " + value);

                            // Stored as the float's string form, e.g. 65.3f is saved as "65.3";
                            // calcAdvise then reads it back to decide between requesting and
                            // clearing advice.
                            PreferencesUtils.setString(PreferencesKey.GOAL_WEIGHT, value + "");

                            calcAdvise();
                            updateView();
                            OnClickStopper.unlock();

                        }

                        @Override
                        public void onCanceled(int requestCode,
                                               float value) {

                            LogUtils.d("weight check(cancel) : value = " + value);

                            // Cancelling also runs calcAdvise, so advice is requested or cleared
                            // from the stored weights even though the goal did not change.
                            calcAdvise();
                            updateView();
                            OnClickStopper.unlock();

                        }
                    });

            dialog.show(
                    this.getActivity()
                            .getSupportFragmentManager(),
                    "WeightDialog");
        }
    }

    /**
     * Marks all three advice values as missing (-1) in memory and in preferences and redraws;
     * isIllegalZoneValues then disables the slider and blanks its rows.
     */
    private void clearAdvice() {
        this.daily_carorie_in = -1;
        this.daily_carorie_out = -1;
        this.zone_duration = -1;
        PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_IN, this.daily_carorie_in);
        PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_OUT, this.daily_carorie_out);
        PreferencesUtils.setLong(PreferencesKey.ZONE_DURATION, this.zone_duration);
        this.updateView();
    }

    /**
     * Requests new advice only when both weights are stored and current is at least the goal:
     * current 70 with goal 65 asks the activity for CALCULATE_GOAL and shows network progress,
     * while goal 72 or a missing weight clears the advice instead. Both stored strings must parse
     * as floats.
     */
    private void calcAdvise() {

        boolean b;

        if (PreferencesUtils.getString(PreferencesKey.CURRENT_WEIGHT) == null ||
                PreferencesUtils.getString(PreferencesKey.GOAL_WEIGHT) == null) {
            b = false;
        } else {
            // アドバイス計算をするための条件を調べる
            this.current_weight = PreferencesUtils.getString(PreferencesKey.CURRENT_WEIGHT);
            this.goal_weight = PreferencesUtils.getString(PreferencesKey.GOAL_WEIGHT);
            float current_weight = Float.parseFloat(this.current_weight);
            float goal_weight = Float.parseFloat(this.goal_weight);

            // 目標体重が現在体重以下の場合はアドバイスＡＰＩを呼ぶ
            if (current_weight >= goal_weight) {
                b = true;
            } else {
                b = false;
            }
        }

        LogUtils.d("calcAdvise :current_weight = " + this.current_weight);
        LogUtils.d("calcAdvise :goal_weight = " + this.goal_weight);
        LogUtils.d("calcAdvise :b = " + b);

        if (b == true) {
            this.isChanged = false;
            ISettingController activity = (ISettingController) this.getActivity();
            // The result comes back through onCompleteSettingPref, which closes the progress
            // dialog and redraws.
            activity.onOpenSettingPref(SettingPrefType.CALCULATE_GOAL);
            DialogHelper.openNetworkProgress(this.getActivity());

        } else {
            clearAdvice();
        }
    }

    /**
     * Opens the fat dialog with the stored goal, which may be the "-1" not-set marker; goal_fat
     * must already hold a parseable string.
     */
    public void onkButtonGoalFatClicked(View view) {
        LogUtils.d("onkButtonGoalFatClicked");

        FatDialog dialog = FatDialog.newInstance(
                0,
                Float.parseFloat(this.goal_fat));

        if (OnClickStopper.lock(dialog)) {

            dialog.setListener(
                    new FatDialog.OnCommitListener() {

                        @Override
                        public void onCommit(int requestCode,
                                             float value) {

                            LogUtils.d("onCommit:goal_fat = " + value);

                            // 目標体脂肪を設定しない場合（未設定）は-1を設定する
                            if (value == 0) {
                                // A committed 0 means no goal and is stored as "-1", which
                                // updateView shows as blank and checkDarty compares as a string.
                                PreferencesUtils.setString(PreferencesKey.GOAL_FAT, "-1");
                            } else {
                                PreferencesUtils.setString(PreferencesKey.GOAL_FAT, value + "");
                            }

                            updateView();
                            OnClickStopper.unlock();

                        }

                        @Override
                        public void onCanceled(int requestCode,
                                               float value) {

                            LogUtils.d("onCanceled:goal_fat = " + value);
                            // Cancelling leaves preferences untouched and only releases the lock.
                            OnClickStopper.unlock();

                        }
                    });

            dialog.show(
                    this.getActivity()
                            .getSupportFragmentManager(),
                    "FatDialog");
        }
    }

    /**
     * The period dialog reports back through its target fragment; onTermDialogClosed compares the
     * new term with targetTermPrev saved here.
     */
    public void onkButtonGoalPeriodClicked(View view) {
        LogUtils.d("onkButtonGoalPeriodClicked");

        targetTermPrev = target_term;

        TermDialog dialog = new TermDialog();

        if (OnClickStopper.lock(dialog)) {
            dialog.setTargetFragment(this, 0);
            dialog.show(
                    this.getFragmentManager(), "TermDialog");
        }
    }

    /**
     * Opens the step dialog with the current daily steps. This fragment writes nothing for the
     * row; its text changes only when updateView rereads DAILY_STEP, and the listener just
     * releases the click lock.
     */
    public void onkButtonTargetStepClicked(View view) {
        LogUtils.d("onkButtonGoalPeriodClicked");

        StepDialog dialog = StepDialog.newInstance(daily_step);

        if (OnClickStopper.lock(dialog)) {
            dialog.setListener(
                    new StepDialog.OnCommitListener() {

                        @Override
                        public void onCommit(int requestCode, float value) {

                            OnClickStopper.unlock();

                        }

                        @Override
                        public void onCanceled(int requestCode, float value) {

                            OnClickStopper.unlock();

                        }
                    });

            dialog.setTargetFragment(this, 0);
            dialog.show(
                    this.getFragmentManager(), "StepDialog");
        }
    }

    /**
     * Opens the zone dialog with zone_duration in seconds, which may be -1. As with steps, this
     * fragment writes nothing for the row and the listener only releases the lock.
     */
    public void onkButtonTargetFatBurningClicked(View view) {
        LogUtils.d("onkButtonTargetFatBurningClicked");

        ZoneDialog dialog = ZoneDialog.newInstance(zone_duration);

        if (OnClickStopper.lock(dialog)) {
            dialog.setListener(
                    new ZoneDialog.OnCommitListener() {

                        @Override
                        public void onCommit(int requestCode, float value) {

                            OnClickStopper.unlock();

                        }

                        @Override
                        public void onCanceled(int requestCode, float value) {

                            OnClickStopper.unlock();

                        }
                    });

            dialog.setTargetFragment(this, 0);
            dialog.show(
                    this.getFragmentManager(), "ZoneDialog");
        }
    }

    /**
     * Opens the calorie dialog with calories out; a committed value is written to
     * DAILY_CARORIE_OUT as-is, and updateView applies the 4000 cap for display only.
     */
    public void onkButtonTargetConsumeClicked(View view) {
        LogUtils.d("onkButtonTargetConsumeClicked");

        InputCarolieSelectorDialog dialog = InputCarolieSelectorDialog.newInstance(
                0,
                this.daily_carorie_out);

        if (OnClickStopper.lock(dialog)) {

            dialog.setListener(
                    new InputCarolieSelectorDialog.OnCommitListener() {

                        @Override
                        public void onCommit(int requestCode,
                                             long value) {

                            PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_OUT, value);

                            updateView();
                            OnClickStopper.unlock();

                        }

                        @Override
                        public void onCanceled(int requestCode,
                                               String reason) {

                            OnClickStopper.unlock();

                        }
                    });

            dialog.show(
                    this.getActivity()
                            .getSupportFragmentManager(),
                    "InputTypeSelectorDialog");
        }
    }

    /**
     * Same flow as calories out, but for DAILY_CARORIE_IN; isChanged is set before the lock
     * attempt, so it becomes true even when the dialog is not shown.
     */
    public void onkButtonTargetTakeClicked(View view) {
        LogUtils.d("onkButtonTargetTakeClicked");

        InputCarolieSelectorDialog dialog = InputCarolieSelectorDialog.newInstance(
                0,
                this.daily_carorie_in);

        isChanged = true;
        if (OnClickStopper.lock(dialog)) {

            dialog.setListener(
                    new InputCarolieSelectorDialog.OnCommitListener() {

                        @Override
                        public void onCommit(int requestCode,
                                             long value) {

                            PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_IN, value);

                            updateView();
                            OnClickStopper.unlock();

                        }

                        @Override
                        public void onCanceled(int requestCode,
                                               String reason) {

                            OnClickStopper.unlock();

                        }
                    });

            dialog.show(
                    this.getActivity()
                            .getSupportFragmentManager(),
                    "InputTypeSelectorDialog");
        }
    }

    /**
     * Rejects a goal weight below what the current weight reaches after losing 5% per month over
     * the chosen term, rounded half-up to one decimal. E.g. current 70 over 3 months gives 70 ×
     * 0.95³ = 60.01625 → 60.0, so a goal of 59.9 fails and 60.0 passes; an unknown term code gives
     * zero months, and a current weight of "0" lets any non-negative goal pass.
     */
    public boolean check() {

        boolean b = true;

        if (!this.current_weight.equals("")) {

            BigDecimal bd = new BigDecimal(this.current_weight);
            int term = 0;

            if (this.target_term == 3) {
                term = 3; // 3ヶ月
            } else if (this.target_term == 2) {
                term = 6; // 6ヶ月
            } else if (this.target_term == 1) {
                term = 12; // 1年
            }

            BigDecimal rate = new BigDecimal("0.95");
            for (int i = 0; i < term; i++) {
                bd = bd.multiply(rate);
            }
            bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);

            // BigDecimal.compareTo gives -1 only when the goal is strictly below the limit, so a
            // goal equal to it passes.
            if ((new BigDecimal(this.goal_weight)).compareTo(bd) == -1) {
                // 目標体重 < bd
                b = false;
            }
        }
        return b;
    }

    /**
     * Reloads the editable settings from preferences into the fields and reports whether any of
     * them differs from the snapshot. While the connected device name is "PS-600" it reports a
     * change without comparing anything.
     */
    private boolean checkDarty() {

        // PS-600 接続時は常に変更ありとする
        boolean isDarty = true;

        this.goal_weight = PreferencesUtils.getString(PreferencesKey.GOAL_WEIGHT);
        this.goal_fat = PreferencesUtils.getString(PreferencesKey.GOAL_FAT);
        this.target_term = PreferencesUtils.getLong(PreferencesKey.TARGET_TERM);
        this.daily_step = PreferencesUtils.getLong(PreferencesKey.DAILY_STEP);
        this.zone_duration = PreferencesUtils.getLong(PreferencesKey.ZONE_DURATION);
        this.daily_carorie_out = PreferencesUtils.getLong(PreferencesKey.DAILY_CARORIE_OUT);
        this.daily_carorie_in = PreferencesUtils.getLong(PreferencesKey.DAILY_CARORIE_IN);

        LogUtils.d("goal_weight = " + this.goal_weight);
        LogUtils.d("goal_fat = " + this.goal_fat);
        LogUtils.d("target_term = " + this.target_term);
        LogUtils.d("daily_step = " + this.daily_step);
        LogUtils.d("zone_duration = " + this.zone_duration);
        LogUtils.d("daily_carorie_out = " + this.daily_carorie_out);
        LogUtils.d("daily_carorie_in = " + this.daily_carorie_in);

        LogUtils.d("goalWeightOriginal = " + this.goalWeightOriginal);
        LogUtils.d("goalFatOriginal = " + this.goalFatOriginal);
        LogUtils.d("targetTermOriginal = " + this.targetTermOriginal);
        LogUtils.d("dailyStepOriginal = " + this.dailyStepOriginal);
        LogUtils.d("zoneDurationOriginal = " + this.zoneDurationOriginal);
        LogUtils.d("dailyCarorieOutOriginal = " + this.dailyCarorieOutOriginal);
        LogUtils.d("dailyCarorieInOriginal = " + this.dailyCarorieInOriginal);

        if (!"PS-600".equals(Global.getBle().getConnectingDeviceName())) {

            isDarty = false;

            // Null counts as a value in the string comparisons: two nulls are no change, while a
            // null original against "60.0" is a change.
            if (this.goalWeightOriginal == null ? this.goal_weight != null
                    : !this.goalWeightOriginal.equals(this.goal_weight)) {
                LogUtils.d("is darty true : 1");
                isDarty = true;
            }
            if (this.goalFatOriginal != null) {
                if (!this.goalFatOriginal.equals(this.goal_fat)) {
                    LogUtils.d("is darty true : 2");
                    isDarty = true;
                }
            } else {
                if (this.goal_fat != null) {
                    LogUtils.d("is darty true : 3");
                    isDarty = true;
                }
            }
            // Numeric settings compare by value; slider moves count only after onStopTrackingTouch
            // has saved them.
            if (this.targetTermOriginal != this.target_term) {
                LogUtils.d("is darty true : 4");
                isDarty = true;
            }
            if (this.dailyStepOriginal != this.daily_step) {
                LogUtils.d("is darty true : 5");
                isDarty = true;
            }
            if (this.zoneDurationOriginal != this.zone_duration) {
                LogUtils.d("is darty true : 6");
                isDarty = true;
            }
            if (this.dailyCarorieOutOriginal != this.daily_carorie_out) {
                LogUtils.d("is darty true : 7");
                isDarty = true;
            }
            if (this.dailyCarorieInOriginal != this.daily_carorie_in) {
                LogUtils.d("is darty true : 8");
                isDarty = true;
            }
        }

        LogUtils.d("is darty = " + isDarty);

        return isDarty;
    }

    /**
     * Validates the goal with check(). On success it starts the save through retry with isOpen
     * false and then marks isClose, so the completion closes the screen and updates the goal
     * cache; on failure it shows an error dialog whose every button releases the click lock so the
     * user can edit and try again.
     */
    private void onUpdate() {

        if (this.check()) {
            LogUtils.d("check:OK");
            this.isOpen = false;
            this.retry();
            // onCompleteSettingPref reads isClose when the save result arrives to take the
            // close-and-cache path.
            this.isClose = true;

        } else {
            LogUtils.d("check:NG");
            LocalError error
                = LocalError.TARGET_WEIGHT_SETTING_ERROR;

            DialogHelper.openCommonDialog(
                this.getActivity(),
                error,
                new CommonDialog.CommonDialogListener() {

                    @Override
                    public void onButtonClick(
                            CommonDialog dialog,
                            int which) {

                        OnClickStopper.unlock();
                    }

                    @Override
                    public void onCancel() {
                        OnClickStopper.unlock();
                    }

                    @Override
                    public void onDetailButtonClick(LocalError localError) {
                        OnClickStopper.unlock();
                        // The detail button also opens the help page for this error.
                        ErrorDetailWebActivity.start(getActivity(), HelpUrl.getHelpLocalErrorURL(localError));
                    }

                },
                false);
        }
    }

    /**
     * Back button handler guarded by OnClickStopper. With isClose already set it clears the flag
     * and starts a fresh load instead of closing; otherwise unchanged settings close at once and
     * changed ones go through onUpdate.
     */
    public void onBackButtonClicked(View view) {

        if (OnClickStopper.lock(this)) {

            if (this.isClose == true) {

                LogUtils.d("check:isClose:true");

                this.isClose = false;

                this.isOpen = true;
                this.retry();

            } else {
                LogUtils.d("check:isClose:false");

                if (this.checkDarty() == true) {
                    this.onUpdate();

                } else {
                    this.close();
                    // isClose is set after close() so that a recreation before the queued close
                    // runs does not start another load.
                    this.isClose = true;
                }
            }
        }
    }

    @Override
    public void showError(final String message) {
    }

    /**
     * Redraws from preferences and releases the click lock taken when a dialog opened.
     */
    public void onDialogClosed() {
        this.updateView();
        OnClickStopper.unlock();
    }

    /**
     * With isOpen set it shows network progress and asks the activity to open the TARGET settings
     * (the load); otherwise it tells the activity the TARGET settings are closing (the save),
     * which on Android 12 and later first goes through the Bluetooth scan and connect permissions.
     * onCompleteSettingPref handles TARGET results for both.
     */
    private void retry() {

            ISettingController activity
                    = (ISettingController) this.getActivity();

            if (this.isOpen == true) {
                DialogHelper.openNetworkProgress(this.getActivity());
                activity.onOpenSettingPref(SettingPrefType.TARGET);
            } else {
                // Below Android 12 no runtime permission is needed, so the save request starts
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Bluetooth接続権限、周辺機器権限の許可を促す
                    if (this.shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_SCAN) &&
                            this.shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT)) {
                        // When the system asks for a rationale for both permissions, the
                        // explanation dialog is shown instead of requesting directly.
                        showExplainDialog();
                    } else {
                        // The first time, the explanation is shown and the flag stored, so later
                        // saves request the permissions directly; an already granted pair comes
                        // back granted and the save continues in onRequestPermissionsResult.
                        if (!PreferencesUtils.getBoolean(PreferencesKey.IS_ALREADY_EXPLAINED_FOR_NEARBY_DEVICE)) {
                            showExplainDialog();
                            PreferencesUtils.setBoolean(PreferencesKey.IS_ALREADY_EXPLAINED_FOR_NEARBY_DEVICE , true);
                        } else {
                            this.requestPermissions(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT},
                                    REQUEST_CODE_PERMISSION);
                        }
                    }
                } else {
                    activity.onCloseSettingPref(SettingPrefType.TARGET);
                    DialogHelper.openNetworkProgress(this.getActivity());
                }
            }
    }

    /**
     * OK requests the Bluetooth permissions; Cancel marks isClose and closes the screen without
     * saving. Dismissal and the detail button do nothing here.
     */
    private void showExplainDialog() {
        DialogHelper.openCommonDialog(
                this.getActivity(),
                CommonDialogType.CANCEL_OK,
                this.getResources().getString(R.string.error_nearby_device_permission_denied),
                new CommonDialog.CommonDialogListener() {
                    @Override
                    public void onButtonClick(CommonDialog dialog, int which) {
                        if (which == dialog.getOkButtonId()) {
                            requestPermissions(new String[]{Manifest.permission.BLUETOOTH_SCAN,
                                            Manifest.permission.BLUETOOTH_CONNECT},
                                    REQUEST_CODE_PERMISSION);
                        } else if (which == dialog.getCancelButtonId()) {
                            isClose = true;
                            close();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onDetailButtonClick(LocalError localError) {

                    }
                },
                true);
    }

    /**
     * The save continues if at least one of the two permissions was granted; if none was,
     * including an empty result array, the screen closes without saving.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSION) {
            // いずれかのパーミッションが許可されたか確認
            boolean grant = false;
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    grant = true;
                    break;
                }
            }
            if (grant) {
                ISettingController activity
                        = (ISettingController) this.getActivity();
                activity.onCloseSettingPref(SettingPrefType.TARGET);
                DialogHelper.openNetworkProgress(this.getActivity());
            } else {
                this.isClose = true;
                this.close();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * メインスレッドで親の SettingsFragment にこの画面を閉じることを通知する。
     */
    private void close() {
        // The closing work is queued on the main looper, so code after a close() call, such as the
        // goal cache update in onCompleteSettingPref, finishes first; the parent is looked up only
        // when the task runs.
        new Handler(
                Looper.getMainLooper())
                .post(
            new Runnable() {

                @Override
                public void run() {

                    Fragment fragment =
                            TargetSettingFragment.this
                                    .getParentFragment();

                    if (!(fragment instanceof SettingsFragment)) {

                        // Any parent other than SettingsFragment, including none, throws here
                        // instead of closing.
                        throw new BadLogicException("SettingsFragment not found.");
                    }

                    TargetSettingFragment.this.closeThisFragment();
                }
            });
    }

    /**
     * Called only from the task in close(), which has already checked that the parent is a
     * SettingsFragment.
     */
    private void closeThisFragment() {
        ((SettingsFragment) this.getParentFragment())
                .onChildFragmentClosed(this);
    }

    /**
     * An opening entry slides in from the right and a closing exit slides out to the right; other
     * transitions fall back to the base class, and any non-null animation is handed to
     * OnClickStopper.unlock.
     */
    @Override
    public Animation onCreateAnimation(
            int transit, boolean enter, int nextAnim) {

        Animation animation;


        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN
                && enter == true  ) {

            animation = AnimationUtils.loadAnimation(
                    this.getActivity(),
                    R.anim.slide_in_from_right);

        } else if (
                transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE
                        && enter == false
                   ) {
            animation = AnimationUtils.loadAnimation(
                    this.getActivity(),
                    R.anim.slide_out_to_right);

        } else {

            animation = super.onCreateAnimation(transit, enter, nextAnim);
        }

        if (animation != null) {

            OnClickStopper.unlock(animation);
        }

        return animation;
    }

    /**
     * IView::onHttpComplete 実装。
     */
    @Override
    public void onHttpComplete(
            LocalError localError,
            WebResponseEntity responseEntity) {

        LogUtils.d(LogUtils.m());

        // HTTP completion only redraws from preferences; settings results go through
        // onCompleteSettingPref.
        this.updateView();
    }

    /**
     * ISettingController#onCompleteSettingPref の実装。
     */
    @Override
    public void onCompleteSettingPref(SettingPrefType prefType, LocalError error) {
        LogUtils.d("onHttpComplete calcAdvise prefType = :"+ prefType);
        // Only TARGET and CALCULATE_GOAL results are handled; other types are ignored. The type is
        // recorded before updateView so a TARGET result positions the slider from the stored
        // duration.
        if ( prefType == SettingPrefType.TARGET || prefType == SettingPrefType.CALCULATE_GOAL) {
            lastSettingPrefType = prefType;
            DialogHelper.closeNetworkProgress2();

            this.updateView();

            if (error == LocalError.ERROR_NONE) {

                LogUtils.d("onHttpComplete:OK");

                // isClose means this is the result of the save started from onUpdate or the
                // permission flow, so the screen closes and the goal cache takes the new values.
                if (this.isClose == true) {

                    LogUtils.d("onHttpComplete:isClose");

                    this.close();

                    // 目標キャッシュDBのアドバイス値と歩数を更新する
                        Database database
                                = Database.open(false);

                        // All cached goal records are read in one transaction; a read failure is
                        // logged and leaves result false, so nothing is written. endTransaction
                        // runs in finally in every case.
                        boolean result = false;

                        List<WorkGoalRecordEntity> list = null;
                        database.beginTransaction();
                        try {

                            list = CacheGoalRecordModel.selectAll(database);

                            result = true;
                            database.setTransactionSuccessful();

                        } catch (SQLiteException e) {
                            LogUtils.d("目標キャッシュDB 取得失敗 " + e.toString());
                        } catch (android.database.sqlite.SQLiteException e) {
                            LogUtils.d("目標キャッシュDB 取得失敗 " + e.toString());
                        } finally {
                            database.endTransaction();
                        }

                        if (result == true) {
                            if (list != null) {
                                // Every cached record takes the stored duration, calories and
                                // daily steps, then all are written back in a second transaction;
                                // a constraint failure is logged and, with no
                                // setTransactionSuccessful call, the write is rolled back.
                                for (WorkGoalRecordEntity entity : list) {
                                    entity.setZoneDuration(PreferencesUtils.getLong(PreferencesKey.ZONE_DURATION));
                                    entity.setCalorieOut(PreferencesUtils.getLong(PreferencesKey.DAILY_CARORIE_OUT));
                                    entity.setCalorieIn(PreferencesUtils.getLong(PreferencesKey.DAILY_CARORIE_IN));
                                    entity.setStep(PreferencesUtils.getLong(PreferencesKey.DAILY_STEP));
                                }

                                database.beginTransaction();
                                try {
                                    CacheGoalRecordModel.insertOrUpdateAll(database, list);

                                    database.setTransactionSuccessful();

                                } catch (SQLiteConstraintException e) {
                                    LogUtils.d("目標キャッシュDB 書き込みor更新失敗 " + e.toString());
                                } catch (android.database.sqlite.SQLiteConstraintException e) {
                                    LogUtils.d("目標キャッシュDB 書き込みor更新失敗 " + e.toString());
                                } finally {
                                    database.endTransaction();
                                }
                            }
                        }

                } else {
                    // isOpen means this is the initial load: the snapshot is retaken from the
                    // values now stored, so checkDarty compares against them, and isOpen is
                    // cleared so later results do not repeat this.
                    if (this.isOpen == true) {

                        LogUtils.d("onHttpComplete:isOpen");

                        this.goalWeightOriginal = PreferencesUtils.getString(PreferencesKey.GOAL_WEIGHT);
                        this.goalFatOriginal = PreferencesUtils.getString(PreferencesKey.GOAL_FAT);
                        this.targetTermOriginal = PreferencesUtils.getLong(PreferencesKey.TARGET_TERM);
                            this.dailyStepOriginal = PreferencesUtils.getLong(PreferencesKey.DAILY_STEP);
                            this.zoneDurationOriginal = PreferencesUtils.getLong(PreferencesKey.ZONE_DURATION);
                            this.dailyCarorieOutOriginal = PreferencesUtils.getLong(PreferencesKey.DAILY_CARORIE_OUT);
                            this.dailyCarorieInOriginal = PreferencesUtils.getLong(PreferencesKey.DAILY_CARORIE_IN);

                        LogUtils.d("onHttpComplete:goalWeightOriginal = " + this.goalWeightOriginal);

                        this.isOpen = false;
                    }
                }
            } else {
                LogUtils.d("onHttpComplete:NG");

                String errorId
                        = error.getErrorCoodeString();

                // The message is only logged; error.getStringId() must resolve through the
                // activity, which must still be attached.
                String message = getActivity().getString(error.getStringId());
                LogUtils.d("onCompleteSettingPref:errorId = "+ errorId);
                LogUtils.d("onCompleteSettingPref:message = "+ message);

                // The lock is taken so no row can be tapped while the error dialog is up; each
                // dialog path below either closes the screen or unlocks.
                OnClickStopper.lock(this);


                DialogHelper.openCommonDialog(
                        this.getActivity(),
                        error,
                        new CommonDialog.CommonDialogListener() {

                            @Override
                                public void onButtonClick(
                                        CommonDialog dialog,
                                        int which) {

                                    // A failed TARGET load or save closes the screen; a failed
                                    // goal calculation only releases the lock so the user can keep
                                    // editing.
                                    if (prefType != SettingPrefType.CALCULATE_GOAL) {
                                        TargetSettingFragment.this
                                                .close();
                                        TargetSettingFragment.this.isClose = true;

                                    } else {

                                        OnClickStopper.unlock();
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    if (prefType != SettingPrefType.CALCULATE_GOAL) {

                                        TargetSettingFragment.this
                                                .close();
                                        TargetSettingFragment.this.isClose = true;

                                    } else {

                                        OnClickStopper.unlock();
                                    }
                                }

                                @Override
                                public void onDetailButtonClick(LocalError localError) {
                                    // The detail button closes the screen for either type and
                                    // opens the help page for the error.
                                    TargetSettingFragment.this
                                            .close();
                                    TargetSettingFragment.this.isClose
                                            = true;

                                    ErrorDetailWebActivity.start(getActivity(), HelpUrl.getHelpLocalErrorURL(localError));
                                }
                           },
                           false

                );
            }
        }
    }


    /**
     * Rereads the period after the term dialog; only a changed term triggers calcAdvise, e.g.
     * switching 3 to 2 requests new advice while reselecting 3 does not. The view is redrawn and
     * the click lock released either way.
     */
    public void onTermDialogClosed() {
        long result;

        LogUtils.d("onTermDialogClosed");
        this.target_term = PreferencesUtils.getLong(PreferencesKey.TARGET_TERM);
        result = this.target_term;

        if (this.targetTermPrev != result) {
            LogUtils.d("onTermDialogClosed : is darty true");
            this.calcAdvise();
        }

        this.updateView();
        OnClickStopper.unlock();
    }

    /**
     * Hardware back: changed settings go through onUpdate and unchanged ones close at once. Unlike
     * onBackButtonClicked it has no isClose branch and does not set isClose, and it returns true
     * in every case, even when the lock is refused.
     */
    @Override
    public boolean onBackKeyPressed() {

        LogUtils.d("onBackKeyPressed isClose="+isClose);

        if ( OnClickStopper.lock(this)) {
            if (this.checkDarty() == true) {
                this.onUpdate();

            } else {
                this.close();
            }
        }

        return true;
    }

}
