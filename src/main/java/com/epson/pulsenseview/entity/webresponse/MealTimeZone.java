/*
 * Holds three independent boxed Long values labelled heavy, normal and light for one meal slot.
 * Each stays null until its own setter runs.
 */
package com.epson.pulsenseview.entity.webresponse;

/**
 * ミールタイムゾーン
 */
public class MealTimeZone {

    /**
     * 高カロリー
     */
    private Long heavy;

    /**
     * 通常
     */
    private Long normal;

    /**
     * 低カロリー
     */
    private Long light;

    public void setHeavy(Long heavy) {
        this.heavy = heavy;
    }

    public void setLight(Long light) {
        this.light = light;
    }

    public void setNormal(Long normal) {
        this.normal = normal;
    }

    public Long getHeavy() {
        return heavy;
    }

    public Long getNormal() {
        return normal;
    }

    public Long getLight() {
        return light;
    }
}
