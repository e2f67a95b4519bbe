/*
 * Holds layout and animation constants in a 320-wide coordinate space, plus math that gives a
 * meter's position, alpha and scale from a frame number. changeFrame splits the frame range into
 * 30-frame sections and maps the frame to a parameter t on an upper or a lower cubic Bézier. Both
 * curves join the left and right points of the circle layout, so together they form a loop, and
 * cubicBezierPointWith evaluates the chosen curve. The alpha and scale helpers fade and shrink a
 * meter as its frame grows, the scale stopping at a lower bound.
 */
package com.epson.pulsenseview.view.meter.locator;

import android.graphics.PointF;

public class IOS {
    public static final float K_MINIMUM_SCALE = 0.25f;			//最小スケール
    public static final float K_MAXIMUM_SCALE = 1.0f;			//最大スケール
    public static final float K_MINIMUM_ALPHA = 0.5f;			//最小アルファ値(1.0で不透明)
    public static final float K_BEZIER_CONTROL = 20.0f;			//ベジェ制御点に対するy軸方向の間隔
    public static final float K_BACK_OFFSET = 0.2f;

    public static final float K_DURATION = 0.2f;
    public static final float SCREEN_WIDTH = 320.0f;
    public static final float K_FLICK_DURATION = 0.35f;
    public static final float K_FRAME_COUNT = 30.0f; //1区間あたりのフレーム数

    //グラフ用設定
    public static final int K_METER_COUNT = 5;					//同時に表示するインジケータ数
    /**
     * Meter scale factor in graph mode; the alternate value below is used when the graph locator
     * selects its 3.5-inch layout.
     */
    public static final float K_METER_SCALE_GRAPH_MODE = 0.65f;	//グラフモードのインジケータ拡大率
    public static final float K_METER_SCALE_GRAPH_MODE_3_5 = 0.39000002f;	//3.5インチ相当のグラフモードのインジケータ拡大率
    public static final float K_GRAPH_DURATION = 0.5f;		//グラフモードのスクロールアニメーション時間
    /**
     * These three indices address K_METER_POSITION, where 2 is the left point; in
     * K_LINE_METER_POSITION index 2 is the outer right slot instead.
     */
    public static final int K_METER_POSITION_INDEX_CENTER = 0;	//中央のメータポジションインデックス
    public static final int K_METER_POSITION_INDEX_RIGHT = 1;	//右側のメータポジションインデックス
    public static final int K_METER_POSITION_INDEX_LEFT = 2;	//左側のメータポジションインデックス

    /**
     * Meter size 240 plus this clip size 65 gives the 305 width to which the locators scale the
     * outline image.
     */
    public static final PointF K_METER_CLIP_SIZE = new PointF (65.0f, 65.0f);

    /**
    * 表示モードの切替アニメーションに要する時間
    */
    public static final float K_DISPLAY_MODE_CHANGE_ANIMATION_TIME = 0.55f;

    /**
     * インジケータ大きさ
     */
    public static final PointF K_METER_SIZE = new PointF(240.0f, 240.0f);

    /**
     * インジケータ座標
     */
    public static final PointF[] K_LINE_METER_POSITION = {
            new PointF(160.0f, 95.0f),	//中心
            new PointF(340.0f, 95.0f),	//右
            new PointF(520.0f, 95.0f),	//右の外側

            new PointF(-200.0f, 95.0f),	//左の外側
            new PointF(-20.0f, 95.0f)		//左
    };

    /**
     * インジケータ座標
     */
    public static final PointF[] K_LINE_METER_POSITION_3_5 = {
            new PointF(160.0f, 67.0f),	//中心
            new PointF(325.0f, 67.0f),	//右
            new PointF(490.0f, 67.0f),	//右の外側

            new PointF(-170.0f, 67.0f),	//左の外側
            new PointF(-5.0f, 67.0f)		//左
    };

    /**
     * インジケータ座標(円ベース)
     */
    public static final PointF[] K_METER_POSITION = {
            new PointF(160.0f, 115.0f),	//中心
            new PointF(280.0f, 100.0f),	//右
            new PointF(40.0f, 100.0f)		//左
    };


    /**
     * フレーム位置からメータの座標を取得する.
     * @param frame フレーム
     * @param n メータ数
     * @return 座標
     */
    public static PointF changeFrame(float frame, int n) {
        float xk = 0;
        PointF control0 = new PointF();
        PointF control1 = new PointF();

        // Frames from 30 to (n − 1) × 30 use the upper curve; frames outside that range are
        // wrapped and use the lower curve.
        if( frame < K_FRAME_COUNT || frame > (n-1) * K_FRAME_COUNT ){
            // 端の区間は後段で計算する
        } else {//中間域は非線形に補間する
            // remain counts down toward the end of the upper range, so t runs from 1 (right point)
            // at frame 30 to 0 (left point) at frame (n − 1) × 30.
            float remain = (n-1) * K_FRAME_COUNT - frame;

            if( 5.0f == n ){//５個
                if( remain <= K_FRAME_COUNT ){
                    // With five meters the three 30-frame sections cover t from 0 to 0.4, 0.4 to
                    // 0.6 and 0.6 to 1.0, so the middle one moves slowest; e.g. remain 45 gives
                    // 0.4 + 15 × 0.0066666673 = 0.5.
                    xk = 0.0f + remain * 0.013333335f;
                } else if( remain > K_FRAME_COUNT && remain <= 2 * K_FRAME_COUNT){
                    xk = 0.4f + (remain - K_FRAME_COUNT) * 0.0066666673f;
                } else {
                    xk = 0.6f + (remain - 2 * K_FRAME_COUNT) * 0.013333335f;
                }
            } else {//その他
                if( remain <= K_FRAME_COUNT ){
                    // For other counts the last 30 frames cover t from 0 to 0.5, and the remaining
                    // (n − 3) × 30 frames share the other half.
                    xk = 0.0f + remain * 0.016666668f;
                } else {
                    xk = 0.5f + (remain - K_FRAME_COUNT) * 0.5f / ((n - 3) * K_FRAME_COUNT);
                }
            }

            // 上側の曲線を使う
            control0.set(K_METER_POSITION[K_METER_POSITION_INDEX_LEFT].x +K_BEZIER_CONTROL/2, K_METER_POSITION[K_METER_POSITION_INDEX_LEFT].y -K_BEZIER_CONTROL);
            // Both control points take their y from the left point, 20 above it. The end points
            // share y = 100, so the controls are (50, 80) and (270, 80) and the arc is symmetric
            // about x = 160.
            control1.set(K_METER_POSITION[K_METER_POSITION_INDEX_RIGHT].x -K_BEZIER_CONTROL/2, K_METER_POSITION[K_METER_POSITION_INDEX_LEFT].y -K_BEZIER_CONTROL);
            return cubicBezierPointWith(K_METER_POSITION[K_METER_POSITION_INDEX_LEFT],
                    control0,
                    control1,
                    K_METER_POSITION[K_METER_POSITION_INDEX_RIGHT],
                    xk
            );
        }

        // Wrapping makes the lower curve start at t = 0 just past frame (n − 1) × 30 and carry on
        // through the low frames; with n = 5, frame 0 becomes −120 + 150 = 30.
        frame = frame - (n-1) * K_FRAME_COUNT;
        if (frame < 0) frame = frame + n * K_FRAME_COUNT;
        // t = frame / 60, so the lower curve spans 60 frames: the last 30 of the cycle run from
        // left to centre and the first 30 from centre to right; e.g. t = 0.5 is the centre.
        xk = frame * 0.016666668f;

        // 下側の曲線を使う
        control0.set(K_METER_POSITION[K_METER_POSITION_INDEX_LEFT].x +K_BEZIER_CONTROL/2, K_METER_POSITION[K_METER_POSITION_INDEX_LEFT].y +K_BEZIER_CONTROL);
        // The controls sit 20 below the end points at (50, 120) and (270, 120), which puts the
        // curve's midpoint at (160, 115), the centre entry of K_METER_POSITION.
        control1.set(K_METER_POSITION[K_METER_POSITION_INDEX_RIGHT].x -K_BEZIER_CONTROL/2, K_METER_POSITION[K_METER_POSITION_INDEX_LEFT].y +K_BEZIER_CONTROL);

        return cubicBezierPointWith(K_METER_POSITION[K_METER_POSITION_INDEX_LEFT],
                control0,
                control1,
                K_METER_POSITION[K_METER_POSITION_INDEX_RIGHT],
                xk
        );
    }

    /**
     * 3次ベジェ曲線上の点を求める.
     * @param start 始点
     * @param control1 制御点1
     * @param control2 制御点2
     * @param end 終点
     * @param t 媒介変数(0-1.0)
     * @return 座標
     */
    public static PointF cubicBezierPointWith(PointF start, PointF control1, PointF control2, PointF end, float t) {
        PointF point = new PointF();
        // The Bernstein weights (1−t)³, 3t(1−t)², 3t²(1−t) and t³ sum to 1, so t = 0 returns start
        // and t = 1 returns end.
        float t_ = 1.0f-t;
        float temp1 = t_*t_*t_;
        float temp2 = 3*t*t_*t_;
        float temp3 = 3*t*t*t_;
        float temp4 = t*t*t;

        point.x += temp1 * start.x;
        point.y += temp1 * start.y;

        point.x += temp2 * control1.x;
        point.y += temp2 * control1.y;

        point.x += temp3 * control2.x;
        point.y += temp3 * control2.y;

        point.x += temp4 * end.x;
        point.y += temp4 * end.y;

        return point;
    }

    /**
     * 指定したフレームのメータの透明度を取得します.
     * @param frame フレーム
     * @param n メータ数
     * @return 透明度(0-1.0)
     */
    public static float calculateAlphaForMeterAtFrame(float frame, int n) {
        // Alpha falls linearly from 1 at frame 0 and reaches 0.5 at half of n × 30 frames; e.g. n
        // = 5 and frame 75 give 1 − 1 × 0.5 = 0.5, and later frames give lower values.
        return 1.0f - (frame / (K_FRAME_COUNT*n/2)) * (1.0f - K_MINIMUM_ALPHA);
    }


    /**
     * 指定したフレームのメータのスケールを取得します.
     * @param frame フレーム
     * @return スケール(0-1.0)
     */
    public static float calculateScaleForMeterAtFrame(float frame) {
        float f = 0;
        // Before frame 30 the scale falls linearly from 1 to 0.5. After that the divisor also
        // grows with the frame, e.g. frame 60 gives 1 − 60/40 × 0.5 = 0.25.
        if (frame - K_FRAME_COUNT < 0) {
            f = 1.0f - (frame / K_FRAME_COUNT) * 0.5f;
        } else {
            f = 1.0f - ( frame / (K_FRAME_COUNT+(frame-K_FRAME_COUNT)/3) ) * 0.5f;
        }

        // Results at or below 0.25 are replaced by K_MINIMUM_SCALE; frame 90 would give 0.1 and
        // returns 0.25.
        if (f > K_MINIMUM_SCALE) {
            return f;
        } else {
            return K_MINIMUM_SCALE;//下限
        }
    }
}
