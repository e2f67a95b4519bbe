/*
 * Parses a heart-rate measurement notification: a flags byte, then a rate of 8 or 16 bits, then an
 * optional 16-bit energy value, all little-endian. The constructor runs parse and stores its
 * result in isValid. When parse returns false part way, fields already read keep their new values
 * and later ones keep their previous values.
 */
package com.epson.pulsenseview.ble.entity;

import com.epson.pulsenseview.utility.BynaryUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 心拍計測データ
 */
public class HeartRateMeasurement {
    // Flags用マスク
    private static final int HEART_RATE_VALUE_FORMAT_MASK = 0x0001;
    /**
     * Bit 3 of the flags; when set, two energy bytes follow the rate.
     */
    private static final int ENERGY_EXPENDED_STATUS_MASK = 0x0008;
    /**
     * Bits 1 and 2 of the flags form the sensor contact status.
     */
    private static final int SENSOR_CONTACT_STATUS_MASK = 0x0006;

    // Flags用定数
    private static final int HEART_RATE_VALUE_FORMAT_UINT8 = 0x00;
    private static final int ENERGY_EXPENDED_STATUS_IS_PRESENT = 0x01 << 3;
    /**
     * Equals 0x04: contact sensing is supported but no contact is detected, so the sample is
     * rejected.
     */
    private static final int SENSOR_CONTACT_STATUS_NOT_DETECTED = 0x02 << 1;

    private boolean isValid;
    private int heartRate;          // 心拍
    private int energyExpended;     // 消費エネルギー

    public boolean isValid() { return isValid; }
    public int getHeartRate() { return heartRate; }
    public int getEnergyExpended() { return energyExpended; }

    public HeartRateMeasurement(byte[] data) {
        // 受信データをパースする
        this.isValid = parse(data);
    }

    /**
     * Returns false for data too short for the fields the flags announce; a null array throws
     * NullPointerException at the length check.
     */
    public boolean parse(byte[] data) {
        // データの検証
        if (data.length < 1) { return false; }

        // Little-endian order makes getShort read the low byte first, as the 16-bit fields
        // require.
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);

        // Flags部分を読む
        int flags = BynaryUtils.unsigned(buffer.get());

        // 装着チェック
        if ((flags & SENSOR_CONTACT_STATUS_MASK) == SENSOR_CONTACT_STATUS_NOT_DETECTED) { return false; }

        // 心拍値を取得する
        if ((flags & HEART_RATE_VALUE_FORMAT_MASK) == HEART_RATE_VALUE_FORMAT_UINT8) {
            // データの検証
            if (data.length < 2) { return false; }

            // uint8 bpmで取得
            heartRate = BynaryUtils.unsigned(buffer.get());
        } else {
            // データの検証
            if (data.length < 3) { return false; }

            // uint16 bpmで取得
            heartRate = BynaryUtils.unsigned(buffer.getShort());
        }

        // 消費エネルギーを取得する
        if ((flags & ENERGY_EXPENDED_STATUS_MASK) == ENERGY_EXPENDED_STATUS_IS_PRESENT) {
            // データの検証
            int sizeOfReadArea = 0;
            // The bytes before the energy field: flags plus a 1-byte rate gives 2, flags plus a
            // 2-byte rate gives 3.
            if ((flags & HEART_RATE_VALUE_FORMAT_MASK) == HEART_RATE_VALUE_FORMAT_UINT8) {
                sizeOfReadArea = 2;
            } else {
                sizeOfReadArea = 3;
            }
            // For example, a uint8 rate with energy needs at least 2 + 2 = 4 bytes, a uint16 rate
            // needs 5.
            if (data.length < sizeOfReadArea + 2) { return false; } // 追加の2byte

            energyExpended = BynaryUtils.unsigned(buffer.getShort());
        } else {
            // Reset so a sample without energy never keeps a value from an earlier parse.
            energyExpended = 0;
        }

        return true;
    }
}
