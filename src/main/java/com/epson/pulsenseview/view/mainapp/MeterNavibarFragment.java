/*
 * Drives the navigation bar above the meter and graph screens: the title text, the menu buttons,
 * the day arrows, the calendar buttons, a progress bar and a target mask. The public
 * change...State methods set the title and call private setters, which show or hide each button
 * and record a flag. onSaveInstanceState writes the title and flags into a Bundle, both for the
 * framework and, through backupState, into a private backup that changeRestoreState later replays.
 * Taps fan out to the registered INavibarBtnClickListener objects while holding a lock on that
 * list. The immersive, operation and landscape mode methods fade views with an AnimatorSet, and
 * two animator listeners switch clickability and visibility when each fade starts and ends.
 * onCreateView must have run first, because nearly every method uses the view fields it assigns.
 */
package com.epson.pulsenseview.view.mainapp;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.application.firmwareupdate.FirmwareUpdateApp;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.NewBadgeHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.helper.ScreenOrientationHelper;
import com.epson.pulsenseview.helper.TermSelectHelper;
import com.epson.pulsenseview.helper.UnitConvertHelper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.mainapp.meter_graph.MeterType;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

public class MeterNavibarFragment extends BaseFragment {

    /**
     * These keys serve both the framework's saved state and the private backup Bundle, so each key
     * names exactly one field.
     */
    private static final String KEY_SAVE_NAV_TEXT = "navText";

    private static final String KEY_SAVE_VISIBLE_IMMERSIVE_MENU_BUTTON = "visibleImmersiveMenuButton";

    private static final String KEY_SAVE_VISIBLE_DAY_CHANGE_LEFT_BUTTON = "visibleDayChangeLeftButton";

    private static final String KEY_SAVE_VISIBLE_DAY_CHANGE_RIGHT_BUTTON = "visibleDayChangeRightButton";

    private static final String KEY_SAVE_VISIBLE_CALENDAR_BUTTON = "visibleCalendarButton";

    private static final String KEY_SAVE_NEW_MENU_BUTTON = "newMenuButton";

    /**
     * The backup Bundle is itself saved under this key, so it survives recreation. backupState
     * deletes this key from the backup copy, so backups never nest inside one another.
     */
    private static final String KEY_SAVE_BUCKUP_METER_GRAPH_STATE = "backupMeterGraphState";

    private AQuery aq;

    /**
     * These are assigned in onCreateView and stay null until then. Any method that touches them
     * before that call throws.
     */
    private TextView dayText;
    private View imageBackground;
    private View buttonMenu;
    private View immersiveButtonMenu;
    private View buttonCalendar;
    private View buttonLeft;
    private View buttonRight;
    private View targetReachedMask;
    private ProgressBarCustomView progressBar;

    /**
     * Mirrors of what is shown. The private setters keep them in step with the views, which is
     * what lets onSaveInstanceState capture the visible state without reading the views.
     */
    private String navText;
    private boolean visibleImmersiveMenuButton;
    private boolean visibleDayChangeLeftButton;
    private boolean visibleDayChangeRightButton;
    private boolean visibleCalendarButton;
    /**
     * True while the menu button shows the settings icon. The input and calendar states swap its
     * background and clear this flag, so updateNewIcon leaves the back icon alone.
     */
    private boolean changeMenuButton;

    /**
     * Every access is synchronized on the list itself. A listener that adds or removes listeners
     * during its own callback changes the ArrayList while it is being iterated, and the iterator
     * rejects that with a ConcurrentModificationException.
     */
    private List<INavibarBtnClickListener> clickListener = new ArrayList<>();
    /**
     * Stays null until setMainFragmentContext is called. The debug long-press handler and
     * operationMode dereference it, so it must be set before either can run.
     */
    private MainFragmentContext mainFragmentContext = null;
    /**
     * Holds the state saved by the last backupState call. An empty Bundle means no backup has been
     * taken yet.
     */
    private Bundle backupMeterGraphState;

    /**
     * With an empty backup, isBackupMeterGraphState returns false until the first state change
     * takes a snapshot.
     */
    public MeterNavibarFragment() {
        changeMenuButton = true;
        backupMeterGraphState = new Bundle();
    }

    public void setMainFragmentContext(MainFragmentContext mainFragmentContext) {
        this.mainFragmentContext = mainFragmentContext;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_SAVE_NAV_TEXT, this.navText);
        outState.putBoolean(KEY_SAVE_VISIBLE_IMMERSIVE_MENU_BUTTON, this.visibleImmersiveMenuButton);
        outState.putBoolean(KEY_SAVE_VISIBLE_DAY_CHANGE_LEFT_BUTTON, this.visibleDayChangeLeftButton);
        outState.putBoolean(KEY_SAVE_VISIBLE_DAY_CHANGE_RIGHT_BUTTON, this.visibleDayChangeRightButton);
        outState.putBoolean(KEY_SAVE_VISIBLE_CALENDAR_BUTTON, this.visibleCalendarButton);
        outState.putBoolean(KEY_SAVE_NEW_MENU_BUTTON, this.changeMenuButton);
        // When backupState passes the backup Bundle in as outState, this line stores that Bundle
        // inside itself. backupState removes the entry straight afterwards.
        outState.putBundle(KEY_SAVE_BUCKUP_METER_GRAPH_STATE, this.backupMeterGraphState);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Three callers use this method: the framework, onCreateView and changeRestoreState. It
        // calls the setters, which change views, so the views must already exist. A missing key
        // falls back to an empty title, hidden buttons and changeMenuButton true.
        if (savedInstanceState != null) {
            this.navText = savedInstanceState.getString(KEY_SAVE_NAV_TEXT, "");
            this.dayText.setText(this.navText);
            adjustFontSize(dayText);
            setVisibleImmersiveMenuButton(savedInstanceState.getBoolean(KEY_SAVE_VISIBLE_IMMERSIVE_MENU_BUTTON, false));
            setVisibleDayChangeLeftButton(savedInstanceState.getBoolean(KEY_SAVE_VISIBLE_DAY_CHANGE_LEFT_BUTTON, false));
            setVisibleDayChangeRightButton(savedInstanceState.getBoolean(KEY_SAVE_VISIBLE_DAY_CHANGE_RIGHT_BUTTON, false));
            setVisibleCalendarButton(savedInstanceState.getBoolean(KEY_SAVE_VISIBLE_CALENDAR_BUTTON, false));
            this.changeMenuButton = savedInstanceState.getBoolean(KEY_SAVE_NEW_MENU_BUTTON, true);
            // The backup is replaced only when the Bundle carries one. A Bundle made by
            // backupState has had that key removed, so replaying it keeps the current backup.
            Bundle backupMeterGraphState = savedInstanceState.getBundle(KEY_SAVE_BUCKUP_METER_GRAPH_STATE);
            if (backupMeterGraphState != null) {
                this.backupMeterGraphState = backupMeterGraphState;
            }
        }
        super.onViewStateRestored(savedInstanceState);
    }

    /*
     * 画面初期化メソッド
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_meter_navi_bar, container, false);

        //Activity の取得
        FragmentActivity activity = getActivity();

        //AQueryの初期化
        aq = new AQuery(activity, view);

        dayText = aq.id(R.id.meter_navivar_title_text).getTextView();
        imageBackground = aq.id(R.id.meter_navibar_background).getView();
        buttonMenu = aq.id(R.id.back_button).getView();
        immersiveButtonMenu = aq.id(R.id.immersive_mode_back_button).getView();
        buttonCalendar = aq.id(R.id.navbar_right_button).getView();
        buttonLeft = aq.id(R.id.meter_arrow_left_button).getView();
        buttonRight = aq.id(R.id.meter_arrow_right_button).getView();
        targetReachedMask = aq.id(R.id.target_reach_mask).getView();
        // The mask starts fully gone. Only setMask shows it, and only in portrait.
        targetReachedMask.setVisibility(View.GONE);
        progressBar = (ProgressBarCustomView) aq.id(R.id.meter_navi_bar_progressbar).getView();

        // A fresh start gets an empty title and only the immersive menu button. On recreation the
        // saved state is applied here, and the framework's own onViewStateRestored call later
        // repeats the same assignments.
        if (savedInstanceState == null) {
            this.navText = "";
            this.dayText.setText("");
            // The view has not been laid out yet, so its width is 0 and adjustFontSize just sets
            // the 20dp default.
            adjustFontSize(dayText);
            setVisibleImmersiveMenuButton(true);
            setVisibleDayChangeLeftButton(false);
            setVisibleDayChangeRightButton(false);
            setVisibleCalendarButton(false);
        } else {
            onViewStateRestored(savedInstanceState);
        }
        updateNewIcon();

        return view;
    }

    /*
     * Operation modeの編集系ONクリックリスナ
     */
    @Override
    public void onStart() {
        super.onStart();

        // These handlers are registered again on every onStart. AQuery's clicked sets the view's
        // single OnClickListener, so a second registration replaces the first instead of adding to
        // it.
        aq.id(R.id.back_button)
                .clicked(mBackButtonClickListener);
        aq.id(R.id.immersive_mode_back_button)
                .clicked(mBackButtonClickListener);

        aq.id(R.id.navbar_right_button)
                .clicked(mCalendarButtonClickListener);
        // The normal and immersive calendar buttons share one handler, so listeners cannot tell
        // which of the two was tapped.
        aq.id(R.id.immersive_mode_calender_button)
                .clicked(mCalendarButtonClickListener);

        aq.id(R.id.meter_arrow_left_button).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrows are hidden with INVISIBLE rather than removed. This guard keeps a
                // click on a hidden arrow from reaching the listeners.
                if (view.getVisibility() != View.VISIBLE) {
                    LogUtils.d("left button is invisible.");
                    return;
                }
                synchronized (clickListener) {
                    for (INavibarBtnClickListener listener :
                            clickListener) {
                        listener.onArrowLeftClick();
                    }
                }
                LogUtils.d("day change left button clicking.");
            }
        });

        aq.id(R.id.meter_arrow_right_button).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getVisibility() != View.VISIBLE) {
                    LogUtils.d("right button is invisible.");
                    return;
                }
                synchronized (clickListener) {
                    for (INavibarBtnClickListener listener :
                            clickListener) {
                        listener.onArrowRightClick();
                    }
                }
                LogUtils.d("day change right button clicking.");
            }
        });

        // This handler is registered only in debug builds. A long press on the title notifies
        // listeners only when the current term can move back or forward.
        if (Global.isDebug()) {
            aq.id(R.id.meter_navivar_title_text).longClicked(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    TermSelectHelper termMeterGraph = mainFragmentContext.getTermMeterGraph();
                    if (termMeterGraph.isPrev() || termMeterGraph.isNext()) {
                        synchronized (clickListener) {
                            for (INavibarBtnClickListener listener :
                                    clickListener) {
                                listener.onTermLongTap();
                            }
                        }
                    }
                    return true;
                }
            });
        }

        aq.id(R.id.target_reach_mask).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getVisibility() != View.VISIBLE) {
                    LogUtils.d("mask is invisible.");
                    return;
                }
                synchronized (clickListener) {
                    for (INavibarBtnClickListener listener :
                            clickListener) {
                        listener.onTargetReachedMaskTap();
                    }
                }
                LogUtils.d("mask clicking.");
            }
        });
    }


    /*
     * ボタンタップで呼び出すリスナ
     */
    private View.OnClickListener mBackButtonClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtils.d("R.id.back_button onClick");
                    // Listeners are notified only when OnClickStopper.lock returns true for this
                    // view; otherwise the tap is only logged.
                    if (OnClickStopper.lock(view)) {
                        synchronized (clickListener) {
                            for (INavibarBtnClickListener listener : clickListener) {
                                listener.onConfigButtonClick();
                            }
                        }
                    }
                }
            };

    private View.OnClickListener mCalendarButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LogUtils.d("R.id.navbar_right_button onClick");
            // The calendar buttons use the same OnClickStopper gate as the menu buttons.
            if (OnClickStopper.lock(view)) {
                synchronized (clickListener) {
                    for (INavibarBtnClickListener listener : clickListener) {
                        listener.onCalendarButtonClick();
                    }
                }
            }
        }
    };

    /*
     * リスナ登録、削除
     */
    public void addClickListener(INavibarBtnClickListener listener) {
        // Duplicates are not checked. A listener added twice is called twice per tap, and each
        // removeClickListener call removes one occurrence.
        synchronized (clickListener){
            this.clickListener.add(listener);
        }
    }

    public void removeClickListener(INavibarBtnClickListener listener) {
        synchronized (clickListener){
            this.clickListener.remove(listener);
        }
    }

    /*
     * 状態を変更
     */
    public void changeMeterState(@NonNull TermSelectHelper term) {
        // A meter screen shows only the term text and the immersive menu button. The backup is
        // taken after the change, so it holds this meter state.
        this.navText = term.toString();
        this.dayText.setText(this.navText);
        adjustFontSize(dayText);
        setVisibleImmersiveMenuButton(true);
        setVisibleDayChangeLeftButton(false);
        setVisibleDayChangeRightButton(false);
        setVisibleCalendarButton(false);
        this.changeMenuButton = true;

        backupState();
    }

    public void changeGraphState(@NonNull TermSelectHelper term) {
        this.navText = term.toString();
        this.dayText.setText(this.navText);
        adjustFontSize(dayText);
        setVisibleImmersiveMenuButton(true);
        // The arrows follow whether the term can move. For example, a term at its newest date with
        // earlier data shows the left arrow only. The calendar button appears only in portrait.
        setVisibleDayChangeLeftButton(term.isPrev());
        setVisibleDayChangeRightButton(term.isNext());
        setVisibleCalendarButton(ScreenOrientationHelper.isPortrait(Global.getContext()));
        this.changeMenuButton = true;

        backupState();
    }

    /**
     * Each call resets the size to 20dp, in pixels, and then, if the view has a width, shrinks it
     * by 10% per step until the measured text fits. For a 300px view with 60px text measuring
     * 360px: 324px still overflows, 291.6px fits, so the final size is 48.6px. The loop also stops
     * once the size falls below 1px, so text that can never fit does not loop forever.
     */
    private void adjustFontSize(TextView textView) {
        // ログ
        LogUtils.d("navbar check : View Width = " + textView.getWidth());
        // ログ
        LogUtils.d("navbar check : Text Width = " + textView.getPaint().measureText(textView.getText().toString()));

        // Viewの幅を取得
        float w1 = textView.getWidth();

        // intValue drops the fractional part of the pixel size.
        float textSize = UnitConvertHelper.dp2Pix(20).intValue();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        if (w1 > 0.0f) {
            // テキストが幅に収まるまで文字サイズを縮小
            while (w1 < textView.getPaint().measureText(textView.getText().toString())) {
                textSize = textView.getTextSize();
                if (textSize < 1f){
                    break;
                }
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 0.9f);
                // ログ
                LogUtils.d("navbar check : l = " + textView.getPaint().measureText(textView.getText().toString()));
            }
        } else {
            //幅が取得できなかった場合
            textSize = UnitConvertHelper.dp2Pix(20).intValue();
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    public void changeRtHeartrateState() {
        // The backup is taken before the title changes, so it keeps the meter or graph state from
        // before the overlay opened, ready for changeRestoreState.
        backupState();

        this.navText = getActivity().getString(R.string.realtime_meter_title);
        this.dayText.setText(this.navText);
        adjustFontSize(dayText);
        setVisibleImmersiveMenuButton(true);
        setVisibleDayChangeLeftButton(false);
        setVisibleDayChangeRightButton(false);
        setVisibleCalendarButton(false);
        this.changeMenuButton = true;
    }

    public void changeInputState() {
        backupState();

        this.navText = getActivity().getString(R.string.input_title);
        this.dayText.setText(this.navText);
        adjustFontSize(dayText);
        // Swapping the background turns the menu button into a back button. Clearing
        // changeMenuButton stops updateNewIcon from putting the settings icon back while this
        // state is shown.
        this.buttonMenu.setBackgroundResource(R.drawable.settings_back_button);
        this.changeMenuButton = false;
        setVisibleImmersiveMenuButton(false);
        setVisibleDayChangeLeftButton(false);
        setVisibleDayChangeRightButton(false);
        setVisibleCalendarButton(false);
    }

    public void changeCalendarState(String meterType) {
        backupState();

        // Every branch, including the fallback for an unknown or null type, selects the same title
        // string. The equals calls are made on the constants, so a null meterType reaches the
        // fallback without an exception.
        if (MeterType.CALORIE.equals(meterType)) {
            this.navText = getActivity().getString(R.string.calendar_title);
        } else if (MeterType.EXERCISE.equals(meterType)) {
            this.navText = getActivity().getString(R.string.calendar_title);
        } else if (MeterType.SLEEP.equals(meterType)) {
            this.navText = getActivity().getString(R.string.calendar_title);
        } else if (MeterType.STEP.equals(meterType)) {
            this.navText = getActivity().getString(R.string.calendar_title);
        } else {
            this.navText = getActivity().getString(R.string.calendar_title);
        }
        this.dayText.setText(this.navText);
        adjustFontSize(dayText);
        this.buttonMenu.setBackgroundResource(R.drawable.i01_meter_nav_back_btn_icon_02_2x);
        this.changeMenuButton = false;
        setVisibleImmersiveMenuButton(false);
        setVisibleDayChangeLeftButton(false);
        setVisibleDayChangeRightButton(false);
        setVisibleCalendarButton(false);
    }

    /**
     * The backup is replayed through onViewStateRestored. That restores the title, the button
     * flags and changeMenuButton, so a following updateNewIcon can set the settings icon again.
     * With no backup taken yet, the Bundle is empty and the defaults apply: an empty title and
     * hidden buttons.
     */
    public void changeRestoreState() {
        Bundle backupMeterGraphState = this.backupMeterGraphState;
        if (backupMeterGraphState != null) {
            onViewStateRestored(backupMeterGraphState);
        }

        // These lines apply again what onViewStateRestored has just set, from the restored fields.
        this.dayText.setText(this.navText);
        adjustFontSize(dayText);

        setVisibleImmersiveMenuButton(this.visibleImmersiveMenuButton);
        setVisibleDayChangeLeftButton(this.visibleDayChangeLeftButton);
        setVisibleDayChangeRightButton(this.visibleDayChangeRightButton);
        setVisibleCalendarButton(this.visibleCalendarButton);
    }

    /**
     * All four setters use INVISIBLE rather than GONE, so hidden buttons keep their space and the
     * title does not shift.
     */
    private void setVisibleImmersiveMenuButton(boolean visible) {
        this.visibleImmersiveMenuButton = visible;

        int visibility = (visible) ? View.VISIBLE : View.INVISIBLE;
        immersiveButtonMenu.setVisibility(visibility);
    }

    private void setVisibleDayChangeLeftButton(boolean visible) {
        this.visibleDayChangeLeftButton = visible;

        int visibility = (visible) ? View.VISIBLE : View.INVISIBLE;
        buttonLeft.setVisibility(visibility);
    }

    private void setVisibleDayChangeRightButton(boolean visible) {
        this.visibleDayChangeRightButton = visible;

        int visibility = (visible) ? View.VISIBLE : View.INVISIBLE;
        buttonRight.setVisibility(visibility);
    }

    private void setVisibleCalendarButton(boolean visible) {
        this.visibleCalendarButton = visible;

        int visibility = (visible) ? View.VISIBLE : View.INVISIBLE;
        // The flag controls both the normal and the immersive calendar button, which are looked up
        // by id on each call.
        aq.id(R.id.immersive_mode_calender_button).visibility(visibility);
        aq.id(R.id.navbar_right_button).visibility(visibility);
    }

    private void backupState() {
        // This reuses the framework's save logic to write into the private backup, overwriting the
        // keys from any earlier backup.
        this.onSaveInstanceState(this.backupMeterGraphState);
        // onSaveInstanceStateで入れ子に保存されたバックアップ情報は不要なので削除
        this.backupMeterGraphState.remove(KEY_SAVE_BUCKUP_METER_GRAPH_STATE);
    }

    public boolean isBackupMeterGraphState() {
        // Returns true once any state-change method has called backupState, or once a restored
        // Bundle supplied a backup.
        return !this.backupMeterGraphState.isEmpty();
    }

    /* アニメーション設定 */
    public void immersiveMode(boolean animation) {
        //測定画面テキストカラー
        int firstColor = getActivity().getResources().getColor(R.color.ui_dark_gray);
        // The animator starts from the current text color. ArgbEvaluator
        // blends each channel separately. Plain integer interpolation of the packed color would
        // pass through unrelated colors.
        ObjectAnimator textColor = ObjectAnimator.ofInt(dayText, "textColor", dayText.getCurrentTextColor(), firstColor);
        textColor.setEvaluator(new ArgbEvaluator());

        // Every animator is added with a separate play call and no ordering, so they all start
        // together.
        AnimatorSet set = new AnimatorSet();

        set.play(textColor);
        set.play(ObjectAnimator.ofFloat(imageBackground, "alpha", 0.0f));
        // The menu and calendar buttons fade out. invisibleAnimatorListener disables them at the
        // start, so taps during the fade are ignored, and makes them INVISIBLE once their alpha
        // reaches 0.
        set.play(addListener(ObjectAnimator.ofFloat(buttonMenu, "alpha", 0.0f), invisibleAnimatorListener));
        set.play(addListener(ObjectAnimator.ofFloat(buttonCalendar, "alpha", 0.0f), invisibleAnimatorListener));
        ((ImageButton)buttonLeft).setImageResource(R.drawable.i02_graph_graph_yoko_icon_arrow_left2_2x);
        ((ImageButton)buttonRight).setImageResource(R.drawable.i02_graph_graph_yoko_icon_arrow_right2_2x);
        // The progress bar fades in only in immersive mode. The other two modes fade it out.
        set.play(ObjectAnimator.ofFloat(progressBar, "alpha", 1.0f));

        // With a duration of 0, the animators jump to their end values when the set starts, and
        // the start and end listeners still fire.
        set.setDuration(animation ? 300 : 0);
        set.start();
    }

    public void operationMode(boolean animation) {
        //通常画面テキストカラー
        int firstColor = getActivity().getResources().getColor(R.color.ui_white);
        ObjectAnimator textColor = ObjectAnimator.ofInt(dayText, "textColor", dayText.getCurrentTextColor(), firstColor);
        textColor.setEvaluator(new ArgbEvaluator());

        AnimatorSet set = new AnimatorSet();

        set.play(textColor);
        // The background and the menu button fade back in. visibleAnimatorListener makes the menu
        // button visible at the start and re-enables it at the end.
        set.play(ObjectAnimator.ofFloat(imageBackground, "alpha", 1.0f));
        set.play(addListener(ObjectAnimator.ofFloat(buttonMenu, "alpha", 1.0f), visibleAnimatorListener));
        // The calendar button returns only when all four overlay screens are closed. Otherwise it
        // fades out, so the calendar cannot be opened over an overlay.
        if (mainFragmentContext.isCloseRtHeartrate() && mainFragmentContext.isCloseInput() &&
                mainFragmentContext.isCloseCalendar() && mainFragmentContext.isCloseEventMarker()) {
            set.play(addListener(ObjectAnimator.ofFloat(buttonCalendar, "alpha", 1.0f),
                    visibleAnimatorListener));
        } else {
            set.play(addListener(ObjectAnimator.ofFloat(buttonCalendar, "alpha", 0.0f),
                    invisibleAnimatorListener));
        }
        ((ImageButton)buttonLeft).setImageResource(R.drawable.i02_graph_graph_yoko_icon_arrow_left_2x);
        ((ImageButton)buttonRight).setImageResource(R.drawable.i02_graph_graph_yoko_icon_arrow_right_2x);
        set.play(ObjectAnimator.ofFloat(progressBar, "alpha", 0.0f));

        set.setDuration(animation ? 300 : 0);
        set.start();
    }

    /**
     * Landscape hides both menu buttons. The calendar button is animated to alpha 1 but carries
     * invisibleAnimatorListener, so it is disabled and, because its alpha stays above 0, its
     * visibility is left unchanged at the end.
     */
    public void landscapeMode(boolean animation) {
        //横画面テキストカラー
        int firstColor = getActivity().getResources().getColor(R.color.ui_white);
        ObjectAnimator textColor = ObjectAnimator.ofInt(dayText, "textColor", dayText.getCurrentTextColor(), firstColor);
        textColor.setEvaluator(new ArgbEvaluator());

        AnimatorSet set = new AnimatorSet();

        set.play(textColor);
        set.play(ObjectAnimator.ofFloat(imageBackground, "alpha", 1.0f));
        set.play(addListener(ObjectAnimator.ofFloat(immersiveButtonMenu, "alpha", 0.0f), invisibleAnimatorListener));
        set.play(addListener(ObjectAnimator.ofFloat(buttonMenu, "alpha", 0.0f), invisibleAnimatorListener));
        set.play(addListener(ObjectAnimator.ofFloat(buttonCalendar, "alpha", 1.0f), invisibleAnimatorListener));
        ((ImageButton)buttonLeft).setImageResource(R.drawable.i02_graph_graph_yoko_icon_arrow_left_2x);
        ((ImageButton)buttonRight).setImageResource(R.drawable.i02_graph_graph_yoko_icon_arrow_right_2x);
        set.play(ObjectAnimator.ofFloat(progressBar, "alpha", 0.0f));

        set.setDuration(animation ? 300 : 0);
        set.start();
    }

    /**
     * Returns the same animator, so the call can sit inside set.play.
     */
    private Animator addListener(Animator anim, Animator.AnimatorListener listener) {
        anim.addListener(listener);
        return anim;
    }

    public void updateNewIcon() {
        // When the menu button has been turned into a back button, its background is left as it
        // is.
        if( ! changeMenuButton) {
            return;
        }

        // This value is only logged and plays no part in choosing the icon.
        boolean b = FirmwareUpdateApp.isVisibleNewIcon();
        LogUtils.d("deviceFirmwareVersion isVisibleNewIcon = " + b);

        // Both the normal and the immersive menu buttons switch together between the badge and
        // plain drawables.
        if (NewBadgeHelper.getNewBadgeState()){
            aq.id(R.id.back_button).background(R.drawable.nav_setting_button_new);
            aq.id(R.id.immersive_mode_back_button).background(R.drawable.immersive_nav_setting_button_new);
        } else {
            aq.id(R.id.back_button).background(R.drawable.nav_setting_button);
            aq.id(R.id.immersive_mode_back_button).background(R.drawable.immersive_nav_setting_button);
        }
    }


    public void setProgress(float progress, boolean anim) {
        // The anim flag is passed through unchanged to the progress bar.
        progressBar.setProgress(progress, anim);
    }

    public void setMask() {
        // The mask is shown only in portrait. In landscape this call forces it GONE.
        if (ScreenOrientationHelper.isLandscape(getActivity())) {
            targetReachedMask.setVisibility(View.GONE);
        } else {
            targetReachedMask.setVisibility(View.VISIBLE);
        }
    }

    public void removerMask() {
        targetReachedMask.setVisibility(View.GONE);
    }

    /* NAVIBARボタンタップ時のイベントリスナ */
    public interface INavibarBtnClickListener {

        /**
         * onConfigButtonClick comes from both menu buttons and onCalendarButtonClick from both
         * calendar buttons. The arrow, long-tap and mask callbacks each come from a single view.
         */
        public void onConfigButtonClick();
        public void onArrowLeftClick();
        public void onArrowRightClick();
        public void onTermLongTap();
        public void onTargetReachedMaskTap();
        public void onCalendarButtonClick();

    }

    /*
     * アニメーションリスナクラス
     */
    private abstract class ViewAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationCancel(Animator animation) {
            // A cancel takes the same path as an end, so the enabled and visibility cleanup still
            // happens. Android's cancel also calls onAnimationEnd afterwards, so the end handler
            // can run twice for one cancel; it only sets flags, so a second run changes nothing.
            onAnimationEnd(animation);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        /**
         * Returns null when the animator is not an ObjectAnimator or its target is not a View.
         * Both listeners then skip that animator.
         */
        protected View getTargetView(Animator animation) {
            if (animation instanceof ObjectAnimator) {
                ObjectAnimator obj = (ObjectAnimator)animation;
                if (obj.getTarget() instanceof View) {
                    return (View)obj.getTarget();
                }
            }
            return null;
        }
    }

    private Animator.AnimatorListener visibleAnimatorListener = new ViewAnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            View targetView = getTargetView(animation);
            // The view is made visible at the start so the fade-in can be seen. The calendar
            // button is revealed only while the current state wants it shown.
            if ( ( (targetView == buttonMenu) || (targetView == buttonCalendar && visibleCalendarButton) ) && targetView.getAlpha() >= 0) {
                targetView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            View targetView = getTargetView(animation);
            if (targetView != null) {
                // Any target view is re-enabled at the end, including a calendar button that this
                // state keeps hidden.
                targetView.setClickable(true);
                targetView.setEnabled(true);
                if ( ( (targetView == buttonMenu) || (targetView == buttonCalendar && visibleCalendarButton) ) && targetView.getAlpha() >= 0) {
                    targetView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private Animator.AnimatorListener invisibleAnimatorListener = new ViewAnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            View targetView = getTargetView(animation);
            if (targetView != null) {
                // Disabling at the start means a fading button ignores taps for the whole fade.
                targetView.setClickable(false);
                targetView.setEnabled(false);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            View targetView = getTargetView(animation);
            if (targetView != null) {
                targetView.setClickable(false);
                targetView.setEnabled(false);
                // Only the menu and calendar buttons are hidden, and only when they have fully
                // faded. A view left at a visible alpha stays on screen but disabled.
                if (((targetView == buttonMenu) || (targetView == buttonCalendar)) && targetView.getAlpha() <= 0) {
                    targetView.setVisibility(View.INVISIBLE);
                }
            }
        }
    };
}
