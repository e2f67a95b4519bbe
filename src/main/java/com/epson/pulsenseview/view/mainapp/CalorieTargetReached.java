/*
 * Shows a calorie "target reached" banner that zooms in, displays the target value clamped to a
 * fixed range, and fades out when tapped. setTarget opens the banner only while it is hidden and
 * the shared MainFragmentContext reports the calorie meter. The zoom-in listener enables tapping
 * once the animation ends, and a tap calls resetView, which starts the fade-out, hides the content
 * and clears the context's openTargetReach flag. setMainFragmentContext must be called before
 * setTarget, which reads the context without a null check.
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
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.view.mainapp.meter_graph.MeterType;

/**
 * 目標達成通知ビュー(カロリー)
 */
public class CalorieTargetReached extends LinearLayout {

    /**
     * Inflating with this layout as root returns the root, so view is this layout, and its
     * setVisibility calls run the override below.
     */
    private View view;
    private View targetReach;
    /**
     * Both animations are reloaded from resources on every open or close rather than reused.
     */
    private Animation opener, closer;
    private Animation.AnimationListener closerListener, animationListener;
    private TextView targetCalorie;

    /**
     * Upper and lower bounds for the displayed target; values outside them are clamped in
     * setTarget.
     */
    private final int limitCal = 4000;
    private final int limitCalMin = 0;

    /**
     * True only between the end of the zoom-in and the next animation start; the tap handler
     * ignores taps while it is false.
     */
    private boolean click = false;
    private MainFragmentContext mainFragmentContext = null;

    public boolean isClick() { return click; }
    public void setMainFragmentContext(MainFragmentContext mainFragmentContext) {
        this.mainFragmentContext = mainFragmentContext;
    }

    private IOnVisibilityChangeListener mOnVisibilityChangeListener;

    public CalorieTargetReached(Context context) {
        super(context);
        init();
    }

    public CalorieTargetReached(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CalorieTargetReached(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // In the layout editor preview nothing is inflated, so every view field stays null.
        if (this.isInEditMode()) {
            return;
        }

        // コンポーネントの初期化
        view = LayoutInflater.from(getContext()).inflate(R.layout.customview_calorie_target_reached, this);
        Typeface font = Typeface.createFromAsset(Global.getContext().getAssets(), "fonts/Roboto-Regular.ttf");
        targetCalorie = (TextView) view.findViewById(R.id.calorie_target);
        targetCalorie.setTypeface(font);

        ((TextView) view.findViewById(R.id.textview_reached_calorie)).setTypeface(font);
        String calorieUnit;
        // The unit is chosen once, here: the imperial setting shows cal and any other setting
        // shows kcal, so a later unit change is not reflected in an existing view.
        if (EnvironmentPreferenceHelper.getUnitSystem() == EnvironmentPreferenceHelper.UnitSystemType.IMPERIAL_UNITS) {
            calorieUnit = getContext().getString(R.string.common_unit_cal);
        } else {
            calorieUnit = getContext().getString(R.string.common_unit_kcal);
        }
        TextView tvCalorieNuit = (TextView) view.findViewById(R.id.textview_cal_unit);
        tvCalorieNuit.setTypeface(font);
        tvCalorieNuit.setText(calorieUnit);

        targetReach = view.findViewById(R.id.layout_calorie_target);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during either animation, or after the fade-out, do nothing.
                if (!click) return;
                resetView();
            }
        };
        targetReach.setOnClickListener(listener);

        // Listeners must exist before resetView so that the fade-out it starts gets
        // closerListener.
        resetListener();
        // Starts hidden; mainFragmentContext is still null at construction, so the context update
        // in resetView is skipped.
        resetView();
    }

    private void resetListener() {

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
            public void onAnimationRepeat(Animation animation) {
            }
        };

        // Unlike animationListener, the end of the fade-out leaves click false, so a closed banner
        // ignores taps until the next zoom-in ends.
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

        // No visibility listener can be registered yet during init, so the initial GONE is not
        // reported.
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

    public void setTarget(long calorie, boolean effect) {


        // An already visible banner keeps its text and animation; repeated calls are ignored.
        if (view.getVisibility() == VISIBLE) return;

        // Nothing happens unless the calorie meter is current.
        if (mainFragmentContext.getCurrantMeterType().equals(MeterType.CALORIE)) {

            // effect chooses the normal zoom-in resource; otherwise the start-offset-zero variant
            // is used.
            if (effect) {
                setTargetAnimation();
            } else {
                setTargetAnimationStartOffsetZero();
            }

            // The comparisons use the value cast to int, and the text is right-aligned in six
            // characters plus a space: 5000 shows "  4000 ", -5 shows "     0 ", 1234 shows "
            // 1234 ".
            if ((int) calorie <= limitCalMin) {
                targetCalorie.setText(String.format("%6d ", limitCalMin));
            } else if ((int) calorie >= limitCal) {
                targetCalorie.setText(String.format("%6d ", limitCal));
            } else {
                targetCalorie.setText(String.format("%6d ", calorie));
            }
        }
    }

    /**
     * Fill is disabled, so the view keeps no transformation after the zoom-in ends.
     */
    private void setTargetAnimation() {
        opener = AnimationUtils.loadAnimation(getContext(), R.anim.target_reached_zoom_in);

        opener.setFillAfter(false);
        opener.setFillEnabled(false);

        setAnimationListener(opener);

        this.view.startAnimation(opener);
        // Going through the override, this visible state is reported to any registered listener.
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
     * Every visibility change, including those from resetView and the open methods, is passed on
     * to the listener when one is set.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (mOnVisibilityChangeListener != null) {
            mOnVisibilityChangeListener.onVisibilityChange(visibility);
        }
    }
}
