package com.epson.pulsenseview.service.sync;

import com.epson.pulsenseview.BaseIntentService;
import com.epson.pulsenseview.constant.ActivityTrend;
import com.epson.pulsenseview.constant.AppTimeZone;
import com.epson.pulsenseview.constant.TimetableType;
import com.epson.pulsenseview.entity.meter.CalorieEntity;
import com.epson.pulsenseview.entity.meter.MeterGraphServiceResponseEntity;
import com.epson.pulsenseview.entity.meter.PlotPulseEntity;
import com.epson.pulsenseview.entity.meter.StepEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyCalorieEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyExerciseEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailySleepEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyStepEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyStressEntity;
import com.epson.pulsenseview.entity.sqlite.SimpleSummaryParseRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkDailyCalorieEntity;
import com.epson.pulsenseview.entity.sqlite.WorkDailyExerciseEntity;
import com.epson.pulsenseview.entity.sqlite.WorkDailySleepEntity;
import com.epson.pulsenseview.entity.sqlite.WorkDailyStepEntity;
import com.epson.pulsenseview.entity.sqlite.WorkDailyStressEntity;
import com.epson.pulsenseview.entity.sqlite.WorkEventMarkerRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkPulsesRecordEntity;
import com.epson.pulsenseview.helper.CollectionAggregateHelper;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.TimeMeasurementHelper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.calendar.UTCCalendarUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds one day of stress, step, exercise, calorie and sleep graph data from raw pulse records.
 * Where a simple summary exists, it is merged so that the larger totals and valid points win.
 */
public abstract class MeterGraphWebService extends BaseIntentService{

	private final static TimeZone TIME_ZONE_UTC = AppTimeZone.UTC;

	/**
	 * from and dayBefore are map keys and are parsed by toDate. They must be set, in the same
	 * format as the summary dates, before buildOneDay runs.
	 */
	private String from = null; // 当該日
	private String dayBefore = null; // 前日

	private WEDataDailyStressEntity dailyStressEntity = new WEDataDailyStressEntity();
	private WEDataDailyStepEntity dailyStepEntity = new WEDataDailyStepEntity();
	private WEDataDailyExerciseEntity dailyExerciseEntity = new WEDataDailyExerciseEntity();
	private WEDataDailyCalorieEntity dailyCalorieEntity = new WEDataDailyCalorieEntity();
	private WEDataDailySleepEntity dailySleepEntity = new WEDataDailySleepEntity();

	/**
	 * When true and a summary exists for the day, each section shows only the summary data;
	 * otherwise raw and summary data are merged.
	 */
	private boolean isShowSimpleOnly = false;

	// 日付をキーにした簡易サマリーのマップ
	private static class SimpleSummaryMap extends HashMap<String, SimpleSummaryParseRecordEntity> {
		/**
		 * Keys come from entity.getDate(); if a date repeats, the later entry wins. A date not in
		 * the list returns null from get.
		 */
		public SimpleSummaryMap(List<SimpleSummaryParseRecordEntity> list) {
			for (SimpleSummaryParseRecordEntity entity : list) {
				this.put(entity.getDate(), entity);
			}
		}

		public SimpleSummaryParseRecordEntity get(String date) {
			return super.get(date);
		}
	}

	// 日付をキーにした心拍レコードのマップ（未登録のキーは空リストを登録して返す）
	private class DayByDayPulsesRecords extends HashMap<String, List<WorkPulsesRecordEntity>> {
		/**
		 * A missing String key stores and returns a new empty list, so a day without records sums
		 * to zero instead of failing. Repeated get(from) calls return the same list. A non-String
		 * key gets a fresh list that is not stored.
		 */
		@Override
		public List<WorkPulsesRecordEntity> get(Object key) {
			List<WorkPulsesRecordEntity> result = super.get(key);
			if (result == null) {
				result = new ArrayList<WorkPulsesRecordEntity>();
				if (key instanceof String) {
					this.put((String) key, result);
				}
			}
			return result;
		}
	}

	// 1日分のグラフデータを組み立てる
	private void buildOneDay(MeterGraphServiceResponseEntity result, SrcRecords records, SimpleSummaryMap simpleSummary)
	{
		// This overwrites the five daily entity fields. It also changes records: pulses are
		// replaced and event markers are reversed.
		TimeMeasurementHelper.lap("meter.sync", "buildOneDay start");

		TimeMeasurementHelper.lap("meter.sync.calc.one", LogUtils.m() + ":start");

		// 【正規化】時間単位に正規化・分割し、日別に振り分ける
		records.setPulses(normalizeHourPulsesRecord(records.getPulses()));
		// Order matters: records are normalized to hours first, then split, and only then grouped
		// by day. Records are replaced in records itself.
		records.setPulses(splitHourPulsesRecord(records.getPulses()));
		DayByDayPulsesRecords srcDayByDayPulses = divideDayByDayPulsesRecord(records.getPulses());

		// 【ストレス】
		WorkDailyStressEntity workDailyStressEntity = new WorkDailyStressEntity();

		TimeMeasurementHelper.lap("meter.sync.calc.one", LogUtils.m() + ":normalize");

		Long elevatedDuration = 0l; // 緊張時間＝高ストレス時間の合算
		Long relaxedDuration = 0l; // リラックス時間＝低ストレス時間の合算

		for(WorkPulsesRecordEntity pre : srcDayByDayPulses.get(from)) {
			elevatedDuration += pre.getMentalHighStressDuration();
			relaxedDuration += pre.getMentalLowStressDuration();
		}

		workDailyStressEntity.setElevatedDuration(elevatedDuration);
		workDailyStressEntity.setRelaxedDuration(relaxedDuration);
		workDailyStressEntity.setStartDate(DateTimeConvertHelper.UTC2Local(this.toDate(from)).getTime());

		dailyStressEntity.setDailyDataStress(workDailyStressEntity);
		getDailyExercise(records.getPulsesSummary(), srcDayByDayPulses.get(from), records.getGoal());
		List<PlotPulseEntity> plotPulses = new ArrayList<PlotPulseEntity>();
		plotPulses = getDailyStressPlotPulses(from,srcDayByDayPulses.get(from));
		dailyStressEntity.setPlotPulses(plotPulses);

		List<WorkEventMarkerRecordEntity> listwork = new ArrayList<WorkEventMarkerRecordEntity>();
		listwork = records.getEventMarker();
		// listwork is the same list object as records.getEventMarker(), so this reverses the
		// caller's list in place. Running buildOneDay twice on the same records would restore the
		// original order.
		Collections.reverse(listwork);

		dailyStressEntity.setEventMarkers(listwork);

		TimeMeasurementHelper.lap("meter.sync.calc.one", LogUtils.m()  + ":stress");

		// 【歩数】
		List<StepEntity> stepEntities = new ArrayList<StepEntity>();
		stepEntities = getHourlySteps(srcDayByDayPulses.get(from));
		dailyStepEntity.setHourlySteps(stepEntities);

		List<PlotPulseEntity> plotPulsesStep = new ArrayList<PlotPulseEntity>();
		plotPulsesStep = getDailyStepPlotPulses(from,srcDayByDayPulses.get(from));
		dailyStepEntity.setPlotPulses(plotPulsesStep);

		WorkDailyStepEntity workDailyStepEntity = new WorkDailyStepEntity();
		// Targets and totals come from the first goal and summary only. A missing value leaves the
		// entity's default.
		if(records.getGoal().isEmpty() == false && records.getGoal().get(0).getStep() != null)
		{
			workDailyStepEntity.setTargetStep(records.getGoal().get(0).getStep());
		}
		if(records.getPulsesSummary().isEmpty() == false && records.getPulsesSummary().get(0).getDistance() != null)
		{
			workDailyStepEntity.setDistance(records.getPulsesSummary().get(0).getDistance());
		}
		if(records.getPulsesSummary().isEmpty() == false && records.getPulsesSummary().get(0).getStep() != null)
		{
			workDailyStepEntity.setStepSum(records.getPulsesSummary().get(0).getStep());
		}
		workDailyStepEntity.setStartDate(DateTimeConvertHelper.UTC2Local(this.toDate(from)).getTime());

		dailyStepEntity.setDailyStepEntity(workDailyStepEntity);

		TimeMeasurementHelper.lap("meter.sync.calc.one", LogUtils.m()  + ":step");

		// 【運動】
		WorkDailyExerciseEntity dailyExerciseEntity = new WorkDailyExerciseEntity();
		setDailyExerciseEntity(records.getPulsesSummary());
		// This local shadows the field of the same name, so the field is always reached through
		// this. in this method.
		dailyExerciseEntity = this.dailyExerciseEntity.getDailyExerciseEntity();
		List<PlotPulseEntity> plotPulsesExercise = new ArrayList<PlotPulseEntity>();

		List<WorkPulsesRecordEntity> workPulsesRecordEntity = srcDayByDayPulses.get(from);
		List<MeasureCyclePulse> measureCyclePulses = getDailyPulses(from,workPulsesRecordEntity);

		// The highest upper limit and the lowest lower limit over the day's cycles, giving the
		// widest band. The merge below treats a null result as no raw limit.
		Long exerciseTimeUpperZoneLimit = CollectionAggregateHelper.maxLongValue(measureCyclePulses, new  CollectionAggregateHelper.ILongValueConverter<MeasureCyclePulse>() {
			@Override
			public Long getLongValue(MeasureCyclePulse record) { return record.getUpperZoneLimit();}
		});

		Long exerciseTimeLowerZoneLimit = CollectionAggregateHelper.minLongValue(measureCyclePulses, new  CollectionAggregateHelper.ILongValueConverter<MeasureCyclePulse>() {
			@Override
			public Long getLongValue(MeasureCyclePulse record) { return record.getLowerZoneLimit();}
		});

		plotPulsesExercise = getDailyExercisePlotPulses(from,measureCyclePulses,exerciseTimeUpperZoneLimit,exerciseTimeLowerZoneLimit, workPulsesRecordEntity);

		this.dailyExerciseEntity.setPlotPulses(plotPulsesExercise);

		TimeMeasurementHelper.lap("meter.sync.calc.one", LogUtils.m()  + ":exercise");

		// 【カロリー】
		WorkDailyCalorieEntity workDailyCalorieEntity = new WorkDailyCalorieEntity();
		if(records.getGoal().isEmpty() == false && records.getGoal().get(0).getCalorieOut() != null)
		{
			workDailyCalorieEntity.setTargetBurnCalorie(records.getGoal().get(0).getCalorieOut());
		}

		if(records.getPulsesSummary().isEmpty() == false && records.getPulsesSummary().get(0).getExerciseCalorieOut() != null)
		{
			workDailyCalorieEntity.setActiveCalorieSum(records.getPulsesSummary().get(0).getExerciseCalorieOut());
		}

		if(records.getGoal().isEmpty() == false && records.getGoal().get(0).getCalorieIn() != null)
		{
			workDailyCalorieEntity.setTargetTakenCalorie(records.getGoal().get(0).getCalorieIn());
		}
		workDailyCalorieEntity.setStartDate(DateTimeConvertHelper.UTC2Local(this.toDate(from)).getTime());
		dailyCalorieEntity.setDailyCalorieEntity(workDailyCalorieEntity);

		List<CalorieEntity> calorieEntities = new ArrayList<CalorieEntity>();
		calorieEntities = getHourlyCalories(records, srcDayByDayPulses.get(from));
		dailyCalorieEntity.setHourlyCalories(calorieEntities);

		// 時間別の安静時カロリーを合算する
		Long restingCalorieSum = 0l;
		// Summed from the raw hourly values before the summary merge below. Each resting calorie
		// must be non-null to unbox.
		for ( CalorieEntity cal : calorieEntities) {
			restingCalorieSum += cal.getRestingCalorie();
		}
		workDailyCalorieEntity.setRestingCalorieSum(restingCalorieSum);


		TimeMeasurementHelper.lap("meter.sync.calc.one", LogUtils.m()  + ":carorie");

		// 【睡眠】
		WorkDailySleepEntity workDailySleepEntity = getDailyDataSleep(records.getSleep() , records.getSleepSummary() ,records.getPhysicalFitness());
		workDailySleepEntity.setStartDate(DateTimeConvertHelper.UTC2Local(this.toDate(from)).getTime());

		dailySleepEntity.setDailyDataSleep(workDailySleepEntity);
		List<PlotPulseEntity> plotPulsesSleep = new ArrayList<PlotPulseEntity>();
		plotPulsesSleep = getDailySleepPlotPulses(srcDayByDayPulses,records.getSleep(), workDailySleepEntity);
		dailySleepEntity.setPlotPulses(plotPulsesSleep);


		TimeMeasurementHelper.lap("meter.sync.calc.one", LogUtils.m()  + ":sleep");

		// 安静時心拍数を各アイテムにセット
		if(records.getPhysicalFitness().isEmpty() == false && records.getPhysicalFitness().get(0).getHrRest() != null) {
			dailyStressEntity.getDailyDataStress().setHrRest(records.getPhysicalFitness().get(0).getHrRest());
			this.dailyExerciseEntity.getDailyExerciseEntity().setHrRest(records.getPhysicalFitness().get(0).getHrRest());
			dailySleepEntity.getDailyDataSleep().setHrRest(records.getPhysicalFitness().get(0).getHrRest());
		}

		TimeMeasurementHelper.lap("meter.sync" , "buildOneDay end");
		TimeMeasurementHelper.lap("meter.sync.calc.one", LogUtils.m()  + ":common");

		TimeMeasurementHelper.lap("meter.sync.calc.one", LogUtils.m()  + ":end");

		// 簡易サマリーで補完・上書きするためのデータを取得
		SimpleSummaryParseRecordEntity ssprEntity = simpleSummary.get(from);
		SimpleSummaryParseRecordEntity ssprBeforeEntity = simpleSummary.get(dayBefore);

		// ストレス
		if(ssprEntity != null){
			Long anaaerobic_duration = 0l;
			Long maximum_duration = 0l;

			anaaerobic_duration = ssprEntity.getMentalHighStressDuration();
			maximum_duration = ssprEntity.getMentalLowStressDuration();

			WorkDailyStressEntity summaryStress = new WorkDailyStressEntity();
			summaryStress.setElevatedDuration(anaaerobic_duration);
			summaryStress.setRelaxedDuration(  maximum_duration );
			summaryStress.setStartDate(DateTimeConvertHelper.UTC2Local(this.toDate(from)).getTime());

			// 簡易サマリーの心拍からプロットを作成
			Long[][] ssdpulse = ssprEntity.getPulses();
			String[][] ssdtrend = ssprEntity.getActivityTrends();

			List<PlotPulseEntity> pulselist = new ArrayList<PlotPulseEntity>();
			// A slot with an invalid pulse still adds an empty entity, so pulselist index p is the
			// same time slot as plotPulses index p. ssdtrend must have the same shape as ssdpulse.
			for(int i = 0 ; i<ssdpulse.length ; i++ ){
				for(int k = 0 ; k<ssdpulse[i].length ; k++){
					PlotPulseEntity plotPulseEntity = new PlotPulseEntity();
					Long pulse = ssdpulse[i][k];
					String trend = ssdtrend[i][k];
					if(isValidPulse(pulse)) {
						plotPulseEntity.setPulse(pulse);

						if (StringUtils.isEmpty(trend) == false) {
							// A non-empty trend maps RELAXING and MENTAL_STRESS to their own types
							// and anything else to MeasuredTime. An empty trend leaves the type
							// unset.
							plotPulseEntity.setTimetableType(TimetableType.NotSpecificTime.name());
							if (trend.equals(ActivityTrend.RELAXING.getValue())) {
								plotPulseEntity.setTimetableType(TimetableType.RelaxingTime.name());
							} else if (trend.equals(ActivityTrend.MENTAL_STRESS.getValue())) {
								plotPulseEntity.setTimetableType(TimetableType.MentalStressTime.name());
							} else {
								plotPulseEntity.setTimetableType(TimetableType.MeasuredTime.name());
							}
						}
					}
					pulselist.add(plotPulseEntity);
				}

			}
			// 生データの心拍が有効ならそれを、無効なら簡易サマリーの心拍を使う
			List<PlotPulseEntity> newMix = new ArrayList<PlotPulseEntity>();
			// For each slot the raw point wins if its pulse is valid, otherwise the summary point
			// is used. pulselist must have at least plotPulses.size() entries.
			for(int p = 0; p<plotPulses.size(); p++){
				PlotPulseEntity selectPulse = plotPulses.get(p);
				if(selectPulse == null){
					selectPulse = pulselist.get(p);
				}else if(plotPulses.get(p) != null && pulselist.get(p) != null){
					if(isValidPulse(plotPulses.get(p).getPulse())){
						selectPulse = plotPulses.get(p);
					}else{
						selectPulse = pulselist.get(p);
					}
				}
				newMix.add(selectPulse);
			}

			WorkDailyStressEntity ac_my_targetSummary = new WorkDailyStressEntity();
			// Daily totals keep the larger of the raw and summary values. For example, raw 1200
			// and summary 1800 give 1800. Unboxing needs both durations to be non-null.
			if (summaryStress.getElevatedDuration() > workDailyStressEntity.getElevatedDuration()){
				workDailyStressEntity.setElevatedDuration(	summaryStress.getElevatedDuration());
			}
			if (summaryStress.getRelaxedDuration() > workDailyStressEntity.getRelaxedDuration()){
				workDailyStressEntity.setRelaxedDuration(	summaryStress.getRelaxedDuration());
			}
			if(isShowSimpleOnly){
				dailyStressEntity.setPlotPulses(pulselist);
				dailyStressEntity.setDailyDataStress(summaryStress);
			}else{
				dailyStressEntity.setPlotPulses(newMix);
				dailyStressEntity.setDailyDataStress(workDailyStressEntity);
			}
		}

		// 歩数
		if(ssprEntity != null){
			Long api_my_distance_sum = ssprEntity.getDistance();

			Long api_my_ssd_step_sum = ssprEntity.getTotalStep();
			List<StepEntity> api_my_step_iter = new ArrayList<StepEntity>();
			Long[] api_my_ssp_step_arr = ssprEntity.getSteps();
			StepEntity se = new StepEntity();
			// orderNo is the array index, so entries are numbered from 0 in the summary's order.
			for(int u = 0; u < api_my_ssp_step_arr.length; u++){
				se = new StepEntity();
				se.setOrderNo((long)u);
				se.setStep(api_my_ssp_step_arr[u]);
				api_my_step_iter.add(se);
			}

			// 簡易サマリーの心拍からプロットを作成
			List<PlotPulseEntity> pulselist = new ArrayList<PlotPulseEntity>();
			Long[][] ssdpulse = ssprEntity.getPulses();
			String[][] ssdtrend = ssprEntity.getActivityTrends();
			for(int i = 0 ; i<ssdpulse.length ; i++ ){
				for(int k = 0 ; k<ssdpulse[i].length ; k++){
					PlotPulseEntity plotPulseEntity = new PlotPulseEntity();
					Long pulse = ssdpulse[i][k];
					String trend = ssdtrend[i][k];
					if(isValidPulse(pulse)) {
						plotPulseEntity.setPulse(pulse);
						if (StringUtils.isEmpty(trend) == false) {
							plotPulseEntity.setTimetableType(TimetableType.MeasuredTime.name());
						}
					}
					pulselist.add(plotPulseEntity);
				}

			}
			WorkDailyStepEntity summaryStepEntity = new WorkDailyStepEntity();
			summaryStepEntity.setStepSum(api_my_ssd_step_sum);
			summaryStepEntity.setDistance(api_my_distance_sum);
			summaryStepEntity.setStartDate(DateTimeConvertHelper.UTC2Local(this.toDate(from)).getTime());
			// 生データの心拍が有効ならそれを、無効なら簡易サマリーの心拍を使う
			List<PlotPulseEntity> newMix = new ArrayList<PlotPulseEntity>();
			for(int p = 0; p<plotPulses.size(); p++){
				PlotPulseEntity selectPulse = plotPulsesStep.get(p);
				if(selectPulse == null){
					selectPulse = pulselist.get(p);
				}else if(plotPulsesStep.get(p) != null && pulselist.get(p) != null){
					if(isValidPulse(plotPulsesStep.get(p).getPulse())){
						selectPulse = plotPulsesStep.get(p);
					}else{
						selectPulse = pulselist.get(p);
					}
				}
				newMix.add(selectPulse);
			}

			// 時間別の歩数・距離は大きい方を採用する
			List<StepEntity> aa_my_step_iter = stepEntities;
			List<StepEntity> new_aa_my_step_iter = new ArrayList<StepEntity>();
			// newStep is the element of stepEntities itself, so the larger step and distance are
			// written into the hourly list already set at step 129. api_my_step_iter must be at
			// least as long as stepEntities.
			for(int p = 0; p<aa_my_step_iter.size(); p++){
				StepEntity newStep = aa_my_step_iter.get(p);
				if(newStep == null){
					newStep = api_my_step_iter.get(p);
				}else if(aa_my_step_iter.get(p) != null && api_my_step_iter.get(p) != null){
					if(api_my_step_iter.get(p).getStep() > aa_my_step_iter.get(p).getStep()){
						newStep.setStep(api_my_step_iter.get(p).getStep());
					}else{
						newStep.setStep(aa_my_step_iter.get(p).getStep());
					}

					if(api_my_step_iter.get(p).getDistance() > aa_my_step_iter.get(p).getDistance()){
						newStep.setDistance(api_my_step_iter.get(p).getDistance());
					}else{
						newStep.setDistance(aa_my_step_iter.get(p).getDistance());
					}
				}
				new_aa_my_step_iter.add(newStep);
			}

			if (summaryStepEntity.getStepSum() > workDailyStepEntity.getStepSum()){
				workDailyStepEntity.setStepSum(summaryStepEntity.getStepSum());
			}
			if (summaryStepEntity.getDistance() > workDailyStepEntity.getDistance()){
				workDailyStepEntity.setDistance(summaryStepEntity.getDistance());
			}
			if(isShowSimpleOnly){
				dailyStepEntity.setHourlySteps(api_my_step_iter);
				dailyStepEntity.setPlotPulses(pulselist);
				dailyStepEntity.setDailyStepEntity(summaryStepEntity);
			}else{
				dailyStepEntity.setHourlySteps(new_aa_my_step_iter);
				dailyStepEntity.setPlotPulses(newMix);
				dailyStepEntity.setDailyStepEntity(workDailyStepEntity);
			}
		}

		// 運動
		if(ssprEntity != null){
			Long aerobicDuration = 0l;
			Long anaaerobicDuration = 0l;
			Long maximumDuration = 0l;
			Long calcDuration = 0l;
			Long below_threshold = 0l;

			below_threshold   = ssprEntity.getBelowZoneDuration();
			calcDuration   = ssprEntity.getFatBurnZoneDuration();
			aerobicDuration = ssprEntity.getAerobicZoneDuration();
			anaaerobicDuration   = ssprEntity.getAnaaerobicZoneDuration();
			maximumDuration   = ssprEntity.getMaximumZoneDuration();
			Long upperZoneLimit = ssprEntity.getUpperZoneLimit();
			Long lowerZoneLimit = ssprEntity.getLowerZoneLimit();

			// 上限超過時間＝最大＋無酸素＋有酸素
			Long above_threshold_sum = maximumDuration + anaaerobicDuration + aerobicDuration;

			WorkDailyExerciseEntity summaryExe = new WorkDailyExerciseEntity();
			summaryExe.setBelowDuration(	below_threshold );
			summaryExe.setZoneDuration(	calcDuration );
			summaryExe.setAerobicDuration(	aerobicDuration );
			summaryExe.setAnaerobicDuration(	anaaerobicDuration );
			summaryExe.setMaximumDuration(	maximumDuration );
			summaryExe.setAboveDuration(	above_threshold_sum );
			summaryExe.setStartDate(DateTimeConvertHelper.UTC2Local(this.toDate(from)).getTime());

			Long[][] ssdpulse = ssprEntity.getPulses();
			String[][] ssdtrend = ssprEntity.getActivityTrends();

			List<PlotPulseEntity> pulselist = new ArrayList<PlotPulseEntity>();

			// The trend is kept on every valid point so the merge below can reclassify it. Only
			// ACT_PLUS and PHYSICAL_STRESS points are zoned, checked in order max fat burn, fat
			// burn, non-fat burn, else MeasuredTime.
			for(int i = 0 ; i<ssdpulse.length ; i++ ){
				for(int k = 0 ; k<ssdpulse[i].length ; k++){
					PlotPulseEntity plotPulseEntity = new PlotPulseEntity();
					Long pulse = ssdpulse[i][k];
					String trend = ssdtrend[i][k];
					if(isValidPulse(pulse)) {
						plotPulseEntity.setPulse(pulse);
						plotPulseEntity.setTrend(trend);
						if(StringUtils.isEmpty(trend) == false){
							if(trend.equals(ActivityTrend.ACT_PLUS.getValue()) || trend.equals(ActivityTrend.PHYSICAL_STRESS.getValue())){

								plotPulseEntity.setTimetableType(TimetableType.NotSpecificTime.name());
								if(isExerciseTImeMaxFatBurn(plotPulseEntity, upperZoneLimit, lowerZoneLimit)){
									plotPulseEntity.setTimetableType(TimetableType.ExerciseTIme_MaxFatBurn.name());
								}else if(isExerciseTimeFatBurn(plotPulseEntity, upperZoneLimit, lowerZoneLimit)){
									plotPulseEntity.setTimetableType(TimetableType.ExerciseTime_FatBurn.name());
								}else if(isExerciseTimeNonFatBurn(plotPulseEntity, upperZoneLimit, lowerZoneLimit) ){
									plotPulseEntity.setTimetableType(TimetableType.ExerciseTime_NonFatBurn.name());
								}else{
									plotPulseEntity.setTimetableType(TimetableType.MeasuredTime.name());
								}
							}
						}
					}
					pulselist.add(plotPulseEntity);
				}
			}

			List<PlotPulseEntity> newMix = new ArrayList<PlotPulseEntity>();

			// 生データに上限・下限が無い、または簡易サマリーの方が範囲が広い場合は簡易サマリーの値を使う
			if(exerciseTimeUpperZoneLimit == null){
				if(isValidPulse(upperZoneLimit)){
					exerciseTimeUpperZoneLimit = upperZoneLimit;
				}
			}else if(upperZoneLimit != null && upperZoneLimit.longValue() > exerciseTimeUpperZoneLimit.longValue() && isValidPulse(upperZoneLimit)){
				exerciseTimeUpperZoneLimit = upperZoneLimit;
			}

			if(exerciseTimeLowerZoneLimit == null){
				if(isValidPulse(lowerZoneLimit)){
					exerciseTimeLowerZoneLimit = lowerZoneLimit;
				}
			}else if(lowerZoneLimit != null && lowerZoneLimit.longValue() < exerciseTimeLowerZoneLimit.longValue() && isValidPulse(lowerZoneLimit)){
				exerciseTimeLowerZoneLimit = lowerZoneLimit;
			}

			List<PlotPulseEntity> aa_my_pulse_chart_list = plotPulsesExercise;
			for(int p = 0; p<aa_my_pulse_chart_list.size(); p++){
				PlotPulseEntity selectPlot = aa_my_pulse_chart_list.get(p);
				if(selectPlot == null){
					selectPlot = pulselist.get(p);
				}else if(aa_my_pulse_chart_list.get(p) != null && pulselist.get(p) != null){
					if(isValidPulse(aa_my_pulse_chart_list.get(p).getPulse())){
						selectPlot = aa_my_pulse_chart_list.get(p);
					}else{
						selectPlot = pulselist.get(p);
					}
					// 合わせた上限・下限で運動時間の種別を判定し直す
					String trend = selectPlot.getTrend();
					if (trend != null && (trend.equals(ActivityTrend.ACT_PLUS.getValue()) || trend.equals(ActivityTrend.PHYSICAL_STRESS.getValue()))) {
						selectPlot.setTimetableType(TimetableType.NotSpecificTime.name());
						if (isExerciseTImeMaxFatBurn(selectPlot, exerciseTimeUpperZoneLimit, exerciseTimeLowerZoneLimit)) {
							selectPlot.setTimetableType(TimetableType.ExerciseTIme_MaxFatBurn.name());
						} else if (isExerciseTimeFatBurn(selectPlot, exerciseTimeUpperZoneLimit, exerciseTimeLowerZoneLimit)) {
							selectPlot.setTimetableType(TimetableType.ExerciseTime_FatBurn.name());
						} else if (isExerciseTimeNonFatBurn(selectPlot, exerciseTimeUpperZoneLimit, exerciseTimeLowerZoneLimit)) {
							selectPlot.setTimetableType(TimetableType.ExerciseTime_NonFatBurn.name());
						} else {
							selectPlot.setTimetableType(TimetableType.MeasuredTime.name());
						}
					}
				}
				newMix.add(selectPlot);
			}

			WorkDailyExerciseEntity api_my_target_daily_exercise = new WorkDailyExerciseEntity();

			if(dailyExerciseEntity != null){
				// The three zone durations are copied together with the above total. This keeps
				// them from the same source as that total.
				if(summaryExe.getAboveDuration() > dailyExerciseEntity.getAboveDuration()){
					dailyExerciseEntity.setAerobicDuration(summaryExe.getAerobicDuration());
					dailyExerciseEntity.setAnaerobicDuration(summaryExe.getAnaerobicDuration());
					dailyExerciseEntity.setMaximumDuration(summaryExe.getMaximumDuration());
					dailyExerciseEntity.setAboveDuration(summaryExe.getAboveDuration());
				}
				if(summaryExe.getBelowDuration() > dailyExerciseEntity.getBelowDuration()){
					dailyExerciseEntity.setBelowDuration(summaryExe.getBelowDuration());
				}
				if(summaryExe.getZoneDuration() > dailyExerciseEntity.getZoneDuration()){
					dailyExerciseEntity.setZoneDuration(summaryExe.getZoneDuration());
				}
			}

			if(isShowSimpleOnly){
				this.dailyExerciseEntity.setDailyExerciseEntity(summaryExe);
				this.dailyExerciseEntity.setPlotPulses(pulselist);
			}else{
				this.dailyExerciseEntity.setDailyExerciseEntity(dailyExerciseEntity);
				this.dailyExerciseEntity.setPlotPulses(newMix);
			}
		}

		// カロリー
		if(ssprEntity != null){
			WorkDailyCalorieEntity c_simpleCalorie = new WorkDailyCalorieEntity();
			ssprEntity.getTotalStaticCalorieOut();
			Long api_my_calorie_time = getSimpleDailyCalories(records, this.toDate(this.from), simpleSummary, true);
			Long api_my_activecal_sum = ssprEntity.getTotalExerciseCalorieOut();
			Long api_my_static_sum = api_my_calorie_time;
			c_simpleCalorie.setRestingCalorieSum(api_my_static_sum);
			c_simpleCalorie.setActiveCalorieSum(api_my_activecal_sum);

			// 時間別の活動時・安静時カロリーは大きい方を採用する
			List<CalorieEntity> simpleCalList  = getSimpleHourlyCalories(records, ssprEntity);
			List<CalorieEntity> api_my_dailycal_list = new ArrayList<CalorieEntity>();
			// Same rule for hourly calories: hourlyCalorie is the raw element, updated in place
			// with the larger active and resting values.
			for(int p = 0; p<calorieEntities.size(); p++){
				CalorieEntity hourlyCalorie = calorieEntities.get(p);
				if(hourlyCalorie == null){
					hourlyCalorie = simpleCalList.get(p);
				}else if(calorieEntities.get(p) != null && simpleCalList.get(p) != null){
					if(simpleCalList.get(p).getActiveCalorie() > calorieEntities.get(p).getActiveCalorie()){
						hourlyCalorie.setActiveCalorie(simpleCalList.get(p).getActiveCalorie());
					}else{
						hourlyCalorie.setActiveCalorie(calorieEntities.get(p).getActiveCalorie());
					}
					if(simpleCalList.get(p).getRestingCalorie() > calorieEntities.get(p).getRestingCalorie()){
						hourlyCalorie.setRestingCalorie(simpleCalList.get(p).getRestingCalorie());
					}else{
						hourlyCalorie.setRestingCalorie(calorieEntities.get(p).getRestingCalorie());
					}
				}
				api_my_dailycal_list.add(hourlyCalorie);
			}

			WorkDailyCalorieEntity workDailyCalorieEntityNew = new WorkDailyCalorieEntity();
			if(c_simpleCalorie.getRestingCalorieSum() > workDailyCalorieEntity.getRestingCalorieSum()){
				workDailyCalorieEntity.setRestingCalorieSum(c_simpleCalorie.getRestingCalorieSum());
			}
			if(c_simpleCalorie.getActiveCalorieSum() > workDailyCalorieEntity.getActiveCalorieSum()){
				workDailyCalorieEntity.setActiveCalorieSum(c_simpleCalorie.getActiveCalorieSum());
			}
			if(isShowSimpleOnly){
				dailyCalorieEntity.setDailyCalorieEntity(c_simpleCalorie);
				dailyCalorieEntity.setHourlyCalories(simpleCalList);
			}else{
				dailyCalorieEntity.setDailyCalorieEntity(workDailyCalorieEntity);
				dailyCalorieEntity.setHourlyCalories(api_my_dailycal_list);
			}
		}

		// 睡眠時刻がnullの場合は処理しない
		if(	workDailySleepEntity.getFirstSleep() != null && workDailySleepEntity.getLastWakeup() != null) {
			List<PlotPulseEntity> plotpulses = dailySleepEntity.getPlotPulses();
			Date fromDate = toDate(dayBefore);
			fromDate = UTCCalendarUtils.roundDownMinute(fromDate);
			Date sleepstart = UTCCalendarUtils.roundDownMinute(DateTimeConvertHelper.makeDateObject(workDailySleepEntity.getFirstSleep(), TIME_ZONE_UTC));

			List<PlotPulseEntity> newPlotPulseEntities = plotpulses;
			PlotPulseEntity sleeppulse;
			// 前日・当日の簡易サマリー（24時間×10分単位）
			Long[][][] ssdpulse = {ssprBeforeEntity != null ? ssprBeforeEntity.getPulses() : new Long[24][6] ,ssprEntity != null ? ssprEntity.getPulses() : new Long[24][6] };
			String[][][] ssdtrend = {ssprBeforeEntity != null ? ssprBeforeEntity.getActivityTrends() : new String[24][6] ,ssprEntity != null ? ssprEntity.getActivityTrends() : new String[24][6] };
			UTCCalendarUtils startcal = new UTCCalendarUtils(fromDate);
			UTCCalendarUtils endcal = new UTCCalendarUtils(fromDate);
			// endcal stays ten minutes ahead of startcal, so each slot is checked against the
			// sleep records as the window [start, start + 10 min). Both advance together after
			// every slot.
			endcal.addMinute(10);
			// 前日0時から入眠までの10分単位の件数
			long differenceMinute = UTCCalendarUtils.differenceMinutes(fromDate, sleepstart);
			long n = differenceMinute / 10;
			long counter = 0;
			// 睡眠グラフの無効な点を簡易サマリーの心拍で補う
			for(int i = 0; i< 2; i++){
				for(int m=0;m<ssdpulse[i].length;m++){
					for(int k=0;k<ssdpulse[i][m].length;k++){
						// Slots before sleep start give a negative index, and slots past the end
						// of the sleep plot give an index at or beyond its size; both are skipped,
						// but the counter and calendars still advance.
						int index = (int)(counter - n);
						if(index >= 0 && index < newPlotPulseEntities.size()){
							PlotPulseEntity overridePlotPulseEntity = newPlotPulseEntities.get(index);
							// Only missing or invalid sleep points are filled from the summary;
							// valid raw points are kept.
							if(overridePlotPulseEntity == null || !isValidPulse(overridePlotPulseEntity.getPulse())){
								Long pulse = ssdpulse[i][m][k];
								String trend = ssdtrend[i][m][k];
								if(isValidPulse(pulse)){
									sleeppulse = new PlotPulseEntity();
									sleeppulse.setPulse(pulse);
									sleeppulse.setTrend(trend);
									sleeppulse.setTimetableType(TimetableType.NotSpecificTime.name());

									// Inside a recorded sleep period, a DEEP_SLEEP trend marks
									// deep sleep and any other trend marks measured sleep. Outside
									// it the point stays NotSpecificTime.
									if(isSleepTime(startcal.getTime(), endcal.getTime(), records.getSleep())) {
										if (trend != null && StringUtils.isEmpty(trend) == false && trend.equals(ActivityTrend.DEEP_SLEEP.getValue())) {
											sleeppulse.setTimetableType(TimetableType.DeepSleepTime.name());
										} else {
											sleeppulse.setTimetableType(TimetableType.MeasuredSleepTime.name());
										}
									}
									newPlotPulseEntities.set(index, sleeppulse);
								}
							}
						}
						counter++;
						startcal.addMinute(10);
						endcal.addMinute(10);
					}
				}
			}

			dailySleepEntity.setPlotPulses(newPlotPulseEntities);

		}

	}

}
