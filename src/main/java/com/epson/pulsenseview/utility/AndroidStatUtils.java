/*
 * Collects device, memory and CPU statistics for a debug display from Android build constants,
 * ActivityManager and Runtime figures, and the text of /proc files. CPU load is measured by
 * sampling the aggregate counters in /proc/stat and the app's own /proc/<pid>/stat. The previous
 * samples are kept in static fields, and the difference between two samples becomes fractions of
 * elapsed CPU time. Each successful measurement also appends a SysItem to a bounded history list
 * that other code reads as a snapshot. The to*String helpers format these results as fixed-width
 * text lines, with dashed placeholders when no data exists yet.
 */
package com.epson.pulsenseview.utility;

import android.app.ActivityManager;

import com.epson.pulsenseview.entity.debug.CpuStat;
import com.epson.pulsenseview.entity.debug.CpuUseRate;
import com.epson.pulsenseview.entity.debug.MemStat;
import com.epson.pulsenseview.entity.debug.ProcCpuStat;
import com.epson.pulsenseview.entity.debug.SysItem;

import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;

public class AndroidStatUtils {

    /**
     * History of CPU samples, oldest at the head; every access is synchronized on this list.
     */
    private static LinkedList<SysItem> mSysItemList = new LinkedList<>();
    /**
     * Cap on the history length. While it is 0, addSysItem removes each item right after adding
     * it, so the list stays empty until setMaxSysItemListSize is called with a positive value.
     */
    private static int mMaxSysItemListSize = 0;

    /**
     * Epoch milliseconds recorded when getCpuUseRate decides the application has started; stays 0
     * before that first call.
     */
    private static long mStartTime;

    public static long getStartTime() {
        return mStartTime;
    }

    public static void setMaxSysItemListSize(int max) {
        // Negative values are ignored and leave the current cap. Lowering the cap drops the oldest
        // items at once, e.g. 10 items with a new cap of 4 polls 6 from the head.
        if (max >= 0) {
            mMaxSysItemListSize = max;
            synchronized (mSysItemList) {
                int max2del = mSysItemList.size() - mMaxSysItemListSize;
                while (max2del-- > 0) mSysItemList.poll();
            }
        }
    }

    public static SysItem[] getSysItems() {
        synchronized (mSysItemList) {
            // Copies into a new array under the lock so callers can iterate it without holding the
            // lock while other threads add items.
            SysItem[] items = new SysItem[mSysItemList.size()];
            mSysItemList.toArray(items);
            return items;
        }
    }

    public static void addSysItem(SysItem item) {
        synchronized (mSysItemList) {
            mSysItemList.offer(item);
            // After adding, trims from the head so at most mMaxSysItemListSize of the newest items
            // remain.
            int max2del = mSysItemList.size() - mMaxSysItemListSize;
            while (max2del-- > 0) mSysItemList.poll();
        }
    }

    public static final String getProduct() {
        return android.os.Build.PRODUCT;
    }

    public static final String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    public static final String getHardware() {
        return android.os.Build.HARDWARE;
    }

    public static final String getModelNumber() {
        return android.os.Build.MODEL;
    }

    private static final String VERSION_FILE_PATH = "/proc/version";

    /**
     * Reduces the /proc/version text to its version token: newlines are removed, everything from
     * the first " (" on is cut, then everything up to the last remaining space. For "Linux version
     * 4.9.1-x (gcc ...) #1" this gives "4.9.1-x". Returns an empty string if the file cannot be
     * read.
     */
    public static final String getKernelVersion() {
        String ret = "";
        try {
            ret = readStat(VERSION_FILE_PATH);
            if (ret != null) {
                ret = ret.replaceAll("(\\r\\n|\\n)", "");
                ret = ret.replaceAll(" \\(.*$", "");
                ret = ret.replaceAll("^.* ", "");
            }
        } catch (IOException e) {
        }

        return ret != null ? ret : "";
    }

    public static final String getAndroidVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static final String getBuildNumber() {
        return android.os.Build.DISPLAY;
    }

    public static final int getApiLevel() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static final String getVersionString() {
        return String.format("Android %s (API Level %s) Build number:%s, Kernel number:%s",
                getAndroidVersion(),
                getApiLevel(),
                getBuildNumber(),
                getKernelVersion());
    }

    /**
     * Fills a RunningAppProcessInfo with the calling process's state and takes its pid.
     */
    public static final int getPID() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.pid;
    }

    private static final int READ_BUF_SIZE = 1024;

    /**
     * Reads the whole file as text in chunks of READ_BUF_SIZE chars, closing the reader in the
     * finally block; any read or close IOException propagates to the caller.
     */
    public static final String readStat(String path) throws IOException {
        char[] buf = new char[READ_BUF_SIZE];
        FileReader fr;
        StringBuffer sb = new StringBuffer();
        fr = null;
        try {
            fr = new FileReader(path);
            int n;
            while ((n = fr.read(buf)) >= 0) {
                if (n > 0) sb.append(buf, 0, n);
            }
        } catch (IOException e) {
            throw e;
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    throw e;
                }
            }
        }

        return sb.toString();
    }

    /**
     * Sizes are in bytes. With a null ActivityManager only the app-side fields are filled. App
     * used memory is the currently allocated heap minus its free part, e.g. a total of 64 MB with
     * 24 MB free gives 40 MB used.
     */
    public static final MemStat getMemStat(ActivityManager activityManager) {
        MemStat memStat = new MemStat();

        //
        // デバイスの余裕メモリ、総メモリの取得
        //
        if (activityManager != null) {
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memInfo); //システムの余っているメモリを取得。単位は[byte]

            memStat.setSysAvail(memInfo.availMem);
            memStat.setSysTotal(memInfo.totalMem);
            memStat.setSysThreshold(memInfo.threshold);
        }

        //
        // アプリの余裕メモリ、総メモリの取得
        //
        {
            Runtime runtime = Runtime.getRuntime();
            memStat.setAppFree(runtime.freeMemory());
            memStat.setAppTotal(runtime.totalMemory());
            memStat.setAppMax(runtime.maxMemory());
            memStat.setAppUsed(memStat.getAppTotal() - memStat.getAppFree());

        }

        return memStat;
    }

    private static final String STAT_FILE_PATH = "/proc/stat";

    /**
     * Takes the first line whose first token is exactly "cpu", so per-core lines such as "cpu0"
     * are skipped. The line needs the label plus eight counters. If it has fewer, scanning still
     * stops and null is returned. Null is also returned on a read error or when a counter does not
     * parse as an int.
     */
    private static CpuStat getCpuStat() {
        CpuStat cpuStat = null;
        try {
            String[] lines = readStat(STAT_FILE_PATH).split("(\\r\\n|\\n)");
            for (String line : lines) {
                String[] tokens = line.split("\\s+");
                if ("cpu".equals(tokens[0])) {
                    final int required_length = 9;
                    if (tokens.length >= required_length) {
                        cpuStat = new CpuStat();
                        cpuStat.setCreateDate(new Date());
                        cpuStat.setUser(Integer.valueOf(tokens[1]));
                        cpuStat.setNice(Integer.valueOf(tokens[2]));
                        cpuStat.setSystem(Integer.valueOf(tokens[3]));
                        cpuStat.setIdle(Integer.valueOf(tokens[4]));
                        cpuStat.setIowait(Integer.valueOf(tokens[5]));
                        cpuStat.setIrq(Integer.valueOf(tokens[6]));
                        cpuStat.setSoftirq(Integer.valueOf(tokens[7]));
                        cpuStat.setSteal(Integer.valueOf(tokens[8]));
                    }
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            cpuStat = null;
        }

        return cpuStat;
    }

    private static final String PID_STAT_FILE_PATH = "/proc/%d/stat";

    /**
     * Parses only the first line of the process stat file, and only if it splits into at least 44
     * whitespace-separated tokens. Otherwise, or on a read or number error, returns null.
     */
    private static ProcCpuStat getProcCpuStat(final int pid) {
        ProcCpuStat procCpuStat = null;
        try {
            String[] lines = readStat(String.format(PID_STAT_FILE_PATH, pid)).split("(\\r\\n|\\n)");

            if (lines.length > 0) {
                String[] tokens = lines[0].split("\\s+");
                final int required_length = 44;
                if (tokens.length >= required_length) {
                    procCpuStat = ProcCpuStat.makeProcCpuStat(tokens);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return procCpuStat;
    }

    /**
     * Baseline samples that the next measurement is diffed against; only getCpuUseRate sets them.
     */
    private static CpuStat mPrevCpuStat = null;
    private static ProcCpuStat mPrevProcCpuStat = null;
    /**
     * Most recent computed rates, null until the first interval completes.
     */
    private static CpuUseRate mCpuUseRate = null;

    public static CpuStat getLastCpuStat() {
        return mPrevCpuStat;
    }

    public static ProcCpuStat getLastProcCpuStat() {
        return mPrevProcCpuStat;
    }

    public static CpuUseRate getLastCpuUseRate() {
        return mCpuUseRate;
    }

    /**
     * Samples the system and process counters. Once the new sample is more than intervalSec
     * seconds newer than the baseline, it computes rates from the difference and makes the new
     * sample the baseline. Otherwise it returns the previous result unchanged, which is null until
     * the first interval passes. The first call only seeds the baseline, since its difference
     * would cover zero time. Example: with intervalSec 5, samples 6000 ms apart compute new rates,
     * but samples exactly 5000 ms apart do not.
     */
    public static final CpuUseRate getCpuUseRate(long intervalSec) {
        final int mPid = getPID();
        final CpuStat mCpuStat = getCpuStat();
        final ProcCpuStat mProcCpuStat = getProcCpuStat(mPid);

        if (mPrevCpuStat == null) {
            mPrevCpuStat = mCpuStat;
        }
        if (mPrevProcCpuStat == null) {
            mPrevProcCpuStat = mProcCpuStat;
        }

        // The start time is reset when none is recorded yet or when the pid read from the process
        // stat file differs from the pid from ActivityManager.
        if (!(mStartTime > 0 && mPid == mProcCpuStat.getPid())) {
            LogUtils.d("Start Application");
            mStartTime = new Date().getTime();
        } else {
            LogUtils.d("Continue Application");
        }

        if (mCpuStat != null && mProcCpuStat != null &&
                mPrevCpuStat != null &&
                mPrevProcCpuStat != null &&
                (mCpuStat.getCreateDate().getTime() - mPrevCpuStat.getCreateDate().getTime()) > intervalSec * 1000) {


            CpuStat mCpuStatDiff = CpuStat.getDiffCpuStat(mCpuStat, mPrevCpuStat);
            ProcCpuStat mProcCpuStatDiff = ProcCpuStat.getDiffProcCpuStat(mProcCpuStat, mPrevProcCpuStat);

            long totalCpuTime = mCpuStatDiff.getTotalCpuTime();

            long totalProcCpuTime = mProcCpuStatDiff.getTotalProcCpuTime();

            // A zero total would divide by zero. In that case the baseline is kept, so the next
            // call measures from the same point.
            if (totalCpuTime > 0) {
                CpuUseRate tmp = new CpuUseRate();

                tmp.setTotalCpuTime(totalCpuTime);
                tmp.setCreateDate(mCpuStat.getCreateDate());
                // Each rate is a fraction of all CPU time elapsed across cores in the interval,
                // e.g. 30 user ticks out of 200 gives 0.15.
                tmp.setUser(1.f * mCpuStatDiff.getUser() / totalCpuTime);
                tmp.setNice(1.f * mCpuStatDiff.getNice() / totalCpuTime);
                tmp.setIowait(1.f * mCpuStatDiff.getIowait() / totalCpuTime);
                tmp.setSystem(1.f * mCpuStatDiff.getSystem() / totalCpuTime);
                tmp.setIdle(1.f * mCpuStatDiff.getIdle() / totalCpuTime);
                tmp.setIrq(1.f * mCpuStatDiff.getIrq() / totalCpuTime);
                tmp.setSoftirq(1.f * mCpuStatDiff.getSoftirq() / totalCpuTime);
                tmp.setSteal(1.f * mCpuStatDiff.getSteal() / totalCpuTime);
                // The system total counts only user and system time, so user 30, system 10 and a
                // total of 200 give 0.2; nice, irq and the other counters are excluded.
                tmp.setTotal(1.f * (mCpuStatDiff.getUser() + mCpuStatDiff.getSystem()) / totalCpuTime);

                tmp.setTotalProcCpuTime(totalProcCpuTime);
                tmp.setProcUser(1.f * mProcCpuStatDiff.getUtime() / totalCpuTime);
                tmp.setProcSystem(1.f * mProcCpuStatDiff.getStime() / totalCpuTime);
                // Process rates share the same denominator, so they give the app's share of
                // whole-device CPU time.
                tmp.setProcTotal(1.f * totalProcCpuTime / totalCpuTime);

                mCpuUseRate = tmp;

                // The baseline advances only after a successful computation.
                mPrevCpuStat = mCpuStat;
                mPrevProcCpuStat = mProcCpuStat;

                SysItem item = new SysItem();
                item.setPid(mPrevProcCpuStat.getPid());
                item.setAppCpuUsedRate(mCpuUseRate.getProcTotal());
                item.setSysCpuUsedRate(mCpuUseRate.getTotal());
                // History time is milliseconds since mStartTime.
                item.setTime(mCpuStat.getCreateDate().getTime() - mStartTime);
                addSysItem(item);

            }
        }
        return mCpuUseRate;
    }

    /**
     * Splits milliseconds into days, hours, minutes and seconds, dropping the leftover
     * milliseconds. For 90061001: sec is 90061, s is 1, m is 1501 % 60 = 1, h is 25 % 24 = 1 and d
     * is 1, giving "   1d 1h 1m 1s".
     */
    public static final String toTimeString(long msec) {
        long rnd = msec % 1000;
        long sec = (msec - rnd) / 1000;
        long s = sec % 60;
        long m = ((sec - s) / 60) % 60;
        long h = ((sec - s - 60 * m) / 3600) % 24;
        long d = ((sec - s - 60 * m - 3600 * h) / (3600 * 24));
        return String.format("%4dd%2dh%2dm%2ds", d, h, m, s);
    }

    public static final String toElapsedTimeString(long msec) {
        return String.format("Elapsed time:%s", toTimeString(msec));
    }

    public static final String toSysMemString(MemStat memStat) {
        return String.format("Sys Mem(MB)[total:%4d,avail:%4d,threshold:%4d]",
                memStat.getSysTotalMB(),
                memStat.getSysAvailMB(),
                memStat.getSysThresholdMB());
    }

    public static final String toAppMemString(MemStat memStat) {
        return String.format("App Mem(MB)[total:%4d,free:%4d,used:%4d,max:%4d]",
                memStat.getAppTotalMB(),
                memStat.getAppFreeMB(),
                memStat.getAppUsedMB(),
                memStat.getAppMaxMB());
    }

    /**
     * A null rate, as before the first interval completes, prints dashed placeholders with the
     * same field labels.
     */
    public static final String toCpuString(CpuUseRate cpuUseRate) {
        return (cpuUseRate != null) ?
                String.format("Sys CPU %4.3f [user:%4.3f,system:%4.3f,nice:%4.3f,idle:%4.3f,iowait:%4.3f,irq:%4.3f,softirq:%4.3f,steal:%4.3f]",
                        cpuUseRate.getTotal(),
                        cpuUseRate.getUser(),
                        cpuUseRate.getSystem(),
                        cpuUseRate.getNice(),
                        cpuUseRate.getIdle(),
                        cpuUseRate.getIowait(),
                        cpuUseRate.getIrq(),
                        cpuUseRate.getSoftirq(),
                        cpuUseRate.getSteal()) :
                String.format("Sys CPU -.---%s",
                        " [user:-.---,system:-.---,nice:-.---,idle:-.---,iowait:-.---,irq:-.---,softirq:-.---,steal:-.---]");
    }

    public static final String toAppCpuString(CpuUseRate cpuUseRate) {
        return (cpuUseRate != null) ?
                String.format("App CPU %4.3f [user:%4.3f,system:%4.3f]",
                        cpuUseRate.getProcTotal(),
                        cpuUseRate.getProcUser(),
                        cpuUseRate.getProcSystem()) :
                String.format("App CPU -.---%s",
                        " [user:-.---,system:-.---]");
    }

    public static final String toAppInfo(ProcCpuStat procCpuStat) {
        return (procCpuStat != null) ?
                String.format("App Info [PID:%5d,state:%c,threads:%5d]",
                        procCpuStat.getPid(),
                        procCpuStat.getState(),
                        procCpuStat.getNumThreads()) :
                String.format("App Info [PID:-----,state:-,threads=----]");
    }
}
