/*
 * Holds device function settings as six strings: LED, vibration and information-zone values, plus
 * an update timestamp and an etag. Setters store values without checks and getters return them.
 * toString joins all six through the getters into one line.
 */
package com.epson.pulsenseview.entity.web;

/**
 * 2.5	[WEB]IF機能設定の取得
 *
 */
public class WebDeviceSettingEntity {

	//LEDの常時点灯フラグ
	/*
	 * "on" … 常時点灯
	 * "off" … 消灯
	 * "auto" … シャットダウンしないようにバッジが気を利かせてオンオフ
	 */
    private String led_flag;

    //バイブレーション動作フラグ
    private String vibration_flag;

    //低頻度動作フラグ
    private String vibration_flag_detail;

    //使える情報を表す
    /*
     * 1: 機能追加の日付より小さい日付のデータ。情報を表示しない。
     * 2: 機能追加の日付で情報を表示する。
     * 3: 標準の情報を表示する。
     */
    private String information_zone;

	//最終更新日
    private String updated_at;

    //etag
    private String etag;

	public void setEtag(String etag) {
		this.etag = etag;
	}

	/**
	 * information_zone is a String, so the values 1, 2 and 3 listed on the field are held as text
	 * and must be compared with "2".equals(value), not as numbers.
	 */
	public void setInformation_zone(String information_zone) {
		this.information_zone = information_zone;
	}

	/**
	 * led_flag accepts any string, and the three values listed on the field are not enforced.
	 */
	public void setLed_flag(String led_flag) {
		this.led_flag = led_flag;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}

	public void setVibration_flag(String vibration_flag) {
		this.vibration_flag = vibration_flag;
	}

	public void setVibration_flag_detail(String vibration_flag_detail) {
		this.vibration_flag_detail = vibration_flag_detail;
	}

	@Override
	public String toString() {
		// Fields that were never set print as null. With only led_flag set to "on", the result
		// begins "WebDeviceSettingEntity(led_flag=on, vibration_flag=null" and ends "etag=null)".
		return "WebDeviceSettingEntity(led_flag=" + this.getLed_flag() + ", vibration_flag="
				+ this.getVibration_flag()+ ", vibration_flag_detail=" + this.getVibration_flag_detail()
				+ ", information_zone=" + this.getInformation_zone() + ", updated_at=" + this.getUpdated_at()
				+ ", etag=" + this.getEtag() + ")";
	}

	public String getLed_flag() {
		return led_flag;
	}

	public String getVibration_flag() {
		return vibration_flag;
	}

	public String getVibration_flag_detail() {
		return vibration_flag_detail;
	}

	public String getInformation_zone() {
		return information_zone;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public String getEtag() {
		return etag;
	}
}
