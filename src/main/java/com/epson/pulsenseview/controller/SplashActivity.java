/*
 * Runs the launch screen: on Android 13 and later it first asks for notification permission, then
 * a background task purges expired cache rows, shifts account data, deletes cached firmware and
 * holds the screen for three seconds before startNextActivity picks a route. A user without a
 * refresh token goes to the license or login screen, sometimes after a location dialog. A
 * logged-in user starts a chain of web loads whose answers arrive in onGet, where each request
 * code starts the next load or picks the next screen. Screen changes by class go through the
 * private startActivity(Class), whose worker thread waits for the BLE binder and then either
 * starts the screen or, if the activity is paused, stores it in nextActivityclass for onResume.
 * The flag postponeTransition, guarded by lock, is the state shared between onPause, onResume and
 * that worker thread.
 */
package com.epson.pulsenseview.controller;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.application.WebAppOneTimeKey;
import com.epson.pulsenseview.application.WebAppUsers;
import com.epson.pulsenseview.application.WebPFFatRecords;
import com.epson.pulsenseview.application.WebPFWeightRecords;
import com.epson.pulsenseview.application.WebPfUsers;
import com.epson.pulsenseview.application.firmwareupdate.FirmwareUpdateApp;
import com.epson.pulsenseview.application.meter.RtHeartrateApp;
import com.epson.pulsenseview.ble.controller.BleBinder;
import com.epson.pulsenseview.constant.CommonDialogType;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HelpUrl;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.entity.appmessage.RtHeartrateNotRestoredMessage;
import com.epson.pulsenseview.entity.sqlite.WorkAccountRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkBodyFatRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkBodyWeightRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.exception.alert.UnknownErrorException;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.AgainSplashHelper;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper.CountryType;
import com.epson.pulsenseview.helper.ErrorCountHelper;
import com.epson.pulsenseview.helper.RebootConfirmHelper;
import com.epson.pulsenseview.model.helper.OsSetting;
import com.epson.pulsenseview.model.helper.UserAccountManager;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.sqlite.CacheAccountRecordModel;
import com.epson.pulsenseview.model.sqlite.CacheBasicInfoRecordModel;
import com.epson.pulsenseview.model.sqlite.CacheBodyWeightRecordsModel;
import com.epson.pulsenseview.model.sqlite.CacheEventMarkerRecordsModel;
import com.epson.pulsenseview.model.sqlite.CacheGoalRecordModel;
import com.epson.pulsenseview.model.sqlite.CacheMealRecordsModel;
import com.epson.pulsenseview.model.sqlite.CacheMealsSummaryRecordsModel;
import com.epson.pulsenseview.model.sqlite.CachePhysicalFitnessRecordModel;
import com.epson.pulsenseview.model.sqlite.CachePulsesRecordsModel;
import com.epson.pulsenseview.model.sqlite.CachePulsesSummaryRecordsModel;
import com.epson.pulsenseview.model.sqlite.CacheSimpleSummaryRecordModel;
import com.epson.pulsenseview.model.sqlite.CacheSleepRecordsModel;
import com.epson.pulsenseview.model.sqlite.CacheSleepsSummaryRecordsModel;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkAccountRecordModel;
import com.epson.pulsenseview.model.sqlite.WorkBodyFatRecordsModel;
import com.epson.pulsenseview.model.sqlite.WorkBodyWeightRecordsModel;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.view.dialog.CommonDialog;
import com.epson.pulsenseview.view.dialog.ErrorDialog;
import com.epson.pulsenseview.view.mainapp.meter_graph.MeterGraphFragment;
import com.epson.pulsenseview.view.mainapp.meter_graph.RtHeartrateFragment;
import com.epson.pulsenseview.view.mainapp.meter_graph.detail_data.CalorieDetailDataFragment;
import com.epson.pulsenseview.view.mainapp.meter_graph.detail_data.ExerciseDetailDataFragment;
import com.epson.pulsenseview.view.mainapp.meter_graph.detail_data.ExerciseDetailDetailDataFragment;
import com.epson.pulsenseview.view.mainapp.meter_graph.detail_data.SleepDetailDataFragment;
import com.epson.pulsenseview.view.mainapp.meter_graph.detail_data.StepDetailDataFragment;
import com.epson.pulsenseview.view.mainapp.meter_graph.detail_data.StressDetailDataFragment;
import com.epson.pulsenseview.view.meter.MeterImageManager;
import com.epson.pulsenseview.view.setting.EnvironmentSettingFragment;
import com.epson.pulsenseview.view.setting.SettingBaseFragment;

import java.util.List;

public class SplashActivity
        extends BaseBCRActivity {
    /**
     * Request code passed to ErrorDetailWebActivity when a dialog's detail button opens a help
     * page; onActivityResult uses it to resume the flow when the user comes back.
     */
    private static final int REQUEST_CODE_PERMISSION = 1;
    /**
     * Lets anonymous listeners and worker-thread runnables refer to the activity, where this would
     * mean the inner object.
     */
    private SplashActivity selfActivity = this;

    /**
     * Set true in onPause and false at the end of onResume. The BLE-wait thread reads it under
     * lock to choose between starting the next screen and storing it in nextActivityclass.
     * startNextActivity also reads it to skip the location dialog.
     */
    private boolean postponeTransition = false; // Transition処理を遅延させる

    // 画面遷移の遅延制御用ロック
    private Object lock = new Object();

    // 最初のSplashActivity起動の時だけ行う処理がある場合にアプリプロセス実行中１回目だけ true
    private boolean firstBootOfProcessRun = true;

    // ファームウェアアップデート後の再起動画面を複数回起動しないようにするためのフラグ
    private boolean isCalledActivity = false;
    // onCreate()などで通知許可を要求済みかどうか
    private boolean onCreateRequestedPermission = false;
    /**
     * Created in onCreate and executed by whichever path sees the permission granted first.
     * onResume executes it only while its status is PENDING, because an AsyncTask cannot be
     * executed twice. onCancelled sets it to null.
     */
    private SplashAsyncTask asyncTask = null;

    /**
     * ファームウェアアップデート後の再起動画面を表示する。
     */
    protected void startFirmwareUpdateRestartActivity() {
        LogUtils.d(LogUtils.m() + ":");
        // Several routing paths in onGet and nextStep can call this, so the flag starts the
        // restart screen at most once per instance. The FROM_SPLASH extra is set to true, and this
        // activity then finishes.
        if (!isCalledActivity) {
            isCalledActivity = true;
            Intent intent = new Intent(SplashActivity.this, FirmwareUpdateRestartActivity.class);
            intent.putExtra("FROM_SPLASH", true);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 通知の説明ダイアログ
     */
    private void showDescDialogAndRequestPermission() {
        // Both the OK button and cancel set onCreateRequestedPermission again before launching the
        // system prompt, so onResume after the dialog does not also show the settings dialog. The
        // launcher callback clears the flag once the prompt answers.
        DialogHelper.openCommonDialog(SplashActivity.this, CommonDialogType.OK, getResources().getString(R.string.error_post_notification_permission_denied), new CommonDialog.CommonDialogListener() {
            @Override
            public void onButtonClick(CommonDialog dialog, int whichButton) {
                // OKボタンタップ後も権限要求を表示させる
                onCreateRequestedPermission = true;
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
            @Override
            public void onDetailButtonClick(LocalError error) {}
            @Override
            public void onCancel() {
                // 閉じた場合も権限要求を表示させる
                onCreateRequestedPermission = true;
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }, true);
    }

    /**
     * 通知オフの説明ダイアログから設定アプリの通知設定画面へ遷移
     */
    private void showDescDialogAndGotoOsAppSettings() {
        DialogHelper.openCommonDialog(SplashActivity.this, CommonDialogType.OK, getResources().getString(R.string.error_post_notification_permission_denied), new CommonDialog.CommonDialogListener() {
            @Override
            public void onButtonClick(CommonDialog dialog, int whichButton) {
                // On API 26 and later this opens the app's own notification settings page via
                // EXTRA_APP_PACKAGE. Earlier versions open the app details page from a package
                // URI. Cancel does nothing, so the splash stays until a later onResume checks the
                // permission again.
                if(Build.VERSION.SDK_INT >= 26){
                    Intent intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, "com.epson.pulsenseview");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", "com.epson.pulsenseview", null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
            @Override
            public void onDetailButtonClick(LocalError error) {}
            @Override
            public void onCancel() {}
        }, true);
    }

    /**
     * Destination stored by the BLE-wait thread when the activity was paused. onResume starts it
     * and finishes the splash.
     */
    private Class<?> nextActivityclass = null;
    /**
     * Runs on the UI thread after the background task. With a refresh token it starts a
     * WebAppUsers load, whose answer drives onGet. Outside the USA and Canada, with both GPS and
     * Wi-Fi off and the activity not paused, it first shows the location dialog. Without a token
     * it chooses between license, login/signup and the location dialog; a chosen Intent is started
     * directly at the end of the method, bypassing the BLE wait.
     */
    private void startNextActivity(){

        LogUtils.d("SplashActivity#startNextActivity");

        Intent intent = null;
        // ログイン済み
        String refreshToken = UserDefault.getRefreshToken();
        // A null or empty refresh token is treated as not logged in.
        if (refreshToken != null && refreshToken.length() > 0) {
            // GPS無し
            if (EnvironmentPreferenceHelper.getCountry() != CountryType.USA
                    && EnvironmentPreferenceHelper.getCountry() != CountryType.CANADA
                    && !OsSetting.isGpsEnabled(this)
                    && !OsSetting.isWifiEnabled(this)) {
                // GPS無しの対処法説明を表示
                if(postponeTransition == false){
                    // The negative button and cancel both continue to the user load. The detail
                    // button opens the help page, and onActivityResult restarts the load on
                    // return. Other buttons do nothing in this listener.
                    DialogHelper.openCommonDialog(this, LocalError.LOCATION, new CommonDialog.CommonDialogListener() {
                        @Override
                        public void onButtonClick(CommonDialog dialog, int whichButton) {
                            LogUtils.d(LogUtils.m() + ":which:" + whichButton);
                            // メインアプリへ
                            if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
                                new WebAppUsers(selfActivity).loadData(true);
                            }
                        }

                        @Override
                        public void onDetailButtonClick(LocalError error) {
                            ErrorDetailWebActivity.start(selfActivity, HelpUrl.getHelpLocalErrorURL(error), REQUEST_CODE_PERMISSION);
                        }

                        @Override
                        public void onCancel() {
                            // 閉じてもクラウドへ
                            new WebAppUsers(selfActivity).loadData(true);
                        }
                    });
                }else{
                    // 説明ダイアログを出すとonPause()でtransitionが抑止されるため、アプリ動作の継続と「設定」ボタンからのGPS遷移動作のバランスを取るため
                    new WebAppUsers(this).loadData(true);
                }
                // GPS有り、または米国・カナダでは位置情報不要
            } else {
                // ユーザーの認証情報を取得
                // クラウドからのレスポンス受領後に次画面を表示
                // onGet()を参照
                new WebAppUsers(this).loadData(true);
            }
            // 未ログイン
        } else {
            // ライセンス未同意ならライセンス画面へ遷移
            if (PreferencesUtils.getInt(PreferencesKey.ACTIVATION_STEP) == 0) {
                // ACTIVATION_STEP 0 sends the user to the license screen before any location
                // check. In this branch only the USA is exempt from the GPS/Wi-Fi test; Canada is
                // not tested here.
                intent = new Intent(selfActivity, LicenseActivity.class);
            } else if (EnvironmentPreferenceHelper.getCountry() == CountryType.USA
                    || OsSetting.isGpsEnabled(this)
                    || OsSetting.isWifiEnabled(this)) {
                intent = new Intent(selfActivity, LoginSignupActivity.class);
            } else if (postponeTransition) {
                // 説明ダイアログを出すとonPause()でtransitionが抑止されるため、アプリ動作の継続と「設定」ボタンからのGPS遷移動作のバランスを取るため
                intent = new Intent(selfActivity, LoginSignupActivity.class);
            } else {
                // GPS無しの対処法説明を表示
                DialogHelper.openCommonDialog(this, LocalError.LOCATION, new CommonDialog.CommonDialogListener() {
                    @Override
                    public void onButtonClick(CommonDialog dialog, int whichButton) {
                        LogUtils.d(LogUtils.m() + ":which:" + whichButton);
                        if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
                            // ログインアプリへ
                            nextStep();
                        }
                    }

                    @Override
                    public void onDetailButtonClick(LocalError error) {
                        ErrorDetailWebActivity.start(selfActivity, HelpUrl.getHelpLocalErrorURL(error), REQUEST_CODE_PERMISSION);
                    }

                    @Override
                    public void onCancel() {
                        nextStep();
                    }
                });
            }
        }
        // Runs on every route, after the load or dialog above has been started; those are
        // asynchronous, so the cleanup happens before their results arrive. When this is neither a
        // repeat splash nor the first call, only the progress dialog is closed.
        if(AgainSplashHelper.isAgainSplash(this) || firstBootOfProcessRun){
            // 2回目以降起動時のSplash起動の場合とプロセス実行中1回目のSplash起動の場合

            // 画面状態情報をメモリから削除 必要な場合は他からも参照
            Global.getSaveState().clear(MeterGraphFragment.class.getName());
            Global.getSaveState().clear(CalorieDetailDataFragment.class.getName());
            Global.getSaveState().clear(ExerciseDetailDataFragment.class.getName());
            Global.getSaveState().clear(ExerciseDetailDetailDataFragment.class.getName());
            Global.getSaveState().clear(SleepDetailDataFragment.class.getName());
            Global.getSaveState().clear(StepDetailDataFragment.class.getName());
            Global.getSaveState().clear(StressDetailDataFragment.class.getName());
            Global.getSaveState().clear(EnvironmentSettingFragment.class.getName());
            Global.getSaveState().clear(SettingBaseFragment.class.getName());

            // リアルタイム心拍数アプリで計測データなしの場合（計測途中では無い場合）
            if (new RtHeartrateApp(this).getMeasureCount() == 0) {
                // リアルタイム心拍数アプリの前のメニューに戻す
                Global.getSaveState().clear(RtHeartrateFragment.class.getName());
                // リアルタイム心拍数アプリ選択前の状態にする
                Global.getMessageQueue().offer(new RtHeartrateNotRestoredMessage());
            }
        }else{
            // ローディングダイアログを消す
            DialogHelper.closeNetworkProgressForSplash();
        }

        firstBootOfProcessRun = false;

        // The Intent stays null when a web load or a dialog was started. Those paths reach the
        // next screen later through onGet or nextStep.
        if (null == intent) {
            return;
        }

        // 次画面のアクティビティを起動
        selfActivity.startActivity(intent);
        // 自身のアクティビティを終了
        selfActivity.finish();
    }

    /**
     * Routes from local preferences only. A stored birthday is required, otherwise login/signup. A
     * stored step of 1 is promoted to 2 first. For example, with step 2, no bonded device and no
     * pending restart, the result is PairingActivity. With step 3 the else branch applies: the
     * restart screen, then the pairing screen if RebootConfirmHelper asks for pairing, otherwise
     * MainActivity. onGet repeats these rules for local errors.
     */
    private void nextStep() {
        if (PreferencesUtils.getString(PreferencesKey.BIRTHDAY) != null) {
            LogUtils.d(LogUtils.m() + ":" + PreferencesUtils.getInt(PreferencesKey.ACTIVATION_STEP));
            if (PreferencesUtils.getInt(PreferencesKey.ACTIVATION_STEP) == 1) {
                PreferencesUtils.setInt(PreferencesKey.ACTIVATION_STEP, 2);
            }
            // 初期設定前
            if (PreferencesUtils.getInt(PreferencesKey.ACTIVATION_STEP) == 1) {
                startActivity(LoginSignupActivity.class);
                // 繋いでなければペアリング画面へ
            } else if (Global.getBle().isPairing() == false && PreferencesUtils.getInt(PreferencesKey.ACTIVATION_STEP) != 3) {
                // ファームウェアアップデート後の再起動が必要なら再起動画面へ
                if (RebootConfirmHelper.needsFirmwareUpdateRestart()) {
                    startFirmwareUpdateRestartActivity();
                } else {
                    startActivity(PairingActivity.class);
                }
                // 繋いでたらメイン画面へ
                // ファームウェア書き込み途中
            } else {
                if (RebootConfirmHelper.needsFirmwareUpdateRestart()) {
                    startFirmwareUpdateRestartActivity();
                } else if (RebootConfirmHelper.needsPairing()) {
                    startActivity(PairingActivity.class);
                } else {
                    startActivity(MainActivity.class);
                }
            }
        } else {
            startActivity(LoginSignupActivity.class);
        }

    }

    /**
     * DBのメンテを行う AsyncTask
     */
    private class SplashAsyncTask
            extends
            AsyncTask<SplashActivity.Params, SplashActivity.Progress, SplashActivity.Result> {
        private boolean readyToRead = false;

        @Override
        protected SplashActivity.Result doInBackground(
                SplashActivity.Params... arg0) {
            // Opens the database and deletes expired rows from each cache table in turn. An
            // UnknownErrorException from any deletion skips the remaining deletions and shows an
            // error dialog whose close handler does nothing. The account data shift and the
            // firmware cache deletion still run afterwards.
            LogUtils.d("SplashAsyncTask#doInBackground");

            try {
                // DBを開く
                Database db = Database.open(false);


                CacheAccountRecordModel.deleteExpiration(db); // アカウント情報
                CacheBasicInfoRecordModel.deleteExpiration(db);
                CacheBodyWeightRecordsModel.deleteExpiration(db); // 体重測定記録
                CacheGoalRecordModel.deleteExpiration(db);
                CacheMealRecordsModel.deleteExpiration(db);
                CacheMealsSummaryRecordsModel.deleteExpiration(db);
                CachePhysicalFitnessRecordModel.deleteExpiration(db);
                CachePulsesRecordsModel.deleteExpiration(db);
                CachePulsesSummaryRecordsModel.deleteExpiration(db);

                CacheSleepRecordsModel.deleteExpiration(db);
                CacheSleepsSummaryRecordsModel.deleteExpiration(db);


                CacheEventMarkerRecordsModel.deleteExpiration(db);
                CacheSimpleSummaryRecordModel.deleteExpiration(db);

            } catch (UnknownErrorException e) {
                LocalError Error = LocalError.UNKNOWN_ERROR;
                ErrorDialog dialog = ErrorDialog.newInstance(Error.getErrorCoodeString(),
                        Global.getContext().getString(Error.getStringId()));
                dialog.setListener(new ErrorDialog.ErrorDialogListener() {
                    @Override
                    public void onClose(DialogFragment dialog, int which) {
                    }
                });
                dialog.show(selfActivity.getSupportFragmentManager(),
                        ErrorDialog.class.getSimpleName());
            }

            // ユーザーアカウントマネージャーのデータを日替わり処理する
            UserAccountManager.splashDataShift();

            // モバイルアプリでキャッシュしているファームウェアを削除する（不要なデータを残さない）
            new FirmwareUpdateApp(SplashActivity.this).deleteCache();

            // スプラッシュを表示する時間
            try{
                // Fixes the minimum splash time at 3000 ms on top of the maintenance work. An
                // interrupt is only logged and the task returns at once.
                Thread.sleep(3000);
            }catch(InterruptedException e){
                LogUtils.e(e.getMessage());
            }

            // No result is produced; onPostExecute ignores the value.
            return null;
        }

        @Override
        protected void onPostExecute(SplashActivity.Result result) {
            super.onPostExecute(result);
            LogUtils.d("SplashAsyncTask#onPostExecute");
            // onPostExecute already runs on the UI thread, and runOnUiThread runs its action
            // immediately when called there, so startNextActivity is effectively called directly.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 次画面へ
                    startNextActivity();


                }
            });
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Setting the field to null makes the PENDING check in onResume skip the task.
            asyncTask = null;
        }
    }

    /**
     * Result, Progress and Params are empty marker types used only as AsyncTask type parameters;
     * execute passes no parameters and the result is null.
     */
    private interface Result {}

    private interface Progress {}

    private interface Params {}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d(LogUtils.m() + ":" + requestCode);
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION: {
                if (UserDefault.getRefreshToken() == null) {
                    startActivity(LoginSignupActivity.class);
                } else {
                    // 認証トークンが存在するなら次画面へ
                    // onGet()を参照
                    new WebAppUsers(selfActivity).loadData(true);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(LogUtils.m() + ":Global:Uptime" + Global.getStartUptimeMillis());
        LogUtils.d(LogUtils.m() + ":Splash.onCreate:Uptime" + SystemClock.uptimeMillis());

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_splash);
        // FLAG_KEEP_SCREEN_ON keeps the display awake while the splash and its waits run.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // The task is created here but started only once notification permission is known to be
        // granted: here, from the launcher callback, or from onResume.
        asyncTask = new SplashAsyncTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13以降は通知の許可を確認する
            if (checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // The explanation dialog appears when Android asks for a rationale or when no
                // explanation has been recorded yet. Recording it right after opening the dialog
                // means later launches go straight to the system prompt unless a rationale is
                // requested.
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)
                        || !PreferencesUtils.getBoolean(PreferencesKey.IS_ALREADY_EXPLAINED_FOR_NOTIFICATION)) {
                    onCreateRequestedPermission = true;
                    showDescDialogAndRequestPermission();
                    PreferencesUtils.setBoolean(PreferencesKey.IS_ALREADY_EXPLAINED_FOR_NOTIFICATION, true);
                } else {
                    // 説明済みなら直接許可を要求する
                    onCreateRequestedPermission = true;
                    requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                }
            } else {
                // 許可済
                asyncTask.execute();
                // Below API 33, or with the permission already granted, the task starts
                // immediately together with the splash progress dialog.
                DialogHelper.openNetworkProgressForSplash(this);
            }
        } else {
            LogUtils.d("SplashActivity: Less API33");
            asyncTask.execute();
            DialogHelper.openNetworkProgressForSplash(this);
        }

        // メーターのimage一覧を読み込む
        MeterImageManager.get().loadImages(Global.getContext());
    }

    @Override
    protected void onStart() {
        LogUtils.d(LogUtils.m());
        super.onStart();
    }

    @Override
    protected void onPause() {
        // Marking the transition as postponed before the activity pauses makes the BLE-wait thread
        // store the destination instead of starting it. It also makes a pending startNextActivity
        // skip the location dialog.
        synchronized (lock) {
            LogUtils.d(LogUtils.m());
            postponeTransition = true;
            super.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        LogUtils.d(LogUtils.m());
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.splash, menu);
        return true;
    }

    /**
     * 保留中の画面遷移があればここで行う。
     */
    @Override
    protected void onResume() {
        // Runs under lock so a worker thread cannot store or start a screen between these steps.
        // The permission is re-checked only when no request is outstanding. If it is missing, the
        // settings dialog opens. If it is granted, for example after the user enabled it in
        // settings, a task still PENDING is started.
        synchronized (lock) {

            super.onResume();

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && onCreateRequestedPermission == false){
                if (checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    // POST_NOTIFICATIONS許可ない場合
                    showDescDialogAndGotoOsAppSettings();
                } else {
                    // POST_NOTIFICATIONS許可ある場合、未実行のときだけ実行する
                    if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.PENDING) {
                        asyncTask.execute();
                        DialogHelper.openNetworkProgressForSplash(this);
                    }
                }
            }

            LogUtils.d(LogUtils.m());
            // Starts a destination stored while paused, then finishes the splash and closes any
            // PSReAgreementActivity instances. LoginSignupActivity instances are finished only
            // inside the size check of the PSReAgreement list, so with that list empty they are
            // left open.
            if (nextActivityclass != null) {
                Intent intent = new Intent(this, nextActivityclass);
                startActivity(intent);
                finish();

                //PSReAgreementActivity、LoginSignupActivity がBackgroundで残っていたら強制的に終了させる
                if (Global.getPsReAgreementActivityList().size() > 0) {
                    // 表示中のダイアログも同じタイミングで消す
                    for (PSReAgreementActivity mPSReAgreementActivity : Global.getPsReAgreementActivityList()) {
                        mPSReAgreementActivity.close(false);
                    }
                    for (LoginSignupActivity mLoginSignupActivity : Global.getLoginSignupActivityList()) {
                        mLoginSignupActivity.finish();
                    }
                }

            }
            // Cleared last so that results arriving from now on start their screens directly.
            postponeTransition = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtils.d(LogUtils.m() + ":");
        // 空のBundleを保存しないための回避策
        if (outState.isEmpty()) {
            outState.putBoolean("WORKAROUND_FOR_BUG_19917_KEY", true);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 完全にログイン前のアプリにこれ以上戻らないようここでブロックする。
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    return true; // BACKキーを無効にする
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onGet(LocalError localError, WebResponseEntity entity) {
        LogUtils.d(LogUtils.m() + ":localError=" + localError + ":"
                + entity.getEpsonWebRequestCode());
        // エラー
        if (localError != LocalError.ERROR_NONE) {
            // A local WEB_PROFILE_NOT_FOUND goes to login/signup without clearing the stored
            // account, unlike the API-error path below.
            if (localError == LocalError.WEB_PROFILE_NOT_FOUND) {
                startActivity(LoginSignupActivity.class);
                return;
            }

            // Any other local error falls back to the same preference-based routing as nextStep.
            if (PreferencesUtils.getString(PreferencesKey.BIRTHDAY) != null) {
                LogUtils.d(LogUtils.m() + ":" + PreferencesUtils.getInt(PreferencesKey.ACTIVATION_STEP));
                if (PreferencesUtils.getInt(PreferencesKey.ACTIVATION_STEP) == 1) {
                    PreferencesUtils.setInt(PreferencesKey.ACTIVATION_STEP, 2);
                }
                // 初期設定前
                if (PreferencesUtils.getInt(PreferencesKey.ACTIVATION_STEP) == 1) {
                    startActivity(LoginSignupActivity.class);
                    // 繋いでなければペアリング画面へ
                } else if (Global.getBle().isPairing() == false && PreferencesUtils.getInt(PreferencesKey.ACTIVATION_STEP) != 3) {
                    // ファームウェアアップデート後の再起動が必要なら再起動画面へ
                    if (RebootConfirmHelper.needsFirmwareUpdateRestart()) {
                        startFirmwareUpdateRestartActivity();
                    } else {
                        startActivity(PairingActivity.class);
                    }
                    // 繋いでたらメイン画面へ
                    // ファームウェア書き込み途中
                } else {
                    if (RebootConfirmHelper.needsFirmwareUpdateRestart()) {
                        startFirmwareUpdateRestartActivity();
                    } else if (RebootConfirmHelper.needsPairing()) {
                        startActivity(PairingActivity.class);
                    } else {
                        startActivity(MainActivity.class);
                    }
                }
            } else {
                startActivity(LoginSignupActivity.class);
            }

        } else
            // APIエラーはCloudからのエラーと判断
            if (entity.isApiError()) {
                // ログインしなおさせる
                if (entity.getLocalError() == LocalError.WEB_INVALID_GRANT_1
                        || entity.getLocalError() == LocalError.WEB_PROFILE_NOT_FOUND) {
                    UserAccountManager.clear();
                    // ログイン/サインアップ画面に遷移する。
                    startActivity(LoginSignupActivity.class);
                    return;
                } else {
                    // エラーダイアログを表示する
                    DialogHelper.openCommonDialog(this, entity.getLocalError(), new CommonDialog.CommonDialogListener() {
                        @Override
                        public void onButtonClick(CommonDialog dialog, int whichButton) {
                            LogUtils.d(LogUtils.m() + ":");
                        }

                        @Override
                        public void onDetailButtonClick(LocalError error) {
                            ErrorDetailWebActivity
                                    .start(
                                            selfActivity,
                                            HelpUrl.getHelpLocalErrorURL(error),
                                            REQUEST_CODE_PERMISSION);
                        }

                        @Override
                        public void onCancel() {
                            LogUtils.d(LogUtils.m() + ":");
                        }
                    });
                }
            } else
                // 成功
                if (localError == LocalError.ERROR_NONE) {
                    // プロフィール
                    if (entity.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_PROFILE) {
                        // 続けて体重記録を取得する
                        new WebPFWeightRecords(this).loadData(true, null, null, 1, 0, "desc");
                    }
                    // 体重
                    else if (entity.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_WEIGHT) {
                        // Stores the value of the first row in the weight work table as
                        // CURRENT_WEIGHT, or null when the table is empty, then starts the body
                        // fat load.
                        List<WorkBodyWeightRecordEntity> workData = WorkBodyWeightRecordsModel
                                .selectAll(Database.open(true));
                        if (workData.size() > 0) {
                            PreferencesUtils.setString(PreferencesKey.CURRENT_WEIGHT,
                                    workData.get(0).getValue());
                        } else {
                            PreferencesUtils.setString(PreferencesKey.CURRENT_WEIGHT, null);
                        }
                        LogUtils.d(LogUtils.m() + ":"
                                + PreferencesUtils.getString(PreferencesKey.CURRENT_WEIGHT));
                        new WebPFFatRecords(this).loadData(true, null, null, 1, 0, "desc");
                    }
                    // 体脂肪
                    else if (entity.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_FAT) {
                        List<WorkBodyFatRecordEntity> workData = WorkBodyFatRecordsModel
                                .selectAll(Database.open(true));
                        // Same as for weight: the first row of the fat work table becomes
                        // CURRENT_FAT, or null when the table is empty. Then WebPfUsers is loaded.
                        if (workData.size() > 0) {
                            PreferencesUtils.setString(PreferencesKey.CURRENT_FAT,
                                    workData.get(0).getValue());
                        } else {
                            PreferencesUtils.setString(PreferencesKey.CURRENT_FAT, null);
                        }
                        new WebPfUsers(this).loadData(true, true);
                    } else
                    // アカウント
                    if (entity.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_ACCOUNT) { // 生年月日チェック
                        // An empty account work table throws BadLogicException out of onGet. A
                        // date of birth means setup is done and routing starts; without one, a
                        // one-time key is requested.
                        List<WorkAccountRecordEntity> workData = WorkAccountRecordModel.selectAll(Database.open(true));
                        // レコードなし
                        if (workData.size() <= 0) {
                            throw new BadLogicException("アカウント情報のレコードがない");
                        }
                        // 初期設定済みチェック
                        if (workData.get(0).getDateOfBirth() != null) {
                            LogUtils.d(LogUtils.m() + ":" + PreferencesUtils.getInt(PreferencesKey.ACTIVATION_STEP));

                            if (PreferencesUtils.getInt(PreferencesKey.ACTIVATION_STEP) == 1) {
                                PreferencesUtils.setInt(PreferencesKey.ACTIVATION_STEP, 2);
                            }
                            // 初期設定前
                            if (PreferencesUtils.getInt(PreferencesKey.ACTIVATION_STEP) == 1) {
                                startActivity(LoginSignupActivity.class);
                                // 繋いでなければペアリング画面へ
                            } else if (Global.getBle().isPairing() == false && PreferencesUtils.getInt(PreferencesKey.ACTIVATION_STEP) != 3) {
                                // ファームウェアアップデート後の再起動が必要なら再起動画面へ
                                if (RebootConfirmHelper.needsFirmwareUpdateRestart()) {
                                    startFirmwareUpdateRestartActivity();
                                } else {
                                    startActivity(PairingActivity.class);
                                }
                                // 繋いでたらメイン画面へ
                            } else {
                                // Unlike nextStep, this branch also checks the stored pairing
                                // data. With step 2, a bonded device, no pending restart and no
                                // pairing request, MainActivity opens only if the device UUID,
                                // device name, serial number and last-summary date are all stored;
                                // if any is null, PairingActivity opens instead. Step 3 goes to
                                // MainActivity without that check.
                                if (RebootConfirmHelper.needsFirmwareUpdateRestart()) {
                                    startFirmwareUpdateRestartActivity();
                                } else if (RebootConfirmHelper.needsPairing()) {
                                    startActivity(PairingActivity.class);
                                } else if (PreferencesUtils.getInt(PreferencesKey.ACTIVATION_STEP) == 3) {
                                    startActivity(MainActivity.class);
                                } else {
                                    if (PreferencesUtils.getString(PreferencesKey.PAIRING_DEVICE_UUID) != null
                                            && PreferencesUtils.getString(PreferencesKey.PAIRING_DEVICE_NAME) != null
                                            && PreferencesUtils.getString(PreferencesKey.DEVICE_SERIAL_NO) != null
                                            && PreferencesUtils.getString(PreferencesKey.LAST_SUMMARY_READY_DATE) != null) {
                                        // すでにペアリング済みならメイン画面へ
                                        startActivity(MainActivity.class);
                                    } else {
                                        startActivity(PairingActivity.class);
                                    }
                                }
                            }
                        }
                        // 生年月日が未設定
                        else {
                            new WebAppOneTimeKey(this).loadData(true);
                        }
                    }
                    // ワンタイムキー取得済み: the sign-up page opens from the login screen, which
                    // asks for its own key after login (LoginSignupActivity handles this answer).
                    else if (entity.getEpsonWebRequestCode() == EpsonWebRequestCode.GET_ONE_TIME_KEY) {
                        startActivity(LoginSignupActivity.class);
                    }
                }
        // エラーカウントを初期化する。
        ErrorCountHelper.initDate();
    }


    // BleBinderの準備を待ってから指定の画面へ遷移する
    private void startActivity(final Class<?> activityClass) {
        // Returns at once; a worker thread does the waiting so the UI thread is not blocked.
        LogUtils.d("SplashActivity#startActivity");

        new Thread(new Runnable() {

            @Override
            public void run() {
                BleBinder mBleBinder = Global.getBle();
                int retryCount = 0;
                boolean invalidBleBinderFlg = false;
                // BleBinder設定待ち
                while (mBleBinder == null || mBleBinder.getBleService() == null) {
                    LogUtils.d(LogUtils.m() + ":" + retryCount);

                    // 待つ
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // タイムアウトチェック
                    retryCount++;
                    if (retryCount > 10) {
                        invalidBleBinderFlg = true;
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // エラー表示
                                DialogHelper.openCommonDialog(selfActivity,
                                        LocalError.BLE_MANAGER_UNBIND,
                                        new CommonDialog.CommonDialogListener() {

                                            @Override
                                            public void onButtonClick(CommonDialog dialog, int whichButton) {
                                                // 画面を終了
                                                finish();
                                            }

                                            @Override
                                            public void onDetailButtonClick(LocalError error) {
                                                finish();
                                            }

                                            @Override
                                            public void onCancel() {
                                                // 画面を終了
                                                finish();
                                            }
                                        });
                            }
                        });
                        break;
                    }
                }

                if (invalidBleBinderFlg == false) {
                    // When not paused, the start is posted to the UI thread. Otherwise the class
                    // is stored for onResume. Either way the decision is made under lock against
                    // onPause and onResume.
                    synchronized (lock) {
                        if (postponeTransition == false) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Inside the runnable, startActivity(Intent) resolves to this
                                    // activity's override, so the splash progress dialog is closed
                                    // before the screen changes. As in onResume,
                                    // LoginSignupActivity instances are finished only when the
                                    // PSReAgreement list is non-empty.
                                    Intent intent = new Intent(selfActivity, activityClass);
                                    startActivity(intent);
                                    // 自身のアクティビティを終了
                                    finish();
                                    if (Global.getPsReAgreementActivityList().size() > 0) {
                                        // 表示中のダイアログも同じタイミングで消す
                                        for (PSReAgreementActivity mPSReAgreementActivity : Global.getPsReAgreementActivityList()) {
                                            mPSReAgreementActivity.close(false);
                                        }
                                        for (LoginSignupActivity mLoginSignupActivity : Global.getLoginSignupActivityList()) {
                                            mLoginSignupActivity.finish();
                                        }
                                    }
                                }
                            });
                        } else {
                            nextActivityclass = activityClass;
                        }
                    }
                }
            }
        }).start();
    }

    @Override
    public void startActivity(Intent intent) {
        LogUtils.d("SplashActivity#startActivity");
        // ローディングダイアログを消す
        DialogHelper.closeNetworkProgressForSplash();

        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Closes the progress dialog in the same way for launches that expect a result.
        LogUtils.d("SplashActivity#startActivityForResult");
        // ローディングダイアログを消す
        DialogHelper.closeNetworkProgressForSplash();
        super.startActivityForResult(intent, requestCode);
    }

    // 通知許可の要求結果を受け、許可されたら初期処理を開始する
    private ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                onCreateRequestedPermission = false;
                if (isGranted) {
                    asyncTask.execute();
                    DialogHelper.openNetworkProgressForSplash(this);
                }
            });
}
