/*
 * Holds two basic values, a height kept as text and an activity level kept as a boxed Long, each
 * read and written only through its own setter and getter.
 */
package com.epson.pulsenseview.entity.webresponse;

/**
 * 基本情報。
 */
public class BasicInfoEntity {

    /**
     * 身長
     */
    private String height;
    /**
     * 運動レベル
     */
    private Long physical_activity_level;

    /**
     * Height stays a String, so no unit, range or numeric check is applied when it is stored.
     */
    public void setHeight(String height) {
        this.height = height;
    }

    public void setPhysical_activity_level(Long physical_activity_level) {
        this.physical_activity_level = physical_activity_level;
    }

    public String getHeight() {
        return height;
    }

    public Long getPhysical_activity_level() {
        return physical_activity_level;
    }
}
