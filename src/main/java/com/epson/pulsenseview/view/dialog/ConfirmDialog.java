/*
 * Shows a title and message in a custom layout with Cancel and OK buttons and reports the choice
 * to an optional ConfirmDialogListener. Title, message and a caller-supplied paramString travel in
 * the fragment arguments, so they survive recreation, while the listener does not. OK passes
 * paramString to onPositiveButtonClick and then calls onClose; every dismissal, by either button
 * or by cancel, calls onClose again through onDismiss.
 */
package com.epson.pulsenseview.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.helper.AndroidUiHelper;

public class ConfirmDialog extends DialogFragment {
    private static final String BUNDLE_TITLE = "dialog_title";
    private static final String BUNDLE_MESSAGE = "dialog_message";
    private static final String BUNDLE_PARAM_STRING = "dialog_param_string";

    public interface ConfirmDialogListener {
        void onPositiveButtonClick(String paramString);
        void onClose(DialogFragment dialog, int which);
    }

    private ConfirmDialogListener listener;

    public void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    public static ConfirmDialog newInstance(String title, String message, String paramString) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle param = new Bundle();
        param.putString(BUNDLE_TITLE, title);
        param.putString(BUNDLE_MESSAGE, message);
        param.putString(BUNDLE_PARAM_STRING, paramString);
        dialog.setArguments(param);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AndroidUiHelper.forceDefaultConfiguration(getActivity());

        String title = getArguments().getString(BUNDLE_TITLE);
        String message = getArguments().getString(BUNDLE_MESSAGE);
        // Final so the OK handler can hand back the same value that was passed to newInstance.
        final String paramString = getArguments().getString(BUNDLE_PARAM_STRING);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_dialog_input_item_delete_confirm, null);
        builder.setView(view);

        AQuery aq = new AQuery(view);

        aq.id(R.id.fragment_dialog_input_item_delete_title).text(title);
        aq.id(R.id.fragment_dialog_input_item_delete_message).text(message);

        // Cancel does nothing itself; the dismissal that follows reaches onDismiss, which reports
        // onClose with 0.
        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // After OK the listener sees onClose twice: first here with BUTTON_POSITIVE, then
                // from onDismiss with 0.
                if (listener != null) {
                    listener.onPositiveButtonClick(paramString);
                    listener.onClose(ConfirmDialog.this, which);
                }
            }
        });

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for any dismissal, so the 0 passed here cannot tell OK, Cancel and back press
        // apart.
        if (listener != null) {
            listener.onClose(ConfirmDialog.this, 0);
        }
        super.onDismiss(dialog);
    }
}
