package com.epson.pulsenseview.service.sync;

import android.content.Intent;

import com.epson.pulsenseview.BaseIntentService;
import com.epson.pulsenseview.constant.AppTimeZone;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.MeterData;
import com.epson.pulsenseview.constant.MeterStatus;
import com.epson.pulsenseview.entity.meter.MeterGraphServiceRequestEntity;
import com.epson.pulsenseview.entity.meter.MeterGraphServiceResponseEntity;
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
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.TimeMeasurementHelper;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.service.upload.CallbackForwarderFactory;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.calendar.UTCCalendarUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Handles one graph request per intent. Request state lives in fields, so each run must reset them
 * (see init and the paging reset) before use.
 */
public abstract class MeterGraphWebService extends BaseIntentService {
	/** limit最大値 */
	private static final int LIMIT_MAX = 100;

	/** 1日の時間数 */
	private static final float ONE_DAY_F = 24.0F;
	private static final int ONE_DAY_I = 24;
	private static final long ONE_DAY_L = 24L;

	/** pulse limit最大値 */
	private static final int PULSE_LIMIT_MAX = 240;

	/** pulse limit最小値 */
	private static final int PULSE_LIMIT_MIN = 28;

	/** sort ascending(昇順) */
	private static final String ORDER_ASC = "asc";

	/** sort descending(降順) */
	private static final String ORDER_DESC = "desc";

	private static final int PROGRESS_SIMPLE_SUMMARY = 30;

	/** サポートバージョン */
	private static final String SIMPLE_SUMMARY_SUPPORT_VERSION = "01.14";

	/** UTCタイムゾーン */
	private static final TimeZone TIME_ZONE_UTC = AppTimeZone.UTC;

	/* PRIVATE */

	private Database cacheDatabase = null;

	private boolean isSetWorkoutUploadFlagCallback;

	private ArrayList<Integer> mSameWorkoutIndexes;

	private Database workDatabase;

	private String from = null;
	private String to = null;

	private String dayBefore = null;

	private int limit = LIMIT_MAX;
	private int offset = 0;
	private String order = ORDER_ASC;

	private boolean isUseCache = false;

	private boolean isAccumulateDailyCallback = false;
	private boolean isSimpleSummarySizeCallback = false;
	private boolean isSimpleSummaryCallback = false;

	private CallbackForwarderFactory callbackForwarder = new CallbackForwarderFactory();

	private boolean isSleepSummaryIndexCallback = false;
	private List<Integer> sleepSummaryIndexes = null;
	private boolean isSleepSummaryCallback = false;

	private boolean isEventMarkerIndexCallback = false;
	private List<Integer> eventMarkerIndexes = null;
	private boolean isEventMarkerCallback = false;

	private boolean isWorkoutIndexCallback = false;
	private List<Integer> workoutIndexes = null;
	private boolean isWorkoutCallback = false;

	private WEDataDailyStressEntity dailyStressEntity = new WEDataDailyStressEntity();
	private WEDataDailyStepEntity dailyStepEntity = new WEDataDailyStepEntity();
	private WEDataDailyExerciseEntity dailyExerciseEntity = new WEDataDailyExerciseEntity();
	private WEDataDailyCalorieEntity dailyCalorieEntity = new WEDataDailyCalorieEntity();
	private WEDataDailySleepEntity dailySleepEntity = new WEDataDailySleepEntity();
	private WEDataStressEntity stressEntity = new WEDataStressEntity();
	private WEDataStepEntity stepEntity = new WEDataStepEntity();
	private WEDataExerciseEntity exerciseEntity = new WEDataExerciseEntity();
	private WEDataCalorieEntity calorieEntity = new WEDataCalorieEntity();
	private WEDataSleepEntity sleepEntity = new WEDataSleepEntity();

	private Map<String, List<MeasureCyclePulse>> cacheMeasureCyclePulseList = new HashMap<String, List<MeasureCyclePulse>>();
	private Map<String, Date> cacheDate = new HashMap<String, Date>();

	private boolean isShowSimpleOnly = false;
	private float totalCount = 0.0F;
	private float nowCount = 0.0F;

	/** 【★サービス】コンストラクタ */
	public MeterGraphWebService() {
		super(LogUtils.m());
		LogUtils.d("Constractor");
	}

	/** キャンセル要求済みのリクエストIDか判定する */
	protected boolean isCancelRequest(String requestId) {
		// Locks the shared list object itself, so any other code that changes it must lock the
		// same list.
		List<String> fCancelRequestList = this.getCancelRequestList();
		synchronized (fCancelRequestList) {
			if (!fCancelRequestList.isEmpty()) {
				for (String cancelRequestId: fCancelRequestList) {
					// Prefix match: one cancel entry cancels every request whose ID begins with
					// it, not just an exact match.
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
		List<String> fCancelRequestList = this.getCancelRequestList();
		synchronized (fCancelRequestList) {
			// An empty list means nothing to cancel, and the request type is not checked here.
			if (fCancelRequestList.isEmpty()) {
				return false;
			}
			// A CANCEL request removes only an exact ID match and is always consumed, so it never
			// reaches the switch or sends a broadcast.
			if (fMeterGraphServiceRequestEntity.getMeterData() == MeterData.CANCEL) {
				int index = fCancelRequestList.indexOf(fMeterGraphServiceRequestEntity.getRequestId());
				if (index >= 0) {
					fCancelRequestList.remove(index);
				}
				return true;
			}
			// Calls isCancelRequest while holding the list lock. Java monitors are reentrant, so
			// this does not deadlock.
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
		// Both databases are opened on every run, including runs that are then cancelled.
		workDatabase = Database.open(true);
		cacheDatabase = Database.open(false);

		isAccumulateDailyCallback = false;
		isSimpleSummarySizeCallback = false;
		isSimpleSummaryCallback = false;

		isSleepSummaryIndexCallback = false;
		isEventMarkerIndexCallback = false;
		isSleepSummaryCallback = false;
		isEventMarkerCallback = false;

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

		// The pulse cache is rebuilt per run, but cacheDate is not cleared here, so its entries
		// carry over between requests.
		cacheMeasureCyclePulseList = new HashMap<String, List<MeasureCyclePulse>>();

		isUseCache = false;

		totalCount = 0.0f;
		nowCount = 0.0f;
	}


	/** 【★サービス】メイン処理 */
	@Override
	protected void onHandleIntent(Intent fIntent) {
		TimeMeasurementHelper.lap("meter.sync.total", LogUtils.m() + ":start");
		LogUtils.d(LogUtils.m() + "request:" + fIntent.getSerializableExtra("request"));

		MeterGraphServiceRequestEntity meterGraphServiceRequestEntity = (MeterGraphServiceRequestEntity)fIntent.getSerializableExtra("request");
		// A missing request returns before init, so no database is opened and nothing is
		// broadcast.
		if (meterGraphServiceRequestEntity == null) {
			return;
		}
		this.init();

		// Cancelled requests return here without a broadcast.
		if (processCancel(meterGraphServiceRequestEntity)) {
			return;
		}

		MeterGraphServiceResponseEntity meterGraphServiceResponseEntity = new MeterGraphServiceResponseEntity();
		meterGraphServiceResponseEntity.setMeterStatus(MeterStatus.SUCCESS);
		meterGraphServiceResponseEntity.setLocalError(LocalError.ERROR_NONE);

		// ★パラメータ設定
		// UTCで管理する。
		Date fStartDate = DateTimeConvertHelper.local2UTC(new Date(meterGraphServiceRequestEntity.getStartDate().longValue()));
		// The end date is inclusive. For example, start day 10 with numberOfDays 3 gives end day
		// 12, since 10 + (3 - 1) = 12. numberOfDays 1 makes from and to the same day.
		Date fEndDate = UTCCalendarUtils.addDate(fStartDate, (meterGraphServiceRequestEntity.getNumberOfDays().intValue()-1));
		this.from = this.toDateString(fStartDate);
		this.to = this.toDateString(fEndDate);
		// The day before the start, one day earlier than from.
		this.dayBefore = this.toDateString(UTCCalendarUtils.addDate(fStartDate, -1));
		if (meterGraphServiceRequestEntity.getToday() != null) {
			// Set to UTC midnight so equalDays below compares whole days only.
			today = UTCCalendarUtils.setMidnight(DateTimeConvertHelper.local2UTC(new Date(meterGraphServiceRequestEntity.getToday().longValue())));
		}
		else {
			today = null;
		}

		// Paging is reset on every request because these fields keep the previous request's
		// values.
		this.limit = LIMIT_MAX;
		this.offset = 0;
		this.order = ORDER_ASC;

		meterGraphServiceResponseEntity.setRequestEntity(meterGraphServiceRequestEntity);

		// ★リクエスト種別ごとに処理を呼び分ける。
		switch (meterGraphServiceRequestEntity.getMeterData()) {
			case CACHE:
			{
				// Exactly one day takes the single-day path. Any other count uses the multi-day
				// path.
				if (meterGraphServiceRequestEntity.getNumberOfDays().longValue() == 1L) {
					meterGraphServiceResponseEntity = this.processCacheOneDay(meterGraphServiceResponseEntity);
				}
				else {
					meterGraphServiceResponseEntity = this.processCacheDays(meterGraphServiceResponseEntity);
				}
				break;
			}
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
			case SIMPLE_SUMMARY:
			{
				meterGraphServiceResponseEntity = this.processSimpleSummary(meterGraphServiceResponseEntity);
				break;
			}
			case WORKOUT:
			{
				meterGraphServiceResponseEntity = this.processWorkout(meterGraphServiceResponseEntity);
				break;
			}
			case DAILY_SUMMARY:
			{
				meterGraphServiceResponseEntity = this.processDailySummary(meterGraphServiceResponseEntity);
				break;
			}
			case DAILY_SUMMARY_MERGED:
			{
				if (meterGraphServiceRequestEntity.getNumberOfDays().longValue() == 1L) {
					// ★今日以外の1日分
					if (today == null || !UTCCalendarUtils.equalDays(fStartDate, today)) {
						meterGraphServiceResponseEntity = this.processOneDay(meterGraphServiceResponseEntity);
					}
					// ★今日の1日分
					else {
						meterGraphServiceResponseEntity = this.processDailySummaryMergedData(meterGraphServiceResponseEntity);
					}
				}
				else {
					// Multi-day merged requests always use the merged path, whatever today is.
					meterGraphServiceResponseEntity = this.processDaysMergedData(meterGraphServiceResponseEntity);
				}
				break;
			}
			default: {
				// Any request type without a case here fails at once instead of sending an empty
				// response.
				throw new BadLogicException();
			}
		}
		// Only reached after a case has built the response, so each handled request sends exactly
		// one broadcast.
		this.sendBroadcast(meterGraphServiceResponseEntity, null);
	}

	private Date today = null;
}
