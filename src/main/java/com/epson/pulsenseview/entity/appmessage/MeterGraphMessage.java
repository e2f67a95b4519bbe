/*
 * Carries a meter graph update through the app's message channel: the meter data it concerns, a
 * status, a day count, a percent, a request id, an error, and optional per-category data entities.
 * The six core values can only be set through a constructor; afterwards, only meterData and the
 * five entities have setters. The six-argument constructor sets isResidueSync to false, and the
 * seven-argument one takes it from the caller.
 */
package com.epson.pulsenseview.entity.appmessage;

import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.MeterData;
import com.epson.pulsenseview.constant.MeterStatus;
import com.epson.pulsenseview.entity.meter.WEDataEntity;

import lombok.Getter;

public class MeterGraphMessage implements IAppMessage{

	private MeterData meterData;
	private MeterStatus meterStatus;
	/**
	 * Boxed types, so callers may pass null for these; toString then prints "null".
	 */
	private Long numberOfDays;
	private Integer percent;
	private String requestId;
	private LocalError localError;
	private boolean isResidueSync;

	/**
	 * Written by hand and lists only the seven core fields; the five data entities are left out.
	 */
	@Override
	public String toString() {
		return "MeterGraphMessage(meterData=" + this.getMeterData() + ", meterStatus="
				+ this.getMeterStatus() + ", numberOfDays=" + this.getNumberOfDays()
				+ ", percent=" + this.getPercent() + ", requestId=" + this.getRequestId()
				+ ", localError=" + this.getLocalError() + ", isResidueSync="
				+ this.isResidueSync() + ")";
	}

	/**
	 * Each of the five entities stays null unless its setter is called, because no constructor
	 * takes them.
	 */
	@Getter
	private WEDataEntity calorieEntity;
	/**
	 * calorieEntityを設定する
	 *
	 * @param calorieEntity
	 *            calorieEntity
	 */
	public void setCalorieEntity(WEDataEntity calorieEntity) {
		this.calorieEntity = calorieEntity;
	}

	@Getter
	private WEDataEntity exerciseEntity;
	/**
	 * exerciseEntityを設定する
	 *
	 * @param exerciseEntity
	 *            exerciseEntity
	 */
	public void setExerciseEntity(WEDataEntity exerciseEntity) {
		this.exerciseEntity = exerciseEntity;
	}

	@Getter
	private WEDataEntity sleepEntity;
	/**
	 * sleepEntityを設定する
	 *
	 * @param sleepEntity
	 *            sleepEntity
	 */
	public void setSleepEntity(WEDataEntity sleepEntity) {
		this.sleepEntity = sleepEntity;
	}

	@Getter
	private WEDataEntity stepEntity;
	/**
	 * stepEntityを設定する
	 *
	 * @param stepEntity
	 *            stepEntity
	 */
	public void setStepEntity(WEDataEntity stepEntity) {
		this.stepEntity = stepEntity;
	}

	@Getter
	private WEDataEntity stressEntity;
	/**
	 * stressEntityを設定する
	 *
	 * @param stressEntity
	 *            stressEntity
	 */
	public void setStressEntity(WEDataEntity stressEntity) {
		this.stressEntity = stressEntity;
	}

	public MeterGraphMessage(MeterData meterData, MeterStatus meterStatus, Long numberOfDays, Integer percent, String requestId, LocalError localError){
		this.meterData = meterData;
		this.meterStatus = meterStatus;
		this.numberOfDays = numberOfDays;
		this.percent = percent;
		this.requestId = requestId;
		this.localError = localError;
		this.isResidueSync = false;
	}

	/**
	 * Differs from the constructor above only in taking isResidueSync from the caller.
	 */
	public MeterGraphMessage(MeterData meterData, MeterStatus meterStatus, Long numberOfDays, Integer percent, String requestId, LocalError localError, boolean isResidueSync){
		this.meterData = meterData;
		this.meterStatus = meterStatus;
		this.numberOfDays = numberOfDays;
		this.percent = percent;
		this.requestId = requestId;
		this.localError = localError;
		this.isResidueSync = isResidueSync;
	}

	public MeterData getMeterData() {
		return meterData;
	}

	public void setMeterData(MeterData meterData) {
		this.meterData = meterData;
	}

	public MeterStatus getMeterStatus() {
		return meterStatus;
	}

	public Long getNumberOfDays() {
		return numberOfDays;
	}

	public Integer getPercent() {
		return percent;
	}

	public String getRequestId() {
		return requestId;
	}

	public LocalError getLocalError() {
		return localError;
	}

	public boolean isResidueSync() {
		return isResidueSync;
	}


}
