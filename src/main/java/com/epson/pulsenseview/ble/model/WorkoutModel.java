/*
 * Decodes one workout record from a raw byte buffer given to setBytes. Nothing is parsed up front:
 * each getter reads the stored array at a fixed offset whenever it is called, so setBytes must
 * come before any getter. Single bytes go through BinUtils.getByte, and three-byte date and time
 * groups become SimpleDate or SimpleTime objects. Four-byte counters are sliced out with
 * Arrays.copyOfRange and decoded by BinUtils.getLong. The highest offset read is 52, so a complete
 * record is at least 53 bytes.
 */
package com.epson.pulsenseview.ble.model;

import com.epson.pulsenseview.ble.utility.BinUtils;
import com.epson.pulsenseview.ble.utility.SimpleDate;
import com.epson.pulsenseview.ble.utility.SimpleTime;

import java.util.Arrays;

/**
 * ワークアウト情報
 */
public class WorkoutModel implements IBinaryModel {

    /** バージョン */
    private static final int VERSION_OFFSET = 0;
    /** 開始日 */
    private static final int START_DATE_OFFSET = 1;
    /** 開始時刻 */
    private static final int START_TIME_OFFSET =4;
    /** 終了日 */
    private static final int FINISH_DATE_OFFSET = 7;
    /** 終了時刻 */
    private static final int FINISH_TIME_OFFSET = 10;
    /** 経過時刻 */
    private static final int ELAPSED_TIME_OFFSET = 13;
    /** 最大心拍数 */
    private static final int MAX_PULSE_OFFSET = 16;
    /** 最小心拍数 */
    private static final int MIN_PULSE_OFFSET = 17;
    /** 平均心拍数 */
    private static final int AVE_PULSE_OFFSET = 18;
    /** 運動消費カロリー */
    private static final int EXERCISE_CALORIES_OFFSET = 20;
    /** 安静消費カロリー */
    private static final int RELAX_CALORIES_OFFSET = 24;
    /** 歩数 */
    private static final int STEP_OFFSET = 28;
    /** 移動距離 */
    private static final int DISTANCE_OFFSET = 32;
    /** イージー時間 */
    private static final int EASY_ZONE_TIME = 36;
    /** 脂肪燃焼時間 */
    private static final int FAT_BURNING_ZONE_TIME = 39;
    /** エアロビック時間 */
    private static final int AEROBIC_ZONE_TIME = 42;
    /** ノンエアロビック時間 */
    private static final int NON_AEROBIC_ZONE_TIME = 45;
    /** マキシマム時間 */
    private static final int MAXIMUM_ZONE_TIME = 48;
    /** 最大心拍数(Least) */
    private static final int HR_MAX_OFFSET = 51;
    /** 安静時心拍数(Least) */
    private static final int HR_REST_OFFSET = 52;

    /** バイナリ情報 */
    private byte[] bytes;

    /**
     * コンストラクタ
     */
    private WorkoutModel() {

    }

    /**
     * バイナリ情報の設定
     * @see IBinaryModel
     */
    @Override
    public void setBytes(byte[] data) {
        // Keeps the caller's array itself, not a copy, so later writes to that array change what
        // the getters return.
        bytes = data;
    }

    /**
     * バイナリ情報の取得
     * @see IBinaryModel
     */
    @Deprecated
    @Override
    public byte[] getBytes() {
        return null;
    }


    /**
     * バージョン
     * @return バージョン
     */
    public int getVersion() {
        // Offset 0 holds one byte, returned as BinUtils.getByte yields it, with no range check
        // here.
        return BinUtils.getByte(bytes, VERSION_OFFSET);
    }

    /**
     * 開始日
     * @return 開始日
     */
    public SimpleDate getStartDate() {
        SimpleDate date = new SimpleDate();
        // The year is stored in one byte as an offset from 2000, so a stored value n becomes year
        // 2000 + n; month and day follow at offsets 2 and 3.
        date.setYear(2000 + BinUtils.getByte(bytes, START_DATE_OFFSET));
        date.setMonth(BinUtils.getByte(bytes, START_DATE_OFFSET + 1));
        date.setDay(BinUtils.getByte(bytes, START_DATE_OFFSET + 2));
        return date;
    }

    /**
     * 開始時刻
     * @return 開始時刻
     */
    public SimpleTime getStartTime() {
        SimpleTime time = new SimpleTime();
        // Hour, minute and second come from the consecutive bytes 4, 5 and 6; the values are not
        // validated here.
        time.setHour(BinUtils.getByte(bytes, START_TIME_OFFSET));
        time.setMinute(BinUtils.getByte(bytes, START_TIME_OFFSET + 1));
        time.setSecond(BinUtils.getByte(bytes, START_TIME_OFFSET + 2));
        return time;
    }

    /**
     * 終了日
     * @return 終了日
     */
    public SimpleDate getFinishDate() {
        SimpleDate date = new SimpleDate();
        date.setYear(2000 + BinUtils.getByte(bytes, FINISH_DATE_OFFSET));
        date.setMonth(BinUtils.getByte(bytes, FINISH_DATE_OFFSET + 1));
        date.setDay(BinUtils.getByte(bytes, FINISH_DATE_OFFSET + 2));
        return date;
    }

    /**
     * 終了時刻
     * @return 終了時刻
     */
    public SimpleTime getFinishTime() {
        SimpleTime time = new SimpleTime();
        time.setHour(BinUtils.getByte(bytes, FINISH_TIME_OFFSET));
        time.setMinute(BinUtils.getByte(bytes, FINISH_TIME_OFFSET + 1));
        time.setSecond(BinUtils.getByte(bytes, FINISH_TIME_OFFSET + 2));
        return time;
    }

    /**
     * 経過時刻
     * @return 経過時刻
     */
    public SimpleTime getElapsedTime() {
        SimpleTime time = new SimpleTime();
        // The elapsed duration reuses the clock-time layout at offsets 13 to 15, so its hour count
        // is limited to what the single hour byte can hold.
        time.setHour(BinUtils.getByte(bytes, ELAPSED_TIME_OFFSET));
        time.setMinute(BinUtils.getByte(bytes, ELAPSED_TIME_OFFSET + 1));
        time.setSecond(BinUtils.getByte(bytes, ELAPSED_TIME_OFFSET + 2));
        return time;
    }

    /**
     * 最大心拍数
     * @return 最大心拍数
     */
    public int getMaxPulse() {
        // Maximum, minimum and average pulse are single bytes at offsets 16, 17 and 18.
        return BinUtils.getByte(bytes, MAX_PULSE_OFFSET);
    }

    /**
     * 最小心拍数
     * @return 最小心拍数
     */
    public int getMinPulse() {
        return BinUtils.getByte(bytes, MIN_PULSE_OFFSET);
    }

    /**
     * 平均心拍数
     * @return 平均心拍数
     */
    public int getAvePulse() {
        // Only offset 18 is read; byte 19, between this field and the exercise calories at 20, is
        // read by no getter in this class.
        return BinUtils.getByte(bytes, AVE_PULSE_OFFSET);
    }

    /**
     * 運動消費カロリー
     * @return 運動消費カロリー
     */
    public Long getExerciseCalorie() {
        // Copies bytes 20 to 23 into a new four-byte array (the end index 24 is exclusive, taken
        // from RELAX_CALORIES_OFFSET) and decodes it from index 0. Each four-byte counter uses the
        // next field's constant as its end, so moving one constant also changes the length of the
        // field before it. If the buffer has at least 20 but fewer than 24 bytes, copyOfRange pads
        // the missing bytes with zeros; below 20 bytes it throws ArrayIndexOutOfBoundsException.
        return BinUtils.getLong(Arrays.copyOfRange(bytes, EXERCISE_CALORIES_OFFSET, RELAX_CALORIES_OFFSET), 0);
    }

    /**
     * 安静消費カロリー
     * @return 安静消費カロリー
     */
    public Long getRelaxCalorie() {
        return BinUtils.getLong(Arrays.copyOfRange(bytes, RELAX_CALORIES_OFFSET, STEP_OFFSET), 0);
    }

    /**
     * 歩数
     * @return 歩数
     */
    public Long getStep() {
        // Bytes 28 to 31, ending at DISTANCE_OFFSET; relax calories above use bytes 24 to 27 the
        // same way.
        return BinUtils.getLong(Arrays.copyOfRange(bytes, STEP_OFFSET, DISTANCE_OFFSET), 0);
    }

    /**
     * 移動距離
     * @return 移動距離
     */
    public Long getDistance() {
        // Bytes 32 to 35; the exclusive end comes from EASY_ZONE_TIME, the first zone field.
        return BinUtils.getLong(Arrays.copyOfRange(bytes, DISTANCE_OFFSET, EASY_ZONE_TIME), 0);
    }

    /**
     * イージー時間
     * @return イージー時間
     */
    public SimpleTime getEasyZoneTime() {
        SimpleTime time = new SimpleTime();
        // The five zone durations are back-to-back three-byte hour, minute and second groups
        // starting at 36, 39, 42, 45 and 48.
        time.setHour(BinUtils.getByte(bytes, EASY_ZONE_TIME));
        time.setMinute(BinUtils.getByte(bytes, EASY_ZONE_TIME + 1));
        time.setSecond(BinUtils.getByte(bytes, EASY_ZONE_TIME + 2));
        return time;
    }

    /**
     * 脂肪燃焼時間
     * @return 脂肪燃焼時間
     */
    public SimpleTime getFatBurningZoneTime() {
        SimpleTime time = new SimpleTime();
        time.setHour(BinUtils.getByte(bytes, FAT_BURNING_ZONE_TIME));
        time.setMinute(BinUtils.getByte(bytes, FAT_BURNING_ZONE_TIME + 1));
        time.setSecond(BinUtils.getByte(bytes, FAT_BURNING_ZONE_TIME + 2));
        return time;
    }

    /**
     * エアロビック時間
     * @return エアロビック時間
     */
    public SimpleTime getAerobicZoneTime() {
        SimpleTime time = new SimpleTime();
        time.setHour(BinUtils.getByte(bytes, AEROBIC_ZONE_TIME));
        time.setMinute(BinUtils.getByte(bytes, AEROBIC_ZONE_TIME + 1));
        time.setSecond(BinUtils.getByte(bytes, AEROBIC_ZONE_TIME + 2));
        return time;
    }

    /**
     * ノンエアロビック時間
     * @return ノンエアロビック時間
     */
    public SimpleTime getNonAerobicZoneTime() {
        SimpleTime time = new SimpleTime();
        time.setHour(BinUtils.getByte(bytes, NON_AEROBIC_ZONE_TIME));
        time.setMinute(BinUtils.getByte(bytes, NON_AEROBIC_ZONE_TIME + 1));
        time.setSecond(BinUtils.getByte(bytes, NON_AEROBIC_ZONE_TIME + 2));
        return time;
    }

    /**
     * マキシマム時間
     * @return マキシマム時間
     */
    public SimpleTime getMaximumZoneTime() {
        SimpleTime time = new SimpleTime();
        time.setHour(BinUtils.getByte(bytes, MAXIMUM_ZONE_TIME));
        time.setMinute(BinUtils.getByte(bytes, MAXIMUM_ZONE_TIME + 1));
        time.setSecond(BinUtils.getByte(bytes, MAXIMUM_ZONE_TIME + 2));
        return time;
    }

    /**
     * 最大心拍数(Least)
     * @return 最大心拍数(Least)
     */
    public int getHRMax() {
        // Single byte at offset 51, directly after the last zone group, which ends at byte 50.
        return BinUtils.getByte(bytes, HR_MAX_OFFSET);
    }

    /**
     * 安静時心拍数(Least)
     * @return 安静時心拍数(Least)
     */
    public int getHRRest() {
        // Offset 52 is the highest index any getter reads.
        return BinUtils.getByte(bytes, HR_REST_OFFSET);
    }
}
