/*
 * Builds app-wide alert dialogs either from a plain message or from a LocalError, whose error code
 * and resource message form the text. Each static newInstance fills an AlertDialog.Builder held in
 * the instance, and setButtons maps a CommonDialogType to negative and positive buttons, records
 * which button id plays the OK, cancel or detail role, and wires clicks, cancel and dismiss to the
 * CommonDialogListener. show() displays a dialog made by that builder rather than this Dialog
 * itself. The listener is read only when an event fires, so setListener can be called after
 * newInstance as long as it precedes the user's action.
 */
package com.epson.pulsenseview.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.CommonDialogType;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.AndroidUiHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.utility.LogUtils;

/**
 * 共通ダイアログの設定
 */
public class CommonDialog extends Dialog {

    /**
     * Holds all content and button setup; it is created in newInstance, so show() needs an
     * instance built there.
     */
    private AlertDialog.Builder builder = null;
    /**
     * When true, a click on the positive button calls onDetailButtonClick before onButtonClick.
     */
    private boolean detailButton = false;

    // エラー
    private LocalError localError;
    /**
     * Error code string from the LocalError; null for dialogs built from a plain message.
     */
    private String errorid;
    private String message;

    // ボタン押下時のイベント
    private CommonDialogListener listener;
    /**
     * Which DialogInterface button id acts as OK, cancel or detail for the chosen type; a role the
     * type lacks stays null, e.g. OK leaves cancelButtonId and detailButtonId null.
     */
    private Integer okButtonId;
    private Integer cancelButtonId;
    private Integer detailButtonId;

    /**
     * When true, every close of the shown dialog calls OnClickStopper.unlock().
     */
    private boolean isButtonUnlock = true;

    /**
     * 各ボタン押下時の動作を設定
     */
    public interface CommonDialogListener{
        void onButtonClick(CommonDialog commonDialog,int which);
        void onCancel();
        void onDetailButtonClick(LocalError localError);
    }

    public CommonDialog(FragmentActivity activity){
        super(activity);
    }

    public void setListener(CommonDialogListener listener){
        this.listener = listener;
    }

    public String getErrorid(){
        return errorid;
    }

    public String getMessage(){
        return message;
    }

    public Integer getOkButtonId(){
        return okButtonId;
    }

    public Integer getCancelButtonId(){
        return cancelButtonId;
    }

    public Integer getDetailButtonId(){
        return detailButtonId;
    }

    public boolean isButtonUnlock(){
        return isButtonUnlock;
    }

    /**
     *　ダイアログ用インスタンス生成
     * @param activity 呼び出し元アクティビティ
     * @param type ダイアログの種類
     * @param message メッセージ
     * @param title タイトル
     * @param isButtonUnlock モーダルダイアログ時にpush stopperをアンロックさせるか否か
     */
    public static CommonDialog newInstance(FragmentActivity activity, CommonDialogType type, String message, String title, boolean isButtonUnlock){

        AndroidUiHelper.forceDefaultConfiguration(activity);
        CommonDialog alertDialog = new CommonDialog(activity);

        // Plain-message dialogs carry no error, so with OK_DETAIL or SKIP_RETRY
        // onDetailButtonClick receives null.
        alertDialog.localError = null;
        alertDialog.errorid = null;

        alertDialog.message = message;
        alertDialog.builder = new AlertDialog.Builder(activity);
        alertDialog.isButtonUnlock = isButtonUnlock;

        // A null title leaves the dialog without one.
        if( title != null ){
            alertDialog.builder.setTitle(title);
        }
        alertDialog.builder.setMessage(alertDialog.message);

        // ボタンのレイアウト設定
        setButtons(alertDialog,type);

        alertDialog.builder.create();
        return alertDialog;
    }

    /**
     * ダイアログ用インスタンス生成
     * @param activity 呼び出し元アクティビティ
     * @param type ダイアログの種類
     * @param localError taskerrorのインスタンス
     * @param args タイトル（SKIP_RETRYの場合はメッセージ）
     * @param isButtonUnlock モーダルダイアログ時にpush stopperをアンロックさせるか否か
     */
    public static CommonDialog newInstance(FragmentActivity activity, CommonDialogType type, LocalError localError, String args, boolean isButtonUnlock){
        AndroidUiHelper.forceDefaultConfiguration(activity);
        CommonDialog alertDialog = new CommonDialog(activity);

        alertDialog.localError = localError;
        alertDialog.errorid = localError.getErrorCoodeString();

        // Messages with format arguments are filled through the formatting overload of getString.
        if (localError.getFormatArgs() == null) {
            alertDialog.message = Global.getContext().getString(localError.getStringId());
        } else {
            alertDialog.message = Global.getContext().getString(localError.getStringId(), localError.getFormatArgs());
        }

        alertDialog.builder = new AlertDialog.Builder(activity);
        alertDialog.isButtonUnlock = isButtonUnlock;

        StringBuilder detailMsg = new StringBuilder();

        // Only the part before the first '-' decides whether the code line is shown: for "12-3"
        // the value 12 is positive, so the text starts with the error code label, "12-3" and a
        // newline; a leading 0 adds no code line, and a non-numeric part makes parseInt throw
        // NumberFormatException.
        String[] str_id = alertDialog.errorid.split("-");
        int event_id = Integer.parseInt(str_id[0]);
        if (event_id > 0) {
            detailMsg.append(activity.getString(R.string.common_error_code)).
                    append(alertDialog.errorid).
                    append("\n");
        }

        // SKIP_RETRYの場合はargsをメッセージとして使い、タイトルは付けない
        if(type == CommonDialogType.SKIP_RETRY){
            // The code line already in detailMsg is kept, so SKIP_RETRY text can still begin with
            // the error code.
            alertDialog.message = args;
            args = null;
        }

        detailMsg.append(alertDialog.message);

        alertDialog.builder.setMessage(detailMsg.toString());

        // Outside SKIP_RETRY, args becomes the title; null means no title.
        if(args != null){
            alertDialog.builder.setTitle(args);
        }

        // ボタンのレイアウト設定
        setButtons(alertDialog,type);

        alertDialog.builder.create();

        // debug log
        if (localError == LocalError.WEB_INVALID_GRANT_1 || localError == LocalError.WEB_INVALID_GRANT_2) {
            LogUtils.d("[USER INVALID] show user invalid alert");
        }

        return alertDialog;
    }

    /**
     * ダイアログをだす
     */
    @Override
    public void show(){
        // Creates and shows a new AlertDialog from the stored builder on each call, so the
        // builder's listeners, not this Dialog's, handle its events.
        builder.show();
    }

    /**
     * alertDialogを設定する
     * @param alertDialog CommonDialogのインスタンス
     * @param type ダイアログの種類
     */
    private static void setButtons(final CommonDialog alertDialog,CommonDialogType type){
        alertDialog.detailButton = false;

        // Labels are resource ids; with two buttons okButtonLabel goes on the negative button and
        // cancelButtonLabel on the positive one, whatever their names suggest.
        int numButton = 1;
        int okButtonLabel=0,cancelButtonLabel=0;
        switch(type){
            // Negative shows OK, positive shows details and also triggers onDetailButtonClick.
            case OK_DETAIL:
                alertDialog.detailButton = true;
                numButton = 2;
                alertDialog.okButtonId = Dialog.BUTTON_NEGATIVE;
                alertDialog.detailButtonId = Dialog.BUTTON_POSITIVE;
                okButtonLabel = R.string.common_ok;
                cancelButtonLabel = R.string.common_details;
                break;
            case OK:
                alertDialog.okButtonId = Dialog.BUTTON_POSITIVE;
                okButtonLabel = R.string.common_ok;
                break;
            case CANCEL_OK:
                numButton = 2;
                // The ids follow button position: cancel is the negative button and OK the
                // positive one.
                alertDialog.cancelButtonId = Dialog.BUTTON_NEGATIVE;
                alertDialog.okButtonId = Dialog.BUTTON_POSITIVE;
                // 否定ボタンにキャンセル、肯定ボタンにOKを表示する
                okButtonLabel = R.string.common_cancel;
                cancelButtonLabel = R.string.common_ok;
                break;
            // Negative is skip and positive is retry; with detailButton set, a retry click calls
            // onDetailButtonClick with the error before onButtonClick.
            case SKIP_RETRY:
                numButton = 2;
                okButtonLabel = R.string.common_skip;
                cancelButtonLabel = R.string.common_retry;
                alertDialog.detailButton = true;
                alertDialog.okButtonId = Dialog.BUTTON_NEGATIVE;
                alertDialog.detailButtonId = Dialog.BUTTON_POSITIVE;
                break;
            // Negative closes and positive confirms; okButtonId points at the confirm button.
            case LATER_NOW:
                numButton = 2;
                okButtonLabel = R.string.information_news_button_close;
                cancelButtonLabel = R.string.information_news_button_confirm;
                alertDialog.cancelButtonId = Dialog.BUTTON_NEGATIVE;
                alertDialog.okButtonId =Dialog.BUTTON_POSITIVE;
                break;
            default:
                break;
        }

        if(numButton >= 2){
            // The which passed to onButtonClick is the DialogInterface button id, so listeners
            // compare it with the role ids recorded above.
            alertDialog.builder.setNegativeButton(okButtonLabel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (alertDialog.listener != null) {
                        LogUtils.d(LogUtils.m());
                        alertDialog.listener.onButtonClick(alertDialog, which);
                    }
                }
            });
            alertDialog.builder.setPositiveButton(cancelButtonLabel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (alertDialog != null) {
                        LogUtils.d(LogUtils.m());

                        if ((alertDialog.detailButton) && (alertDialog.listener != null)) {
                            alertDialog.listener.onDetailButtonClick(alertDialog.localError);
                        }
                        if (alertDialog.listener != null) {
                            alertDialog.listener.onButtonClick(alertDialog, which);
                        }
                    }
                }
            });
        }else{
            // Single-button types put their one label on the positive button.
            alertDialog.builder.setPositiveButton(okButtonLabel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (alertDialog != null) {
                        LogUtils.d(LogUtils.m());

                        if (alertDialog.listener != null) {
                            alertDialog.listener.onButtonClick(alertDialog, which);
                        }
                    }
                }
            });
        }


        // Fires on back press or an outside touch, not on button clicks.
        alertDialog.builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LogUtils.d(LogUtils.m());
                if (alertDialog != null) {
                    LogUtils.d(LogUtils.m());
                    if (alertDialog.listener != null) {
                        alertDialog.listener.onCancel();
                    }
                }
            }
        });

        // Runs after every close, by button or by cancel, so the click lock is released once per
        // shown dialog when isButtonUnlock is set.
        alertDialog.builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (alertDialog.isButtonUnlock) {
                    OnClickStopper.unlock();
                }
            }
        });
    }
}
