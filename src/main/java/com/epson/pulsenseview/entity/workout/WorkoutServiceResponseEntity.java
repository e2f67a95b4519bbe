/*
 * Carries the outcome of a workout request: its request ID, the action taken and the web response,
 * with Lombok accessors and equality compared over all three fields.
 */
package com.epson.pulsenseview.entity.workout;

import com.epson.pulsenseview.constant.WorkoutAction;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
public class WorkoutServiceResponseEntity implements Serializable {

    // リクエストID
    private String requestId;

    // アクション
    private WorkoutAction workoutAction;

    // WebResponse
    private WebResponseEntity webResponseEntity;

}
