/*
 * Builds Android property animators for a renderer's x, y, rotation, x/y scale and alpha. Each
 * single-value animator is a ValueAnimator over a float range, and its update listener writes the
 * current value into the renderer and asks for a redraw on every frame. The XY and scale-XY forms
 * put two such animators into an AnimatorSet. The caller must start the returned Animator; nothing
 * runs until then.
 */
package com.epson.pulsenseview.view.meter.renderer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;

public class RendererAnimatorFactory {
	
	/**
	 * The start value is read from the renderer when this is called, not when the animator starts,
	 * so a move made in between causes a jump back to the old position.
	 */
	public static final Animator createXAnimator(AbstractRenderer renderer, float toX, long duration) {
		return createXAnimator(renderer, renderer.getX(), toX, duration);
	}

	/**
	 * 指定したRendererに指定した座標に対するアニメーションを作成します。
	 * @param renderer　アニメーション対象とする
	 * @param fromX　開始のX座標
	 * @param toX　終了のX座標
	 * @param duration　アニメーション期間
	 * @return
	 */
	public static Animator createXAnimator(final AbstractRenderer renderer, float fromX, float toX, long duration) {
	    // ValueAnimator interpolates between the two floats over the duration, using the default
	    // interpolator.
	    ValueAnimator anime = ValueAnimator.ofFloat(fromX, toX);
	    anime.setDuration(duration);
	    anime.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value arrives boxed, so it is cast to Float and unboxed; the redraw
                // request after it is what makes the new value show up.
                renderer.setX(((Float)animation.getAnimatedValue()));
                renderer.requestRedraw();
            }});
	    return anime;
	}
	
	public static final Animator createYAnimator(AbstractRenderer renderer, float toY, long duration) {
		return createYAnimator(renderer, renderer.getY(), toY, duration);
	}

	/**
	 * 指定したRendererに指定した座標に対するアニメーションを作成します。
	 * @param renderer　アニメーション対象とする
	 * @param fromY　開始のY座標
	 * @param toY　終了のY座標
	 * @param duration　アニメーション期間
	 * @return
	 */
	public static Animator createYAnimator(final AbstractRenderer renderer, float fromY, float toY, long duration) {
	    ValueAnimator anime = ValueAnimator.ofFloat(fromY, toY);
	    anime.setDuration(duration);
	    anime.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                renderer.setY(((Float)animation.getAnimatedValue()));
                renderer.requestRedraw();
            }});
	    return anime;
	}
	
	public static final Animator createXYAnimator(AbstractRenderer renderer, float toX, float toY, long duration) {
		// Each play() call adds an animator with no ordering rule, so the X and Y animators both
		// begin when the set starts and run in parallel.
		AnimatorSet set = new AnimatorSet();
		set.play(createXAnimator(renderer, toX, duration));
		set.play(createYAnimator(renderer, toY, duration));
		return set;
	}

	/**
	 * 指定したRendererに指定した座標に対するアニメーションを作成します。
	 * @param renderer　アニメーション対象とする
	 * @param fromX　開始のX座標
	 * @param fromY　開始のY座標
	 * @param toX　終了のX座標
	 * @param toY　終了のY座標
	 * @param duration　アニメーション期間
	 * @return
	 */
	public static final Animator createXYAnimator(AbstractRenderer renderer, float fromX, float fromY, float toX, float toY, long duration) {
		AnimatorSet set = new AnimatorSet();
		// Here the start point is given for both axes, unlike the overload above, which reads the
		// renderer's current x and y.
		set.play(createXAnimator(renderer, fromX, toX, duration));
		set.play(createYAnimator(renderer, fromY, toY, duration));
		return set;
	}
	
	public static final Animator createRotationAnimator(AbstractRenderer renderer, float toRotate, long duration) {
		// Reads the current rotation at creation time, as the X and Y overloads do.
		return createRotationAnimator(renderer, renderer.getRotate(), toRotate, duration);
	}

	/**
	 * 指定したRendererの回転率アニメーションを作成します。
	 * @param renderer　アニメーション対象とする
	 * @param fromRotate　開始の回転率
	 * @param toRotate　終了の回転率
	 * @param duration　アニメーション期間
	 * @return
	 */
	public static Animator createRotationAnimator(final AbstractRenderer renderer, float fromRotate, float toRotate, long duration) {
	    // Whatever is passed is interpolated as is, so going from 350 to 10 runs back through 340
	    // values instead of turning 20.
	    ValueAnimator anime = ValueAnimator.ofFloat(fromRotate, toRotate);
	    anime.setDuration(duration);
	    anime.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                renderer.setRotate(((Float)animation.getAnimatedValue()));
                renderer.requestRedraw();
            }});
	    return anime;
	}
	
	public static final Animator createScaleXAnimator(AbstractRenderer renderer, float toScaleX, long duration) {
		// The start scale is read from the renderer when this is called.
		return createScaleXAnimator(renderer, renderer.getScaleX(), toScaleX, duration);
	}

	/**
	 * 指定したRendererのX軸上の拡大率アニメーションを作成します。
	 * @param renderer　アニメーション対象とする
	 * @param fromScaleX　開始の拡大率
	 * @param toScaleX　終了の拡大率
	 * @param duration　アニメーション期間
	 * @return
	 */
	public static Animator createScaleXAnimator(final AbstractRenderer renderer, float fromScaleX, float toScaleX, long duration) {
	    ValueAnimator anime = ValueAnimator.ofFloat(fromScaleX, toScaleX);
	    anime.setDuration(duration);
	    anime.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Only the x scale changes, so animating this alone stretches the renderer along
                // one axis.
                renderer.setScaleX(((Float)animation.getAnimatedValue()));
                renderer.requestRedraw();
            }});
	    return anime;
	}
	
	public static final Animator createScaleYAnimator(AbstractRenderer renderer, float toScaleY, long duration) {
		return createScaleYAnimator(renderer, renderer.getScaleY(), toScaleY, duration);
	}

	/**
	 * 指定したRendererのY軸上の拡大率アニメーションを作成します。
	 * @param renderer　アニメーション対象とする
	 * @param fromScaleY　開始の拡大率
	 * @param toScaleY　終了の拡大率
	 * @param duration　アニメーション期間
	 * @return
	 */
	public static Animator createScaleYAnimator(final AbstractRenderer renderer, float fromScaleY, float toScaleY, long duration) {
	    ValueAnimator anime = ValueAnimator.ofFloat(fromScaleY, toScaleY);
	    anime.setDuration(duration);
	    anime.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                renderer.setScaleY(((Float)animation.getAnimatedValue()));
                renderer.requestRedraw();
            }});
	    return anime;
	}
	
	public static final Animator createScaleXYAnimator(AbstractRenderer renderer, float toScaleX, float toScaleY, long duration) {
		AnimatorSet set = new AnimatorSet();
		// Both scale animators use the renderer's current scales as their start values and run
		// together.
		set.play(createScaleXAnimator(renderer, toScaleX, duration));
		set.play(createScaleYAnimator(renderer, toScaleY, duration));
		return set;
	}
	
	/**
	 * 指定したRendererに指定した拡大率に対するアニメーションを作成します。
	 * @param renderer　アニメーション対象とする
	 * @param fromScaleX　開始の拡大率(X軸)
	 * @param fromScaleY　開始の拡大率(Y軸)
	 * @param toScaleX　終了の拡大率(X軸)
	 * @param toScaleY　終了の拡大率(Y軸)
	 * @param duration　アニメーション期間
	 * @return
	 */
	public static final Animator createScaleXYAnimator(AbstractRenderer renderer, float fromScaleX, float fromScaleY, float toScaleX, float toScaleY, long duration) {
		AnimatorSet set = new AnimatorSet();
		set.play(createScaleXAnimator(renderer, fromScaleX, toScaleX, duration));
		set.play(createScaleYAnimator(renderer, fromScaleY, toScaleY, duration));
		return set;
	}
	
	public static final Animator createAlphaAnimator(EffectRenderer renderer, float toAlpha, long duration) {
    	// With no EffectAlpha on the renderer, the start alpha falls back to 0.
    	EffectRenderer.EffectAlpha effect = (EffectRenderer.EffectAlpha) renderer.getEffect(EffectRenderer.EffectAlpha.IDENTIFIER);
    	return createAlphaAnimator(renderer, effect != null ? effect.getAlpha() : 0, toAlpha, duration);
	}

	/**
	 * 指定したRendererに指定したアルファ値に対するアニメーションを作成します。
	 * @param renderer　アニメーション対象とする
	 * @param fromAlpha　開始のアルファ値
	 * @param toAlpha　終了のアルファ値
	 * @param duration　アニメーション期間
	 * @return
	 */
	public static Animator createAlphaAnimator(final EffectRenderer renderer, float fromAlpha, float toAlpha, long duration) {
	    // The alpha range is passed through unchanged, so the caller must keep it within the range
	    // that EffectAlpha accepts.
	    ValueAnimator anime = ValueAnimator.ofFloat(fromAlpha, toAlpha);
	    anime.setDuration(duration);
	    anime.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
            	// The effect is looked up again on each frame, so an effect added or replaced
            	// during the animation is picked up; when none is found, the frame only asks for a
            	// redraw.
            	EffectRenderer.EffectAlpha effect = (EffectRenderer.EffectAlpha) renderer.getEffect(EffectRenderer.EffectAlpha.IDENTIFIER);
            	if (effect != null) {
            		effect.setAlpha( ((Float)animation.getAnimatedValue()));
            	}
                renderer.requestRedraw();
            }});
	    return anime;
	}

}
