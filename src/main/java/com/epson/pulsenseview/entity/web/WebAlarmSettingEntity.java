/*
 * Holds up to five alarm entries in fixed, numbered slots, each with its own setter and getter.
 * The slots are independent of each other, and any slot not set reads back as null.
 */
package com.epson.pulsenseview.entity.web;

/**
 * 2.2	[WEB]アラーム設定の取得
 *
 */
public class WebAlarmSettingEntity {

	// アラーム情報
	private alarm alarm1;
	private alarm alarm2;
	private alarm alarm3;
	private alarm alarm4;
	private alarm alarm5;

	/**
	 * Stores the given alarm object itself, so later changes made through that object show in what
	 * getAlarm1 returns.
	 */
	public void setAlarm1(alarm alarm1) {
		this.alarm1 = alarm1;
	}

	public void setAlarm2(alarm alarm2) {
		this.alarm2 = alarm2;
	}

	public void setAlarm3(alarm alarm3) {
		this.alarm3 = alarm3;
	}

	public void setAlarm4(alarm alarm4) {
		this.alarm4 = alarm4;
	}

	public void setAlarm5(alarm alarm5) {
		this.alarm5 = alarm5;
	}

	public alarm getAlarm1() {
		return alarm1;
	}

	public alarm getAlarm2() {
		return alarm2;
	}

	public alarm getAlarm3() {
		return alarm3;
	}

	public alarm getAlarm4() {
		return alarm4;
	}

	public alarm getAlarm5() {
		return alarm5;
	}
}
