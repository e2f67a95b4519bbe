/*
 * Holds a heart-rate profile of three rates, an on/off flag, an update timestamp and an etag, each
 * stored by its setter and returned by its getter with no checks.
 */
package com.epson.pulsenseview.entity.web;

/**
 * 3.4	[WEB]心拍プロファイルの取得
 *
 */
public class WebPhysicalFitnessEntity {

	//基準心拍数
    private Long hr_base;

    //安静時心拍数
    private Long hr_rest;

    //最大心拍数
    private Long hr_max;

    //有酸素運動閾値自動測定フラグ
    /*
     * "on" … オン
     * "off" … オフ
     */
    private String enable_flag;

    //最終更新日
    private String updated_at;

    //etag
    private String etag;

	public void setEnable_flag(String enable_flag) {
		this.enable_flag = enable_flag;
	}

	public void setEtag(String etag) {
		this.etag = etag;
	}

	/**
	 * The rates are Long rather than long, so an unset rate reads back as null, not 0. Unboxing a
	 * null rate into a long throws a NullPointerException.
	 */
	public void setHr_base(Long hr_base) {
		this.hr_base = hr_base;
	}

	/**
	 * Nothing orders the rates, so hr_rest may be set above hr_max and is kept as given.
	 */
	public void setHr_max(Long hr_max) {
		this.hr_max = hr_max;
	}

	public void setHr_rest(Long hr_rest) {
		this.hr_rest = hr_rest;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}

	public Long getHr_base() {
		return hr_base;
	}

	public Long getHr_rest() {
		return hr_rest;
	}

	public Long getHr_max() {
		return hr_max;
	}

	public String getEnable_flag() {
		return enable_flag;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public String getEtag() {
		return etag;
	}
}
