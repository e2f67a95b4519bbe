/*
 * Runs device activation as a chain of asynchronous steps, each started from the previous step's
 * callback. The steps are: load saved web data, read product information over BLE, check the
 * service type and device name, and compare the device's user id with the stored one. Then, if
 * needed, confirm re-activation and set upload flags, collect and post device info, run the
 * writeback helpers in order, write the user id back, and disconnect. Each path that ends in an
 * error releases pairing info through onFailure and reports a LocalError to the Callback given to
 * activate. Progress lives in shared fields, so overlapping activations on one instance would
 * interfere.
 */
package com.epson.pulsenseview.ble.helper;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.epson.pulsenseview.application.activation.ActivationPrefApp;
import com.epson.pulsenseview.application.deviceInfo.DeviceInfoApp;
import com.epson.pulsenseview.ble.callback.BleCompletionCallback;
import com.epson.pulsenseview.ble.callback.BleWriteProgressCallback;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.controller.BleFlagger;
import com.epson.pulsenseview.ble.controller.BleReader;
import com.epson.pulsenseview.ble.controller.BleWriter;
import com.epson.pulsenseview.ble.model.FirmwareInformationModel;
import com.epson.pulsenseview.ble.model.HardwareInformationModel;
import com.epson.pulsenseview.ble.model.ProductInformationModel;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.constant.ServiceId;
import com.epson.pulsenseview.entity.deviceInfo.DeviceInfoServiceAddRequestEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.LightMeasureDataCheckHelper;
import com.epson.pulsenseview.utility.EnvironmentUtils;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.view.dialog.CommonDialog;

public class BleActivationHelper {
    /**
     * Writeback starts at helpers[0] (PhysicalFitness) when the device has no user id or a
     * different one.
     */
    private static final int WRITEBACK_HELPER_START_INDEX_FIRST = 0;
    /**
     * Starting at 1 skips PhysicalFitness when the device already holds the stored user id.
     */
    private static final int WRITEBACK_HELPER_START_INDEX_NORMAL = 1;
    /**
     * BLE_NOT_PAIRED gets one retry per read: the first failure moves retryCount from 0 to 1 and
     * reads again, and a second failure ends that read.
     */
    private static final int BLE_NOT_PAIRED_RETRY_COUNT = 1;

    private FragmentActivity activity;
    /**
     * Shared by every read step and reset to 0 after each successful read, so each step gets its
     * own single retry.
     */
    private int retryCount = 0;
    /**
     * Product information from the first successful read; checkUserId, writeBackUserId and
     * nextUploadDeviceInfo all use it.
     */
    private ProductInformationModel model;
    private Callback callback;
    /**
     * Data classes whose upload flags are set in order; setUploadFlags may swap MeasurementLog for
     * LightMeasurementLog and append WorkoutPS600, and those changes stay on this instance.
     */
    private DataClassId[] mUploads = { DataClassId.MeasurementLog, DataClassId.ExerciseSummary,
            DataClassId.SleepSummary, DataClassId.EventMarker, DataClassId.MealLog };
    /**
     * Run in array order by writeBack; each helper gets this instance so its result comes back
     * through onWriteBack.
     */
    private IWritebackHelper[] helpers = { new PhysicalFitness(this), new TimeSetting(this),
            new BioInformation(this), new Target(this), new SystemSetting(this),
            new AlarmSetting(this), new ManualSleepSetting(this) };
    /**
     * Index of the helper now running; onWriteBack advances from it, so writeBack must set it
     * before starting a helper.
     */
    private int helperIndex = WRITEBACK_HELPER_START_INDEX_FIRST;
    /**
     * True when the device holds a non-empty user id that differs from the stored one; passed to
     * every writeback.
     */
    private boolean mChangeUser;
    /**
     * Recreated by readDeviceInfo and filled by the three device-info reads.
     */
    private DeviceInfoServiceAddRequestEntity deviceInfoEntity;

    // modules
    private BleReader reader = new BleReader();
    private BleWriter writer = new BleWriter();
    private BleFlagger flagger = new BleFlagger();
    public BleReader getReader() {
        return reader;
    }
    /**
     * A reader set here is used by every later read, so it must be set before activate to affect
     * the whole run.
     */
    public void setReader(BleReader reader) {
        this.reader = reader;
    }

    public BleActivationHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Only retryCount is reset here; the other state fields are overwritten later in the chain.
     */
    public void activate(Callback callback) {
        LogUtils.f("start activation");

        // コールバック登録
        this.callback = callback;

        // 変数初期化
        this.retryCount = 0;

        // ダウンロード
        download();
    }

    /**
     * Any result other than ERROR_NONE from the saved web data stops activation with that error.
     */
    private void download() {
        LogUtils.f("start download");

        // (1,2)保存データ取得＆チェック
        new ActivationPrefApp(activity).getWebData(new ActivationPrefApp.Callback() {
            @Override
            public void onReadComplete(LocalError localError, WebResponseEntity responseEntity) {
                LogUtils.f("getWebData:" + LogUtils.m() + ":" + localError);

                if (localError == LocalError.ERROR_NONE) {
                    // (3,4)製品情報を取得
                    readProductInformation();
                } else {
                    onFailure();
                    callback.onActivationComplete(localError);
                }
            }
        });
    }

    /**
     * Other errors, or BLE_NOT_PAIRED after the retry is used up, end activation; success stores
     * the model and moves on to checkServiceId.
     */
    private void readProductInformation() {
        // (3,4)製品情報を取得
        reader.read(new BleReader.ProductInformationCallback() {
            @Override
            public void onReadComplete(LocalError localError, DataClassId dataClassId, ProductInformationModel productInformationModel) {
                if (localError == LocalError.ERROR_NONE) {
                    // 成功なら次へ
                    LogUtils.f("readProductInformation success");
                    retryCount = 0;
                    model = productInformationModel;
                    checkServiceId(productInformationModel);
                } else if (localError == LocalError.BLE_NOT_PAIRED && retryCount < BLE_NOT_PAIRED_RETRY_COUNT) {
                    // リトライ回数未満なら再読み込み
                    LogUtils.f("readProductInformation retry:" + localError);
                    retryCount++;
                    readProductInformation();
                } else {
                    // 失敗なら終了
                    LogUtils.f("readProductInformation fail:" + localError);
                    onFailure();
                    callback.onActivationComplete(localError);
                }
            }
        });
    }

    // PulSense 対応確認
    private void checkServiceId(ProductInformationModel productInformationModel) {
        // Accepts only NONE or BUSINESS; BUSINESS also requires device name PS-100 or PS-500, so
        // BUSINESS on PS-600, or on a null name, fails with ACTIVATION_INVALID_SERVICE_TYPE.
        int serviceId = productInformationModel.getServiceID();
        String bleDeviceName = Global.getBle().getConnectingDeviceName();

        if (serviceId != ServiceId.NONE
                && serviceId != ServiceId.BUSINESS) {
            // 不正な PulSense
            LogUtils.f(LogUtils.m() + ": " + "invalid service id (" + serviceId + ")");
            onFailure();
            callback.onActivationComplete(LocalError.ACTIVATION_INVALID_SERVICE_TYPE);
            return;
        }
        if (serviceId == ServiceId.BUSINESS
                && !"PS-100".equals(bleDeviceName)
                && !"PS-500".equals(bleDeviceName)) {
            // 不正なデバイス
            LogUtils.f(LogUtils.m() + ": " + "invalid service id (" + serviceId + ") and device name (" + bleDeviceName + ")");
            onFailure();
            callback.onActivationComplete(LocalError.ACTIVATION_INVALID_SERVICE_TYPE);
            return;
        }

        // 業務向け製品フラグの保存
        PreferencesUtils.setBoolean(PreferencesKey.BUSINESS_SERVICE_ID,
                serviceId == ServiceId.BUSINESS);

        // 次の処理へ
        checkUserId(productInformationModel);
    }

    /**
     * An empty or matching user id goes straight to readDeviceInfo. A different one sets
     * mChangeUser and either asks to re-activate or fails.
     */
    private void checkUserId(ProductInformationModel productInformationModel) {
        String uploaderUserId = PreferencesUtils.getString(PreferencesKey.USER_ID);
        String productUserId = productInformationModel.getUserID();
        // Emptiness is checked first, so equals below runs only on a non-empty product id.
        if (productInformationModel.isUserIdEmpty()) {
            // (5,7)ユーザIDがブランクの場合
            mChangeUser = false;
            readDeviceInfo();
        } else if (productUserId.equals(uploaderUserId)) {
            // (5,6)ユーザIDが一致する場合
            mChangeUser = false;
            readDeviceInfo();
        } else {
            // ユーザーIDが異なる場合
            mChangeUser = true;
            // A zero address check means the device was not matched to this phone, which ends
            // activation with ACTIVATION_INVALID_BD_ADDRESS.
            if(productInformationModel.getAddressCheck() != 0) {
                // 再アクティベーションを確認する
                confirmDeleteData();
            } else {
                LogUtils.f(LogUtils.m() + ": " + "BD address not match.");
                onFailure();
                callback.onActivationComplete(LocalError.ACTIVATION_INVALID_BD_ADDRESS);
            }
        }
    }

    // 8-15. Writebackを実行していく
    private void writeBack(int position, boolean changeUser) {
        // With 7 helpers, positions 0 to 6 start a helper and position 7 moves on to writing the
        // user id.
        if (position < helpers.length) {
            // 次の Writeback 呼び出し
            helperIndex = position;
            helpers[helperIndex].writeback(activity, changeUser);
        } else {
            // 次の処理へ
            writeBackUserId();
        }
    }

    // WritebackHelper コールバック
    public void onWriteBack(LocalError localError) {
        // Success runs the helper after helperIndex; any error releases pairing info and ends
        // activation.
        if (localError.isSuccess()) {
            // 次の Writeback 呼び出し
            writeBack(helperIndex + 1, mChangeUser);
        } else {
            // エラーの場合はアクティベーション失敗
            onFailure();
            callback.onActivationComplete(localError);
        }
    }

    private void writeBackUserId() {
        // (9)ユーザIDを書き戻す
        String uploaderUserId = PreferencesUtils.getString(PreferencesKey.USER_ID);
        // Overwrites the user id read from the device with the stored one, then writes the whole
        // model back.
        model.setUserID(uploaderUserId);
        writer.write(model, new BleWriteProgressCallback() {
            @Override
            public void onProgress(LocalError localError, DataClassId dataClassId, int currentFile, boolean isLastOne) {
                if (localError.isSuccess()) {
                    // Progress reports before the last one do nothing; only the final success
                    // triggers disconnect.
                    if (isLastOne) {
                        // 切断
                        disconnect();
                    }
                } else {
                    // エラーの場合は終了
                    onFailure();
                    callback.onActivationComplete(localError);
                }
            }
        });
    }

    private void confirmDeleteData() {
        // The dialog is shown on the UI thread because the calling callback may run on another
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 再アクティベーション確認ダイアログを表示する
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    DialogHelper.openCommonDialog(activity, LocalError.ACTIVATION_NEEDS_REACTIVATION, new CommonDialog.CommonDialogListener() {
                        @Override
                        public void onButtonClick(CommonDialog dialog, int which) {
                            // Only the positive button continues; any other button cancels
                            // activation.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                setUploadFlags();
                            } else {
                                onFailure();
                                callback.onActivationComplete(LocalError.ACTIVATION_CANCELED);
                            }
                        }

                        @Override
                        public void onDetailButtonClick(LocalError error) {
                        }

                        // Dismissing the dialog counts as a cancel, just like the negative button.
                        @Override
                        public void onCancel() {
                            onFailure();
                            callback.onActivationComplete(LocalError.ACTIVATION_CANCELED);
                        }
                    });
                } else {
                    onFailure();
                    callback.onActivationComplete(LocalError.ACTIVATION_CANCELED);
                }
            }
        });
    }

    /**
     * Example: a PS-600 using light data gives LightMeasurementLog, ExerciseSummary, SleepSummary,
     * EventMarker, MealLog and WorkoutPS600, which is 6 flags.
     */
    private void setUploadFlags() {
        // (13)アップロードフラグ
        if (LightMeasureDataCheckHelper.useLightMeasurementData()) {
            for (int i = 0; i < mUploads.length; i++) {
                if (mUploads[i].equals(DataClassId.MeasurementLog)) {
                    mUploads[i] = DataClassId.LightMeasurementLog;
                    // Only the first MeasurementLog entry is replaced.
                    break;
                }
            }
        }
        if ("PS-600".equals(Global.getBle().getConnectingDeviceName())) {
            // The array has a fixed length, so a copy one slot longer is built to append the
            // workout class.
            DataClassId[] newUploads = new DataClassId[mUploads.length + 1];
            for (int i = 0; i < mUploads.length; i++) {
                newUploads[i] = mUploads[i];
            }
            newUploads[newUploads.length - 1] = DataClassId.WorkoutPS600;
            mUploads = newUploads;
        }

        // アップロードフラグを立てます
        LogUtils.f("setUploadFlags start");
        setUploadFlag(0);
    }

    /**
     * Each flag is set only after the previous one's callback succeeds; the first error stops the
     * chain, and after the last flag the chain goes on to readDeviceInfo.
     */
    private void setUploadFlag(final int index) {
        // 再帰的にフラグ設定を行う（順次処理）
        if (index < mUploads.length) {
            final DataClassId id = mUploads[index];
            flagger.set(id, new BleFlagger.Callback() {
                @Override
                public void onComplete(LocalError localError) {
                    if (localError.isSuccess()) {
                        LogUtils.d("UploadFlag success: " + id);
                        setUploadFlag(index + 1);
                    } else {
                        LogUtils.f("UploadFlag error: " + id);
                        onFailure();
                        callback.onActivationComplete(localError);
                    }
                }
            });
        } else {
            // 次の処理へ
            readDeviceInfo();
        }
    }

    /**
     * A successful disconnect saves pairing info and a failed one releases it; either way the
     * disconnect result is the final activation result.
     */
    private void disconnect() {
        // (15)切断
        Global.getBle().requestDisconnectCommand(new BleCompletionCallback() {
            @Override
            public void onComplete(LocalError localError) {
                if (localError.isSuccess()) {
                    // (16)ペアリング情報を保存
                    Global.getBle().savePairingInfo();
                } else {
                    onFailure();
                }

                // 終了コールバックから伝える
                callback.onActivationComplete(localError);
            }
        });
    }

    // アクティベーション失敗
    private void onFailure() {
        // (16)ペアリング情報を削除
        Global.getBle().releasePairingInfo();
    }

    // 端末情報登録
    private void readDeviceInfo() {
        // A fresh entity per run, so fields from an earlier run never leak into the upload.
        deviceInfoEntity = new DeviceInfoServiceAddRequestEntity();
        readProductInfomationToDeviceInfo();
    }
    private void readProductInfomationToDeviceInfo() {
        // Uses the same one-retry rule as the first read, but a failure skips the device-info
        // upload and goes on to writeback instead of ending activation.
        reader.read(new BleReader.ProductInformationCallback() {
            @Override
            public void onReadComplete(LocalError localError, DataClassId dataClassId, ProductInformationModel productInformationModel) {
                if (localError == LocalError.ERROR_NONE) {
                    // 成功なら次へ
                    LogUtils.f("readProductInfomationToDeviceInfo success");
                    retryCount = 0;
                    deviceInfoEntity.setName(productInformationModel.getProductName());
                    deviceInfoEntity.setModel(productInformationModel.getModelType());
                    deviceInfoEntity.setDestination(productInformationModel.getDestination());
                    // The numeric service id is sent as its decimal string, for example 0 becomes
                    // "0".
                    deviceInfoEntity.setServiceType(Integer.toString(productInformationModel.getServiceID()));
                    readFirmwareInfomationToDeviceInfo();
                } else if (localError == LocalError.BLE_NOT_PAIRED && retryCount < BLE_NOT_PAIRED_RETRY_COUNT) {
                    // リトライ回数未満なら再読み込み
                    LogUtils.f("readProductInfomationToDeviceInfo retry:" + localError);
                    retryCount++;
                    readProductInfomationToDeviceInfo();
                } else {
                    //  モデル番号、シリアル番号は取得できなくてもアップロードはする。
                    nextUploadDeviceInfo();
                }
            }
        });
    }
    /**
     * On success, stores the firmware version in both the entity and preferences, then reads
     * hardware info; a failure skips the upload.
     */
    private void readFirmwareInfomationToDeviceInfo() {
        reader.read(new BleReader.FirmwareInformationCallback() {
            @Override
            public void onReadComplete(LocalError localError, DataClassId dataClassId, FirmwareInformationModel firmwareInformationModel) {
                if (localError == LocalError.ERROR_NONE) {
                    // 成功なら次へ
                    LogUtils.f("readFirmwareInfomationToDeviceInfo success");
                    retryCount = 0;
                    deviceInfoEntity.setFwVersion(firmwareInformationModel.getVersion());
                    // 製品ファームウェア版数を保存
                    PreferencesUtils.setString(PreferencesKey.DEVICE_FIRMWARE_VERSION, firmwareInformationModel.getVersion());
                    readHardwareInfomationToDeviceInfo();
                } else if (localError == LocalError.BLE_NOT_PAIRED && retryCount < BLE_NOT_PAIRED_RETRY_COUNT) {
                    // リトライ回数未満なら再読み込み
                    LogUtils.f("readFirmwareInfomationToDeviceInfo retry:" + localError);
                    retryCount++;
                    readFirmwareInfomationToDeviceInfo();
                } else {
                    //  モデル番号、シリアル番号は取得できなくてもアップロードはする。
                    nextUploadDeviceInfo();
                }
            }
        });
    }
    private void readHardwareInfomationToDeviceInfo() {
        reader.read(new BleReader.HardwareInformationCallback() {
            @Override
            public void onReadComplete(LocalError localError, DataClassId dataClassId, HardwareInformationModel hardwareInformationModel) {
                if (localError == LocalError.ERROR_NONE) {
                    // 成功なら次へ
                    LogUtils.f("readHardwareInfomationToDeviceInfo success");
                    retryCount = 0;
                    deviceInfoEntity.setSerial(hardwareInformationModel.getSerialNumber());
                    // The upload happens only when product, firmware and hardware reads all
                    // succeeded.
                    uploadDeviceInfo();
                } else if (localError == LocalError.BLE_NOT_PAIRED && retryCount < BLE_NOT_PAIRED_RETRY_COUNT) {
                    // リトライ回数未満なら再読み込み
                    LogUtils.f("readHardwareInfomationToDeviceInfo retry:" + localError);
                    retryCount++;
                    readHardwareInfomationToDeviceInfo();
                } else {
                    //  モデル番号、シリアル番号は取得できなくてもアップロードはする。
                    nextUploadDeviceInfo();
                }
            }
        });
    }
    /**
     * Adds the app version and OS, then posts the entity; the server result is ignored and
     * writeback continues either way.
     */
    private void uploadDeviceInfo() {
        deviceInfoEntity.setVersion(EnvironmentUtils.getUploaderAppVersion(activity));
        deviceInfoEntity.setOs(EnvironmentUtils.getUploaderOs());
        new DeviceInfoApp(activity).addData(deviceInfoEntity,
                new DeviceInfoApp.Callback() {
                    @Override
                    public void onReadComplete(LocalError localError, WebResponseEntity webResponseEntity) {
                        // 結果に関わらず次へ
                        nextUploadDeviceInfo();
                    }
                }
        );
    }
    /**
     * Uses the user id from the first product read. A matching non-empty id starts writeback at 1;
     * an empty id, or a different one after confirmed re-activation, starts at 0.
     */
    private void nextUploadDeviceInfo() {
        int nextHelper = 0;
        String uploaderUserId = PreferencesUtils.getString(PreferencesKey.USER_ID);
        String productUserId = model.getUserID();
        if (!model.isUserIdEmpty() && productUserId.equals(uploaderUserId)) {
            // (5,6)の場合
            nextHelper = WRITEBACK_HELPER_START_INDEX_NORMAL;
        } else {
            // (5,7)の場合
            nextHelper = WRITEBACK_HELPER_START_INDEX_FIRST;
        }
        writeBack(nextHelper, mChangeUser);
    }

    // コールバック
    public interface Callback {
        /**
         * Receives the final LocalError; on success it arrives after disconnect and the saving of
         * pairing info.
         */
        public void onActivationComplete(LocalError localError);
    }
}
