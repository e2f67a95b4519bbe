/*
 * Shows a delete confirmation with a message supplied by the caller and reports the user's choice
 * to an optional listener. newInstance stores the message in the fragment arguments, and
 * onCreateDialog reads it back to build an AlertDialog with Cancel and Delete buttons. Delete maps
 * to onPositiveButtonClick, while Cancel and a back-press or outside-touch cancel both map to
 * onNegativeButtonClick. With no listener set, every choice only logs.
 */
package com.epson.pulsenseview.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.helper.AndroidUiHelper;
import com.epson.pulsenseview.utility.LogUtils;

public class DeleteDialog extends DialogFragment {

    private static final String BUNDLE_MESSAGE = "dialog_message";
    /**
     * Optional, and each callback is skipped when it is null. It is not kept in the arguments, so
     * a fragment rebuilt by the framework starts without one until setListener is called again.
     */
    private DeleteDialogListener listener;

    public  void setListener(DeleteDialogListener l){
        listener = l;
    }

    /**
     * Passing the message through the arguments rather than a field lets it survive the fragment
     * being recreated.
     */
    public static DeleteDialog newInstance(String msg) {
        DeleteDialog frag = new DeleteDialog();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_MESSAGE, msg);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // 端末側の設定値に依存しないようデフォルト設定を強制
        AndroidUiHelper.forceDefaultConfiguration(getActivity());

        String message =  getArguments().getString(BUNDLE_MESSAGE);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setTitle(R.string.setting_prof_picture_delete_alert_title);
        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                LogUtils.d("DeleteDialog#setNegativeButton#onClick");
                if (listener != null) {
                    listener.onNegativeButtonClick();
                }
            }
        });
        builder.setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                LogUtils.d("DeleteDialog#setPositiveButton#onClick");
                if (listener != null) {
                    listener.onPositiveButtonClick();
                }
            }
        });
        return builder.create();
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel is reported the same way as the Cancel button, so listeners only ever see two
        // outcomes.
        super.onCancel(dialog);
        LogUtils.d("DeleteDialog#onCancel");
        if (listener != null) {
            listener.onNegativeButtonClick();
        }
    }

    public interface DeleteDialogListener {
        void onPositiveButtonClick();
        void onNegativeButtonClick();
    }
}
