/*
 * Runs the day/week/month period selector on the meter graph screen: it maps selector indexes 0, 1
 * and 2 to `DaysType` values for registered listeners, and index to and from `TermSelectHelper`
 * terms. It fades the selector out for the meter layout and in for any other layout. The `visible`
 * field is the one source for alpha, clickability and focusability. The selection index, `visible`
 * and `reactable` are saved to and restored from a Bundle.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.function_group;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Bundle;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.helper.TermSelectHelper;
import com.epson.pulsenseview.view.mainapp.meter_graph.DaysType;
import com.epson.pulsenseview.view.mainapp.meter_graph.LayoutType;
import com.epson.pulsenseview.view.mainapp.meter_graph.MeterGraphFragment;
import com.epson.pulsenseview.view.widget.PeriodSelectorView;

import java.util.ArrayList;
import java.util.List;

/**
 * 期間選択ボタンの処理を担うクラス.
 */
public class PeriodSelectorFunctionGroup extends MeterGraphFunctionGroup implements PeriodSelectorView.IPeriodSelectorClickListener, IChangeLayoutType {

    /**
     * Bundle keys for the state saved in `onCreateInstanceState`.
     */
    private static final String KEY_SAVE_VISIBLE = "visible";
    private static final String KEY_SAVE_REACTABLE = "reactable";
    private static final String KEY_SAVE_PERIOD_SELECTOR_GET_INDEX = "periodSelector.getIndex";

    private PeriodSelectorView periodSelector;

    private ObjectAnimator fadeinAnimator;
    private ObjectAnimator fadeoutAnimator;
    /**
     * Target visibility. It is set before a fade starts, so the listener and `initialiseView`
     * apply the new value rather than the old one.
     */
    private boolean visible = false;
    private boolean reactable = true;

    private List<IPeriodSelectorListener> listeners = new ArrayList<IPeriodSelectorListener>();


    public PeriodSelectorFunctionGroup(MeterGraphFragment fragment) {
        super(fragment);

        periodSelector = (PeriodSelectorView) getOwner().getAQuery().id(R.id.meter_graph_period_selector).getView();
        initialiseView(0);

        // Both animators set explicit start and end alphas, so each run jumps to its start value
        // whatever the current alpha is.
        fadeinAnimator = ObjectAnimator.ofFloat(periodSelector, "alpha", 0, 1);
        fadeinAnimator.setDuration(550);
        fadeinAnimator.addListener(animatorListener);

        fadeoutAnimator = ObjectAnimator.ofFloat(periodSelector, "alpha", 1, 0);
        fadeoutAnimator.setDuration(550);
        fadeoutAnimator.addListener(animatorListener);
    }

    /**
     * Rebuilds the selector with the three period labels and the given selected index, then
     * applies `visible` at once with no fade.
     */
    private void initialiseView(int index) {
        periodSelector.initialise(
                new int[]{R.string.common_period_day, R.string.common_period_week, R.string.common_period_month},
                index,
                this
        );
        periodSelector.setClickable(visible);
        periodSelector.setFocusable(visible);
        periodSelector.setAlpha(visible ? 1 : 0);
    }


    /**
     * Interaction is turned off as soon as a fade-out starts but turned on only when a fade-in
     * ends, so the selector is never clickable while partly transparent.
     */
    private AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            if (animation == fadeoutAnimator) {
                periodSelector.setClickable(visible);
                periodSelector.setFocusable(visible);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (animation == fadeinAnimator) {
                periodSelector.setClickable(visible);
                periodSelector.setFocusable(visible);
            }
        }
    };


    public void addPeriodSelectorListener(IPeriodSelectorListener listener) {
        listeners.add(listener);
    }

    /**
     * Maps WEEK to index 1 and MONTH to 2; any other value selects index 0 (day). Each call
     * re-initialises the view and resets its alpha to match `visible`.
     */
    public void setTermType(int terms) {
        switch (terms) {
            case TermSelectHelper.WEEK:
                initialiseView(1);
                break;
            case TermSelectHelper.MONTH:
                initialiseView(2);
                break;
            default:
                initialiseView(0);

        }
    }


    /**
     * Stored so `onCreateInstanceState` can save it, and also passed to the view itself.
     */
    public void setReactable(boolean reactable) {
        this.reactable = reactable;
        periodSelector.setReactable(reactable);
    }

    @Override
    public void onClick(int which) {
        // 選択インデックスを日数種別に変換
        int daysType = DaysType.DAY;
        // An index outside 0 to 2 keeps the default of DAY.
        switch (which) {
            case 0:
                daysType = DaysType.DAY;
                break;
            case 1:
                daysType = DaysType.WEEK;
                break;
            case 2:
                daysType = DaysType.MONTH;
                break;
        }
        for (IPeriodSelectorListener listener : listeners) {
            listener.onChangeDaysType(daysType);
        }
    }


    @Override
    public void onChangeLayoutType(String type, boolean isAnimation) {
        // Only the METER layout hides the selector; any other type, including null, shows it. A
        // non-animated change uses duration 0, so the alpha snaps at once.
        if (LayoutType.METER.equals(type)) {
            visible = false;
            fadeoutAnimator.setDuration(isAnimation ? 550 : 0);
            fadeoutAnimator.start();
        } else {
            visible = true;
            fadeinAnimator.setDuration(isAnimation ? 550 : 0);
            fadeinAnimator.start();
        }
    }


    @Override
    public Bundle onCreateInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_SAVE_PERIOD_SELECTOR_GET_INDEX, periodSelector.getIndex());
        bundle.putBoolean(KEY_SAVE_VISIBLE, visible);
        bundle.putBoolean(KEY_SAVE_REACTABLE, reactable);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        // `visible` is restored before `initialiseView` so the rebuilt view gets the saved alpha
        // and clickability; a missing index key falls back to 0 (day).
        visible = bundle.getBoolean(KEY_SAVE_VISIBLE);
        setReactable(bundle.getBoolean(KEY_SAVE_REACTABLE));
        initialiseView(bundle.getInt(KEY_SAVE_PERIOD_SELECTOR_GET_INDEX,0));
    }

    public interface IPeriodSelectorListener {
        void onChangeDaysType(int daysType);
    }
}
