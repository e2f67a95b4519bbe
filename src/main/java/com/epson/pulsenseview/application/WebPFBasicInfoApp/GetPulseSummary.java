/*
 * Builds an authorized GET for daily pulse summaries and, when the reply arrives, replaces the
 * work pulse-summary table with the returned days. responseProcessing calls parseEntity first.
 * parseEntity rejects a reply with another request code and maps each summary item into a record
 * entity; only after that is the database opened and the table rewritten. A non-OK or empty reply
 * parses to an empty list, so the table is still cleared and stays empty.
 */
package com.epson.pulsenseview.application.WebPFBasicInfoApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.application.EpsonWebRequestSpecImpl;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.sqlite.WorkPulsesSummaryRecordEntity;
import com.epson.pulsenseview.entity.webresponse.PulseSummaryEntity;
import com.epson.pulsenseview.entity.webresponse.WebPulsesSummaryEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.helper.GsonHelper;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkPulsesSummaryRecordsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * サーバから日ごとのサマリーを取得するリクエスト
 */
public class GetPulseSummary extends EpsonWebRequestSpecImpl implements EpsonWebRequestSpec{

	@Override
	public String getAccept() {
		return "application/json;charset=utf-8";
	}

	@Override
	public String getContentType(){
		// No body goes with this GET, so no content type is given.
		return null;
	}

	@Override
	public String getUrl() {
		String url = AppConfig.getWebPfHostName() + "/1/wellness/users";

		// The three %s placeholders for limit, offset and order are left unformatted, so the
		// returned value is a format template rather than a finished URL.
		url += "/" + UserDefault.getUserId() + "/pulses/daily_summary/?limit=%s&offset=%s&order=%s";

		return url;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.GET;
	}

	@Override
	public String getAuthorization() {
		return "Bearer " + UserDefault.getAccessToken();
	}

	@Override
	public void responseProcessing(WebResponseEntity responseEntity) {

		// Parsing comes before the database is touched, so a wrong request code throws
		// BadLogicException without clearing the table.
		List<WorkPulsesSummaryRecordEntity> workPulsesSummaryRecordEntityList = parseEntity(responseEntity);

		Database db = Database.open(true);

		//一時テーブルから削除
		WorkPulsesSummaryRecordsModel.deleteAll(db);

		// The delete above runs before beginTransaction. If an insert fails, only the inserts are
		// rolled back and the cleared rows do not come back.
		db.beginTransaction();
		try {

			//登録
			for (WorkPulsesSummaryRecordEntity workPulsesSummaryRecordEntity : workPulsesSummaryRecordEntityList) {
				WorkPulsesSummaryRecordsModel.insertOne(db, workPulsesSummaryRecordEntity);
			}

			db.setTransactionSuccessful();
		} finally {
			// endTransaction commits only if setTransactionSuccessful was reached. An exception
			// from insertOne skips that call, and the inserts are discarded.
			db.endTransaction();
		}
	}

	/**
	 * Public and static, so it can map a reply without an instance. The code check runs before
	 * isOk, so a mismatched code throws even for a failed reply.
	 */
	public static List<WorkPulsesSummaryRecordEntity> parseEntity(WebResponseEntity responseEntity) {
		List<WorkPulsesSummaryRecordEntity> entities = new ArrayList<WorkPulsesSummaryRecordEntity>();

		if (responseEntity.getEpsonWebRequestCode() != EpsonWebRequestCode.GET_PULSE_SUMMARY) {
			throw new BadLogicException("期待してないコード:" + responseEntity.getEpsonWebRequestCode());
		}

		if (responseEntity.isOk()) {
			WebPulsesSummaryEntity webPulsesSummaryEntity = GsonHelper.fromJson(responseEntity, WebPulsesSummaryEntity.class);

			// A null parse result, null items or zero items all leave the list empty. For example,
			// a body with two items yields two records in the same order.
			if (webPulsesSummaryEntity != null && webPulsesSummaryEntity.getItems() != null && 0 < webPulsesSummaryEntity.getItems().size()) {

				//WebPulseSummaryEntityからWorkPulseSummaryRecordEntityへの変換
				for (PulseSummaryEntity pulseSummaryEntity : webPulsesSummaryEntity.getItems()) {
					// Fourteen fields are copied, each getter result passed straight to its
					// matching setter.
					WorkPulsesSummaryRecordEntity pulsesSummaryRecordEntity = new WorkPulsesSummaryRecordEntity();
					pulsesSummaryRecordEntity.setDate(pulseSummaryEntity.getDate());
					pulsesSummaryRecordEntity.setExerciseCalorieOut(pulseSummaryEntity.getExercise_calorie_out());
					pulsesSummaryRecordEntity.setTotalCalorieOut(pulseSummaryEntity.getTotal_calorie_out());
					pulsesSummaryRecordEntity.setBelowZoneDuration(pulseSummaryEntity.getBelow_zone_duration());
					pulsesSummaryRecordEntity.setFatBurnZoneDuration(pulseSummaryEntity.getFat_burn_zone_duration());
					pulsesSummaryRecordEntity.setAerobicZoneDuration(pulseSummaryEntity.getAerobic_zone_duration());
					pulsesSummaryRecordEntity.setAnaerobicZoneDuration(pulseSummaryEntity.getAnaerobic_zone_duration());
					pulsesSummaryRecordEntity.setMaximumZoneDuration(pulseSummaryEntity.getMaximum_zone_duration());
					pulsesSummaryRecordEntity.setStep(pulseSummaryEntity.getStep());
					pulsesSummaryRecordEntity.setDistance(pulseSummaryEntity.getDistance());
					pulsesSummaryRecordEntity.setPhysicalHighStressDuration(pulseSummaryEntity.getPhysical_high_stress_duration());
					pulsesSummaryRecordEntity.setPhysicalLowStressDuration(pulseSummaryEntity.getPhysical_low_stress_duration());
					pulsesSummaryRecordEntity.setMentalHighStressDuration(pulseSummaryEntity.getMental_high_stress_duration());
					pulsesSummaryRecordEntity.setMentalLowStressDuration(pulseSummaryEntity.getMental_low_stress_duration());

					entities.add(pulsesSummaryRecordEntity);
				}
			}
		}

		return entities;
	}
}
