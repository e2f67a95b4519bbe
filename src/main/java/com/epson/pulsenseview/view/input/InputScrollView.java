package com.epson.pulsenseview.view.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 *
 * A scroll view that does not intercept touch events when it's not scrollable.
 * <p>Scrollable is determined by static variable {@link #isScrollable}.</p>
 *
 */
public class InputScrollView extends ScrollView {


	/**
	 * If this InputScrollView can scroll or not.
	 */
	public static boolean isScrollable = true;

	public InputScrollView(Context context) {
		super(context);

	}

	public InputScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InputScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// isScrollable is static, so setting it changes every InputScrollView at once. When it is
		// false, touches always go to the children.
		if(!isScrollable){
			return false;
		}
		return super.onInterceptTouchEvent(event);
	}

}
