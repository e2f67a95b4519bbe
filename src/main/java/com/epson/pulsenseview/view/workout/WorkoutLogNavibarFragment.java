/*
 * Drives the navigation bar of the workout log screens in one of three modes: list, detail and
 * calendar. The changeWorkoutLogListState, changeWorkoutLogDetailState and changeCalendarState
 * methods record the mode and swap the button icons and visibility to match. One click listener
 * routes each button press to a callback on the outside listener, and the current mode decides
 * which callback. The mode, the title and the enabled flags are saved to the instance bundle and
 * reapplied when the view is created again. In detail mode, changeWorkoutLogDetailState must run
 * before setWorkoutLogDetailNavibar, because the latter does nothing in any other mode.
 */
package com.epson.pulsenseview.view.workout;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.helper.NewBadgeHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.widget.DisablePressableImageButton;
import com.epson.pulsenseview.view.widget.PressableImageButton;

public class WorkoutLogNavibarFragment extends BaseFragment {

    /**
     * These keys are written in onSaveInstanceState and read back in onCreateView, so the two sets
     * of keys must stay the same.
     */
    private static final String KEY_SAVE_NAVIBAR_STATE                  = "WorkoutLogNavibarFragment.KEY_SAVE_NAVIBAR_STATE";
    private static final String KEY_SAVE_TITLE_TEXT                     = "WorkoutLogNavibarFragment.KEY_SAVE_TITLE_TEXT";
    private static final String KEY_SAVE_DELETE_BUTTON_ENABLED          = "WorkoutLogNavibarFragment.KEY_SAVE_DELETE_BUTTON_ENABLED";
    private static final String KEY_SAVE_ARROW_LEFT_BUTTON_ENABLED      = "WorkoutLogNavibarFragment.KEY_SAVE_ARROW_LEFT_BUTTON_ENABLED";
    private static final String KEY_SAVE_ARROW_RIGHT_BUTTON_ENABLED     = "WorkoutLogNavibarFragment.KEY_SAVE_ARROW_RIGHT_BUTTON_ENABLED";


    /**
     * The current mode. It decides what each button click means and whether
     * setWorkoutLogDetailNavibar takes effect.
     */
    private NAV_STATE mNavibarState;

    /**
     * The left button shows the settings, back or close icon and the right button shows the
     * calendar or delete icon, depending on the mode.
     */
    private PressableImageButton         mLeftButton;
    private DisablePressableImageButton  mRightButton;
    private TextView     mTitleTextView;
    /**
     * These drawables are loaded once in onCreateView and put onto the buttons each time the mode
     * changes.
     */
    private Drawable     mNavSettingButtonDrawable;
    private Drawable     mNavSettingButtonNewDrawable;
    private Drawable     mCloseButtonDrawable;
    private Drawable     mBackButtonDrawable;
    private Drawable     mCalendarButtonDrawable;
    private Drawable     mDeleteButtonDrawable;
    private ImageButton  mArrowLeftButton;
    private ImageButton  mArrowRightButton;

    /**
     * Read only in onCreateView. Only detail mode uses it, to hide the left and right buttons in
     * landscape.
     */
    private boolean      mPortrait;


    /**
     * Gets the routed clicks from mOnClickListener and is set from outside through
     * setWorkoutLogNavibarListener.
     */
    IWorkoutLogNavibarListener mListener;

    public void setWorkoutLogNavibarListener(IWorkoutLogNavibarListener listener) {
        mListener = listener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View         view = inflater.inflate(R.layout.fragment_workout_log_navi_bar, container, false);

        mLeftButton       = (PressableImageButton)        view.findViewById(R.id.fragment_workout_log_navbar_left_button);
        mRightButton      = (DisablePressableImageButton) view.findViewById(R.id.fragment_workout_log_navbar_right_button);
        mTitleTextView    = (TextView)         view.findViewById(R.id.fragment_workout_log_navbar_title);
        mArrowLeftButton  = (ImageButton)      view.findViewById(R.id.fragment_workout_log_navbar_arrow_left_button);
        mArrowRightButton = (ImageButton)      view.findViewById(R.id.fragment_workout_log_navbar_arrow_right_button);

        // All four buttons share one listener, which tells them apart by view id.
        mLeftButton.setOnClickListener(mOnClickListener);
        mRightButton.setOnClickListener(mOnClickListener);
        mArrowLeftButton.setOnClickListener(mOnClickListener);
        mArrowRightButton.setOnClickListener(mOnClickListener);



        // set drawable
        mNavSettingButtonDrawable    = getResources().getDrawable(R.drawable.nav_setting_button);
        mNavSettingButtonNewDrawable = getResources().getDrawable(R.drawable.nav_setting_button_new);
        mCloseButtonDrawable         = getResources().getDrawable(R.drawable.i01_meter_nav_back_btn_icon_02_2x);
        mBackButtonDrawable          = getResources().getDrawable(R.drawable.i01_meter_nav_back_btn_icon_03_2x);
        mCalendarButtonDrawable      = getResources().getDrawable(R.drawable.nav_pin_button);
        mDeleteButtonDrawable        = getResources().getDrawable(R.drawable.workout_delete_button);

        // The orientation is read once here, so a later change is picked up only when onCreateView
        // runs again.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mPortrait = true;
        } else {
            mPortrait = false;
        }

        // set Navibar State.
        changeWorkoutLogListState();

        // On recreation the saved mode replaces the default list mode set just above. For detail
        // mode the mode is switched first and then the saved title and flags are applied, because
        // setWorkoutLogDetailNavibar ignores calls outside detail mode.
        if (null != savedInstanceState) {
            mNavibarState = (NAV_STATE)savedInstanceState.getSerializable(KEY_SAVE_NAVIBAR_STATE);
            switch (mNavibarState) {
                case WORKOUT_LOG_LIST:
                    changeWorkoutLogListState();
                    break;

                case WORKOUT_LOG_DETAIL:
                    // getBoolean returns false for a missing key, so a bundle without these
                    // entries restores disabled buttons.
                    String  title = savedInstanceState.getString(KEY_SAVE_TITLE_TEXT);
                    Boolean deleteBtnEnabled = savedInstanceState.getBoolean(KEY_SAVE_DELETE_BUTTON_ENABLED);
                    Boolean leftArrowBtnEnabled = savedInstanceState.getBoolean(KEY_SAVE_ARROW_LEFT_BUTTON_ENABLED);
                    Boolean rightArrowBtnEnabled = savedInstanceState.getBoolean(KEY_SAVE_ARROW_RIGHT_BUTTON_ENABLED);
                    changeWorkoutLogDetailState();
                    setWorkoutLogDetailNavibar(title, deleteBtnEnabled, leftArrowBtnEnabled, rightArrowBtnEnabled);
                    break;

                case WORKOUT_CALENDAR:
                    changeCalendarState();
                    break;
            }
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Logs the current method name for debugging.
        LogUtils.d("" + LogUtils.m());
        super.onSaveInstanceState(outState);
        // The flags are saved in every mode, but only the detail branch of onCreateView reads them
        // back. The right button's enabled state is stored as the delete flag.
        outState.putBoolean(KEY_SAVE_ARROW_LEFT_BUTTON_ENABLED,  mArrowLeftButton.isEnabled());
        outState.putBoolean(KEY_SAVE_ARROW_RIGHT_BUTTON_ENABLED, mArrowRightButton.isEnabled());
        outState.putString(KEY_SAVE_TITLE_TEXT,                  mTitleTextView.getText().toString());
        outState.putBoolean(KEY_SAVE_DELETE_BUTTON_ENABLED,      mRightButton.isEnabled());
        outState.putSerializable(KEY_SAVE_NAVIBAR_STATE,         mNavibarState);
    }

    /**
     * List mode shows the settings button on the left and an enabled calendar button on the right.
     * The arrows are set to GONE, so they take no layout space.
     */
    public void changeWorkoutLogListState() {
        mNavibarState = NAV_STATE.WORKOUT_LOG_LIST;
        mTitleTextView.setText(getResources().getText(R.string.workout_log_title));

        // show settings button
        if (NewBadgeHelper.getNewBadgeState()) {
            mLeftButton.setBackground(mNavSettingButtonNewDrawable);
        }
        else {
            mLeftButton.setBackground(mNavSettingButtonDrawable);
        }
        mLeftButton.setVisibility(View.VISIBLE);

        // show Calendar Button
        mRightButton.setEnabled(true);
        mRightButton.setBackground(mCalendarButtonDrawable);
        mRightButton.setVisibility(View.VISIBLE);

        mArrowLeftButton.setVisibility(View.GONE);
        mArrowRightButton.setVisibility(View.GONE);
    }

    /**
     * The title goes back to the default text here. The real title and the enabled flags come from
     * a later call to setWorkoutLogDetailNavibar.
     */
    public void changeWorkoutLogDetailState() {
        mNavibarState = NAV_STATE.WORKOUT_LOG_DETAIL;
        mTitleTextView.setText(getResources().getText(R.string.workout_log_title));

        mLeftButton.setBackground(mBackButtonDrawable);
        mRightButton.setBackground(mDeleteButtonDrawable);
        mRightButton.setEnabled(true);
        mArrowLeftButton.setVisibility(View.VISIBLE);
        mArrowRightButton.setVisibility(View.VISIBLE);

        // In landscape the buttons are INVISIBLE rather than GONE, so they keep their layout
        // space.
        if (mPortrait) {
            mLeftButton.setVisibility(View.VISIBLE);
            mRightButton.setVisibility(View.VISIBLE);
        } else {
            mLeftButton.setVisibility(View.INVISIBLE);
            mRightButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Calendar mode shows only the close icon on the left. The right button and the arrows are
     * GONE.
     */
    public void changeCalendarState() {
        mNavibarState = NAV_STATE.WORKOUT_CALENDAR;
        mTitleTextView.setText(getResources().getText(R.string.workout_log_title));

        mLeftButton.setBackground(mCloseButtonDrawable);
        mLeftButton.setVisibility(View.VISIBLE);

        mRightButton.setVisibility(View.GONE);
        mArrowLeftButton.setVisibility(View.GONE);
        mArrowRightButton.setVisibility(View.GONE);
    }

    /**
     * Returns at once unless the mode is detail. For example, a call made in list mode leaves the
     * title unchanged.
     */
    public void setWorkoutLogDetailNavibar(String title, boolean isDeleteButtonEnabled, boolean isLeftButtonEnabled, boolean isRightButtonEnabled) {
        if (mNavibarState != NAV_STATE.WORKOUT_LOG_DETAIL) return;

        mTitleTextView.setText(title);

        mRightButton.setEnabled(isDeleteButtonEnabled);

        // A disabled arrow becomes INVISIBLE, not GONE, so the other arrow and the title keep
        // their places. For example, left false and right true hide only the left arrow.
        mArrowLeftButton.setEnabled(isLeftButtonEnabled);
        if (isLeftButtonEnabled) {
            mArrowLeftButton.setVisibility(View.VISIBLE);
        } else {
            mArrowLeftButton.setVisibility(View.INVISIBLE);
        }

        mArrowRightButton.setEnabled(isRightButtonEnabled);
        if (isRightButtonEnabled) {
            mArrowRightButton.setVisibility(View.VISIBLE);
        } else {
            mArrowRightButton.setVisibility(View.INVISIBLE);
        }
    }

    //==============================================================================================
    // EventListener
    //==============================================================================================

    public interface IWorkoutLogNavibarListener {

        /**
         * Called for the left button in list mode.
         */
        void onWorkoutLogListBackButtonClick();

        /**
         * Called for the left button in detail mode.
         */
        void onWorkoutLogDetailBackButtonClick();

        /**
         * Called for the left arrow in detail mode.
         */
        void onWorkoutLogForwardButtonClick();

        /**
         * Called for the right arrow in detail mode.
         */
        void onWorkoutLogNextButtonClick();

        /**
         * Called for the right button in detail mode.
         */
        void onWorkoutLogDeleteButtonClick();

        /**
         * Called for the right button in list mode.
         */
        void onCalendarButtonClick();

        /**
         * Called for the left button in calendar mode.
         */
        void onCalendarBackButtonClick();
    }

    //==============================================================================================
    // Inner classes
    //==============================================================================================


    private enum NAV_STATE {
        /**
         * The enum is stored in the bundle with putSerializable and cast back in onCreateView.
         */
        WORKOUT_LOG_LIST,
        WORKOUT_LOG_DETAIL,
        WORKOUT_CALENDAR,
    }

    //==============================================================================================
    // Listeners
    //==============================================================================================


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // 連打などによる二重処理防止のため、クリックされたらすぐに処理を行う
            if (OnClickStopper.isLock()) {
                // 二重処理防止のためのロック中につき、何も処理を行わずに抜ける
                return;
            }

            // The same button maps to different callbacks depending on mNavibarState.
            switch (v.getId()) {

                case R.id.fragment_workout_log_navbar_left_button:

                    if (mNavibarState == NAV_STATE.WORKOUT_LOG_LIST) {
                        mListener.onWorkoutLogListBackButtonClick();
                    }
                    else if (mNavibarState == NAV_STATE.WORKOUT_LOG_DETAIL) {
                        mListener.onWorkoutLogDetailBackButtonClick();
                    }
                    else if (mNavibarState == NAV_STATE.WORKOUT_CALENDAR) {
                        mListener.onCalendarBackButtonClick();
                    }

                    break;

                // Calendar mode has no case here, which matches the right button being GONE in
                // that mode.
                case R.id.fragment_workout_log_navbar_right_button:

                    if (mNavibarState == NAV_STATE.WORKOUT_LOG_LIST) {
                        mListener.onCalendarButtonClick();
                    }
                    else if (mNavibarState == NAV_STATE.WORKOUT_LOG_DETAIL) {
                        mListener.onWorkoutLogDeleteButtonClick();
                    }

                    break;

                // The arrows act only in detail mode, the only mode that shows them.
                case R.id.fragment_workout_log_navbar_arrow_left_button:

                    if (mNavibarState == NAV_STATE.WORKOUT_LOG_DETAIL) {
                        mListener.onWorkoutLogForwardButtonClick();
                    }

                    break;

                case R.id.fragment_workout_log_navbar_arrow_right_button:

                    if (mNavibarState == NAV_STATE.WORKOUT_LOG_DETAIL) {
                        mListener.onWorkoutLogNextButtonClick();
                    }

                    break;

                // Clicks from any other view id are ignored.
                default:

                    break;
            }

        }
    };
}
