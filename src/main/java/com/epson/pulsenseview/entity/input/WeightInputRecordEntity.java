/*
 * Holds one weight and body-fat record whose values are all kept as strings. The float accessors
 * parse and format those strings, and the Date accessors convert the date string through
 * DateTimeConvertHelper in UTC. Because of this, a string written by one setter can be read back
 * by the matching getter.
 */
package com.epson.pulsenseview.entity.input;

import com.epson.pulsenseview.constant.AppTimeZone;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;

import java.util.Date;
import java.util.Locale;

/**
 * 体重/体脂肪率入力記録情報エンティティ
 */
public class WeightInputRecordEntity {
    /**
     * ID（DB上整理番号）
     */
    private Long _id = 0L;

    /**
     * 計測日
     */
    private String date;

    /**
     * 体重ID
     */
    private String weightId;

    /**
     * 体重
     */
    private String weight;

    /**
     * 脂肪ID
     */
    private String fatId;

    /**
     * 脂肪（％）
     */
    private String fat;

    /**
     * 登録日
     */
    private Long createdAt = 0L;

    /**
     * 更新日
     */
    private Long updatedAt = 0L;

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFat(String fat) {
        this.fat = fat;
    }

    public void setFatId(String fatId) {
        this.fatId = fatId;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setWeightId(String weightId) {
        this.weightId = weightId;
    }

    /**
     * _id, createdAt and updatedAt start at 0 until their setters are called.
     */
    public void set_id(Long _id) {
        this._id = _id;
    }

    public Long get_id() {
        return _id;
    }

    public String getDate() {
        return date;
    }

    public String getWeightId() {
        return weightId;
    }

    public String getWeight() {
        return weight;
    }

    public String getFatId() {
        return fatId;
    }

    public String getFat() {
        return fat;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Parses the stored string in AppTimeZone.UTC, the same zone setDateDate writes with, so the
     * two round-trip.
     */
    public Date getDateDate() {
        return DateTimeConvertHelper.getDateFromOriginalFormat(this.date, AppTimeZone.UTC);
    }

    public void setDateDate(Date date) {
        // Replaces the string date with the helper's DB-format string in UTC.
        this.date = DateTimeConvertHelper.getDbDateString(date, AppTimeZone.UTC);
    }

    /**
     * 体重を数値として取得
     *
     * @return 体重
     */
    public float getWeightFloat() {
        if (this.weight != null) {
            // Commas become dots before parsing, so "65,5" reads as 65.5. Text that is still not a
            // number makes Float.parseFloat throw NumberFormatException.
            return Float.parseFloat(this.weight.replace(",", "."));
        }
        // A null weight yields 30.00 instead of throwing.
        return 30.00f;
    }

    /**
     * 体重を数値として設定
     *
     * @param weight 体重
     */
    public void setWeightFloat(float weight) {
        // Locale.US gives two decimals with a dot, so 65.456f is stored as "65.46" and parses back
        // through getWeightFloat.
        this.weight = String.format(Locale.US, "%.2f", weight).replace(",", ".");
    }

    /**
     * 体脂肪率を数値として取得
     *
     * @return 体脂肪率
     */
    public float getFatFloat() {
        if (this.fat != null) {
            // Uses the same comma-to-dot handling as getWeightFloat, so "22,5" gives 22.5.
            return Float.parseFloat(this.fat.replace(",", "."));
        }
        // A null fat value yields 1.0.
        return 1.0f;
    }

    /**
     * 体脂肪率を数値として設定
     *
     * @param fat 体脂肪率
     */
    public void setFatFloat(float fat) {
        // Keeps one decimal, so 22.46f is stored as "22.5".
        this.fat = String.format(Locale.US, "%.1f", fat).replace(",", ".");
    }
}
