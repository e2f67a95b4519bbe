/*
 * Holds one log record of system resource figures: a time value, a process id and a system and an
 * app CPU usage rate, each set and read through plain accessors with no checks or conversion.
 */
package com.epson.pulsenseview.entity.debug;

/**
 *
 * システムリソース情報のログ用項目のコンテナ。
 *
 */
public class SysItem {
    private long time;
    private int pid;
    /**
     * Both rates are stored exactly as given, with no range or unit enforced here.
     */
    private float sysCpuUsedRate;
    private float appCpuUsedRate;
    public void setAppCpuUsedRate(float appCpuUsedRate) {
        this.appCpuUsedRate = appCpuUsedRate;
    }
    public void setPid(int pid) {
        this.pid = pid;
    }
    public void setSysCpuUsedRate(float sysCpuUsedRate) {
        this.sysCpuUsedRate = sysCpuUsedRate;
    }
    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
    public int getPid() {
        return pid;
    }
    public float getSysCpuUsedRate() {
        return sysCpuUsedRate;
    }
    public float getAppCpuUsedRate() {
        return appCpuUsedRate;
    }
}
