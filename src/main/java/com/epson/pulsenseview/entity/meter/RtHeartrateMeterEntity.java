/*
 * Carries one real-time heart-rate reading with hrMax and hrRest; Lombok generates accessors, and
 * equality also consults the superclass.
 */
package com.epson.pulsenseview.entity.meter;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class RtHeartrateMeterEntity extends WEDataEntity implements Serializable {
    private Long rtHeartrate = 0L;
    private Long hrMax = 0L;
    private Long hrRest = 0L;
}
