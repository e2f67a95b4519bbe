/*
 * Shared base for the exercise requests; its storeResult turns one web exercise record into a
 * work-table row.
 */
package com.epson.pulsenseview.application.WebPFExerciseRecordsApp;

import com.epson.pulsenseview.application.EpsonWebRequestSpecImpl;
import com.epson.pulsenseview.entity.sqlite.WorkExerciseRecordsEntity;
import com.epson.pulsenseview.entity.web.WebExerciseRecordEntity;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkExerciseRecordsModel;

public class BaseExercise extends EpsonWebRequestSpecImpl {
	
	/**
	 * Copies the id, the start and end dates and times, and the type, then inserts through the
	 * caller's Database. Clearing the table beforehand is left to the caller.
	 */
	public void storeResult(Database db, WebExerciseRecordEntity item) {
		WorkExerciseRecordsEntity exerciseRecordEntity = new WorkExerciseRecordsEntity();

		exerciseRecordEntity.setId(item.getId());
		exerciseRecordEntity.setStartDate(item.getStart_date());
		exerciseRecordEntity.setStartTime(item.getStart_time());
		exerciseRecordEntity.setEndDate(item.getEnd_date());
		exerciseRecordEntity.setEndTime(item.getEnd_time());
		exerciseRecordEntity.setType(item.getType());
		
		WorkExerciseRecordsModel.insertOne(db, exerciseRecordEntity);
		
	}

}
