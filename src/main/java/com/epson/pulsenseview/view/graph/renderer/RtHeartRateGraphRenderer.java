/*
 * Draws recent heart-rate samples as vertical bars in a band 128 units high above a baseline at y
 * = 200, all scaled by the axis renderer's screen coefficient. displayGraph builds one bar per
 * list entry plus one empty bar, with the newest at the right. addGraph then inserts a new bar at
 * the right, slides the others left by one slot and grows the new one, dropping the oldest once
 * the list is full. Bar heights and the axis max/min strokes share one mapping, (value − 28) / 212
 * × 128, and draw clips the canvas to the band. The axis must be set before displayGraph,
 * addGraph, setAxisPos or initAxis run.
 */
package com.epson.pulsenseview.view.graph.renderer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.entity.meter.RtHeartrateGraphEntity;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.graph.renderer.axis.GraphAxisRenderer;
import com.epson.pulsenseview.view.graph.renderer.axis.RtHeartRateGraphAxisRenderer;
import com.epson.pulsenseview.view.graph.renderer.primitive.RectRenderer;
import com.epson.pulsenseview.view.meter.MatrixStack;
import com.epson.pulsenseview.view.meter.renderer.RendererAnimatorFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * ハートレートグラフ用レンダラー.
 * <p>
 */
public class RtHeartRateGraphRenderer extends GraphRenderer {

    /**
     * ノードの接頭辞.
     */
    public static final String KEY_RT_HEARTRATE_GRAPH_BASE = "rtheartrate.graph.";

    /**
     * アニメーション時間.
     */
    private static final long GRAPH_ANIMETION_TIME_MILLISECOND = 500;

    /**
     * グラフの棒の本数.
     */
    private static final int GRAPH_BAR_RT_HEARTRATE_MAX = 15;
    /**
     * グラフ棒描画領域の高さ.
     */
    private static final float RT_HEARTRATE_GRAPH_HIGHT_MAX = 128.0f;

    /**
     * グラフのマスク領域
     */
    private RectF maskRect;

    /**
     * グラフ描画用矩形.
     */
    private List<RectRenderer> barList;

    /**
     * RECTの幅.
     */
    private float rectWidth;

    /**
     * RECT間のマージン.
     */
    private float rectMargin;

    /**
     * データの最大値.
     */
    private float maxValue;

    /**
     * データの最小値.
     */
    private float minValue;

    /**
     * データの数.
     */
    private float listLentgth;

    /**
     * 削除後空き番号.
     */
    private int emptyIndex;

    /**
     * rect開始色.
     */
    private int graphStartColorID;

    /**
     * rect終了色.
     */
    private int graphEndColorID;

    /**
     * 計測データ
     */
    private RtHeartrateGraphEntity rtHeartRateEntity;

    //--------------------------------------------------------------------------------------------------------------------

    /**
     * コンストラクタ.
     *
     */
    public RtHeartRateGraphRenderer() {
        // rectWidth and rectMargin stay at -1 until displayGraph computes them from the axis;
        // addGraph recomputes only rectWidth.
        barList = new ArrayList<>();

        // RECTの幅
        rectWidth = -1f;

        //RECT間のマージン
        rectMargin = -1f;

        // データの最大値
        maxValue = 0;

        // データの最小値
        minValue = 0;

        // データの数
        listLentgth = 0;

        //　削除後空き番号
        emptyIndex = GRAPH_BAR_RT_HEARTRATE_MAX - 1;

        // グラフ色
        graphStartColorID = R.color.real_time_heart_rate_blue;
        graphEndColorID = R.color.real_time_heart_rate_blue;
    }

    // setter----------------------------------------------------------------------------------------------------------

    public void setRtHeartRateEntity(RtHeartrateGraphEntity rtHeartRateEntity) {
        this.rtHeartRateEntity = rtHeartRateEntity;
    }

    /**
     * データの最大値を設定.
     *
     * @param maxValue データの最大値
     */
    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * データの最小値を設定.
     *
     * @param minValue データの最小値
     */
    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    /**
     * データの数を設定.
     *
     * @param listLentgth データの数
     */
    public void setListLentgth(float listLentgth) {
        this.listLentgth = listLentgth;
    }

    //--------------------------------------------------------------------------------------------------------------------

    @Override
    protected boolean draw(Canvas canvas, MatrixStack matrixStack) {
        final GraphAxisRenderer AXIS = getAxis();

        // The mask is built once, on the first draw that has an axis, and then reused. Its
        // rectangle spans 72 to 200 units times the coefficient vertically and starts at x = 232
        // units.
        if (maskRect == null && AXIS != null) {
            maskRect = new RectF(
                    232 * AXIS.getScreenCoefficient()
                    , (int) (200 * AXIS.getScreenCoefficient() - RT_HEARTRATE_GRAPH_HIGHT_MAX * AXIS.getScreenCoefficient())
                    , 232 * AXIS.getScreenCoefficient() + ((RtHeartRateGraphAxisRenderer) getAxis()).getRtHeartrateLineLength()
                    , 200 * AXIS.getScreenCoefficient());
        }

        //グラフのマスク
        if (AXIS != null) {
            // Intersecting with the current clip keeps drawing inside the band, so heights above
            // 128 (values over 240) are cut off.
            canvas.clipRect(maskRect, Region.Op.INTERSECT);
        }

        return true;
    }

    @Override
    public void displayGraph(int type, boolean isAnimation) {

        // グラフを更新
        final RtHeartRateGraphAxisRenderer AXIS = (RtHeartRateGraphAxisRenderer) getAxis();

        // rectMargin is the slot pitch, the axis line length split into 15 slots. Example: a line
        // length of 600 gives a pitch of 40, and with coefficient 1 each bar is 36 wide.
        rectWidth = 36 * AXIS.getScreenCoefficient();
        rectMargin = (AXIS.getRtHeartrateLineLength() / GRAPH_BAR_RT_HEARTRATE_MAX);
        int g_listIndex = 0;

        // Runs listLentgth + 1 times, so there is one more bar than samples. On the last pass
        // g_listIndex is -1 and that bar has zero height. Slot i takes sample listLentgth − 1 − i,
        // so i = 0 is the newest sample, drawn at the right.
        for (int i = 0; i < listLentgth + 1f; i++) {
            float rect_y = 0;              //28未満の場合は0
            long HeartRate = 0;

            g_listIndex = ((int) listLentgth - 1) - i;

            if (g_listIndex >= 0) {
                if (rtHeartRateEntity.getHeartrateList().size() > 0 && rtHeartRateEntity.getHeartrateList().get(g_listIndex) != null) {
                    HeartRate = rtHeartRateEntity.getHeartrateList().get(g_listIndex).getHeartRate();
                }
            }

            // Example: 134 bpm gives (134 − 28) / 212 × 128 = 64 units. Anything at or below 28
            // gives 0.
            float rand_h = HeartRate - 28;

            if (rand_h < 0) {
                rand_h = 0;
            }
            rect_y = rand_h / 212 * RT_HEARTRATE_GRAPH_HIGHT_MAX;  //正規化
            int rec_x = (int) (AXIS.getRtHeartrateLineLength() - (i * rectMargin) - rectWidth);
            Rect rect = new Rect(
                    (int) ((220 * AXIS.getScreenCoefficient()) + rec_x)
                    , (int) ((200 - rect_y) * AXIS.getScreenCoefficient())
                    , (int) (((rectWidth) + (220 * AXIS.getScreenCoefficient()) + rec_x))
                    , (int) (200 * AXIS.getScreenCoefficient())
            );
            // barList.get(i) is the bar just added only if the list was empty on entry, which is
            // why the data renderer calls resetGraph first.
            barList.add(new RectRenderer(rect, graphStartColorID, graphEndColorID));
            addChild(barList.get(i), KEY_RT_HEARTRATE_GRAPH_BASE + i);
            // Anchoring the origin at the baseline lets the scale animation in addGraph grow a bar
            // upward from y = 200.
            barList.get(i).setOriginY(200 * AXIS.getScreenCoefficient());
            barList.get(i).setPosition(barList.get(i).getX(), 200 * AXIS.getScreenCoefficient());
        }
        requestRedraw();  //グラフ全体を再描画
        AXIS.requestRedraw();

        LogUtils.d("listLentgth = " + listLentgth);
    }

    public boolean resetGraph() {
        if (barList != null) {
            for (RectRenderer rect : barList) {
                removeChild(rect);
            }
            barList.clear();
            return true;
        }
        return false;
    }

    // 追加
    public void addGraph(float value) {
        final RtHeartRateGraphAxisRenderer AXIS = (RtHeartRateGraphAxisRenderer) getAxis();
        rectWidth = 36 * AXIS.getScreenCoefficient();

        // グラフ表示は15本に制限
        int gSize = barList.size() - 1;
        // gSize is the last index, so this fires once the list holds 16 or more bars. One oldest
        // (leftmost) bar is removed per call, so the count stops growing.
        if (gSize >= GRAPH_BAR_RT_HEARTRATE_MAX) {
            removeChild(barList.get(gSize));
            barList.remove(gSize);
            // emptyIndex is the number used in the new bar's child key. It counts down from 14 and
            // wraps to gSize − 1 when it drops below 0.
            emptyIndex--;
            if (emptyIndex < 0) {
                emptyIndex = gSize - 1;
            }
            LogUtils.d("delete child. num:" + gSize);
        }

        value = value - 28;
        if (value < 0) {
            value = 0;
        }
        value = value / 212 * RT_HEARTRATE_GRAPH_HIGHT_MAX;
        int rec_x = (int) (AXIS.getRtHeartrateLineLength() - rectWidth);

        // rectWidth + move_px equals the line length − 14 × rectMargin, which is one pitch. With
        // length 600 and pitch 40, each older bar slides left by 40. rectMargin is set only by
        // displayGraph, so that must run first.
        float move_px = (AXIS.getRtHeartrateLineLength() - (14 * rectMargin) - rectWidth);
        Rect rect = new Rect(
                (int) ((220 * AXIS.getScreenCoefficient()) + rec_x)
                , (int) ((200 - value) * AXIS.getScreenCoefficient())
                , (int) (((rectWidth) + (220 * AXIS.getScreenCoefficient()) + rec_x))
                , (int) (200 * AXIS.getScreenCoefficient())
        );
        // Inserting at index 0 keeps the list ordered newest first, matching the slot order.
        barList.add(0, new RectRenderer(rect, graphStartColorID, graphEndColorID));
        addChild(barList.get(0), KEY_RT_HEARTRATE_GRAPH_BASE + emptyIndex);

        barList.get(0).setOriginY(200 * AXIS.getScreenCoefficient());
        barList.get(0).setPosition(barList.get(0).getX(), 200 * AXIS.getScreenCoefficient());

        //グラフは右寄せ
        int count = 0;
        for (RectRenderer renderer : barList) {
            // Index 0 is the new bar, which already sits in its slot and is not moved.
            if (count != 0) {
                final AnimatorSet ANIMATOR_SET = new AnimatorSet();
                ANIMATOR_SET.play(RendererAnimatorFactory.createXAnimator(renderer, renderer.getX() - (rectWidth + move_px), GRAPH_ANIMETION_TIME_MILLISECOND));
                ANIMATOR_SET.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                });
                ANIMATOR_SET.start();
            }
            count++;
        }

        // 追加アニメーション
        barList.get(0).setScaleY(0);

        // The new bar starts flat and grows to full height only after the 500 ms slide, because of
        // the start delay.
        final AnimatorSet ANIMATOR_SET = new AnimatorSet();
        ANIMATOR_SET.play(RendererAnimatorFactory.createScaleYAnimator(barList.get(0), 0, 1f, GRAPH_ANIMETION_TIME_MILLISECOND));
        ANIMATOR_SET.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        ANIMATOR_SET.setStartDelay(GRAPH_ANIMETION_TIME_MILLISECOND);
        ANIMATOR_SET.start();

    }

    public void setAxisPos() {
        // Strokes use the bar-height mapping while labels show the raw value, so a max of 134
        // gives a stroke at 64 and the label "134". Unlike the bars, the stroke is not clamped, so
        // a value under 28 gives a negative height.
        final RtHeartRateGraphAxisRenderer AXIS = (RtHeartRateGraphAxisRenderer) getAxis();

        // 文字列
        AXIS.setStrokeMaxValue((int) ((maxValue - 28f) / 212f * RT_HEARTRATE_GRAPH_HIGHT_MAX));
        AXIS.setMaxStr(Integer.toString((int) maxValue));

        AXIS.setStrokeMinValue((int) ((minValue - 28f) / 212f * RT_HEARTRATE_GRAPH_HIGHT_MAX));
        AXIS.setMinStr(Integer.toString((int) minValue));
    }

    public void initAxis() {
        final RtHeartRateGraphAxisRenderer AXIS = (RtHeartRateGraphAxisRenderer) getAxis();

        // Resets the stored max and min along with the axis strokes (-1) and labels ("0"). Real
        // limits must be set afterwards, as setGraphEntity does.
        maxValue = 0;
        minValue = 0;
        AXIS.setStrokeMaxValue(-1);
        AXIS.setMaxStr("0");
        AXIS.setStrokeMinValue(-1);
        AXIS.setMinStr("0");
    }
}
