/*
 * Turns raw touch events on views into vertical swipe and single-tap notifications for one shared
 * listener. One shared instance attaches its touch listener to views. Each touch sequence is
 * locked to the view that got ACTION_DOWN, and that view gets a fresh GestureDetector and a
 * vertical-only gesture listener. A fast vertical fling is reported as soon as the detector sees
 * it; otherwise, on release, the total drag is compared with a distance threshold. The gesture
 * listener's stop flag keeps one gesture from being reported twice.
 */
package com.epson.pulsenseview.view.mainapp;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.epson.pulsenseview.helper.UnitConvertHelper;

/**
 * 上下スワイプを検出するタッチイベントハンドラ
 */
public class TouchEventHandler {

    /**
     * Receives the results: onScrollBottom for a downward swipe or fling, onScrollTop for an
     * upward one, and onSingleTapUp for a tap unless the touch began with ignoreTap set.
     */
    public interface IMainFragmentTouchListener {
        void onScrollTop();
        void onScrollBottom();
        void onSingleTapUp();
    }

    private static TouchEventHandler instance = null;
    /**
     * Minimum vertical drag, in pixels converted from 200dp, for a release to count as a swipe;
     * the value is truncated to whole pixels.
     */
    private static final float THRESHOLD_SWIPE_Y = UnitConvertHelper.dp2Pix(200).intValue();
    /**
     * Dead zone in pixels (20dp) that the drag along the listener's own axis must leave before
     * scroll callbacks are passed on.
     */
    private static final float UNRESPONSIVE_SWIPE = UnitConvertHelper.dp2Pix(20).intValue();
    private static final Object LOCK = new Object();

    /**
     * View that owns the current touch sequence; events from any other view are refused until this
     * is cleared on UP, CANCEL or touchCancel.
     */
    private View touchingView = null;
    private GestureDetector gestureDetector;
    private OnTEHGestureListener tehGestureListener;
    private IMainFragmentTouchListener listener = null;

    protected TouchEventHandler() { }

    /**
     * シングルトンのインスタンスを取得する
     * @return インスタンス
     */
    public static TouchEventHandler get() {
        // Double-checked locking: the outer check avoids locking once the instance exists, and the
        // inner check stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new TouchEventHandler();
                }
            }
        }
        return instance;
    }

    /**
     * 対象のViewに OnTouchListener をセットする
     * @param view 対象View
     */
    public void setOnTouchListener(View view) {
        // Events from the view reach onTouch with ignoreTap false.
        view.setOnTouchListener(onTouchListener);
    }

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            return TouchEventHandler.this.onTouch(v,event);
        }
    };

    /**
     * タッチイベント処理
     * @param v
     * @param event
     * @param ignoreTap trueならシングルタップを通知しない
     * @return true:消費, false:未消費
     */
    public boolean onTouch(final View v, final MotionEvent event,boolean ignoreTap) {
        // 別のViewがタッチ中なら処理しない
        if(this.touchingView != null && this.touchingView != v){
            // Returning false leaves the event unconsumed, so the view can handle it itself.
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.touchingView = v;
                // A new listener and detector for each gesture reset the totals and the stop flag;
                // the ignoreTap given with ACTION_DOWN governs the whole gesture.
                this.tehGestureListener = new OnTEHGestureListener(ignoreTap);
                this.gestureDetector = new GestureDetector(v.getContext(), this.tehGestureListener);
                this.gestureDetector.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(this.gestureDetector != null) {
                    // UP is fed first so the detector can call onFling, which may already notify
                    // and set stop; the check below then skips a second notification.
                    this.gestureDetector.onTouchEvent(event);
                }

                // 縦方向の移動量が閾値を超えていればスワイプとして通知する
                if(this.tehGestureListener != null && !this.tehGestureListener.isStop()) {
                    // Vertical movement must dominate, meaning |Y| must exceed half of |X|; with
                    // Y=250 and X=400, 250 > 200 passes, but X=600 would fail.
                    if(Math.abs(this.tehGestureListener.getTotalMoveY()) > Math.abs(this.tehGestureListener.getTotalMoveX()/2)) {
                        // A positive totalMoveY means the finger moved down, because onScroll
                        // subtracts the detector's distanceY (previous minus current position).
                        if(this.tehGestureListener.getTotalMoveY() > THRESHOLD_SWIPE_Y) {
                            this.tehGestureListener.stop();
                            if(this.listener != null) {
                                this.listener.onScrollBottom();
                            }
                        }else if(this.tehGestureListener.getTotalMoveY() < -THRESHOLD_SWIPE_Y) {
                            this.tehGestureListener.stop();
                            if(this.listener != null) {
                                this.listener.onScrollTop();
                            }
                        }
                    }
                }
                // Clearing these ends the gesture so any view can start the next one; the detector
                // is kept but replaced on the next ACTION_DOWN.
                this.tehGestureListener = null;
                this.touchingView = null;
                break;
            default:
                // MOVE and other actions only feed the detector, which adds up movement through
                // onScroll.
                if(this.gestureDetector != null) {
                    this.gestureDetector.onTouchEvent(event);
                }
        }
        // Every event from the owning view is consumed, so the view keeps getting the rest of the
        // sequence.
        return true;
    }

    /**
     * タッチ中のViewであればタッチ状態を解除する
     */
    public void touchCancel(View v) {
        // Only the owning view can cancel; with the gesture listener cleared, its later UP reports
        // no swipe.
        if(this.touchingView != null && this.touchingView == v) {
            this.tehGestureListener = null;
            this.touchingView = null;
        }
    }

    /**
     * タッチイベント処理
     * @param v
     * @param event
     * @return true:消費, false:未消費
     */
    public boolean onTouch(final View v, final MotionEvent event) {
        return onTouch(v, event, false);
    }

    /**
     * 上下スワイプイベントリスナーをセットする
     * @param listener
     */
    public void setMainFragmentTouchListener(IMainFragmentTouchListener listener){
        this.listener = listener;
    }

    /**
     * 上下スワイプイベントリスナーをクリアする
     */
    public void removeMainFragmentTouchListener(){
        this.listener = null;
    }


    /**
     * 一方向のジェスチャーのみを扱うリスナー
     */
    private abstract static class OnUniaxialGestureListener implements GestureDetector.OnGestureListener {

        /**
         * Movement added up while still inside the UNRESPONSIVE_SWIPE dead zone; the totalMove
         * fields hold the whole drag.
         */
        private float initialMoveX = 0;
        private float initialMoveY = 0;
        private float totalMoveX = 0;
        private float totalMoveY = 0;
        /**
         * Set once a gesture has been reported; it blocks further tap, press, scroll and fling
         * callbacks until the next onDown.
         */
        private boolean stop = false;

        public float getTotalMoveX(){
            return this.totalMoveX;
        }
        public float getTotalMoveY(){
            return this.totalMoveY;
        }
        public boolean isStop(){
            return this.stop;
        }


        /**
         * Receives the absolute X and Y fling speeds; true means the fling lies on this listener's
         * axis.
         */
        protected abstract boolean compare(float x, float y);

        public abstract boolean down(MotionEvent e);
        public abstract void showPress(MotionEvent e);
        public abstract boolean singleTapUp(MotionEvent e);
        public abstract boolean scroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
        public abstract void longPress(MotionEvent e);
        public abstract boolean fling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);


        @Override
        public final boolean onDown(MotionEvent e) {
            // Reset on every down so values from the previous gesture do not carry over.
            this.initialMoveX = 0;
            this.initialMoveY = 0;
            this.totalMoveX = 0;
            this.totalMoveY = 0;
            this.stop = false;
            return this.down(e);
        }

        @Override
        public final void onShowPress(MotionEvent e) {
            if(this.stop) {
                return;
            }
            this.showPress(e);
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent e) {
            if(this.stop) {
                return false;
            }
            return this.singleTapUp(e);
        }

        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The totals are updated before the dead-zone check, so they also count the early
            // movement that is ignored.
            totalMoveX-= distanceX;
            totalMoveY-= distanceY;
            // 動き始めの小さな移動は無視する
            if(this instanceof OnUniaxialGestureListenerX
                    && Math.abs(this.initialMoveX) < UNRESPONSIVE_SWIPE){
                // The dead-zone test runs before adding, so the event that crosses 20dp is still
                // swallowed, and scroll is first called on the next one.
                this.initialMoveX-= distanceX;
                this.initialMoveY-= distanceY;
                return true;
            }else if(this instanceof OnUniaxialGestureListenerY
                    && Math.abs(this.initialMoveY) < UNRESPONSIVE_SWIPE){
                this.initialMoveX-= distanceX;
                this.initialMoveY-= distanceY;
                return true;
            }else{
                // stop is checked only past the dead zone; movement keeps adding up even after
                // stop.
                if(this.stop) {
                    return false;
                }
                return this.scroll(e1, e2, distanceX, distanceY);
            }
        }

        @Override
        public final void onLongPress(MotionEvent e) {
            if(this.stop) {
                return;
            }
            this.longPress(e);
        }

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if(this.stop) {
                return false;
            }
            // For example, a Y listener with vx=300 and vy=-900 passes because 300 < 900, and stop
            // is set before fling runs, so the gesture is reported once.
            if(compare(Math.abs(velocityX),Math.abs(velocityY))){
                this.stop = true;
                return this.fling(e1, e2, velocityX, velocityY);
            }else {
                return false;
            }
        }

        public void stop() {
            this.stop = true;
        }
    }

    public abstract static class OnUniaxialGestureListenerY
            extends OnUniaxialGestureListener {
        @Override
        protected final boolean compare(float x, float y) {
            // Vertical axis: a fling counts only when vertical speed exceeds horizontal speed;
            // equal speeds are rejected.
            return x < y;
        }
    }

    public abstract static class OnUniaxialGestureListenerX
            extends OnUniaxialGestureListener {
        @Override
        protected final boolean compare(float x, float y) {
            // Horizontal axis: horizontal speed must exceed vertical speed.
            return x > y;
        }
    }

    /**
     * Non-static so its callbacks read the handler's current listener field when they fire.
     */
    private class OnTEHGestureListener extends OnUniaxialGestureListenerY {

        private boolean ignoreTap;

        public OnTEHGestureListener(boolean ignoreTap) {
            super();
            this.ignoreTap = ignoreTap;
        }
        @Override
        public boolean down(MotionEvent e) {
            return false;
        }

        @Override
        public void showPress(MotionEvent e) { }

        @Override
        public boolean singleTapUp(MotionEvent e) {
            // ignoreTap filters only taps; swipes and flings are still reported.
            if(!this.ignoreTap && listener != null) {
                listener.onSingleTapUp();
            }
            return false;
        }

        @Override
        public boolean scroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void longPress(MotionEvent e) { }

        @Override
        public boolean fling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A positive velocityY is a downward fling and maps to onScrollBottom, matching the
            // drag path in onTouch; zero counts as upward.
            if(velocityY > 0) {
                if(listener != null) {
                    listener.onScrollBottom();
                }
            }else {
                if(listener != null) {
                    listener.onScrollTop();
                }
            }
            return true;
        }
    }
}
