/*
 * Query parameters for fetching HR trend entries: a date range, a page size and offset, and a sort
 * order string, all settable through Lombok accessors.
 */
package com.epson.pulsenseview.entity.hrtrend;

import java.io.Serializable;
import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
public class HRTrendServiceGetRequestEntity implements Serializable {
    // 基準日
    private Date from;
    // 終了日
    private Date to;
    // 取得数
    private int limit;
    // オフセット
    private int offset;
    // 並び順
    private String order;
}
