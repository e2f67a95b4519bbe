/*
 * Swaps the child fragment that shows stress, exercise, step, calorie or sleep detail data,
 * picking the type from the runtime class of each incoming entity, and moves the wrapper that
 * holds the detail view and the graph. refreshDetailData either replaces the fragment through
 * changeDetailData or passes the entity straight to the fragment already shown. A newly added
 * fragment receives the held entity only once it reports that its fade-in has finished. Fragment
 * transactions are skipped between onCreateInstanceState and onResume, and onResume repeats the
 * last refresh to catch up. Vertical moves wait until both observed wrappers have reported a
 * layout change, then follow the meter or non-meter layout type.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.function_group;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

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
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.mainapp.TouchEventHandler;
import com.epson.pulsenseview.view.mainapp.meter_graph.DetailDataType;
import com.epson.pulsenseview.view.mainapp.meter_graph.LayoutType;
import com.epson.pulsenseview.view.mainapp.meter_graph.MeterGraphFragment;
import com.epson.pulsenseview.view.mainapp.meter_graph.detail_data.CalorieDetailDataFragment;
import com.epson.pulsenseview.view.mainapp.meter_graph.detail_data.DetailDataFragment;
import com.epson.pulsenseview.view.mainapp.meter_graph.detail_data.ExerciseDetailDataFragment;
import com.epson.pulsenseview.view.mainapp.meter_graph.detail_data.ExerciseDetailDetailDataFragment;
import com.epson.pulsenseview.view.mainapp.meter_graph.detail_data.SleepDetailDataFragment;
import com.epson.pulsenseview.view.mainapp.meter_graph.detail_data.StepDetailDataFragment;
import com.epson.pulsenseview.view.mainapp.meter_graph.detail_data.StressDetailDataFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 「ストレス、エクササイズ、ステップ、カロリー、睡眠」の詳細データ表示を切り替える
 */
public class DetailDataFunctionGroup extends MeterGraphFunctionGroup
        implements Animation.AnimationListener, DetailDataFragment.IFadeinFinishListener, ILifecycle, IChangeLayoutType {

    /**
     * Each key is prefixed with the fully qualified class name, so it is unique to this class;
     * onRestoreInstanceState reads the same three keys back.
     */
    private static final String KEY_SAVE_CURRENT_DETAIL_DATA = DetailDataFunctionGroup.class.getName() + "mCurrentDetailData";
    private static final String KEY_SAVE_IS_DETAIL_EXERCISE  = DetailDataFunctionGroup.class.getName() + "isDetailExercise";
    private static final String KEY_SAVE_IS_METER_LAYOUT  = DetailDataFunctionGroup.class.getName() + "isMeterlayout";

    // フェードイン完了後に反映するため保持しておく
    private WEDataEntity requestEntity;
    /**
     * Animation flag that travels with requestEntity; onFadeinFinished and onResume pass both on
     * again.
     */
    private boolean requestEntityAnime;

    /**
     * Listeners are called in the order they were added: after a new fragment's fade-in, after
     * each committed replacement, and on a single tap in the detail area.
     */
    public interface IDetailDataListener {
        /**
         * 詳細データが表示ののデータを受け取れる状態になった
         */
        void onDetailDataReplaceFinished();

        /**
         * Receives the resolved type, so a request for either exercise type arrives as whichever
         * side isDetailExercise selects.
         */
        void onChangeDetailData(String newDetailData, boolean withAnimation);

        void onDetailDataMeterSingleTapUp();
    }

    /**
     * Guards only the body of changeDetailData; no other method takes this lock.
     */
    private final Object lock = new Object[0];

    /** 詳細データが現在表示しているもの(既に表示してresourceを確保しているもの) */
    private String showDetailData = null;
    /** 詳細データで現在選択しているもの(表示しているものと同じ) */
    private String currentDetailData = DetailDataType.STRESS;
    /**
     * Only its accessors read or write it; the exercise side on screen is chosen by
     * isDetailExercise.
     */
    private String currentExerciseSide = DetailDataType.EXERCISE;
    /**
     * Created up front so updateEntity can call setWEDataEntity before any replacement;
     * createDetailDataFragment puts a fresh instance in the matching field each time that type is
     * shown.
     */
    private StressDetailDataFragment stress = new StressDetailDataFragment();
    private ExerciseDetailDataFragment exercise = new ExerciseDetailDataFragment();
    private ExerciseDetailDetailDataFragment exerciseDetail = new ExerciseDetailDetailDataFragment();
    private StepDetailDataFragment step = new StepDetailDataFragment();
    private CalorieDetailDataFragment calorie = new CalorieDetailDataFragment();
    private SleepDetailDataFragment sleep = new SleepDetailDataFragment();
    /**
     * When true, any exercise request resolves to EXERCISE_DETAIL instead of EXERCISE; the side
     * button toggles it and it is saved and restored with the state.
     */
    private boolean isDetailExercise = false;

    /**
     * True from onCreateInstanceState until onResume; while set, changeDetailData records the
     * selection but commits no fragment transaction.
     */
    private boolean calledSaveInstanceState = false;
    private boolean isMeterlayout = true;

    private View detailDataLayout;

    /**
     * Built once, from the first fragment created, and reused for every later button fade,
     * whatever the detail type.
     */
    private Animation buttonFadein = null;
    private Animation buttonFadeout = null;

    private List<DetailDataFunctionGroup.IDetailDataListener> mListener = new ArrayList<>();
    /**
     * Layout listeners that have not yet seen their view's bounds change; moveDetailData does
     * nothing until both have removed themselves.
     */
    private List<View.OnLayoutChangeListener> mUnsettledLayout = new ArrayList<>();

    private View detaildataAndGraphWrapLayout;
    private View detailDataWrap;
    private View graphWrap;
    private View meterGraphLayout;

    /**
     * Sits on the detail layout. It forwards every event to the shared TouchEventHandler, creates
     * its GestureDetector lazily on the first touch, and sends single taps to every listener.
     */
    private View.OnTouchListener detailDataTouch = new View.OnTouchListener() {
        private GestureDetector gesture ;
        private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (DetailDataFunctionGroup.IDetailDataListener listener : mListener) {
                    listener.onDetailDataMeterSingleTapUp();
                }
                return true;
            }
        };
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            TouchEventHandler.get().onTouch(v,event);
            if (gesture == null) {
                gesture = new GestureDetector(Global.getContext(), gestureListener);
            }
            gesture.onTouchEvent(event);
            // 常にイベントを消費する
            return true;
        }
    };


    /**
     * AQuery binds the side button to the method named "onClickExerciseSideButton", so that method
     * must stay public, keep that name and take a View.
     */
    public DetailDataFunctionGroup(MeterGraphFragment fragment) {
        super(fragment);
        fragment.getAQuery().id(R.id.meter_graph_exercise_side_button).clicked(this, "onClickExerciseSideButton");
        detailDataLayout = fragment.getAQuery().id(R.id.fragment_meter_graph_detaildata).getView();

        detailDataLayout.setOnTouchListener(detailDataTouch);
        detaildataAndGraphWrapLayout =fragment.getAQuery().id(R.id.meter_graph_detaildata_and_graph_wrap).getView();
        detailDataWrap = fragment.getAQuery().id(R.id.meter_graph_detaildata_wrap).getView();
        graphWrap = fragment.getAQuery().id(R.id.mainapp_meter_graph_graph_and_progressbar_wrap).getView();
        meterGraphLayout =  fragment.getAQuery().id(R.id.meter_graph_layout_body).getView();

        // Each listener is registered on its view and also queued in mUnsettledLayout, which keeps
        // moveDetailData inactive until each has fired with changed bounds.
        graphWrap.addOnLayoutChangeListener(graphWrapLayoutChange);
        detailDataWrap.addOnLayoutChangeListener(detailDataWrapLayoutChange);
        mUnsettledLayout.add(graphWrapLayoutChange);
        mUnsettledLayout.add(detailDataWrapLayoutChange);

        TouchEventHandler.get().setOnTouchListener(detaildataAndGraphWrapLayout);
    }

    public String getCurrentDetailData() {
        return currentDetailData;
    }

    public void setCurrentDetailData(String newDetailData) {
        currentDetailData = newDetailData;
    }

    public String getCurrentExerciseSide() {
        return currentExerciseSide;
    }

    public void setCurrentExerciseSide(String newDetailData) {
        currentExerciseSide = newDetailData;
    }

    public final void addDetailDataListener(DetailDataFunctionGroup.IDetailDataListener listener){
        mListener.add(listener);
    }

    /**
     * Returns a new fragment for one of the six detail types and stores it in the matching field,
     * so that later updateEntity calls reach the instance now on screen.
     */
    private DetailDataFragment createDetailDataFragment(String type) {
        DetailDataFragment f = null;
        if (DetailDataType.STRESS.equals(type)) {
            f = stress = new StressDetailDataFragment();
        } else if (DetailDataType.EXERCISE.equals(type)) {
            f = exercise = new ExerciseDetailDataFragment();
        } else if (DetailDataType.EXERCISE_DETAIL.equals(type)) {
            f = exerciseDetail = new ExerciseDetailDetailDataFragment();
        } else if (DetailDataType.STEP.equals(type)) {
            f = step = new StepDetailDataFragment();
        } else if (DetailDataType.CALORIE.equals(type)) {
            f = calorie = new CalorieDetailDataFragment();
        } else if (DetailDataType.SLEEP.equals(type)) {
            f = sleep = new SleepDetailDataFragment();
        }
        // Both fades come from the fragment's onCreateAnimation with TRANSIT_FRAGMENT_FADE (enter
        // true for fade-in, false for fade-out), and this class listens so onAnimationStart and
        // onAnimationEnd can toggle the side button.
        if (buttonFadein == null){
            buttonFadein = f.onCreateAnimation(FragmentTransaction.TRANSIT_FRAGMENT_FADE, true, 0);
            buttonFadein.setAnimationListener(this);
        }
        if (buttonFadeout == null){
            buttonFadeout = f.onCreateAnimation(FragmentTransaction.TRANSIT_FRAGMENT_FADE, false, 0);
            buttonFadeout.setAnimationListener(this);
        }
        // onFadeinFinished will push requestEntity into this fragment once it is ready to show
        // values.
        f.setFadeinFinishListener(this);
        return f;
    }

    /**
     * entityの種類に応じて詳細データを切り替える、または表示中の値を更新する
     */
    public void refreshDetailData(WEDataEntity entity, boolean anime) {
        // Stored before classification, so an entity of an unrecognised class still replaces the
        // held one, although nothing on screen changes.
        requestEntity = entity;
        requestEntityAnime = anime;
        String newDetailData = null;
        if ((entity instanceof WEDataStressEntity) ||
                (entity instanceof WEDataDailyStressEntity)) {
            newDetailData = DetailDataType.STRESS;
        } else if ((entity instanceof WEDataExerciseEntity) ||
                (entity instanceof WEDataDailyExerciseEntity)) {
            // For example, an exercise entity arriving after the side button switched to detail
            // resolves to EXERCISE_DETAIL, not EXERCISE.
            if (isDetailExercise) {
                newDetailData = DetailDataType.EXERCISE_DETAIL;
            } else {
                newDetailData = DetailDataType.EXERCISE;
            }
        } else if ((entity instanceof WEDataCalorieEntity) ||
                (entity instanceof WEDataDailyCalorieEntity)) {
            newDetailData = DetailDataType.CALORIE;
        } else if ((entity instanceof WEDataSleepEntity) ||
                (entity instanceof WEDataDailySleepEntity)) {
            newDetailData = DetailDataType.SLEEP;
        } else if ((entity instanceof WEDataStepEntity) ||
                (entity instanceof WEDataDailyStepEntity)) {
            newDetailData = DetailDataType.STEP;
        }
        // An unrecognised entity class leaves newDetailData null and the call does nothing
        // further.
        if (newDetailData != null) {
            // 갱신하는 entity가 지금 나온 detail page에 대한 것이면 새로운 page를 만들지 않고 data교환만 한다
            if (!newDetailData.equals(showDetailData)) {
                // まだ詳細データに表示できていないデータ を取得した場合
                changeDetailData(newDetailData, anime);
            } else {
                // 既に詳細データに表示されているデータ を取得した o-> 表示中の値を書き換える
                updateEntity(requestEntity, requestEntityAnime);
            }
        }
    }

    /**
     * entityの種類に応じたFragmentに値をセットする
     */
    private void updateEntity(WEDataEntity entity, boolean anime) {
        // Sends the entity to the field for its type; these fields always hold the latest
        // instances from createDetailDataFragment.
        if ((entity instanceof WEDataStressEntity) ||
                (entity instanceof WEDataDailyStressEntity)) {
            stress.setWEDataEntity(entity, anime);
        } else if ((entity instanceof WEDataExerciseEntity) ||
                (entity instanceof WEDataDailyExerciseEntity)) {
            // 両方にセットする
            exercise.setWEDataEntity(entity, anime);
            // Either exercise side may be the one on screen, so both instances receive the same
            // entity.
            exerciseDetail.setWEDataEntity(entity, anime);
        } else if ((entity instanceof WEDataCalorieEntity) ||
                (entity instanceof WEDataDailyCalorieEntity)) {
            calorie.setWEDataEntity(entity, anime);
        } else if ((entity instanceof WEDataSleepEntity) ||
                (entity instanceof WEDataDailySleepEntity)) {
            sleep.setWEDataEntity(entity, anime);
        } else if ((entity instanceof WEDataStepEntity) ||
                (entity instanceof WEDataDailyStepEntity)) {
            step.setWEDataEntity(entity, anime);
        }
    }

    /**
     * Resolves exercise requests to the current side, then replaces the shown fragment, sets the
     * side button's state and notifies listeners. For example, with STRESS shown, a request for
     * EXERCISE with animation, and isDetailExercise false, EXERCISE is committed with a fade and
     * the side button fades in because the old type was not an exercise type.
     */
    public final void changeDetailData(String newDetailData, boolean anime){
        synchronized (lock) {
            if (isExercise(newDetailData)) {
                if (isDetailExercise) {
                    newDetailData = DetailDataType.EXERCISE_DETAIL;
                } else {
                    newDetailData = DetailDataType.EXERCISE;
                }
            }
            LogUtils.d(LogUtils.m()
                    + String.format(":%s -> %s calledSaveInstanceState=%s",
                    currentDetailData, newDetailData, (calledSaveInstanceState ? "true" : "false")));
            String oldDetailData = currentDetailData;
            // Requesting the type already shown changes nothing, including currentDetailData.
            if (newDetailData.equals(showDetailData)) {
                return;
            }
            // Only the selection is updated when the transaction below is skipped. After state
            // saving, the selection is remembered, but no fragment is swapped and no listener is
            // notified until onResume repeats the last refresh.
            currentDetailData = newDetailData;
            if (calledSaveInstanceState) {
                // 状態保存後はFragmentのトランザクションを行わない
                return;
            }
            // Set before the commit, so a refresh for the same type that arrives during the fade
            // updates values instead of replacing the fragment again.
            showDetailData = newDetailData;
            FragmentManager fm = getOwner().getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            DetailDataFragment f = createDetailDataFragment(newDetailData);
            // Replace removes whichever detail fragment was in the container before adding the new
            // one.
            ft.replace(R.id.fragment_meter_graph_detaildata, f);
            if (anime) {
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            }
            ft.commit();
            // Without animation the button is shown or hidden right away, with no fades.
            if (!anime) {
                enableExerciseSideButton(isExercise(currentDetailData));
            }
            else {
                // Fade-in makes the button visible and clickable when the animation starts;
                // fade-out blocks clicks at once and hides the button only in onAnimationEnd.
                if (!isExercise(oldDetailData) && isExercise(currentDetailData)) {
                    getOwner().getAQuery().id(R.id.meter_graph_exercise_side_button).animate(buttonFadein);
                } else if (isExercise(oldDetailData) && !isExercise(currentDetailData)) {
                    getOwner().getAQuery().id(R.id.meter_graph_exercise_side_button)
                            .clickable(false).animate(buttonFadeout);
                } else {
                    // アニメーション前後でエクササイズ系 -> エクササイズ系 のときなど
                    // buttonFadeinを呼ばないのでここで設定する
                    enableExerciseSideButton(isExercise(currentDetailData));
                }
            }
            // Listeners run only after a committed transaction, never on the early returns above.
            for (DetailDataFunctionGroup.IDetailDataListener listener : mListener) {
                listener.onChangeDetailData(newDetailData, anime);
            }
        }
    }

    /**
     * Toggles between the two exercise sides and swaps the button icon. For example, from EXERCISE
     * it sets isDetailExercise before calling changeDetailData, so that call resolves to
     * EXERCISE_DETAIL.
     */
    public void onClickExerciseSideButton(View v) {
        if (DetailDataType.EXERCISE.equals(currentDetailData)) {
            isDetailExercise = true;
            changeDetailData(DetailDataType.EXERCISE_DETAIL, true);
            getOwner().getAQuery().id(R.id.meter_graph_exercise_side_button).image(R.drawable.i02_graph_graph_icon_exercise_side_3_2x);
        } else {
            isDetailExercise = false;
            changeDetailData(DetailDataType.EXERCISE, true);
            getOwner().getAQuery().id(R.id.meter_graph_exercise_side_button).image(R.drawable.i02_graph_graph_icon_exercise_side_5_2x);
        }
    }

    private boolean isExercise(String name) {
        return DetailDataType.EXERCISE.equals(name) ||
                DetailDataType.EXERCISE_DETAIL.equals(name);
    }

    /**
     * Hiding uses INVISIBLE, so the button keeps its layout space.
     */
    private void enableExerciseSideButton(boolean enable){
        if (enable){
            getOwner().getAQuery().id(R.id.meter_graph_exercise_side_button).clickable(true).visibility(View.VISIBLE);
        } else {
            getOwner().getAQuery().id(R.id.meter_graph_exercise_side_button).clickable(false).visibility(View.INVISIBLE);
        }
    }

    /**
     * 現在のレイアウトに合わせてDetailDataの位置を設定する。
     *
     * @param anime アニメーションで移動するなら true
     */
    public final void moveDetailData(boolean anime) {
        // Public entry point, also used by onChangeLayoutType; it stays inactive until both layout
        // listeners have settled.
        if (!mUnsettledLayout.isEmpty()) {
            // すべて完了してない場合
            return;
        }

        // The target y lines up the moved region's bottom with the body's bottom; for example, a
        // body bottom of 1200 and a wrapper height of 400 gives y 800. The meter layout subtracts
        // only detailDataWrap's height.
        if (!isMeterlayout) {
            // DetailDataとグラフのラッパーの高さ
            moveDetailData(meterGraphLayout.getBottom() - detaildataAndGraphWrapLayout.getHeight(), anime);
        } else {
            // メーターレイアウト
            moveDetailData(meterGraphLayout.getBottom() - detailDataWrap.getHeight(), anime);
        }
    }

    /**
     *
     * @param newY 移動先のY座標
     * @param anime アニメーションで移動するなら true
     */
    private void moveDetailData(float newY, boolean anime) {
        // Exact float comparison; when no move is needed, OnClickStopper.unlock is not called
        // either.
        if (detaildataAndGraphWrapLayout.getY() == newY) {
            // 移動なし
        } else {
            if (anime) {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(detaildataAndGraphWrapLayout, "y", newY);
                // The click lock is handed to the animator, and the move runs for 550 ms; the
                // immediate branch below unlocks right away instead.
                OnClickStopper.unlock(objectAnimator);
                objectAnimator.setDuration(550);
                objectAnimator.start();
            } else {
                detaildataAndGraphWrapLayout.setY(newY);
                OnClickStopper.unlock();
            }
        }
    }

    @Override
    public void onDestroyView() {
    }

    @Override
    public Bundle onCreateInstanceState() {
        // From here until onResume, changeDetailData skips fragment transactions.
        calledSaveInstanceState = true;
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SAVE_CURRENT_DETAIL_DATA, currentDetailData);
        bundle.putBoolean(KEY_SAVE_IS_DETAIL_EXERCISE, isDetailExercise);
        bundle.putBoolean(KEY_SAVE_IS_METER_LAYOUT, isMeterlayout);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // A null bundle keeps the field defaults: STRESS, the normal exercise side and the meter
        // layout.
        if (savedInstanceState != null) {
            currentDetailData = savedInstanceState.getString(KEY_SAVE_CURRENT_DETAIL_DATA);
            isDetailExercise  = savedInstanceState.getBoolean(KEY_SAVE_IS_DETAIL_EXERCISE);
            isMeterlayout = savedInstanceState.getBoolean(KEY_SAVE_IS_METER_LAYOUT);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Compared by identity because both fades report to this one listener.
        if(buttonFadein == animation){
            enableExerciseSideButton(true);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Hiding only at the end keeps the button visible while it fades out.
        if(buttonFadeout == animation){
            enableExerciseSideButton(false);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onFadeinFinished() {
        // The entity held by the last refresh is applied to the fragments now, because the
        // replaced fragment could not take it before its fade-in ended.
        if (requestEntity != null) {
            updateEntity(requestEntity, requestEntityAnime);
        }
        for (DetailDataFunctionGroup.IDetailDataListener listener : mListener) {
            listener.onDetailDataReplaceFinished();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
        // Cleared first so that the catch-up refresh below can commit a transaction.
        calledSaveInstanceState = false;
        // 状態保存後に切り替えられなかった詳細データを、最後に受け取ったデータで表示し直す
        if (showDetailData != null && !currentDetailData.equals(showDetailData)) {
            refreshDetailData(requestEntity, requestEntityAnime);
        }
    }

    private View.OnLayoutChangeListener graphWrapLayoutChange = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Reacts only when the bounds actually changed. The listener removes itself once; the
            // removal of the second one triggers a move without animation, and later changes move
            // again, since the list stays empty.
            if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                // サイズが変わってるなら
                mUnsettledLayout.remove(this);
                if (mUnsettledLayout.isEmpty() && showDetailData != null){
                    // すべて完了&&何かしら詳細表示されている場合に移動
                    moveDetailData(false);
                }
            }
        }
    };

    private View.OnLayoutChangeListener detailDataWrapLayoutChange = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Same rule as the graph wrapper listener; whichever of the two settles last performs
            // the first move.
            if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                // サイズが変わってるなら
                mUnsettledLayout.remove(this);
                if (mUnsettledLayout.isEmpty() && showDetailData != null) {
                    // すべて完了&&何かしら詳細表示されている場合に移動
                    moveDetailData(false);
                }
            }
        }
    };

    @Override
    public void onChangeLayoutType(String newType, boolean anime) {
        // メーターレイアウトかどうか
        isMeterlayout = LayoutType.METER.equals(newType);
        // Even when the move is skipped because the layouts have not settled, isMeterlayout is
        // already stored, and the layout listeners apply it later.
        moveDetailData(anime);
    }


}
