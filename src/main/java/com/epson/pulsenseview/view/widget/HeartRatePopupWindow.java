/*
 * Shows a time and a heart-rate value in a popup drawn as a balloon whose triangle points down at
 * a spot on an anchor view. Each show call inflates new content with a new balloon drawable, moves
 * the triangle when the popup would pass a screen edge, and places the popup so its bottom meets
 * that spot. The tag is an int kept for callers.
 */
package com.epson.pulsenseview.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.epson.pulsenseview.R;

public class HeartRatePopupWindow extends PopupWindow {

	private Context mContext;
	private int mTag;

	public HeartRatePopupWindow(Context context) {
		super(context);

		mContext = context;

		setAnimationStyle(R.style.PopupAnimationFromBottom);
		// Size comes from dimension resources rather than the content; the fully transparent
		// window background leaves only the balloon drawable visible, and the popup does not take
		// touches.
		setWindowLayoutMode(0, 0);
		setWidth(mContext.getResources().getDimensionPixelSize(R.dimen.heart_rate_popup_width));
		setHeight(mContext.getResources().getDimensionPixelSize(R.dimen.heart_rate_popup_height));
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setFocusable(true);
		setTouchable(false);
	}

	public void show(int time, int bmp, View anchor, int xOff, int yOff) {

		BallonBackgroundDrawable background = new BallonBackgroundDrawable(mContext);
		View content = View.inflate(mContext, R.layout.heartrate_popup, null);

		content.setBackground(background);
		setContentView(content);

		// time is taken as seconds: 3725 gives 01:02'05", with hours, minutes and seconds each
		// padded to two digits.
		String timeString = String.format("%02d:%02d'%02d\"", time/3600, time%3600/60, time%60 );
		((TextView)getContentView().findViewById(R.id.heartrate_popup_textview_time)).setText(timeString);
		TextView bmpView = (TextView)getContentView().findViewById(R.id.heartrate_popup_textview_bmp_value);

		// -1 marks a missing value and shows a dash; other values are right-aligned in three
		// characters.
		if(bmp == -1){
			bmpView.setText("-");
		}
		else {
			bmpView.setText(String.format("%3d", bmp));
		}

		Rect anchorRect = new Rect();
		anchor.getGlobalVisibleRect(anchorRect);

		int x = anchorRect.left + xOff;
		int y = anchorRect.top + yOff;
		int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;

		// Example with width 200: a spot at x 60 would put the left edge at -40, so the triangle
		// moves 40 pixels left of centre to stay over the spot; past the right edge the overshoot
		// shifts it right the same way.
		if ((x - getWidth() / 2) < 0) {
			background.setTriangleOffset(x - getWidth() / 2);
		}
		else if ((getWidth() / 2 + x) > screenWidth) {
			background.setTriangleOffset(x + getWidth() / 2 - screenWidth);
		}

		// Gravity START|TOP makes the offsets the popup's top-left corner, so it is centred on x
		// and ends at y.
		showAtLocation(anchor, Gravity.START | Gravity.TOP, x - getWidth() / 2, y - getHeight());
	}

	public void setTag(int tag) {
		mTag = tag;
	}

	public int getTag() {
		return mTag;
	}

	private class BallonBackgroundDrawable extends Drawable {

		private static final float TRIANGLE_WIDTH_RATIO = 0.5f;
		private static final float TRIANGLE_HEIGHT_RATIO = 0.1f;

		private int mTriangleOffset = 0;
		private Paint mFillPaint;


		public BallonBackgroundDrawable(Context context) {
			mFillPaint = new Paint();
			mFillPaint.setStyle(Paint.Style.FILL);
			mFillPaint.setColor(context.getResources().getColor(R.color.text1));
			mFillPaint.setAntiAlias(true);

		}

		@Override
		public int getIntrinsicHeight() {
			return super.getIntrinsicHeight();
		}

		@Override
		public void draw(Canvas canvas) {

			Rect bound = copyBounds();
			RectF boundF = new RectF(bound);
			// For a 200-pixel-wide bound the triangle is 20 high and 20 wide; the body stops 20
			// above the bottom, and the triangle base starts 24 above it so the two shapes overlap
			// without a seam.
			float triangleHeight = Math.round(bound.width() * TRIANGLE_HEIGHT_RATIO);
			int triangleHalfWidth = Math.round(triangleHeight * TRIANGLE_WIDTH_RATIO);

			RectF rect = new RectF(boundF.left, boundF.top, boundF.right, boundF.bottom - triangleHeight);

			Path path = new Path();
			path.moveTo(rect.centerX() - triangleHalfWidth + mTriangleOffset, boundF.bottom - (triangleHeight * 1.2f));
			path.lineTo(rect.centerX() + mTriangleOffset, boundF.bottom);
			path.lineTo(rect.centerX() + triangleHalfWidth + mTriangleOffset, boundF.bottom - (triangleHeight * 1.2f));
			path.close();

			canvas.drawPath(path, mFillPaint);
			canvas.drawRect(rect, mFillPaint);
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getOpacity() {
			return PixelFormat.OPAQUE;
		}

		public void setTriangleOffset(int offset) {
			mTriangleOffset = offset;
		}
	}
}
