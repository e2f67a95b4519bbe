/*
 * Runs a drawer that shows real-time heart rate above the meter graph. Each open or close builds
 * one AnimatorSet that moves and fades the drawer and a liner view together and shifts the graph
 * wrapper. openDrawer and closeDrawer share a lock and the execAnimator flag, so most new
 * transitions are refused while one is still running. The flag is cleared in onAnimationEnd or
 * onAnimationCancel, which this object receives as the listener of both sets. Each call records
 * the state in the main fragment context and updates immersive mode and the operation guide. The
 * end callback hides or restores the views behind the drawer and notifies the registered listeners
 * once for each real state change.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.function_group;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.mainapp.OrientationHelper;
import com.epson.pulsenseview.view.mainapp.TouchEventHandler;
import com.epson.pulsenseview.view.mainapp.meter_graph.MeterGraphFragment;

import java.util.ArrayList;
import java.util.List;

public class RtHeartrateDrawerFunctionGroup extends MeterGraphFunctionGroup implements ILifecycle, Animator.AnimatorListener {
    private static final String KEY_SAVE_IS_OPEN = "isOpen";
    private static final long ANIMATION_DURATION = 500L;
    /**
     * Changed when open or close is called, not when the animation finishes. It is what
     * onCreateInstanceState saves.
     */
    private boolean isOpen = true;  // デフォルトは開いた状態
    /**
     * Starts true, so the first finished animation notifies listeners even if the state did not
     * flip. After that it becomes true only when a call reverses isOpen, and onAnimationEnd clears
     * it. Example: isOpen true, then closeDrawer sets it true, and the end callback reports
     * onChangeState(false, ...).
     */
    private boolean mIsChange = true;   // 開閉状態が変化したかどうか。アニメーション終了時にリスナーへ通知する
    /**
     * Guards openDrawer and closeDrawer only. The animator callbacks and the layout listener read
     * the same fields without it.
     */
    private Object mSyncObject= new Object();
    private List<IRtHeartrateDrawerListener> mListener = new ArrayList<>();

    public interface IRtHeartrateDrawerListener{
        /**
         * isOpen is true when the finished set was openAnimator. isImmediately is true when that
         * set had zero duration.
         */
        void onChangeState(boolean isOpen, boolean isImmediately);
    }

    private View mDdrawer;
    private View drawerLiner;
    private View meterGraphWrap;

    /**
     * Both sets are replaced on every call. They are kept to tell which set ended in
     * onAnimationEnd and to be cancelled in onDestroyView.
     */
    private AnimatorSet closeAnimator;
    private AnimatorSet openAnimator;
    /**
     * 処理中かどうか。これを見て重複して処理を実行しないための判定に使われる。現在のアニメーション終了後の更新後に false に戻す。
     */
    private boolean execAnimator;

    public RtHeartrateDrawerFunctionGroup(MeterGraphFragment owner) {
        super(owner);
        AQuery aQuery = owner.getAQuery();

        mDdrawer = aQuery.id(R.id.fragment_meter_realtime_heart_rate_drawer).getView();
        mDdrawer.addOnLayoutChangeListener(layoutChangeListener);
        mDdrawer.setDrawingCacheEnabled(true);

        drawerLiner = aQuery.id(R.id.meter_realtime_heart_rate_drawer_liner).getView();
        meterGraphWrap= aQuery.id(R.id.meter_graph_wrap).getView();
    }

    public boolean isOpen(){
        return isOpen;
    }

    public final void addRtHeartrateDrawerListener(IRtHeartrateDrawerListener listener){
        mListener.add(listener);
    }

    /**
     * Without pairing the drawer cannot open, so the call becomes an immediate close. Otherwise it
     * animates to the open layout unless an animation is in progress.
     */
    public void openDrawer(boolean isAnimate) {
        synchronized (mSyncObject) {
            if (! Global.getBle().isPairing()) {
                // ペアリングしていない場合は開けない
                LogUtils.i("When a pairing isn't being done, you can't transfer.");
                // This nested call re-enters the same monitor, which Java allows because the
                // calling thread already holds it.
                closeDrawer(false);
                return;
            }

            if (execAnimator) {
                return;
            }

            if (!isOpen) {
                // 現在閉じた状態なら、開くことで状態が変化する
                mIsChange = true;
            }

            drawerLiner.setVisibility(View.VISIBLE);

            openAnimator = new AnimatorSet();
            // getScrollMax is 0, the fully shown position. The liner is placed right under the
            // drawer's bottom edge.
            openAnimator.play(ObjectAnimator.ofFloat(mDdrawer, "y", getScrollMax()));
            openAnimator.play(ObjectAnimator.ofFloat(mDdrawer, "alpha", 1.0f));
            // The graph wrapper moves down by half its own height. For example, a height of 800
            // gives y = 400.
            openAnimator.play(ObjectAnimator.ofFloat(meterGraphWrap, "y", (float)meterGraphWrap.getHeight()/2f));
            openAnimator.play(ObjectAnimator.ofFloat(drawerLiner, "y", getScrollMax() + mDdrawer.getHeight()));
            openAnimator.play(ObjectAnimator.ofFloat(drawerLiner, "alpha", 1.0f));

            // A zero duration still goes through the animator and its listener, so immediate and
            // animated opens share the same end bookkeeping.
            openAnimator.setDuration((isAnimate) ? ANIMATION_DURATION: 0L);
            openAnimator.addListener(this);
            openAnimator.start();

            // Set only after start(), and stays true until onAnimationEnd or onAnimationCancel
            // clears it.
            execAnimator = true;
            isOpen = true;
            // リアルタイム心拍の開閉状態を保持する
            getOwner().getMainFragmentContext().setCloseRtHeartrate(false);
            // イマーシブモードの変更を反映させる
            getOwner().getFunctionGroup(OperationLayerFunctionGroup.class).immersiveMode(isAnimate);
            getOwner().getFunctionGroup(OperationGuideFunctionGroup.class).changeDrower(true);
        }
    }

    public void closeDrawer(boolean isAnimate) {
        synchronized (mSyncObject) {
            // Returns while an animation runs, except when the running set is an immediate close
            // (closeAnimator running with duration 0). Example: an open of 500 ms is running,
            // closeAnimator is null or not running, so the call is ignored.
            if (execAnimator && (closeAnimator == null || !closeAnimator.isRunning() || closeAnimator.getDuration() != 0)){
                // 処理中は、即時の閉じるアニメーションが再生中の場合を除いて何もしない
                return;
            }

            if (isOpen) {
                // 現在開いた状態なら、閉じることで状態が変化する
                mIsChange = true;
            }

            drawerLiner.setVisibility(View.VISIBLE);

            closeAnimator = new AnimatorSet();
            // getScrollMin is minus the drawer height, which pushes it fully above its top. With a
            // height of 300 the drawer goes to y = -300 and the liner to 0.
            closeAnimator.play(ObjectAnimator.ofFloat(mDdrawer, "y", getScrollMin()));
            closeAnimator.play(ObjectAnimator.ofFloat(mDdrawer, "alpha", 0.0f));
            closeAnimator.play(ObjectAnimator.ofFloat(meterGraphWrap, "y", 0f));
            closeAnimator.play(ObjectAnimator.ofFloat(drawerLiner, "y", getScrollMin() + mDdrawer.getHeight()));
            closeAnimator.play(ObjectAnimator.ofFloat(drawerLiner, "alpha", 0.0f));

            closeAnimator.setDuration((isAnimate) ? ANIMATION_DURATION : 0L);
            closeAnimator.addListener(this);
            closeAnimator.start();

            execAnimator = true;
            isOpen = false;
            // リアルタイム心拍の開閉状態を保持する
            getOwner().getMainFragmentContext().setCloseRtHeartrate(true);
            // The background views are shown at the start of a close so they are visible while the
            // drawer slides away. An open hides them only in onAnimationEnd.
            visibleBackgroundView();
            // イマーシブモードの変更を反映させる
            getOwner().getFunctionGroup(OperationLayerFunctionGroup.class).immersiveMode(isAnimate);
            getOwner().getFunctionGroup(OperationGuideFunctionGroup.class).changeDrower(false);
        }
    }

    /**
     * Target positions depend on view heights read at call time. So any change in the drawer's
     * bounds reapplies the current state with no animation, unless execAnimator blocks it.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (!(left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom)) {
                if (isOpen) {
                    openDrawer(false);
                } else {
                    closeDrawer(false);
                }
            }
        }
    };

    private float getScrollMin() {
        return -mDdrawer.getHeight();
    }

    private float getScrollMax() {
        return 0f;
    }

    private void visibleBackgroundView() {
        getOwner().getAQuery().id(R.id.meter_group).visibility(View.VISIBLE);
        getOwner().getAQuery().id(R.id.mainapp_meter_graph_graph_and_progressbar_wrap).visibility(View.VISIBLE);
        getOwner().getAQuery().id(R.id.meter_graph_detaildata_and_graph_wrap).visibility(View.VISIBLE);
    }

    private void invisibleBackgroundView() {
        getOwner().getAQuery().id(R.id.meter_group).visibility(View.INVISIBLE);
        getOwner().getAQuery().id(R.id.mainapp_meter_graph_graph_and_progressbar_wrap).visibility(View.INVISIBLE);
        getOwner().getAQuery().id(R.id.meter_graph_detaildata_and_graph_wrap).visibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        LogUtils.d("ISSTOPPERAnimetion end " +
                "start"
        );

        // The ended animator is compared by identity. A set that has since been replaced by a
        // newer call matches neither branch.
        if (openAnimator == animation) {
            // 開き終わったら背後のビューを非表示にする
            invisibleBackgroundView();
        } else if (closeAnimator == animation) {
            // 画面の向きを再設定し、詳細データをタッチ可能にする
            getOwner().getActivity().setRequestedOrientation(OrientationHelper.decideRequestedOrientation(getOwner().getMainFragmentContext()));

            AQuery realTimeHeartRateMeterView = getOwner().getAQuery().id(R.id.fragment_meter_graph_detaildata);
            realTimeHeartRateMeterView.enabled(true);
        }

        if (mIsChange) {
            mIsChange = false;
            for (IRtHeartrateDrawerListener listener : mListener) {
                listener.onChangeState(openAnimator == animation,animation.getDuration() == 0);
            }
        }
        getOwner().getFunctionGroup(OperationGuideFunctionGroup.class).updateScreenControlVisibility();
        // The liner is hidden after every animation and made visible again at the start of the
        // next open or close.
        drawerLiner.setVisibility(View.GONE);
        // Cleared before OnClickStopper.unlock so that the next open or close is accepted from
        // here on.
        execAnimator = false;
        LogUtils.d("ISSTOPPERAnimetion end execAnimator = " + execAnimator);
        OnClickStopper.unlock();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    /**
     * Only the busy flag is reset here. When a running Animator is cancelled, Android then calls
     * onAnimationEnd, which does the rest of the bookkeeping.
     */
    @Override
    public void onAnimationCancel(Animator animation) {
        // キャンセル時は処理中フラグを戻す
        execAnimator = false;
    }

    @Override
    public void onStart() {
        // Registers the drawer's background view with the shared TouchEventHandler each time the
        // fragment starts.
        TouchEventHandler.get().setOnTouchListener(getOwner().getActivity().findViewById(R.id.meter_realtime_heart_rate_background));
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroyView() {
        // Cancelling either set whose animation is still running resets execAnimator through the
        // cancel and end callbacks.
        if (openAnimator != null) {
            openAnimator.cancel();
        }
        if (closeAnimator != null) {
            closeAnimator.cancel();
        }
    }

    @Override
    public Bundle onCreateInstanceState() {
        Bundle outState = new Bundle();
        outState.putBoolean(KEY_SAVE_IS_OPEN, isOpen);
        return outState;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // 復元。保存値がない場合は開いた状態にする
        isOpen = savedInstanceState.getBoolean(KEY_SAVE_IS_OPEN, true);
        // Restores the saved state without animation, defaulting to open. The pairing check in
        // openDrawer can still turn this into a close.
        if (isOpen) {
            openDrawer(false);
        } else {
            closeDrawer(false);
        }
    }
}
