/*
 * Stores a user's profile: id, name, two flags, a mail receipt timestamp, a service start date and
 * a last login timestamp. Every field is a String, including the flags and timestamps, and each
 * has one setter and one getter that pass the value through with no conversion.
 */
package com.epson.pulsenseview.entity.webresponse;

/**
 * Web Userプロフィール
 *
 * ユーザー情報の格納およびアクセッサメソッドです。(Web用)
 */
public class UserProfileEntity {

    /**
     * ユーザーID
     */
    private String user_id;

    /**
     * ユーザー名
     */
    private String user_name;

    /**
     * ダイエットアドバイスフラグ
     */
    private String diet_advice_flag;

    /**
     * メール受信の有無
     */
    private String mail_receipt_flag;

    /**
     * メール受信タイムスタンプ
     */
    private String mail_receipt_timestamp;

    /**
     * サービス開始日
     */
    private String service_starting_date;

    /**
     * 最終ログインタイムスタンプ
     */
    private String last_login_timestamp;

    /**
     * The flags are Strings, not booleans, so whatever text is set comes back as is. This class
     * defines no true or false values for them.
     */
    public void setDiet_advice_flag(String diet_advice_flag) {
        this.diet_advice_flag = diet_advice_flag;
    }

    /**
     * Timestamps and the start date stay unparsed Strings, so no time zone or format is applied
     * here.
     */
    public void setLast_login_timestamp(String last_login_timestamp) {
        this.last_login_timestamp = last_login_timestamp;
    }

    public void setMail_receipt_flag(String mail_receipt_flag) {
        this.mail_receipt_flag = mail_receipt_flag;
    }

    public void setMail_receipt_timestamp(String mail_receipt_timestamp) {
        this.mail_receipt_timestamp = mail_receipt_timestamp;
    }

    public void setService_starting_date(String service_starting_date) {
        this.service_starting_date = service_starting_date;
    }

    /**
     * user_id gets no uniqueness or null check here, so two profiles can carry the same id.
     */
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getDiet_advice_flag() {
        return diet_advice_flag;
    }

    public String getMail_receipt_flag() {
        return mail_receipt_flag;
    }

    public String getMail_receipt_timestamp() {
        return mail_receipt_timestamp;
    }

    public String getService_starting_date() {
        return service_starting_date;
    }

    public String getLast_login_timestamp() {
        return last_login_timestamp;
    }
}
