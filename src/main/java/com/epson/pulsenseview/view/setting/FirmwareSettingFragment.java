/*
 * Runs the firmware update screen for a paired wristband. It reads the device's stored firmware
 * version and the server's firmware list, shows whether a newer version exists, and on OK re-reads
 * the version over BLE before handing the update to FirmwareUpdateApp. Progress callbacks are
 * mapped onto a small UpdatePhase state that updateViews renders. After a successful upload a
 * two-minute UnlockTimer runs, and timerExec then starts either the restart or the completion
 * activity. Version strings and the timer are static, so they outlive a single fragment instance,
 * and UI work is funnelled through runMainThread because callbacks and timers arrive on other
 * threads.
 */
package com.epson.pulsenseview.view.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.application.firmwareupdate.FirmwareUpdateApp;
import com.epson.pulsenseview.application.meter.MeterGraphApp;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.controller.BleBinder;
import com.epson.pulsenseview.ble.controller.BleReader;
import com.epson.pulsenseview.ble.model.FirmwareInformationModel;
import com.epson.pulsenseview.constant.FirmwareUpdatePhase;
import com.epson.pulsenseview.constant.HelpUrl;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.controller.ErrorDetailWebActivity;
import com.epson.pulsenseview.controller.FirmwareUpdateCompleteActivity;
import com.epson.pulsenseview.controller.FirmwareUpdateRestartActivity;
import com.epson.pulsenseview.controller.IHardKeyListener;
import com.epson.pulsenseview.controller.ISettingController;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.FirmwareListParser;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.helper.RebootConfirmHelper;
import com.epson.pulsenseview.helper.SettingAnimationHelper;
import com.epson.pulsenseview.service.notification.AlertNotificationService;
import com.epson.pulsenseview.service.upload.UploadService;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.utility.VersionUtils;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.dialog.BleEnablingDialog;
import com.epson.pulsenseview.view.dialog.CommonDialog;
import com.epson.pulsenseview.view.dialog.ConfirmAlertDialog;
import com.epson.pulsenseview.view.dialog.FirmwareUpdateProgressDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Hosted as a child of WristBandSettingFragment: close() throws BadLogicException when the parent
 * is anything else. It acts as an ISettingController so it can forward preference requests to its
 * activity, and as an IHardKeyListener so the activity can route the back key here.
 */
public class FirmwareSettingFragment extends BaseFragment implements IHardKeyListener, ISettingController {

    /** ファームアップ待機時間(ms) */
    private static final long CLOSE_TIME = 2 * 60 * 1000;
    /**
     * Static, so it is shared by every instance of this fragment. openCompleteDialog creates it,
     * onResume replaces it with a shorter one, and timerExec cancels it.
     */
    private static UnlockTimer timer = null;

    /** true のとき(デバッグ時)はバージョン比較をせず常に更新対象とする */
    private static final Boolean ALWAYS_NEW_VERSION = Global.isDebug() && ( true );

    /** 非セキュアバージョン */
    private static final String NON_SEC_VER = "01.03";

    /** unit test用フラグ */
    private static final boolean UNIT_TEST = false;

    /**
     * Bound to the inflated layout in onCreateView; it is not assigned on the restored-state path,
     * which closes the page instead.
     */
    private AQuery aq;
    private FirmwareUpdateApp firmwareUpdateApp;
    /**
     * Static and read by the static DialogListener as well. It is filled from preferences in
     * onCompleteSettingPref and overwritten by the BLE read in startFirmwareUpdate.
     */
    private static String currentVersion;
    /**
     * Static. It comes from the firmware list; when the list returns no entry it is set equal to
     * currentVersion, so no update is offered.
     */
    private static String serverVersion;
    /**
     * The entry chosen from the firmware list. Null means nothing to install: isNewVersion returns
     * false and the progress bar maximum falls back to Integer.MAX_VALUE.
     */
    private FirmwareListParser.FirmwareInfo firmwareInfo;
    /**
     * Last path segment of the firmware location, shown only in definite-debug builds.
     */
    private String fileName;
    /**
     * Completed size reported by the update callback, in the same unit as firmwareInfo.getSize(),
     * which sets the progress bar maximum.
     */
    private int progress = 0;
    /**
     * At most one cancel confirmation exists at a time. It is guarded by lock and is dismissed
     * whenever an error or completion dialog opens, so the two never overlap.
     */
    private ConfirmAlertDialog cancelDialog;
    private final Object lock = new Object();
    /**
     * True while the pre-update BLE version read is in flight. updateViews keeps OK disabled
     * during that read so the update cannot be started twice.
     */
    private boolean isFinalCheckCurrentVersion = false;
    /**
     * Wall-clock millisecond time (from getNow) at which the post-upload wait began.
     */
    private long startTime = 0;
    /**
     * True between openCompleteDialog and timerExec. It tells onResume to re-check the remaining
     * wait.
     */
    private boolean isStarted = false;

    /**
     * Both values are captured when the fragment object is constructed, not when the view is
     * created.
     */
    private BleBinder ble = Global.getBle();
    private String mDeviceName = Global.getBle().getConnectingDeviceName();

    /**
     * Screen state driven by firmwareUpdateCallback and drawn by updateViews. DOWNLOAD and
     * TRANSFER count as "in progress": Cancel is enabled, and OK and Back are disabled.
     */
    private enum UpdatePhase {
        IDLE,
        DOWNLOAD,
        TRANSFER,
        COMPLETED,
        FAILED,
        CANCEL,
    }

    /**
     * An activity launch deferred by timerExec because the fragment was not resumed. onResume
     * starts it and then clears it.
     */
    private enum NextActivity {
        COMPLETE,
        RESTART,
    }

    /**
     * Null means no launch is pending.
     */
    private NextActivity nextActivity = null;
    private UpdatePhase phase = UpdatePhase.IDLE;

    /**
     * When restored from saved state, the view is hidden and the page closes straight away, so it
     * never runs against the lost update state. Otherwise it wires up the buttons, fits the "new
     * features" link to the width, draws the initial state and starts the version request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d(LogUtils.m());

        View view = inflater.inflate( R.layout.fragment_setting_firmware, container, false );

        firmwareUpdateApp = new FirmwareUpdateApp( getActivity() );

        if(savedInstanceState != null){
            view.setVisibility(View.INVISIBLE);
            close();
            return view;
        }

        aq = new AQuery( getActivity(), view );
        // AQuery binds these handlers by method name, so the public onButton…Clicked methods must
        // keep these exact names.
        aq.id( R.id.back_button ).clicked( this, "onButtonBackClicked" );
        aq.id( R.id.buttonOk ).clicked( this, "onButtonOkClicked" );
        aq.id( R.id.buttonCancel ).clicked( this, "onButtonCancelClicked" );
        aq.id(R.id.text_firmware_new_features).clicked( this, "onTextFirmwareNewFeaturesClicked" );

        // Debug builds get the hidden downgrade gesture described on DebugDowngradeMode.
        if (Global.isDebug()) {
            // デバッグ時のみダウングレードモードを有効化
            DebugDowngradeMode debug = new DebugDowngradeMode();
            debug.setup();
        }

        aq.id( R.id.text_navi_name_title ).getTextView().setText(getString(R.string.setting_firmupdate_title, mDeviceName));

        // Shrinks the link text by 10% per pass until it fits 80% of the display width. For a 1000
        // px display the target is 800 px; text measuring 900 px at 40 px size drops to 36 px
        // (about 810 px) and then to 32.4 px (about 729 px), where the loop stops.
        TextView fnfView = aq.id(R.id.text_firmware_new_features).getTextView();
        final float displayWidth = SettingAnimationHelper.getDisplayWidth(fnfView);
        float minFontSize = 1.0f;
        float newWidth = displayWidth * 0.8f;

        while (newWidth < fnfView.getPaint().measureText(fnfView.getText().toString())) {
            float fontSize = fnfView.getTextSize();
            // Stops the loop once the size falls below 1 px, so text that can never fit cannot
            // keep the loop running.
            if (fontSize < minFontSize) {
                break;
            } else {
                fnfView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize * 0.9f);
            }
        }

        // Draws with whatever state exists, then opens the network spinner. The spinner is closed
        // later by the list error path, by a settings error, or by uploadCanceledCallback.
        updateViews();
        DialogHelper.openNetworkProgress( getActivity() );
        requestCurrentVersion();

        return view;
    }

    @Override
    public void onDestroy() {
        uploadCancelTask.destroy();
        cancelFirmwareUpdate();
        super.onDestroy();
    }

    @Override
    public void onResume () {
        super.onResume();

        // ファームアップ完了待機中の場合
        if(isStarted) {
            long now = getNow();
            long diffTime = now - startTime;
            LogUtils.d("time check : onResume now=" + now + ",startTime=" + startTime + ",diffTime=" + diffTime);

            if(now >= startTime + CLOSE_TIME) {
                // 時間が経過している場合
                LogUtils.d(LogUtils.m() + ": time reached. : now(" + now + ") >= startTime(" + startTime + ") + CLOSE_TIME(" + CLOSE_TIME + ")");
                timerExec();
            } else if(now <= startTime) {
                // 時間が　過去に戻されている
                LogUtils.d(LogUtils.m() + ": time changed. : set past time : now(" + now + ") <= startTime(" + startTime + ")");
                timerExec();
            } else {
                // 残り時間 = 待機終了時刻 - 現在時刻
                int CountDownInSec = (int)((startTime + CLOSE_TIME - now) / 1000 );
                // Clamps results outside 0..120 s to 0, which makes the new timer fire
                // immediately.
                if(CountDownInSec < 0 || CountDownInSec > (CLOSE_TIME/1000)) {
                    CountDownInSec = 0;
                }
                LogUtils.d(LogUtils.m() + ": time changed. : CountDownInSec=" + CountDownInSec);

                // プログレスダイアログの表示待ち秒の更新。既に閉じられている場合は、reset待機時間のみ更新
                Dialog dialog = DialogHelper.getFirmupdatekAlert();

                // The progress dialog may adjust the seconds it shows; its returned value is used
                // so the timer and the on-screen countdown agree.
                if(dialog != null && dialog instanceof FirmwareUpdateProgressDialog) {
                    // 更新した残り時間をもらう
                    CountDownInSec = ((FirmwareUpdateProgressDialog) dialog).refreshCountDownTime(CountDownInSec);
                }

                LogUtils.d(LogUtils.m() + ": time changed(fix). timer reset. : CountDownInSec=" + CountDownInSec);

                // タイマーを残り時間で再設定
                timer.cancel();
                timer = new UnlockTimer(CountDownInSec * 1000);
                timer.schedule();
            }
        }

        // Carries out a launch that timerExec deferred while the fragment was not resumed.
        if (nextActivity != null) {
            if (nextActivity == NextActivity.RESTART) {
                startFirmwareUpdateRestartActivity();
            } else if (nextActivity == NextActivity.COMPLETE) {
                startFirmwareUpdateCompleteActivity();
            }
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = null;
        if ( transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN && enter ) {
            animation = AnimationUtils.loadAnimation(Global.getContext(), R.anim.slide_in_from_right);
        } else if ( transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE && !enter ) {
            animation = AnimationUtils.loadAnimation(Global.getContext(), R.anim.slide_out_to_right);
        } else {
            animation = super.onCreateAnimation( transit, enter, nextAnim );
        }
        if ( animation != null ) {
            OnClickStopper.unlock( animation );
        }
        return animation;
    }

    /**
     * Three cases: BLE service bound and enabled starts the update; service bound but BLE off asks
     * the user to enable it through BleEnablingDialog; no service logs a warning and releases the
     * click lock at once.
     */
    public void onButtonOkClicked( View view ) {
        LogUtils.d(LogUtils.m() );

        if ( OnClickStopper.lock( view ) ) {
            if (Global.getBle().getBleService() != null && Global.getBle().isBleEnabled() ) {
                startFirmwareUpdate();
            } else if (Global.getBle().getBleService() != null) {
                BleEnablingDialog dialog = BleEnablingDialog.newInstance();
                dialog.addListener(bleEnablingCallback);
                dialog.show(getActivity().getSupportFragmentManager(), "BleEnablingDialog");
            } else {
                LogUtils.w( "FirmwareSettingFragment#onButtonOkClicked BleService Unbind." );
                OnClickStopper.unlock();
            }
        }
    }

    /**
     * Delegates to openCancelDialog, which releases the click lock itself when no dialog is shown.
     */
    public void onButtonCancelClicked( View view ) {
        LogUtils.d(LogUtils.m() );

        if ( OnClickStopper.lock( view ) ) {
            openCancelDialog();
        }
    }

    public void onButtonBackClicked( View view ) {
        LogUtils.d(LogUtils.m() );

        if ( OnClickStopper.lock( view ) ) {
            close();
        }
    }

    /**
     * Opens the firmware history page in an external viewer. This handler takes no click lock.
     */
    public void onTextFirmwareNewFeaturesClicked( View view ) {
        LogUtils.d(LogUtils.m() );

        Uri uri = Uri.parse(HelpUrl.getFirmHistoryURL());
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    @Override
    public boolean onBackKeyPressed() {
        runMainThread( new Runnable() {
            @Override
            public void run() {
                View view = aq.id( R.id.back_button ).getView();
                if ( view.isEnabled() ) {
                    onButtonBackClicked( view );
                }
            }
         });
        return true;
    }

    /**
     * The activity is captured before posting and checked again inside the runnable, because the
     * post can run after the activity starts finishing. The version rows appear only once both
     * versions are known. A server version that fails the format check hides them and opens an
     * error dialog that closes the page.
     */
    private void updateViews() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        runMainThread( new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                boolean isProgress = false;
                if (currentVersion != null && serverVersion != null) {
                    if (!serverVersion.matches( VersionUtils.FIRMWARE_VERSION_FORMAT )) {
                        LogUtils.d("serverVersion : Invalid version format");
                        aq.id(R.id.text_version_from_to).visibility( View.INVISIBLE );
                        aq.id(R.id.text_progress_name_label).visibility( View.INVISIBLE );
                        aq.id(R.id.text_progress_name).visibility( View.INVISIBLE );
                        aq.id(R.id.text_firmware_new_features).visibility( View.INVISIBLE );
                        openErrorDialog(LocalError.FIRMUPDATE_WEB_VALIDATION_ERROR, true);
                        return;
                    }
                    if (isNewVersion()) {
                        // The string resource holds two "%@" placeholders: the first is replaced
                        // with the device version, the second with the server version.
                        String text = Global.getContext().getString( R.string.setting_firmupdate_version )
                                .replaceFirst( "%@", currentVersion )
                                .replaceFirst( "%@", serverVersion );
                        aq.id( R.id.text_version_from_to ).visibility( View.VISIBLE ).text( text );
                        if (Global.isDefiniteDebug()) {
                            if (fileName == null){
                                aq.id( R.id.textViewFileName ).visibility( View.GONE );
                            } else {
                                aq.id( R.id.textViewFileName ).visibility( View.VISIBLE ).text( "(debug) " + fileName );
                            }
                        }
                    } else {
                        aq.id( R.id.text_version_from_to ).visibility( View.VISIBLE ).text( getString(R.string.setting_firmupdate_version_latest, mDeviceName) );
                        aq.id( R.id.textViewFileName ).visibility( View.GONE );
                    }
                    aq.id( R.id.text_progress_name_label ).visibility( View.VISIBLE ).text( getString(R.string.setting_firmupdate_indicator, mDeviceName) );
                    aq.id( R.id.text_progress_name ).visibility( View.VISIBLE ).text( serverVersion );
                    aq.id( R.id.text_firmware_new_features ).visibility( View.VISIBLE );
                } else {
                    aq.id( R.id.text_version_from_to ).visibility( View.INVISIBLE );
                    aq.id( R.id.text_progress_name_label ).visibility( View.INVISIBLE );
                    aq.id( R.id.text_progress_name ).visibility( View.INVISIBLE );
                    aq.id( R.id.text_firmware_new_features ).visibility( View.INVISIBLE );
                    aq.id( R.id.textViewFileName ).visibility( View.GONE );
                }

                ProgressBar progressBar = aq.id( R.id.progressBar ).getProgressBar();
                if (firmwareInfo != null) {
                    // The size is narrowed to int for ProgressBar, which only accepts int ranges.
                    progressBar.setMax( (int)firmwareInfo.getSize() );
                } else {
                    progressBar.setMax( Integer.MAX_VALUE );
                }
                // FAILED and CANCEL keep the last progress value so the bar shows where the update
                // stopped, while COMPLETED fills the bar.
                switch (phase) {
                    case IDLE:
                        aq.id( R.id.text_progress_state ).visibility( View.INVISIBLE );
                        progressBar.setProgress( 0 );
                        break;
                    case DOWNLOAD:
                        aq.id( R.id.text_progress_state ).visibility( View.VISIBLE ).text( R.string.setting_firmupdate_download );
                        progressBar.setProgress( progress );
                        isProgress = true;
                        break;
                    case TRANSFER:
                        aq.id( R.id.text_progress_state ).visibility( View.VISIBLE ).text( R.string.setting_firmupdate_transfer );
                        progressBar.setProgress( progress );
                        isProgress = true;
                        break;
                    case COMPLETED:
                        aq.id( R.id.text_progress_state ).visibility( View.VISIBLE ).text( R.string.setting_firmupdate_transfer_completed );
                        progressBar.setProgress( progressBar.getMax() );
                        break;
                    case FAILED:
                        aq.id( R.id.text_progress_state ).visibility( View.VISIBLE ).text( R.string.setting_firmupdate_failed );
                        progressBar.setProgress( progress );
                        break;
                    case CANCEL:
                        aq.id( R.id.text_progress_state ).visibility( View.VISIBLE ).text( R.string.setting_firmupdate_cancel );
                        progressBar.setProgress( progress );
                        break;
                }
                if (isProgress) {
                    aq.id( R.id.progress_circle ).visibility( View.VISIBLE );
                    setButtonEnable( R.id.buttonOk, false );
                    setButtonEnable( R.id.buttonCancel, true );
                    setButtonEnable( R.id.back_button, false );
                    aq.id( R.id.text_firmware_new_features ).visibility( View.INVISIBLE );
                } else {
                    aq.id( R.id.progress_circle ).visibility( View.INVISIBLE );
                    // Outside progress, OK is enabled only for a newer version and only while the
                    // final BLE version check is not running.
                    setButtonEnable( R.id.buttonOk, isNewVersion() && ( !isFinalCheckCurrentVersion ) );
                    setButtonEnable( R.id.buttonCancel, false );
                    setButtonEnable( R.id.back_button, true );
                }
            }
        });
    }

    /**
     * Forwards a FIRMUPDATE request to the host activity; the outcome is handled in
     * onCompleteSettingPref.
     */
    private void requestCurrentVersion() {
        onOpenSettingPref( SettingPrefType.FIRMUPDATE );
    }

    /**
     * Disabled buttons are also drawn at half opacity, so they look disabled as well as being
     * disabled.
     */
    private void setButtonEnable( final int id, final boolean enable ) {
        runMainThread( new Runnable() {
            @Override
            public void run() {
                aq.id( id ).enabled( enable ).getView().setAlpha( enable ? 1.0f : 0.5f );
            }
        });
    }

    /**
     * Does nothing without a newer version and a firmware entry. With BLE bound, enabled and
     * paired, it reads the device's version again, saves it to preferences and re-checks it before
     * calling doUpdate. Read errors, "no newer version" and a missing connection all go through
     * firmwareUpdateCallback as CHECK_WRIST_VERSION.
     */
    private void startFirmwareUpdate() {

        if (!isNewVersion()) {
            return;
        }
        if (firmwareInfo == null) {
            return;
        }

        final BleBinder ble = Global.getBle();
        if (ble.getBleService() != null && ble.isBleEnabled() && ble.isPairing()) {
            DialogHelper.openNetworkProgress( getActivity() );
            isFinalCheckCurrentVersion = true;

            // 機器の現在のファームウェアバージョンを取得する
            LogUtils.f( LogUtils.m() + " : start BleReader FirmwareInformationCallback" );
            new BleReader().read( new BleReader.FirmwareInformationCallback() {
                @Override
                public void onReadComplete( LocalError error, DataClassId dataClassId, FirmwareInformationModel model ) {

                    LogUtils.d( LogUtils.m() + " : error = " + error );
                    DialogHelper.closeNetworkProgress2();
                    isFinalCheckCurrentVersion = false;

                    if ( error == LocalError.ERROR_NONE ) {

                        // 取得したバージョンで最新かどうかを再確認してから更新する
                        currentVersion = model.getVersion();
                        PreferencesUtils.setString( PreferencesKey.DEVICE_FIRMWARE_VERSION, currentVersion );

                        if (isNewVersion()) {
                            firmwareUpdateApp.doUpdate( firmwareInfo, firmwareUpdateCallback );
                        } else {
                            LocalError localError = LocalError.FIRMUPDATE_NO_NEWER_VERSIONS;
                            localError.setFormatArgs(new Object[]{mDeviceName});
                            firmwareUpdateCallback.onFirmwareUpdateProgress(FirmwareUpdatePhase.CHECK_WRIST_VERSION, 0, localError);
                        }
                    } else {
                        firmwareUpdateCallback.onFirmwareUpdateProgress( FirmwareUpdatePhase.CHECK_WRIST_VERSION, 0, error );
                    }
                }
            });

            // Runs right after the asynchronous read is issued, so OK is already disabled by
            // isFinalCheckCurrentVersion while the read is pending.
            updateViews();
        } else {
            firmwareUpdateCallback.onFirmwareUpdateProgress( FirmwareUpdatePhase.CHECK_WRIST_VERSION, 0,
                    LocalError.BLE_PERIPHERAL_NOT_CONNECTED );
        }


    }

    private void cancelFirmwareUpdate() {
        firmwareUpdateApp.cancelRequest();
    }

    /**
     * Missing versions or firmwareInfo mean no update. A malformed server version means no update,
     * while a malformed device version means one is offered. Otherwise VersionUtils.compareTo must
     * be strictly positive, so equal versions give false.
     */
    private boolean isNewVersion() {
        if (currentVersion == null || serverVersion == null) {
            return false;
        } else {
            if (firmwareInfo == null) {
                return false;
            }
            if (ALWAYS_NEW_VERSION && Global.isDebug()) {
                return true;
            }

            if (!serverVersion.matches( VersionUtils.FIRMWARE_VERSION_FORMAT )) {
                LogUtils.d("serverVersion : Invalid version format");
                return false;
            } else if (!currentVersion.matches( VersionUtils.FIRMWARE_VERSION_FORMAT )) {
                LogUtils.d("currentVersion : Invalid version format");
                return true;
            }

            VersionUtils versionCurrent = new VersionUtils( currentVersion );
            VersionUtils versionServer = new VersionUtils( serverVersion );
            return (versionServer.compareTo( versionCurrent ) > 0 );
        }
    }

    /**
     * Re-enables summary-ready on the upload service, which UploadCancelTask turned off while this
     * page was open, then asks the parent fragment to remove this child.
     */
    private void close() {
        LogUtils.d(LogUtils.m() );

        if (UploadService.getUploadService() != null) {
            UploadService.getUploadService().setEnableSummaryReady( true );
        }

        Fragment parentFragment = getParentFragment();
        if ( !(parentFragment instanceof WristBandSettingFragment) ) {
            throw new BadLogicException( "WristBandSettingFragment not found." );
        }
        ((WristBandSettingFragment)parentFragment).onChildFragmentClosed( this );
    }

    /**
     * The cancel confirmation is dismissed first so two dialogs never stack. isPageClose decides
     * whether acknowledging the error also closes this page.
     */
    public void openErrorDialog( final LocalError error, final boolean isPageClose ) {
        runMainThread( new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                synchronized( lock ) {
                    if ( cancelDialog != null ) {
                        cancelDialog.dismiss();
                        cancelDialog = null;
                    }
                    DialogHelper.openCommonDialog( activity, error, new DialogListener(true, FirmwareSettingFragment.this, isPageClose) );
                }
            }
        });
    }
    /**
     * Shows the post-upload progress dialog and starts the CLOSE_TIME wait, recording startTime so
     * onResume can re-check it. The firmware-change notification is posted at once, outside the
     * runnable, not when the runnable runs.
     */
    public void openCompleteDialog() {
        runMainThread( new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                synchronized( lock ) {
                    if ( cancelDialog != null ) {
                        cancelDialog.dismiss();
                        cancelDialog = null;
                    }
                     DialogHelper.openFirmupdateProgress( activity );

                     timer = new UnlockTimer(CLOSE_TIME);
                     timer.schedule();
                     startTime =  getNow();
                     isStarted = true;
                }
            }
        });
        AlertNotificationService.postFirmwareVersionChanged(getActivity());
    }

    /**
     * Wall-clock milliseconds; because the value follows the system clock, onResume can detect
     * that the clock was set back.
     */
    private long getNow() {

        Calendar cal = Calendar.getInstance();
        cal.setTime( new Date() );

        return cal.getTimeInMillis();
    }

    /**
     * A confirmation is offered only during DOWNLOAD or TRANSFER. In other phases, or if a dialog
     * is already showing, the click lock is released immediately. After a positive answer the lock
     * stays held until firmwareUpdateCallback handles a phase that sets unlock.
     */
    public void openCancelDialog() {
        runMainThread( new Runnable() {
            @Override
            public void run() {
                switch ( phase ) {
                    case DOWNLOAD:
                    case TRANSFER:
                        FragmentActivity activity = getActivity();
                        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                            OnClickStopper.unlock();
                            return;
                        }
                        synchronized( lock ) {
                            if ( cancelDialog == null ) {
                                cancelDialog = ConfirmAlertDialog.newInstance( activity, getString(R.string.setting_firmupdate_confirm_cancel, mDeviceName) );
                                cancelDialog.setListener( new ConfirmAlertDialog.ConfirmDialogListener() {
                                    @Override
                                    public void onPositiveButtonClick() {
                                        cancelFirmwareUpdate();
                                        cancelDialog = null;
                                    }
                                    @Override
                                    public void onCancel() {
                                        OnClickStopper.unlock();
                                        cancelDialog = null;
                                    }
                                });
                                cancelDialog.show();
                            } else {
                                OnClickStopper.unlock();
                            }
                        }
                        break;
                    default:
                        OnClickStopper.unlock();
                        break;
                }
            }
        });
    }

    /**
     * Runs inline when already on the main looper, otherwise posts to it, so calls made from the
     * UI thread take effect synchronously.
     */
    private void runMainThread( Runnable runnable ) {
        if ( Looper.myLooper() == Looper.getMainLooper() ) {
            runnable.run();
        } else {
            new Handler( Looper.getMainLooper() ).post( runnable );
        }
    }
    /**
     * Marks the parent's device firmware version as undetermined and passes the given version,
     * which may be null, to the parent; it does nothing if the parent is another type.
     */
    public void setVersion(String version) {
        LogUtils.d("version check : setVersion version = " + version);

        Fragment parentFragment = getParentFragment();
        if ( parentFragment instanceof WristBandSettingFragment ) {
            final WristBandSettingFragment wristBandSettingFragment = (WristBandSettingFragment) parentFragment;
            wristBandSettingFragment.setDeviceFirmwareVersionUndetermined(true);
            wristBandSettingFragment.setDeviceFirmwareVersion(version);

            LogUtils.d("version check : setVersion end");
        }
    }

    /**
     * Clears the pending flag before launching so onResume does not start the activity a second
     * time. On its result the version is passed on as null and the page closes after a 100 ms
     * delay.
     */
    private void startFirmwareUpdateRestartActivity() {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        LogUtils.d("version check : startFirmwareUpdateRestartActivity");

        nextActivity = null;
        FirmwareUpdateRestartActivity.IFirmwareUpdateRestartActivityListener listener
                = new FirmwareUpdateRestartActivity.IFirmwareUpdateRestartActivityListener() {
            @Override
            public void onResult() {
                LogUtils.d("version check : onResult");
                setVersion(null);

                Handler handler = new Handler( Looper.getMainLooper() );
                handler.postDelayed( new Runnable() {
                    @Override
                    public void run() {
                        closeFragment();
                    }
                }, ( 100 ) );
            }
        };
        FirmwareUpdateRestartActivity.start(activity, listener, UNIT_TEST);
    }

    /**
     * Like the restart path, but the completion activity receives both versions and its returned
     * version is handed to the parent before the page closes.
     */
    private void startFirmwareUpdateCompleteActivity() {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        LogUtils.d("version check : startFirmwareUpdateCompleteActivity currentVersion = " + currentVersion);
        LogUtils.d("version check : startFirmwareUpdateCompleteActivity serverVersion = " + serverVersion);

        nextActivity = null;
        FirmwareUpdateCompleteActivity.IFirmwareUpdateCompleteActivityListener listener
                = new FirmwareUpdateCompleteActivity.IFirmwareUpdateCompleteActivityListener() {
            @Override
            public void onResult(String version) {
                LogUtils.d("version check : onResult version = " + version);
                setVersion(version);

                Handler handler = new Handler( Looper.getMainLooper() );
                handler.postDelayed( new Runnable() {
                    @Override
                    public void run() {
                        closeFragment();
                    }
                }, ( 100 ) );
            }
        };
        FirmwareUpdateCompleteActivity.start(activity, listener, currentVersion, serverVersion);
    }

    private void closeFragment() {
        close();
    }

    /**
     * 待機時間終了時アクション
     */
    private void timerExec() {
        // Reached from the UnlockTimer thread or from onResume, so it switches to the main thread
        // before closing the dialog and cancelling the timer. When the upload flagged a security
        // change, the restart screen is shown; otherwise the completion screen is. If the fragment
        // is not resumed, the choice is stored in nextActivity for onResume.
        runMainThread( new Runnable() {
            @Override
            public void run() {

                DialogHelper.closeFirmupdateProgress();
                isStarted = false;
                timer.cancel();

                LogUtils.d("version check : timerExec currentVersion = " + currentVersion);
                LogUtils.d("version check : timerExec serverVersion = " + serverVersion);
                if ( RebootConfirmHelper.isSecurityChanged() ) {
                    LogUtils.d("version check : timerExec restart");
                    if (isResumed()) {
                        startFirmwareUpdateRestartActivity();
                    } else {
                        nextActivity = NextActivity.RESTART;
                    }
                } else {
                    LogUtils.d("version check : timerExec complete");
                    if (isResumed()) {
                        startFirmwareUpdateCompleteActivity();
                    } else {
                        nextActivity = NextActivity.COMPLETE;
                    }
                }
            }
        });
    }

    //region implements ISettingController
    @Override
    public void onOpenSettingPref( SettingPrefType prefType ) {
        // Requests are passed on only when the activity implements ISettingController; otherwise
        // nothing is sent.
        FragmentActivity activity = getActivity();
        if ( activity instanceof ISettingController ) {
            ISettingController controller = (ISettingController) activity;
            controller.onOpenSettingPref( prefType );
        }
    }
    /**
     * For FIRMUPDATE success, the device version is taken from preferences and the firmware list
     * is fetched. On failure the spinner closes and an error dialog is shown that closes the page.
     */
    @Override
    public void onCompleteSettingPref( SettingPrefType prefType, LocalError localError ) {
        LogUtils.d(LogUtils.m() + " prefType = " + prefType + " localError = " + localError );
        if ( SettingPrefType.FIRMUPDATE == prefType ) {
            if ( LocalError.ERROR_NONE == localError ) {
                currentVersion = PreferencesUtils.getString(PreferencesKey.DEVICE_FIRMWARE_VERSION);
                firmwareUpdateApp.getFirmwareList( firmwareListCallback );
            } else {
                DialogHelper.closeNetworkProgress2();
                openErrorDialog( localError, true );
            }
        }
    }
    @Override
    public void onCloseSettingPref( SettingPrefType prefType ) {
    }
    //endregion

    private FirmwareUpdateApp.IFirmwareListCallback firmwareListCallback = new FirmwareUpdateApp.IFirmwareListCallback() {
        // Runs on the main thread. On success it stores the chosen entry and its version and
        // derives fileName, for example "dir/sub/fw.bin" gives "fw.bin". It then redraws and
        // starts UploadCancelTask on a new thread, whose completion closes the spinner. HTTP error
        // classes map to list-download errors that close the page; 503 shares the 5xx message.
        @Override
        public void onFirmwareListGet(final LocalError error, final FirmwareListParser.FirmwareInfo firmwareInfo) {
            LogUtils.d(LogUtils.m() + " error = " + error + " firmwareInfo = " + firmwareInfo);

            runMainThread(new Runnable() {
                @Override
                public void run() {

                    if (error == LocalError.ERROR_NONE) {
                        if (firmwareInfo != null) {
                            FirmwareSettingFragment.this.firmwareInfo = firmwareInfo;
                            serverVersion = firmwareInfo.getVersion();
                            String[] tokens = firmwareInfo.getLocation().split("/");
                            // A location consisting only of slashes splits into an empty array,
                            // which leaves no file name.
                            if (tokens.length > 0) {
                                fileName = tokens[tokens.length - 1];
                            } else {
                                fileName = null;
                            }
                        } else {
                            FirmwareSettingFragment.this.firmwareInfo = null;
                            // Making both versions equal makes isNewVersion false and shows the
                            // "already latest" text.
                            serverVersion = currentVersion;
                            fileName = null;
                        }
                        updateViews();
                        // init clears a previous destroy flag, so the task can run again when the
                        // debug downgrade mode reloads the list.
                        uploadCancelTask.init();
                        new Thread(uploadCancelTask).start();
                    } else {
                        DialogHelper.closeNetworkProgress2();
                        switch (error) {
                            case WEB_COMMUNICATION_HTTP_1XX:
                                openErrorDialog(LocalError.WEB_FIRMUPDATE_LIST_DOWNLOAD_FAIL_HTTP_100, true);
                                break;
                            case WEB_COMMUNICATION_HTTP_4XX:
                                openErrorDialog(LocalError.WEB_FIRMUPDATE_LIST_DOWNLOAD_FAIL_HTTP_400, true);
                                break;
                            case WEB_COMMUNICATION_HTTP_503:
                            case WEB_COMMUNICATION_HTTP_5XX:
                                openErrorDialog(LocalError.WEB_FIRMUPDATE_LIST_DOWNLOAD_FAIL_HTTP_500, true);
                                break;
                            default:
                                openErrorDialog(LocalError.WEB_FIRMUPDATE_LIST_DOWNLOAD_FAIL_UNKNOWN, true);
                                break;
                        }
                    }
                }
            });
        }
    };

    /**
     * Turns off summary-ready on the upload service, cancels meter-graph requests, then polls
     * every 100 ms until the upload stops or destroy() is called. The callback runs only if the
     * loop ended without destroy.
     */
    private static class UploadCancelTask implements Runnable {

        private IUploadCanceledCallback callback;
        /**
         * Volatile because destroy() runs on the main thread while run() reads the flag on the
         * worker thread.
         */
        private volatile boolean destroy = false;

        public UploadCancelTask( IUploadCanceledCallback callback ) {
            this.callback = callback;
            init();
        }

        public void init() {
            destroy = false;
        }

        @Override
        public void run() {
            LogUtils.d(LogUtils.m() );
            MeterGraphApp meterGraphApp = new MeterGraphApp( Global.getContext() );
            if (UploadService.getUploadService() != null) {
                UploadService.getUploadService().setEnableSummaryReady( false );
            }
            meterGraphApp.cancelRequest();
            while ( !destroy && meterGraphApp.isUploading() ) {
                try {
                    Thread.sleep( 100 );
                } catch ( InterruptedException e ) {
                    e.printStackTrace();
                }
            }
            if ( callback != null && !destroy ) {
                callback.onUploadCanceled();
            }
        }

        public void destroy() {
            destroy = true;
        }

        interface IUploadCanceledCallback {
            void onUploadCanceled();
        }
    }
    /**
     * Closes the network spinner on the main thread once pending meter uploads have stopped.
     */
    private UploadCancelTask.IUploadCanceledCallback uploadCanceledCallback = new UploadCancelTask.IUploadCanceledCallback() {
        @Override
        public void onUploadCanceled() {
            runMainThread( new Runnable() {
                @Override
                public void run() {
                    DialogHelper.closeNetworkProgress2();
                }
            });
        }
    };
    /**
     * Declared after uploadCanceledCallback because field initialisers run in textual order;
     * placed earlier, it would receive null and the completion callback would be skipped.
     */
    private UploadCancelTask uploadCancelTask = new UploadCancelTask( uploadCanceledCallback );



    /**
     * Maps FirmwareUpdatePhase reports onto UpdatePhase and progress, opens error or completion
     * dialogs, and then redraws. When a start, error, cancel or completion sets unlock, the click
     * lock is released on the main thread.
     */
    private FirmwareUpdateApp.IFirmwareUpdateCallback firmwareUpdateCallback = new FirmwareUpdateApp.IFirmwareUpdateCallback() {
        @Override
        public void onFirmwareUpdateProgress(FirmwareUpdatePhase firmwareUpdatePhase, int completedSize, LocalError localError) {
            boolean unlock = false;
            LogUtils.f("IFirmwareUpdateCallback#onFirmwareUpdateProgress phase = " + firmwareUpdatePhase + " completedSize = " + completedSize + " error = " + localError);
            // Once cancelled, late progress reports are dropped so the screen keeps showing the
            // cancelled state; CANCEL, CHECK_WRIST_VERSION and start reports still pass.
            if (phase == UpdatePhase.CANCEL) {
                switch (firmwareUpdatePhase) {
                case DOWNLOADING:
                case DOWNLOAD_COMPLETE:
                case UPLOADING:
                case UPLOAD_COMPLETE:
                    // キャンセル中に進捗を受けてもキャンセル表示を維持するために、phaseを上書きしないようにする
                    return;
                }
            }
            switch (firmwareUpdatePhase) {
            // DOWNLOAD_START releases the click lock and then falls through into the shared
            // download handling.
            case DOWNLOAD_START:
                unlock = true;
            case DOWNLOADING:
            case DOWNLOAD_COMPLETE:
                phase = UpdatePhase.DOWNLOAD;
                progress = completedSize;
                if (localError != LocalError.ERROR_NONE) {
                    phase = UpdatePhase.FAILED;
                    unlock = true;
                    // HTTP error classes are mapped to download-specific messages; the page stays
                    // open so the user can retry.
                    switch (localError) {
                        case WEB_COMMUNICATION_HTTP_1XX:
                            openErrorDialog(LocalError.WEB_FIRMUPDATE_DOWNLOAD_FAIL_HTTP_100, false);
                            break;
                        case WEB_COMMUNICATION_HTTP_4XX:
                            openErrorDialog(LocalError.WEB_FIRMUPDATE_DOWNLOAD_FAIL_HTTP_400, false);
                            break;
                        case WEB_COMMUNICATION_HTTP_503:
                        case WEB_COMMUNICATION_HTTP_5XX:
                            openErrorDialog(LocalError.WEB_FIRMUPDATE_DOWNLOAD_FAIL_HTTP_500, false);
                            break;
                        default:
                            openErrorDialog(LocalError.WEB_FIRMUPDATE_DOWNLOAD_FAIL_UNKNOWN, false);
                            break;
                    }
                }
                break;
            // UPLOAD_START likewise falls through into UPLOADING after requesting an unlock.
            case UPLOAD_START:
                unlock = true;
            case UPLOADING:
                phase = UpdatePhase.TRANSFER;
                progress = completedSize;
                if (localError != LocalError.ERROR_NONE) {
                    phase = UpdatePhase.FAILED;
                    unlock = true;
                    openErrorDialog(localError, false);
                    break;
                }
                break;
            case CHECK_WRIST_VERSION:
                progress = 0;
                if (localError != LocalError.ERROR_NONE) {
                    phase = UpdatePhase.FAILED;
                    // "No newer version" returns to IDLE instead of FAILED, so no failure label is
                    // shown; the error dialog still opens.
                    if (localError == LocalError.FIRMUPDATE_NO_NEWER_VERSIONS) {
                        phase = UpdatePhase.IDLE;
                    }
                    unlock = true;
                    openErrorDialog(localError, false);
                }
                break;
            // A cancel report resets progress to 0; if it carries an error, it is shown as FAILED
            // with that error.
            case CANCEL:
                phase = UpdatePhase.CANCEL;
                progress = 0;
                unlock = true;
                if (localError != LocalError.ERROR_NONE) {
                    phase = UpdatePhase.FAILED;
                    openErrorDialog(localError, false);
                }
                break;
            case UPLOAD_COMPLETE:
                phase = UpdatePhase.COMPLETED;
                progress = completedSize;
                unlock = true;
                if (localError != LocalError.ERROR_NONE) {
                    phase = UpdatePhase.FAILED;
                    openErrorDialog(localError, false);

                    break;
                } else {
                    // PS-100,PS-500 で非セキュアバージョンからの更新時のみの処理
                    String wdModelName = ble.getPairingDeviceName();
                    // The device name holds the model first, followed by a space and more text;
                    // only the first token is compared.
                    String[] wdModel = wdModelName.split(" ");  // 名称が 'PS-500 88Z3' というような形なのでモデル名だけを取り出す
                    if (  (wdModel[0].equals("PS-500") || wdModel[0].equals("PS-100"))) {
                        // The security path applies only when the device was below NON_SEC_VER and
                        // the server version is at or above it. It sets the flag that timerExec
                        // later reads to choose the restart screen, keeps the device's UUID and
                        // name, releases pairing, and removes the unsent-data counters.
                        if ((VersionUtils.compareToFloat(currentVersion, NON_SEC_VER)) == -1) {// currentVersion が 01.03 未満
                            if ((VersionUtils.compareToFloat(serverVersion, NON_SEC_VER)) >= 0) {// serverVersion が 01.03 以上
                                RebootConfirmHelper.securityChanged(); // 再起動の判断のためフラグを保持
                                RebootConfirmHelper.setDeviceUuid(ble.getPairingDeviceUuid());
                                RebootConfirmHelper.setDeviceName(ble.getPairingDeviceName());
                                ble.releasePairingInfo();
                                // 未送信データ数のカウントを削除
                                PreferencesUtils.remove(PreferencesKey.DEBUG_ERROR_COUNT_UNSENT_DATA_COUNT_DATE);
                                PreferencesUtils.remove(PreferencesKey.DEBUG_ERROR_COUNT_UNSENT_DEVICE_DATA_COUNT);
                                PreferencesUtils.remove(PreferencesKey.DEBUG_ERROR_COUNT_UNSENT_DB_DATA_COUNT);
                            }
                        }
                    }
                    // FW更新後、Newアイコンがついたままにならないようにする
                    FirmwareUpdateApp.deleteNewIconCheckFactor();
                    MeterGraphApp.setCacheDeleteFlag();
                    openCompleteDialog();
                }
            }
            // Redraws after every report; updateViews posts to the main thread itself.
            updateViews();
            if ( unlock ) {
                new Handler( Looper.getMainLooper() ).post( new Runnable() {
                    @Override
                    public void run() {
                        OnClickStopper.unlock();
                    }
                });
            }
        }
    };
    /**
     * Built with the same callback as a real update, so it drives the screen through the same
     * phases.
     */
    private DummyUpdaterTask dummyUpdaterTask = new DummyUpdaterTask( firmwareUpdateCallback );

    /**
     * After BLE has been enabled, the click lock is released and the update is attempted again
     * with the same checks as the OK button; cancelling only releases the lock.
     */
    private BleEnablingDialog.IBleEnablingListener bleEnablingCallback = new BleEnablingDialog.IBleEnablingListener() {
        @Override
        public void onBleEnabling( String tag ) {
            OnClickStopper.unlock();
            startFirmwareUpdate();
        }

        @Override
        public void onBleEnablingCancel( String tag ) {
            OnClickStopper.unlock();
        }
    };

    /**
     * Static listener holding a reference to the fragment. For errors, isPageClose decides whether
     * acknowledging closes the page; the non-error branches start the completion activity instead.
     */
    private static class DialogListener implements CommonDialog.CommonDialogListener {

        private boolean isError = false;
        private FirmwareSettingFragment fragment;
        private boolean isPageClose = false;

        public DialogListener(boolean isError, FirmwareSettingFragment fragment, boolean isPageClose) {
            LogUtils.d(LogUtils.m() + " isError = " + isError + " isPageClose = " + isPageClose);
            this.isError = isError;
            this.fragment = fragment;
            this.isPageClose = isPageClose;
        }

        @Override
        public void onButtonClick(CommonDialog dialog, int buttonId) {
            if (isError && dialog != null) {
                if (buttonId == dialog.getOkButtonId()) {
                    // OK or DetailButton.
                    checkPageClose();
                }
            } else {
                startFirmwareUpdateCompleteActivity();
            }
        }

        @Override
        public void onDetailButtonClick(LocalError localError) {
            Activity activity = fragment.getActivity();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            ErrorDetailWebActivity.IErrorDetailWebActivityListener listener = new ErrorDetailWebActivity.IErrorDetailWebActivityListener() {
                @Override
                public void onResult() {
                    if (!isPageClose) {
                        return;
                    }
                    OnClickStopper.lock(fragment);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkPageClose();
                        }
                    }, 100);
                }
            };
            ErrorDetailWebActivity.start(activity, HelpUrl.getHelpLocalErrorURL(localError), listener);
        }

        @Override
        public void onCancel() {
            if (!isError) {
                startFirmwareUpdateCompleteActivity();
            } else {
                checkPageClose();
            }
        }

        /**
         * Clicks are locked before closing so no other handler runs against the fragment while it
         * is removed.
         */
        private void checkPageClose() {
            if (isPageClose) {
                OnClickStopper.lock(fragment);
                fragment.close();
            }
        }

        /**
         * Reads the static versions, so it shows whatever the last update state left there. After
         * the result it closes the page only when isPageClose is set.
         */
        private void startFirmwareUpdateCompleteActivity() {
            Activity activity = fragment.getActivity();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            LogUtils.d("version check : startFirmwareUpdateCompleteActivity currentVersion = " + currentVersion);
            LogUtils.d("version check : startFirmwareUpdateCompleteActivity serverVersion = " + serverVersion);

            FirmwareUpdateCompleteActivity.IFirmwareUpdateCompleteActivityListener listener
                    = new FirmwareUpdateCompleteActivity.IFirmwareUpdateCompleteActivityListener() {
                @Override
                public void onResult(String version) {
                    LogUtils.d("version check : onResult version = " + version);
                    fragment.setVersion(version);

                    if (!isPageClose) {
                        return;
                    }

                    OnClickStopper.lock(fragment);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkPageClose();
                        }
                    }, 100);
                }
            };
            FirmwareUpdateCompleteActivity.start(activity, listener, currentVersion, serverVersion);
        }
    }

    /**
     * Debug-only gesture: while OK is held down (its ACTION_DOWN sets the count to 0), ten presses
     * on the firmware image turn on downgrade mode, clear the cache and reload the versions.
     * Lifting the OK press resets the count to -1. For example, the tenth image press takes the
     * count from 9 to 10 and triggers the reload.
     */
    private class DebugDowngradeMode {

        private int countDowngradeMode = -1;

        public void setup() {
            aq.id( R.id.buttonOk ).getView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    if (MotionEvent.ACTION_DOWN == action ) {
                        countDowngradeMode = 0;
                    } else if (MotionEvent.ACTION_UP == action) {
                        countDowngradeMode = -1;
                    }
                    // Returning false leaves the touch unconsumed, so normal click handling for OK
                    // still runs.
                    return false;
                }
            });
            aq.id( R.id.image_firmupdate ).getView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    if (MotionEvent.ACTION_DOWN == action ) {
                        if (countDowngradeMode >= 0) {
                            countDowngradeMode++;
                            if (countDowngradeMode >= 10) {
                                countDowngradeMode = -1;
                                firmwareUpdateApp.setDowngradeMode(true);
                                firmwareUpdateApp.deleteCache();
                                DialogHelper.openNetworkProgress( getActivity() );
                                requestCurrentVersion();
                            }
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * A one-shot Timer. Its task runs on the Timer's own background thread, which is why timerExec
     * switches to the main thread. Cancelling it stops that thread.
     */
    private class UnlockTimer extends Timer {
        private long mCloseTime;

        /**
         * The argument is a delay in milliseconds, not a date.
         */
        public UnlockTimer(long date ) {
            mCloseTime = date;
        }

        public final void schedule() {

            this.schedule( new TimerTask() {
                @Override
                public void run() {
                    LogUtils.d("version check : UnlockTimer timerExec");
                    timerExec();
                }
            }, mCloseTime);
        }
    }

    /**
     * ダミーの進捗を通知するファームアップデートタスク
     */
    private static class DummyUpdaterTask implements Runnable {
        private FirmwareUpdateApp.IFirmwareUpdateCallback callback;
        private int maxSize = 0;
        /**
         * Checked before each report; once set, the next report becomes CANCEL and the run stops.
         */
        private boolean cancel = false;

        public DummyUpdaterTask(FirmwareUpdateApp.IFirmwareUpdateCallback callback ) {

            this.callback = callback;
            init(0);
        }

        /**
         * Sets the simulated total size and clears the cancel flag so the task can run again.
         */
        public void init( int maxSize ) {

            cancel = false;
            this.maxSize = maxSize;
        }

        /**
         * Simulates both stages in 1024-size steps, sleeping 6 ms per download step and 10 ms per
         * upload step. Because the loops run while size <= maxSize, the last step overshoots: with
         * maxSize 2048 it reports 1024, 2048 and 3072, then *_COMPLETE with 2048.
         */
        @Override
        public void run() {

            int size = 0;
            if (postFirmwareUpdateProgress(FirmwareUpdatePhase.DOWNLOAD_START, size, LocalError.ERROR_NONE)) return;
            while( size <= maxSize) {

                size += 1024;
                if (postFirmwareUpdateProgress(FirmwareUpdatePhase.DOWNLOADING, size, LocalError.ERROR_NONE)) return;
                try {
                    Thread.sleep( 6 );
                } catch ( InterruptedException e ) {
                    e.printStackTrace();
                }
            }
            if (postFirmwareUpdateProgress(FirmwareUpdatePhase.DOWNLOAD_COMPLETE, maxSize, LocalError.ERROR_NONE)) return;
            size = 0;

            if (postFirmwareUpdateProgress(FirmwareUpdatePhase.UPLOAD_START, size, LocalError.ERROR_NONE)) return;
            while( size <= maxSize ) {

                size += 1024;
                if (postFirmwareUpdateProgress(FirmwareUpdatePhase.UPLOADING, size, LocalError.ERROR_NONE)) return;
                try {
                    Thread.sleep( 10 );
                } catch ( InterruptedException e ) {
                    e.printStackTrace();
                }
            }
            if (postFirmwareUpdateProgress(FirmwareUpdatePhase.UPLOAD_COMPLETE, maxSize, LocalError.ERROR_NONE)) return;
        }


        public void cancel() {
            cancel = true;
        }
        /**
         * Returns true to stop the run: after a cancel it reports CANCEL at the current size, and
         * otherwise it stops when the forwarded report carries an error.
         */
        private boolean postFirmwareUpdateProgress(FirmwareUpdatePhase firmwareUpdatePhase, int completedSize, LocalError localError) {
            if (cancel) {
                callback.onFirmwareUpdateProgress( FirmwareUpdatePhase.CANCEL, completedSize, LocalError.ERROR_NONE);
                return true;
            } else {
                callback.onFirmwareUpdateProgress( firmwareUpdatePhase, completedSize, localError );
                return (localError != LocalError.ERROR_NONE);
            }
        }
    }
}
