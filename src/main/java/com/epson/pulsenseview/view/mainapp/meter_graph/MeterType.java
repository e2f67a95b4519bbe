package com.epson.pulsenseview.view.mainapp.meter_graph;

/**
 * 表示するメーターの種類
 */
public class MeterType {

    /** 歩数 */
    public static final String STEP = "meter.step";

    /** 消費カロリー */
    public static final String CALORIE = "meter.calorie";

    /** ストレス */
    public static final String STRESS = "meter.stress";

    /** 睡眠 */
    public static final String SLEEP = "meter.sleep";

    /** 運動 */
    public static final String EXERCISE = "meter.exercise";

    /** 心拍 */
    public static final String REALTIME = "meter.realtime";
}
