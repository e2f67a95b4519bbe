/*
 * Result of an input-service request: it pairs the InputAction that was performed with the
 * WebResponseEntity holding that request's outcome.
 */
package com.epson.pulsenseview.entity.input;

import com.epson.pulsenseview.constant.InputAction;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
public class InputServiceResponseEntity implements Serializable {
    private InputAction inputAction;
    private WebResponseEntity webResponseEntity;
}
