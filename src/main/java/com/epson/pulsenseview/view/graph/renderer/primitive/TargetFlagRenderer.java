/*
 * Draws one bitmap, decoded from a drawable resource in the constructor, placed and scaled by the
 * matrix stack's current matrix. Unlike the other renderers here, its draw returns false.
 */
package com.epson.pulsenseview.view.graph.renderer.primitive;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.epson.pulsenseview.view.meter.MatrixStack;
import com.epson.pulsenseview.view.meter.renderer.AbstractRenderer;

public class TargetFlagRenderer extends AbstractRenderer {

	private Bitmap targetBmp = null;
	private Paint targetPaint = null;

	/**
	 *コンストラクタ
	 * @param res 画像リソースID
	 */
	public TargetFlagRenderer(int res) {
		// The decode runs once per renderer, so each draw only paints the cached bitmap.
		targetBmp = BitmapFactory.decodeResource(getContext().getResources(),res);
		targetPaint = new Paint();
	}

	@Override
	protected boolean draw(Canvas canvas, MatrixStack stack) {

		canvas.drawBitmap(targetBmp, stack.getCurrantMatrix(), targetPaint);

		return false;
	}



}
