/*
 * Runs a device firmware update in two stages: it fetches the firmware list from a web server,
 * then downloads the chosen image and writes it to the paired device over BLE. getFirmwareList
 * hands a parsed FirmwareInfo to the caller. doUpdate, given that info, either downloads first and
 * then chains the upload on success, or uploads a cached image directly, reporting phase and
 * progress through one stored callback. Shared preferences hold the cached image's size, version
 * and device name, plus the latest server version and its fetch time, which the daily check and
 * the new-icon test use. checkComplete reads the device's firmware version after an update.
 */
package com.epson.pulsenseview.application.firmwareupdate;

import android.app.Activity;

import com.epson.pulsenseview.application.WebFirmwareDownload;
import com.epson.pulsenseview.ble.callback.BleWriteProgressCallback;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.controller.BleBinder;
import com.epson.pulsenseview.ble.controller.BleReader;
import com.epson.pulsenseview.ble.model.FirmwareInformationModel;
import com.epson.pulsenseview.constant.FirmwareUpdatePhase;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.FirmwareListParser;
import com.epson.pulsenseview.model.local.FileStorage;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.utility.VersionUtils;
import com.epson.pulsenseview.utility.calendar.CalendarUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Date;

import org.apache.commons.io.FileUtils;

/**
 * ファームウェアアップデートのアプリケーション.
 */
public class FirmwareUpdateApp {


    // コールバックインターフェース
    public interface IFirmwareUpdateCallback {
        void onFirmwareUpdateProgress(FirmwareUpdatePhase phase, int progress, LocalError error);
    }

    // コールバックインターフェース
    public interface IFirmwareListCallback {
        void onFirmwareListGet(LocalError error, FirmwareListParser.FirmwareInfo firmwareInfo);
    }

    // ファームウェア更新完了チェックのコールバック
    public interface IFirmwareUpdateCompleteCallback {
        void onFirmwareUpdateComplete(String version, LocalError error);
    }

    //  開発デバッグ用フラグ.
    private static final boolean ALLWAYS_DOWNLOAD = false;
    private static final boolean UPLOAD_DISABLE = false;
    /**
     * Read only in doFirmwaeDownload, and only in debug builds; it swaps the download location for
     * a file that the upload is expected to reject.
     */
    private static final Boolean DOWNLOAD_EXTRANEOUS_FILES = false; // デバッグ時に無関係なファイルをダウンロードする
    /**
     * Alias for this, used inside the anonymous callbacks to reach this instance's callback
     * fields.
     */
    private FirmwareUpdateApp self = this;

    private Activity activity = null;
    private IFirmwareListCallback firmwareListCallback = null;
    /**
     * Set by doFirmwaeUpload and doFirmwaeDownload; cancelRequest notifies it only when one of
     * those has already run.
     */
    private IFirmwareUpdateCallback firmwareUpdatecallback = null;
    private BleBinder ble;
    private WebFirmwareDownload webFirmwareDownload;
    /**
     * Passed only to the debug list fetch; release builds ignore it.
     */
    private boolean isDowngradeMode = false;
    /**
     * Handles every progress report of the list download but acts only on the final one. A
     * successful fetch with bytes is decoded as UTF-8, parsed, and narrowed to the entry for the
     * paired device's name. A zero-byte success, a parse error or an exception during lookup
     * becomes WEB_FIRMUPDATE_LIST_DOWNLOAD_FAIL_UNKNOWN. The caller then gets the result, with
     * firmwareInfo left null unless every step succeeded.
     */
    private WebFirmwareDownload.Callback getFirmwareListCallback = new WebFirmwareDownload.Callback() {
        @Override
        public void onDownloadProgress(boolean finished, int progress, LocalError result) {
            LogUtils.d(LogUtils.m() + ":" + finished + ":" + progress + ":" + result);

            //完了時のみ通知
            if (finished) {
                String firmwareList = null;
                FirmwareListParser.FirmwareInfo firmwareInfo = null;
                if (progress > 0 && (result == LocalError.ERROR_NONE)) {
                    try {
                        // The buffer's position marks how many bytes were written, so the array is
                        // sized to it and the position is reset to 0 before copying; a 512-byte
                        // list, for example, gives position 512 and bytes 0 to 511 are read.
                        ByteBuffer byteBuffer = webFirmwareDownload.getByteBuffer();
                        // 報告内容
                        byte[] byteBufArray = new byte[byteBuffer.position()];
                        ((Buffer) byteBuffer).position(0);
                        byteBuffer.get(byteBufArray, 0, byteBufArray.length);
                        firmwareList = new String(byteBufArray, "UTF-8");
                        LogUtils.d(LogUtils.m() + ":" + "\n" + firmwareList);
                    } catch (UnsupportedEncodingException unsupportedEncodingException) {
                        unsupportedEncodingException.printStackTrace();
                    }
                } else {
                    // A finished download that reports success with zero bytes has nothing to
                    // parse, so it is turned into a list download failure.
                    if (progress == 0 && (result == LocalError.ERROR_NONE)) {
                        // 進捗０＋成功もエラーとして扱う
                        result = LocalError.WEB_FIRMUPDATE_LIST_DOWNLOAD_FAIL_UNKNOWN;
                    }
                }

                if (self.firmwareListCallback != null) {
                    if (result == LocalError.ERROR_NONE && firmwareList != null) {
                        // 解析処理
                        FirmwareListParser firmwareListParser = FirmwareListParser.parse(firmwareList);

                        if (firmwareListParser.isError()) {
                            // 解析エラー
                            result = LocalError.WEB_FIRMUPDATE_LIST_DOWNLOAD_FAIL_UNKNOWN;
                            LogUtils.d(LogUtils.m() + " : " + "firmwareList　ErrorMessage =  " + firmwareListParser.getErrorMessage());
                        } else {
                            try {
                                // A null BLE service makes this call throw, and the catch below
                                // turns that into the list download failure code.
                                firmwareInfo = firmwareListParser.getFirmwareInfo(ble.getBleService().getPairingDeviceName());
                            } catch (Exception e) {
                                result = LocalError.WEB_FIRMUPDATE_LIST_DOWNLOAD_FAIL_UNKNOWN;
                                LogUtils.d(LogUtils.m() + " : " + "firmwareList parse error");
                            }

                            LogUtils.d(LogUtils.m() + " : " + firmwareInfo);
                        }
                    }

                    self.firmwareListCallback.onFirmwareListGet(result, firmwareInfo); // 終了を返す
                }
            }
        }
    };
    /**
     * Running total of the upload, built by adding each progress value the BLE writer reports; it
     * is reset to 0 at the start of every upload.
     */
    private int completedSize = 0;

    /**
     * コンストラクタ.
     * @param activity 実行元アクティビティ
     */
    public FirmwareUpdateApp(Activity activity) {
        this.activity = activity;
        // The BLE binder is fetched once here; checkComplete throws BadLogicException if it was
        // null.
        ble = Global.getBle();
        webFirmwareDownload = new WebFirmwareDownload(activity);
    }

    public IFirmwareListCallback getFirmwareListCallback() {
        return firmwareListCallback;
    }

    public void setDowngradeMode(boolean isDowngrade) {
        isDowngradeMode = isDowngrade;
    }

    /*
     * Webサーバーからファーム一覧情報を取得する.
     */
    public void getFirmwareList(IFirmwareListCallback callback) {
        LogUtils.d(LogUtils.m());
        // Stored before the fetch starts because getFirmwareListCallback reads this field when the
        // download finishes. The language code is always "EN".
        firmwareListCallback = callback;
        if (Global.isDebug()) {
            webFirmwareDownload.getFirmwareListDebug("EN", getFirmwareListCallback, isDowngradeMode);
        } else {
            webFirmwareDownload.getFirmwareList("EN", getFirmwareListCallback);
        }
    }
    
    /*
     *  firmwareInfo はFirmwareListParser.getFirmwareInfo()で取得した情報
     */
    public void doUpdate(FirmwareListParser.FirmwareInfo firmwareInfo, IFirmwareUpdateCallback callback) {
        LogUtils.d(LogUtils.m());
        // true means download and then upload; false means the cached image still matches the list
        // entry, so only the upload runs.
        boolean isNeedDownload = isNeedDownload(firmwareInfo);
        LogUtils.d(LogUtils.m() + ":" + isNeedDownload);

        if (isNeedDownload) {
            doFirmwaeDownload(firmwareInfo, callback);
        } else {
            doFirmwaeUpload(firmwareInfo, callback);
        }
    }

    /*
      ファームアップデートの途中キャンセル処理
     */
    public void cancelRequest() {
        // Cancels the web download, then any pending BLE firmware or flash request if a paired
        // device is connected, and finally reports a CANCEL phase with progress 0 and ERROR_NONE
        // to the update callback.
        LogUtils.d(LogUtils.m());

        //ファーム情報ダウンロード処理のキャンセル
        webFirmwareDownload.cancel();

        //ファームダウンロードのキャンセル
        if (ble.getBleService() != null && ble.isBleEnabled() && ble.isPairing()) {
            //ble.requestUpdateFirmware, ble.requestEraseSpiFlashを呼んだが
            //コールバック未実行のrequestキャンセル
            ble.cancelRequest();
        }

        //firmUpadteApp呼び出し側画像のキャンセル
        if(firmwareUpdatecallback != null) {
            FirmwareUpdatePhase phase = FirmwareUpdatePhase.CANCEL;
            firmwareUpdatecallback.onFirmwareUpdateProgress(phase, 0, LocalError.ERROR_NONE);
        }
    }

    //Webサーバーからファーム情報の取得、保存
    public void firmwareUpdateCheck() {
        //チェック前提条件
        if(ble.isPairing() == false) {
            // Without a paired device nothing is fetched, and the stored version and fetch time
            // stay unchanged.
            return;
        }

        //サーバーからのファーム情報の取得
        if(isNeedFirmwareListDownload()) {
            FirmwareUpdateApp firmwareUpdateApp;
            // A separate instance makes the request, so this instance's firmwareListCallback is
            // not replaced by this one-off handler.
            firmwareUpdateApp = new FirmwareUpdateApp(activity);
            firmwareUpdateApp.getFirmwareList(new IFirmwareListCallback() {
                @Override
                public void onFirmwareListGet(LocalError error, FirmwareListParser.FirmwareInfo firmwareInfo) {
                    LogUtils.d(LogUtils.m() + ":" + error);

                    if(error.isSuccess() && firmwareInfo != null) {
                        LogUtils.d(LogUtils.m() + ":" + firmwareInfo.getVersion());
                        // The version and the fetch time saved here are what isVisibleNewIcon
                        // compares against the device version and what isNeedFirmwareListDownload
                        // uses to wait a day before fetching again.
                        PreferencesUtils.setString(PreferencesKey.NEW_FIRMWARE_VERSION, firmwareInfo.getVersion());
                        PreferencesUtils.setLong(PreferencesKey.NEW_FIRMWARE_VERSION_GET_TIME, new Date().getTime());
                    }
                }
            });
        }
    }

   //Firmware update New アイコンの表示非表示チェック
    public static boolean isVisibleNewIcon() {
        // Shows the icon only when a device is paired, both stored versions exist and match
        // FIRMWARE_VERSION_FORMAT, and the server version compares greater than the device
        // version. An equal or older server version, or a malformed string, hides it.
        BleBinder ble = Global.getBle();

        String deviceFirmwareVersion = PreferencesUtils.getString(PreferencesKey.DEVICE_FIRMWARE_VERSION);
        String newFirmwareVersion = PreferencesUtils.getString(PreferencesKey.NEW_FIRMWARE_VERSION);
        boolean isVisible = false;
        LogUtils.d("deviceFirmwareVersion = " + deviceFirmwareVersion + " newFirmwareVersion = " + newFirmwareVersion);

        //BLEの状態チェック（接続されているデバイスが無い場合は非表示）
        if((ble != null) && (ble.getBleService() != null) && (ble.isPairing()) && (deviceFirmwareVersion != null) && (newFirmwareVersion != null)){
            if(newFirmwareVersion.matches(VersionUtils.FIRMWARE_VERSION_FORMAT) == false) {
                LogUtils.d("newFirmwareVersion : Invalid version format");
                return false;
            }
            if(deviceFirmwareVersion.matches(VersionUtils.FIRMWARE_VERSION_FORMAT) == false) {
                LogUtils.d("deviceFirmwareVersion : Invalid version format");
                return false;
            }

            VersionUtils localVersion = new VersionUtils(deviceFirmwareVersion);
            VersionUtils serverVersion = new VersionUtils(newFirmwareVersion);

            if(serverVersion.compareTo(localVersion) > 0) {
               //サーバーの方が新しい
                isVisible = true;
            }
        }

        return isVisible;
    }

    public static void deleteNewIconCheckFactor() {
        // Removes the device version, server version and fetch time that the icon test and the
        // daily list check rely on.
        PreferencesUtils.remove(PreferencesKey.DEVICE_FIRMWARE_VERSION);
        PreferencesUtils.remove(PreferencesKey.NEW_FIRMWARE_VERSION);
        PreferencesUtils.remove(PreferencesKey.NEW_FIRMWARE_VERSION_GET_TIME);
    }

    private boolean isNeedFirmwareListDownload() {
        Date nowGetTime = new Date();
        long getTime = PreferencesUtils.getLong(PreferencesKey.NEW_FIRMWARE_VERSION_GET_TIME);

        // The list is fetched again only when CalendarUtils.differenceDays reports a positive day
        // count between now and the stored fetch time; a result of 0 skips the fetch.
        long days = CalendarUtils.differenceDays(nowGetTime, new Date(getTime));

        if(days > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Bleを使用して、アップロードする.
     * @param firmwareInfo
     * @param callback
     */
    private void doFirmwaeUpload(FirmwareListParser.FirmwareInfo firmwareInfo, IFirmwareUpdateCallback callback) {
        // Requires a non-null callback, because the failure branches call it without a check. A
        // BLE problem or an unreadable cache file still produces the pair UPLOAD_START then
        // UPLOAD_COMPLETE, with the error carried by the second call.
        firmwareUpdatecallback = callback;

        // アップデートが差し当たり必要。.
        if (ble.getBleService() != null && ble.isBleEnabled() && ble.isPairing()) {
            LogUtils.d(LogUtils.m() + ":" + ble.getBleService().getPairingDeviceName());

            // firmware.bin 読み込み
            byte[] firmBin = null;
            // Reads the image that doFirmwaeDownload copied into the cache directory under
            // FIRMWARE_FILE_NAME.
            File file = new File(activity.getCacheDir(), WebFirmwareDownload.FIRMWARE_FILE_NAME);
            try {
                firmBin = FileUtils.readFileToByteArray(file);
            } catch (IOException e) {
                e.printStackTrace();
                // 開始コールバック
                FirmwareUpdatePhase phase = FirmwareUpdatePhase.UPLOAD_START;
                firmwareUpdatecallback.onFirmwareUpdateProgress(phase, 0, LocalError.ERROR_NONE);

                // 終了コールバック
                phase = FirmwareUpdatePhase.UPLOAD_COMPLETE;
                firmwareUpdatecallback.onFirmwareUpdateProgress(phase, 0, LocalError.UNKNOWN_ERROR);
                return;
            }


            // 開始コールバック
            FirmwareUpdatePhase phase = FirmwareUpdatePhase.UPLOAD_START;
            // Reset before the start report so that totals from an earlier upload do not carry
            // over.
            completedSize = 0;
            self.firmwareUpdatecallback.onFirmwareUpdateProgress(phase, 0, LocalError.ERROR_NONE);

            // Each progress value is treated as an increment: three reports of 1024 yield totals
            // of 1024, 2048 and 3072. The final report switches the phase to UPLOAD_COMPLETE, and
            // on success deletes the cached image and its saved details, so the next update
            // downloads again.
            ble.requestUpdateFirmware(firmBin, new BleWriteProgressCallback() {
                @Override
                public void onProgress(LocalError error, DataClassId dataClassId, int progress, boolean finished) {
                    LogUtils.d(LogUtils.m() + ":" + error + ":" + progress + ":" + finished);
                    FirmwareUpdatePhase phase = FirmwareUpdatePhase.UPLOADING;
                    if (finished) {
                        phase = FirmwareUpdatePhase.UPLOAD_COMPLETE;
                        if (error == LocalError.ERROR_NONE) {
                            // 成功時はキャッシュを削除する.
                            deleteCache();
                        }
                    }
                    completedSize += progress;
                    self.firmwareUpdatecallback.onFirmwareUpdateProgress(phase, completedSize, error);
                }
            });
        } else {
            // ＢＬＥが接続されていない場合
            // 開始コールバック
            FirmwareUpdatePhase phase = FirmwareUpdatePhase.UPLOAD_START;
            firmwareUpdatecallback.onFirmwareUpdateProgress(phase, 0, LocalError.ERROR_NONE);
            // 終了コールバック
            phase = FirmwareUpdatePhase.UPLOAD_COMPLETE;
            // The BLE service is missing, BLE is off, or no device is paired, so the upload ends
            // at once with BLE_UNAVAILALE.
            firmwareUpdatecallback.onFirmwareUpdateProgress(phase, 0, LocalError.BLE_UNAVAILALE);
        }
    }

    /**
     * Webサーバーからアップデート用ファームウェアをダウンロードする.
     * @param firmwareInfo ファームウェア情報.
     * @param callback
     */
    private void doFirmwaeDownload(FirmwareListParser.FirmwareInfo firmwareInfo, IFirmwareUpdateCallback callback) {
        LogUtils.d(LogUtils.m());
        firmwareUpdatecallback = callback;
        // Clears the previous image and its saved size, version and device name first, so a failed
        // download cannot leave old details paired with a new file.
        deleteCache();

        // 開始コールバック
        if (self.firmwareUpdatecallback != null) {
            FirmwareUpdatePhase phase = FirmwareUpdatePhase.DOWNLOAD_START;
            self.firmwareUpdatecallback.onFirmwareUpdateProgress(phase, 0, LocalError.ERROR_NONE);
        }

        if(DOWNLOAD_EXTRANEOUS_FILES && Global.isDebug()) {
            //アップロード処理でエラーになるデータのダウンロード
            firmwareInfo.setLocation("https://archive.apache.org/dist/tomcat/tomcat-8/v8.0.11/bin/apache-tomcat-8.0.11-deployer.zip");
        }

        // Reports DOWNLOADING for each intermediate step. On a finished success, the byte count
        // must equal the listed size: if it matches, the image is copied from FileStorage into the
        // cache directory and its details are saved; if it differs, the result becomes
        // WEB_COMMUNICATION_FAIL. Both cases report DOWNLOAD_COMPLETE. A finished zero-byte
        // success reports CANCEL. Other failures keep the DOWNLOADING phase and carry the error.
        webFirmwareDownload.getFirmware(firmwareInfo, new WebFirmwareDownload.Callback() {
            @Override
            public void onDownloadProgress(boolean finished, int progress, LocalError result) {
                LogUtils.d(LogUtils.m() + ":" + finished + ":" + progress + ":" + result);
                if (self.firmwareUpdatecallback != null) {
                    FirmwareUpdatePhase phase = FirmwareUpdatePhase.DOWNLOADING;

                    if (finished) {
                        if (progress > 0 && (result == LocalError.ERROR_NONE)) {
                            //ファイルサイズの比較を行う。
                            if(progress == firmwareInfo.getSize()) {

                                File file = new File(activity.getCacheDir(), WebFirmwareDownload.FIRMWARE_FILE_NAME);
                                byte[] firmBin = FileStorage.readBytes(WebFirmwareDownload.FIRMWARE_FILE_NAME);
                                try {
                                    FileUtils.writeByteArrayToFile(file, firmBin);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    result = LocalError.UNKNOWN_ERROR;
                                }
                                if (result == LocalError.ERROR_NONE) {
                                    // キャッシュ用にデータを保存.
                                    PreferencesUtils.setLong(PreferencesKey.DOWNLOAD_FIRMWARE_SIZE, firmwareInfo.getSize());
                                    PreferencesUtils.setString(PreferencesKey.DOWNLOAD_FIRMWARE_VERSION, firmwareInfo.getVersion());
                                    PreferencesUtils.setString(PreferencesKey.DOWNLOAD_FIRMWARE_DEVICE_NAME, firmwareInfo.getName());
                                }
                            } else {
                                //サイズ不一致はファイルデータ異常として扱う
                                result = LocalError.WEB_COMMUNICATION_FAIL;
                            }

                            // 報告内容
                            phase = FirmwareUpdatePhase.DOWNLOAD_COMPLETE;
                        } else {
                            if (progress == 0 && (result == LocalError.ERROR_NONE)) {
                                // ０＋成功＝キャンセルとして
                                // 報告内容
                                phase = FirmwareUpdatePhase.CANCEL;
                            }
                        }
                    }
                    // Sent for every report, including the final one, before any upload is
                    // chained.
                    self.firmwareUpdatecallback.onFirmwareUpdateProgress(phase, progress, result); // 終了を返す

                    // Only a complete, error-free download moves on to the upload; CANCEL and
                    // error results stop here.
                    if (finished && (result == LocalError.ERROR_NONE) && phase == FirmwareUpdatePhase.DOWNLOAD_COMPLETE) {
                        // アップデートが差し当たり必要。ダウンロード＆アップロード   .
                        if (ble.getBleService() != null && ble.isBleEnabled() && ble.isPairing()) {
                            LogUtils.d(LogUtils.m() + ":" + ble.getBleService().getPairingDeviceName());
                            doFirmwaeUpload(firmwareInfo, self.firmwareUpdatecallback);
                        } else {
                            // ＢＬＥが接続されていない場合
                            // 開始コールバック
                            phase = FirmwareUpdatePhase.UPLOAD_START;
                            self.firmwareUpdatecallback.onFirmwareUpdateProgress(phase, 0, LocalError.ERROR_NONE);
                            // 終了コールバック
                            phase = FirmwareUpdatePhase.UPLOAD_COMPLETE;
                            self.firmwareUpdatecallback.onFirmwareUpdateProgress(phase, 0, LocalError.BLE_UNAVAILALE);
                        }
                    }
                }
            }
        });
    }

    /**
     * サーバー情報からのデータとローカルデータからダウンロードが必要か判断する.
     * @param firmwareInfo サーバーから取得した情報。
     * @return true=ダウンロード/アップロードが必要　false=アップロードのみ
     */
    private boolean isNeedDownload(FirmwareListParser.FirmwareInfo firmwareInfo) {
        // Returns true whenever a reason to download exists: a missing or malformed version on
        // either side, a stored version older than the list version, a stored size different from
        // the cache file length, or a different device name. For example, a stored size of 204800
        // with the cache file gone gives a length of 0, so the image is downloaded again.
        String uploadVersion = firmwareInfo.getVersion();
        String downloadVersion = PreferencesUtils.getString(PreferencesKey.DOWNLOAD_FIRMWARE_VERSION);
        if (uploadVersion == null || downloadVersion == null) {
            return true;
        }

        LogUtils.d(LogUtils.m() + ":" + downloadVersion + ":" + uploadVersion);

        if(downloadVersion.matches(VersionUtils.FIRMWARE_VERSION_FORMAT) == false) {
            LogUtils.d("serverVersion : Invalid version format");
            return true;
        }
        if(uploadVersion.matches(VersionUtils.FIRMWARE_VERSION_FORMAT) == false) {
            LogUtils.d("listVersion : Invalid version format");
            return true;
        }

        VersionUtils listVersion = new VersionUtils(uploadVersion);
        VersionUtils serverVersion = new VersionUtils(downloadVersion);

        // The version from preferences is the one saved after the last download, and the list
        // version comes from the server entry; download when the saved one is older.
        if(serverVersion.compareTo(listVersion) < 0) {
            //一覧の方が新しい
            return true;
        }

        // ファイルサイズをチェック
        long downloadFileSize = PreferencesUtils.getLong(PreferencesKey.DOWNLOAD_FIRMWARE_SIZE);
        // File.length() returns 0 when the file does not exist, so a deleted cache never matches a
        // stored size above 0.
        long cacheFileSize = new File(activity.getCacheDir(), WebFirmwareDownload.FIRMWARE_FILE_NAME).length();
        if (downloadFileSize != cacheFileSize) {
            return true;
        }

        LogUtils.d(LogUtils.m() + ":" + (ble.getBleService() != null ? ble.getBleService().getPairingDeviceName() : null));
        // The saved name comes from the list entry used for the earlier download, so an image for
        // another device type is never uploaded.
        if (!PreferencesUtils.getString(PreferencesKey.DOWNLOAD_FIRMWARE_DEVICE_NAME).equals(firmwareInfo.getName())) {
            // デバイス名が違う場合.
            return true;
        }
        // ダウンロードが不要.
        return false;
    }

    /**
     * キャッシュ情報を削除.
     */
    public void deleteCache () {
        // Called before each download and after a successful upload; deleting the file and its
        // three preference entries together keeps isNeedDownload's checks consistent.
        File file = new File(activity.getCacheDir(), WebFirmwareDownload.FIRMWARE_FILE_NAME);
        if (file.exists()) {
            file.delete();
        }

        PreferencesUtils.remove(PreferencesKey.DOWNLOAD_FIRMWARE_DEVICE_NAME);
        PreferencesUtils.remove(PreferencesKey.DOWNLOAD_FIRMWARE_SIZE);
        PreferencesUtils.remove(PreferencesKey.DOWNLOAD_FIRMWARE_VERSION);
    }

    /**
     * ファームウェア更新完了チェック
     * @param callback
     */
    public void checkComplete(IFirmwareUpdateCompleteCallback callback) {
        // The binder taken in the constructor must exist before the device can be queried.
        if (ble == null) {
            throw new BadLogicException();
        }
        if (Global.getBle().getBleService() != null && ble.isBleEnabled() && ble.isPairing()) {
            LogUtils.f(LogUtils.m() + ":" + "ファームウェア情報取得開始");

            BleReader bleReader = new BleReader();

            // Reads the device's firmware information over BLE; on success the callback receives
            // the version the device now reports, otherwise null together with the read error.
            bleReader.read(new BleReader.FirmwareInformationCallback() {
                @Override
                public void onReadComplete(LocalError result, DataClassId kind, FirmwareInformationModel model) {
                    LogUtils.d(LogUtils.m() + ":" + result + ":");
                    if (result == LocalError.ERROR_NONE) {
                        callback.onFirmwareUpdateComplete(model.getVersion(), result);
                    } else {
                        callback.onFirmwareUpdateComplete(null, result);
                    }
                }
            });
        } else {
            // BLEが接続されていない場合
            callback.onFirmwareUpdateComplete(null, LocalError.BLE_PERIPHERAL_NOT_CONNECTED);
        }
    }
}
