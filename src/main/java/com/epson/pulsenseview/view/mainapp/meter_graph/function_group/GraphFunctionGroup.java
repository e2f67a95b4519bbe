/*
 * Feeds wellness data entities into the WellnessDataGraphView under the owner fragment, and tracks
 * whether the graph and its progress bar should show. refreshGraph sends each entity type to the
 * matching week, month or single-day setter of the view. onChangeLayoutType shows the graph for
 * any layout except METER. The save and restore methods carry both visibility flags and the view's
 * own state through one Bundle. Progress bar visibility is always applied on the main looper,
 * whichever thread asks for it.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.function_group;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.entity.meter.WEDataCalorieEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyCalorieEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyExerciseEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailySleepEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyStepEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyStressEntity;
import com.epson.pulsenseview.entity.meter.WEDataEntity;
import com.epson.pulsenseview.entity.meter.WEDataExerciseEntity;
import com.epson.pulsenseview.entity.meter.WEDataSleepEntity;
import com.epson.pulsenseview.entity.meter.WEDataStepEntity;
import com.epson.pulsenseview.entity.meter.WEDataStressEntity;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.graph.WellnessDataGraphView;
import com.epson.pulsenseview.view.mainapp.meter_graph.GraphType;
import com.epson.pulsenseview.view.mainapp.meter_graph.LayoutType;
import com.epson.pulsenseview.view.mainapp.meter_graph.MeterGraphFragment;

public class GraphFunctionGroup extends MeterGraphFunctionGroup implements ILifecycle, IChangeLayoutType {

    private static final String KEY_SAVE_VISIBLE = "visible";
    private static final String KEY_SAVE_PROGRESS_VISIBLE = "progressVisible";
    /**
     * Masks every request in setVisibleProgress and gates the alpha fade in onChangeLayoutType;
     * while it is false the progress bar stays hidden and that fade block does not run.
     */
    private static final Boolean FLAG_GRAPH_INDICATOR_ENABLE = false;

    public GraphFunctionGroup( MeterGraphFragment owner ) {
        super(owner);
        // Looked up once here, and every later method uses this reference, so the layout must hold
        // a WellnessDataGraphView with this id.
        mView = (WellnessDataGraphView) super.getOwner().getAQuery().id(R.id.mainapp_meter_graph_graph).getView();
        mView.setToday(super.getOwner().getMainFragmentContext().getTermMeterGraph().getToday());

        // Starts with progressVisible false and the progress bar view set to INVISIBLE.
        setVisibleProgress(false);
    }

    public void addTouchEventListener(WellnessDataGraphView.IGraphTouchEventListener listener) {
        mView.addTouchEventListener(listener);
    }
    private WellnessDataGraphView mView;
    /**
     * Set by onChangeLayoutType and carried through save and restore; true whenever the layout is
     * anything but METER.
     */
    private boolean visible = false;
    /**
     * Holds the masked value that was last applied, not the raw request passed to
     * setVisibleProgress.
     */
    private boolean progressVisible = false;



    /**
     * Re-reads today from the term before every refresh so the view's day reference follows the
     * current term. Aggregated entities choose a layout by day count with the test numberOfDays <=
     * 7: a 7-day entity goes to the week setter, a 30-day one to the month setter. Entity types
     * not listed below, including null, only update today.
     */
    public void refreshGraph(WEDataEntity entity, boolean isAnimate) {
        mView.setToday(super.getOwner().getMainFragmentContext().getTermMeterGraph().getToday());
        if (entity instanceof WEDataStressEntity) {
            WEDataStressEntity data = (WEDataStressEntity) entity;
            if(data.getNumberOfDays() <= 7)
            {
                mView.setStressWeekEntity(data, isAnimate);
            }
            else
            {
                mView.setStressMonthEntity(data, isAnimate);
            }
            mView.graphRedraw(GraphType.STRESS);
        } else if (entity instanceof WEDataDailyStressEntity) {
            mView.setStressDateEntity((WEDataDailyStressEntity)entity, isAnimate);
        } else if (entity instanceof WEDataExerciseEntity)
        {
            WEDataExerciseEntity data = (WEDataExerciseEntity) entity;
            if(data.getNumberOfDays() <= 7)
            {
                mView.setExerciseWeekEntity(data, isAnimate);
            }
            else
            {
                mView.setExerciseMonthEntity(data, isAnimate);
            }
            mView.graphRedraw(GraphType.EXERCISE);
        } else if (entity instanceof WEDataDailyExerciseEntity)
        {
            mView.setExerciseDateEntity((WEDataDailyExerciseEntity)entity, isAnimate);
        } else if (entity instanceof WEDataCalorieEntity) {
            WEDataCalorieEntity data = (WEDataCalorieEntity) entity;
            if(data.getNumberOfDays() <= 7)
            {
                mView.setCalorieWeekEntity(data, isAnimate);
            }
            else
            {
                mView.setCalorieMonthEntity(data, isAnimate);
            }
            mView.graphRedraw(GraphType.CALORIE);
        } else if (entity instanceof WEDataDailyCalorieEntity) {
            mView.setCalorieDateEntity((WEDataDailyCalorieEntity) entity, isAnimate);
        } else if (entity instanceof WEDataSleepEntity) {
            WEDataSleepEntity data = (WEDataSleepEntity) entity;
            if(data.getNumberOfDays() <= 7)
            {
                mView.setSleepWeekEntity(data, isAnimate);
            }
            else
            {
                mView.setSleepMonthEntity(data, isAnimate);
            }
            mView.graphRedraw(GraphType.SLEEP);
        } else if (entity instanceof  WEDataDailySleepEntity) {
            mView.setSleepDateEntity((WEDataDailySleepEntity)entity, isAnimate);
        } else if (entity instanceof WEDataStepEntity) {
            WEDataStepEntity data = (WEDataStepEntity) entity;

            if(data.getNumberOfDays() <= 7)
            {
                mView.setStepWeekEntity(data, isAnimate);
            }
            else
            {
                mView.setStepMonthEntity(data, isAnimate);
            }
            mView.graphRedraw(GraphType.STEP);
        } else if (entity instanceof  WEDataDailyStepEntity) {
            mView.setStepDateEntity((WEDataDailyStepEntity)entity, isAnimate);
            mView.graphRedraw(GraphType.STEP);
        }
    }

    public void setVisibleProgress( boolean isVisible ) {

        // Bitwise AND of the argument with the unboxed flag; with the flag false,
        // setVisibleProgress(true) still stores false.
        this.progressVisible = isVisible & FLAG_GRAPH_INDICATOR_ENABLE;

        // The runnable reads progressVisible when it runs, not when it is built, so a posted
        // runnable applies whatever value is stored at that moment.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                GraphFunctionGroup.this.getOwner().getAQuery().id(R.id.mainapp_meter_graph_graph_progressbar).visibility(progressVisible ? View.VISIBLE : View.INVISIBLE);
            }
        };

        // View changes belong on the main thread. A call made there applies at once; from any
        // other thread the runnable is posted to the main looper and applies later.
        if( Looper.myLooper() == Looper.getMainLooper() ) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        mView.onResume();
    }

    @Override
    public void onPause() {
        mView.onPause();
    }

    @Override
    public void onDestroyView() {

    }

    @Override
    public void onChangeLayoutType(String layout, boolean isAnimate) {
        // For example, GRAPH gives true and METER gives false.
        visible = !LayoutType.METER.equals(layout);
        mView.setShowGraph(visible, isAnimate);

        // Fetched before the flag check; the null test below covers a layout without the progress
        // bar.
        View v = super.getOwner().getAQuery().id(R.id.mainapp_meter_graph_graph_progressbar).getView();
        if(FLAG_GRAPH_INDICATOR_ENABLE) {
            if (v != null) {

                if (visible) {

                    // An INVISIBLE bar just gets full alpha with no animation. Only a VISIBLE bar
                    // fades in, over 550 ms, or at once when isAnimate is false. GONE falls
                    // through to the log line.
                    if (v.getVisibility() == View.INVISIBLE) {

                        v.setAlpha(1.0f);
                    } else if (v.getVisibility() == View.VISIBLE) {

                        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "alpha", 1f);
                        animator.setDuration(isAnimate ? 550 : 0);
                        animator.start();
                    } else {

                        LogUtils.d("!Visibility of progress is other.");
                    }
                } else {

                    // Hiding fades alpha to 0 but does not change the bar's visibility value.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(v, "alpha", 0f);
                    animator.setDuration(isAnimate ? 550 : 0);
                    animator.start();
                }
            }
        }
    }

    @Override
    public Bundle onCreateInstanceState() {

        Bundle bundle = new Bundle();
        // These keys go into the same Bundle the view fills next, so the view's own keys must not
        // be "visible" or "progressVisible".
        bundle.putBoolean(KEY_SAVE_VISIBLE, visible);
        bundle.putBoolean(KEY_SAVE_PROGRESS_VISIBLE, progressVisible);
        mView.onSaveInstanceState(bundle);

        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        // Bundle.getBoolean returns false for a missing key, so a bundle without these entries
        // restores both flags as false.
        visible = savedInstanceState.getBoolean(KEY_SAVE_VISIBLE);
        progressVisible = savedInstanceState.getBoolean(KEY_SAVE_PROGRESS_VISIBLE);

        mView.onViewStateRestored(savedInstanceState);
        // Re-applies the restored flag to the progress bar view, going through the same
        // main-looper path.
        setVisibleProgress( progressVisible );
    }
}
