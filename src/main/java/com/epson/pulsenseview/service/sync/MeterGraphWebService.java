/*
 * Serves one meter-graph request per intent and broadcasts the finished response. onHandleIntent
 * resets the per-request fields through init, derives the UTC strings from, to and dayBefore, and
 * dispatches on the request's MeterData. Web paths start parallel WebRequestThreads that fill a
 * shared SrcRecords. They write the results to the cache database, then build either one day in
 * detail (buildOneDay) or per-day totals (buildDays). Cache paths build straight from the cache.
 * BLE paths send one device request at a time and spin on a volatile flag that the callback sets,
 * and sendBroadcast copies the result fields into the queued message.
 */
package com.epson.pulsenseview.service.sync;

import android.content.Intent;
import android.os.IBinder;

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
import com.epson.pulsenseview.application.WebPFMealRecordsApp.GetMealSummary;
import com.epson.pulsenseview.application.WebPFMealsDailySummary;
import com.epson.pulsenseview.application.WebPFPulses;
import com.epson.pulsenseview.application.WebPFPulsesDailySummary;
import com.epson.pulsenseview.application.WebPFSleepRecords;
import com.epson.pulsenseview.application.WebPFSleepRecordsApp.GetSleepSummary;
import com.epson.pulsenseview.application.WebPFSleepsDailySummary;
import com.epson.pulsenseview.application.WebPFWeightRecords;
import com.epson.pulsenseview.application.WebPFWeightRecordsApp.GetBodyWeight;
import com.epson.pulsenseview.application.WebPfUsers;
import com.epson.pulsenseview.ble.callback.BleGetIndexTableCallback;
import com.epson.pulsenseview.ble.callback.BleGetSizeCallback;
import com.epson.pulsenseview.ble.callback.BleReadProgressCallback;
import com.epson.pulsenseview.ble.callback.BleWriteCompletionCallback;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.constant.EventType;
import com.epson.pulsenseview.ble.controller.BleBinder;
import com.epson.pulsenseview.ble.controller.BleReader;
import com.epson.pulsenseview.ble.model.AccumulateDailyActivityModel;
import com.epson.pulsenseview.ble.model.AccumulateDailyExerciseModel;
import com.epson.pulsenseview.ble.model.AccumulateDailyZoneModel;
import com.epson.pulsenseview.ble.model.EventMarkerModel;
import com.epson.pulsenseview.ble.model.SimpleSummary;
import com.epson.pulsenseview.ble.model.SimpleSummaryModel;
import com.epson.pulsenseview.ble.model.WorkoutModel;
import com.epson.pulsenseview.ble.service.BleService;
import com.epson.pulsenseview.ble.utility.BinUtils;
import com.epson.pulsenseview.ble.utility.SimpleDate;
import com.epson.pulsenseview.constant.ActivityTrend;
import com.epson.pulsenseview.constant.AppTimeZone;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.ManualCustomise;
import com.epson.pulsenseview.constant.MeterData;
import com.epson.pulsenseview.constant.MeterStatus;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.constant.TimetableType;
import com.epson.pulsenseview.constant.WorkoutEvent;
import com.epson.pulsenseview.constant.WorkoutType;
import com.epson.pulsenseview.entity.WebPFPulsesApp.GetMealResponseEntity;
import com.epson.pulsenseview.entity.WebPFPulsesApp.GetPulseResponseEntity;
import com.epson.pulsenseview.entity.WebPFPulsesApp.GetSleepResponseEntity;
import com.epson.pulsenseview.entity.appmessage.MeterGraphMessage;
import com.epson.pulsenseview.entity.meter.CalorieEntity;
import com.epson.pulsenseview.entity.meter.ExerciseDurationEntity;
import com.epson.pulsenseview.entity.meter.MeterGraphServiceRequestEntity;
import com.epson.pulsenseview.entity.meter.MeterGraphServiceResponseEntity;
import com.epson.pulsenseview.entity.meter.PlotPulseEntity;
import com.epson.pulsenseview.entity.meter.SleepDurationEntity;
import com.epson.pulsenseview.entity.meter.StepEntity;
import com.epson.pulsenseview.entity.meter.StressDurationEntity;
import com.epson.pulsenseview.entity.meter.WEDataCalorieEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyCalorieEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyExerciseEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailySleepEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyStepEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyStressEntity;
import com.epson.pulsenseview.entity.meter.WEDataExerciseEntity;
import com.epson.pulsenseview.entity.meter.WEDataSleepEntity;
import com.epson.pulsenseview.entity.meter.WEDataStepEntity;
import com.epson.pulsenseview.entity.meter.WEDataStressEntity;
import com.epson.pulsenseview.entity.sqlite.SaveEventMarkerRecordEntity;
import com.epson.pulsenseview.entity.sqlite.SimpleSummaryParseRecordEntity;
import com.epson.pulsenseview.entity.sqlite.SimpleSummaryRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkAccountRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkAccumulateDailyEntity;
import com.epson.pulsenseview.entity.sqlite.WorkBasicInfoRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkBodyWeightRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkDailyCalorieEntity;
import com.epson.pulsenseview.entity.sqlite.WorkDailyExerciseEntity;
import com.epson.pulsenseview.entity.sqlite.WorkDailySleepEntity;
import com.epson.pulsenseview.entity.sqlite.WorkDailyStepEntity;
import com.epson.pulsenseview.entity.sqlite.WorkDailyStressEntity;
import com.epson.pulsenseview.entity.sqlite.WorkEventMarkerRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkGoalRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkMealRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkMealsSummaryRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkPhysicalFitnessRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkPulsesRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkPulsesSummaryRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkSleepRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkSleepsSummaryRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkWorkoutRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.CalorieHelper;
import com.epson.pulsenseview.helper.CollectionAggregateHelper;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.ErrorCountHelper;
import com.epson.pulsenseview.helper.EventMarkerDateParseHelper;
import com.epson.pulsenseview.helper.SleepDateParseHelper;
import com.epson.pulsenseview.helper.TimeMeasurementHelper;
import com.epson.pulsenseview.model.sqlite.CacheAccountRecordModel;
import com.epson.pulsenseview.model.sqlite.CacheBasicInfoRecordModel;
import com.epson.pulsenseview.model.sqlite.CacheBodyWeightRecordsModel;
import com.epson.pulsenseview.model.sqlite.CacheEventMarkerRecordsModel;
import com.epson.pulsenseview.model.sqlite.CacheGoalRecordModel;
import com.epson.pulsenseview.model.sqlite.CacheMealRecordsModel;
import com.epson.pulsenseview.model.sqlite.CacheMealsSummaryRecordsModel;
import com.epson.pulsenseview.model.sqlite.CachePhysicalFitnessRecordModel;
import com.epson.pulsenseview.model.sqlite.CachePulsesRecordsModel;
import com.epson.pulsenseview.model.sqlite.CachePulsesSummaryRecordsModel;
import com.epson.pulsenseview.model.sqlite.CacheSimpleSummaryRecordModel;
import com.epson.pulsenseview.model.sqlite.CacheSleepRecordsModel;
import com.epson.pulsenseview.model.sqlite.CacheSleepsSummaryRecordsModel;
import com.epson.pulsenseview.model.sqlite.CacheWorkoutRecordsModel;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.EventMarkerRecordsModel;
import com.epson.pulsenseview.model.sqlite.SaveEventMarkerRecordsModel;
import com.epson.pulsenseview.model.sqlite.SleepRecordsModel;
import com.epson.pulsenseview.model.sqlite.WorkAccumulateDailyModel;
import com.epson.pulsenseview.model.sqlite.WorkoutRecoredsModel;
import com.epson.pulsenseview.service.upload.CallbackForwarderFactory;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PermanentPreferencesUtils;
import com.epson.pulsenseview.utility.calendar.UTCCalendarUtils;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import lombok.Data;
import lombok.Getter;
import lombok.ToString;
import org.apache.commons.lang3.StringUtils;

/**
 * メーターグラフ用 Web サービスの基底クラス
 *
 * Handles one graph request per intent. Request state lives in fields, so each run must reset them
 * (see init and the paging reset) before use.
 *
 * Gathers meter graph data. Pulses, summaries, goal, fitness, basic info, account and weight are
 * fetched from the web in parallel, written to cacheDatabase, and built into a per-day response.
 *
 * Builds one day of stress, step, exercise, calorie and sleep graph data from raw pulse records.
 * Where a simple summary exists, it is merged so that the larger totals and valid points win.
 *
 * Builds the per-day stress, step, exercise, calorie and sleep data for the meter graph. For each
 * day it combines the detailed records with the simple summaries and cached sleep records.
 *
 * Base for the meter graph services. Each phase of processSimpleSummary sends one BLE request and
 * then polls a flag until the request's callback sets it. The flags, index lists and progress
 * counters are instance fields so those callbacks can write them.
 *
 * Abstract base for the meter sync service. Each process step sends one BLE request and then
 * blocks the calling worker thread until that request's callback has set its flag.
 *
 * Abstract base for meter graph sync services. It holds the graph range, today's date and the
 * per-day and per-range data from the server, and raises them with the day totals read from the
 * paired device over BLE.
 */
public abstract class MeterGraphWebService extends BaseIntentService {
	/** limit最大値 */
	private static final int LIMIT_MAX = 100;

	/** 1日の時間数 */
	private static final float ONE_DAY_F = 24.0F;
	/**
	 * Hours per day as an int. It sizes the hourly loops and the 24-row default summary arrays,
	 * and times 6 it gives the 144 ten-minute plot blocks.
	 */
	private static final int ONE_DAY_I = 24;
	/**
	 * Hours per day as a long, used where buildDays turns a day index into a millisecond offset,
	 * so the product stays in long arithmetic.
	 */
	private static final long ONE_DAY_L = 24L;

	/** pulse limit最大値 */
	private static final int PULSE_LIMIT_MAX = 240;

	/** pulse limit最小値 */
	private static final int PULSE_LIMIT_MIN = 28;

	/** sort ascending(昇順) */
	private static final String ORDER_ASC = "asc";

	/** sort descending(降順) */
	private static final String ORDER_DESC = "desc";

	/**
	 * Progress weight of the simple summary read. It is added to totalCount when the size request
	 * succeeds and assigned to nowCount after the read. With 5 sleep and 5 event-marker indexes,
	 * the bar reaches floor(30 / 40 * 80) + 20 = 80 before the per-record reads start.
	 */
	private static final int PROGRESS_SIMPLE_SUMMARY = 30;

	/** サポートバージョン */
	private static final String SIMPLE_SUMMARY_SUPPORT_VERSION = "01.14";

	/** UTCタイムゾーン */
	private static final TimeZone TIME_ZONE_UTC = AppTimeZone.UTC;

	/* PRIVATE */

	private Database cacheDatabase = null;

	/**
	 * Set by the upload-flag write callback in processWorkout. It is cleared before each write and
	 * polled until true.
	 */
	private volatile boolean isSetWorkoutUploadFlagCallback;

	/**
	 * Device indexes of workouts whose start and end already match a cached record. The read loop
	 * fills it, and then each listed workout gets its upload flag set on the device instead of a
	 * new cache insert.
	 */
	private ArrayList<Integer> mSameWorkoutIndexes;

	/**
	 * Database that init opens with argument true. processDailySummary writes the device's
	 * accumulated daily record into it, while every graph query uses cacheDatabase.
	 */
	private Database workDatabase;

	/**
	 * UTC date string of the first requested day, made by toDateString. It is the start of the web
	 * and cache queries and the day key that buildOneDay builds.
	 */
	private String from = null;
	/** グラフのデータ取得終了日時 (UTC) */
	private String to = null;

	/**
	 * UTC date string of the day before from. The one-day paths read pulses and simple summaries
	 * from here so the sleep plot can begin on the previous evening.
	 */
	private String dayBefore = null;

	/**
	 * Paging values passed to the summary requests. onHandleIntent resets them to 100, 0 and
	 * ascending for every request.
	 */
	private int limit = LIMIT_MAX;
	private int offset = 0;
	private String order = ORDER_ASC;

	/**
	 * The multi-day pulse thread sets this when the cache already holds at least as many rows as
	 * the server reports. The cache-writing thread then skips rewriting pulses. init clears it.
	 */
	private boolean isUseCache = false;

	/**
	 * Set by the device daily-accumulation callback, or at once when BLE is unusable, and polled
	 * by the daily-summary methods. Because it is volatile, the waiting thread also sees every
	 * value the callback stored before setting it.
	 */
	private volatile boolean isAccumulateDailyCallback = false;
	// SimpleSummary
	private volatile boolean isSimpleSummarySizeCallback = false;
	/**
	 * Each flag here is cleared by init or just before its request. That request's callback sets
	 * it, also on failure, so the matching wait loop always ends once the callback runs.
	 */
	private volatile boolean isSimpleSummaryCallback = false;

	// callback forwarder factory
	private CallbackForwarderFactory callbackForwarder = new CallbackForwarderFactory();

	// SleepSummary
	private volatile boolean isSleepSummaryIndexCallback = false;
	/**
	 * Sleep summary indexes from the device's index table. The success callback first sets this to
	 * null, so an empty table skips the sleep read loop and a list from an earlier run is never
	 * reused.
	 */
	private List<Integer> sleepSummaryIndexes = null;
	private volatile boolean isSleepSummaryCallback = false;

	// EventMarker
	private volatile boolean isEventMarkerIndexCallback = false;
	/**
	 * Event-marker indexes, handled the same way as the sleep indexes: reset to null on a
	 * successful index read, and left null when the table is empty.
	 */
	private List<Integer> eventMarkerIndexes = null;
	private volatile boolean isEventMarkerCallback = false;

	/**
	 * Flag for the workout index phase. isWorkoutCallback below is cleared before each workout
	 * read rather than in init.
	 */
	private volatile boolean isWorkoutIndexCallback = false;
	/**
	 * Workout indexes from the device table. The callback sets this to null first, so an empty
	 * table means no reads.
	 */
	private List<Integer> workoutIndexes = null;
	private volatile boolean isWorkoutCallback = false;

	/** 毎日のストレス 内部データ 一時的退避 */
	private WEDataDailyStressEntity dailyStressEntity = new WEDataDailyStressEntity();
	/** 毎日のステップ歩数 内部データ 一時的退避 */
	private WEDataDailyStepEntity dailyStepEntity = new WEDataDailyStepEntity();
	/** 毎日の運動時間 内部データ 一時的退避 */
	private WEDataDailyExerciseEntity dailyExerciseEntity = new WEDataDailyExerciseEntity();
	/** 毎日のカロリー 内部データ 一時的退避 */
	private WEDataDailyCalorieEntity dailyCalorieEntity = new WEDataDailyCalorieEntity();
	/** 毎日のスリープ 内部データ　一時的退避 */
	private WEDataDailySleepEntity dailySleepEntity = new WEDataDailySleepEntity();
	/**
	 * Multi-day results. buildDays fills these, processDaysMergedData raises today's entry, and
	 * sendBroadcast attaches them when the request covers more than one day.
	 */
	private WEDataStressEntity stressEntity = new WEDataStressEntity();
	/** 日毎のステップ数 内部データ　一時的退避*/
	private WEDataStepEntity stepEntity = new WEDataStepEntity();
	/** 日毎の運動時間 内部データ　一時的退避 */
	private WEDataExerciseEntity exerciseEntity = new WEDataExerciseEntity();
	/** 日毎のカロリー 内部データ　一時的退避 */
	private WEDataCalorieEntity calorieEntity = new WEDataCalorieEntity();
	/** 日ごとのスリープ 内部データ　一時的退避 */
	private WEDataSleepEntity sleepEntity = new WEDataSleepEntity();

	// 日付ごとの測定周期単位パルスデータのキャッシュ
	private Map<String, List<MeasureCyclePulse>> cacheMeasureCyclePulseList = new HashMap<String, List<MeasureCyclePulse>>();
	/**
	 * Parsed Date per date text, or per date text plus time text, used by toDate. init does not
	 * clear it, so entries persist across requests handled by this instance. A given text always
	 * maps to the same Date object.
	 */
	private Map<String, Date> cacheDate = new HashMap<String, Date>();

	/**
	 * When true, the build methods publish only simple-summary values. It is assigned only here,
	 * so the merged results are the ones published.
	 */
	private boolean isShowSimpleOnly = false;
	/**
	 * Progress counters for BLE reads: totalCount is the expected work and nowCount the work done.
	 * The simple-summary path computes floor(nowCount / totalCount * 80) + 20 percent; workouts
	 * compute floor(nowCount / totalCount * 94) + 6.
	 */
	private float totalCount = 0.0F;
	private float nowCount = 0.0F;

	/** 【★サービス】コンストラクタ */
	public MeterGraphWebService() {
		super(LogUtils.m());
		LogUtils.d("Constractor");
	}

	/** キャンセル要求済みのリクエストIDか判定する */
	protected boolean isCancelRequest(String requestId) {
		// Matches by prefix, so a listed id cancels every request id that starts with it; listed
		// "abc" cancels both "abc" and "abc-2". The list is scanned while holding its own monitor,
		// so code that locks the same list cannot change it mid-scan.
		List<String> fCancelRequestList = this.getCancelRequestList();
		synchronized (fCancelRequestList) {
			if (!fCancelRequestList.isEmpty()) {
				for (String cancelRequestId: fCancelRequestList) {
					if (requestId.startsWith(cancelRequestId)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** キャンセル処理：キャンセル対象ならtrue */
	protected boolean processCancel(MeterGraphServiceRequestEntity fMeterGraphServiceRequestEntity) {
		// Returns true when this request must not run. An empty list short-circuits to false.
		// Otherwise a CANCEL request returns true and removes its own id if listed, and any other
		// request returns true only when isCancelRequest matches.
		List<String> fCancelRequestList = this.getCancelRequestList();
		synchronized (fCancelRequestList) {
			if (fCancelRequestList.isEmpty()) {
				return false;
			}
			if (fMeterGraphServiceRequestEntity.getMeterData() == MeterData.CANCEL) {
				int index = fCancelRequestList.indexOf(fMeterGraphServiceRequestEntity.getRequestId());
				if (index >= 0) {
					fCancelRequestList.remove(index);
				}
				return true;
			}
			// isCancelRequest takes the same monitor again. Java monitors are reentrant, so this
			// nested lock does not block.
			if (this.isCancelRequest(fMeterGraphServiceRequestEntity.getRequestId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 項目初期化
	 */
	public void init() {
		// Both databases are opened again for every request, before any flag is reset.
		workDatabase = Database.open(true);
		cacheDatabase = Database.open(false);

		// Clearing every polling flag first matters. A flag left true from a previous request
		// would let a wait loop exit before this request's callback had run.
		isAccumulateDailyCallback = false;
		isSimpleSummarySizeCallback = false;
		isSimpleSummaryCallback = false;

		isSleepSummaryIndexCallback = false;
		isEventMarkerIndexCallback = false;
		isSleepSummaryCallback = false;
		isEventMarkerCallback = false;
		isWorkoutIndexCallback = false;

		// Fresh result holders for each request, so a request cannot broadcast graph data built by
		// an earlier one.
		dailyStressEntity = new WEDataDailyStressEntity();
		dailyStepEntity = new WEDataDailyStepEntity();
		dailyExerciseEntity = new WEDataDailyExerciseEntity();
		dailyCalorieEntity = new WEDataDailyCalorieEntity();
		dailySleepEntity = new WEDataDailySleepEntity();
		stressEntity = new WEDataStressEntity();
		stepEntity = new WEDataStepEntity();
		exerciseEntity = new WEDataExerciseEntity();
		calorieEntity = new WEDataCalorieEntity();
		sleepEntity = new WEDataSleepEntity();

		// The per-day measure-cycle cache is keyed only by date text, so it must be emptied before
		// the new request's pulses are built.
		cacheMeasureCyclePulseList = new HashMap<String, List<MeasureCyclePulse>>();

		isUseCache = false;

		// Progress restarts at zero. processWorkout assigns totalCount from its index count, while
		// processSimpleSummary adds to it.
		totalCount = 0.0f;
		nowCount = 0.0f;
	}


	/** 【★サービス】メイン処理 */
	@Override
	protected void onHandleIntent(Intent fIntent) {
		TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_TOTAL, LogUtils.m() + ":start");
		LogUtils.d(LogUtils.m() + "request:" + fIntent.getSerializableExtra("request"));

		MeterGraphServiceRequestEntity meterGraphServiceRequestEntity = (MeterGraphServiceRequestEntity)fIntent.getSerializableExtra("request");
		// A null request ends the intent without any broadcast.
		if (meterGraphServiceRequestEntity == null) {
			return;
		}
		// init runs before the cancel check, so the databases are open even for a request that is
		// then dropped.
		this.init();

		// Cancelled requests end here with no broadcast at all.
		if (processCancel(meterGraphServiceRequestEntity)) {
			return;
		}

		// The response starts as SUCCESS. Worker threads and callbacks switch it to FAILED and
		// record an error code.
		MeterGraphServiceResponseEntity meterGraphServiceResponseEntity = new MeterGraphServiceResponseEntity();
		meterGraphServiceResponseEntity.setMeterStatus(MeterStatus.SUCCESS);
		meterGraphServiceResponseEntity.setLocalError(LocalError.ERROR_NONE);

		// ★パラメータ設定
		// UTCで管理する。
		Date fStartDate = DateTimeConvertHelper.local2UTC(new Date(meterGraphServiceRequestEntity.getStartDate().longValue()));
		// Dates are kept in UTC. The end is start plus numberOfDays - 1, so a 7-day request ends
		// on the sixth day after the start, and dayBefore is the day before the start.
		Date fEndDate = UTCCalendarUtils.addDate(fStartDate, (meterGraphServiceRequestEntity.getNumberOfDays().intValue()-1));
		// from, to and dayBefore are date strings. They serve as query bounds and as keys into the
		// per-day maps, and every process method reads them from these fields.
		this.from = this.toDateString(fStartDate);
		this.to = this.toDateString(fEndDate);
		this.dayBefore = this.toDateString(UTCCalendarUtils.addDate(fStartDate, -1));
		// today is the UTC midnight of the request's today. When the request gives none it is
		// null, and then no day is treated as today.
		if (meterGraphServiceRequestEntity.getToday() != null) {
			today = UTCCalendarUtils.setMidnight(DateTimeConvertHelper.local2UTC(new Date(meterGraphServiceRequestEntity.getToday().longValue())));
		}
		else {
			today = null;
		}

		// Paging is reset here rather than in init, so it holds for every dispatch below.
		this.limit = LIMIT_MAX;
		this.offset = 0;
		this.order = ORDER_ASC;

		// The request travels with the response. Later code reads its id for cancellation and its
		// day count for building and broadcasting.
		meterGraphServiceResponseEntity.setRequestEntity(meterGraphServiceRequestEntity);

		// ★リクエスト種別ごとに処理を呼び分ける。
		switch (meterGraphServiceRequestEntity.getMeterData()) {
			// CACHE builds from the cache only: one day in detail, or many days as per-day totals.
			case CACHE:
			{
				if (meterGraphServiceRequestEntity.getNumberOfDays().longValue() == 1L) {
					meterGraphServiceResponseEntity = this.processCacheOneDay(meterGraphServiceResponseEntity);
				}
				else {
					meterGraphServiceResponseEntity = this.processCacheDays(meterGraphServiceResponseEntity);
				}
				break;
			}
			// WEB fetches from the server, refreshes the cache and then builds.
			case WEB:
			{
				if (meterGraphServiceRequestEntity.getNumberOfDays().longValue() == 1L) {
					meterGraphServiceResponseEntity = this.processOneDay(meterGraphServiceResponseEntity);
				}
				else {
					meterGraphServiceResponseEntity = this.processDays(meterGraphServiceResponseEntity);
				}
				break;
			}
			// SIMPLE_SUMMARY reads summaries, sleep records and event markers from the device into
			// the cache, then builds from the cache.
			case SIMPLE_SUMMARY:
			{
				meterGraphServiceResponseEntity = this.processSimpleSummary(meterGraphServiceResponseEntity);
				break;
			}
			// WORKOUT copies device workouts into the cache and builds no graph data.
			case WORKOUT:
			{
				meterGraphServiceResponseEntity = this.processWorkout(meterGraphServiceResponseEntity);
				break;
			}
			// DAILY_SUMMARY stores the device's accumulated daily values in workDatabase.
			case DAILY_SUMMARY:
			{
				meterGraphServiceResponseEntity = this.processDailySummary(meterGraphServiceResponseEntity);
				break;
			}
			// DAILY_SUMMARY_MERGED raises the built values with the device's running daily totals,
			// which apply only to today.
			case DAILY_SUMMARY_MERGED:
			{
				if (meterGraphServiceRequestEntity.getNumberOfDays().longValue() == 1L) {
					// ★今日以外の1日分
					if (today == null || !UTCCalendarUtils.equalDays(fStartDate, today)) {
						// A single day that is not today, or any day when today is unknown, uses
						// the plain web path.
						meterGraphServiceResponseEntity = this.processOneDay(meterGraphServiceResponseEntity);
					}
					// ★今日の1日分
					else {
						// A single day equal to today merges the device totals into the detailed
						// day.
						meterGraphServiceResponseEntity = this.processDailySummaryMergedData(meterGraphServiceResponseEntity);
					}
				}
				else {
					// Multi-day requests merge the device totals into today's entry only when
					// today lies in the range.
					meterGraphServiceResponseEntity = this.processDaysMergedData(meterGraphServiceResponseEntity);
				}
				break;
			}
			default: {
				// Any other MeterData is treated as a programming error.
				throw new BadLogicException();
			}
		}
		// Passing null keeps the request's own MeterData in the message. Progress broadcasts pass
		// UPLOADING instead.
		this.sendBroadcast(meterGraphServiceResponseEntity, null);
	}

	/** 今日の日付 (UTC)nullの場合指定範囲内に含まれない */
	private Date today = null;

    /**
     * Simple summaries keyed by their date string, the same form toDateString produces. A later
     * record with the same date replaces an earlier one.
     */
    private static class SimpleSummaryMap extends HashMap<String, SimpleSummaryParseRecordEntity> {
        public SimpleSummaryMap(List<SimpleSummaryParseRecordEntity> list) {
            for (SimpleSummaryParseRecordEntity record : list) {
                put(record.getDate(), record);
            }
        }
        /**
         * Typed lookup by date string. Callers treat a null result as "no summary for that day".
         */
        public SimpleSummaryParseRecordEntity get(String dateStr){
            return super.get(dateStr);
        }
    }

    /**
     * Web APIのスレッドクラス
     * 生成と同時にスレッドを開始する
     */
    private abstract static class WebRequestThread extends Thread {

        /**
         * Written by the worker thread and read by waitResponse only after isAlive is false.
         * Thread termination makes the write visible to that reader.
         */
        private boolean success = false;
        /**
         * Set only by runnables whose request can be cancelled. waitResponse uses it to ask for a
         * cancel.
         */
        private BaseAppModel model;

        /**
         * Because the constructor starts the thread, each `new WebRequestThread() {...}` added to
         * a list is already running. Nothing calls start separately, and waitResponse only has to
         * poll isAlive.
         */
        public WebRequestThread() {
            start();
        }

        /**
         * 実行したRunnableの戻り値を返す
         *
         * @return 成功した場合true,失敗した場合falseを返す
         */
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
            // run is final, so subclasses supply runnable() instead; its boolean becomes the
            // success flag.
            success = runnable();
        }

        /**
         * 非同期で処理するためのrunnableメソッド
         * @return 成功した場合true
         */
        public abstract boolean runnable();

        /**
         * Web APIのキャンセルをした時のローカルエラーをセットするメソッド
         * @param responseEntity:メーターグラフサービスのレスポンス保管クラス
         * @param localError:エラーの種類
         */
        public void setLocalError(MeterGraphServiceResponseEntity responseEntity, LocalError localError) {
            // Several threads may fail at once. Each one writes status and error under the
            // entity's lock so they are set as a pair, and the last failing thread's error is the
            // one kept.
            synchronized (responseEntity) {  // スレッドで共通に使うオブジェクトの中でデータを更新する場合、synchronized ブロックのオブジェクトは同じにしないと効かない
                responseEntity.setMeterStatus(MeterStatus.FAILED);
                responseEntity.setLocalError(localError);
            }
        }

        // モデルにキャンセルを要求する
        private void modelCancel() {
            // Called from waitResponse on the waiting thread, possibly while this thread is still
            // inside its request.
            if (model != null) {
                model.requestCancel();
            }
        }

    }

    /**
     * １日分のデータを同期する。
     * @param entity
     */
    private MeterGraphServiceResponseEntity processOneDay(final MeterGraphServiceResponseEntity entity){
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "processOneDay start");
        // Shared by every thread below. Each thread sets a different property, and the waiting
        // thread reads them only after waitResponse has seen all threads end.
        final SrcRecords srcRecords = new SrcRecords();
        // 取得した情報用セット

        final List<WebRequestThread> webRequestThreadList = new ArrayList<>();

        // ------------------------------------------------
        // トップの日ごとのデータを保存
        // ------------------------------------------------

        // 脈拍
        webRequestThreadList.add(new WebRequestThread() {
            // Every runnable follows one pattern. It loads, and treats a null or not-ok response
            // as failure using that response's error or WEB_COMMUNICATION_FAIL. Otherwise it
            // parses into srcRecords and returns true.
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_PULSE, "pulse :start");
                // Daily pulse summary for from..to, which is a single day here.
                final WebResponseEntity webPfPulsesDailySummaryEntity = new WebPFPulsesDailySummary(MeterGraphWebService.this).loadData(false, from, to, limit, offset, order);
                if (webPfPulsesDailySummaryEntity == null || !webPfPulsesDailySummaryEntity.isOk()) {
                    setLocalError(entity, webPfPulsesDailySummaryEntity != null ? webPfPulsesDailySummaryEntity.getLocalError() : LocalError.WEB_COMMUNICATION_FAIL);
                    TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_PULSE, "pulse :error end");

                    return false;
                }
                srcRecords.setPulsesSummary(GetPulseSummary.parseEntity(webPfPulsesDailySummaryEntity));

                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_PULSE, "pulse :succsss end");
                return true;
            }

        });

        // イベントマーカー
        webRequestThreadList.add(new WebRequestThread() {
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_EVENT_MARKER, "eventmarker :start");
                // Event markers from the server. The list is later replaced into the cache and the
                // day's markers are re-read from it.
                final WebResponseEntity webEventMarkerEntity = new WebAppEventMarkers(MeterGraphWebService.this).loadData(false, true, from, "current");
                if (webEventMarkerEntity == null || !webEventMarkerEntity.isOk()) {
                    setLocalError(entity, webEventMarkerEntity != null ? webEventMarkerEntity.getLocalError() : LocalError.WEB_COMMUNICATION_FAIL);
                    TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_EVENT_MARKER, "eventmarker :error end");
                    return false;
                }
                srcRecords.setEventMarker(GetEventMarker.parseEntity(webEventMarkerEntity));

                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_EVENT_MARKER, "eventmarker :succsss end");
                return true;
            }

        });

        // 睡眠：日ごとのデータ
        webRequestThreadList.add(new WebRequestThread() {
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_SLEEP, "sleep :start");
                // Sleep records selected by end date between from and to. Only the inner web
                // response is null-checked here.
                final GetSleepResponseEntity webSleepRecordsEntity = new WebPFSleepRecords(MeterGraphWebService.this)
                        .loadData(false, false, "end_date", from, to, 0, order);
                if (webSleepRecordsEntity.getWebResponseEntity() == null || !webSleepRecordsEntity.getWebResponseEntity().isOk()) {
                    setLocalError(entity, webSleepRecordsEntity.getWebResponseEntity() != null ? webSleepRecordsEntity.getWebResponseEntity().getLocalError() : LocalError.WEB_COMMUNICATION_FAIL);
                    TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_SLEEP, "sleep :error end");
                    return false;
                }
                LogUtils.d(LogUtils.m()+":"+webSleepRecordsEntity.getRecords().size());
                srcRecords.setSleep(webSleepRecordsEntity.getRecords());
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_SLEEP, "sleep :succsss end");
                return true;
            }

        });

        // 睡眠：サマリー
        webRequestThreadList.add(new WebRequestThread() {
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_SLEEP_SUMMARY, "sleepsummary :start");
                // Always ascending, whatever the order field says.
                final WebResponseEntity webSleepsDailySummaryEntity = new WebPFSleepsDailySummary(MeterGraphWebService.this).loadData(false, true, from, to, limit, offset, ORDER_ASC);
                if (webSleepsDailySummaryEntity == null || !webSleepsDailySummaryEntity.isOk()) {
                    setLocalError(entity, webSleepsDailySummaryEntity != null ? webSleepsDailySummaryEntity.getLocalError() : LocalError.WEB_COMMUNICATION_FAIL);
                    TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_SLEEP_SUMMARY, "sleepsummary :error end");
                    return false;
                }
                srcRecords.setSleepSummary(GetSleepSummary.parseEntity(webSleepsDailySummaryEntity));
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_SLEEP_SUMMARY, "sleepsummary :succsss end");
                return true;
            }

        });

        // 食事
        webRequestThreadList.add(new WebRequestThread() {
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_MEAL, "meal :start");
                // Meal records for the day. The cache thread later stores them by
                // delete-then-insert.
                final GetMealResponseEntity webMealRecordsEntity = new WebPFMealRecords(MeterGraphWebService.this).loadData(false, from, to, 0, order);
                if (webMealRecordsEntity.getWebResponseEntity() == null || !webMealRecordsEntity.getWebResponseEntity().isOk()) {
                    setLocalError(entity, webMealRecordsEntity.getWebResponseEntity() != null ? webMealRecordsEntity.getWebResponseEntity().getLocalError() : LocalError.WEB_COMMUNICATION_FAIL);
                    TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_MEAL, "meal :error end");
                    return false;
                }
                srcRecords.setMeal(webMealRecordsEntity.getRecords());
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_MEAL, "meal :succsss end");
                return true;
            }

        });
        // 前日からの脈拍
        webRequestThreadList.add(new WebRequestThread() {
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_PULSE_BEFORE_DAY, "pulsebeforeday :start");
                // Pulses are read from dayBefore, not from, so the sleep plot can cover the
                // previous evening. Registering the model lets waitResponse cancel this request,
                // the only GET_PULSE request in this method.
                final WebPFPulses webPFPulsesApp = new WebPFPulses(MeterGraphWebService.this);
                setModel(webPFPulsesApp);
                final GetPulseResponseEntity getPulseResponseEntity = webPFPulsesApp.loadData(false, dayBefore, to, 0, order);
                if (getPulseResponseEntity.getWebResponseEntity() == null || !getPulseResponseEntity.getWebResponseEntity().isOk()) {
                    setLocalError(entity, getPulseResponseEntity.getWebResponseEntity() != null ? getPulseResponseEntity.getWebResponseEntity().getLocalError() : LocalError.WEB_COMMUNICATION_FAIL);
                    TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_PULSE_BEFORE_DAY, "pulsebeforeday :error end");

                    return false;
                }
                srcRecords.setPulses(getPulseResponseEntity.getRecords());
                // The fetched records are also passed to ErrorCountHelper.increment.
                ErrorCountHelper.increment(getPulseResponseEntity.getRecords());
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_PULSE_BEFORE_DAY, "pulsebeforeday :succsss end");
                return true;
            }

        });

        // 基本情報
        webRequestThreadList.add(new WebRequestThread() {
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_WELLNESS_INFO, "wellnessbasicinfo :start");
                // Basic info. Its first row supplies the height used by the resting-calorie
                // formula.
                final WebResponseEntity webWellnessBasicInfoEntity = new WebPFBasicInfo(MeterGraphWebService.this).loadData(false, false);
                if (webWellnessBasicInfoEntity == null || !webWellnessBasicInfoEntity.isOk()) {
                    setLocalError(entity, webWellnessBasicInfoEntity != null ? webWellnessBasicInfoEntity.getLocalError() : LocalError.WEB_COMMUNICATION_FAIL);
                    TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_WELLNESS_INFO, "wellnessbasicinfo :error end");
                    return false;
                }
                srcRecords.setBasicInfo(GetBasicInfo.parseEntity(webWellnessBasicInfoEntity));
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_WELLNESS_INFO, "wellnessbasicinfo :succsss end");
                return true;
            }
        });

        // 目標
        webRequestThreadList.add(new WebRequestThread() {
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_TARGET, "target :start");
                // Unlike the other threads, a goal failure marks the response FAILED but returns
                // true, so waitResponse does not stop the build because of it.
                final WebResponseEntity webGoalEntity = new WebPFGoal(MeterGraphWebService.this).loadData(false, false);
                if (webGoalEntity == null || !webGoalEntity.isOk()) {
                    setLocalError(entity, webGoalEntity != null ? webGoalEntity.getLocalError() : LocalError.WEB_COMMUNICATION_FAIL);
                    TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_TARGET, "target :error end");
                    return true;
                }
                srcRecords.setGoal(GetGoal.parseEntity(webGoalEntity));
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_TARGET, "target :succsss end");
                return true;
            }
        });

        // 身体適正(PhysicalFitness)
        webRequestThreadList.add(new WebRequestThread() {
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_PSYSICAL_FIT, "physicalfitness :start");
                // Physical fitness. Its first row's resting heart rate is copied onto the stress,
                // exercise and sleep results.
                final WebResponseEntity webAppPhysicalFitnessEntity = new WebAppPhysicalFitness(MeterGraphWebService.this).loadData(false);
                if (webAppPhysicalFitnessEntity == null || !webAppPhysicalFitnessEntity.isOk()) {
                    setLocalError(entity, webAppPhysicalFitnessEntity != null ? webAppPhysicalFitnessEntity.getLocalError() : LocalError.WEB_COMMUNICATION_FAIL);
                    TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_PSYSICAL_FIT, "physicalfitness :error end");
                    return false;
                }
                srcRecords.setPhysicalFitness(GetPhysicalFitness.parseEntity(webAppPhysicalFitnessEntity));
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_PSYSICAL_FIT, "physicalfitness :succsss end");
                return true;
            }

        });

        // ユーザー情報(AccountRecord)
        webRequestThreadList.add(new WebRequestThread() {
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_USER_INFO, "userinfo :start");
                // User account. Its first row supplies sex and date of birth for the
                // resting-calorie formula.
                final WebResponseEntity getIndexEntity = new WebPfUsers(MeterGraphWebService.this).loadData(false, true);
                if (getIndexEntity == null || !getIndexEntity.isOk()) {
                    setLocalError(entity, getIndexEntity != null ? getIndexEntity.getLocalError() : LocalError.WEB_COMMUNICATION_FAIL);
                    TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_USER_INFO, "userinfo :error end");
                    return false;
                }
                srcRecords.setAccount(GetUserAccount.parseEntity(getIndexEntity));
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_USER_INFO, "userinfo :succsss end");
                return true;
            }
        });

        // 最新の体重(Weight)
        webRequestThreadList.add(new WebRequestThread() {
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_WEIGHT, "weight :start");
                // Only the most recent weight is fetched: limit 1, offset 0, descending.
                final WebResponseEntity webWeightEntityRecentRecord = new WebPFWeightRecords(MeterGraphWebService.this).loadData(false, null, null, 1, 0, ORDER_DESC);
                if (webWeightEntityRecentRecord == null || !webWeightEntityRecentRecord.isOk()) {
                    setLocalError(entity, webWeightEntityRecentRecord != null ? webWeightEntityRecentRecord.getLocalError() : LocalError.WEB_COMMUNICATION_FAIL);
                    TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_WEIGHT, "weight :error end");
                    return false;
                }
                srcRecords.setWeight(GetBodyWeight.parseEntity(webWeightEntityRecentRecord));
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_WEIGHT, "weight :succsss end");
                return true;
            }
        });

        //==============================
        // 終了監視
        //==============================
        if (!waitResponse(webRequestThreadList, entity.getRequestEntity().getRequestId())) {
            // Any failed or cancelled thread ends the request here with the errors already set, so
            // nothing is cached and nothing is built.
            return entity;
        }

        //==============================
        // キャッシュDBに保存。
        //==============================
        CacheEventMarkerRecordsModel.replaceAll(cacheDatabase, srcRecords.getEventMarker());
        // The web list was first replaced into the cache, and the day's markers are then
        // re-selected. The built day therefore shows what the cache holds for from, not just the
        // raw web list.
        srcRecords.setEventMarker(CacheEventMarkerRecordsModel.select(cacheDatabase, from));

        // deleteWeb, replaceAll and select run as one transaction. endTransaction in the finally
        // block ends it whether or not setTransactionSuccessful was reached.
        try {
            cacheDatabase.beginTransaction();
            CacheSleepRecordsModel.deleteWeb(cacheDatabase, from, to);
            CacheSleepRecordsModel.replaceAll(cacheDatabase, srcRecords.getSleep());
            srcRecords.setSleep(CacheSleepRecordsModel.select(cacheDatabase, from, to));
            cacheDatabase.setTransactionSuccessful();
        } finally {
            cacheDatabase.endTransaction();
        }

        // A copy is taken before buildOneDay replaces srcRecords' pulses with normalized,
        // hour-split records. This way the cache thread stores the records as fetched.
        final List pulses = new ArrayList<>(srcRecords.getPulses());

        // 脈拍・サマリーを保存する
        // 体調・目標もCacheに保存を行う
        webRequestThreadList.add(new WebRequestThread() {
            // This cache-writing thread joins the same list and starts at once. It runs while
            // buildOneDay works on this thread, and the second waitResponse waits for it.
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_CATH, LogUtils.m()+":start");
                // Pulse rows are cached over dayBefore..to, the same range they were fetched for.
                CachePulsesSummaryRecordsModel.insertOrUpdateDiff(cacheDatabase, srcRecords.getPulsesSummary(), from, to);
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_CATH, LogUtils.m()+":pulsesummary");
                CachePulsesRecordsModel.insertOrUpdateDiff(cacheDatabase, pulses, dayBefore, to);
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_CATH, LogUtils.m() + ":pulse");
                // Each of these tables is replaced only when the web returned rows, so an empty
                // result keeps the values cached earlier.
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
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_CATH, LogUtils.m()+":wellnessbasicinfo");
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
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_CATH, LogUtils.m()+":target");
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
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_CATH, LogUtils.m() + ":physicalfitness");
                // Sleep summaries are upserted without first deleting the range.
                CacheSleepsSummaryRecordsModel.insertOrUpdateAll(cacheDatabase, srcRecords.getSleepSummary());
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_CATH, LogUtils.m() + ":sleepsummary");
                // Meals are deleted for the range and re-inserted unconditionally, so an empty web
                // result clears the day's cached meals.
                try {
                    cacheDatabase.beginTransaction();
                    CacheMealRecordsModel.delete(cacheDatabase, from, to);
                    CacheMealRecordsModel.insertAll(cacheDatabase, srcRecords.getMeal());
                    cacheDatabase.setTransactionSuccessful();
                } finally {
                    cacheDatabase.endTransaction();
                }
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_CATH, LogUtils.m() + ":meal");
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
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_CATH, LogUtils.m() + ":userinfo");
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
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_CATH, LogUtils.m() + ":weight");
                // The cache thread always reports success.
                return true;
            }
        });

        // 体重が無い場合は過去の体重を利用する
        if (srcRecords.getWeight().isEmpty()) {
            // Without a web weight the last cached one is used, so the calorie estimates still
            // have a weight.
            srcRecords.setWeight(CacheBodyWeightRecordsModel.selectLast(cacheDatabase));
        }

        //==============================
        // 集計処理
        //==============================
        final SimpleSummaryMap simpleSummaryMap = new SimpleSummaryMap(CacheSimpleSummaryRecordModel.select(this.cacheDatabase, dayBefore, to));
        // Builds into the daily result fields. It must run after the pulse copy above because it
        // replaces srcRecords' pulses.
        buildOneDay(entity, srcRecords, simpleSummaryMap);

        // Waits for the cache thread. The result is ignored because the day is already built.
        waitResponse(webRequestThreadList, entity.getRequestEntity().getRequestId());

        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "processOneDay end");
        return entity;
    }

    /**
     * Multi-day web path. It uses the same thread pattern as processOneDay but fetches daily
     * summaries instead of raw sleep and meal records, may reuse cached pulses, and builds per-day
     * totals with buildDays.
     */
    @SuppressWarnings("unchecked")
    private MeterGraphServiceResponseEntity processDays(MeterGraphServiceResponseEntity meterGraphServiceResponseEntity) {

        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "processDays start");

        final SrcRecords srcRecords = new SrcRecords();


        List<WebRequestThread> threadList = new ArrayList<>();


        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "WebRequest start");

        // Pulseの取得
        threadList.add(new WebRequestThread() {
            // Pulse thread. It first asks for the range's total, then either reuses cached pulses
            // or fetches them all. A cancel found after either call returns false without setting
            // an error.
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_2DAY_OVER_PULSE, "pulse 2do :start");

                WebPFPulses models = new WebPFPulses(MeterGraphWebService.this);
                setModel(models);
                // This call passes 1 where the full fetch passes 0. Only its total and whether any
                // records came back are used.
                final GetPulseResponseEntity responseEntity = models.loadData(false, from, to, 1, order);
                if(isCancelRequest(meterGraphServiceResponseEntity.getRequestEntity().getRequestId())){
                    return false;
                }

                if (responseEntity != null && responseEntity.getWebResponseEntity() != null && responseEntity.getWebResponseEntity().isOk()){
                    // A server total of zero means there are no pulses in range, so the list is
                    // cleared and the thread succeeds.
                    if (responseEntity.getTotal() <= 0) {
                        srcRecords.getPulses().clear();
                        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_PERFORMANCE_INPROVEMENT, "pulse 2do :server data is zero");
                        return true;
                    }
                    if (responseEntity.getRecords().size() > 0) {
                        // If the cache holds at least the server's total for the range, the cache
                        // is used and isUseCache stops the cache thread from rewriting pulses. For
                        // example, a total of 120 with 120 cached rows reuses the cache, while 80
                        // cached rows force the full fetch.
                        List wk = CachePulsesRecordsModel.select(cacheDatabase, from, to);
                        if (wk != null && wk.size() > 0 && responseEntity.getTotal() <= wk.size()){
                            srcRecords.setPulses(wk);
                            isUseCache = true;
                            LogUtils.d("キャッシュ使用");
                            TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_2DAY_OVER_PULSE, "WebPFPulses cache " + responseEntity.getTotal() + " " + wk.size());
                            return true;
                        }else{
                            // A new model is registered so that a cancel during the full fetch
                            // reaches this request.
                            models = new WebPFPulses(MeterGraphWebService.this);
                            setModel(models);
                            final GetPulseResponseEntity responseEntityAll = models.loadData(false, from, to, 0, order);

                            if(isCancelRequest(meterGraphServiceResponseEntity.getRequestEntity().getRequestId())){
                                return false;
                            }
                            LogUtils.d("通信データ使用");
                            TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC,"WebPFPulses web " + responseEntityAll.getTotal() + " " + wk.size());
                            if (responseEntityAll != null && responseEntityAll.getWebResponseEntity() != null && responseEntityAll.getWebResponseEntity().isOk()){
                                // The fully fetched records replace srcRecords' pulses and are
                                // passed to ErrorCountHelper.increment as in the one-day path.
                                srcRecords.setPulses(responseEntityAll.getRecords());
                                ErrorCountHelper.increment(responseEntityAll.getRecords());
                                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_2DAY_OVER_PULSE, "pulse 2do :succsss end");
                                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_PERFORMANCE_INPROVEMENT, "pulse 2do :succsss");
                                return true;
                            }else{
                                setLocalError(meterGraphServiceResponseEntity, responseEntityAll == null || responseEntityAll.getWebResponseEntity() == null ? LocalError.WEB_COMMUNICATION_FAIL:responseEntityAll.getWebResponseEntity().getLocalError());
                                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_2DAY_OVER_PULSE, "pulse 2do :error end");
                                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_PERFORMANCE_INPROVEMENT, "pulse 2do :error");
                                return false;
                            }
                        }
                    }
                }
                // Reached when the first response is missing or not ok, or reports a positive
                // total with no records.
                setLocalError(meterGraphServiceResponseEntity, responseEntity == null || responseEntity.getWebResponseEntity() == null ? LocalError.WEB_COMMUNICATION_FAIL:responseEntity.getWebResponseEntity().getLocalError());
                return false;
            }
        });


        // PulseSummary
        threadList.add(new WebRequestThread() {
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_2DAY_OVER_PULSE_SUMMARY, "pulsesummary 2do :start");
                // Daily pulse summaries supply each day's stress, step, exercise and calorie
                // values in buildDays.
                WebResponseEntity webResponseEntity = new WebPFPulsesDailySummary(MeterGraphWebService.this).loadData(false, from, to, limit, offset, ORDER_ASC);
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC,"WebPFPulsesDailySummary");
                if(webResponseEntity != null && webResponseEntity.isOk()) {
                    srcRecords.setPulsesSummary(GetPulseSummary.parseEntity(webResponseEntity));
                    TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_2DAY_OVER_PULSE_SUMMARY, "pulsesummary 2do :succsss end");
                    return true;
                }else{
                    setLocalError(meterGraphServiceResponseEntity, webResponseEntity == null ? LocalError.WEB_COMMUNICATION_FAIL:webResponseEntity.getLocalError());
                    TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_2DAY_OVER_PULSE_SUMMARY, "pulsesummary 2do :error end");
                    return false;
                }
            }
        });

        // SleepSummary
        threadList.add(new WebRequestThread() {
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_2DAY_OVER_SLEEP_SUMMARY, "sleepsummary 2do :start");
                // Daily sleep summaries are matched to days by end date in buildDays.
                WebResponseEntity webResponseEntity = new WebPFSleepsDailySummary(MeterGraphWebService.this).loadData(false, true, from, to, limit, offset, ORDER_ASC);
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC,"WebPFSleepsDailySummary");
                if(webResponseEntity != null && webResponseEntity.isOk()) {
                    srcRecords.setSleepSummary(GetSleepSummary.parseEntity(webResponseEntity));
                    TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_2DAY_OVER_SLEEP_SUMMARY, "sleepsummary 2do :succsss end");
                    return true;
                }else{
                    setLocalError(meterGraphServiceResponseEntity, webResponseEntity == null ? LocalError.WEB_COMMUNICATION_FAIL:webResponseEntity.getLocalError());
                    TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_2DAY_OVER_SLEEP_SUMMARY, "sleepsummary 2do :error end");
                    return false;
                }
            }
        });

        // MealSummary
        threadList.add(new WebRequestThread() {
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_2DAY_OVER_MEAL_SUMMARY,"mealsummary 2do :start");
                // Only the multi-day path fetches meal summaries. They give each day's taken
                // calories.
                WebResponseEntity webResponseEntity = new WebPFMealsDailySummary(MeterGraphWebService.this).loadData(false, from, to, limit, offset, ORDER_ASC);
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC,"WebPFMealsDailySummary");
                if(webResponseEntity != null && webResponseEntity.isOk()) {
                    srcRecords.setMealSummary(GetMealSummary.parseEntity(webResponseEntity));
                    TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_2DAY_OVER_MEAL_SUMMARY,"mealsummary 2do :succsss end");
                    return true;
                }else{
                    setLocalError(meterGraphServiceResponseEntity, webResponseEntity == null ? LocalError.WEB_COMMUNICATION_FAIL:webResponseEntity.getLocalError());
                    TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_2DAY_OVER_MEAL_SUMMARY,"mealsummary 2do :error end");
                    return false;
                }
            }
        });

        // PhisyicalFitness
        threadList.add(new WebRequestThread() {
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_2DAY_OVER_PSYSICAL_FIT,"physicalfitness 2do :start");
                WebResponseEntity webResponseEntity = new WebAppPhysicalFitness(MeterGraphWebService.this).loadData(false);
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC,"WebAppPhysicalFitness");
                if(webResponseEntity != null && webResponseEntity.isOk()) {
                    srcRecords.setPhysicalFitness(GetPhysicalFitness.parseEntity(webResponseEntity));
                    TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_2DAY_OVER_PSYSICAL_FIT,"physicalfitness 2do :succsss end");
                    return true;
                }else{
                    setLocalError(meterGraphServiceResponseEntity, webResponseEntity == null ? LocalError.WEB_COMMUNICATION_FAIL:webResponseEntity.getLocalError());
                    TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_2DAY_OVER_PSYSICAL_FIT,"physicalfitness 2do :error end");
                    return false;
                }
            }
        });
        // Target
        threadList.add(new WebRequestThread() {
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_2DAY_OVER_TARGET,"target 2do :start");
                // Here a goal failure returns false and aborts the build, unlike in the one-day
                // path.
                WebResponseEntity webResponseEntity = new WebPFGoal(MeterGraphWebService.this).loadData(false, false);
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC,"WebPFGoal");
                if(webResponseEntity != null && webResponseEntity.isOk()) {
                    srcRecords.setGoal(GetGoal.parseEntity(webResponseEntity));
                    TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_2DAY_OVER_TARGET,"target 2do :succsss end");
                    return true;
                }else{
                    setLocalError(meterGraphServiceResponseEntity, webResponseEntity == null ? LocalError.WEB_COMMUNICATION_FAIL:webResponseEntity.getLocalError());
                    TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_2DAY_OVER_TARGET,"target 2do :error end");
                    return false;
                }
            }
        });
        // BasicInfo
        threadList.add(new WebRequestThread() {
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_2DAY_OVER_WELLNESS_INFO,"wellnessbasicinfo 2do :start");
                WebResponseEntity webResponseEntity = new WebPFBasicInfo(MeterGraphWebService.this).loadData(false, false);
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC,"WebPFBasicInfo");
                if(webResponseEntity != null && webResponseEntity.isOk()) {
                    srcRecords.setBasicInfo(GetBasicInfo.parseEntity(webResponseEntity));
                    TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_2DAY_OVER_WELLNESS_INFO,"wellnessbasicinfo 2do :succsss end");
                    return true;
                }else{
                    setLocalError(meterGraphServiceResponseEntity, webResponseEntity == null ? LocalError.WEB_COMMUNICATION_FAIL:webResponseEntity.getLocalError());
                    TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_2DAY_OVER_WELLNESS_INFO,"wellnessbasicinfo 2do :error end");
                    return false;
                }
            }
        });
        // GetUserAccount
        threadList.add(new WebRequestThread() {
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_2DAY_OVER_USER_INFO,"userinfo 2do :start");
                WebResponseEntity webResponseEntity = new WebPfUsers(MeterGraphWebService.this).loadData(false, true);
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC,"WebPfUsers");
                if(webResponseEntity != null && webResponseEntity.isOk()) {
                    srcRecords.setAccount(GetUserAccount.parseEntity(webResponseEntity));
                    TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_2DAY_OVER_USER_INFO,"userinfo 2do :succsss end");
                    return true;
                }else{
                    setLocalError(meterGraphServiceResponseEntity, webResponseEntity == null ? LocalError.WEB_COMMUNICATION_FAIL:webResponseEntity.getLocalError());
                    TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_2DAY_OVER_USER_INFO,"userinfo 2do :error end");
                    return false;
                }
            }
        });
        // BodyWeight
        threadList.add(new WebRequestThread() {
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_2DAY_OVER_WEIGHT,"weight 2do :start");
                // Up to limit recent weights, newest first. The cache thread replaces all cached
                // weights with them, and the calorie formulas use the first.
                WebResponseEntity webResponseEntity = new WebPFWeightRecords(MeterGraphWebService.this).loadData(false, null, null, limit, offset, ORDER_DESC);
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC,"WebPFWeight");
                if(webResponseEntity != null && webResponseEntity.isOk()) {
                    srcRecords.setWeight(GetBodyWeight.parseEntity(webResponseEntity));
                    TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_2DAY_OVER_WEIGHT,"weight 2do :succsss end");
                    return true;
                }else{
                    setLocalError(meterGraphServiceResponseEntity, webResponseEntity == null ? LocalError.WEB_COMMUNICATION_FAIL:webResponseEntity.getLocalError());
                    TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_2DAY_OVER_WEIGHT,"weight 2do :error end");
                    return false;
                }
            }
        });


        // Stops with the threads' errors if any fetch failed or was cancelled.
        if (!waitResponse(threadList, meterGraphServiceResponseEntity.getRequestEntity().getRequestId())) {
            return meterGraphServiceResponseEntity;
        }

        LogUtils.d("pulses list size =  webpf " + srcRecords.getPulses().size());
        // The pulse copy taken next is made before buildDays replaces srcRecords' pulses with
        // normalized records, so the cache thread stores the fetched records.
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "web response end");

        // pulses:ここでパルスコピー
        final  List pulses = new ArrayList<>(srcRecords.getPulses());

        // DBのキャッシュ処理
        threadList.add(new WebRequestThread() {
            // Cache-writing thread. It starts at once and runs while buildDays works on the
            // calling thread. isUseCache was written by the pulse thread, which the calling thread
            // saw end before starting this one, so the value is visible here.
            @Override
            public boolean runnable() {
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_2DAY_CATH,LogUtils.m() + ":start");
                CachePulsesSummaryRecordsModel.insertOrUpdateDiff(cacheDatabase, srcRecords.getPulsesSummary(), from, to);
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_2DAY_CATH,LogUtils.m() + ":pulsesummary");
                // The whole try/finally block is the body of the if. A transaction therefore
                // begins only when rows exist, and once begun it is always ended.
                if (!srcRecords.getBasicInfo().isEmpty()) try {
                    cacheDatabase.beginTransaction();
                    CacheBasicInfoRecordModel.deleteAll(cacheDatabase);
                    CacheBasicInfoRecordModel.insertOrUpdateAll(cacheDatabase, srcRecords.getBasicInfo());
                    cacheDatabase.setTransactionSuccessful();
                } finally {
                    cacheDatabase.endTransaction();
                }
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_2DAY_CATH,LogUtils.m() + ":wellnessbasicinfo");

                if (!srcRecords.getGoal().isEmpty()) try {
                    cacheDatabase.beginTransaction();
                    CacheGoalRecordModel.deleteAll(cacheDatabase);
                    CacheGoalRecordModel.insertOrUpdateAll(cacheDatabase, srcRecords.getGoal());
                    cacheDatabase.setTransactionSuccessful();
                } finally {
                    cacheDatabase.endTransaction();
                }
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_2DAY_CATH,LogUtils.m() + ":target");

                if (!srcRecords.getPhysicalFitness().isEmpty()) try {
                    cacheDatabase.beginTransaction();
                    CachePhysicalFitnessRecordModel.deleteAll(cacheDatabase);
                    CachePhysicalFitnessRecordModel.insertOrUpdateAll(cacheDatabase, srcRecords.getPhysicalFitness());
                    cacheDatabase.setTransactionSuccessful();
                } finally {
                    cacheDatabase.endTransaction();
                }
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_2DAY_CATH,LogUtils.m() + ":physicalfitness");

                CacheSleepsSummaryRecordsModel.insertOrUpdateAll(cacheDatabase, srcRecords.getSleepSummary());
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_2DAY_CATH,LogUtils.m() + ":sleepsummary");

                if (!srcRecords.getAccount().isEmpty()) try {
                    cacheDatabase.beginTransaction();
                    CacheAccountRecordModel.deleteAll(cacheDatabase);
                    CacheAccountRecordModel.insertOrUpdateAll(cacheDatabase, srcRecords.getAccount());
                    cacheDatabase.setTransactionSuccessful();
                } finally {
                    cacheDatabase.endTransaction();
                }
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_2DAY_CATH,LogUtils.m() + ":userinfo");

                // Meal summaries are upserted; raw meal records are not cached in this path.
                CacheMealsSummaryRecordsModel.insertOrUpdateAll(cacheDatabase, srcRecords.getMealSummary());
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_2DAY_CATH,LogUtils.m() + ":mealsummarys");

                if (!srcRecords.getWeight().isEmpty()) try {
                    cacheDatabase.beginTransaction();
                    CacheBodyWeightRecordsModel.deleteAll(cacheDatabase);
                    CacheBodyWeightRecordsModel.insertOrUpdateAll(cacheDatabase, srcRecords.getWeight());
                    cacheDatabase.setTransactionSuccessful();
                } finally {
                    cacheDatabase.endTransaction();
                }


                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC,"CachePulsesRecordsModel insertOrUpdateAll start");
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC,"CachePulsesRecordsModel insertOrUpdateAll end");
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC,"db update end");

                // Pulses that came from the cache are not written back.
                if(!isUseCache){
                    LogUtils.d("pulses list size = " + pulses.size());
                    CachePulsesRecordsModel.insertOrUpdateDiff(cacheDatabase, pulses, from, to);
                }

                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_THREAD_2DAY_CATH,LogUtils.m() + ":pulse");

                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC,"CachePulsesRecordsModel insertOrUpdateAll end");
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_MAJOR,LogUtils.m() + "insertOrUpdateAll :end");
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC,"db update end");
                return true;
            }
        });

        // In LocalDB
        if(srcRecords.getWeight().isEmpty()){
            // Same weight fallback as in the one-day path.
            srcRecords.setWeight(CacheBodyWeightRecordsModel.selectLast(cacheDatabase));
        }

        // Build days
        buildDays(meterGraphServiceResponseEntity, srcRecords, new SimpleSummaryMap(CacheSimpleSummaryRecordModel.select(cacheDatabase, from, to)));

        // それぞれの処理が終了するまで待つ
        waitResponse(threadList, meterGraphServiceResponseEntity.getRequestEntity().getRequestId());
        // By this point buildDays has run with the simple summaries for from..to, and waitResponse
        // has waited for the cache thread without its result being checked.
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "processDays end");

        return meterGraphServiceResponseEntity;
    }

    /**
     * Builds one day from the cache alone, loading the same kinds of data that processOneDay
     * fetches, then calls buildOneDay with the summaries for dayBefore..to. Nothing is fetched or
     * written, which lets processSimpleSummary use it as its final step.
     */
    private MeterGraphServiceResponseEntity processCacheOneDay(MeterGraphServiceResponseEntity responseEntity) {

        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, LogUtils.m() + ":start");
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_ONE_CASH, LogUtils.m() + ":start");

        MeterGraphServiceResponseEntity entity = responseEntity;

        SrcRecords srcRecords = new SrcRecords();
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_ONE_CASH, LogUtils.m() + ":new srcRecords");
        srcRecords.setPulsesSummary(CachePulsesSummaryRecordsModel.select(cacheDatabase, from, to));
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_ONE_CASH, LogUtils.m() + ":pulsessummary");
        // Pulses start at dayBefore so the sleep plot can reach into the previous evening.
        srcRecords.setPulses(CachePulsesRecordsModel.select(cacheDatabase, dayBefore, to));
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_ONE_CASH, LogUtils.m() + ":pulse");
        srcRecords.setBasicInfo(CacheBasicInfoRecordModel.selectAll(cacheDatabase));
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_ONE_CASH, LogUtils.m() + ":basicInfo");
        srcRecords.setGoal(CacheGoalRecordModel.selectAll(cacheDatabase));
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_ONE_CASH, LogUtils.m() + ":goal");
        srcRecords.setPhysicalFitness(CachePhysicalFitnessRecordModel.selectAll(cacheDatabase));
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_ONE_CASH, LogUtils.m() + ":physicalfitness");
        srcRecords.setSleep(CacheSleepRecordsModel.select(cacheDatabase, from, to));
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_ONE_CASH, LogUtils.m() + ":sleep");
        srcRecords.setSleepSummary(CacheSleepsSummaryRecordsModel.select(cacheDatabase, from, to));
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_ONE_CASH, LogUtils.m() + ":sleepsummary");
        srcRecords.setMeal(CacheMealRecordsModel.select(cacheDatabase, from, to));
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_ONE_CASH, LogUtils.m() + ":meal");
        srcRecords.setAccount(CacheAccountRecordModel.selectAll(cacheDatabase));
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_ONE_CASH, LogUtils.m() + ":account");
        // Only the latest cached weight is loaded.
        srcRecords.setWeight(CacheBodyWeightRecordsModel.selectLast(cacheDatabase));
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_ONE_CASH, LogUtils.m() + ":weight");
        srcRecords.setEventMarker(CacheEventMarkerRecordsModel.select(cacheDatabase, from));

        // Same summary range as the web path, so the sleep fill has the dayBefore entry.
        SimpleSummaryMap simpleSummaryMap = new SimpleSummaryMap(CacheSimpleSummaryRecordModel.select(cacheDatabase, dayBefore, to));

        buildOneDay(entity, srcRecords, simpleSummaryMap);
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, LogUtils.m() + ":end");
        return entity;
    }


    /**
     * Builds the range from the cache alone. Raw sleep and meal records are not loaded; buildDays
     * uses the sleep and meal summaries, plus the local sleep records it queries itself.
     */
    private MeterGraphServiceResponseEntity processCacheDays(MeterGraphServiceResponseEntity responseEntity) {
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "processCacheDays start");
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CASH, LogUtils.m() + ":start");

        MeterGraphServiceResponseEntity entity = responseEntity;

        SrcRecords srcRecords = new SrcRecords();
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CASH, LogUtils.m() + ":new srcRecords");
        srcRecords.setPulsesSummary(CachePulsesSummaryRecordsModel.select(cacheDatabase, from, to));
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CASH, LogUtils.m() + ":pulsessummary");
        srcRecords.setBasicInfo(CacheBasicInfoRecordModel.selectAll(cacheDatabase));
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CASH, LogUtils.m() + ":basicInfo");
        srcRecords.setGoal(CacheGoalRecordModel.selectAll(cacheDatabase));
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CASH, LogUtils.m() + ":goal");
        srcRecords.setPhysicalFitness(CachePhysicalFitnessRecordModel.selectAll(cacheDatabase));
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CASH, LogUtils.m() + ":physicalfitness");
        srcRecords.setAccount(CacheAccountRecordModel.selectAll(cacheDatabase));
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CASH, LogUtils.m() + ":account");
        srcRecords.setWeight(CacheBodyWeightRecordsModel.selectLast(cacheDatabase));
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CASH, LogUtils.m() + ":weight");
        srcRecords.setMealSummary(CacheMealsSummaryRecordsModel.select(cacheDatabase, from, to));
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CASH, LogUtils.m() + ":mealsummary");
        srcRecords.setSleepSummary(CacheSleepsSummaryRecordsModel.select(cacheDatabase, from, to));
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CASH, LogUtils.m() + ":sleepsummary");
        // Pulses cover from..to only, because per-day totals need no previous evening.
        srcRecords.setPulses(CachePulsesRecordsModel.select(cacheDatabase, from, to));
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CASH, LogUtils.m() + ":pulse");

        SimpleSummaryMap simpleSummaryMap = new SimpleSummaryMap(CacheSimpleSummaryRecordModel.select(cacheDatabase, from, to));

        buildDays(entity, srcRecords, simpleSummaryMap);
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "processCacheDays end");

        return entity;
    }

    // Polls until every request thread has finished, cancelling pulse requests when a cancel is requested.
    private boolean waitResponse(final List<WebRequestThread> threads, final String fromComponentName) {
        // count only records whether any thread is still alive; OR-ing in 1 works as a boolean.
        int count = 0;
        while (true) {
            count = 0;
            for (WebRequestThread thread : threads) {
                // While the request stays on the cancel list, every pass asks each thread whose
                // model is making a GET_PULSE request to cancel. Other requests run to completion.
                if (isCancelRequest(fromComponentName)) {
                    if (thread.getModel() != null) {
                        if (thread.getModel().getWebRequest() != null) {
                            // A model whose web request is not set yet is skipped on this pass and
                            // checked again on the next.
                            if (thread.getModel().getWebRequest().getEpsonWebRequestCode() == EpsonWebRequestCode.GET_PULSE) {
                                thread.modelCancel();
                            }
                        }
                    }
                }
                if (thread.isAlive()) {
                    count |= 1;
                }
            }

            // Once every thread has ended, a single failure makes the whole wait fail, so success
            // needs every runnable to have returned true.
            if (count == 0) {
                for (WebRequestThread thread : threads) {
                    if (!thread.isSuccess()) {
                        return false;
                    }
                }
                return true;
            }
            try {
                // Polls every millisecond. An interrupt is printed and the loop continues.
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 日付ごとに区切ったパルスレコードのリストを保持するための内部クラス
     * 指定したキーの要素リストが無い場合は自動的に生成する
     */
    private class DayByDayPulsesRecords extends HashMap<String, List<WorkPulsesRecordEntity>> {

        /**
         * get creates and stores an empty list for a missing String key, so callers can add or
         * iterate without null checks. buildOneDay's get(from) therefore returns an empty list for
         * a day with no pulses.
         */
        @Override
        public List<WorkPulsesRecordEntity> get(Object id) {
            List<WorkPulsesRecordEntity> list = super.get(id);

            if (list == null) {
                list = new ArrayList<>();

                // A non-String key gets a fresh list that is not stored.
                if (id instanceof String) {
                    put((String) id, list);
                }
            }

            return list;
        }
    }

	// 1日分のグラフデータを組み立てる
	private void buildOneDay(MeterGraphServiceResponseEntity result, SrcRecords records, SimpleSummaryMap simpleSummary)
	{
		// Builds all five daily graphs for from. It starts from the detailed records and, when a
		// simple summary exists for from, merges it so that larger totals and valid plot points
		// win. Finally it fills invalid sleep-plot points from the summaries of dayBefore and
		// from. Results go into the daily fields that sendBroadcast reads.
		TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "buildOneDay start");

		TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CALC, LogUtils.m() + ":start");

		// 【正規化】時間単位に正規化・分割し、日別に振り分ける
		records.setPulses(normalizeHourPulsesRecord(records.getPulses()));
		// Order matters. Normalizing trims each record's series to a common length and aligns it
		// to the 4-second grid. Splitting cuts a record that crosses into the hour in which it
		// ends, and dividing keys each piece by its start date.
		records.setPulses(splitHourPulsesRecord(records.getPulses()));
		DayByDayPulsesRecords srcDayByDayPulses = divideDayByDayPulsesRecord(records.getPulses());

		// 【ストレス】
		WorkDailyStressEntity workDailyStressEntity = new WorkDailyStressEntity();

		TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CALC, LogUtils.m() + ":normalize");

		// Boxed Long sums of each record's mental high- and low-stress seconds for from.
		Long elevatedDuration = 0l; // 緊張時間＝高ストレス時間の合算
		Long relaxedDuration = 0l; // リラックス時間＝低ストレス時間の合算

		for(WorkPulsesRecordEntity pre : srcDayByDayPulses.get(from)) {
			elevatedDuration += pre.getMentalHighStressDuration();
			relaxedDuration += pre.getMentalLowStressDuration();
		}

		workDailyStressEntity.setElevatedDuration(elevatedDuration);
		workDailyStressEntity.setRelaxedDuration(relaxedDuration);
		// Start dates are the local-time millis of from's UTC midnight.
		workDailyStressEntity.setStartDate(DateTimeConvertHelper.UTC2Local(this.toDate(from)).getTime());

		dailyStressEntity.setDailyDataStress(workDailyStressEntity);
		// getDailyExercise fills the exercise entity from the first summary row and the day's
		// first pulse record. When a summary exists, setDailyExerciseEntity below overwrites the
		// zone durations from the last summary row, so only the target zone duration set here
		// survives.
		getDailyExercise(records.getPulsesSummary(), srcDayByDayPulses.get(from), records.getGoal());
		List<PlotPulseEntity> plotPulses = new ArrayList<PlotPulseEntity>();
		// Stress plot: 144 ten-minute blocks typed as relaxing, mental stress or measured. This
		// first getDailyPulses call also caches from's measure cycles for the plots that follow.
		plotPulses = getDailyStressPlotPulses(from,srcDayByDayPulses.get(from));
		dailyStressEntity.setPlotPulses(plotPulses);

		List<WorkEventMarkerRecordEntity> listwork = new ArrayList<WorkEventMarkerRecordEntity>();
		listwork = records.getEventMarker();
		// Reverses the event-marker list in place. listwork is the same list object that
		// srcRecords holds, since @Data getters return the field.
		Collections.reverse(listwork);

		dailyStressEntity.setEventMarkers(listwork);

		TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CALC, LogUtils.m()  + ":stress");

		// 【歩数】
		List<StepEntity> stepEntities = new ArrayList<StepEntity>();
		// 24 hourly step totals, with each record counted in the hour of its start.
		stepEntities = getHourlySteps(srcDayByDayPulses.get(from));
		dailyStepEntity.setHourlySteps(stepEntities);

		List<PlotPulseEntity> plotPulsesStep = new ArrayList<PlotPulseEntity>();
		// The step plot marks every measured block as MeasuredTime.
		plotPulsesStep = getDailyStepPlotPulses(from,srcDayByDayPulses.get(from));
		dailyStepEntity.setPlotPulses(plotPulsesStep);

		WorkDailyStepEntity workDailyStepEntity = new WorkDailyStepEntity();
		// The target comes from the first goal row, and distance and step sum come from the first
		// pulse-summary row. Null fields leave the entity's defaults.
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

		TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CALC, LogUtils.m()  + ":step");

		// 【運動】
		WorkDailyExerciseEntity dailyExerciseEntity = new WorkDailyExerciseEntity();
		// The local variable shadows the field of the same name, so `this.` is written wherever
		// the field is meant below.
		setDailyExerciseEntity(records.getPulsesSummary());
		dailyExerciseEntity = this.dailyExerciseEntity.getDailyExerciseEntity();
		List<PlotPulseEntity> plotPulsesExercise = new ArrayList<PlotPulseEntity>();

		List<WorkPulsesRecordEntity> workPulsesRecordEntity = srcDayByDayPulses.get(from);
		// From's measure cycles, as a clone of the cached grid. The exercise zone bounds are the
		// largest upper limit and the smallest lower limit found across them, and null means none
		// was found.
		List<MeasureCyclePulse> measureCyclePulses = getDailyPulses(from,workPulsesRecordEntity);

		Long exerciseTimeUpperZoneLimit = CollectionAggregateHelper.maxLongValue(measureCyclePulses, new  CollectionAggregateHelper.ILongValueConverter<MeasureCyclePulse>() {
			@Override
			public Long getLongValue(MeasureCyclePulse record) { return record.getUpperZoneLimit();}
		});

		Long exerciseTimeLowerZoneLimit = CollectionAggregateHelper.minLongValue(measureCyclePulses, new  CollectionAggregateHelper.ILongValueConverter<MeasureCyclePulse>() {
			@Override
			public Long getLongValue(MeasureCyclePulse record) { return record.getLowerZoneLimit();}
		});

		// The upper and lower limits are passed as the maximum and anaerobic arguments of the
		// exercise classifiers.
		plotPulsesExercise = getDailyExercisePlotPulses(from,measureCyclePulses,exerciseTimeUpperZoneLimit,exerciseTimeLowerZoneLimit, workPulsesRecordEntity);

		this.dailyExerciseEntity.setPlotPulses(plotPulsesExercise);

		TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CALC, LogUtils.m()  + ":exercise");

		// 【カロリー】
		WorkDailyCalorieEntity workDailyCalorieEntity = new WorkDailyCalorieEntity();
		// Burn and intake targets come from the first goal row, and the active sum from the first
		// summary's exercise calories.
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
		// 24 hourly calorie entries. Resting values include the basal share for unmeasured time,
		// and their sum becomes the day's resting total.
		calorieEntities = getHourlyCalories(records, srcDayByDayPulses.get(from));
		dailyCalorieEntity.setHourlyCalories(calorieEntities);

		// 時間別の安静時カロリーを合算する
		Long restingCalorieSum = 0l;
		for ( CalorieEntity cal : calorieEntities) {
			restingCalorieSum += cal.getRestingCalorie();
		}
		workDailyCalorieEntity.setRestingCalorieSum(restingCalorieSum);


		TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CALC, LogUtils.m()  + ":carorie");

		// 【睡眠】
		WorkDailySleepEntity workDailySleepEntity = getDailyDataSleep(records.getSleep() , records.getSleepSummary() ,records.getPhysicalFitness());
		// Sleep totals, first sleep and last wakeup are computed from all loaded sleep records.
		workDailySleepEntity.setStartDate(DateTimeConvertHelper.UTC2Local(this.toDate(from)).getTime());

		dailySleepEntity.setDailyDataSleep(workDailySleepEntity);
		List<PlotPulseEntity> plotPulsesSleep = new ArrayList<PlotPulseEntity>();
		// The sleep plot spans first sleep to last wakeup in 10-minute blocks, drawn from the
		// grids of dayBefore and from.
		plotPulsesSleep = getDailySleepPlotPulses(srcDayByDayPulses,records.getSleep(), workDailySleepEntity);
		dailySleepEntity.setPlotPulses(plotPulsesSleep);


		TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CALC, LogUtils.m()  + ":sleep");

		// 安静時心拍数を各アイテムにセット
		if(records.getPhysicalFitness().isEmpty() == false && records.getPhysicalFitness().get(0).getHrRest() != null) {
			// Resting heart rate from the first fitness row goes to the stress, exercise and sleep
			// results.
			dailyStressEntity.getDailyDataStress().setHrRest(records.getPhysicalFitness().get(0).getHrRest());
			this.dailyExerciseEntity.getDailyExerciseEntity().setHrRest(records.getPhysicalFitness().get(0).getHrRest());
			dailySleepEntity.getDailyDataSleep().setHrRest(records.getPhysicalFitness().get(0).getHrRest());
		}

		TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC , "buildOneDay end");
		TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CALC, LogUtils.m()  + ":common");

		TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CALC, LogUtils.m()  + ":end");

		// 簡易サマリーで補完・上書きするためのデータを取得
		SimpleSummaryParseRecordEntity ssprEntity = simpleSummary.get(from);
		// dayBefore's summary is used only by the sleep fill at the end.
		SimpleSummaryParseRecordEntity ssprBeforeEntity = simpleSummary.get(dayBefore);

		// ストレス
		if(ssprEntity != null){
			Long anaaerobic_duration = 0l;
			Long maximum_duration = 0l;

			// Simple-summary stress totals, to be compared with the detailed ones.
			anaaerobic_duration = ssprEntity.getMentalHighStressDuration();
			maximum_duration = ssprEntity.getMentalLowStressDuration();

			WorkDailyStressEntity summaryStress = new WorkDailyStressEntity();
			summaryStress.setElevatedDuration(anaaerobic_duration);
			summaryStress.setRelaxedDuration(  maximum_duration );
			summaryStress.setStartDate(DateTimeConvertHelper.UTC2Local(this.toDate(from)).getTime());

			// 簡易サマリーの心拍からプロットを作成
			Long[][] ssdpulse = ssprEntity.getPulses();
			// The summary's pulses and trends are indexed [hour][slot]. Flattening them row by row
			// gives one entry per 10-minute block, matching the detailed plot's 144 blocks for a
			// 24-by-6 array.
			String[][] ssdtrend = ssprEntity.getActivityTrends();

			List<PlotPulseEntity> pulselist = new ArrayList<PlotPulseEntity>();
			for(int i = 0 ; i<ssdpulse.length ; i++ ){
				for(int k = 0 ; k<ssdpulse[i].length ; k++){
					PlotPulseEntity plotPulseEntity = new PlotPulseEntity();
					Long pulse = ssdpulse[i][k];
					String trend = ssdtrend[i][k];
					// A pulse outside 28..240 leaves the entry with no pulse or type, so it counts
					// as invalid when merged.
					if(isValidPulse(pulse)) {
						plotPulseEntity.setPulse(pulse);

						if (StringUtils.isEmpty(trend) == false) {
							// When a trend is present, relaxing and mental-stress trends get their
							// own types and any other trend counts as measured.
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
			// Index-wise merge over the detailed plot. A detailed point with a valid pulse is
			// kept; otherwise the summary point at the same index is used, so pulselist must be at
			// least as long as plotPulses.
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
			// Day totals keep the larger value. For example, detailed elevated 1,200 s and summary
			// 1,800 s give 1,800 s.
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
				// Normally the merged plot and the raised totals are published.
				dailyStressEntity.setPlotPulses(newMix);
				dailyStressEntity.setDailyDataStress(workDailyStressEntity);
			}
		}

		// 歩数
		if(ssprEntity != null){
			// Simple-summary step totals. Its hourly step array becomes StepEntity items numbered
			// by index, with no distance set.
			Long api_my_distance_sum = ssprEntity.getDistance();

			Long api_my_ssd_step_sum = ssprEntity.getTotalStep();
			List<StepEntity> api_my_step_iter = new ArrayList<StepEntity>();
			Long[] api_my_ssp_step_arr = ssprEntity.getSteps();
			StepEntity se = new StepEntity();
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
			// Step plot points from the summary: valid pulses with any trend are typed
			// MeasuredTime.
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
			// Summary step and distance totals, later compared with the detailed ones.
			summaryStepEntity.setStepSum(api_my_ssd_step_sum);
			summaryStepEntity.setDistance(api_my_distance_sum);
			summaryStepEntity.setStartDate(DateTimeConvertHelper.UTC2Local(this.toDate(from)).getTime());
			// 生データの心拍が有効ならそれを、無効なら簡易サマリーの心拍を使う
			List<PlotPulseEntity> newMix = new ArrayList<PlotPulseEntity>();
			// plotPulses and plotPulsesStep both come from getDailyPlotPulses with 144 blocks, so
			// bounding the loop by plotPulses also covers the step plot. Valid detailed points
			// win.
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
			// written into the hourly list dailyStepEntity already holds. api_my_step_iter must be at
			// least as long as stepEntities.
			for(int p = 0; p<aa_my_step_iter.size(); p++){
				StepEntity newStep = aa_my_step_iter.get(p);
				if(newStep == null){
					newStep = api_my_step_iter.get(p);
				}else if(aa_my_step_iter.get(p) != null && api_my_step_iter.get(p) != null){
					// The larger hourly step count wins; distance is compared the same way next.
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

			// The day's step total and distance also keep the larger value.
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
				// Normally the merged hourly steps, plot and totals are published.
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

			// The summary's zone durations and fat-burn limits for this day.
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
			// With 300 s maximum, 120 s anaerobic and 60 s aerobic, the summary's above total is
			// 480 s.
			summaryExe.setAboveDuration(	above_threshold_sum );
			summaryExe.setStartDate(DateTimeConvertHelper.UTC2Local(this.toDate(from)).getTime());

			Long[][] ssdpulse = ssprEntity.getPulses();
			String[][] ssdtrend = ssprEntity.getActivityTrends();

			List<PlotPulseEntity> pulselist = new ArrayList<PlotPulseEntity>();

			for(int i = 0 ; i<ssdpulse.length ; i++ ){
				for(int k = 0 ; k<ssdpulse[i].length ; k++){
					PlotPulseEntity plotPulseEntity = new PlotPulseEntity();
					Long pulse = ssdpulse[i][k];
					String trend = ssdtrend[i][k];
					if(isValidPulse(pulse)) {
						plotPulseEntity.setPulse(pulse);
						// The trend is kept on the point so that the merge below can reclassify
						// it.
						plotPulseEntity.setTrend(trend);
						if(StringUtils.isEmpty(trend) == false){
							// Only active-plus and physical-stress trends count as exercise. Such
							// a point is typed by its pulse against the summary's own limits. For
							// example, with upper 150 and lower 110, a pulse of 160 is max fat
							// burn, 130 is fat burn and 100 is non-fat-burn.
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
				// For example, a detailed upper limit of 150 and a summary one of 155 give 155,
				// while a detailed lower limit of 110 and a summary one of 105 give 105. A summary
				// limit outside 28..240 is ignored.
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
			// Same index merge as for stress. Detailed exercise blocks carry the ACT_PLUS trend
			// set by getDailyExercisePlotPulses, so they are reclassified with the widened limits.
			// Points without an exercise trend keep their type.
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
				// When the summary's above total is larger, its maximum, anaerobic and aerobic
				// parts are copied together so the parts still add up to the above total.
				if(summaryExe.getAboveDuration() > dailyExerciseEntity.getAboveDuration()){
					dailyExerciseEntity.setAerobicDuration(summaryExe.getAerobicDuration());
					dailyExerciseEntity.setAnaerobicDuration(summaryExe.getAnaerobicDuration());
					dailyExerciseEntity.setMaximumDuration(summaryExe.getMaximumDuration());
					dailyExerciseEntity.setAboveDuration(summaryExe.getAboveDuration());
				}
				// Below and zone durations are raised independently of each other.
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
				// Normally the raised totals and merged plot are published.
				this.dailyExerciseEntity.setDailyExerciseEntity(dailyExerciseEntity);
				this.dailyExerciseEntity.setPlotPulses(newMix);
			}
		}

		// カロリー
		if(ssprEntity != null){
			WorkDailyCalorieEntity c_simpleCalorie = new WorkDailyCalorieEntity();
			ssprEntity.getTotalStaticCalorieOut();
			// The resting sum comes from getSimpleDailyCalories with toMinutes true. That is the
			// summary's static calories plus the basal share for unmeasured time, and for past
			// days never less than one day's basal value.
			Long api_my_calorie_time = getSimpleDailyCalories(records, this.toDate(this.from), simpleSummary, true);
			Long api_my_activecal_sum = ssprEntity.getTotalExerciseCalorieOut();
			Long api_my_static_sum = api_my_calorie_time;
			c_simpleCalorie.setRestingCalorieSum(api_my_static_sum);
			c_simpleCalorie.setActiveCalorieSum(api_my_activecal_sum);

			// 時間別の活動時・安静時カロリーは大きい方を採用する
			List<CalorieEntity> simpleCalList  = getSimpleHourlyCalories(records, ssprEntity);
			// The hourly merge keeps the larger active and resting value for each hour.
			// getSimpleHourlyCalories returns 24 entries, matching getHourlyCalories.
			List<CalorieEntity> api_my_dailycal_list = new ArrayList<CalorieEntity>();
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
			// Day totals keep the larger resting and active sums.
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
			// Sleep fill. The sleep plot begins at first sleep, while the summaries count
			// 10-minute slots from dayBefore's midnight. Each slot of dayBefore and then of from
			// gets a counter from 0 to 287, and slot counter maps to plot index counter - n, where
			// n is the slot of first sleep.
			List<PlotPulseEntity> plotpulses = dailySleepEntity.getPlotPulses();
			Date fromDate = toDate(dayBefore);
			fromDate = UTCCalendarUtils.roundDownMinute(fromDate);
			// First sleep is rounded down to the minute, the same rounding getDailySleepPlotPulses
			// uses, so both sides index the same slot.
			Date sleepstart = UTCCalendarUtils.roundDownMinute(DateTimeConvertHelper.makeDateObject(workDailySleepEntity.getFirstSleep(), TIME_ZONE_UTC));

			List<PlotPulseEntity> newPlotPulseEntities = plotpulses;
			PlotPulseEntity sleeppulse;
			// 前日・当日の簡易サマリー（24時間×10分単位）
			Long[][][] ssdpulse = {ssprBeforeEntity != null ? ssprBeforeEntity.getPulses() : new Long[ONE_DAY_I][6] ,ssprEntity != null ? ssprEntity.getPulses() : new Long[ONE_DAY_I][6] };
			// A missing summary becomes a 24-by-6 array of nulls. Every entry then fails
			// isValidPulse and its slot is skipped.
			String[][][] ssdtrend = {ssprBeforeEntity != null ? ssprBeforeEntity.getActivityTrends() : new String[ONE_DAY_I][6] ,ssprEntity != null ? ssprEntity.getActivityTrends() : new String[ONE_DAY_I][6] };
			// startcal and endcal bound the current 10-minute slot and advance with counter, so
			// isSleepTime tests the slot's own window.
			UTCCalendarUtils startcal = new UTCCalendarUtils(fromDate);
			UTCCalendarUtils endcal = new UTCCalendarUtils(fromDate);
			endcal.addMinute(10);
			// 前日0時から入眠までの10分単位の件数
			long differenceMinute = UTCCalendarUtils.differenceMinutes(fromDate, sleepstart);
			// Example: first sleep at 23:10 on dayBefore is 1,390 minutes after its midnight, so n
			// = 139 and slot 139 lands on plot index 0.
			long n = differenceMinute / 10;
			long counter = 0;
			// 睡眠グラフの無効な点を簡易サマリーの心拍で補う
			for(int i = 0; i< 2; i++){
				// Loop levels: day (0 = dayBefore, 1 = from), hour, then slot.
				for(int m=0;m<ssdpulse[i].length;m++){
					for(int k=0;k<ssdpulse[i][m].length;k++){
						int index = (int)(counter - n);
						// Only slots that fall inside the plot are considered, and only where the
						// existing point is missing or invalid.
						if(index >= 0 && index < newPlotPulseEntities.size()){
							PlotPulseEntity overridePlotPulseEntity = newPlotPulseEntities.get(index);
							if(overridePlotPulseEntity == null || !isValidPulse(overridePlotPulseEntity.getPulse())){
								Long pulse = ssdpulse[i][m][k];
								String trend = ssdtrend[i][m][k];
								if(isValidPulse(pulse)){
									sleeppulse = new PlotPulseEntity();
									sleeppulse.setPulse(pulse);
									sleeppulse.setTrend(trend);
									sleeppulse.setTimetableType(TimetableType.NotSpecificTime.name());

									// A filled point whose slot overlaps any sleep record is typed
									// deep sleep for a deep-sleep trend and measured sleep
									// otherwise. Outside sleep records it stays NotSpecificTime.
									if(isSleepTime(startcal.getTime(), endcal.getTime(), records.getSleep())) {
										if (trend != null && StringUtils.isEmpty(trend) == false && trend.equals(ActivityTrend.DEEP_SLEEP.getValue())) {
											sleeppulse.setTimetableType(TimetableType.DeepSleepTime.name());
										} else {
											sleeppulse.setTimetableType(TimetableType.MeasuredSleepTime.name());
										}
									}
									// The change is made in the local list, which is then set back
									// into dailySleepEntity after the loop.
									newPlotPulseEntities.set(index, sleeppulse);
								}
							}
						}
						// counter and both calendar ends advance for every slot, inside the plot
						// or not, so they stay in step.
						counter++;
						startcal.addMinute(10);
						endcal.addMinute(10);
					}
				}
			}

			dailySleepEntity.setPlotPulses(newPlotPulseEntities);

		}

	}

    /**
     * 各項目を日ごとに、詳細データがあれば詳細データでセットし、
     * サマリがあればサマリで補完する（日付で紐つけ）。
     * @param response 取得期間を含むレスポンス。
     * @param src 検索したデータ。
     * @param simpleSummaryMap 日付ごとの簡易サマリ。
     */
    private void buildDays(MeterGraphServiceResponseEntity response, SrcRecords src, SimpleSummaryMap simpleSummaryMap) {
        // Builds the per-day lists in three passes. The first uses server daily summaries, the
        // second uses simple summaries and locally stored sleep records, and the third merges them
        // by index. Every list holds exactly one entry per day, in day order, with null where a
        // day has no data.
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "buildDays start");
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CALC_2DAY, LogUtils.m() + ":start");
        MeterGraphServiceRequestEntity request = response.getRequestEntity();
        // head is the UTC midnight of the requested start day; currentDate walks forward from it
        // one day per iteration.
        Date head = UTCCalendarUtils.setMidnight(DateTimeConvertHelper.local2UTC(new Date(request.getStartDate())));
        Long days = request.getNumberOfDays();
        List<StressDurationEntity> stressEntityList = new ArrayList<>();
        List<StepEntity> stepEntityList = new ArrayList<>();
        List<ExerciseDurationEntity> exerciseEntityList = new ArrayList<>();
        List<CalorieEntity> calorieEntityList = new ArrayList<>();
        List<SleepDurationEntity> sleepEntityList = new ArrayList<>();
        List<WorkPulsesSummaryRecordEntity> srcPulsesSumList = src.getPulsesSummary();
        List<WorkPhysicalFitnessRecordEntity> srcPFList = src.getPhysicalFitness();
        List<WorkGoalRecordEntity> srcGoalList = src.getGoal();
        // testcommonTime and the per-kind counters only accumulate timing laps for logging.
        int testcommonTime = TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CALC_2DAY, LogUtils.m() + ":new list");

        // 時間ごとの脈拍データを正規化
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "pulses normalize start");
        final List<WorkPulsesRecordEntity> srcNormalizePulsesList = normalizeHourPulsesRecord(src.getPulses());
        // Normalized, hour-split pulses are then divided by start date so each day's calorie
        // estimate gets its own records.
        src.setPulses(srcNormalizePulsesList);
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "pulses normalize");

        // 正規化した脈拍データを時間バケットに区切る
        src.setPulses(splitHourPulsesRecord(src.getPulses()));
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "pulses division");

        // 脈拍データを日ごとのバケットに区切る（テーブル）
        final DayByDayPulsesRecords srcNormalizeDividePulses = divideDayByDayPulsesRecord(src.getPulses());
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "pulses normalize end");
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CALC_2DAY, LogUtils.m() + ":normalize");

        Date currentDate = UTCCalendarUtils.setMidnight(new Date(head.getTime()));

        testcommonTime += TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CALC_2DAY, LogUtils.m() + ":new countDate");

        int stressTimeNum = 0;
        int stepTimeNum = 0;
        int exerciseTimeNum = 0;
        int calorieTimeNum = 0;
        int sleepTimeNum = 0;

        // それぞれのサーバー側日毎レコードから取得した日データを各変数に格納
        for (long inDay = 0; inDay < days; ++inDay) {

            // Every day gets a calorie entity, even without any summary.
            CalorieEntity calorie = new CalorieEntity();

            testcommonTime += TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CALC_2DAY, LogUtils.m() + ":init");

            StressDurationEntity stresssummary = null;
            StepEntity stepsummary = null;
            ExerciseDurationEntity exercisesummary = null;
            // The first summary whose date is currentDate supplies stress, steps, zones and
            // calories. A day without one keeps null entries, except for calories.
            for (WorkPulsesSummaryRecordEntity pulse : srcPulsesSumList) {
                if (UTCCalendarUtils.equalDays(currentDate, toDate(pulse.getDate()))) {
                    stresssummary = new StressDurationEntity();
                    stresssummary.setDailyElevatedDuration(pulse.getMentalHighStressDuration());
                    stresssummary.setDailyRelaxedDuration(pulse.getMentalLowStressDuration());
                    stressTimeNum += TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CALC_2DAY, LogUtils.m() + ":stress");
                    stepsummary = new StepEntity();
                    stepsummary.setStep(pulse.getStep());
                    stepsummary.setDistance(pulse.getDistance());
                    stepTimeNum += TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CALC_2DAY, LogUtils.m() + ":step");
                    exercisesummary = new ExerciseDurationEntity();
                    exercisesummary.setDailyMaximumDuration(pulse.getMaximumZoneDuration());
                    exercisesummary.setDailyAnaerobicDuration(pulse.getAnaerobicZoneDuration());
                    exercisesummary.setDailyAerobicDuration(pulse.getAerobicZoneDuration());
                    exercisesummary.setDailyZoneDuration(pulse.getFatBurnZoneDuration());
                    exercisesummary.setDailyBelowDuration(pulse.getBelowZoneDuration());
                    exerciseTimeNum += TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CALC_2DAY, LogUtils.m() + ":exercise");
                    // Active calories are set only when both the total and the exercise value
                    // exist.
                    if (pulse.getTotalCalorieOut() != null && pulse.getExerciseCalorieOut() != null) {
                        calorie.setActiveCalorie(pulse.getExerciseCalorieOut());
                    }
                    // Resting calories come from getDailyCalories without the per-hour cap: the
                    // summary's total minus exercise, plus the basal share for unmeasured time.
                    calorie.setRestingCalorie(getDailyCalories(src, currentDate, pulse, srcNormalizeDividePulses.get(pulse.getDate()), false));
                    calorieTimeNum += TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CALC_2DAY, LogUtils.m() + ":calorie");
                    break;
                }
            }
            TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CALC_2DAY, LogUtils.m() + ":WorkPulsesSummaryRecordEntity loop end");

            SleepDurationEntity sleepdur = null;
            for (WorkSleepsSummaryRecordEntity sleep : src.getSleepSummary()) {
                // Sleep summaries are matched by the day they end. Restless time is L1 plus awake
                // time.
                if (UTCCalendarUtils.equalDays(currentDate, toDate(sleep.getEndDate()))) {
                    sleepdur = new SleepDurationEntity();
                    sleepdur.setStillDuration(sleep.getDurationL4());
                    sleepdur.setRestlessDuration(sleep.getDurationL1() + sleep.getAwakeDuration());
                    break;
                }
            }
            sleepTimeNum += TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CALC_2DAY, LogUtils.m() + ":sleepsummary");

            for (WorkMealsSummaryRecordEntity meal : src.getMealSummary()) {
                // Meals match by exact millis: head plus inDay whole days. For example, inDay 2
                // adds 172,800,000 ms.
                if ((head.getTime() + (inDay * ONE_DAY_L * 60L * 60L * 1000L)) == toDate(meal.getDate()).getTime()) {
                    calorie.setTakenCalorie(meal.getCalorieIn());
                    break;
                }
            }
            calorieTimeNum += TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CALC_2DAY, LogUtils.m() + ":mealsummary");
            // When resting calories are still 0, they are estimated from the day's pulses alone.
            if (calorie.getRestingCalorie() == 0L) {
                // The lookup is keyed by the date string, so a day with no records gets an empty
                // list.
                calorie.setRestingCalorie(getDailyCalories(src, currentDate, null, srcNormalizeDividePulses.get(toDateString(currentDate)), false));
            }
            calorieTimeNum += TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CALC_2DAY, LogUtils.m() + ":calcmealsummary");
            // Exactly one add per list per iteration keeps every list aligned with the day index.
            stressEntityList.add(stresssummary);
            stepEntityList.add(stepsummary);
            exerciseEntityList.add(exercisesummary);
            calorieEntityList.add(calorie);
            sleepEntityList.add(sleepdur);
            currentDate = UTCCalendarUtils.addDate(currentDate, 1);
        }
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CALC_2DAY, LogUtils.m() + ":setentity stress = " + stressTimeNum + " step = " + stepTimeNum + " exercise = " + exerciseTimeNum + " carorie = " + calorieTimeNum + " sleep = " + sleepTimeNum);

        // Start dates are the local-time millis of head.
        stressEntity.setDurations(stressEntityList);
        stressEntity.setStartDate(DateTimeConvertHelper.UTC2Local(head).getTime());
        stressEntity.setNumberOfDays(days);
        stressTimeNum += TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CALC_2DAY, LogUtils.m() + ":stresssummary");

        stepEntity.setStartDate(DateTimeConvertHelper.UTC2Local(head).getTime());
        stepEntity.setNumberOfDays(days);
        stepEntity.setDailySteps(stepEntityList);

        // Targets come from the first goal row whenever the field is set.
        if (!srcGoalList.isEmpty() && srcGoalList.get(0).getStep() != null) {
            stepEntity.setTargetStep(srcGoalList.get(0).getStep());
        }
        stepTimeNum += TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CALC_2DAY, LogUtils.m() + ":stepsummary");
        exerciseEntity.setStartDate(DateTimeConvertHelper.UTC2Local(head).getTime());
        exerciseEntity.setNumberOfDays(days);
        exerciseEntity.setDailyDurations(exerciseEntityList);

        if (!srcGoalList.isEmpty() && srcGoalList.get(0).getZoneDuration() != null) {
            exerciseEntity.setTargetZoneDuration(srcGoalList.get(0).getZoneDuration());
        }
        exerciseTimeNum += TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CALC_2DAY, LogUtils.m() + ":exercisesummary");

        calorieEntity.setStartDate(DateTimeConvertHelper.UTC2Local(head).getTime());
        calorieEntity.setNumberOfDays(days);
        calorieEntity.setDailyCalories(calorieEntityList);

        if (!srcGoalList.isEmpty() && srcGoalList.get(0).getCalorieOut() != null) {
            calorieEntity.setTargetBurnCalorie(srcGoalList.get(0).getCalorieOut());
        }
        if (!src.getGoal().isEmpty() && src.getGoal().get(0).getCalorieIn() != null) {
            calorieEntity.setTargetTakenCalorie(src.getGoal().get(0).getCalorieIn());
        }
        calorieTimeNum += TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CALC_2DAY, LogUtils.m() + ":caroriesummary");

        sleepEntity.setStartDate(DateTimeConvertHelper.UTC2Local(head).getTime());
        sleepEntity.setNumberOfDays(days);
        sleepEntity.setDurations(sleepEntityList);
        sleepTimeNum += TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CALC_2DAY, LogUtils.m() + ":sleepsummary");

        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CALC_2DAY, LogUtils.m() + ":end stress = " + stressTimeNum + " step = " + stepTimeNum + " exercise = " + exerciseTimeNum + " carorie = " + calorieTimeNum + " sleep = " + sleepTimeNum);

        // The resting heart rate from the first fitness row goes to stress, exercise and sleep.
        if (!srcPFList.isEmpty() && srcPFList.get(0).getHrRest() != null) {
            stressEntity.setHrRest(srcPFList.get(0).getHrRest());
            exerciseEntity.setHrRest(srcPFList.get(0).getHrRest());
            sleepEntity.setHrRest(srcPFList.get(0).getHrRest());
        }
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "buildDays end");
        testcommonTime += TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CALC_2DAY, LogUtils.m() + ":end");

        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_LOAD_CALC_2DAY, LogUtils.m() + ":end stress = " + stressTimeNum + " step = " + stepTimeNum + " exercise = " + exerciseTimeNum + " carorie = " + calorieTimeNum + " sleep = " + sleepTimeNum + " common = " + testcommonTime);
        //サマリ格納
        Date summaryCurrenttime = UTCCalendarUtils.setMidnight(new Date(head.getTime()));
        // Second pass over the same days, keyed by date string into the simple-summary map.
        List<StressDurationEntity> simplestressEntityList = new ArrayList<>();
        List<StepEntity> simplestepEntityList = new ArrayList<>();
        List<ExerciseDurationEntity> simpleexerciseEntityList = new ArrayList<>();
        List<CalorieEntity> simplecalorieEntityList = new ArrayList<>();
        List<SleepDurationEntity> simplesleepEntityList = new ArrayList<>();
        // Locally stored sleep records for the range; selectLocal supplies the sleep part of the
        // simple values.
        List<WorkSleepRecordEntity> cacheSleepList = CacheSleepRecordsModel.selectLocal(cacheDatabase, from, to);
        for (long inDay = 0; inDay < days; ++inDay) {
            SimpleSummaryParseRecordEntity summary = simpleSummaryMap.get(toDateString(summaryCurrenttime));
            StressDurationEntity simplestresssummary = null;
            StepEntity simplestepsummary = null;
            ExerciseDurationEntity simpleexercisesummary = null;
            CalorieEntity simplecalorie = null;


            // A day without a simple summary keeps null stress, step, exercise and calorie
            // entries.
            if (summary != null) {
                simplestresssummary = new StressDurationEntity();
                Long stresselevated = summary.getMentalHighStressDuration();
                Long stressrelaxed = summary.getMentalLowStressDuration();

                simplestresssummary.setDailyElevatedDuration(stresselevated);
                simplestresssummary.setDailyRelaxedDuration(stressrelaxed);
                simplestepsummary = new StepEntity();
                simplestepsummary.setStep(summary.getTotalStep());
                simplestepsummary.setDistance(summary.getDistance());

                simpleexercisesummary = new ExerciseDurationEntity();
                simpleexercisesummary.setDailyMaximumDuration(summary.getMaximumZoneDuration());
                simpleexercisesummary.setDailyAnaerobicDuration(summary.getAnaaerobicZoneDuration());
                simpleexercisesummary.setDailyAerobicDuration(summary.getAerobicZoneDuration());
                simpleexercisesummary.setDailyZoneDuration(summary.getFatBurnZoneDuration());
                simpleexercisesummary.setDailyBelowDuration(summary.getBelowZoneDuration());

                simplecalorie = new CalorieEntity();
                simplecalorie.setActiveCalorie(summary.getTotalExerciseCalorieOut());
                // Resting calories from getSimpleDailyCalories with toMinutes false.
                simplecalorie.setRestingCalorie(getSimpleDailyCalories(src, summaryCurrenttime, simpleSummaryMap, false));
            }

            SleepDurationEntity simplesleepdur = new SleepDurationEntity();
            boolean hit = false;
            // Sums the still and restless time of every local sleep record that ends on this day.
            // hit separates a day with records from one without, and a day without gets null.
            for (WorkSleepRecordEntity sleepRecord : cacheSleepList) {
                if (UTCCalendarUtils.equalDays(summaryCurrenttime, toDate(sleepRecord.getEndDate()))) {
                    simplesleepdur.setStillDuration(simplesleepdur.getStillDuration() + sleepRecord.getDurationL4());
                    simplesleepdur.setRestlessDuration(simplesleepdur.getRestlessDuration() + sleepRecord.getDurationL1() + sleepRecord.getAwakeDuration());
                    hit = true;
                }
            }
            if (!hit) {
                simplesleepdur = null;
            }
            simplestressEntityList.add(simplestresssummary);
            simplestepEntityList.add(simplestepsummary);
            simpleexerciseEntityList.add(simpleexercisesummary);
            simplecalorieEntityList.add(simplecalorie);
            simplesleepEntityList.add(simplesleepdur);
            summaryCurrenttime = UTCCalendarUtils.addDate(summaryCurrenttime, 1);
        }

        //詳細データ、サマリ合わせ
        List<StressDurationEntity> processedStressEntityList = new ArrayList<>();
        List<StepEntity> processedStepEntityList = new ArrayList<>();
        List<ExerciseDurationEntity> processedExerciseEntityList = new ArrayList<>();
        List<CalorieEntity> processedCalorieEntityList = new ArrayList<>();
        List<SleepDurationEntity> processedSleepEntityList = new ArrayList<>();
        // Merge step. Where the detailed entry is null, the simple one is used, possibly null;
        // otherwise each field is raised to the simple value when larger. For example, detailed
        // 4,000 steps and simple 4,500 give 4,500.
        for (int index = 0; index < stressEntityList.size(); index++) {
            StressDurationEntity processedDuration = new StressDurationEntity();
            processedDuration = stressEntityList.get(index);
            if (processedDuration == null) {
                processedDuration = simplestressEntityList.get(index);
            } else if (stressEntityList.get(index) != null && simplestressEntityList.get(index) != null) {
                if (simplestressEntityList.get(index).getDailyElevatedDuration() > stressEntityList.get(index).getDailyElevatedDuration()) {
                    processedDuration.setDailyElevatedDuration(simplestressEntityList.get(index).getDailyElevatedDuration());
                }
                if (simplestressEntityList.get(index).getDailyRelaxedDuration() > stressEntityList.get(index).getDailyRelaxedDuration()) {
                    processedDuration.setDailyRelaxedDuration(simplestressEntityList.get(index).getDailyRelaxedDuration());
                }
            }
            processedStressEntityList.add(processedDuration);
        }
        // Steps and distance are raised independently.
        for (int index = 0; index < stepEntityList.size(); index++) {
            StepEntity processedDuration = new StepEntity();
            processedDuration = stepEntityList.get(index);
            if (processedDuration == null) {
                processedDuration = simplestepEntityList.get(index);
            } else if (stepEntityList.get(index) != null && simplestepEntityList.get(index) != null) {
                if (simplestepEntityList.get(index).getStep() > stepEntityList.get(index).getStep()) {
                    processedDuration.setStep(simplestepEntityList.get(index).getStep());
                }
                if (simplestepEntityList.get(index).getDistance() > stepEntityList.get(index).getDistance()) {
                    processedDuration.setDistance(simplestepEntityList.get(index).getDistance());
                }
            }
            processedStepEntityList.add(processedDuration);
        }
        for (int index = 0; index < exerciseEntityList.size(); index++) {
            ExerciseDurationEntity processedDuration = new ExerciseDurationEntity();
            processedDuration = exerciseEntityList.get(index);
            if (processedDuration == null) {
                processedDuration = simpleexerciseEntityList.get(index);
            } else if (exerciseEntityList.get(index) != null && simpleexerciseEntityList.get(index) != null) {
                // Exercise compares the above totals, then copies maximum, aerobic and anaerobic
                // together so they stay consistent.
                if (simpleexerciseEntityList.get(index).getDailyAboveDuration() > exerciseEntityList.get(index).getDailyAboveDuration()) {
                    processedDuration.setDailyMaximumDuration(simpleexerciseEntityList.get(index).getDailyMaximumDuration());
                    processedDuration.setDailyAerobicDuration(simpleexerciseEntityList.get(index).getDailyAerobicDuration());
                    processedDuration.setDailyAnaerobicDuration(simpleexerciseEntityList.get(index).getDailyAnaerobicDuration());
                }
                if (simpleexerciseEntityList.get(index).getDailyZoneDuration() > exerciseEntityList.get(index).getDailyZoneDuration()) {
                    processedDuration.setDailyZoneDuration(simpleexerciseEntityList.get(index).getDailyZoneDuration());
                }
                if (simpleexerciseEntityList.get(index).getDailyBelowDuration() > exerciseEntityList.get(index).getDailyBelowDuration()) {
                    processedDuration.setDailyBelowDuration(simpleexerciseEntityList.get(index).getDailyBelowDuration());
                }
            }
            processedExerciseEntityList.add(processedDuration);
        }
        // Active and resting calories are raised independently; taken calories stay as the
        // detailed value.
        for (int index = 0; index < calorieEntityList.size(); index++) {
            CalorieEntity processedDuration = new CalorieEntity();
            processedDuration = calorieEntityList.get(index);
            if (processedDuration == null) {
                processedDuration = simplecalorieEntityList.get(index);
            } else if (calorieEntityList.get(index) != null && simplecalorieEntityList.get(index) != null) {
                if (simplecalorieEntityList.get(index).getActiveCalorie() > calorieEntityList.get(index).getActiveCalorie()) {
                    processedDuration.setActiveCalorie(simplecalorieEntityList.get(index).getActiveCalorie());
                }
                if (simplecalorieEntityList.get(index).getRestingCalorie() > calorieEntityList.get(index).getRestingCalorie()) {
                    processedDuration.setRestingCalorie(simplecalorieEntityList.get(index).getRestingCalorie());
                }
            }
            processedCalorieEntityList.add(processedDuration);
        }
        // Sleep adds rather than compares: a server summary of 300 s still time plus 120 s from
        // local records gives 420 s. When only one side exists it is used as is.
        for (int index = 0; index < days; index++) {
            SleepDurationEntity processedDuration = new SleepDurationEntity();
            processedDuration = sleepEntityList.get(index);
            if (processedDuration == null) {
                if (simplesleepEntityList.get(index) != null) {
                    processedDuration = simplesleepEntityList.get(index);
                } else {
                    processedDuration = null;
                }
            } else if (simplesleepEntityList.get(index) != null) {
                processedDuration.setRestlessDuration(processedDuration.getRestlessDuration() +
                        simplesleepEntityList.get(index).getRestlessDuration());
                processedDuration.setStillDuration(processedDuration.getStillDuration() +
                        simplesleepEntityList.get(index).getStillDuration());
            }
            processedSleepEntityList.add(processedDuration);
        }
        // The simple-only branch leaves sleep as the server summary values set earlier.
        if (isShowSimpleOnly) {
            stressEntity.setDurations(simplestressEntityList);
            stepEntity.setDailySteps(simplestepEntityList);
            exerciseEntity.setDailyDurations(simpleexerciseEntityList);
            calorieEntity.setDailyCalories(simplecalorieEntityList);
        } else {
            stressEntity.setDurations(processedStressEntityList);
            stepEntity.setDailySteps(processedStepEntityList);
            exerciseEntity.setDailyDurations(processedExerciseEntityList);
            calorieEntity.setDailyCalories(processedCalorieEntityList);
            sleepEntity.setDurations(processedSleepEntityList);
        }
    }

    /**
     * Accepts years 2000..2099, months 1..12 and days 1..31. Days are not checked against the
     * month.
     */
    private boolean validateDate(SimpleDate date) {
        int year = date.getYear() - 2000;
        int month = date.getMonth();
        int day = date.getDay();

        if (year < 0 || year > 99) {
            return false;
        }
        if (month < 1 || month > 12) {
            return false;
        }
        if (day < 1 || day > 31) {
            return false;
        }

        return true;
    }

    /**
     * BLE로부터 SimpleSummary, SleepSummary, EventMarker를 가져와 전처리 한뒤
     * 캐시 DB에 넣는다.
     *
     * @param responseEntity responseEntity
     */
    private MeterGraphServiceResponseEntity processSimpleSummary(MeterGraphServiceResponseEntity responseEntity) {
        // The phases run strictly in order: data size, sleep index table, event-marker index
        // table, simple summary read, one read per sleep index, then one read per event-marker
        // index. Each phase sends one BLE request and spins on its flag. Any error returns the
        // response at once; after all reads, the graph is built from the cache.
        TimeMeasurementHelper.start(TimeMeasurementHelper.TAG_METER_SYNC_GET_SIMPLE_SUMMARY," : processSimpleSummary start");

        // SimpleSummary용 버퍼 생성
        List<SimpleSummaryRecordEntity> simpleSummaryRecordList = new ArrayList<>();

        BleBinder ble = Global.getBle();
        // simpleSummaryRecordList로 들어갈 요일 인덱스를 생성한다.
        int dayCount = 3;
        // Three slots, filled from model days 0, 1 and 2. A slot whose day fails validation stays
        // an empty entity and is still handed to replaceAll.
        for (int i = 0; i < dayCount; i++) {
            simpleSummaryRecordList.add(new SimpleSummaryRecordEntity());
        }

        {
            // Availability gate used by every phase. With no service, BLE off or no pairing, the
            // flag is set at once so the wait ends. BLE off reports BLE_UNAVAILALE; every other
            // case here reports BLE_NOT_PAIRED.
            if (ble.getBleService() == null || ble.isBleEnabled() == false || ble.isPairing() == false) {
                isSimpleSummarySizeCallback = true;
                if (ble.isBleEnabled() == false) {
                    responseEntity.setLocalError(LocalError.BLE_UNAVAILALE);
                    responseEntity.setMeterStatus(MeterStatus.FAILED);
                } else {
                    responseEntity.setLocalError(LocalError.BLE_NOT_PAIRED);
                    responseEntity.setMeterStatus(MeterStatus.FAILED);
                }
            } else {
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_GET_SIMPLE_SUMMARY," : get simpleSummary size start");
                // Only the outcome of this request is used; the size value itself is ignored.
                ble.requestGetDataSize(
                        DataClassId.SimpleSummary,
                        0,
                        callbackForwarder.create( new BleGetSizeCallback() {

                            @Override
                            public void onComplete(LocalError error, DataClassId id, int size) {
                                if (error == LocalError.ERROR_NONE) {
                                    // The simple summary read is weighted as 30 units. This must
                                    // match the nowCount = PROGRESS_SIMPLE_SUMMARY set after that read.
                                    totalCount += PROGRESS_SIMPLE_SUMMARY;
                                } else {
                                    responseEntity.setMeterStatus(MeterStatus.FAILED);
                                }
                                // The callback's error becomes the response's error, including
                                // ERROR_NONE on success.
                                responseEntity.setLocalError(error);
                                isSimpleSummarySizeCallback = true;
                            }
                        }));
            }

            // Blocks this worker thread until the callback sets the volatile flag.
            while (isSimpleSummarySizeCallback == false) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // On error the method returns early; onHandleIntent sends the final broadcast.
            if (responseEntity.getLocalError() != LocalError.ERROR_NONE) {
                return responseEntity;
            }

            // percent = 20f/100f*0.2
            responseEntity.setPercent(4);
            // Progress broadcast with MeterData overridden to UPLOADING; the request keeps
            // running.
            sendBroadcast(responseEntity, MeterData.UPLOADING);

            TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_GET_SIMPLE_SUMMARY," : get simpleSummary size end");
        }

        {
            // indexTable 수신
            if (ble.getBleService() == null || ble.isBleEnabled() == false || ble.isPairing() == false) {
                isSleepSummaryIndexCallback= true;
                if (ble.isBleEnabled() == false) {
                    responseEntity.setLocalError(LocalError.BLE_UNAVAILALE);
                    responseEntity.setMeterStatus(MeterStatus.FAILED);
                } else {
                    responseEntity.setLocalError(LocalError.BLE_NOT_PAIRED);
                    responseEntity.setMeterStatus(MeterStatus.FAILED);
                }
            } else {
                    TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_GET_SIMPLE_SUMMARY," : get sleepsummary index start");
                    ble.requestGetIndexTable(
                            DataClassId.SleepSummary,
                            callbackForwarder.create(new BleGetIndexTableCallback() {

                        @Override
                        public void onComplete(LocalError error, DataClassId id, List<Integer> indexes) {
                            // Any error marks the response failed, and the error is stored for the
                            // check after the wait.
                            if (error != LocalError.ERROR_NONE) {
                                responseEntity.setMeterStatus(MeterStatus.FAILED);
                            } else {
                                // The indexes are reset first, so a run with an empty table reads
                                // no sleep records. Each index adds 1 to totalCount.
                                sleepSummaryIndexes = null;

                                if (indexes != null && indexes.size() > 0) {
                                    sleepSummaryIndexes = indexes;
                                    totalCount += (float) indexes.size();
                                }
                            }
                            responseEntity.setLocalError(error);
                            isSleepSummaryIndexCallback = true;
                        }
                    }));
            }
            while (isSleepSummaryIndexCallback == false) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_GET_SIMPLE_SUMMARY," : get sleepsummary index end");

            if (responseEntity.getLocalError() != LocalError.ERROR_NONE) {
                return responseEntity;
            }

            // percent = 60f/100f * 0.2
            responseEntity.setPercent(12);
            // Same progress broadcast after the sleep index phase.
            sendBroadcast(responseEntity, MeterData.UPLOADING);
        }
        // EventMarker는 무조건 불러온다.
        {
            if (ble.getBleService() == null || ble.isBleEnabled() == false || ble.isPairing() == false) {
                isEventMarkerIndexCallback = true;
                if (ble.isBleEnabled() == false) {
                    responseEntity.setLocalError(LocalError.BLE_UNAVAILALE);
                    responseEntity.setMeterStatus(MeterStatus.FAILED);
                } else {
                    responseEntity.setLocalError(LocalError.BLE_NOT_PAIRED);
                    responseEntity.setMeterStatus(MeterStatus.FAILED);
                }
            } else {
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_GET_SIMPLE_SUMMARY," : get eventMarker index start");
                // The event-marker index table is requested whether or not any sleep indexes
                // exist.
                ble.requestGetIndexTable(
                        DataClassId.EventMarker,
                        callbackForwarder.create( new BleGetIndexTableCallback() {

                            @Override
                            public void onComplete(LocalError error, DataClassId id, List<Integer> indexes) {
                                if (error != LocalError.ERROR_NONE) {
                                    responseEntity.setMeterStatus(MeterStatus.FAILED);
                                } else {
                                    eventMarkerIndexes = null;

                                    if (indexes != null && indexes.size() > 0) {
                                        eventMarkerIndexes = indexes;
                                        totalCount += (float) indexes.size();
                                    }
                                }
                                responseEntity.setLocalError(error);
                                isEventMarkerIndexCallback = true;
                            }
                        }));
            }

            while (isEventMarkerIndexCallback == false) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_GET_SIMPLE_SUMMARY," : get eventMarker index end");

            if (responseEntity.getLocalError() != LocalError.ERROR_NONE) {
                return responseEntity;
            }

            // percent = 100f/100f * 0.2f
            responseEntity.setPercent(20);
            sendBroadcast(responseEntity, MeterData.UPLOADING);
        }

        // SimpleSummary Read
        {
            if (ble.getBleService() == null || ble.isBleEnabled() == false || ble.isPairing() == false) {
                isSimpleSummaryCallback = true;
                if (ble.isBleEnabled() == false) {
                    responseEntity.setLocalError(LocalError.BLE_UNAVAILALE);
                    responseEntity.setMeterStatus(MeterStatus.FAILED);
                } else {
                    responseEntity.setLocalError(LocalError.BLE_NOT_PAIRED);
                    responseEntity.setMeterStatus(MeterStatus.FAILED);
                }
            } else {
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_GET_SIMPLE_SUMMARY," : get simpleSummary start");
                (new BleReader()).read(new BleReader.SimpleSummaryCallback() {

                    @Override
                    public void onReadComplete(LocalError error, DataClassId id, SimpleSummaryModel model) {
                        // On success, each of the three slots is checked and filled. On failure
                        // the slots stay empty and the response is marked failed.
                        if (error == LocalError.ERROR_NONE) {
                            int dayCount = 0;
                            for (SimpleSummaryRecordEntity simpleSummaryRecord : simpleSummaryRecordList) {
                                // The model supplies one summary per day index.
                                SimpleSummary simpleSummary = model.getSimpleSummary(dayCount);
                                // simpleSummary validation (날짜는 버전이 유효할 때만 검사)
                                if (validateVersion(simpleSummary.getVersion())
                                        && validateDate(simpleSummary.getDate())) {
                                    SimpleDate time = simpleSummary.getDate();
                                    long version = simpleSummary.getVersion();
                                    long distance = simpleSummary.getDistance();
                                    long upperZoneLimit = simpleSummary.getFatBurningZoneUpperLimit();
                                    long lowerZoneLimit = simpleSummary.getFatBurningZoneLowerLimit();
                                    // Zone and stress durations are converted to seconds.
                                    long belowZoneDuration = simpleSummary.getEasyZoneDuration().getSecondTime();
                                    long fatBurnZoneDuration = simpleSummary.getFatBurningZoneDuration().getSecondTime();
                                    long aerobicZoneDuration = simpleSummary.getAerobicZoneDuration().getSecondTime();
                                    long anaaerobicZoneDuration = simpleSummary.getNonAerobicZoneDuration().getSecondTime();
                                    long maximumZoneDuration = simpleSummary.getMaximumZoneDuration().getSecondTime();
                                    long mentalHighStressDuration = simpleSummary.getMentalStressDuration().getSecondTime();
                                    long mentalLowStressDuration = simpleSummary.getRelaxDuration().getSecondTime();
                                    byte[] pulse = simpleSummary.getPulses();
                                    byte[] activity = simpleSummary.getTrends();
                                    byte[] exercise = simpleSummary.getExerciseCalories();
                                    byte[] fatburnning = simpleSummary.getRelaxCalories();
                                    byte[] step = simpleSummary.getSteps();
                                    byte[] measureDuration = simpleSummary.getMeasurementDurations();

                                    // basic calory validation 비교 후 0으로 치환한다.
                                    // 총 24시간 데이터
                                    for (int idx = 0; idx < ONE_DAY_I; idx++) {
                                        // calory해당번지수, 측정시간 해당번지수
                                        int calory = BinUtils.getUnsignedShort(fatburnning, idx*2);
                                        // Each of the 24 hours holds a 2-byte unsigned resting
                                        // calorie and a measure duration at offset idx * 2. When
                                        // either value falls outside the bounds tested here, both
                                        // are zeroed in place in the arrays about to be stored.
                                        int duration = BinUtils.getUnsignedShort(measureDuration, idx*2);

                                        // 범위를 벗어난 값은 0처리한다.
                                        if (calory < 0 || calory > 41666
                                                || duration < 0 || duration > 3600) {
                                            BinUtils.setShort(fatburnning, idx*2, 0);
                                            BinUtils.setShort(measureDuration, idx*2, 0);
                                        }
                                    }

                                    // Entity에 채운다. 나중에 마지막 단계에서 DB에 넣는다.
                                    simpleSummaryRecord.setDate(time.toString());
                                    // All fields go into the slot entity. The cache write happens
                                    // after the callback, on the waiting thread.
                                    simpleSummaryRecord.setFormatVersion(version);
                                    simpleSummaryRecord.setDistance(distance);
                                    simpleSummaryRecord.setUpperZoneLimit(upperZoneLimit);
                                    simpleSummaryRecord.setLowerZoneLimit(lowerZoneLimit);
                                    simpleSummaryRecord.setBelowZoneDuration(belowZoneDuration);
                                    simpleSummaryRecord.setFatBurnZoneDuration(fatBurnZoneDuration);
                                    simpleSummaryRecord.setAerobicZoneDuration(aerobicZoneDuration);
                                    simpleSummaryRecord.setAnaaerobicZoneDuration(anaaerobicZoneDuration);
                                    simpleSummaryRecord.setMaximumZoneDuration(maximumZoneDuration);
                                    simpleSummaryRecord.setMentalHighStressDuration(mentalHighStressDuration);
                                    simpleSummaryRecord.setMentalLowStressDuration(mentalLowStressDuration);
                                    simpleSummaryRecord.setPulse(pulse);
                                    simpleSummaryRecord.setActivityTrend(activity);
                                    simpleSummaryRecord.setExerciseCalorieOut(exercise);
                                    simpleSummaryRecord.setStaticCalorieOut(fatburnning);
                                    simpleSummaryRecord.setStep(step);
                                    simpleSummaryRecord.setMeasureDuration(measureDuration);

                                    LogUtils.d("MeterGraphWebService#processSimpleSummary find SimpleSummary " + time.toString());
                                }
                                // dayCount advances for every slot, valid or not, so slot i always
                                // matches model day i.
                                ++dayCount;
                            }

                            // Marks the simple summary's share of the progress as done.
                            nowCount = PROGRESS_SIMPLE_SUMMARY;
                        } else {
                            responseEntity.setMeterStatus(MeterStatus.FAILED);
                        }
                        responseEntity.setLocalError(error);
                        isSimpleSummaryCallback = true;
                    }

                    // Buffer sized to the simple-summary data class, handed to the reader through
                    // getBuffer.
                    private ByteBuffer buffer = ByteBuffer.allocate(BleReader.SimpleSummaryCallback.ID.getDataClassSize());

                    @Override
                    public ByteBuffer getBuffer() {
                        return buffer;
                    }
                });
            }

            // 콜백 대기
            while (isSimpleSummaryCallback == false) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_GET_SIMPLE_SUMMARY," : get simpleSummary end");

            if (responseEntity.getLocalError() != LocalError.ERROR_NONE) {
                return responseEntity;
            }

            // simpleSummary가 끝난시점에서 넣는다.
            CacheSimpleSummaryRecordModel.replaceAll(cacheDatabase, simpleSummaryRecordList);

            // Example: totalCount 40 (30 + 5 + 5) and nowCount 30 give floor(60) + 20 = 80
            // percent.
            responseEntity.setPercent((int) Math.floor(nowCount/totalCount * 80f) + 20);
            sendBroadcast(responseEntity, MeterData.UPLOADING);
        }

        // SleepSummary Read
        {
            // 인덱스 리스트 갯수만큼 반복시킨다.
            if( sleepSummaryIndexes != null)
            {
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_GET_SIMPLE_SUMMARY," : get sleepsummary start");

                // Reads sleep records one index at a time. For each, the flag is cleared, a fresh
                // buffer allocated and the request sent, and the loop waits for the final chunk or
                // an error.
                for (Integer sleepSummaryIndex : sleepSummaryIndexes) {
                    // sleepdata 읽은 다음
                    isSleepSummaryCallback = false;

                    final ByteBuffer sleepSummary = ByteBuffer.allocate(
                            DataClassId.SleepSummary.getDataClassSize());

                    // The availability gate is checked again for every record, so a lost
                    // connection stops the loop at the next index.
                    if (ble.getBleService() == null || ble.isBleEnabled() == false || ble.isPairing() == false) {
                        isSleepSummaryCallback = true;
                        if (ble.isBleEnabled() == false) {
                            responseEntity.setLocalError(LocalError.BLE_UNAVAILALE);
                            responseEntity.setMeterStatus(MeterStatus.FAILED);
                        } else {
                            responseEntity.setLocalError(LocalError.BLE_NOT_PAIRED);
                            responseEntity.setMeterStatus(MeterStatus.FAILED);
                        }
                    } else {
                        ble.requestGetDataClass(
                                DataClassId.SleepSummary,
                                sleepSummaryIndex,
                                DataClassId.SleepSummary.getDataClassSize(),
                                callbackForwarder.create( new BleReadProgressCallback() {

                                    @Override
                                    public void onProgress(LocalError error, DataClassId id, byte[] data, boolean isCompleted) {
                                        if (error.isSuccess() == true) {
                                            // Chunks are appended in arrival order into a buffer
                                            // of the data class size.
                                            sleepSummary.put(data);
                                        } else {
                                            responseEntity.setLocalError(error);
                                            responseEntity.setMeterStatus(MeterStatus.FAILED);
                                            // On a failed chunk the flag is set at once so the
                                            // wait ends with the error.
                                            isSleepSummaryCallback = true;
                                        }

                                        if (error.isSuccess() == true && isCompleted == true) {
                                            // On the last chunk the whole buffer is parsed. The
                                            // etag generated from the record's start and end lets
                                            // insertOrIgnore skip a record already cached.
                                            WorkSleepRecordEntity workSleepRecordEntity =
                                                    SleepDateParseHelper.parseSleepData(sleepSummary.array());

                                            String etag =
                                                    SleepRecordsModel.generateDummyETag(
                                                            workSleepRecordEntity.getStartDate(),
                                                            workSleepRecordEntity.getStartTime(),
                                                            workSleepRecordEntity.getEndDate(),
                                                            workSleepRecordEntity.getEndTime()
                                                    );

                                            workSleepRecordEntity.setEtag(etag);
                                            CacheSleepRecordsModel.insertOrIgnore(cacheDatabase,workSleepRecordEntity);

                                            // Each stored record adds 1. With totalCount 40, the
                                            // first sleep record gives floor(31 / 40 * 80) + 20 =
                                            // 82 percent.
                                            nowCount += 1f;
                                            responseEntity.setPercent( (int) Math.floor(nowCount/totalCount * 80f) + 20 );
                                            sendBroadcast(responseEntity, MeterData.UPLOADING);

                                            isSleepSummaryCallback = true;
                                        }
                                    }
                                }));
                    }

                    // 콜백 대기
                    while (isSleepSummaryCallback == false) {
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (responseEntity.getLocalError() != LocalError.ERROR_NONE) {
                        return responseEntity;
                    }
                }
            }

            TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_GET_SIMPLE_SUMMARY," : get sleepsummary end");
        }

        // EventMarker Read
        {
            // The save-event table is emptied before reading, so it ends up holding exactly the
            // markers read in this run.
            SaveEventMarkerRecordsModel.deleteAll(this.cacheDatabase);

            if( eventMarkerIndexes != null)
            {
                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_GET_SIMPLE_SUMMARY," : get eventMarker start");

                // The index is final so the callback can store it with the marker.
                for (final Integer eventMarkerIndex : eventMarkerIndexes) {
                    // eventMarker 읽는다.
                    isEventMarkerCallback = false;

                    if (ble.getBleService() == null || ble.isBleEnabled() == false || ble.isPairing() == false) {
                        isEventMarkerCallback = true;
                        if (ble.isBleEnabled() == false) {
                            responseEntity.setLocalError(LocalError.BLE_UNAVAILALE);
                            responseEntity.setMeterStatus(MeterStatus.FAILED);
                        } else {
                            responseEntity.setLocalError(LocalError.BLE_NOT_PAIRED);
                            responseEntity.setMeterStatus(MeterStatus.FAILED);
                        }
                    } else {
                        (new BleReader()).readEventMarker(
                                eventMarkerIndex,
                                callbackForwarder.create( new BleReader.EventMarkerCallback() {

                                    @Override
                                    public void onReadComplete(LocalError error, DataClassId id, EventMarkerModel model) {
                                        if (error == LocalError.ERROR_NONE) {
                                            // Event 읽은다음
                                            String daytime = EventMarkerDateParseHelper.getDateString(model);

                                            // flow1. saveEventDB에 일단 넣는다.
                                            SaveEventMarkerRecordEntity saveEventMarkerRecordEntity = new SaveEventMarkerRecordEntity();
                                            // Status is "0" for a stress event and "1" for any
                                            // other event.
                                            String status = model.getEvent() == EventType.STRESS ? "0" : "1";
                                            saveEventMarkerRecordEntity.setDataIndex((long)eventMarkerIndex);
                                            saveEventMarkerRecordEntity.setDaytime(daytime);
                                            saveEventMarkerRecordEntity.setPulse((long)model.getPulse());
                                            saveEventMarkerRecordEntity.setStatus(status);
                                            // replaceOne stores every marker in the save table.
                                            // The cache copy below uses insertOrIgnore with an
                                            // etag built from the marker time, so a marker that is
                                            // already cached stays as it was.
                                            SaveEventMarkerRecordsModel.replaceOne(cacheDatabase, saveEventMarkerRecordEntity);

                                            // flow2. DB에 넣는다. eventmarker DB이다.
                                            WorkEventMarkerRecordEntity workEventMarkerRecordEntity = new WorkEventMarkerRecordEntity();
                                            workEventMarkerRecordEntity.setEtag(EventMarkerRecordsModel.generateDummyETag(daytime));
                                            workEventMarkerRecordEntity.setDaytime(daytime);
                                            workEventMarkerRecordEntity.setPulse((long)model.getPulse());
                                            workEventMarkerRecordEntity.setStatus(model.getEvent() == EventType.STRESS ? "0" : "1");
                                            CacheEventMarkerRecordsModel.insertOrIgnore(cacheDatabase, workEventMarkerRecordEntity);

                                            // Each marker advances progress by 1, using the same
                                            // formula as the sleep records.
                                            nowCount += 1f;
                                            responseEntity.setPercent( (int) Math.floor(nowCount/totalCount * 80f) + 20 );
                                            sendBroadcast(responseEntity, MeterData.UPLOADING);

                                            isEventMarkerCallback = true;
                                        } else {
                                            responseEntity.setLocalError(error);
                                            responseEntity.setMeterStatus(MeterStatus.FAILED);
                                            isEventMarkerCallback = true;
                                        }

                                    }
                                }));
                    }

                    // 콜백 대기
                    while (isEventMarkerCallback == false) {
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    if (responseEntity.getLocalError() != LocalError.ERROR_NONE) {
                        return responseEntity;
                    }
                }
            }

            TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_GET_SIMPLE_SUMMARY," : get eventMarker end");
        }

        MeterGraphServiceResponseEntity finalReturnResponseEntity;

        // 요청 Day가 1일 일때
        if (responseEntity.getRequestEntity().getNumberOfDays() == 1l) {
            // With all device data in the cache, the graph is built from the cache as for a CACHE
            // request.
            finalReturnResponseEntity = processCacheOneDay(responseEntity);
        }
        // 2일이상
        else {
            finalReturnResponseEntity = processCacheDays(responseEntity);
        }

        // Percent 100 marks the finished build.
        finalReturnResponseEntity.setPercent(100);

        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_GET_SIMPLE_SUMMARY," : processSimpleSummary end");

        return finalReturnResponseEntity;
    }

    /**
     * Copies device workouts into the cache, but only for a connected device whose name equals the
     * literal below; any other device gets 100 percent with nothing done. It reads the index
     * table, then each workout in turn. Finally it sets the device's upload flag for workouts the
     * cache already held.
     */
    private MeterGraphServiceResponseEntity processWorkout(final MeterGraphServiceResponseEntity fMeterGraphServiceResponseEntity) {
        final BleBinder ble = Global.getBle();
        if ("PS-600".equals(ble.getConnectingDeviceName())) {
            if (ble.getBleService() != null && ble.isBleEnabled() && ble.isPairing()) {
                // On success totalCount is assigned from the table size, not added to.
                ble.requestGetIndexTable(DataClassId.WorkoutPS600, callbackForwarder.create(new BleGetIndexTableCallback() {
                    @Override
                    public void onComplete(LocalError error, DataClassId dataClassId, List<Integer> tableData) {
                        if (error != LocalError.ERROR_NONE) {
                            fMeterGraphServiceResponseEntity.setMeterStatus(MeterStatus.FAILED);
                        } else {
                            // Reset before use, so an empty table leaves no workouts to read.
                            workoutIndexes = null;
                            if (tableData != null && tableData.size() > 0) {
                                workoutIndexes = tableData;
                                totalCount = tableData.size();
                            }
                            error = LocalError.ERROR_NONE;
                        }
                        fMeterGraphServiceResponseEntity.setLocalError(error);
                        isWorkoutIndexCallback = true;
                    }
                }));
            } else {
                if (!ble.isBleEnabled()) {
                    fMeterGraphServiceResponseEntity.setLocalError(LocalError.BLE_UNAVAILALE);
                    fMeterGraphServiceResponseEntity.setMeterStatus(MeterStatus.FAILED);
                } else {
                    fMeterGraphServiceResponseEntity.setLocalError(LocalError.BLE_NOT_PAIRED);
                    fMeterGraphServiceResponseEntity.setMeterStatus(MeterStatus.FAILED);
                }
                isWorkoutIndexCallback = true;
            }
            // The wait ends when the index callback runs, or at once when BLE is unusable.
            while (!isWorkoutIndexCallback) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (fMeterGraphServiceResponseEntity.getLocalError() != LocalError.ERROR_NONE) {
                return fMeterGraphServiceResponseEntity;
            }
            // Percent 6 marks the index table; the reads then take progress from 6 to 100.
            fMeterGraphServiceResponseEntity.setPercent(6);
            sendBroadcast(fMeterGraphServiceResponseEntity, MeterData.UPLOADING);


            if (workoutIndexes != null) {
                // nowCount restarts at 0 and the duplicate list is rebuilt for this run.
                nowCount = 0;
                mSameWorkoutIndexes = new ArrayList<Integer>();
                for (Integer index : workoutIndexes) {
                    isWorkoutCallback = false;
                    // The same availability gate is checked before every workout read.
                    if (ble.getBleService() != null && ble.isBleEnabled() && ble.isPairing()) {
                        new BleReader().readWorkout(index, callbackForwarder.create(new BleReader.WorkoutCallback() {
                            @Override
                            public void onReadComplete(LocalError error, DataClassId dataClassId, WorkoutModel model) {
                                if (error == LocalError.ERROR_NONE) {
                                    WorkWorkoutRecordEntity cacheEntity = new WorkWorkoutRecordEntity();
                                    // The etag is derived from start and finish date and time, the
                                    // same fields the duplicate check below uses.
                                    cacheEntity.setEtag(WorkoutRecoredsModel.generateDummyETag(model.getStartDate(), model.getStartTime(), model.getFinishDate(), model.getFinishTime()));
                                    cacheEntity.setStartDate(model.getStartDate().toString());
                                    cacheEntity.setStartTime(model.getStartTime().toString());
                                    cacheEntity.setEndDate(model.getFinishDate().toString());
                                    cacheEntity.setEndTime(model.getFinishTime().toString());
                                    cacheEntity.setMeasureDuration(model.getElapsedTime().getSecondTime());
                                    // Fields the device does not supply get fixed values: empty
                                    // name and memo, training type, walk event, zero custom zones,
                                    // one lap and the upload customise flag.
                                    cacheEntity.setName("");
                                    cacheEntity.setMemo("");
                                    cacheEntity.setType(WorkoutType.TRAINING);
                                    cacheEntity.setEvent(WorkoutEvent.WALK);
                                    cacheEntity.setMax((long) model.getMaxPulse());
                                    cacheEntity.setMin((long) model.getMinPulse());
                                    cacheEntity.setAverage((long) model.getAvePulse());
                                    cacheEntity.setHrRest((long) model.getHRRest());
                                    cacheEntity.setHrMax((long) model.getHRMax());
                                    cacheEntity.setBelowZoneDuration(model.getEasyZoneTime().getSecondTime());
                                    cacheEntity.setFatBurnZoneDuration(model.getFatBurningZoneTime().getSecondTime());
                                    cacheEntity.setAerobicZoneDuration(model.getAerobicZoneTime().getSecondTime());
                                    cacheEntity.setAnaerobicZoneDuration(model.getNonAerobicZoneTime().getSecondTime());
                                    cacheEntity.setMaximumZoneDuration(model.getMaximumZoneTime().getSecondTime());
                                    cacheEntity.setCustomZone1Duration(0L);
                                    cacheEntity.setCustomZone2Duration(0L);
                                    cacheEntity.setCustomZone3Duration(0L);
                                    cacheEntity.setCustomZone4Duration(0L);
                                    cacheEntity.setCustomZone5Duration(0L);
                                    cacheEntity.setExerciseCalorieOut(model.getExerciseCalorie());
                                    cacheEntity.setRestCalorieOut(model.getRelaxCalorie());
                                    cacheEntity.setSteps(model.getStep());
                                    cacheEntity.setDistance(model.getDistance());
                                    cacheEntity.setLapCount(1L);
                                    cacheEntity.setManualCustomise(ManualCustomise.UPLOAD);
                                    cacheEntity.setFormatVersion(String.valueOf(model.getVersion()));
                                    // A workout already cached only needs its upload flag set on the device
                                    WorkWorkoutRecordEntity sameWorkEntity = CacheWorkoutRecordsModel.selectDate(cacheDatabase, cacheEntity.getStartDate(), cacheEntity.getStartTime(), cacheEntity.getEndDate(), cacheEntity.getEndTime());
                                    // A match on start and end date and time means the workout is
                                    // already cached, so only its index is kept for the upload
                                    // flag. Otherwise the workout is inserted.
                                    if (sameWorkEntity != null && sameWorkEntity.getId() != null) {
                                        mSameWorkoutIndexes.add(index);
                                    } else {
                                        CacheWorkoutRecordsModel.insertOrIgnore(cacheDatabase, cacheEntity);
                                    }

                                    // Example: with totalCount 4, the second read gives floor(2 /
                                    // 4 * 94) + 6 = 53 percent.
                                    nowCount++;
                                    fMeterGraphServiceResponseEntity.setLocalError(error);
                                    // Progress runs from 6% to 100% over the workouts read
                                    fMeterGraphServiceResponseEntity.setPercent((int) Math.floor(nowCount / totalCount * 94) + 6);
                                    sendBroadcast(fMeterGraphServiceResponseEntity, MeterData.UPLOADING);
                                    isWorkoutCallback = true;
                                } else {
                                    fMeterGraphServiceResponseEntity.setLocalError(error);
                                    fMeterGraphServiceResponseEntity.setMeterStatus(MeterStatus.FAILED);
                                    isWorkoutCallback = true;
                                }
                            }
                        }));
                    } else {
                        if (!ble.isBleEnabled()) {
                            fMeterGraphServiceResponseEntity.setLocalError(LocalError.BLE_UNAVAILALE);
                            fMeterGraphServiceResponseEntity.setMeterStatus(MeterStatus.FAILED);
                        } else {
                            fMeterGraphServiceResponseEntity.setLocalError(LocalError.BLE_NOT_PAIRED);
                            fMeterGraphServiceResponseEntity.setMeterStatus(MeterStatus.FAILED);
                        }
                        isWorkoutCallback = true;
                    }
                    while (!isWorkoutCallback) {
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (fMeterGraphServiceResponseEntity.getLocalError() != LocalError.ERROR_NONE) {
                        return fMeterGraphServiceResponseEntity;
                    }
                }
                // Only workouts found already cached get their upload flag set, one write at a
                // time; new ones are only inserted.
                for (Integer index : mSameWorkoutIndexes) {
                    isSetWorkoutUploadFlagCallback = false;
                    if (ble.getBleService() != null && ble.isBleEnabled() && ble.isPairing()) {
                        // The flag is written for the same data class and index the workout was
                        // read from.
                        ble.requestSetUploadFlag(DataClassId.WorkoutPS600, index, callbackForwarder.create(new BleWriteCompletionCallback() {
                            @Override
                            public void onComplete(LocalError error, DataClassId classId) {
                                if (!error.isSuccess()) {
                                    fMeterGraphServiceResponseEntity.setMeterStatus(MeterStatus.FAILED);
                                }
                                fMeterGraphServiceResponseEntity.setLocalError(error);
                                isSetWorkoutUploadFlagCallback = true;
                            }
                        }));
                    } else {
                        if (!ble.isBleEnabled()) {
                            fMeterGraphServiceResponseEntity.setLocalError(LocalError.BLE_UNAVAILALE);
                            fMeterGraphServiceResponseEntity.setMeterStatus(MeterStatus.FAILED);
                        } else {
                            fMeterGraphServiceResponseEntity.setLocalError(LocalError.BLE_NOT_PAIRED);
                            fMeterGraphServiceResponseEntity.setMeterStatus(MeterStatus.FAILED);
                        }
                        isSetWorkoutUploadFlagCallback = true;
                    }
                    while (!isSetWorkoutUploadFlagCallback) {
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (fMeterGraphServiceResponseEntity.getLocalError() != LocalError.ERROR_NONE) {
                        return fMeterGraphServiceResponseEntity;
                    }
                }
            }
        }
        fMeterGraphServiceResponseEntity.setPercent(100);
        return fMeterGraphServiceResponseEntity;
    }

    /**
     * Reads the device's accumulated daily values and upserts them into workDatabase. When BLE is
     * unusable the flag is set at once, the status stays SUCCESS and an empty entity is still
     * upserted. On a read error the response is marked FAILED, and the empty entity is upserted as
     * well.
     */
    private MeterGraphServiceResponseEntity processDailySummary(final MeterGraphServiceResponseEntity fMeterGraphServiceResponseEntity) {
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "processDailySummary start");
        final WorkAccumulateDailyEntity entity = new WorkAccumulateDailyEntity();
        if (Global.getBle().getBleService() != null && Global.getBle().isBleEnabled() && Global.getBle().isPairing()) {
            LogUtils.f(LogUtils.m() + " request BleReader AccumulateDailyCallback");
            TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "processDailySummary request start");
            new BleReader().read(new BleReader.AccumulateDailyCallback() {
                @Override
                public void onReadComplete(LocalError error, AccumulateDailyActivityModel accumulateDailyActivityModel, AccumulateDailyExerciseModel accumulateDailyExerciseModel, AccumulateDailyZoneModel accumulateDailyZoneModel) {
                    LogUtils.f(LogUtils.m() + ":" + error.name());
                    TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "processDailySummary request end");
                    if (error == LocalError.ERROR_NONE) {
                        // A sleep edit made on another day no longer blocks the device's sleep values
                        String sleepEditDate = PermanentPreferencesUtils.getString(PreferencesKey.TODAY_SLEEP_EDIT_DATE);
                        String nowDate = DateTimeConvertHelper.getDbDateString(new Date());
                        if (sleepEditDate != null && nowDate != null && !sleepEditDate.equals(nowDate)) {
                            sleepEditDate = null;
                            PermanentPreferencesUtils.remove(PreferencesKey.TODAY_SLEEP_EDIT_DATE);
                        }

                        // Calorie, stress, step and zone totals are copied on every successful
                        // read.
                        entity.setNonExerciseCalorie(accumulateDailyActivityModel.getNonExerciseCalorie());
                        entity.setExerciseCalorie(accumulateDailyActivityModel.getExerciseCalorie());
                        entity.setAccumulateExcitedTime(accumulateDailyActivityModel.getAccumulateExcitedTime());
                        entity.setAccumulateRelaxedTime(accumulateDailyActivityModel.getAccumulateRelaxedTime());
                        entity.setAccumulateSteps(accumulateDailyExerciseModel.getAccumulateSteps());
                        entity.setAccumulateDistance(accumulateDailyExerciseModel.getAccumulateDistance());
                        entity.setAccumulateBelowTime(accumulateDailyZoneModel.getAccumulateBelowTime());
                        entity.setAccumulateFatburnTime(accumulateDailyZoneModel.getAccumulateFatburnTime());
                        entity.setAccumulateAerobicTime(accumulateDailyZoneModel.getAccumulateAerobicTime());
                        entity.setAccumulateNonAerobicTime(accumulateDailyZoneModel.getAccumulateNonAerobicTime());
                        entity.setAccumulateMaximumTime(accumulateDailyZoneModel.getAccumulateMaximumTime());
                        // Sleep totals are copied only when no sleep edit is recorded for today.
                        if (sleepEditDate == null) {
                            entity.setAccumulateRestressSleepTime(accumulateDailyActivityModel.getAccumulateRestressSleepTime());
                            entity.setAccumulateStillSleepTime(accumulateDailyActivityModel.getAccumulateStillSleepTime());
                        }
                    } else {
                        fMeterGraphServiceResponseEntity.setMeterStatus(MeterStatus.FAILED);
                    }
                    fMeterGraphServiceResponseEntity.setLocalError(error);
                    isAccumulateDailyCallback = true;
                }
            });
        } else {
            isAccumulateDailyCallback = true;
        }
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "processDailySummary request");
        while (!isAccumulateDailyCallback) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "processDailySummary waitbleresponse");
        // Runs on this thread after the wait. The callback wrote the entity's fields before
        // setting the volatile flag, so they are visible here.
        WorkAccumulateDailyModel.insertOrUpdateOne(workDatabase, entity);
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "processDailySummary end");
        return fMeterGraphServiceResponseEntity;
    }

    /**
     * 日毎の累積データマージ処理.
     *
     * @param entity GraphServiceレスポンスデータ
     * @return GraphServiceレスポンスデータ
     */
    private MeterGraphServiceResponseEntity processDailySummaryMergedData(MeterGraphServiceResponseEntity entity) {
        // Raises today's daily graph with the device's running totals. The BLE read is started
        // first and processOneDay runs on this thread meanwhile, so the device read and the web
        // build overlap; the wait comes afterwards.
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "processDailySummaryMergedData start");
        //差し替えデータ
        WorkAccumulateDailyEntity record = new WorkAccumulateDailyEntity();

        // A separate response collects the BLE outcome so it does not mix with the web result
        // until the end.
        MeterGraphServiceResponseEntity bleResponseEntity = new MeterGraphServiceResponseEntity();
        bleResponseEntity.setMeterStatus(MeterStatus.SUCCESS);
        bleResponseEntity.setLocalError(LocalError.ERROR_NONE);

        //BLEからデータ取得
        BleService bleService = Global.getBle().getBleService();
        if (bleService != null && Global.getBle().isBleEnabled() && Global.getBle().isPairing()) {

            LogUtils.f(LogUtils.m() + " request\u3000BleReader\u3000AccumulateDailyCallback");

            TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "processDailySummaryMergedData request start");

            BleReader reader = new BleReader();
            reader.read(new BleReader.AccumulateDailyCallback() {
                @Override
                public void onReadComplete(LocalError localError,
                                           AccumulateDailyActivityModel notExarciseData,
                                           AccumulateDailyExerciseModel exarciseData,
                                           AccumulateDailyZoneModel zoneData) {

                    LogUtils.f(LogUtils.m() + ":" + localError.name());

                    TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "processDailySummaryMergedData request end");

                    if (localError == LocalError.ERROR_NONE) {
                        //サーバー反映中の場合は眠りは処理をしない.
                        String editDate = PermanentPreferencesUtils.getString(PreferencesKey.TODAY_SLEEP_EDIT_DATE);
                        // sleepEditedは 昔のデータになっている場合は 反映終了しているのでなかったことにする.
                        String today = DateTimeConvertHelper.getDbDateString(new java.util.Date());

                        if (editDate != null && today != null && !editDate.equals(today)){
                            editDate = null;
                            PermanentPreferencesUtils.remove(PreferencesKey.TODAY_SLEEP_EDIT_DATE);
                        }

                        record.setNonExerciseCalorie(notExarciseData.getNonExerciseCalorie());
                        record.setExerciseCalorie(notExarciseData.getExerciseCalorie());

                        record.setAccumulateExcitedTime(notExarciseData.getAccumulateExcitedTime());
                        record.setAccumulateRelaxedTime(notExarciseData.getAccumulateRelaxedTime());

                        record.setAccumulateSteps(exarciseData.getAccumulateSteps());
                        record.setAccumulateDistance(exarciseData.getAccumulateDistance());

                        record.setAccumulateBelowTime(zoneData.getAccumulateBelowTime());
                        record.setAccumulateFatburnTime(zoneData.getAccumulateFatburnTime());
                        record.setAccumulateAerobicTime(zoneData.getAccumulateAerobicTime());
                        record.setAccumulateNonAerobicTime(zoneData.getAccumulateNonAerobicTime());
                        record.setAccumulateMaximumTime(zoneData.getAccumulateMaximumTime());

                        if (editDate == null) {
                            record.setAccumulateRestressSleepTime(notExarciseData.getAccumulateRestressSleepTime());
                            record.setAccumulateStillSleepTime(notExarciseData.getAccumulateStillSleepTime());
                        }
                    } else {
                        bleResponseEntity.setMeterStatus(MeterStatus.FAILED);
                    }
                    bleResponseEntity.setLocalError(localError);
                    // record is written before the volatile flag, so the waiting thread sees every
                    // field once it sees the flag.
                    isAccumulateDailyCallback = true;
                }
            });
        } else {
            isAccumulateDailyCallback = true;
        }

        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "processDailySummaryMergedData request");

        //日毎データを処理
        processOneDay(entity);

        // Waits for the BLE read only after the web build has finished, so the flag may already be
        // true.
        while (!isAccumulateDailyCallback) {
            //BLEデータ待ち
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "processDailySummaryMergedData waitbleresponse");

        // A web failure takes precedence. After it, a BLE failure is copied onto the response.
        if (MeterStatus.SUCCESS != entity.getMeterStatus()) {
            return entity;
        }

        if (bleResponseEntity.getLocalError() != LocalError.ERROR_NONE) {
            entity.setMeterStatus(bleResponseEntity.getMeterStatus());
            entity.setLocalError(bleResponseEntity.getLocalError());
            return entity;
        }

        boolean isChange = false;

        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "processDailySummaryMergedData marge start");
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_MAJOR, LogUtils.m() + ":marge start");

        //daily スレス
        if (dailyStressEntity.getDailyDataStress().getElevatedDuration() < record.getAccumulateExcitedTime()) {
            // Each daily value is raised to the device value when that is larger. For example,
            // 5,000 built steps and 5,600 on the device give 5,600. Without a BLE read, record
            // keeps its initial values.
            dailyStressEntity.getDailyDataStress().setElevatedDuration(record.getAccumulateExcitedTime());
            isChange = true;
        }
        if (dailyStressEntity.getDailyDataStress().getRelaxedDuration() < record.getAccumulateRelaxedTime()) {
            dailyStressEntity.getDailyDataStress().setRelaxedDuration(record.getAccumulateRelaxedTime());
            isChange = true;
        }
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_MAJOR, LogUtils.m() + ":marge stress");
        //daily カロリー
        if (dailyCalorieEntity.getDailyCalorieEntity().getActiveCalorieSum() < record.getExerciseCalorie()) {
            dailyCalorieEntity.getDailyCalorieEntity().setActiveCalorieSum(record.getExerciseCalorie());
            isChange = true;
        }
        if (dailyCalorieEntity.getDailyCalorieEntity().getRestingCalorieSum() < record.getNonExerciseCalorie()) {
            dailyCalorieEntity.getDailyCalorieEntity().setRestingCalorieSum(record.getNonExerciseCalorie());
            isChange = true;
        }
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_MAJOR, LogUtils.m() + ":marge carorie");
        //daily スリープ
        if (dailySleepEntity.getDailyDataSleep().getRestlessDuration() < record.getAccumulateRestressSleepTime()) {
            dailySleepEntity.getDailyDataSleep().setRestlessDuration(record.getAccumulateRestressSleepTime());
            isChange = true;
        }
        // Sleep values from the device stay at their initial values when a sleep edit was recorded
        // for today.
        if (dailySleepEntity.getDailyDataSleep().getStillDuration() < record.getAccumulateStillSleepTime()) {
            dailySleepEntity.getDailyDataSleep().setStillDuration(record.getAccumulateStillSleepTime());
            isChange = true;
        }
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_MAJOR, LogUtils.m() + ":marge sleep");
        //daily ステップ
        if (dailyStepEntity.getDailyStepEntity().getStepSum() < record.getAccumulateSteps()) {
            dailyStepEntity.getDailyStepEntity().setStepSum(record.getAccumulateSteps());
            isChange = true;
        }
        if (dailyStepEntity.getDailyStepEntity().getDistance() < record.getAccumulateDistance()) {
            dailyStepEntity.getDailyStepEntity().setDistance(record.getAccumulateDistance());
            isChange = true;
        }
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_MAJOR, LogUtils.m() + ":marge step");
        //daily 運動
        if (dailyExerciseEntity.getDailyExerciseEntity().getBelowDuration() < record.getAccumulateBelowTime()) {
            dailyExerciseEntity.getDailyExerciseEntity().setBelowDuration(record.getAccumulateBelowTime());
            isChange = true;
        }
        if (dailyExerciseEntity.getDailyExerciseEntity().getZoneDuration() < record.getAccumulateFatburnTime()) {
            dailyExerciseEntity.getDailyExerciseEntity().setZoneDuration(record.getAccumulateFatburnTime());
            isChange = true;
        }
        if (dailyExerciseEntity.getDailyExerciseEntity().getAerobicDuration() < record.getAccumulateAerobicTime()) {
            dailyExerciseEntity.getDailyExerciseEntity().setAerobicDuration(record.getAccumulateAerobicTime());
            isChange = true;
        }
        if (dailyExerciseEntity.getDailyExerciseEntity().getAnaerobicDuration() < record.getAccumulateNonAerobicTime()) {
            dailyExerciseEntity.getDailyExerciseEntity().setAnaerobicDuration(record.getAccumulateNonAerobicTime());
            isChange = true;
        }
        if (dailyExerciseEntity.getDailyExerciseEntity().getMaximumDuration() < record.getAccumulateMaximumTime()) {
            dailyExerciseEntity.getDailyExerciseEntity().setMaximumDuration(record.getAccumulateMaximumTime());
            isChange = true;
        }

        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_MAJOR, LogUtils.m() + ":marge exercise");

        if (isChange) {
            LogUtils.d(LogUtils.m() + " Use daily summary. " + record);
        }
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "processDailySummaryMergedData end");
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_MAJOR, LogUtils.m() + ":end");
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_TOTAL, LogUtils.m() + ":end");

        return entity;
    }

    /**
     * 複数日の累積データマージ処理.
     *
     * @param entity GraphServiceレスポンスデータ
     * @return GraphServiceレスポンスデータ
     */
    private MeterGraphServiceResponseEntity processDaysMergedData(MeterGraphServiceResponseEntity entity) {
        // Same merge for a range. BLE is read only when today lies between from and to, and only
        // today's entry in each per-day list is raised.
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "processDaysMergedData start");
        //差し替えデータ
        WorkAccumulateDailyEntity record = new WorkAccumulateDailyEntity();

        MeterGraphServiceResponseEntity bleResponseEntity = new MeterGraphServiceResponseEntity();
        bleResponseEntity.setMeterStatus(MeterStatus.SUCCESS);
        bleResponseEntity.setLocalError(LocalError.ERROR_NONE);

        Date fromDate = toDate(from);
        Date toDate = toDate(to);
        // Inclusive on both ends, all compared as UTC midnights.
        boolean todayflag = (today != null) && (fromDate.getTime() <= today.getTime()) && (today.getTime() <= toDate.getTime());

        if (todayflag) {
            //BLEからデータ取得
            BleService bleService = Global.getBle().getBleService();
            if (bleService != null && Global.getBle().isBleEnabled() && Global.getBle().isPairing()) {
                LogUtils.f("MeterGraphWebService#processDaysMergedData : request\u3000BleReader\u3000AccumulateDailyCallback");

                TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "processDaysMergedData request start");

                BleReader reader = new BleReader();
                reader.read(new BleReader.AccumulateDailyCallback() {
                    @Override
                    public void onReadComplete(LocalError localError,
                                               AccumulateDailyActivityModel notExarciseData,
                                               AccumulateDailyExerciseModel exarciseData,
                                               AccumulateDailyZoneModel zoneData) {
                        LogUtils.f("MeterGraphWebService#processDaysMergedData :" + localError.name());

                        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "processDaysMergedData request start");

                        if (localError == LocalError.ERROR_NONE) {
                            //サーバー反映中の場合は眠りは処理をしない.
                            String editDate = PermanentPreferencesUtils.getString(PreferencesKey.TODAY_SLEEP_EDIT_DATE);
                            // sleepEditedは 昔のデータになっている場合は 反映終了しているのでなかったことにする.
                            String today = DateTimeConvertHelper.getDbDateString(new java.util.Date());

                            if (editDate != null && today != null && !editDate.equals(today)){
                                editDate = null;
                                PermanentPreferencesUtils.remove(PreferencesKey.TODAY_SLEEP_EDIT_DATE);
                            }

                            record.setNonExerciseCalorie(notExarciseData.getNonExerciseCalorie());
                            record.setExerciseCalorie(notExarciseData.getExerciseCalorie());

                            record.setAccumulateExcitedTime(notExarciseData.getAccumulateExcitedTime());
                            record.setAccumulateRelaxedTime(notExarciseData.getAccumulateRelaxedTime());

                            record.setAccumulateSteps(exarciseData.getAccumulateSteps());
                            record.setAccumulateDistance(exarciseData.getAccumulateDistance());

                            record.setAccumulateBelowTime(zoneData.getAccumulateBelowTime());
                            record.setAccumulateFatburnTime(zoneData.getAccumulateFatburnTime());
                            record.setAccumulateAerobicTime(zoneData.getAccumulateAerobicTime());
                            record.setAccumulateNonAerobicTime(zoneData.getAccumulateNonAerobicTime());
                            record.setAccumulateMaximumTime(zoneData.getAccumulateMaximumTime());

                            if (editDate == null) {
                                record.setAccumulateRestressSleepTime(notExarciseData.getAccumulateRestressSleepTime());
                                record.setAccumulateStillSleepTime(notExarciseData.getAccumulateStillSleepTime());
                            }
                        } else {
                            bleResponseEntity.setMeterStatus(MeterStatus.FAILED);
                        }
                        bleResponseEntity.setLocalError(localError);
                        isAccumulateDailyCallback = true;

                        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "processDaysMergedData request end");
                    }
                });

            } else {
                isAccumulateDailyCallback = true;
            }
        } else {
            isAccumulateDailyCallback = true;
        }

        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "processDaysMergedData request");

        // 複数日データを処理
        processDays(entity);

        // As in the one-day merge, the range build runs before this wait.
        while (!isAccumulateDailyCallback) {
            //BLEデータ待ち
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "processDaysMergedData waitbleresponse");

        if (MeterStatus.SUCCESS != entity.getMeterStatus()) {
            return entity;
        }

        if (bleResponseEntity.getLocalError() != LocalError.ERROR_NONE) {
            entity.setMeterStatus(bleResponseEntity.getMeterStatus());
            entity.setLocalError(bleResponseEntity.getLocalError());
            return entity;
        }

        boolean isChange = false;

        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "processDaysMergedData marge start");
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_MAJOR, LogUtils.m() + ":marge start");
        //今日の日付なら処理する

        if (todayflag) {
            // Index of today in the per-day lists; for example, from = day D and today = D + 3
            // gives index 3.
            long number = UTCCalendarUtils.differenceDays(fromDate, today);

            //スレスデータ
            if (stressEntity.getDurations().size() > number) {
                // A null entry for today is replaced in the list by a new one so the device values
                // can be stored.
                StressDurationEntity duration = stressEntity.getDurations().get((int) number);
                if(duration == null) {
                    duration = new StressDurationEntity();
                    stressEntity.getDurations().set((int) number, duration);
                }
                if (duration.getDailyElevatedDuration() < record.getAccumulateExcitedTime()) {
                    duration.setDailyElevatedDuration(record.getAccumulateExcitedTime());
                    isChange = true;
                }
                if (duration.getDailyRelaxedDuration() < record.getAccumulateRelaxedTime()) {
                    duration.setDailyRelaxedDuration(record.getAccumulateRelaxedTime());
                    isChange = true;
                }
            }
            TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_MAJOR, LogUtils.m() + ":marge stress");
            //カロリーデータ
            if (calorieEntity.getDailyCalories().size() > number) {
                CalorieEntity duration = calorieEntity.getDailyCalories().get((int) number);
                if(duration == null) {
                    duration = new CalorieEntity();
                    calorieEntity.getDailyCalories().set((int) number, duration);
                }
                if (duration.getActiveCalorie() < record.getExerciseCalorie()) {
                    duration.setActiveCalorie(record.getExerciseCalorie());
                    isChange = true;
                }
                if (duration.getRestingCalorie() < record.getNonExerciseCalorie()) {
                    duration.setRestingCalorie(record.getNonExerciseCalorie());
                    isChange = true;
                }
            }
            TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_MAJOR, LogUtils.m() + ":marge carorie");
            //スリープ
            if (sleepEntity.getDurations().size() > number) {
                SleepDurationEntity duration = sleepEntity.getDurations().get((int) number);
                if(duration == null) {
                    duration = new SleepDurationEntity();
                    sleepEntity.getDurations().set((int) number, duration);
                }
                if (duration.getRestlessDuration() < record.getAccumulateRestressSleepTime()) {
                    duration.setRestlessDuration(record.getAccumulateRestressSleepTime());
                    isChange = true;
                }
                if (duration.getStillDuration() < record.getAccumulateStillSleepTime()) {
                    duration.setStillDuration(record.getAccumulateStillSleepTime());
                    isChange = true;
                }
            }
            TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_MAJOR, LogUtils.m() + ":marge sleep");
            //ステップデータ
            if (stepEntity.getDailySteps().size() > number) {
                StepEntity duration = stepEntity.getDailySteps().get((int) number);
                if(duration == null) {
                    duration = new StepEntity();
                    stepEntity.getDailySteps().set((int) number, duration);
                }
                // Only the step count is merged for the range; distance is not.
                if (duration.getStep() < record.getAccumulateSteps()) {
                    duration.setStep(record.getAccumulateSteps());
                    isChange = true;
                }
            }
            TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_MAJOR, LogUtils.m() + ":marge step");
            //運動データ
            if (exerciseEntity.getDailyDurations().size() > number) {
                ExerciseDurationEntity duration = exerciseEntity.getDailyDurations().get((int) number);

                if(duration == null) {
                    duration = new ExerciseDurationEntity();
                    exerciseEntity.getDailyDurations().set((int) number, duration);
                }

                if (duration.getDailyBelowDuration() < record.getAccumulateBelowTime()) {
                    duration.setDailyBelowDuration(record.getAccumulateBelowTime());
                    isChange = true;
                }
                if (duration.getDailyZoneDuration() < record.getAccumulateFatburnTime()) {
                    duration.setDailyZoneDuration(record.getAccumulateFatburnTime());
                    isChange = true;
                }
                if (duration.getDailyMaximumDuration() < record.getAccumulateMaximumTime()) {
                    duration.setDailyMaximumDuration(record.getAccumulateMaximumTime());
                    isChange = true;
                }
                if (duration.getDailyAnaerobicDuration() < record.getAccumulateNonAerobicTime()) {
                    duration.setDailyAnaerobicDuration(record.getAccumulateNonAerobicTime());
                    isChange = true;
                }
                if (duration.getDailyAerobicDuration() < record.getAccumulateAerobicTime()) {
                    duration.setDailyAerobicDuration(record.getAccumulateAerobicTime());
                    isChange = true;
                }
            }
            TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_MAJOR, LogUtils.m() + ":marge excrise");
            if (isChange) {
                LogUtils.d(LogUtils.m() + " Use daily summary. " + record);
            }
        }
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "processDaysMergedData end");
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC_MAJOR, LogUtils.m() + ":marge end");

        return entity;
    }

    /**
     *　日毎睡眠情報の取得
     *
     * @param workSleepRecords       睡眠情報(作業中データ)
     * @param workSleepsSummaries    睡眠情報集計
     * @param workPhysicalFitnesses  健康情報(作業中データ)
     * @return 日毎睡眠情報
     */
    private WorkDailySleepEntity getDailyDataSleep(
            List<WorkSleepRecordEntity> workSleepRecords
            , List<WorkSleepsSummaryRecordEntity> workSleepsSummaries
            , List<WorkPhysicalFitnessRecordEntity> workPhysicalFitnesses) {
        // Totals still time (L4) and restless time (L1 plus awake) over all given sleep records.
        // First sleep is the earliest start and last wakeup the latest end, each formatted as UTC
        // date, a space, then time. They stay unset when the aggregate helper returns null.
        WorkDailySleepEntity result = new WorkDailySleepEntity();

        //静睡眠時間
        result.setStillDuration(CollectionAggregateHelper.sumLongValue(workSleepRecords,
                new CollectionAggregateHelper.ILongValueConverter<WorkSleepRecordEntity>() {
                    @Override
                    public Long getLongValue(final WorkSleepRecordEntity item) {
                        return item.getDurationL4();
                    }
                }));
        //やや動きあり睡眠時間
        Long restlessSleepDuration = CollectionAggregateHelper.sumLongValue(workSleepRecords,
                new CollectionAggregateHelper.ILongValueConverter<WorkSleepRecordEntity>() {
                    @Override
                    public Long getLongValue(final WorkSleepRecordEntity item) {
                        return item.getDurationL1();
                    }
                });
        //起床睡眠時間
        Long awakeSleepDuration = CollectionAggregateHelper.sumLongValue(workSleepRecords,
                new CollectionAggregateHelper.ILongValueConverter<WorkSleepRecordEntity>() {
                    @Override
                    public Long getLongValue(final WorkSleepRecordEntity item) {
                        return item.getAwakeDuration();
                    }
                });
        //睡眠中断時間
        result.setRestlessDuration(restlessSleepDuration + awakeSleepDuration);
        //寝入り時間算出
        Long firstSleep = CollectionAggregateHelper.minLongValue(workSleepRecords,
                new CollectionAggregateHelper.ILongValueConverter<WorkSleepRecordEntity>() {
                    @Override
                    public Long getLongValue(final WorkSleepRecordEntity item) {
                        // Compared as epoch millis of the cached date-and-time parse.
                        return toDate(item.getStartDate(), item.getStartTime()).getTime();
                    }
                });
        //寝入り時間の設定
        if (firstSleep != null) {
            Date compileTime = new Date(firstSleep);
            result.setFirstSleep(toDateString(compileTime) + " " + toTimeString(compileTime));
        }
        //目覚め時間算出
        Long lastWakeup = CollectionAggregateHelper.maxLongValue(workSleepRecords,
                new CollectionAggregateHelper.ILongValueConverter<WorkSleepRecordEntity>() {
                    @Override
                    public Long getLongValue(final WorkSleepRecordEntity item) {
                        return toDate(item.getEndDate(), item.getEndTime()).getTime();
                    }
                });
        //目覚め時間の設定
        if (lastWakeup != null) {
            Date compileTime = new Date(lastWakeup);
            result.setLastWakeup(toDateString(compileTime) + " " + toTimeString(compileTime));
        }
        //安静時心拍数
        if (!workPhysicalFitnesses.isEmpty() && workPhysicalFitnesses.get(0).getHrRest() != null) {
            result.setHrRest(workPhysicalFitnesses.get(0).getHrRest());
        }
        return result;
    }

    /**
     * Creates the inner entity if missing, then copies the last summary row's zone durations, with
     * above = maximum + aerobic + anaerobic. It also stamps the local start of from.
     */
    private void setDailyExerciseEntity(final List<WorkPulsesSummaryRecordEntity> workPulsesSummaryRecords) {
        if (dailyExerciseEntity.getDailyExerciseEntity() == null) {
            dailyExerciseEntity.setDailyExerciseEntity(new WorkDailyExerciseEntity());
        }

        if (!workPulsesSummaryRecords.isEmpty()) {
            WorkPulsesSummaryRecordEntity workPuslsesSummaryRecord = workPulsesSummaryRecords.get(workPulsesSummaryRecords.size() - 1);

            dailyExerciseEntity.getDailyExerciseEntity().setMaximumDuration(workPuslsesSummaryRecord.getMaximumZoneDuration());
            dailyExerciseEntity.getDailyExerciseEntity().setAnaerobicDuration(workPuslsesSummaryRecord.getAnaerobicZoneDuration());
            dailyExerciseEntity.getDailyExerciseEntity().setAerobicDuration(workPuslsesSummaryRecord.getAerobicZoneDuration());
            dailyExerciseEntity.getDailyExerciseEntity().setAboveDuration(workPuslsesSummaryRecord.getMaximumZoneDuration()
                    + workPuslsesSummaryRecord.getAerobicZoneDuration()
                    + workPuslsesSummaryRecord.getAnaerobicZoneDuration());
            dailyExerciseEntity.getDailyExerciseEntity().setZoneDuration(workPuslsesSummaryRecord.getFatBurnZoneDuration());
            dailyExerciseEntity.getDailyExerciseEntity().setBelowDuration(workPuslsesSummaryRecord.getBelowZoneDuration());
        }

        //日付を付与する
        dailyExerciseEntity.getDailyExerciseEntity().setStartDate(DateTimeConvertHelper.UTC2Local(toDate(from)).getTime());
    }


    /**
     * シンプル消費カロリーの取得を取得します
     *
     * @param src       予めサービスにて取得した時間に依存しないデータ
     * @param start     開始日時
     * @param groups    予めサービスにて取得したシンプルサマリーデータ
     * @param toMinutes 最小単位が時間を指すか True=指す
     * @return 一日の安静時消費カロリー
     */
    private long getSimpleDailyCalories(final SrcRecords src
            , final Date start
            , final SimpleSummaryMap groups
            , final boolean toMinutes) {
        // Resting calories for one day from a simple summary. The base is the summary's static
        // calories; when account, basic info and weight all exist, the basal share for unmeasured
        // time is added. Today uses the time elapsed since UTC midnight, earlier days use a full
        // day, and later days add nothing.
        long result = 0L;

        //有効測定時間
        Long totalMeasureDuration = 0L;

        //予め取得した集計データから静的消費カロリー及び有効測定時間を設定する
        SimpleSummaryParseRecordEntity searchGroup = groups.get(toDateString(start));
        if (searchGroup != null) {
            result = searchGroup.getTotalStaticCalorieOut();
            totalMeasureDuration = searchGroup.getTotalMeasureDuration();
        }
        //必須情報が不足している場合は安静時代謝を計算しない
        if (src.getAccount().isEmpty()
                || src.getBasicInfo().isEmpty()
                || src.getWeight().isEmpty()) {
            LogUtils.d("parameter none. Account or BasicInfo or Weight");
            // Without the profile data, only the summary's static calories are returned, or 0 when
            // there is no summary.
            return result;
        }
        /**
         * 本日の経過時間による基礎代謝計算処理を行います
         */
        //1日の基礎代謝を算出
        double everyDayCalorie = CalorieHelper.getRestingCalorie(src.getAccount().get(0).getSex()
                , src.getAccount().get(0).getDateOfBirth()
                , src.getBasicInfo().get(0).getHeight()
                , src.getWeight().get(0).getValue());
        //最小単位が時間を指さない場合は切り捨てする
        if (!toMinutes) {
            // With toMinutes false, the daily basal value is floored first.
            everyDayCalorie = Math.floor(everyDayCalorie);
        }

        final int SECONDS_PER_DAY = 86400;
        //時間の概念を秒換算する
        Date local = DateTimeConvertHelper.local2UTC(new Date());
        int hour = UTCCalendarUtils.getHourOfDay(local);
        int minute = UTCCalendarUtils.getMinute(local);
        int second = UTCCalendarUtils.getSecond(local);

        int elapsedSeconds = (hour * 3600) + (minute * 60) + second;
        Date nowAllYmd = UTCCalendarUtils.setMidnight(local);

        if (start.equals(nowAllYmd)) {
            //日付がまさに今日の場合、現時刻から算出する
            float measureTimeProgress = ((float) elapsedSeconds - (float) totalMeasureDuration);
            // Today, for example: a basal 1,440 kcal with 36,000 s elapsed and 7,200 s measured
            // adds floor(1,440 * 28,800 / 86,400) = 480.
            if (measureTimeProgress > 0) {
                //基礎代謝の算出結果を切り捨てる
                result += toMinutes ? Math.floor(everyDayCalorie * measureTimeProgress / SECONDS_PER_DAY)
                        : Math.floor(everyDayCalorie * measureTimeProgress / SECONDS_PER_DAY);
            }
        } else if (start.before(nowAllYmd)) {
            //過去日付の場合、テーブルデータに対して進捗を算出する
            //基礎代謝の算出結果を切り捨てる
            float measureTimeProgress = ((float) SECONDS_PER_DAY - (float) totalMeasureDuration);
            // With toMinutes false the share is added even when it is negative, so more than a day
            // of measured time lowers the result.
            if ((measureTimeProgress > 0) ||
                    (!toMinutes)) {
                // Past day, for example: a basal 1,440 kcal with 43,200 s measured adds
                // floor(1,440 * 43,200 / 86,400) = 720.
                result += toMinutes ? Math.floor(everyDayCalorie * measureTimeProgress / SECONDS_PER_DAY)
                        : Math.floor(everyDayCalorie * measureTimeProgress / SECONDS_PER_DAY);
            }
            //計算上のデータと比較し、高い方を採用する
            if (toMinutes) {
                // For past days with toMinutes, the result is never below one day's basal value;
                // for example, 900 + 720 = 1,620 beats 1,440.
                result = Math.max(result, (long) everyDayCalorie);
            }
        }
        return result;
    }

    /**
     * 消費カロリーの取得を行います
     *
     * @param src               予めサービスにて取得した時間に依存しないデータ
     * @param start             開始日時
     * @param pulsesPulseSummry 予めサービスにて取得した一日の集計データ
     * @param pulsesDatas       予めサービスにて取得した一日のパルス分のデータ
     * @param toMinutes         最小単位が時間を指すか True=指す
     * @return 一日の安静時消費カロリー
     */
    private long getDailyCalories(
            final SrcRecords src
            , final Date start
            , final WorkPulsesSummaryRecordEntity pulsesPulseSummry
            , final List<WorkPulsesRecordEntity> pulsesDatas
            , final boolean toMinutes) {
        // Same estimate as getSimpleDailyCalories, but the base is the pulse summary's total minus
        // exercise calories, and the measured time comes from the day's pulse records.
        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "getDailyCalories start");

        long result = 0L;

        //予め取得した集計データから安静時消費カロリーを設定する
        if (pulsesPulseSummry != null) {
            if ((pulsesPulseSummry.getTotalCalorieOut() != null)
                    && (pulsesPulseSummry.getExerciseCalorieOut() != null)) {
                result = (pulsesPulseSummry.getTotalCalorieOut() - pulsesPulseSummry.getExerciseCalorieOut());
            }
        }

        //必須情報が不足している場合は安静時代謝を計算しない
        if (src.getAccount().isEmpty()
                || src.getBasicInfo().isEmpty()
                || src.getWeight().isEmpty()) {
            LogUtils.d("parameter none. Account or BasicInfo or Weight");
            TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "getDailyCalories end");
            return result;
        }
        /**
         * 本日の経過時間による基礎代謝計算処理を行います
         */
        //1日の基礎代謝を算出
        double everyDayCalorie = CalorieHelper.getRestingCalorie(src.getAccount().get(0).getSex()
                , src.getAccount().get(0).getDateOfBirth()
                , src.getBasicInfo().get(0).getHeight()
                , src.getWeight().get(0).getValue());
        //最小単位が時間を指さない場合は切り捨てする
        if (!toMinutes) {
            everyDayCalorie = Math.floor(everyDayCalorie);
        }

        //測定時間の集計
        MeasureDurationSet durationSet = new MeasureDurationSet(toMinutes ? MeasureDurationSet.LIMIT_HOUR : MeasureDurationSet.LIMIT_UNLIMITED);
        // Measured seconds per date-and-hour bucket. With toMinutes each bucket is capped at one
        // hour; otherwise the durations are summed without a cap.
        for (WorkPulsesRecordEntity pulse : pulsesDatas) {
            durationSet.add(pulse);
        }

        final int SECONDS_PER_DAY = 86400;
        //時間の概念を秒換算する
        Date local = DateTimeConvertHelper.local2UTC(new Date());
        int hour = UTCCalendarUtils.getHourOfDay(local);
        int minute = UTCCalendarUtils.getMinute(local);
        int second = UTCCalendarUtils.getSecond(local);

        int elapsedSeconds = (hour * 3600) + (minute * 60) + second;
        Date nowAllYmd = UTCCalendarUtils.setMidnight(local);

        if (start.equals(nowAllYmd)) {
            //日付がまさに今日の場合、現時刻から算出する
            float measureTimeProgress = ((float) elapsedSeconds - (float) durationSet.calc());
            // The same today, past and future rules apply as in getSimpleDailyCalories.
            if (measureTimeProgress > 0) {
                //基礎代謝の算出結果を切り捨てる
                result += toMinutes ? Math.floor(everyDayCalorie * measureTimeProgress / SECONDS_PER_DAY)
                        : Math.floor(everyDayCalorie * measureTimeProgress / SECONDS_PER_DAY);
            }
        } else if (start.before(nowAllYmd)) {
            //過去日付の場合、テーブルデータに対して進捗を算出する
            //基礎代謝の算出結果を切り捨てる
            float measureTimeProgress = ((float) SECONDS_PER_DAY - (float) durationSet.calc());
            if ((measureTimeProgress > 0) ||
                    (!toMinutes)) {
                result += toMinutes ? Math.floor(everyDayCalorie * measureTimeProgress / SECONDS_PER_DAY)
                        : Math.floor(everyDayCalorie * measureTimeProgress / SECONDS_PER_DAY);
            }
            //計算上のデータと比較し、高い方を採用する
            if (toMinutes) {
                result = Math.max(result, (long) everyDayCalorie);
            }
        }

        TimeMeasurementHelper.lap(TimeMeasurementHelper.TAG_METER_SYNC, "getDailyCalories end");
        return result;
    }


    /**
     * シンプル消費カロリー(時間データ)の取得を行います
     *
     * @param src   予めサービスにて取得した時間に依存しないデータ
     * @param group シンプルサマリーデータ
     * @return 時刻別の消費カロリー
     */
    private List<CalorieEntity> getSimpleHourlyCalories(final SrcRecords src
            , final SimpleSummaryParseRecordEntity group) {
        //1日の基礎代謝
        double everyDayCalorie = 0;

        //必須情報が不足している場合は安静時代謝を計算しない
        if (src.getAccount().isEmpty()
                || src.getBasicInfo().isEmpty()
                || src.getWeight().isEmpty()) {
            LogUtils.d("parameter none. Account or BasicInfo or Weight");
        } else {
            /**
             * 本日の経過時間による基礎代謝計算処理を行います
             */
            everyDayCalorie = CalorieHelper.getRestingCalorie(src.getAccount().get(0).getSex()
                    , src.getAccount().get(0).getDateOfBirth()
                    , src.getBasicInfo().get(0).getHeight()
                    , src.getWeight().get(0).getValue());
        }

        //サマリーデータから時刻別のカロリーを抽出する
        List<CalorieEntity> result = new ArrayList<CalorieEntity>();
        // For each of the 24 hours: the summary's static calories, plus, when a basal value
        // exists, the basal share for the unmeasured part of a past hour or of the elapsed part of
        // the current hour, rounded.
        for (int hour = 0; hour < ONE_DAY_I; hour++) {
            CalorieEntity data = new CalorieEntity();
            Long totalCalories = 0L;

            //エクササイズ以外の消費カロリーの取得
            totalCalories = group.getStaticCalorieOuts()[hour];

            //基礎代謝が算出できた場合は時間による基礎代謝を含める
            if (everyDayCalorie > 0) {
                //時間の概念を秒換算する
                Date local = DateTimeConvertHelper.local2UTC(new Date());
                int minute = UTCCalendarUtils.getMinute(local);
                int second = UTCCalendarUtils.getSecond(local);
                int elapsedSeconds = (minute * 60) + second;
                // The current time truncated to the hour, in the same UTC shift used for from's
                // hours.
                Date nowAllHour = UTCCalendarUtils.setMillisecond(UTCCalendarUtils.setSecond(UTCCalendarUtils.setMinute(local, 0), 0), 0);
                // The hour being filled, on from's UTC date.
                Date currentTime = UTCCalendarUtils.setHourOfDay(toDate(from), hour);

                if (currentTime.equals(nowAllHour)) {
                    //現在の時間帯の場合、現時刻から算出する
                    float measureTimeProgress = ((float) elapsedSeconds - (float) group.getMeasureDurations()[hour]);
                    if (measureTimeProgress > 0) {
                        //基礎代謝の算出結果を四捨五入する
                        totalCalories += Math.round(measureTimeProgress * everyDayCalorie / (float) 86400);
                    }
                } else if (currentTime.before(nowAllHour)) {
                    //過去の時間帯の場合、テーブルデータに対して進捗を算出する
                    final int HOUR_SECONDS = 3600;
                    //基礎代謝の算出結果を四捨五入する
                    float measureTimeProgress = ((float) HOUR_SECONDS - (float) group.getMeasureDurations()[hour]);
                    if (measureTimeProgress > 0) {
                        // Example: a basal 1,440 kcal with 1,800 s measured in a past hour adds
                        // round(1,800 * 1,440 / 86,400) = 30.
                        totalCalories += Math.round(measureTimeProgress * everyDayCalorie / (float) 86400);
                    }
                }
            }
            data.setRestingCalorie(totalCalories);
            // Active calories are the summary's exercise value for that hour.
            data.setActiveCalorie(group.getExerciseCalorieOuts()[hour]);

            result.add(data);
        }

        return result;
    }

    /**
     * 時刻別の消費カロリー の取得を行います
     *
     * @param src         予めサービスにて取得した時間に依存しないデータ
     * @param pulsesDatas 一日のパルス分のデータ
     * @return 時刻別の消費カロリー
     */
    private List<CalorieEntity> getHourlyCalories(final SrcRecords src
            , final List<WorkPulsesRecordEntity> pulsesDatas) {
        //1日の基礎代謝
        double everyDayCalorie = 0;

        //必須情報が不足している場合は安静時代謝を計算しない
        if (src.getAccount().isEmpty()
                || src.getBasicInfo().isEmpty()
                || src.getWeight().isEmpty()) {
            LogUtils.d("parameter none. Account or BasicInfo or Weight");
        } else {
            /**
             * 本日の経過時間による基礎代謝計算処理を行います
             */
            everyDayCalorie = CalorieHelper.getRestingCalorie(src.getAccount().get(0).getSex()
                    , src.getAccount().get(0).getDateOfBirth()
                    , src.getBasicInfo().get(0).getHeight()
                    , src.getWeight().get(0).getValue());
        }

        //データの作成
        List<CalorieEntity> result = new ArrayList<CalorieEntity>();

        // correctStartTime may move a record's start forward one hour or drop the record, and it
        // changes the record objects themselves. This runs after the stress plot cached from's
        // measure cycles, so the later sleep plot for from reads the cached grid.
        List<WorkPulsesRecordEntity> correctRecordData = correctStartTime(pulsesDatas);

        for (int hour = 0; hour < ONE_DAY_I; hour++) {
            CalorieEntity data = new CalorieEntity();
            Long totalCalories = 0L;

            //該当時刻のパルスデータから測定時間と安静時消費カロリーを集計する
            MeasureDurationSet durationset = new MeasureDurationSet();
            for (WorkPulsesRecordEntity pulse : correctRecordData) {
                if (classifyPulsesRecordHour(pulse) == hour) {
                    durationset.add(pulse);
                    // Each record's resting calories are its total minus its exercise calories.
                    totalCalories += (pulse.getTotalCalorieOut() - pulse.getExerciseCalorieOut());
                }
            }
            //基礎代謝が算出できた場合は時間による基礎代謝を含める
            if (everyDayCalorie > 0) {
                //時間の概念を秒換算する
                Date local = DateTimeConvertHelper.local2UTC(new Date());
                int minute = UTCCalendarUtils.getMinute(local);
                int second = UTCCalendarUtils.getSecond(local);
                int elapsedSeconds = (minute * 60) + second;
                Date nowAllHour = UTCCalendarUtils.setMillisecond(UTCCalendarUtils.setSecond(UTCCalendarUtils.setMinute(local, 0), 0), 0);
                Date currentTime = UTCCalendarUtils.setHourOfDay(toDate(from), hour);

                if (currentTime.equals(nowAllHour)) {
                    //現在の時間帯の場合、現時刻から算出する
                    float measureTimeProgress = ((float) elapsedSeconds - (float) durationset.calc());
                    if (measureTimeProgress > 0) {
                        //基礎代謝の算出結果を四捨五入する
                        totalCalories += Math.round(measureTimeProgress * everyDayCalorie / (float) 86400);
                    }
                } else if (currentTime.before(nowAllHour)) {
                    //過去の時間帯の場合、テーブルデータに対して進捗を算出する
                    final int HOUR_SECONDS = 3600;
                    //基礎代謝の算出結果を四捨五入する
                    float measureTimeProgress = ((float) HOUR_SECONDS - (float) durationset.calc());
                    if (measureTimeProgress > 0) {
                        totalCalories += Math.round(measureTimeProgress * everyDayCalorie / (float) 86400);
                    }
                }
            }
            // A future hour gets only its measured resting calories.
            data.setRestingCalorie(totalCalories);

            //エクササイズ時の消費カロリー
            totalCalories = 0L;
            for (WorkPulsesRecordEntity pulse : correctRecordData) {
                if (classifyPulsesRecordHour(pulse) == hour) {
                    totalCalories += pulse.getExerciseCalorieOut();
                }
            }
            data.setActiveCalorie(totalCalories);

            //摂取カロリー
            totalCalories = 0L;
            for (WorkMealRecordEntity meal : src.getMeal()) {
                // Meals count in the UTC hour of their start.
                Date startTime = toDate(meal.getDate(), meal.getStartTime());
                int mealHour = UTCCalendarUtils.getHourOfDay(startTime);
                if (mealHour == hour) {
                    totalCalories += meal.getCalorieIn();
                }
            }
            data.setTakenCalorie(totalCalories);

            result.add(data);
        }

        return result;
    }

    /**
     * 時刻別の歩数 の取得を行います
     *
     * @param pulsesDatas 一日のパルス分のデータ
     * @return 時刻別の歩数
     */
    private List<StepEntity> getHourlySteps(final List<WorkPulsesRecordEntity> pulsesDatas) {
        // 24 entries numbered 0..23, each the sum of steps of the records that start in that UTC
        // hour. Hours without records stay at 0.
        List<StepEntity> result = new ArrayList<StepEntity>();
        for (int hour = 0; hour < ONE_DAY_I; hour++) {
            StepEntity data = new StepEntity();
            data.setOrderNo((long) hour);
            data.setStep(0L);

            for (WorkPulsesRecordEntity pulse : pulsesDatas) {
                if (classifyPulsesRecordHour(pulse) == hour) {
                    data.setStep(data.getStep() + pulse.getStep());
                }
            }
            result.add(data);
        }
        return result;
    }

    /**
     * 日付の値から、0時からのデータとして測定間隔単位のデータに分割
     * @param key    日付文字列(キャッシュのキー)
     * @param pulses 一日のパルス分のデータ
     * @return 測定間隔単位のデータ(複製)
     */
    private List<MeasureCyclePulse> getDailyPulses(final String key, final List<WorkPulsesRecordEntity> pulses) {
        // Cached per key, so each day's grid is built once per request from that day's records.
        List<MeasureCyclePulse> result = cacheMeasureCyclePulseList.get(key);
        if (result == null) {

            //開始日時を設定
            final Long DEFAULT_CYCLE = 4L;
            Date startDate = toDate(key);
            //パルスの測定間隔に合わせて処理
            Long measureCycle = pulses.isEmpty() ? DEFAULT_CYCLE : pulses.get(0).getMeasureCycle();
            // Slots run every measureCycle seconds from the key's midnight, using the first
            // record's cycle, or 4 s when there are no records. With 4 s that is 21,600 slots.
            final int SECONDS_PER_DAY = 86400;

            //確認用map
            Map<Date, MeasureCyclePulse> mapDaily = new LinkedHashMap<Date, MeasureCyclePulse>();

            //日付単位で0時から測定間隔単位にデータを処理
            for (int timeStep = 0; timeStep < SECONDS_PER_DAY; timeStep += measureCycle) {
                MeasureCyclePulse pulse = new MeasureCyclePulse();

                Date recordTime = new Date(startDate.getTime() + (timeStep * 1000L));
                pulse.setDate(recordTime);
                // A LinkedHashMap keyed by slot time keeps the slots in time order and finds a
                // sample's slot directly.
                mapDaily.put(recordTime, pulse);
            }

            //エントリー単位にデータを処理
            for (WorkPulsesRecordEntity pulse : pulses) {
                String[] pulseArray = StringUtils.isEmpty(pulse.getPulse()) ? new String[0] : pulse.getPulse().split(",");
                String[] estimateArray = StringUtils.isEmpty(pulse.getActivityEstimate()) ? new String[0] : pulse.getActivityEstimate().split(",");
                String[] trendArray = StringUtils.isEmpty(pulse.getActivityTrend()) ? new String[0] : pulse.getActivityTrend().split(",");

                Date startTimestamp = toDate(pulse.getStartDate(), pulse.getStartTime());
                Date endTimestamp = toDate(pulse.getEndDate(), pulse.getEndTime());
                // Sample i of a record sits at start + i * cycle. Samples that fall on no slot of
                // this day are dropped.
                for (long count = startTimestamp.getTime(); count < endTimestamp.getTime(); count += (pulse.getMeasureCycle() * 1000L)) {
                    MeasureCyclePulse recordTime = mapDaily.get(new Date(count));
                    if (recordTime != null) {
                        // Zone limits are set on every covered slot, even where the series is
                        // shorter than the record.
                        recordTime.setLowerZoneLimit(pulse.getLowerZoneLimit());
                        recordTime.setUpperZoneLimit(pulse.getUpperZoneLimit());
                        long offset = (count - startTimestamp.getTime()) / 1000;
                        // The sample index is elapsed seconds divided by the cycle; for example,
                        // 40 s after start with a 4 s cycle is sample 10.
                        int offsetIdx = (int) (offset / pulse.getMeasureCycle());
                        if (offsetIdx < pulseArray.length) {
                            recordTime.setPulse(Long.parseLong(pulseArray[offsetIdx]));
                        }
                        if (offsetIdx < estimateArray.length) {
                            recordTime.setActivityEstimate(estimateArray[offsetIdx]);
                        }
                        if (offsetIdx < trendArray.length) {
                            recordTime.setActivityTrend(trendArray[offsetIdx]);
                        }
                    }
                }
            }

            result = new ArrayList<MeasureCyclePulse>(mapDaily.values());
            cacheMeasureCyclePulseList.put(key, result);
        }

        // Callers change timetable types on the returned items, so shallow clones keep the cached
        // slots untouched.
        List<MeasureCyclePulse> cloneList = new ArrayList<MeasureCyclePulse>();
        for (MeasureCyclePulse pulse : result) {
            cloneList.add(pulse.clone());
        }
        return cloneList;
    }

    /**
     * Types each slot that has both a trend and an estimate as relaxing, mental stress, or
     * measured for any other trend. Other slots keep NotSpecificTime, and the result is aggregated
     * into 144 blocks.
     */
    private List<PlotPulseEntity> getDailyStressPlotPulses(final String key, final List<WorkPulsesRecordEntity> pulses) {
        List<MeasureCyclePulse>  datas = getDailyPulses(key, pulses);
        for (int idx = 0 ; idx < datas.size() ; idx++) {
            MeasureCyclePulse pulse = datas.get(idx);
            String trend = pulse.getActivityTrend();
            String estimate = pulse.getActivityEstimate();
            if ((!StringUtils.isEmpty(trend)) && (!StringUtils.isEmpty(estimate))) {
                pulse.setTimetableType(TimetableType.NotSpecificTime);
                if (trend.equals(ActivityTrend.RELAXING.getValue())) {
                    pulse.setTimetableType(TimetableType.RelaxingTime);
                } else if (trend.equals(ActivityTrend.MENTAL_STRESS.getValue())) {
                    pulse.setTimetableType(TimetableType.MentalStressTime);
                } else {
                    pulse.setTimetableType(TimetableType.MeasuredTime);
                }
            }
            datas.set(idx, pulse);
        }
        return getDailyPlotPulses(false, datas);
    }

    
    /**
     * Marks exercise-trend slots with the NonFatBurn type as a placeholder, then aggregates into
     * 144 blocks. Each block whose majority type is that placeholder gets the ACT_PLUS trend and
     * its final type from its average pulse against the limits. maximum is the upper zone limit
     * and anaerobic the lower one.
     */
    private List<PlotPulseEntity> getDailyExercisePlotPulses(String date, List<MeasureCyclePulse> measureCyclePulses, Long maximum, Long anaerobic, List<WorkPulsesRecordEntity> workPulseRecords) {
        for (int i = 0; i < measureCyclePulses.size(); i++) {
            MeasureCyclePulse cyclePulse = measureCyclePulses.get(i);
            String trend = cyclePulse.getActivityTrend();
            String estimate = cyclePulse.getActivityEstimate();

            if(!StringUtils.isEmpty(trend) && !StringUtils.isEmpty(estimate)) {
                cyclePulse.setTimetableType(TimetableType.NotSpecificTime);
                // The trend field is read directly; only active-plus and physical-stress trends
                // count as exercise.
                if(cyclePulse.activityTrend.equals(ActivityTrend.ACT_PLUS.getValue())
                        || cyclePulse.activityTrend.equals(ActivityTrend.PHYSICAL_STRESS.getValue())) {
                    cyclePulse.setTimetableType(TimetableType.ExerciseTime_NonFatBurn);
                }
            }
            measureCyclePulses.set(i, cyclePulse);
        }
        List<PlotPulseEntity> dailyPulses = getDailyPlotPulses(false, measureCyclePulses);
        // reclassify exercise blocks by their average pulse against the zone limits
        for (int j = 0; j < dailyPulses.size(); j++) {
            if(dailyPulses.get(j).getTimetableType().equals(TimetableType.ExerciseTime_NonFatBurn.name())) {
                dailyPulses.get(j).setTrend(ActivityTrend.ACT_PLUS.getValue());
                dailyPulses.get(j).setTimetableType(TimetableType.NotSpecificTime.name());
                // Example with upper 150 and lower 110: an average of 160 is max fat burn, 130 is
                // fat burn and 100 is non-fat-burn. Limits outside 28..240 give measured.
                if (isExerciseTImeMaxFatBurn(dailyPulses.get(j), maximum, anaerobic)) {
                    dailyPulses.get(j).setTimetableType(TimetableType.ExerciseTIme_MaxFatBurn.name());
                } else if (isExerciseTimeFatBurn(dailyPulses.get(j), maximum, anaerobic)) {
                    dailyPulses.get(j).setTimetableType(TimetableType.ExerciseTime_FatBurn.name());
                } else if (isExerciseTimeNonFatBurn(dailyPulses.get(j), maximum, anaerobic)) {
                    dailyPulses.get(j).setTimetableType(TimetableType.ExerciseTime_NonFatBurn.name());
                } else {
                    dailyPulses.get(j).setTimetableType(TimetableType.MeasuredTime.name());
                }
            }
        }
        return dailyPulses;
    }

    /**
     * Returns an empty list without both a first sleep and a last wakeup. Otherwise it
     * concatenates the 144 blocks of dayBefore and of from (288 in all) and returns the slice from
     * first sleep to last wakeup. Positions past the end are filled with null.
     */
    private List<PlotPulseEntity> getDailySleepPlotPulses(Map<String, List<WorkPulsesRecordEntity>> date_PulsesRecord, List<WorkSleepRecordEntity> workSleepRecordEntityList, WorkDailySleepEntity workDailySleepEntity) {
        List<PlotPulseEntity> dailyPlotPulses = new ArrayList<PlotPulseEntity>();
        List<PlotPulseEntity> summarySleepPulses = new ArrayList<PlotPulseEntity>();
        if(workDailySleepEntity.getFirstSleep() != null && workDailySleepEntity.getLastWakeup() != null) {
            Date dayBefore = UTCCalendarUtils.roundDownMinute(toDate(this.dayBefore));
            Date firstSleep = UTCCalendarUtils.roundDownMinute(DateTimeConvertHelper.makeDateObject(workDailySleepEntity.getFirstSleep(), TIME_ZONE_UTC));
            // Wakeup is rounded up and first sleep down, so a partial minute at either end is
            // included.
            Date lastWakeUP = UTCCalendarUtils.roundUpMinute(DateTimeConvertHelper.makeDateObject(workDailySleepEntity.getLastWakeup(), TIME_ZONE_UTC));

            // Each call returns 144 blocks for one day, with dayBefore's blocks first.
            summarySleepPulses.addAll(getOneDaySleepPlotPulses(this.dayBefore,  date_PulsesRecord.get(this.dayBefore), workSleepRecordEntityList, firstSleep, lastWakeUP));
            summarySleepPulses.addAll(getOneDaySleepPlotPulses(from, date_PulsesRecord.get(this.from), workSleepRecordEntityList, firstSleep, lastWakeUP));

            // one plot point per 10 minutes, counted from the start of the day before
            long beginIndex = UTCCalendarUtils.differenceMinutes(dayBefore, firstSleep)/10;
            // Example: first sleep at 23:00 on dayBefore gives index 138. Waking at 06:30 the next
            // day is 450 minutes later, or 45 blocks, so indexes 138..182 are returned.
            long endIndex = UTCCalendarUtils.differenceMinutes(firstSleep, lastWakeUP)/10+beginIndex;

            for (; beginIndex < endIndex; beginIndex++) {
                if(summarySleepPulses.size() > beginIndex) {
                    dailyPlotPulses.add(summarySleepPulses.get((int) beginIndex));
                } else {
                    dailyPlotPulses.add(null);
                }

            }
        }
        return dailyPlotPulses;
    }

    /**
     * Types the slots between first sleep and last wakeup, within this day, as deep or measured
     * sleep when they lie inside a sleep record. The whole day is then aggregated with the sleep
     * rule.
     */
    private List<PlotPulseEntity> getOneDaySleepPlotPulses(String date, List<WorkPulsesRecordEntity> workPulsesRecordEntityList, List<WorkSleepRecordEntity> workSleepRecordEntityList, Date firstSleep, Date lastWakeup) {
        // Uses the per-day cache, so dayBefore's grid is built here on first use.
        List<MeasureCyclePulse> dailyPulses = getDailyPulses(date, workPulsesRecordEntityList);
        int beginIndex = 0;
        int endIndex = dailyPulses.size();

        // one measure cycle every 4 seconds
        Date beginDate = toDate(date);
        Date endDate = UTCCalendarUtils.addMillisecond(UTCCalendarUtils.addDate(beginDate, 1), -1);
        if(beginDate.before(firstSleep)) {
            // Example: first sleep at 22:30 on this day gives 81,000 s / 4 = slot 20,250.
            beginIndex = (int) (UTCCalendarUtils.differenceSeconds(beginDate, firstSleep)/4);
        }
        if(endDate.after(lastWakeup)) {
            // A wakeup before this day makes endIndex negative, so no slot is typed.
            endIndex = (int) (UTCCalendarUtils.differenceSeconds(beginDate, lastWakeup)/4);
        }

        for (; beginIndex < endIndex; beginIndex++) {
            MeasureCyclePulse cyclePulse = dailyPulses.get(beginIndex);
            String trend = cyclePulse.getActivityTrend();
            String estimate = cyclePulse.getActivityEstimate();
            if(!StringUtils.isEmpty(trend) && !StringUtils.isEmpty(estimate)) {
                if(isSleepTime(cyclePulse, workSleepRecordEntityList)) {
                    if(trend.equals(ActivityTrend.DEEP_SLEEP.getValue())) {
                        cyclePulse.setTimetableType(TimetableType.DeepSleepTime);
                    } else {
                        cyclePulse.setTimetableType(TimetableType.MeasuredSleepTime);
                    }
                }
            }
        }

        List<PlotPulseEntity> dailyPlotPulses = null;
        dailyPlotPulses =getDailyPlotPulses(true, dailyPulses);

        return dailyPlotPulses;
    }

    private List<PlotPulseEntity> getDailyStepPlotPulses(String date, List<WorkPulsesRecordEntity> workPulsesRecordEntityList) {
        List<MeasureCyclePulse> dailyPulses = getDailyPulses(date, workPulsesRecordEntityList);
        for (int i=0; i < dailyPulses.size(); i++) {
            MeasureCyclePulse cyclePulse = dailyPulses.get(i);
            String trend = cyclePulse.getActivityTrend();
            String estimate = cyclePulse.getActivityEstimate();
            // Every slot with both a trend and an estimate is typed MeasuredTime.
            if(!StringUtils.isEmpty(trend) && !StringUtils.isEmpty(estimate)) {
                cyclePulse.setTimetableType(TimetableType.MeasuredTime);
            }

            dailyPulses.set(i, cyclePulse);
        }
        return getDailyPlotPulses(false, dailyPulses);
    }

    private boolean isSleepTime(MeasureCyclePulse cyclePulse, List<WorkSleepRecordEntity> workSleepRecordEntityList) {
        // Tests the slot's start instant.
        return isSleepTime(cyclePulse.getDate(), workSleepRecordEntityList);
    }

    
    /**
     * Inclusive of both ends; the first record that contains the instant returns true.
     */
    private boolean isSleepTime(Date date, List<WorkSleepRecordEntity> workSleepRecordEntityList) {
        Date sleepBeginDate;
        Date sleepEndDate;
        for (WorkSleepRecordEntity W: workSleepRecordEntityList) {
            sleepBeginDate = toDate(W.getStartDate(), W.getStartTime());
            sleepEndDate = toDate(W.getEndDate(), W.getEndTime());
            if(date.compareTo(sleepBeginDate) < 0 || date.compareTo(sleepEndDate) > 0) {
                continue;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the slot and any sleep record overlap, ends included. The four range tests cover
     * one interval containing the other as well as partial overlaps.
     */
    private boolean isSleepTime(Date beginDate, Date endDate, List<WorkSleepRecordEntity> workSleepRecordEntityList) {
        Date sleepBeginDate;
        Date sleepEndDate;
        for (WorkSleepRecordEntity W: workSleepRecordEntityList) {
            sleepBeginDate = toDate(W.getStartDate(), W.getStartTime());
            sleepEndDate = toDate(W.getEndDate(), W.getEndTime());
            if(inRange(sleepBeginDate, beginDate, endDate)
                    || inRange(sleepEndDate, beginDate, endDate)
                    || inRange(beginDate, sleepBeginDate, sleepEndDate)
                    || inRange(endDate, sleepBeginDate, sleepEndDate)) {
                return true;
            } else {
                continue;
            }
        }
        return false;
    }

    /**
     * Both bounds are inclusive.
     */
    private boolean inRange(Date date, Date beginRange, Date endRange) {
        if(beginRange.getTime() <= date.getTime() && date.getTime() <= endRange.getTime()) {
            return true;
        }
        return false;
    }

    
    /**
     * Non-fat-burn needs an exercise trend, a lower limit within 28..240 and a pulse below it; the
     * upper limit only has to be non-null.
     */
    private boolean isExerciseTimeNonFatBurn(MeasureCyclePulse cyclePulse, Long maximum, Long anaerobic) {
        return (cyclePulse != null
                && maximum != null
                && anaerobic != null
                && (cyclePulse.activityTrend.equals(ActivityTrend.ACT_PLUS.getValue()) || cyclePulse.activityTrend.equals(ActivityTrend.PHYSICAL_STRESS.getValue()))
                && anaerobic >= PULSE_LIMIT_MIN
                && anaerobic <= PULSE_LIMIT_MAX
                && anaerobic > cyclePulse.pulse);
    }

    
    /**
     * Block version of the same rule, without the trend test; the callers check the trend first.
     */
    private boolean isExerciseTimeNonFatBurn(PlotPulseEntity cycle, Long maximum, Long anaerobic) {
        return (cycle != null
                && maximum !=  null
                && anaerobic != null
                && anaerobic >= PULSE_LIMIT_MIN
                && anaerobic <= PULSE_LIMIT_MAX
                && anaerobic > cycle.getPulse());
    }

    /**
     * Fat burn needs an exercise trend, both limits within 28..240, and lower <= pulse <= upper.
     */
    private boolean isExerciseTimeFatBurn(MeasureCyclePulse cyclePulse, Long maximum, Long anaerobic) {
        return (cyclePulse != null
                && maximum != null
                && anaerobic != null
                && (cyclePulse.activityTrend.equals(ActivityTrend.ACT_PLUS.getValue()) || cyclePulse.activityTrend.equals(ActivityTrend.PHYSICAL_STRESS.getValue()))
                && maximum >= PULSE_LIMIT_MIN
                && maximum <= PULSE_LIMIT_MAX
                && anaerobic >= PULSE_LIMIT_MIN
                && anaerobic <= PULSE_LIMIT_MAX
                && anaerobic <= cyclePulse.pulse
                && maximum >= cyclePulse.pulse);
    }

    
    /**
     * Block version of the fat-burn rule, without the trend test.
     */
    private boolean isExerciseTimeFatBurn(PlotPulseEntity cycle, Long maximum, Long anaerobic) {
        return (cycle != null
                && maximum !=  null
                && anaerobic != null
                && maximum >= PULSE_LIMIT_MIN
                && maximum <= PULSE_LIMIT_MAX
                && anaerobic >= PULSE_LIMIT_MIN
                && anaerobic <= PULSE_LIMIT_MAX
                && anaerobic <= cycle.getPulse()
                && maximum >= cycle.getPulse());
    }

    
    /**
     * Max fat burn needs an exercise trend, an upper limit within 28..240 and a pulse above it.
     */
    private boolean isExerciseTImeMaxFatBurn(MeasureCyclePulse cyclePulse, Long maximum, Long anaerobic) {
        return (cyclePulse != null
                && maximum != null
                && anaerobic != null
                && (cyclePulse.activityTrend.equals(ActivityTrend.ACT_PLUS.getValue()) || cyclePulse.activityTrend.equals(ActivityTrend.PHYSICAL_STRESS.getValue()))
                && maximum >= PULSE_LIMIT_MIN
                && maximum <= PULSE_LIMIT_MAX
                && maximum < cyclePulse.pulse);
    }

    
    /**
     * Block version of the max-fat-burn rule, without the trend test.
     */
    private boolean isExerciseTImeMaxFatBurn(PlotPulseEntity cycle, Long maximum, Long anaerobic) {
        return (cycle != null
                && maximum !=  null
                && anaerobic != null
                && maximum >= PULSE_LIMIT_MIN
                && maximum <= PULSE_LIMIT_MAX
                && maximum < cycle.getPulse());
    }

    /**
     * Valid pulses are 28..240 inclusive, and null is invalid.
     */
    private boolean isValidPulse(Long cyclePulse) {
        return (cyclePulse != null && cyclePulse <= PULSE_LIMIT_MAX && cyclePulse >= PULSE_LIMIT_MIN);
    }

    // 144 blocks of 150 measure cycles (4 s each), i.e. one block per 10 minutes
    private List<PlotPulseEntity> getDailyPlotPulses(boolean isSleeping, List<MeasureCyclePulse> MeasureCyclePulses) {
        // Each block averages its valid pulses and rounds the result; for example, 100 valid
        // values summing 7,050 give 70.5, which rounds to 71. A block with no valid pulse shows 0,
        // and outside sleep a block typed NotMeasuredTime also shows 0.
        List<PlotPulseEntity> dailyPlotPulses = new ArrayList<PlotPulseEntity>();
        // Number of measure cycles per block.
        final int toyotaTime = 150;
        for (int i = 0; i < ONE_DAY_I * 6; i++) {
            PlotPulseEntity plotPulse = new PlotPulseEntity();
            Long sum = 0L;
            Long lenght = 0L;
            Long count = 0L;

            for (int j = 0; j < toyotaTime; j++) {
                // Indexes beyond the list are skipped when averaging.
                if(MeasureCyclePulses.size() > i * toyotaTime + j) {
                    MeasureCyclePulse cyclePulse = MeasureCyclePulses.get(i * toyotaTime + j );
                    if(cyclePulse != null) {
                        if(cyclePulse.getPulse() != null) {
                            lenght++;
                            if(isValidPulse(cyclePulse.getPulse())) {
                                sum += cyclePulse.getPulse();
                                count++;
                            }
                        }
                    } else {
                        continue;
                    }
                }
            }

            // The block type is decided from the same 150 cycles.
            plotPulse.setTimetableType(getTimetableType(isSleeping, i * toyotaTime, MeasureCyclePulses).name());

            if(isSleeping) {
                if(count > 0) {
                    plotPulse.setPulse((long) Math.round(sum/(float)count) );
                } else {
                    plotPulse.setPulse(0L);
                }
            } else {
                if(count > 0 && !TimetableType.NotMeasuredTime.name().equals(plotPulse.getTimetableType())) {
                    plotPulse.setPulse((long) Math.round(sum/(float)count));
                } else {
                    plotPulse.setPulse(0L);
                }
            }

            dailyPlotPulses.add(plotPulse);
        }

        return dailyPlotPulses;
    }

    private TimetableType getTimetableType(boolean isSleeping, int currentCycle, List<MeasureCyclePulse> MeasureCyclePulses) {
        TimetableType timetableType = TimetableType.NotSpecificTime;
        // Counts how many of the 150 cycles starting at currentCycle have each type.
        Map<TimetableType, Integer> countTimetableType = new HashMap<TimetableType, Integer>();
        Integer count = 0;


        if (MeasureCyclePulses.size()>0) {
            for (int i=0; i<150; i++) {
                Integer temp = countTimetableType.get(MeasureCyclePulses.get(i+currentCycle).getTimetableType());
                if(temp == null) {
                    countTimetableType.put(MeasureCyclePulses.get(i+currentCycle).getTimetableType(), 1);
                } else {
                    countTimetableType.put(MeasureCyclePulses.get(i+currentCycle).getTimetableType(), temp + 1);
                }
            }
        }

        if(isSleeping) {
            // Sleep rule: among measured, deep and shallow sleep, the type with the most cycles
            // wins, with at least one needed. Because the comparison is <=, a tie goes to the
            // later of the three, so 60 measured and 60 deep give deep. A block with no sleep
            // cycles stays NotSpecificTime.
            Integer[] values = {count, count, count};
            TimetableType[] keys = { TimetableType.MeasuredSleepTime, TimetableType.DeepSleepTime, TimetableType.ShallowSleepTime };
            for (Map.Entry<TimetableType, Integer> m : countTimetableType.entrySet()) {
                if(m.getKey() == keys[0]) {
                    values[0] = m.getValue();
                } else if (m.getKey() == keys[1]) {
                    values[1] = m.getValue();
                } else if (m.getKey() == keys[2]) {
                    values[2] = m.getValue();
                }
            }
            int max = 1;
            for (int i = 0; i < 3; i++) {
                if(max <= values[i]) {
                    max = values[i];
                    timetableType = keys[i];
                }
            }
            return timetableType;
        } else {
            // a type covering at least half of the block wins
            for (Map.Entry<TimetableType, Integer> m : countTimetableType.entrySet()) {
                // At most one type can pass the threshold, except on an exact 75/75 split, which
                // the map's iteration order decides.
                if(m.getValue() >= 75) {
                    timetableType = m.getKey();
                    break;
                }
            }
        }
        
        return timetableType;
    }

    /**
     * Copies maximum, anaerobic and aerobic durations from the first pulse summary. Above, zone
     * and below come from the day's first pulse record, and the target zone duration from the
     * first goal.
     */
    private void getDailyExercise(List<WorkPulsesSummaryRecordEntity> maxZstore, List<WorkPulsesRecordEntity> rest, List<WorkGoalRecordEntity> workGoal) {
        if(!maxZstore.isEmpty() && maxZstore.get(0).getMaximumZoneDuration()!= null) {
            this.dailyExerciseEntity.getDailyExerciseEntity().setMaximumDuration(maxZstore.get(0).getMaximumZoneDuration());
        }
        if(!maxZstore.isEmpty() && maxZstore.get(0).getAnaerobicZoneDuration() != null) {
            this.dailyExerciseEntity.getDailyExerciseEntity().setAnaerobicDuration(maxZstore.get(0).getAnaerobicZoneDuration());
        }
        if(!maxZstore.isEmpty() && maxZstore.get(0).getAerobicZoneDuration() != null) {
            this.dailyExerciseEntity.getDailyExerciseEntity().setAerobicDuration(maxZstore.get(0).getAerobicZoneDuration());
        }

        if(!rest.isEmpty()) {
            this.dailyExerciseEntity.getDailyExerciseEntity().setAboveDuration(
                    rest.get(0).getMaximumZoneDuration()+
                            rest.get(0).getAnaerobicZoneDuration()+
                            rest.get(0).getAerobicZoneDuration());
        }
        if(!rest.isEmpty() && rest.get(0).getFatBurnZoneDuration() != null) {
            this.dailyExerciseEntity.getDailyExerciseEntity().setZoneDuration(rest.get(0).getFatBurnZoneDuration());
        }
        if(!rest.isEmpty() && rest.get(0).getBelowZoneDuration() != null) {
            this.dailyExerciseEntity.getDailyExerciseEntity().setBelowDuration(rest.get(0).getBelowZoneDuration());
        }
        if(!workGoal.isEmpty() && workGoal.get(0).getZoneDuration() != null) {
            this.dailyExerciseEntity.getDailyExerciseEntity().setTargetZoneDuration(workGoal.get(0).getZoneDuration());
        }
    }

    // trims the comma-separated series so that all of them have the length of the shortest one
    private List<WorkPulsesRecordEntity> normalizeHourPulsesRecord(final List<WorkPulsesRecordEntity> workPulses) {
        // Works on clones, so the caller's records are not changed.
        List<WorkPulsesRecordEntity> normalizePulses = new ArrayList<WorkPulsesRecordEntity>();
        for (WorkPulsesRecordEntity pulse : workPulses) {
            WorkPulsesRecordEntity normalize = pulse.clone();
            // countComma gives -1 for a null or empty series; otherwise it gives the comma count,
            // one less than the number of values.
            int pulseComma = countComma(normalize.getPulse());
            int activityEstimateComma = countComma(normalize.getActivityEstimate());
            int activityTrendComma = countComma(normalize.getActivityTrend());
            int pitchComma = countComma(normalize.getPitch());

            // Without pitch, only pulse, estimate and trend are aligned, and if any of them is
            // empty all three are cleared.
            if (pitchComma <= -1) {
                int[] arr = { pulseComma, activityEstimateComma, activityTrendComma };
                Arrays.sort(arr);
                if (arr[0] == arr[1] && arr[1] == arr[2]) {
                    if (arr[0] <= -1) {
                        normalize.setPulse(null);
                        normalize.setActivityEstimate(null);
                        normalize.setActivityTrend(null);
                    }
                } else {
                    if (arr[0] <= -1) {
                        normalize.setPulse(null);
                        normalize.setActivityEstimate(null);
                        normalize.setActivityTrend(null);
                    } else if (arr[0] == pulseComma){
                        normalize.setActivityEstimate(processingRecords(normalize.getActivityEstimate(), (activityEstimateComma - pulseComma)));
                        normalize.setActivityTrend(processingRecords(normalize.getActivityTrend(), activityTrendComma - pulseComma));
                    } else if (arr[0] == activityEstimateComma) {
                        normalize.setPulse(processingRecords(normalize.getPulse(), pulseComma - activityEstimateComma));
                        normalize.setActivityTrend(processingRecords(normalize.getActivityTrend(), activityTrendComma - activityEstimateComma));
                    } else if (arr[0] == activityTrendComma) {
                        normalize.setPulse(processingRecords(normalize.getPulse(), pulseComma - activityTrendComma));
                        normalize.setActivityEstimate(processingRecords(normalize.getActivityEstimate(), (activityEstimateComma - activityTrendComma)));
                    }
                }
            } else {
                // With pitch, all four series are aligned the same way, and any empty one clears
                // all four.
                int[] arr = { pulseComma, activityEstimateComma, activityTrendComma, pitchComma };
                Arrays.sort(arr);
                if (arr[0] <= -1) {
                    normalize.setPulse(null);
                    normalize.setActivityEstimate(null);
                    normalize.setActivityTrend(null);
                    normalize.setPitch(null);
                } else {
                    if (arr[0] == pulseComma) {
                        normalize.setActivityEstimate(processingRecords(normalize.getActivityEstimate(), (activityEstimateComma - pulseComma)));
                        normalize.setActivityTrend(processingRecords(normalize.getActivityTrend(), activityTrendComma - pulseComma));
                        normalize.setPitch(processingRecords(normalize.getPitch(), pitchComma - pulseComma));
                    } else if (arr[0] == activityEstimateComma) {
                        normalize.setPulse(processingRecords(normalize.getPulse(), pulseComma - activityEstimateComma));
                        normalize.setActivityTrend(processingRecords(normalize.getActivityTrend(), activityTrendComma - activityEstimateComma));
                        normalize.setPitch(processingRecords(normalize.getPitch(), pitchComma - activityEstimateComma));
                    } else if (arr[0] == activityTrendComma) {
                        normalize.setPulse(processingRecords(normalize.getPulse(), pulseComma - activityTrendComma));
                        normalize.setActivityEstimate(processingRecords(normalize.getActivityEstimate(), (activityEstimateComma - activityTrendComma)));
                        normalize.setPitch(processingRecords(normalize.getPitch(), pitchComma - activityTrendComma));
                    } else if (arr[0] == pitchComma) {
                        normalize.setPulse(processingRecords(normalize.getPulse(), pulseComma - pitchComma));
                        normalize.setActivityEstimate(processingRecords(normalize.getActivityEstimate(), (activityEstimateComma - pitchComma)));
                        normalize.setActivityTrend(processingRecords(normalize.getActivityTrend(), activityTrendComma - pitchComma));
                    }
                }
            }

            // align the end to the 4-second cycle and derive the start from the number of samples
            Date start = toDate(normalize.getStartDate(), normalize.getStartTime());
            Date end = toDate(normalize.getEndDate(), normalize.getEndTime());
            Date tmpStart = null;
            // Rounds the end up to the next multiple of 4 seconds; an end at :07 moves 1 s to :08,
            // while an end at :08 stays.
            int endSecond = (4-UTCCalendarUtils.getSecond(end)%4)%4;
            Date tmpEnd = UTCCalendarUtils.addSecond(end, endSecond);
            if(normalize.getPulse() == null) {
                tmpStart = UTCCalendarUtils.addSecond(start, endSecond);
            } else {
                int length = normalize.getPulse().split(",").length - 1;
                // The start is recomputed as 4 s per interval back from the aligned end: 5 values
                // give 4 intervals, so 16 s.
                tmpStart = UTCCalendarUtils.addSecond(tmpEnd, -(4 * length));
            }
            normalize.setStartDate(toDateString(tmpStart));
            normalize.setStartTime(toTimeString(tmpStart));
            normalize.setEndDate(toDateString(tmpEnd));
            normalize.setEndTime(toTimeString(tmpEnd));
            // A record whose aligned start equals its end, such as one with a single value, is
            // dropped.
            if (!tmpStart.equals(tmpEnd)) {
                normalizePulses.add(normalize);
            }
        }

        return normalizePulses;
    }

    private int countComma(String value) {
        if (value == null || value.isEmpty()) {
            return -1;
        }
        int count = 0;
        int i = 0;
        // Trace for "1,2,3": commas are found at 1 and 3, then -1, so count ends at 3 and 2 is
        // returned.
        while (i > -1) {
            i++;
            i = value.indexOf(",", i);
            count++;
        }
        return count - 1;
    }

    // drops the first count values of a comma-separated series
    private String processingRecords(String value, int count) {
        if (count == 0) {
            return value;
        }
        int i = 0;
        // Trace for "1,2,3,4" with count 2: commas are found at 1 and 3, and the substring after
        // index 3 gives "3,4".
        while (count > 0) {
            i++;
            i = value.indexOf(",", i);
            count--;
        }
        return value.substring(i + 1);
    }

    /**
     * パルスレコードを時間区切りで区切り、 startTime と endTime を調整する
     *
     * @param pulsesList パルスレコードのリスト
     *
     * @return パルスレコードのリスト
     */
    private List<WorkPulsesRecordEntity> splitHourPulsesRecord(List<WorkPulsesRecordEntity> pulsesList) {
        List<WorkPulsesRecordEntity> correctingList = new ArrayList<>();

        for (WorkPulsesRecordEntity entity : pulsesList) {
            Date startDate = toDate(entity.getStartDate(), entity.getStartTime());
            Date endDate = toDate(entity.getEndDate(), entity.getEndTime());
            long measureSeconds = Math.abs(endDate.getTime() - startDate.getTime());

            // An end exactly on the hour counts as part of the previous hour, so a record from
            // 09:00 to 10:00 stays whole.
            boolean minutesZero = (UTCCalendarUtils.getMinute(endDate) == 0) && (UTCCalendarUtils.getSecond(endDate) == 0);

            boolean isJustCheckEndTime = (UTCCalendarUtils.getHourOfDay(startDate) == UTCCalendarUtils.getHourOfDay(UTCCalendarUtils.addHour(endDate, minutesZero ? -1 : 0)));
            if (isJustCheckEndTime == true) { // 00:00:00なら1時間前の日時で計測してるかチェック
                // 時間をはみ出していないのでそのまま加える
                correctingList.add(entity);
                continue;
            }
            // postHourEntity becomes the earlier piece (start to the hour) and preHourEntity the
            // later one (the hour to end).
            WorkPulsesRecordEntity postHourEntity = entity.clone();
            WorkPulsesRecordEntity preHourEntity = entity.clone();

            // The cut is the start of the end's hour, so a record spanning more than one boundary
            // is cut only once.
            Date hourDate = UTCCalendarUtils.setMinute(endDate, 0);
            hourDate = UTCCalendarUtils.setSecond(hourDate, 0);
            postHourEntity.setEndDate(toDateString(hourDate));
            postHourEntity.setEndTime(toTimeString(hourDate));
            preHourEntity.setStartDate(toDateString(hourDate));
            preHourEntity.setStartTime(toTimeString(hourDate));

            long sec1 = Math.abs(hourDate.getTime() - startDate.getTime());
            long sec2 = Math.abs(endDate.getTime() - hourDate.getTime());

            // Counts are split by time share: the earlier piece's share is truncated and the
            // remainder goes to the later piece. For example, 09:50 to 10:10 with 101 steps gives
            // 50 and 51.
            double rate = (double) sec1 / measureSeconds;

            // ここから、sec1 が postHour、sec2 が preHour 用の値になる
            postHourEntity.setTotal((long) (entity.getTotal() * rate));
            preHourEntity.setTotal(entity.getTotal() - postHourEntity.getTotal());
            postHourEntity.setMeasureDuration(UTCCalendarUtils.differenceSeconds(toDate(postHourEntity.getStartDate(), postHourEntity.getStartTime()), toDate(postHourEntity.getEndDate(), postHourEntity.getEndTime())));
            preHourEntity.setMeasureDuration(UTCCalendarUtils.differenceSeconds(toDate(preHourEntity.getStartDate(), preHourEntity.getStartTime()), toDate(preHourEntity.getEndDate(), preHourEntity.getEndTime())));
            postHourEntity.setExerciseCalorieOut((long) (entity.getExerciseCalorieOut() * rate));
            preHourEntity.setExerciseCalorieOut(entity.getExerciseCalorieOut() - postHourEntity.getExerciseCalorieOut());
            postHourEntity.setTotalCalorieOut((long) (entity.getTotalCalorieOut() * rate));
            preHourEntity.setTotalCalorieOut(entity.getTotalCalorieOut() - postHourEntity.getTotalCalorieOut());
            postHourEntity.setBelowZoneDuration((long) (entity.getBelowZoneDuration() * rate));
            preHourEntity.setBelowZoneDuration(entity.getBelowZoneDuration() - postHourEntity.getBelowZoneDuration());
            postHourEntity.setFatBurnZoneDuration((long) (entity.getFatBurnZoneDuration() * rate));
            preHourEntity.setFatBurnZoneDuration(entity.getFatBurnZoneDuration() - postHourEntity.getFatBurnZoneDuration());
            postHourEntity.setAerobicZoneDuration((long) (entity.getAerobicZoneDuration() * rate));
            preHourEntity.setAerobicZoneDuration(entity.getAerobicZoneDuration() - postHourEntity.getAerobicZoneDuration());
            postHourEntity.setAnaerobicZoneDuration((long) (entity.getAnaerobicZoneDuration() * rate));
            preHourEntity.setAnaerobicZoneDuration(entity.getAnaerobicZoneDuration() - postHourEntity.getAnaerobicZoneDuration());
            postHourEntity.setMaximumZoneDuration((long) (entity.getMaximumZoneDuration() * rate));
            preHourEntity.setMaximumZoneDuration(entity.getMaximumZoneDuration() - postHourEntity.getMaximumZoneDuration());

            postHourEntity.setStep((long) (entity.getStep() * rate));
            preHourEntity.setStep(entity.getStep() - postHourEntity.getStep());
            postHourEntity.setDistance((long) (entity.getDistance() * rate));
            preHourEntity.setDistance(entity.getDistance() - postHourEntity.getDistance());

            postHourEntity.setPhysicalHighStressDuration((long) (entity.getPhysicalHighStressDuration() * rate));
            preHourEntity.setPhysicalHighStressDuration(entity.getPhysicalHighStressDuration() - postHourEntity.getPhysicalHighStressDuration());
            postHourEntity.setPhysicalLowStressDuration((long) (entity.getPhysicalLowStressDuration() * rate));
            preHourEntity.setPhysicalLowStressDuration(entity.getPhysicalLowStressDuration() - postHourEntity.getPhysicalLowStressDuration());
            postHourEntity.setMentalHighStressDuration((long) (entity.getMentalHighStressDuration() * rate));
            preHourEntity.setMentalHighStressDuration(entity.getMentalHighStressDuration() - postHourEntity.getMentalHighStressDuration());
            postHourEntity.setMentalLowStressDuration((long) (entity.getMentalLowStressDuration() * rate));
            preHourEntity.setMentalLowStressDuration(entity.getMentalLowStressDuration() - postHourEntity.getMentalLowStressDuration());

            // Series are split by the later piece's length in milliseconds: sec2 / 4,000 values go
            // to it, and the rest stay with the earlier piece.
            String[] splitText = splitStringNumbersList(entity.getPulse(), sec2);
            postHourEntity.setPulse(splitText[0]);
            preHourEntity.setPulse(splitText[1]);
            splitText = splitStringNumbersList(entity.getActivityEstimate(), sec2);
            postHourEntity.setActivityEstimate(splitText[0]);
            preHourEntity.setActivityEstimate(splitText[1]);
            splitText = splitStringNumbersList(entity.getActivityTrend(), sec2);
            postHourEntity.setActivityTrend(splitText[0]);
            preHourEntity.setActivityTrend(splitText[1]);
            splitText = splitStringNumbersList(entity.getPitch(), sec2);
            postHourEntity.setPitch(splitText[0]);
            preHourEntity.setPitch(splitText[1]);

            correctingList.add(postHourEntity);
            correctingList.add(preHourEntity);
        }

        return correctingList;
    }

    private DayByDayPulsesRecords divideDayByDayPulsesRecord(List<WorkPulsesRecordEntity> pulsesList) {
        DayByDayPulsesRecords recordsList = new DayByDayPulsesRecords();

        for (WorkPulsesRecordEntity entity : pulsesList) {
            // Keyed by start date, so after splitting each piece lands in the day it starts.
            recordsList.get(entity.getStartDate()).add(entity);
        }

        return recordsList;
    }

    private String[] splitStringNumbersList(String numbersText, long measureSeconds) {
        String[] resultText = new String[2];

        if ((numbersText != null) && (numbersText.isEmpty() == false)) {
            String[] splitText = numbersText.split(",");

            // Example: 600,000 ms after the cut gives 150 values to the later part, never more
            // than the series holds.
            long splitCount = Math.min(measureSeconds / 4000L, splitText.length);
            long preHourSplitIndex = splitText.length - splitCount;

            StringBuffer preHourText = new StringBuffer();
            StringBuffer postHourText = new StringBuffer();

            for (int i = 0; i < splitText.length; i++) {
                if (i < preHourSplitIndex) {
                    if (preHourText.toString().isEmpty() == false) {
                        preHourText.append(",");
                    }
                    preHourText.append(splitText[i]);
                } else {
                    if (postHourText.toString().isEmpty() == false) {
                        postHourText.append(",");
                    }
                    postHourText.append(splitText[i]);
                }
            }

            // An empty part becomes null.
            resultText[0] = preHourText.toString().isEmpty() ? null : preHourText.toString();
            resultText[1] = postHourText.toString().isEmpty() ? null : postHourText.toString();
        }

        return resultText;
    }

    /**
     * パルスレコードのデータが何時のデータかチェックする
     * 【注】指定したパルスレコードは１時間単位でしか比較しない。
     * 　　　　つまり、１時間内の分、秒までは比較しない
     *
     * @param pulseEntity パルスレコード
     *
     * @return 時間（24 時間表記）
     */
    private int classifyPulsesRecordHour(WorkPulsesRecordEntity pulseEntity) {
        Date startDate = toDate(pulseEntity.getStartDate(), pulseEntity.getStartTime());
        // Hour of the start in UTC, 0..23.
        return UTCCalendarUtils.getHourOfDay(startDate);
    }

    /**
     * 日時文字列を Date に変換する
     * 同じ日時の Date オブジェクトは生成せず、キャッシュ保持する
     *
     * @param rawDateText 日時
     * @return 日時
     */
    private Date toDate(String rawDateText) {
        // Each text is parsed once; later calls return the same Date object.
        Date date = cacheDate.get(rawDateText);
        if (date == null) {
            date = DateTimeConvertHelper.getDateFromOriginalFormat(rawDateText, TIME_ZONE_UTC);
            cacheDate.put(rawDateText, date);
        }

        return date;
    }

    private Date toDate(String dateText, String timeText) {
        // The key is the date text and time text concatenated.
        Date date = cacheDate.get(dateText + timeText);
        if (date == null) {
            date = DateTimeConvertHelper.makeDateObject(dateText, timeText, TIME_ZONE_UTC);
            cacheDate.put(dateText + timeText, date);
        }

        return date;
    }

    private String toDateString(Date date) {
        // Formatted in UTC, the same zone toDate parses in, so strings and dates round-trip.
        return DateTimeConvertHelper.getDbDateString(date, TIME_ZONE_UTC);
    }

    private String toTimeString(Date date) {
        return DateTimeConvertHelper.getDbTimeString(date, TIME_ZONE_UTC);
    }

    /**
     * 完了時に実行するブロードキャスト
     *
     * @param sendEntity  メーターグラフサービスレスポンス保持用クラス
     * @param meterStatus　メッセージに上書きするメーターデータ（null なら上書きしない）
     */
    private void sendBroadcast(MeterGraphServiceResponseEntity sendEntity, MeterData meterStatus) {

        //Intent作成
        Intent intent = new Intent();
        // The response is put both into the intent and, wrapped in a message, into the global
        // queue.
        if (sendEntity != null) {
            //メーターグラフサービスレスポンス保持用クラスがnullじゃなければputExtra
            intent.putExtra("METER_GRAPH", sendEntity);

            //メーターグラフサービスレスポンス保持用クラスがnullじゃなければメッセージ作成
            MeterGraphMessage message = new MeterGraphMessage(sendEntity.getRequestEntity().getMeterData(), sendEntity.getMeterStatus(),
                    sendEntity.getRequestEntity().getNumberOfDays(), sendEntity.getPercent(), sendEntity.getRequestEntity().getRequestId(), sendEntity.getLocalError());

            // A non-null MeterData replaces the request's own in the message, as progress updates
            // do with UPLOADING.
            if (meterStatus != null) {
                message.setMeterData(meterStatus);
            }
            // Only successful messages carry graph data: the range entities for more than one day,
            // the daily entities for exactly one.
            if (message.getMeterStatus() == MeterStatus.SUCCESS) {
                //SUCCESS以外は保持している情報はないのでメッセージに何も追加しない
                if (message.getNumberOfDays() != 1) {
                    //複数日付データ保持
                    //1日分以外のデータはこのサービス内での生成物が保持されているので、
                    //それらのデータをメッセージに保持する
                    message.setCalorieEntity(calorieEntity);
                    message.setExerciseEntity(exerciseEntity);
                    message.setSleepEntity(sleepEntity);
                    message.setStepEntity(stepEntity);
                    message.setStressEntity(stressEntity);
                } else {
                    //一日分データ保持
                    //メッセージのデータに一日分のヒストリデータを設定しておく
                    message.setCalorieEntity(dailyCalorieEntity);
                    message.setExerciseEntity(dailyExerciseEntity);
                    message.setSleepEntity(dailySleepEntity);
                    message.setStepEntity(dailyStepEntity);
                    message.setStressEntity(dailyStressEntity);
                }
            }

            //メッセージキューに入れる
            Global.getMessageQueue().offer(message);
        }
        //Intentにアクションを設定
        intent.setAction("W310_COMMON_ACTION");
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(getPackageName());
        //Intentをブロードキャスト
        sendBroadcast(intent);
    }

    /**
     * パルスデータの時間が 24 時を超えていないか調べ、必要に応じて補正する
     *
     * @param workRecordList 【注意】スレッドセーフではないので、複数から呼び出さないこと
     *
     * @return パルスデータのリスト
     */
    private List<WorkPulsesRecordEntity> correctStartTime(List<WorkPulsesRecordEntity> workRecordList) {
        // Example: 09:30 to 11:00 spans two hours, so its start becomes 10:30, while 23:30 to
        // 00:20 would need hour 24 and is dropped. A record within one hour, or ending exactly on
        // the next hour, passes unchanged. The start date is never changed.
        ArrayList<WorkPulsesRecordEntity> list = new ArrayList<>(workRecordList.size());
        for (WorkPulsesRecordEntity entity : workRecordList) {
            Date start = toDate(entity.getStartDate(), entity.getStartTime());
            Date end = toDate(entity.getEndDate(), entity.getEndTime());

            int startHour = UTCCalendarUtils.getHourOfDay(start);
            int endHour = UTCCalendarUtils.getHourOfDay(end);
            // Crossing midnight adds 24 to the end hour.
            if ((endHour - startHour) < 0) {
                endHour += ONE_DAY_I;
            }

            if (((endHour - startHour) > 1)
                    || ((endHour != startHour) && ((UTCCalendarUtils.getMinute(end) != 0) || (UTCCalendarUtils.getSecond(end) != 0)))) {
                if (++startHour < ONE_DAY_I) {
                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
                    // Formatting in GMT keeps the time string in the same offset as the UTC parse.
                    timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

                    entity.setStartTime(timeFormat.format(UTCCalendarUtils.addHour(start, 1)));
                    list.add(entity);
                }
            } else {
                list.add(entity);
            }
        }

        return list;
    }

    /**
     * These lifecycle overrides only log and delegate to the base class.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        LogUtils.d("onBind");
        return super.onBind(arg0);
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

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The function extra is read only for the log.
        LogUtils.d("onStartCommand:function:"+ intent.getStringExtra("function") );
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        LogUtils.d("setIntentRedelivery");
        super.setIntentRedelivery(enabled);
    }


    /**
     * 指定した versionMajor が有効かどうか調べる
     *
     * @param versionMajor メジャーバージョン（0 ～ 255）
     *
     * @return true 有効なバージョンです
     */
    private boolean validateVersion(int versionMajor) {
        // Together with this range check, only version 0 passes.
        if ((versionMajor < 0) || (versionMajor > 255)) {
            return false;
        }
        return versionMajor <= 0;
    }

    /**
     * キャンセル要求のリストを取得するメソッド
     * @return キャンセル対象のリスト
     */
    protected abstract List<String> getCancelRequestList();

    @Data
    private static class SrcRecords {
        /**
         * 日別1ON1OFFサマリー
         */
        private List<WorkPulsesSummaryRecordEntity> pulsesSummary = new ArrayList<WorkPulsesSummaryRecordEntity>();

        /**
         * 1ON1OFFサマリー
         */
        private List<WorkPulsesRecordEntity> pulses = new ArrayList<WorkPulsesRecordEntity>();

        /**
         * 基本情報
         */
        private List<WorkBasicInfoRecordEntity> basicInfo = new ArrayList<WorkBasicInfoRecordEntity>();

        /**
         * 目標値
         */
        private List<WorkGoalRecordEntity> goal = new ArrayList<WorkGoalRecordEntity>();

        /**
         * 体力年齢
         */
        private List<WorkPhysicalFitnessRecordEntity> physicalFitness = new ArrayList<WorkPhysicalFitnessRecordEntity>();

        /**
         * 睡眠
         */
        private List<WorkSleepRecordEntity> sleep = new ArrayList<WorkSleepRecordEntity>();

        /**
         * 日別睡眠サマリー
         */
        private List<WorkSleepsSummaryRecordEntity> sleepSummary = new ArrayList<WorkSleepsSummaryRecordEntity>();

        /**
         * 食事
         */
        private List<WorkMealRecordEntity> meal = new ArrayList<WorkMealRecordEntity>();

        /**
         * 日別食事サマリー
         */
        private List<WorkMealsSummaryRecordEntity> mealSummary = new ArrayList<WorkMealsSummaryRecordEntity>();

        /**
         * 身体診断（アカウント）
         */
        private List<WorkAccountRecordEntity> account = new ArrayList<WorkAccountRecordEntity>();

        /**
         * 体重
         */
        private List<WorkBodyWeightRecordEntity> weight = new ArrayList<WorkBodyWeightRecordEntity>();

        /**
         * イベントマーカー
         */
        private List<WorkEventMarkerRecordEntity> eventMarker = new ArrayList<WorkEventMarkerRecordEntity>();

    }

    /**
     * 計測サイクル脈拍
     */
    @Getter
    @ToString
    class MeasureCyclePulse implements Cloneable {
        /**
         * One slot of a day's measure-cycle grid; pulse and trend stay null for slots without a
         * sample.
         */
        private Date date;
        private Long pulse;
        private String activityEstimate;
        private String activityTrend;
        private Long lowerZoneLimit;
        private Long upperZoneLimit;
        private TimetableType timetableType;

        {
            this.pulse = null;
            this.activityEstimate = null;
            this.activityTrend = null;
            // Every slot starts as NotSpecificTime, so the type counts always have a key for it.
            this.timetableType = TimetableType.NotSpecificTime;
        }

        public void setDate(Date date) {
            this.date = date;
        }

        public void setPulse(Long pulse) {
            this.pulse = pulse;
        }

        public void setActivityEstimate(String activityEstimate) {
            this.activityEstimate = activityEstimate;
        }

        public void setActivityTrend(String activityTrend) {
            this.activityTrend = activityTrend;
        }

        public void setLowerZoneLimit(Long lowerZoneLimit) {
            this.lowerZoneLimit = lowerZoneLimit;
        }

        public void setUpperZoneLimit(Long upperZoneLimit) {
            this.upperZoneLimit = upperZoneLimit;
        }

        public void setTimetableType(TimetableType timeTableType) {
            this.timetableType = timeTableType;
        }

        /**
         * A shallow copy: the Date is shared with the cached original.
         */
        @Override
        protected MeasureCyclePulse clone() {
            try {
                return (MeasureCyclePulse) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new BadLogicException(e.getMessage());
            }
        }
    }

    /**
     * 日付＋時単位で集計する計測時間セット
     */
    @ToString
    private class MeasureDurationSet {

        private static final boolean SIMPLIFIED_CALCULATION_MODE = true;
        /**
         * LIMIT_HOUR caps each bucket at HOUR_IN_SEC, while LIMIT_UNLIMITED, the default, sums
         * freely.
         */
        private static final String LIMIT_HOUR = "LIMIT_HOUR";
        private static final String LIMIT_UNLIMITED = "LIMIT_UNLIMITED";
        private static final long HOUR_IN_SEC = 60 * 60;

        @ToString
        private class MeasureDuration {
            /**
             * Start and end of one measured span. between is inclusive, and merge widens the span
             * to cover both.
             */
            private Date startDateTime;
            private Date endDateTime;

            {
                startDateTime = null;
                endDateTime = null;
            }

            public MeasureDuration(WorkPulsesRecordEntity data) {
                startDateTime = DateTimeConvertHelper.makeDateObject(data.getStartDate(), data.getStartTime(), TIME_ZONE_UTC);
                endDateTime = DateTimeConvertHelper.makeDateObject(data.getEndDate(), data.getEndTime(), TIME_ZONE_UTC);
            }

            /**
             * 計測秒数を取得する
             */
            public final long getDuration() {
                return (endDateTime.getTime() - startDateTime.getTime()) / 1000;
            }

            public final boolean between(Date dateTime) {
                return ((startDateTime.getTime() <= dateTime.getTime()) && dateTime.getTime() <= endDateTime.getTime());
            }

            public final boolean between(MeasureDuration data) {
                return (between(data.startDateTime) || between(data.endDateTime) ||
                        data.between(startDateTime) || data.between(endDateTime));
            }

            public final void merge(MeasureDuration data) {
                if (startDateTime.getTime() > data.startDateTime.getTime()) {
                    startDateTime = data.startDateTime;
                }
                if (endDateTime.getTime() < data.endDateTime.getTime()) {
                    endDateTime = data.endDateTime;
                }
            }

            public int compareTo(MeasureDuration data) {
                return startDateTime.compareTo(data.startDateTime);
            }
        }

        private List<MeasureDuration> list;
        private Map<String, Long> map;
        private String limitType;
        {
            this.list = new ArrayList<MeasureDuration>();
            this.map = new HashMap<String, Long>();
            this.limitType = LIMIT_UNLIMITED;
        }

        public MeasureDurationSet() {
            super();
        }

        public MeasureDurationSet(String limitType) {
            this.limitType = limitType;
        }

        public final void add(WorkPulsesRecordEntity data) {
            // The bucket key is the start date plus the first two characters of the start time,
            // which is the hour.
            String key = data.getStartDate() + data.getStartTime().substring(0, 2);// 日付＋時

            if (!map.containsKey(key)) {
                map.put(key, 0L);
            }

            if (LIMIT_HOUR.equals(this.limitType)) {
                // Example: 2,400 s and 1,800 s in one hour give 3,600 in LIMIT_HOUR mode and 4,200
                // otherwise.
                map.put(key, Math.min(map.get(key) + data.getMeasureDuration(), HOUR_IN_SEC));
            } else {
                map.put(key, map.get(key) + data.getMeasureDuration());
            }
        }

        public final long calc() {
            // Sum over all buckets.
            return CollectionAggregateHelper.<Long>sumLongValue(map.values(), Long::longValue);
        }

    }
}
