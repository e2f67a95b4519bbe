/*
 * Shows an error as an alert with only an OK button. The message is prefixed with a localized
 * error-code label and the error id, and an optional listener is told when the dialog closes. The
 * id and message travel through the fragment arguments and are copied into fields in
 * onCreateDialog, where getErrorid and getMessage read them. OK and cancel each report onClose and
 * then clear the listener, so the dismiss that follows does not report a second time. A dismiss
 * reached any other way reports with which set to 0.
 */
package com.epson.pulsenseview.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.helper.AndroidUiHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.utility.LogUtils;

public class ErrorDialog extends DialogFragment {
    private static final String BUNDLE_ERRORID = "dialog_errorid";
    private static final String BUNDLE_MESSAGE = "dialog_message";
    private ErrorDialogListener listener;
    /**
     * Both fields stay null until onCreateDialog copies them from the arguments.
     */
    String message;
    String errorid;

    public interface ErrorDialogListener {
        public void onClose(DialogFragment dialog, int which);
    }

    public void setListener(ErrorDialogListener l) {
        listener = l;
    }

    public String getErrorid() {
        return errorid;
    }

    public String getMessage() {
        return message;
    }

    public static ErrorDialog newInstance(String errorid, String msg) {
        ErrorDialog frag = new ErrorDialog();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_ERRORID, errorid);
        bundle.putString(BUNDLE_MESSAGE, msg);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        errorid = getArguments().getString(BUNDLE_ERRORID);
        message = getArguments().getString(BUNDLE_MESSAGE);

        // 端末側の設定値に依存しないようデフォルト設定を強制
        AndroidUiHelper.forceDefaultConfiguration(getActivity());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // エラーコードの表示
        builder.setMessage(getActivity().getString(R.string.common_error_code) + errorid + "\n" + message);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    LogUtils.d("ErrorDialog onClick");
                    listener.onClose(ErrorDialog.this, which);
                    listener = null;
                }
            }
        });
        builder.setOnCancelListener(this);
        builder.setOnDismissListener(this);

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            LogUtils.d("ErrorDialog onCancel");
            // A cancel is reported as BUTTON_NEGATIVE even though the dialog has no negative
            // button.
            listener.onClose(this, DialogInterface.BUTTON_NEGATIVE);
            listener = null;
        }
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listener != null) {
            LogUtils.d("ErrorDialog onDismiss");
            listener.onClose(this, 0);
        }
        // This runs unconditionally, including after OK or cancel have cleared the listener, so
        // every close releases the click lock.
        OnClickStopper.unlock();
        super.onDismiss(dialog);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // An IllegalStateException from showing is logged and swallowed instead of reaching the
        // caller.
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            LogUtils.d("show: exception = "+e.toString());
        }
    }
}
