package com.epson.pulsenseview.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.epson.pulsenseview.utility.LogUtils;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <jp>クリック連打防止用クラス</jp>
 * <en>Class for double click prevention</en>
 */
public class OnClickStopper {

    public static abstract class OnClickListener implements View.OnClickListener {
        /**
         * Created with the listener, so when a later lock attempt fails, the logged stack shows
         * where this listener was constructed.
         */
        private Throwable mThrowable = new Throwable();

        public abstract void onClickLocked(View view);

        @Override
        public final void onClick(View view){
            // The clicked view is the life reference, so the lock also releases once that view is
            // no longer shown.
            if (lock(view)) {
                // Replaces the stack recorded inside lock() with this listener's creation stack.
                throwable = mThrowable;
                // Runs only for the click that took the lock; it must unlock, or let the view
                // disappear, or every later click is dropped.
                onClickLocked(view);
            }
        }
    }

    private static Boolean lock = false;
    private static final Object LOCK_MONITOR = new Object();
    private static Throwable throwable;

    // nullチェック用List（弱参照）
    // Null check List (weak reference). The timer thread's unlock clears it while the main thread
    // may be iterating it in isLock, so iterators work on a snapshot.
    private static List<WeakReference<Object>> lifeReferenceList = new CopyOnWriteArrayList<>();

    /**
     * <jp>ロック解除までの待機時間（推奨）</jp>
     * <en>Wait time until unlocking (recommended)</en>
     */
    private static final long UNLOCK_WAIT_TIME = 100;

    /**
     * <jp>ロックをかけます</jp>
     * <en>To lock about</en>
     *
     * @param lifeReference <p>
     *                      <jp>nullチェック用オブジェクト</jp>
     *                      <en>Null check object</en>
     *                      </p><p>
     *                      <jp>ロック中にこのオブジェクトがnullになった場合、ロックを解除します</jp>
     *                      <en>Unlock if this object becomes null during lock</en>
     *                      </p><p>
     *                      <jp>Animatorを指定した場合、Animator#onAnimationEndを監視し、終了した場合ロックを解除します</jp>
     *                      <en>If Animator is specified, Animator # onAnimationEnd is monitored, and if it ends, the lock is released.</en>
     *                      <p/>
     *                      <jp>Animatorを指定した場合、リスナーが登録されるため必ず見るのでunlockを明示的に呼び出す必要はありません</jp>
     *                      <en>If Animator is specified, the listener is registered, as it will always look, there is no need to call unlock explicitly.</en>
     *                      <p/>
     *                      <jp>監視を終了したい場合は removeAllListeners() を呼び出し、lock状態を解除するか
     *                      unlockを呼び出してください</jp>
     *                      <en>If you want to end monitoring, call removeAllListeners (), unlock the lock state or call unlock</en>
     *                      </p>
     * @return false <jp>すでにロックされている場合（ロックに失敗した場合）</jp>
     *         <en>When already locked (when the lock failed)</en>
     */
    public static boolean lock(Object lifeReference) {
        synchronized (LOCK_MONITOR) {
            // depriveLock also succeeds when a stale lock was just released, not only when no lock
            // was held.
            if (!depriveLock()) {
                return false;
            }

            // Only references from this call are watched; those from the previous holder are
            // dropped.
            lifeReferenceList.clear();
            addLifeReference(lifeReference);

            // Kept so a rejected lock attempt can log where the current holder locked.
            throwable = new Throwable();
            lock = true;
        }
        return true;
    }

    /**
     * @param waitTime <jp>ミリ秒待機してからロックを解除します</jp><en>Unlock after waiting milliseconds</en>
     * @return false <jp>すでにロックされている場合（ロックに失敗した場合）</jp><en>When already locked (when locking failed)</en>
     */
    @Deprecated
    public static boolean lock(long waitTime) {
        synchronized (LOCK_MONITOR) {
            if (!depriveLock()) {
                return false;
            }

            lifeReferenceList.clear();

            throwable = new Throwable();
            lock = true;
            // Releases after waitTime ms from a Timer thread; no life reference is checked.
            if (null != timer) {
                timer.cancel();
            }
            timer = new UnlockTimer();
            timer.schedule(waitTime);
            return true;
        }
    }

    /**
     * <jp>ロックを解除します</jp>
     * <en>Unlock</en>
     */
    public static void unlock() {
        // Cancels any pending delayed unlock so it cannot release a lock taken later.
        synchronized (LOCK_MONITOR) {
            if (null != timer) {
                timer.cancel();
                timer = null;
            }
            // With the list empty, ANIMATIOR_LISTENER no longer matches animators of the released
            // lock.
            lifeReferenceList.clear();

            lock = false;
        }
    }

    /**
     * @param waitTime <jp>ミリ秒待機してからロックを解除します</jp><en>Unlock after waiting milliseconds</en>
     */
    @Deprecated
    public static void unlock(long waitTime) {
        // An existing timer is reused, so each call adds another unlock task instead of replacing
        // the earlier one. The lock stays held until the task runs.
        synchronized (LOCK_MONITOR) {
            if (timer == null) {
                timer = new UnlockTimer();
            }
            timer.schedule(waitTime);
        }
    }

    /**
     * <jp>別のインスタンスからロックを解除します。(lock#lifeReferenceが一致しない場合にunlockした後にlockした場合など)</jp>
     * <en>Unlock from another instance. (If lock # lifeReference does not match, lock after unlocking the lock)</en>
     *
     * @param lifeReference <jp>lockメソッドで指定したlifeReferenceするときに使います</jp><en>Use when you want to lifeReference as specified by the lock method</en>
     */
    public static void unlock(Object lifeReference) {
        // Does not release now: the reference joins the watched list, and the lock releases when
        // it dies or, for an Animator, when it ends.
        synchronized (LOCK_MONITOR) {
            addLifeReference(lifeReference);
        }
    }

    private static UnlockTimer timer = null;

    private static class UnlockTimer extends Timer {

        public final void schedule(long waitTime) {
            this.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's background thread, not the main thread.
                    OnClickStopper.unlock();
                }
            }, waitTime);
        }
    }

    /**
     * <jp>ロック中はACTION_DOWNを消費します</jp>
     * <en>Consumes ACTION_DOWN while locked</en>
     */
    public static final View.OnTouchListener ON_TOUCH_STOP_LISTENER = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Consuming only ACTION_DOWN is enough to stop the click; other actions pass through.
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            // isLock may release a stale lock as a side effect.
            return OnClickStopper.isLock();
        }
    };

    /**
     * <jp>OnClickStopper.lockをUNLOCK_WAIT_TIMEミリ秒後に解除するAnimatorListener</jp>
     * <en>AnimatorListener that clears OnClickStopper.lock after UNLOCK_WAIT_TIME milliseconds</en>
     */
    public static final AnimatorListenerAdapter ANIMATIOR_END_CLICK_UNLOCK = new AnimatorListenerAdapter() {

        @Override
        public void onAnimationEnd(Animator animation) {
            // Releases after 100 ms whatever holds the lock.
            OnClickStopper.unlock(UNLOCK_WAIT_TIME);
        }

    };

    // アニメーションの終了を監視するリスナー
    // Listener to monitor the end of the animation
    private static final Animator.AnimatorListener ANIMATIOR_LISTENER = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Only animators still in the watched list of the current lock release it. One from an
            // earlier lock no longer matches once the list was cleared.
            if (!lock) return;
            Iterator<WeakReference<Object>> itr = lifeReferenceList.iterator();
            while (itr.hasNext()) {
                if (itr.next().get() == animation) {
                    unlock(UNLOCK_WAIT_TIME);
                    return;
                }
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }
    };

    /**
     * <jp>OnClickStoperに機能追加を合わせるメソッド</jp>
     * <en>Method to match function addition to OnClickStoper</en>
     */
    public static boolean isLock() {
        // Not a pure query: it can release a stale lock and logs the holder's stack while locked.
        return !depriveLock();
    }

    /**
     * @return  <jp>誰でも良いので独占ロックを取得した場合</jp>
     * <en>when depriving lock no matter who</en>
     */
    private static boolean depriveLock() {
        if (lock) {
            // Requests collection so weak references to collected objects read as null in the
            // check below.
            System.gc();

            // 参照先がnullまたは無効の場合はロックを解除する
            // If a referenced object is null or no longer alive, unlock.
            Iterator<WeakReference<Object>> itr = lifeReferenceList.iterator();
            while (itr.hasNext()) {
                // One dead reference is enough to release the lock, even if others are still
                // alive.
                if (!isAlive(itr.next().get())) {
                    unlock();
                    return true;
                }
            }

            if (null != throwable) {
                LogUtils.f("OnClickStopper#lock OnClickStopper is locked already!");
                LogUtils.f(Log.getStackTraceString(throwable));
            }
            return false;
        }
        return true;
    }

    private static boolean isAlive(Object obj) {
        if (obj == null) {
            return false;
        }
        // A hidden view or ended Animation counts as dead. An Animator or any other type stays
        // alive until collected; Animator end is handled by ANIMATIOR_LISTENER.
        if (obj instanceof View) {
            if (!((View) obj).isShown()) {
                return false;
            }
        } else if (obj instanceof Animation) {
            if (((Animation) obj).hasEnded()) {
                return false;
            }
        }
        return true;
    }

    private static void addLifeReference(Object lifeReference) {
        // The Animator listener is what releases the lock on end, so no explicit unlock is needed
        // for it.
        if (lifeReference instanceof Animator) {
            ((Animator) lifeReference).addListener(ANIMATIOR_LISTENER);
        }
        // A null reference is stored too; isAlive treats it as dead, so lock(null) is released on
        // the next check.
        lifeReferenceList.add(new WeakReference<>(lifeReference));
    }
}
