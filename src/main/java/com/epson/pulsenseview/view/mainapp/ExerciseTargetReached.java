/*
 * Shows an exercise "target reached" banner that displays the target time in whole minutes, zooms
 * in, and fades out when tapped. setTareget receives the target in seconds, ignores values of 59
 * or less, caps the display at 7200 seconds, and opens the banner only while it is hidden and the
 * shared MainFragmentContext reports the exercise meter. The zoom-in listener enables tapping once
 * the animation ends, and a tap calls resetView, which starts the fade-out, hides the content and
 * clears the context's openTargetReach flag. setMainFragmentContext must be called first, since
 * setTareget reads the context without a null check.
 */
package com.epson.pulsenseview.view.mainapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.view.mainapp.meter_graph.MeterType;

/**
 * 目標達成通知ビュー(運動)
 */
public class ExerciseTargetReached extends LinearLayout {

    /**
     * Inflating with this layout as root returns the root, so view is this layout and its
     * setVisibility calls run the override below.
     */
    private View view;
    private View targetReach;
    private Animation opener, closer;
    private Animation.AnimationListener closerListener, animationListener;
    private TextView targetExerciseHour, targetExerciseMinutes;

    /**
     * Limits in seconds: 7200 caps the display at 120 minutes, and targets of 59 seconds or less
     * never open the banner.
     */
    private final int limitTimes = 7200;
    private final int limitTimeMin = 59;

    /**
     * True only between the end of the zoom-in and the next animation start; taps are ignored
     * while it is false.
     */
    private boolean click = false;
    private MainFragmentContext mainFragmentContext = null;

    public boolean isClick() { return click; }
    public void setMainFragmentContext(MainFragmentContext mainFragmentContext) {
        this.mainFragmentContext = mainFragmentContext;
    }

    private IOnVisibilityChangeListener mOnVisibilityChangeListener;

    public ExerciseTargetReached(Context context) {
        super(context);
        init();
    }

    public ExerciseTargetReached(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExerciseTargetReached(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // In the layout editor preview nothing is inflated, so every view field stays null.
        if (this.isInEditMode()) {
            return;
        }

        // コンポーネントの初期化
        view = LayoutInflater.from(getContext()).inflate(R.layout.customview_exercise_target_reached, this);
        Typeface font = Typeface.createFromAsset(Global.getContext().getAssets(), "fonts/Roboto-Regular.ttf");
        targetExerciseHour = (TextView) view.findViewById(R.id.exercise_target_hour);
        targetExerciseHour.setTypeface(font);

        targetExerciseMinutes = (TextView) view.findViewById(R.id.exercise_target_minutes);
        targetExerciseMinutes.setTypeface(font);

        // The hour field carries the whole minute count, so it takes the minute unit label, and
        // the separate minutes unit label is hidden.
        String exerciseUnit = getContext().getString(R.string.common_unit_min);
        TextView textViewExerciseUnitHour = (TextView) view.findViewById(R.id.textview_exercise_unit_hour);
        textViewExerciseUnitHour.setTypeface(font);
        textViewExerciseUnitHour.setText(exerciseUnit);

        TextView textViewExerciseUnitMinutes = (TextView) view.findViewById(R.id.textview_exercise_unit_minutes);
        textViewExerciseUnitMinutes.setVisibility(GONE);

        ((TextView) this.findViewById(R.id.textview_reached_exercise)).setTypeface(font);

        targetReach = view.findViewById(R.id.layout_exercise_target);

        // Listeners and the click handler must be set before resetView so that the fade-out it
        // starts gets closerListener.
        resetListener();
        // Starts hidden; mainFragmentContext is still null at construction, so the context update
        // in resetView is skipped.
        resetView();
    }

    private void resetListener() {

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during either animation, or after the fade-out, do nothing.
                if(!click) return;
                resetView();
            }
        };
        targetReach.setOnClickListener(listener);

        animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                targetReach.setClickable(false);
                click = false;
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                targetReach.setClickable(true);
                click = true;
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        };

        // The end of the fade-out leaves click false, so a closed banner ignores taps until the
        // next zoom-in ends.
        closerListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                targetReach.setClickable(false);
                click = false;
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                targetReach.setClickable(true);
                click = false;
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };

    }

    /**
     * Starts the fade-out, then hides the content at once and, when a context is set, marks the
     * banner closed there.
     */
    public void resetView() {

        resetTargetAnimation();

        this.view.setVisibility(GONE);

        if (this.mainFragmentContext != null) {
            mainFragmentContext.setOpenTargetReach(false);
            // The cast requires that this view was created with an Activity context.
            OrientationHelper.decideRequestedOrientation(this.mainFragmentContext, (Activity)getContext());
        }
    }

    private void resetTargetAnimation() {

        closer = AnimationUtils.loadAnimation(getContext(), R.anim.target_reached_fade_out);

        closer.setFillAfter(false);

        closer.setAnimationListener(closerListener);

        // The fade-out starts only when OnClickStopper.lock(closer) returns true.
        if (OnClickStopper.lock(closer)) {
            this.view.startAnimation(closer);
        }
    }

    public void setTareget(long target, boolean effect) {

        // An already visible banner keeps its text and animation; repeated calls are ignored.
        if (view.getVisibility() == VISIBLE) return;

        if (mainFragmentContext.getCurrantMeterType().equals(MeterType.EXERCISE)) {

            // Targets of 59 seconds or less leave the banner hidden and its text unchanged.
            if ((int) target <= limitTimeMin) return;

            // 秒を分に換算して表示
            if ((int) target >= limitTimes) {
                // Integer division truncates: 3599 seconds shows " 59 ", 600 shows " 10 ", and
                // anything from 7200 up shows "120 ".
                targetExerciseHour.setText(String.format("%3d ", limitTimes / 60));
            } else {
                targetExerciseHour.setText(String.format("%3d ", (int) target / 60));
            }

            if ((int) target > limitTimeMin) {
                // effect chooses the normal zoom-in resource; otherwise the start-offset-zero
                // variant is used.
                if (effect) {
                    setTargetAnimation();
                } else {
                    setTargetAnimationStartOffsetZero();
                }
            }
        }
    }

    /**
     * Fill is disabled, so the view keeps no transformation after the zoom-in ends; the visible
     * state is then reported through the override.
     */
    private void setTargetAnimation() {
        opener = AnimationUtils.loadAnimation(getContext(), R.anim.target_reached_zoom_in);

        opener.setFillAfter(false);
        opener.setFillEnabled(false);

        setAnimationListener(opener);


        this.view.startAnimation(opener);
        this.view.setVisibility(View.VISIBLE);
    }

    /**
     * Same as setTargetAnimation but loads the variant resource named for a zero start offset.
     */
    private void setTargetAnimationStartOffsetZero() {
        opener = AnimationUtils.loadAnimation(getContext(), R.anim.target_reached_zoom_in_startoffset_zero);

        opener.setFillAfter(false);
        opener.setFillEnabled(false);

        setAnimationListener(opener);

        this.view.startAnimation(opener);
        this.view.setVisibility(View.VISIBLE);
    }

    /**
     * Attaching animationListener is what makes the banner tappable once the zoom-in ends.
     */
    private void setAnimationListener(Animation animation) {
        animation.setAnimationListener(animationListener);
    }

    public void setOnVisibilityChangeListener(IOnVisibilityChangeListener pListener) {
        mOnVisibilityChangeListener = pListener;
    }

    /**
     * Every visibility change is passed on to the listener when one is set.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (mOnVisibilityChangeListener != null) {
            mOnVisibilityChangeListener.onVisibilityChange(visibility);
        }
    }

}
