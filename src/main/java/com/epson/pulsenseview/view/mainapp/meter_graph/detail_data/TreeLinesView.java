/*
 * Draws the grid lines behind the detail data: one vertical line at a quarter of the width and two
 * horizontal lines running from it to getRight(), at a quarter and three quarters of the height.
 * The paint colour and stroke width are set once in init, and onDraw only uses the current size.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.detail_data;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.helper.UnitConvertHelper;

/**
 * 詳細データビュー上の罫線View
 */

public class TreeLinesView extends View {

    /**
     * One dp turned into pixels and cut to a whole number; it is worked out once, when the class
     * loads.
     */
    private static final float STROKE_WIDTH = UnitConvertHelper.dp2Pix(1).intValue();  // 罫線の幅

    private Paint paint = new Paint();

    /**
     * Constructor.
     *
     * @param context context
     */
    public TreeLinesView(Context context ) {
        super(context);
        init();
    }

    /**
     * コンストラクタ(コンテキストと属性)
     *
     * @param context コンテキスト
     * @param attrs 属性
     */
    public TreeLinesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * コンストラクタ(コンテキストと属性と定義スタイル)
     *
     * @param context コンテキスト
     * @param attrs 属性
     * @param defStyle 定義スタイル
     */
    public TreeLinesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        // In the layout editor the colour resource is not looked up, and onDraw also skips
        // drawing.
        if (isInEditMode()) {
            return;
        }

        paint.setColor(getContext().getResources().getColor(R.color.ui_light_gray));
        paint.setStrokeWidth(STROKE_WIDTH);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if( isInEditMode() ) {
            return;
        }

        // Integer division, so a 201×100 view gives startX 50 and startY 25: the vertical line
        // runs from y 25 to 100, and the horizontal lines are at y 25 and 75.
        float startX = getWidth()/4;
        float startY = getHeight()/4;
        float stopX = getRight();

        canvas.drawLine(startX, startY, startX, startY*4, paint);
        // Each horizontal line starts half a stroke to the left, so it covers the vertical line's
        // width and closes the corner.
        canvas.drawLine(startX - STROKE_WIDTH/2, startY, stopX, startY, paint);
        canvas.drawLine(startX - STROKE_WIDTH/2, startY*3, stopX, startY*3, paint);

    }

}
