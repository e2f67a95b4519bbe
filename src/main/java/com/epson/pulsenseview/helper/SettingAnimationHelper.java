/*
 * Slides setting views in and out with ObjectAnimator on translationX or translationY. Distances
 * are a fraction of the visible display frame of the view's window, and that frame is measured
 * again on each call. The animated variants run for DURATION and attach
 * OnClickStopper.ANIMATIOR_END_CLICK_UNLOCK so clicks are unlocked when the slide ends. The set
 * variants apply the same move with zero duration and no listener.
 */
package com.epson.pulsenseview.helper;

import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.view.View;

import com.epson.pulsenseview.utility.LogUtils;

public class SettingAnimationHelper {

	public static final long DURATION = 500L;
	/**
	 * Default fraction of the display width. For example, a 1080 px wide frame gives an offset of
	 * 864 px.
	 */
	public static final float TRANS_RATE = 0.8F;

	/**
	 * Fills a new Rect with the window's visible display frame, so the width and height come from
	 * that frame rather than from the view itself.
	 */
	public static Rect getDisplayRect(View view)   {  
		Rect displayRect = new Rect();
		view.getWindowVisibleDisplayFrame(displayRect);
		return displayRect;
	}

	public static int getDisplayWidth(View view) {
		return getDisplayRect(view).width();
	}

	public static int getDisplayHeight(View view) {
		return getDisplayRect(view).height();
	}

	/**
	 * Slides the view in from 80% of the display width to its resting position at translation 0.
	 */
	public static void moveLeft(View view) {
		ObjectAnimator leftTranslate = ObjectAnimator.ofFloat(view, "translationX", 
				getDisplayWidth(view) * TRANS_RATE, 0.0F);
		leftTranslate.setDuration(DURATION);
		leftTranslate.addListener(OnClickStopper.ANIMATIOR_END_CLICK_UNLOCK);
		leftTranslate.start();
	}

	/**
	 * Same as moveLeft(View), but the start offset uses the given fraction of the width in place
	 * of TRANS_RATE.
	 */
	public static void moveLeft(View view, float rate) {
		ObjectAnimator leftTranslate = ObjectAnimator.ofFloat(view, "translationX", 
				getDisplayWidth(view) * rate, 0.0F);
		leftTranslate.setDuration(DURATION);
		leftTranslate.addListener(OnClickStopper.ANIMATIOR_END_CLICK_UNLOCK);
		leftTranslate.start();
	}

	/**
	 * Jumps straight to translation 0 and registers no listener, so it never triggers the click
	 * unlock.
	 */
	public static void setLeft(View view) {
		ObjectAnimator leftTranslate = ObjectAnimator.ofFloat(view, "translationX", 
				getDisplayWidth(view) * TRANS_RATE, 0.0F);
		leftTranslate.setDuration(0);
		leftTranslate.start();
	}

	/**
	 * Slides the view out from translation 0 to 80% of the display width.
	 */
	public static void moveRight(View view) {
		ObjectAnimator rightTranslate = ObjectAnimator.ofFloat(view, "translationX", 
				0.0F, getDisplayWidth(view) * TRANS_RATE);
		rightTranslate.setDuration(DURATION);
		rightTranslate.addListener(OnClickStopper.ANIMATIOR_END_CLICK_UNLOCK);
		rightTranslate.start();
	}

	public static void moveRight(View view, float rate) {
		ObjectAnimator rightTranslate = ObjectAnimator.ofFloat(view, "translationX", 
				0.0F, getDisplayWidth(view) * rate);
		rightTranslate.setDuration(DURATION);
		rightTranslate.addListener(OnClickStopper.ANIMATIOR_END_CLICK_UNLOCK);
		rightTranslate.start();
	}

	/**
	 * Jumps straight to the right-hand offset with no animation and no click-unlock listener.
	 */
	public static void setRight(View view) {
		ObjectAnimator rightTranslate = ObjectAnimator.ofFloat(view, "translationX", 
				0.0F, getDisplayWidth(view) * TRANS_RATE);
		rightTranslate.setDuration(0);
		rightTranslate.start();
	}
	
	/**
	 * Moves the view up from a full display height down to height times (1 - rate), leaving the
	 * top rate fraction of the screen covered. For example, a height of 2000 with rate 0.3
	 * animates from 2000 to 1400.
	 */
	public static void moveTop(View view, float rate) {
		float start = getDisplayHeight(view);
		float end = getDisplayHeight(view) * (1.0F - rate);
		LogUtils.d("start="+start);
		LogUtils.d("end="+end);
		ObjectAnimator bottomTranslate = ObjectAnimator.ofFloat(view, "translationY", 
				start, end);
		bottomTranslate.setDuration(DURATION);
		bottomTranslate.addListener(OnClickStopper.ANIMATIOR_END_CLICK_UNLOCK);
		bottomTranslate.start();
	}

	/**
	 * Reverse of moveTop. With a height of 2000 and rate 0.3 it animates from 1400 back to 2000.
	 */
	public static void moveBottom(View view, float rate) {
		float start = getDisplayHeight(view) * (1.0F - rate);
		float end = getDisplayHeight(view);
		LogUtils.d("start="+start);
		LogUtils.d("end="+end);
		ObjectAnimator bottomTranslate = ObjectAnimator.ofFloat(view, "translationY", 
				start, end);
		bottomTranslate.setDuration(DURATION);
		bottomTranslate.addListener(OnClickStopper.ANIMATIOR_END_CLICK_UNLOCK);
		bottomTranslate.start();
	}
}
