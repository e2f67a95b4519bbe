/*
 * Lays out a set of meter renderers, held as children in a fixed order, using one of two locators:
 * a meter layout and a graph layout chosen by orientation. Touch gestures go to whichever locator
 * is active, but only while no layout-change animation is running. changeMeterState and
 * changeGraphState animate every meter to the target locator's positions and scales, and the
 * active locator switches only when that animation ends. Selection changes are posted to listeners
 * on the main looper, and the renderer registers itself as one of them to track the selected
 * meter. save and restore persist each locator plus the active layout and meter ids.
 */
package com.epson.pulsenseview.view.meter.renderer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.helper.ScreenOrientationHelper;
import com.epson.pulsenseview.view.mainapp.meter_graph.LayoutType;
import com.epson.pulsenseview.view.mainapp.meter_graph.MeterType;
import com.epson.pulsenseview.view.meter.IMeterSelectionListener;
import com.epson.pulsenseview.view.meter.MatrixStack;
import com.epson.pulsenseview.view.meter.MeterImageManager;
import com.epson.pulsenseview.view.meter.MeterTextPaint;
import com.epson.pulsenseview.view.meter.adapter.CalorieMeterAdapter;
import com.epson.pulsenseview.view.meter.adapter.ExerciseMeterAdapter;
import com.epson.pulsenseview.view.meter.adapter.IMeterAdapter;
import com.epson.pulsenseview.view.meter.adapter.SleepMeterAdapter;
import com.epson.pulsenseview.view.meter.adapter.StepMeterAdapter;
import com.epson.pulsenseview.view.meter.adapter.StressMeterAdapter;
import com.epson.pulsenseview.view.meter.locator.GraphLandscapeStateLocator;
import com.epson.pulsenseview.view.meter.locator.GraphStateLocator;
import com.epson.pulsenseview.view.meter.locator.IOS;
import com.epson.pulsenseview.view.meter.locator.MeterGraphLocator;
import com.epson.pulsenseview.view.meter.locator.MeterStateLocator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * メーター複数の表示、レイアウトの変更を行う。
 *
 * レイアウトの変更には別途Locatorを利用する。
 *
 */
public class MeterGroupRenderer extends RootRenderer implements IClearCanvas,IMeterSelectionListener {

    /** 描画時のY方向オフセット */
    private static final float OFFSET_Y = 10;

    /** リスナー */
    private List<IMeterSelectionListener> mListener = new ArrayList<>();

    /** メーターIDを紐づけるマッピング */
    private SparseArray<String> mIdMap = new SparseArray<>();

    /** Locator キャシュ */
    private Map<String, MeterGraphLocator> locators = new HashMap<>();

    /** 今表示中のLocator */
    private String currantLocator = LayoutType.METER;

    /** 選択中のメーター */
    private String currantMeter = MeterType.STRESS;

    /** 状態変更アニメーター */
    private AnimatorSet locatorChangingAnimator = null;

    /** 状態変更終了イベントリスナー */
    private AnimatorListenerAdapter mStateChangeAnimationListener;

    /** Saveキー */
    private final static String KEY_SAVE_CURRANT_LOCATOR = "currantLocator";
    /**
     * Bundle keys for the active layout id and the selected meter id.
     */
    private final static String KEY_SAVE_CURRANT_METER = "currantMeter";

    /**
     * Paint for the selected meter's title, drawn only in landscape; its size, alignment and
     * colour are set in the constructor.
     */
    private Paint outerTitlePaint = MeterTextPaint.getPaint();

    /**
     * コンストラクタ
     */
    public MeterGroupRenderer(View view) {
        super(view);

        // 各メータの表示設定
        initMeterRenderer(new ExerciseMeterRenderer(), MeterType.EXERCISE);
        // The order of these calls fixes each meter's child index, its mIdMap key and its slot in
        // the locators' position and scale arrays. With stress skipped, step moves from index 4 to
        // index 3.
        initMeterRenderer(new CalorieMeterRenderer(), MeterType.CALORIE);
        initMeterRenderer(new SleepMeterRenderer(), MeterType.SLEEP);
        if (EnvironmentPreferenceHelper.getCountry() != EnvironmentPreferenceHelper.CountryType.USA
              && EnvironmentPreferenceHelper.getCountry() != EnvironmentPreferenceHelper.CountryType.CANADA){
            initMeterRenderer(new StressMeterRenderer(), MeterType.STRESS);
        }
        initMeterRenderer(new StepMeterRenderer(), MeterType.STEP);

        // ロケーターの設定
        locators.put(LayoutType.METER, new MeterStateLocator(this));

        // The graph locator is picked once, from the orientation at construction time.
        if(ScreenOrientationHelper.isPortrait(getContext())){
            locators.put(LayoutType.GRAPH, new GraphStateLocator(this));
        }else{
            locators.put(LayoutType.GRAPH, new GraphLandscapeStateLocator(this));
        }

        // ストレスメータを選択しておく。
        locators.get(currantLocator).updateLocation();

        // Self-registration means every posted selection change also updates currantMeter, after
        // the post runs on the main looper.
        addMeterSelectionListener(this);

        // 横表示の場合、外枠の上にメーターのテキストを表示させる。
        RectF outlineRect = MeterImageManager.get().getRect(R.drawable.i01_meter_meter_outline_inside_2x);
        // Text size is 1% of the outline width, rounded; a 400-wide outline gives size 4.
        outerTitlePaint.setTextSize(Math.round(outlineRect.width() * 0.01f));
        outerTitlePaint.setTextAlign(Paint.Align.LEFT);
        outerTitlePaint.setColor(getContext().getResources().getColor(R.color.text3));

    }

    /**
     * Must be set before any state change, because the animation end handler calls it without a
     * null check.
     */
    public void setStateChangeAnimationListener(AnimatorListenerAdapter listener) {
        mStateChangeAnimationListener = listener;
    }

    public void addMeterSelectionListener(IMeterSelectionListener l) {
        mListener.add(l);
    }

    public void onTouchDown() {
        // While a layout change is animating, gestures are dropped so the outgoing locator cannot
        // move meters under the animation.
        if (locatorChangingAnimator != null) {
            return;
        }
        locators.get(currantLocator).onTouchDown();
    }

    public void onScroll(float distanceX) {
        if (locatorChangingAnimator != null) {
            return;
        }
        locators.get(currantLocator).onScroll(distanceX);
    }

    public void onTouchUp() {
        if (locatorChangingAnimator != null) {
            return;
        }
        locators.get(currantLocator).onTouchUp();
    }

    public void onFlick(float velocityx) {
        if (locatorChangingAnimator != null) {
            return;
        }
        locators.get(currantLocator).onFlick(velocityx);
    }

    /**
     * Each meter gets an alpha effect and a clip to the outline image's size, with its origin at
     * the outline's centre so it scales and moves about that point.
     */
    private void initMeterRenderer(MeterRenderer renderer, String id) {
        RectF meterRect = MeterImageManager.get().getRect(R.drawable.i01_meter_meter_outline_inside_2x);
        renderer.addEffect(new EffectRenderer.EffectAlpha());
        renderer.addEffect(new EffectRenderer.EffectClip(new Rect(0, 0, (int)meterRect.width(), (int)meterRect.height())));
        renderer.setOrigin(meterRect.width() / 2, meterRect.height() / 2);
        // The key is the child count before adding, so the first meter maps to 0, the next to 1,
        // and so on, matching postMeterSelectChange(int).
        mIdMap.append(getChildren().size(), id);
        addChild(renderer, id);
    }

    /**
     * 配置しているメーターの数を返す。
     */
    public final int getMeterCount() {
        // Only MeterRenderer children are counted, which matches how many positions and scales the
        // state-change loop reads.
        int count = 0;
        for (AbstractRenderer r : getChildren()) {
            if (r instanceof MeterRenderer) {
                count++;
            }
        }
        return count;
    }

    /**
     * 現在表示しているメーターを設定します。
     * @param currantMeter
     */
    public final void setCurrantMeter(String currantMeter) {
        this.currantMeter = currantMeter;
        // Only the active locator is told; the other receives the meter when the next state change
        // begins.
        locators.get(currantLocator).setCurrantMeter(currantMeter);
        locators.get(currantLocator).updateLocation();
    }

    /**
     * メーターの値を変更する
     * @param adapter
     */
    public void updateMeter(IMeterAdapter adapter, boolean animation) {
        // The adapter's class picks the child. An unmatched adapter leaves meterRenderer null and
        // the update is skipped.
        MeterRenderer meterRenderer = null;
        if (adapter instanceof StressMeterAdapter) {
            meterRenderer = (MeterRenderer) getChild(MeterType.STRESS);
        } else if (adapter instanceof ExerciseMeterAdapter) {
            meterRenderer = (MeterRenderer) getChild(MeterType.EXERCISE);
        } else if (adapter instanceof CalorieMeterAdapter) {
            meterRenderer = (MeterRenderer) getChild(MeterType.CALORIE);
        } else if (adapter instanceof SleepMeterAdapter) {
            meterRenderer = (MeterRenderer) getChild(MeterType.SLEEP);
        } else if (adapter instanceof StepMeterAdapter) {
            meterRenderer = (MeterRenderer) getChild(MeterType.STEP);
        }
        if(meterRenderer != null){
            meterRenderer.updateMeter(adapter, animation);
        }
    }

    /**
     * メーター選択変更を外部に通知する
     * @param index
     */
    public final void postMeterSelectChange(int index) {
        // SparseArray.get returns null for an unknown index, so listeners would receive a null id.
        postMeterSelectChange(mIdMap.get(index));
    }

    /**
     * メーター選択変更を外部に通知する
     * @param id
     */
    public final void postMeterSelectChange(final String id) {
        // Each listener gets its own posted Runnable, so all notifications run after this call
        // returns, in registration order.
        Handler handler = new Handler(Looper.getMainLooper());
        for (final IMeterSelectionListener l : mListener) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    l.onMeterSelectChange(id);
                }
            });
        }
    }

    /**
     * メーターの状態に遷移する
     */
    public void changeMeterState(boolean animate) {
        // Both locators get the same meter, so whichever layout is the target computes positions
        // for the current selection.
        locators.get(LayoutType.METER).setCurrantMeter(currantMeter);
        locators.get(LayoutType.GRAPH).setCurrantMeter(currantMeter);

        // Animated transitions take 550 ms into the meter layout and 500 ms into the graph layout;
        // 0 applies them in a single step.
        long duration = (animate) ? 550 : 0;
        PointF[] f = locators.get(LayoutType.METER).getPositions();
        float scales[] = locators.get(LayoutType.METER).getScales();

        // zオーダーは現在のscalesをそのまま設定する
        startStateChangeAnimation(LayoutType.METER, f, scales, scales, duration);
    }

    /**
     * グラフの状態に遷移する
     */
    public void changeGraphState(boolean animate) {
        locators.get(LayoutType.METER).setCurrantMeter(currantMeter);
        locators.get(LayoutType.GRAPH).setCurrantMeter(currantMeter);

        long duration = (animate) ? 500 : 0;
        PointF[] f2 = locators.get(LayoutType.GRAPH).getPositions();
        float scales2[] = locators.get(LayoutType.GRAPH).getScales();
        // zオーダーはmeterとしてのscalesを設定する
        float[] scales3 = locators.get(LayoutType.METER).getScales();
        // The graph layout's own scales drive size, but z-order still uses the meter layout's
        // scales, so stacking stays as it was in meter layout.
        startStateChangeAnimation(LayoutType.GRAPH, f2, scales2, scales3, duration);
    }

    /**
     * アニメーションによる状態変更を開始する。
     * @param locatorType
     * @param positions
     * @param scales
     * @param zOrderScales
     * @param duration
     */
    private void startStateChangeAnimation(final String locatorType, PointF[] positions, float[] scales, float[] zOrderScales, long duration) {
        // An animated request made during a running change is ignored. An immediate one (duration
        // 0) cancels the running set, which fires its end listener, and then replaces it.
        if (locatorChangingAnimator != null) {
            if (duration != 0) {
                return;
            }
            locatorChangingAnimator.cancel();
            locatorChangingAnimator = null;
        }
        locatorChangingAnimator = new AnimatorSet();

        // i counts meters only, so the position, scale and z-order arrays are read in child order
        // and need at least getMeterCount() entries.
        int i = 0;
        for (AbstractRenderer renderer : getChildren()) {
            if (renderer instanceof MeterRenderer) {
                locatorChangingAnimator.play(RendererAnimatorFactory.createXYAnimator(renderer, positions[i].x, positions[i].y, duration));
                locatorChangingAnimator.play(RendererAnimatorFactory.createScaleXYAnimator(renderer, scales[i], scales[i], duration));
                renderer.setZOrder(zOrderScales[i]);
                i++;
            }
        }
        locatorChangingAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The locator switches only here, so during the animation calculate still runs the
                // old locator while gestures stay blocked.
                currantLocator = locatorType;
                locators.get(currantLocator).setCurrantMeter(currantMeter);
                locators.get(currantLocator).updateLocation();
                // Clearing the animator here re-enables gestures and lets a later animated request
                // start.
                locatorChangingAnimator = null;
                mStateChangeAnimationListener.onAnimationEnd(animation);
            }
        });
        // Even a zero-duration change runs through the animator, so the end handler still switches
        // the locator.
        locatorChangingAnimator.start();
    }

    @Override
    public boolean isRedrawTestEnable() {
        return false;
    }

    @Override
    public void calculate() {
        // Each frame's layout work is delegated to the active locator.
        locators.get(currantLocator).onExec();
    }

    @Override
    public boolean draw(Canvas canvas, MatrixStack stack) {
        // The offset is applied first, then both axes are scaled by the same width ratio, so the
        // layout keeps its aspect ratio at any canvas width.
        stack.getCurrantMatrix().postTranslate(0, OFFSET_Y);
        stack.getCurrantMatrix().postScale(canvas.getWidth() / IOS.SCREEN_WIDTH, canvas.getWidth() / IOS.SCREEN_WIDTH);

        // The title goes beside the first graph slot: x = slot x + half the outline width × slot
        // scale, so x 100, width 400 and scale 0.5 give 200. y is lowered by half the text size.
        if(ScreenOrientationHelper.isLandscape(getContext())){
            PointF[] f2 = locators.get(LayoutType.GRAPH).getPositions();
            float scales2[] = locators.get(LayoutType.GRAPH).getScales();
            MeterRenderer currantRenderer = (MeterRenderer) getChild(currantMeter);
            // Without a renderer for the selected id, no title is drawn and the frame still
            // reports success.
            if (currantRenderer == null) {
                return true;
            }
            String mTitleType = currantRenderer.getTitleText();
            RectF outlineRect = MeterImageManager.get().getRect(R.drawable.i01_meter_meter_outline_inside_2x);

            canvas.save();
            canvas.concat(stack.getCurrantMatrix());
            canvas.drawText(mTitleType, f2[0].x + outlineRect.width()/2 * scales2[0], f2[0].y + outerTitlePaint.getTextSize()/2, outerTitlePaint);
            canvas.restore();
        }
        return true;
    }

    @Override
    public void save(Bundle outState) {
        // Each locator writes its own state first, and then the two ids are stored.
        for (MeterGraphLocator l : locators.values()) {
            l.save(outState);
        }
        outState.putString(KEY_SAVE_CURRANT_LOCATOR, currantLocator);
        outState.putString(KEY_SAVE_CURRANT_METER, currantMeter);
    }

    @Override
    public void restore(Bundle savedInstanceState) {
        for (MeterGraphLocator l : locators.values()) {
            l.restore(savedInstanceState);
        }
        // The Bundle must come from save, because the stored layout id is used directly as a
        // locator key.
        currantLocator = savedInstanceState.getString(KEY_SAVE_CURRANT_LOCATOR);
        currantMeter = savedInstanceState.getString(KEY_SAVE_CURRANT_METER);
        locators.get(currantLocator).setCurrantMeter(currantMeter);
        locators.get(currantLocator).updateLocation();
    }

    @Override
    public int getCanvasClearColor() {
        return Color.TRANSPARENT;
    }

    @Override
    public PorterDuff.Mode getCanvasClearMode() {
        // With DST the destination is kept, so a canvas clear with this mode leaves prior pixels
        // in place.
        return PorterDuff.Mode.DST;
    }

    @Override
    public void onMeterSelectChange(String name) {
        // Only the field changes here; the locators learn of the new meter on the next
        // setCurrantMeter or state change.
        currantMeter = name;
    }

    public boolean isAnimation(){
        // This reports the active locator's own motion, not the layout-change animator.
        return locators.get(currantLocator).isAnimation();
    }
}
