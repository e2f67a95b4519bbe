package com.epson.pulsenseview.view.mainapp.meter_graph;

/**
 * 一定FPSでコントロールしたいインターフェース
 */
public interface IFpsControllerListener {

    /**
     * 一定FPSで処理したい内容
     */
    void onExec();
}
