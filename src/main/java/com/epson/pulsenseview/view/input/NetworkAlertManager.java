/*
 * Keeps one network progress dialog open while any request is pending, using a counter of open
 * requests. showDialog opens the dialog only when the counter goes from 0 to 1, and closeDialog
 * closes it only when the counter returns to 0, so each show needs exactly one matching close. As
 * the listener for error dialogs, it also removes the first stored tag and command pair that
 * matches the closed dialog's error id and message.
 */
package com.epson.pulsenseview.view.input;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.view.dialog.ErrorDialog;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

public class NetworkAlertManager implements ErrorDialog.ErrorDialogListener {
    @Getter
    @AllArgsConstructor
    @EqualsAndHashCode
    @ToString
    @Setter
    private class NetworkEntity {
        private String tag;
        private String command;
    }

    private Fragment fragment;
    private List<NetworkEntity> list;
    /**
     * Counts showDialog calls not yet matched by closeDialog; it is not clamped, so an unmatched
     * close takes it below zero.
     */
    private int counter = 0;
    public NetworkAlertManager(Fragment fragment) {
        this.fragment = fragment;

        list = new ArrayList<>();
    }

    /**
     * The tag and command are ignored. For example, show, show, close leaves the counter at 1 and
     * the dialog still open.
     */
    public void showDialog(String tag, String commnad) {
        // The progress dialog is opened only for the first pending request
        if (counter++ > 0) {
            return;
        }
        DialogHelper.openNetworkProgress(this.fragment.getActivity());
    }

    public void closeDialog(String tag, String commnad) {
        counter--;
        if (counter == 0) {
            DialogHelper.closeNetworkProgress();
        }
    }
    /**
     * Returns true at the first entry whose tag and command both equal the arguments, and false
     * for an empty list.
     */
    private boolean hasValues(String tag, String commnad) {
        boolean hasValues = false;
        for (NetworkEntity entity : list) {
            if (entity.getTag().equals(tag) && entity.getCommand().equals(commnad)) {
                hasValues = true;
                break;
            }
        }
        return hasValues;
    }

    @Override
    public void onClose(DialogFragment dialog, int which) {
        String errorid = ((ErrorDialog)dialog).getErrorid();
        String message = ((ErrorDialog)dialog).getMessage();
        for (NetworkEntity entity : list) {
            if (entity.getTag().equals(errorid) && entity.getCommand().equals(message)) {
                // The loop breaks right after the removal, so the iterator is never advanced over
                // the changed list.
                list.remove(entity);
                break;
            }
        }
    }
}
