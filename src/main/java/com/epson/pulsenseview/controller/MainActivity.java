/*
 * Main screen activity that hosts a single SettingBaseFragment in R.id.activity_main and routes
 * everything else to it. onCreate sends the user to the login screen when no refresh token exists,
 * builds the view, registers itself for every WebBroadcastReceiver callback, starts the upload and
 * location services and asks for Bluetooth and location permissions. Web, meter, heart-rate,
 * workout and device-info callbacks are passed on to the fragment, the input and preference app
 * objects, or static callbacks, usually after a null or type check. Results from child activities
 * are stored in onActivityResult and delivered to registered listeners in onResume, after which
 * those listener lists are emptied. The SequenceControllerImpl follows the activity lifecycle: it
 * is saved in onSaveInstanceState, restored in createView, resumed in onResume and destroyed in
 * onDestroy.
 */
package com.epson.pulsenseview.controller;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.epson.pulsenseview.Common;
import com.epson.pulsenseview.DebugMenuActivity;
import com.epson.pulsenseview.DeviceDataManagerService;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.WebBroadcastReceiver;
import com.epson.pulsenseview.application.IWebDataGetListener;
import com.epson.pulsenseview.application.activation.ActivationPrefApp;
import com.epson.pulsenseview.application.activation.IActivationDataGetListener;
import com.epson.pulsenseview.application.deviceInfo.DeviceInfoApp;
import com.epson.pulsenseview.application.deviceInfo.IDeviceInfoListener;
import com.epson.pulsenseview.application.eventmarker.IEventMarkerListener;
import com.epson.pulsenseview.application.firmwareupdate.FirmwareUpdateApp;
import com.epson.pulsenseview.application.hrtrend.IHRTrendListener;
import com.epson.pulsenseview.application.input.IInputDataListener;
import com.epson.pulsenseview.application.input.InputMealApp;
import com.epson.pulsenseview.application.input.InputSleepApp;
import com.epson.pulsenseview.application.input.InputWeightApp;
import com.epson.pulsenseview.application.meter.IMeterDataGetListener;
import com.epson.pulsenseview.application.meter.IRtHeartrateGraphListener;
import com.epson.pulsenseview.application.meter.IRtHeartrateMeterListener;
import com.epson.pulsenseview.application.meter.MeterGraphApp;
import com.epson.pulsenseview.application.meter.RtHeartrateApp;
import com.epson.pulsenseview.application.setting.ISettingPrefDataGetListener;
import com.epson.pulsenseview.application.setting.SettingPrefApp;
import com.epson.pulsenseview.application.workout.IWorkoutListener;
import com.epson.pulsenseview.application.workoutpulse.IWorkoutPulseListener;
import com.epson.pulsenseview.ble.controller.BleBinder;
import com.epson.pulsenseview.constant.ChangeAppState;
import com.epson.pulsenseview.constant.CommonDialogType;
import com.epson.pulsenseview.constant.EventMarkerAction;
import com.epson.pulsenseview.constant.InputAction;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.controller.ErrorDetailWebActivity.IErrorDetailWebActivityListener;
import com.epson.pulsenseview.controller.FirmwareUpdateCompleteActivity.IFirmwareUpdateCompleteActivityListener;
import com.epson.pulsenseview.controller.FirmwareUpdateRestartActivity.IFirmwareUpdateRestartActivityListener;
import com.epson.pulsenseview.entity.appmessage.LoginMessage;
import com.epson.pulsenseview.entity.hrtrend.HRTrendServiceResponseEntity;
import com.epson.pulsenseview.entity.meter.RtHeartrateGraphEntity;
import com.epson.pulsenseview.entity.meter.RtHeartrateMeterEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.entity.workout.WorkoutServiceResponseEntity;
import com.epson.pulsenseview.entity.workoutPulse.WorkoutPulseServiceResponseEntity;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.AgainSplashHelper;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.MessageLoggingHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.helper.OneTimeKeyHelper;
import com.epson.pulsenseview.model.healthCare.HealthCareUseCase;
import com.epson.pulsenseview.model.helper.UserAccountManager;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.service.gps.LocationService;
import com.epson.pulsenseview.service.upload.UploadService;
import com.epson.pulsenseview.utility.ClassUtils;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.utility.ServiceUtils;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.dialog.CommonDialog;
import com.epson.pulsenseview.view.mainapp.MainFragmentContext;
import com.epson.pulsenseview.view.mainapp.meter_graph.function_group.sequence.SequenceController;
import com.epson.pulsenseview.view.mainapp.meter_graph.function_group.sequence.SequenceControllerImpl;
import com.epson.pulsenseview.view.setting.SettingBaseFragment;
import com.epson.pulsenseview.view.setting.SettingPrefType;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * メインActivity
 */
public class MainActivity extends BaseActivity implements
        ISettingController,
        IWebDataGetListener,
        IInputDataListener,
        IRtHeartrateMeterListener,
        IRtHeartrateGraphListener,
        IMeterDataGetListener,
        IEventMarkerListener,
        IActivationPrefController,
        IActivationDataGetListener,
        ISettingPrefController,
        ISettingPrefDataGetListener,
        ErrorDetailWebActivity.IErrorDetailWebActivityResultReceiver,
        FirmwareUpdateRestartActivity.IFirmwareUpdateRestartActivityResultReceiver,
        FirmwareUpdateCompleteActivity.IFirmwareUpdateCompleteActivityResultReceiver,
        IWorkoutListener,
        IWorkoutPulseListener,
        IHRTrendListener,
        IDeviceInfoListener,
        HealthCareUseCase.HealthCareCooprationListener,
        HealthCareUseCase.SyncHealthcareListener{

    /**
     * Request codes passed to startActivityForResult by the child screens and matched in
     * onActivityResult; the error-detail, firmware-complete and firmware-restart values are also
     * returned by the matching getter methods below.
     */
    public static final int REQUEST_ERROR_DETAIL_WEB_ACTIVITY = 0;
    public static final int REQUEST_FIRMWARE_UPDATE_COMPLETE_ACTIVITY = 1;
    public static final int REQUEST_FIRMWARE_UPDATE_RESTART_ACTIVITY = 2;
    public static final int REQUEST_REAGREEMENT_ACTIVITY = 3;

    /**
     * Webレシーバー
     */
    private final WebBroadcastReceiver receiver = new WebBroadcastReceiver(this);

    /**
     * フリックからのメニュー操作用ジェスチャー
     */
    private GestureDetector menuSwipeGestureDetector;

    /**
     * 設定画面基底
     */
    private SettingBaseFragment settingBase;

    /**
     * 環境設定アプリ
     */
    private SettingPrefApp settingPref;

    /**
     * 睡眠アプリ
     */
    private InputSleepApp inputSleep;

    /**
     * 食事アプリ
     */
    private InputMealApp inputMeal;

    /**
     * 体重アプリ
     */
    private InputWeightApp inputWeight;

    /**
     * シーケンスコントローラ
     */
    private SequenceControllerImpl sequenceController;

    /**
     * 各Activityからの結果をOn Resumeで処理するために保持する
     */
    private boolean resultDetailWebActivity = false;
    /**
     * Set nowhere in the shown code; the error-detail and firmware flows use
     * resultDetailWebActivity and the two intent fields instead.
     */
    private boolean resultFirmwareUpdateCompleteActivity = false;
    /**
     * A non-null value means a firmware update complete result is waiting; onResume reads its
     * "firmVersion" extra, notifies listeners and resets the field to null.
     */
    private Intent resultFirmwareUpdateCompleteActivityIntent;
    /**
     * Only null versus non-null matters; onResume notifies the restart listeners when it is set
     * and then clears it.
     */
    private Intent resultFirmwareUpdateRestartActivityIntent;
    /**
     * Set first thing in onDestroy so that recreateView stops rebuilding the view on an activity
     * that is being torn down.
     */
    private boolean isDestroy = false;

    private boolean isLogout = false;

    /**
     * onPauseでtrue、onResumeでfalseになる
     */
    private boolean postponeTransition = false;
    /**
     * Lets fragments see whether the activity is between onPause and the end of onResume, when a
     * screen transition may need to wait.
     */
    public boolean isPostponeTransition() {
        return postponeTransition;
    }

    /**
     * イベントマーカー用コントローラ<br/>
     * EventMarkerFragmentが自身をIEventMarkerListenerにセットしてくれる
     */
    IEventMarkerListener eventMarkerListener;
    /**
     * May return null when no event marker screen has registered; onComplete for event markers
     * checks for this case and only logs it.
     */
    public IEventMarkerListener getEventMarkerListener() {
        return eventMarkerListener;
    }
    public void setEventMarkerListener(IEventMarkerListener eventMarkerListener) {
        this.eventMarkerListener = eventMarkerListener;
    }

    /**
     * 入力用コントローラ
     */
    IInputDataListener inputDataListener;
    /**
     * Stored without being read inside this class; input completion callbacks go to settingBase
     * instead.
     */
    public void setInputDataListener(IInputDataListener inputDataListener) {
        this.inputDataListener = inputDataListener;
    }

    /**
     * Created once per activity instance and handed out by reference, so every caller shares the
     * same context object.
     */
    private MainFragmentContext mainFragmentContext = new MainFragmentContext();
    public MainFragmentContext getMainFragmentContext() {
        return mainFragmentContext;

    }

    /**
     * 画面切替
     *
     * @param fragment フラグメント
     */
    private void openFragment(BaseFragment fragment) {
        // Uses replace, so any fragment already in the container is removed; nothing is added to
        // the back stack.
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_main, fragment).commit();
    }

    /**
     * フラグメント取得
     *
     * @return フラグメント
     */
    private BaseFragment getFragment() {
        // The cast throws ClassCastException if the container holds a fragment that is not a
        // BaseFragment.
        return ((BaseFragment) getSupportFragmentManager().findFragmentById(R.id.activity_main));
    }

    /**
     * シーケンス制御コントローラ取得
     * @return シーケンス制御コントローラ
     */
    public SequenceController getSequenceController() {
        return sequenceController;
    }

    /**
     * Order matters here: sequenceController must exist before createView, because createView
     * calls restoreInstanceState on it when savedInstanceState is not null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.f("MainActivity#onCreate:@" + ClassUtils.toHashCodeHexString(this));
        // keepAliveを無効化
        System.setProperty("http.keepAlive", "false");

        // Message logging runs only when Global reports a definite debug build.
        if(Global.isDefiniteDebug()) {
            MessageLoggingHelper.loggingMessageDuration(1000L);
        }

        // finish() does not return from onCreate, so the setup below still runs for this instance
        // before it is torn down.
        if (UserDefault.getRefreshToken() == null) {
            // ログイン/サインアップ画面に遷移
            Intent intent = new Intent(this, LoginSignupActivity.class);
            startActivity(intent);
            finish();
        }

        // Built before any listener registration so that callbacks such as onGetMeterData can call
        // it straight away.
        sequenceController = new SequenceControllerImpl(this);

        // 画面セット
        createView(savedInstanceState, null);

        // アプリの初期化
        settingPref = new SettingPrefApp(this);
        // The three input apps receive every onGet web response along with settingPref.
        inputSleep = new InputSleepApp(this);
        inputMeal = new InputMealApp(this);
        inputWeight = new InputWeightApp(this);

        // レシーバにリスナーをセット
        receiver.setWebDataInputMealListener(this);
        // One receiver object fans out to many listener slots, and this activity fills each one so
        // all broadcast results come through here first.
        receiver.setWebDataMainListener(this);
        receiver.setRtHeartrateMeterListener(this);
        receiver.setRtHeartrateGraphListener(this);
        receiver.setWebDataMeterGraphListener(this);
        receiver.setMeterListener(this);
        receiver.setEventMarkerListener(this);
        receiver.setActivationListener(this);
        receiver.setSettingPrefListener(this);
        receiver.setInputDataListener(this);
        receiver.setWorkoutListener(this);
        receiver.setWorkoutPulseListener(this);
        receiver.setHrTrendListener(this);
        receiver.setDeviceInfoListener(this);
        // Registered through Common instead of directly; the matching unregisterReceiver call is
        // at the end of onDestroy.
        Common.registerReceiver(this, receiver);

        LogUtils.d(LogUtils.m() + ":activation_step:" + PreferencesUtils.getInt(PreferencesKey.ACTIVATION_STEP));

        //データ同期Service開始
        UploadService.srart(this);

        //LocationService開始
        Intent intent = ServiceUtils.start(this, LocationService.class);
        // The intent is stored in Global so other code can later refer to the running location
        // service.
        Global.setLocationServiceIntent(intent);

        OnClickStopper.unlock();

        // Paired with AgainSplashHelper.onDestroy(this) in onDestroy, and given savedInstanceState
        // so it can tell a fresh start from a restore.
        AgainSplashHelper.startActivity(this, savedInstanceState);

        // Used only by dispatchTouchEvent while the settings menu is open, so a fling can close
        // it.
        menuSwipeGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onFling(MotionEvent event1, MotionEvent event2,
                                   float velocityX, float velocityY) {
                boolean isProcessed = false;

                // The first event can be null when the gesture's down event was not seen by the
                // detector; such flings are left unhandled.
                if (event1 != null && event2 != null) {
                    float yOffset = event2.getY() - event1.getY();
                    float xOffset = event2.getX() - event1.getX();
                    // Only flings that move more along X than along Y are considered, which keeps
                    // vertical scrolls inside the menu from closing it.
                    if (Math.abs(xOffset) > Math.abs(yOffset)) {
                        // 横方向
                        if (xOffset < -100 && Math.abs(velocityX) > 1000) {
                            isProcessed = true;
                            settingBase.closeMenu();
                        }
                    }
                }

                return isProcessed;
            }
        });

        // Not read anywhere in the shown code.
        isLogout = true;
        //付近のデバイス権限取得(API31以上の場合のみ)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            boolean scanResult = checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;
            boolean connectResult = checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
            // The rationale dialog is considered only when both permissions are missing; if either
            // one is already granted, nothing is asked.
            if(!scanResult && !connectResult) {
                //許可ダイアログから許可されていないかチェック
                if(!shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_SCAN) &&
                        !shouldShowRequestPermissionRationale( Manifest.permission.BLUETOOTH_CONNECT)) {
                    //説明ダイアログを表示済みかチェック
                    if(!PreferencesUtils.getBoolean(PreferencesKey.IS_ALREADY_EXPLAINED_FOR_NEARBY_DEVICE)){
                        //初回は説明ダイアログで誘導
                        showExplainDialogForNearbyDevice();
                        PreferencesUtils.setBoolean(PreferencesKey.IS_ALREADY_EXPLAINED_FOR_NEARBY_DEVICE, true);
                    }else {
                        requestPermissions(new String[]{
                                Manifest.permission.BLUETOOTH_SCAN,
                                Manifest.permission.BLUETOOTH_CONNECT
                        }, REQUEST_CODE_NEARBY_DEVICE_PERMISSION);
                    }
                }else{
                    //説明ダイアログ表示
                    showExplainDialogForNearbyDevice();
                }
            }
        }

        //ローケーションサービス権限取得(API23(マシュマロ)以上の場合のみ)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Either location permission is enough. The return ends onCreate, which is safe only
            // because this block is the last step; any code added below it would be skipped
            // whenever a permission is already granted.
            boolean result = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if(result){
                return;
            }
            result = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if(result){
                return;
            }else{
                //許可ダイアログから許可されていないかチェック
                if(!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) &&
                        !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    //説明ダイアログを表示済みかチェック
                    if(!PreferencesUtils.getBoolean(PreferencesKey.IS_ALREADY_EXPLAINED)){
                        //初回は説明ダイアログで誘導
                        showExplainDialog();
                        PreferencesUtils.setBoolean(PreferencesKey.IS_ALREADY_EXPLAINED, true);
                    }else {
                        requestPermissions(new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                android.Manifest.permission.ACCESS_COARSE_LOCATION
                        }, REQUEST_CODE_PERMISSION);
                    }
                }else{
                    //説明ダイアログ表示
                    showExplainDialog();
                }
            }
        }
    }

    /**
     * Permission request codes used only with requestPermissions in this class.
     */
    private static final int REQUEST_CODE_PERMISSION = 1;
    private static final int REQUEST_CODE_NEARBY_DEVICE_PERMISSION = 2;

    /**
     * Cancel-OK dialog explaining why location access is needed; only the OK button goes on to the
     * system permission request, and cancel or dismissal does nothing.
     */
    private void showExplainDialog(){
        DialogHelper.openCommonDialog(this, CommonDialogType.CANCEL_OK, this.getResources().getString(R.string.error_background_location_permission), new CommonDialog.CommonDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onButtonClick(CommonDialog dialog, int id) {
                if (id == dialog.getOkButtonId()) {
                    requestPermissions(new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION
                    }, REQUEST_CODE_PERMISSION);
                } else if (id == dialog.getCancelButtonId()) {
                }
            }

            @Override
            public void onDetailButtonClick(LocalError localError) {

            }
        }, true);
    }

    /**
     * Same flow as showExplainDialog, but for the Bluetooth scan and connect permissions with
     * their own request code.
     */
    private void showExplainDialogForNearbyDevice(){
        DialogHelper.openCommonDialog(this, CommonDialogType.CANCEL_OK, this.getResources().getString(R.string.error_nearby_device_permission_denied), new CommonDialog.CommonDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onButtonClick(CommonDialog dialog, int id) {
                if (id == dialog.getOkButtonId()) {
                    requestPermissions(new String[]{
                            Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_CONNECT
                    }, REQUEST_CODE_NEARBY_DEVICE_PERMISSION);
                } else if (id == dialog.getCancelButtonId()) {
                }
            }

            @Override
            public void onDetailButtonClick(LocalError localError) {

            }
        }, true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The && short-circuits, so the gesture detector sees touch events only while the menu is
        // open. A consumed fling returns true without calling super, and the view underneath never
        // gets that event.
        if(settingBase.isMenuOpened() &&
                menuSwipeGestureDetector.onTouchEvent(ev)){
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are mostly only recorded here and handled in onResume, which runs after this
        // callback when the activity comes back to the foreground.
        switch (requestCode){
            case REQUEST_ERROR_DETAIL_WEB_ACTIVITY:
                resultDetailWebActivity = true;
                break;

            case REQUEST_REAGREEMENT_ACTIVITY:
                if(resultCode == Activity.RESULT_OK){
                    // A missing extra counts as agreement because the default is true; a result
                    // other than RESULT_OK leaves everything unchanged.
                    boolean agreed = data.getBooleanExtra(PSReAgreementActivity.KEY_PS_AGREEMENT_RESULT, true);

                    // 再同意結果の永続関係情値を初期化
                    if (agreed) {
                        // Removing both stored values clears the pending re-agreement state once
                        // the user has agreed.
                        PreferencesUtils.remove(PreferencesKey.WEB_PS_AGREEMENT_GET_DATE);
                        PreferencesUtils.remove(PreferencesKey.NEED_PS_AGREEMENT);
                    } else {
                        // On refusal the order is: stop the running sequence, stop heart-rate
                        // measurement, clear the stored account without the flag clear takes, then
                        // open the login screen and finish this activity.
                        getSequenceController().canceSequenced();
                        //心拍計側の計測停止
                        RtHeartrateApp rtHeartrateApp = new RtHeartrateApp(this);
                        rtHeartrateApp.stop();
                        UserAccountManager.clear(false);
                        Intent intent2 = new Intent(this, LoginSignupActivity.class);
                        startActivity(intent2);
                        finish();
                    }
                }
                break;

            case REQUEST_FIRMWARE_UPDATE_COMPLETE_ACTIVITY:
                // Only the intent is kept; a null data intent here means onResume does nothing for
                // this result.
                resultFirmwareUpdateCompleteActivityIntent = data;
                break;

            case REQUEST_FIRMWARE_UPDATE_RESTART_ACTIVITY:
                resultFirmwareUpdateRestartActivityIntent = data;
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The login check repeats the one in onCreate because the token can be removed while this
     * activity is in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.f("MainActivity#onResume:@" + ClassUtils.toHashCodeHexString(this));

        // ログインしていない場合は、ログイン/サインアップ画面に遷移
        if (UserDefault.getRefreshToken() == null) {
            Intent intent = new Intent(this, LoginSignupActivity.class);
            startActivity(intent);
            finish();
        }

        // Each queue of listeners is one-shot: every registered listener is called once and the
        // list is cleared, so listeners must register again before the next launch of that child
        // activity.
        if (resultDetailWebActivity) {
            resultDetailWebActivity = false;
            for (final IErrorDetailWebActivityListener listener : errorDetailWebActivityListeners) {
                listener.onResult();
            }
            errorDetailWebActivityListeners.clear();
        }

        if(resultFirmwareUpdateCompleteActivityIntent != null){
            Bundle bundle = resultFirmwareUpdateCompleteActivityIntent.getExtras();
            // Throws if the result intent has no extras, since getExtras can return null and
            // bundle is used without a check.
            final String firmVersion = bundle.getString("firmVersion");
            for (final IFirmwareUpdateCompleteActivityListener listener : firmwareUpdateCompleteActivityListeners) {
                listener.onResult(firmVersion);
            }
            resultFirmwareUpdateCompleteActivityIntent = null;
            firmwareUpdateCompleteActivityListeners.clear();
        }

        if(resultFirmwareUpdateRestartActivityIntent != null){
            for (final IFirmwareUpdateRestartActivityListener listener : firmwareUpdateRestartActivityListeners) {
                listener.onResult();
            }
            resultFirmwareUpdateRestartActivityIntent = null;
            firmwareUpdateRestartActivityListeners.clear();
        }


        // Because of the break the loop body runs at most once, so one recreate handles however
        // many LoginMessage items pollAll returns in one call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            //ユーザが変わっていたら、再描画
            while (Global.getMessageQueue().pollAll(LoginMessage.class).size() > 0) {
                recreateView("change.user.account");
                break;
            }
        }

        // Resumed after any view recreate, so the controller works against the current fragment.
        sequenceController.onResume();

        // Cleared last, so transitions stay postponed during the result dispatching above.
        postponeTransition = false;
    }

    /**
     * 画面セット
     *
     * @param savedInstanceState Bundle
     */
    private void createView(Bundle savedInstanceState, Bundle bundle) {
        // 画面セット
        setContentView(R.layout.activity_main);

        // 画面作成
        if (savedInstanceState == null) {
            // Fresh start or recreate: a new fragment gets the bundle as its arguments and
            // replaces whatever is in the container.
            settingBase = new SettingBaseFragment();
            settingBase.setArguments(bundle);
            openFragment(settingBase);

        } else {
            // After a system restore the fragment manager has already re-added the fragment, so
            // the existing instance is reused instead of creating a duplicate.
            settingBase = (SettingBaseFragment)getFragment();

            // シーケンスコントローラの状態復元
            sequenceController.restoreInstanceState();
        }
    }

    /**
     * The key reaches the new fragment under ChangeAppState.KEY_CHANGE_APP_STATE; onResume passes
     * "change.user.account" after a login change.
     */
    public void recreateView(String key) {

        if(isDestroy) {
            return;
        }

        if(settingBase != null){
            // Global state is saved from the old fragment before it is replaced, so the new one
            // can pick it up.
            settingBase.saveGlobalInstanceState();
        }

        // 画面再作成
        Bundle bundle = new Bundle();
        bundle.putString(ChangeAppState.KEY_CHANGE_APP_STATE, key);
        // Passing null for savedInstanceState makes createView always build a new fragment rather
        // than reuse the current one.
        MainActivity.this.createView(null, bundle);
    }

    private static final int MENU_ID_MENU1 = 2;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false outside a definite debug build means no options menu is shown at all.
        if (Global.isDefiniteDebug()) {
            menu.add(Menu.NONE, MENU_ID_MENU1, Menu.NONE, "デバッグ用メニュー");

            super.onCreateOptionsMenu(menu);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        boolean ret = false;
        switch (itemId) {
            // Only the debug item is handled here; any other id goes to the superclass.
            case MENU_ID_MENU1: {
                startActivity(new  Intent(this, DebugMenuActivity.class));
                ret = true;

                break;
            }

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils.f("MainActivity#onRestart:@" + ClassUtils.toHashCodeHexString(this));

        // BLE接続可能であれば心拍通知を有効化
        BleBinder ble = Global.getBle();
        // Each condition is checked in order, so getBleService and the pairing checks are reached
        // only when Global holds a BleBinder.
        if(ble !=null && ble.getBleService() != null && ble.isPairing() && ble.isBleEnabled()){
            ble.enableHeartRate();
        }

        // ファームウェアアップデート確認
        new FirmwareUpdateApp(this).firmwareUpdateCheck();

        // Listeners are called in the order they were registered; removing one from inside its own
        // onRestart during this loop would cause a ConcurrentModificationException.
        for(IOnRestartListener listener:restartListener){
            listener.onRestart();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first down event of a key press is handled here; repeated and up events go to
        // the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
                if(settingBase != null) {
                    settingBase.onBackKeyPressed();
                }
                // Back is consumed even when settingBase is null, so in that case the press does
                // nothing at all.
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.f("MainActivity#onStart:@" + ClassUtils.toHashCodeHexString(this));

        // Started on every onStart and unbound in onStop, so this activity holds the service only
        // while it is visible.
        DeviceDataManagerService.srart(this);
    }

    @Override
    protected void onPause() {
        // Set before super.onPause so fragment code reacting to the pause already sees the flag.
        postponeTransition = true;
        super.onPause();
        LogUtils.f("MainActivity#onPause:@" + ClassUtils.toHashCodeHexString(this));

    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.f("MainActivity#onStop:@" + ClassUtils.toHashCodeHexString(this));

        DeviceDataManagerService.unbind(this);
    }

    @Override
    protected void onDestroy() {
        LogUtils.f("MainActivity#onDestroy:@" + ClassUtils.toHashCodeHexString(this));
        // Set before anything else so a recreateView triggered during teardown returns early.
        isDestroy = true;

        sequenceController.onDestroy();

        //twitter連携OneTimeKeyをリセットする
        OneTimeKeyHelper.setKey("TWITTER_CALLBACK_ONETIMEKEY");

        // 画面回転による破棄でなければSNS画面を終了する
        if ((getChangingConfigurations() & ActivityInfo.CONFIG_ORIENTATION) == 0) {
            List<BaseActivity> activities = Global.SnsContainer.getSnsActivities();
            // Always working on index 0 with the removal in finally means each entry leaves the
            // list even when finish throws, so the loop cannot spin forever on a failing activity.
            while(!activities.isEmpty()) {

                try {
                    activities.get(0).finish();
                }
                catch (Exception e){
                    LogUtils.d("SnsActivityFinishException " + e.getMessage());
                }
                finally {
                    //リストから外す
                    activities.set(0, null);
                    activities.remove(0);
                }
            }
        }

        AgainSplashHelper.onDestroy(this);

        //ネットワークProgressを閉じる
        DialogHelper.closeNetworkProgress();

        Global.getDeviceDataManagerServiceIntent();

        // 心拍計GraphApp
        MeterGraphApp meterGraphApp = new MeterGraphApp(this);
        // The upload service is kept running while MeterGraphApp reports an upload in progress, so
        // that upload can finish after this screen is gone.
        if(!meterGraphApp.isUploading()){
            UploadService.stop(this);
        }
        // Unregistered just before super.onDestroy, after all the cleanup above that could still
        // trigger broadcasts.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // シーケンスコントローラの状態保存
        sequenceController.saveInstanceState();
    }

    @Override
    public void onCloseSettingPref(SettingPrefType prefType) {
        // Both open and close are passed straight to the shared SettingPrefApp created in
        // onCreate.
        settingPref.onCloseSettingPref(prefType);
    }

    @Override
    public void onOpenSettingPref(SettingPrefType prefType) {

        settingPref.onOpenSettingPref(prefType);
    }


    /**
     * onRestartEventを委譲したいため保持する
     */
    private List<IOnRestartListener> restartListener = new ArrayList<>();

    /**
     * 任意でこのActivityがonRestartになった場合に呼び出したい処理があれば登録する
     * 任意のタイミングで登録し、必ず解除処理をすること。解除しない場合メモリリークする
     *
     * @param listener リスナー
     */
    public void addOnRestartListener(IOnRestartListener listener) {
        restartListener.add(listener);
    }

    /**
     * @see #addOnRestartListener(IOnRestartListener)
     *
     * @param listener リスナー
     */
    public void removeOnRestartListener(IOnRestartListener listener) {
        restartListener.remove(listener);
    }

    @Override
    public void onCompleteSettingPref(final SettingPrefType prefType, final LocalError localError) {

        // Posting to the main looper lets this callback arrive on any thread, while settingBase is
        // read and updated on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(LogUtils.m() + ":prefType:" + prefType + ":localError:" + localError);

                // The null check runs when the posted task executes, not when it was posted, so a
                // fragment replaced in between gets the result.
                if (settingBase != null) {
                    settingBase.onCompleteSettingPref(prefType, localError);
                }
            }
        });
    }

    @Override
    public void onGet(final LocalError localError, final WebResponseEntity webResponseEntity) {

        // webResponseEntity is used without a null check, so this callback needs a non-null
        // entity.
        LogUtils.d(LogUtils.m() + ":localError:" + localError + ":" + webResponseEntity.getEpsonWebRequestCode());

        // Every response goes to all five receivers; each one has to ignore request codes it does
        // not own.
        settingPref.onGet(localError, webResponseEntity);

        if (settingBase != null) {
            settingBase.onHttpComplete(localError, webResponseEntity);
        }

        inputSleep.onGet(localError, webResponseEntity);
        inputMeal.onGet(localError, webResponseEntity);
        inputWeight.onGet(localError, webResponseEntity);
    }

    @Override
    public void onComplete(final InputAction action, LocalError localError, WebResponseEntity webResponseEntity) {

        LogUtils.d(LogUtils.m() + ":" + action + ":localError:" + localError);

        if (settingBase != null) {
            settingBase.onComplete(action, localError, webResponseEntity);
        }
    }

    @Override
    public void onUpdateGraph(RtHeartrateGraphEntity rtHeartrateDataEntity) {

        if (settingBase != null) {
            settingBase.onUpdateGraph(rtHeartrateDataEntity);
        }
    }

    @Override
    public void onUpdateMeter(RtHeartrateMeterEntity rtHeartrateDataEntity) {

        if (settingBase != null) {
            settingBase.onUpdateMeter(rtHeartrateDataEntity);
        }
    }

    /**
     * The sequence controller is told about the response before the fragment, so the fragment sees
     * the updated sequence state.
     */
    @Override
    public void onGetMeterData() {
        sequenceController.onResponse();

        // instanceof is also false for null, so this check doubles as a null guard on settingBase.
        if(settingBase instanceof IMeterDataGetListener){
            settingBase.onGetMeterData();
        }
    }

    @Override
    public void onComplete(EventMarkerAction action, LocalError localError, WebResponseEntity result) {
        LogUtils.d(LogUtils.m() + ":" + action + ":" + localError);
        // eventMarkerListener is null until an event marker screen registers, so results that
        // arrive earlier are only logged.
        if (eventMarkerListener != null) {
            LogUtils.d("Found EventMarkerFragment, call onComplete");
            eventMarkerListener.onComplete(action, localError, result);
        } else {
            LogUtils.d("Not found EventMarkerFragment");
        }
    }

    @Override
    public void onCompleteActivationPref(LocalError localError, WebResponseEntity webResponseEntity) {
        LogUtils.d(LogUtils.m() + ":" + localError);
    }

    @Override
    public void onGetActivationData(final WebResponseEntity webResponseEntity) {
        // A null entity is reported to the activation callback as WEB_COMMUNICATION_FAIL.
        LogUtils.d(LogUtils.m() + ":" + (webResponseEntity != null ? webResponseEntity.getStatusCode() : "null"));
        if(ActivationPrefApp.getCallback() != null) {
            ActivationPrefApp.getCallback().onReadComplete(webResponseEntity != null ? webResponseEntity.getLocalError() : LocalError.WEB_COMMUNICATION_FAIL, webResponseEntity);
        }
    }

    @Override
    public void onGetSettingPrefData(final LocalError localError) {
        LogUtils.d(LogUtils.m() + ":" + localError);
        if(SettingPrefApp.getCallback() != null) {
            // Settings reads carry no response entity, so the callback always gets null as its
            // second argument.
            SettingPrefApp.getCallback().onReadComplete(localError, null);
        }
    }

    @Override
    public void onCompleteSettingPref(LocalError localError, WebResponseEntity webResponseEntity) {
        LogUtils.d(LogUtils.m() + ":" + localError);
    }

    @Override
    public int getRequestCode() {
        // Child error-detail screens use this code, so their results land in the
        // REQUEST_ERROR_DETAIL_WEB_ACTIVITY branch of onActivityResult.
        return REQUEST_ERROR_DETAIL_WEB_ACTIVITY;
    }

    /**
     * Filled by addErrorDetailWebActivityListener and emptied in onResume after each error-detail
     * result.
     */
    private List<IErrorDetailWebActivityListener> errorDetailWebActivityListeners = new ArrayList<>();

    @Override
    public void addErrorDetailWebActivityListener(IErrorDetailWebActivityListener listener) {
        errorDetailWebActivityListeners.add(listener);
    }

    @Override
    public int getFirmwareUpdateCompleteRequestCode() {
        return REQUEST_FIRMWARE_UPDATE_COMPLETE_ACTIVITY;
    }

    private List<IFirmwareUpdateCompleteActivityListener> firmwareUpdateCompleteActivityListeners = new ArrayList<>();

    @Override
    public void addFirmwareUpdateCompleteActivityListener(IFirmwareUpdateCompleteActivityListener listener) {
        // Added entries stay until a firmware-complete result is delivered in onResume;
        // registering the same listener twice calls it twice.
        firmwareUpdateCompleteActivityListeners.add(listener);
    }

    @Override
    public int getFirmwareUpdateRestartRequestCode() {
        return REQUEST_FIRMWARE_UPDATE_RESTART_ACTIVITY;
    }

    private List<IFirmwareUpdateRestartActivityListener> firmwareUpdateRestartActivityListeners = new ArrayList<>();

    @Override
    public void addFirmwareUpdateRestartActivityListener(IFirmwareUpdateRestartActivityListener listener) {
        // Cleared only when a restart result arrives, so listeners added without a result stay
        // queued until the next one.
        firmwareUpdateRestartActivityListeners.add(listener);
    }

    @Override
    public void onResponseHRTrend(HRTrendServiceResponseEntity responseEntity) {
        // Type-checked before forwarding, so a null settingBase is skipped without an error.
        if(settingBase instanceof IHRTrendListener){
            settingBase.onResponseHRTrend(responseEntity);
        }
    }

    @Override
    public void onResponseWorkout(WorkoutServiceResponseEntity responseEntity) {
        if(settingBase instanceof IWorkoutListener) {
            settingBase.onResponseWorkout(responseEntity);
        }
    }

    @Override
    public void onResponseWorkoutPulse(WorkoutPulseServiceResponseEntity responseEntity) {
        if(settingBase instanceof IWorkoutPulseListener) {
            settingBase.onResponseWorkoutPulse(responseEntity);
        }
    }

    @Override
    public void onResponseDeviceInfo(WebResponseEntity webResponseEntity) {
        LogUtils.d(LogUtils.m() + ":" + (webResponseEntity != null ? webResponseEntity.getStatusCode() : "null"));

        if(DeviceInfoApp.getCallback() != null) {
            // Same null handling as onGetActivationData: a null entity becomes
            // WEB_COMMUNICATION_FAIL for the DeviceInfoApp callback.
            DeviceInfoApp.getCallback().onReadComplete(webResponseEntity != null ? webResponseEntity.getLocalError() : LocalError.WEB_COMMUNICATION_FAIL, webResponseEntity);
        }
    }

    @Override
    public void onLocalError(LocalError localError) {
        // Shows the standard dialog for the given error; every button and cancel action does
        // nothing beyond closing it.
        DialogHelper.openCommonDialog(this, localError, new CommonDialog.CommonDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onButtonClick(CommonDialog dialog, int id) {

            }

            @Override
            public void onDetailButtonClick(LocalError localError) {

            }
        });
    }

    /**
     * The healthcare sync, cooperation and unlink callbacks below do nothing in this activity.
     */
    @Override
    public void onSyncSuccessed() {

    }

    @Override
    public void onCooperationSuccessed() {

    }

    @Override
    public void onCooperationFailed(boolean hasResolution) {

    }

    @Override
    public void onCooperationFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onUnlinkSuccessed() {

    }

    @Override
    public void onUnlinkFailed(Status status) {

    }

}
