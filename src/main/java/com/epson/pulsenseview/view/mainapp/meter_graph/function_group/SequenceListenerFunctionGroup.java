/*
 * Connects the activity's SequenceController to the meter-graph fragment. The constructor
 * registers one view-update listener and one sync-progress listener, and onDestroyView removes
 * both. View-update callbacks pass refresh requests to the owner, keep an error icon on the update
 * button once it is set, show debug text, and swap in a fresh Bluetooth-enabling dialog. Progress
 * callbacks drive the navigation-bar progress and the bar under it, and a ready summary starts the
 * update sequence. onStart copies the controller's running state and progress into the views, and
 * onResume/onPause turn the controller's summary-ready notification on and off.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.function_group;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.controller.MainActivity;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.view.dialog.BleEnablingDialog;
import com.epson.pulsenseview.view.mainapp.meter_graph.MeterGraphFragment;
import com.epson.pulsenseview.view.mainapp.meter_graph.UpdateButton;
import com.epson.pulsenseview.view.mainapp.meter_graph.function_group.sequence.SequenceController;

public class SequenceListenerFunctionGroup extends MeterGraphFunctionGroup implements ILifecycle {
    /**
     * Obtained from MainActivity in the constructor. This group only registers and removes
     * listeners on it.
     */
    private SequenceController sequence;
    /**
     * Installed through a setter rather than added to a list, and set to null in onDestroyView.
     */
    private SequenceController.IMeterGraphUpdateViewListener meterGraphUpdateViewListener = new SequenceController.IMeterGraphUpdateViewListener() {

        @Override
        public void onRefreshWellness(boolean isInit) {
            getOwner().refreshWellness(isInit);
        }

        @Override
        public void onRefreshMeter(boolean isInit) {
            getOwner().refreshMeter(isInit);
        }

        @Override
        public void onRefreshGraph(boolean isInit) {
            getOwner().refreshGraph(isInit);
        }

        @Override
        public void onUpdateNewIcon() {
            getOwner().getNavibarFragment().updateNewIcon();
            getOwner().updateSettingBase();
        }

        @Override
        public void onCheckToday() {
            getOwner().checkToday();
        }

        @Override
        public void onUpdateButton(UpdateButton.Icon icon) {
            // Once the button shows BLE_ERROR or WEB_ERROR, this listener never changes it again.
            // Example: the current icon is BLE_ERROR, onUpdateButton(UPDATE) arrives, and the icon
            // stays BLE_ERROR.
            if (getOwner().getUpdateButton().getIcon() == UpdateButton.Icon.BLE_ERROR
                    || getOwner().getUpdateButton().getIcon() == UpdateButton.Icon.WEB_ERROR) {
                // 状態が変化しないように
                return;
            }

            getOwner().getUpdateButton().setIcon(icon);
            // Only the two error icons switch the operation layer into operation mode. UPDATE and
            // any other icon only set the icon.
            switch (icon) {
                case WEB_ERROR:
                    // fall through
                case BLE_ERROR:
                    // 更新ボタンでエラーが発生したとき
                    getOwner().getFunctionGroup(OperationLayerFunctionGroup.class).operationMode(true);
                    break;
                case UPDATE:
                    // fall through
                default:
                    break;
            }
        }

        // %3.1f has one decimal and %% is a literal percent sign. For example, 42.36 is shown as
        // "(Debug) 42.4%".
        private static final String DEBUG_PROGRESS_FORMAT = "(Debug) %3.1f%%";
        @Override
        public void onDebugProgress(float value) {
            // Only used when Global.isDebug() is true. The text is hidden when value is 0 or below
            // and shown for any positive value.
            if (Global.isDebug()) {
                AQuery b = getOwner().getAQuery().id(R.id.meter_graph_reload_debug_text);
                if (b != null) {
                    b.visibility(value > 0f ? View.VISIBLE : View.GONE);
                    b.text(String.format(DEBUG_PROGRESS_FORMAT, value));
                }
            }
        }

        @Override
        public void onDebugError(String value) {
            // Uses Global.isDefiniteDebug(), a different check from the progress text. A null
            // value hides the text, and any other value is shown as given.
            if (Global.isDefiniteDebug()) {
                AQuery b = getOwner().getAQuery().id(R.id.meter_graph_error_debug_text);
                if (b != null) {
                    if (value == null) {
                        b.visibility(View.GONE);
                    } else {
                        b.visibility(View.VISIBLE);
                        b.text(value);
                    }
                }
            }
        }

        @Override
        public void onShowBleEnablingDialog(String tag) {
            // getActivity() can be null when the fragment is not attached. In that case no dialog
            // is dismissed or shown.
            FragmentActivity activity = getOwner().getActivity();
            if (activity != null) {
                FragmentManager manager = activity.getSupportFragmentManager();
                // Dismisses any dialog under the four known tags first, so only the new dialog
                // remains among them. The new one is then shown under the caller's tag.
                BleEnablingDialog dialog1 = BleEnablingDialog.findInstance(manager, SequenceController.TAG_BLE_ENABLING_DIALOG_FIRST_BOOT);
                if (dialog1 != null) {
                    dialog1.dismiss();
                }
                BleEnablingDialog dialog2 = BleEnablingDialog.findInstance(manager, SequenceController.TAG_BLE_ENABLING_DIALOG_SCREEN_TRANSITION);
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
                BleEnablingDialog dialog3 = BleEnablingDialog.findInstance(manager, SequenceController.TAG_BLE_ENABLING_DIALOG_UPDATE_RESTART);
                if (dialog3 != null) {
                    dialog3.dismiss();
                }
                BleEnablingDialog dialog4 = BleEnablingDialog.findInstance(manager, SequenceController.TAG_BLE_ENABLING_DIALOG_UPDATE_BUTTON);
                if (dialog4 != null) {
                    dialog4.dismiss();
                }
                dialog4 = BleEnablingDialog.newInstance();
                // The listener is only attached if setBleEnablingListener was called before this
                // dialog is created.
                if (bleEnablingListener != null) {
                    dialog4.addListener(bleEnablingListener);
                }
                dialog4.show(manager, tag);
            }
        }
    };

    // 同期シーケンスの進捗を受け取る
    private SequenceController.ISyncSequenceProgressListener syncSequenceProgressListener = new SequenceController.ISyncSequenceProgressListener() {
        @Override
        public void onStart() {
            getOwner().getUpdateButton().setIcon(UpdateButton.Icon.UPDATE);
        }

        @Override
        public void onResponseSimpleSummary(LocalError e) {
        }

        @Override
        public void onSummaryReady() {
            // A ready summary from the sync sequence immediately starts the update sequence.
            sequence.startUpdateSequence(false);
        }

        @Override
        public void onProgress(float progress) {
            // Passes true here, while onStart passes false when it restores progress that was
            // already reached.
            getOwner().getNavibarFragment().setProgress(progress, true);
            // ナビバーの下のプログレスバーに表示
            getOwner().getProgressBarUnderNavibar().setProgress(progress, true);
        }

        @Override
        public void onResponseWorkout(LocalError e) {
        }

        @Override
        public void onFinished() {
        }

    };

    /**
     * Set from outside this class and read only when a new Bluetooth-enabling dialog is built.
     */
    private BleEnablingDialog.IBleEnablingListener bleEnablingListener;
    public void setBleEnablingListener(BleEnablingDialog.IBleEnablingListener l) {bleEnablingListener = l;}

    public SequenceListenerFunctionGroup(MeterGraphFragment fragment) {
        super(fragment);
        // Assumes the fragment is hosted by MainActivity. Any other activity makes this cast throw
        // ClassCastException.
        MainActivity activity = (MainActivity)fragment.getActivity();
        sequence = activity.getSequenceController();
        sequence.setMeterGraphUpdateViewListener(meterGraphUpdateViewListener);
        sequence.addSyncSequenceProgressListener(syncSequenceProgressListener);

    }

    @Override
    public Bundle onCreateInstanceState() {
        return new Bundle();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
        // シーケンス動作状態の復元
        if (sequence.isSyncSequenceRunningWhenSeenFromButton()) {
            // Restores the UPDATE icon if the controller reports a running sync, because the view
            // may have been rebuilt since that sync started.
            getOwner().getUpdateButton().setIcon(UpdateButton.Icon.UPDATE);
        }
        float progress = sequence.getProgress();
        getOwner().getNavibarFragment().setProgress(progress, false);
        // ナビバーの下のプログレスバーに表示
        getOwner().getProgressBarUnderNavibar().setProgress(progress, false);
    }
    @Override
    public void onResume() {
        // The summary-ready notification is enabled only between onResume and onPause.
        sequence.setNotificationSummaryReady(true);
    }

    @Override
    public void onPause() {
        sequence.setNotificationSummaryReady(false);
    }

    @Override
    public void onDestroyView() {
        // Removes both listeners so the shared controller no longer calls into this destroyed
        // view.
        sequence.setMeterGraphUpdateViewListener(null);
        sequence.removeSyncSequenceProgressListener(syncSequenceProgressListener);
    }
 }
