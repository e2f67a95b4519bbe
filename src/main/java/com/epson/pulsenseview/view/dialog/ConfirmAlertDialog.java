/*
 * Wraps an AlertDialog with OK and Cancel buttons behind the DialogInterface methods, forwarding
 * show, cancel and dismiss to it. newInstance wires the three private listener fields into the
 * builder, and those fields call the optional ConfirmDialogListener: OK calls
 * onPositiveButtonClick, while the Cancel button and any cancel, including cancel() on this
 * wrapper, call onCancel.
 */
package com.epson.pulsenseview.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.helper.AndroidUiHelper;

public class ConfirmAlertDialog implements DialogInterface {
    private ConfirmDialogListener listener;
    private AlertDialog dialog = null;

    public interface ConfirmDialogListener {
        void onPositiveButtonClick();
        void onCancel();
    }

    public void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    public static ConfirmAlertDialog newInstance(Activity activity, String string) {

        AndroidUiHelper.forceDefaultConfiguration(activity);
        ConfirmAlertDialog instance = new ConfirmAlertDialog();

        // The listener fields are instance initializers, so they already exist when passed here,
        // and they read listener at click time, which lets setListener come after newInstance.
        instance.dialog = new AlertDialog.Builder(activity).setMessage(string)
                .setNegativeButton(R.string.common_cancel, instance.cancelButtonClick)
                .setPositiveButton(R.string.common_ok, instance.okButtonClick)
                .setOnCancelListener(instance.cancel)
                .create();
        return instance;
    }

    public static ConfirmAlertDialog newInstance(Activity activity, int stringId) {
        // The resource is resolved once with this activity before the text overload builds the
        // dialog.
        return newInstance(activity, activity.getString(stringId));
    }


    public void show() {
        dialog.show();
    }

    @Override
    public void cancel() {
        // Goes through the OnCancelListener, so the listener's onCancel runs just as for a back
        // press.
        dialog.cancel();
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }

    private DialogInterface.OnClickListener okButtonClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            if (listener != null) {
                listener.onPositiveButtonClick();
            }
        }
    };

    private DialogInterface.OnClickListener cancelButtonClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            if (listener != null) {
                listener.onCancel();
            }
        }
    };

    private DialogInterface.OnCancelListener cancel = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            if (listener != null) {
                listener.onCancel();
            }
        }
    };
}
