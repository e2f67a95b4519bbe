/*
 * Drives the meter-and-graph screen: it builds a fixed set of function groups in onCreateView,
 * fans lifecycle, layout-change and save/restore calls out to them, and feeds them the wellness
 * entity held by the activity's sequence controller. Daily calorie, exercise and step
 * target-reached overlays appear only when the last-shown date kept in permanent preferences is
 * not the term's today. On first entry and on restart a chain of checks runs in order (global ID,
 * privacy statement re-agreement, stale data update, information update), and web answers re-enter
 * that chain through onHttpComplete and dialog callbacks. Term, layout and open-dialog state go
 * into the Bundle and, from onDestroyView, into the global SaveState, and onCreateView reads them
 * back.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.application.HttpModified;
import com.epson.pulsenseview.application.IHttpModifiedListener;
import com.epson.pulsenseview.application.WebAppOneTimeKey;
import com.epson.pulsenseview.application.WebAppUsers;
import com.epson.pulsenseview.application.WebPfUsers;
import com.epson.pulsenseview.application.firmwareupdate.FirmwareUpdateApp;
import com.epson.pulsenseview.application.meter.IRtHeartrateGraphListener;
import com.epson.pulsenseview.application.meter.IRtHeartrateMeterListener;
import com.epson.pulsenseview.application.setting.SettingPrefApp;
import com.epson.pulsenseview.ble.controller.BleBinder;
import com.epson.pulsenseview.constant.ChangeAppState;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.GlobalIdUrl;
import com.epson.pulsenseview.constant.HelpUrl;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.controller.ErrorDetailWebActivity;
import com.epson.pulsenseview.controller.IOnRestartListener;
import com.epson.pulsenseview.controller.MainActivity;
import com.epson.pulsenseview.controller.PSReAgreementActivity;
import com.epson.pulsenseview.entity.meter.RtHeartrateGraphEntity;
import com.epson.pulsenseview.entity.meter.RtHeartrateMeterEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyCalorieEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyExerciseEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyStepEntity;
import com.epson.pulsenseview.entity.meter.WEDataEntity;
import com.epson.pulsenseview.entity.sqlite.WorkAccountRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkGoalRecordEntity;
import com.epson.pulsenseview.entity.webresponse.HttpModifiedResultEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.global.SaveState;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.helper.ScreenOrientationHelper;
import com.epson.pulsenseview.helper.TermSelectHelper;
import com.epson.pulsenseview.helper.TimeMeasurementHelper;
import com.epson.pulsenseview.model.sqlite.CacheAccountRecordModel;
import com.epson.pulsenseview.model.sqlite.CacheGoalRecordModel;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.service.upload.UploadService;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PermanentPreferencesUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.utility.calendar.CalendarUtils;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.dialog.BleEnablingDialog;
import com.epson.pulsenseview.view.dialog.CommonDialog;
import com.epson.pulsenseview.view.dialog.GlobalIdDialog;
import com.epson.pulsenseview.view.dialog.PSReAgreementDialog;
import com.epson.pulsenseview.view.graph.WellnessDataGraphView;
import com.epson.pulsenseview.view.mainapp.CalorieTargetReached;
import com.epson.pulsenseview.view.mainapp.ExerciseTargetReached;
import com.epson.pulsenseview.view.mainapp.IOnVisibilityChangeListener;
import com.epson.pulsenseview.view.mainapp.MainFragment;
import com.epson.pulsenseview.view.mainapp.MainFragmentContext;
import com.epson.pulsenseview.view.mainapp.MeterNavibarFragment;
import com.epson.pulsenseview.view.mainapp.OrientationHelper;
import com.epson.pulsenseview.view.mainapp.ProgressBarCustomView;
import com.epson.pulsenseview.view.mainapp.StepTargetReached;
import com.epson.pulsenseview.view.mainapp.TouchEventHandler;
import com.epson.pulsenseview.view.mainapp.meter_graph.function_group.DetailDataFunctionGroup;
import com.epson.pulsenseview.view.mainapp.meter_graph.function_group.GraphFunctionGroup;
import com.epson.pulsenseview.view.mainapp.meter_graph.function_group.IChangeLayoutType;
import com.epson.pulsenseview.view.mainapp.meter_graph.function_group.IInstanceState;
import com.epson.pulsenseview.view.mainapp.meter_graph.function_group.ILifecycle;
import com.epson.pulsenseview.view.mainapp.meter_graph.function_group.MeterFunctionGroup;
import com.epson.pulsenseview.view.mainapp.meter_graph.function_group.MeterGraphFunctionGroup;
import com.epson.pulsenseview.view.mainapp.meter_graph.function_group.OperationGuideFunctionGroup;
import com.epson.pulsenseview.view.mainapp.meter_graph.function_group.OperationLayerFunctionGroup;
import com.epson.pulsenseview.view.mainapp.meter_graph.function_group.PeriodSelectorFunctionGroup;
import com.epson.pulsenseview.view.mainapp.meter_graph.function_group.RtHeartrateDrawerFunctionGroup;
import com.epson.pulsenseview.view.mainapp.meter_graph.function_group.SequenceListenerFunctionGroup;
import com.epson.pulsenseview.view.mainapp.meter_graph.function_group.SnsFunctionGroup;
import com.epson.pulsenseview.view.mainapp.meter_graph.function_group.sequence.SequenceController;
import com.epson.pulsenseview.view.meter.ICalendarSelectionListener;
import com.epson.pulsenseview.view.meter.IMeterSelectionListener;
import com.epson.pulsenseview.view.meter.MeterGroupView;
import com.epson.pulsenseview.view.meter.MeterImageManager;
import com.epson.pulsenseview.view.setting.IView;
import com.epson.pulsenseview.view.setting.IWanResponseListener;
import com.epson.pulsenseview.view.widget.PeriodSelectorView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.database.SQLiteException;

/**
 * MainFragment Child Fragment.
 *
 */
public class MeterGraphFragment extends BaseFragment implements IOnRestartListener,
		IMeterSelectionListener, MeterGroupView.IMeterSingleTapListener,
		DetailDataFunctionGroup.IDetailDataListener,
		RtHeartrateDrawerFunctionGroup.IRtHeartrateDrawerListener,
		PeriodSelectorFunctionGroup.IPeriodSelectorListener,
		MeterNavibarFragment.INavibarBtnClickListener,
		IRtHeartrateMeterListener,
		IRtHeartrateGraphListener, WellnessDataGraphView.IGraphTouchEventListener, MainFragment.ISlideButtonListener
		, IHttpModifiedListener, OperationLayerFunctionGroup.IOperationBtnClickListener,
		ICalendarSelectionListener, IView, IWanResponseListener, GlobalIdDialog.GlobalIdDialogListener, PSReAgreementDialog.PSReAgreementDialogListener {


	/**
	 * Date format for values put in the saved Bundle.
	 */
	private SimpleDateFormat saveDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);


	/**
	 * FunctionGroup List.
	 */
	private List<MeterGraphFunctionGroup> mFunctionGroupList;

    /**
     * True if the PS re-agreement dialog could not be opened and should be retried on resume.
     */
    private boolean isShowPSDialog;

    /**
     * Whether the information dialogs are shown regardless of the daily check.
     */
	private boolean isAlwaysOpen;

	/**
	 * MeterNavibarFragment.
	 */
	private MeterNavibarFragment navibarFragment = null;
	/**
	 * AQuery(Set on OnCreateView).
	 */
	private AQuery aQuery;

	/**
	 * Age limit in days for the last data update: logicDataUpdateConfirm moves now back by this
	 * count, so a last update 16 days ago is older than the cutoff and qualifies, while one 14
	 * days ago does not.
	 */
	private static final int DATA_UPDATE_CONFIRM_DAY_COUNT = 15;

	/**
	 * Looked up by view ID in initView, so this and progressBarUnderNavibar stay null until
	 * onCreateView has run.
	 */
	private UpdateButton updateButton;
	private ProgressBarCustomView progressBarUnderNavibar;

	/**
	 * Created in onCreateView over the inflated layout and null before that.
	 */
	public AQuery getAQuery() {
		return aQuery;
	}

	public UpdateButton getUpdateButton() {
		return updateButton;
	}

	public ProgressBarCustomView getProgressBarUnderNavibar() {
		return progressBarUnderNavibar;
	}

	/**
	 * Target Reached View
	 */
	private CalorieTargetReached calorieTargetReached;
	/**
	 * All three overlay fields are assigned in onCreateView and used without null checks by the
	 * target, hide, back-button and save methods, so those calls must come after view creation.
	 */
	private ExerciseTargetReached exerciseTargetReached;
	private StepTargetReached   stepTargetReached;

	/**
	 * The instance initializer fills every instance with the same three DaysType to
	 * TermSelectHelper pairs; a key outside these three makes SparseIntArray.get return 0.
	 */
	private static class DaysTypeToTermType extends SparseIntArray {
		{
			put(DaysType.DAY, TermSelectHelper.DAY);
			put(DaysType.WEEK, TermSelectHelper.WEEK);
			put(DaysType.MONTH, TermSelectHelper.MONTH);
		}
	}
	/**
	 * One shared instance is enough because the mapping is filled once and afterwards only read,
	 * by onChangeDaysType.
	 */
	private static final DaysTypeToTermType DAYS_TYPE_TO_TERM_TYPE = new DaysTypeToTermType();

	/**
	 * Informtion of SlideFragment(Parent Fragment)
	 */
	private MainFragmentContext mainFragmentContext = null;

	public MeterNavibarFragment getNavibarFragment() {
		return navibarFragment;
	}
	/**
	 * Must be called before onCreateView: initFragment calls addClickListener on this field
	 * without a null check, although updateNavigationBar and onChangeState tolerate null.
	 */
	public void setNavibarFragment(MeterNavibarFragment navibarFragment) {
		this.navibarFragment = navibarFragment;
	}
	public RtHeartrateFragment getMeterSubGraphFragment() {
		return meterSubGraphFragment;
	}
	/**
	 * Assigned in initFragment, either a new instance on a fresh start or the one the child
	 * FragmentManager recreated in the drawer container; real-time heart-rate updates are
	 * forwarded to it.
	 */
	private RtHeartrateFragment meterSubGraphFragment;
	public MainFragmentContext getMainFragmentContext() {
		return mainFragmentContext;
	}

	/**
	 * Must be set before onCreateView, which hands it to the three overlay views and reads it
	 * throughout without null checks.
	 */
	public void setMainFragmentContext(MainFragmentContext mainFragmentContext) {
		this.mainFragmentContext = mainFragmentContext;
	}

	/**
	 * Only prepares the empty group list and loads meter images through the shared
	 * MeterImageManager with the application context; the groups themselves are built later by
	 * intFunctionGroup.
	 */
	public MeterGraphFragment() {
		mFunctionGroupList = new ArrayList<>();
        MeterImageManager.get().loadImages(Global.getContext());
	}

	/**
	 * Add a function Group.
	 * @param functionGroup MeterGraphFunctionGroup
	 */
	private void addFunctionGroup(MeterGraphFunctionGroup functionGroup) {
		// Insertion order is the order in which lifecycle, layout-change and save calls reach the
		// groups, and getFunctionGroup returns the first match in that order.
		mFunctionGroupList.add(functionGroup);
	}

	/**
	 * Receivers of graph event-marker taps, called in registration order by onGraphTapEventMarker;
	 * nothing in this class removes them.
	 */
	private List<IStressGraphEventMarkerTapListener> eventMarkerTaplisteners = new ArrayList<>();

	/**
	 * Add IStressGraphEventMarkerTapListener
	 * @param listener IStressGraphEventMarkerTapListener
	 */
	public void addStressGraphEventMarkerTapListener(IStressGraphEventMarkerTapListener listener) {
		eventMarkerTaplisteners.add(listener);
	}

	/**
	 * Get FunctionGroup(By Class)
	 * @param clazz Class
	 * @param <T> Generics Class
	 * @return FunctionGroup
	 */
	@SuppressWarnings("unchecked")
	public <T extends MeterGraphFunctionGroup> T getFunctionGroup(Class<T> clazz) {
		// Linear scan with isInstance, so a subclass of clazz also matches and the earliest added
		// wins; returns null when nothing matches, including before intFunctionGroup has run, and
		// most callers dereference the result directly.
		for(MeterGraphFunctionGroup functionGroup : mFunctionGroupList){
			if(clazz.isInstance(functionGroup)){
				return clazz.cast(functionGroup);
			}
		}
		return null;
	}

	/**
	 * Change navigation bar.
	 */
	public void updateNavigationBar() {
		// The navibar is optional here; without one nothing changes.
		if(navibarFragment == null) return;

		// Both layouts pass the same TermSelectHelper; only the state method on the navibar
		// differs between meter and graph.
		if (LayoutType.METER.equals(mainFragmentContext.getCurrantMeterOrGraphType())) {
			//Meter
			navibarFragment.changeMeterState(mainFragmentContext.getTermMeterGraph());

		} else {
			//Graph
			navibarFragment.changeGraphState(mainFragmentContext.getTermMeterGraph());
		}
	}

	/**
	 * Refresh meter, graph and detail data with the current entity.
	 */
	public void refreshWellness(boolean isTermChange) {
		WEDataEntity entity;
		// Uses whatever entity the activity's sequence controller currently holds; with none, no
		// group is touched but the timing lap below is still recorded.
		entity = ((MainActivity)getActivity()).getSequenceController().getEntity();
		if(entity != null) {
			// The SNS button is disabled through the shared disabler with 1000L before redrawing,
			// and the entity is recorded as the one on screen.
			SnsFunctionGroup.SnsButtonDisabler.getInstance().disable(1000L);
			((MainActivity)getActivity()).getSequenceController().setDisplayingEntity(entity);
			// Meter, graph and detail groups get the same entity and term-change flag, then
			// targetReached decides the overlays for that entity.
			getFunctionGroup(MeterFunctionGroup.class).refreshMeter(entity, isTermChange);
			getFunctionGroup(GraphFunctionGroup.class).refreshGraph(entity, isTermChange);
			getFunctionGroup(DetailDataFunctionGroup.class).refreshDetailData(entity, isTermChange);
			targetReached(entity, isTermChange);
		}
		//Time
		TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "refreshWellness end");
	}

	/**
	 * Refresh the meter.
	 */
	public void refreshMeter(boolean isTermChange) {
		WEDataEntity entity;
		// Same flow as refreshWellness except the graph group is left alone; setLayoutType uses it
		// when switching to the meter.
		entity = ((MainActivity)getActivity()).getSequenceController().getEntity();
		if(entity != null) {
			SnsFunctionGroup.SnsButtonDisabler.getInstance().disable(1000L);
			((MainActivity)getActivity()).getSequenceController().setDisplayingEntity(entity);
			getFunctionGroup(MeterFunctionGroup.class).refreshMeter(entity, isTermChange);
			getFunctionGroup(DetailDataFunctionGroup.class).refreshDetailData(entity, isTermChange);
			targetReached(entity, isTermChange);
		}
		//Time
		TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "refreshMeter end");
	}

	/**
	 * Control targetReach display.(used from refreshWellness)
	 * @param entity Wellness entity
	 */
	public void targetReached(WEDataEntity entity, boolean isTermChange) {
		// In landscape nothing is hidden or shown; overlays keep their current visibility.
		if(!ScreenOrientationHelper.isPortrait(getActivity())) {
			return;
		}
		// Only the three daily entity types can show an overlay; any other entity falls through
		// and hides all three.
		if(entity instanceof WEDataDailyCalorieEntity || entity instanceof WEDataDailyExerciseEntity || entity instanceof WEDataDailyStepEntity) {
			//Day
			String dbDate = DateTimeConvertHelper.getDbDateString(mainFragmentContext.getTermMeterGraph().getToday());
			// dbDate comes from the term's today, not from the target day, and is what the
			// per-metric method saves as the last-shown date; a closed main fragment stops here
			// without changing the overlays.
			if(mainFragmentContext.isClose()) return;

			//Only when today is the target
			if(mainFragmentContext.getTermMeterGraph().getToday().equals(mainFragmentContext.getTermMeterGraph().getTarget())) {
				//Day
				if(entity instanceof WEDataDailyCalorieEntity) {
					// Reached only when the term's target is today; viewing another day returns
					// below without hiding anything.
					dailyCalorieTargetReach(dbDate, (WEDataDailyCalorieEntity)entity, isTermChange);
				} else if(entity instanceof WEDataDailyExerciseEntity) {
					dailyExersiseTargetReach(dbDate, (WEDataDailyExerciseEntity)entity, isTermChange);
				} else if(entity instanceof WEDataDailyStepEntity) {
					dailyStepTargetReach(dbDate, (WEDataDailyStepEntity)entity, isTermChange);
				}
			}
			return;
		}
		//Non-Day
		invisibleCalorieTargetReached();
		// Non-daily entities, such as weekly or monthly data, hide every overlay and clear their
		// last-shown dates.
		invisibleExerciseTargetReached();
		invisibleStepTargetReached();
	}

	/**
	 * Goal values last computed by the target methods; -1 means not computed yet.
	 * onSaveInstanceState stores them while an overlay is visible, and restore only reuses values
	 * above 0.
	 */
	private Long calorieTargetLong;
	private Long exerciseTargetLong;
	private Long stepTargetLong;
	{
		calorieTargetLong = -1l;
		exerciseTargetLong = -1l;
		stepTargetLong = -1l;
	}

	/**
	 * Calorie target reached display.
	 * @param dbDate DB Date
	 * @param entity DailyCalorie Entity
	 */
	private void dailyCalorieTargetReach(String dbDate, WEDataDailyCalorieEntity entity, boolean isTermChange) {
		// Only one overlay is kept on screen: the other two are hidden first, which also clears
		// their last-shown dates.
		invisibleExerciseTargetReached();
		invisibleStepTargetReached();

		//Hide while the real-time heart rate drawer is open.
		if(!mainFragmentContext.isCloseRtHeartrate()) {
			// While the real-time heart-rate drawer is open the overlay is hidden and its
			// last-shown date removed, so a later call with the drawer closed can show it again
			// the same day.
			calorieTargetReached.clearAnimation();
			calorieTargetReached.setVisibility(View.GONE);
			PermanentPreferencesUtils.remove(PreferencesKey.LAST_TARGET_REACH_CALORIE);
			return;
		}
		//Load last displayed date
		Date lastTart = DateTimeConvertHelper.getDateFromOriginalFormat(PermanentPreferencesUtils.getString(PreferencesKey.LAST_TARGET_REACH_CALORIE));
		//For target
		List<WorkGoalRecordEntity> work = databaseOpener();
		// The first cached goal record wins, with a null calorie value read as 0, which blocks
		// display; an empty list, or null from a failed read, falls back to the entity's own
		// target.
		if(work != null && work.size() >0){
            calorieTargetLong = work.get(0).getCalorieOut() != null ? work.get(0).getCalorieOut().longValue() : 0l;
		}else{
			calorieTargetLong = entity.getDailyCalorieEntity().getTargetBurnCalorie();
		}
		// Requires a positive target and a last-shown date that is not the term's today: a stored
		// date of yesterday allows display, one of today blocks it, and no stored date allows it.
		if(calorieTargetLong != null && calorieTargetLong > 0 && (lastTart == null || !DateTimeConvertHelper.isDayMatch(mainFragmentContext.getTermMeterGraph().getToday(), lastTart, TimeZone.getDefault()))) {
			//If target <= data value(Activity + Resting), display target reached.
			if(calorieTargetLong != null && calorieTargetLong <= entity.getDailyCalorieEntity().getRestingCalorieSum() + entity.getDailyCalorieEntity().getActiveCalorieSum()) {
				//Display Custom View.
				calorieTargetReached.setTarget(calorieTargetLong, isTermChange);
				//Save Date to not re-display for the same day.
				PermanentPreferencesUtils.setString(PreferencesKey.LAST_TARGET_REACH_CALORIE, dbDate);
				// Example of the sum check above: target 2000 with resting 1500 and active 600
				// gives 2100, so the overlay is set and today saved. setTarget may leave the view
				// hidden, so the open flag and orientation decision follow only when it is
				// actually visible.
				if(calorieTargetReached.getVisibility() == View.VISIBLE) {
					mainFragmentContext.setOpenTargetReach(true);
					OrientationHelper.decideRequestedOrientation(mainFragmentContext, getActivity());
				}
			}
		}
	}

	/**
	 * Exercise target reached display.
	 * @param dbDate DB Date
	 * @param entity DailyExercise Entity
	 */
	private void dailyExersiseTargetReach(String dbDate, WEDataDailyExerciseEntity entity, boolean isTermChange) {
		// Same pattern as the calorie method, for the exercise overlay and its own preference key.
		invisibleCalorieTargetReached();
		invisibleStepTargetReached();

		//Hide while the real-time heart rate drawer is open.
		if(!mainFragmentContext.isCloseRtHeartrate()) {
			// With the drawer open the exercise overlay is hidden and its last-shown date removed,
			// allowing a later display today.
			exerciseTargetReached.clearAnimation();
			exerciseTargetReached.setVisibility(View.GONE);
			PermanentPreferencesUtils.remove(PreferencesKey.LAST_TARGET_REACH_EXERCISE);
			return;
		}
		//Load last displayed date
		Date lastTart = DateTimeConvertHelper.getDateFromOriginalFormat(PermanentPreferencesUtils.getString(PreferencesKey.LAST_TARGET_REACH_EXERCISE));

		//For target
		List<WorkGoalRecordEntity> work = databaseOpener();
		if(work != null && work.size() >0){
            // The cached goal's zone duration wins, a null value counting as 0, which blocks
            // display; without cached goals the entity's target zone duration is used.
            exerciseTargetLong = work.get(0).getZoneDuration() != null ? work.get(0).getZoneDuration().longValue() : 0l;
        }else{
			exerciseTargetLong = entity.getDailyExerciseEntity().getTargetZoneDuration();
		}
		// Each value is cut to whole minutes before comparing, so a target of 59 or less never
		// shows. Example: target 1800 gives 30, zone 1500 gives 25 and above 330 gives 5, total
		// 30, reached; zone 1499 gives 24, total 29, not reached.
		if(exerciseTargetLong != null && exerciseTargetLong > 59 && (lastTart == null || !DateTimeConvertHelper.isDayMatch(mainFragmentContext.getTermMeterGraph().getToday(), lastTart, TimeZone.getDefault()))) {
			//If target minutes <= zone + above minutes, display target reached.
			if(this.exerciseTargetLong != null && this.exerciseTargetLong / 60 <= entity.getDailyExerciseEntity().getZoneDuration() / 60 + entity.getDailyExerciseEntity().getAboveDuration() / 60) {
				//Display CustomView
				exerciseTargetReached.setTareget(exerciseTargetLong, isTermChange);
				//Save Date to not re-display for the same day.
				PermanentPreferencesUtils.setString(PreferencesKey.LAST_TARGET_REACH_EXERCISE, dbDate);
				if(exerciseTargetReached.getVisibility() == View.VISIBLE) {
					mainFragmentContext.setOpenTargetReach(true);
					OrientationHelper.decideRequestedOrientation(mainFragmentContext, getActivity());
				}
			}
		}
	}

	/**
	 * Step target reached display
	 * @param dbDate DB Date
	 * @param entity DailyStep Entity
	 */
	private void dailyStepTargetReach(String dbDate, WEDataDailyStepEntity entity, boolean isTermChange) {
		// Same pattern as the calorie method, for the step overlay and its own preference key.
		invisibleCalorieTargetReached();
		invisibleExerciseTargetReached();

		//Hide while the real-time heart rate drawer is open.
		if(!mainFragmentContext.isCloseRtHeartrate()) {
			stepTargetReached.clearAnimation();
			stepTargetReached.setVisibility(View.GONE);
			PermanentPreferencesUtils.remove(PreferencesKey.LAST_TARGET_REACH_STEP);
			return;
		}
		//Load last displayed date
		Date lastTart = DateTimeConvertHelper.getDateFromOriginalFormat(PermanentPreferencesUtils.getString(PreferencesKey.LAST_TARGET_REACH_STEP));
		//For target
		List<WorkGoalRecordEntity> work = databaseOpener();
		if(work != null && work.size() >0){
            // The cached goal's step count wins, null counting as 0; without cached goals the
            // entity's target step count is used.
            stepTargetLong = work.get(0).getStep() != null ?  work.get(0).getStep().longValue() : 0l;
        }else{
			stepTargetLong = entity.getDailyStepEntity().getTargetStep();
		}
		// Reached when the step sum is at least the target: target 8000 with 8123 steps shows the
		// overlay, 7999 steps does not.
		if(stepTargetLong != null && stepTargetLong > 0 && (lastTart == null || !DateTimeConvertHelper.isDayMatch(mainFragmentContext.getTermMeterGraph().getToday(), lastTart, TimeZone.getDefault()))) {
			//If target <= step sum, display target reached.
			if(stepTargetLong != null && stepTargetLong <= entity.getDailyStepEntity().getStepSum()) {
				//Dispaly CustomView.
				stepTargetReached.setTarget(stepTargetLong, isTermChange);
				//Save Date to not re-display for the same day.
				PermanentPreferencesUtils.setString(PreferencesKey.LAST_TARGET_REACH_STEP, dbDate);
				if(stepTargetReached.getVisibility() == View.VISIBLE) {
					mainFragmentContext.setOpenTargetReach(true);
					OrientationHelper.decideRequestedOrientation(mainFragmentContext, getActivity());
				}
			}
		}
	}


	/**
	 * Hide custom view Calorie
	 */
	private void invisibleCalorieTargetReached() {
		// Acts only on a visible overlay, so a hidden one keeps its last-shown date; hiding a
		// visible one removes the date, letting the same day's next check show it again.
		if(calorieTargetReached.getVisibility() == View.VISIBLE){
			calorieTargetReached.clearAnimation();
			calorieTargetReached.setVisibility(View.GONE);
			PermanentPreferencesUtils.remove(PreferencesKey.LAST_TARGET_REACH_CALORIE);
		}
	}

	/**
	 * Hide custom view Exercise
	 */
	private void invisibleExerciseTargetReached() {
		// Same rule as the calorie hide method, for the exercise overlay.
		if(exerciseTargetReached.getVisibility() == View.VISIBLE){
			exerciseTargetReached.clearAnimation();
			exerciseTargetReached.setVisibility(View.GONE);
			PermanentPreferencesUtils.remove(PreferencesKey.LAST_TARGET_REACH_EXERCISE);
		}
	}

	/**
	 * Hide custom view Step
	 */
	private void invisibleStepTargetReached() {
		// Same rule as the calorie hide method, for the step overlay.
		if(stepTargetReached.getVisibility() == View.VISIBLE){
			stepTargetReached.clearAnimation();
			stepTargetReached.setVisibility(View.GONE);
			PermanentPreferencesUtils.remove(PreferencesKey.LAST_TARGET_REACH_STEP);
		}
	}




	/**
	 * WorkGoalRecord取得.
	 * @return WorkGoalRecord List
	 */
	private List<WorkGoalRecordEntity> databaseOpener() {
		List<WorkGoalRecordEntity> work = null;

		// Reads all cached goal records inside one transaction; either SQLite exception type is
		// only logged, leaving the result null, which callers treat like an empty cache.
		Database database = Database.open(false);
		database.beginTransaction();

		try {
			work = CacheGoalRecordModel.selectAll(database);
			// The transaction is marked successful only after the select completes, and the
			// finally block ends it on every path.
			database.setTransactionSuccessful();
		} catch (SQLiteException e) {
			LogUtils.d("目標キャッシュDB 取得失敗 " + e.toString());
		}catch (android.database.sqlite.SQLiteException e) {
			LogUtils.d("目標キャッシュDB 取得失敗 " + e.toString());
		} finally {
			database.endTransaction();
		}

		return work;
	}

	/**
	 * Resresh graph
	 */
	public void refreshGraph(boolean isTermChange) {
		WEDataEntity entity;
		// Redraws only the graph group; unlike the other refresh methods it neither records the
		// displayed entity nor rechecks the overlays.
		entity = ((MainActivity)getActivity()).getSequenceController().getEntity();
		if(entity != null) {
			SnsFunctionGroup.SnsButtonDisabler.getInstance().disable(1000L);
			getFunctionGroup(GraphFunctionGroup.class).refreshGraph(entity, isTermChange);
		}
		//Time
		TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "refreshGraph end");
	}

	/**
	 * Set layout
	 * @param currantMeterOrGraphType "layout.meter" or "layout.graph"
	 */
	public void setLayoutType(String  currantMeterOrGraphType, boolean isTermChange) {
		//Currant layout status
		String bakeCurrantMeterOrGraphType = mainFragmentContext.getCurrantMeterOrGraphType();
		//Set new layout type
		if(LayoutType.METER.equals(currantMeterOrGraphType)) {
			// Switching to the meter resets the term to a single day targeting today, so the meter
			// always opens on today whatever day the graph showed.
			mainFragmentContext.setCurrantMeterOrGraphType(LayoutType.METER);
			//Initialize day
			mainFragmentContext.getTermMeterGraph().setTermType(TermSelectHelper.DAY);
			mainFragmentContext.getTermMeterGraph().setFirst(true);
			mainFragmentContext.getTermMeterGraph().setTarget(mainFragmentContext.getTermMeterGraph().getToday());
			refreshMeter(isTermChange);
		} else {
			mainFragmentContext.setCurrantMeterOrGraphType(LayoutType.GRAPH);
			//Reload the graph only when switching from another layout
			if(!LayoutType.GRAPH.equals(bakeCurrantMeterOrGraphType)) {
				// The graph and period selector are reset to day only when arriving from the
				// meter, so a repeated GRAPH call keeps the chosen period; refreshWellness below
				// then redraws graph, meter and detail.
				WEDataEntity entity = ((MainActivity)getActivity()).getSequenceController().getEntity();
				if(entity != null) {
					getFunctionGroup(GraphFunctionGroup.class).refreshGraph(entity, isTermChange);
				}
				getFunctionGroup(PeriodSelectorFunctionGroup.class).setTermType(TermSelectHelper.DAY);
			}
			refreshWellness(isTermChange);
		}

		//Run update
		for(MeterGraphFunctionGroup functionGroup : mFunctionGroupList){
			// Groups implementing IChangeLayoutType learn the new type in list order, after the
			// data refresh.
			if(functionGroup instanceof IChangeLayoutType){
				((IChangeLayoutType)functionGroup).onChangeLayoutType(mainFragmentContext.getCurrantMeterOrGraphType(), isTermChange);
			}
		}
		OrientationHelper.decideRequestedOrientation(getMainFragmentContext(), getActivity());
		updateNavigationBar();

		// Meter touch is enabled again here after onMeterSelectChange disabled it during a meter
		// swap.
		getFunctionGroup(MeterFunctionGroup.class).setTouchEnable(true);
	}
	/**
	 * Wellness change
	 *
	 * @param currantMeterType WellnessType
	 * @param updateDate passed to refreshWellness
	 */
	public void setWellnessType(String currantMeterType, boolean updateDate) {
		// Stores the type in the context and the meter group before refreshing, and the flag is
		// passed on as isTermChange.
		mainFragmentContext.setCurrantMeterType(currantMeterType);
		getFunctionGroup(MeterFunctionGroup.class).setCurrantMeter(currantMeterType);
		refreshWellness(updateDate);
	}

	/**
	 * Button change today.
	 * @return true -> refresh, false -> do not refresh
	 */
	public boolean checkToday() {
		// Rolls the term forward when the day has changed: both dates go to midnight, and only if
		// they differ and now is later does today move, the term reset to one day targeting it and
		// the period selector view jump to today. A clock set back returns false and leaves the
		// term alone.
		TermSelectHelper term = mainFragmentContext.getTermMeterGraph();
		Date today = CalendarUtils.setMidnight(term.getToday());
		Date todayNow = CalendarUtils.setMidnight(new Date());
		TermSelectHelper.Term termDate = term.getTermDate();
		termDate.getStart().getTime();
		termDate.getEnd().getTime();
		LogUtils.d("MeterGraphFragment#checkToday BEFORE："+term);
		if(!CalendarUtils.equalDays(today,todayNow) && todayNow.after(today)){
			term.setToday(todayNow);
			term.setTermType(TermSelectHelper.DAY);
			((PeriodSelectorView)aQuery.id(R.id.meter_graph_period_selector).getView()).toDay();
			term.setFirst(true);
			term.setTarget(term.getToday());
			updateNavigationBar();
			LogUtils.d("MeterGraphFragment#checkToday AFTER："+term);
			return true;
		}
		return false;
	}

	/**
	 * Initialize View.
	 */
	private void initView(Bundle savedInstanceState) {
		// Both lookups cast directly, so the layout must hold an UpdateButton and a
		// ProgressBarCustomView under these IDs.
		updateButton = (UpdateButton) aQuery.id(R.id.meter_graph_reload_button_layout_base).getView();
		progressBarUnderNavibar = (ProgressBarCustomView)aQuery.id(R.id.meter_graph_progressbar_base).getView();
	}

	/**
	 * Initialize Fragment.
	 */
	private void initFragment(Bundle savedInstanceState) {
		// A fresh start commits a new drawer fragment into its container; after recreation the
		// child manager has already restored one, so it is looked up instead of being added a
		// second time.
		FragmentManager fragmentManager = getChildFragmentManager();
		if(savedInstanceState == null){
			meterSubGraphFragment = new RtHeartrateFragment();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.fragment_meter_realtime_heart_rate_drawer, meterSubGraphFragment);
			transaction.commit();
		}else{
			meterSubGraphFragment = (RtHeartrateFragment)fragmentManager.findFragmentById(R.id.fragment_meter_realtime_heart_rate_drawer);
		}

		//Add Listener
		navibarFragment.addClickListener(this);
		// After registering with the navibar, the fragment also listens to the parent's slide
		// button when the parent is a MainFragment.
		Fragment parentFragment =  getParentFragment();
		if(parentFragment instanceof MainFragment) {
			((MainFragment)parentFragment).addSlideButtonListener(this);
		}
		//Add BLE enabling prompt listener.
		BleEnablingDialog dialog = BleEnablingDialog.findInstance(getActivity().getSupportFragmentManager(), SequenceController.TAG_BLE_ENABLING_DIALOG_UPDATE_RESTART);
		// BLE-enabling dialogs that survived recreation are found by tag and given the listener
		// again; for each of the two update tags a dialog that is not found is skipped.
		if(dialog != null) {
			dialog.addListener(bleEnablingListener);
		}
		dialog = BleEnablingDialog.findInstance(getActivity().getSupportFragmentManager(), SequenceController.TAG_BLE_ENABLING_DIALOG_UPDATE_BUTTON);
		if(dialog != null) {
			dialog.addListener(bleEnablingListener);
		}
	}

	/**
	 * Initialize function groups.
	 */
	private void intFunctionGroup() {
		// Cleared first so a rebuilt view does not keep groups from the previous one; the order
		// below fixes the fan-out order.
		mFunctionGroupList.clear();
		addFunctionGroup(new MeterFunctionGroup(this));
		addFunctionGroup(new DetailDataFunctionGroup(this));
		addFunctionGroup(new RtHeartrateDrawerFunctionGroup(this));
		addFunctionGroup(new GraphFunctionGroup(this));
		addFunctionGroup(new PeriodSelectorFunctionGroup(this));
		addFunctionGroup(new SnsFunctionGroup(this));
		addFunctionGroup(new OperationLayerFunctionGroup(this));
		addFunctionGroup(new OperationGuideFunctionGroup(this));
		addFunctionGroup(new SequenceListenerFunctionGroup(this));

		// Listeners are wired only after all groups exist, because getFunctionGroup returns null
		// for a group not yet added.
		getFunctionGroup(MeterFunctionGroup.class).addMeterSelectionListener(this);
		getFunctionGroup(MeterFunctionGroup.class).setSingleTapListener(this);
		getFunctionGroup(RtHeartrateDrawerFunctionGroup.class).addRtHeartrateDrawerListener(this);
		getFunctionGroup(PeriodSelectorFunctionGroup.class).addPeriodSelectorListener(this);
		getFunctionGroup(DetailDataFunctionGroup.class).addDetailDataListener(this);
		getFunctionGroup(GraphFunctionGroup.class).addTouchEventListener(this);
		getFunctionGroup(OperationLayerFunctionGroup.class).addOperationBtnClickListener(this);
		getFunctionGroup(SequenceListenerFunctionGroup.class).setBleEnablingListener(bleEnablingListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order below matters: overlays, views, the child fragment and the groups must exist
		// before state restoration, which calls into the groups and setLayoutType.
		View view = inflater.inflate(R.layout.fragment_meter_graph, container, false);
		aQuery = new AQuery(getActivity(), view);
		final SaveState saveState = Global.getSaveState();

		// The three overlays share the same context and one visibility listener that masks the
		// navibar.
		calorieTargetReached = (CalorieTargetReached)(aQuery.id(R.id.customview_calorie_target_reach).getView());
		calorieTargetReached.setMainFragmentContext(mainFragmentContext);
		exerciseTargetReached = (ExerciseTargetReached)(aQuery.id(R.id.customview_exercise_target_reach).getView());
		exerciseTargetReached.setMainFragmentContext(mainFragmentContext);
		stepTargetReached = (StepTargetReached)(aQuery.id(R.id.customview_step_target_reach).getView());
		stepTargetReached.setMainFragmentContext(mainFragmentContext);

		IOnVisibilityChangeListener listener = new IOnVisibilityChangeListener() {
			@Override
			public void onVisibilityChange(int visibility) {
				// The navibar is masked while any overlay is visible and both the calendar and the
				// input are closed; in every other case the mask is removed.
				if(calorieTargetReached.getVisibility() == View.VISIBLE || exerciseTargetReached.getVisibility() == View.VISIBLE || stepTargetReached.getVisibility() == View.VISIBLE) {
					//Mask the navibar only while calendar and input are closed.
					if(mainFragmentContext.isCloseCalendar() && mainFragmentContext.isCloseInput()) {
						navibarFragment.setMask();
					} else {
						navibarFragment.removerMask();
					}
				} else {
					navibarFragment.removerMask();
				}
			}
		};
		calorieTargetReached.setOnVisibilityChangeListener(listener);
		exerciseTargetReached.setOnVisibilityChangeListener(listener);
		stepTargetReached.setOnVisibilityChangeListener(listener);
		SettingPrefApp.setPrefType(null);

		// Only logs; creation continues without a bound BLE service.
		if(Global.getBle().getBleService() == null) {
			LogUtils.w("MeterGraphFragment#onCreateView : BleService Unbind.");
		}

		initView(savedInstanceState);
		initFragment(savedInstanceState);
		intFunctionGroup();

		// State comes from the system Bundle after recreation, else from the SaveState bundle
		// written in onDestroyView, so a view rebuilt in the same process resumes its term and
		// layout.
		if(savedInstanceState != null) {
			onViewStateRestoredFromOnCreateView(savedInstanceState);
		} else if(saveState.hasBundle(MeterGraphFragment.class.getName())) {
			onViewStateRestoredFromOnCreateView(saveState.getBundle(MeterGraphFragment.class.getName()));
		}

		FragmentActivity activity = getActivity();
		if(activity instanceof MainActivity){
			((MainActivity)activity).addOnRestartListener(this);
		}

		// Fresh-creation path: isFirst holds when no SaveState bundle exists or the arguments
		// carry the change-user-account state; getArguments is dereferenced without a null check.
		if(savedInstanceState == null) {
			//Initialize
			boolean isFirst = !saveState.hasBundle(MeterGraphFragment.class.getName());
			if(getArguments().containsKey(ChangeAppState.KEY_CHANGE_APP_STATE)){
				if(getArguments().getString(ChangeAppState.KEY_CHANGE_APP_STATE).equals("change.user.account")){
					isFirst |= true;
				}
			}

			// Heart rate is enabled only with a bound BLE service, a paired device and BLE turned
			// on.
			BleBinder ble = Global.getBle();
			if(ble != null && ble.getBleService() != null){
				if(ble.isPairing() && ble.isBleEnabled()) {
					ble.enableHeartRate();
				}
			}

			// The entity cache is reset only on first entry, before setLayoutType refreshes the
			// meter from it.
			if(isFirst) {
				((MainActivity)getActivity()).getSequenceController().initEntityCache();
			}

			//first, meter sreen
			setLayoutType(LayoutType.METER, false);

			// On first entry the firmware check starts and the default meter depends on the
			// country setting: step with the drawer closed for USA and Canada, exercise with the
			// drawer open elsewhere.
			if(isFirst) {
				//Firmaware update check.
				new FirmwareUpdateApp(getActivity()).firmwareUpdateCheck();

				if((EnvironmentPreferenceHelper.getCountry() == EnvironmentPreferenceHelper.CountryType.USA) ||
				   (EnvironmentPreferenceHelper.getCountry() == EnvironmentPreferenceHelper.CountryType.CANADA)){
					//USA or Canada: open Step meter.
					mainFragmentContext.setCurrantMeterType(MeterType.STEP);
					getFunctionGroup(RtHeartrateDrawerFunctionGroup.class).closeDrawer(false);
				}else{
					//Open exercise meter
					mainFragmentContext.setCurrantMeterType(MeterType.EXERCISE);
					getFunctionGroup(RtHeartrateDrawerFunctionGroup.class).openDrawer(false);
				}

				// Each step returns true when it showed a dialog or started a web request whose
				// answer continues the chain in onHttpComplete or a dialog callback; only when all
				// three decline are the information dialogs shown here, forced with isAlwaysOpen
				// true.
				if(!checkGlobalId()){
					if(!checkPrivacyStatementUpdate()){
						if(!showPrivacyStatementReAgreementActivity()) {
                            isAlwaysOpen = true;
                            showInformationDialog(true);
                        }
					}
				}
			}

			((MainActivity)getActivity()).getSequenceController().startScreenTransitionSequence(isFirst);
		} else if(!changeOrientationDestroy){
			((MainActivity)getActivity()).getSequenceController().startUpdateSequence(true);
		}

		// After recreation the update sequence above starts only if the recreation was not an
		// orientation change; then the current meter type is applied and refreshed without
		// counting as a term change.
		setWellnessType(mainFragmentContext.getCurrantMeterType(), false);

		//Lock to portrait while the drawer is open
		if(getFunctionGroup(RtHeartrateDrawerFunctionGroup.class).isOpen()){
			// Portrait is forced while the real-time heart-rate drawer is open; otherwise
			// OrientationHelper decides from the context.
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			OrientationHelper.decideRequestedOrientation(mainFragmentContext, activity);
		}

		// The upload service may not exist yet, so summary readiness is enabled only when it does.
		if (UploadService.getUploadService() != null) {
			UploadService.getUploadService().setEnableSummaryReady(true);
		}

		//Receive tap event from non-MainFragment views.
		TouchEventHandler.get().setMainFragmentTouchListener(mainFragmentTouchListener);
		// Reset after it chose the branch above; onSaveInstanceState sets it again on the next
		// save.
		changeOrientationDestroy = false;

		// Touches on the body go through TouchEventHandler, which reports taps and scroll edges to
		// mainFragmentTouchListener.
		TouchEventHandler.get().setOnTouchListener(aQuery.id(R.id.meter_graph_layout_body).getView());

		return view;
	}

	/**
	 * check and show PS re-agreement dialog if necessary.
	 * @return true if shown.
	 */
	private boolean showPrivacyStatementReAgreementActivity() {
		// An already open dialog counts as shown. Otherwise the first cached account is read, a
		// null sensing ID set to 1, and sensing ID 1 treated as guest; get(0) assumes at least one
		// record.
		if(dialogPrivacyStatementReAgreement != null) {
			return true;
		}
		//Determine whether you need to show the PS
		List<WorkAccountRecordEntity> list = CacheAccountRecordModel.selectAll(Database.open(false));
		if(list.get(0).getSensingId() == null){
			list.get(0).setSensingId(1l);
		}
		boolean isGuestUser =  list.get(0).getSensingId() == 1;
		boolean isShowPs = PreferencesUtils.getBoolean(PreferencesKey.NEED_PS_AGREEMENT);
		// The dialog is requested only for a non-guest account with the NEED_PS_AGREEMENT
		// preference set; the pending-check flag is cleared on both paths.
		if(isShowPs && !isGuestUser) {
			showPrivacyStatementReAgreementDialog();
		} else {
			isCheckPrivacyStatementUpdate = false;
			return false;
		}
		// Returns true once the dialog was requested, even if the helper could not open it; that
		// case sets isShowPSDialog so onResume retries.
		isCheckPrivacyStatementUpdate = false;
		return true;
	}

	private void openPrivacyStatementReAgreementActivity() {
		Activity activity = getActivity();
		// The activity, not this fragment, starts the re-agreement screen with request code 3, so
		// the result goes to the activity.
		activity.startActivityForResult(new Intent(activity, PSReAgreementActivity.class), 3);
	}

	/**
	 * True while a privacy-statement profile request from this fragment is pending, so
	 * onHttpComplete reacts only to that answer; showPrivacyStatementReAgreementActivity clears
	 * it.
	 */
	private boolean isCheckPrivacyStatementUpdate;

	private boolean checkPrivacyStatementUpdate() {

		// Guests skip the privacy check and instead start a forced global ID account load,
		// returning true so the chain waits for onHttpComplete.
		List<WorkAccountRecordEntity> list = CacheAccountRecordModel.selectAll(Database.open(false));
		if(list.get(0).getSensingId() == null){
			list.get(0).setSensingId(1l);
		}
		boolean isGuestUser =  list.get(0).getSensingId() == 1;
		if(isGuestUser) {
			isCheckGlobalId = true;
			forceMigrationGlobalId = true;
			new WebPfUsers(getActivity()).loadData(true, true);
			return true;
		}

		//if loaded account data within 1 day, not reload

		String dateString = PreferencesUtils.getString(PreferencesKey.WEB_PS_AGREEMENT_GET_DATE);
		// Throttle: the load runs with no stored fetch time, a stored time in the future, or one
		// more than a day old. Example: at 10:00, a fetch at 09:00 yesterday is before the cutoff
		// (10:00 yesterday) and reloads, a fetch at 11:00 yesterday does not.
		boolean isExecute = true;
		if(dateString != null) {
			Date registerDate = DateTimeConvertHelper.makeDateObjectRCF(dateString);
			Date now = new Date();
			if(now.before(registerDate)){
				isExecute = true;
			}else {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(now);
				calendar.add(Calendar.DATE, -1);
				Date intervalDate = calendar.getTime();
				if(registerDate.before(intervalDate)){
					isExecute = true;
				}else{
					isExecute = false;
				}
			}
		}
		// The fetch time is stored only after a successful answer in onHttpComplete; returning
		// false lets the caller move on using the cached agreement preference.
		if(isExecute){
			isCheckPrivacyStatementUpdate = true;
			new WebAppUsers(getActivity()).loadDataWithPSAgreement(true);
		}
		return isExecute;

	}

	private void showInformationDialog(boolean isAlwaysOpen) {
		// The data update confirmation goes first; when it opens, the information check runs later
		// from that dialog's OK or cancel instead of here.
		if (!logicDataUpdateConfirm(isAlwaysOpen)) {
			logicHttpModified(isAlwaysOpen);
		}
	}

	private boolean logicDataUpdateConfirm(boolean isAlwaysOpen) {
		// An already open dialog returns true so the information check keeps waiting for it.
		if (dialogDataUpdate != null) return true;
		boolean isShow = false;

		// When no last update time is parsed (null) the warning never triggers.
		Date lastUpdataDate = DateTimeConvertHelper.makeDateObject(PermanentPreferencesUtils.getString(PreferencesKey.LAST_UPDATE));
		Calendar dataUpdateBeforeCalc = Calendar.getInstance();
		dataUpdateBeforeCalc.add(Calendar.DATE, -DATA_UPDATE_CONFIRM_DAY_COUNT);
		Date beforeDate = dataUpdateBeforeCalc.getTime();

		//Warn when the last data update is older than DATA_UPDATE_CONFIRM_DAY_COUNT days.
		if (lastUpdataDate != null && lastUpdataDate.before(beforeDate)) {
			//confirm whether displayed today
			Date confirmedDate = DateTimeConvertHelper.makeDateObject(PreferencesUtils.getString(PreferencesKey.DATA_UPDATE_CONFIRMED));
			// Shown when forced, never confirmed, or last confirmed on another day, and only with
			// a bound BLE service and a paired device; Global.getBle() is used without a null
			// check.
			if (isAlwaysOpen || confirmedDate==null || !DateTimeConvertHelper.isDayMatch(confirmedDate, new Date())) {
				BleBinder binder = Global.getBle();
				if (binder.getBleService()!=null && binder.isPairing()) {
					openDataUpdateDialog(isAlwaysOpen);
					isShow = true;
				}
			}
		}
		return isShow;
	}
	private void openDataUpdateDialog(final boolean isAlwaysOpen) {
		FragmentActivity activity = getActivity();
		// Opens only for a live activity, with no dialog already open and the main fragment not
		// closed; the confirmation date is written only on that path.
		if(activity != null && !activity.isFinishing() && !activity.isDestroyed() && dialogDataUpdate == null && !mainFragmentContext.isClose()){
			dialogDataUpdate = DialogHelper.openDataUpdateConfirm(activity, new CommonDialog.CommonDialogListener() {
                                                          @Override
                                                          public void onDetailButtonClick(LocalError localError) {
                                                              // Every callback clears dialogDataUpdate so a later
                                                              // check can open the dialog again.
                                                              dialogDataUpdate = null;
                                                          }

                                                          @Override
                                                          public void onCancel() {
                                                              // Cancelling moves on to the information check, as
                                                              // does OK below; the detail button opens the help
                                                              // page without continuing.
                                                              logicHttpModified(isAlwaysOpen);
                                                              dialogDataUpdate = null;
                                                          }

                                                          @Override
                                                          public void onButtonClick(CommonDialog dialog, int buttonId) {
                                                              if (buttonId == dialog.getOkButtonId()) {
                                                                  logicHttpModified(isAlwaysOpen);
                                                              }else if (buttonId == dialog.getDetailButtonId()) {
                                                                  // The help page opens through an ACTION_VIEW intent
                                                                  // started from the dialog's context.
                                                                  Uri uri = Uri.parse(HelpUrl.getHelpLastUpdateURL());
                                                                  Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                                  dialog.getContext().startActivity(intent);
                                                              }
                                                              dialogDataUpdate = null;
                                                          }
                                                      }
					, false);

			//Remember that the confirmation was shown today.
			PreferencesUtils.setString(PreferencesKey.DATA_UPDATE_CONFIRMED, DateTimeConvertHelper.getDbDateTimeString(new Date()));
		}
	}

	/**
	 * Last Update Hreaders request logic.
	 */
	private void logicHttpModified(boolean isAlwaysOpen) {
		// Asks whether the information page changed since last time; a modified answer marks it
		// unbrowsed and stores its last-modified time, parsed as RFC 1123 with Locale.US, and
		// every answer then goes to onUpdateBadge.
		HttpModified httpModified = new HttpModified(getActivity());
		httpModified.requestIfModifiedSince(new HttpModified.IHttpModifiedResult() {
			@Override
			public void onResponse(HttpModifiedResultEntity entity) {
				LogUtils.f("MainActivity#onRestart Infomation isModified = " + entity.isModified());
				if(entity.isModified()) {
					HttpModified.setLastUpdateInfomationBrowsed( false);
					Date modifiedDate = DateTimeConvertHelper.parseDate(entity.getLastUpdate(), DateTimeConvertHelper.FORMAT_DATE_INFOMATION_MODIFIED_RFC1123, Locale.US);
					HttpModified.setLastUpdateInfomationLastupdate(DateTimeConvertHelper.makeDateObjectIgnoreTimeZoneForInfomationModified(modifiedDate));
				}
				onUpdateBadge(entity);
			}
		}, isAlwaysOpen);
	}

    /**
	 * Display the dialog of information update.
	 */
	private CommonDialog dialogInfoUpdate = null;
	public void openInfomationUpdateDialog() {
		Activity activity = getActivity();
		// Same liveness guards as the data update dialog; the confirmation date is stored as now
		// before opening, which makes onUpdateBadge skip the dialog for the rest of today.
		if(activity != null && !activity.isFinishing() && !activity.isDestroyed() && dialogInfoUpdate == null && !mainFragmentContext.isClose()){
			//Set the confirmation date to today
			HttpModified.setLastUpdateInfomationConfirmed(DateTimeConvertHelper.getDbDateTimeString(new Date()));

			dialogInfoUpdate = DialogHelper.openHttpModifiedInfomationConfirm(getActivity(), new CommonDialog.CommonDialogListener() {
				@Override
				public void onDetailButtonClick(LocalError localError) {
					dialogInfoUpdate = null;
				}

				@Override
				public void onCancel() {
					dialogInfoUpdate = null;
				}

				@Override
				public void onButtonClick(CommonDialog dialog, int buttonId) {
					// OK clears the stored confirmation date and refreshes the new-item icons;
					// every button and cancel clears the dialog field.
					if (buttonId == dialog.getOkButtonId()) {
						HttpModified.setLastUpdateInfomationConfirmed(null);
						updateNewIcon();
					}
					dialogInfoUpdate = null;
				}
			}, false);

		}
	}

	/**
	 * Non-null while the global ID dialog is open; its callbacks clear it, and onSaveInstanceState
	 * saves whether it is set.
	 */
	private GlobalIdDialog dialogGlobalID = null;

	private void openGlobalIdDialog(boolean isForceMigration) {
		Activity activity = getActivity();
		// Besides the liveness guards, nothing opens while the activity postpones its transition;
		// the show time, stored in RFC form, is what checkGlobalId throttles on.
		if(activity != null && !activity.isFinishing() && !activity.isDestroyed() && dialogGlobalID == null && !mainFragmentContext.isClose()){
			if(((MainActivity)getActivity()).isPostponeTransition()) return;
			PreferencesUtils.setString(PreferencesKey.GLOBAL_ID_MESSAGE_SHOW_DATE, DateTimeConvertHelper.getDbDateTimeRCFString(new Date()));
			String message;
			message = getResources().getString(R.string.globalid_migration_text);

			dialogGlobalID = DialogHelper.openGlobalIdDialog(this, message, isForceMigration);
		}
	}
	/**
	 * True while an account load started here is pending; shiftGlobalId and onHttpComplete consume
	 * it.
	 */
	private boolean isCheckGlobalId;
	/**
	 * Set when the load came from the guest branch of checkPrivacyStatementUpdate; onHttpComplete
	 * reads and resets it.
	 */
	private boolean forceMigrationGlobalId;

	/**
	 * Check globalID. Once checked in a day.
	 */
	private boolean checkGlobalId() {
		// An open dialog counts as handled. Non-guest accounts always return false so the chain
		// moves on; for guests the load runs when the dialog was never shown, or its show time is
		// in the future or more than a day old, as in checkPrivacyStatementUpdate.
		if(dialogGlobalID != null) return true;
		boolean isExecute = false;
		List<WorkAccountRecordEntity> list = CacheAccountRecordModel.selectAll(Database.open(false));
		if(list.get(0).getSensingId() == null){
			list.get(0).setSensingId(1l);
		}
		boolean isGuestUser = list.get(0).getSensingId() == 1;
		if(isGuestUser){
			String dateString = PreferencesUtils.getString(PreferencesKey.GLOBAL_ID_MESSAGE_SHOW_DATE);
			if(dateString != null) {
				Date registerDate = DateTimeConvertHelper.makeDateObjectRCF(dateString);
				Date now = new Date();
				if(now.before(registerDate)){
					isExecute = true;
				}else {
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(now);
					calendar.add(Calendar.DATE, -1);
					Date intervalDate = calendar.getTime();
					if(registerDate.before(intervalDate)){
						isExecute = true;
					}else{
						isExecute = false;
					}
				}
			}else{
				isExecute = true;
			}
		}
		if(isExecute){
			isCheckGlobalId = true;
			new WebPfUsers(getActivity()).loadData(true, true);
		}
		return isExecute;
	}

	/**
	 * Check SensingId after account load.
	 * @return true If guest, show dialog, otherwise false.
	 */
	private boolean shiftGlobalId(boolean isForceMigration) {
		// Ignores answers this fragment did not request. The account is read again after the load,
		// a null sensing ID counting as guest directly; the flag is then cleared so a second
		// answer cannot reopen the dialog.
		if(!isCheckGlobalId) {
			return false;
		}
		List<WorkAccountRecordEntity> list = CacheAccountRecordModel.selectAll(Database.open(false));
		boolean isGuestUser = list.get(0).getSensingId() == null || list.get(0).getSensingId() == 1;
		boolean isShow = false;
		if(isGuestUser) {
			openGlobalIdDialog(isForceMigration);
			isShow = true;
		}
		isCheckGlobalId = false;
		return isShow;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Groups get onStart after the fragment's own super call.
		for(MeterGraphFunctionGroup functionGroup : mFunctionGroupList){
			if(functionGroup instanceof ILifecycle){
				((ILifecycle)functionGroup).onStart();
			}
		}
	}

	@Override
	public void onResume() {
		// Groups resume before super, then a privacy statement dialog that could not open earlier
		// is retried.
		for (MeterGraphFunctionGroup functionGroup : mFunctionGroupList) {
			if (functionGroup instanceof ILifecycle) {
				((ILifecycle) functionGroup).onResume();
			}
		}
		if (isShowPSDialog) {
			showPrivacyStatementReAgreementDialog();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		// Groups pause before the fragment's own super call.
		for(MeterGraphFunctionGroup functionGroup : mFunctionGroupList){
			if(functionGroup instanceof ILifecycle){
				((ILifecycle)functionGroup).onPause();
			}
		}
		super.onPause();
	}



	@Override
	public void onDestroyView() {
		// Orientation is decided again and the restart listener, group views and touch listener
		// are released; then state is written into the SaveState bundle so onCreateView can
		// restore it when the view is rebuilt.
		FragmentActivity activity = getActivity();
		OrientationHelper.decideRequestedOrientation(mainFragmentContext, activity);

		if(activity instanceof MainActivity){
			((MainActivity)activity).removeOnRestartListener(this);
		}

		for(MeterGraphFunctionGroup functionGroup : mFunctionGroupList){
			if(functionGroup instanceof ILifecycle){
				((ILifecycle)functionGroup).onDestroyView();
			}
		}
		TouchEventHandler.get().removeMainFragmentTouchListener();
		onSaveInstanceState(Global.getSaveState().getBundle(MeterGraphFragment.class.getName()));
		super.onDestroyView();
	}

	/**
	 * True when the last save happened during an orientation change; onCreateView uses it to skip
	 * the update sequence after such a recreation and then resets it.
	 */
	private boolean changeOrientationDestroy = false;

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		//orientation change
		changeOrientationDestroy = (getActivity().getChangingConfigurations() & ActivityInfo.CONFIG_ORIENTATION) != 0;
		// The orientation bit of the activity's changing configurations sets the flag; each
		// IInstanceState group then saves a nested bundle under its class name, which is how
		// restore finds it again.
		for(MeterGraphFunctionGroup functionGroup : mFunctionGroupList){
			if(functionGroup instanceof IInstanceState){
				outState.putBundle(functionGroup.getClass().getName(), ((IInstanceState)functionGroup).onCreateInstanceState());
			}
		}
		// Dates are written as yyyyMMdd in the default time zone, so the time of day is dropped
		// and restored dates come back at midnight; the layout type is stored under two keys with
		// the same value.
		outState.putString(KEY_SAVE_CURRENT_LAYOUT_TYPE, mainFragmentContext.getCurrantMeterOrGraphType());
		outState.putString(KEY_SAVE_TERM_GET_TODAY, saveDateFormat.format(mainFragmentContext.getTermMeterGraph().getToday()));
		outState.putString(KEY_SAVE_TERM_GET_TARGET, saveDateFormat.format(mainFragmentContext.getTermMeterGraph().getTarget()));
		outState.putInt(KEY_SAVE_TERM_GET_TERM_TYPE, mainFragmentContext.getTermMeterGraph().getTermType());
		outState.putBoolean(KEY_SAVE_TERM_GET_IS_FIRST, mainFragmentContext.getTermMeterGraph().isFirst());
		outState.putString(KEY_SAVE_CONTEXT_CURRANT_METER_OR_GRAPH_TYPE, mainFragmentContext.getCurrantMeterOrGraphType());
		outState.putString(KEY_SAVE_CONTEXT_CURRANT_METER_TYPE, mainFragmentContext.getCurrantMeterType());
		outState.putBoolean(KEY_SAVE_CHANGE_ORIENTATION_DESTROY, changeOrientationDestroy);
		// Only whether each dialog was open is saved; restore reopens at most one of them in a
		// fixed priority.
		outState.putBoolean(KEY_SAVE_DIALOG_DATA_UPDATE, dialogDataUpdate != null);
		outState.putBoolean(KEY_SAVE_DIALOG_GLOBAL_ID, dialogGlobalID != null);
		if(dialogGlobalID != null) {
			outState.putBoolean(KEY_SAVE_DIALOG_GLOBAL_ID_FORCE_MIGRATION, dialogGlobalID.isForceMigration());
		}
		outState.putBoolean(KEY_SAVE_DIALOG_PS_RE_AGREEMENT, dialogPrivacyStatementReAgreement != null);
		outState.putBoolean(KEY_SAVE_DIALOG_INFOMATION_UPDATE, dialogInfoUpdate != null);
		//Save target values while a target reached view is shown.
		if(calorieTargetReached.getVisibility() == View.VISIBLE || exerciseTargetReached.getVisibility() == View.VISIBLE || stepTargetReached.getVisibility() == View.VISIBLE){
			// Targets are saved only while an overlay is visible; otherwise the keys are absent,
			// getLong yields 0 and restore ignores them.
			outState.putLong(KEY_SAVE_TARGET_CALORIE, calorieTargetLong);
			outState.putLong(KEY_SAVE_TARGET_EXERCISE, exerciseTargetLong);
			outState.putLong(KEY_SAVE_TARGET_STEP, stepTargetLong);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Only delegates; the real restore is onViewStateRestoredFromOnCreateView, called from
	 * onCreateView.
	 */
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	/**
	 * Bundle keys; the layout type is read under both of its keys on restore, and the later read
	 * is what remains.
	 */
	private static final String KEY_SAVE_CURRENT_LAYOUT_TYPE = "currantLayoutType";
	private static final String KEY_SAVE_TERM_GET_TODAY = "term.getToday()";
	private static final String KEY_SAVE_TERM_GET_TARGET = "term.getTarget()";
	private static final String KEY_SAVE_TERM_GET_TERM_TYPE = "term.getTermType()";
	private static final String KEY_SAVE_TERM_GET_IS_FIRST  = "term.isFirst()";
	private static final String KEY_SAVE_CONTEXT_CURRANT_METER_OR_GRAPH_TYPE  = "mainFragmentContext.getCurrantMeterOrGraphType()";
	private static final String KEY_SAVE_CONTEXT_CURRANT_METER_TYPE = "mainFragmentContext.getCurrantMeterType()";

	private static final String KEY_SAVE_CHANGE_ORIENTATION_DESTROY  = "changeOrientationDestroy";
	private static final String KEY_SAVE_DIALOG_DATA_UPDATE = "dialog_data_update";
	private static final String KEY_SAVE_DIALOG_GLOBAL_ID = "dialog_global_id";
	private static final String KEY_SAVE_DIALOG_GLOBAL_ID_FORCE_MIGRATION = "dialog_global_id_force_migration";
	private static final String KEY_SAVE_DIALOG_PS_RE_AGREEMENT = "dialog_ps_re_agreement";
	private static final String KEY_SAVE_DIALOG_INFOMATION_UPDATE = "dialog_infomation_update";
	private static final String KEY_SAVE_TARGET_CALORIE = "save_target_calorie_long";
	private static final String KEY_SAVE_TARGET_EXERCISE = "save_target_exercise_long";
	private static final String KEY_SAVE_TARGET_STEP = "save_target_step_long";

	/**
	 * Receives either the system Bundle or the SaveState bundle and must run after
	 * intFunctionGroup; with null, restore is skipped but meters are still refreshed from the
	 * cached entities.
	 */
	public void onViewStateRestoredFromOnCreateView(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			LogUtils.d("MeterGraphFragment#onViewStateRestored");
			mainFragmentContext.setCurrantMeterOrGraphType(savedInstanceState.getString(KEY_SAVE_CURRENT_LAYOUT_TYPE));
			Date today = null;
			// A ParseException stops the remaining term and type fields at that point, while group
			// restore and layout setup still run.
			try {
				today = saveDateFormat.parse(savedInstanceState.getString(KEY_SAVE_TERM_GET_TODAY));
				mainFragmentContext.getTermMeterGraph().setToday(today);
				Date target = null;
				target = saveDateFormat.parse(savedInstanceState.getString(KEY_SAVE_TERM_GET_TARGET));
				mainFragmentContext.getTermMeterGraph().setTarget(target);
				mainFragmentContext.getTermMeterGraph().setTermType(savedInstanceState.getInt(KEY_SAVE_TERM_GET_TERM_TYPE));
				mainFragmentContext.getTermMeterGraph().setFirst(savedInstanceState.getBoolean(KEY_SAVE_TERM_GET_IS_FIRST));
				mainFragmentContext.setCurrantMeterOrGraphType(savedInstanceState.getString(KEY_SAVE_CONTEXT_CURRANT_METER_OR_GRAPH_TYPE));
				mainFragmentContext.setCurrantMeterType(savedInstanceState.getString(KEY_SAVE_CONTEXT_CURRANT_METER_TYPE));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Each IInstanceState group reads back its own nested bundle, keyed by class name.
			for(MeterGraphFunctionGroup functionGroup : mFunctionGroupList){
				if(functionGroup instanceof IInstanceState){
					String name = functionGroup.getClass().getName();
					((IInstanceState)functionGroup).onRestoreInstanceState(savedInstanceState.getBundle(name));
				}
			}

			// Re-applying METER resets the term to today, so a restored target day is kept only
			// for the graph layout.
			if(LayoutType.METER.equals(mainFragmentContext.getCurrantMeterOrGraphType())){
				setLayoutType(LayoutType.METER, false);
			}else{
				setLayoutType(LayoutType.GRAPH, false);
			}
			changeOrientationDestroy = savedInstanceState.getBoolean(KEY_SAVE_CHANGE_ORIENTATION_DESTROY);

			// At most one dialog is reopened, checked in the order global ID, privacy statement,
			// data update, information.
			if(savedInstanceState.getBoolean(KEY_SAVE_DIALOG_GLOBAL_ID)){
				openGlobalIdDialog(savedInstanceState.getBoolean(KEY_SAVE_DIALOG_GLOBAL_ID_FORCE_MIGRATION));
			} else if(savedInstanceState.getBoolean(KEY_SAVE_DIALOG_PS_RE_AGREEMENT)) {
				showPrivacyStatementReAgreementDialog();
			} else if(savedInstanceState.getBoolean(KEY_SAVE_DIALOG_DATA_UPDATE)) {
				openDataUpdateDialog(false);
			} else if(savedInstanceState.getBoolean(KEY_SAVE_DIALOG_INFOMATION_UPDATE)) {
				openInfomationUpdateDialog();
			}

			// Only the overlay matching the current meter type is restored, and only with a
			// positive saved target; the key is removed so a later restore from the same bundle
			// does not replay it.
			if(mainFragmentContext.isOpenTargetReach()){
				if(mainFragmentContext.getCurrantMeterType().equals(MeterType.CALORIE) && savedInstanceState.getLong(KEY_SAVE_TARGET_CALORIE) > 0){
					calorieTargetReached.setTarget(savedInstanceState.getLong(KEY_SAVE_TARGET_CALORIE), false);
					savedInstanceState.remove(KEY_SAVE_TARGET_CALORIE);
				}else if(mainFragmentContext.getCurrantMeterType().equals(MeterType.EXERCISE) && savedInstanceState.getLong(KEY_SAVE_TARGET_EXERCISE) > 0){
					exerciseTargetReached.setTareget(savedInstanceState.getLong(KEY_SAVE_TARGET_EXERCISE), false);
					savedInstanceState.remove(KEY_SAVE_TARGET_EXERCISE);
				}else if(mainFragmentContext.getCurrantMeterType().equals(MeterType.STEP) && savedInstanceState.getLong(KEY_SAVE_TARGET_STEP) > 0){
					stepTargetReached.setTarget(savedInstanceState.getLong(KEY_SAVE_TARGET_STEP), false);
					savedInstanceState.remove(KEY_SAVE_TARGET_STEP);
				}
			}
		}

		// Each non-null cached entity, not only the current one, is handed to the meter group.
		for(WEDataEntity entity : ((MainActivity)getActivity()).getSequenceController().getEntitis()) {
			if (entity != null) {
				getFunctionGroup(MeterFunctionGroup.class).refreshMeter(entity, false);
			}
		}
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onMigrationButtonClick() {
		// Shows network progress and requests a one-time key; onSucsess, onError and onTimeout
		// close the progress.
		DialogHelper.openNetworkProgress(getActivity());
		getOneTimeKey();
		dialogGlobalID = null;
	}

	@Override
	public void onLaterButtonClick() {
		// Choosing later continues the chain at the privacy statement step, and the information
		// dialogs follow if it declines.
		dialogGlobalID = null;
		if(!checkPrivacyStatementUpdate()) {
			if (!showPrivacyStatementReAgreementActivity()) showInformationDialog(isAlwaysOpen);
		}
	}

	@Override
	public void onAboutButtonClick() {
		startActivity(new Intent("android.intent.action.VIEW", Uri.parse(GlobalIdUrl.getAboutMigrationGlobalIdURL())));
	}

	@Override
	public void onCancel() {
		// Cancelling behaves like the later button.
		dialogGlobalID = null;
		if(!checkPrivacyStatementUpdate()) {
			if (!showPrivacyStatementReAgreementActivity()) showInformationDialog(isAlwaysOpen);
		}
	}

	/**
	 * Toggle Layout.
	 */
	public void toggleLayoutType() {
		// When the click lock is refused, as with a tap repeated too quickly, nothing changes.
		if(!OnClickStopper.lock(this)) return;
		if(LayoutType.METER.equals(mainFragmentContext.getCurrantMeterOrGraphType())){
			setLayoutType(LayoutType.GRAPH, true);
		}else{
			setLayoutType(LayoutType.METER, true);
		}
	}



	//-----------------------------------------//
	//interface
	//-----------------------------------------//

	//-----------------------------------------//
	/* IOnRestartListener */
	//-----------------------------------------//

	@Override
	public void onRestart() {
		((MainActivity)getActivity()).getSequenceController().startUpdateSequence(true);
		// On restart an update sequence starts and the startup chain runs again with isAlwaysOpen
		// false, so the data update dialog honours today's confirmation.
		if(!checkGlobalId()){
			if(!checkPrivacyStatementUpdate()){
				if(!showPrivacyStatementReAgreementActivity()) {
					isAlwaysOpen = false;
					showInformationDialog(false);
				}
			}
		}
	}

	//-----------------------------------------//
	/* IMeterSelectionListener */
	//-----------------------------------------//
	@Override
	public void onMeterSelectChange(String identifire) {
		// Reselecting the current meter does nothing; otherwise meter touch is disabled until
		// onDetailDataReplaceFinished or setLayoutType enables it.
		if(!mainFragmentContext.getCurrantMeterType().equals(identifire)) {
			mainFragmentContext.setCurrantMeterType(identifire);
			getFunctionGroup(MeterFunctionGroup.class).setTouchEnable(false);
			refreshWellness(true);
			getFunctionGroup(OperationLayerFunctionGroup.class).immersiveMode(true);
		}
	}

	//-----------------------------------------//
	/* DetailDataFunctionGroup.IDetailDataListener */
	//-----------------------------------------//
	@Override
	public void onMeterSingleTapUp() {}

	@Override
	public void onDetailDataMeterSingleTapUp() {}

	@Override
	public void onDetailDataReplaceFinished() {
		getFunctionGroup(MeterFunctionGroup.class).setTouchEnable(true);
	}
	@Override
	public void onChangeDetailData(String detailType, boolean isReplace) {}


	//-----------------------------------------//
	/* PeriodSelectorFunctionGroup.IPeriodSelectorListener */
	//-----------------------------------------//

	@Override
	public void onChangeState(boolean isRtHeartrate, boolean isRtHeartrateUpdate) {
		// The navibar shows the real-time heart-rate state, restores a backed-up state, or follows
		// the current layout.
		if(navibarFragment != null) {
            if (isRtHeartrate) {
                navibarFragment.changeRtHeartrateState();
            } else {
                if (navibarFragment.isBackupMeterGraphState()) {
                    navibarFragment.changeRestoreState();
                } else {
                    updateNavigationBar();
                }
            }
        }
		// Leaving the real-time heart-rate view without an update rechecks the overlays as a term
		// change.
		if(!isRtHeartrate) {
			WEDataEntity entity = ((MainActivity)getActivity()).getSequenceController().getEntity();
			if(entity != null) {
				if(!isRtHeartrateUpdate) targetReached(entity, true);
			}
		}
	}

	@Override
	public void onConfigButtonClick() {}

	@Override
	public void onCalendarButtonClick() {}

	@Override
	public void onChangeDaysType(int daysType) {
		// The days type maps to a term type through DAYS_TYPE_TO_TERM_TYPE, and the term-change
		// sequence loads the new period.
		mainFragmentContext.getTermMeterGraph().setTermType(DAYS_TYPE_TO_TERM_TYPE.get(daysType));
		updateNavigationBar();
		((MainActivity)getActivity()).getSequenceController().startChangeTermSequence();
		getFunctionGroup(OperationLayerFunctionGroup.class).immersiveMode(true);
	}

	@Override
	public void onArrowLeftClick() {
		// The term moves only when it allows a previous period; otherwise the tap is ignored.
		if(mainFragmentContext.getTermMeterGraph().isPrev()) {
			mainFragmentContext.getTermMeterGraph().prev();
			updateNavigationBar();
			((MainActivity)getActivity()).getSequenceController().startChangeTermSequence();
		}
	}

	@Override
	public void onArrowRightClick() {
		// Same as the left arrow, moving to the next period only when allowed.
		if(mainFragmentContext.getTermMeterGraph().isNext()) {
			mainFragmentContext.getTermMeterGraph().next();
			updateNavigationBar();
			((MainActivity)getActivity()).getSequenceController().startChangeTermSequence();
		}
	}

	@Override
	public void onTermLongTap() {
		final TermSelectHelper termSelect = this.mainFragmentContext.getTermMeterGraph();
		// The picker opens on the current target day, with the calendar view instead of spinners.
		CalendarUtils calendar = new CalendarUtils(termSelect.getTarget());

		DatePickerDialog mDatePickerDialog;

		mDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int day) {
				// DatePickerDialog months start at 0, so month + 1 is passed: picking March gives
				// month 2, set as 3. The chosen day at midnight becomes the target.
				CalendarUtils calendar = new CalendarUtils().setYear(year).setMonth(month + 1).setDayOfMonth(day).setMidnight();
				termSelect.setFirst(false);
				termSelect.setTarget(calendar.getTime());
				updateNavigationBar();
				((MainActivity) getActivity()).getSequenceController().startChangeTermSequence();
			}
		}, calendar.getYear(), calendar.getMonth(), calendar.getDayOfMonth());

		DatePicker picker = mDatePickerDialog.getDatePicker();
		picker.setSpinnersShown(false);
		picker.setCalendarViewShown(true);
		// The picker is limited to the term's minimum and maximum days.
		picker.setMinDate(termSelect.getMinDay().getTime());
		picker.setMaxDate(termSelect.getMaxDay().getTime());
		mDatePickerDialog.show();
	}

	//-----------------------------------------//
	/* MeterGroupView.IMeterSingleTapListener */
	//-----------------------------------------//

	@Override
	public void onTargetReachedMaskTap() {
		// Tapping the mask resets each overlay that is visible.
		if(calorieTargetReached.getVisibility() == View.VISIBLE){
			calorieTargetReached.resetView();
		}
		if(exerciseTargetReached.getVisibility() == View.VISIBLE){
			exerciseTargetReached.resetView();
		}
		if(stepTargetReached.getVisibility() == View.VISIBLE){
			stepTargetReached.resetView();
		}
	}


	//-----------------------------------------//
	/* IRtHeartrateGraphListener */
	//-----------------------------------------//

	@Override
	public void onUpdateGraph(RtHeartrateGraphEntity rtHeartrateGraphEntity) {
		// A null drawer fragment fails the instanceof test, so updates before initFragment are
		// dropped.
		if(meterSubGraphFragment instanceof IRtHeartrateGraphListener) {
			meterSubGraphFragment.onUpdateGraph(rtHeartrateGraphEntity);
		}
	}

	//-----------------------------------------//
	/* IRtHeartrateMeterListener */
	//-----------------------------------------//

	@Override
	public void onUpdateMeter(RtHeartrateMeterEntity rtHeartrateMeterEntity) {
		// Meter updates are forwarded the same way as graph updates.
		if(meterSubGraphFragment instanceof IRtHeartrateMeterListener) {
			meterSubGraphFragment.onUpdateMeter(rtHeartrateMeterEntity);
		}
	}

	//-----------------------------------------//
	/* WellnessDataGraphView.IGraphTouchEventListener */
	//-----------------------------------------//
	
	@Override
	public void onGraphSwipeLeft() {
		// A left swipe moves to the next period and a right swipe to the previous one, through the
		// arrow handlers.
		onArrowRightClick();
	}

	@Override
	public void onGraphSwipeRight() {
		onArrowLeftClick();
	}

	@Override
	public void onGraphTapEventMarker(String eventMarkerId, String title) {
		// Every registered listener receives the marker ID and title.
		for(IStressGraphEventMarkerTapListener listener : eventMarkerTaplisteners) {
			listener.onGraphTapEventMarker(eventMarkerId, title);
		}
	}

	public void onOpenEventMarker(){}

	//-----------------------------------------//
	/* OperationLayerFunctionGroup.IOperationBtnClickListener */
	//-----------------------------------------//
	@Override
	public void onClickOperationUpdate(View view) {
		//Reset error icon, otherwise start update
		if(view instanceof UpdateButton){
			// The first tap on an error icon only resets it to normal; the UPDATE icon starts
			// nothing, and any other icon starts an update sequence with false.
			switch (((UpdateButton) view).getIcon()) {
				case WEB_ERROR:
					((UpdateButton) view).setIcon(UpdateButton.Icon.NORMAL);
					break;
				case BLE_ERROR:
					((UpdateButton) view).setIcon(UpdateButton.Icon.NORMAL);
					break;
				case UPDATE:
					break;
				default:
					((MainActivity)getActivity()).getSequenceController().startUpdateSequence(false);
					break;
			}
		}
		// Extra listeners are notified whichever branch ran.
		for(OperationLayerFunctionGroup.IOperationBtnClickListener listener : operationBtnClickListeners){
			listener.onClickOperationUpdate(view);
		}
	}

	@Override
	public void onClickOperationSns(View view) {
		// Opens the SNS selection through its group, then notifies the extra listeners.
		getFunctionGroup(SnsFunctionGroup.class).openSnsSelectDialog();
		for(OperationLayerFunctionGroup.IOperationBtnClickListener listener : operationBtnClickListeners){
			listener.onClickOperationSns(view);
		}
	}

	@Override
	public void onClickOperationInput(View view) {
		for(OperationLayerFunctionGroup.IOperationBtnClickListener listener : operationBtnClickListeners){
			listener.onClickOperationInput(view);
		}
	}

	@Override
	public void onClickOperationRealTimeHR(View view) {
		// In landscape the button does nothing and the extra listeners are not notified.
		if(!ScreenOrientationHelper.isPortrait(getActivity())) return;
		// The drawer opens only when closed and the click lock is granted.
		if(!getFunctionGroup(RtHeartrateDrawerFunctionGroup.class).isOpen() && OnClickStopper.lock(this)) {
			getFunctionGroup(RtHeartrateDrawerFunctionGroup.class).openDrawer(true);
		}

		for(OperationLayerFunctionGroup.IOperationBtnClickListener listener : operationBtnClickListeners){
			listener.onClickOperationRealTimeHR(view);
		}
	}

	@Override
	public void onClickOperationMeter(View view) {
		if(!ScreenOrientationHelper.isPortrait(getActivity())) return;
		// In the graph layout the meter button switches back to the meter; in the meter layout it
		// closes an open drawer.
		if(LayoutType.GRAPH.equals(mainFragmentContext.getCurrantMeterOrGraphType())) {
			if (LayoutType.GRAPH.equals(mainFragmentContext.getCurrantMeterOrGraphType())) {
				toggleLayoutType();
			}
		} else {
			if(getFunctionGroup(RtHeartrateDrawerFunctionGroup.class).isOpen() && OnClickStopper.lock(this)) {
				getFunctionGroup(RtHeartrateDrawerFunctionGroup.class).closeDrawer(true);
			}
		}
		for (OperationLayerFunctionGroup.IOperationBtnClickListener listener : operationBtnClickListeners) {
			listener.onClickOperationMeter(view);
		}
	}

	@Override
	public void onClickOperationMeterGraph(View view) {
		if(!ScreenOrientationHelper.isPortrait(getActivity())) return;
		// The graph button switches only when the meter layout is showing.
		if(LayoutType.METER.equals(mainFragmentContext.getCurrantMeterOrGraphType())) {
			if(LayoutType.METER.equals(mainFragmentContext.getCurrantMeterOrGraphType())) {
				toggleLayoutType();
			}
		}
		for (OperationLayerFunctionGroup.IOperationBtnClickListener listener : operationBtnClickListeners) {
			listener.onClickOperationMeterGraph(view);
		}
	}
	/**
	 * Extra button listeners, filled by addOperationBtnClickListener and called after this
	 * fragment's own handling.
	 */
	private List<OperationLayerFunctionGroup.IOperationBtnClickListener> operationBtnClickListeners = new ArrayList<>();

	/**
	 * Add Listener when button on OperationBanner has tapped.
	 * @param operationBtnClickListener IOperationBtnClickListener
	 */
	public void addOperationBtnClickListener(OperationLayerFunctionGroup.IOperationBtnClickListener operationBtnClickListener) {
		operationBtnClickListeners.add(operationBtnClickListener);
	}


	//-----------------------------------------//
	/* ICalendarSelectionListener */
	//-----------------------------------------//
	@Override
	public void onCalendarSelect(String date) {
		// A day after today is clamped to today's midnight: picking tomorrow shows today.
		Date d = DateTimeConvertHelper.getDateFromOriginalFormat(date);
		//Do not go past today.
		Date today = CalendarUtils.setMidnight(mainFragmentContext.getTermMeterGraph().getToday());
		if(today.before(d)){
			d = today;
		}
		//Target reached views only apply to today.
		if(!CalendarUtils.equalDays(d, mainFragmentContext.getTermMeterGraph().getToday())){
			// Overlays are hidden, clearing their last-shown dates, when the chosen day is not
			// today.
			invisibleCalorieTargetReached();
			invisibleExerciseTargetReached();
			invisibleStepTargetReached();
		}
		mainFragmentContext.getTermMeterGraph().setTarget(d);
		mainFragmentContext.getTermMeterGraph().setFirst(false);
		updateNavigationBar();
		((MainActivity)getActivity()).getSequenceController().startChangeTermSequence();
	}

	//-----------------------------------------//
	/* ISlideButtonListener */
	//-----------------------------------------//
	@Override
	public void onChangeStateSlideButton(boolean isOpen) {
		// Closing the slide starts the return-input sequence; opening it does nothing here.
		if(isOpen == false){
			((MainActivity)getActivity()).getSequenceController().startReturnInputSequence();
		}
	}

    /**
	 * Refresh the setting base of the parent MainFragment.
	 */
	public void updateSettingBase(){
		// Throws BadLogicException when the parent is not a MainFragment.
		Fragment f = getParentFragment();
		if(f instanceof  MainFragment){
			((MainFragment) f).updateSettingBase();
		}else{
			throw new BadLogicException("MainFragment not found.");
		}
	}

    /**
     * Update the new icon of the navibar and the setting base.
      */
	private void updateNewIcon(){
		// Needs both the navibar and a MainFragment parent.
		getNavibarFragment().updateNewIcon();
		updateSettingBase();
	}

	@Override
	public boolean onUpdateBadge(HttpModifiedResultEntity result) {
		// Acts only while the information is unbrowsed: icons are refreshed if attached, then the
		// dialog opens unless already confirmed today; a stat of 1 opens it even then. Every path
		// returns true.
		if(!HttpModified.getLastUpdateInfomationBrowsed()) {
			// The badge shows with the answer, not only after a later sync redraws it.
			if(getActivity() != null) updateNewIcon();
			Date preference = DateTimeConvertHelper.makeDateObject(HttpModified.getLastUpdateInfomationConfirmed());
			LogUtils.d("お知らせ : ダイアログ表示チェック");
			LogUtils.d("お知らせ : プリファレンス = " +  preference);
			LogUtils.d("お知らせ : 現在 = " + new Date().toString());

			//If already confirmed today, do not show the dialog again.
			if(result.getStat() != 1 && preference != null && DateTimeConvertHelper.isDayMatch(preference, new Date())) {
				LogUtils.d("お知らせ : 本日は既にダイアログを表示しました。(表示したままBtoFでもこのメッセージが表示されます。)");
			} else {
				openInfomationUpdateDialog();
				return true;
			}
		}
		return true;
	}

	/**
	 * Handle back button while a target reached view is shown.
	 * @return true if consumed.
	 */
	public boolean onBackButton() {
		// While any overlay is visible back is consumed, and it resets the overlay only when
		// isClick allows; with none visible false lets the caller handle back.
		if(calorieTargetReached.getVisibility() == View.VISIBLE) {
			//can click
			if(calorieTargetReached.isClick()) {
				calorieTargetReached.resetView();
				return true;
			} else {
				return true;
			}
		}
		if(exerciseTargetReached.getVisibility() == View.VISIBLE) {
			//can click
			if(exerciseTargetReached.isClick()) {
				exerciseTargetReached.resetView();
				return true;
			} else {
				return true;
			}
		}
		if(stepTargetReached.getVisibility() == View.VISIBLE) {
			//can click
			if(stepTargetReached.isClick()) {
				stepTargetReached.resetView();
				return true;
			} else {
				return true;
			}
		}
		return false;
	}

	private Thread threadOneTimeToken = null;
	/**
	 * The request goes through WebAppOneTimeKey with this fragment receiving onSucsess, onError or
	 * onTimeout.
	 */
	private void getOneTimeKey() {
		if(threadOneTimeToken == null) {
			threadOneTimeToken = new Thread(new Runnable() {
				@Override
				public void run() {
					new WebAppOneTimeKey(getActivity()).getOneTimeKey(MeterGraphFragment.this);
				}
			});
		}
		threadOneTimeToken.run();
	}

	@Override
	public void onHttpComplete(LocalError localError, WebResponseEntity result) {
		// Account answers count only when this fragment asked. Success may open the global ID
		// dialog, else the chain continues; a failed forced load goes straight to the information
		// dialogs, skipping the privacy step that would start another forced load.
		if(result != null && result.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_ACCOUNT) {
			if (isCheckGlobalId) {
				boolean isForceMigration = forceMigrationGlobalId;
				forceMigrationGlobalId = false;
				if (localError.isSuccess()) {
					if(!shiftGlobalId(isForceMigration)){
						if(!checkPrivacyStatementUpdate()){
							if(!showPrivacyStatementReAgreementActivity()) {
								showInformationDialog(isAlwaysOpen);
							}
						}
					}
				} else {
					if(isForceMigration){
						showInformationDialog(isAlwaysOpen);
					}else {
						if (!checkPrivacyStatementUpdate()) {
							if (!showPrivacyStatementReAgreementActivity()) {
								showInformationDialog(isAlwaysOpen);
							}
						}
					}
				}
			}
		}

		// A successful profile answer stores the fetch time, which throttles
		// checkPrivacyStatementUpdate for a day, then shows the re-agreement dialog or the
		// information dialogs; a failure goes straight to the information dialogs.
		if(result != null && result.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_PROFILE_WITH_PS_AGREEMENT) {
			if (isCheckPrivacyStatementUpdate) {
				if(localError.isSuccess()){
					String String = DateTimeConvertHelper.getDbDateTimeRCFString(new Date());
					PreferencesUtils.setString(PreferencesKey.WEB_PS_AGREEMENT_GET_DATE, String);
					if(showPrivacyStatementReAgreementActivity()){
					}else{
						showInformationDialog(isAlwaysOpen);
					}
				}else{ //acquire failure
					showInformationDialog(isAlwaysOpen);
				}
			}
		}
	}

	@Override
	public void onSucsess(String result) {
		// Opens the migration URL, built with the received one-time key, through an ACTION_VIEW
		// intent.
		DialogHelper.closeNetworkProgress2();
		startActivity(new Intent("android.intent.action.VIEW", Uri.parse(GlobalIdUrl.getMigrationGlobalIdURL(result))));
	}

	@Override
	public void onError(LocalError localError) {
		// Errors and timeouts show an error dialog whose buttons and cancel all continue to the
		// information dialogs.
		DialogHelper.closeNetworkProgress2();
		openErrorDialog(localError);
	}

	@Override
	public void onTimeout() {
		DialogHelper.closeNetworkProgress2();
		openErrorDialog(LocalError.WEB_COMMUNICATION_FAIL);
	}

	private void openErrorDialog(LocalError localError) {
		// Every button, the detail button and cancel continue the chain with
		// showInformationDialog.
		DialogHelper.openCommonDialog(getActivity(), localError, new CommonDialog.CommonDialogListener() {

		@Override
		public void onButtonClick(CommonDialog dialog, int buttonId) {
			showInformationDialog(isAlwaysOpen);
		}

		@Override
		public void onDetailButtonClick(LocalError localError) {
			ErrorDetailWebActivity.start(getActivity(), HelpUrl.getHelpLocalErrorURL(localError));
			showInformationDialog(isAlwaysOpen);
		}

		@Override
		public void onCancel() {
			showInformationDialog(isAlwaysOpen);
		}
	}, false);
	}


	//-----------------------------------------//
	/* IView */
	//-----------------------------------------//
	@Override
	public void updateView() {

	}

	@Override
	public void showError(String errorMessage) {

	}

	/**
	 * Non-null while the data update and re-agreement dialogs are open; they act as guards against
	 * opening twice and are saved as flags.
	 */
	private CommonDialog dialogDataUpdate = null;
	private PSReAgreementDialog dialogPrivacyStatementReAgreement = null;
	/**
	 * Tap toggles the operation layer; scrolling to the top closes an open drawer or switches the
	 * meter to the graph, and scrolling to the bottom switches the graph to the meter or opens the
	 * drawer.
	 */
	private TouchEventHandler.IMainFragmentTouchListener mainFragmentTouchListener = new TouchEventHandler.IMainFragmentTouchListener() {
		@Override
		public void onSingleTapUp() {
			//Toggle the operation layer
			getFunctionGroup(OperationLayerFunctionGroup.class).toggleMode();
		}

		@Override
		public void onScrollTop() {
			// Scroll edges are ignored while the calendar, input or event marker is open, and in
			// landscape.
			if (!isScroll()) return;
			if (!ScreenOrientationHelper.isPortrait(getActivity())) return;
			if(getFunctionGroup(RtHeartrateDrawerFunctionGroup.class).isOpen()){
				if(OnClickStopper.lock(this)) getFunctionGroup(RtHeartrateDrawerFunctionGroup.class).closeDrawer(true);
			} else if(LayoutType.METER.equals(mainFragmentContext.getCurrantMeterOrGraphType())) {
				toggleLayoutType();
			}
		}

		@Override
		public void onScrollBottom() {
			if (!isScroll()) return;
			if (!ScreenOrientationHelper.isPortrait(getActivity())) return;
			if (LayoutType.GRAPH.equals(mainFragmentContext.getCurrantMeterOrGraphType())) {
				if (ScreenOrientationHelper.isPortrait(getActivity()) && LayoutType.GRAPH.equals(mainFragmentContext.getCurrantMeterOrGraphType())) {
					toggleLayoutType();
				}
			} else {
				if (!getFunctionGroup(RtHeartrateDrawerFunctionGroup.class).isOpen() && OnClickStopper.lock(this))
					getFunctionGroup(RtHeartrateDrawerFunctionGroup.class).openDrawer(true);
			}
		}
	};

	/**
	 * Whether scroll enabled.
	 */
	private boolean isScroll(){
		// Scroll gestures count only while the calendar, input and event marker are all closed.
		return mainFragmentContext.isCloseCalendar() && mainFragmentContext.isCloseInput() && mainFragmentContext.isCloseEventMarker();
	}

	private BleEnablingDialog.IBleEnablingListener bleEnablingListener = new BleEnablingDialog.IBleEnablingListener() {
		@Override
		public void onBleEnabling(final String tagName) {
			// Work is posted to the main looper; the restart tag starts an update sequence with
			// true, the update button tag with false, and the other tags do nothing.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if(SequenceController.TAG_BLE_ENABLING_DIALOG_UPDATE_RESTART.equals(tagName)){
						((MainActivity)getActivity()).getSequenceController().startUpdateSequence(true);
					} else if(SequenceController.TAG_BLE_ENABLING_DIALOG_UPDATE_BUTTON.equals(tagName)){
						((MainActivity)getActivity()).getSequenceController().startUpdateSequence(false);
					} else if(SequenceController.TAG_BLE_ENABLING_DIALOG_FIRST_BOOT.equals(tagName)){
						//Nothing to do
					} else if(SequenceController.TAG_BLE_ENABLING_DIALOG_SCREEN_TRANSITION.equals(tagName)){
						//Nothing to do
					}
				}
			});

		}

		@Override
		public void onBleEnablingCancel(String tagName) {

		}
	};

	private void showPrivacyStatementReAgreementDialog() {
		Activity activity = getActivity();
		// Opens only for a live activity, with no dialog open and the main fragment not closed; a
		// null result from the helper sets isShowPSDialog for a retry in onResume.
		if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && dialogPrivacyStatementReAgreement == null && !mainFragmentContext.isClose()) {
			dialogPrivacyStatementReAgreement = DialogHelper.openPSReAgreementDialog(this, getResources().getString(R.string.gdpr_reagreement_message));
			//Retry on resume if the dialog could not be opened
			isShowPSDialog = dialogPrivacyStatementReAgreement == null;
		}
	}

	@Override
	public void onPositiveButtonClick() {
		// Agreeing opens the re-agreement activity and clears the dialog field so a later check
		// can open it again.
		openPrivacyStatementReAgreementActivity();
		dialogPrivacyStatementReAgreement = null;
	}
}
