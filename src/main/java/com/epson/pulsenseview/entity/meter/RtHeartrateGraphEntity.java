/*
 * Holds the maximum, minimum and average heart rate plus calorieOut and the samples behind a
 * real-time heart-rate graph; equality also consults the superclass.
 */
package com.epson.pulsenseview.entity.meter;

import com.epson.pulsenseview.entity.sqlite.WorkRtHeartRateEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class RtHeartrateGraphEntity extends WEDataEntity implements Serializable {
    /** 心拍数の最大値 */
    private Long maxHeartrate = 0L;
    /** 心拍数の最小値 */
    private Long minHeartrate = 0L;
    /** 心拍数の平均値 */
    private Long aveHeartrate = 0L;
    private Long calorieOut = 0L;
    /**
     * Starts empty rather than null, so samples can be appended straight away.
     */
    private List<WorkRtHeartRateEntity> heartrateList = new ArrayList<>();
}
