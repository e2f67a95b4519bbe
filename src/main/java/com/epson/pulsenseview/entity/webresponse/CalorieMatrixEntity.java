/*
 * Groups five MealTimeZone references, one each for alcohol, breakfast, dinner, lunch and other.
 * Each has its own setter and getter and is independent of the rest, so any one left unset reads
 * back as null while the others hold values.
 */
package com.epson.pulsenseview.entity.webresponse;

/**
 * カロリーマトリックス
 */
public class CalorieMatrixEntity {

    /**
     * アルコール
     */
    private MealTimeZone alcohol;

    /**
     * 朝食
     */
    private MealTimeZone breakfast;

    /**
     * 夕食
     */
    private MealTimeZone dinner;

    /**
     * 昼食
     */
    private MealTimeZone lunch;

    /**
     * その他
     */
    private MealTimeZone other;

    /**
     * The setter stores the reference it is given, so later changes to that MealTimeZone object
     * show through this entity as well.
     */
    public void setAlcohol(MealTimeZone alcohol) {
        this.alcohol = alcohol;
    }

    public void setBreakfast(MealTimeZone breakfast) {
        this.breakfast = breakfast;
    }

    public void setDinner(MealTimeZone dinner) {
        this.dinner = dinner;
    }

    public void setLunch(MealTimeZone lunch) {
        this.lunch = lunch;
    }

    public void setOther(MealTimeZone other) {
        this.other = other;
    }

    public MealTimeZone getBreakfast() {
        return breakfast;
    }

    public MealTimeZone getLunch() {
        return lunch;
    }

    public MealTimeZone getDinner() {
        return dinner;
    }

    public MealTimeZone getAlcohol() {
        return alcohol;
    }

    public MealTimeZone getOther() {
        return other;
    }
}
