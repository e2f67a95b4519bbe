/*
 * Horizontal selector that draws a row of labels over a scale image with a marker bar under the
 * selected one. initialise loads labels and the starting index and must run before the first draw,
 * and onDraw derives the column geometry that touch and animation code use. A tap released in the
 * column it began in, or toDay, sets pointerTarget, calls the listener and starts a thread that
 * slides pointerX to that column's centre, posting invalidate through the handler. Selection
 * ignores touches while isAnimation is set.
 */
package com.epson.pulsenseview.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.view.mainapp.TouchEventHandler;

import java.util.ArrayList;

public class PeriodSelectorView extends View implements Runnable {

	/**
	 * Sleep per animation step in milliseconds; SPEED_SLIDE_ANIMATION is the step in pixels and
	 * also the snapping distance.
	 */
	private static final long MILLI_SECOND_SLIDE_ANIMATION = 10;
	private static final long SPEED_SLIDE_ANIMATION = 16;
	private static final int COLOR_POINTER = 0xFF5F6164;
	private static final float POINTER_WIDTH_RATE = 0.7F;

	private int layoutWidth = 0;
	private int layoutHeight = 0;
	private int sideMargin = 0;
	private int columnWidth = 0;
	private int textWidth = 0;
	private Paint paintString = null;
	private Paint paintMarker = null;
	private Rect rectTimeScaleLineSrc = null;
	private Rect rectTimeScaleLineDst = null;
	private Bitmap bitmapTimeScaleLine = null;

	/**
	 * pointerX is the marker centre in pixels, written by the animation thread and read by onDraw;
	 * 0 means the marker is not placed yet.
	 */
	private volatile int pointerTarget = 0;
	private volatile int pointerX = 0;
	private int touchedIndex = -1;

	private volatile Thread thread;
	private Rect rectTouched = new Rect();
	private Handler handler = new Handler();
	private boolean reactable = true;

	private volatile boolean isAnimation = false;

	private ArrayList<String> strings = null;

	private IPeriodSelectorClickListener listener = null;
	public interface IPeriodSelectorClickListener {
		public void onClick(int index);
	};

	public PeriodSelectorView(Context context) {
		super(context);
		init(context);
	}

	public PeriodSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PeriodSelectorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		paintString = new Paint();
		paintMarker = new Paint();
		bitmapTimeScaleLine = BitmapFactory.decodeResource(
                getResources(), R.drawable.i02_graph_timescale_line_base_2x);
		rectTimeScaleLineSrc = new Rect(0, 0, bitmapTimeScaleLine.getWidth(), bitmapTimeScaleLine.getHeight());
		rectTimeScaleLineDst = new Rect();
		paintString.setColor(getResources().getColor(R.color.text2));
		paintString.setTypeface(Typeface.DEFAULT_BOLD);
		paintString.setTextAlign(Paint.Align.CENTER);
		paintString.setAntiAlias(true);
		paintMarker.setColor(COLOR_POINTER);
		setClickable(true);
		setFocusable(true);
	}

	/**
	 * An even label count switches to the alternate scale bitmap. pointerX is reset to 0 so the
	 * next draw places the marker straight on index without sliding.
	 */
	public final void initialise(int[] arrayString, int index, IPeriodSelectorClickListener _listener) {
		Resources resource = getResources();
		strings = new ArrayList<String>();
		for (int i = 0; i < arrayString.length; ++i) {
			strings.add(resource.getString(arrayString[i]));
		}

		if (strings.size()%2 == 0) {
            bitmapTimeScaleLine = BitmapFactory.decodeResource(
                    getResources(), R.drawable.i02_graph_timescale_line_base_02_2x);
		}

		pointerTarget = index;
		listener = _listener;
		touchedIndex = 0;
		pointerX = 0;
		invalidate();
	}

	public final int getIndex()
	{
		return pointerTarget;
	}

	public void setReactable(boolean reactable) {
		this.reactable = reactable;
	}

	private boolean moveTo() {
		// Example: width 1000 gives sideMargin 100 and, with three labels, columnWidth 266; index
		// 1 targets 266 + 100 + 133 = 499.
		int target = pointerTarget * columnWidth + sideMargin + columnWidth / 2;
		int x = pointerX;
		int speed = (pointerX < target) ? (int)SPEED_SLIDE_ANIMATION : - (int)SPEED_SLIDE_ANIMATION;
		x += speed;

		pointerX = x;
		// Within 16 pixels of the target, by strict bounds, the marker snaps onto it and false
		// ends the step loop.
		if (x > target - SPEED_SLIDE_ANIMATION
				&& x < target + SPEED_SLIDE_ANIMATION)
		{
			pointerX = target;
			redraw();
			return false;
		}
		redraw();
		return true;
	}

	/**
	 * Called on the animation thread, so invalidate is posted to the handler's thread; the 10 ms
	 * sleep paces the slide.
	 */
	private void redraw()
	{
		handler.post(new Runnable() {
			@Override
			public void run() {
				invalidate();
			}
		});
		try {

			Thread.sleep(MILLI_SECOND_SLIDE_ANIMATION);

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private synchronized void startAnimation()
	{
		isAnimation = true;
		// Only one animation thread runs; a call during a slide only sets the flag, and the
		// running thread picks up the new pointerTarget.
		if(thread == null)
		{
			thread = new Thread(this);
			thread.start();
		}
	}

	private synchronized void stopAnimation()
	{
		thread = null;
		isAnimation = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		layoutWidth = MeasureSpec.getSize(widthMeasureSpec);
		layoutHeight = MeasureSpec.getSize(heightMeasureSpec);
		int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
		int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

		// Preferred height is 15.6% of the width, 156 for width 1000, used when the parent sets no
		// limit or a larger maximum; each side margin is a tenth of the width.
		int height = (int)(layoutWidth * 0.156F);
		if (modeHeight == MeasureSpec.AT_MOST && height < layoutHeight) {
			layoutHeight = height;
			modeHeight = MeasureSpec.EXACTLY;
		}
		else if (modeHeight == MeasureSpec.UNSPECIFIED) {
			layoutHeight = height;
			modeHeight = MeasureSpec.EXACTLY;
		}
		sideMargin = (int)(layoutWidth * 0.2 / 2);

		rectTimeScaleLineDst.set(new Rect(0, 0, layoutWidth, layoutHeight));
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(layoutWidth, modeWidth);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(layoutHeight, modeHeight);

		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (isInEditMode()) {
			return;
		}

		if (strings.isEmpty())
		{
			return;
		}

		// Column width is set only here, so hit testing and the slide target depend on a prior
		// draw; text size follows a third of the usable width whatever the label count.
		columnWidth = (layoutWidth - sideMargin * 2) / strings.size();
		textWidth = (layoutWidth - sideMargin * 2) / 3;
		paintString.setTextSize(textWidth / 6);

		canvas.drawBitmap(bitmapTimeScaleLine, rectTimeScaleLineSrc, rectTimeScaleLineDst, null);

		if (pointerX == 0)
		{
			pointerX = pointerTarget * columnWidth + sideMargin + columnWidth / 2;
		}
		// The bar spans 70% of a column centred on pointerX, between 80% and 85% of the view
		// height.
		canvas.drawRect(pointerX - columnWidth / 2 * POINTER_WIDTH_RATE
				, rectTimeScaleLineDst.bottom * 0.80F
				, pointerX + columnWidth / 2 * POINTER_WIDTH_RATE
				, rectTimeScaleLineDst.bottom * 0.85F
				, paintMarker);

		int x = sideMargin;
		for (int i = 0; i < strings.size(); ++i) {
			canvas.drawText(strings.get(i), x + columnWidth / 2, textWidth / 3, paintString);
			x += columnWidth;
		}
	}

	/**
	 * Selects the first column as a tap would; animation and callback both run only with a
	 * listener set.
	 */
	public void toDay() {
        OnClickStopper.lock(500);
		
		int index = 0;
		if (pointerTarget == index)
		{
			return;
		}
		pointerTarget = index;

		touchedIndex = -1;
		invalidate();

		if (listener != null)
		{
			startAnimation();
			listener.onClick(pointerTarget);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// TouchEventHandler sees every event first and its result is OR-ed into each return; the
		// flag passed is whether the view is fully opaque.
		boolean isInvalidate = TouchEventHandler.get().onTouch(this, event, getAlpha() == 1);

		if (!reactable)
		{
			return isInvalidate | true;
		}

		if (isAnimation)
		{
			return isInvalidate | false;
		}

		if (isClickable() == false ||
			isFocusable() == false)
		{
			return isInvalidate | false;
		}

		int x = (int)event.getX();
		int y = (int)event.getY();
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// Only positions strictly inside a column count; margins and boundaries leave
				// touchedIndex unchanged.
				for (int i = 0; i < strings.size(); ++i)
				{
					int left = sideMargin + i * columnWidth;
					int right = left + columnWidth;
					if (left < x && x < right)
					{
						rectTouched.set(left, 0, left + columnWidth, layoutHeight);
						touchedIndex = i;
						break;
					}
				}
				return isInvalidate | true;
			case MotionEvent.ACTION_UP:
				if (touchedIndex > -1)
				{
					// The release must fall strictly inside the pressed column; re-tapping the
					// selected column is consumed without a callback.
					if (rectTouched.left < x && x < rectTouched.right) {
						if (rectTouched.top < y && y < rectTouched.bottom) {
		                    if (OnClickStopper.lock(500))
		                	{
		    					if (pointerTarget != touchedIndex)
		    					{
		    						pointerTarget = touchedIndex;
		    						touchedIndex = -1;
		    						invalidate();

		    						if (listener != null)
		    						{
		    							startAnimation();
		    							listener.onClick(pointerTarget);
		    						}
		    					}
		                	}

							return isInvalidate | true;
						}
					}
				}

				touchedIndex = -1;
				break;
			case MotionEvent.ACTION_CANCEL:
				touchedIndex = -1;
                OnClickStopper.unlock();
				break;
		}
		return isInvalidate | true;
	}

	@Override
	public void run() {
		while (true) {
			while (moveTo()) {
			}
			// Checked under the lock startAnimation holds: if pointerTarget changed during the
			// slide the outer loop slides again, otherwise the thread clears itself and ends.
			synchronized (this) {
				if (pointerX == pointerTarget * columnWidth + sideMargin + columnWidth / 2) {
					stopAnimation();
					return;
				}
			}
		}
	}
}
