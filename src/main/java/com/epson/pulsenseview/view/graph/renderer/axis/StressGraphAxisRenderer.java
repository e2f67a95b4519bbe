/*
 * Draws the stress graph axis: a zero line, top and bottom reference lines with text labels, the
 * horizontal unit labels, AM/PM labels in 12-hour day views, and in day state up to six
 * event-marker stamps. initDraw moves the zero line to design y 384 for day and variable-day
 * states or to 258 for week and month, and resets both stroke values to -1, so calling it after
 * the stroke setters wipes their values. setMarkerPos fills the marker list that draw reads, and
 * draw writes each marker's hit rectangle back into it; each method touching the list locks it,
 * except getMarkerInfoList. draw returns false until MeterImageManager has loaded its images.
 */
package com.epson.pulsenseview.view.graph.renderer.axis;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.entity.sqlite.WorkEventMarkerRecordEntity;
import com.epson.pulsenseview.view.meter.MatrixStack;
import com.epson.pulsenseview.view.meter.MeterImageManager;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * ストレスグラフX軸レンダラー
 */
public class StressGraphAxisRenderer extends GraphAxisRenderer {
    /** ストレス測定値テキスト */
    public static final String KEY_STRESS_TITLE = "stress.axis.hRrestText";

    /** グラフX軸点線値(最大) */
    public static final String KEY_STRESS_MAX_VALUE = "stress.axis.maxText";

    /** グラフX軸点線値(最小) */
    public static final String KEY_STRESS_MIN_VALUE = "stress.axis.minText";

    public static final int STRESS_GRAPH_FLAG_BASE_POS_X = 140;

    /**
     * Design y coordinates; they start at 258, the week and month layout, until initDraw or draw
     * changes them.
     */
    private float zeroPosY; // グラフの点線のY座標
    private float topPosY; // 最大値のグラフの点線のY座標
    private float buttomPosY; // 最少値のグラフの点線のY座標
    /**
     * -1 marks an unset stroke value; the Org values gate drawing, since a top line needs
     * topOrgValue above 0 and a bottom line needs buttomOrgValue of 0 or more.
     */
    private float topStrokeValue = -1;  // 最大値の値
    private float topOrgValue = 0;  // 最大のオリジナル値
    private float buttomStrokeValue = -1; // 最少値の値
    private float buttomOrgValue = 0;  // 最小のオリジナル値
    private String topValueStr = ""; // 最大値の文字列
    private String buttomValueStr = ""; // 最小値の文字列
    private Bitmap markerHighBmp;
    private Rect markerHighSrcRect = new Rect();
    private RectF markerHighDstRect = new RectF();
    private Bitmap markerLowBmp;
    private Rect markerLowSrcRect = new Rect();
    private RectF markerLowDstRect = new RectF();
    private Paint textPaint; // テキスト描画領域
    private Paint eventMarkerPaint; // イベントマークPaint

    /** マーカー最大数 */
    public static final int STRESS_GRAPH_MARKER_MAX = 6;
    /**
     * Capped at STRESS_GRAPH_MARKER_MAX entries and used as its own lock.
     */
    private List<MarkerInfo> markerInfoList = new ArrayList<MarkerInfo>();

    /**
     * コンストラクタ
     */
    public StressGraphAxisRenderer() {
        super(false);

        float textSize = 32 * getScreenCoefficient();
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(getFontColor());

        zeroPosY = 258;
        topPosY = 258;
        buttomPosY = 258;

        eventMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public float getTopStrokeValue() {
        return topStrokeValue;
    }

    public void setTopStrokeValue(float topStrokeValue) {
        this.topStrokeValue = topStrokeValue;
    }

    public float getButtomStrokeValue() {
        return buttomStrokeValue;
    }

    public void setButtomStrokeValue(float buttomStrokeValue) {
        this.buttomStrokeValue = buttomStrokeValue;
    }

    public float getTopOrgValue() {
        return topOrgValue;
    }

    public void setTopOrgValue(float topOrgValue) {
        this.topOrgValue = topOrgValue;
    }

    public float getButtomOrgValue() {
        return buttomOrgValue;
    }

    public void setButtomOrgValue(float buttomOrgValue) {
        this.buttomOrgValue = buttomOrgValue;
    }

    public void setTopValueStr(String topValueStr) {
        this.topValueStr = topValueStr;
    }

    public void setButtomValueStr(String buttomValueStr) {
        this.buttomValueStr = buttomValueStr;
    }

    /**
     * The same RectF is overwritten for each drawn marker, so after draw it holds the bounds of
     * the most recently drawn high stamp.
     */
    public RectF getMarkerHighDstRect() {
        return markerHighDstRect;
    }

    /**
     * Likewise holds the bounds of the most recently drawn low stamp.
     */
    public RectF getMarkerLowDstRect() {
        return markerLowDstRect;
    }

    /**
     * Returns the live list, not a copy; getMarkerInfos gives a snapshot taken under the lock.
     */
    public List<MarkerInfo> getMarkerInfoList() {
        return markerInfoList;
    }

    @Override
    protected boolean draw(Canvas canvas, MatrixStack matStack) {
        MeterImageManager imgMgr = MeterImageManager.get();

        if (!imgMgr.isLoadComplete()) {
            return false;
        }

        markerHighBmp = imgMgr.getImage(R.drawable.i01_meter_graph_stamp_high_all_2x);
        markerLowBmp = imgMgr.getImage(R.drawable.i01_meter_graph_stamp_low_all_2x);

        markerHighSrcRect.set(0, 0, markerHighBmp.getWidth(), markerHighBmp.getHeight());
        markerLowSrcRect.set(0, 0, markerLowBmp.getWidth(), markerLowBmp.getHeight());

        drawHRate(canvas);

        canvas.drawLine(
                172 * getScreenCoefficient(),
                this.zeroPosY * getScreenCoefficient(), canvas.getWidth() - (float) 18 * getScreenCoefficient(),
                this.zeroPosY * getScreenCoefficient(), getLinePaint());

        // Outside day state the bottom line goes below the zero line: with zero at 258, top 40 and
        // bottom 30, the lines land at 218 and 288. In day state both lines rise above zero, so
        // from 384 they land at 344 and 354.
        if (getGraphState() != GRAPH_STATE_DAY) {
            topPosY = zeroPosY - topStrokeValue;
            buttomPosY = zeroPosY + buttomStrokeValue;
        } else {
            topPosY = zeroPosY - topStrokeValue;
            buttomPosY = zeroPosY - buttomStrokeValue;
        }

        // The label text sits at x 20 with its baseline 12 units under the line.
        if (topOrgValue > 0) {
            canvas.drawLine(
                    172 * getScreenCoefficient(),
                    this.topPosY * getScreenCoefficient(), canvas.getWidth() - (float) 18 * getScreenCoefficient(),
                    this.topPosY * getScreenCoefficient(), getStrokePaint());
            canvas.drawText(topValueStr,
                    20 * getScreenCoefficient(),
                    (this.topPosY + 12) * getScreenCoefficient(),
                    textPaint);
        }

        // && binds tighter than ||, so in day state the bottom line also needs more than 28 units
        // between the two stroke values. Other states only need buttomOrgValue of 0 or more, which
        // the default of 0 meets.
        if (buttomOrgValue >= 0
                && getGraphState() != GRAPH_STATE_DAY
                || (buttomOrgValue >= 0 && Math
                .abs(topStrokeValue - buttomStrokeValue) > 28)) {
            canvas.drawLine(
                    172 * getScreenCoefficient(),
                    this.buttomPosY * getScreenCoefficient(), canvas.getWidth() - (float) 18 * getScreenCoefficient(),
                    this.buttomPosY * getScreenCoefficient(), getStrokePaint());
            canvas.drawText(buttomValueStr,
                    20 * getScreenCoefficient(),
                    (this.buttomPosY + 12) * getScreenCoefficient(),
                    textPaint);
        }

        // 横軸描画
        synchronized (getUnitStrList()) {
            // j indexes getUnitPosXList and getPaintList in step with the unit strings, so both
            // lists must be at least as long as getUnitStrList.
            int j = 0;
            for (String unitStr : getUnitStrList()) {
                canvas.drawText(unitStr,
                        getUnitPosXList().get(j),
                        120 * getScreenCoefficient(),
                        getPaintList().get(j));
                j++;
            }
        }

        // AM/PM
        if (getUnitPosXList().size() > 0 && getAmpmStrList().size() > 0) {
            if ((getTimeMode() != GRAPH_TIME_MODE_24 && getGraphState() == GRAPH_STATE_DAY)
                    || (getTimeMode() != GRAPH_TIME_MODE_24 && getGraphState() == GRAPH_STATE_VARIABLE_DAY)) {
                for (int i = 0; i < getAmpmStrList().size(); i++) {
                    // Index i * 11 + i is 12 * i, so AM/PM label i sits above every twelfth unit
                    // label; two labels use positions 0 and 12, which needs at least 13 entries.
                    canvas.drawText(getAmpmStrList().get(i), getUnitPosXList().get(i * 11 + i),
                            90 * getScreenCoefficient(), getUnitAmPmPaint());
                }
            }
        }

        // event_marker描画
        if (getGraphState() == GRAPH_STATE_DAY) {
            // Markers are drawn only in day state; their points are already in screen pixels and
            // are not multiplied by the coefficient.
            synchronized (markerInfoList) {
                for (MarkerInfo markerInfo : markerInfoList) {
                    // The stamp top is chosen so its bottom lands 66 scaled units below the marker
                    // point: with coefficient 1 and a 40-pixel-tall low stamp, top = y + 90 - 24 -
                    // 54 = y + 12. The low stamp height is used for both kinds of stamp.
                    float markerStartY = markerInfo.getPoint().y + 90 * getScreenCoefficient()
                            - 24 * getScreenCoefficient() - markerLowSrcRect.bottom * getScreenCoefficient() * 1.35f;
                    if (markerInfo.isLow()) {
                        markerLowDstRect.set(markerInfo.getPoint().x, markerStartY,
                                markerInfo.getPoint().x + markerLowSrcRect.right * getScreenCoefficient() * 1.35f,
                                markerStartY + markerLowSrcRect.bottom * getScreenCoefficient() * 1.35f);
                        canvas.drawBitmap(markerLowBmp, markerLowSrcRect, markerLowDstRect, eventMarkerPaint);
                    } else {
                        markerHighDstRect.set(markerInfo.getPoint().x, markerStartY,
                                markerInfo.getPoint().x + markerHighSrcRect.right * getScreenCoefficient() * 1.35f,
                                markerStartY + markerHighSrcRect.bottom * getScreenCoefficient() * 1.35f);
                        canvas.drawBitmap(markerHighBmp, markerHighSrcRect, markerHighDstRect, eventMarkerPaint);
                    }
                    // The hit rectangle starts at the marker point itself, not at the drawn
                    // stamp's top, and is sized from the low bitmap; a new RectF replaces the old
                    // one each frame.
                    markerInfo.setRowRect(new RectF(
                            markerInfo.getPoint().x, markerInfo.getPoint().y,
                            markerInfo.getPoint().x
                                    + markerLowBmp.getWidth() * getScreenCoefficient() * 1.35f,
                            markerInfo.getPoint().y
                                    + markerLowBmp.getHeight() * getScreenCoefficient() * 1.35f));
                }
            }
        }
        return true;
    }

    /**
     * 初期化
     * @param state ビュー状態
     */
    public void initDraw(int state) {
        // Any state other than the four listed leaves every field unchanged.
        switch (state) {
            case GRAPH_STATE_DAY:
            case GRAPH_STATE_VARIABLE_DAY: {
                zeroPosY = 384;
                topStrokeValue = -1;
                buttomStrokeValue = -1;
                topPosY = 384;
                buttomPosY = 384;
                break;
            }
            case GRAPH_STATE_WEEK: {
                zeroPosY = 258;
                topStrokeValue = -1;
                buttomStrokeValue = -1;
                topPosY = 258;
                buttomPosY = 258;
                break;
            }
            case GRAPH_STATE_MONTH: {
                zeroPosY = 258;
                topStrokeValue = -1;
                buttomStrokeValue = -1;
                topPosY = 258;
                buttomPosY = 258;
                break;
            }
            default:
                break;
        }
    }

    /**
     * マーカー情報の追加
     */
    public void setMarkerPos(WorkEventMarkerRecordEntity entity, float posx, float posy) {
        synchronized(markerInfoList) {
            // Markers past the sixth are dropped without notice.
            if (markerInfoList.size() < STRESS_GRAPH_MARKER_MAX) {
                MarkerInfo markerInfo = new MarkerInfo();
                markerInfo.setEntity(entity);
                markerInfo.setPoint(new PointF(posx, posy));
                // Only a status equal to STATUS_RELAX gives a low stamp; any other status,
                // including null, gives a high one.
                markerInfo.setLow(MarkerInfo.STATUS_RELAX.equals(entity.getStatus()));
                markerInfoList.add(markerInfo);
            }
        }
    }

    /**
     * マーカーリストを初期化
     */
    public void initMarkerInfoList() {
        synchronized(markerInfoList) {
            if (markerInfoList != null) {
                markerInfoList.clear();
            }
        }
    }

    public List<MarkerInfo> getMarkerInfos() {
        synchronized(markerInfoList) {
            // A shallow copy is taken under the lock, so callers can iterate it freely, though the
            // MarkerInfo objects inside are shared.
            return new ArrayList<MarkerInfo>(markerInfoList);
        }
    }

    /**
     * イベントマーカー情報
     */
    @Data
    public static class MarkerInfo {
        /** ステータス Stress */
        public static final String STATUS_STRESS = "0";
        /** ステータス Relax */
        public static final String STATUS_RELAX = "1";

        /**
         * マーカーのポイント
         */
        private PointF point = new PointF();

        private boolean isLow = false;

        /**
         * マーカーの範囲
         */
        private RectF rowRect = new RectF();

        /**
         * Source record of the marker; setMarkerPos reads its status to choose the stamp.
         */
        private WorkEventMarkerRecordEntity entity = null;
    }
}
