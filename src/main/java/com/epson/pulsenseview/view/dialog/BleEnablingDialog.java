/*
 * Asks the user to turn Bluetooth on and, on OK, requests it through Global.getBle().enableBle
 * while a network progress indicator is shown. Outcomes reach every registered
 * IBleEnablingListener with the tag the dialog was shown under: onBleEnabling on success,
 * onBleEnablingCancel on Cancel, back press or after a final failure. The inner
 * BleEnablingCallback retries failed attempts after a delay, arms one overall timeout, and shares
 * a lock and a destroy flag with it so only one final outcome is handled. The tag survives
 * recreation through saved state, but the listener list does not.
 */
package com.epson.pulsenseview.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.ble.callback.BleCompletionCallback;
import com.epson.pulsenseview.constant.HelpUrl;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.controller.ErrorDetailWebActivity;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.AndroidUiHelper;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.utility.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * BLE接続時に強制的にBluetoothをオンさせるダイアログ
 */
public class BleEnablingDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private static final String KEY_SAVE_TAG = "tag";
    public interface IBleEnablingListener{
        void onBleEnabling(String tag);
        void onBleEnablingCancel(String tag);
    }

    private String tag;
    /**
     * Filled only through addListener; a recreated fragment starts with an empty list, so callers
     * must add their listeners again.
     */
    private List<IBleEnablingListener> listeners = new ArrayList<IBleEnablingListener>();

    public BleEnablingDialog(){}

    public static BleEnablingDialog newInstance() {
        BleEnablingDialog dialog = new BleEnablingDialog();
        return  dialog;
    }

    /**
     * Returns null when no fragment has this tag or the one found is of another type.
     */
    public static BleEnablingDialog findInstance(FragmentManager fragmentManager, String tag){
        BleEnablingDialog instance = null;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if(fragment instanceof  BleEnablingDialog ){
            instance = (BleEnablingDialog)fragment;
        }

        return instance;
    }

    public void addListener(IBleEnablingListener listener){
        listeners.add(listener);
    }

    private void postBleEnabling(){
        for(IBleEnablingListener listener :listeners){
            listener.onBleEnabling(tag);
        }
    }

    private void postBleEnablingCancel(){
        for(IBleEnablingListener listener :listeners){
            listener.onBleEnablingCancel(tag);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AndroidUiHelper.forceDefaultConfiguration(getActivity());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String appName = Global.getContext().getString(R.string.app_name);
        String message = Global.getContext().getString(R.string.common_bluetooth_disabled_message, appName);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.common_cancel, this);
        builder.setPositiveButton(R.string.common_ok, this);

        // After recreation show() is not called again, so the tag is restored from the value
        // written in onSaveInstanceState.
        if( savedInstanceState != null ){
            tag = savedInstanceState.getString(KEY_SAVE_TAG);
        }


        return builder.create();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The tag is stored before the duplicate check so callbacks carry it; when a dialog with
        // this tag is already attached, this instance returns without being shown.
        this.tag = tag;

        // 多重呼び出しを止める
        BleEnablingDialog instance = BleEnablingDialog.findInstance(manager, tag);
        if(instance != null){
            return;
        }

        super.show(manager, tag);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button other than OK, such as Cancel, is reported as a cancel.
        switch(which){
            default:
                postBleEnablingCancel();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                LogUtils.d("BleEnablingDialog push BUTTON_POSITIVE");
                // The activity is captured now and held by the callback only through a
                // WeakReference, which is checked before the error dialog is shown.
                FragmentActivity activity = getActivity();
                DialogHelper.openNetworkProgress(activity);
                Global.getBle().enableBle(new BleEnablingCallback(activity));
                break;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back press or an outside touch is reported like the Cancel button.
        super.onCancel(dialog);
        postBleEnablingCancel();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_SAVE_TAG , tag);
    }

    /**
     * ble enabling の結果をハンドリング
     */
    private class BleEnablingCallback implements BleCompletionCallback {

        /**
         * Delay before each retry, in milliseconds.
         */
        private static final long RETRY_INTERVAL = 1000;
        /**
         * Retries allowed after the first failure: retry++ < 4 passes for retry 0 to 3, so
         * enableBle is called at most five times before giving up.
         */
        private static final int RETRY_COUNT = 4;
        /**
         * Overall limit in milliseconds, counted from construction and not reset per retry; when
         * it expires onTimeout forces the failure path.
         */
        private static final long RETRY_THYMEOUT = 10000;

        private int retry = 0;
        private WeakReference<FragmentActivity> activityRef;
        /**
         * Set once a final outcome is handled; later onComplete or onTimeout calls then return at
         * once, so listeners are notified only once.
         */
        private boolean destroy = false;
        /**
         * Serialises onComplete and onTimeout; Java monitors are reentrant, so onTimeout can call
         * onComplete while already holding this lock.
         */
        private Object lock = new Object();

        public BleEnablingCallback(FragmentActivity activity){
            this.activityRef = new WeakReference<FragmentActivity>(activity);

            //　タイムアウトをセットする
            Handler handler = new Handler(Looper.getMainLooper());
            // The timeout Runnable is never removed after success; it relies on destroy being true
            // to do nothing.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onTimeout();
                }
            }, RETRY_THYMEOUT);
        }

        @Override
        public void onComplete(final LocalError error) {
            synchronized (lock){
                if(destroy){
                    return;
                }

                LogUtils.d("BleEnablingDialog BleCompletionCallback#onComplete close wait dialog.");
                // Success closes the progress indicator before listeners are told.
                if( error == LocalError.ERROR_NONE ){
                    DialogHelper.closeNetworkProgress();
                    postBleEnabling();
                    this.destroy = true;
                }else{
                    LogUtils.d("ble enable callback. error = " + error);
                    // Post-increment compares the old count first: the fourth failure sees 3 and
                    // still retries, the fifth sees 4 and falls through to the failure report.
                    if( this.retry++ < RETRY_COUNT  ){
                        LogUtils.d("ble enable retry. retry = " + this.retry);

                        // 時間をおいて再接続
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Reuses this same callback, so the retry count and the single
                                // timeout carry over across attempts.
                                Global.getBle().enableBle(BleEnablingCallback.this);
                            }
                        }, RETRY_INTERVAL);
                        // Leaves destroy false, keeping the callback live for the next result or
                        // the timeout.
                        return;
                    }

                    DialogHelper.closeNetworkProgress();

                    LogUtils.d("ble enable failed. error = " + error);
                    Handler handler = new Handler(Looper.getMainLooper());
                    // The error dialog is posted to the main looper so it is created on the UI
                    // thread whichever thread called onComplete.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            FragmentActivity activity = activityRef.get();
                            // A destroyed or finishing activity cannot host the dialog, so
                            // listeners get the cancel straight away instead.
                            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {

                                // Every way out of the error dialog reports a cancel; the detail
                                // button also opens the help page for this error first.
                                DialogHelper.openCommonDialog(activity, error, new CommonDialog.CommonDialogListener() {
                                    @Override
                                    public void onDetailButtonClick(LocalError localError) {
                                        postBleEnablingCancel();
                                        String url = HelpUrl.getHelpLocalErrorURL(localError);
                                        ErrorDetailWebActivity.start(activity, url);
                                    }

                                    @Override
                                    public void onCancel() { postBleEnablingCancel(); }

                                    @Override
                                    public void onButtonClick(CommonDialog dialog, int which) { postBleEnablingCancel(); }

                                });
                            }else{
                                postBleEnablingCancel();
                            }
                        }
                    });

                    // Set while still holding the lock, before the posted Runnable runs, so
                    // neither the timeout nor a late onComplete can start a second failure report.
                    this.destroy = true;
                }
            }
        }

        private void onTimeout(){
            synchronized (lock){
                if(this.destroy){
                    return;
                }

                LogUtils.w("ble enable retry. onTimeout");
                // Setting retry to the limit makes the nested onComplete skip retrying and go
                // straight to the failure report; the reentrant lock lets that call proceed.
                this.retry = RETRY_COUNT;

                // 終了処理をおこなう
                onComplete(LocalError.BLE_UNAVAILALE);
            }
        }
    }
}
