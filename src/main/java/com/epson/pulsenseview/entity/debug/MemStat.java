/*
 * Holds one snapshot of system and app memory figures as raw byte counts, with Lombok generating
 * the plain getters, setters and a field-based toString. Extra getters report each figure in whole
 * kilobytes or megabytes by dividing the stored value by a fixed unit size.
 */
package com.epson.pulsenseview.entity.debug;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class MemStat {

    public static final long SIZE_KB = 1024L;
    /**
     * 1024 × 1024 = 1,048,576 bytes per megabyte.
     */
    public static final long SIZE_MB = SIZE_KB * SIZE_KB;

    // システムメモリ
    /** システムの空きメモリ */
    private long sysAvail;
    /** システムのメモリ総量 */
    private long sysTotal;
    /** システムの メモリ不足を検出するための閾値 */
    private long sysThreshold;

    // アプリメモリ
    /** アプリの空きメモリ */
    private long appFree;
    /** アプリのメモリ総量(Java) */
    private long appTotal;
    /** アプリへの最大割当可能メモリ */
    private long appMax;
    /** アプリの使用メモリ */
    private long appUsed;

    public long getSysAvailMB() {
        // Integer division truncates toward zero, so partial units are dropped: 1,572,864 bytes
        // gives 1 MB, not 1.5.
        return sysAvail / SIZE_MB;
    }

    public long getSysTotalMB() {
        return sysTotal / SIZE_MB;
    }

    public long getSysThresholdMB() {
        return sysThreshold / SIZE_MB;
    }

    public long getAppFreeMB() {
        return appFree / SIZE_MB;
    }

    public long getAppTotalMB() {
        return appTotal / SIZE_MB;
    }

    public long getAppMaxMB() {
        return appMax / SIZE_MB;
    }

    public long getAppUsedMB() {
        return appUsed / SIZE_MB;
    }

    public long getSysAvailKB() {
        // Same truncation at kilobyte scale: 1,536 bytes gives 1 KB.
        return sysAvail / SIZE_KB;
    }

    public long getSysTotalKB() {
        return sysTotal / SIZE_KB;
    }

    public long getSysThresholdKB() {
        return sysThreshold / SIZE_KB;
    }

    public long getAppFreeKB() {
        return appFree / SIZE_KB;
    }

    public long getAppTotalKB() {
        return appTotal / SIZE_KB;
    }

    public long getAppMaxKB() {
        return appMax / SIZE_KB;
    }

    public long getAppUsedKB() {
        return appUsed / SIZE_KB;
    }

}
