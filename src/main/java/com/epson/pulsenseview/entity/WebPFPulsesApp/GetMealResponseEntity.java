package com.epson.pulsenseview.entity.WebPFPulsesApp;

import com.epson.pulsenseview.entity.sqlite.WorkMealRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;

import java.util.List;

/**
 * GetMealResponseEntity.
 *
 */
public class GetMealResponseEntity {

    /** WEB応答結果 */
	private WebResponseEntity webResponseEntity;

	/** 食事記録リスト */
	private List<WorkMealRecordEntity> records;

	/**
	 * Method setRecords.
	 * @param records records
	 */
	public void setRecords(List<WorkMealRecordEntity> records) {
		// Keeps the given list itself; no copy is made and null is stored as is.
		this.records = records;
	}

	/**
	 * Method setWebResponseEntity.
	 * @param webResponseEntity webResponseEntity
	 */
	public void setWebResponseEntity(WebResponseEntity webResponseEntity) {
		this.webResponseEntity = webResponseEntity;
	}

	/**
	 * Method getWebResponseEntity.
	 * @return WebResponseEntity
	 */
	public WebResponseEntity getWebResponseEntity() {
		// Null until setWebResponseEntity is called.
		return webResponseEntity;
	}

	/**
	 * Method getRecords.
	 * @return List<WorkMealRecordEntity>
	 */
	public List<WorkMealRecordEntity> getRecords() {
		// Returns the stored list itself, or null if none was set.
		return records;
	}
}
