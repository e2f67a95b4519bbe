/*
 * Hosts a real-time heart-rate bar graph and its axis as two child renderers and feeds both from
 * one RtHeartrateGraphEntity. onActive creates the children under fixed names and builds the
 * graph. After that, setGraphEntity appends only the newest sample, unless isFirst is set; in that
 * case it rebuilds the bars and axis labels from the whole list. calculate makes both children
 * visible on every pass, and this renderer draws nothing itself.
 */
package com.epson.pulsenseview.view.graph.renderer;

import android.graphics.Canvas;
import android.view.View;

import com.epson.pulsenseview.entity.meter.RtHeartrateGraphEntity;
import com.epson.pulsenseview.view.graph.renderer.axis.GraphAxisRenderer;
import com.epson.pulsenseview.view.graph.renderer.axis.RtHeartRateGraphAxisRenderer;
import com.epson.pulsenseview.view.mainapp.meter_graph.WEDataEmptyEntityFactory;
import com.epson.pulsenseview.view.meter.MatrixStack;
import com.epson.pulsenseview.view.meter.renderer.AbstractRenderer;

/**
 * ハートレート描画用レンダラー.
 * <p>
 */
public class RtHeartRateDataGraphRenderer extends AbstractRenderer {

    public static final String TYPE_AXIS = ".axis";

    public static final String TYPE_GRAPH = ".graph";

    /**
     * 起動して初回かどうか
     */
    private boolean isFirst = true;

    /**
     * 計測データ
     */
    private RtHeartrateGraphEntity rtHeartRateEntity;

    //--------------------------------------------------------------------------------------------------------------------

    /**
     * コンストラクタ.
     *
     * @param view ビュー
     */
    public RtHeartRateDataGraphRenderer(View view) {
        setView(view);

        // Starts from an empty entity so that setGraphEntity can run in onActive before any
        // measurement has been supplied.
        rtHeartRateEntity = WEDataEmptyEntityFactory.createRtHeartrateGraphEntity();
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    public RtHeartrateGraphEntity getRtHeartRateEntity() {
        return rtHeartRateEntity;
    }

    public void setRtHeartRateEntity(RtHeartrateGraphEntity mHeartRateEntity) {
        this.rtHeartRateEntity = mHeartRateEntity;
    }

    //--------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onActive() {
        addChild(new RtHeartRateGraphRenderer(), "graph.realtime.graph");
        addChild(new RtHeartRateGraphAxisRenderer(), "graph.realtime.axis");
        setGraphEntity(false);
        // setGraphEntity has just cleared isFirst, so setting it again makes the next update
        // rebuild the whole graph instead of appending one bar.
        isFirst = true;
    }

    @Override
    protected void calculate() {
        super.calculate();

        getChild("graph.realtime.graph").setVisible(true);
        getChild("graph.realtime.axis").setVisible(true);
    }

    /**
     * グラフのエンティティを更新.
     *
     * @param isAnimation アニメーションの有無
     */
    public void setGraphEntity(boolean isAnimation) {
        // Relies on onActive having added the children under these exact names, and the casts
        // match the types added there.
        final RtHeartRateGraphRenderer graph = (RtHeartRateGraphRenderer) getChild("graph.realtime.graph");
        final RtHeartRateGraphAxisRenderer axis = (RtHeartRateGraphAxisRenderer) getChild("graph.realtime.axis");

        // Max, min and length are pushed on every call so that setAxisPos below labels the axis
        // from the current entity.
        graph.setMaxValue(rtHeartRateEntity.getMaxHeartrate());
        graph.setMinValue(rtHeartRateEntity.getMinHeartrate());
        graph.setListLentgth(rtHeartRateEntity.getHeartrateList().size());

        long HeartRate = 0;

        if (isFirst == true) {
            graph.resetGraph();
            graph.setRtHeartRateEntity(rtHeartRateEntity);
            graph.setAxis(axis);
            graph.initAxis();

            // initAxis has just zeroed the graph's max and min, so they are set again before the
            // bars are built.
            graph.setMaxValue(rtHeartRateEntity.getMaxHeartrate());
            graph.setMinValue(rtHeartRateEntity.getMinHeartrate());
            graph.displayGraph(GraphRenderer.GRAPH_STATE_DAY, isAnimation);
            axis.setTimeMode(GraphAxisRenderer.GRAPH_TIME_MODE_24);
            axis.setGraphState(GraphAxisRenderer.GRAPH_STATE_DAY);
            isFirst = false;
        } else {

            //最新のデータをグラフに追加
            if (rtHeartRateEntity.getHeartrateList().size() > 0) {
                // Only the last list element is treated as new. A null element is drawn as a
                // zero-height bar, because HeartRate stays 0.
                int g_listIndex = rtHeartRateEntity.getHeartrateList().size() - 1;
                if (rtHeartRateEntity.getHeartrateList().get(g_listIndex) != null) {
                    HeartRate = (rtHeartRateEntity.getHeartrateList().get(g_listIndex)).getHeartRate();
                }
                graph.addGraph(HeartRate);
            }

        }

        // Runs in both branches so the max/min strokes and labels follow the values pushed above.
        graph.setAxisPos();
        graph.requestRedraw();  //グラフ全体を再描画
        axis.requestRedraw();

    }

    @Override
    protected boolean draw(Canvas canvas, MatrixStack matrixStack) {
        return true;
    }

}
