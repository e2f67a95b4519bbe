package com.epson.pulsenseview.entity.debug;

import java.util.Date;

import lombok.Data;

/**
 * Share of CPU time per kind over one sampling interval, system-wide and for this process.
 */
@Data
public class CpuUseRate {
    private Date createDate;
    private long totalCpuTime;
    private float user;
    private float nice;
    private float iowait;
    private float system;
    private float idle;
    private float irq;
    private float softirq;
    private float steal;
    private float total;
    private long totalProcCpuTime;
    private float procUser;
    private float procSystem;
    private float procTotal;
}
