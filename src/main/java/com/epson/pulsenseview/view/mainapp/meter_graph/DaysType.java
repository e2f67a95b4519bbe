package com.epson.pulsenseview.view.mainapp.meter_graph;

/**
 * 表示する日数の種類
 */
public class DaysType {

    /** 1日 */
    public static final int DAY = 0;

    /** 1週間 */
    public static final int WEEK = 6;

    /** 1ヶ月 */
    public static final int MONTH = 30;
}
