/*
 * Drives the MeterGroupView under the owner fragment. Each wellness entity is wrapped in the meter
 * adapter for its kind and handed to the view. Layout changes and resume and pause calls pass
 * straight to the view, and its state is saved in a Bundle of its own. When the view's
 * state-change animation ends, the owner's OperationGuideFunctionGroup is asked to refresh the
 * screen controls. This way the guide buttons follow the finished layout move.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.function_group;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;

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
import com.epson.pulsenseview.view.mainapp.meter_graph.MeterGraphFragment;
import com.epson.pulsenseview.view.meter.IMeterSelectionListener;
import com.epson.pulsenseview.view.meter.MeterGroupView;
import com.epson.pulsenseview.view.meter.adapter.CalorieMeterAdapter;
import com.epson.pulsenseview.view.meter.adapter.ExerciseMeterAdapter;
import com.epson.pulsenseview.view.meter.adapter.IMeterAdapter;
import com.epson.pulsenseview.view.meter.adapter.SleepMeterAdapter;
import com.epson.pulsenseview.view.meter.adapter.StepMeterAdapter;
import com.epson.pulsenseview.view.meter.adapter.StressMeterAdapter;

public class MeterFunctionGroup extends MeterGraphFunctionGroup implements ILifecycle, IChangeLayoutType {

    public MeterFunctionGroup(MeterGraphFragment owner) {
        super(owner);
        mView = (MeterGroupView) super.getOwner().getAQuery().id(R.id.meter_group).getView();

        // getFunctionGroup runs at each animation end, not here, so the guide group only has to
        // exist by the time an animation finishes; a null result would throw on the next line.
        mView.setStateChangeAnimationListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // レイアウト移動アニメーション後、コントロールコントローラで透過量をセット
                OperationGuideFunctionGroup guide = getOwner().getFunctionGroup(OperationGuideFunctionGroup.class);
                guide.updateScreenControlVisibility();
            }
        });
    }

    private MeterGroupView mView;

    public void addMeterSelectionListener(IMeterSelectionListener listener) {
        mView.addMeterSelectionListener(listener);
    }

    public void setSingleTapListener(MeterGroupView.IMeterSingleTapListener listener) {
        mView.setSingleTapListener(listener);
    }

    public void setCurrantMeter(String name)
    {
        mView.setCurrantMeter(name);
    }

    public void setTouchEnable(boolean enable)
    {
        mView.setTouchEnable(enable);
    }

    /**
     * Period and single-day entities of one kind share one adapter class, and the adapter receives
     * the entity as it is.
     */
    public void refreshMeter(WEDataEntity entity, boolean isAnimate) {
        IMeterAdapter adapter = null;
        if (entity instanceof WEDataStressEntity ||
                entity instanceof WEDataDailyStressEntity) {
            adapter = new StressMeterAdapter(entity);
        } else if (entity instanceof WEDataExerciseEntity ||
                entity instanceof WEDataDailyExerciseEntity) {
            adapter = new ExerciseMeterAdapter(entity);
        } else if (entity instanceof WEDataCalorieEntity ||
                entity instanceof WEDataDailyCalorieEntity) {
            adapter = new CalorieMeterAdapter(entity);
        } else if (entity instanceof WEDataSleepEntity ||
                entity instanceof WEDataDailySleepEntity) {
            adapter = new SleepMeterAdapter(entity);
        } else if (entity instanceof WEDataStepEntity ||
                entity instanceof WEDataDailyStepEntity) {
            adapter = new StepMeterAdapter(entity);
        }

        // A null entity or an unlisted type fails every instanceof test and leaves adapter null,
        // so updateMeter is not called.
        if (adapter != null) {
            mView.updateMeter(adapter, isAnimate);
        }
    }

    @Override
    public void onStart() {

    }

    /**
     * Goes through the same view call the constructor used to register the guide-refresh listener.
     */
    public void setStateChangeAnimationListener(AnimatorListenerAdapter listener) {
        mView.setStateChangeAnimationListener(listener);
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
        // Only the view is told here; the guide controls are refreshed through the animation-end
        // listener set in the constructor.
        mView.changeViewState(layout, isAnimate);
    }

    @Override
    public Bundle onCreateInstanceState() {

        Bundle bundle = new Bundle();
        // The Bundle holds only what the view writes, because this group keeps no fields of its
        // own to save.
        mView.onSaveInstanceState(bundle);

        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        mView.onViewStateRestored(savedInstanceState);
    }
}
