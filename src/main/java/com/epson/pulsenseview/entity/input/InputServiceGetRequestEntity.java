/*
 * Request for input data: a start date, a day count and the InputAction to perform, compared by
 * value through Lombok equality.
 */
package com.epson.pulsenseview.entity.input;

import com.epson.pulsenseview.constant.InputAction;

import java.io.Serializable;
import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
public class InputServiceGetRequestEntity implements Serializable {
    private Long numberOfDays;
    private Date startDate;
    private InputAction inputAction;
}
