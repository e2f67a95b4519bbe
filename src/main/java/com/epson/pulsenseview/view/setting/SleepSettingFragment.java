/*
 * Shows and edits the wristband sleep setting: an on/off switch plus a sleep time and an awake
 * time, all kept in shared preferences. When the view is created, it snapshots the three
 * preference values and asks the host activity, as ISettingController, to load the setting. A
 * network progress dialog stays up until onCompleteSettingPref arrives. Edits are written straight
 * to preferences. On back, checkDarty compares them with the snapshot and either asks the activity
 * to save them or closes at once. A successful save closes the fragment through its parent, and a
 * failed request restores the snapshot before closing.
 */
package com.epson.pulsenseview.view.setting;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.HelpUrl;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.controller.ErrorDetailWebActivity;
import com.epson.pulsenseview.controller.IHardKeyListener;
import com.epson.pulsenseview.controller.ISettingController;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.dialog.CommonDialog;
import com.epson.pulsenseview.view.dialog.InputTimeSelectorDialog;

/**
 * Must be hosted by an activity that implements ISettingController and nested under a
 * WristBandSettingFragment, because retry and close cast to those types.
 */
public class SleepSettingFragment extends BaseFragment implements IView, ISettingController, IHardKeyListener {

    private AQuery aq;
    private Switch switchOnOff;
    /**
     * Working copies of the three preferences, refreshed by updateView and checkDarty; the two
     * time fields also give the time pickers their starting value.
     */
    private String sleep_setting_enable;
    private String sleep_start_time;
    private String sleep_end_time;
    /**
     * Set once back has been handled; a later successful completion then closes the fragment, and
     * a recreated view skips the load request.
     */
    private boolean isClose = false;
    /**
     * Picks the request retry sends: true asks the activity to load the setting, false asks it to
     * save.
     */
    private boolean isOpen = false;
    /**
     * Mirrors the switch as last read by setEnable; the time rows ignore clicks while it is false.
     */
    private boolean isEnabled = false;

    /**
     * Preference values as loaded, used on back to detect edits and after a failed request to put
     * the old values back.
     */
    private String enableOriginal;
    private String startOriginal;
    private String endOriginal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_sleep, container, false);

        aq = new AQuery(getActivity(), view);

        aq.id(R.id.back_button).clicked(this, "onButtonBackClicked");
        aq.id(R.id.tableRowOnOff).clicked(this, "onButtonOnOffClicked");
        aq.id(R.id.tableRowSleep).clicked(this, "onButtonSleepClicked");
        aq.id(R.id.tableRowAwake).clicked(this, "onButtonAwakeClicked");

        switchOnOff = view.findViewById(R.id.switchSleepEdit);
        // Toggling writes "1" or "0" to preferences at once and updates the time rows; setChecked
        // calls from updateView also land here whenever they change the state.
        switchOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtils.d("switchOnOff:onCheckedChanged");
                if (isChecked) {
                    PreferencesUtils.setString(PreferencesKey.SLEEP_SETTING_ENABLE, "1");
                } else {
                    PreferencesUtils.setString(PreferencesKey.SLEEP_SETTING_ENABLE, "0");
                }
                setEnable();
            }
        });

        // Snapshot taken before the load request completes; a successful load refreshes it in
        // onCompleteSettingPref.
        enableOriginal = PreferencesUtils.getString(PreferencesKey.SLEEP_SETTING_ENABLE);
        startOriginal = PreferencesUtils.getString(PreferencesKey.SLEEP_START_TIME);
        endOriginal = PreferencesUtils.getString(PreferencesKey.SLEEP_END_TIME);

        updateView();
        setEnable();

        // When the view is rebuilt after back was already handled, no second load request is sent.
        if (!isClose) {
            isOpen = true;
            retry();
        }
        return view;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim;
        if ((transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) && enter) {
            anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_right);
        } else if ((transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) && !enter) {
            anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_right);
        } else {
            // Fragment's default returns null when no animation is set, hence the null check
            // below.
            anim = super.onCreateAnimation(transit, enter, nextAnim);
        }

        if (anim != null) {
            OnClickStopper.unlock(anim);
        }
        return anim;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        LogUtils.d("SleepSettingFragment : onResume()");
        super.onResume();
    }

    @Override
    public void onStop() {
        // The lock taken by the back handlers is released here after super.onStop, so it does not
        // outlive the stop.
        LogUtils.d(LogUtils.m());
        super.onStop();
        OnClickStopper.unlock();
    }

    public void onButtonBackClicked(View v) {
        if (!OnClickStopper.lock(this)) {
            return;
        }
        LogUtils.d("onButtonBackClicked");

        // Edited values are sent with a save request and the fragment closes when it completes;
        // unchanged values close at once.
        if (checkDarty()) {
            isOpen = false;
            retry();
        } else {
            close();
        }
        isClose = true;
    }

    /**
     * Reads the current preferences and reports whether any of the three differs from the
     * snapshot, e.g. originals "1", "23:00", "07:00" with the start edited to "22:30" return true.
     */
    private boolean checkDarty() {

        sleep_setting_enable = PreferencesUtils.getString(PreferencesKey.SLEEP_SETTING_ENABLE);
        sleep_start_time = PreferencesUtils.getString(PreferencesKey.SLEEP_START_TIME);
        sleep_end_time = PreferencesUtils.getString(PreferencesKey.SLEEP_END_TIME);

        LogUtils.d("enableOriginal = " + enableOriginal);
        LogUtils.d("startOriginal = " + startOriginal);
        LogUtils.d("endOriginal = " + endOriginal);

        LogUtils.d("sleep_setting_enable = " + sleep_setting_enable);
        LogUtils.d("sleep_start_time = " + sleep_start_time);
        LogUtils.d("sleep_end_time = " + sleep_end_time);

        if (!enableOriginal.equals(sleep_setting_enable)) {
            return true;
        }
        if (!startOriginal.equals(sleep_start_time)) {
            return true;
        }
        if (!endOriginal.equals(sleep_end_time)) {
            return true;
        }

        return false;
    }

    public void onButtonOnOffClicked(View v) {
        LogUtils.d("onButtonOnOffClicked");
        // Flipping the switch fires its checked listener, which saves the new state and updates
        // the rows.
        switchOnOff.setChecked(!switchOnOff.isChecked());
    }

    /**
     * Enables or greys out both time rows and their texts to match the switch; does nothing until
     * onCreateView has set switchOnOff and aq.
     */
    private void setEnable() {

        if (switchOnOff == null) {
            return;
        }
        if (aq == null) {
            return;
        }

        isEnabled = switchOnOff.isChecked();

        aq.id(R.id.tableRowSleep).enabled(isEnabled);

        aq.id(R.id.tableRowAwake).enabled(isEnabled);

        aq.id(R.id.textViewSleepEditSleep).getTextView().setEnabled(isEnabled);
        aq.id(R.id.textViewSleepEditAwake).getTextView().setEnabled(isEnabled);

    }

    public void onButtonSleepClicked(View v) {
        LogUtils.d("onButtonSleepClicked");

        // Clicks are ignored while the switch is off, though setEnable has usually disabled the
        // row already.
        if (!isEnabled) return;

        InputTimeSelectorDialog dlg = InputTimeSelectorDialog.newInstance(0, sleep_start_time);

        // When the click lock is already held, no dialog opens; both listener paths release the
        // lock.
        if (!OnClickStopper.lock(dlg)) return;

        dlg.setListener(new InputTimeSelectorDialog.OnCommitListener() {
            @Override
            public void onCommit(int channel, String value) {
                // 時:分のみ保存
                String[] tempTimes = value.split(":");
                // Keeps the first two colon fields, e.g. "07:30:00" becomes "07:30", the same form
                // as the defaults in updateView.
                String startTime = tempTimes[0]+":"+tempTimes[1];

                LogUtils.d("startTime = " + startTime);
                PreferencesUtils.setString(PreferencesKey.SLEEP_START_TIME, startTime);
                updateView();
                OnClickStopper.unlock();
            }

            @Override
            public void onCanceled(int channel, String value) {
                OnClickStopper.unlock();
            }
        });
        dlg.show(getActivity().getSupportFragmentManager(), "InputTimeSelectorDialog");
    }

    public void onButtonAwakeClicked(View v) {
        LogUtils.d("onButtonAwakeClicked");

        if (!isEnabled) return;

        // Same flow as the sleep row, but for the awake time key.
        InputTimeSelectorDialog dlg = InputTimeSelectorDialog.newInstance(0, sleep_end_time);

        if (!OnClickStopper.lock(dlg)) return;

        dlg.setListener(new InputTimeSelectorDialog.OnCommitListener() {
            @Override
            public void onCommit(int channel, String value) {
                // 時:分のみ保存
                String[] tempTimes = value.split(":");
                // Same trimming as the sleep time, e.g. "06:45:00" is stored as "06:45".
                String endTime = tempTimes[0]+":"+tempTimes[1];

                LogUtils.d("endTime = " + endTime);
                PreferencesUtils.setString(PreferencesKey.SLEEP_END_TIME, endTime);
                updateView();
                OnClickStopper.unlock();
            }

            @Override
            public void onCanceled(int channel, String value) {
                OnClickStopper.unlock();
            }
        });
        dlg.show(getActivity().getSupportFragmentManager(), "InputTimeSelectorDialog");
    }

    @Override
    public void updateView() {

        // The refresh is posted to the main thread so callbacks from other threads can call this;
        // the fields change only when the runnable runs, not when updateView returns.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                sleep_setting_enable = PreferencesUtils.getString(PreferencesKey.SLEEP_SETTING_ENABLE);
                sleep_start_time = PreferencesUtils.getString(PreferencesKey.SLEEP_START_TIME);
                sleep_end_time = PreferencesUtils.getString(PreferencesKey.SLEEP_END_TIME);


                LogUtils.d("sleep_setting_enable = " + sleep_setting_enable);
                LogUtils.d("sleep_start_time = " + sleep_start_time);
                LogUtils.d("sleep_end_time = " + sleep_end_time);

                // Defaults used when a key has never been stored.
                if (sleep_setting_enable == null) {
                    sleep_setting_enable = "1";
                }

                if (sleep_start_time == null) {
                    sleep_start_time = "23:59";
                }

                if (sleep_end_time == null) {
                    sleep_end_time = "11:50";
                }

                // Equal start and end times force the switch off; only the field is changed here,
                // but the switch listener then writes "0" to preferences if the switch was on.
                if (sleep_start_time.equals(sleep_end_time)) {
                    sleep_setting_enable = "0";
                }

                if (switchOnOff != null) {
                    if (sleep_setting_enable == null) {
                        sleep_setting_enable = "0";
                    }

                    if (sleep_setting_enable.equals("1")) {
                        switchOnOff.setChecked(true);
                    } else {
                        switchOnOff.setChecked(false);
                    }
                }

                String startTime, endTime;
                // In the 12-hour style the stored HH:mm gets ":00" seconds appended, e.g. "23:59"
                // becomes "23:59:00", before DateTimeConvertHelper formats it.
                if (EnvironmentPreferenceHelper.getTimeStyle() == EnvironmentPreferenceHelper.TimeStyleType.TIME_STYLE_24) {
                    startTime = sleep_start_time;
                    endTime = sleep_end_time;
                } else {
                    String startTimeText = sleep_start_time + ":00";
                    startTimeText = DateTimeConvertHelper.getTimeStringUTC(startTimeText, false);
                    startTime = startTimeText;

                    String endTimeText = sleep_end_time + ":00";
                    endTimeText = DateTimeConvertHelper.getTimeStringUTC(endTimeText, false);
                    endTime = endTimeText;

                }

                aq.id(R.id.textViewSleepEditSleep).text(startTime);
                aq.id(R.id.textViewSleepEditAwake).text(endTime);
            }
        });
    }

    @Override
    public void onHttpComplete(LocalError error, WebResponseEntity response) {
        LogUtils.d("onHttpComplete");

        // Refreshes texts and switch first, then the row enabled states, which read the switch.
        updateView();
        setEnable();
    }

    @Override
    public void showError(String s) {

    }

    @Override
    public void onOpenSettingPref(SettingPrefType type) {

    }

    @Override
    public void onCloseSettingPref(SettingPrefType type) {

    }

    private void retry() {
        // isOpen chooses between the load request and the save request.
        ISettingController controller = (ISettingController) getActivity();
        if (isOpen) {
            controller.onOpenSettingPref(SettingPrefType.SLEEP);
        } else {
            controller.onCloseSettingPref(SettingPrefType.SLEEP);
        }
        // Closed again in onCompleteSettingPref once the activity reports the result.
        DialogHelper.openNetworkProgress(getActivity());
    }

    private void close() {
        // Hands control to the parent, which removes this child fragment.
        WristBandSettingFragment parent = (WristBandSettingFragment) getParentFragment();
        parent.onChildFragmentClosed(this);
    }

    /**
     * Writes the snapshot back so a failed request leaves no unsent edits in preferences.
     */
    private void setOriginal() {
        PreferencesUtils.setString(PreferencesKey.SLEEP_SETTING_ENABLE, enableOriginal);
        PreferencesUtils.setString(PreferencesKey.SLEEP_START_TIME, startOriginal);
        PreferencesUtils.setString(PreferencesKey.SLEEP_END_TIME, endOriginal);
    }

    @Override
    public void onCompleteSettingPref(SettingPrefType type, LocalError error) {
        LogUtils.d("onCompleteSettingPref");

        // Completions for other setting types are ignored.
        if (type != SettingPrefType.SLEEP) {
            return;
        }

        // Refreshes the view and closes the progress dialog on both success and error.
        updateView();
        DialogHelper.closeNetworkProgress2();

        if (error == LocalError.ERROR_NONE) {
            LogUtils.d("onCompleteSettingPref:OK");
            // A successful save started from back closes the fragment.
            if (isClose) {
                LogUtils.d("onCompleteSettingPref:isClose");
                close();
            } else {
                // After a successful load the snapshot is reset to the current preferences, so
                // later edits are compared against the loaded values.
                if (isOpen) {
                    enableOriginal = PreferencesUtils.getString(PreferencesKey.SLEEP_SETTING_ENABLE);
                    startOriginal = PreferencesUtils.getString(PreferencesKey.SLEEP_START_TIME);
                    endOriginal = PreferencesUtils.getString(PreferencesKey.SLEEP_END_TIME);
                }
            }
        } else {
            LogUtils.d("onHttpComplete:NG:" + error);
            // The error dialog needs a live activity; without one the result is dropped.
            if (getActivity() == null) {
                return;
            }
            final LocalError finalError = error;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the runnable because the activity may finish between
                    // posting and running.
                    Activity activity = getActivity();
                    if (activity == null) return;
                    if (activity.isFinishing()) return;
                    if (activity.isDestroyed()) return;
                    DialogHelper.openCommonDialog(getActivity(), finalError, new CommonDialog.CommonDialogListener() {
                        @Override
                        public void onButtonClick(CommonDialog dialog, int which) {
                            // Every way of leaving the error dialog restores the snapshot and
                            // closes the fragment, whether the load or the save failed.
                            setOriginal();
                            close();
                        }

                        @Override
                        public void onDetailButtonClick(LocalError localError) {
                            setOriginal();
                            close();
                            // Also opens the help page for the error after closing.
                            ErrorDetailWebActivity.start(SleepSettingFragment.this.getActivity(), HelpUrl.getHelpLocalErrorURL(localError));
                        }

                        @Override
                        public void onCancel() {
                            setOriginal();
                            close();
                        }
                    });
                }
            });
        }
    }

    @Override
    public boolean onBackKeyPressed() {
        // Always returns true, so the back key is consumed even when the click lock is held and
        // nothing else happens.
        if (!OnClickStopper.lock(this)) {
            return true;
        }

        LogUtils.d("onBackKeyPressed isClose=" + isClose);

        if (checkDarty()) {
            isOpen = false;
            retry();
        } else {
            close();
        }
        // Set after the branch, so a save completing later takes the close path in
        // onCompleteSettingPref.
        isClose = true;
        return true;
    }
}
