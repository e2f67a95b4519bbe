/*
 * Fetches meal, sleep, or weight-and-fat records from the web platform for a requested date range,
 * stores them in local work tables, and broadcasts the outcome. onHandleIntent opens the work
 * database and reads the InputServiceGetRequestEntity from the "getRequest" extra. It dispatches
 * on the request's input action to one of three handlers and broadcasts their
 * InputServiceResponseEntity under the "INPUT" extra. Each handler turns the start date and day
 * count into an inclusive yyyy-MM-dd range and calls the matching WebPF loaders. On success the
 * handler replaces the work table contents; on failure it returns the failing web response
 * unchanged so the receiver can report the error.
 */
package com.epson.pulsenseview;

import android.content.Intent;
import android.os.IBinder;

import com.epson.pulsenseview.application.WebPFFatRecords;
import com.epson.pulsenseview.application.WebPFGenerateEstimationGraph;
import com.epson.pulsenseview.application.WebPFGoal;
import com.epson.pulsenseview.application.WebPFMealRecords;
import com.epson.pulsenseview.application.WebPFSleepRecords;
import com.epson.pulsenseview.application.WebPFWeightRecords;
import com.epson.pulsenseview.entity.WebPFPulsesApp.GetMealResponseEntity;
import com.epson.pulsenseview.entity.WebPFPulsesApp.GetSleepResponseEntity;
import com.epson.pulsenseview.entity.input.InputServiceGetRequestEntity;
import com.epson.pulsenseview.entity.input.InputServiceResponseEntity;
import com.epson.pulsenseview.entity.input.WeightInputRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkBodyFatRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkBodyWeightRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkMealRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkSleepRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkBodyFatRecordsModel;
import com.epson.pulsenseview.model.sqlite.WorkBodyWeightRecordsModel;
import com.epson.pulsenseview.model.sqlite.WorkMealRecordsModel;
import com.epson.pulsenseview.model.sqlite.WorkSleepRecordsModel;
import com.epson.pulsenseview.model.sqlite.WorkWeightInputRecordsModel;
import com.epson.pulsenseview.utility.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 入力データ（食事・睡眠・体重）取得サービス
 */
public class InputWebService extends BaseIntentService {

	private static final String ORDER_DESC = "desc";

	/** 作業用データベース */
	private Database workDatabase;

	public InputWebService() {
		super(LogUtils.m());
		LogUtils.d("Constractor");
	}

	/**
	 * Fills workDatabase at the start of every intent, so createWeightInputRecords always works on
	 * a database opened for the current request. The meal and sleep handlers open their own
	 * Database instead of reading this field.
	 */
	public void init() {
		workDatabase = Database.open(true);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LogUtils.d(LogUtils.m() + "request:" + intent.getSerializableExtra("request"));

		init();

		InputServiceGetRequestEntity getRequest = (InputServiceGetRequestEntity)intent.getSerializableExtra("getRequest");
		// An intent without a "getRequest" extra is ignored and no broadcast is sent, so a
		// listener waiting for an INPUT reply never hears back.
		if(getRequest != null) {
			InputServiceResponseEntity response = new InputServiceResponseEntity();
			// The action is copied before dispatch so the receiver can route the reply. For the
			// default branch this sends a response with no web response, which
			// WebBroadcastReceiver reports as WEB_COMMUNICATION_FAIL.
			response.setInputAction(getRequest.getInputAction());
			switch (getRequest.getInputAction()) {
			case MEAL_GET:
				response = getProcessMealGet(getRequest, response);
				break;
			case WEIGHT_GET_SUMMARY:
				response = getProcessWeightGetSummary(getRequest, response);
				break;
			case SLEEP_GET:
				response = getProcessSleepGet(getRequest, response);
				break;
			default:
				break;
			}
			sendBroadcast(response);
		}
	}

	/**
	 * 体重要約取得処理
	 * @param getRequestEntity
	 * @param responseEntity
	 * @return InputServiceResponseEntity
	 */
	private InputServiceResponseEntity getProcessWeightGetSummary(InputServiceGetRequestEntity getRequestEntity, InputServiceResponseEntity responseEntity) {

		// Runs four loads in a fixed chain: estimation graph, goal, weight records, fat records.
		// Each starts only if the previous one returned a non-null OK response. The first failing
		// response, possibly null, becomes the result and ends the chain. Only when all four
		// succeed are the work weight and fat rows merged, and the fat response is returned as the
		// success result.
		WebPFGenerateEstimationGraph graphWPF;
		WebPFGoal goalWPF;

		// リクエストから開始日・日数を取り出す
		Date startDate = getRequestEntity.getStartDate();
		Long numberOfDays = getRequestEntity.getNumberOfDays();
		Calendar endCal = Calendar.getInstance();
		endCal.setTime(startDate);
		// The range is inclusive. A start on the 1st with numberOfDays 7 adds 6 days and gives an
		// end on the 7th. numberOfDays must be non-null and at least 1; a value of 0 would put the
		// end one day before the start.
		endCal.add(Calendar.DAY_OF_MONTH, numberOfDays.intValue()-1);
		LogUtils.d(LogUtils.m() + ":" + startDate.getTime() + ":" + endCal.getTime());
		// Locale.US keeps the digits ASCII whatever the device locale. Both the Calendar and the
		// formatter use the default time zone, so the strings are local calendar dates.
		SimpleDateFormat yyyyMMdd_format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String startString = yyyyMMdd_format.format(startDate);
		String endString = yyyyMMdd_format.format(endCal.getTime());

		graphWPF = new WebPFGenerateEstimationGraph(this);
		WebResponseEntity webResponseBC = graphWPF.loadData(false, null, null, null, null);
		if(webResponseBC != null && webResponseBC.isOk()){
			goalWPF = new WebPFGoal(this);
			WebResponseEntity webResponseGoal = goalWPF.loadData(false, true);
			if(webResponseGoal != null && webResponseGoal.isOk()){
				WebPFWeightRecords weightWPF = new WebPFWeightRecords(this);
				WebResponseEntity webResponseW = weightWPF.loadData(false, startString, endString, 100, 0 , "asc");
				if(webResponseW != null && webResponseW.isOk()){
					WebPFFatRecords fatWPF = new WebPFFatRecords(this);
					WebResponseEntity webResponseF = fatWPF.loadData(false, startString, endString, 100, 0 , "asc");
					if(webResponseF != null && webResponseF.isOk()){
						// Reached only after both the weight and fat loads returned OK, so the
						// merge reads the work tables as they stand at that point.
						createWeightInputRecords();

						responseEntity.setWebResponseEntity(webResponseF);
					}else{
						//FAT_GETエラー
						responseEntity.setWebResponseEntity(webResponseF);
					}

				}else{
					//WEIGHT_GETエラー
					responseEntity.setWebResponseEntity(webResponseW);
				}

			}else{
				//GOAL_GETエラー
				responseEntity.setWebResponseEntity(webResponseGoal);
			}

		}else{
			//ESTIMATION_GENERATEエラー
			responseEntity.setWebResponseEntity(webResponseBC);
		}


		return responseEntity;
	}
	/**
	 * 体重・体脂肪データ作成
	 */
	private void createWeightInputRecords() {

		// Keyed by the date string, so a weight row and a fat row with the same date end up in one
		// record. If a table holds two rows for one date, the one read later overwrites the
		// earlier values.
		HashMap<String, WeightInputRecordEntity> mapRecords = new HashMap<String, WeightInputRecordEntity>();

		// 体重データの取得
		for (WorkBodyWeightRecordEntity record : WorkBodyWeightRecordsModel.selectAll(workDatabase)) {
			WeightInputRecordEntity entity = new WeightInputRecordEntity();
			entity.setDate(record.getDate());
			entity.setWeightId(record.getId());
			entity.setWeight(record.getValue());
			mapRecords.put(record.getDate(), entity);
		}

		// 体脂肪データの取得
		for (WorkBodyFatRecordEntity record : WorkBodyFatRecordsModel.selectAll(workDatabase)) {
			// A date with fat but no weight gets a record holding only the fat id and value. A
			// date with weight only keeps its fat fields unset.
			WeightInputRecordEntity entity = mapRecords.get(record.getDate());
			if (entity == null) {
				entity = new WeightInputRecordEntity();
				entity.setDate(record.getDate());
				entity.setFatId(record.getId());
				entity.setFat(record.getValue());
				mapRecords.put(record.getDate(), entity);
			} else {
				entity.setFatId(record.getId());
				entity.setFat(record.getValue());
				mapRecords.put(record.getDate(), entity);
			}
		}

		// 一度全削除してからDBに保存
		WorkWeightInputRecordsModel.deleteAll(workDatabase);
		// Rows are inserted in HashMap iteration order, which is not sorted by date.
		for (Map.Entry<String, WeightInputRecordEntity> entry : mapRecords.entrySet()) {
			WorkWeightInputRecordsModel.insertOne(workDatabase, entry.getValue());
		}
	}

	/**
	 * 食事取得処理
	 * @param getRequestEntity
	 * @param responseEntity
	 * @return InputServiceResponseEntity
	 */
	private InputServiceResponseEntity getProcessMealGet(InputServiceGetRequestEntity getRequestEntity, InputServiceResponseEntity responseEntity) {
		// リクエストから開始日・日数を取り出す
		Date startDate = getRequestEntity.getStartDate();
		Long numberOfDays = getRequestEntity.getNumberOfDays();
		Calendar endCal = Calendar.getInstance();
		endCal.setTime(startDate);
		endCal.add(Calendar.DAY_OF_MONTH, numberOfDays.intValue()-1);
		LogUtils.d(LogUtils.m() + ":" + startDate.getTime() + ":" + endCal.getTime());
		SimpleDateFormat yyyyMMdd_format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String startString = yyyyMMdd_format.format(startDate);
		String endString = yyyyMMdd_format.format(endCal.getTime());

		WebPFMealRecords mealWPF = new WebPFMealRecords(this);
		GetMealResponseEntity getDataResponse = mealWPF.loadData(false, startString, endString, 0, "asc");
		// On success the work meal table is emptied and refilled with the returned records. On
		// failure the table is left as it was and only the web response is passed back.
		if(getDataResponse.getWebResponseEntity() != null && getDataResponse.getWebResponseEntity().isOk()){
			Database database = Database.open(true);
			WorkMealRecordsModel.deleteAll(database);
			for (WorkMealRecordEntity entity : getDataResponse.getRecords()) {
				WorkMealRecordsModel.insertOne(database, entity);
			}

			responseEntity.setWebResponseEntity(getDataResponse.getWebResponseEntity());
		}else{
			//mealGETエラー
			responseEntity.setWebResponseEntity(getDataResponse.getWebResponseEntity());
		}

		return responseEntity;
	}
	/**
	 * 睡眠時間取得処理
	 * @param getRequestEntity
	 * @param responseEntity
	 * @return InputServiceResponseEntity
	 */
	private InputServiceResponseEntity getProcessSleepGet(InputServiceGetRequestEntity getRequestEntity, InputServiceResponseEntity responseEntity) {
		// リクエストから開始日・日数を取り出す
		Date startDate = getRequestEntity.getStartDate();
		Long numberOfDays = getRequestEntity.getNumberOfDays();
		Calendar endCal = Calendar.getInstance();
		endCal.setTime(startDate);
		endCal.add(Calendar.DAY_OF_MONTH, numberOfDays.intValue()-1);
		LogUtils.d(LogUtils.m() + ":" + startDate.getTime() + ":" + endCal.getTime());
		SimpleDateFormat yyyyMMdd_format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String startString = yyyyMMdd_format.format(startDate);
		String endString = yyyyMMdd_format.format(endCal.getTime());

		WebPFSleepRecords sleepWPF = new WebPFSleepRecords(this);
		GetSleepResponseEntity getDataResponse = sleepWPF.loadData(false, false, "end_date", startString, endString, 0, "asc");
		if(getDataResponse.getWebResponseEntity() != null && getDataResponse.getWebResponseEntity().isOk()){
			Database database = Database.open(true);
			// The transaction spans the delete and every insert. setTransactionSuccessful is
			// reached only after the last insert and after the response is set, and endTransaction
			// in finally runs even when an insert throws.
			database.beginTransaction();
			WorkSleepRecordsModel.deleteAll(database);
			try {
				for (WorkSleepRecordEntity entity : getDataResponse.getRecords()) {
					LogUtils.d("sleep check null " + "getProcessSleepGet():" + entity.getStartDate() + " / " + entity.getEndDate() + entity.getDurationL1() + " / " + entity.getEndDate() + entity.getDurationL4() + " / " + entity.getEndDate() + entity.getAwakeDuration());
					WorkSleepRecordsModel.insertOne(database, entity);
				}

				responseEntity.setWebResponseEntity(getDataResponse.getWebResponseEntity());
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		}else{
			//sleepGETエラー
			responseEntity.setWebResponseEntity(getDataResponse.getWebResponseEntity());
		}

		return responseEntity;
	}

	/**
	 * setPackage limits delivery to this app with action W310_COMMON_ACTION. The "INPUT" key is
	 * the one WebBroadcastReceiver reads for input results. A null entity still broadcasts, but
	 * without that extra.
	 */
	private void sendBroadcast(InputServiceResponseEntity responseEntity) {
		Intent responseIntent = new Intent();
		if (responseEntity != null) {
			responseIntent.putExtra("INPUT", responseEntity);
		}
		responseIntent.setAction("W310_COMMON_ACTION");
		responseIntent.setPackage(getPackageName());
		sendBroadcast(responseIntent);
	}

	/**
	 * The lifecycle overrides below only log and then defer to the base class.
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
