/*
 * Checks, after a firmware update, which firmware version the connected device now reports, and
 * returns that version to the activity that started this screen. The caller launches it for a
 * result with the pre-update and server versions; onCreate shows the completion fragment and runs
 * FirmwareUpdateApp.checkComplete right away. A reported version is compared with both versions to
 * pick one of three result dialogs, and a failed check opens a skip-or-retry dialog instead. The
 * OK button and the dialogs end in execFinish, which returns "firmVersion" with RESULT_OK.
 * OnClickStopper locks keep a check or finish from running twice at once, and execFinish releases
 * the lock.
 */
package com.epson.pulsenseview.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.application.firmwareupdate.FirmwareUpdateApp;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.AgainSplashHelper;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.FirmwareUpdateCompleteFragment;
import com.epson.pulsenseview.view.dialog.BleEnablingDialog;
import com.epson.pulsenseview.view.dialog.CommonDialog;
import com.epson.pulsenseview.view.login.LoginSignupFragment;
import com.epson.pulsenseview.view.login.LoginSignupWebFragment;

/**
 * ファームバージョンチェックアクティビティ.
 */
public class FirmwareUpdateCompleteActivity extends BaseActivity implements FirmwareUpdateCompleteFragment.IOnButtonOkListener, FirmwareUpdateCompleteFragment.IOButtonCheckCompleteListener, BleEnablingDialog.IBleEnablingListener {

    // コンテキスト
    private BaseActivity activity = this;

    /** このアクティビティに対し操作する(Fragment)インストンス */
    private FirmwareUpdateCompleteFragment firmwareUpdateCompleteFragment = null;

    /**
     * リスナ.
     */
    public interface IFirmwareUpdateCompleteActivityListener {
        /** 更新完了確認完了 */
        void onResult(String firmVersion);
    }

    /**
     * リザルトリスナのレシーバ.
     */
    public interface IFirmwareUpdateCompleteActivityResultReceiver {
        /**
         * Called by start before launching, so the caller already holds the listener when this
         * activity returns its result.
         */
        void addFirmwareUpdateCompleteActivityListener(IFirmwareUpdateCompleteActivityListener listener);
        /**
         * The value start passes as the request code to startActivityForResult.
         */
        int getFirmwareUpdateCompleteRequestCode();
    }

    /**
     * スタート.
     * @param parent リザルトリスナのレシーバーをimplementsした呼び出し元activity
     * @param listener リザルトリスナ
     */
    public static void start(Activity parent, IFirmwareUpdateCompleteActivityListener listener, String currentVersion, String serverVersion) {
        // The versions travel as extras under "currentVersion" and "serverVersion"; onCreate reads
        // them back, and the check compares the reported version against them.
        Intent intent = new Intent(parent, FirmwareUpdateCompleteActivity.class);
        intent.putExtra("currentVersion", currentVersion);
        intent.putExtra("serverVersion", serverVersion);

        // Only a parent that implements the receiver interface can launch this screen; any other
        // parent throws BadLogicException before anything starts.
        if (parent instanceof FirmwareUpdateCompleteActivity.IFirmwareUpdateCompleteActivityResultReceiver) {
            FirmwareUpdateCompleteActivity.IFirmwareUpdateCompleteActivityResultReceiver receiver =
                    (FirmwareUpdateCompleteActivity.IFirmwareUpdateCompleteActivityResultReceiver) parent;

            // リスナをActivityに登録し、startActivityForResultにてActivity開始
            receiver.addFirmwareUpdateCompleteActivityListener(listener);
            parent.startActivityForResult(intent, receiver.getFirmwareUpdateCompleteRequestCode());
            // The new screen slides in from the bottom, and execFinish reverses this with a
            // slide-out to the bottom.
            parent.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.wait_300ms);

        } else {
            //ここに来る時は実装が悪い
            throw new BadLogicException(parent.getClass().getSimpleName() + " is not implementation "
                    + FirmwareUpdateCompleteActivity.IFirmwareUpdateCompleteActivityListener.class.getSimpleName());
        }
    }

    /**
     * フラグメントのオーブン.
     * @param fragment フラグメント
     */
    void openFragment(BaseFragment fragment) {
        // Uses add rather than replace, so it relies on the container being empty, which holds on
        // a fresh start (savedInstanceState null).
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.activity_error_detail_web, fragment)
                .setTransition(4097)
                .commit();
    }

    /**
     * フラグメントのクローズ.
     * @param fragment フラグメント
     */
    void closeFragment(BaseFragment fragment) {
        // Removes the fragment with the closing transition value, the counterpart of the value
        // openFragment uses.
        getSupportFragmentManager()
                .beginTransaction()
                .remove(fragment)
                .setTransition(8194)
                .commit();
    }

    // 現在のバージョン
    private String currentVersion;

    // 最新のバージョン
    private String serverVersion;

    // 更新バージョン
    private String firmVersion;

    /**
     * このアクティビティのオンクリエイト.
     * @param savedInstanceState savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(LogUtils.m() + ":");

        super.onCreate(savedInstanceState);

        // This layout supplies the container id that openFragment and findFragmentById use.
        setContentView(R.layout.activity_error_detail_web);

        Intent intent = getIntent();
        // With no intent both versions stay null, so any successfully reported version matches
        // neither and the check ends in the unexpected-result dialog.
        if (intent != null) {
            currentVersion = intent.getStringExtra("currentVersion");
            serverVersion = intent.getStringExtra("serverVersion");
        }

        // The fragment manager restores fragments after recreation, so only a fresh start creates
        // and adds one; otherwise just the reference is recovered, which avoids adding a
        // duplicate.
        if (savedInstanceState == null) {
            firmwareUpdateCompleteFragment = new FirmwareUpdateCompleteFragment();
            openFragment(firmwareUpdateCompleteFragment);
        } else {
            BaseFragment fragment = (BaseFragment)getSupportFragmentManager().findFragmentById(R.id.activity_error_detail_web);
            if (fragment instanceof FirmwareUpdateCompleteFragment) {
                firmwareUpdateCompleteFragment = (FirmwareUpdateCompleteFragment) fragment;
            } else if (fragment instanceof LoginSignupWebFragment) {
                firmwareUpdateCompleteFragment = (FirmwareUpdateCompleteFragment) fragment;
            }
        }

        // アクティビティ起動時、チェックを開始する
        if(OnClickStopper.lock(this)) {
            startCheck();
        }

        // Splashからの再表示の為
        AgainSplashHelper.startActivity(this, savedInstanceState);
    }

    /**
     * onDestroy
     */
    @Override
    protected void onDestroy() {
        // Counterpart of the AgainSplashHelper.startActivity call at the end of onCreate.
        AgainSplashHelper.onDestroy(this);

        super.onDestroy();
    }

    /**
     * オプションメニュー生成.
     * @param menu モデル
     * @return 常にtrue
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login_signup, menu);
        return true;
    }


    /**
     * OKボタンをクリック.
     */
    @Override
    public void onButtonClicked() {
        LogUtils.d("version check : onButtonClicked");
        LogUtils.d(LogUtils.m() + ":");
        // The lock keeps repeated taps from finishing twice.
        if(OnClickStopper.lock(this)) {
            execFinish();
        }
    }

    /**
     * バージョンを結果にセットしてアクティビティを終了する
     */
    private void execFinish() {
        LogUtils.d("version check : execFinish");
        // Releases the lock taken by onCreate, onButtonClicked or a retry before the activity
        // ends.
        OnClickStopper.unlock();

        Intent intent = new Intent();

        Bundle bundle = new Bundle();
        // firmVersion is set only by a successful check, so finishing after skipping a failed
        // check returns a null "firmVersion".
        bundle.putString("firmVersion", firmVersion);
        intent.putExtras(bundle);

        // RESULT_OK is returned on every path through here, skip after an error included; only the
        // firmVersion value differs.
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(0, R.anim.slide_out_to_bottom);

    }

    /**
     * バージョンチェックを開始する
     */
    private void startCheck() {

        // Without a fragment reference there is no button to disable, so the check is not started
        // at all.
        if (null == firmwareUpdateCompleteFragment) {
            return;
        }

        // チェック中は、キャンセルボタンを非活性とする
        firmwareUpdateCompleteFragment.setCanselButtonDisabled();

        // Progress表示
        DialogHelper.openNetworkProgress(activity);

        // A new FirmwareUpdateApp serves each check; the dialog work in its callback is posted
        // with runOnUiThread.
        FirmwareUpdateApp firmApp = new FirmwareUpdateApp(this);
        firmApp.checkComplete(new FirmwareUpdateApp.IFirmwareUpdateCompleteCallback() {
            public void onFirmwareUpdateComplete(final String version, final LocalError error) {
                LogUtils.d(LogUtils.m() + " version = " + version + " error = " + error);
                LogUtils.d("version check : version = " + version);
                LogUtils.d("version check : error = " + error);

                // Progresを消す
                DialogHelper.closeNetworkProgress();

                // For example, with server "1.2" and current "1.0", a reported "1.2" gives
                // completion, "1.0" gives unchanged and "1.1" gives unexpected.
                if (error == LocalError.ERROR_NONE) {
                    LogUtils.d("version check : currentVersion = " + currentVersion);
                    LogUtils.d("version check : serverVersion = " + serverVersion);

                    //　とりあえず、バージョンは保持
                    firmVersion = version;

                    // 確認結果ダイアログ表示所のエラー分岐
                    final LocalError resultError;

                    // The server version is tested first, so when current and server are the same
                    // string a matching report counts as completion, not unchanged.
                    if (version.equals(serverVersion)) {
                        resultError = LocalError.FIRMUPDATE_CHECK_RESULT_COMPLETION;
                        // The connected device's name fills the completion message's format
                        // arguments.
                        resultError.setFormatArgs(new Object[]{Global.getBle().getConnectingDeviceName()});
                    } else {
                        if (version.equals(currentVersion)) {
                            resultError = LocalError.FIRMUPDATE_CHECK_RESULT_UNCHANGED;
                        } else {
                            resultError = LocalError.FIRMUPDATE_CHECK_RESULT_UNEXPECTED;
                        }
                    }
                    // If the activity is already finishing or destroyed when this runs, the cancel
                    // button is re-enabled and no dialog is shown.
                    runOnUiThread(new Runnable() {
                        public void run() {

                            // コンテキストがnullまたは、finish状態の場合
                            if (null == activity || activity.isFinishing() || activity.isDestroyed()) {
                                // キャンセルボタンを活性とする
                                firmwareUpdateCompleteFragment.setCanselButtonEnabled();
                                return;
                            }
                            // ダイアログ表示
                            DialogHelper.openCommonDialog(activity, resultError, new CommonDialog.CommonDialogListener() {
                                // OK and dismissal both finish with the version just reported.
                                @Override
                                public void onButtonClick(CommonDialog dialog, int btn) {
                                    // [OK]ボタン
                                    execFinish();
                                }

                                @Override
                                public void onCancel() {
                                    LogUtils.d("version check : onCancel");
                                    execFinish();
                                }

                                // The result dialogs give the detail button no action.
                                @Override
                                public void onDetailButtonClick(LocalError error) {
                                }
                            });
                        }
                    });
                } else {
                    // Web通信エラー
                    runOnUiThread(new Runnable() {
                        public void run() {

                            // コンテキストがnullまたは、finish状態の場合
                            if (null == activity || activity.isFinishing() || activity.isDestroyed()) {
                                // キャンセルボタンを活性とする
                                firmwareUpdateCompleteFragment.setCanselButtonEnabled();
                                return;
                            }
                            // Webエラーはまとめてエラーが発生しました。
                            String message = getString(R.string.error_firmupdate_check_result_feiler);
                            // Every web error gets the same generic message, while the actual
                            // LocalError still goes to the dialog; the detail button acts as
                            // retry.
                            DialogHelper.openCommonDialogForSkipAndRetry(activity, error, message, new CommonDialog.CommonDialogListener() {
                                @Override
                                public void onButtonClick(CommonDialog dialog, int btn) {
                                    // 「スキップ」ボタンの選択
                                    if(btn == dialog.getOkButtonId()) {
                                        execFinish();
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    // Dismissing the dialog also skips and finishes with the
                                    // current firmVersion.
                                    execFinish();
                                }

                                @Override
                                public void onDetailButtonClick(LocalError error) {
                                    // Here this is the dialog listener, not the activity; a retry
                                    // reruns the whole check with a new progress dialog and a new
                                    // FirmwareUpdateApp.
                                    if(OnClickStopper.lock(this)) {
                                        // 確認のリトライ
                                        startCheck();
                                    }
                                }
                            }, true);
                        }
                    });
                }
            }
        });
    }

    /**
     * Check再実行(キャンセル後の再実行)
     */
    @Override
    public void onCheckCompleteButtonClicked() {

        LogUtils.d(LogUtils.m() + ":");

        // Check again after a cancel, under the same lock guard as onCreate.
        if(OnClickStopper.lock(this)) {
            // チェック実行
            startCheck();
        }
    }
    /**
     * 「OK」ボタンクリック.
     */
    @Override
    public void onBleEnabling(String productName) {
        // Starts the check without taking the lock, unlike the other entry points.
        startCheck();
    }

    /**
     * 「キャンセル」ボタンクリック.
     */
    @Override
    public void onBleEnablingCancel(String productName) {
        // BLE enabling was declined, so the lock is released and no check starts.
        OnClickStopper.unlock();
    }

    /**
     * ハードキーを傍受
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key is consumed, so the screen can only be left through the OK button or
            // the dialogs.
            case KeyEvent.KEYCODE_BACK :
                // 戻るボタンは無効
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
