package com.epson.pulsenseview.entity.activation;

import java.io.Serializable;

import lombok.EqualsAndHashCode;

/**
 * ActivationServiceRequestEntity.
 *
 */
@EqualsAndHashCode(callSuper = false)
public class ActivationServiceRequestEntity implements Serializable{

}
