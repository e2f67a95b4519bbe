/*
 * Shows a step-target-reached overlay. setTarget plays a zoom-in, shows the view and prints the
 * target clamped to 0–30000, and a tap after the zoom-in ends closes it through resetView.
 * Animation listeners toggle the click flag so taps count only between the end of the zoom-in and
 * the next animation. resetView plays a fade-out, hides the view, clears the open flag in
 * MainFragmentContext and reapplies OrientationHelper's rule. Each visibility change is passed to
 * an optional IOnVisibilityChangeListener.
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
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.view.mainapp.meter_graph.MeterType;

public class StepTargetReached extends LinearLayout {

    /** ベース */
    private View view;

    /** 目標に達する */
    private View targetReach;
    /** 開くアニメーション */
    private Animation opener;
    /** 閉じるアニメーション */
    private Animation closer;
    /** クリック可能か */
    private boolean click = false;
	/** ステップ数 */
    private TextView targetStep;

    /* 上限値 */
    private final int limitTarget = 30000;
    
    /* 下限値 */
    private final int limitTargetMin = 0;

    /** アニメーションリスナー */
    private Animation.AnimationListener animationListener;
    /**
     * closerListener leaves click false after the fade-out, so a tap on the closed overlay is
     * ignored even though it stays clickable.
     */
    private Animation.AnimationListener closerListener;

    /** メインフラグメントコンテキスト */
    private MainFragmentContext mainFragmentContext = null;

    // 以下のコンストラクタを宣言しないとLayoutエディタ上でエラーが発生する
    public StepTargetReached(final Context context) {
        // mainFragmentContext is still null while a constructor runs, so the resetView() inside
        // init() only hides the view and skips the orientation update.
        super(context);
        init();
    }

    public StepTargetReached(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StepTargetReached(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * True only from the end of a zoom-in until the next animation starts.
     */
    public boolean isClick() {
        return click;
    }

    /**
     * メインフラグメントコンテキストから取得
     * @param context MainFragmentContext
     */
    public void setMainFragmentContext(MainFragmentContext context) {
        this.mainFragmentContext = context;
    }

    /**
     * バインド
     */
    private void init() {
        /* Layout Editor上で動作しないようにする */
        if (isInEditMode()) {
            return;
        }

        // Inflating with this as root returns this view itself, so view.setVisibility goes through
        // the override below and notifies the listener.
        view = LayoutInflater.from(getContext())
                .inflate(R.layout.customview_step_target_reached, this);

        targetReach = view.findViewById(R.id.layout_step_target);

        // The Roboto font is read from the application's assets via Global.getContext() and
        // applied to the number, caption and unit labels.
        Typeface font = Typeface.createFromAsset( Global.getContext().getAssets(), "fonts/Roboto-Regular.ttf");

        targetStep = (TextView) view.findViewById(R.id.step_target);
        targetStep.setTypeface(font);

        TextView textView = (TextView) view.findViewById(R.id.textview_reached_step);
        textView.setTypeface(font);

        String unit = getContext().getString(R.string.common_unit_steps);

        TextView stepsUnitView = (TextView) view.findViewById(R.id.textview_steps_unit);
        stepsUnitView.setTypeface(font);
        stepsUnitView.setText(unit);

        /** リスナーリセット */
        resetListener();

        /** 目標リセット */
        resetView();
    }

    /**
     * リセットリスナー
     */
    private void resetListener() {
        // Taps before the zoom-in ends, or after a close, are ignored through the click flag.
        View.OnClickListener listener = new OnClickListener() {
            /**
             * クリック
             */
            @Override
            public void onClick(final View v) {
                /** ビューのクリック可能な確認 */
                if(!click) return;
                resetView();
            }
        };
        targetReach.setOnClickListener(listener);

        animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
                /** クリックできない */
                targetReach.setClickable(false);
                click = false;
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                /** クリック可能 */
                targetReach.setClickable(true);
                click = true;
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }
        };

        closerListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
                /** クリックできない */
                targetReach.setClickable(false);
                click = false;
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                /** ビューはクリック可能、ただしクリック処理は無効 */
                targetReach.setClickable(true);
                click = false;
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }
        };
    }

    /**
     * 目標ビューをリセット
     */
    public void resetView() {
        /** 目標/ターゲットアニメーション閉じる */
        resetTargetAnimation();
        // The view is hidden right after the fade-out is started; since view is this view, the
        // visibility listener fires too.
        view.setVisibility(View.GONE);
        // Clearing the open flag before reapplying orientation means OrientationHelper no longer
        // forces portrait for this overlay.
        if (mainFragmentContext != null) {
            mainFragmentContext.setOpenTargetReach(false);
            OrientationHelper.decideRequestedOrientation(mainFragmentContext, (Activity) getContext());
        }
    }

    /**
     * 目標アニメーションリセット
     */
    private void resetTargetAnimation() {
        /** 閉じるアニメーション */
        closer = AnimationUtils.loadAnimation(getContext(), R.anim.target_reached_fade_out);
        closer.setFillAfter(false);
        setClickListener(closer);
        // The fade-out starts only when OnClickStopper.lock accepts this animation; the view is
        // hidden either way.
        if (OnClickStopper.lock(closer)) {
            view.startAnimation(closer);
        }
    }

    /**
     * 目標歩数表示をセット
     * @param target 目標歩数
     * @param isPrograms 開始オフセット付きのアニメーションを使うか
     */
    public void setTarget(final long target, boolean isPrograms) {
        /** 表示中、または歩数メーター以外では何もしない */
        if (view.getVisibility() == View.VISIBLE || !mainFragmentContext.getCurrantMeterType().equals(MeterType.STEP)) return;

        // setMainFragmentContext must be called before setTarget, because the meter type is read
        // above. isPrograms picks the zoom-in with its start offset; otherwise the zero-offset
        // variant is used.
        if(isPrograms) {
            setTargetAnimation();
        } else {
            setTargetAnimationStartOffsetZero();
        }

        // The long is narrowed to int and then clamped, e.g. 45000 prints "30000" and -5 prints
        // "0"; %6d right-aligns the number in six columns and a space follows.
        int t = (int) target;
        if (t <= limitTargetMin) {
            targetStep.setText(String.format("%6d ", limitTargetMin));
            return;
        }
        if (t >= limitTarget) {
            targetStep.setText(String.format("%6d ", limitTarget));
            return;
        }
        targetStep.setText(String.format("%6d ", t));
    }

    /**
     * 目標アニメーションセット
     */
    private void setTargetAnimation() {
        // Fill is disabled so the view keeps no transform after the zoom; it is made visible right
        // after the animation is started.
        opener = AnimationUtils.loadAnimation(getContext(), R.anim.target_reached_zoom_in);
        opener.setFillAfter(false);
        opener.setFillEnabled(false);
        setAnimationListener(opener);
        view.startAnimation(opener);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * 目標Animationリストセット
     */
    private void setAnimationListener(Animation animation) {
        // animationListener turns click off while the zoom-in runs and on when it ends.
        animation.setAnimationListener(animationListener);
    }

    /**
     * 目標アニメーションセット
     */
    private void setTargetAnimationStartOffsetZero() {
        // Same as setTargetAnimation except for the animation resource, which has a zero start
        // offset.
        opener = AnimationUtils.loadAnimation(getContext(), R.anim.target_reached_zoom_in_startoffset_zero);
        opener.setFillAfter(false);
        opener.setFillEnabled(false);
        setAnimationListener(opener);
        view.startAnimation(opener);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * 目標アニメーションリストクリック
     */
    private void setClickListener(Animation animation) {
        // closerListener keeps taps disabled after the fade-out.
        animation.setAnimationListener(closerListener);
    }

    /** 変更リスナー */
    private IOnVisibilityChangeListener  mOnVisibilityChangeListener;

    /**
     * 可視性の変化
     * @param listener 変更リスナー
     */
    public void setOnVisibilityChangeListener(IOnVisibilityChangeListener listener){
        mOnVisibilityChangeListener = listener;
    }

    /**
     * 可視、不可視
     * @param visibility 可視性
     */
    @Override
    public void setVisibility(int visibility) {
        // Every visibility change, including those made through view in resetView and setTarget,
        // is reported to the listener after the superclass applies it.
        super.setVisibility(visibility);
        if(mOnVisibilityChangeListener != null){
            mOnVisibilityChangeListener.onVisibilityChange(visibility);
        }
    }
}
