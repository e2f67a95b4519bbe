/*
 * Shared base for the body-weight request classes. It converts a server-side weight record into
 * the local work entity and upserts that entity into the work table.
 */
package com.epson.pulsenseview.application.WebPFWeightRecordsApp;

import com.epson.pulsenseview.application.EpsonWebRequestSpecImpl;
import com.epson.pulsenseview.entity.sqlite.WorkBodyWeightRecordEntity;
import com.epson.pulsenseview.entity.web.WebBodyWeightRecordEntity;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkBodyWeightRecordsModel;

public class BaseBodyWeight extends EpsonWebRequestSpecImpl
{
	public void storeResult(Database db,WebBodyWeightRecordEntity entity){
		WorkBodyWeightRecordsModel.insertOrUpdateOne(db,toWorkEntity(entity));
	}
	/**
	 * This method is static so GetBodyWeight can reuse it for the cache table and for parseEntity.
	 * Fields copy one-to-one, except that updated_at maps to updatedAtTime.
	 */
	public static WorkBodyWeightRecordEntity toWorkEntity(WebBodyWeightRecordEntity in){
		WorkBodyWeightRecordEntity out = new WorkBodyWeightRecordEntity();
		out.setId            (in.getId());
		out.setDate          (in.getDate());
		out.setValue         (in.getValue());
		out.setBmi           (in.getBmi());
		out.setUpdatedAtTime (in.getUpdated_at());
		return out;
	}

}
