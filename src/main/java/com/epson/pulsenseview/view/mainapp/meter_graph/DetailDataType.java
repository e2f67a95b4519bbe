package com.epson.pulsenseview.view.mainapp.meter_graph;

/**
 * 表示する詳細データの種類
 */
public class DetailDataType {

    /** 歩数 */
    public static final String STEP = "detail.step";

    /** 消費カロリー */
    public static final String CALORIE = "detail.calorie";

    /** ストレス */
    public static final String STRESS = "detail.stress";

    /** 睡眠 */
    public static final String SLEEP = "detail.sleep";

    /** 運動 */
    public static final String EXERCISE = "detail.exercise";

    /** 運動(詳細) */
    public static final String EXERCISE_DETAIL = "detail.exercise.detail";

}
