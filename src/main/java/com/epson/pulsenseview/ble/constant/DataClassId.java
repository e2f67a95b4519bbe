/*
 * Lists the device's data classes, pairing each numeric id with a byte size, and turns a raw id
 * back into its constant. A static SparseArray, built once when the class loads, holds the
 * id-to-constant map that fromInt reads.
 */
package com.epson.pulsenseview.ble.constant;

import android.util.SparseArray;

public enum DataClassId {

    ProductInformation       (0x1100, 128),     //製品情報
    FirmwareInformation      (0x1200, 16),      //ファームウェア情報
    HardwareInformation      (0x1300, 32),      //ハードウェア情報
    UpdateFirmware           (0x1600, 0x60000), //ｱｯﾌﾟﾃﾞｰﾄｼﾞｬﾝﾌﾟﾃｰﾌﾞﾙｸﾞﾙｰﾌﾟ + 一枚目のイメージ
    UpdateFirmwarePS600      (0x1601, 0x80000),

    TimeSetting              (0x2010, 32),      //時刻設定
    BioInformation           (0x2020, 64),      //個人情報
    PhysicalFitness          (0x2030, 16),      //体力測定情報
    SystemSetting            (0x2800, 16),      //システム設定
    SystemSettingPS600       (0x2801, 32),      //システム設定
    AlarmSetting             (0x2810, 32),      //アラームセット
    ManualSleepSetting       (0x2815, 16),      //マニュアルスリープ
    /**
     * Not every size is positive: this entry carries 0 and the two log entries below carry -1, so
     * a caller cannot use the size as a buffer length without checking it.
     */
    BLEInformation           (0x2820, 0),       //BLE関連

    MeasurementLog           (0x5100, -1),     //心拍測定中のログ
    LightMeasurementLog      (0x5101, -1),      //光測定中のログ
    MeasurementSummary       (0x5110, 128),     //心拍測定時のサマリ
    LightMeasurementSummary  (0x5111, 128),     //光測定時のサマリ
    ExerciseSummary          (0x5120, 64),      //運動メニューのサマリ
    SleepSummary             (0x5130, 64),      //睡眠メニューのサマリ
    Target                   (0x5140, 64),      //目標管理のターゲット
    TargetPS600              (0x5141, 32),      //目標管理のターゲット

    EventMarker              (0x5160, 16),      //手動トリガのマーカ位置ログ

    SimpleSummary            (0x5170,1536),     //簡易サマリ

    WorkoutPS600             (0x5180, 64),      //ワークアウト

    MealLog                  (0x6010, 32)       //食事ログ

    ;

    private int dataClassId;
    private int dataClassSize;

    private static final SparseArray<DataClassId> LOOKUP = new SparseArray<>();

    static {
        for (DataClassId id : DataClassId.values()) {
            LOOKUP.put(id.getDataClassId(), id);
        }
    }

    private DataClassId(int dataClassId, int dataClassSize) {
        this.dataClassId = dataClassId;
        this.dataClassSize = dataClassSize;
    }

    public int getDataClassId () {
        return this.dataClassId;
    }

    public int getDataClassSize() {
        return this.dataClassSize;
    }

    public static DataClassId fromInt(int dataClassId) {

        // Returns null for an id with no entry: fromInt(0x5110) gives MeasurementSummary, but
        // fromInt(0x5150) gives null.
        return LOOKUP.get(dataClassId);
    }
}
