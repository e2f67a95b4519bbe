/*
 * Shows a settings screen whose switch links or unlinks a health-care data connection through the
 * shared HealthCareUseCase, which reports back through the listener callbacks implemented here. A
 * switch tap is debounced and disables the switch, and after a delay runs
 * onHealthcareCooperationSwitchPressed. That method either ends the link, or goes through the
 * activity-recognition permission on Android 10 and later, a confirmation dialog and
 * beginCooperation. The outcome paths end in endCooperationProcess, which stores the linked flag,
 * re-enables the switch with the final state and clears the busy flag. Separately, mIsClose tracks
 * whether this view has been slid right to reveal the parent settings screen.
 */
package com.epson.pulsenseview.view.setting;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.CommonDialogType;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.controller.IHardKeyListener;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.helper.SettingAnimationHelper;
import com.epson.pulsenseview.model.healthCare.HealthCareUseCase;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.dialog.CommonDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;

/**
 * ヘルスケア連携画面です。
 */
public class HealthCareCooperationFragment extends BaseFragment implements IHardKeyListener, HealthCareUseCase.HealthCareCooprationListener  {

    /**
     * True while this view is slid right with the mask added. It is saved across recreation under
     * "isClose" and returned by isMenuOpened.
     */
    private boolean mIsClose = false;

    private LayoutInflater inflater = null;
    private ViewGroup container = null;
    private Bundle savedInstanceState = null;
    private AQuery aq;
    private Switch healthcareCooperationSwitch;
    /**
     * Set just before the delayed tap handler calls onHealthcareCooperationSwitchPressed, and
     * cleared in endCooperationProcess. While it is true, a second delayed run is dropped; while
     * it is false, onHealthcareCooperationSwitchPressed does nothing.
     */
    private boolean isCooperationProcessing = false;
    /**
     * Uptime of the previous switch tap. It starts at 0, so the first tap is measured against the
     * time since boot.
     */
    private long mLastClickTime;
    private HelpFragment.HelpBaseFragmentListener helpBaseFragmentListener = null;

    public void setHelpBaseFragmentListener(HelpFragment.HelpBaseFragmentListener helpBaseFragmentListener) {
        this.helpBaseFragmentListener = helpBaseFragmentListener;
    }

    // Fitness Optionsオブジェクト作成
    private final FitnessOptions fitnessOptions =
            FitnessOptions.builder()
                    .addDataType(DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_READ)
                    .addDataType(DataType.TYPE_BODY_FAT_PERCENTAGE, FitnessOptions.ACCESS_READ)
                    .addDataType(DataType.TYPE_NUTRITION, FitnessOptions.ACCESS_READ)
                    .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                    .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
                    .addDataType(DataType.TYPE_HEART_RATE_BPM, FitnessOptions.ACCESS_WRITE)
                    .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
                    .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_WRITE)
                    .build();



    /**
     * Shared instance from getInstance. This fragment registers itself with setFragment so that
     * results arrive at the listener methods below.
     */
    private HealthCareUseCase healthCareUseCase;

    /**
     * A tap at or within this many milliseconds of the previous tap is ignored. For example, taps
     * at 1000 and 1500 give an elapsed time of 500, so the second tap is dropped. mLastClickTime
     * still moves to 1500, so a third tap at 2000 is dropped too.
     */
    private static final long MIN_CLICK_INTERVAL = 600;
    /**
     * Request code for the sign-in resolution launched in onCooperationFailed(ConnectionResult).
     * onActivityResult switches on it.
     */
    private static final int REQUEST_CODE_SIGNIN_REQUIRED = 0x1234; // 0b1_0010_0011_0100

    /**
     * Request code for the runtime ACTIVITY_RECOGNITION request. onRequestPermissionsResult treats
     * any other code as a failure.
     */
    private static final int REQUEST_CODE_PERMISSION = 1;
    /**
     * When onActivityResult gets this code with RESULT_OK, it resumes cooperation; any other
     * result shows the authorization error and resets.
     */
    private static final int REQUEST_CODE_PERMISSIONS_REQUIRED = 0x2468; // 0b10_0100_0110_1000


    private final Fragment mFragment = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restoring this flag lets a recreated fragment know whether it was slid aside.
        if (savedInstanceState != null) {
            mIsClose = savedInstanceState.getBoolean("isClose");
        }

        // HCUを取得する
        healthCareUseCase = HealthCareUseCase.getInstance();
        // onActivityResult repeats this registration right before each beginCooperation.
        healthCareUseCase.setFragment(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isClose", mIsClose);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        this.savedInstanceState = savedInstanceState;

        View root = inflater.inflate(
                R.layout.fragment_setting_healthcare_cooperation, container, false);
        // AQuery's clicked(handler, name) finds the handler by method name. onBackButtonClicked
        // must therefore stay public and take a View.
        this.aq = new AQuery(this.getActivity(),root);

        // ボタンのリスナーを設定する(クリックで処理が走る。)
        aq.id(R.id.back_button).clicked(this, "onBackButtonClicked");

        healthcareCooperationSwitch = root.findViewById(R.id.switchHealthcareCooperationEdit);
        // Below Android 6.0 the switch is disabled, and neither the listener nor the stored state
        // is applied, so it keeps the layout's default.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            healthcareCooperationSwitch.setEnabled(false);
        } else {
            healthcareCooperationSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final long now = SystemClock.uptimeMillis();
                    final long elapsed = now - mLastClickTime;
                    mLastClickTime = now;
                    if (elapsed <= MIN_CLICK_INTERVAL) {
                        // 連続クリックを防止する
                        return;
                    }
                    // A disabled switch marks a flow in progress.
                    // onHealthcareCooperationSwitchPressed, startCooperation and onActivityResult
                    // proceed only while it is disabled, and changeSwitchStateOnMainThread enables
                    // it again.
                    healthcareCooperationSwitch.setEnabled(false);
                    if (OnClickStopper.lock(view)) {
                        // 少し遅らせてから連携処理を行う
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Keeps a second posted runnable from starting a second flow
                                // before endCooperationProcess clears the flag.
                                if (!isCooperationProcessing) {
                                    isCooperationProcessing = true;
                                    onHealthcareCooperationSwitchPressed();
                                }
                            }
                        }, 600);
                    }
                }
            });
            // Shows the linked state that endCooperationProcess last stored.
            boolean isCooperated = PreferencesUtils.getBoolean(PreferencesKey.IS_LINKED_HEALTHCARE_APP);
            if (isCooperated) {
                healthcareCooperationSwitch.setChecked(true);
            } else {
                healthcareCooperationSwitch.setChecked(false);
            }
        }

        // 設定画面の子として表示される場合は、表示位置とマスクを初期化する
        SettingBaseFragment settingBaseFragment = getSettingBaseFragment();
        // The view starts moved left with no mask only when it is hosted inside a
        // SettingBaseFragment.
        if (settingBaseFragment != null) {
            SettingAnimationHelper.moveLeft(root);
            SettingBaseMaskFragment.removeMask(this);
        }
        return root;
    }

    @Override
    public void onResume(){
        super.onResume();

    }

    /**
     * Toggles between the two positions. When slid aside, it slides back left and removes the
     * mask; otherwise it slides right and adds the mask. Unlike close(), it does not call the
     * parent.
     */
    public void onHealthCareCooperationClicked() {
        // ヘルスケア連携画面を表示・非表示
        if (mIsClose) {
            LogUtils.d("true");
            SettingAnimationHelper.moveLeft(getView());
            SettingBaseMaskFragment.removeMask(this);
            mIsClose = false;
        } else {
            LogUtils.d("false");
            SettingAnimationHelper.moveRight(getView());
            SettingBaseMaskFragment.addMask(this);
            mIsClose = true;
        }

    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation;
        // Only opening-enter and closing-exit get the custom slides. Other transitions defer to
        // super, which may return null, and then nothing is unlocked here.
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN && enter) {
            animation = AnimationUtils.loadAnimation(
                    getActivity(), R.anim.slide_in_from_right);
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE && !enter) {
            animation = AnimationUtils.loadAnimation(
                    getActivity(), R.anim.slide_out_to_right);
        } else {
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        }

        // アニメーションがある場合は、その終了時にクリックのロックを解除する
        if (animation != null) {
            OnClickStopper.unlock(animation);
        }
        return animation;
    }

    public void onBackButtonClicked(View v) {
        // Proceeds only when OnClickStopper.lock grants the lock; otherwise the tap is ignored.
        if(OnClickStopper.lock(this)) {
            // Backボタンのクリックを処理します
            LogUtils.d("onBackButtonClicked");

            // When slid aside, the view slides back in. Otherwise close() slides it out and asks
            // the parent to open the settings base.
            if (mIsClose) {
                SettingAnimationHelper.moveLeft(getView());
                SettingBaseMaskFragment.removeMask(this);
                mIsClose = false;
            } else {
                close();
                mIsClose = true;
            }
        }

    }
    @Override
    public boolean onBackKeyPressed() {
        LogUtils.d("onBackKeyPressed isClose=" + mIsClose);
        // When slid aside, the key goes to the parent's onMeterClicked(null). The cast assumes the
        // parent is a SettingBaseFragment.
        if (mIsClose) {
            // 設定画面が表示されている場合は、閉じる
            LogUtils.d("onBackKeyPressed 設定画面が表示されています。");
            SettingBaseFragment settingBaseFragment = (SettingBaseFragment) getParentFragment();
            settingBaseFragment.onMeterClicked(null);
            return true;
        }
        // Each branch returns true, so the key is consumed even when the lock is refused.
        if(OnClickStopper.lock(this)) {
            LogUtils.d("onBackKeyPressed 設定画面は表示されていません。");
            // 設定画面を表示する
            close();
            mIsClose = true;
            return true;
        }
        //高速で連打された場合は処理しない
        return true;
    }

    /**
     * Slides right, adds the mask and marks the view closed before it looks at the parent. If the
     * parent is not a SettingBaseFragment, it throws BadLogicException after the view has already
     * moved.
     */
    private void close() {
        // 設定画面を表示する
        SettingAnimationHelper.moveRight(getView());
        SettingBaseMaskFragment.addMask(this);
        mIsClose = true;

        Fragment parentFragment = this.getParentFragment();
        if (parentFragment instanceof SettingBaseFragment) {
            SettingBaseFragment settingBaseFragment = (SettingBaseFragment) parentFragment;
            settingBaseFragment.onOpenSettingBase();
        } else {
            throw new BadLogicException("SettingBaseFragment not found.");
        }
    }


    /**
     * Returns the parent only when it is a SettingBaseFragment, and null otherwise. onCreateView
     * uses the result to choose the starting position.
     */
    private SettingBaseFragment getSettingBaseFragment() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            if (parentFragment instanceof SettingBaseFragment) {
                return (SettingBaseFragment) parentFragment;
            }
        }
        return null;
    }

    public boolean isMenuOpened() {
        return mIsClose;
    }

    /**
     * Acts only while the busy flag is set and the switch is still disabled, and otherwise returns
     * false. It reads the checked state the tap already toggled: checked starts linking, unchecked
     * calls endCooperation. It returns true when it acted.
     */
    public boolean onHealthcareCooperationSwitchPressed() {
        if (!isCooperationProcessing) {
            return false;
        }
        if (healthcareCooperationSwitch.isEnabled()) {
            return false;
        }
        if (healthcareCooperationSwitch.isChecked()) {
            // ヘルスケア連携を開始
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                if (getContext().checkSelfPermission(
                        Manifest.permission.ACTIVITY_RECOGNITION) !=
                        PackageManager.PERMISSION_GRANTED) {
                    // Three cases. If the system asks for a rationale, the explanation is shown.
                    // If not, and the stored flag is unset, the explanation is shown and the flag
                    // is set. Otherwise the system prompt is requested directly. On a first tap
                    // after install, both checks are false, so the explanation appears.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.ACTIVITY_RECOGNITION)
                    ) {
                        showExplainDialog();
                    } else {
                        if (!PreferencesUtils.getBoolean(PreferencesKey.ACTIVITY_RECOGNITION_ALREADY_EXPLAINED)) {
                            showExplainDialog();

                            // The flag is stored whatever the user answers in the dialog. Later
                            // attempts without a rationale go straight to the system prompt.
                            PreferencesUtils.setBoolean(PreferencesKey.ACTIVITY_RECOGNITION_ALREADY_EXPLAINED, true);
                        } else {
                            requestPermissions(
                                    new String[]{Manifest.permission.ACTIVITY_RECOGNITION},
                                    REQUEST_CODE_PERMISSION);
                        }
                    }
                } else {
                    startCooperation();
                }
            } else {
                startCooperation();
            }
        } else {
            // ヘルスケア連携を終了
            healthCareUseCase.endCooperation();
        }
        return true;
    }

    @Override
    public void onCooperationFailed(ConnectionResult result) {
        DialogHelper.closeNetworkProgress();
        int errorCode = result.getErrorCode();
        if (errorCode == ConnectionResult.SIGN_IN_REQUIRED) {

            try {
                startIntentSenderForResult(result.getResolution().getIntentSender(), REQUEST_CODE_SIGNIN_REQUIRED, null, 0, 0, 0, null);
            } catch (IntentSender.SendIntentException e) {
                showErrorDialog(LocalError.HEALTH_HEALTH_COMMON_ERROR);
                endCooperationProcess(false);
            }

        } else {
            showErrorDialog(LocalError.HEALTH_HEALTH_COMMON_ERROR);
            endCooperationProcess(false);
        }
    }

    @Override
    public void onCooperationFailed(boolean needGoogleLink) {
        DialogHelper.closeNetworkProgress();
        endCooperationProcess(false);
    }

    @Override
    public void onCooperationSuccessed() {
        DialogHelper.closeNetworkProgress();
        endCooperationProcess(true);
    }

    @Override
    public void onUnlinkFailed(Status status) {
        endCooperationProcess(true);
    }

    @Override
    public void onUnlinkSuccessed() {
        // ヘルスケア連携の解除をしましたダイアログ
        DialogHelper.openCommonDialog(getActivity(), CommonDialogType.OK, R.string.healthcare_cooperation_after_disconnect_message_android, null, false);
        endCooperationProcess(false);
    }

    @Override
    public void onLocalError(LocalError e) {
        DialogHelper.closeNetworkProgress();
        showErrorDialog(e);
        endCooperationProcess(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After sign-in, either RESULT_OK or an account that already holds every fitnessOptions
        // permission retries beginCooperation. Both do so only while the switch is still disabled.
        // Otherwise the authorization error is shown and the state resets. Any request code not
        // listed just resets to unlinked.
        switch (requestCode) {
            case(REQUEST_CODE_SIGNIN_REQUIRED):
                if (resultCode == Activity.RESULT_OK) {
                    // ヘルスケア連携を再開する
                    if (!healthcareCooperationSwitch.isEnabled()) {
                        // 通信中のメッセージを表示
                        DialogHelper.openNetworkProgress(this.getActivity());
                        healthCareUseCase.setFragment(this);
                        healthCareUseCase.beginCooperation();
                    }
                } else if (oAuthPermissionsApproved()) {
                    if (!healthcareCooperationSwitch.isEnabled()) {
                        DialogHelper.openNetworkProgress(this.getActivity());
                        healthCareUseCase.setFragment(this);
                        healthCareUseCase.beginCooperation();
                    }
                } else {
                    DialogHelper.closeNetworkProgress();
                    showErrorDialog(LocalError.HEALTH_HEALTH_GOOGLE_AUHE_ERROR);
                    endCooperationProcess(false);
                }
                break;
            case(REQUEST_CODE_PERMISSIONS_REQUIRED):
                if (resultCode == Activity.RESULT_OK) {
                    // ヘルスケア連携を再開する
                    if (!healthcareCooperationSwitch.isEnabled()) {
                        DialogHelper.openNetworkProgress(this.getActivity());
                        healthCareUseCase.setFragment(this);
                        healthCareUseCase.beginCooperation();
                    }
                } else {
                    DialogHelper.closeNetworkProgress();
                    showErrorDialog(LocalError.HEALTH_HEALTH_GOOGLE_AUHE_ERROR);
                    endCooperationProcess(false);
                }
                break;

            default:
                DialogHelper.closeNetworkProgress();
                endCooperationProcess(false);
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // Cooperation starts if any entry in grantResults is granted, and only one permission is
        // requested. An empty array, as with an interrupted request, counts as a denial and
        // resets.
        if (requestCode == REQUEST_CODE_PERMISSION) {
            boolean isGranted = false;
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    startCooperation();
                    isGranted = true;
                    break;
                }
            }
            if (!isGranted) {
                DialogHelper.closeNetworkProgress();
                endCooperationProcess(false);
            }
        } else {
            DialogHelper.closeNetworkProgress();
            endCooperationProcess(false);

        }
    }

    public interface HealthCareCooperationFragmentListener {
        void onCooperationFailed();
    }


    /**
     * Each callback of the listener is empty, so the dialog only informs. Callers do their own
     * reset.
     */
    public void showErrorDialog(LocalError localError) {
      CommonDialog.CommonDialogListener listener = new CommonDialog.CommonDialogListener() {
          @Override
          public void onButtonClick(CommonDialog dialog, int whichButtonId) {

          }

          @Override
          public void onCancel() {

          }

          @Override
          public void onDetailButtonClick(LocalError localError) {

          }
      };
        DialogHelper.openCommonDialog(getActivity(), localError, listener);
    }

    /**
     * This is where every flow ends. It stores the flag, queues the switch update, releases the
     * OnClickStopper lock and clears the busy flag.
     */
    private void endCooperationProcess(boolean isCooperated) {
        PreferencesUtils.setBoolean(PreferencesKey.IS_LINKED_HEALTHCARE_APP, isCooperated);
        changeSwitchStateOnMainThread(isCooperated);
        OnClickStopper.unlock();
        isCooperationProcessing = false;
    }
    private void changeSwitchStateOnMainThread(final boolean isCooperated) {
        // Posting to the main looper lets this run from any thread. The switch update runs later,
        // after isCooperationProcessing is already false.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                healthcareCooperationSwitch.setEnabled(true);
                healthcareCooperationSwitch.setChecked(isCooperated);
            }
        });
    }

    /**
     * Asks for confirmation before linking. OK begins cooperation, with progress shown, only while
     * the switch is still disabled. Cancel or dismissal resets to unlinked.
     */
    private void startCooperation() {
        DialogHelper.openCommonDialog(getActivity(), CommonDialogType.CANCEL_OK,
                getResources().getString(R.string.healthcare_cooperation_before_connect_message_android),
                new CommonDialog.CommonDialogListener() {
                    @Override
                    public void onButtonClick(CommonDialog dialog, int whichButtonId) {
                        if (whichButtonId == dialog.getOkButtonId()) {
                            // ヘルスケア連携を開始する
                            if (!healthcareCooperationSwitch.isEnabled()) {
                                // 通信中のメッセージを表示
                                DialogHelper.openNetworkProgress(HealthCareCooperationFragment.this.getActivity());
                                healthCareUseCase.beginCooperation();
                            }
                        } else if (whichButtonId == dialog.getCancelButtonId()) {
                            endCooperationProcess(false);
                        }
                    }

                    @Override
                    public void onCancel() {
                        endCooperationProcess(false);
                    }

                    @Override
                    public void onDetailButtonClick(LocalError localError) {
                    }
                },
                false);
    }

    /**
     * Returns an account for these fitnessOptions. oAuthPermissionsApproved checks it for all of
     * the requested data-type scopes.
     */
    private GoogleSignInAccount getGoogleAccount() {
        return GoogleSignIn.getAccountForExtension(requireContext(), fitnessOptions);
    }

    /**
     * True only when the account holds every permission in fitnessOptions. onActivityResult uses
     * it as a fallback when sign-in did not return RESULT_OK.
     */
    private boolean oAuthPermissionsApproved() {

        return GoogleSignIn.hasPermissions(
                getGoogleAccount(),
                fitnessOptions);

    }

    /**
     * Explains why the permission is needed. OK opens the system request, which returns in
     * onRequestPermissionsResult with REQUEST_CODE_PERMISSION. Cancel or dismissal resets to
     * unlinked.
     */
    private void showExplainDialog() {

        DialogHelper.openCommonDialog(getActivity(), CommonDialogType.CANCEL_OK,
                getResources().getString(R.string.error_activity_recognition_permission_denied),
                new CommonDialog.CommonDialogListener() {
                    @Override
                    public void onButtonClick(CommonDialog dialog, int whichButtonId) {
                        if (whichButtonId == dialog.getOkButtonId()) {
                            requestPermissions(
                                    new String[]{Manifest.permission.ACTIVITY_RECOGNITION},
                                    REQUEST_CODE_PERMISSION);
                        } else if (whichButtonId == dialog.getCancelButtonId()) {
                            endCooperationProcess(false);
                        }
                    }

                    @Override
                    public void onCancel() {
                        endCooperationProcess(false);
                    }

                    @Override
                    public void onDetailButtonClick(LocalError localError) {
                    }
                },
                true);
    }
}
