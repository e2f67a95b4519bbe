/*
 * Holds one pulse-record download result: the web response status, the parsed records, and a total
 * record count that starts at 0. Lombok generates the getters, the records setter and a toString
 * with field names; the total and response setters are written out by hand.
 */
package com.epson.pulsenseview.entity.WebPFPulsesApp;

import com.epson.pulsenseview.entity.sqlite.WorkPulsesRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * GetPulseResponseEntity.
 *
 */
@ToString(includeFieldNames = true)
public class GetPulseResponseEntity {

    /** WEB応答結果 */
	@Getter
	private WebResponseEntity webResponseEntity;

	/** 脈拍記録リスト */
	@Getter
	@Setter
	private List<WorkPulsesRecordEntity> records;

	/** 総レコード数 */
	@Getter
	private int total = 0;

	/**
	 * Method setTotal.
	 * @param total 総レコード数
	 */
	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * Method setWebResponseEntity.
	 * @param webResponseEntity webResponseEntity
	 */
	public void setWebResponseEntity(WebResponseEntity webResponseEntity) {
		this.webResponseEntity = webResponseEntity;
	}
}
