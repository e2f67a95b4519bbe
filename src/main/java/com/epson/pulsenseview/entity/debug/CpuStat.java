/*
 * Holds one sample of the system CPU tick counters. getDiffCpuStat subtracts an earlier sample
 * from a later one, which gives the ticks spent in each kind during the interval between them.
 */
package com.epson.pulsenseview.entity.debug;

import java.util.Date;

import lombok.Data;

/**
 * CPU counters of the "cpu" line of /proc/stat, in ticks.
 */
@Data
public class CpuStat {
    private Date createDate;
    private int user;
    private int nice;
    private int iowait;
    private int system;
    private int idle;
    private int irq;
    private int softirq;
    private int steal;

    /**
     * Casting the first term to long makes the whole sum long, so eight counters near
     * Integer.MAX_VALUE add up without wrapping.
     */
    public long getTotalCpuTime() {
        return (long) user + nice + iowait + system + idle + irq + softirq + steal;
    }

    /**
     * @param cur 比較元
     * @param old 比較先
     * @return cur - old, dated as cur
     */
    public static CpuStat getDiffCpuStat(CpuStat cur, CpuStat old) {
        // Each counter is cur minus old, so old must be the earlier sample for every result to be
        // a non-negative tick count.
        CpuStat result = new CpuStat();
        result.setCreateDate(cur.getCreateDate());
        result.setUser(cur.getUser() - old.getUser());
        result.setNice(cur.getNice() - old.getNice());
        result.setIowait(cur.getIowait() - old.getIowait());
        result.setSystem(cur.getSystem() - old.getSystem());
        result.setIdle(cur.getIdle() - old.getIdle());
        result.setIrq(cur.getIrq() - old.getIrq());
        result.setSoftirq(cur.getSoftirq() - old.getSoftirq());
        result.setSteal(cur.getSteal() - old.getSteal());
        return result;
    }
}
