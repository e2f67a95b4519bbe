/*
 * Fetches daily sleep summaries for the current user and replaces the work sleep summary table
 * with them. The URL leaves limit, offset and order as placeholders. responseProcessing calls the
 * static parseEntity, which validates the request code. It then maps each item's end date, four
 * level durations, awake duration and minimum pulse into a WorkSleepsSummaryRecordEntity. Finally
 * it deletes all rows and inserts the list in one transaction.
 */
package com.epson.pulsenseview.application.WebPFSleepRecordsApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.sqlite.WorkSleepsSummaryRecordEntity;
import com.epson.pulsenseview.entity.webresponse.SleepSummaryEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.entity.webresponse.WebSleepsSummaryEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.helper.GsonHelper;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkSleepsSummaryRecordsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * WebAPI SleepsSummary GET /1/wellness/users/{user_id}/sleeps/daily_summary/
 */
public class GetSleepSummary extends BaseSleep implements EpsonWebRequestSpec {

	@Override
	public String getUrl() {
		String url = AppConfig.getWebPfHostName();
		url += "/1/wellness/users";
		url += "/" + UserDefault.getUserId();
		url += "/sleeps/daily_summary/";
		url += "?limit=%s";
		url += "&offset=%s";
		url += "&order=%s";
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
	public String getAccept() {
		return "application/json;charset=utf-8";
	}

	@Override
	public String getContentType() {
		return null;
	}

    @Override
    public void responseProcessing(WebResponseEntity entity) {
        // A wrong request code throws here, before the database opens. For an error response, a
        // no-write response or an empty item list, parseEntity returns an empty list, and the
        // table is still cleared below.
        List<WorkSleepsSummaryRecordEntity> recordEntityList = parseEntity(entity);
        Database database = Database.open(true);
        // deleteAll sits outside the transaction, so only the inserts are grouped together.
        WorkSleepsSummaryRecordsModel.deleteAll(database);
        database.beginTransaction();
        try {
            for(WorkSleepsSummaryRecordEntity record: recordEntityList) {
                WorkSleepsSummaryRecordsModel.insertOne(database, record);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public static List<WorkSleepsSummaryRecordEntity> parseEntity(WebResponseEntity entity) {
        List<WorkSleepsSummaryRecordEntity> recordEntityList = new ArrayList<>();

        // GetSleepSummary で呼び出されたことを確認
        if(entity.getEpsonWebRequestCode() != EpsonWebRequestCode.GET_SLEEP_SUMMARY) {
            // 期待してないコード
            throw new BadLogicException("期待してないコード:" + entity.getEpsonWebRequestCode());
        }
        // 正常終了時
        if(entity.isOk()) {
            WebSleepsSummaryEntity response = GsonHelper.fromJson(entity, WebSleepsSummaryEntity.class);
            // Here the write flag is tested during parsing, so any caller of parseEntity gets an
            // empty list rather than the data when no write is requested.
            if(!entity.isResultDbWrite()) {
                // DB書き込み不要なら何もしない
            }
            // 正常に終了したが、データが空なら何もしない
            else if (response == null || response.getItems() == null || response.getItems().size() <= 0) {
                // 空なので何もしない
            } else {
                for (SleepSummaryEntity model : response.getItems()) {
                    // Only the end date and the measures are copied. Unlike the sleep records in
                    // BaseSleep, no id or etag is carried over.
                    WorkSleepsSummaryRecordEntity record = new WorkSleepsSummaryRecordEntity();
                    record.setEndDate(model.getEnd_date());
                    record.setDurationL1(model.getDuration_l1());
                    record.setDurationL2(model.getDuration_l2());
                    record.setDurationL3(model.getDuration_l3());
                    record.setDurationL4(model.getDuration_l4());
                    record.setAwakeDuration(model.getAwake_duration());
                    record.setMinPulse(model.getMin_pulse());

                    recordEntityList.add(record);
                }
            }
        }
        //エラーの場合。何もしない。
        else {
            return recordEntityList;
        }

        return recordEntityList;
    }

}
