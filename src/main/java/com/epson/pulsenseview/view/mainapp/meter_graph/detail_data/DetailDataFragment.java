/*
 * Base for the meter graph detail panels: it drives periodic updates and supplies fade
 * transitions. onCreate starts a thread running an FpsControllerRunnable, built with this fragment
 * as its listener and 60. onPause and onResume pause and unpause it, and onDestroy detaches it and
 * waits until the thread ends. Entering fades wait FADE_TIME before fading in over FADE_TIME,
 * while exit fades run at once over FADE_TIME, so a swap spans CROSSFADE_TIME. setWEDataEntity
 * does nothing here; subclasses replace it.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.detail_data;

import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.fragment.app.FragmentTransaction;

import com.epson.pulsenseview.entity.meter.WEDataEntity;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.mainapp.meter_graph.FpsControllerRunnable;
import com.epson.pulsenseview.view.mainapp.meter_graph.IFpsControllerListener;

/**
 * メーターグラフの詳細データ画面のフラグメント。
 */
public abstract class DetailDataFragment extends BaseFragment
        implements IFpsControllerListener {

    /**
     * Created in onCreate, so onPause, onResume and onDestroy depend on onCreate having run first.
     */
    private FpsControllerRunnable mUpdateRunnable = null;
    private Thread mUpdateThread;

    /**
     * May stay null, in which case the end of the fade-in notifies nobody.
     */
    private IFadeinFinishListener fadeinFinishListener;

    /** フェード時間 */
    public static final long FADE_TIME = 275;
    /** クロスフェード時間 */
    public static final long CROSSFADE_TIME = FADE_TIME * 2;


    /**
     * Fade Transition 完了時に何かやりたい人用インターフェース
     */
    public interface IFadeinFinishListener {

        void onFadeinFinished();
    }

    /**
     * setFadeinFinishListener
     *
     * @param fadeinFinishListener IFadeinFinishListener
     */
    public void setFadeinFinishListener(IFadeinFinishListener fadeinFinishListener) {
        this.fadeinFinishListener = fadeinFinishListener;
    }

    /**
     * Default does nothing; panels that display data override it to accept an entity.
     */
    public void setWEDataEntity(WEDataEntity entity, boolean animation) {
        //do nothing
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        //Fragment Transition

        Animation anim = null;
        // The fade-in is delayed by FADE_TIME (275 ms) so it starts as the outgoing panel's
        // fade-out ends; fill-after keeps alpha at 1 once it finishes.
        if (FragmentTransaction.TRANSIT_FRAGMENT_FADE == transit && enter) {
            AlphaAnimation aanim = new AlphaAnimation(0.0f, 1.0f);
            aanim.setFillAfter(true);
            aanim.setFillEnabled(true);
            aanim.setStartOffset(FADE_TIME);
            aanim.setDuration(FADE_TIME);
            aanim.setAnimationListener(new Animation.AnimationListener() {

                // Runs when the delayed fade-in completes, i.e. about 550 ms after the transition
                // starts.
                public void onAnimationEnd(Animation animation) {
                    if (fadeinFinishListener != null) {
                        fadeinFinishListener.onFadeinFinished();
                    }
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });
            //Fadein
            anim = aanim;
        } else if (FragmentTransaction.TRANSIT_FRAGMENT_FADE == transit && !enter) {
            AlphaAnimation aanim = new AlphaAnimation(1.0f, 0.0f);
            aanim.setFillAfter(true);
            aanim.setFillEnabled(true);
            aanim.setDuration(FADE_TIME);
            //Fadeout
            anim = aanim;
        } else {
            // Transitions other than a fragment fade use the superclass behavior.
            anim = super.onCreateAnimation(transit, enter, nextAnim);
        }
        return anim;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // グラフの更新
        mUpdateRunnable = new FpsControllerRunnable(this, 60);
        // Attach is set before the thread starts; onDestroy clears it and waits until the thread
        // ends.
        mUpdateRunnable.setThreadAttach(true);
        mUpdateThread = new Thread(mUpdateRunnable);
        mUpdateThread.start();

    }

    @Override
    public void onPause() {
        // Paused rather than stopped; the thread stays alive until onDestroy.
        mUpdateRunnable.setThreadPause(true);

        super.onPause();
    }

    @Override
    public void onResume() {
        mUpdateRunnable.setThreadPause(false);

        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // スレッドの終了
        mUpdateRunnable.setThreadAttach(false);
        // Polls every 1 ms on the calling thread until the update thread has ended, so it has
        // finished before onDestroy returns.
        while (mUpdateThread.isAlive()) {
            sleep(1);
        }
    }

    private void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt is printed and otherwise ignored; the caller's polling loop keeps
            // waiting.
            e.printStackTrace();
        }
    }
}
