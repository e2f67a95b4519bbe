package com.epson.pulsenseview.entity.activation;

import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * ActivationServiceResponseEntity.
 *
 */
@EqualsAndHashCode
public class ActivationServiceResponseEntity implements Serializable {
	/**
	 * webResponseEntity - WebResponseEntity.
	 */
	@Getter @Setter private WebResponseEntity webResponseEntity;
}
