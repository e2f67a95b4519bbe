/*
 * Holds paging and ordering parameters for fetching the pulse data of one entry, with Lombok
 * generating accessors and field-wise equality.
 */
package com.epson.pulsenseview.entity.workoutPulse;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
public class WorkoutServiceGetPulseRequestEntity implements Serializable {
    /** エントリーID */
    private String id;

    /** 取得件数 */
    private int limit;

    /** 遷移位置 */
    private int offset;

    /** 並び順 */
    private String order;
}
