/*
 * Defines the contract between the meter-graph screen and the sync sequences. Concrete subclasses
 * hold the data entities, start the screen-transition, return-input, update and change-term
 * sequences, and report progress. Results go back to the UI through IMeterGraphUpdateViewListener,
 * which is installed with setMeterGraphUpdateViewListener. Sync progress goes to
 * ISyncSequenceProgressListener objects, which are added and removed through the matching methods.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.function_group.sequence;

import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.entity.meter.WEDataEntity;
import com.epson.pulsenseview.view.dialog.BleEnablingDialog;
import com.epson.pulsenseview.view.mainapp.meter_graph.UpdateButton;

import java.util.List;

public abstract class SequenceController {

    /** BleEnablingDialog のタグ */
    public static final String TAG_BLE_ENABLING_DIALOG_FIRST_BOOT = BleEnablingDialog.class.getName() + ".startUpdateSequence." + Boolean.TRUE.toString();
    /**
     * Each tag is the dialog class name, then ".startUpdateSequence.", then the string true or
     * false, so the suffix carries a boolean. Tags built with the same boolean are equal strings.
     */
    public static final String TAG_BLE_ENABLING_DIALOG_SCREEN_TRANSITION = BleEnablingDialog.class.getName() + ".startUpdateSequence." + Boolean.FALSE.toString();
    public static final String TAG_BLE_ENABLING_DIALOG_UPDATE_RESTART = BleEnablingDialog.class.getName() + ".startUpdateSequence." + Boolean.TRUE.toString();
    public static final String TAG_BLE_ENABLING_DIALOG_UPDATE_BUTTON = BleEnablingDialog.class.getName() + ".startUpdateSequence." + Boolean.FALSE.toString();

    public abstract WEDataEntity getEntity();

    public abstract List<WEDataEntity> getEntitis();

    /**
     * 最後に画面に表示されたEntityをセットする。
     */
    public abstract void setDisplayingEntity(WEDataEntity entity);

    public abstract void initEntityCache();

    public abstract void startScreenTransitionSequence(boolean firstBoot);

    public abstract void startReturnInputSequence();

    public abstract void startUpdateSequence(boolean polling);

    public abstract void startChangeTermSequence();

    /**
     * 機能群から表示更新指示を受け取れるようにリスナーを組み込む
     */
    public abstract void setMeterGraphUpdateViewListener(IMeterGraphUpdateViewListener listener);

    /** 同期シーケンスをキャンセルする */
    public abstract void canceSequenced();

    /**
     * UIに同期結果を渡す
     */
    public interface IMeterGraphUpdateViewListener {
        // 機能群の基本動作
        void onCheckToday();

        // シーケンス結果
        void onRefreshMeter(boolean update);
        void onRefreshWellness(boolean update);
        void onRefreshGraph(boolean update);
        void onUpdateButton(UpdateButton.Icon icon);
        void onUpdateNewIcon();

        // ダイアログ要求
        void onShowBleEnablingDialog(String tag);

        void onDebugError(String errorStr);
        void onDebugProgress(float progress);
    }

    public abstract boolean isSyncSequenceRunning();
    public abstract boolean isSyncSequenceRunningWhenSeenFromButton();
    public abstract float getProgress();
    public abstract void addSyncSequenceProgressListener(ISyncSequenceProgressListener listener);
    public abstract void removeSyncSequenceProgressListener(ISyncSequenceProgressListener listener);
    public abstract void setNotificationSummaryReady(boolean val);

    /**
     * 同期シーケンスの進捗を通知する
     */
    public interface ISyncSequenceProgressListener {
        void onStart();
        void onProgress(float progress);
        /**
         * The simple-summary and workout responses each carry the LocalError from that step, so
         * listeners can see each result separately from onFinished.
         */
        void onResponseSimpleSummary(LocalError localError);
        void onSummaryReady();
        void onResponseWorkout(LocalError localError);
        void onFinished();
    }
}
