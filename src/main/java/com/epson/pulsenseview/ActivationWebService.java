/*
 * Runs as an intent service that, for each intent carrying a request extra, calls a fixed chain of
 * web loaders: users, basic info, goal, weight records, devices, alarm, sleep setting and physical
 * fitness. After most of these calls it reads the first row of the matching work table and copies
 * its values into preferences. The steps run strictly in order. The first loader that returns null
 * or a non-OK result stops the chain, so preferences written by earlier steps stay changed while
 * later ones keep their old values. The outcome is wrapped in a response entity and broadcast only
 * within the app's own package.
 */
package com.epson.pulsenseview;

import android.content.Intent;
import android.os.IBinder;

import com.epson.pulsenseview.application.WebAppAlarm;
import com.epson.pulsenseview.application.WebAppDevices;
import com.epson.pulsenseview.application.WebAppPhysicalFitness;
import com.epson.pulsenseview.application.WebAppSleepSetting;
import com.epson.pulsenseview.application.WebPFBasicInfo;
import com.epson.pulsenseview.application.WebPFGoal;
import com.epson.pulsenseview.application.WebPFWeightRecords;
import com.epson.pulsenseview.application.WebPfUsers;
import com.epson.pulsenseview.ble.constant.Language;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.entity.activation.ActivationServiceRequestEntity;
import com.epson.pulsenseview.entity.activation.ActivationServiceResponseEntity;
import com.epson.pulsenseview.entity.sqlite.WorkAccountRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkBasicInfoRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkBodyWeightRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkDeviceSettingRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkGoalRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkPhysicalFitnessRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkSleepSettingRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.GoalHelper;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkAccountRecordModel;
import com.epson.pulsenseview.model.sqlite.WorkAlarmSettingRecordsModel;
import com.epson.pulsenseview.model.sqlite.WorkBasicInfoRecordModel;
import com.epson.pulsenseview.model.sqlite.WorkBodyWeightRecordsModel;
import com.epson.pulsenseview.model.sqlite.WorkDeviceSettingRecordModel;
import com.epson.pulsenseview.model.sqlite.WorkGoalRecordModel;
import com.epson.pulsenseview.model.sqlite.WorkPhysicalFitnessRecordModel;
import com.epson.pulsenseview.model.sqlite.WorkSleepSettingRecordModel;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;

import java.util.List;

/**
 * Keeps no state between intents apart from workDatabase, which init reassigns on every handled
 * request before process reads any work table through it.
 */
public class ActivationWebService extends BaseIntentService {

	/**
	 * Sort order passed to the weight-record load; no other call uses it.
	 */
	private final static String ORDER_DESC = "desc";
	private Database workDatabase;

	public ActivationWebService() {
		super(LogUtils.m());

		LogUtils.d("Constractor");
	}

	/**
	 * Must run before process, because every selectAll call there reads through workDatabase; it
	 * is called once per handled request, not once per service instance.
	 */
	public void init() {
		//DBとの接続を開く
		workDatabase  = Database.open(true);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LogUtils.d(LogUtils.m() + "request:"+intent.getSerializableExtra("request"));
		ActivationServiceRequestEntity request = (ActivationServiceRequestEntity)intent.getSerializableExtra("request");
		// Only the presence of the request extra matters, since its contents are never read. A
		// missing or null extra means no database is opened and no broadcast is sent, so a
		// listener gets no reply at all.
		if(request != null)
		{
			init();
			// process fills this entity and returns it, so the broadcast carries a response even
			// when the very first loader fails.
			ActivationServiceResponseEntity response = new ActivationServiceResponseEntity();
			//実処理
			response = process(response);
			//Broadcast
			sendBroadcast(response);

		}
	}

	private ActivationServiceResponseEntity process(ActivationServiceResponseEntity response) {
		WebResponseEntity result;

		//Web API実行
		//  Web API => WebPfUsers
		result = new WebPfUsers(this).loadData(false,true);
		// A null result counts as failure too; the response then carries null and no later loader
		// runs.
		if(result == null || !result.isOk()) {
			response.setWebResponseEntity(result);
			return response;
		}

		//アカウントデータ取得
		List<WorkAccountRecordEntity> accountlist = WorkAccountRecordModel.selectAll(workDatabase);
		// An empty account table skips all account preferences but does not stop the chain; when
		// several rows exist only the first is used.
		if (accountlist.size() > 0)
		{
			String  login_id = accountlist.get(0).getEmailAddress();
			PreferencesUtils.setString(PreferencesKey.LOGIN_ID, login_id);
			String birth_day = accountlist.get(0).getDateOfBirth();
			PreferencesUtils.setString(PreferencesKey.BIRTHDAY, birth_day);

			// Two-letter codes are widened to region tags before Language.fromString, for example
			// "EN" becomes "en-US"; any other value is passed through unchanged. The raw code is
			// also stored separately under WEB_LANGUAGE below.
			String language = accountlist.get(0).getLanguage();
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

			String country = accountlist.get(0).getCountry();
			PreferencesUtils.setString(PreferencesKey.COUNTRY, country);
			String time_zone = accountlist.get(0).getTimeZone();
			PreferencesUtils.setString(PreferencesKey.TIME_ZONE, time_zone);
			String date_time_format = accountlist.get(0).getDateTimeFormat();
			PreferencesUtils.setString(PreferencesKey.DATE_TIME_FORMAT, date_time_format);
			String gender;
			// Any sex value other than the string "2", including null, is stored as "1", while
			// WEB_GENDER below keeps the unmapped value.
			if("2".equals(accountlist.get(0).getSex())) {
				gender = "2";
			} else {
				gender = "1";
			}

			PreferencesUtils.setString(PreferencesKey.GENDER, gender);
			String unit_system = accountlist.get(0).getUnitSystem();
			PreferencesUtils.setString(PreferencesKey.UNIT_SYSTEM, unit_system);
			String time_style = accountlist.get(0).getTimeStyle();
			PreferencesUtils.setString(PreferencesKey.TIME_STYLE, time_style);
			String web_language = accountlist.get(0).getLanguage();
			PreferencesUtils.setString(PreferencesKey.WEB_LANGUAGE, web_language);
			String web_country = accountlist.get(0).getCountry();
			PreferencesUtils.setString(PreferencesKey.WEB_COUNTRY, web_country);
			String web_gender = accountlist.get(0).getSex();
			PreferencesUtils.setString(PreferencesKey.WEB_GENDER, web_gender);
		}

		//  Web API => WebPFBasicInfo
		result = new WebPFBasicInfo(this).loadData(false, true);
		if(result == null || !result.isOk()) {
			response.setWebResponseEntity(result);
			return response;
		}

		//ユーザ基本情報取得
		List<WorkBasicInfoRecordEntity> basicInfolist = WorkBasicInfoRecordModel.selectAll(workDatabase);
		if(basicInfolist.size() > 0) {
			String height = basicInfolist.get(0).getHeight();
			PreferencesUtils.setString(PreferencesKey.HEIGHT, height);
			Long activity_level = basicInfolist.get(0).getPhysicalActivityLevel();
			// A null activity level leaves the earlier ACTIVITY_LEVEL in place rather than
			// removing it, unlike the goal fields below.
			if (activity_level != null) {
				PreferencesUtils.setLong(PreferencesKey.ACTIVITY_LEVEL, activity_level);
			}
		}

        //  Web API => WebPFGoal
		result = new WebPFGoal(this).loadData(false, true);
		if(result == null || !result.isOk()) {
			response.setWebResponseEntity(result);
			return response;
		}

		//ゴールデータ取得
		List<WorkGoalRecordEntity> goallist =WorkGoalRecordModel.selectAll(workDatabase);
		if(goallist.size() > 0) {
			String goal_fat = goallist.get(0).getFat();
			PreferencesUtils.setString(PreferencesKey.GOAL_FAT, goal_fat);
			String goal_start = goallist.get(0).getStartDate();
			PreferencesUtils.setString(PreferencesKey.GOAL_PERIOD_START, goal_start);
			String goal_end = goallist.get(0).getEndDate();
			PreferencesUtils.setString(PreferencesKey.GOAL_PERIOD_END, goal_end);

			// Each nullable goal value is either stored or has its key removed, so a goal cleared
			// on the server does not leave a stale value from an earlier activation.
			Long daily_step = goallist.get(0).getStep();
			if (daily_step != null) {
				PreferencesUtils.setLong(PreferencesKey.DAILY_STEP, daily_step);
			}
			else {
				PreferencesUtils.remove(PreferencesKey.DAILY_STEP);
			}
			Long zone_duration = goallist.get(0).getZoneDuration();
			if(zone_duration != null) {
				PreferencesUtils.setLong(PreferencesKey.ZONE_DURATION, zone_duration);
			}
			else {
				PreferencesUtils.remove(PreferencesKey.ZONE_DURATION);
			}
			Long daily_carorie_out =  goallist.get(0).getCalorieOut();
			if(daily_carorie_out != null) {
				PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_OUT, daily_carorie_out);
			}
			else {
				PreferencesUtils.remove(PreferencesKey.DAILY_CARORIE_OUT);
			}
			Long daily_carorie_in = goallist.get(0).getCalorieIn();
			if(daily_carorie_in != null) {
				PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_IN, daily_carorie_in);
			}
			else {
				PreferencesUtils.remove(PreferencesKey.DAILY_CARORIE_IN);
			}
			String updateAt = goallist.get(0).getUpdatedAtTime();
			if(updateAt != null) PreferencesUtils.setString(PreferencesKey.SETTING_TARGET_UPDATE_AT, updateAt);
			else {
				PreferencesUtils.remove(PreferencesKey.SETTING_TARGET_UPDATE_AT);
			}
			String goal_weight = goallist.get(0).getWeight();
			if(goal_weight != null) PreferencesUtils.setString(PreferencesKey.GOAL_WEIGHT, goal_weight);
			else {
				PreferencesUtils.remove(PreferencesKey.GOAL_WEIGHT);
			}
			// TARGET_TERM is derived from the two parsed dates through GoalHelper.getTargetTerm.
			// If either date is null it is written as 0 rather than removed, even though the start
			// and end strings above were still stored.
			if(goallist.get(0).getStartDate() != null && goallist.get(0).getEndDate() != null) {
				PreferencesUtils.setLong(PreferencesKey.TARGET_TERM, GoalHelper.getTargetTerm(
						DateTimeConvertHelper.getDateFromOriginalFormat(goallist.get(0).getStartDate()),
						DateTimeConvertHelper.getDateFromOriginalFormat(goallist.get(0).getEndDate())
					)
				);
			} else {
				PreferencesUtils.setLong(PreferencesKey.TARGET_TERM, 0L);
			}

		}

		//  Web API => WebPFWeightRecords
		result = new WebPFWeightRecords(this).loadData(false,  null, null,1,0,ORDER_DESC);
		// The weight records are requested with ORDER_DESC, and CURRENT_WEIGHT is then taken from
		// the first row the work table returns.
		if(result == null || !result.isOk()) {
			response.setWebResponseEntity(result);
			return response;
		}

		//体重データ取得
		List<WorkBodyWeightRecordEntity> weightlist = WorkBodyWeightRecordsModel.selectAll(workDatabase);
		if(weightlist.size() > 0) {
			String cureent_weight = weightlist.get(0).getValue();
			PreferencesUtils.setString(PreferencesKey.CURRENT_WEIGHT, cureent_weight);
		}

		//  Web API => WebAppDevices
		result = new WebAppDevices(this).loadData(false);
		if(result == null || !result.isOk()) {
			response.setWebResponseEntity(result);
			return response;
		}

		//デバイスセッティング取得
		List<WorkDeviceSettingRecordEntity> devicelist = WorkDeviceSettingRecordModel.selectAll(workDatabase);
		if (devicelist.size() > 0){
			String led_flag = devicelist.get(0).getLedFlag();
			PreferencesUtils.setString(PreferencesKey.DEVICE_LED, led_flag);
			String vibration_flag = devicelist.get(0).getVibrationFlag();
			PreferencesUtils.setString(PreferencesKey.DEVICE_VIBRATION, vibration_flag);
			// Long.parseLong throws NumberFormatException for a null or non-numeric
			// informationZone. Nothing here catches it, so the method exits without reaching the
			// broadcast.
			long information_zone = Long.parseLong(devicelist.get(0).getInformationZone());
			PreferencesUtils.setLong(PreferencesKey.INFORMATION_ZONE, information_zone);
		}

		//  Web API => WebAppAlarm
		result = new WebAppAlarm(this).loadData(false);
		// The alarm step only gates the chain; its table is queried, but nothing from it reaches
		// preferences.
		if(result == null || !result.isOk()) {
			response.setWebResponseEntity(result);
			return response;
		}

		//アラームセッティングデータ取得
		WorkAlarmSettingRecordsModel.selectAll(workDatabase).size();


		//  Web API => WebAppSleepSetting
		result = new WebAppSleepSetting(this).loadData(false);
		if(result == null || !result.isOk()) {
			response.setWebResponseEntity(result);
			return response;
		}

		//スリープセッティングデータ取得
		List<WorkSleepSettingRecordEntity> sleepsettinglist = WorkSleepSettingRecordModel.selectAll(workDatabase);
		if(sleepsettinglist.size() > 0) {
			String sleep_enable = sleepsettinglist.get(0).getEnableFlag();
			PreferencesUtils.setString(PreferencesKey.SLEEP_SETTING_ENABLE, sleep_enable);
			String sleep_start = sleepsettinglist.get(0).getStartTime();
			PreferencesUtils.setString(PreferencesKey.SLEEP_START_TIME, sleep_start);
			String sleep_end = sleepsettinglist.get(0).getEndTime();
			PreferencesUtils.setString(PreferencesKey.SLEEP_END_TIME, sleep_end);
		}

		//  Web API => WebAppPhysicalFitness
		result = new WebAppPhysicalFitness(this).loadData(false);
		if(result == null || !result.isOk()) {
			response.setWebResponseEntity(result);
			return response;
		}

		//フィットネスデータ取得
		List<WorkPhysicalFitnessRecordEntity> physicalfitnesslist= WorkPhysicalFitnessRecordModel.selectAll(workDatabase);
		// An empty fitness table leaves hr_base and hr_max untouched.
		if(physicalfitnesslist.size() > 0) {
			PreferencesUtils.setLong(PreferencesKey.HR_BASE, physicalfitnesslist.get(0).getHrBase());
			PreferencesUtils.setLong(PreferencesKey.HR_MAX, physicalfitnesslist.get(0).getHrMax());
		}

		// Reaching this point means every loader succeeded, so the response carries the last
		// result, the one from the physical-fitness load.
		response.setWebResponseEntity(result);

		//目標体重
		PreferencesUtils.getString(PreferencesKey.GOAL_WEIGHT);

		return response;
	}

	/**
	 * The ACTIVATION extra is left out when response is null, so receivers must handle its
	 * absence. setPackage limits delivery to receivers in this app's own package that listen for
	 * the W310_COMMON_ACTION action.
	 */
	private void sendBroadcast(ActivationServiceResponseEntity response) {
		Intent bi = new Intent();
		if (response != null) {
			bi.putExtra("ACTIVATION", response);
		}

		bi.setAction("W310_COMMON_ACTION");
		bi.setPackage(getPackageName());
		sendBroadcast(bi);
	}

	/**
	 * These lifecycle overrides only log and then delegate to the base class; request handling
	 * itself happens in onHandleIntent.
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

		LogUtils.d("onStartCommand:function:"+intent.getStringExtra("function"));

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void setIntentRedelivery(boolean enabled) {

		LogUtils.d("setIntentRedelivery");
		super.setIntentRedelivery(enabled);
	}


}
