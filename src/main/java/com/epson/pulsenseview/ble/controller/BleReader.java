/*
 * Requests data classes from the connected BLE device through a shared BleBinder and turns the
 * returned bytes into typed models. Each read overload, or each named reader, pairs a callback
 * interface with an anonymous BleReadProgressCallback. The interface's ID constant names the data
 * class to request. When the reported error signals success, the anonymous callback parses the
 * bytes with BinaryModelFactory.create; it then passes the error, the data class and the model, or
 * null on failure, to the caller. The system setting and target reads switch to an alternate data
 * class based on the connected device name. The simple summary read gathers chunks into a
 * ByteBuffer that the caller supplies, and the daily accumulation read parses three byte arrays
 * from one reply.
 */
package com.epson.pulsenseview.ble.controller;

import com.epson.pulsenseview.ble.callback.BleReadAccumlationDailyCallback;
import com.epson.pulsenseview.ble.callback.BleReadProgressCallback;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.model.AccumulateDailyActivityModel;
import com.epson.pulsenseview.ble.model.AccumulateDailyExerciseModel;
import com.epson.pulsenseview.ble.model.AccumulateDailyZoneModel;
import com.epson.pulsenseview.ble.model.AlarmSettingModel;
import com.epson.pulsenseview.ble.model.BinaryModelFactory;
import com.epson.pulsenseview.ble.model.BioInformationModel;
import com.epson.pulsenseview.ble.model.EventMarkerModel;
import com.epson.pulsenseview.ble.model.FirmwareInformationModel;
import com.epson.pulsenseview.ble.model.HardwareInformationModel;
import com.epson.pulsenseview.ble.model.ManualSleepSettingModel;
import com.epson.pulsenseview.ble.model.PhysicalFitnessModel;
import com.epson.pulsenseview.ble.model.ProductInformationModel;
import com.epson.pulsenseview.ble.model.SimpleSummaryModel;
import com.epson.pulsenseview.ble.model.SystemSettingModel;
import com.epson.pulsenseview.ble.model.TargetModel;
import com.epson.pulsenseview.ble.model.TimeSettingModel;
import com.epson.pulsenseview.ble.model.WorkoutModel;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.utility.LogUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * BLEからデータを読み出す
 */
public class BleReader {
    /**
     * Binder taken from Global once, in the constructor; every request in this class goes through
     * it, so an instance keeps using the binder that existed when it was created.
     */
    private BleBinder ble;

    /**
     * コンストラクタ
     *
     */
    public BleReader() {
        ble = Global.getBle();
    }

    /**
     * 製品情報読み出し
     */
    public interface ProductInformationCallback {
        /**
         * Data class this callback type reads; the matching read overload passes it to the request
         * and also back to onReadComplete.
         */
        DataClassId ID = DataClassId.ProductInformation;

        void onReadComplete(LocalError error, DataClassId dataClassId, ProductInformationModel model);
    }

    /**
     * The overload is chosen by the callback's static type; the method returns at once and the
     * result arrives later through onProgress.
     */
    public void read(final ProductInformationCallback callback) {
        ble.requestGetDataClass(ProductInformationCallback.ID, new BleReadProgressCallback() {

            @Override
            public void onProgress(LocalError error, DataClassId dataClassId, byte[] bytes, boolean isEnd) {
                ProductInformationModel model = null;
                // Any error other than ERROR_NONE skips parsing, so the caller receives that error
                // with a null model.
                if (error == LocalError.ERROR_NONE) {
                    model = (ProductInformationModel) BinaryModelFactory.create(ProductInformationCallback.ID, bytes);
                }
                // isEnd is not consulted here, so every onProgress call produces exactly one
                // onReadComplete.
                callback.onReadComplete(error, ProductInformationCallback.ID, model);
            }
        });
    }

    /**
     * ファームウェア情報読み出し
     */
    public interface FirmwareInformationCallback {
        DataClassId ID = DataClassId.FirmwareInformation;

        void onReadComplete(LocalError error, DataClassId dataClassId, FirmwareInformationModel model);
    }

    public void read(final FirmwareInformationCallback callback) {
        ble.requestGetDataClass(FirmwareInformationCallback.ID, new BleReadProgressCallback() {

            @Override
            public void onProgress(LocalError error, DataClassId dataClassId, byte[] bytes, boolean isEnd) {
                FirmwareInformationModel model = null;
                if (error == LocalError.ERROR_NONE) {
                    model = (FirmwareInformationModel) BinaryModelFactory.create(FirmwareInformationCallback.ID, bytes);
                }
                callback.onReadComplete(error, FirmwareInformationCallback.ID, model);
            }
        });
    }

    /**
     * ハードウェア情報読み出し
     */
    public interface HardwareInformationCallback {
        DataClassId ID = DataClassId.HardwareInformation;

        void onReadComplete(LocalError error, DataClassId dataClassId, HardwareInformationModel model);
    }

    public void read(final HardwareInformationCallback callback) {
        ble.requestGetDataClass(HardwareInformationCallback.ID, new BleReadProgressCallback() {

            @Override
            public void onProgress(LocalError error, DataClassId dataClassId, byte[] bytes, boolean isEnd) {

                // Logs the calling method, the end flag and the chunk length, using 0 when bytes
                // is null.
                LogUtils.d(LogUtils.m() + ":" + isEnd + ":" + (bytes != null ? bytes.length : 0));

                HardwareInformationModel model = null;
                if (error == LocalError.ERROR_NONE) {
                    model = (HardwareInformationModel) BinaryModelFactory.create(HardwareInformationCallback.ID, bytes);
                }
                callback.onReadComplete(error, HardwareInformationCallback.ID, model);
            }
        });
    }

    /**
     * 時刻情報読み出し
     */
    public interface TimeSettingCallback {
        DataClassId ID = DataClassId.TimeSetting;

        void onReadComplete(LocalError error, DataClassId dataClassId, TimeSettingModel model);
    }

    public void read(final TimeSettingCallback callback) {
        ble.requestGetDataClass(TimeSettingCallback.ID, new BleReadProgressCallback() {

            @Override
            public void onProgress(LocalError error, DataClassId dataClassId, byte[] bytes, boolean isEnd) {
                TimeSettingModel model = null;
                if (error == LocalError.ERROR_NONE) {
                    model = (TimeSettingModel) BinaryModelFactory.create(TimeSettingCallback.ID, bytes);
                }
                callback.onReadComplete(error, TimeSettingCallback.ID, model);
            }
        });
    }

    /**
     * バイオ情報読み出し
     */
    public interface BioInformationCallback {
        DataClassId ID = DataClassId.BioInformation;

        void onReadComplete(LocalError error, DataClassId dataClassId, BioInformationModel model);
    }

    public void read(final BioInformationCallback callback) {
        // The name is read when the request is issued, not when the reply arrives, so the model is
        // tagged with the device that was connected at request time.
        final String name = ble.getConnectingDeviceName();
        ble.requestGetDataClass(BioInformationCallback.ID, new BleReadProgressCallback() {

            @Override
            public void onProgress(LocalError error, DataClassId dataClassId, byte[] bytes, boolean isEnd) {

                LogUtils.d(LogUtils.m() + ":" + isEnd + ":" + (bytes != null ? bytes.length : 0));

                BioInformationModel model = null;
                if (error == LocalError.ERROR_NONE) {
                    model = (BioInformationModel) BinaryModelFactory.create(BioInformationCallback.ID, bytes);
                    // Attaches the captured name to the parsed model so that later consumers know
                    // which device it came from.
                    model.setDeviceName(name);
                }

                callback.onReadComplete(error, BioInformationCallback.ID, model);
            }
        });
    }

    /**
     * 体力情報読み出し
     */
    public interface PhysicalFitnessCallback {
        DataClassId ID = DataClassId.PhysicalFitness;

        void onReadComplete(LocalError error, DataClassId dataClassId, PhysicalFitnessModel model);
    }

    public void read(final PhysicalFitnessCallback callback) {
        ble.requestGetDataClass(PhysicalFitnessCallback.ID, new BleReadProgressCallback() {

            @Override
            public void onProgress(LocalError error, DataClassId dataClassId, byte[] bytes, boolean isEnd) {
                PhysicalFitnessModel model = null;
                if (error == LocalError.ERROR_NONE) {
                    model = (PhysicalFitnessModel) BinaryModelFactory.create(PhysicalFitnessCallback.ID, bytes);
                }
                callback.onReadComplete(error, PhysicalFitnessCallback.ID, model);
            }
        });
    }

    /**
     * システム設定読み出し
     */
    public interface SystemSettingCallback {
        DataClassId ID = DataClassId.SystemSetting;
        /**
         * Alternate data class, used instead of ID when the connected device name equals the one
         * literal checked in read.
         */
        DataClassId ID_PS600 = DataClassId.SystemSettingPS600;

        void onReadComplete(LocalError error, DataClassId dataClassId, SystemSettingModel model);
    }

    public void read(final SystemSettingCallback callback) {
        // Defaults to ID: any other name keeps it, and so does a null name, because equals is
        // called on the literal and returns false for null.
        DataClassId id = SystemSettingCallback.ID;
        final String deviceName = ble.getConnectingDeviceName();
        if ("PS-600".equals(deviceName)) {
            id = SystemSettingCallback.ID_PS600;
        }

        ble.requestGetDataClass(id, new BleReadProgressCallback() {

            @Override
            public void onProgress(LocalError error, DataClassId dataClassId, byte[] bytes, boolean isEnd) {
                SystemSettingModel model = null;
                if (error == LocalError.ERROR_NONE) {
                    // Parses with the dataClassId passed to onProgress rather than a fixed
                    // constant, so the layout used follows the id the binder reports for this
                    // reply.
                    model = (SystemSettingModel) BinaryModelFactory.create(dataClassId, bytes);
                    model.setDeviceName(deviceName);
                }
                // Forwards that same id, so the caller can tell which of the two layouts was read.
                callback.onReadComplete(error, dataClassId, model);
            }
        });
    }

    /**
     * アラーム設定読み出し
     */
    public interface AlarmSettingCallback {
        DataClassId ID = DataClassId.AlarmSetting;

        void onReadComplete(LocalError error, DataClassId dataClassId, AlarmSettingModel model);
    }

    public void read(final AlarmSettingCallback callback) {
        ble.requestGetDataClass(AlarmSettingCallback.ID, new BleReadProgressCallback() {

            @Override
            public void onProgress(LocalError error, DataClassId dataClassId, byte[] bytes, boolean isEnd) {
                AlarmSettingModel model = null;
                if (error == LocalError.ERROR_NONE) {
                    model = (AlarmSettingModel) BinaryModelFactory.create(AlarmSettingCallback.ID, bytes);
                }
                callback.onReadComplete(error, AlarmSettingCallback.ID, model);
            }
        });
    }

    /**
     * 睡眠設定読み出し
     */
    public interface ManualSleepSettingCallback {
        DataClassId ID = DataClassId.ManualSleepSetting;

        void onReadComplete(LocalError error, DataClassId dataClassId, ManualSleepSettingModel model);
    }

    public void read(final ManualSleepSettingCallback callback) {
        ble.requestGetDataClass(ManualSleepSettingCallback.ID, new BleReadProgressCallback() {

            @Override
            public void onProgress(LocalError error, DataClassId dataClassId, byte[] bytes, boolean isEnd) {

                ManualSleepSettingModel model = null;
                if (error == LocalError.ERROR_NONE) {
                    model = (ManualSleepSettingModel) BinaryModelFactory.create(ManualSleepSettingCallback.ID, bytes);
                }
                callback.onReadComplete(error, ManualSleepSettingCallback.ID, model);
            }
        });
    }

    /**
     * 目標情報読み出し
     */
    public interface TargetCallback {
        DataClassId ID = DataClassId.Target;
        /**
         * Alternate target data class, picked by the same device-name test as the system setting
         * read.
         */
        DataClassId ID_PS600 = DataClassId.TargetPS600;

        void onReadComplete(LocalError error, DataClassId dataClassId, TargetModel model);
    }

    public void read(final TargetCallback callback) {
        DataClassId id = TargetCallback.ID;
        final String deviceName = ble.getConnectingDeviceName();
        if ("PS-600".equals(deviceName)) {
            id = TargetCallback.ID_PS600;
        }

        ble.requestGetDataClass(id, new BleReadProgressCallback() {

            @Override
            public void onProgress(LocalError error, DataClassId dataClassId, byte[] bytes, boolean isEnd) {
                TargetModel model = null;
                if (error == LocalError.ERROR_NONE) {
                    model = (TargetModel) BinaryModelFactory.create(dataClassId, bytes);
                    model.setDeviceName(deviceName);
                }
                callback.onReadComplete(error, dataClassId, model);
            }
        });
    }

    /**
     * イベントマーカーログ読み出し
     */
    public interface EventMarkerCallback {
        DataClassId ID = DataClassId.EventMarker;

        void onReadComplete(LocalError error, DataClassId dataClassId, EventMarkerModel model);
    }

    /**
     * Reads one block whose length is the EventMarker data class size, starting at the given
     * offset; offset selects where in the log the block begins.
     */
    public void readEventMarker(Integer offset, final EventMarkerCallback callback) {
        ble.requestGetDataClass(EventMarkerCallback.ID, offset, EventMarkerCallback.ID.getDataClassSize(), new BleReadProgressCallback() {

            @Override
            public void onProgress(LocalError error, DataClassId dataClassId, byte[] bytes, boolean isEnd) {

                EventMarkerModel model = null;
                // Success is tested with isSuccess here, whereas the fixed-size reads compare
                // against ERROR_NONE.
                if (error.isSuccess()) {
                    model = (EventMarkerModel) BinaryModelFactory.create(EventMarkerCallback.ID, bytes);
                }

                callback.onReadComplete(error, EventMarkerCallback.ID, model);
            }
        });
    }

    /**
     * ワークアウトログ読み出し
     */
    public interface WorkoutCallback {
        /**
         * Only the WorkoutPS600 data class is requested; readWorkout makes no device-name switch.
         */
        DataClassId ID = DataClassId.WorkoutPS600;

        void onReadComplete(LocalError error, DataClassId dataClassId, WorkoutModel model);
    }

    public void readWorkout(Integer offset, final WorkoutCallback callback) {
        // Same pattern as readEventMarker: offset plus the data class's own size select one block.
        ble.requestGetDataClass(WorkoutCallback.ID, offset, WorkoutCallback.ID.getDataClassSize(), new BleReadProgressCallback() {

            @Override
            public void onProgress(LocalError error, DataClassId dataClassId, byte[] bytes, boolean isEnd) {

                WorkoutModel model = null;
                if (error.isSuccess()) {
                    model = (WorkoutModel) BinaryModelFactory.create(WorkoutCallback.ID, bytes);
                }

                callback.onReadComplete(error, WorkoutCallback.ID, model);
            }
        });
    }

    /**
     * 日毎の累積情報読み出し
     */
    public interface AccumulateDailyCallback {
        /**
         * Delivers three models from a single request; all three are null when the error is not
         * ERROR_NONE.
         */
        void onReadComplete(LocalError error, AccumulateDailyActivityModel activityModel, AccumulateDailyExerciseModel exerciseModel, AccumulateDailyZoneModel zoneModel);
    }

    public void read(final AccumulateDailyCallback callback) {
        // Uses a dedicated binder request that returns the activity, exercise and zone bytes
        // together in one onRead call.
        ble.requestGetAccumulateDaily(new BleReadAccumlationDailyCallback() {

            @Override
            public void onRead(LocalError error, byte[] bytesActivity, byte[] bytesExercise, byte[] bytesZone) {
                AccumulateDailyActivityModel activityModel = null;
                AccumulateDailyExerciseModel exerciseModel = null;
                AccumulateDailyZoneModel zoneModel = null;

                if (error == LocalError.ERROR_NONE) {
                    // Models are created by class rather than by DataClassId, because the three
                    // byte arrays come from one combined request.
                    activityModel = (AccumulateDailyActivityModel) BinaryModelFactory.create(AccumulateDailyActivityModel.class, bytesActivity);
                    exerciseModel = (AccumulateDailyExerciseModel) BinaryModelFactory.create(AccumulateDailyExerciseModel.class, bytesExercise);
                    zoneModel = (AccumulateDailyZoneModel) BinaryModelFactory.create(AccumulateDailyZoneModel.class, bytesZone);
                }
                callback.onReadComplete(error, activityModel, exerciseModel, zoneModel);
            }
        });
    }

    /**
     * 蓄積情報サマリの読み出し
     */
    public interface SimpleSummaryCallback {
        DataClassId ID = DataClassId.SimpleSummary;

        void onReadComplete(LocalError error, DataClassId dataClassId, SimpleSummaryModel model);

        /**
         * Caller-owned buffer that collects the summary chunks; its capacity must hold the whole
         * summary, because put throws BufferOverflowException when a chunk exceeds the remaining
         * space.
         */
        ByteBuffer getBuffer();
    }

    public void read(final SimpleSummaryCallback callback) {
        // Clearing sets position to 0 and limit to capacity before the request, so data left from
        // an earlier read does not shift the new chunks; the old contents are not zeroed.
        ByteBuffer buffer = callback.getBuffer();
        ((Buffer) buffer).clear();

        // Reads from offset 0 for the full size of the summary data class, which may arrive across
        // several onProgress calls.
        ble.requestGetDataClass(SimpleSummaryCallback.ID, 0, SimpleSummaryCallback.ID.getDataClassSize(), new BleReadProgressCallback() {

            @Override
            public void onProgress(LocalError error, DataClassId dataClassId, byte[] bytes, boolean isEnd) {

                SimpleSummaryModel model = null;
                // A failed chunk reports the error at once with a null model and appends nothing
                // to the buffer.
                if (!error.isSuccess()) {
                    callback.onReadComplete(error, SimpleSummaryCallback.ID, model);
                    return;
                }

                /* データバッファを取得してデータ領域を追加　*/
                ByteBuffer buffer = callback.getBuffer();
                // Appends at the current position, so chunks must arrive in order; for example,
                // chunks of 20 and 12 bytes fill positions 0–19 and then 20–31.
                buffer.put(bytes);

                /* 分割の終端であれば結果を出力 */
                if (isEnd) {
                    // array() returns the whole backing array regardless of position, so the
                    // factory sees the full capacity; this requires a heap buffer, because array()
                    // throws for direct or read-only buffers.
                    model = (SimpleSummaryModel) BinaryModelFactory.create(SimpleSummaryCallback.ID, buffer.array());
                    // Only the final chunk triggers onReadComplete on success; earlier successful
                    // chunks only fill the buffer.
                    callback.onReadComplete(error, SimpleSummaryCallback.ID, model);
                }
            }
        });
    }
}
