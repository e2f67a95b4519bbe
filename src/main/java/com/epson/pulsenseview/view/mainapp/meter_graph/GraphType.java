package com.epson.pulsenseview.view.mainapp.meter_graph;

/**
 * 表示するグラフの種類
 */
public class GraphType {

    /** 歩数 */
    public static final String STEP = "graph.step";

    /** 消費カロリー */
    public static final String CALORIE = "graph.calorie";

    /** ストレス */
    public static final String STRESS = "graph.stress";

    /** 睡眠 */
    public static final String SLEEP = "graph.sleep";

    /** 運動 */
    public static final String EXERCISE = "graph.exercise";

    /** 心拍 */
    public static final String REALTIME = "graph.realtime";
}
