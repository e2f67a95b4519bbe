/*
 * Shows error dialogs for the input screen. It keeps the (error id, message) pairs currently on
 * display so the same error is not stacked twice, and onClose removes a pair when its dialog
 * closes. Closing also releases the click lock and, on a first connection, marks the host
 * close-settle, closes its progress dialogs and asks its listener to close the screen. The
 * fragment passed in must be an InputFragment, since onClose casts it.
 */
package com.epson.pulsenseview.view.input;

import android.content.Context;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.view.dialog.ErrorDialog;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

public class ErrorDialogManager implements ErrorDialog.ErrorDialogListener {
    private List<ErrorEntity> list;
    private Fragment fragment;

    public ErrorDialogManager(Fragment fragment) {
        this.fragment = fragment;
        list = new ArrayList<ErrorEntity>();
    }

    public void showDialog(LocalError error) {
        // エラーメッセージ表示
        String id = error.getErrorCoodeString();
        Context context = Global.getContext();
        // The message text is resolved through the global context, not through the hosting
        // fragment.
        String message = context.getString(error.getStringId());
        // An error counts as a duplicate only when both id and message match an open entry.
        if (!hasValues(id, message)) {
            list.add(new ErrorEntity(id, message));
            ErrorDialog dialog = ErrorDialog.newInstance(id, message);
            dialog.setListener(this);
            dialog.show(fragment.getActivity().getSupportFragmentManager(), "ErrorDialog");
        }
    }

    private boolean hasValues(String id, String message) {
        for (ErrorEntity e: list) {
            if (e.getErrorId().equals(id)) {
                if (e.getMessage().equals(message)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onClose(DialogFragment dialog, int which) {
        ErrorDialog errorDialog = (ErrorDialog)dialog;
        String id = errorDialog.getErrorid();
        String message = errorDialog.getMessage();
        // Only the first matching entry is removed; the break also stops iteration right after the
        // removal, which the for-each loop could not survive.
        for (ErrorEntity e: list) {
            if (e.getErrorId().equals(id)) {
                if (e.getMessage().equals(message)) {
                    list.remove(e);
                    break;
                }
            }
        }
        // エラーで連続的に閉じてもロックが解除されない対応
        OnClickStopper.unlock();

        InputFragment fragment = (InputFragment)this.fragment;
        // 初回接続でエラーの場合終了させる処理
        if (fragment.isFirstConnect()) {
            // プログレスバーを消す
            if (fragment.isConnecting()) {
                // Setting close-settle first makes openErrorDialog drop later errors and
                // closeProgressDialog close the screen when its count drains.
                fragment.setCloseSettle(true);
                // 接続数分ネットワークプログレスを閉じる
                for (int i = 0; i < fragment.getConnectCount(); i++) {
                    DialogHelper.closeNetworkProgress();
                }
                // 画面を閉じる
                fragment.getInputFragmentEventListener().onFirstConnectionError();
            } else {
                // 画面を閉じる
                fragment.getInputFragmentEventListener().onFirstConnectionError();
            }
        }

        // Cleared after every close, so only an error dialog closed during the first connection
        // can close the screen.
        fragment.setFirstConnect(false);
    }

    @Data
    private class ErrorEntity {
        private String errorId;
        private String message;

        public ErrorEntity(String errorId, String message) {
            this.errorId = errorId;
            this.message = message;
        }
    }
}
