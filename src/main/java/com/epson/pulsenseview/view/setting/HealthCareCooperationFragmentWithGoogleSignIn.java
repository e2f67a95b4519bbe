/*
 * Links the app to Google Fit from inside the settings screen. A sign-in button starts a chain
 * that first secures the Android activity-recognition permission on Android Q and later. It then
 * asks Google Sign-In for the Fit scopes in fitnessOptions, and on approval swaps this screen for
 * HealthCareCooperationFragment. The fragment registers itself with the shared HealthCareUseCase,
 * whose link and unlink outcomes arrive through the listener callbacks; these close the progress
 * dialog, show errors and release the OnClickStopper lock through endCooperationProcess. A
 * mIsClose flag, kept across recreation, tracks whether this panel has been slid away to reveal
 * the parent SettingBaseFragment, and the back button, back key and close() change it together
 * with slide animations and masks.
 */
package com.epson.pulsenseview.view.setting;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.CommonDialogType;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.controller.IHardKeyListener;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.global.Global;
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
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;

// ヘルスケア連携

public class HealthCareCooperationFragmentWithGoogleSignIn extends BaseFragment implements IHardKeyListener, HealthCareUseCase.HealthCareCooprationListener {

    /**
     * Callback type with a single failure hook for listeners of this screen.
     */
    public static interface HealthCareCooperationFragmentListener {
        void onCooperationFailed();
    }

    private static final long MIN_CLICK_INTERVAL = 600;
    /**
     * Request codes tag each outgoing request so onActivityResult and onRequestPermissionsResult
     * can tell results apart. Only RC_SIGN_IN and REQUEST_CODE_PERMISSION are tested by value, so
     * a result for REQUEST_CODE_SIGNIN_REQUIRED falls into the non-sign-in branch.
     */
    private static final int REQUEST_CODE_PERMISSIONS_REQUIRED = 9320;
    private static final int REQUEST_CODE_SIGNIN_REQUIRED = 0x1234;
    private static final int RC_SIGN_IN = 9328;
    private static final int REQUEST_CODE_PERMISSION = 1;

    private LayoutInflater inflater = null;
    private HealthCareUseCase healthCareUseCase;
    private ViewGroup container;
    private Bundle savedInstanceState = null;
    private AQuery aq = null;
    private SignInButton signInButton;
    /**
     * True while this panel is slid right and masked so the parent settings base shows; false
     * while this screen is visible. Saved and restored under the "isClose" bundle key.
     */
    private boolean mIsClose = false;

    private HelpFragment.HelpBaseFragmentListener helpBaseFragmentListener = null;
    public void setHelpBaseFragmentListener(HelpFragment.HelpBaseFragmentListener l) {
        helpBaseFragmentListener = l;
    }


    /**
     * Fit scopes requested at sign-in and used to look up the extension account: reads of weight,
     * body fat, nutrition, steps and calories, and writes of steps, heart rate and calories. Step
     * count and calories are added once for each access mode.
     */
    private final FitnessOptions fitnessOptions = FitnessOptions.builder()
            .addDataType(DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_BODY_FAT_PERCENTAGE, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_NUTRITION, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
            .addDataType(DataType.TYPE_HEART_RATE_BPM, FitnessOptions.ACCESS_WRITE)
            .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_WRITE)
            .build();

    private final Fragment mFragment = this;

    /**
     * コンストラクタ
     */
    public HealthCareCooperationFragmentWithGoogleSignIn() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is null on a first creation, so the flag keeps its false default then.
        if (savedInstanceState != null) {
            mIsClose = savedInstanceState.getBoolean("isClose");
        }
        healthCareUseCase = HealthCareUseCase.getInstance();
        // Registers this fragment with the singleton use case so its results come back through the
        // HealthCareCooprationListener callbacks below.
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
        FragmentActivity thisActivity = this.getActivity();

        View view = inflater.inflate(R.layout.fragment_setting_healthcare_cooperation_with_google_sign_in, container, false);
        signInButton = view.findViewById(R.id.sign_in_google);
        // Each tap restarts the whole permission and sign-in chain from the top.
        signInButton.setOnClickListener(v -> {
            signInWithGoogle();
        });
        aq = new AQuery(thisActivity, view);
        // AQuery binds the back button by method name, so onBackButtonClicked must keep its name
        // and its View parameter.
        aq.id(R.id.back_button).clicked(this, "onBackButtonClicked");

        // The panel is slid into view and unmasked only when it is hosted inside a
        // SettingBaseFragment.
        if (getSettingBaseFragment() != null) {
            SettingAnimationHelper.moveLeft(view);
            SettingBaseMaskFragment.removeMask(this);
        }
        return view;
    }


    /**
     * Starts linking. On Android Q and later, the ACTIVITY_RECOGNITION runtime permission is
     * checked first. Without it, the user sees either an explanation or the system prompt, and
     * onRequestPermissionsResult calls back here once it is granted. With the permission, or on
     * older versions, GoogleSignIn.requestPermissions asks for the fitnessOptions scopes, and the
     * answer reaches onActivityResult under RC_SIGN_IN.
     */
    public void signInWithGoogle() {

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
            // Check for Activity Recognition runtime permission, and request it if needed.

            if (getContext().checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION)
                    != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.ACTIVITY_RECOGNITION)) {
                    //ユーザーに、この権限がなぜ必要かについて更に教える処理
                    showExplainDialog();
                } else {
                    // When the system declines to show a rationale, this flag separates a first
                    // attempt, which explains once and remembers it, from later attempts, which go
                    // straight to the system prompt.
                    boolean activity_recognition_already_explained = PreferencesUtils.getBoolean(PreferencesKey.ACTIVITY_RECOGNITION_ALREADY_EXPLAINED);
                    if (!activity_recognition_already_explained) {
                        showExplainDialog();
                        PreferencesUtils.setBoolean(PreferencesKey.ACTIVITY_RECOGNITION_ALREADY_EXPLAINED, true);
                    } else {
                        // リクエスト権限する（許可させる）
                        requestPermissions(
                                new String[]{Manifest.permission.ACTIVITY_RECOGNITION},
                                REQUEST_CODE_PERMISSION);
                    }

                }

            } else {
                // With the permission already held, the Fit scopes are requested for the extension
                // account; RC_SIGN_IN routes the result to updateUI.
                GoogleSignIn.requestPermissions(this,
                        RC_SIGN_IN,
                        getGoogleAccount(),
                        fitnessOptions);
            }
        } else{
            GoogleSignIn.requestPermissions(this,
                    RC_SIGN_IN,
                    getGoogleAccount(),
                    fitnessOptions);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Toggles the panel: if hidden, it slides back left and is unmasked; if shown, it slides right
     * and is masked, flipping mIsClose each time.
     */
    public void onHealthCareCooperationClicked() {
        if (mIsClose) {
            LogUtils.d("true");
            SettingAnimationHelper.moveLeft(getView());
            SettingBaseMaskFragment.removeMask(HealthCareCooperationFragmentWithGoogleSignIn.this);
            mIsClose = false;
        } else {
            LogUtils.d("false");
            SettingAnimationHelper.moveRight(getView());
            SettingBaseMaskFragment.addMask(HealthCareCooperationFragmentWithGoogleSignIn.this);
            mIsClose = true;
        }
    }


    //画面遷移してきたときに呼び出されるメソッド
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        Animation animation;

        // 子画面に遷移する場合,onCreateAnimationはtransitが4097でenterがtrueの場合に発生する。
        // 子画面が親画面に戻る際に,onCreateAnimationはtransitが8194でenterがfalseの場合に発生する。

        if(transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN && enter){
            animation = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_in_from_right);
        }else if(transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE && !enter){
            animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_right);
        }else{
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        }

        // Null means this transition has no animation, so there is nothing to hand to
        // OnClickStopper.
        if (animation != null) {
            OnClickStopper.unlock(animation);
        }

        return animation;
    }


    public void onBackButtonClicked(View view) {
        // lock returns false while an earlier click still holds the lock, so repeated taps are
        // dropped.
        if (!OnClickStopper.lock(this)) {
            return;
        }

        LogUtils.d("onBackButtonClicked");

        // With the panel already hidden, back brings it into view again instead of leaving.
        if (mIsClose) {
            SettingAnimationHelper.moveLeft(getView());
            SettingBaseMaskFragment.removeMask(this);
            mIsClose = false;
        } else {
            close();
            mIsClose = true;
        }
    }

    @Override
    public boolean onBackKeyPressed() {
        LogUtils.d("onBackKeyPressed isClose=" + mIsClose);

        // Returns true in every branch, so the key is always consumed. If the panel is hidden,
        // handling goes to the parent's onMeterClicked(null); otherwise the panel closes, guarded
        // by the click lock.
        if (mIsClose) {
            LogUtils.d("onBackKeyPressed 設定画面が表示されています。");
            // 設定画面の前に表示されていたFragmentのhook処理を呼び
            ((SettingBaseFragment)getParentFragment()).onMeterClicked(null);
        } else if(OnClickStopper.lock(this)){
            LogUtils.d("onBackKeyPressed 設定画面は表示されていません。");
            close();
            mIsClose = true;
        }
        return true;
    }

    /**
     * Slides out and masks this panel, then asks the parent to open the settings base. mIsClose is
     * set before the parent check, so a BadLogicException for a parent that is not a
     * SettingBaseFragment still leaves the flag true.
     */
    private void close() {
        SettingAnimationHelper.moveRight(getView());
        SettingBaseMaskFragment.addMask(this);
        mIsClose = true;


        Fragment parent = getParentFragment();
        if (!(parent instanceof SettingBaseFragment)) {
            throw new BadLogicException("SettingBaseFragment not found.");
        }
        ((SettingBaseFragment) parent).onOpenSettingBase();
    }

    //親画面を取得
    private SettingBaseFragment getSettingBaseFragment() {
        // Returns null for no parent or any other parent type, which lets onCreateView skip the
        // slide-in outside the settings base.
        Fragment parent = getParentFragment();

        if (parent == null) {
            return null;
        }
        if (!(parent instanceof SettingBaseFragment)) {
            return null;
        }
        return (SettingBaseFragment) parent;
    }

    /**
     * True means the settings menu, not this panel, is showing.
     */
    public boolean isMenuOpened() {
        return mIsClose;
    }

    /**
     * ヘルスケア連携検証失敗時
     *
     * @param result 検証失敗結果
     */
    @Override
    public void onCooperationFailed(ConnectionResult result) {
        DialogHelper.closeNetworkProgress();
        // SIGN_IN_REQUIRED carries a resolution intent the user can act on. Its result returns
        // under REQUEST_CODE_SIGNIN_REQUIRED and lands in the non-sign-in branch of
        // onActivityResult, which closes progress and unlocks. Other error codes show the common
        // error dialog.
        if (result.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED) {

            try {
                startIntentSenderForResult(
                        result.getResolution().getIntentSender(),
                        REQUEST_CODE_SIGNIN_REQUIRED, null, 0, 0, 0, null);

            } catch (IntentSender.SendIntentException e) {
                // Intentが無効だよ！
                showErrorDialog(LocalError.HEALTH_HEALTH_COMMON_ERROR);
                endCooperationProcess(false);
            }
        } else {
            // 連携失敗ダイアログを表示
            showErrorDialog(LocalError.HEALTH_HEALTH_COMMON_ERROR);
            endCooperationProcess(false);
        }
    }

    /**
     * ヘルスケア連携検証失敗時
     *
     * @param success 検証失敗結果
     */
    @Override
    public void onCooperationFailed(boolean success) {
        // Every call is handled as a failure whatever success holds: progress is closed and the
        // lock released.
        DialogHelper.closeNetworkProgress();
        endCooperationProcess(false);
    }

    /**
     * 連携成功時（許可成功）
     */
    @Override
    public void onCooperationSuccessed() {
        // 進捗を停止
        DialogHelper.closeNetworkProgress();
        endCooperationProcess(true);
    }

    /**
     * ヘルスケア連携解除失敗時
     *
     * @param status ステータス
     */
    @Override
    public void onUnlinkFailed(Status status) {
        // An unlink failure only releases the click lock.
        endCooperationProcess(true);
    }

    /**
     * ヘルスケア連携解除成功時
     */
    @Override
    public void onUnlinkSuccessed() {
        // Disables Fit for the account holding fitnessOptions. The call is asynchronous, so
        // endCooperationProcess below runs before either listener; the success listener later
        // shows the disconnect message.
        Fitness.getConfigClient(Global.getContext(), GoogleSignIn.getAccountForExtension(Global.getContext(), fitnessOptions))
                .disableFit()
                .addOnSuccessListener(aVoid -> DialogHelper.openCommonDialog(getActivity(), CommonDialogType.OK, R.string.healthcare_cooperation_after_disconnect_message_android, null, false))
                .addOnFailureListener(aVoid -> {
                    endCooperationProcess(true);
                });
        endCooperationProcess(false);
    }

    /**
     * ローカルエラー発生時
     *
     * @param e ローカルエラー
     */
    @Override
    public void onLocalError(LocalError e) {
        // 進捗を停止
        DialogHelper.closeNetworkProgress();
        // ローカルエラーとしてエラーダイアログを表示
        showErrorDialog(e);
        endCooperationProcess(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RC_SIGN_IN, including the resolution started in
        // onCooperationFailed, closes progress and releases the lock. A sign-in result other than
        // RESULT_OK, such as a cancel, does nothing.
        if (requestCode != RC_SIGN_IN) {
            DialogHelper.closeNetworkProgress();
            endCooperationProcess(false);
        } else {
                    if (resultCode == Activity.RESULT_OK) {//ユーザーがログインを許可
                        updateUI(true);
                    }
                }
        }

        private void updateUI (boolean isSignIn){
            // アカウントにログインOK

            if (isSignIn) {
                // Replaces this fragment with HealthCareCooperationFragment in the settings
                // container and registers the new fragment as the parent's child.
                HealthCareCooperationFragment healthCareCooperationFragment = new HealthCareCooperationFragment();
                FragmentTransaction ft = getParentFragmentManager().beginTransaction(); // フラグメントトランザクションの開始
                ft.remove(HealthCareCooperationFragmentWithGoogleSignIn.this);
                ft.add(R.id.fragment_setting_base, healthCareCooperationFragment);
                ft.commit();

                ((SettingBaseFragment) getParentFragment()).setChild(healthCareCooperationFragment);
            }

        }

        @Override
        public  void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

            // Any granted entry retries signInWithGoogle, which now finds the permission held. An
            // empty grantResults array, as from an interrupted request, counts as denied and only
            // closes the progress.
            if(requestCode == REQUEST_CODE_PERMISSION) {
                boolean isGranted = false;
                // ユーザが選択する度のブロック
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) { // 成功
                        isGranted = true;
                        signInWithGoogle();
                        break;
                    }
                }

                if (!isGranted) { // 必要だけど許可されなかった場合
                    DialogHelper.closeNetworkProgress();
                }
            } else {
                DialogHelper.closeNetworkProgress();
            }

        }

        /**
         * エラーダイアログを表示
         *
         * @param e ローカルエラー
         */
        public void showErrorDialog(LocalError e) {

            // The listener is empty, so the dialog only informs; its buttons and cancel leave the
            // screen unchanged.
            DialogHelper.openCommonDialog(getActivity(), e, new CommonDialog.CommonDialogListener() {
                @Override
                public void onButtonClick(CommonDialog dialog, int position) {

                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onDetailButtonClick(LocalError e) {

                }
            });

        }


        /**
         * 連携処理終了
         *
         * @param isSuccess true 成功 false 失敗
         */
        private void endCooperationProcess(boolean isSuccess) {
            // Releases the click lock in both the success and the failure case.
            OnClickStopper.unlock();
        }

        private GoogleSignInAccount getGoogleAccount() {
            // getAccountForExtension gives an account object for the Fit scopes even before
            // sign-in; requestPermissions and hasPermissions both take it.
            return GoogleSignIn.getAccountForExtension(requireContext(), fitnessOptions);
        }

        private boolean oAuthPermissionsApproved() {
            return GoogleSignIn.hasPermissions(getGoogleAccount(), fitnessOptions);
        }

        /**
         * 権限が必要な理由を説明するダイアログ
         */
        private void showExplainDialog() {

            // OK opens the system permission prompt under REQUEST_CODE_PERMISSION; Cancel or
            // dismissing the dialog releases the click lock.
            DialogHelper.openCommonDialog(getActivity()
                    , CommonDialogType.CANCEL_OK
                    , getResources().getString(R.string.error_activity_recognition_permission_denied)
                    , new CommonDialog.CommonDialogListener() {
                        @Override
                        public void onButtonClick(CommonDialog dialog, int position) {
                            if (position == dialog.getOkButtonId().intValue()) {
                                requestPermissions(new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, REQUEST_CODE_PERMISSION);
                            } else if (position == dialog.getCancelButtonId().intValue()) {
                                endCooperationProcess(false);
                            }
                        }

                        @Override
                        public void onCancel() {
                            endCooperationProcess(false);
                        }

                        @Override
                        public void onDetailButtonClick(LocalError e) {

                        }
                    }
                    , true);

        }
    }
