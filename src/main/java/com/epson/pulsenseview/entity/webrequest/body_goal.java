/*
 * Holds four body targets, weight, fat, waist and bmi, all as strings. No numeric range or format
 * is enforced, and each stays null until its setter is called.
 */
package com.epson.pulsenseview.entity.webrequest;

public class body_goal {
    private String weight;
    private String fat;
    private String waist;
    private String bmi;

    public void setBmi(String bmi) {
        this.bmi = bmi;
    }

    public void setFat(String fat) {
        this.fat = fat;
    }

    public void setWaist(String waist) {
        this.waist = waist;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getWeight() {
        return weight;
    }

    public String getFat() {
        return fat;
    }

    public String getWaist() {
        return waist;
    }

    public String getBmi() {
        return bmi;
    }
}
