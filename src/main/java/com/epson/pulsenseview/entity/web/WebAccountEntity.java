/*
 * Holds one account record in plain fields: nine strings for identity, locale and display
 * preferences, and three boolean status flags, each with its own setter and getter. Nothing is
 * computed or validated. Each setter stores the given value as is, and each getter returns the
 * stored value. String fields read back as null until they are set. The boolean fields read back
 * as false until set, so an account whose flags were never filled in reads as unregistered,
 * unverified and without a Sensing ID.
 */
package com.epson.pulsenseview.entity.web;

/**
 * 1.1	[WEB]アカウント情報の取得
 *
 */
public class WebAccountEntity {

	//ログインID ... メールアドレス
    private String login_id;

    //連絡先メールアドレス
    private String email_address;

    //ユーザの言語設定
    private String language;

    //ユーザのタイムゾーン
    private String time_zone;

    //日時の表示形式
    private String date_time_format;

    //国
    private String country;

    //性別
    private String sex;

    //生年月日
    private String date_of_birth;

    //単位の表示形式
    /*
     * “metric” … メートル法
     * “imperial” … ヤード・ポンド法
     */
    private String unit_system;

    //時刻の表示形式
    /*
     * “12” … 12時間表記
     * “24” … 24時間表記
     */
    private String time_style;

    //Sensing IDが設定済みかどうかを表す
    /*
     * true: 設定済み
     * false: 未設定
     */
    private boolean sensing_id;

    //登録したメールアドレスをユーザが認証済みの場合はtrue、未認証の場合はfalseが返却
    private boolean email_address_verified;

    //アカウント登録が完了しているかどうかを表す
    /*
     * true: アカウント登録済み、または、ゲストログイン中
     * (true =>badge_sync_flagがfalseの場合、ゲストログイン中)
     * false: アカウント登録中、または、サインアウト(アプリを利用中でない)状態
     * (つまり、リソースオーナーとアプリ利用状態となるのはSensingbadgeの設定完了後で、
     * falseの場合はクライアントにSensing ID連携画面を表示する)
     */
    private boolean registration_completed;

	/**
	 * String setters accept any value, including null or an empty string, and do not check it
	 * against the value lists noted on the fields, so a unit_system of "Metric" is kept exactly as
	 * given.
	 */
	public void setCountry(String country) {
		this.country = country;
	}

	public void setDate_of_birth(String date_of_birth) {
		this.date_of_birth = date_of_birth;
	}

	public void setDate_time_format(String date_time_format) {
		this.date_time_format = date_time_format;
	}

	public void setEmail_address(String email_address) {
		this.email_address = email_address;
	}

	public void setEmail_address_verified(boolean email_address_verified) {
		this.email_address_verified = email_address_verified;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setLogin_id(String login_id) {
		this.login_id = login_id;
	}

	/**
	 * Boolean setters take a primitive, so a caller holding a null Boolean that unboxes it into
	 * this call gets a NullPointerException before the field changes.
	 */
	public void setRegistration_completed(boolean registration_completed) {
		this.registration_completed = registration_completed;
	}

	public void setSensing_id(boolean sensing_id) {
		this.sensing_id = sensing_id;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setTime_style(String time_style) {
		this.time_style = time_style;
	}

	public void setTime_zone(String time_zone) {
		this.time_zone = time_zone;
	}

	public void setUnit_system(String unit_system) {
		this.unit_system = unit_system;
	}

	/**
	 * String getters hand back the stored reference. A null here means the setter was never called
	 * or was called with null.
	 */
	public String getLogin_id() {
		return login_id;
	}

	public String getEmail_address() {
		return email_address;
	}

	public String getLanguage() {
		return language;
	}

	public String getTime_zone() {
		return time_zone;
	}

	public String getDate_time_format() {
		return date_time_format;
	}

	public String getCountry() {
		return country;
	}

	public String getSex() {
		return sex;
	}

	public String getDate_of_birth() {
		return date_of_birth;
	}

	public String getUnit_system() {
		return unit_system;
	}

	public String getTime_style() {
		return time_style;
	}

	/**
	 * The boolean getters use the is prefix rather than get, so code looking for a method named
	 * getSensing_id will not find one.
	 */
	public boolean isSensing_id() {
		return sensing_id;
	}

	public boolean isEmail_address_verified() {
		return email_address_verified;
	}

	public boolean isRegistration_completed() {
		return registration_completed;
	}
}
