package com.epson.pulsenseview.view.mainapp.meter_graph;

/**
 * 表示する種類
 */
public class LayoutType {

    /** メーター */
    public static final String METER = "layout.meter";

    /** グラフ */
    public static final String GRAPH = "layout.graph";
}
