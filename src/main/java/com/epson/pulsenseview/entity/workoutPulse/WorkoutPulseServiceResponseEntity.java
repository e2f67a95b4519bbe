/*
 * Carries the outcome of a pulse request: request ID, action, web response and the workout ID it
 * concerns, with Lombok accessors and equals and hashCode over these four fields.
 */
package com.epson.pulsenseview.entity.workoutPulse;

import com.epson.pulsenseview.constant.WorkoutPulseAction;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
public class WorkoutPulseServiceResponseEntity implements Serializable {
    // リクエストID
    private String requestId;

    // アクション
    private WorkoutPulseAction workoutPulseAction;

    // WebResponse
    private WebResponseEntity webResponseEntity;

    /** エントリーID */
    private String workoutId;

}
