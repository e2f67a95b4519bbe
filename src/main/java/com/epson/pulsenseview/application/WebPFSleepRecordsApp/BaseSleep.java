/*
 * Holds the conversion shared by the sleep request classes: a web sleep record becomes a
 * WorkSleepRecordEntity field by field, and storeResult inserts that one row.
 */
package com.epson.pulsenseview.application.WebPFSleepRecordsApp;

import com.epson.pulsenseview.application.EpsonWebRequestSpecImpl;
import com.epson.pulsenseview.entity.sqlite.WorkSleepRecordEntity;
import com.epson.pulsenseview.entity.web.WebSleepRecordEntity;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkSleepRecordsModel;

public class BaseSleep  extends EpsonWebRequestSpecImpl {

	/**
	 * Inserts without deleting or opening a transaction, so callers clear the table and manage
	 * transactions themselves, as GetSleep does around its loop.
	 */
	public void storeResult(Database database, WebSleepRecordEntity model) {
		WorkSleepRecordEntity entity = toWorkEntity(model);
		WorkSleepRecordsModel.insertOne(database, entity);
	}

	/**
	 * Static so GetSleep.parseEntity can map records without an instance. The id and etag are
	 * carried over along with the times and durations.
	 */
	public static WorkSleepRecordEntity toWorkEntity(WebSleepRecordEntity model) {
		WorkSleepRecordEntity entity = new WorkSleepRecordEntity();
		entity.setId(model.getId());
		entity.setStartDate(model.getStart_date());
		entity.setStartTime(model.getStart_time());
		entity.setEndDate(model.getEnd_date());
		entity.setEndTime(model.getEnd_time());
		entity.setDurationL1(model.getDuration_l1());
		entity.setDurationL2(model.getDuration_l2());
		entity.setDurationL3(model.getDuration_l3());
		entity.setDurationL4(model.getDuration_l4());
		entity.setAwakeDuration(model.getAwake_duration());
		entity.setMinPulse(model.getMin_pulse());
		entity.setEtag(model.getEtag());
		return entity;
	}

}
