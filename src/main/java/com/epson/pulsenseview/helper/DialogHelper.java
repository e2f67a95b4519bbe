/*
 * Static entry points that build and show the app's dialogs: fragment dialogs such as ErrorDialog,
 * SnsSelectDialog, GlobalIdDialog and PSReAgreementDialog go through a FragmentManager; the
 * Twitter retry and error prompts are plain AlertDialogs; CommonDialog variants cover LocalError
 * codes and confirmations. Two progress overlays, the network spinner and the firmware-update
 * progress, live in static fields guarded by one lock. An open call creates a dialog only when
 * none is held, and a close call dismisses it and clears the field. Dismissal goes through
 * DismissAction, which moves to the main thread when called from another thread, and several close
 * paths also call OnClickStopper.unlock().
 */
package com.epson.pulsenseview.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.application.HttpModified;
import com.epson.pulsenseview.constant.CommonDialogType;
import com.epson.pulsenseview.constant.HelpUrl;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.controller.IResultListener;
import com.epson.pulsenseview.sns.twitter.TwitterErrorDialogListener;
import com.epson.pulsenseview.sns.twitter.TwitterRetryDialogListener;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.dialog.CommonDialog;
import com.epson.pulsenseview.view.dialog.ErrorDialog;
import com.epson.pulsenseview.view.dialog.FirmwareUpdateProgressDialog;
import com.epson.pulsenseview.view.dialog.GlobalIdDialog;
import com.epson.pulsenseview.view.dialog.PSReAgreementDialog;
import com.epson.pulsenseview.view.dialog.RebootConfirmDialog;
import com.epson.pulsenseview.view.dialog.RotateErrorDialog;
import com.epson.pulsenseview.view.dialog.SnsSelectDialog;

/**
 * Common dialog helper
 */
public class DialogHelper {

    /**
     * Vertical placement codes for openNetworkAlert: MIDDLE leaves the window where it is, while
     * TOP and BOTTOM shift it by a quarter of the screen height.
     */
    public static final int POSITION_MIDDLE = 0;
    public static final int POSITION_TOP = 1;
    public static final int POSITION_BOTTOM = 2;

    /**
     * Monitor shared by every open and close of networkAlert and firmupdatekAlert, so each
     * check-then-create or check-then-dismiss on either field runs as one step across threads.
     */
    private static final Object lock = new Object();

    /**
     * Dialog ネットワーク接続時プログレス表示
     */
    private static Dialog networkAlert = null;

    /**
     * Firmware-update progress dialog currently shown, or null; openFirmupdateAlert sets it and
     * closeFirmupdateAlert clears it.
     */
    private static Dialog firmupdatekAlert = null;

    /**
     * Returns the field as is, so callers get null when no firmware progress is open; this read
     * does not take the lock.
     */
    public static Dialog getFirmupdatekAlert() {
        return firmupdatekAlert;
    }

    /**
     * エラーダイアログ表示
     *
     * @param fm 表示するために必要なFragmentManager
     * @param message エラーメッセージ詳細
     * @param listener エラーダイアログイベントリスナー
     */
    public static void openErrorDialog(FragmentManager fm
                                                    , String title
                                                    , String message
                                                    , ErrorDialog.ErrorDialogListener listener
    ) {
        // Shown as a fragment under the tag "ErrorDialog"; a null listener is simply not set.
        ErrorDialog dialog = ErrorDialog.newInstance(title,message);
        if (listener != null) {
            dialog.setListener(listener);
        }
        dialog.show(fm, "ErrorDialog");
    }

    /**
     * Twitterリトライダイアログを表示する
     *
     * @param context コンテキスト
     * @param message メッセージ詳細
     * @param listener エラーダイアログイベントリスナー
     */
    public static void openTwitterRetryDialog(Context context
            , String message
            , final TwitterRetryDialogListener listener
    ) {
        // Both buttons forward to the listener only when it is non-null; clicking either one
        // closes the AlertDialog, which fires the dismiss listener and unlocks OnClickStopper.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(context.getResources().getString(R.string.sns_twitter_post_error_title));
        dialogBuilder.setMessage(message);
        // Cancel button
        dialogBuilder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (listener != null) {
                    listener.onNegativeButtonClick();
                }
            }
        });
        // Retry button
        dialogBuilder.setPositiveButton(R.string.common_retry, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (listener != null) {
                    listener.onPositiveButtonClick();
                }
            }
        });
        dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                OnClickStopper.unlock();
            }
        });
        AlertDialog dialog = dialogBuilder.create();
        // Not cancelable, so Back and outside taps do nothing and the dialog ends only through
        // Cancel or Retry.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Twitterエラーダイアログを表示する
     *
     * @param context コンテキスト
     * @param message メッセージ詳細
     * @param listener エラーダイアログイベントリスナー
     */
    public static void openTwitterErrorDialog(Context context
            , String message
            , final TwitterErrorDialogListener listener
    ) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(context.getResources().getString(R.string.sns_twitter_error_title));
        dialogBuilder.setMessage(message);
        // OK button
        dialogBuilder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (listener != null) {
                    listener.onPositiveButtonClick();
                }
            }
        });
        // Runs on every dismissal, including the one that follows an OK click, so after OK the
        // listener gets onPositiveButtonClick and then onNegativeButtonClick, and after Back or an
        // outside tap only onNegativeButtonClick.
        dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                OnClickStopper.unlock();
                if (listener != null) {
                    listener.onNegativeButtonClick();
                }
            }
        });
        AlertDialog dialog = dialogBuilder.create();
        // Cancelable, unlike the retry dialog; a cancel also dismisses and so reaches the dismiss
        // listener above.
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * SNS 選択ダイアログを表示する
     *
     * @param fm 表示するために必要なFragmentManager
     * @param listener イベントリスナー
     */
    public static void openSnsSelectDialog(FragmentManager fm
                                                    , IResultListener listener
    ) {
        SnsSelectDialog dialog = SnsSelectDialog.newInstance();
        // The listener is passed on even when null; this method does no null check.
        dialog.setListener(listener);
        dialog.show(fm, "SnsSelectDialog");
    }

    /**
     * ネットワークプログレス ダイアログを表示
     * @param context
     */
    public static void openNetworkProgress(Context context) {
        // Logs the whole caller stack at debug level, so the code that opened the spinner can be
        // traced.
        LogUtils.d(LogUtils.m() + " " + Log.getStackTraceString(new Throwable()));

        openNetworkAlert(context, POSITION_MIDDLE);
    }

    /**
     * ネットワークプログレス ダイアログを解除
     */
    public static void closeNetworkProgress() {

        LogUtils.d(LogUtils.m() + " " + Log.getStackTraceString(new Throwable()));

        // Also unlocks OnClickStopper, whether or not a spinner was open.
        closeNetworkAlert();
    }

    /**
     * Dismisses the spinner like closeNetworkProgress but goes through closeNetworkAlert2, which
     * does not call OnClickStopper.unlock().
     */
    public static void closeNetworkProgress2() {

        LogUtils.d(LogUtils.m() + " " + Log.getStackTraceString(new Throwable()));

        closeNetworkAlert2();
    }

    /**
     * ファームアップデートプログレス ダイアログを解除
     */
    public static void closeFirmupdateProgress() {

        // Logs the caller stack, then dismisses the firmware progress if one is held;
        // OnClickStopper is not touched on this path.
        LogUtils.d(LogUtils.m() + " " + Log.getStackTraceString(new Throwable()));
        closeFirmupdateAlert();
    }

    /**
     * Opens the firmware progress centered; does nothing if one is already held.
     */
    public static void openFirmupdateProgress(Context context) {
        openFirmupdateAlert(context, POSITION_MIDDLE);
    }

    /**
     * ネットワークプログレス ダイアログを表示(スプラッシュ用)
     * @param context
     */
    // マジックナンバーなので本来は許されることではないが。。。
    public static void openNetworkProgressForSplash(Context context) {
        // The literal 2 equals POSITION_BOTTOM, so the splash spinner sits a quarter of the screen
        // height below the middle.
        openNetworkAlert(context, 2);
    }

    /**
     * ネットワークプログレス ダイアログを解除(スプラッシュ用)
     */
    public static void closeNetworkProgressForSplash() {
        // Uses the same closeNetworkAlert as closeNetworkProgress, so it also dismisses a spinner
        // opened by openNetworkProgress and unlocks OnClickStopper.
        closeNetworkAlert();
    }

    /**
     * ネットワーク表示アラートを表示する
     *
     * @param context
     * @param position
     */
    private static void openNetworkAlert(Context context, int position) {

        // When a spinner is already held the call does nothing, so repeated opens never stack
        // dialogs and a new position is ignored until the held one is closed.
        synchronized (lock) {
            if (networkAlert == null) {
                networkAlert = new Dialog(context);
                // The no-title feature has to be requested before setContentView; Android rejects
                // requestFeature once content has been set.
                networkAlert.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                networkAlert.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                networkAlert.setContentView(R.layout.fragment_dialog_network_progress);
                // A transparent window background leaves only the layout's own progress view
                // visible.
                networkAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams layoutParam = networkAlert.getWindow().getAttributes();
                // Worked example: on a screen 1920 pixels tall, TOP subtracts 480 from the y
                // offset and BOTTOM adds 480; MIDDLE and any unknown value keep the default.
                DisplayMetrics display = context.getResources().getDisplayMetrics();
                switch (position) {
                    case(POSITION_MIDDLE) :
                        break;
                    case(POSITION_TOP) :
                        layoutParam.y -= display.heightPixels/4;
                        break;
                    case(POSITION_BOTTOM) :
                        layoutParam.y += display.heightPixels/4;
                        break;
                    default:
                        break;
                }
                networkAlert.getWindow().setAttributes(layoutParam);
                // Not cancelable, so the user cannot close it with Back; only a close call removes
                // it.
                networkAlert.setCancelable(false);
                networkAlert.show();
            }
        }
    }

    /**
     * ネットワーク表示アラートを削除
     */
    private static void closeNetworkAlert() {

        synchronized (lock) {
            if (networkAlert != null) {
                // The field is cleared at once even when DismissAction only posts the dismissal to
                // the main thread, so a later open can create a new spinner before the old one has
                // gone.
                new DismissAction(networkAlert).run();
                networkAlert = null;
            }
            // Runs even when no spinner was held, so every closeNetworkAlert call unlocks
            // OnClickStopper.
            OnClickStopper.unlock();
        }
    }

    /**
     * Same dismissal as closeNetworkAlert, without the OnClickStopper.unlock() call.
     */
    private static void closeNetworkAlert2() {

        synchronized (lock) {
            if (networkAlert != null) {
                new DismissAction(networkAlert).run();
                networkAlert = null;
            }
        }
    }

    /**
     * ファームアップデート表示アラートを表示する
     * @param context
     */
    private static void openFirmupdateAlert(Context context, int position) {
        synchronized (lock) {
            if (firmupdatekAlert == null) {
                // The position is handed to FirmwareUpdateProgressDialog to apply; like the
                // network spinner, a second open while one is held does nothing.
                FirmwareUpdateProgressDialog dialog = new FirmwareUpdateProgressDialog(context);
                dialog.setPosition(position);
                firmupdatekAlert = dialog;
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }

    /**
     * ファームアップデート表示アラートを削除
     */
    private static void closeFirmupdateAlert() {
        synchronized (lock) {
            if (firmupdatekAlert != null) {
                // As with the network spinner, the field is cleared immediately even if the
                // dismissal is only posted for later.
                new DismissAction(firmupdatekAlert).run();
                firmupdatekAlert = null;
            }
        }
    }

    /**
     * Dismisses one dialog on the main thread, where Android view work must run, and may be
     * started from any thread.
     */
    private static class DismissAction implements Runnable {
        private Dialog dialog;

        public DismissAction(Dialog dialog) {
            super();
            this.dialog = dialog;
        }

        @Override
        public void run() {
            // Off the main thread the same instance is posted to a main-looper Handler, so run
            // executes a second time there and takes the else branch.
            if (Looper.getMainLooper() != Looper.myLooper()) {	// サブスレッドなら
                Handler mainThreadHandler = new Handler(Looper.getMainLooper());
                mainThreadHandler.post(this);
            } else {
                try {
                    // Skips the dismissal when the dialog is not showing and its window is either
                    // gone or inactive; otherwise dismiss runs, and any exception is only printed
                    // so a failing dismiss does not reach the caller.
                    if( !dialog.isShowing() && (dialog.getWindow() == null || !dialog.getWindow().isActive())){
                        LogUtils.d( "DismissAction#run Not showing dialog.");
                        return;
                    }
                    dialog.dismiss();
                } catch( Exception e ) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 再起動確認ダイアログを表示
     * @param activity 親Activity
     */
    public static void openRebootConfirmDialog(FragmentActivity activity) {
        // Only constructs a RebootConfirmDialog with the activity; nothing here calls show or
        // keeps the instance.
        new RebootConfirmDialog(activity);
    }

    /**
     * ダイアログを表示する
     * @param activity
     * @param dialogType 表示するダイアログの種類
     * @param error エラー番号
     * @param listener ダイアログのイベントを受け取るリスナー(nullも指定可）
     */
    @Deprecated
    public static void openCommonDialog(FragmentActivity activity, CommonDialogType dialogType, LocalError error, CommonDialog.CommonDialogListener listener) {
        // Uses the explicit dialogType instead of error.getDialogType(), with no title and always
        // cancelable.
        CommonDialog dialog = CommonDialog.newInstance(activity, dialogType, error, null, true);
        if (listener!=null) dialog.setListener(listener);
        dialog.show();
    }

    /**
     * ダイアログを表示する
     *
     * @param activity
     * @param error
     *            エラー番号
     * @param listener
     *            ダイアログのイベントを受け取るリスナー(nullも指定可）
     */
    public static CommonDialog openCommonDialog(FragmentActivity activity,
            LocalError error,
            CommonDialog.CommonDialogListener listener) {
        // Delegates with no title and cancelable set to true.
        return openCommonDialog(activity, error, listener, null, true);
    }

    public static void openCommonDialogForOkAndDetail(FragmentActivity activity,
            LocalError error,
            CommonDialog.CommonDialogListener listener) {
        // Delegates to the five-argument OK/detail variant with no title and cancelable true; the
        // returned dialog is discarded.
        openCommonDialogForOkAndDetail(activity, error, listener, null, true);
    }

    /**
     * ダイアログを表示する
     *
     * @param activity
     * @param error
     *            エラー番号
     * @param listener
     *            ダイアログのイベントを受け取るリスナー(nullも指定可）
     * @param cancelable
     * @return
     */
    public static CommonDialog openCommonDialog(FragmentActivity activity,
            LocalError error,
            CommonDialog.CommonDialogListener listener,
            boolean cancelable) {
        // Same as the three-argument form, but the caller chooses whether the dialog is
        // cancelable.
        return openCommonDialog(activity, error, listener, null, cancelable);
    }

    /**
     * ダイアログを表示する
     * @param activity
     * @param dialogType 表示するダイアログの種類
     * @param error エラー番号
     * @param minerCode マイナーエラーコード
     * @param listener ダイアログのイベントを受け取るリスナー(nullも指定可）
     */
    @Deprecated
    public static void openCommonDialog(FragmentActivity activity, CommonDialogType dialogType, LocalError error, int minerCode, CommonDialog.CommonDialogListener listener) {
        // The minor code is set on the caller's LocalError before newInstance, so the dialog is
        // built from the error with that code applied.
        error.setMinerCode(minerCode);
        CommonDialog dialog = CommonDialog.newInstance(activity, dialogType, error, null, true);
        if (listener!=null) dialog.setListener(listener);
        dialog.show();
    }

    /**
     * ダイアログを表示する
     * @param activity
     * @param error エラー番号
     * @param minerCode マイナーエラーコード
     * @param listener ダイアログのイベントを受け取るリスナー(nullも指定可）
     */
    public static CommonDialog openCommonDialog(FragmentActivity activity, LocalError error, int minerCode, CommonDialog.CommonDialogListener listener) {
        // Delegates with a null message.
        return openCommonDialog(activity, error, minerCode, listener, null);
    }

    /**
     * コモンダイアログ表示
     * @param activity
     * @param error
     * @param listener
     * @param title
     * @param cancelable
     * @return
     */
    public static CommonDialog openCommonDialog(FragmentActivity activity,
            LocalError error,
            CommonDialog.CommonDialogListener listener,
            String title,
            boolean cancelable) {
        // The dialog type comes from the error itself; the title goes both to newInstance and,
        // when non-null, through setTitle.
        CommonDialog dialog = CommonDialog.newInstance(activity,
                error.getDialogType(),
                error,
                title,
                cancelable);
        if (listener!=null) dialog.setListener(listener);
        if (title != null) {
            dialog.setTitle(title);
        }
        dialog.show();
        return dialog;
    }

    public static CommonDialog openCommonDialog(FragmentActivity activity,
                                                CommonDialogType type,
                                                String message,
                                                CommonDialog.CommonDialogListener listener,
                                                boolean cancelable) {
        // Shows a free-text message with the given type; no LocalError is passed.
        CommonDialog dialog = CommonDialog.newInstance(activity,
                type, message, null, cancelable);
        if (listener!=null) dialog.setListener(listener);
        dialog.show();
        return dialog;
    }

    public static CommonDialog openCommonDialog(FragmentActivity activity,
                                                CommonDialogType type,
                                                String title,
                                                String message,
                                                CommonDialog.CommonDialogListener listener,
                                                boolean cancelable) {
        CommonDialog dialog = CommonDialog.newInstance(activity,
                type, title, message, cancelable);
        if (listener!=null) dialog.setListener(listener);
        dialog.show();
        return dialog;
    }

    public static CommonDialog openCommonDialog(FragmentActivity activity,
                                                CommonDialogType type,
                                                int messageResourceId,
                                                CommonDialog.CommonDialogListener listener,
                                                boolean cancelable) {

        // Resolves the string resource and reuses the message variant; an unknown id makes
        // getString throw Resources.NotFoundException before any dialog is built.
        return openCommonDialog(activity, type,
                activity.getString(messageResourceId), listener, cancelable);
    }

    public static CommonDialog openCommonDialogForOkAndDetail(FragmentActivity activity,
            LocalError error,
            CommonDialog.CommonDialogListener listener,
            String title,
            boolean cancelable) {
        // Forces CommonDialogType.OK_DETAIL regardless of error.getDialogType(); otherwise it
        // matches the five-argument openCommonDialog.
        CommonDialog dialog = CommonDialog.newInstance(activity,
                CommonDialogType.OK_DETAIL,
                error,
                title,
                cancelable);
        if (listener!=null) dialog.setListener(listener);
        if (title != null) {
            dialog.setTitle(title);
        }
        dialog.show();
        return dialog;
    }

    public static CommonDialog openCommonDialogForSkipAndRetry(FragmentActivity activity,
            LocalError error,
            String message,
            CommonDialog.CommonDialogListener listener,
            boolean cancelable) {
        // Forces SKIP_RETRY and passes message in the newInstance slot that the title overloads
        // fill with a title, then clears the title with setTitle(null).
        CommonDialog dialog = CommonDialog.newInstance(activity,
                CommonDialogType.SKIP_RETRY,
                error,
                message,
                cancelable);
        if (listener!=null) dialog.setListener(listener);
        dialog.setTitle(null);
        dialog.show();
        return dialog;
    }

    /**
     * ダイアログを表示する
     * @param activity
     * @param error エラー番号
     * @param minerCode マイナーエラーコード
     * @param listener ダイアログのイベントを受け取るリスナー(nullも指定可）
     * @param message ダイアログに表示するメッセージ(nullも指定可）
     */
    public static CommonDialog openCommonDialog(FragmentActivity activity, LocalError error,
                int minerCode, CommonDialog.CommonDialogListener listener, String message) {
        // Reads the dialog type before setting the minor code; the message may be null and
        // cancelable is fixed to true.
        CommonDialogType dialogType = error.getDialogType();
        error.setMinerCode(minerCode);
        CommonDialog dialog = CommonDialog.newInstance(activity, dialogType, error, message, true);
        if (listener!=null) dialog.setListener(listener);
        dialog.show();
        return dialog;
    }

    /**
     * Be able to rotate error.
     * @param fm FragmentManager
     * @param canRotateError LocalError
     */
    public static void openCanRotateErrorDialog(FragmentManager fm, LocalError canRotateError) {
        // Builds a RotateErrorDialog for the error and shows it through its own showDialog on the
        // given FragmentManager.
        RotateErrorDialog.newInstance( canRotateError).showDialog( fm);
    }

    /**
     * ダイアログを表示する
     * @param activity
     * @param listener ダイアログのイベントを受け取るリスナー(nullも指定可）
     * @param cancelable
     */
    public static CommonDialog openDataUpdateConfirm(FragmentActivity activity, CommonDialog.CommonDialogListener listener, boolean cancelable) {
        // OK_DETAIL dialog with the data-update notice; the wrapper listener lets callers pass
        // null, and each event is forwarded only when a listener exists.
        CommonDialog dialog = CommonDialog.newInstance(activity,
                CommonDialogType.OK_DETAIL,
                activity.getString(R.string.information_data_update_alert),
                null,
                cancelable);

        dialog.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onButtonClick(CommonDialog dialog, int whichButton) {
                if (listener != null) {
                    listener.onButtonClick(dialog, whichButton);
                }
            }

            @Override
            public void onDetailButtonClick(LocalError error) {
                if (listener != null) {
                    listener.onDetailButtonClick(error);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        dialog.show();
        return dialog;
    }

    /* http modified 更新情報ブラウザ用 */

    /**
     * ダイアログを表示する
     * @param activity
     * @param listener ダイアログのイベントを受け取るリスナー(nullも指定可）
     * @param cancelable
     */
    public static CommonDialog openHttpModifiedInfomationConfirm(FragmentActivity activity, CommonDialog.CommonDialogListener listener, boolean cancelable) {
        // LATER_NOW dialog with the news notice; the wrapper adds browser handling for the OK
        // button before forwarding events to the optional listener.
        CommonDialog dialog = CommonDialog.newInstance(activity,
                CommonDialogType.LATER_NOW,
                activity.getString(R.string.information_news_alert),
                null,
                cancelable);

        dialog.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onButtonClick(CommonDialog dialog, int whichButton) {
                // Only the button whose id equals getOkButtonId() opens the news page; any other
                // button goes straight to forwarding.
                if(whichButton == dialog.getOkButtonId()) {
                    // ブラウザで更新情報を開いてもらう
                    Uri uri = Uri.parse(HelpUrl.getNewsURL());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    dialog.getContext().startActivity(intent);
                    // Records that the news was browsed after startActivity returns and before the
                    // caller's listener runs.
                    HttpModified.setLastUpdateInfomationBrowsed(true);
                }
                if (listener != null) {
                    listener.onButtonClick(dialog, whichButton);
                }
            }

            @Override
            public void onDetailButtonClick(LocalError error) {
                if (listener != null) {
                    listener.onDetailButtonClick(error);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * ダイアログ（GlobalID専用）を表示する
     * @param fragment 親フラグメント
     * @param globalId GlobalIDを設定しておく
     * @param cancelable キャンセル可能なダイアログならtrueを設定しておく。
     * @return ダイアログインスタンス。使わないかもしれないが…。
     */
    public static GlobalIdDialog openGlobalIdDialog(Fragment fragment, String globalId, boolean cancelable) {
        // Shown through fragment.getFragmentManager(); the instance is returned so the caller can
        // keep it.
        GlobalIdDialog dialog = GlobalIdDialog.newInstance(fragment, globalId, cancelable);
        dialog.show(fragment.getFragmentManager());
        return dialog;
    }

    /**
     * 利用規約の再同意ダイアログを表示する
     * @param fragment 親フラグメント
     */
    public static PSReAgreementDialog openPSReAgreementDialog(Fragment fragment, String globalId){

        PSReAgreementDialog dialog = PSReAgreementDialog.newInstance(fragment, globalId);
        // A false result from show means the dialog was not displayed, and the caller gets null
        // instead of the instance.
        if(dialog.show(fragment.getFragmentManager())==false){
            return null;
        }
        return dialog;
    }

}
