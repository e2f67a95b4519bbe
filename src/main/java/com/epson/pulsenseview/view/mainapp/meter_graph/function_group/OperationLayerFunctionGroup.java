/*
 * Fades the meter graph's lower operation buttons in and out, choosing an immersive layout
 * (buttons hidden) or an operation layout (buttons shown) in portrait, and a landscape layout that
 * leaves `mode` unchanged. `immersiveMode` and `operationMode` set `mode`, then call
 * `updateVisibility`, which picks each button's target alpha from orientation, `mode`, the drawer
 * state and flags in the main fragment context, and then pass the same choice on to the navibar
 * fragment. Every show or hide is an `ObjectAnimator` on alpha whose shared listeners switch
 * visibility and clickability and log the running animator in `AnimatorWatcher`. `toggleMode`
 * reads that log so it does nothing while a fade is still running. Button taps are passed on to
 * registered `IOperationBtnClickListener`s.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.function_group;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.controller.IOnRestartListener;
import com.epson.pulsenseview.controller.MainActivity;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.ScreenOrientationHelper;
import com.epson.pulsenseview.view.mainapp.meter_graph.IStressGraphEventMarkerTapListener;
import com.epson.pulsenseview.view.mainapp.meter_graph.LayoutType;
import com.epson.pulsenseview.view.mainapp.meter_graph.MeterGraphFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 下部操作ボタン群のモード管理をする.
 * - immersiveMode = すべて表示OFF
 * - operationMode = 操作ボタンmode 操作の種類にあわせステータスバーも変化.
 */
public class OperationLayerFunctionGroup extends MeterGraphFunctionGroup implements IChangeLayoutType, ILifecycle, IOnRestartListener, View.OnClickListener {

    /**
     * Fade length in milliseconds for animated shows and hides; a non-animated change uses a
     * duration of 0 instead.
     */
    public static final long ANIMATION_DURATION = 300;

    private View buttonUpdate;
    private View buttonSns;
    private View buttonInput;
    private View progressBar;

    private View mRealTimeHRButton;
    private View mMeterButton;
    private View mMeterGraphButton;

    private View mRealTimeHRCursorImageView;
    private View mMeterGraphCursorImageView;

    /**
     * Receivers of button taps, notified in the order they were added; the list is not checked for
     * duplicates.
     */
    private List<IOperationBtnClickListener> operationBtnClickListeners = new ArrayList<IOperationBtnClickListener>();

    /**
     * Maps each view to the animators currently running on it, so `toggleMode` can tell whether a
     * fade is still in progress.
     */
    private AnimatorWatcher animatorWatcher = new AnimatorWatcher();

    /**
     * Starts as IMMERSIVE; only `immersiveMode` and `operationMode` change it, and both skip the
     * change in landscape.
     */
    private Mode mode = Mode.IMMERSIVE;

    private final Object lock = new Object();

    /**
     * Makes the view VISIBLE at the start so the fade-in can be seen, and makes it clickable only
     * once it is fully shown.
     */
    private Animator.AnimatorListener visibleAnimatorListener = new ViewAnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            View view = getTargetView(animation);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                animatorWatcher.start(view, animation);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            View view = getTargetView(animation);
            if (view != null) {
                view.setClickable(true);
                animatorWatcher.end(view, animation);
            }
        }
    };

    /**
     * Makes the view unclickable as soon as the fade-out starts so taps during the fade are
     * ignored, then sets it INVISIBLE at the end, which keeps its layout space.
     */
    private Animator.AnimatorListener invisibleAnimatorListener = new ViewAnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            View view = getTargetView(animation);
            if (view != null) {
                view.setClickable(false);
                animatorWatcher.start(view, animation);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            View view = getTargetView(animation);
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
                animatorWatcher.end(view, animation);
            }
        }
    };


    public OperationLayerFunctionGroup(MeterGraphFragment fragment) {
        super(fragment);
        // Each button is looked up by id through AQuery and gets this object as its click handler;
        // the two cursor image views get no click handler.
        AQuery a = getOwner().getAQuery();
        buttonUpdate = a.id(R.id.meter_graph_reload_button_layout_base).clicked(this).getView();
        buttonSns = a.id(R.id.meter_graph_sns_button).clicked(this).getView();
        buttonInput = a.id(R.id.meter_graph_input_button).clicked(this).getView();
        progressBar = a.id(R.id.meter_graph_progressbar_base).clicked(this).getView();


        mRealTimeHRButton = a.id(R.id.meter_graph_show_real_time_hr_button).clicked(this).getView();
        mMeterButton = a.id(R.id.meter_graph_show_meter_button).clicked(this).getView();
        mMeterGraphButton = a.id(R.id.meter_graph_show_meter_graph_button).clicked(this).getView();

        mRealTimeHRCursorImageView = a.id(R.id.meter_graph_show_meter_cursor_image_view).getView();
        mMeterGraphCursorImageView = a.id(R.id.meter_graph_show_meter_graph_cursor_image_view).getView();

        // Sets the first layout without animation: immersive in portrait, landscape otherwise.
        if (ScreenOrientationHelper.isPortrait(fragment.getActivity()))
            immersiveMode(false);
        else
            landscapeMode(false);

        FragmentActivity activity = fragment.getActivity();
        // The restart hook is registered only when the host activity is a MainActivity, and
        // `onDestroyView` removes it under the same check.
        if (activity instanceof MainActivity)
            ((MainActivity) activity).addOnRestartListener(this);

        getOwner().addStressGraphEventMarkerTapListener(stressGraphEventMarkerTapListener);
    }

    public void addOperationBtnClickListener(IOperationBtnClickListener listener) {
        operationBtnClickListeners.add(listener);
    }

    @Override
    public void onClick(View v) {
        // Every case first notifies all listeners; only the SNS button then also returns the layer
        // to immersive mode.
        switch (v.getId()) {
            case R.id.meter_graph_reload_button_layout_base:
                for (IOperationBtnClickListener listener : operationBtnClickListeners) {
                    listener.onClickOperationUpdate(v);
                }
                break;
            case R.id.meter_graph_sns_button:
                for (IOperationBtnClickListener listener : operationBtnClickListeners) {
                    listener.onClickOperationSns(v);
                }
                immersiveMode(true);
                break;
            case R.id.meter_graph_input_button:
                for (IOperationBtnClickListener listener : operationBtnClickListeners) {
                    listener.onClickOperationInput(v);
                }
                break;

            case R.id.meter_graph_show_real_time_hr_button:
                for (IOperationBtnClickListener listener : operationBtnClickListeners) {
                    listener.onClickOperationRealTimeHR(v);
                }
                break;
            case R.id.meter_graph_show_meter_button:
                for (IOperationBtnClickListener listener : operationBtnClickListeners) {
                    listener.onClickOperationMeter(v);
                }

                break;
            case R.id.meter_graph_show_meter_graph_button:
                for (IOperationBtnClickListener listener : operationBtnClickListeners) {
                    listener.onClickOperationMeterGraph(v);
                }
                break;
        }
    }

    /**
     * Switches between the two modes when the user asks. It is ignored while the input button's
     * fade is running, and always in landscape.
     */
    public void toggleMode() {
        if (animatorWatcher.isRunning(buttonInput))
            return;
        if (ScreenOrientationHelper.isLandscape(Global.getContext()))
            return;
        // Leaving operation mode needs `isClose()` to be false and both `isCloseInput()` and
        // `isCloseCalendar()` to be true; otherwise the buttons stay shown.
        if (mode == Mode.OPERATION) {
            if (getOwner().getMainFragmentContext().isClose())
                return;
            if (!getOwner().getMainFragmentContext().isCloseInput())
                return;
            if (!getOwner().getMainFragmentContext().isCloseCalendar())
                return;
            immersiveMode(true);
        } else {
            operationMode(true);
        }

    }

    /**
     * Hides the progress bar, re-evaluates every button with the new mode and forwards the same
     * animation choice to the navibar.
     */
    public void immersiveMode(boolean isAnimation) {
        synchronized (lock) {
            if (ScreenOrientationHelper.isLandscape(getOwner().getActivity()))
                return;
            mode = Mode.IMMERSIVE;
            invisibleButton(progressBar, isAnimation);
            updateVisibility();
            getOwner().getNavibarFragment().immersiveMode(isAnimation);
        }
    }

    /**
     * 操作モード表示.
     */
    public void operationMode(boolean isAnimation) {
        synchronized (lock) {
            if (ScreenOrientationHelper.isLandscape(getOwner().getActivity()))
                return;
            // Records that operation mode has been entered. The meter, graph and real-time heart
            // rate buttons require this flag, so they stay hidden until operation mode has been
            // shown at least once; nothing here sets it back to false.
            if (getOwner().getMainFragmentContext().isShowedOperationMode() == false)
            {
                getOwner().getMainFragmentContext().setShowedOperationMode(true);
            }
            mode = Mode.OPERATION;
            visibleButton(progressBar, isAnimation);
            updateVisibility();
            getOwner().getNavibarFragment().operationMode(isAnimation);
        }
    }

    /**
     * Used at construction and on restart in landscape. It is not synchronized and does not touch
     * `mode`, so the portrait mode is kept for when the orientation changes back.
     */
    private void landscapeMode(boolean isAnimation) {
        invisibleButton(progressBar, isAnimation);
        updateVisibility();
        getOwner().getNavibarFragment().landscapeMode(isAnimation);
    }

    /**
     * Sets every button's target visibility from the current state, always with animation.
     * Example: portrait, OPERATION, drawer closed and operation mode shown before gives update,
     * SNS, input, meter, graph cursor and graph button all visible.
     */
    public void updateVisibility() {
        synchronized (lock) {
            boolean isPortrait = ScreenOrientationHelper.isPortrait(getOwner().getActivity());
            // `isPortraitFlag` is true in landscape, so `!isPortraitFlag` below is simply the
            // portrait test.
            boolean isPortraitFlag = !isPortrait;
            // The "calendar" state is taken from the real-time heart rate drawer group's
            // `isOpen()`.
            boolean isCalendar = getOwner().getFunctionGroup(RtHeartrateDrawerFunctionGroup.class).isOpen();
            boolean isGraphLayout = LayoutType.GRAPH.equals(getOwner().getMainFragmentContext().getCurrantMeterOrGraphType());
            int operationMode = mode == Mode.OPERATION ? 1 : 0;
            boolean isShowedOperationMode = getOwner().getMainFragmentContext().isShowedOperationMode();


            // 再読み込みボタン
            if (isPortrait && !isCalendar && operationMode != 0) {
                visibleButton(buttonUpdate, true);
            } else {
                invisibleButton(buttonUpdate, true);
            }
            // SNSボタン（横向きでは常に表示）
            if (!isPortraitFlag && (isCalendar || operationMode == 0)) {
                invisibleButton(buttonSns, true);
            } else {
                visibleButton(buttonSns, true);
            }
            // 直接入力ボタン
            if (isPortrait && !isCalendar && operationMode != 0) {
                visibleButton(buttonInput, true);
            } else {
                invisibleButton(buttonInput, true);
            }
            // リアルタイム心拍数ボタン
            // BLE未ペアリングの場合は表示状態を変更しない
            if (Global.getBle().isPairing()) {
                // Both real-time heart rate views are also hidden in the graph layout, unlike the
                // meter button, which ignores the layout type.
                if (isPortrait && operationMode != 0 && !isGraphLayout && isShowedOperationMode) {
                    visibleButton(mRealTimeHRButton, true);
                } else {
                    invisibleButton(mRealTimeHRButton, true);
                }
                if (isPortrait && operationMode != 0 && !isGraphLayout && isShowedOperationMode) {
                    visibleButton(mRealTimeHRCursorImageView, true);
                } else {
                    invisibleButton(mRealTimeHRCursorImageView, true);
                }
            }
            // 計測ボタン
            if (isPortrait && operationMode != 0 && isShowedOperationMode) {
                visibleButton(mMeterButton, true);
            } else {
                invisibleButton(mMeterButton, true);
            }
            // 総合ストレスグラフカーソルアイコン
            if (isPortrait && operationMode != 0 && !isCalendar && isShowedOperationMode) {
                visibleButton(mMeterGraphCursorImageView, true);
            } else {
                invisibleButton(mMeterGraphCursorImageView, true);
            }
            // 総合ストレスグラフボタン
            if (isPortrait && operationMode != 0 && !isCalendar && isShowedOperationMode) {
                visibleButton(mMeterGraphButton, true);
            } else {
                invisibleButton(mMeterGraphButton, true);
            }
        }
    }

    /**
     * Animates alpha from its current value to 1, so a view that is already shown just gets a
     * short no-op animation. A duration of 0 still runs the listener, which makes the view visible
     * and clickable.
     */
    private void visibleButton(View target, boolean isAnimation) {
        if (target != null) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(target, "alpha", 1.0f);
            anim.setDuration(isAnimation ? ANIMATION_DURATION : 0);
            anim.addListener(visibleAnimatorListener);
            anim.start();
        }
    }

    /**
     * Mirror of `visibleButton`: animates alpha to 0 and, through the listener, leaves the view
     * unclickable and INVISIBLE.
     */
    private void invisibleButton(View target, boolean isAnimation) {
        if (target != null) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(target, "alpha", 0.0f);
            anim.setDuration(isAnimation ? ANIMATION_DURATION : 0);
            anim.addListener(invisibleAnimatorListener);
            anim.start();
        }
    }

    @Override
    public void onChangeLayoutType(String type, boolean isAnimation) {
        // Only an animated layout change returns to immersive mode; a non-animated change leaves
        // the mode as it is.
        if (isAnimation)
            immersiveMode(isAnimation);
    }


    @Override
    public void onDestroyView() {
        FragmentActivity activity = getOwner().getActivity();
        if (activity instanceof MainActivity)
            ((MainActivity) activity).removeOnRestartListener(this);
    }

    @Override
    public void onRestart() {
        // These three flags hold the negation of the context's `isCloseEventMarker`,
        // `isCloseInput` and `isCloseCalendar`, so each is true when that query returns false.
        boolean isLandscape = ScreenOrientationHelper.isLandscape(getOwner().getActivity());
        boolean isOperationMode = mode == Mode.OPERATION;
        boolean isClose = getOwner().getMainFragmentContext().isClose();
        boolean isCloseEventMarker = !getOwner().getMainFragmentContext().isCloseEventMarker();
        boolean isCloseInput = !getOwner().getMainFragmentContext().isCloseInput();
        boolean isCloseCalendar = !getOwner().getMainFragmentContext().isCloseCalendar();

        // Priority on restart: landscape layout first; then operation mode if any flag calls for
        // it; otherwise an operation layout falls back to immersive. An immersive layout with no
        // flags set is left unchanged.
        if (isLandscape) {
            landscapeMode(false);
        } else if (isClose || isCloseEventMarker || isCloseInput || isCloseCalendar) {
            operationMode(false);
        } else if (isOperationMode) {
            immersiveMode(false);
        }
    }

    public boolean isImmersiveMode() {
        return mode == Mode.IMMERSIVE;
    }


    /**
     * View毎のAnimatorの実行状態を保持するHashMap.
     */
    private class AnimatorWatcher extends HashMap<View, List<Animator>> {

        /**
         * A separate monitor from the outer `lock`, guarding only this map's lists.
         */
        private final Object lock = new Object[0];

        /**
         * Appends to the view's list, creating it on first use; one view can have several
         * animators recorded at once.
         */
        public void start(View view, Animator animator) {
            synchronized (lock) {
                if (containsKey(view)) {
                    get(view).add(animator);
                } else {
                    List<Animator> list = new ArrayList<>();
                    list.add(animator);
                    put(view, list);
                }
            }
        }

        /**
         * Removes only the given animator; the view's entry stays in the map even when its list
         * becomes empty.
         */
        public void end(View view, Animator animator) {
            synchronized (lock) {
                if (containsKey(view)) {
                    List<Animator> list = get(view);
                    if (list.contains(animator)) {
                        list.remove(animator);
                    }
                }
            }
        }

        /**
         * True only while at least one recorded animator for the view has not yet ended or been
         * cancelled.
         */
        public boolean isRunning(View view) {
            synchronized (lock) {
                if (containsKey(view))
                    return !get(view).isEmpty();
                return false;
            }
        }
    }


    private abstract class ViewAnimatorListener implements Animator.AnimatorListener {

        /**
         * A cancelled fade is handled like a finished one, so the watcher entry is cleared and the
         * final visibility and clickability are still applied.
         */
        @Override
        public void onAnimationCancel(Animator animation) {
            onAnimationEnd(animation);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }


        /**
         * Returns null for any animator not driving a View, and the listeners then do nothing.
         */
        protected View getTargetView(Animator animation) {
            if ((animation instanceof ObjectAnimator) && (((ObjectAnimator) animation).getTarget() instanceof View)) {
                return (View) ((ObjectAnimator) animation).getTarget();
            } else {
                return null;
            }
        }
    }


    private enum Mode {
        IMMERSIVE,
        OPERATION
    }

    /**
     * A tap on a stress graph event marker brings up the operation buttons if they are hidden; in
     * operation mode the tap changes nothing here.
     */
    private IStressGraphEventMarkerTapListener stressGraphEventMarkerTapListener = new IStressGraphEventMarkerTapListener() {
        @Override
        public void onGraphTapEventMarker(String date, String dateTime) {
            if (mode == Mode.IMMERSIVE) {
                operationMode(true);
            }
        }
    };


    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public Bundle onCreateInstanceState() {
        return null;
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
    }

    public interface IOperationBtnClickListener {
        void onClickOperationUpdate(View v);

        void onClickOperationSns(View v);

        void onClickOperationInput(View v);

        void onClickOperationRealTimeHR(View v);

        void onClickOperationMeter(View v);

        void onClickOperationMeterGraph(View v);
    }

}
